// Stand-in for the Firebase Realtime Database client: how the values the app writes (maps, strings
// and ints) are stored and read back into the types the app asks for.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /**
     * Only null, String, Integer and maps are kept here. The real client also takes Boolean, Long,
     * Double, lists and plain objects.
     */
    static Object store(Object value) {
        if (value == null || value instanceof String || value instanceof Integer) {
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> stored = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = store(entry.getValue());
                if (child != null) {
                    stored.put(String.valueOf(entry.getKey()), child);
                }
            }
            return stored.isEmpty() ? null : stored;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value) || (type == int.class && value instanceof Integer)) {
            return (T) value;
        }
        if (!(value instanceof Map) || type == String.class) {
            throw new IllegalArgumentException("Failed to convert a value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Class<?> level = type; level != Object.class; level = level.getSuperclass()) {
                for (Field field : level.getDeclaredFields()) {
                    Object child = ((Map<?, ?>) value).get(field.getName());
                    if (child != null) {
                        field.setAccessible(true);
                        field.set(object, convert(child, field.getType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " cannot be filled from the database: " + e);
        }
    }
}
