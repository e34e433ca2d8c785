/*
 * Gson maps the JSON fields "iv" and "response" onto this class, and @Keep keeps it intact under
 * code shrinking so reflection-based mapping still finds the fields.
 */
package com.zenneto.tbl.Network;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class GeneralResponseBody {

    @SerializedName("iv")
    @Expose
    private String iv;

    @SerializedName("response")
    @Expose
    private String response;

    public String getIv() {
        return iv;
    }

    public String getResponse() {
        return response;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
