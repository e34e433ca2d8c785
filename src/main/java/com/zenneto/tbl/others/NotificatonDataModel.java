/*
 * Gson target for the notification response, whose "myMessage" key holds a list of notification
 * messages.
 */
package com.zenneto.tbl.others;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NotificatonDataModel {

    @SerializedName("myMessage")
    @Expose
    private List<NotificationMessages> myMessage = null;

    public List<NotificationMessages> getMyMessage() {
        return myMessage;
    }
}
