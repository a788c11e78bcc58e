package com.elnoren.mobile.fanya.model;

/** A student's new integral, as JSON {"uid", "loginName", "integral"}. */
public class IntegralUpdateEvent {
    public String json;

    public IntegralUpdateEvent(String json) {
        this.json = json;
    }
}
