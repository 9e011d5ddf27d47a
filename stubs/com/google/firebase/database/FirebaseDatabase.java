// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database):
// FirebaseDatabase. On a phone the tree lives on Google's servers; here it is kept in memory for
// the process. Values are stored the way the database stores them (maps of children, lists as
// index keys, whole numbers as Long, objects as their fields), and a listener gets a snapshot of its
// node on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Children order: keys that are integers first, by number, then the others by text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIndex(a), ib = asIndex(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    static Integer asIndex(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized DataSnapshot snapshot(List<String> path) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(nodeAt(path)));
    }

    synchronized void setValue(List<String> path, Object value) {
        root = put(root, path, 0, toNode(value));
    }

    void addListener(List<String> path, ValueEventListener listener) {
        mainHandler.post(deliver(listener, snapshot(path)));
    }

    private Runnable deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Puts node under path below current, returning the new current; empty maps are removed. */
    @SuppressWarnings("unchecked")
    private static Object put(Object current, List<String> path, int depth, Object node) {
        if (depth == path.size()) return node;
        Map<String, Object> children = current instanceof Map
                ? (Map<String, Object>) current : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(children.get(path.get(depth)), path, depth + 1, node);
        if (child == null) {
            children.remove(path.get(depth));
        } else {
            children.put(path.get(depth), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Converts a value given to setValue into a stored node. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                // Keys of any type are turned into text here; the database's mapper accepts only
                // String map keys and throws DatabaseException otherwise.
                if (child != null) children.put(String.valueOf(e.getKey()), child);
            }
        } else if (value instanceof Collection || value instanceof Object[]) {
            // Object arrays are stored like lists here; the database's mapper rejects arrays and
            // asks for Lists.
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            int i = 0;
            for (Object item : items) {
                Object child = toNode(item);
                if (child != null) children.put(String.valueOf(i), child);
                i++;
            }
        } else {
            Gson gson = new Gson();
            // Gson writes fields, private ones included, and ignores getters and @Exclude, unlike
            // the database's mapper, which reads public getters and fields.
            return toNode(gson.fromJson(gson.toJson(value), Object.class));
        }
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
