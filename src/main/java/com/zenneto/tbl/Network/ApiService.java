package com.zenneto.tbl.Network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.zenneto.tbl.banking.servicerequest.BranchListModel;

/**
 * The bank server's calls (relative to AppConfig.baseUrl). Each posts the form fields of its encryption layers
 * (see crypto.CryptoHelper): post_data_out / iv_out under AppConfig.apiKey, post_data_in / iv_in under the key
 * exchanged at login. Each answers {iv, response}, the response encrypted the same way.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("api_key_exchange/keyExchange")
    Call<GeneralResponseBody> getKeyExchangeData(@Field("post_data_out") String dataOut, @Field("iv_out") String ivOut);

    @FormUrlEncoded
    @POST
    Call<GeneralResponseBody> getData(@Url String url, @Field("post_data_in") String dataIn, @Field("post_data_out") String dataOut,
                                      @Field("iv_in") String ivIn, @Field("iv_out") String ivOut);

    @FormUrlEncoded
    @POST
    Call<GeneralResponseBody> getOuterData(@Url String url, @Field("post_data_out") String dataOut, @Field("iv_out") String ivOut);

    /** The bank's branches, a plain GET (card request, DPS). */
    @GET("api/get_branch_list")
    Call<BranchListModel> getAllBranches();
}
