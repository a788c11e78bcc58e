package com.elnoren.mobile.login.personalInfo;

/** The signed-in user's unit account: isCertify 1 certified, 2 under review, 3 failed, else not yet. */
public class UnitAccountData {
    private int isCertify;

    public int getIsCertify() {
        return isCertify;
    }
}
