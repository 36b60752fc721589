/*
 * Stand-in for Google Play services: typed values by key, turned into bytes and back for data
 * items and messages.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataMap {
    private final TreeMap<String, Object> values = new TreeMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Keys come back in sorted order because the values sit in a TreeMap, whereas the library's
     * DataMap promises no order for its keys.
     */
    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * Only the four kinds this stub stores are written, each as its key, a one-letter tag and the
     * value, in a format of the stub's own rather than the encoding Play services uses, so these
     * bytes pass only between stub maps.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    out.writeByte('I');
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte('J');
                    out.writeLong((Long) value);
                } else if (value instanceof Boolean) {
                    out.writeByte('Z');
                    out.writeBoolean((Boolean) value);
                } else {
                    out.writeByte('S');
                    out.writeUTF((String) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            while (in.available() > 0) {
                String key = in.readUTF();
                switch (in.readByte()) {
                    case 'I':
                        dataMap.putInt(key, in.readInt());
                        break;
                    case 'J':
                        dataMap.putLong(key, in.readLong());
                        break;
                    case 'Z':
                        dataMap.putBoolean(key, in.readBoolean());
                        break;
                    default:
                        dataMap.putString(key, in.readUTF());
                        break;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return dataMap;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
