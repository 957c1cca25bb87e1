/*
 * Mutable model of one preference group: an id, title, column count, total and a list of Item
 * entries, plus collapsed, required, selected and sort order values set through setters. Items
 * carry their own highlighted and checked flags. deselectAll() clears checked across the list and
 * leaves the group's selected flag and each item's highlighted flag untouched.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import java.util.List;

/**
 * Data model for a preference group.
 * Holds the group's identity, display configuration, and item list.
 */
public class PreferenceGroup {

    private int groupId;
    private String title;
    private List<Item> items;
    /**
     * Stored as given, with no check against zero or negative values.
     */
    private int columnCount;
    private boolean collapsed;
    private int sortOrder;
    private boolean required;
    private boolean selected;

    /**
     * Set only by the five-argument constructor; there is no setter.
     */
    private int total;


    public PreferenceGroup(int groupId, String title, List<Item> items, int columnCount, int total) {
        this.groupId = groupId;
        this.title = title;
        // Keeps the caller's list itself, so later changes through either reference are seen by
        // both; getItems() returns this same list.
        this.items = items;
        this.columnCount = columnCount;
        this.total = total;
    }

    /**
     * Leaves items null, numbers 0 and flags false; deselectAll() tolerates the null list.
     */
    public PreferenceGroup() {
    }

    /**
     * Skips null entries, and does nothing when the list is null or empty.
     */
    public void deselectAll() {
        if (items != null) {
            for (Item item : items) {
                if (item != null) {
                    item.setChecked(false);
                }
            }
        }
    }

    public static class Item {
        private int itemId;
        private String name;
        /**
         * Independent of checked; nothing in this class changes it except its setter.
         */
        private boolean highlighted;
        private boolean checked;

        public Item(int itemId, String name) {
            this.itemId = itemId;
            this.name = name;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
