/*
 * Permission flags nested in a Group; it holds only quit.
 */
package com.elnoren.mobile.group;

public class GroupAuth {
    private int quit;

    public int getQuit() {
        return quit;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }
}
