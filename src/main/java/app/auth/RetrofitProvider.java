/*
 * Lazily builds one shared Retrofit instance for the configured base URL, using a lenient Gson
 * converter and the OkHttp client that CustomTrust creates from a context.
 */
package app.auth;

import android.content.Context;

import com.zenneto.tbl.Network.CustomTrust;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.config.AppConfig;

public abstract class RetrofitProvider {

    private static Retrofit retrofit = null;

    public static synchronized Retrofit getRetrofit(Context context) {

        // Built on the first call and reused afterwards, so later contexts are ignored.
        // synchronized stops two threads from each building an instance.
        if (retrofit == null) {

            Gson gson = new GsonBuilder().setLenient().create();

            OkHttpClient client = new CustomTrust(context).getClient();


            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
