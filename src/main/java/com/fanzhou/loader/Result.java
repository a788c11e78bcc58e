/*
 * Carries one request through fetch and parse. rawData is the body text, status and message come
 * from the envelope or from a failure, and data holds the parsed object typed as Object, so
 * readers must cast it.
 */
package com.fanzhou.loader;

public class Result {
    private int status;
    private String message;
    private Object data;
    private String rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
