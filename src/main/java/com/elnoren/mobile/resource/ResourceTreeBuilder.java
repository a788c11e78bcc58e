/*
 * Builds an in-memory tree from a flat list of resources. createRoot makes an empty top folder.
 * buildTree first indexes every folder by its key, then appends each resource to the list of the
 * folder named by its parentKey, or to root when no such folder exists. Inside each folder the
 * children keep the order of the input list.
 */
package com.elnoren.mobile.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceTreeBuilder {
    /**
     * Resources whose cataid equals this value are treated as folders and can take children.
     */
    private static final String CATAID_FOLDER = "100000017";

    /** The folder at the top of the tree. */
    public static Resource createRoot() {
        Resource root = new Resource();
        root.setCataid(CATAID_FOLDER);
        root.setSubResource(new ArrayList<Resource>());
        return root;
    }

    /** Puts each resource in the list of the folder its parentKey names, or under root. */
    public static void buildTree(Resource root, List<Resource> all) {
        Map<String, Resource> folders = new HashMap<>();
        for (Resource resource : all) {
            // A folder without a key cannot be found as a parent. When two folders share a key,
            // the later one replaces the earlier one in the map.
            if (CATAID_FOLDER.equals(resource.getCataid()) && resource.getKey() != null) {
                folders.put(resource.getKey(), resource);
            }
        }
        for (Resource resource : all) {
            // A null or unknown parentKey finds no folder, so the resource falls back to root.
            Resource folder = folders.get(resource.getParentKey());
            if (folder == null) {
                folder = root;
            }
            // Folders read from the database may come with no child list, so one is made the first
            // time a child arrives.
            if (folder.getSubResource() == null) {
                folder.setSubResource(new ArrayList<Resource>());
            }
            folder.getSubResource().add(resource);
        }
    }
}
