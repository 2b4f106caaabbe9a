/*
 * Checks the string form DataTrans uses for values. Integers come out bare, strings quoted, and
 * other types behind a type tag and a comma. Null maps to null in both directions.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DataTransTest {
	@Test
	public void typeTags() {
		assertEquals("5", DataTrans.getObjectStr(5));
		assertEquals("\"a,b\"", DataTrans.getObjectStr("a,b"));
		assertEquals("double,1.5", DataTrans.getObjectStr(1.5));
		assertEquals("bool,true", DataTrans.getObjectStr(true));
		assertEquals("java.util.HashMap,{}", DataTrans.getObjectStr(new HashMap<String, Object>()));
		assertNull(DataTrans.getObjectStr(null));
		assertNull(DataTrans.getObjectByStr(null));
	}

	@Test
	public void roundTrip() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("k", Arrays.asList(1, "x"));
		// Each value must come back equal and of the same class, including short, byte, char,
		// float and a map holding a list.
		Object[] values = {5, -5, "a,b", 5L, 1.5, 1.5f, (short) 2, (byte) 3, 'c', true, map};
		for (Object value : values) {
			Object back = DataTrans.getObjectByStr(DataTrans.getObjectStr(value));
			assertEquals(value, back);
			assertEquals(value.getClass(), back.getClass());
		}
	}
}
