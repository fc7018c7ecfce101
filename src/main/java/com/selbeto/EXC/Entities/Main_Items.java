package com.selbeto.EXC.Entities;

/**
 * A menu tile: its title and the drawable resource id of its icon.
 */
public class Main_Items {

    private String name;
    /**
     * The resource id is kept as given; nothing here checks that it names a drawable.
     */
    private int image;

    public Main_Items(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
