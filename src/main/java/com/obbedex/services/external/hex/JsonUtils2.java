/*
 * Converts between JSON text and plain Java objects by reflection, using only fields that carry
 * both the JsonField and FieldAlias annotations, with the alias value as the JSON key. fromJson
 * builds an alias-to-field table for the class and its superclasses, creates the object with its
 * no-argument constructor, then walks the JSON keys: scalar fields are filled with org.json
 * getters, and nested objects and ArrayList elements are filled by recursive calls. toJson goes
 * the other way, with ArrayLists going through listToJson and other objects through objectToJson.
 * isSimpleType decides, in both directions, where the recursion stops.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {
    /**
     * Returns null for null or empty input, or when the class cannot be instantiated. Because the
     * finally block returns result, any exception is discarded once the object exists, including a
     * JSONException from parsing data. In that case the caller gets the object as filled so far.
     */
    public static <T> T fromJson(String data, Class<?> cls) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        T result = null;
        try {
            // Only fields declared on cls itself are read here. Inherited fields are merged in by
            // collectSuperFields below.
            Field[] fields = cls.getDeclaredFields(); // serialized name --- Field item
            HashMap<String, Field> maps = new HashMap(); //生成序列化字段和类字段的对应表
            for (Field field : fields) {
                // A field needs both annotations to take part. A JsonField without a FieldAlias is
                // ignored.
                if (field.isAnnotationPresent(JsonField.class)) {
                    if (field.isAnnotationPresent(FieldAlias.class)) {
                        String serializeName = field.getAnnotation(FieldAlias.class).value(); // 得到实际的序列化名称
                        Logger2.logDebug("serialized name: " + serializeName);
                        maps.put(serializeName, field);
                    }

                }
            }

            // Superclass entries are put after the subclass entries, so when a superclass field
            // uses the same alias, it replaces the subclass field in maps.
            collectSuperFields(cls, maps);

            // Requires an accessible no-argument constructor. Otherwise the exception is logged
            // and null is returned.
            result = (T) cls.newInstance();

            JSONObject jsonObject = new JSONObject(data);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // JSON keys with no mapped field are skipped, so unknown keys are ignored.
                if (TextUtils.isEmpty(key) || !maps.containsKey(key)) {
                    continue;
                }

                Field field = maps.get(key);
                Class<?> fieldClass = field.getType();
                field.setAccessible(true);
                // True when the declared type is ArrayList or one of its supertypes, such as List
                // or Collection. A raw-typed field fails the ParameterizedType check and is left
                // unset.
                if (fieldClass.isAssignableFrom(ArrayList.class)) {
                    Type fc = field.getGenericType();
                    if(fc == null) continue;
                    if (fc instanceof ParameterizedType) {
                        Class<?> genericClazz = (Class<?>) ((ParameterizedType) fc).getActualTypeArguments()[0];
                        Method method = fieldClass.getDeclaredMethod("add", new Class[]{Object.class});
                        Object objectList = new ArrayList();
                        // If the value under this key is not a JSON array, the field keeps its
                        // constructor value.
                        JSONArray jsonArray = jsonObject.optJSONArray(key);
                        if (jsonArray == null) continue;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object temp;
                            // String elements are read as text, and empty strings are dropped, so
                            // ["a","","b"] yields [a, b].
                            if (genericClazz.isPrimitive() || genericClazz.getName().equals(String.class.getName())) {
                                temp = jsonArray.optString(i);
                                if (!TextUtils.isEmpty((String) temp)) {
                                    method.invoke(objectList, temp);
                                }
                            } else if (isSimpleType(genericClazz)) {
                                // Boxed number and boolean elements go through simpleArrayValue,
                                // and JSON nulls are skipped.
                                temp = simpleArrayValue(jsonArray, i, genericClazz);
                                if (temp != null) {
                                    method.invoke(objectList, temp);
                                }
                            } else {
                                // Object elements are parsed by a recursive call on each element's
                                // text. Elements that come back null are left out of the list.
                                temp = fromJson(jsonArray.optString(i), genericClazz);
                                if (temp == null) continue;
                                method.invoke(objectList, temp);
                            }
                        }

                        // The field always receives a new ArrayList, never the instance the
                        // constructor may have set.
                        field.set(result, objectList);
                    }
                } else {
                    try {
                        Object temp;
                        if (fieldClass == String.class) {
                            // Checks isNull first because optString would turn a JSON null into
                            // the four-letter text "null".
                            temp = jsonObject.isNull(key) ? null : jsonObject.optString(key);
                        } else if (fieldClass == int.class || fieldClass == Integer.class) {
                            // optInt gives 0 for a value that cannot be converted. An Integer
                            // field therefore gets 0 for a JSON null, not null.
                            temp = jsonObject.optInt(key);
                        } else if (fieldClass == long.class || fieldClass == Long.class) {
                            temp = jsonObject.optLong(key);
                        } else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
                            temp = jsonObject.optBoolean(key);
                        } else if (fieldClass == double.class || fieldClass == Double.class) {
                            temp = jsonObject.optDouble(key);
                        } else if (fieldClass == float.class || fieldClass == Float.class) {
                            // Read as a double and narrowed, so precision beyond float is lost.
                            temp = (float) jsonObject.optDouble(key);
                        } else if (fieldClass.isPrimitive()) {
                            // The remaining primitives (char, byte, short) receive the raw JSON
                            // value unconverted.
                            temp = jsonObject.get(key);
                        } else {
                            // A nested object is turned back into text and parsed by a recursive
                            // fromJson.
                            temp = fromJson(jsonObject.getString(key), fieldClass);
                        }
                        field.set(result, temp);
                    } catch (JSONException e) {
                        // A JSON read failure on one key resets that field to null and moves on to
                        // the next key.
                        field.set(result, null);
                    }
                }

            }
        } catch (InstantiationException e) {
            Logger2.logError(e);
        } catch (IllegalAccessException e) {
            Logger2.logError(e);
        } catch (NoSuchMethodException e) {
            Logger2.logError(e);
        } catch (InvocationTargetException e) {
            Logger2.logError(e);
        } finally {
            return result;
        }
    }

    /**
     * Simple values become their plain string form, so a String comes out unquoted and 5 becomes
     * "5". Returns null for null input, or when serialization throws.
     */
    public static String toJson(Object obj) {
        if (obj == null) return null;

        String jsonResult = null;

        if (isSimpleType(obj.getClass())) {
            jsonResult = obj + "";
        } else if (obj.getClass().isAssignableFrom(ArrayList.class)) {
            try {
                jsonResult = listToJson((ArrayList) obj).toString();
            } catch (JSONException | IllegalAccessException e) {
                Logger2.logError(e);
            }
        } else {
            try {
                jsonResult = objectToJson(obj).toString();
            } catch (IllegalAccessException | JSONException e) {
                Logger2.logError(e);
            }
        }
        return jsonResult;
    }


    /**
     * Walks from cls up to, but not including, Object. The subclass is visited first, so a
     * superclass field with the same alias overwrites it.
     */
    private static HashMap<String, Field> collectFields(Class<?> cls) {
        HashMap<String, Field> fieldMap = new HashMap<>();
        while (cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonField.class) && field.isAnnotationPresent(FieldAlias.class)) {
                    String serializedName = field.getAnnotation(FieldAlias.class).value();
                    fieldMap.put(serializedName, field);
                }
            }
            cls = cls.getSuperclass();
        }
        return fieldMap;
    }

    /**
     * null elements become JSONObject.NULL, simple values are kept as they are, nested ArrayLists
     * recurse, and any other element goes through objectToJson.
     */
    private static JSONArray listToJson(ArrayList array) throws IllegalAccessException, JSONException {
        if (array == null) return null;
        JSONArray arrayJson = new JSONArray();
        for(Object o : array){
            o = (o == null) ? JSONObject.NULL : isSimpleType(o.getClass()) ? o : (o.getClass().isAssignableFrom(ArrayList.class)) ? listToJson((ArrayList) o) : objectToJson(o);
            arrayJson.put(o);
        }
        return arrayJson;
    }

    /**
     * Starts at the superclass, so cls itself is not scanned. Entries are added into the caller's
     * map.
     */
    public static void collectSuperFields(Class<?> cls, HashMap<String, Field> maps) {
        while (true) {
            cls = cls.getSuperclass();
            if (cls == Object.class) {
                break;
            }

            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonField.class)) {
                    if (field.isAnnotationPresent(FieldAlias.class)) {
                        String serializeName = field.getAnnotation(FieldAlias.class).value(); // 得到实际的序列化名称
                        Logger2.logDebug("serialized name: " + serializeName);
                        maps.put(serializeName, field);
                    }

                }
            }
        }
    }

    private static JSONObject objectToJson(Object obj) throws IllegalAccessException, JSONException {
        JSONObject obj_json = new JSONObject();

        for(Map.Entry<String, Field> entry : collectFields(obj.getClass()).entrySet()){
            String name = entry.getKey();
            Field field = entry.getValue();
            field.setAccessible(true);
            // A null list field gives null, and JSONObject.put with a null value removes the key,
            // so the field is omitted. Any other null field is written as an empty string.
            Object value =
                    field.getType().isAssignableFrom(ArrayList.class) ? listToJson((ArrayList) field.get(obj)) : (
                            (field.get(obj) == null) ? "" : (
                                    (isSimpleType(field.get(obj).getClass())) ? field.get(obj) : (
                                            objectToJson(field.get(obj))
                                    )
                            )
                    );

            obj_json.put(name, value);
        }
        return obj_json;
    }

    /**
     * isAssignableFrom(String.class) is also true for Object, CharSequence and similar supertypes.
     * A field declared as Object therefore counts as simple.
     */
    private static boolean isSimpleType(Class<?> c){
        return c.isPrimitive() || c.equals(Boolean.class) || c.equals(Integer.class)
                || c.equals(Character.class) || c.equals(Byte.class) || c.equals(Short.class)
                || c.equals(Double.class) || c.equals(Long.class) || c.equals(Float.class)
                || c.isAssignableFrom(String.class);
    }

    /**
     * Returns null for a JSON null so the caller can skip it. Character, Byte and Short get the
     * raw array value.
     */
    private static Object simpleArrayValue(JSONArray array, int index, Class<?> c) {
        if (array.isNull(index)) return null;
        if (c == Integer.class) return array.optInt(index);
        if (c == Long.class) return array.optLong(index);
        if (c == Boolean.class) return array.optBoolean(index);
        if (c == Double.class) return array.optDouble(index);
        if (c == Float.class) return (float) array.optDouble(index);
        return array.opt(index);
    }
}
