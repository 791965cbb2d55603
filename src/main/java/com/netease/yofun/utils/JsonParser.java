/*
 * Builds an object from a JSON string by reflection, filling only fields marked with both Expose
 * and SerializedName, matched by the SerializedName value. fromJson gathers those fields from the
 * class and, through collectExposedFields, from its ancestors. It then creates the instance and
 * walks the JSON keys, recursing into fromJson for nested objects and list elements. Any exception
 * is logged through Lgs and gives null.
 */
package com.netease.yofun.utils;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static <T> T fromJson(String json, Class<?> clazz) {
        // Empty or null JSON, or a null class, returns null before any reflection.
        if (TextUtils.isEmpty(json) || clazz == null) return null;
        Object result = null;
        try {
            Field[] fields = clazz.getDeclaredFields();
            HashMap<String, Field> exposeFields = new HashMap<>();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Expose.class)
                        && field.isAnnotationPresent(SerializedName.class)) {
                    SerializedName name = field.getAnnotation(SerializedName.class);
                    String jsonName = name.value();
                    exposeFields.put(jsonName, field);
                }
            }
            // Ancestor fields are added after the class's own, so if two share a JSON name the
            // ancestor's field replaces the subclass's in the map.
            collectExposedFields(clazz, exposeFields);
            // Requires a no-argument constructor; if it is absent the outer catch returns null.
            result = clazz.newInstance();
            JSONObject object = new JSONObject(json);
            Iterator<?> i = object.keys();
            while (i.hasNext()) {
                String key = i.next().toString();
                if (TextUtils.isEmpty(key)) continue;
                // Keys with no mapped field are ignored, and mapped fields missing from the JSON
                // keep their constructor values.
                if (!exposeFields.containsKey(key)) continue;
                Field field = exposeFields.get(key);
                Class<?> fieldClazz = field.getType();
                field.setAccessible(true);
                // True when the field type is ArrayList or one of its supertypes, such as List, so
                // such fields are filled with a new ArrayList.
                if (fieldClazz.isAssignableFrom(ArrayList.class)) {
                    Type type = field.getGenericType();
                    if (type == null) continue;
                    if (type instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) type;
                        Class<?> actualClazz = (Class<?>) pt.getActualTypeArguments()[0];
                        Method method = ArrayList.class.getDeclaredMethod("add", new Class[] { Object.class });
                        Object target = new ArrayList<>();
                        JSONArray jsonArray = object.optJSONArray(key);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            // Primitive and String elements are stored as their string text, and
                            // empty strings are dropped, so ["a","","b"] yields [a, b].
                            if (actualClazz.isPrimitive() || actualClazz.getName().equals(String.class.getName())) {
                                String value = jsonArray.optString(k);
                                if (!TextUtils.isEmpty(value))
                                    method.invoke(target, jsonArray.optString(k));
                                continue;
                            }
                            // Wrapper elements are built with their String constructor, so "7"
                            // becomes Integer 7 for a List of Integer.
                            if (actualClazz == Boolean.class || Number.class.isAssignableFrom(actualClazz)) {
                                method.invoke(target, actualClazz.getConstructor(String.class).newInstance(jsonArray.optString(k)));
                                continue;
                            }
                            // Any other element's text is parsed recursively, and elements that
                            // parse to null are skipped.
                            Object childModel = JsonParser.fromJson(jsonArray.optString(k), actualClazz);
                            if (childModel != null) method.invoke(target, new Object[] {childModel});
                        }
                        field.set(result, target);
                    }
                } else {
                    try {
                        if (fieldClazz.isPrimitive() || fieldClazz.getName().equals(String.class.getName())) {
                            // A primitive field takes the raw JSON value, which Field.set unboxes
                            // and widens, while a JSON null for a String field stores null.
                            field.set(result, fieldClazz.isPrimitive() ? object.get(key) : object.isNull(key) ? null : object.getString(key));
                        } else {
                            // A nested object is parsed by recursing on its string text.
                            field.set(result, JsonParser.fromJson(object.getString(key), fieldClazz));
                        }
                    }catch (JSONException e) {
                        // A JSONException while reading this key sets the field to null instead of
                        // aborting the whole parse.
                        field.set(result, null);
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure abandons the partly filled object.
            Lgs.e(e);
            return null;
        }
        return result == null ? null : (T)result;
    }

    /**
     * Walks each ancestor up to, but not including, Object, adding that class's annotated fields.
     */
    private static void collectExposedFields(Class<?> clazz, HashMap<String, Field> exposeFields) {
        Class<?> superClass = clazz.getSuperclass();
        if(superClass == Object.class) return;
        Field[] fields = superClass.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Expose.class)
                    && field.isAnnotationPresent(SerializedName.class)) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                String jsonName = name.value();
                exposeFields.put(jsonName, field);
            }
        }
        collectExposedFields(superClass, exposeFields);
    }
}
