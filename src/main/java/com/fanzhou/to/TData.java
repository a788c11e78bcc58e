/*
 * Adds a payload of any type T to a TMsg reply.
 */
package com.fanzhou.to;

public class TData<T> extends TMsg {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
