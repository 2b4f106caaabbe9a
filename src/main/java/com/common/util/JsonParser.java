/*
 * Wraps one shared Jackson ObjectMapper behind static encode and decode methods for plain objects,
 * maps and lists. getInstance lazily builds the single JsonParser with double-checked locking, and
 * each static method delegates to an instance method on it. init also opens a JsonGenerator on
 * System.out that no encode or decode method uses; destroy flushes and closes it and drops the
 * mapper.
 */
package com.common.util;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JsonParser {
	private JsonGenerator jsonGenerator = null;
	private ObjectMapper objectMapper = null;
	/**
	 * volatile is what makes the double-checked locking in getInstance sound, so no thread sees a
	 * half-built instance.
	 */
	private static volatile JsonParser jsonParser = null;

	public JsonParser() {
		init();
		System.out.println("###############\njson init success!!!\n####################");
	}

	public static JsonParser getInstance() {
		// The unsynchronised first check skips locking once the instance exists; the second check
		// stops two waiting threads from each creating one.
		if (jsonParser == null) {
			synchronized (JsonParser.class) {
				if (jsonParser == null) {
					jsonParser = new JsonParser();
				}
			}
		}
		return jsonParser;
	}

	private void init() {
		objectMapper = new ObjectMapper();
		try {
			// The generator writes to standard output and is released only in destroy.
			jsonGenerator = objectMapper.getJsonFactory().createJsonGenerator(System.out, JsonEncoding.UTF8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void dotest(){
		// Starts 99 threads (i runs from 1 to 99), each calling test() concurrently.
		for(int i =1;i<100;i++){
			TestThread t = new TestThread();
			Thread t1 = new Thread(t);
			t1.start();
		}

	}
	
	public static class TestThread implements Runnable{
		@Override
		public void run(){
			test();
		}
	}
	public static void test(){
	}
	

	/**
	 * destroy should come last: getInstance keeps returning this instance, whose objectMapper is
	 * null afterwards.
	 */
	public void destroy() {

		try {
			if(jsonGenerator!=null){
				jsonGenerator.flush();
			}
			if(jsonGenerator!=null && !jsonGenerator.isClosed()){
				jsonGenerator.close();
			}
			
			jsonGenerator = null;
			objectMapper = null;
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String encodeObject2Json(Object o) throws JsonProcessingException {
		return getInstance().enO2J(o);
	}

	public String enO2J(Object o) throws JsonProcessingException {
		return objectMapper.writeValueAsString(o);
	}

	public static Object decodeJson2Object(String json, @SuppressWarnings("rawtypes") Class c)
			throws JsonParseException, JsonMappingException, IOException {
		return getInstance().deO2J(json, c);
	}

	public Object deO2J(String json, @SuppressWarnings("rawtypes") Class c)
			throws JsonParseException, JsonMappingException, IOException {
		return objectMapper.readValue(json, c);
	}

	public static String encodeMap2Json(Map<String, Object> m) throws JsonProcessingException {
		return getInstance().enM2J(m);
	}

	public String enM2J(Map<String, Object> m) throws JsonProcessingException {
		return objectMapper.writeValueAsString(m);
	}
	public static Map<String, Object> decodeJson2Map(String json) throws JsonParseException, JsonMappingException, IOException {
		return getInstance().deM2J(json);
	}
	@SuppressWarnings("unchecked")
	public Map<String, Object> deM2J(String json) throws JsonParseException, JsonMappingException, IOException {

		// The raw Map.class target makes nested JSON objects and arrays come back as Jackson's
		// default maps and lists.
		return objectMapper.readValue(json, Map.class);
	}

	public static String encodeList2Json(List<Object> l) throws JsonProcessingException {
		return getInstance().enL2J(l);
	}

	public String enL2J(List<Object> l) throws JsonProcessingException {
		return objectMapper.writeValueAsString(l);
	}

	public static Object[] decodeJson2List(String json,@SuppressWarnings("rawtypes") Class c)
			throws JsonParseException, JsonMappingException, IOException {
		return getInstance().deL2J(json,c);
	}

	public Object[] deL2J(String json,@SuppressWarnings("rawtypes") Class c) throws JsonParseException, JsonMappingException, IOException {
		// c must be an array class such as Foo[].class, or the cast to Object[] throws.
		return (Object[]) objectMapper.readValue(json, c);
	}
}
