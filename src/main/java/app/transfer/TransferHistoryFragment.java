/*
 * Shows a paged list of past transactions in three modes: transfers, bill payments and QR
 * payments. Three tab views choose the mode, and a spinner picks the transaction type within it. A
 * spinner choice resets offset and the adapter, then calls loadHistory for the first five rows,
 * and the load-more text calls it again at the current offset. loadHistory posts the mode's key,
 * the type string, offset and limit to an endpoint. Its callback parses the JSON reply into
 * PlaceRecord rows and passes them to updateList, which appends them, moves offset on by five and
 * shows or hides load-more. The listeners and the callback share the mode flags, offset,
 * totalCount and the items buffer, so each reply is parsed under whatever mode is set when it
 * arrives.
 */
package app.transfer;

import app.config.AppConfig;
import app.config.ReceiptFragment;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import adapters2.StringSpinnerAdapter;
import O.PlaceRecord;

import N.TransactionAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MainActivity, because every spinner rebuild casts getActivity() to
 * it to call setSpinnerHeight.
 */
public class TransferHistoryFragment extends Fragment {

    ArrayList accountList = new ArrayList();
    /**
     * Holds the last parsed reply and is reassigned on every successful response.
     */
    JSONObject response;
    String url;
    TransactionAdapter adapter;

    DialogHelper alertHelper;
    ReceiptFragment internetDialog;
    EfPostReqWithUserCredRetrofit postRequest;
    TextView emptyText, tabTransfer, tabBill, tabQr, loadMoreText, totalText;
    Spinner typeSpinner;
    /**
     * Holds the spinner labels for the current mode. Index 0 is a prompt that loads nothing.
     * Indexes 1 to 6 map to type strings in both the spinner listener and the load-more listener,
     * so both mappings must stay in step with this array.
     */
    String[] spinnerItems;
    /**
     * Request parameters, cleared and refilled on each loadHistory call, so it holds exactly the
     * three pairs of the latest request.
     */
    List params = new ArrayList(20);
    ConnectionHelper networkChecker;
    ProgressBar progressBar;
    ImageView loadingIcon;
    /**
     * Holds only the rows of the latest page: each response clears it before parsing, then
     * updateList passes it to the adapter.
     */
    ArrayList<PlaceRecord> items = new ArrayList<>();
    /**
     * listSize is the length of the latest page's array. totalCount is the server's TOTAL; it
     * keeps its earlier value when a reply omits TOTAL or sends null, and it is compared with the
     * adapter's item count to show or hide load-more.
     */
    int listSize, totalCount = 0;

    /**
     * Row index where the next page starts; it is reset to 0 on each spinner selection and
     * advanced by five in updateList after every parsed page.
     */
    int offset = 0;
    RecyclerView recyclerView;
    CardView cardView;
    /**
     * Mode flags: both false means transfer mode, which matches the spinner items set up in
     * onCreateView. Each tab listener sets at most one of them true.
     */
    Boolean isUtility = false, isQrPayment = false;

    /**
     * Fragments need a public no-argument constructor; this one only builds the dialog helper used
     * for error alerts.
     */
    public TransferHistoryFragment() {
        alertHelper = new DialogHelper();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the account entries from the shared AppDataCache singleton when the fragment is
        // created.
        accountList = AppDataCache.getInstance().getAccountEntries();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction, container, false);
        networkChecker = new ConnectionHelper(getActivity());
        internetDialog = new ReceiptFragment();

        cardView = v.findViewById(R.id.card_view);
        loadingIcon = v.findViewById(R.id.loading_icon);

        //makes the loading overlay consume touches
        loadingIcon.setOnClickListener(null);

        emptyText = v.findViewById(R.id.empty_text);
        progressBar = v.findViewById(R.id.progressBar);
        recyclerView = v.findViewById(R.id.transaction_recycler_view);
        typeSpinner = v.findViewById(R.id.transaction_type_spinner);
        postRequest = new EfPostReqWithUserCredRetrofit(getActivity(), "");

