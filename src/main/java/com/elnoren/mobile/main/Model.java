package com.elnoren.mobile.main;

public class Model {
    /** Asks the screen of a main tab to go back to its top. */
    public static class GoToTopEvent {
        private final int tabIndex;

        public GoToTopEvent(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }
}
