/*
 * Sends an authenticated, encrypted POST through Retrofit and hands the decrypted reply to a
 * caller-supplied EfPostResponse. A request method splits an optional "part}path" URL, checks that
 * cached account entries exist or that the context is EBLSKYActivity, shows progress and calls
 * postData. postData encrypts the stored user ID and identifier with AppConfig.apiKey, and the
 * session fields plus the caller's parameters with a key derived from stored dh values, then
 * enqueues the call. The callback decrypts the reply with that same key, and performRestTask picks
 * the reply object by routeName, URL part or last path segment, saves the returned token and
 * reports success, error or logout.
 */
package com.zenneto.tbl.Network;

import data.AccountDetails;
import storage.PreferenceStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.RetrofitProvider;
import app.config.AppConfig;

import com.zenneto.tbl.AccountCardDetails;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EfPostReqWithUserCredRetrofit {

	private Context mContext;
	/**
	 * State shared between a send and its callback: mUrl and part come from the URL split,
	 * encryption_key is kept so onResponse can decrypt with the same key, and the other strings
	 * carry performRestTask's outcome to its dispatch step.
	 */
	private String mUrl,Result, transactionStatus,successResponse,warning,errorReason,routeName,part,decryptedResponse,encryption_key;

	List<NameValuePair> mPostParameterList ;
	private EfPostResponse mResponse;
	ArrayList<AccountDetails> tempGeneralList = new ArrayList<>();
	DialogHelper alert = new DialogHelper();
	/**
	 * Counts sends started since the last reset; PostForReqData sends only when the count reaches
	 * 1, and resetBtn sets it back to 0 after a reply.
	 */
	private int btnClicked=0;

	PreferenceStore storePreference;
	CryptoHelper cryptoHelper;
	KeyExchange dhalgorithm;
	HttpClient htttpsClients;
	ApiService apiService;
	private AppDataCache database;

	/**
	 * route_name, when non-empty, names the reply key performRestTask reads instead of one taken
	 * from the URL; exceptions while building the helpers are caught and not reported.
	 */
	public EfPostReqWithUserCredRetrofit(Context context, String route_name) {
		part="";
		mContext = context;
		routeName=route_name;

		try{
			database = AppDataCache.getInstance();
			tempGeneralList = database.getAccountEntries();
			storePreference = new PreferenceStore(mContext);
			cryptoHelper = new CryptoHelper();
			dhalgorithm = new KeyExchange();
			htttpsClients = new HttpClient();
			apiService =  RetrofitProvider.getRetrofit(mContext).create(ApiService.class);
		}catch (Exception ex){
			ex.toString();
		}
	}

	public void PostForReqData(String url,List<NameValuePair> nameValuePairs, final EfPostResponse postResponse) {

		// A URL of the form "part}path" is split at the brace, e.g. "passwordChange}api/change"
		// gives part "passwordChange" and mUrl "api/change"; without a brace part is empty and
		// performRestTask falls back to the last path segment.
		if (url.contains("}")) {
			mUrl = url.split("\\}")[1];
			part = url.split("\\}")[0];
		} else {
			part="";
			mUrl = url;
		}
		mPostParameterList = nameValuePairs;

        if(mContext != null) {
            // With no cached account entry outside EBLSKYActivity, the cache is cleared and an
            // alert redirects to EBLSKYActivity instead of sending.
            if (!tempGeneralList.isEmpty() || mContext instanceof EBLSKYActivity) {
                mResponse = postResponse;
                postResponse.showProgressbar();
                // buttonAction is "0" while a request runs and is set back to "1" in both callback
                // paths.
                storePreference.putString("buttonAction", "0");
                btnClicked++;
                new StringBuilder().append(btnClicked).append(" ");
                // Only the first call since the last reset sends; later calls before resetBtn runs
                // raise the count but send nothing.
                if(btnClicked==1){
                    postData();
                }
            } else {
                database.clearAll();
                alert.showAlertAndRedirect(mContext, mContext.getResources().getString(R.string.soryForinconvenienize), mContext.getResources().getString(R.string.appClose), "OK", false, EBLSKYActivity.class);
            }
        }
	}
	/**
	 * Same steps as PostForReqData, except that each accepted call reaches postData whatever the
	 * value of btnClicked.
	 */
	public void PostCreditCardListData(String url, List<NameValuePair> nameValuePairs, final EfPostResponse postResponse) {

		if (url.contains("}")) {
			mUrl = url.split("\\}")[1];
			part = url.split("\\}")[0];
		} else {
			part="";
			mUrl = url;
		}
		mPostParameterList = nameValuePairs;

		if(mContext != null) {
			if (!tempGeneralList.isEmpty() || mContext instanceof EBLSKYActivity) {
				mResponse = postResponse;
				postResponse.showProgressbar();
				storePreference.putString("buttonAction", "0");
				btnClicked++;
				new StringBuilder().append(btnClicked).append(" ");
				postData();

			} else {
				database.clearAll();
				alert.showAlertAndRedirect(mContext, mContext.getResources().getString(R.string.soryForinconvenienize), mContext.getResources().getString(R.string.appClose), "OK", false, EBLSKYActivity.class);
			}
		}
	}

	/**
	 * Each list is encrypted with its own fresh IV, and both ciphertexts and both encoded IVs go
	 * to apiService.getData for mUrl.
	 */
	void postData() {

		new StringBuilder().append(btnClicked).append("  ");

		List<NameValuePair> passwordNameValuePairs = new ArrayList<NameValuePair >(20);
		passwordNameValuePairs.add(new BasicNameValuePair("ebl_sky_id_out", storePreference.getString("userId")));
		passwordNameValuePairs.add(new BasicNameValuePair("imei_no_out", storePreference.getString("identifier")));

		List<NameValuePair> tempNameValuePairs = new ArrayList<NameValuePair >(20);
		// Uses only the first cached account entry, so tempGeneralList must hold at least one
		// entry here.
		tempNameValuePairs.add(new BasicNameValuePair("cf_id", tempGeneralList.get(0).getCfId()));
		tempNameValuePairs.add(new BasicNameValuePair("sky_id", tempGeneralList.get(0).getSkyId()));
		tempNameValuePairs.add(new BasicNameValuePair("ebl_sky_id", tempGeneralList.get(0).getEblSkyId()));
		tempNameValuePairs.add(new BasicNameValuePair("token", storePreference.getString("token")));
		tempNameValuePairs.add(new BasicNameValuePair("imei_no", storePreference.getString("identifier")));
		tempNameValuePairs.add(new BasicNameValuePair("os_code", "01"));
		tempNameValuePairs.add(new BasicNameValuePair("loginId", tempGeneralList.get(0).getLoginId()));
		tempNameValuePairs.addAll(mPostParameterList);

		List<NameValuePair> reqParam = new ArrayList<NameValuePair>(20);

		String dataIn = null;
		String dataOut = null;
		String ivIn = null;
		String ivOut = null;

		try {
			IvParameterSpec ivParameterSpecInput = cryptoHelper.generateIv();
			// Each encoded IV is read directly after its generateIv call and before the next one,
			// pairing ivIn with dataIn and ivOut with dataOut.
			ivIn = cryptoHelper.getEncodedIv();
			dataIn = cryptoHelper.encryptParams(passwordNameValuePairs, AppConfig.apiKey, ivParameterSpecInput);

			IvParameterSpec ivParameterSpecOutput = cryptoHelper.generateIv();
			ivOut = cryptoHelper.getEncodedIv();
			String dh_a_value = storePreference.getString("dh_a_value");
			String dh_b_value = storePreference.getString("dh_b_value");

			// The key comes from AppConfig.keyBlob and the stored dh_b_value and dh_a_value, and
			// is kept in a field because onResponse decrypts the reply with it.
			encryption_key = dhalgorithm.computeSharedKey(AppConfig.keyBlob, dh_b_value, dh_a_value);
            dataOut = cryptoHelper.encryptParams(tempNameValuePairs, encryption_key, ivParameterSpecOutput);
			
		} catch (Exception e) {
            e.toString();
            e.printStackTrace();
		}
		apiService.getData(mUrl, dataOut, dataIn, ivOut, ivIn).enqueue(new Callback<GeneralResponseBody>() {
			@Override
			public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
				// resetBtn allows the next PostForReqData send 200 ms after any reply.
				resetBtn();
				mResponse.hideProgressbar();
				if (response.isSuccessful()) {
					try {
						// The body carries ciphertext and its IV; any exception in decrypting or
						// handling it clears the cache and asks the caller to log out.
						String responsePayload = response.body().getResponse();
						String ivPayload = response.body().getIv();
						IvParameterSpec ivParameterSpecInput2 = cryptoHelper.ivFromString(ivPayload);
						decryptedResponse = cryptoHelper.decrypt(responsePayload, encryption_key, ivParameterSpecInput2);
						performRestTask();

					} catch (Exception e) {
                        e.toString();
						database.clearAll();
						mResponse.needToLogOut();
					}
				} else {
					// A non-successful HTTP status is treated like a failure: cache cleared and
					// logout requested.
					response.errorBody().toString();
					database.clearAll();
					mResponse.needToLogOut();
				}
				storePreference.putString("buttonAction", "1");
			}
			@Override
			public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                t.toString();
				resetBtn();
				mResponse.hideProgressbar();
				storePreference.putString("buttonAction", "1");
				database.clearAll();
				mResponse.needToLogOut();
			}
		});
	}

	/**
	 * Parses decryptedResponse and picks one reply object: with a routeName, either the object
	 * under "bankingRequest" or the first element of the array named by routeName; without one,
	 * the first element of the array named by part or, when part is empty, by the lowercased last
	 * URL segment.
	 */
	void performRestTask() {

		try{
			JSONObject object = new JSONObject(decryptedResponse);
			if (routeName.length() > 0) {
				JSONObject jsonObject;
				JSONArray tempJsonArray;
				if(routeName.equals("bankingRequest")){
					jsonObject = object.getJSONObject(routeName);
				}else{
					tempJsonArray = object.getJSONArray(routeName);
					jsonObject = tempJsonArray.getJSONObject(0);
				}

				// A missing ISSUCCESS, or a missing TOKEN or other key where it is read, throws
				// and ends in logout through the Exception result.
				transactionStatus = jsonObject.getString("ISSUCCESS");
				if (transactionStatus.equals("Y")) {

					String token = jsonObject.getString("TOKEN");
					storePreference.putString("token", token);

					if(routeName.equals("bankingRequest")){
						successResponse = jsonObject.getString("referenceNo");
					}else{
						successResponse = jsonObject.toString();
					}
				} else {
					String token = jsonObject.getString("TOKEN");
					storePreference.putString("token", token);
					warning = jsonObject.getString("WARNING");
					errorReason = jsonObject.getString("REASON");
					if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {
					} else {
						String currentToken = jsonObject.getString("TOKEN");
						storePreference.putString("token", currentToken);
					}
				}
				Result="";

			} else {
				// For a URL ending "api/Get_Balance" the segment is "get_balance", so the reply
				// must hold an array under that key.
				String mUr[] = mUrl.split("/");
				JSONObject jsonObject;
				JSONArray tempJsonArray;

				if(part.length() == 0){
					tempJsonArray = object.getJSONArray(mUr[mUr.length-1].toLowerCase());
				}else {
					tempJsonArray = object.getJSONArray(part);
				}
				jsonObject = tempJsonArray.getJSONObject(0);
				transactionStatus = jsonObject.getString("ISSUCCESS");

				if (transactionStatus.equals("Y")) {

					// A logout reply returns the whole object and stores no token.
					if(mUr[mUr.length-1].toLowerCase().equals("logout")){
						successResponse = jsonObject.toString();
					}else {
						String token = jsonObject.getString("TOKEN");
						storePreference.putString("token", token);

						// Topup, desco, dpdc and astha payments return only REFERENCE; the other
						// routes listed here, and any reply without DATA, return the whole object.
						if (mUr[mUr.length - 1].toLowerCase().equals("get_utility_payment_history") ||
								mUr[mUr.length - 1].toLowerCase().equals("tap_transfer")
								|| mUr[mUr.length - 1].toLowerCase().equals("bkash_fund_transfer")
								|| mUr[mUr.length - 1].toLowerCase().equals("topup_payment")
								|| mUr[mUr.length - 1].toLowerCase().equals("desco_payment")
								|| mUr[mUr.length - 1].toLowerCase().equals("dpdc_payment")
								|| !jsonObject.has("DATA")
								|| mUr[mUr.length - 1].toLowerCase().equals("astha_payment")) {
							if (mUr[mUr.length - 1].toLowerCase().equals("topup_payment")
									|| mUr[mUr.length - 1].toLowerCase().equals("desco_payment")
									|| mUr[mUr.length - 1].toLowerCase().equals("dpdc_payment")
									|| mUr[mUr.length - 1].toLowerCase().equals("astha_payment")) {
								successResponse = jsonObject.getString("REFERENCE");
							} else {
								successResponse = jsonObject.toString();
							}
						} else {
							// DATA may be an object or an array; an object is returned alone
							// unless the context is AccountCardDetails, which gets the whole reply
							// object.
							JSONObject dataObject = jsonObject.optJSONObject("DATA");
							if (dataObject != null) {
								successResponse = dataObject.toString();
								if (mContext instanceof AccountCardDetails) {
									successResponse = jsonObject.toString();
								}
							} else {
								JSONArray jsonArray = jsonObject.optJSONArray("DATA");
								successResponse = jsonArray.toString();
							}
						}
					}
				} else {
					if (part.equals("passwordChange")) {
						warning = jsonObject.getString("WARNING");
						errorReason = jsonObject.getString("REASON");
						String token = jsonObject.getString("TOKEN");
						storePreference.putString("token", token);
					} else {
						String token = jsonObject.getString("TOKEN");
						storePreference.putString("token", token);
						warning = jsonObject.getString("WARNING");
						errorReason = jsonObject.getString("REASON");
						if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {

						} else {
							String currentToken = jsonObject.getString("TOKEN");
							storePreference.putString("token", currentToken);
						}
					}
				}
				Result="";
			}

		}catch(Exception ex){
			ex.toString();
			Result="Exception";
		}

		// A parse failure leads to logout, success passes successResponse to getResponse, and any
		// other reason than the three codes below goes to getErrorResponse.
		if(Result.equals("Exception")){
			database.clearAll();
			mResponse.needToLogOut();
		}else if (transactionStatus.equals("Y")) {

			mResponse.getResponse(successResponse);

		}else if(errorReason.equals("C0001")||errorReason.equals("C0006") || errorReason.equals("C0007")){

			// For these reasons a non-cancelable dialog shows the warning, and its Logout button
			// clears the cache and starts EBLSKYActivity with loginModule "01".
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Attention!");
			builder.setIcon(R.drawable.error_icon);
			builder.setMessage(warning).setCancelable(
					false).setPositiveButton("Logout",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							database.clearAll();

							Bundle b = new Bundle();
							b.putString("loginModule", "01");
							Intent mainIntent = new Intent(mContext,
									EBLSKYActivity.class);
							// NEW_TASK with CLEAR_TASK drops the existing activity stack before
							// EBLSKYActivity starts.
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							mainIntent.putExtras(b);
							mContext.startActivity(mainIntent);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			mResponse.getErrorResponse(warning,errorReason);
		}
	}

	/**
	 * showProgressbar is called before sending and hideProgressbar on every reply or failure;
	 * results arrive through getResponse, getErrorResponse or needToLogOut.
	 */
	public interface EfPostResponse {
		abstract void getResponse(String response);
		abstract void getErrorResponse(String warning,String reason);
		abstract void showProgressbar();
		abstract void hideProgressbar();
		abstract void needToLogOut();
	}

	/**
	 * The Handler binds to the calling thread's Looper, so btnClicked is zeroed on that thread 200
	 * ms later.
	 */
	void resetBtn(){
		Handler  handler = new Handler();
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				btnClicked = 0;
			}
		};
		handler.postDelayed(r, 200);
	}

}
