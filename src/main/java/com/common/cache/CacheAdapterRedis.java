/*
 * Adapts the ICacheAdapter interface to a Redis server through a Jedis connection pool. start
 * builds the pool from Properties, then loads three Lua scripts and keeps their SHA1 digests in
 * static fields. start must run before any other call, because every command borrows from the
 * pool. Each operation borrows a connection with checkOut, sends one Redis command or one evalsha
 * of a loaded script, and returns the connection with checkIn. It then converts the reply to the
 * interface's type: integer replies of 1 become true, status replies go through checkOK, and
 * scored tuples become ScorePair sets in server order.
 */
package com.common.cache;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;

public class CacheAdapterRedis implements ICacheAdapter {

	/**
	 * Created once by initialPool and null until start runs, so a command issued before start
	 * fails with a NullPointerException in checkOut.
	 */
	private JedisPool jedisPool;
	
	/**
	 * SHA1 digest that SCRIPT LOAD returns for the HMSETNX script, used by msetNX(key, fields).
	 * Being static, it is shared by every instance, and the most recent start overwrites it.
	 */
	private static String hsetNXs;
	
	/**
	 * Digest of the HSETEX script, used by setEX(key, field, value, expire).
	 */
	private static String hsetEXs;
	
	/**
	 * Digest of the LEXISTS script, used by lexists.
	 */
	private static String lexistss;

	
	/**
	 * Reads the connection and pool settings, each with a default but the password, which stays
	 * null when it is not given so that no AUTH is sent. The pool size comes from the
	 * "max_total" property. Every numeric value must parse as an int, or start fails with a
	 * NumberFormatException. A timeout of 0 is handed to the socket, and Java treats 0 as no
	 * limit.
	 */
	@Override
	public void start(Properties props) {

		
		String password = props.getProperty("password");
		// The db value is a database index selected on pooled connections; it defaults to 1 rather
		// than Redis's usual 0.
		String db = props.getProperty("db", "1");
		String ip = props.getProperty("ip", "127.0.0.1");
		String max_idle = props.getProperty("max_idle", "5");
		String min_idle = props.getProperty("min_idle", "5");
		String max_total = props.getProperty("max_total", "20");
		String test_on_borrow = props.getProperty("test_on_borrow", "true");
		String max_wait_ms = props.getProperty("max_wait_ms", "5000");
		String port = props.getProperty("port", "6379");
		String timeout = props.getProperty("timeout", "0");
		
		//连接池初始化
		initialPool(password,db,ip,max_idle,max_total,test_on_borrow,max_wait_ms,port,timeout,min_idle);
		
		//加载redis自定义脚本
		loadScripts();
	}
	
	
	/**
	 * Loads the three scripts over one borrowed connection. An error reply from the server, such
	 * as a script it rejects, prints the trace and ends the JVM through System.exit(0). Other
	 * Jedis failures, such as a lost connection, hand the connection back and propagate out of
	 * start.
	 */
	private void loadScripts()
	{
		Jedis jedis = this.checkOut();
		try
		{	
			//hsetNX
			hsetNXs = loadScript(jedis,"hmsetnx",getHMSETNX());
			
			//hsetEX
			hsetEXs = loadScript(jedis,"hsetex",getHSETEX());
			
			//lexists
			lexistss = loadScript(jedis,"lexistss",getLEXISTS());
			
			this.checkIn(jedis);
		}
		catch (JedisDataException e) 
		{
			
			e.printStackTrace();
			System.exit(0);
			
		}		
		catch (JedisException e) 
		{
			this.checkIn(jedis);
			throw e;
		}
	}
	
	/**
	 * Every command borrows a connection here and hands it back through checkIn before it returns
	 * the result. On a JedisException it is handed back too and the error is rethrown. After an
	 * error reply the connection is still usable and goes back to the pool; after a network error
	 * or timeout it is broken, and checkIn drops it from the pool.
	 */
	private Jedis checkOut()
	{		
		return jedisPool.getResource();		
	}
	
	/**
	 * After this call the caller must not touch the Jedis again, which is why each method copies
	 * the reply into a local before calling checkIn.
	 */
	private void checkIn(Jedis jedis)
	{
		jedis.close();
	}
	
