/*
 * Shows the user's saved transfer beneficiaries or registered billers in one list, with a tab for
 * each kind and a spinner that picks the sub-type. Picking a spinner entry sets trnType or
 * selectedBillerCode and sends a POST through the shared postRequest helper. Its callbacks parse
 * the JSON reply into the Beneficiaries list, and showList attaches an adapter that reads that
 * same list. Deleting goes through confirmDelete, which stores the id in selectedId before
 * deleteBeneficiary or deleteBiller sends it. A successful delete, or RESULT_OK from the add
 * screen, reloads whichever list isBiller selects, and every request reuses requestParams and
 * toggles the loading views through showLoading and hideLoading.
 */
package app.transfer;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.BeneficiaryItem;
import data.BillType;
import storage.PreferenceStore;
import app.model.RegisteredBillerItem;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import adapters2.StringSpinnerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.BeneficiaryAddNew;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: every needToLogOut callback casts getActivity() to it, so any
 * other host would throw ClassCastException when a logout is signalled.
 */
public class BeneficiaryListFragment extends Fragment {



    private String transferType;
    private ProgressBar progressBar;
    TextView emptyText;
    RecyclerView recyclerView;
    TextView addButton, personalTab, billerTab;
    ImageView loadingImage;

    Spinner typeSpinner;
    String[] typeItems;


    /**
     * Endpoint strings are built in onCreateView from AppConfig.baseUrl. selectedBillerCode holds
     * the code of the bill type chosen in biller mode and is sent as trn_type by
     * loadRegisteredBillers.
     */
    String URL_GET_BILLER_TYPE, REGISTERED_BILLER_URL, selectedBillerCode;
    private String BILLER_DELETE_URL;
    /**
     * Spinner labels for biller mode. It starts with only the placeholder and is replaced by
     * loadBillerTypes, so index 0 is always the prompt and lines up with billTypeItems.
     */
    String[] billerNames = {"Select Biller Type"};
    ArrayList billTypeNames = new ArrayList();

    /**
     * True while the biller tab is active. It chooses which spinner labels are shown and which
     * load and delete calls run, and it is passed to the add screen.
     */
    Boolean isBiller = false;

    /**
     * Rows shown by the list. Each load clears it first, and BeneficiaryAdapter holds this same
     * object, so refilling it changes what an attached adapter reads.
     */
    ArrayList Beneficiaries = new ArrayList();
    /**
     * confirmDelete writes selectedId and the delete requests read it, which carries the id from
     * the dialog to the POST.
     */
    private String responseMessage, selectedId;
    private ConnectionHelper connectivity;
    private AppDataCache userSession;
    /**
     * Transfer type code sent as trn_type. It starts at "07", the same code that spinner position
     * 1 selects in personal mode.
     */
    private String trnType = "07";
    ArrayList sessionList = new ArrayList();
    EfPostReqWithUserCredRetrofit postRequest;
    ReceiptFragment internetSheet;
    private PreferenceStore prefs;

