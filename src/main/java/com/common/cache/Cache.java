/*
 * Exposes a process-wide cache API as static methods that all forward to one ICacheAdapter held in
 * a static field. Calling start, or the constructor, with Properties loads the adapter class named
 * by the "adapter" property, stores it in that field and starts it, so this must run before any
 * other method; until then each call throws a NullPointerException on the null field. Each
 * operation converts its Object keys, fields and values to strings through DataTrans and calls the
 * adapter method of the same shape. String, list and set results are converted back through
 * DataTrans, while counts, flags and scores return unchanged.
 */
package com.common.cache;

import com.common.util.DataTrans;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Instances hold no state of their own; creating one only replaces the shared adapter.
 */
public class Cache {
	
	/**
	 * Shared by every static method and every instance, so each successful load overwrites it and
	 * the last start call decides the adapter for the whole class.
	 */
	private static ICacheAdapter mAdapter = null;
	
	/**
	 * Runs init immediately, so constructing a Cache is the same as calling start, and any
	 * exception from loading or starting the adapter reaches the caller.
	 */
	public Cache(Properties pro) throws Exception{
		this.init(pro);
	}
	
	/**
	 * The created instance is discarded because init keeps the adapter in the static field, which
	 * is all later calls need.
	 */
	public static void start(Properties pro) throws Exception{
		new Cache(pro);
	}
	
	// Instantiates the adapter class named by the "adapter" property and starts it
	private boolean init(Properties pro) throws Exception{
		// The catch rethrows the same exception unchanged, so callers see ClassNotFoundException,
		// ClassCastException, instantiation errors or whatever the adapter's start throws.
		try {
			// A missing property gives null here, and Class.forName(null) then throws
			// NullPointerException.
			String adapter = pro.getProperty("adapter");
			System.out.println("adapter:"+adapter);
			// The class needs a public no-argument constructor for newInstance and must implement
			// ICacheAdapter, or the cast throws ClassCastException. The field is assigned before
			// start runs, so if start throws, mAdapter still holds this unstarted adapter.
			mAdapter = (ICacheAdapter)Class.forName(adapter).newInstance();
			// The whole Properties object is passed on, so adapter-specific settings sit alongside
			// the adapter key.
			mAdapter.start(pro);
		} catch (Exception e) {
			throw e;
		}
		// Reached only when start returns normally; any failure leaves through the rethrow, so
		// false is never returned.
		return true;
	}
	