	/**
	 * Builds the pool with at most max_total connections in use, min_idle to max_idle kept idle,
	 * and idle ones validated by the evictor. When all are borrowed, getResource waits up to
	 * max_wait_ms before failing; with the defaults, a 21st concurrent borrow waits up to 5000 ms.
	 */
	private void initialPool(String password,String db,String ip,String max_idle,String max_total,String test_on_borrow,String max_wait_ms,String port,String timeout,String min_idle)
	{		
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(Integer.parseInt(max_total));
		config.setMaxIdle(Integer.parseInt(max_idle));
		config.setMinIdle(Integer.parseInt(min_idle));
		config.setTestWhileIdle(true);
		config.setMaxWaitMillis(Integer.parseInt(max_wait_ms));
		// Any text other than "true", ignoring case, parses as false and turns off validation on
		// borrow.
		config.setTestOnBorrow(Boolean.parseBoolean(test_on_borrow));	

		// Prints the settings joined with no separators; the password is not part of it.
		System.out.println(db+ip+max_idle+max_total+test_on_borrow+max_wait_ms+port+timeout);
		// The timeout value is used for both the connect timeout and the read timeout, in
		// milliseconds.
		jedisPool = new JedisPool(config, ip, Integer.parseInt(port), Integer.parseInt(timeout), password, Integer.parseInt(db));
		
		System.out.println("redis pool init success!");
	}


	public void show() {
		
		
		
	}

