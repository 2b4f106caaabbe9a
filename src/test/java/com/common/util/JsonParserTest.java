/*
 * Checks that a map and a list encoded to JSON decode back to equal content.
 */
package com.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonParserTest {
	@Test
	public void mapAndListRoundTrip() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", 1);
		map.put("s", "x");
		String json = JsonParser.encodeMap2Json(map);
		assertEquals(map, JsonParser.decodeJson2Map(json));

		List<Object> list = Arrays.<Object>asList("a", 2, true);
		json = JsonParser.encodeList2Json(list);
		// The list encodes compactly, with no spaces, and keeps the integer and boolean unquoted.
		assertEquals("[\"a\",2,true]", json);
		assertArrayEquals(list.toArray(), JsonParser.decodeJson2List(json, Object[].class));
	}
}
