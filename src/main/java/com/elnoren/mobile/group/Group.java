/*
 * Model of a group or of a folder of groups, filled from JSON and passed between screens as a
 * Parcelable. A folder holds its children in list, and each child can point back through parent,
 * which is set in code rather than read from JSON.
 */
package com.elnoren.mobile.group;

import com.fanzhou.common.GsonHelper;
import com.fanzhou.common.JsonParcelable;

import java.util.List;

public class Group extends JsonParcelable {
    private String id;
    private String name;
    private String logo;
    private int mem_count;
    /** 1: joining needs the owner's approval. */
    private int isCheck;
    /** 1: the user has joined. */
    private int status_join;
    /** 0: a group, else a folder of groups. */
    private int isFolder;
    private GroupAuth groupAuth;
    /**
     * Transient, so Gson's default rules leave it out; a serialized tree keeps only the downward
     * links in list.
     */
    private transient Group parent;
    private List<Group> list;

    /**
     * The Parcelable creator that Android looks up by this exact field name.
     */
    public static final Creator<Group> CREATOR = GsonHelper.creator(Group.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }
}
