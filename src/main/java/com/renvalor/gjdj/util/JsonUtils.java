/*
 * Converts between JSON text, Gson trees and plain Java values through one shared Gson instance.
 * Its ObjectDeserializer, registered for Object, maps values declared as Object to Boolean,
 * String, Integer, Long, Double, Object[] or HashMap. jsonObjectToMap and jsonArrayToList instead
 * flatten an existing tree into maps and lists but keep leaf elements as JsonElement. The asset
 * readers load a whole JSON file and return one named member of its root object, or null on
 * failure.
 */
package com.renvalor.gjdj.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	private static Gson gson = new GsonBuilder()
			.disableHtmlEscaping()
			.registerTypeAdapter(Object.class, new ObjectDeserializer())
			.create();
	private static JsonParser parser = new JsonParser();
	private static Map<String, JsonElement> jsonElementCache = new HashMap<>();
	
	/**
	 * The three answers of getJsonType.
	 */
	enum JsonType {
		JSON_TYPE_ERROR,
		JSON_TYPE_OBJECT,
		JSON_TYPE_ARRAY
	}
	
	public static String toJson(Object ordObj) {
		return gson.toJson(ordObj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
	
	public static HashMap<String, Object> fromJsonToHashMap(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
	
	/**
	 * getAsJsonObject throws IllegalStateException when the text parses to something other than an
	 * object; parseJsonArray behaves the same way for arrays.
	 */
	public static JsonObject parseJsonObject(final String jsonString) {
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(jsonString).getAsJsonObject();
		return obj;
	}
	
	/**
	 * Serializes and then reparses, so the object must serialize to a JSON object; a list or a
	 * number throws.
	 */
	public static JsonObject toJsonObject(Object ordObj) {
		String jsonString = gson.toJson(ordObj);
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(jsonString).getAsJsonObject();
		return obj;
	}
	
	public static JsonArray parseJsonArray(final String jsonString) {
		JsonParser parser = new JsonParser();
		JsonArray arr = parser.parse(jsonString).getAsJsonArray();
		return arr;
	}
	
	public static JsonElement parseJsonElement(final String jsonString) {
		JsonParser parser = new JsonParser();
		return parser.parse(jsonString);
	}
	
	public static class ObjectDeserializer implements JsonDeserializer<Object> {
		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			if (json.isJsonNull()) return null;
			else if (json.isJsonPrimitive()) return handlePrimitive(json.getAsJsonPrimitive());
			else if (json.isJsonArray()) return handleArray(json.getAsJsonArray(), context);
			else return handleObject(json.getAsJsonObject(), context);
		}
		
		private Object handlePrimitive(JsonPrimitive json) {
			if (json.isBoolean())
				return json.getAsBoolean();
			else if (json.isString())
				return json.getAsString();
			else {
				// Whole values, including forms like 3.0, become Integer when they fit in 32 bits
				// and Long when they fit in 64. So 3.0 gives 3, 3000000000 gives a Long, and a
				// fraction such as 2.5 gives Double.
				BigDecimal bigDec = json.getAsBigDecimal();
				try {
					bigDec.toBigIntegerExact();
					try { return bigDec.intValueExact(); }
					catch (ArithmeticException e) {}
					// Whole numbers beyond the long range fall through to Double.
					return bigDec.longValueExact();
				} catch (ArithmeticException e) {}
				return bigDec.doubleValue();
			}
		}
		
		private Object handleArray(JsonArray json, JsonDeserializationContext context) {
			// Arrays come back as Object[] rather than a List, with each element decoded again
			// through this deserializer.
			Object[] array = new Object[json.size()];
			for (int i = 0; i < array.length; i++)
				array[i] = context.deserialize(json.get(i), Object.class);
			return array;
		}
		
		private Object handleObject(JsonObject json, JsonDeserializationContext context) {
			// Object members land in a HashMap, so key order is not kept.
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : json.entrySet())
				map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
			return map;
		}
	}
	
	/**
	 * Nested objects and arrays become maps and lists recursively, working together with
	 * jsonArrayToList. Primitives and JsonNull are stored as the JsonElement itself.
	 */
	public static Map<String, Object> jsonObjectToMap(JsonObject json){
		Map<String,Object> hm = new HashMap<String,Object>();
        for(Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            if(obj instanceof JsonArray) {
                hm.put(key, jsonArrayToList((JsonArray) obj));
            } else if(obj instanceof JsonObject) {
                hm.put(key, jsonObjectToMap((JsonObject) obj));
            } else {
                hm.put(key, obj);
            }
        }
        return hm;
	}
	
	public static List<Object> jsonArrayToList(JsonArray json){
		List<Object> list = new ArrayList<Object>();
		for(int i=0,j=json.size();i<j;i++) {
			JsonElement obj = json.get(i);
			if(obj instanceof JsonArray) {
				list.add(jsonArrayToList((JsonArray)obj));
			}else if(obj instanceof JsonObject) {
				list.add(jsonObjectToMap((JsonObject)obj));
			}else {
				list.add(obj);}
		}
		return list;
	}
	
	/**
	 * Only the first character decides, with no trimming: "{..." is an object and "[..." an array.
	 * Text starting with a space, and empty or null text, give the error value.
	 */
	public static JsonType getJsonType(String jsonString){
		if(TextUtils.isEmpty(jsonString)){
			return JsonType.JSON_TYPE_ERROR;
		}
		jsonString = jsonString.substring(0, 1);
		char firstChar = jsonString.toCharArray()[0];
		if(firstChar == '{'){
			return JsonType.JSON_TYPE_OBJECT;
		}else if(firstChar == '['){
			return JsonType.JSON_TYPE_ARRAY;
		}else{
			return JsonType.JSON_TYPE_ERROR;
		}
	}


	
	/**
	 * Reads the whole asset as UTF-8 in one buffer, requires the root to be an object and returns
	 * its member arrayName. An absent member gives null. A member of another kind, or any read or
	 * parse failure, is caught and printed, which also gives null.
	 */
	public static JsonArray readJsonArrayFromAsset(Context ctx, String assetName, String arrayName){
		JsonArray rootArray = null;
		JsonParser parser = new JsonParser();
		try {
			  InputStream in = ctx.getAssets().open(assetName);
              int length = in.available();
              byte[] buffer = new byte[length];
              in.read(buffer);
              in.close();
              String result = new String(buffer, "UTF-8");

              JsonObject json = parser.parse(result).getAsJsonObject();
              rootArray = json.getAsJsonArray(arrayName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootArray;
	}
	
	/**
	 * Same as readJsonArrayFromAsset but returns the member as a JsonObject.
	 */
	public static JsonObject readJsonObjectFromAsset(Context ctx, String assetName, String objectName){
		JsonObject rootObject = null;
		JsonParser parser = new JsonParser();
		try {
			  InputStream in = ctx.getAssets().open(assetName);
              int length = in.available();
              byte[] buffer = new byte[length];
              in.read(buffer);
              in.close();
              String result = new String(buffer, "UTF-8");

              JsonObject json = parser.parse(result).getAsJsonObject();
              rootObject = json.getAsJsonObject(objectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootObject;
	}

}
