/*
 * Gson reads a reply's "DataList" key into this wrapper, turning each element into an
 * ExchangerData.
 */
package com.selbeto.EXC.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of GetDataList / GetCustomDataList: {"DataList":[...]}.
 */
public class DataResponse {

    @SerializedName("DataList")
    private List<ExchangerData> dataList;

    /**
     * Null if the reply had no "DataList" key.
     */
    public List<ExchangerData> getDataList() {
        return dataList;
    }
}
