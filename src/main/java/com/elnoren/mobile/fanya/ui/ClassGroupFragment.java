package com.elnoren.mobile.fanya.ui;

/** The group detail under the name the class manager opens it by. */
public class ClassGroupFragment extends ClassManageSettingsFragment {
}
