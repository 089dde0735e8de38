/*
 * Holds one name choice in a selection list, with a selected flag set at construction and
 * changeable later; the name cannot change after construction.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity;

public class AliasListItem {

    private String name;
    private boolean selected = false;;

    public AliasListItem(String name, boolean isSelected) {
        this.name = name;
        this.selected = isSelected;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
