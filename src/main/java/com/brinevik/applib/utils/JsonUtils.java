/*
 * Parses JSON text into one object or a list of a given class with fastjson, and turns fastjson's
 * JSONException into DataParseException so callers handle one library exception type.
 */
package com.brinevik.applib.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.brinevik.applib.exceptions.DataParseException;

import java.util.List;

/**
 * fastjson wrapper. Null text gives null; text that does not parse throws DataParseException.
 */
public class JsonUtils {

    public static <T> T getObject(String jsonString, Class<T> cls) {
        try {
            return JSON.parseObject(jsonString, cls);
        } catch (JSONException e) {
            // The JSONException is passed on as the cause, so its parse details are kept.
            throw new DataParseException(e);
        }
    }

    public static <T> List<T> getListObject(String jsonString, Class<T> cls) {
        try {
            return JSON.parseArray(jsonString, cls);
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }
}