    /**
     * billTypeItems runs parallel to billerNames, so entry i holds the code for spinner position
     * i. registeredBillers keeps the full biller records alongside the rows in Beneficiaries.
     */
    ArrayList billTypeItems = new ArrayList(), registeredBillers = new ArrayList();
    DialogHelper alerts = new DialogHelper();
    /**
     * One parameter list shared by every request. Each request method clears it before adding its
     * own parameters, so values from an earlier call don't carry over.
     */
    List<NameValuePair> requestParams = new ArrayList<>(20);
    CardView cardView;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so every request this fragment sends goes through the
        // same helper.
        postRequest = new EfPostReqWithUserCredRetrofit(getActivity(), "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beneficiary_accounts, container, false);

        cardView = (CardView) view.findViewById(R.id.balCardId);
        loadingImage = (ImageView) view.findViewById(R.id.imageview_widget_loading_indicator);

        loadingImage.setOnClickListener(null);


        userSession = AppDataCache.getInstance();
        sessionList = userSession.getAccountEntries();
        prefs = new PreferenceStore(getActivity());

        prefs.putString("buttonAction", "1");
        internetSheet = new ReceiptFragment();
        connectivity = new ConnectionHelper(getActivity());
        // The list is a field and can still hold rows from an earlier view of this fragment.
        // Clearing it makes the new view start empty.
        Beneficiaries.clear();
        progressBar = (ProgressBar) view.findViewById(R.id.data_progress_bar);
        typeSpinner = (Spinner) view.findViewById(R.id.typeSpinnerId);
        emptyText = (TextView) view.findViewById(R.id.no_data_found);
        recyclerView = (RecyclerView) view.findViewById(R.id.type_list);
        addButton = (TextView) view.findViewById(R.id.add_button);
        personalTab = (TextView) view.findViewById(R.id.personalTab);
        billerTab = (TextView) view.findViewById(R.id.billerTab);



        URL_GET_BILLER_TYPE = AppConfig.baseUrl + "api_bills_pay/getBillerInfo";
        REGISTERED_BILLER_URL = AppConfig.baseUrl + "api_bills_pay/getRegisteredBillerInfo";
        BILLER_DELETE_URL = AppConfig.baseUrl + "api_bills_pay/deleteBillerRegister";

        // Position 0 is the placeholder prompt, so choosing it only shows the empty-state text.
        // Any other position needs a network connection, and without one the internet sheet is
        // shown instead of loading.
        typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if(position > 0){
                            if (connectivity.isNetworkAvailable()){
                                if (isBiller){
                                    trnType = "07";
                                    // billTypeItems has the same placeholder at index 0 as
                                    // billerNames, so the position maps straight to an item. For
                                    // example, with server types A and B, position 2 picks B's
                                    // code.
                                    selectedBillerCode = ((BillType)billTypeItems.get(position)).getCode();
                                    loadRegisteredBillers();
                                }else{
                                    // Personal mode maps the position to a fixed code: 1 gives
                                    // "07", 2 gives "08" and 3 gives "09". A higher position
                                    // leaves trnType at its previous value.
                                    if (position == 1) trnType = "07";
                                    else if (position == 2) trnType = "08";
                                    else if (position == 3) trnType = "09";
                                    loadBeneficiaries();
                                }
                            }else showInternetError();
                        }else {
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );

        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding needs a chosen type, because isBiller and trnType are passed to
                        // BeneficiaryAddNew. Request code 1 is the one matched in
                        // onActivityResult.
                        if (typeSpinner.getSelectedItemPosition() > 0){
                            Intent personalSendIntent = new Intent(getActivity(), BeneficiaryAddNew.class);
                            personalSendIntent.putExtra("ISBILLER", isBiller);
                            personalSendIntent.putExtra("TrnType", trnType);
                            personalSendIntent.putExtra("transferType", transferType);
                            startActivityForResult(personalSendIntent, 1);
                        }else Toast.makeText(getActivity(), "Please select beneficiary type", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        billerTab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching to billers hides the old list and swaps the spinner labels at
                        // once. On first use the labels are only the lone placeholder, until
                        // loadBillerTypes replaces them.
                        isBiller = true;
                        personalTab.setBackground(null);
                        billerTab.setBackground(getResources().getDrawable(R.drawable.background_blue_border_line_top) );
                        recyclerView.setVisibility(View.GONE);
                        populateTypeSpinner();
                        if (connectivity.isNetworkAvailable()){
                            loadBillerTypes();
                        }else showInternetError();
                    }
                }
        );

        personalTab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Personal labels come from the fixed typeItems array, so no request is
                        // needed here. The list reloads only when a type is picked.
                        isBiller = false;
                        billerTab.setBackground(null);
                        personalTab.setBackground(getResources().getDrawable(R.drawable.background_blue_border_line_top) );
                        recyclerView.setVisibility(View.GONE);
                        populateTypeSpinner();
                    }
                }
        );
        // Setting this adapter starts the screen in personal mode, which matches isBiller's
        // default of false.
        typeItems = getResources().getStringArray(R.array.send_money_list);
        typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.item_spinner, typeItems, typeSpinner));
        return view;
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the spinner goes back
     * to its first entry, the placeholder.
     */
    void populateTypeSpinner(){
        if (isBiller) typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.item_spinner, billerNames, typeSpinner));
        else typeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.item_spinner, typeItems, typeSpinner));
    }

    /**
     * Stores the id first because the confirm callback runs later, and the delete methods read
     * selectedId rather than taking a parameter. isBiller is read when Delete is tapped, so the
     * endpoint follows whichever tab is active at that moment.
     */
    void confirmDelete(String beneficiaryId) {
        this.selectedId = beneficiaryId;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Attention!")
                .setContentText("Do you want to delete this beneficiary account?")
                .setConfirmText("Delete")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        sDialog.dismiss();

                        if (connectivity.isNetworkAvailable()){
                            if (isBiller)deleteBiller();
                            else deleteBeneficiary();
                        }else showInternetError();

                    }
                })
                .setCancelText("No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        sweetAlertDialog.dismiss();
                    }
                })

                .show();
    }

    /**
     * On success a fixed message is shown, and the personal list for the current trnType reloads
     * only when Done is pressed. On failure the error text is shown and nothing reloads, so the
     * row stays in the list.
     */
    void deleteBeneficiary(){
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("beneficary_id", selectedId));

        postRequest.PostForReqData(AppConfig.baseUrl + "beneficiary/delete_beneficiary_account", requestParams,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getErrorResponse(String error, String message) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Attention!").setIcon(R.drawable.ic_highlight_off_red_600_48dp)
                                .setMessage("Beneficiary Delete failed.  " + error)
                                .setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }

                    @Override
                    public void getResponse(String message) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Success").setIcon(R.drawable.ic_check_circle_green_600_48dp)
                                .setMessage("Successfully Deleted")
                                .setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { loadBeneficiaries(); }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }

                    // The request helper drives the loading views through these callbacks; the
                    // request methods never call showLoading or hideLoading directly.
                    @Override
                    public void hideProgressbar() { hideLoading(); }

                    @Override
                    public void needToLogOut() { ((MainActivity)getActivity()).showLogoutResult(); }

                    @Override
                    public void showProgressbar() { showLoading(); }
                });
    }

    /**
     * Unlike deleteBeneficiary, success shows the server's own MESSAGE text, and Done reloads the
     * billers for the current selectedBillerCode.
     */
    void deleteBiller(){
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("biller_register_id", selectedId));

        // The URL argument carries a tag ending in "}" in front of the endpoint, as the other
        // biller requests in this class do.
        postRequest.PostForReqData("beneficiaryDelete}"+BILLER_DELETE_URL, requestParams,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getErrorResponse(String error, String message) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Attention!").setIcon(R.drawable.ic_highlight_off_red_600_48dp)
                                .setMessage("Biller Delete failed.  " + error)
                                .setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }

                    @Override
                    public void getResponse(String response) {
                        // If the reply isn't JSON or lacks MESSAGE, the parse throws into the
                        // catch below, so no dialog appears and the billers are not reloaded.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            responseMessage = jsonObj.getString("MESSAGE");

                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("Success").setIcon(R.drawable.ic_check_circle_green_600_48dp)
                                    .setMessage(responseMessage)
                                    .setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { loadRegisteredBillers(); }
                            });
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();

                        }catch (Exception e){
                            e.printStackTrace(); }
                    }

                    @Override
                    public void hideProgressbar() { hideLoading(); }

                    @Override
                    public void needToLogOut() { ((MainActivity)getActivity()).showLogoutResult(); }

                    @Override
                    public void showProgressbar() { showLoading(); }
                });
    }


    /**
     * Request code 1 is the add screen started by addButton. Any result other than RESULT_OK
     * leaves the current list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                if (isBiller) loadRegisteredBillers();
                else loadBeneficiaries();
            }
        }

    }




    /**
     * Clears the rows before the request, so a reply with an empty "beneficiaries" array ends in
     * showList's empty state.
     */
    void loadBeneficiaries(){
        Beneficiaries.clear();

        requestParams.clear();
        requestParams.add(new BasicNameValuePair("trn_type", trnType));

        postRequest.PostForReqData(AppConfig.baseUrl + "beneficiary/get_beneficiary_account", requestParams,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getErrorResponse(String error, String message) {
                        // The list was cleared just before this request, so an error normally
                        // lands in the empty-state branch and not in the alert.
                        if (Beneficiaries.isEmpty()){
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else alerts.showAlert(getActivity(), "Attention!", error, false);
                    }

                    @Override
                    public void getResponse(String message) {
                        try{
                            JSONObject jsonObj = new JSONObject(message);
                            JSONArray dataArray = jsonObj.getJSONArray("beneficiaries");

                            // Each field is read with getString, so an entry missing any of these
                            // keys throws. That ends the loop and skips showList for the whole
                            // reply.
                            for(int i=0; i < dataArray.length();i++){

                                String accountNumber = dataArray.getJSONObject(i).getString("accountNumber");
                                String name = dataArray.getJSONObject(i).getString("name");
                                String contactNumber = dataArray.getJSONObject(i).getString("conacteNameAcc");
                                // This local shadows the field, so the row keeps the server's type
                                // while the trnType used for the request stays unchanged.
                                String trnType = dataArray.getJSONObject(i).getString("trnType");
                                String acountRegId = dataArray.getJSONObject(i).getString("accountRegisterId");
                                String rcvrName = dataArray.getJSONObject(i).getString("rcvrName");
                                String rcvrRtNo = dataArray.getJSONObject(i).getString("rcvrRtNo");
                                String rcvrBranName = dataArray.getJSONObject(i).getString("rcvrBranName");
                                String rcvrDistName = dataArray.getJSONObject(i).getString("rcvrDistName");
                                String rcvrBankName = dataArray.getJSONObject(i).getString("rcvrBankName");

                                // The constructor order differs from the read order: receiver
                                // fields come before trnType, and the register id comes last. That
                                // last value is what a row's delete button passes to
                                // confirmDelete.
                                Beneficiaries.add(new BeneficiaryItem(accountNumber, name, contactNumber, rcvrName,
                                        rcvrRtNo, rcvrBranName, rcvrDistName, rcvrBankName, trnType, acountRegId));

                            }
                            showList();
                        }catch (Exception e){e.printStackTrace();}

                    }

                    @Override
                    public void hideProgressbar() { hideLoading(); }

                    @Override
                    public void needToLogOut() { ((MainActivity)getActivity()).showLogoutResult(); }

                    @Override
                    public void showProgressbar() { showLoading(); }
                });
    }

    /**
     * Rebuilds billTypeItems and billTypeNames together, each headed by the placeholder, so
     * spinner positions and codes stay aligned. An error shows an alert and leaves the previous
     * labels in place.
     */
    void loadBillerTypes(){
        requestParams.clear();
        postRequest.PostForReqData("billerRegisterInfo}" + AppConfig.baseUrl + "api_bills_pay/getBillerInfo", requestParams,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String error, String message) {
                alerts.showAlert(getActivity(), "Attention!", error, false);
            }

            @Override
            public void getResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray dataArray = jsonObj.getJSONArray("billTypeInfo");


                    billTypeItems.clear();
                    billTypeNames.clear();
                    // The placeholder takes index 0 in both lists, matching the prompt the spinner
                    // shows at position 0.
                    billTypeItems.add(new BillType("00", "Select Biller Type"));
                    billTypeNames.add("Select Biller Type");
                    for (int i=0; i<dataArray.length(); i++){
                        JSONObject childObj = dataArray.getJSONObject(i);
                        String code = childObj.getString("billTypecode");
                        String name = childObj.getString("billTypeName");
                        billTypeNames.add(name);
                        billTypeItems.add(new BillType(code, name));
                    }
                    // The result is not kept, but a reply without "billerInfo" throws here, which
                    // skips the spinner refresh below.
                    jsonObj.getJSONArray("billerInfo");

                    // The server's types appear only after this assignment and the
                    // populateTypeSpinner call that follows it.
                    billerNames = (String[]) billTypeNames.toArray(new String[billTypeNames.size()]);
                    populateTypeSpinner();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void hideProgressbar() { hideLoading(); }

            @Override
            public void needToLogOut() { ((MainActivity)getActivity()).showLogoutResult(); }

            @Override
            public void showProgressbar() { showLoading(); }
        });
    }

    /**
     * Sends the chosen bill type code under trn_type, the same key the personal list uses for its
     * transfer code.
     */
    void loadRegisteredBillers(){
        Beneficiaries.clear();
        registeredBillers.clear();
        requestParams.clear();

        requestParams.add(new BasicNameValuePair("trn_type", selectedBillerCode));
        postRequest.PostForReqData("registeredBillerInfo}"+REGISTERED_BILLER_URL, requestParams,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getErrorResponse(String error, String message) {
                        if (Beneficiaries.isEmpty()){
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else alerts.showAlert(getActivity(), "Attention!", error, false);
                    }

                    @Override
                    public void getResponse(String response) {

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray dataArray = jsonObj.optJSONArray("registeredBillerInfo");

                            for(int i=0; i < dataArray.length(); i++){

                                JSONObject childObj = dataArray.getJSONObject(i);
                                String okn = "Number "+i+"JSONArray" + childObj.toString();

                                String registerName = childObj.getString("RegisterName");
                                String registeredBillerId = childObj.getString("billerRegisterId");
                                String billerName = childObj.getString("billerName");
                                String refrenceNumber = childObj.getString("referenceNo");
                                String username = childObj.getString("name");


                                // Billers reuse BeneficiaryItem: referenceNo goes in the
                                // account-number slot, which is shown as the row's detail text,
                                // and name goes in the name slot. billerRegisterId goes last, so
                                // delete receives the register id, and the other slots are empty
                                // strings.
                                Beneficiaries.add(new BeneficiaryItem(refrenceNumber, username,
                                        "", "", "","", "", "", "", registeredBillerId));

                                registeredBillers.add(new RegisteredBillerItem(registerName, registeredBillerId,
                                        billerName, refrenceNumber, username));
                            }
                            showList();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void hideProgressbar() { hideLoading(); }

                    @Override
                    public void needToLogOut() { ((MainActivity)getActivity()).showLogoutResult(); }

                    @Override
                    public void showProgressbar() { showLoading(); }
                });
    }

    void hideLoading(){
        loadingImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A fresh adapter and layout manager are attached on each call instead of notifying the old
     * adapter. With no rows the adapter is removed, so nothing stale stays on screen.
     */
    void showList(){
        if (Beneficiaries.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            BeneficiaryAdapter adapter = new BeneficiaryAdapter(Beneficiaries);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        }
    }

    /**
     * The single ReceiptFragment created in onCreateView is reused for every network error and
     * shown under the tag "internet_bottom".
     */
    void showInternetError(){ internetSheet.show(getActivity().getSupportFragmentManager(), "internet_bottom"); }

    void showLoading(){
        loadingImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the list it is given as is, so it reads the fragment's Beneficiaries directly. Items
     * are cast to BeneficiaryItem when bound.
     */
    class BeneficiaryAdapter extends RecyclerView.Adapter {
        List items;

        public BeneficiaryAdapter(List items) {
            this.items = items;
        }

        /**
         * Every row uses beneficiary_list_layout, and viewType is not consulted.
         */
        @Override
        public BeneficiaryAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            holder = new BeneficiaryAdapter.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.beneficiary_list_layout, parent, false));
            return (BeneficiaryAdapter.ItemHolder) holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BeneficiaryAdapter.ItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The click listener captures the position at bind time and looks the item up when tapped.
         * It passes the item's register id, not its account number, to confirmDelete.
         */
        public void bindItem(final BeneficiaryAdapter.ItemHolder holder, final int position) {
            holder.nameText.setText(((BeneficiaryItem) items.get(position)).getName());
            holder.detailText.setText(((BeneficiaryItem) items.get(position)).getAccountNumber());
            holder.deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDelete(((BeneficiaryItem) items.get(position)).getAccountRegisterId());
                        }
                    }
            );

        }

        /**
         * Finds the three row views once, when the holder is created, so binding only sets the
         * text and the delete handler.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            TextView nameText, detailText;
            ImageView deleteButton;
            public ItemHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.namenicktext);
                detailText = (TextView) itemView.findViewById(R.id.beneficiaryDetailText);
                deleteButton = (ImageView) itemView.findViewById(R.id.deleteBeneficiaryButton);
            }
        }
    }

}
