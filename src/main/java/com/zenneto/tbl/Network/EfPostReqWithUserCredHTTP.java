/*
 * Sends a POST request on a background thread carrying two encrypted payloads, then reports the
 * decrypted reply to the caller on the thread that created this object. The outer payload holds
 * the stored account id and device identifier and is encrypted with AppConfig.apiKey. The inner
 * payload holds account ids, the saved token and the caller's parameters, and is encrypted with a
 * key computed by KeyExchange from two stored values. PostForReqData starts the PostData worker,
 * which picks a result object from the reply by route name or URL, stores the returned TOKEN, and
 * fills the status, warning and reason fields that the posted UI runnable then reads. The
 * "buttonAction" preference is "0" while a request runs and "1" after it ends.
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

import app.config.AppConfig;

import com.zenneto.tbl.AccountCardDetails;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.AppDataCache;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EfPostReqWithUserCredHTTP {

	private Context context;
	/**
	 * Written by the worker thread and read afterwards by the runnable posted to handler, so
	 * results pass between threads through these fields.
	 */
	private String url, result, decryptedData, transactionStatus, encryptionKey, errorReason, warning, successResponse;
	private String message;
	private InputStream is;
	List<NameValuePair> postParameters;
	/**
	 * A Handler created without a Looper binds to the constructing thread, so this object must be
	 * built on a thread with a Looper, normally the UI thread, for the posted callbacks to run.
	 */
	private Handler handler = new Handler();
	private AppDataCache database;
	private EfPostResponse response;
	ArrayList<AccountDetails> tempGeneralList;
	PreferenceStore preferenceStore;
	private String routeName;

	KeyExchange keyExchange;
	CryptoHelper cryptoHelper;
	HttpClient htttpsClients;
	private static final String ENCODING = "iso-8859-1";
	DialogHelper alert = new DialogHelper();

	/**
	 * The account entries are read once here, and the worker later uses entry 0; an empty list
	 * makes get(0) throw, which ends in the Exception path.
	 */
	public EfPostReqWithUserCredHTTP(Context context, String routeName) {

		this.context = context;
		this.routeName = routeName;
		database = AppDataCache.getInstance();
		tempGeneralList = database.getAccountEntries();
		preferenceStore = new PreferenceStore(context);
		cryptoHelper = new CryptoHelper();
		keyExchange = new KeyExchange();
		htttpsClients = new HttpClient();
	}

	public void PostForReqData(String url, List<NameValuePair> postParameters, EfPostResponse response) {

		if (url.contains("}")) {
			this.url = url.split("\\}")[1];
			part = url.split("\\}")[0];
		} else {
			this.url = url;
			part = "";
		}

		this.postParameters = postParameters;
		Thread t = new Thread(new PostData());
		t.start();
		this.response = response;

		response.showProgressbar();

	}

    /**
     * When routeName is empty, a non-empty part names the JSON array to read from the decrypted
     * reply; an empty part means the last URL path segment is used instead.
     */
    String part = "";

	/**
	 * showProgressbar runs on the caller's thread inside PostForReqData, while the other three
	 * callbacks run through handler after the worker finishes.
	 */
	public interface EfPostResponse {
		void getResponse(String response);

		void getErrorResponse(String warning, String errorReason);

		void showProgressbar();

		void hideProgressbar();
	}

	private class PostData implements Runnable {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {

					// Posted rather than set directly, so the flag is written on the handler's
					// thread.
					preferenceStore.putString("buttonAction", "0");
				}
			});

			try {

				// *********************************GETTING RESPONSE FROM SERVER
				// STARTS***********************************************

				List<NameValuePair> postFinalParamsOut = new ArrayList<NameValuePair>(20);
				// These two values form the outer payload, encrypted below with the fixed
				// application key.
				NameValuePair postParamsC0 = new BasicNameValuePair("ebl_sky_id_out",
						tempGeneralList.get(0).getEblSkyId());
				NameValuePair postParamsC1 = new BasicNameValuePair("imei_no_out",
						preferenceStore.getString("identifier"));
				postFinalParamsOut.add(postParamsC0);
				postFinalParamsOut.add(postParamsC1);

				List<NameValuePair> postFinalParamsIn = new ArrayList<NameValuePair>(20);
				NameValuePair postParams0 = new BasicNameValuePair("cf_id",
						tempGeneralList.get(0).getCfId());
				NameValuePair postParams1 = new BasicNameValuePair("sky_id",
						tempGeneralList.get(0).getSkyId());
				NameValuePair postParams2 = new BasicNameValuePair("ebl_sky_id",
						tempGeneralList.get(0).getEblSkyId());
				NameValuePair postParams3 = new BasicNameValuePair("token",
						preferenceStore.getString("token"));
				NameValuePair postParams4 = new BasicNameValuePair("imei_no",
						preferenceStore.getString("identifier"));

				postFinalParamsIn.add(postParams0);
				postFinalParamsIn.add(postParams1);
				postFinalParamsIn.add(postParams2);
				postFinalParamsIn.add(postParams3);
				postFinalParamsIn.add(postParams4);
				// Caller parameters follow the five fixed credential entries inside the inner
				// payload.
				postFinalParamsIn.addAll(postParameters);
				List<NameValuePair> finalparamList = new ArrayList<NameValuePair>(20);

				// Each payload gets a fresh IV, and its encoded form is read right after
				// generation so it is sent beside that payload as iv_out or iv_in.
				IvParameterSpec ivCBCOut = cryptoHelper.generateIv();
				String ivOut = cryptoHelper.getEncodedIv();
				String postParamsOut = cryptoHelper.encryptParams(
						postFinalParamsOut, AppConfig.apiKey, ivCBCOut);
				finalparamList.add(new BasicNameValuePair("post_data_out", postParamsOut));
				finalparamList.add(new BasicNameValuePair("iv_out", ivOut));

				IvParameterSpec ivCBC = cryptoHelper.generateIv();
				String iv = cryptoHelper.getEncodedIv();
				String dha_key = preferenceStore.getString("dh_a_value");
				String dhb_key = preferenceStore.getString("dh_b_value");
				// Kept in a field because the same derived key decrypts the server reply further
				// down.
				encryptionKey = keyExchange.computeSharedKey(AppConfig.keyBlob,
						dhb_key, dha_key);
				String postParams = cryptoHelper.encryptParams(
						postFinalParamsIn, encryptionKey, ivCBC);
				finalparamList.add(new BasicNameValuePair("post_data_in", postParams));
				finalparamList.add(new BasicNameValuePair("iv_in", iv));

				java.net.URL url1 = null;

				// Uses this.url, which no longer has any "part}" prefix.
				url1 = new URL(url);

				is = htttpsClients.postForm(context, url1, finalparamList);

				// ***********************************GETTING RESPONSE FROM SERVER
				// ENDS*************************************************

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, ENCODING), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so a multi-line body is joined into one string
				// before JSON parsing.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				is.close();

				String finalResponse = sb.toString();

				// fails for URLs that are not valid URIs
				url1.toURI();


				//********************************************** DECRYPTION STARTS ***************************************
				JSONObject fullResObj = new JSONObject(finalResponse);
				String response = fullResObj.getString("response");
				String responseiv = fullResObj.getString("iv");
				IvParameterSpec ivCBCIn = cryptoHelper.ivFromString(
						responseiv);
				decryptedData = cryptoHelper.decrypt(
						response, encryptionKey, ivCBCIn);

				//********************************************** DECRYPTION ENDS *****************************************
				JSONObject decryptedJson = new JSONObject(decryptedData);

				// A named route takes priority over URL-based lookup: "bankingRequest" is read as
				// a single object, and any other route as the first element of an array of that
				// name.
				if (routeName.length() > 0) {
					JSONObject root;
					if (routeName.equals("bankingRequest")) {
						root = decryptedJson.getJSONObject(routeName);
					} else {
						root = decryptedJson.getJSONArray(routeName).getJSONObject(0);
					}

					// Only "Y" counts as success; any other value reads WARNING and REASON, and
					// getString throws if one of them is missing.
					transactionStatus = root.getString("ISSUCCESS");
					if (transactionStatus.equals("Y")) {
						String spToken = root.getString("TOKEN");
						preferenceStore.putString("token", spToken);

						if (routeName.equals("bankingRequest")) {
							// For bankingRequest only the reference number goes back to the
							// caller, not the whole object.
							successResponse = root.getString("referenceNo");
						} else
							successResponse = root.toString();


					} else {
						String spToken = root.getString("TOKEN");
						preferenceStore.putString("token", spToken);
						warning = root.getString("WARNING");
						errorReason = root.getString("REASON");

						// These three reason codes are handled later by the forced logout dialog
						// instead of being passed to getErrorResponse.
						if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {

						} else {
							String spTk = root.getString("TOKEN");
							preferenceStore.putString("token", spTk);
						}

					}


					// An empty result marks normal completion, so the UI runnable checks
					// transactionStatus instead of taking the failure path.
					result = "";
				} else {
					String[] urlSplit = url.split("/");
					JSONObject root;
					if (part.length() == 0)
						root = decryptedJson.getJSONArray(urlSplit[urlSplit.length - 1].toLowerCase()).getJSONObject(0);
					else
						root = decryptedJson.getJSONArray(part).getJSONObject(0);

					transactionStatus = root.getString("ISSUCCESS");
					if (transactionStatus.equals("Y")) {
						// A successful logout returns the root object without reading or storing a
						// TOKEN.
						if (urlSplit[urlSplit.length - 1].toLowerCase().equals("logout"))
							successResponse = root.toString();
						else {
							String spToken = root.getString("TOKEN");
							preferenceStore.putString("token", spToken);

							// The listed payment routes, and any reply lacking DATA, return the
							// root itself, except that topup, desco and dpdc payments return only
							// the REFERENCE string.
							if (urlSplit[urlSplit.length - 1].toLowerCase().equals("get_utility_payment_history") ||
									urlSplit[urlSplit.length - 1].toLowerCase().equals("bkash_fund_transfer") ||
									urlSplit[urlSplit.length - 1].toLowerCase().equals("topup_payment") ||
									urlSplit[urlSplit.length - 1].toLowerCase().equals("desco_payment") ||
									urlSplit[urlSplit.length - 1].toLowerCase().equals("dpdc_payment") ||
									!root.has("DATA")) {

								if (urlSplit[urlSplit.length - 1].toLowerCase().equals("topup_payment") ||
										urlSplit[urlSplit.length - 1].toLowerCase().equals("desco_payment") ||
										urlSplit[urlSplit.length - 1].toLowerCase().equals("dpdc_payment"))
									successResponse = root.getString("REFERENCE");
								else
									successResponse = root.toString();
							} else {
								// DATA may be an object or an array; an object is returned alone,
								// except that an AccountCardDetails screen receives the whole
								// root.
								JSONObject jsonObject = root.optJSONObject("DATA");

								if (jsonObject != null) {
									successResponse = jsonObject.toString();

									if (context instanceof AccountCardDetails) {
										successResponse = root.toString();
									}

								} else {
									JSONArray jsonArray = root.optJSONArray("DATA");
									successResponse = jsonArray.toString();
								}

							}
						}

					} else {
						String spToken = root.getString("TOKEN");
						preferenceStore.putString("token", spToken);
						warning = root.getString("WARNING");
						errorReason = root.getString("REASON");

						if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {

						} else {
							String spTk = root.getString("TOKEN");
							preferenceStore.putString("token", spTk);
						}

					}


					result = "";
				}
			} catch (Exception e) {

				// Network, crypto, JSON and index errors all end here, and the UI runnable then
				// clears cached data and redirects.
				result = "Exception";

			}

			// Runs on handler's thread, so dialogs, activity starts and caller callbacks happen
			// off the worker thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					response.hideProgressbar();
					preferenceStore.putString("buttonAction", "1");
					// On failure the cache is cleared and a non-cancelable alert sends the user to
					// EBLSKYActivity.
					if (result.equals("Exception")) {
						database.clearAll();
						alert.showAlertAndRedirect(context,
								context.getString(R.string.negotiationFailedTitle), context.getString(R.string.pleaseTryAgain),
								"OK", false, EBLSKYActivity.class);
					} else {

						if (transactionStatus.equals("Y")) {

							response.getResponse(successResponse);

						} else {
							// These codes show a non-cancelable dialog with the server warning;
							// its only button clears the cache and opens EBLSKYActivity with
							// loginModule "01".
							if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setTitle("Attention!");
								builder.setIcon(R.drawable.ic_error_outline_black_24dp);
								builder.setMessage(warning
								)
										.setCancelable(false)
										.setPositiveButton(
												"Logout",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog, int id) {

														database.clearAll();

														Bundle b = new Bundle();
														b.putString("loginModule",
																"01");
														final Intent i = new Intent(
																context,
																EBLSKYActivity.class);
														i.putExtras(b);
														context.startActivity(i);
													}
												});
								AlertDialog logoutAlert = builder.create();
								logoutAlert.show();
							} else {
								// Every other failure code goes back to the caller together with
								// the server warning text.
								response.getErrorResponse(warning, errorReason);
							}
						}

					}
				}
			});
		}

	}

}
