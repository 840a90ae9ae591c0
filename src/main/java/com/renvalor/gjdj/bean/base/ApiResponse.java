package com.renvalor.gjdj.bean.base;

import com.google.gson.JsonElement;
import com.renvalor.gjdj.util.JsonUtils;

/**
 * The envelope of every API reply: errcode 0 means success, 99999 that the login was taken over
 * on another device; errmsg explains any other code.
 */
public class ApiResponse {
    private int errcode;
    private String errmsg;
    /**
     * Kept as parsed JSON, so each caller parses it into its own bean.
     */
    private JsonElement data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * The data member as JSON text; a JSON string gives its value, e.g. "abc" rather than
     * "\"abc\"". Null when the reply has no data member.
     */
    public String getData() {
        if (data == null) {
            return null;
        }
        // Only a string is unwrapped. Numbers, objects and arrays keep their JSON text, e.g. 5
        // gives "5" and {"a":1} gives {"a":1}.
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }

    public static ApiResponse parseFromJson(String json) {
        return JsonUtils.fromJson(json, ApiResponse.class);
    }
}
