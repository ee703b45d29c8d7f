// Stand-in for the Firebase Realtime Database client: how values are stored (maps, strings,
// booleans, whole numbers as Long, others as Double) and read back into the types the app asks for.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    static Object store(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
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
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(number(value, type).intValue());
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(number(value, type).longValue());
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(number(value, type).doubleValue());
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (!(value instanceof Map) || type == String.class || type == Boolean.class) {
            throw new IllegalArgumentException("Failed to convert a value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Class<?> level = type; level != Object.class; level = level.getSuperclass()) {
                for (Field field : level.getDeclaredFields()) {
                    Object child = ((Map<?, ?>) value).get(field.getName());
                    if (child != null && !Modifier.isStatic(field.getModifiers())) {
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

    private static Number number(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException("Failed to convert a value of type " + value.getClass().getName() + " to " + type.getName());
        }
        return (Number) value;
    }
}
