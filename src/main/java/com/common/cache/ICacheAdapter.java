/*
 * Defines the contract a pluggable cache backend fulfils: string-keyed operations for plain
 * values, field-addressed values, lists, sets and scored sets, plus a start step for setup. Cache
 * creates an implementation reflectively from a class name, calls start with its Properties, then
 * routes every static call here after turning the arguments into strings. An implementation
 * therefore needs a public no-argument constructor. MyPair and ScorePair carry member and score
 * results for the range-with-scores methods.
 */
package com.common.cache;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keys, fields, values and members are all strings because Cache converts objects before calling;
 * scores, counts, indexes and expiry values stay numeric.
 */
public interface ICacheAdapter {
	/**
	 * Called by Cache right after construction, with the same Properties passed to Cache.start; it
	 * declares no checked exception.
	 */
	public void   	start(Properties pro);
	

	// 查询
	public String get(String key);
	/**
	 * Each field overload adds a String field after the key, matching the two-part forms in Cache.
	 */
	public String get(String key, String field);
	public List<String> mget(String[] keys);
	public List<String> mget(String key, String[] fields);



	// 插入
	public boolean set(String key, String value);
	public boolean set(String key, String field, String value);
	public boolean setNX(String key, String value);
	public boolean setNX(String key, String field, String value);
	public boolean setEX(String key, String value, int expire);
	public boolean setEX(String key, String field, String value, int expire);
	
	/**
	 * Receives the flat string array built by Cache.mset from its keysValues argument.
	 */
	public boolean mset(String[] keysValues);
	public boolean mset(String key, Map<String, String> filedsValues);
	public boolean msetNX(String[] keysValues);
	public boolean msetNX(String key, String[] filedsValues);
	
	// 删除
	public long del(String[] keys);
	public long del(String key, String[] fields);
	
	
	// 判断key是否存在
	public boolean exists(String key);
	public boolean exists(String key, String field);


	// 增加
	public long incrby(String key, long increasement);
	public long incrby(String key, String field, long increasement);


	// 设置到期时间
	public boolean expire(String key, int sec);
	public long ttl(String key);


	// List
	public long llen(String key);
	
	
	/**
	 * Returns a long, which Cache passes back unchanged from its own lexists.
	 */
	public long lexists(String key, String value);
	

	public long lpush(String key, String value);
	public long lpushEX(String key, String value);
	public long rpush(String key, String value);
	public long rpushEX(String key, String value);
	public String lpop(String key);
	public String rpop(String key);
	
	
	public boolean ltrim(String key, int start, int stop);
	public long lrem(String key, int count, String value);
	public List<String> lrange(String key, int start, int stop);
	
	public boolean lset(String key, int index, String value);
	public String lindex(String key, int index);
	
	
	public long linsertAfter(String key, String pivot, String value);
	public long linsertBefore(String key, String pivot, String value);
	public String rpoplpush(String source,String dest);
	
	
	// Set
	public Set<String> smembers(String key);
	public boolean sismember(String key, String value);
	public long sadd(String key, String[] members);
	public long scount(String key);
	/**
	 * These come in pairs: the keys-only form returns a result set, and the descKey form returns a
	 * long.
	 */
	public Set<String> sdiff(String [] keys);
	public long sdiff(String descKey, String [] keys);
	public Set<String> sunion(String [] keys);
	public long sunion(String descKey, String [] keys);
	public Set<String> sinter(String [] keys);
	public long sinter(String descKey, String [] keys);
	public long srem(String key, String [] members);
	public String spop(String key);
	
	public String srandMember(String key);
	public List<String> srandMember(String key, int count);
	public boolean smove(String source, String dest, String member);
	
	
	
	// ZSet
	public boolean zadd(String key, double score, String member);
	/**
	 * Returns a long, unlike the single-member zadd's boolean.
	 */
	public long zadd(String key, Map<String, Double> scoreMembers);
	public long zcount(String key);
	public long zcount(String key, double min, double max);
	public double zincreBy(String key, double increment, String member);
	
	
	/**
	 * The boxed return types let an implementation return null, and Cache passes them through
	 * untouched.
	 */
	public Double zscore(String key, String member);
	public Long zrank(String key, String member);
	public Long zrevrank(String key, String member);
	/**
	 * Declared as varargs; Cache passes a converted String array, which Java accepts for a
	 * String... parameter.
	 */
	public long zrem(String key, String... members);
	
	public Set<String> zrange(String key, long start, long end);
	/**
	 * Each ScorePair pairs a member with its score; Cache returns these sets after
	 * DataTrans.transObjectSet.
	 */
	public Set<ScorePair> zrangeWithScores(String key, long start, long end);
	
	
	public Set<String> zrangeByScore(String key, double min, double max);
	public Set<ScorePair> zrangeByScoreWithScores(String key, double min, double max);
	
	public Set<String> zrevrange(String key, long start, long end);
	
	public Set<ScorePair> zrevrangeWithScores(String key, long start, long end);
	
	public Set<String> zrevrangeByScore(String key, double min, double max);
	public Set<ScorePair> zrevrangeByScoreWithScores(String key, double min, double max);
	
	public long zremRangeByRank(String key, long start, long end);
	public long zremRangeByScore(String key, double min, double max);
	
	
	public long zunionStore(String dest, String[] keys);
	
	public long zinterStore(String dest, String[] keys);

	/**
	 * Mutable generic pair whose fields start as null until the constructor sets them. It does not
	 * override equals or hashCode, so two pairs holding the same key and value still compare by
	 * identity inside a Set.
	 */
	public static class MyPair<K, V> {
		private K key = null;
		private V value = null;
		public MyPair(K k, V v){
			this.key = k;
			this.value = v;
		}
		
		public K getKey() {
			return this.key;
		}
		public V getValue() {
			return this.value;
		}
		public void setValue(V value) {
			this.value = value;
		}
		
		public void setKey(K key) {
			this.key = key;
		}
		/**
		 * Formats as key:<key>,value:<value>; for example, a pair of "a" and 1.5 prints
		 * key:a,value:1.5.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("key:").append(this.key).append(",value:").append(this.value);
			return sb.toString();
		}
	}
	
	/**
	 * Fixes the value type to Double and declares the key as Object; the constructor accepts only
	 * a String, but setKey can later store any object.
	 */
	static public class ScorePair extends MyPair<Object, Double>{
		public ScorePair(String k, Double v) {
			super(k, v);
		}
	}
}
