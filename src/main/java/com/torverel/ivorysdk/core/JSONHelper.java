/*
 * Converts between JSON text, org.json objects, Android Bundles and plain Java maps and lists.
 * JsonStringToJson parses text and, when asked, pulls nested values up one level under suffixed
 * keys. JsonStringToBundle and JsonStringToMap build on it and pass the result to JsonToBundle or
 * JsonToMap. JsonToBundle hands each entry to AddElementToBundle, which picks a Bundle setter from
 * the value's runtime class. RecursiveJsonToMap and RecursiveJsonToList call each other to turn
 * nested objects and arrays into HashMaps and ArrayLists.
 */
package com.torverel.ivorysdk.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{
    /**
     * The switch compares getSimpleName strings, so only these exact classes match. With
     * isFlattenBundle set, a nested object adds no entry of its own: each child key gets its
     * position appended and goes into the same Bundle, recursing through deeper objects. For
     * example, {"b":{"x":2,"y":{"z":1}}} yields x0=2 and z0=1, with the counter restarting at 0 in
     * each object. A repeated key overwrites the earlier entry.
     */
    private static void AddElementToBundle(Bundle bundle, String name, Object value, boolean isFlattenBundle) throws JSONException {
        switch (value.getClass().getSimpleName())
        {
            case "JSONObject":
                if (isFlattenBundle)
                {
                    JSONObject jsonObject = (JSONObject) value;
                    Iterator<String> keys = jsonObject.keys();
                    int index = 0;
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        AddElementToBundle(bundle, key + index, jsonObject.get(key), isFlattenBundle);
                        ++index;
                    }
                }
                else
                {
                    // Without flattening, a nested object becomes a child Bundle under its
                    // original key, built by JsonToBundle with the same flag.
                    bundle.putBundle(name, JsonToBundle((JSONObject)value, isFlattenBundle));
                }
                break;
            case "Integer":
                bundle.putInt(name, (Integer)value);
                break;
            case "Long":
                bundle.putLong(name, (Long)value);
                break;
            case "Double":
                bundle.putDouble(name, (Double)value);
                break;
            case "Float":
                bundle.putFloat(name, (Float)value);
                break;
            case "Boolean":
                bundle.putBoolean(name, (Boolean)value);
                break;
            case "String":
                bundle.putString(name, (String)value);
                break;
            default:
                bundle.putString(name, value.getClass().getSimpleName());
                break;
        }
    }

    /**
     * Returns null rather than "{}" for an empty Bundle; each value goes through JSONObject.wrap
     * so collections, maps and arrays are stored in their JSON forms.
     */
    public static String BundleToJsonString(@NonNull Bundle bundle) throws JSONException{
        if(bundle.isEmpty())
            return null;

        JSONObject jsonObject = new JSONObject();
        for(String key : bundle.keySet())
        {
            jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
        }

        return jsonObject.toString();
    }

    // flatten json array
    private static void FlattenElementForJson(JSONObject jsonObject, String name, JSONArray array) throws JSONException
    {
        // Each element goes under the array's key plus its index, so "c":[4,5] becomes c0=4 and
        // c1=5; elements are not flattened further.
        for(int i = 0; i < array.length(); ++i)
        {
            jsonObject.put(name + i, array.get(i));
        }
    }

    // flatten json object
    private static void FlattenElementForJson(JSONObject outJsonObject, JSONObject jsonObject) throws JSONException
    {
        // The parent key is dropped: each child key gets its position in iteration order appended,
        // so {"x":2,"y":3} yields x0=2 and y1=3.
        Iterator<String> iterator = jsonObject.keys();
        int i = 0;
        while(iterator.hasNext())
        {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            outJsonObject.put(key + i, value);
            ++i;
        }
    }

    public static Bundle JsonStringToBundle(String jsonString, boolean isFlattenJSON) throws JSONException {
        JSONObject jsonObject = JsonStringToJson(jsonString, isFlattenJSON);
        if (jsonObject != null)
            return JsonToBundle(jsonObject, isFlattenJSON);
        else
            return null;
    }

    // Convert JSONString to JSONObject. If isFlattenJSON is true, nested sub JSON elements will be flatten
    public static JSONObject JsonStringToJson(String jsonString, boolean isFlattenJSON) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!isFlattenJSON)
            return jsonObject;

        // Flattening goes only one level deep: {"a":1,"b":{"x":2},"c":[4,5]} becomes
        // {"a":1,"x0":2,"c0":4,"c1":5}. New entries and the keys to drop are gathered separately
        // because the source object is changed only after its key iterator is done.
        Iterator<String> iterator = jsonObject.keys();
        List<String> flattenedKeys = new ArrayList<>();
        JSONObject flattenJsonObject = new JSONObject();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            switch(value.getClass().getSimpleName())
            {
                case "JSONObject":
                    FlattenElementForJson(flattenJsonObject, (JSONObject)value);
                    flattenedKeys.add(key);
                    break;
                case "JSONArray":
                    FlattenElementForJson(flattenJsonObject, key, (JSONArray)value);
                    flattenedKeys.add(key);
                    break;
            }
        }

        // remove flattened keys
        for(int i = 0; i < flattenedKeys.size(); ++i)
        {
            jsonObject.remove(flattenedKeys.get(i));
        }

        // add flattened json
        iterator = flattenJsonObject.keys();
        // Flattened entries are added after the originals are removed, so a flattened key equal to
        // a remaining top-level key replaces that value.
        while(iterator.hasNext())
        {
            String key = iterator.next();
            jsonObject.put(key, flattenJsonObject.get(key));
        }

        return jsonObject;
    }

    public static Map<String, Object> JsonStringToMap(String jsonString, boolean isFlattenJSON) throws JSONException
    {
        JSONObject jsonObject = JsonStringToJson(jsonString, isFlattenJSON);
        return JsonToMap(jsonObject);
    }

    public static Bundle JsonToBundle(JSONObject jsonObject, boolean isFlattenBundle) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            AddElementToBundle(bundle, key, jsonObject.get(key), isFlattenBundle);
        }
        return bundle;
    }

    public static Map<String, Object> JsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        if(jsonObject != JSONObject.NULL) {
            retMap = RecursiveJsonToMap(jsonObject);
        }

        return retMap;
    }

    /**
     * Order is kept; nested arrays become Lists and nested objects become Maps, while other
     * elements, JSONObject.NULL included, are added unchanged.
     */
    public static List<Object> RecursiveJsonToList(JSONArray jsonArray) throws JSONException
    {
        List<Object> retList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++)
        {
            Object object = jsonArray.get(i);
            if(object instanceof JSONArray)
            {
                object = RecursiveJsonToList(((JSONArray)object));
            }
            else if(object instanceof JSONObject)
            {
                object = RecursiveJsonToMap(((JSONObject)object));
            }
            retList.add(object);
        }
        return retList;
    }

    /**
     * Only array and object values are converted; the result is a HashMap, so key order is not
     * kept.
     */
    public static Map<String, Object> RecursiveJsonToMap(JSONObject jsonObject) throws JSONException
    {
        Map<String, Object> retMap = new HashMap<>();

        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext())
        {
            String key = keysItr.next();
            Object value = jsonObject.get(key);
            if(value instanceof JSONArray)
            {
                value = RecursiveJsonToList(((JSONArray)value));
            }
            else if(value instanceof JSONObject)
            {
                value = RecursiveJsonToMap(((JSONObject)value));
            }
            retMap.put(key, value);
        }

        return retMap;
    }
}
