/*
 * An activity that shows the beneficiaries saved for one transfer type, fetched from the server
 * with a trn_type code chosen from the "transfer_type" extra. In edit mode each row offers delete,
 * which posts the row's register id and removes it from the list. Otherwise a tapped row opens
 * BkashFundTransfer with that beneficiary's details. The beneficiaries list is shared: getResponse
 * fills it, the adapter displays it by reference, and a successful delete removes from it.
 * isResumed gates dialogs so they open only while the screen is in the foreground, and the session
 * timer is reset on resume and on every user interaction.
 */
package com.zenneto.tbl.banking.banking;

import app.config.AppConfig;
import app.config.ReceiptFragment;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between onCreate, the network callbacks and the adapter, which is an inner
 * class reading editMode, transferCode and transferType directly.
 */
public class BkashBeneficiaryManage extends AppCompatActivity {

    TextView titleText, emptyText;
    ImageView backButton;
    RecyclerView recyclerView;
    BeneficiaryAdapter adapter;
    /**
     * Used both for simple alerts and for resetting the session timer in onResume and
     * onUserInteraction.
     */
    DialogHelper sessionManager = new DialogHelper();
    EfPostReqWithUserCredRetrofit requestHelper;
    /**
     * Raw list of Beneficiary objects; the adapter holds this same reference, so
     * deleteBeneficiary's removal changes what the recycler shows once notified.
     */
    ArrayList beneficiaries;
    /**
     * Read from the "Edit" extra, defaulting to false; it picks the title wording and whether rows
     * show a delete icon or open the transfer screen.
     */
    boolean editMode;
    String transferType;
    ProgressBar progressBar;
    ImageView progressIcon;
    /**
     * Starts true and is flipped by onPause and onResume, so callbacks that arrive while the
     * screen is paused skip their dialogs.
     */
    boolean isResumed = true;
    ConnectionHelper networkChecker;
    ReceiptFragment internetDialog;
    /**
     * Server trn_type code, also read in bindItem to choose row labels; it stays null when
     * transfer_type matches none of the three expected strings.
     */
    String transferCode;
    JSONObject response;
    /**
     * One reusable parameter list; each request clears it before adding its own pair, so the load
     * and delete calls never send each other's parameters.
     */
    List beneficiaryParams = new ArrayList(20);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beneficiaries = new ArrayList();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_beneficiary_manage);

        networkChecker = new ConnectionHelper(BkashBeneficiaryManage.this);
        internetDialog = new ReceiptFragment();

        recyclerView = findViewById(R.id.recycler_view_beneficiaries);
        emptyText = findViewById(R.id.empty_data);
        progressIcon = findViewById(R.id.imageView);
        // Registering even a null listener marks the image clickable, so while it is visible
        // during a request it takes taps itself rather than letting them reach views beneath it.
        progressIcon.setOnClickListener(null);
        progressBar = findViewById(R.id.progressIndicator);

        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.btn_close);
        backButton.setOnClickListener(view -> BkashBeneficiaryManage.this.onBackPressed());
        editMode = getIntent().getBooleanExtra("Edit", false);
        transferType = getIntent().getStringExtra("transfer_type");
        // Both branches map the same strings to the same codes and differ only in title; for
        // example transfer_type "tap" gives code "13" and either the list title or the transfer
        // title depending on Edit.
        if (editMode) {
            if (transferType.equals("bKash")) {
                transferCode = "11";
                titleText.setText("bKash Beneficiary List");
            } else if (transferType.equals("Nagad")) {
                transferCode = "15";
                titleText.setText("Nagad Beneficiary List");
            } else if (transferType.equals("tap")) {
                transferCode = "13";
                titleText.setText("TAP Beneficiary List");
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            if (transferType.equals("bKash")) {
                transferCode = "11";
                titleText.setText("Transfer to bKash");
            } else if (transferType.equals("Nagad")) {
                transferCode = "15";
                titleText.setText("Transfer to Nagad");
            } else if (transferType.equals("tap")) {
                transferCode = "13";
                titleText.setText("Transfer to TAP");
            }
        }

        // Recycler view and adapter settings
        adapter = new BeneficiaryAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        requestHelper = new EfPostReqWithUserCredRetrofit(BkashBeneficiaryManage.this, "");
        beneficiaryParams.clear();
        // Must come after the branch above, since it sends whatever code that branch chose.
        beneficiaryParams.add(new BasicNameValuePair("trn_type", transferCode));
        // The callback object also drives the progress overlay around the request and routes an
        // expired session to handleLogout.
        requestHelper.PostForReqData(AppConfig.baseUrl + "beneficiary/get_beneficiary_account", beneficiaryParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String message, String data) {
                // Lowercasing makes the comparison ignore the server's capitalisation; only this
                // message leads to a dialog, and confirming it closes the screen.
                if (message.toLowerCase().equals("no beneficiaries added")) {
                    // No {transferType} beneficiary added.
                    if (isResumed) {
                        new SweetAlertDialog(BkashBeneficiaryManage.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Attention!")
                                .setContentText("No " + transferType + " beneficiary added.")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        BkashBeneficiaryManage.this.finish();
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void getResponse(String response) {
                try {
                    // The qualified name is needed because the callback parameter, a String, is
                    // also called response.
                    BkashBeneficiaryManage.this.response = new JSONObject(response);
                    JSONArray beneficiaries_response = BkashBeneficiaryManage.this.response.getJSONArray("beneficiaries");
                    // Every element must have all four string keys; a missing key throws
                    // JSONException, which jumps to the catch below and shows a data error alert
                    // instead of a list.
                    if (beneficiaries_response.length() > 0) {
                        for (int i = 0; i < beneficiaries_response.length(); i++) {
                            JSONObject beneficiary_i = beneficiaries_response.getJSONObject(i);
                            // JSON keys map to fields in order: accountNumber, rcvrName to
                            // receiverName, name, and accountRegisterId.
                            Beneficiary new_beneficiary = new Beneficiary(
                                    beneficiary_i.getString("accountNumber"),
                                    beneficiary_i.getString("rcvrName"),
                                    beneficiary_i.getString("name"),
                                    beneficiary_i.getString("accountRegisterId")
                            );
                            beneficiaries.add(new_beneficiary);
                        }
                        // Passes the list itself, not a copy, so later removals in
                        // deleteBeneficiary appear after notifyDataSetChanged.
                        adapter.setItems(beneficiaries);
                        recyclerView.setAdapter(adapter);
                        if (adapter.getItemCount() < 1) {
                            // No {transferType} beneficiary added.
                            new SweetAlertDialog(BkashBeneficiaryManage.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Attention!")
                                    .setContentText("No " + transferType + " beneficiary added.")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            BkashBeneficiaryManage.this.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    sessionManager.showAlert(BkashBeneficiaryManage.this,
                            "Attention!",
                            "Error in data. Try again later.", false);
                }
            }

            @Override
            public void showProgressbar() {
                BkashBeneficiaryManage.this.showProgress();
            }

            @Override
            public void hideProgressbar() {
                BkashBeneficiaryManage.this.hideProgress();
            }

            @Override
            public void needToLogOut() {
                BkashBeneficiaryManage.this.handleLogout();
            }
        });
    }

    /**
     * Posts the register id under the key "beneficary_id"; on success it removes index position
     * from the shared list. For example, with three rows, deleting position 1 leaves two rows and
     * no dialog, while deleting the only remaining row leaves zero, shows the warning, and
     * finishes on OK.
     */
    void deleteBeneficiary(String accountRegisterId, int position) {
        beneficiaryParams.clear();
        beneficiaryParams.add(new BasicNameValuePair("beneficary_id", accountRegisterId));

        requestHelper.PostForReqData(AppConfig.baseUrl + "beneficiary/delete_beneficiary_account", beneficiaryParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String message, String data) {
                // The server's message is shown unchanged, and only while the screen is resumed.
                if (isResumed) {
                    sessionManager.showAlert(BkashBeneficiaryManage.this,
                            "Attention!",
                            message, false);
                }
            }

            @Override
            public void getResponse(String response) {
                // The response body is not read; reaching this callback is taken as a completed
                // delete.
                beneficiaries.remove(position);
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() < 1) {
                    // No {transferType} beneficiary added.
                    new SweetAlertDialog(BkashBeneficiaryManage.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attention!")
                            .setContentText("No " + transferType + " beneficiary added.")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    BkashBeneficiaryManage.this.finish();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void showProgressbar() {
                BkashBeneficiaryManage.this.showProgress();
            }

            @Override
            public void hideProgressbar() {
                BkashBeneficiaryManage.this.hideProgress();
            }

            @Override
            public void needToLogOut() {
                BkashBeneficiaryManage.this.handleLogout();
            }
        });
    }

    /**
     * Plain holder for the four strings parsed from one JSON entry, built once in getResponse and
     * read by bindItem.
     */
    class Beneficiary {
        String accountNumber;
        String receiverName;
        String name;
        String accountRegisterId;

        public Beneficiary(String accountNumber, String receiverName, String name, String accountRegisterId) {
            this.accountNumber = accountNumber;
            this.receiverName = receiverName;
            this.name = name;
            this.accountRegisterId = accountRegisterId;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getName() {
            return name;
        }

        public String getAccountRegisterId() {
            return accountRegisterId;
        }
    }
    /**
     * Uses a raw List and casts each item to Beneficiary, so only Beneficiary objects may be
     * passed to setItems, and setItems must run before the recycler asks for the count.
     */
    class BeneficiaryAdapter extends RecyclerView.Adapter {
        List items;

        public BeneficiaryAdapter() {
        }

        public void bindItem(BeneficiaryViewHolder holder, int position) {
            // Labels are replaced only for codes "15" and "13"; with "11" the layout's own label
            // text stays. transferCode is fixed for the activity, so recycled rows always agree.
            if (transferCode.equals("15")) {
                holder.accountLabel.setText("Nagad A/C");
                holder.nameLabel.setText("Nagad beneficiary name");
            } else if (transferCode.equals("13")) {
                holder.accountLabel.setText("TAP A/C");
                holder.nameLabel.setText("TAP beneficiary name");
            }
            // Shows the receiver name and account number joined by " - ", e.g. receiver "R" and
            // number "123" give "R - 123".
            holder.accountText.setText(((Beneficiary)items.get(position)).getReceiverName() + " - " + ((Beneficiary)items.get(position)).getAccountNumber());
            holder.nameText.setText(((Beneficiary)items.get(position)).getName());
            // The register id is kept in a view so the delete confirmation can read it back from
            // the same holder.
            holder.idText.setText(((Beneficiary)items.get(position)).getAccountRegisterId());
            // Holders are recycled, so both branches set the icon's visibility explicitly rather
            // than relying on the previous row's state.
            if (!editMode) {
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SweetAlertDialog(BkashBeneficiaryManage.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Attention!")
                                .setContentText("Are you sure, want to delete?")
                                .setConfirmText("YES")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // Delete goes ahead only when AppDataCache holds account
                                        // entries and the network is available; with no network
                                        // the internet bottom sheet is shown, and with no entries
                                        // the dialog just closes.
                                        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
                                            if (!networkChecker.isNetworkAvailable()) {
                                                internetDialog.show(getSupportFragmentManager(), "internet_bottom");
                                            } else {
                                                // position is the index captured when this row was
                                                // bound, and deleteBeneficiary removes that index
                                                // from the list.
                                                deleteBeneficiary(holder.idText.getText().toString(), position);
                                            }
                                        }
                                    }
                                })
                                .setCancelButton("NO", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                });
            }

            // Only transfer mode gives rows a click action; in edit mode the delete icon is the
            // only action set here.
            if (!editMode) {
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BkashBeneficiaryManage.this, BkashFundTransfer.class);
                        intent.putExtra("accName", ((Beneficiary)items.get(position)).getReceiverName());
                        intent.putExtra("accNumber", ((Beneficiary)items.get(position)).getAccountNumber());
                        // The register id is trimmed before it is passed on, while the name and
                        // number go as stored.
                        intent.putExtra("regId", ((Beneficiary)items.get(position)).getAccountRegisterId().trim());
                        intent.putExtra("transfer_type", transferType);
                        BkashBeneficiaryManage.this.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.beneficiary, viewGroup, false);
            BeneficiaryViewHolder beneficiaryViewHolder = new BeneficiaryViewHolder(v);

            return beneficiaryViewHolder;
        }


        /**
         * Keeps the caller's reference, which is why getResponse and deleteBeneficiary can both
         * change what the adapter shows.
         */
        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((BeneficiaryViewHolder)viewHolder, i);
        }

        /**
         * Looks up each row's views once at creation so bindItem can reuse them on every bind.
         */
        public class BeneficiaryViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemLayout;
            TextView nameText, accountText, idText;
            ImageView deleteIcon;
            TextView accountLabel, nameLabel;

            public BeneficiaryViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                accountText = itemView.findViewById(R.id.accountNo);
                nameText = itemView.findViewById(R.id.name);
                deleteIcon = itemView.findViewById(R.id.deleteIcon);
                idText = itemView.findViewById(R.id.beneficaryId);
                accountLabel = itemView.findViewById(R.id.account_label);
                nameLabel = itemView.findViewById(R.id.name_label);
            }
        }
    }

    /**
     * Hides the progress bar together with the overlay icon; showProgress below reverses both.
     */
    void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressIcon.setVisibility(View.GONE);
    }

    /**
     * While resumed, shows a dialog that cannot be cancelled, and whose OK is the only way on to
     * the EBLSKYActivity screen; when paused it skips the dialog, shows a toast, and navigates at
     * once.
     */
    void handleLogout() {
        if (isResumed) {
            Dialog logOutDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.session_expired_error_message) + "</p>")
                    .setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            sweetAlertDialog.dismiss();

                            // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot
                            // return to this screen after the session has ended.
                            BkashBeneficiaryManage.this.startActivity(new Intent(BkashBeneficiaryManage.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            BkashBeneficiaryManage.this.finish();
                        }
                    });

            // Prevents dismissing by back press or an outside tap, so the user must confirm with
            // OK.
            logOutDialog.setCancelable(false);
            logOutDialog.show();
        } else {
            // Successfully Logged Out
            Toast.makeText(BkashBeneficiaryManage.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();

            BkashBeneficiaryManage.this.startActivity(new Intent(BkashBeneficiaryManage.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            BkashBeneficiaryManage.this.finish();
        }
    }

    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Cleared first so any callback arriving from here on skips its dialogs.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Restarts the session timer whenever the screen returns to the foreground, as well as on
        // every interaction below.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        // Called for each touch or key event, so an active user keeps resetting the session timer.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

}
