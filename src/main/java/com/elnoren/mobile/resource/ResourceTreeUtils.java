package com.elnoren.mobile.resource;

public class ResourceTreeUtils {
    /** Links each node of the tree to the folder above it. */
    public static void prepareTree(Resource node) {
        if (node.getSubResource() == null) {
            return;
        }
        for (Resource child : node.getSubResource()) {
            child.setParent(node);
            prepareTree(child);
        }
    }
}
