/*
 * Holds one news item, its headline, details and publish date as strings, which Gson fills from
 * JSON keys that match the field names. The class has no setters. NewsNotification shows the date
 * and headline in its list and loads the details into a WebView as HTML.
 */
package com.zenneto.tbl.others;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class NewsEvent {

    @SerializedName("newsEventsHeadline")
    @Expose
    private String newsEventsHeadline;
    @SerializedName("newsEventsDetails")
    @Expose
    private String newsEventsDetails;
    @SerializedName("publishDate")
    @Expose
    private String publishDate;

    public NewsEvent(String newsEventsHeadline,String newsEventsDetails,String publishDate) {
        this.newsEventsHeadline=newsEventsHeadline;
        this.newsEventsDetails=newsEventsDetails;
        this.publishDate=publishDate;
    }

    public String getNewsEventsDetails() { return newsEventsDetails; }

    public String getNewsEventsHeadline() {
        return newsEventsHeadline;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
