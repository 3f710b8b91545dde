/*
 * Only the selection can change; the name is fixed at construction. The one-argument constructor
 * starts the entry unselected.
 */
package com.camera.bean;

/**
 * One entry of the language list: its display name and whether it is the chosen one.
 */
public class LanBean {
    private String name;
    private boolean selected;

    public LanBean(String name) {
        this(name, false);
    }

    public LanBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this bean; keeping a single chosen entry in the list is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
