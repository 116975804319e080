/*
 * Maps a JSON object onto a new instance of a class by reflection. It walks the class and its
 * superclasses and matches field names to JSON keys. Nested objects and List fields go back
 * through toValue and toBean recursively. Any top-level failure, including text that is not a JSON
 * object, gives null.
 */
package com.quavavex.tadpole.ws;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 bean 的转换：按字段名填充（含父类字段），解析失败返回 null
 */
public class JsonUtils {

	public static Object parseJsonToBean(String json, Class<?> cls) {
		try {
			return toBean(new JSONObject(json), cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildJsonContentWithMap(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	private static Object toBean(JSONObject obj, Class<?> cls) throws Exception {
		// The class needs a no-argument constructor, which may be private. Without one,
		// parseJsonToBean returns null.
		Constructor<?> cons = cls.getDeclaredConstructor();
		cons.setAccessible(true);
		Object bean = cons.newInstance();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Static fields, absent keys and JSON nulls are skipped, so those fields keep the
				// values the constructor gave them.
				if (Modifier.isStatic(f.getModifiers()) || obj.isNull(f.getName())) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(bean, toValue(obj.get(f.getName()), f.getType(), f.getGenericType()));
				} catch (Exception e) {
					// 类型不符的字段保留默认值
				}
			}
		}
		return bean;
	}

	private static Object toValue(Object v, Class<?> t, Type g) throws Exception {
		if (v == JSONObject.NULL) {
			return null;
		}
		if (t == String.class) {
			return v.toString();
		}
		if (t == int.class || t == Integer.class) {
			// Numbers may arrive as JSON numbers or as numeric strings. "12.7" put into an int
			// field gives 12.
			return toNumber(v).intValue();
		}
		if (t == long.class || t == Long.class) {
			return toNumber(v).longValue();
		}
		if (t == double.class || t == Double.class) {
			return toNumber(v).doubleValue();
		}
		if (t == boolean.class || t == Boolean.class) {
			// Only the text "true", in any case, gives true. A JSON 1 gives false.
			return Boolean.valueOf(v.toString());
		}
		if (List.class.isAssignableFrom(t)) {
			// The element type comes from the field's generic declaration, such as
			// List<BusinessListBean>. A raw List throws here, and that field keeps its default.
			Class<?> item = (Class<?>) ((ParameterizedType) g).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i), item, item));
			}
			return list;
		}
		// Any other field type is treated as a nested bean and needs a JSON object.
		return toBean((JSONObject) v, t);
	}

	private static Number toNumber(Object v) {
		return v instanceof Number ? (Number) v : Double.valueOf(v.toString());
	}
}
