package com.elnoren.mobile.common;

public class CommonConstants {
    /** A list opened to pick notices: its folder rows offer no check box. */
    public static final int FROM_SELECT_NOTICE = 10;
}
