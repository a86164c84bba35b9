// Stand-in for the Firebase Realtime Database client (service not reachable here): a copy of one location's value,
// HashMap for a node with children, String, Long, Double or Boolean for a leaf, null when nothing is there.
package com.firebase.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Only casts, so asking for a bean class throws ClassCastException here; the real client
        // maps the data into that class.
        return type.cast(value);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    // In the database's order: keys that are integers first, by number, then the others by text.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
            keys.sort((a, b) -> {
                Long x = number(a), y = number(b);
                if (x != null && y != null) return x.compareTo(y);
                if (x != null || y != null) return x != null ? -1 : 1;
                return a.compareTo(b);
            });
            for (String child : keys) children.add(new DataSnapshot(child, ((Map) value).get(child)));
        }
        return children;
    }

    private static Long number(String key) {
        try {
            return (long) Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
