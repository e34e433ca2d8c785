/*
 * Retrofit call that fetches location data as an untyped Object, closing the connection
 * afterwards.
 */
package com.zenneto.tbl.BillsPay;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface LocationApiInterface {
    @Headers("Connection: close")
    @GET("utility_bill/dpdc_location")
    Call<Object> getLocations();
}
