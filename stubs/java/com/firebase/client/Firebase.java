// Stand-in for the Firebase Realtime Database client (com.firebase.client; the served client can do nothing without
// Google's servers): one tree per process kept in memory, addressed by the URL's path (scheme and host are ignored).
// Value listeners are called on the main thread, at once and after every change of the value at their location.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Firebase {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastPushTime;

    private final List<String> path;

    public Firebase(String url) {
        this(segments(new ArrayList<String>(), url.replaceFirst("^[A-Za-z]+://[^/]*", "")));
    }

    private Firebase(List<String> path) {
        this.path = path;
    }

    /**
     * Ignores the context, whereas the real client sets itself up with it.
     */
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String childPath) {
        return new Firebase(segments(new ArrayList<>(path), childPath));
    }

    // A new child whose key sorts after the keys pushed before it.
    public Firebase push() {
        // Unlike the real client, whose push keys are 20 characters of encoded time and random
        // characters, this key is "-" and the time in base 36, moved one millisecond on when two
        // pushes fall in the same millisecond.
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return child("-" + Long.toString(lastPushTime, 36));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        root = put(root, 0, toStored(value));
        for (Registration registration : registrations) {
            Object now = copy(get(registration.path));
            if (!Objects.equals(now, registration.last)) {
                registration.last = now;
                deliver(registration.path, registration.listener, copy(now));
            }
        }
    }

    public void removeValue() {
        setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration();
        registration.path = path;
        registration.listener = listener;
        registration.last = copy(get(path));
        registrations.add(registration);
        deliver(path, listener, copy(registration.last));
        return listener;
    }

    /**
     * Drops the listener from every location it was added at, whereas the real client removes it
     * only from this reference's location.
     */
    public void removeEventListener(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(path, listener, copy(get(path)));
    }

    private static class Registration {
        List<String> path;
        ValueEventListener listener;
        Object last;
    }

    private static List<String> segments(List<String> into, String path) {
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) into.add(segment);
        }
        return into;
    }

    private static void deliver(List<String> path, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    private static Object get(List<String> path) {
        Object node = root;
        for (String segment : path) node = node instanceof Map ? ((Map) node).get(segment) : null;
        return node;
    }

    // Writes value (null removes) at this.path beneath node; nodes left without children disappear.
    private Object put(Object node, int depth, Object value) {
        if (depth == path.size()) return value;
        if (!(node instanceof HashMap) && value == null) return node;
        HashMap<String, Object> map = node instanceof HashMap ? (HashMap<String, Object>) node : new HashMap<>();
        Object child = put(map.get(path.get(depth)), depth + 1, value);
        if (child == null) map.remove(path.get(depth));
        else map.put(path.get(depth), child);
        return map.isEmpty() ? null : map;
    }

    // Maps become nested HashMaps (an empty one is nothing), whole numbers Long, other numbers Double.
    private static Object toStored(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) map.put(entry.getKey().toString(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
