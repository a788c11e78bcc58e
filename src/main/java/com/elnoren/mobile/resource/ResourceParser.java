package com.elnoren.mobile.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceParser {
    /**
     * Reads a resource from its JSON object; "cataid" is required, "content" may be an object or
     * its JSON text.
     */
    public static Resource parse(JSONObject json) throws JSONException {
        Resource resource = new Resource();
        resource.setCataid(json.getString("cataid"));
        resource.setKey(json.optString("key", null));
        Object content = json.opt("content");
        resource.setContent(content == null ? null : content.toString());
        return resource;
    }
}