	public static Object get(Object key){
		// Round trip: the key object becomes a DataTrans string, the adapter looks it up, and
		// DataTrans.getObjectByStr turns the returned string back into an object; every method
		// here that returns a single Object follows this pattern.
		return DataTrans.getObjectByStr(mAdapter.get(DataTrans.getObjectStr(key)));
	}
	public static Object get(Object key, Object field){
		// Key and field are converted separately, so the field reaches the adapter as its own
		// argument and is never merged into the key string.
		return DataTrans.getObjectByStr(mAdapter.get(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field)));
	}
	
	public static List<Object> mget(Object[] keys){
		// The keys are converted as one array, and the adapter's list is converted by
		// DataTrans.getObjectList in the order the adapter returns it.
		return DataTrans.getObjectList(mAdapter.mget(DataTrans.getObjectStrArr(keys)));
	}
	
	public static List<Object> mget(Object key, Object[] fields){
		return DataTrans.getObjectList(mAdapter.mget(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(fields)));
	}
	
	public static boolean set(Object key, Object value){
		// The boolean comes straight from the adapter; nothing here interprets it.
		return mAdapter.set(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static boolean set(Object key, Object field, Object value){
		return mAdapter.set(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field), DataTrans.getObjectStr(value));
	}
	/**
	 * The NX and EX variants differ from set only in which adapter method they call; any condition
	 * or expiry logic lives entirely in the adapter.
	 */
	public static boolean setNX(Object key, Object value){
		return mAdapter.setNX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static boolean setNX(Object key, Object field, Object value){
		return mAdapter.setNX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field), DataTrans.getObjectStr(value));
	}
	/**
	 * expire is passed through as an int with no unit conversion or range check.
	 */
	public static boolean setEX(Object key, Object value, int expire){
		return mAdapter.setEX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value), expire);
	}
	public static boolean setEX(Object key, Object field, Object value, int expire){
		return mAdapter.setEX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field), DataTrans.getObjectStr(value), expire);
	}
	
	/**
	 * keysValues is one flat array converted as a whole, so a four-element array reaches the
	 * adapter as four strings, and their pairing is left to the adapter.
	 */
	public static boolean mset(Object[] keysValues){
		return mAdapter.mset(DataTrans.getObjectStrArr(keysValues));
	}
	/**
	 * This variant takes the field-value pairs as a map, converted by DataTrans.getObjectStrMap,
	 * unlike msetNX below, which takes a flat array.
	 */
	public static boolean mset(Object key, Map<Object, Object> filedsValues){
		return mAdapter.mset(DataTrans.getObjectStr(key), DataTrans.getObjectStrMap(filedsValues));
	}
	public static boolean msetNX(Object[] keysValues){
		return mAdapter.msetNX(DataTrans.getObjectStrArr(keysValues));
	}
	
	public static boolean msetNX(Object key, Object[] filedsValues){
		return mAdapter.msetNX(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(filedsValues));
	}
	
	/**
	 * Varargs: a call with no keys hands an empty Object array to DataTrans.getObjectStrArr; the
	 * long returned is the adapter's.
	 */
	public static long delKeys(Object ...keys){
		return mAdapter.del(DataTrans.getObjectStrArr(keys));
	}
	/**
	 * Both delete forms call the adapter method del and differ only in the leading key argument.
	 */
	public static long delFields(Object key, Object ...fields){
		return mAdapter.del(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(fields));
	}
	
	
	public static boolean exists(Object key){
		return mAdapter.exists(DataTrans.getObjectStr(key));
	}
	public static boolean exists(Object key, Object field){
		return mAdapter.exists(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field));
	}
	
	/**
	 * The increment is a long passed unconverted; only the key and field go through DataTrans.
	 */
	public static long incrby(Object key, long increasement){
		return mAdapter.incrby(DataTrans.getObjectStr(key), increasement);
	}
	public static long incrby(Object key, Object field, long increasement){
		return mAdapter.incrby(DataTrans.getObjectStr(key), DataTrans.getObjectStr(field), increasement);
	}
	
	/**
	 * sec is forwarded as is, and ttl returns the adapter's long with no unit change.
	 */
	public static boolean expire(Object key, int sec){
		return mAdapter.expire(DataTrans.getObjectStr(key), sec);
	}
	public static long ttl(Object key){
		return mAdapter.ttl(DataTrans.getObjectStr(key));
	}
	
	public static long llen(Object key){
		return mAdapter.llen(DataTrans.getObjectStr(key));
	}
		

	/**
	 * Returns a long rather than a boolean, taken directly from the adapter.
	 */
	public static long lexists(Object key, Object value){
		return mAdapter.lexists(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	

	public static long lpush(Object key, Object value){
		return mAdapter.lpush(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	/**
	 * Takes the same arguments as lpush; any difference in behaviour lies wholly in the adapter's
	 * lpushEX, and likewise for rpushEX.
	 */
	public static long lpushEX(Object key, Object value){
		return mAdapter.lpushEX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static long rpush(Object key, Object value){
		return mAdapter.rpush(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static long rpushEX(Object key, Object value){
		return mAdapter.rpushEX(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static Object lpop(Object key){
		return DataTrans.getObjectByStr(mAdapter.lpop(DataTrans.getObjectStr(key)));
	}
	public static Object rpop(Object key){
		return DataTrans.getObjectByStr(mAdapter.rpop(DataTrans.getObjectStr(key)));
	}
	
	
	/**
	 * start and stop are passed unchanged; how negative or out-of-range indexes behave is decided
	 * by the adapter.
	 */
	public static boolean ltrim(Object key, int start, int stop){
		return mAdapter.ltrim(DataTrans.getObjectStr(key), start, stop);
	}
	/**
	 * count sits between key and value, matching the adapter's argument order.
	 */
	public static long lrem(Object key, int count, Object value){
		return mAdapter.lrem(DataTrans.getObjectStr(key), count, DataTrans.getObjectStr(value));
	}
	public static List<Object> lrange(Object key, int start, int stop){
		return DataTrans.getObjectList(mAdapter.lrange(DataTrans.getObjectStr(key), start, stop));
	}
	
	public static boolean lset(Object key, int index, Object value){
		return mAdapter.lset(DataTrans.getObjectStr(key), index, DataTrans.getObjectStr(value));
	}
	public static Object lindex(Object key, int index){
		return DataTrans.getObjectByStr(mAdapter.lindex(DataTrans.getObjectStr(key), index));
	}
	
	
	/**
	 * The adapter receives the pivot in its DataTrans string form, not the original object.
	 */
	public static long linsertAfter(Object key, Object pivot, Object value){
		return mAdapter.linsertAfter(DataTrans.getObjectStr(key), DataTrans.getObjectStr(pivot), DataTrans.getObjectStr(value));
	}
	public static long linsertBefore(Object key, Object pivot, Object value){
		return mAdapter.linsertBefore(DataTrans.getObjectStr(key), DataTrans.getObjectStr(pivot), DataTrans.getObjectStr(value));
	}
	/**
	 * Source and destination are converted separately, and the moved element comes back as an
	 * object through DataTrans.getObjectByStr.
	 */
	public static Object rpoplpush(Object source,Object dest){
		return DataTrans.getObjectByStr(mAdapter.rpoplpush(DataTrans.getObjectStr(source),DataTrans.getObjectStr(dest)));
	}
	
	
	
	/**
	 * DataTrans.getObjectSet builds the caller's Set<Object> from the adapter's Set<String>.
	 */
	public static Set<Object> smembers(Object key){
		return DataTrans.getObjectSet(mAdapter.smembers(DataTrans.getObjectStr(key)));
	}
	public static boolean sismember(Object key, Object value){
		return mAdapter.sismember(DataTrans.getObjectStr(key), DataTrans.getObjectStr(value));
	}
	public static long sadd(Object key, Object[] members){
		return mAdapter.sadd(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(members));
	}
	public static long scount(Object key){
		return mAdapter.scount(DataTrans.getObjectStr(key));
	}
	/**
	 * Overloads with a leading descKey return the adapter's long instead of a set; the keys-only
	 * overloads return a converted set.
	 */
	public static Set<Object> sdiff(Object [] keys){
		return DataTrans.getObjectSet(mAdapter.sdiff(DataTrans.getObjectStrArr(keys)));
	}
	public static long sdiff(Object descKey, Object [] keys){
		return mAdapter.sdiff(DataTrans.getObjectStr(descKey), DataTrans.getObjectStrArr(keys));
	}
	public static Set<Object> sunion(Object [] keys){
		return DataTrans.getObjectSet(mAdapter.sunion(DataTrans.getObjectStrArr(keys)));
	}
	public static long sunion(Object descKey, Object [] keys){
		return mAdapter.sunion(DataTrans.getObjectStr(descKey), DataTrans.getObjectStrArr(keys));
	}
	public static Set<Object> sinter(Object [] keys){
		return DataTrans.getObjectSet(mAdapter.sinter(DataTrans.getObjectStrArr(keys)));
	}
	public static long sinter(Object descKey, Object [] keys){
		return mAdapter.sinter(DataTrans.getObjectStr(descKey), DataTrans.getObjectStrArr(keys));
	}
	public static long srem(Object key, Object ... members){
		return mAdapter.srem(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(members));
	}
	public static Object spop(Object key){
		return DataTrans.getObjectByStr(mAdapter.spop(DataTrans.getObjectStr(key)));
	}
	
	/**
	 * The no-count form yields one converted object, while the count form yields a converted list
	 * because the adapter returns a List here rather than a Set.
	 */
	public static Object srandMember(Object key){
		return DataTrans.getObjectByStr(mAdapter.srandMember(DataTrans.getObjectStr(key)));
	}
	public static List<Object> srandMember(Object key, int count){
		return DataTrans.getObjectList(mAdapter.srandMember(DataTrans.getObjectStr(key), count));
	}
	public static boolean smove(Object source, Object dest, Object member){
		return mAdapter.smove(DataTrans.getObjectStr(source), DataTrans.getObjectStr(dest), DataTrans.getObjectStr(member));
	}
	
	
	
	/**
	 * Single-member zadd returns the adapter's boolean, while the map form below returns a long.
	 */
	public static boolean zadd(Object key, double score, Object member){
		return mAdapter.zadd(DataTrans.getObjectStr(key), score, DataTrans.getObjectStr(member));
	}
	/**
	 * The map goes from Map<Object, Double> to the adapter's Map<String, Double>, so the scores
	 * keep their Double type.
	 */
	public static long zadd(Object key, Map<Object, Double> scoreMembers){
		return mAdapter.zadd(DataTrans.getObjectStr(key), DataTrans.getObjectStrMapScore(scoreMembers));
	}
	/**
	 * The one-argument form counts the whole key, and the min/max form passes its bounds
	 * unchanged.
	 */
	public static long zcount(Object key){
		return mAdapter.zcount(DataTrans.getObjectStr(key));
	}
	public static long zcount(Object key, double min, double max){
		return mAdapter.zcount(DataTrans.getObjectStr(key), min, max);
	}
	public static double zincreBy(Object key, double increment, Object member){
		return mAdapter.zincreBy(DataTrans.getObjectStr(key), increment, DataTrans.getObjectStr(member));
	}
	
	
	/**
	 * zscore, zrank and zrevrank return the adapter's boxed Double or Long directly with no
	 * DataTrans step, so a null from the adapter reaches the caller unchanged.
	 */
	public static Double zscore(Object key, Object member){
		return mAdapter.zscore(DataTrans.getObjectStr(key), DataTrans.getObjectStr(member));
	}
	public static Long zrank(Object key, Object member){
		return mAdapter.zrank(DataTrans.getObjectStr(key), DataTrans.getObjectStr(member));
	}
	public static Long zrevrank(Object key, Object member){
		return mAdapter.zrevrank(DataTrans.getObjectStr(key), DataTrans.getObjectStr(member));
	}
	public static long zrem(Object key, Object... members){
		return mAdapter.zrem(DataTrans.getObjectStr(key), DataTrans.getObjectStrArr(members));
	}
		
	/**
	 * Ranges without scores become Set<Object> through DataTrans.getObjectSet; the WithScores
	 * variants keep their ScorePair elements and pass through DataTrans.transObjectSet instead.
	 */
	public static Set<Object> zrange(Object key, long start, long end){
		return DataTrans.getObjectSet(mAdapter.zrange(DataTrans.getObjectStr(key), start, end));
	}
	public static Set<ICacheAdapter.ScorePair> zrangeWithScores(Object key, long start, long end){
		return DataTrans.transObjectSet(mAdapter.zrangeWithScores(DataTrans.getObjectStr(key), start, end));
	}
	
	
	public static Set<Object> zrangeByScore(Object key, double min, double max){
		return DataTrans.getObjectSet(mAdapter.zrangeByScore(DataTrans.getObjectStr(key), min, max));
	}
	public static Set<ICacheAdapter.ScorePair> zrangeByScoreWithScores(Object key, double min, double max){
		return DataTrans.transObjectSet(mAdapter.zrangeByScoreWithScores(DataTrans.getObjectStr(key), min, max));
	}
	public static Set<Object> zrevrange(Object key, long start, long end){
		return DataTrans.getObjectSet(mAdapter.zrevrange(DataTrans.getObjectStr(key), start, end));
	}
	public static Set<ICacheAdapter.ScorePair> zrevrangeWithScores(Object key, long start, long end){
		return DataTrans.transObjectSet(mAdapter.zrevrangeWithScores(DataTrans.getObjectStr(key), start, end));
	}
	public static Set<Object> zrevrangeByScore(Object key, double min, double max){
		return DataTrans.getObjectSet(mAdapter.zrevrangeByScore(DataTrans.getObjectStr(key), min, max));
	}
	public static Set<ICacheAdapter.ScorePair> zrevrangeByScoreWithScores(Object key, double min, double max){
		return DataTrans.transObjectSet(mAdapter.zrevrangeByScoreWithScores(DataTrans.getObjectStr(key), min, max));
	}
	
	/**
	 * Rank bounds are long and score bounds double, both forwarded unchanged, and each method
	 * returns the adapter's long.
	 */
	public static long zremRangeByRank(Object key, long start, long end){
		return mAdapter.zremRangeByRank(DataTrans.getObjectStr(key), start, end);
	}
	public static long zremRangeByScore(Object key, double min, double max){
		return mAdapter.zremRangeByScore(DataTrans.getObjectStr(key), min, max);
	}
	
	
	/**
	 * dest is converted on its own and the source keys as one array; a call with no keys hands
	 * DataTrans an empty array.
	 */
	public static long zunionStore(Object dest, Object ... keys){
		return mAdapter.zunionStore(DataTrans.getObjectStr(dest), DataTrans.getObjectStrArr(keys));
	}
	
	public static long zinterStore(Object dest, Object ... keys){
		return mAdapter.zinterStore(DataTrans.getObjectStr(dest), DataTrans.getObjectStrArr(keys));
	}
	
	
	
	
	
}
