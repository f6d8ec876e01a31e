// Stand-in for the MultiLevelRecyclerView library's RecyclerViewItem (com.multilevelview), which no Maven
// registry serves: only the members this app calls.
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

/** A row of a multi-level list: its depth, its child rows and whether they are shown. */
public class RecyclerViewItem {
    private final int level;
    private final List<RecyclerViewItem> children = new ArrayList<>();
    private boolean expanded;

    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void addChildren(List<? extends RecyclerViewItem> children) {
        this.children.addAll(children);
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
