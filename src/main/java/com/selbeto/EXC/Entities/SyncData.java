package com.selbeto.EXC.Entities;

/**
 * One entry of the sync screen: a title, a description and the kind of data it loads.
 */
public class SyncData {

    private String title;
    private String description;
    /**
     * The type is stored as given; nothing here limits it to a set of values.
     */
    private int type;

    public SyncData(String title, String description, int type) {
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }
}
