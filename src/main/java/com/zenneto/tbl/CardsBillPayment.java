/*
 * Fetches the list of bill types from the server and opens the card fund transfer screen for
 * whichever one the user taps. onCreate binds the views and calls loadBillers. The callback of
 * loadBillers fills billTypes from the "billTypeInfo" array and then calls showBillers, which
 * attaches a new BillerAdapter over that same list. The resumed flag, set by onPause and onResume,
 * decides whether a forced logout shows a confirming dialog or redirects at once. Each resume and
 * each user interaction resets the session timer through the shared DialogHelper.
 */
package com.zenneto.tbl;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.config.AppConfig;

import data.BillType;
import storage.PreferenceStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardsBillPayment extends AppCompatActivity {

    RecyclerView billerList;
    ProgressBar progressBar;
    /**
     * Holds the last reply parsed from the server, replaced on each successful response.
     */
    JSONObject responseJson;
    ImageView progressIcon;
    PreferenceStore prefs;
    ConnectionHelper networkChecker;
    ImageView backButton;
    /**
     * BillerAdapter is given this list itself, so clearing or refilling it changes what the rows
     * show.
     */
    ArrayList<BillType> billTypes = new ArrayList<>();

    DialogHelper sessionManager=new DialogHelper();

    /**
     * True between onResume and onPause. logOut reads it to choose between a modal dialog and a
     * direct redirect. It starts as true, so a logout that arrives before the first onResume still
     * gets the dialog.
     */
    boolean resumed = true;

    void loadBillers() {
        EfPostReqWithUserCredRetrofit efPostReqWithUserCredRetrofit = new EfPostReqWithUserCredRetrofit(this, "");
        // No parameters are sent. The capacity of 20 only preallocates space.
        ArrayList params = new ArrayList<>(20);
        // The procedure name and the full endpoint URL are joined by "}" into the one string that
        // PostForReqData receives.
        String procedure = "billerRegisterInfo}" + AppConfig.baseUrl + "api_bills_pay/getBillerInfo";
        efPostReqWithUserCredRetrofit.PostForReqData(procedure, params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                progressBar.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideProgressbar() {
                progressBar.setVisibility(View.GONE);
                progressIcon.setVisibility(View.GONE);
            }

            @Override
            public void needToLogOut() {
                logOut();
            }

            @Override
            public void getResponse(String output) {
                // Each element must have the string fields "billTypecode" and "billTypeName". Bad
                // JSON or a missing key throws an exception, which is printed, and showBillers is
                // then skipped. If an element partway through the array throws, billTypes keeps
                // the entries added before it.
                try {
                    CardsBillPayment.this.responseJson = new JSONObject(output);
                    JSONArray billers = CardsBillPayment.this.responseJson.getJSONArray("billTypeInfo");

                    // Clearing the list before the loop stops a repeated response from appending
                    // duplicates.
                    billTypes.clear();

                    for (int i = 0; i < billers.length(); i++) {
                        JSONObject billType = billers.getJSONObject(i);
                        String code = billType.getString("billTypecode");
                        String name = billType.getString("billTypeName");

                        BillType newBillType = new BillType(code, name);
                        billTypes.add(newBillType);
                    }
                    // This is reached only after the whole array has parsed, and it builds a new
                    // adapter every time.
                    showBillers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String output, String message) {
                // On an error, the message from the server is shown in a dialog that cannot be
                // cancelled. Its only button closes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(CardsBillPayment.this);
                builder.setTitle("Attention!");
                builder.setIcon(R.drawable.ic_success_1);
                builder.setMessage(output).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CardsBillPayment.this.finish();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * When the screen is in the foreground, the user must confirm a session-mismatch dialog before
     * being sent away. When it is paused, a toast is shown and the redirect happens at once. Both
     * paths start EBLSKYActivity and finish this screen.
     */
    void logOut(){
        if(resumed){
            SweetAlertDialog   sessionNotMatched = new SweetAlertDialog(CardsBillPayment.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.msg_session_doesnt_match) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            sDialog.dismiss();
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so pressing back cannot return to this screen after logout.
                            startActivity(new Intent(CardsBillPayment.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    });
            sessionNotMatched.setCancelable(false);
            sessionNotMatched.show();
        }else {
            Toast.makeText(this,"Successfully Logged Out",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CardsBillPayment.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public void showBillers() {

        // The adapter is given billTypes itself, not a copy.
        BillerAdapter adapter = new BillerAdapter(billTypes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        billerList.setLayoutManager(layoutManager);
        billerList.setItemAnimator(new DefaultItemAnimator());
        billerList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked only while the stored "buttonAction" is not "1" and the network is
        // available. If there is no network, or if the value is "1", the screen closes.
        if(!prefs.getString("buttonAction").equals("1") && networkChecker.isNetworkAvailable()){
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_SHORT).show();
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_bill_payment);

        billerList = findViewById(R.id.billerList);
        progressBar = findViewById(R.id.progress);
        progressIcon = findViewById(R.id.progressIcon);
        // Passing null still makes the view clickable, so the progress icon takes taps aimed at
        // the views beneath it.
        progressIcon.setOnClickListener(null);
        backButton = findViewById(R.id.back_button);

        prefs = new PreferenceStore(this);
        networkChecker = new ConnectionHelper(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes through the same loading check as the system back
                // key.
                onBackPressed();
            }
        });

        // This runs once per onCreate, so a recreated activity fetches the list again.
        loadBillers();
    }

    @Override
    protected void onPause() {
        // Marks the screen as no longer in the foreground, so a logout that arrives while paused
        // skips the dialog.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;

        // Coming back to the screen counts as activity for the session timer.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onResume();

    }

    @Override
    public void onUserInteraction() {

        // Every touch or key press reaches this method, so any interaction extends the session.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }


    /**
     * Uses a raw List, and each item is cast to BillType when it is read.
     */
    class BillerAdapter extends RecyclerView.Adapter {

        List items;

        public BillerAdapter(List list) {
            super();
            this.items = list;
        }

        public class BillerViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            RelativeLayout itemContainer;

            public BillerViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.billerTitle);
                itemContainer = itemView.findViewById(R.id.billerTypeContainer);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_list_item, parent, false);
            BillerViewHolder viewHolder = new BillerViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BillerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(BillerViewHolder holder, int position) {
            holder.titleView.setText(((BillType) items.get(position)).getName());
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transfer opens only when the stored "cfId" is not the literal text
                    // "null". Otherwise an alert says that no account exists yet.
                    if(!prefs.getString("cfId").equals("null")){
                        Intent intent = new Intent(CardsBillPayment.this, CardFundTransferActivity.class);
                        intent.putExtra("key_extra", 4);
                        intent.putExtra("billerCode", ((BillType) items.get(position)).getCode());
                        intent.putExtra("title", ((BillType) items.get(position)).getName());
                        // Code "10" adds the currency extra "BDT" and code "11" adds "USD". Any
                        // other code leaves "currency" unset.
                        if (((BillType)items.get(position)).getCode().equals("10")) {
                            intent.putExtra("currency", "BDT");
                        }
                        else if (((BillType)items.get(position)).getCode().equals("11")) {
                            intent.putExtra("currency", "USD");
                        }
                        startActivity(intent);
                    }else {
                        sessionManager.showAlert(CardsBillPayment.this,getString(R.string.no_account),"You have no account number yet.",false);
                    }
                }
            });
        }
    }
}
