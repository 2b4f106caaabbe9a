package com.common.example;

import com.common.cache.Cache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts Cache with the settings in cache.properties (or the file named by the first argument),
 * stores values of a few types, a list and a sorted set, and prints what comes back.
 */
public class CacheExample {
	public static void main(String[] args) throws Exception {
		Properties pro = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "cache.properties")) {
			pro.load(in);
		}
		Cache.start(pro);

		Cache.set("name", "cache");
		Cache.set("count", 42);
		Cache.set("price", 9.5);
		Cache.set("open", true);
		for (String key : new String[]{"name", "count", "price", "open"}) {
			Object value = Cache.get(key);
			System.out.println(key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
		}

		Cache.delKeys("fruits", "scores");
		Cache.rpush("fruits", "apple");
		Cache.rpush("fruits", "pear");
		Cache.lpush("fruits", "fig");
		System.out.println("fruits = " + Cache.lrange("fruits", 0, -1));

		Cache.zadd("scores", 70, "ann");
		Cache.zadd("scores", 90, "bob");
		Cache.zadd("scores", 80, "eve");
		System.out.println("scores from the top = " + Cache.zrevrange("scores", 0, -1));
		System.out.println("rank of eve from the top = " + Cache.zrevrank("scores", "eve"));
	}
}