        tabTransfer = v.findViewById(R.id.tab_transfer_history);
        tabBill = v.findViewById(R.id.tab_bill_history);
        tabQr = v.findViewById(R.id.tab_qr_history);

        // One adapter instance serves the whole view: pages are appended to it, and only a spinner
        // selection clears it.
        adapter = new TransactionAdapter(getActivity());

        loadMoreText = v.findViewById(R.id.load_more_txt);
        totalText = v.findViewById(R.id.total_txt);

        // Fetches the next page for the selected type, starting from offset as updateList left it.
        // Unlike the spinner listener, it neither clears the adapter nor resets offset, so rows
        // accumulate.
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network, the dialog is shown and no request is made, so offset stays
                // the same and a later tap retries the same page.
                if (!networkChecker.isNetworkAvailable()) {

                    showInternetDialog();
                    return;
                }
                // This position-to-type table repeats the one in setupSpinnerListener for every
                // mode; position 0 matches no branch and loads nothing.
                if (isUtility) {

                    if (typeSpinner.getSelectedItemPosition() == 1) {

                        loadHistory(offset, 5, "top_up");

                    } else if (typeSpinner.getSelectedItemPosition() == 2) {

                        loadHistory(offset, 5, "dpdc");

                    } else if (typeSpinner.getSelectedItemPosition() == 3) {

                        loadHistory(offset, 5, "desco");

                    } else if (typeSpinner.getSelectedItemPosition() == 4) {

                        loadHistory(offset, 5, "card_bdt_payment");

                    } else if (typeSpinner.getSelectedItemPosition() == 5) {

                        loadHistory(offset, 5, "card_usd_payment");

                    } else if (typeSpinner.getSelectedItemPosition() == 6) {

                        loadHistory(offset, 5, "astha");

                    }


                } else if (isQrPayment) {

                    if (typeSpinner.getSelectedItemPosition() == 1) {

                        // QR mode loads only from position 1; any other position sends no request.
                        loadHistory(offset, 5, "qr_transaction");

                    }

                } else {

                    // Transfer mode tests the positions out of order, but each position still maps
                    // to exactly one type, for example 1 to "07", 2 to "08" and 3 to "ibft".
                    if (typeSpinner.getSelectedItemPosition() == 3) {

                        loadHistory(offset, 5, "ibft");

                    } else if (typeSpinner.getSelectedItemPosition() == 4) {

                        loadHistory(offset, 5, "bkash");

                    } else if (typeSpinner.getSelectedItemPosition() == 1) {

                        loadHistory(offset, 5, "07");

                    } else if (typeSpinner.getSelectedItemPosition() == 2) {

                        loadHistory(offset, 5, "08");

                    } else if (typeSpinner.getSelectedItemPosition() == 5) {

                        loadHistory(offset, 5, "nagad");

                    } else if (typeSpinner.getSelectedItemPosition() == 6) {

                        loadHistory(offset, 5, "tap");

                    }

                }
            }
        });

        // The initial spinner items are the transfer list, which matches both flags being false at
        // start.
        spinnerItems = new String[]{"Select Transaction Type", "TBL Account Fund Transfer", "BEFTN", "NPSB", "bKash", "Nagad", "TAP"};
        ((MainActivity) getActivity()).setSpinnerHeight(typeSpinner, spinnerItems.length);
        // The same listener stays attached while tabs swap this adapter, and it reads the mode
        // flags at selection time.
        typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.adapter_selected_item_left_align, spinnerItems, typeSpinner));
        setupSpinnerListener();

        // Switches to bill payments: hides the totals and load-more, shows the empty text and
        // installs the six-type bill list. It does not clear the adapter or offset; that waits for
        // the next spinner selection.
        tabBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                isUtility = true;
                isQrPayment = false;
                tabTransfer.setBackground(null);
                tabQr.setBackground(null);
                tabBill.setBackground(getResources().getDrawable(R.drawable.rounded_corner_otp));

                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);

                spinnerItems = new String[]{"Select Transaction Type", "MOBILE RECHARGE", "DPDC", "DESCO", "TBL CARD BDT PAYMENT", "TBL CARD USD PAYMENT", "ASTHA"};
                ((MainActivity) getActivity()).setSpinnerHeight(typeSpinner, spinnerItems.length);
                typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.adapter_selected_item_left_align, spinnerItems, typeSpinner));
            }
        });

        // Restores transfer mode with both flags false, so loadHistory sends trnType and uses the
        // fund-transfer endpoint.
        tabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                isUtility = false;
                isQrPayment = false;
                tabBill.setBackground(null);
                tabQr.setBackground(null);
                tabTransfer.setBackground(getResources().getDrawable(R.drawable.rounded_corner_otp));

                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);

                spinnerItems = new String[]{"Select Transaction Type", "TBL Account Fund Transfer", "BEFTN", "NPSB", "bKash", "Nagad", "TAP"};
                ((MainActivity) getActivity()).setSpinnerHeight(typeSpinner, spinnerItems.length);
                typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.adapter_selected_item_left_align, spinnerItems, typeSpinner));
            }
        });

        // QR mode offers one real type at position 1, which sends "qr_transaction" under the
        // trnType key.
        tabQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
                isQrPayment = true;
                isUtility = false;
                tabBill.setBackground(null);
                tabTransfer.setBackground(null);
                tabQr.setBackground(getResources().getDrawable(R.drawable.rounded_corner_otp));

                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);

                spinnerItems = new String[]{"Select Transaction Type", "QR Payment"};
                ((MainActivity) getActivity()).setSpinnerHeight(typeSpinner, spinnerItems.length);
                typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.adapter_selected_item_left_align, spinnerItems, typeSpinner));
            }
        });
        return v;
    }

    /**
     * Shows the ReceiptFragment under the tag "internet_bottom" through the activity's support
     * fragment manager, so the fragment must be attached when this runs.
     */
    void showInternetDialog() {
        internetDialog.show(getActivity().getSupportFragmentManager(), "internet_bottom");
    }

    /**
     * Builds and posts one page request, and every caller passes a limit of 5. Example: in
     * transfer mode at position 3, the first selection sends offset=0, the first load-more sends
     * offset=5, and the second sends trnType=ibft, offset=10, limit=5 to the fund-transfer path.
     */
    void loadHistory(int offset, int limit, String type) {
        params.clear();

        // Utility requests send the type under "utility", while QR and transfer requests both use
        // "trnType".
        if (isUtility) params.add(new BasicNameValuePair("utility", type));
        else params.add(new BasicNameValuePair("trnType", type));

        // Numbers go out as decimal strings because BasicNameValuePair holds String values.
        params.add(new BasicNameValuePair("offset", offset + ""));
        params.add(new BasicNameValuePair("limit", limit + ""));

        // QR and transfer modes post to the same fund-transfer path and differ only in the type
        // string they send.
        if (isUtility)
            url = AppConfig.baseUrl + "utility_bill/get_utility_payment_history";
        else if (isQrPayment)
            url = AppConfig.baseUrl + "fund_transfer/get_fund_transfer_list";
        else url = AppConfig.baseUrl + "fund_transfer/get_fund_transfer_list";

        // The anonymous callback receives the reply through getResponse or getErrorResponse, and
        // shows or hides the loading overlay through showProgressbar and hideProgressbar.
        postRequest.PostForReqData(url, params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String result) {
                Toast.makeText(getActivity(), "Tap and Hold on Transaction Id to Copy!!", Toast.LENGTH_SHORT).show();
                try {
                    // Empties the page buffer so that only this reply's rows reach updateList.
                    items.clear();
                    // The flags are read when the reply arrives, not when the request was sent, so
                    // parsing follows whichever mode is active then.
                    if (isUtility) {
                        response = new JSONObject(result);
                        // optString returns an empty string for a missing TOTAL and "null" for a
                        // JSON null, and both leave totalCount and the total text unchanged. A
                        // TOTAL of "12" sets totalCount to 12 and shows "Total No of transaction :
                        // 12".
                        if (!response.optString("TOTAL").equals("null") && response.optString("TOTAL").length() > 0) {
                            totalCount = Integer.parseInt(response.getString("TOTAL"));
                            totalText.setVisibility(View.VISIBLE);
                            totalText.setText("Total No of transaction : " + totalCount);
                        }
                        // Utility replies carry their rows in DATA, while the other modes use
                        // LIST. getJSONArray throws JSONException when the key is absent, which
                        // stops parsing before updateList.
                        if (response.getJSONArray("DATA").length() > 0) {
                            JSONArray jsonArray = response.getJSONArray("DATA");

                            listSize = jsonArray.length();

                            for (int i = 0; i < listSize; i++) {
                                // Each row becomes a PlaceRecord built, in order, from the source
                                // account, entity number, amount, payment id, narration, creation
                                // time and a success flag that is true only for "Y". A missing key
                                // in any row makes getString throw, which drops the whole page.
                                items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("bpt_from_ac"), jsonArray.getJSONObject(i).getString("entity_number"), jsonArray.getJSONObject(i).getString("bpt_amount"), jsonArray.getJSONObject(i).getString("payment_id"), jsonArray.getJSONObject(i).getString("bpt_narration"), jsonArray.getJSONObject(i).getString("created"), jsonArray.getJSONObject(i).getString("bpt_success").equals("Y")));
                            }

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        // Runs whether or not DATA had rows, so even an empty page moves offset on
                        // by five.
                        updateList();
                    } else if (isQrPayment) {

                        response = new JSONObject(result);
                        if (!response.optString("TOTAL").equals("null") && response.optString("TOTAL").length() > 0) {
                            totalCount = Integer.parseInt(response.getString("TOTAL"));
                            totalText.setVisibility(View.VISIBLE);
                            totalText.setText("Total No of transaction : " + totalCount);
                        }
                        if (response.getJSONArray("LIST").length() > 0) {
                            JSONArray jsonArray = response.getJSONArray("LIST");

                            listSize = jsonArray.length();

                            for (int i = 0; i < listSize; i++) {
                                // The type string picks the row shape. In QR mode the only type
                                // sent is "qr_transaction", so rows take the last form, with an
                                // empty reference.
                                if (type.equals("bkash"))
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("phoneNo"), jsonArray.getJSONObject(i).getString("amount"), jsonArray.getJSONObject(i).getString("bkashId"), jsonArray.getJSONObject(i).getString("narration"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("bkash_isSuccess").equals("Y")));
                                else if (type.equals("07"))
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("toAccNo"), jsonArray.getJSONObject(i).getString("amount"), jsonArray.getJSONObject(i).getString("trnReference"), jsonArray.getJSONObject(i).getString("narration"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("isSuccess").equals("Y")));
                                else
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("toAccNo"), jsonArray.getJSONObject(i).getString("amount"), "", jsonArray.getJSONObject(i).getString("narration"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("isSuccess").equals("Y")));
                            }

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);

                        }
                        updateList();
                    } else {
                        response = new JSONObject(result);
                        if (!response.optString("TOTAL").equals("null") && response.optString("TOTAL").length() > 0) {
                            totalCount = Integer.parseInt(response.getString("TOTAL"));
                            totalText.setVisibility(View.VISIBLE);
                            totalText.setText("Total No of transaction : " + totalCount);
                        }
                        if (response.getJSONArray("LIST").length() > 0) {
                            JSONArray jsonArray = response.getJSONArray("LIST");

                            listSize = jsonArray.length();

                            for (int i = 0; i < listSize; i++) {
                                // Transfer rows have three shapes. The type at position 4 reads
                                // phoneNo and its own id and success keys. "07" reads
                                // trnReference. Every other type also needs rcvrBankName, which is
                                // appended to the narration after a newline.
                                if (type.equals("bkash"))
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("phoneNo"), jsonArray.getJSONObject(i).getString("amount"), jsonArray.getJSONObject(i).getString("bkashId"), jsonArray.getJSONObject(i).getString("narration"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("bkash_isSuccess").equals("Y")));
                                else if (type.equals("07"))
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("toAccNo"), jsonArray.getJSONObject(i).getString("amount"), jsonArray.getJSONObject(i).getString("trnReference"), jsonArray.getJSONObject(i).getString("narration"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("isSuccess").equals("Y")));
                                else
                                    items.add(new PlaceRecord(jsonArray.getJSONObject(i).getString("fromAccNo"), jsonArray.getJSONObject(i).getString("toAccNo"), jsonArray.getJSONObject(i).getString("amount"), jsonArray.getJSONObject(i).getString("trnReference"), jsonArray.getJSONObject(i).getString("narration") + "\nDestination Bank : " + jsonArray.getJSONObject(i).getString("rcvrBankName"), jsonArray.getJSONObject(i).getString("creationDtTm"), jsonArray.getJSONObject(i).getString("isSuccess").equals("Y")));
                            }

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);

                        }
                        updateList();
                    }

                } catch (JSONException e) {
                    // A JSONException is only logged and updateList is skipped, so offset does not
                    // advance and the next load-more requests the same offset again.
                    e.printStackTrace();
                    e.getMessage();
                }
            }

            @Override
            public void getErrorResponse(String result, String message) {
                // A failed request hides the totals and load-more and shows the server text in an
                // alert. offset is left as it was, and load-more stays hidden until a later
                // successful load shows it again.
                totalText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                loadMoreText.setVisibility(View.GONE);
                alertHelper.showAlert(getActivity(), "Attention!!", result, false);
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void needToLogOut() {

            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }
        });
    }

    /**
     * Shows the progress bar and the overlay icon together; hideLoading reverses both.
     */
    void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        progressBar.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
    }

    void setupSpinnerListener() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry: the list and footers are hidden and no request
                // is sent.
                if (position == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    loadMoreText.setVisibility(View.GONE);
                    totalText.setVisibility(View.GONE);
                } else {
                    if (!networkChecker.isNetworkAvailable()) {

                        showInternetDialog();
                        return;
                    }
                    if (isUtility) {

                        // Each real selection clears the adapter and resets offset before loading,
                        // so a newly chosen type starts from its first page of five.
                        if (position == 1) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "top_up");

                        } else if (position == 2) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "dpdc");

                        }
                        // In utility mode this test is a separate if, but positions 1 and 2 fail
                        // it, so each position still triggers at most one load.
                        if (position == 3) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "desco");

                        } else if (position == 4) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "card_bdt_payment");

                        } else if (position == 5) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "card_usd_payment");

                        } else if (position == 6) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "astha");

                        }


                    } else if (isQrPayment) {

                        if (position == 1) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "qr_transaction");

                        }

                    } else {

                        // Transfer positions 1 to 6 map to the same type strings as in the
                        // load-more listener.
                        if (position == 1) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "07");

                        } else if (position == 2) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "08");
                        } else if (position == 3) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "ibft");
                        } else if (position == 4) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "bkash");

                        } else if (position == 5) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "nagad");

                        } else if (position == 6) {
                            adapter.clearItems();
                            offset = 0;
                            loadHistory(offset, 5, "tap");

                        }

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    void updateList() {

        // Runs only after a reply parses without a JSONException, and switches from the empty text
        // to the list.
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Hands the current page to the adapter, then reports five inserted rows starting at
        // offset, five being the limit every request asks for.
        adapter.addItems(items);
        adapter.notifyItemRangeInserted(offset, 5);

        // The layout manager, animator and adapter are set again on every page.
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter its own size.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // next page starts after the five rows just loaded
        offset = offset + 5;
        // Load-more stays visible while the server total exceeds the rows held. Example: with a
        // TOTAL of 12, the first page gives 5 rows and offset 5, the second gives 10 rows, and the
        // third gives 12 rows, which hides the link.
        if (totalCount > adapter.getItemCount()) {
            loadMoreText.setVisibility(View.VISIBLE);
        } else {
            loadMoreText.setVisibility(View.GONE);
        }
    }

}