	/**
	 * Removes whole keys with one DEL and returns how many existed. Missing keys are not counted,
	 * so del({"a","b"}) with only "a" present returns 1.
	 */
	@Override
	public long del(String[] keys) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.del(keys);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}		
		
	}

	/**
	 * Removes fields from the hash at key with HDEL and returns how many of them were present.
	 */
	@Override
	public long del(String key, String[] fields) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.hdel(key, fields);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}		
		
	}

	@Override
	public boolean exists(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Boolean result = jedis.exists(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}		
	}

	/**
	 * HEXISTS gives false both when the field is missing and when the whole key is missing.
	 */
	@Override
	public boolean exists(String key, String field) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Boolean result = jedis.hexists(key, field);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}		
	}

	/**
	 * EXPIRE replies 1 when the timeout was set and 0 when the key does not exist, so false means
	 * there is no such key.
	 */
	@Override
	public boolean expire(String key, int sec) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.expire(key, sec);
			this.checkIn(jedis);
			if(result.longValue()==1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}		
	}

	/**
	 * Returns the remaining seconds, or a negative reply from TTL when the key has no expiry or
	 * does not exist.
	 */
	@Override
	public long ttl(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.ttl(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}	
	}

	/**
	 * Returns null when the key is absent. A key holding another type gives a WRONGTYPE error
	 * reply, which is rethrown as a JedisDataException.
	 */
	@Override
	public String get(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.get(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns null when either the hash or the field is absent.
	 */
	@Override
	public String get(String key, String field) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.hget(key, field);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}
	
	/**
	 * A missing key counts as 0, so incrby("n", 5) on a new key stores and returns 5. A value that
	 * is not an integer gives an error reply, which is rethrown.
	 */
	@Override
	public long incrby(String key, long increasement) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.incrBy(key, increasement);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * Same rules as incrby, applied to one hash field: a missing field starts at 0.
	 */
	@Override
	public long incrby(String key, String field, long increasement) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.hincrBy(key, field, increasement);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * The index is 0-based, and negative values count from the tail, with -1 being the last
	 * element. An index out of range returns null.
	 */
	@Override
	public String lindex(String key, int index) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.lindex(key, index);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * Returns the new list length, -1 when pivot is not in the list, and 0 when the key is absent.
	 * Only the first match of pivot from the head is used.
	 */
	@Override
	public long linsertAfter(String key, String pivot, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.linsert(key, BinaryClient.LIST_POSITION.AFTER, pivot, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long linsertBefore(String key, String pivot, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.linsert(key, BinaryClient.LIST_POSITION.BEFORE, pivot, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Moves the tail of source to the head of dest in one atomic command and returns that element;
	 * returns null when source is empty. When source equals dest, the list rotates by one.
	 */
	@Override
	public String rpoplpush(String source, String dest) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.rpoplpush(source, dest);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long llen(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.llen(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Runs the LEXISTS script and returns the 1-based position of the first element equal to
	 * value, or -1. For the list [a, b, c], lexists(key, "b") gives 2, one more than the lindex
	 * index of the same element.
	 */
	@Override
	public long lexists(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Object result = jedis.evalsha(lexistss, Arrays.asList(key), Arrays.asList(value));
			this.checkIn(jedis);
			return (Long)result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns null when the list is empty or missing.
	 */
	@Override
	public String lpop(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.lpop(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long lpush(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.lpush(key, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Uses LPUSHX, which pushes only onto an existing list. On a missing key nothing is created
	 * and 0 is returned.
	 */
	@Override
	public long lpushEX(String key, String value) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.lpushx(key, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Both bounds are inclusive and may be negative: lrange(key, 0, -1) returns the whole list. A
	 * missing key gives an empty list.
	 */
	@Override
	public List<String> lrange(String key, int start, int stop) {

		Jedis jedis = this.checkOut();
		try
		{
	
			List<String> result = jedis.lrange(key, start, stop);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * A positive count removes matches from the head, a negative count from the tail, and 0
	 * removes all of them. For example, lrem(key, -2, "x") drops the last two "x" values. Returns
	 * how many were removed.
	 */
	@Override
	public long lrem(String key, int count, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.lrem(key, count, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * An index out of range is an error reply and surfaces as a JedisDataException, not as false.
	 * checkOK returns false only for a reply other than OK.
	 */
	@Override
	public boolean lset(String key, int index, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.lset(key, index, value);
			this.checkIn(jedis);
			return checkOK(result);
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Keeps only the inclusive range from start to stop, so ltrim(key, 0, 99) keeps the first 100
	 * elements. A start past the end empties the list.
	 */
	@Override
	public boolean ltrim(String key, int start, int stop) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.ltrim(key, start, stop);
			this.checkIn(jedis);
			return checkOK(result);
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The list lines up one to one with keys and holds null for each missing key.
	 */
	@Override
	public List<String> mget(String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			List<String> result = jedis.mget(keys);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The list lines up with fields and holds null for each field the hash lacks.
	 */
	@Override
	public List<String> mget(String key, String[] fields) {

		Jedis jedis = this.checkOut();
		try
		{
	
			List<String> result = jedis.hmget(key, fields);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * keysValues alternates key and value, as in {"k1","v1","k2","v2"}. The reply is not checked:
	 * any call that throws no exception yields true.
	 */
	@Override
	public boolean mset(String[] keysValues) {

		Jedis jedis = this.checkOut();
		try
		{
	
			jedis.mset(keysValues);
			this.checkIn(jedis);
			return true;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public boolean mset(String key, Map<String, String> filedsValues) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.hmset(key, filedsValues);
			this.checkIn(jedis);			
			return checkOK(result);
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * MSETNX is all or nothing. If any one key already exists, none is written and the reply is 0,
	 * which gives false.
	 */
	@Override
	public boolean msetNX(String[] keysValues) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.msetnx(keysValues);
			this.checkIn(jedis);
			if(result == 1)
			{
				return true;
			}else
			{
				return false;
			}
			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * filedsValues alternates field and value. The script reads the field names with HMGET; any
	 * field that already holds a value makes it return 0 with nothing written. Otherwise it writes
	 * every pair with HMSET and returns 1. For {"f1","v1","f2","v2"} with f2 already set, the
	 * result is false and f1 stays unset.
	 */
	@Override
	public boolean msetNX(String key, String[] filedsValues) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Object result = jedis.evalsha(hsetNXs, Arrays.asList(key), Arrays.asList(filedsValues));
			this.checkIn(jedis);
			if(((Long)result) == 1)
			{
				return true;
			}else
			{
				return false;
			}
			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public String rpop(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.rpop(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns the list length after the push.
	 */
	@Override
	public long rpush(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.rpush(key, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Uses RPUSHX, so a missing list is not created and 0 comes back.
	 */
	@Override
	public long rpushEX(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.rpushx(key, value);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns how many members were new; members already in the set are not counted.
	 */
	@Override
	public long sadd(String key, String[] members) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.sadd(key, members);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Counts members with SCARD, which gives 0 for a missing key.
	 */
	@Override
	public long scount(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.scard(key);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns the members of the first key's set that are in none of the others, so the order of
	 * keys changes the result.
	 */
	@Override
	public Set<String> sdiff(String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.sdiff(keys);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Stores that difference in descKey, replacing what was there, and returns its size.
	 */
	@Override
	public long sdiff(String descKey, String[] keys) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.sdiffstore(descKey, keys);
			this.checkIn(jedis);
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	/**
	 * checkOK yields true on the plain OK reply that SET gives.
	 */
	@Override
	public boolean set(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.set(key, value);
			this.checkIn(jedis);
			return checkOK(result);
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The HSET reply, which tells a new field from an overwritten one, is discarded, and true is
	 * returned either way.
	 */
	@Override
	public boolean set(String key, String field, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			jedis.hset(key, field, value);
			this.checkIn(jedis);			
			return true;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Jedis takes (key, seconds, value), so the argument order differs from this method's. A
	 * non-positive expire gives an error reply, which is rethrown.
	 */
	@Override
	public boolean setEX(String key, String value, int expire) {

		Jedis jedis = this.checkOut();
		try
		{
	
			jedis.setex(key, expire, value);
			this.checkIn(jedis);
			return true;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Calls evalsha with one key: KEYS[1] is key, then ARGV[1] is expire, ARGV[2] is field and
	 * ARGV[3] is value, matching the HSETEX script. The field is always written, but the expiry is
	 * set only when the key has none. For example, setEX(k,f,v,60) followed 30 seconds later by
	 * setEX(k,g,w,60) leaves about 30 seconds.
	 */
	@Override
	public boolean setEX(String key, String field, String value, int expire) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Object result = jedis.evalsha(hsetEXs, 1, key,Integer.toString(expire),field,value);
			this.checkIn(jedis);
			if(((Long)result)==1)
			{
				return true;
			}else
			{
				return false;
			}
			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * SETNX replies 1 only when it created the key; an existing key is left unchanged and gives
	 * false.
	 */
	@Override
	public boolean setNX(String key, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.setnx(key, value);
			this.checkIn(jedis);
			if(result == 1)
			{
				return true;
			}else
			{
				return false;
			}			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * HSETNX writes the field only when it is absent; an existing field gives false and keeps its
	 * value.
	 */
	@Override
	public boolean setNX(String key, String field, String value) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.hsetnx(key, field, value);
			this.checkIn(jedis);
			if(result == 1)
			{
				return true;
			}else
			{
				return false;
			}			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public Set<String> sinter(String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.sinter(keys);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Stores the intersection in descKey and returns its size.
	 */
	@Override
	public long sinter(String descKey, String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.sinterstore(descKey, keys);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public boolean sismember(String key, String value) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Boolean result = jedis.sismember(key, value);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * A missing key gives an empty set.
	 */
	@Override
	public Set<String> smembers(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.smembers(key);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * SMOVE is atomic and replies 0 when member is not in source, which gives false without
	 * touching dest.
	 */
	@Override
	public boolean smove(String source, String dest, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.smove(source,dest,member);
			this.checkIn(jedis);
			if(result == 1)
			{
				return true;
			}else
			{
				return false;
			}			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Removes and returns a random member, or null when the set is empty.
	 */
	@Override
	public String spop(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.spop(key);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns a random member like spop but leaves it in the set.
	 */
	@Override
	public String srandMember(String key) {

		
		Jedis jedis = this.checkOut();
		try
		{
	
			String result = jedis.srandmember(key);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * A positive count returns up to count distinct members; a negative count returns exactly that
	 * many members, which may repeat. For example, srandMember(key, -3) on a one-member set
	 * returns that member three times.
	 */
	@Override
	public List<String> srandMember(String key, int count) {

		Jedis jedis = this.checkOut();
		try
		{
	
			List<String> result = jedis.srandmember(key,count);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long srem(String key, String[] members) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.srem(key,members);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public Set<String> sunion(String[] keys) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.sunion(keys);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Stores the union in descKey and returns its size.
	 */
	@Override
	public long sunion(String descKey, String[] keys) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.sunionstore(descKey, keys);
			this.checkIn(jedis);			
			return result;
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * ZADD replies with the number of new members, so updating the score of an existing member
	 * returns false even though the score changed.
	 */
	@Override
	public boolean zadd(String key, double score, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zadd(key, score,member);
			this.checkIn(jedis);
			if(result == 1)
			{
				return true;
			}else
			{
				return false;
			}			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The map goes from member to score, and the returned count covers new members only.
	 */
	@Override
	public long zadd(String key, Map<String, Double> scoreMembers) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zadd(key,scoreMembers);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Counts all members with ZCARD, which gives 0 for a missing key.
	 */
	@Override
	public long zcount(String key) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zcard(key);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Both bounds are inclusive: with scores {1, 2, 3}, a min of 1 and a max of 2 count 2 members.
	 */
	@Override
	public long zcount(String key, double min, double max) {
		
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zcount(key,min,max);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Adds increment to the member's score, starting from 0 if the member is absent, and returns
	 * the new score.
	 */
	@Override
	public double zincreBy(String key, double increment, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Double result = jedis.zincrby(key, increment, member);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Uses ZINTERSTORE with weights of 1 and summed scores, so only members present in every key
	 * survive. Returns the size of dest.
	 */
	@Override
	public long zinterStore(String dest, String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zinterstore(dest, keys);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Ranks are 0-based and inclusive, ascending by score; a range of 0 to -1 returns every
	 * member.
	 */
	@Override
	public Set<String> zrange(String key, long start, long end) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.zrange(key, start, end);
			this.checkIn(jedis);
			return result; 			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.zrangeByScore(key, min, max); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * transTupleSet turns the tuples into ScorePair objects and keeps the order in which the
	 * server returned them.
	 */
	@Override
	public Set<ScorePair> zrangeByScoreWithScores(String key, double min,
			double max) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<Tuple> result = jedis.zrangeByScoreWithScores(key, min, max); 
			this.checkIn(jedis);
			return transTupleSet(result);			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public Set<ScorePair> zrangeWithScores(String key, long start, long end) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Set<Tuple> result = jedis.zrangeWithScores(key, start, end); 
			this.checkIn(jedis);
			return transTupleSet(result);			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns the 0-based ascending rank, or null when the member or key is missing, which is why
	 * the return type is a boxed Long.
	 */
	@Override
	public Long zrank(String key, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zrank(key, member); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long zrem(String key, String... members) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zrem(key, members); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Ranks are inclusive, so zremRangeByRank(key, 0, 0) drops the member with the lowest score.
	 */
	@Override
	public long zremRangeByRank(String key, long start, long end) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zremrangeByRank(key, start, end); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public long zremRangeByScore(String key, double min, double max) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zremrangeByScore(key, min, max); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	@Override
	public Set<String> zrevrange(String key, long start, long end) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.zrevrange(key, start, end); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Jedis takes the bounds of a reverse range as (max, min), so they are swapped here while
	 * callers still pass min first. zrevrangeByScore(key, 1, 5) sends max 5 and min 1 and returns
	 * members from score 5 down to 1.
	 */
	@Override
	public Set<String> zrevrangeByScore(String key, double min, double max) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<String> result = jedis.zrevrangeByScore(key, max, min); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Swaps the bounds in the same way as zrevrangeByScore before converting the result to
	 * ScorePair.
	 */
	@Override
	public Set<ScorePair> zrevrangeByScoreWithScores(String key, double min,
			double max) {
		
		Jedis jedis = this.checkOut();
		try
		{
	
			Set<Tuple> result = jedis.zrevrangeByScoreWithScores(key, max, min);
			this.checkIn(jedis);
			return transTupleSet(result);			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
		
	}

	@Override
	public Set<ScorePair> zrevrangeWithScores(String key, long start, long end) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Set<Tuple> result = jedis.zrevrangeWithScores(key, start, end); 
			this.checkIn(jedis);
			return transTupleSet(result);			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The rank counts down from the highest score, which is rank 0; null when the member is
	 * missing.
	 */
	@Override
	public Long zrevrank(String key, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zrevrank(key,member); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Returns null when the member or key is missing.
	 */
	@Override
	public Double zscore(String key, String member) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Double result = jedis.zscore(key,member); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * Uses ZUNIONSTORE with summed scores and returns the size of dest.
	 */
	@Override
	public long zunionStore(String dest, String[] keys) {

		Jedis jedis = this.checkOut();
		try
		{
	
			Long result = jedis.zunionstore(dest,keys); 
			this.checkIn(jedis);
			return result;			
		}
		catch (JedisException e) 
		{	
	
			this.checkIn(jedis);
			throw e;
	
		}
	}

	/**
	 * The frag flag flips on each argument, so fields collects the 1st, 3rd, 5th and later
	 * arguments, which are the field names. The script runs atomically on the server, so no other
	 * command can write a field between its HMGET check and its HMSET.
	 */
	private String getHMSETNX() {
		
		/*
		 * if exist any fields then do nothing else then do it.
		 */
		
		return "local amount = table.getn(ARGV)/2 "+
				"local fields = {} "+
				"local frag = true "+
				"for k,v in pairs(ARGV) do "+
				"\tif frag then "+
				"\t\ttable.insert(fields, v) "+
				"\t\tfrag = false "+
				"\telse "+
				"\t\tfrag = true "+
				"\tend "+
				"end "+
				"local AllInfo = redis.call('hmget', KEYS[1], unpack(fields)) "+
				"for k,v in pairs(AllInfo) do "+
				"\tif v then "+
				"\t\treturn 0 "+
				"end "+
				"\tend "+
				"redis.call('hmset', KEYS[1], unpack(ARGV)) "+
				"return 1 ";

	}
	
	/**
	 * TTL replies -1 only for an existing key without an expiry. Because HSET has just written the
	 * key, the check only tells a key that already has a timeout from one that has none.
	 */
	private String getHSETEX()
	{
		return "redis.call('hset', KEYS[1], ARGV[2], ARGV[3]) "+
			   "if redis.call('ttl',KEYS[1])==-1 then "+
			   "   redis.call('expire',KEYS[1],ARGV[1]) "+
			   "end return 1 ";		
	}
	
	/**
	 * ipairs yields 1-based positions, which is why lexists reports the first element as 1. The
	 * script fetches the whole list with LRANGE 0 -1, so its cost grows with the list's length.
	 */
	private String getLEXISTS()
	{
		return "local allMember = redis.call('lrange', KEYS[1], 0, -1) "+
			   "for k,v in ipairs(allMember) do "+
			   "   if v == ARGV[1] then return k end "+
			   "end "+
			   "return -1";
	}
	
	/**
	 * SCRIPT LOAD caches the script on the server and returns its SHA1 digest, which evalsha sends
	 * later in place of the script text. The name only appears in the log line.
	 */
	private String loadScript(Jedis jedis,String name,String script)
	{
		
		System.out.println("load script:"+name+"!!!");
		return jedis.scriptLoad(script);
		
	}
	
	/**
	 * A null reply and any reply other than exactly "OK" both give false.
	 */
	private boolean checkOK(String result)
	{
		if (result!=null)
		{
			if (result.equals("OK"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * LinkedHashSet keeps the iteration order of the input set, so the score order from the server
	 * survives the conversion.
	 */
	private Set<ScorePair> transTupleSet(Set<Tuple> tupleSet)
	{
		Set<ScorePair> newSet = new LinkedHashSet<ScorePair>();
		
		for (Iterator<Tuple> iterator = tupleSet.iterator(); iterator.hasNext();) {
			Tuple tuple = iterator.next();
			newSet.add(transTuple(tuple));
		}
		
		return newSet;
	}

	private ScorePair transTuple(Tuple tuple)
	{
		return new ScorePair(tuple.getElement(),tuple.getScore());
	}

}
