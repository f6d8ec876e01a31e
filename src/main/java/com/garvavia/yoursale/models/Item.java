package com.garvavia.yoursale.models;

import com.multilevelview.models.RecyclerViewItem;

/**
 * A row of the multilevel list: a text and a second text at a given level, with children added
 * through RecyclerViewItem.addChildren.
 */
public class Item extends RecyclerViewItem {

    private String text = "";
    private String secondText = "";

    public Item(int level) {
        super(level);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
}
