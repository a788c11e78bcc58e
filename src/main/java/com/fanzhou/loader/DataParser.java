/*
 * Turns a fetched body into a status, a message and data. parseObject and parseList both start
 * with parseResultStatus, which fills in status and message, and then convert the "data" member
 * into the given class or into a ListData of it. parseTData instead builds a separate TData and
 * leaves any Result untouched. A body that does not parse gives status 0 from parseResultStatus or
 * a null TData from parseTData.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.to.TData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Reads the backend envelope {"result":1, "msg", "errorMsg", "data"} from a Result's rawData:
 * status = result, message = msg on success else errorMsg, data parsed by class.
 */
public class DataParser {

    public static void parseObject(Context context, Result result, Class<?> clazz) {
        JsonObject json = parseResultStatus(context, result);
        // Data is set only when the envelope parsed and has a non-null "data"; otherwise the
        // Result keeps whatever data it already held.
        if (json != null && json.has("data") && !json.get("data").isJsonNull()) {
            result.setData(GsonHelper.getGson().fromJson(json.get("data"), clazz));
        }
    }

    public static void parseList(Context context, Result result, Class<?> clazz) {
        JsonObject json = parseResultStatus(context, result);
        // Only a JSON object can be a page, so an array or a primitive under "data" leaves the
        // data unset.
        if (json != null && json.has("data") && json.get("data").isJsonObject()) {
            // TypeToken.getParameterized builds ListData<clazz> at run time, so Gson fills the
            // list with clazz instances rather than untyped maps.
            Type type = TypeToken.getParameterized(ListData.class, clazz).getType();
            result.setData(GsonHelper.getGson().fromJson(json.get("data"), type));
        }
    }

    /** Sets status and message only; returns the envelope, or null when the body is not one. */
    public static JsonObject parseResultStatus(Context context, Result result) {
        try {
            // Any RuntimeException is caught below, so a null or malformed body, a body that is
            // not an object, or a non-numeric "result" all end with status 0 and a null return.
            JsonObject json = JsonParser.parseString(result.getRawData()).getAsJsonObject();
            result.setStatus(json.has("result") ? json.get("result").getAsInt() : 0);
            // Status 1 means success and reads "msg"; any other status, such as 0 or 2, reads
            // "errorMsg". A missing or null key leaves the earlier message in place.
            String key = result.getStatus() == 1 ? "msg" : "errorMsg";
            if (json.has(key) && !json.get(key).isJsonNull()) {
                result.setMessage(json.get(key).getAsString());
            }
            return json;
        } catch (RuntimeException e) {
            result.setStatus(0);
            return null;
        }
    }

    /** The envelope as a TData: for String.class, data is the JSON text of "data". */
    @SuppressWarnings("unchecked")
    public static <T> TData<T> parseTData(String raw, Class<T> clazz) {
        try {
            JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
            TData<T> tData = new TData<>();
            // A missing "result" becomes 0, the same value as a failure status.
            tData.setResult(json.has("result") ? json.get("result").getAsInt() : 0);
            tData.setMsg(text(json.get("msg")));
            tData.setErrorMsg(text(json.get("errorMsg")));
            JsonElement data = json.get("data");
            if (data != null && !data.isJsonNull()) {
                // For String the data is kept as text, so an object under "data" arrives as its
                // JSON source.
                if (clazz == String.class) {
                    tData.setData((T) text(data));
                } else {
                    tData.setData(GsonHelper.getGson().fromJson(data, clazz));
                }
            }
            return tData;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A primitive gives its plain value, so the number 5 gives "5" and a string gives itself
     * without quotes. Objects and arrays give their JSON text.
     */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
