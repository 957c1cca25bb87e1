package com.vellelor.iReader.ui.activity.SelectBook.preference;

import java.util.TreeSet;

/** The preference types picked on the gender page: 1 male, 2 female, 3 skipped. */
public class PreferenceSelectionStore {

    private final TreeSet<Integer> mTypes = new TreeSet<>();

    public boolean hasType(int type) {
        return mTypes.contains(type);
    }

    public void addType(int type) {
        mTypes.add(type);
    }

    public void removeType(int type) {
        mTypes.remove(type);
    }

    /** The type picked (the lowest when several are), 0 when none. */
    public int getSelectedValue() {
        return mTypes.isEmpty() ? 0 : mTypes.first();
    }
}
