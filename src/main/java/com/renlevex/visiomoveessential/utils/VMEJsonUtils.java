/*
 * Loads JSON objects from a file path or a raw resource, returning null on I/O or parse failure.
 * It also merges two JSON trees, with the second overriding the first. A merge starts from a fresh
 * object parsed from the target's text, so the target object itself is left unchanged.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.Context;

import com.renlevex.visiomoveessential.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMEJsonUtils {

    private static final String TAG = "VisioMoveEssential";

    /**
     * Merges by index. Element i of map is merged into element i of target when both are objects
     * or both are arrays; otherwise it replaces it. Extra map elements are added and extra target
     * elements are kept. [{"a":1},5] merged with [{"b":2}] gives [{"a":1,"b":2},5].
     */
    private static JSONArray deepMerge(JSONArray target, JSONArray map) throws JSONException {
        JSONArray sourceObject = new JSONArray(target.toString());

        for (int i = 0; i < map.length(); i++) {
            Object toBeMerged;
            if (i < target.length()) {
                Object value = target.get(i);
                Object mapOverwriteValue = map.get(i);

                if (value instanceof JSONObject && mapOverwriteValue instanceof JSONObject) {
                    toBeMerged = deepMerge((JSONObject) value, (JSONObject) mapOverwriteValue);
                } else if (value instanceof JSONArray && mapOverwriteValue instanceof JSONArray) {
                    toBeMerged = deepMerge((JSONArray) value, (JSONArray) mapOverwriteValue);
                } else {
                    toBeMerged = map.get(i);
                }
            } else {
                toBeMerged = map.get(i);
            }

            sourceObject.put(i, toBeMerged);
        }

        return sourceObject;
    }

    /**
     * For each key in map: two objects recurse, two arrays are joined by merge, and anything else
     * is replaced by map's value. Keys found only in target stay. {"a":{"x":1},"l":[1,2]} merged
     * with {"a":{"y":2},"l":[2,3],"b":5} gives {"a":{"x":1,"y":2},"l":[1,2,3],"b":5}.
     */
    public static JSONObject deepMerge(JSONObject target, JSONObject map) throws JSONException {
        JSONObject sourceObject = new JSONObject(target.toString());

        Iterator<String> keys;
        for(keys = map.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns null for a missing key, so a key new to target takes the replace branch.
            Object value = target.opt(key);
            Object mapOverwriteValue = map.get(key);

            if(value instanceof JSONObject && mapOverwriteValue instanceof JSONObject) {
                value = deepMerge((JSONObject)value, (JSONObject)mapOverwriteValue);
            }
            else {
                if (value instanceof JSONArray && mapOverwriteValue instanceof JSONArray) {
                    value = merge((JSONArray) value, (JSONArray) mapOverwriteValue);
                } else {
                    value = map.get(key);
                }
            }

            sourceObject.put(key, value);
        }

        return sourceObject;
    }

    public static JSONObject loadLocalFile(String filePath) {
        JSONObject jsonObject = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            String content;
            try {
                FileChannel fc = fis.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer fileContents = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                content = Charset.defaultCharset().decode(fileContents).toString();
            } finally {
                fis.close();
            }
            // Removes the platform line separator, used here as a regular expression, before
            // parsing.
            content = content.replaceAll(System.getProperty("line.separator"), "");
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            jsonObject = null;
        } catch (IOException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    public static JSONObject loadResource(Context activityContext, int resourceId) {
        JSONObject jsonObject = null;
        try {
            StringBuilder builder = new StringBuilder();
            InputStream fis = activityContext.getResources().openRawResource(resourceId);
            // Reads as UTF-8, line by line; readLine drops the line terminators, so lines are
            // joined directly.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            jsonObject = new JSONObject(builder.toString());
        } catch (JSONException e) {
            jsonObject = null;
        } catch (IOException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Appends each toMerge element that does not equal any element of origin. Elements are checked
     * only against origin, not against ones already appended, so [1,2] merged with [2,3,3] gives
     * [1,2,3,3].
     */
    private static JSONArray merge(JSONArray origin, JSONArray toMerge) throws JSONException {
        JSONArray array = new JSONArray(origin.toString());
        for (int i = 0; i < toMerge.length(); i++) {
            Object toBeMerged = toMerge.get(i);
            boolean found = false;
            for (int j = 0; j < origin.length(); j++) {
                Object original = origin.get(j);
                if(original.equals(toBeMerged)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                array.put(toMerge.get(i));
            }
        }
        return array;
    }
}
