// Stand-in for the embedded SDK's response data type (the native core's JSON protocol).
package com.belrazo.isdk.protocol;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of a response: plain values, nested objects (dataWithKey) and lists of objects
 * (datasWithKey). Missing keys read as null, false or 0.
 */
public class JsonResponseData {
    private final Map<String, Object> values;

    public JsonResponseData(Map<String, Object> values) {
        this.values = values != null ? values : Collections.<String, Object>emptyMap();
    }

    public Map<String, Object> asMap() {
        return values;
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public String stringValueWithKey(String key) {
        Object v = values.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public boolean boolValueWithKey(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && "true".equals(String.valueOf(v));
    }

    public long longValueWithKey(String key) {
        Object v = values.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public JsonResponseData dataWithKey(String key) {
        Object v = values.get(key);
        return v instanceof Map ? new JsonResponseData((Map<String, Object>) v) : null;
    }

    @SuppressWarnings("unchecked")
    public List<JsonResponseData> datasWithKey(String key) {
        Object v = values.get(key);
        if (!(v instanceof List)) {
            return null;
        }
        List<JsonResponseData> result = new ArrayList<>();
        for (Object o : (List<Object>) v) {
            if (o instanceof Map) {
                result.add(new JsonResponseData((Map<String, Object>) o));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return toJson(values);
    }

    /** Writes maps, lists, arrays, strings, numbers and booleans as JSON text. */
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (value.getClass().isArray()) {
            sb.append('[');
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, Array.get(value, i));
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            writeString(sb, String.valueOf(value));
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
