/*
 * Maps between JSON text and Java objects by reflection over org.json. Reading goes from fromJson
 * to jsonToBean, which creates the target and, for each field with a matching setter, lets
 * setField read the same-named key and convert it by kind (map, array, collection, simple value or
 * nested bean) through the recursive helpers convertValue, jsonToMap, jsonArrayToCollection and
 * jsonArrayToArray. Writing goes from toJson to writeValue, which dispatches on the runtime class
 * and recurses through arrays, collections, maps and getter-based objects. Most conversion
 * failures are logged through ExceptionLogger and swallowed, leaving a field unset, an element
 * skipped or null, or a partial result.
 */
package me.andpay.ma.fastpay.sdk.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import me.andpay.ma.fastpay.sdk.exception.ExceptionLogger;

public class JsonHelper {

    /**
     * Map, List and Set become HashMap, ArrayList and HashSet, and any other interface is an
     * error. A concrete class needs a usable no-argument constructor; otherwise the failure is
     * logged and null is returned.
     */
    private static <T> T newInstanceOf(Class<T> clazz) {

        T o = null;
        if (clazz == null) {
            return null;
        }
        if (clazz.isInterface()) {
            if (clazz.equals(Map.class)) {
                o = (T) new HashMap();
            } else if (clazz.equals(List.class)) {
                o = (T) new ArrayList();
            } else if (clazz.equals(Set.class)) {
                o = (T) new HashSet();
            } else {
                JSONException jsone = new JSONException("unknown interface: "
                        + clazz);
                ExceptionLogger.logJsonParseException(jsone);
                // The JSONException escapes through rethrow although this method declares no
                // exception.
                throw rethrow(jsone);
            }
        } else {
            try {
                o = clazz.newInstance();
            } catch (Exception e) {
                ExceptionLogger.logJsonParseException(e);
            }
        }
        return o;
    }

    /**
     * Converts one JSON element to the target class; nested maps are requested with String keys
     * and values and nested collections as a List of String, whatever the declared element types.
     */
    private static Object convertValue(Object value, Class to)
            throws JSONException {
        if (ReflectUtil.isArray(to)) {
            // Array targets are parsed again from the element's string form.
            return JsonHelper.fromJsonArray(String.valueOf(value), to);
        }
        if (ReflectUtil.isMap(to)) {
            JSONObject json = new JSONObject(String.valueOf(value));
            return JsonHelper.jsonToMap(json, String.class, String.class);
        }
        if (ReflectUtil.isCollection(to)) {
            return JsonHelper.fromJsonList(String.valueOf(value), List.class,
                    String.class);
        }
        if (ReflectUtil.isSimpleType(to)) {
            return parseValue(value, to);
        } else {
            return JsonHelper.fromJson(String.valueOf(value), to);
        }
    }

    /**
     * Returns null for a null class or null or empty text; malformed text makes the JSONObject
     * constructor throw JSONException.
     */
    public static <T> T fromJson(String json, Class<T> clazz)
            throws JSONException {
        if (clazz == null) {
            return null;
        }
        if (json == null) {
            return null;
        }
        if (json.length() == 0) {
            return null;
        }
        JSONObject jo = new JSONObject(json);
        if (isNullValue(jo)) {
            return null;
        }

        return jsonToBean(jo, clazz);
    }

    /**
     * A Map target receives every key with its value turned into a string, so a nested object
     * becomes its JSON text and a JSON null the text "null"; any other target is filled field by
     * field through setters.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToBean(JSONObject jo, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        if (isNullValue(jo)) {
            return null;
        }
        Object o = newInstanceOf(clazz);
        if (o == null) {
            return null;
        }

        if (ReflectUtil.isMap(clazz)) {
            Map map = (Map) o;
            Iterator<String> itr = jo.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = String.valueOf(jo.opt(key));
                map.put(key, value);
            }
        } else {
            // set up methods
            Map<String, Method> mmap = ReflectUtil.getMethodMap(clazz);
            // calculate fields
            Field[] fields = ReflectUtil.getAllFields(clazz);
            // Only fields whose set-accessor name is in the method map are filled; the setter must
            // take exactly the field's declared type, and a failure on one field is logged without
            // stopping the rest.
            for (Field field : fields) {
                String methodName = ReflectUtil.getFieldAccessorName(field,
                        "set");
                if (mmap.containsKey(methodName)) {
                    Method method;
                    try {
                        method = clazz.getMethod(methodName, field.getType());
                        setField(o, method, field, jo);
                    } catch (Exception e) {
                        ExceptionLogger.logJsonParseException(e);
                    }
                }

            }
        }
        return (T) o;
    }

    /**
     * The whole text is built in one JSONStringer; the writers log their own errors, so this call
     * does not throw.
     */
    public static String toJson(Object obj) {
        JSONStringer js = new JSONStringer();
        writeValue(js, obj);
        return js.toString();
    }

