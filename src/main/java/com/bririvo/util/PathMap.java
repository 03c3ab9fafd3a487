package com.bririvo.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nutz.castor.Castors;
import org.nutz.json.Json;

/**
 * A JSON object as a map: every server reply and every request's arguments travel in one. Nested
 * objects come back as PathMaps and nested arrays as lists of the asked type.
 */
public class PathMap extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public PathMap() {
	}

	public PathMap(Map<String, ?> map) {
		super(map);
	}

	/**
	 * Parses a JSON object; a text that is not one throws.
	 */
	@SuppressWarnings("unchecked")
	public PathMap(String json) {
		// Arrays and bare values also parse, so they are refused below.
		Object parsed = Json.fromJson(json);
		if (!(parsed instanceof Map)) {
			throw new IllegalArgumentException("not a JSON object: " + json);
		}
		// Nested objects stay as raw Maps here. getPathMap wraps them on first access.
		putAll((Map<String, Object>) parsed);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getString(String key, String def) {
		Object value = get(key);
		return value == null ? def : value.toString();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		Object value = get(key);
		// A missing or blank value gives def.
		if (value == null || value.toString().trim().equals("")) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Text is truncated toward zero: "12.9" gives 12 and "-3.7" gives -3. Text that is not a
		// number throws NumberFormatException.
		return (int) Double.parseDouble(value.toString().trim());
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		Object value = get(key);
		if (value == null) {
			return def;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String text = value.toString().trim();
		// Only "true" in any case and "1" are true. "yes" and "0" are false.
		return text.equalsIgnoreCase("true") || text.equals("1");
	}

	/**
	 * The nested object under key, or null where there is none or it is not an object.
	 */
	@SuppressWarnings("unchecked")
	public PathMap getPathMap(String key) {
		Object value = get(key);
		if (value instanceof PathMap) {
			return (PathMap) value;
		}
		if (value instanceof Map) {
			PathMap map = new PathMap((Map<String, ?>) value);
			// The wrapped map replaces the raw one. Later calls return this same instance, and
			// changes to it show in this map.
			put(key, map);
			return map;
		}
		return null;
	}

	/**
	 * The array under key with each element made into type (PathMap for objects); an absent key
	 * or a value that is not an array gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key, Class<T> type) {
		List<T> list = new ArrayList<T>();
		Object value = get(key);
		if (!(value instanceof List)) {
			return list;
		}
		for (Object item : (List<Object>) value) {
			if (type == PathMap.class && item instanceof Map) {
				// Objects become new PathMaps on every call, and changes to them are not written
				// back to this map.
				list.add((T) new PathMap((Map<String, ?>) item));
			} else {
				// Every other item is converted to type by Nutz Castors.
				list.add(Castors.me().castTo(item, type));
			}
		}
		return list;
	}

	public String toJson() {
		return Json.toJson(this);
	}
}
