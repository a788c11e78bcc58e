/*
 * Holds only the empty AccountListener interface, which declares no methods.
 */
package com.elnoren.mobile.login.ui;

public class AccountService {
    public interface AccountListener {
    }
}