    /**
     * Follows the same null and empty rules as fromJson; collectionClass decides which instance is
     * created, and malformed text throws JSONException.
     */
    @SuppressWarnings("unchecked")
    public static <T> Collection<T> fromJsonList(String json,
                                                 Class<?> collectionClass, Class<T> componentType)
            throws JSONException {
        if (collectionClass == null) {
            return null;
        }
        if (componentType == null) {
            return null;
        }
        if (json == null) {
            return null;
        }
        if (json.length() == 0) {
            return null;
        }
        JSONArray ja = new JSONArray(json);
        if (isNullValue(ja)) {
            return null;
        }

        return jsonArrayToCollection(ja, collectionClass, componentType);
    }

    /**
     * An element whose conversion throws JSONException is logged and left out, so the result can
     * be shorter than the array; a null collectionClass or componentType gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T> Collection<T> jsonArrayToCollection(JSONArray ja,
                                                           Class<?> collectionClass, Class<T> componentType) {
        if (collectionClass == null) {
            return null;
        }
        if (componentType == null) {
            return null;
        }
        if (isNullValue(ja)) {
            return null;
        }

        Collection<T> collection = (Collection<T>) newInstanceOf(collectionClass);
        for (int i = 0; i < ja.length(); i++) {
            T item;
            try {
                item = (T) convertValue(ja.opt(i), componentType);
                collection.add(item);
            } catch (JSONException e) {
                ExceptionLogger.logJsonParseException(e);
            }
        }
        return collection;
    }

    /**
     * Keys are converted the same way as values, and JSON nulls become Java null. The try covers
     * the whole loop, so the first JSONException ends it and the entries read so far are returned.
     */
    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> jsonToMap(JSONObject jo, Class<K> keyClazz,
                                              Class<V> valueClazz) {
        Map<K, V> map = new HashMap<K, V>();
        try {
            Iterator<String> itr = jo.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                K k = (K) convertValue(key, keyClazz);

                V v = null;
                Object o = jo.opt(key);
                if (!isNullValue(o)) {
                    v = (V) convertValue(o, valueClazz);
                }
                map.put(k, v);
            }
        } catch (JSONException e) {
            ExceptionLogger.logJsonParseException(e);
        }
        return map;
    }

    /**
     * Null and empty-string values are not applied, so the field keeps its constructed value; for
     * example {"name":""} leaves name untouched.
     */
    private static void invokeSetter(Object o, Method method, Object fieldValue) {
        try {
            if (fieldValue == null) {
                return;
            }
            if ("".equals(fieldValue)) {
                return;
            }
            method.invoke(o, fieldValue);
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    /**
     * Reads the key equal to the field name, and a missing key or JSON null leaves the field
     * alone. Each branch casts the raw value to the JSON shape it expects, so a shape mismatch
     * ends in a logged ClassCastException and the field stays unset.
     */
    private static void setField(Object o, Method method, Field field,
                                 JSONObject jo) {
        String key = field.getName();
        Class<?> clazz = field.getType();
        Object value = jo.opt(key);
        if (isNullValue(value)) {
            return;
        }
        try {
            if (ReflectUtil.isMap(clazz)) {
                Class<?> keyType = null;
                Class<?> valueType = null;

                JSONObject map = (JSONObject) value;
                if (isNullValue(map)) {
                    return;
                }
                Type type = field.getGenericType();
                // Key and value classes come from the field's declared generic arguments; a raw
                // Map field leaves both null.
                if (type instanceof ParameterizedType) {
                    Type[] param = ((ParameterizedType) type)
                            .getActualTypeArguments();
                    if (param != null && param.length > 0) {
                        keyType = (Class<?>) param[0];
                        valueType = (Class<?>) param[1];
                    }
                }
                value = jsonToMap(map, keyType, valueType);
            } else if (ReflectUtil.isArray(clazz)) {
                // The element class comes from the array type, e.g. String for a String[] field.
                Class<?> componentType = clazz.getComponentType();
                value = jsonArrayToArray((JSONArray) value, componentType);

            } else if (ReflectUtil.isCollection(clazz)) {
                // Only the first generic argument is used; for a raw collection it stays null,
                // jsonArrayToCollection returns null, and invokeSetter then skips the field.
                Class<?> componentType = null;
                Type type = field.getGenericType();
                if (type instanceof ParameterizedType) {
                    Type[] param = ((ParameterizedType) type)
                            .getActualTypeArguments();
                    if (param != null && param.length > 0) {
                        componentType = (Class<?>) param[0];
                    }
                }
                value = jsonArrayToCollection(
                        (JSONArray) value, clazz, componentType);
            } else if (ReflectUtil.isSimpleType(clazz)) {
                value = parseValue(value, clazz);
            } else {
                // Anything not classified above is treated as a nested object and filled
                // recursively.
                value = jsonToBean((JSONObject) value, clazz);
            }
            invokeSetter(o, method, value);
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    /**
     * Writes items in iteration order, each through writeValue, so nested values recurse.
     */
    private static void writeCollection(JSONStringer js, Collection<?> collection) {
        try {
            js.array();
            for (Object item : collection) {
                writeValue(js, item);
            }
            js.endArray();
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    private static void writeMap(JSONStringer js, Map<?, ?> map) {
        try {
            js.object();
            Set<?> keys = map.keySet();
            for (Object key : keys) {
                // Keys are written as their String.valueOf text, so an Integer key 1 becomes "1".
                js.key(String.valueOf(key));
                Object value = map.get(key);
                writeValue(js, value);
            }
            js.endObject();
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    /**
     * The array gets one slot per JSON element; a slot whose conversion throws JSONException keeps
     * its default.
     */
    @SuppressWarnings("unchecked")
    private static <T> T[] jsonArrayToArray(JSONArray ja, Class<T> componentType) {
        if (componentType == null) {
            return null;
        }
        if (isNullValue(ja)) {
            return null;
        }
        T[] arr = (T[]) Array.newInstance(componentType, ja.length());
        for (int i = 0; i < arr.length; i++) {
            T item;
            try {
                item = (T) convertValue(ja.opt(i), componentType);
                arr[i] = item;
            } catch (JSONException e) {
                ExceptionLogger.logJsonParseException(e);
            }
        }
        return arr;
    }

    /**
     * Parses the element's string form into the target class. A JSON number 12.5 read into an int
     * becomes "12.5", and Integer.parseInt then throws NumberFormatException, which this method
     * does not catch.
     */
    private static Object parseValue(Object value, Class<?> clazz) {
        if (Long.class.isAssignableFrom(clazz)
                || long.class.isAssignableFrom(clazz)) {
            return Long.parseLong(String.valueOf(value));
        } else if (Float.class.isAssignableFrom(clazz)
                || float.class.isAssignableFrom(clazz)) {
            return Float.parseFloat(String.valueOf(value));
        } else if (String.class.isAssignableFrom(clazz)) {
            return String.valueOf(value);
        } else if (Integer.class.isAssignableFrom(clazz)
                || int.class.isAssignableFrom(clazz)) {
            return Integer.parseInt(String.valueOf(value));
        } else if (Double.class.isAssignableFrom(clazz)
                || double.class.isAssignableFrom(clazz)) {
            return Double.parseDouble(String.valueOf(value));
        } else if (Byte.class.isAssignableFrom(clazz)
                || byte.class.isAssignableFrom(clazz)) {
            return Byte.parseByte(String.valueOf(value));
        } else if (BigDecimal.class.isAssignableFrom(clazz)) {
            return new BigDecimal(String.valueOf(value));
        } else if (Date.class.isAssignableFrom(clazz)) {
            try {
                // Dates are parsed with DateUtil, the helper writeValue formats with; an
                // unparseable date is logged and the raw value is returned unchanged.
                return DateUtil.parseDate(String.valueOf(value));
            } catch (ParseException e) {
                ExceptionLogger.logInnerException(e);
                return value;
            }
        } else if (Boolean.class.isAssignableFrom(clazz)
                || boolean.class.isAssignableFrom(clazz)) {
            // Any text other than true, ignoring case, parses as false.
            return Boolean.parseBoolean(String.valueOf(value));
        } else {
            // An Object target receives the string form; other unrecognised classes get the value
            // unchanged.
            if ("Object".equals(clazz.getSimpleName())) {
                return String.valueOf(value);
            }
            return value;
        }
    }

    private static void writeArray(JSONStringer js, Object arr) {
        try {
            js.array();
            for (int i = 0; i < Array.getLength(arr); i++) {
                writeValue(js, Array.get(arr, i));
            }
            js.endArray();
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    /**
     * Treats both Java null and the org.json NULL sentinel as absent.
     */
    private static boolean isNullValue(Object v) {
        if (v == JSONObject.NULL) {
            return true;
        }
        return v == null;
    }

    /**
     * Unlike fromJson and fromJsonList, this method logs malformed text and returns null instead
     * of throwing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] fromJsonArray(String json, Class<T> componentType) {
        if (componentType == null) {
            return null;
        }
        if (json == null) {
            return null;
        }
        if (json.length() == 0) {
            return null;
        }

        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
        } catch (JSONException e) {
            ExceptionLogger.logJsonParseException(e);
        }
        if (isNullValue(ja)) {
            return null;
        }
        return jsonArrayToArray(ja, componentType);

    }

    /**
     * Emits one key, named after the field, for each field that has a matching public no-argument
     * getter; a getter that throws drops only that key, because the key is written after the call.
     */
    private static void writeObject(JSONStringer js, Object obj) {
        try {
            js.object();
            Class<?> clazz = obj.getClass();
            Map<String, Method> mmap = ReflectUtil.getMethodMap(clazz);
            Field[] fields = ReflectUtil.getAllFields(clazz);
            for (Field field : fields) {
                try {
                    String key = field.getName();
                    String methodName = ReflectUtil.getFieldAccessorName(field,
                            "get");
                    if (mmap.containsKey(methodName)) {
                        Method method = clazz.getMethod(methodName);
                        Object value = method.invoke(obj);
                        js.key(key);
                        writeValue(js, value);
                    }
                } catch (Exception e) {
                    ExceptionLogger.logJsonParseException(e);
                }
            }
            js.endObject();
        } catch (Exception e) {
            ExceptionLogger.logJsonParseException(e);
        }

    }

    /**
     * The order of checks matters: arrays, collections, maps and dates are handled before the
     * simple-type test, and anything left is written as an object through its getters.
     */
    private static void writeValue(JSONStringer js, Object obj) {
        if (isNullValue(obj)) {
            try {
                js.value(null);
            } catch (JSONException e) {
                ExceptionLogger.logJsonParseException(e);
            }
            return;
        }

        Class<?> clazz = obj.getClass();
        if (ReflectUtil.isArray(clazz)) {
            writeArray(js, obj);
        } else if (ReflectUtil.isCollection(clazz)) {
            writeCollection(js, (Collection<?>) obj);
        } else if (ReflectUtil.isMap(clazz)) {
            writeMap(js, (Map<?, ?>) obj);
        } else if (ReflectUtil.isDateType(clazz)) {
            Date date = (Date) obj;
            try {
                // Dates are written as DateUtil text so that parseValue can read them back.
                js.value(DateUtil.formatDate(date));
            } catch (JSONException e) {
                ExceptionLogger.logJsonParseException(e);
            }
        } else if (ReflectUtil.isSimpleType(clazz)) {
            try {
                js.value(obj);
            } catch (JSONException e) {
                ExceptionLogger.logJsonParseException(e);
            }
        } else {
            writeObject(js, obj);
        }

    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original exception is thrown unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
