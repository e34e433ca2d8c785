/*
 * Builds the signed-in home screen. onCreateView sets up the shared helpers, inflates
 * fragment_home, looks up the tile views and runs the pending-benefit check. onViewCreated then
 * fills in the greeting and attaches a click handler to each wired tile. Most handlers first ask
 * ConnectionHelper for a network and, when there is none, show one reused bottom sheet instead of
 * navigating. Otherwise they start an activity with extras or swap a fragment into R.id.frame on
 * the back stack, and many write 1 under the "bottombar" preference before leaving. Tiles that
 * need an account or card first compare the stored "cfId" or "clientId" string with the literal
 * text "null".
 */
package app.transfer;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import dps.AccountFragment;

import storage.PreferenceStore;
import data.BenefitItem;
import data.AccountDetails;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import app.altevik.AlteVikFragment;

import cardlist.CardListFragment;

import cardservice.CardServiceFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.AllAccountCardList;
import com.zenneto.tbl.BillsPay.MobileRechargeNew;
import com.zenneto.tbl.BillsPay.UtilitySection;
import com.zenneto.tbl.CardsBillPayment;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.OtherBankFundTransfer;
import com.zenneto.tbl.banking.banglaQR.QRScanActivity;
import com.zenneto.tbl.banking.banking.BkashActivity;
import com.zenneto.tbl.banking.banking.addcardaccount.AddAccountCardInputActivity;
import com.zenneto.tbl.banking.cardRequest.ShinikCardRequestActivity;
import com.zenneto.tbl.banking.cashByCode.CashByCodeActivity;
import com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity;
import com.zenneto.tbl.banking.qrPayment.QRCashOut;
import com.zenneto.tbl.banking.qrPayment.QRPaymentHistory;
import com.zenneto.tbl.banking.servicerequest.AllServiceRequest;
import com.zenneto.tbl.banking.servicerequest.ServiceRequestLimitPackageActivity;
import com.zenneto.tbl.offline.contactcenter.ContactEBLActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.zenneto.tbl.offline.homeandothers.HelpFAQActivity;
import com.zenneto.tbl.offline.products.ProductsCategoryActivity;
import com.zenneto.tbl.others.NewsNotification;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeFragment extends Fragment {

    ImageView notificationImage, exitImage;
    TextView nameText, lastLoginText, newsText, pendingText;
    /**
     * Raw list of cached account entries. Because it starts empty, the isEmpty test in
     * onViewCreated works even before a list is assigned. onCreateView replaces it with the
     * cache's list, and element 0 is cast to AccountDetails for the greeting.
     */
    ArrayList userInfoList = new ArrayList();
    /**
     * Raw list of benefit items. checkPendingStatus replaces it only when the cache holds at least
     * one item, and then reads element 0 as a BenefitItem.
     */
    ArrayList benefitItems = new ArrayList();

    /**
     * Tile containers looked up by id in onCreateView. onViewCreated attaches their click
     * handlers, so a tile does nothing when tapped before that point.
     */
    private RelativeLayout requestLayout,accountLayout,fundAccountLayout,cardListLayout,ownAccountTransferLayout,tblTransferLayout,otherBankTransferLayout,
            limitPackageLayout,productLayout,utilityLayout,partnerLayout,benefitLayout,requestTypeThreeLayout,tapPayLayout,requestTypeFourLayout,requestTypeFiveLayout,
            cardBillLayout,mobileRechargeLayout,requestTypeOneLayout,requestTypeTwoLayout,bkashLayout,nagadLayout,newsLayout,helpLayout,contactLayout,qrScanLayout,qrHistoryLayout,qrCashOutLayout
            ,cashByCodeLayout,fragmentLayout,notificationLayout;
    /**
     * Created in onCreateView. Handlers read the "cfId" and "clientId" strings from it and write
     * the "bottombar" int before leaving the screen.
     */
    private PreferenceStore prefs;
    /**
     * Single bottom sheet instance that showInternetSheet displays whenever a handler finds no
     * network.
     */
    ReceiptFragment bottomSheet;
    /**
     * Checked at the start of every network-dependent handler. A false result diverts the tap to
     * showInternetSheet.
     */
    ConnectionHelper internetDetector;
    DialogHelper alertHelper;
    /**
     * Shared singleton cache that supplies the account entries used for the greeting and the exit
     * path, and the benefit items read by checkPendingStatus.
     */
    AppDataCache dataManager;
    /**
     * Hidden card-request banner that checkPendingStatus makes visible when the first benefit
     * status is "pending".
     */
    HorizontalScrollView bannerScroll;
    LinearLayout bannerContainer;
    /**
     * Gets its click handler only in the pending branch of checkPendingStatus; in every other case
     * it has none from this class.
     */
    RelativeLayout pendingLayout;
    /**
     * Shown by logOut's showProgressbar callback while the log-out request runs.
     */
    ProgressBar progressBar;
    /**
     * Main content scroll view, hidden by logOut's progress callbacks while the request runs.
     */
    ScrollView mainScroll;

    /**
     * Confirm action of the pending-benefit dialog. It closes the dialog with its animation before
     * it starts the card request screen.
     */
    private void dismissAndOpenCardRequest(SweetAlertDialog sDialog) {
        sDialog.dismissWithAnimation();
        startActivity(new Intent(getActivity(), ShinikCardRequestActivity.class));
    }

    /**
     * Click handler that pendingLayout receives only in the pending branch. It takes a View so
     * that it fits View.OnClickListener as a method reference.
     */
    private void openCardRequest(View v) {
        Intent cardRequestIntent = new Intent(getActivity(), ShinikCardRequestActivity.class);
        startActivity(cardRequestIntent);
    }
    /**
     * Starts the shared transfer activity, with the transfer_type extra choosing the mode.
     * openNagad and the tap tile's listener start the same activity with other values. There is no
     * network check, and bottombar is written first.
     */
    private void openBkash(View view) {
        prefs.putInt("bottombar", 1);

        Intent intent = new Intent(getActivity(), BkashActivity.class);
        intent.putExtra("transfer_type", "bKash");
        startActivity(intent);
    }

    /**
     * Same activity as openBkash, started with a different transfer_type value. No network check
     * is made.
     */
    private void openNagad(View view) {
        prefs.putInt("bottombar", 1);

        Intent intent = new Intent(getActivity(), BkashActivity.class);
        intent.putExtra("transfer_type", "Nagad");
        startActivity(intent);
    }
    /**
     * When offline, shows the sheet and stops. When online, writes bottombar and then swaps
     * AccountFragment into R.id.frame only if the stored cfId is not the text "null"; in that
     * other case the tap shows nothing. The inline transaction does the same as replaceFragment
     * with an empty Bundle.
     */
    private void openFundAccounts(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            prefs.putInt("bottombar", 1);

            if (!prefs.getString("cfId").equals("null")) {
                Fragment fragment = new AccountFragment();
                Bundle bundle = new Bundle();

                FragmentTransaction transaction =
                        requireActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.frame, fragment).addToBackStack(null);
                fragment.setArguments(bundle);
                transaction.commit();
            }
        }
    }

    /**
     * Called from logOut's needToLogOut callback when the server reports that the session must
     * end.
     */
    public void logOutLocally() {}

    /**
     * Needs both a network and the CAMERA grant. Without the grant it only requests the permission
     * and returns. The scanner opens only on a tap made while the grant is held.
     */
    private void openQrScan(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                Intent intent = new Intent(getActivity(), QRScanActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Same network-then-camera gate as openQrScan, but it leads to the cash-out scanner activity.
     */
    private void openQrCashOut(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                Intent intent = new Intent(getActivity(), QRCashOut.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Payment history only reads past data, so it checks for a network but does not need the
     * camera grant.
     */
    private void openQrHistory(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Intent intent = new Intent(getActivity(), QRPaymentHistory.class);
            startActivity(intent);
        }
    }

    /**
     * Network-gated launch of the cash-by-code screen. No account or card check is made here.
     */
    private void openCashByCode(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Intent intent = new Intent(getActivity(), CashByCodeActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Online only. It goes through replaceFragment, so AlteVikFragment takes R.id.frame and Back
     * returns to this screen.
     */
    private void openServiceFragment(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Fragment fragment = new AlteVikFragment();
            replaceFragment(fragment, new Bundle());
        }
    }

    /**
     * Writes bottombar before the network check, so the value changes even when the sheet is shown
     * instead. openHelp uses the same order.
     */
    private void openContact(View view) {
        prefs.putInt("bottombar", 1);

        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Intent contactIntent = new Intent(getActivity(), ContactEBLActivity.class);
            startActivity(contactIntent);
        }
    }

    /**
     * Same order as openContact. bottombar is set first, and then the help screen starts only when
     * a network is available.
     */
    private void openHelp(View view) {
        prefs.putInt("bottombar", 1);

        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Intent helpIntent = new Intent(getActivity(), HelpFAQActivity.class);
            startActivity(helpIntent);
        }
    }

    /**
     * Starts the shared news/notification activity with notification=false, while
     * openNotifications passes true. Here bottombar is written only after the network check
     * passes.
     */
    private void openNews(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            prefs.putInt("bottombar", 1);

            Intent newsIntent = new Intent(getActivity(), NewsNotification.class);
            newsIntent.putExtra("notification", false);
            startActivity(newsIntent);
        }
    }
    /**
     * No network check is made, so the utility screen also starts while offline.
     */
    private void openUtilities(View view) {
        Intent utilityIntent = new Intent(getActivity(), UtilitySection.class);
        prefs.putInt("bottombar", 1);

        startActivity(utilityIntent);
    }

    /**
     * Same activity as openNews, started with notification=true. It is bound to the bell image,
     * not to notificationLayout.
     */
    private void openNotifications(View view) {
        if (!internetDetector.isNetworkAvailable()) {
            showInternetSheet();
        } else {
            Intent notificationIntent = new Intent(getActivity(), NewsNotification.class);
            notificationIntent.putExtra("notification", true);
            prefs.putInt("bottombar", 1);

            startActivity(notificationIntent);
        }
    }

    /**
     * Exit button handler. It only asks for confirmation, and the exit work happens in
     * onExitConfirmed.
     */
    private void onExitClicked(View view) {
        showExitDialog();
    }
    /**
     * Starts the service-request list with serviceReqType 1. The tiles wired in onViewCreated
     * start the same activity with 2, 3, 4 or 5. No network check is made.
     */
    private void openServiceRequests(View view) {
        Intent serviceIntent = new Intent(getActivity(), AllServiceRequest.class);
        serviceIntent.putExtra("serviceReqType", 1);
        prefs.putInt("bottombar", 1);

        startActivity(serviceIntent);
    }

    /**
     * Bound to requestLayout. It writes bottombar and swaps CardServiceFragment into R.id.frame
     * without a network check.
     */
    private void openCardList(View view) {
        prefs.putInt("bottombar", 1);

        Fragment fragment = new CardServiceFragment();
        replaceFragment(fragment, new Bundle());
    }
    /**
     * After the dialog closes, the cached account entries choose the exit path. With at least one
     * entry, logOut asks the server to end the session and ends the process once that succeeds.
     * With an empty list, the process is killed at once. Example: one cached entry leads to the
     * server call, and zero entries lead straight to killProcess.
     */
    private void onExitConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

        if (!dataManager.getAccountEntries().isEmpty()) {
            logOut();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Static because it only closes the dialog and touches no fragment state. It is wired as the
     * NO button.
     */
    private static void onExitCancelled(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
    }

    /**
     * Warning-style confirmation in which YES goes to onExitConfirmed and NO to onExitCancelled.
     * requireContext throws IllegalStateException if the fragment is no longer attached.
     */
    private void showExitDialog() {
        new SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("EXIT")
                .setContentText("Are you sure ?")
                .setConfirmText("YES")
                .setConfirmClickListener(this::onExitConfirmed)
                .setCancelButton("NO", HomeFragment::onExitCancelled)
                .show();
    }

    /**
     * Requests CAMERA with request code 0 through the host activity. The grant result is delivered
     * to that activity's permission callback with this code.
     */
    private void requestCameraPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);

        // Request the permission
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.CAMERA},
                0
        );
    }

    /**
     * Runs once from onCreateView, after the views are found, because the pending branch changes
     * pendingText, bannerScroll and pendingLayout. Only the first cached benefit item is examined.
     * "pending" shows a dialog and reveals the banner, "ready" shows one alert, and any other
     * status does nothing. equals is called on the status, so getStatus must not return null.
     */
    private void checkPendingStatus() {
        if (!dataManager.getBenefitItems().isEmpty()) {
            benefitItems = dataManager.getBenefitItems();

            String benefitMessage = ((BenefitItem) benefitItems.get(0)).getDisplayMessage();
            String benefitStatus = ((BenefitItem) benefitItems.get(0)).getStatus();

            if (benefitStatus.equals("pending")) {
                // Apply Now goes to dismissAndOpenCardRequest, and Later is given no listener. The
                // message is wrapped in p tags before it is shown.
                new SweetAlertDialog(requireContext(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("")
                        .setContentText("<p>" + benefitMessage + "</p>")
                        .setConfirmText("Apply Now")
                        .setConfirmClickListener(this::dismissAndOpenCardRequest)
                        .setCancelButton("Later", null)
                        .show();

                // Besides the dialog, the banner stays visible and pendingLayout opens the card
                // request, so the user can still apply after choosing Later.
                pendingText.setVisibility(View.VISIBLE);
                bannerScroll.setVisibility(View.VISIBLE);
                pendingLayout.setOnClickListener(this::openCardRequest);

            } else if (benefitStatus.equals("ready")) {
                // The "ready" case only informs. The message is passed to DialogHelper with an
                // empty second text and true as the flag.
                alertHelper.showAlert(requireContext(), benefitMessage, "", true);
            }
        }
    }


    /**
     * Posts an empty parameter list to baseUrl plus "login/logOut", and the outcome is handled
     * through the callback below. The progress callbacks hide mainScroll while the request is in
     * flight.
     */
    void logOut(){
        EfPostReqWithUserCredRetrofit apiService = new EfPostReqWithUserCredRetrofit(requireContext(), "");
        apiService.PostForReqData(AppConfig.baseUrl + "login/logOut", new ArrayList<>(),
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String response) {
                        // The cache is cleared before the process is killed, because code after
                        // killProcess cannot be relied on to run.
                        AppDataCache.getInstance().clearAll();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }

                    @Override
                    public void getErrorResponse(String code, String description) {
                        // Failure dialog. setCancelable(false) means it closes only through Done,
                        // so the cache is always cleared before the user continues.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setTitle(getString(R.string.listitem20));
                        builder.setIcon(R.drawable.app_icon);
                        // The message combines fixed text with a string resource. The code and
                        // description received from the server are not shown.
                        builder.setMessage("Log out issue & " + getString(R.string.listitem26))
                                .setCancelable(false)
                                .setPositiveButton("Done",
                                        (dialogInterface, i) -> {
                                            // Here only the cache is cleared and the process keeps
                                            // running. The login activity starts with loginModule
                                            // "01" and no intent flags, so the current activities
                                            // stay in the task.
                                            AppDataCache.getInstance().clearAll();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("loginModule", "01");

                                            Intent loginIntent = new Intent(requireContext(), EBLSKYActivity.class);
                                            loginIntent.putExtras(bundle);
                                            startActivity(loginIntent);
                                        });
                        builder.create().show();
                    }

                    @Override
                    public void needToLogOut() {
                        // The server asked for a forced log-out, and the request is passed on to
                        // logOutLocally.
                        logOutLocally();
                    }

                    @Override
                    public void showProgressbar() {
                        mainScroll.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideProgressbar() {
                        mainScroll.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Puts the fragment in R.id.frame and adds the transaction to the back stack, so Back brings
     * this screen back. Arguments are set before commit, while the new fragment is not yet added,
     * which is when setArguments is allowed.
     */
    void replaceFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction transaction =
                requireActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.frame, fragment).addToBackStack(null);

        fragment.setArguments(bundle);
        transaction.commit();
    }

    /**
     * Shows the shared sheet with tag "internet_bottom" through the activity's fragment manager.
     * getActivity must be non-null when this is called.
     */
    void showInternetSheet(){
        bottomSheet.show(getActivity().getSupportFragmentManager(), "internet_bottom");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Order matters here. The helpers are created before anything uses them, all views are looked
     * up, and only then does checkPendingStatus run, since it reads dataManager and alertHelper
     * and changes found views. The account entries are captured here for onViewCreated to read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataManager = AppDataCache.getInstance();
        bottomSheet = new ReceiptFragment();
        prefs = new PreferenceStore(getActivity());
        internetDetector = new ConnectionHelper(getActivity());
        alertHelper = new DialogHelper();

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The same singleton as dataManager, so userInfoList is the list that the cache returns.
        userInfoList = AppDataCache.getInstance().getAccountEntries();

        nameText = view.findViewById(R.id.nameText);
        lastLoginText = view.findViewById(R.id.lastLoginText);
        requestLayout = view.findViewById(R.id.imgCardRequestLayout);
        accountLayout = view.findViewById(R.id.imgAccountLayout);
        fundAccountLayout = view.findViewById(R.id.imgFundLayout);
        cardListLayout = view.findViewById(R.id.imgCardListLayout);
        ownAccountTransferLayout = view.findViewById(R.id.imgOwnAccountTransferLayout);
        tblTransferLayout = view.findViewById(R.id.imgTblTransferLayout);
        otherBankTransferLayout = view.findViewById(R.id.imgOtherBankTransferLayout);
        limitPackageLayout = view.findViewById(R.id.imgLimitPackageLayout);
        productLayout = view.findViewById(R.id.imgProductLayout);
        utilityLayout = view.findViewById(R.id.imgUtilitiesLayout);
        tapPayLayout = view.findViewById(R.id.imgTapPayLayout);
        benefitLayout = view.findViewById(R.id.imgBenefitsLayout);
        partnerLayout = view.findViewById(R.id.imgBusinessProductLayout);
        mobileRechargeLayout = view.findViewById(R.id.imgBillPayLayout);
        cardBillLayout = view.findViewById(R.id.imgCardPayLayout);
        requestTypeThreeLayout = view.findViewById(R.id.imgStatementLayout);
        requestTypeFiveLayout = view.findViewById(R.id.imgMpinResetLayout);
        requestTypeFourLayout = view.findViewById(R.id.imgChequeBookLayout);
        requestTypeTwoLayout = view.findViewById(R.id.imgCardServicesLayout);
        requestTypeOneLayout = view.findViewById(R.id.imgAccountServicesLayout);
        bkashLayout = view.findViewById(R.id.imgBkashLayout);
        nagadLayout = view.findViewById(R.id.imgNagadLayout);
        newsLayout = view.findViewById(R.id.imgNewsUpdateLayout);
        cashByCodeLayout = view.findViewById(R.id.imgCashByCodeLayout);
        fragmentLayout = view.findViewById(R.id.imgFragmentLayout);
        notificationLayout = view.findViewById(R.id.imgNotificationLayout);
        newsText = view.findViewById(R.id.newsTextView);
        qrScanLayout = view.findViewById(R.id.imgQrScanLayout);
        qrHistoryLayout = view.findViewById(R.id.imgQrHistoryLayout);
        qrCashOutLayout = view.findViewById(R.id.imgQrCashOutLayout);
        notificationImage = view.findViewById(R.id.imgNotification);
        helpLayout = view.findViewById(R.id.imgHelpFaqLayout);
        contactLayout = view.findViewById(R.id.imgContactUsLayout);
        exitImage = view.findViewById(R.id.imgExit);
        progressBar = view.findViewById(R.id.progressbar);
        mainScroll = view.findViewById(R.id.mainScroll);
        pendingText = view.findViewById(R.id.pendingTxt);
        bannerScroll = view.findViewById(R.id.imgCardRequestScroll);
        bannerContainer = view.findViewById(R.id.banner_container);
        pendingLayout = view.findViewById(R.id.pendingLayout);

        // Runs on every view creation, so the pending dialog appears again each time this screen
        // is rebuilt while the status is still "pending".
        checkPendingStatus();

        // Span indices fit this exact text. "What's New *" has 12 characters, so bold 0 to 10
        // covers "What's New" (indices 0 to 9 plus the space at 10), and red 11 to 12 covers the
        // asterisk. If the text changes length, these numbers must change too, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString("What's New *");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 11, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newsText.setText(spannableString);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Skips all setup when the fragment is not attached to an activity. In that case no tile
        // gets a listener.
        if (getActivity() != null) {
            if (!userInfoList.isEmpty()) {
                String name = ((AccountDetails) userInfoList.get(0)).getName();
                // Splits on single spaces, so doubled spaces produce empty parts. Their length is
                // 0 and they never win below.
                String[] nameParts = name.split(" ");

                // Find the longest name part
                int max = 0;
                String longestName = "";

                // Keeps the first longest part because the test is strictly greater. Example: "Ann
                // Marie Cole" gives lengths 3, 5 and 4, so the greeting is "Marie!". "Ann Bob"
                // ties at 3 and gives "Ann!". An empty name leaves longestName empty, and the
                // greeting becomes just "!".
                for (String nameChars : nameParts) {
                    if (nameChars.length() > max) {
                        longestName = nameChars;
                        max = nameChars.length();
                    }
                }

                nameText.setText(longestName + "!");
            }

            // Shows the device's current date and time at view creation, in the default locale's
            // date-time format. It does not read a stored login time.
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            Date date = Calendar.getInstance().getTime();
            lastLoginText.setText("Last Login, " + dateFormat.format(date));

            // Set click listeners
            contactLayout.setOnClickListener(this::openContact);

            helpLayout.setOnClickListener(this::openHelp);

            newsLayout.setOnClickListener(this::openNews);

            utilityLayout.setOnClickListener(this::openUtilities);

            notificationImage.setOnClickListener(this::openNotifications);

            exitImage.setOnClickListener(this::onExitClicked);

            requestTypeOneLayout.setOnClickListener(this::openServiceRequests);

            requestLayout.setOnClickListener(this::openCardList);

            bkashLayout.setOnClickListener(this::openBkash);

            nagadLayout.setOnClickListener(this::openNagad);

            // Third mode of the shared transfer activity, after the two transfer_type values in
            // openBkash and openNagad. No network check is made.
            tapPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    Intent intent = new Intent(getActivity(), BkashActivity.class);
                    intent.putExtra("transfer_type", "tap");
                    startActivity(intent);
                }
            });

            // requestTypeTwoLayout through requestTypeFiveLayout each start AllServiceRequest with
            // their own serviceReqType (2, 3, 5 and 4 below). None of them checks the network.
            requestTypeTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AllServiceRequest.class);
                    intent.putExtra("serviceReqType", 2);
                    prefs.putInt("bottombar", 1);

                    startActivity(intent);
                }
            });

            requestTypeThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AllServiceRequest.class);
                    intent.putExtra("serviceReqType", 3);
                    prefs.putInt("bottombar", 1);
                    startActivity(intent);
                }
            });

            // Bound to the imgMpinResetLayout view and passes 5. The id and the number are
            // unrelated to the field's name order.
            requestTypeFiveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AllServiceRequest.class);
                    intent.putExtra("serviceReqType", 5);
                    prefs.putInt("bottombar", 1);

                    startActivity(intent);
                }
            });

            requestTypeFourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AllServiceRequest.class);
                    intent.putExtra("serviceReqType", 4);
                    prefs.putInt("bottombar", 1);

                    startActivity(intent);
                }
            });

            // Writes bottombar before the network check, so the value changes even when the sheet
            // is shown instead.
            cardBillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        Intent intent = new Intent(getActivity(), CardsBillPayment.class);
                        startActivity(intent);
                    }
                }
            });

            // The mobile recharge screen starts without a network check.
            mobileRechargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    Intent intent = new Intent(getActivity(), MobileRechargeNew.class);
                    startActivity(intent);
                }
            });

            // When online with a stored cfId other than "null", swaps CardListFragment into
            // R.id.frame using the same inline transaction as replaceFragment. Without a cfId,
            // asks whether to add an account.
            accountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        prefs.putInt("bottombar", 1);

                        if (!prefs.getString("cfId").equals("null")) {
                            Fragment fragment = new CardListFragment();
                            Bundle bundle = new Bundle();

                            FragmentTransaction transaction = requireActivity().getSupportFragmentManager()
                                    .beginTransaction();

                            transaction.replace(R.id.frame, fragment).addToBackStack(null);

                            fragment.setArguments(bundle);
                            transaction.commit();
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // One listener serves both buttons, and which identifies the
                                    // pressed one. Yes opens the add screen in account mode; any
                                    // other value does nothing.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intentAdd = new Intent(getActivity(), AddAccountCardInputActivity.class);
                                            intentAdd.putExtra("addWith", "Account Number");
                                            intentAdd.putExtra("addWithDes", "account_number");
                                            startActivity(intentAdd);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("No Account Found ! Add Account ?")
                                    .setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .show();
                        }
                    }
                }
            });

            // Same handler as the named method, which opens AccountFragment only when a cfId is
            // stored.
            fundAccountLayout.setOnClickListener(this::openFundAccounts);

            // bottombar is written first, and then the limit package request screen starts only
            // when online.
            limitPackageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        Intent intent = new Intent(getActivity(), ServiceRequestLimitPackageActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // partnerLayout, benefitLayout and productLayout all start ProductsCategoryActivity
            // with fromIntent 0. Only categoryType differs: "partner", "benefit" or "product".
            partnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryType", "partner");
                        bundle.putInt("fromIntent", 0);

                        Intent intent = new Intent(getActivity(), ProductsCategoryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            benefitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryType", "benefit");
                        bundle.putInt("fromIntent", 0);

                        Intent intent = new Intent(getActivity(), ProductsCategoryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            productLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.putInt("bottombar", 1);

                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryType", "product");
                        bundle.putInt("fromIntent", 0);

                        Intent intent = new Intent(getActivity(), ProductsCategoryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // Unlike the account tiles, this gate reads clientId. When it is present, the shared
            // list opens with AccOrCard "Card". Otherwise Yes opens the add screen in card mode
            // with addWith "Credit Card" and addWithDes "card_add".
            cardListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        if (!prefs.getString("clientId").equals("null")) {
                            prefs.putInt("bottombar", 1);

                            Intent intent = new Intent(getActivity(), AllAccountCardList.class)
                                    .putExtra("AccOrCard", "Card");
                            startActivity(intent);
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intent = new Intent(getActivity(), AddAccountCardInputActivity.class);
                                            intent.putExtra("addWith", "Credit Card");
                                            intent.putExtra("addWithDes", "card_add");
                                            startActivity(intent);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("No Card Found ! Add Card ?")
                                    .setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .show();
                        }
                    }
                }
            });

            // Requires a cfId other than "null". It starts the shared transfer activity with
            // key_extra 3; without a cfId it shows a one-button notice instead.
            ownAccountTransferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        if (!prefs.getString("cfId").equals("null")) {
                            prefs.putInt("bottombar", 1);

                            Intent intent = new Intent(getActivity(), CardFundTransferActivity.class)
                                    .putExtra("key_extra", 3)
                                    .putExtra("title", "Own A/C Fund Transfer");
                            startActivity(intent);
                        } else {
                            alertHelper.showAlert(getActivity(), getString(R.string.malert), "You have no account number yet.", false);
                        }
                    }
                }
            });

            // Passes when either id is present. Example: cfId "null" with any other clientId still
            // opens the transfer. Only when both are "null" is the notice shown. key_extra 0
            // distinguishes this mode from the own-account tile's 3.
            tblTransferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        if (!prefs.getString("cfId").equals("null") || !prefs.getString("clientId").equals("null")) {
                            prefs.putInt("bottombar", 1);

                            Intent intent = new Intent(getActivity(), CardFundTransferActivity.class)
                                    .putExtra("key_extra", 0)
                                    .putExtra("title", "Northwind Account Fund Transfer");
                            startActivity(intent);
                        } else {
                            alertHelper.showAlert(getActivity(), getString(R.string.malert), "You have no account number yet.", false);
                        }
                    }
                }
            });

            // Requires a cfId, like the own-account tile. bottombar is written only once both
            // checks pass.
            otherBankTransferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!internetDetector.isNetworkAvailable()) {
                        showInternetSheet();
                    } else {
                        if (!prefs.getString("cfId").equals("null")) {
                            prefs.putInt("bottombar", 1);

                            Intent intent = new Intent(getActivity(), OtherBankFundTransfer.class);
                            startActivity(intent);
                        } else {
                            alertHelper.showAlert(getActivity(), getString(R.string.malert), "You have no account number yet.", false);
                        }
                    }
                }
            });
            // The QR tiles and cash-by-code use the named methods above: scan and cash-out need a
            // network and the camera grant, while history and cash-by-code need only a network.
            qrScanLayout.setOnClickListener(this::openQrScan);

            qrCashOutLayout.setOnClickListener(this::openQrCashOut);

            qrHistoryLayout.setOnClickListener(this::openQrHistory);

            cashByCodeLayout.setOnClickListener(this::openCashByCode);

            // Opens AlteVikFragment through openServiceFragment when a network is available.
            fragmentLayout.setOnClickListener(this::openServiceFragment);
        }
    }
}
