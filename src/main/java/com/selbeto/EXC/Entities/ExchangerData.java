/*
 * One row of a generic id and name list that Gson fills. Callers read the row through getters
 * only, and it also carries a second id and name under the Extra keys.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a DataResponse list.
 */
public class ExchangerData {

    @SerializedName("Id")
    private long id;

    @SerializedName("Name")
    private String name;

    /**
     * 0 and null when the row has no ExtraId or ExtraName key.
     */
    @SerializedName("ExtraId")
    private long extraId;

    @SerializedName("ExtraName")
    private String extraName;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getExtraId() {
        return extraId;
    }

    public String getExtraName() {
        return extraName;
    }
}
