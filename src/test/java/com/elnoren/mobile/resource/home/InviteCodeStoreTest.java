/*
 * Checks that InviteCodeStore keeps two integer flags per signed-in user, defaulting to 0 and 1,
 * that values set under one account don't show under another, and that addListener and
 * removeListener change its listeners collection, which the test reads directly.
 */
package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.login.ui.AccountService;

import org.junit.Test;

public class InviteCodeStoreTest extends AppTestBase {

    @Test
    public void flagsAreKeptPerUserWithDefaults() {
        assertEquals(0, InviteCodeStore.getHasUnitHp(app));
        assertEquals(1, InviteCodeStore.getHasUnitHp2(app));
        InviteCodeStore.setHasUnitHp(app, 1);
        InviteCodeStore.setHasUnitHp2(app, 0);
        assertEquals(1, InviteCodeStore.getHasUnitHp(app));
        assertEquals(0, InviteCodeStore.getHasUnitHp2(app));
        // After switching account, both flags read their defaults again.
        signIn(1);
        assertEquals(0, InviteCodeStore.getHasUnitHp(app));
        assertEquals(1, InviteCodeStore.getHasUnitHp2(app));
    }

    @Test
    public void listenersAreAddedAndRemoved() {
        // An anonymous listener with no overrides is enough, since only its membership in the
        // collection is checked.
        AccountService.AccountListener listener = new AccountService.AccountListener() {
        };
        InviteCodeStore.addListener(listener);
        assertTrue(InviteCodeStore.listeners.contains(listener));
        InviteCodeStore.removeListener(listener);
        assertTrue(!InviteCodeStore.listeners.contains(listener));
    }
}
