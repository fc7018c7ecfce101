package com.selbeto.EXC.Entities;

/**
 * A branch shown in the branches list: its title and a description line.
 */
public class Branch {

    private String title;
    private String description;

    /**
     * Both values are stored exactly as given, null included. There are no setters, so they cannot
     * change after construction.
     */
    public Branch(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
