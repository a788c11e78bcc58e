package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.group.Group;
import com.fanzhou.common.GsonHelper;

import java.util.List;

/**
 * One of the user's resources, a node of the resource tree: cataid tells its kind ("100000017" a
 * folder, "100000002" a course, "100000013" a group, "100000024" a group folder), content is the
 * JSON of the object it wraps.
 */
public class Resource {
    private String cataid;
    private String key;
    /** Key of the folder that holds it; empty at the top. */
    private String parentKey;
    private String content;
    /** 1: pinned. */
    private int topsign;
    private transient Resource parent;
    private List<Resource> subResource;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The content parsed: a Clazz for a course, a Group for a group or group folder, else null. */
    public Object getContents() {
        if (content == null) {
            return null;
        }
        if ("100000002".equals(cataid)) {
            return GsonHelper.getGson().fromJson(content, Clazz.class);
        }
        if ("100000013".equals(cataid) || "100000024".equals(cataid)) {
            return GsonHelper.getGson().fromJson(content, Group.class);
        }
        return null;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }
}
