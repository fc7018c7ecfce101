package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * A server method call carried in the request envelope under "Method": its name and arguments.
 */
public class MethodInfo {

    @SerializedName("Name")
    private String name;

    @SerializedName("Args")
    private Object[] args;

    /**
     * The array is stored as passed, so later changes to it show in the JSON. No arguments give
     * "Args":[], and a bare null argument leaves args null.
     */
    public MethodInfo(String name, Object... args) {
        this.name = name;
        this.args = args;
    }
}
