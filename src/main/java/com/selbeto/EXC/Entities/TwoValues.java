package com.selbeto.EXC.Entities;

/**
 * A lookup row for spinners: an ID, a name and an extra name.
 */
public class TwoValues {

    private long id;
    private String name;
    private String extraName;

    /**
     * All three values are fixed here; the class has no setters, so changing a row means building
     * a new one.
     */
    public TwoValues(long id, String name, String extraName) {
        this.id = id;
        this.name = name;
        this.extraName = extraName;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtraName() {
        return extraName;
    }
}
