/*
 * Resolves inflated layouts to binding objects for the data binding framework. getDataBinder looks
 * up the layout resource id in INTERNAL_LAYOUT_ID_LOOKUP to get a local constant from 1 to 24. It
 * then requires the tag on the root view to equal "layout/<name>_0" before constructing the
 * matching binding class. getLayoutId does the reverse lookup, from tag to resource id, through
 * InnerLayoutIdLookup. The two tables must list the same layouts under the same names for both
 * directions to agree. collectDependencies gives the framework the base adapters mapper as a
 * further mapper to consult.
 */
package com.zenneto.tbl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.FragmentAccountOpeningBinding;
import app.binding.FragmentAccountOpeningHomeBinding;
import app.binding.CardServiceBinding;
import app.binding.SettingsFormBindingImpl;
import app.binding.ImageRowBindingImpl;
import app.binding.ProfileBindingImpl;
import app.binding.SummaryBindingImpl;
import app.binding.SummaryExtendedBindingImpl;
import app.binding.ListCardBindingImpl;
import app.binding.ActivityCashByCodeBinding;
import app.binding.MobileRechargeBinding;
import app.binding.PaymentHistoryBinding;
import app.binding.CardRequestBinding;
import app.binding.ActivitySuccessFailBinding;
import app.binding.ConfirmationBinding;
import app.binding.ItemSummaryBinding;
import app.binding.DialogDesignBinding;
import app.binding.RemarkDialogBinding;
import app.binding.DialogRcvItemDesignBinding;
import app.binding.FragmentAccountInfoBinding;
import app.binding.FrameBindingImpl;
import app.binding.DpsFormBinding;
import app.binding.QrFailedBinding;
import app.binding.QrSuccessBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key. That lets
   * getDataBinder treat 0 as a layout this mapper does not know.
   */
  private static final int LAYOUT_ACTIVITYACCOUNTOPENING = 1;

  private static final int LAYOUT_ACTIVITYBENEFITPARTNER = 2;

  private static final int LAYOUT_ACTIVITYCASHBYCODE = 3;

  private static final int LAYOUT_ACTIVITYMOBILERECHARGENEW = 4;

  private static final int LAYOUT_ACTIVITYQRSTATEMENT = 5;

  private static final int LAYOUT_ACTIVITYSHINIKCARDREQUEST = 6;

  private static final int LAYOUT_ACTIVITYSUCCESSFAIL = 7;

  private static final int LAYOUT_CONFIRMATIONDETAILS = 8;

  private static final int LAYOUT_DETAILSSINGLEITEM = 9;

  private static final int LAYOUT_DIALOGDESIGN = 10;

  private static final int LAYOUT_DIALOGDISPUTECONFIRM = 11;

  private static final int LAYOUT_DIALOGRCVITEMDESIGN = 12;

  private static final int LAYOUT_FRAGMENTACCOUNTINFO = 13;

  private static final int LAYOUT_FRAGMENTACCOUNTOPENING = 14;

  private static final int LAYOUT_FRAGMENTACCOUNTOPENINGHOME = 15;

  private static final int LAYOUT_FRAGMENTDEBITCARDSERVICE = 16;

  private static final int LAYOUT_FRAGMENTFDROPENING = 17;

  private static final int LAYOUT_FRAGMENTSCHOOLPAYMENTHOME = 18;

  private static final int LAYOUT_MOBILERECHARGECONTENT = 19;

  private static final int LAYOUT_TRANSFERFAILED = 20;

  private static final int LAYOUT_TRANSFERSUCCESS = 21;

  private static final int LAYOUT_DPSFORM = 22;

  private static final int LAYOUT_QRFAILED = 23;

  private static final int LAYOUT_QRSUCCESS = 24;

  /**
   * 21 is only an initial capacity. The array grows to hold all 24 entries put into it below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // Each resource id maps to exactly one local constant. A layout added here also needs a case
    // in getDataBinder and a tag entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_opening, LAYOUT_ACTIVITYACCOUNTOPENING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_benefit_partner, LAYOUT_ACTIVITYBENEFITPARTNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cash_by_code, LAYOUT_ACTIVITYCASHBYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mobile_recharge_new, LAYOUT_ACTIVITYMOBILERECHARGENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrstatement, LAYOUT_ACTIVITYQRSTATEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_shinik_card_request, LAYOUT_ACTIVITYSHINIKCARDREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_success_fail, LAYOUT_ACTIVITYSUCCESSFAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirmation_details, LAYOUT_CONFIRMATIONDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.details_single_item, LAYOUT_DETAILSSINGLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_design, LAYOUT_DIALOGDESIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_dispute_confirm, LAYOUT_DIALOGDISPUTECONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_rcv_item_design, LAYOUT_DIALOGRCVITEMDESIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_info, LAYOUT_FRAGMENTACCOUNTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_opening, LAYOUT_FRAGMENTACCOUNTOPENING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_opening_home, LAYOUT_FRAGMENTACCOUNTOPENINGHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_debit_card_service, LAYOUT_FRAGMENTDEBITCARDSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_fdr_opening, LAYOUT_FRAGMENTFDROPENING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_school_payment_home, LAYOUT_FRAGMENTSCHOOLPAYMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mobile_recharge_content, LAYOUT_MOBILERECHARGECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.transfer_failed, LAYOUT_TRANSFERFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.transfer_success, LAYOUT_TRANSFERSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dps_form, LAYOUT_DPSFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qr_failed, LAYOUT_QRFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.qr_success, LAYOUT_QRSUCCESS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.dps_form gives 22. Its tag must then be "layout/dps_form_0", and the
    // result is a new DpsFormBinding.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id skips everything below and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag is an error for any known layout, because the tag is what selects the binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with equals on the expected string, so a tag that is not a
      // String also fails and throws IllegalArgumentException. The class each case returns is
      // named in that case and does not follow from the layout name.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNTOPENING: {
          if ("layout/activity_account_opening_0".equals(tag)) {
            // For example, activity_account_opening yields FrameBindingImpl, not a class named
            // after that layout.
            return new FrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_opening is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBENEFITPARTNER: {
          if ("layout/activity_benefit_partner_0".equals(tag)) {
            // activity_benefit_partner is bound with ListCardBindingImpl.
            return new ListCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_benefit_partner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCASHBYCODE: {
          if ("layout/activity_cash_by_code_0".equals(tag)) {
            return new ActivityCashByCodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cash_by_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMOBILERECHARGENEW: {
          if ("layout/activity_mobile_recharge_new_0".equals(tag)) {
            return new MobileRechargeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mobile_recharge_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRSTATEMENT: {
          if ("layout/activity_qrstatement_0".equals(tag)) {
            // activity_qrstatement is bound with PaymentHistoryBinding.
            return new PaymentHistoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qrstatement is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHINIKCARDREQUEST: {
          if ("layout/activity_shinik_card_request_0".equals(tag)) {
            // activity_shinik_card_request is bound with CardRequestBinding.
            return new CardRequestBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_shinik_card_request is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUCCESSFAIL: {
          if ("layout/activity_success_fail_0".equals(tag)) {
            return new ActivitySuccessFailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_success_fail is invalid. Received: " + tag);
        }
        case  LAYOUT_CONFIRMATIONDETAILS: {
          if ("layout/confirmation_details_0".equals(tag)) {
            return new ConfirmationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for confirmation_details is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILSSINGLEITEM: {
          if ("layout/details_single_item_0".equals(tag)) {
            return new ItemSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for details_single_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDESIGN: {
          if ("layout/dialog_design_0".equals(tag)) {
            return new DialogDesignBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_design is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDISPUTECONFIRM: {
          if ("layout/dialog_dispute_confirm_0".equals(tag)) {
            // dialog_dispute_confirm is bound with RemarkDialogBinding.
            return new RemarkDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_dispute_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRCVITEMDESIGN: {
          if ("layout/dialog_rcv_item_design_0".equals(tag)) {
            return new DialogRcvItemDesignBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_rcv_item_design is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTINFO: {
          if ("layout/fragment_account_info_0".equals(tag)) {
            return new FragmentAccountInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTOPENING: {
          if ("layout/fragment_account_opening_0".equals(tag)) {
            return new FragmentAccountOpeningBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_opening is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNTOPENINGHOME: {
          if ("layout/fragment_account_opening_home_0".equals(tag)) {
            return new FragmentAccountOpeningHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_opening_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEBITCARDSERVICE: {
          if ("layout/fragment_debit_card_service_0".equals(tag)) {
            // fragment_debit_card_service is bound with CardServiceBinding.
            return new CardServiceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_debit_card_service is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFDROPENING: {
          if ("layout/fragment_fdr_opening_0".equals(tag)) {
            // fragment_fdr_opening is bound with SettingsFormBindingImpl.
            return new SettingsFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_fdr_opening is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCHOOLPAYMENTHOME: {
          if ("layout/fragment_school_payment_home_0".equals(tag)) {
            // fragment_school_payment_home is bound with ImageRowBindingImpl.
            return new ImageRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_school_payment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBILERECHARGECONTENT: {
          if ("layout/mobile_recharge_content_0".equals(tag)) {
            // mobile_recharge_content is bound with ProfileBindingImpl.
            return new ProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mobile_recharge_content is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSFERFAILED: {
          if ("layout/transfer_failed_0".equals(tag)) {
            // transfer_failed is bound with SummaryBindingImpl, while transfer_success below uses
            // SummaryExtendedBindingImpl.
            return new SummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for transfer_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSFERSUCCESS: {
          if ("layout/transfer_success_0".equals(tag)) {
            return new SummaryExtendedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for transfer_success is invalid. Received: " + tag);
        }
        case  LAYOUT_DPSFORM: {
          if ("layout/dps_form_0".equals(tag)) {
            return new DpsFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dps_form is invalid. Received: " + tag);
        }
        case  LAYOUT_QRFAILED: {
          if ("layout/qr_failed_0".equals(tag)) {
            return new QrFailedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for qr_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_QRSUCCESS: {
          if ("layout/qr_success_0".equals(tag)) {
            return new QrSuccessBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for qr_success is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the framework that this mapper does not handle the layout.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/qr_success_0" gives R.layout.qr_success. A tag missing the "_0" suffix
    // is not a key, so the result is 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, with the value "_all". Any other id returns null from
    // SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The single entry is the mapper from androidx.databinding.library.baseAdapters.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view overload, so an unknown id returns null here as
    // well.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag of the first view is checked. A null tag on a known layout throws here as
      // well.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // Every array input that gets past the checks above returns null.
    return null;
  }

  /**
   * Held in a nested class, so the table is built the first time convertBrIdToString reads sKeys.
   */
  private abstract static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Under the Java rules for class initialization, this table is filled on the first access to
   * sKeys, which is the first getLayoutId call with a non-null tag.
   */
  private abstract static class InnerLayoutIdLookup {
    /**
     * A capacity of 21 rounds up to a table of 32 buckets. Its resize threshold of 24 holds all 24
     * entries without a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(21);

    static {
      // Each key must be exactly the string that getDataBinder compares for the same layout.
      // Otherwise the lookup from tag to id and the lookup from id to binding stop agreeing.
      sKeys.put("layout/activity_account_opening_0", R.layout.activity_account_opening);
      sKeys.put("layout/activity_benefit_partner_0", R.layout.activity_benefit_partner);
      sKeys.put("layout/activity_cash_by_code_0", R.layout.activity_cash_by_code);
      sKeys.put("layout/activity_mobile_recharge_new_0", R.layout.activity_mobile_recharge_new);
      sKeys.put("layout/activity_qrstatement_0", R.layout.activity_qrstatement);
      sKeys.put("layout/activity_shinik_card_request_0", R.layout.activity_shinik_card_request);
      sKeys.put("layout/activity_success_fail_0", R.layout.activity_success_fail);
      sKeys.put("layout/confirmation_details_0", R.layout.confirmation_details);
      sKeys.put("layout/details_single_item_0", R.layout.details_single_item);
      sKeys.put("layout/dialog_design_0", R.layout.dialog_design);
      sKeys.put("layout/dialog_dispute_confirm_0", R.layout.dialog_dispute_confirm);
      sKeys.put("layout/dialog_rcv_item_design_0", R.layout.dialog_rcv_item_design);
      sKeys.put("layout/fragment_account_info_0", R.layout.fragment_account_info);
      sKeys.put("layout/fragment_account_opening_0", R.layout.fragment_account_opening);
      sKeys.put("layout/fragment_account_opening_home_0", R.layout.fragment_account_opening_home);
      sKeys.put("layout/fragment_debit_card_service_0", R.layout.fragment_debit_card_service);
      sKeys.put("layout/fragment_fdr_opening_0", R.layout.fragment_fdr_opening);
      sKeys.put("layout/fragment_school_payment_home_0", R.layout.fragment_school_payment_home);
      sKeys.put("layout/mobile_recharge_content_0", R.layout.mobile_recharge_content);
      sKeys.put("layout/transfer_failed_0", R.layout.transfer_failed);
      sKeys.put("layout/transfer_success_0", R.layout.transfer_success);
      sKeys.put("layout/dps_form_0", R.layout.dps_form);
      sKeys.put("layout/qr_failed_0", R.layout.qr_failed);
      sKeys.put("layout/qr_success_0", R.layout.qr_success);
    }
  }
}
