/*
 * Holds a request body for Gson, mapping four string fields, filled only through setters, to the
 * JSON keys post_data_in, post_data_out, iv_in and iv_out.
 */
package com.zenneto.tbl.Network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeneralReqBody {

    /**
     * SerializedName fixes the JSON key, so renaming a Java field leaves the wire format
     * unchanged.
     */
    @SerializedName("post_data_in")
    @Expose
    private String dataIn;

    @SerializedName("post_data_out")
    @Expose
    private String dataOut;

    @SerializedName("iv_in")
    @Expose
    private String ivIn;

    @SerializedName("iv_out")
    @Expose
    private String ivOut;

    public void setDataIn(String dataIn) {
        this.dataIn = dataIn;
    }

    public void setDataOut(String dataOut) {
        this.dataOut = dataOut;
    }

    public void setIvIn(String ivIn) {
        this.ivIn = ivIn;
    }

    public void setIvOut(String ivOut) {
        this.ivOut = ivOut;
    }
}
