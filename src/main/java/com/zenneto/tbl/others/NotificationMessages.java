/*
 * One notification message as Gson reads it: headline, creation time and body, each kept as the
 * raw JSON string.
 */
package com.zenneto.tbl.others;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class NotificationMessages {

    @SerializedName("headLine")
    @Expose
    private String headLine;
    @SerializedName("creationDtTm")
    @Expose
    private String creationDtTm;
    @SerializedName("body")
    @Expose
    private String body;

    public String getBody() { return body; }

    public String getCreationDtTm() { return creationDtTm; }

    public String getHeadLine() { return headLine; }
}
