/*
 * Declares two Retrofit GET calls, both sending "Connection: close"; their relative paths resolve
 * against the creating Retrofit instance's base URL, returning news events or sky_id-filtered
 * notification messages.
 */
package com.zenneto.tbl.others;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@Keep
public interface RetrofitInterfaceNewsEvent
{
        @GET("api/getNewsEvents")
        @Headers("Connection: close")
        Call<NewsEventDataModel> getNewsEventList();

        @GET("api_my_message/readMessage")
        @Headers("Connection: close")
        Call<NotificatonDataModel> getNotificationList(@Query("sky_id") String skyId);

}
