/*
 * Pulls one string value out of a JSON document by walking a dotted path from the root.
 */
package com.weltador.hi.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonPathExtractor {
    // path sections are separated by dots, "$" is the root and "name[i]" picks an array item
    public static String extract(String json, String path) {
        JsonElement jel = new JsonParser().parse(json);
        String[] secs = path.split("\\.");
        for (String sec : secs) {
            if (sec.contains("[")) {
                String[] parts = sec.split("\\[");
                if (!parts[0].equals("$") && !TextUtils.isEmpty(parts[0])) {
                    jel = jel.getAsJsonObject().get(parts[0]);
                }
                jel = jel.getAsJsonArray().get(Integer.parseInt(parts[1].replace("]", "")));
            } else if (!sec.equals("$")) {
                jel = jel.getAsJsonObject().get(sec);
            }
        }
        return jel.getAsString();
    }
}
