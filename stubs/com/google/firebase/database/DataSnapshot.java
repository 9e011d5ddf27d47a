// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DataSnapshot,
// a copy of one node of the in-memory tree taken when the listener was called.
// getValue(Class) maps the value to the class with Gson, as the database maps it to a bean.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return plain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (node == null) return null;
        Gson gson = new Gson();
        // Gson fills fields directly and throws its own JsonSyntaxException on a mismatch, while
        // the database maps through public getters, setters or fields and throws
        // DatabaseException.
        return gson.fromJson(gson.toJsonTree(getValue()), valueType);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** Maps become HashMaps, or Lists when their keys are array indexes, as the database reads them. */
    @SuppressWarnings("unchecked")
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        int max = -1;
        for (String k : children.keySet()) {
            Integer index = FirebaseDatabase.asIndex(k);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(children.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) map.put(e.getKey(), plain(e.getValue()));
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
