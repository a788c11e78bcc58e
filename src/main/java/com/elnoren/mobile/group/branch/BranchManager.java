package com.elnoren.mobile.group.branch;

/** The groups branch: its refresh reloads the signed-in user's groups. */
public class BranchManager {
    private static final BranchManager INSTANCE = new BranchManager();

    public static BranchManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        GroupManager groups = GroupManager.instance;
        if (groups != null) {
            groups.loadGroups(groups.context, GroupManager.LoadMode.REFRESH);
        }
    }
}
