/*
 * Gson target for a response whose "news" key holds a list of news events.
 */
package com.zenneto.tbl.others;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NewsEventDataModel {

    @SerializedName("news")
    @Expose
    private List<NewsEvent> news = null;

    public List<NewsEvent> getNews() {
        return news;
    }
}
