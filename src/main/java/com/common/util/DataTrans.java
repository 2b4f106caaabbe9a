/*
 * Converts arbitrary objects to self-describing strings and back, so typed values can be stored as
 * text and rebuilt later. An encoded string is a short or full class-name prefix, a comma, then
 * the object's JSON from JsonParser. Integers and Strings carry no prefix, and the decoder
 * recognises them by their first character. Decoding reads the prefix, maps it back to a full
 * class name, and asks JsonParser to rebuild an instance of that class. The collection helpers
 * apply the same two conversions to each element of an array, map, list or set.
 */
package com.common.util;

import com.common.cache.ICacheAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataTrans {
	/**
	 * Maps wrapper class names to short prefixes; mStrMapOrg's initializer reads this map, so it
	 * must stay declared above it.
	 */
	private static final Map<String, String> mStrMap = new HashMap<String, String>()
			{{
				put("java.lang.Integer","int");
				put("java.lang.Double","double");
				put("java.lang.Long","long");
				put("java.lang.String","string");
				put("java.lang.Byte","byte");
				put("java.lang.Short","short");
				put("java.lang.Character","char");
				put("java.lang.Float","float");
				put("java.lang.Boolean","bool");
			}};
	// reverse lookup: short name -> full class name
	private static final Map<String, String> mStrMapOrg = new HashMap<String, String>()
	{{
		for(Map.Entry<String,String>	entry : mStrMap.entrySet()){
			// put returns the previous value, so a non-null result means two wrappers share one
			// short name, and the process exits during class initialisation.
			if(put(entry.getValue(),entry.getKey())!=null){
				System.out.println("repeat:"+entry.getValue());
				System.exit(0);//重复
			}
		}
	}};
	private static String getShortClassName(String Name){
		// No prefix for these two, because their JSON starts with a quote, a digit or '-', which
		// getObjectByStr detects; so 7 encodes as "7" and "a" encodes as "\"a\"".
		if(Name.equals("java.lang.Integer") || Name.equals("java.lang.String")){
			return "";
		}else{
			String newName = mStrMap.get(Name);
			if(newName==null){
				// Unmapped classes keep their full name as the prefix, e.g. "com.x.Foo,".
				return Name+",";
			}else{
				return newName + ",";
			}
		}
		
		
	}
	private static String getOrgClassName(String Name) {
		String newName = mStrMapOrg.get(Name);
		if(newName==null){
			return Name;
		}else{
			return newName;
		}
	}
	
	/**
	 * Example: Long 5 gives "long," + "5" = "long,5"; on null input or an encoding exception the
	 * result is null.
	 */
	public static String getObjectStr(Object o){
		if(o==null)return null;
		try{
			String className = getShortClassName(o.getClass().getName());
			String jsonStr = JsonParser.encodeObject2Json(o);
			
			return className+jsonStr;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static Object getObjectByStr(String oStr){
		if(oStr==null)return null;
		String className;
		String jsonStr;
		// oStr must be non-empty, since charAt(0) on "" throws outside the try below.
		char c = oStr.charAt(0);
		if(c=='\"'){
			className = "java.lang.String";
			jsonStr = oStr;
		}else if((c<='9' && c>='0') || c=='-'){
			// integers are stored without a class prefix, possibly negative
			className = "java.lang.Integer";
			jsonStr = oStr;
		}else{
			// Splits at the first comma, since class names have none while the JSON after it may;
			// "long,5" gives index 4, prefix "long" → java.lang.Long, JSON "5". With no comma,
			// substring throws outside the try.
			int index = oStr.indexOf(',');
			className = getOrgClassName(oStr.substring(0, index));
			jsonStr = oStr.substring(index+1);
		}

		try{
			return JsonParser.decodeJson2Object(jsonStr, Class.forName(className));
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static String[] getObjectStrArr(Object[] objList){
		String[] strArr = new String[objList.length];
		int index = 0;
		for(Object obj : objList) {
			
			// Null elements come back as null entries, at the same positions.
			strArr[index++] = getObjectStr(obj);
		  }
		return strArr;
	}
	public static Map<String,Double> getObjectStrMapScore(Map<Object, Double> objMap){
		Map<String,Double> strMap = new HashMap<String,Double>();
		for(Map.Entry<Object, Double> entry : objMap.entrySet()){
			// Keys whose encodings are equal collapse into one entry, and the last value iterated
			// wins.
			strMap.put(getObjectStr(entry.getKey()),entry.getValue());
		}
		return strMap;
	}

	public static Map<String,String> getObjectStrMap(Map<Object, Object> objMap){
		Map<String,String> strMap = new HashMap<String,String>();
		for(Map.Entry<Object, Object> entry : objMap.entrySet()){
			strMap.put(getObjectStr(entry.getKey()),getObjectStr(entry.getValue()));
		}
		return strMap;
	}

	public static List<Object> getObjectList(List<String> strList){
		List<Object> objList = new ArrayList<Object>();
		for(String i : strList){
			objList.add(getObjectByStr(i));
		}
		return objList;
	}

	public static Set<Object> getObjectSet(Set<String> strSet){
		// LinkedHashSet keeps the input's iteration order; values that decode as equal collapse
		// into one.
		Set<Object> oSet = new LinkedHashSet<Object>();
		for(String oStr : strSet){
			oSet.add(getObjectByStr(oStr));
		}
		return oSet;
	}
	public static Set<ICacheAdapter.ScorePair>  transObjectSet(Set<ICacheAdapter.ScorePair> scorePairSet){
		for(ICacheAdapter.ScorePair scorePair : scorePairSet){
			// Mutates the given pairs in place and returns the same set; each key must already be
			// a String, or the cast throws.
			scorePair.setKey(getObjectByStr((String) scorePair.getKey()));
		}
		return scorePairSet;
	}
}
