package com.elnoren.mobile.resource;

/** A class's invite code and the link its QR code stands for. */
public class CourseQrCode {
    private String invitecode;
    private String cls2dbcurl;

    public String getInvitecode() {
        return invitecode;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }
}
