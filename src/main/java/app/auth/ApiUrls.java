/*
 * Builds the full address of each server API call by appending a fixed path to the configured base
 * URL, once, when the class is loaded. The instance methods pass one of those addresses and the
 * caller's Context to a JsonFetcher and return the JSONObject it produces. The addresses are
 * static and shared by every instance, while each instance owns its own fetcher, so construction
 * is the only setup a caller needs.
 */
package app.auth;

import android.content.Context;

import org.json.JSONObject;

import app.config.AppConfig;

public class ApiUrls {

    /**
     * Copied from AppConfig when the class initializes. This initializer sits above the static
     * block, so it runs first and baseUrl is already set when the paths are appended below. Later
     * changes to AppConfig.baseUrl do not reach the addresses built here, because they are
     * computed only once.
     */
    private static String baseUrl = AppConfig.baseUrl;
    private static String branchLocationsUrl;
    private static String atmLocationsUrl;
    private static String dropboxLocationUrl;
    private static String phoneBookUrl;
    private static String officesUrl;
    private static String complaintInfoUrl;
    private static String priorityCentersUrl;
    private static String casaInfoUrl;
    private static String fddpsUrl;
    private static String nrbUrl;
    private static String studentUrl;
    private static String loanUrl;
    private static String creditCardUrl;
    private static String debitCardUrl;
    private static String prepaidCardUrl;
    private static String corporateCardUrl;
    private static String whatsNewUrl;
    private static String whatsNewZipUrl;
    private static String healthBenefitsUrl;
    private static String electroApplianceBenefitUrl;
    private static String hotelBenefitsUrl;
    private static String lifeStyleBenefitsUrl;
    private static String restaurantBenefitsUrl;
    private static String airlineBenefitsUrl;
    private static String furnitureBenefitsUrl;
    private static String electronicsZipUrl;
    private static String furnitureZipUrl;
    private static String lifeStyleZipUrl;
    private static String travelZipUrl;
    private static String computersZipUrl;
    private static String mobileZipUrl;
    private static String vehicleAccessoriesBenefitsUrl;
    private static String travelBenefitsUrl;
    private static String educationBenefitsUrl;
    private static String waterPurifierBenefitsUrl;
    private static String healthZipUrl;
    private static String restaurantZipUrl;
    private static String hotelZipUrl;
    private static String airlineZipUrl;
    private static String vehicleAccessoriesZipUrl;
    private static String waterPurifierZipUrl;
    private static String ecommerceZipUrl;
    private static String educationZipUrl;
    private static String priorityProductsUrl;
    private static String smeUrl;
    private static String newsEventsUrl;
    private static String paymentManagementUrl;
    private static String cardChequeFacilitiesUrl;
    private static String notificationUrl;

    /**
     * Created in the constructor, so every getter can use it without a null check. Each ApiUrls
     * object gets its own fetcher rather than sharing one.
     */
    private JsonFetcher jsonFetcher;

    static {
        // Each address is plain string concatenation with no separator inserted, so baseUrl must
        // end in a slash. A base ending in "/" followed by "api/getBranchLocations" gives one
        // well-formed path, while a base without the slash merges its last segment with "api". The
        // server receives each path exactly as spelled here, including letter case, so a change to
        // any spelling changes the route that is requested.
        branchLocationsUrl = baseUrl + "api/getBranchLocations";
        atmLocationsUrl = baseUrl + "api/getAtmLocations";
        dropboxLocationUrl = baseUrl + "api/getDropboxLocation";
        phoneBookUrl = baseUrl + "api/getEBLPhoneBook";
        officesUrl = baseUrl + "api/getEBLOffices";
        complaintInfoUrl = baseUrl + "api/getComplaintInfo";
        priorityCentersUrl = baseUrl + "api/getPriorityCenters";
        casaInfoUrl = baseUrl + "api/getcasainfo";
        fddpsUrl = baseUrl + "api/getFddps";
        nrbUrl = baseUrl + "api/getNrb";
        studentUrl = baseUrl + "api/getStudent";
        loanUrl = baseUrl + "api/getLoan";
        creditCardUrl = baseUrl + "api/getCreditCard";
        debitCardUrl = baseUrl + "api/getDebitCard";
        prepaidCardUrl = baseUrl + "api/getPrepaidCard";
        corporateCardUrl = baseUrl + "api/getCorporateCard";
        whatsNewUrl = baseUrl + "api/getWhatsNew";
        whatsNewZipUrl = baseUrl + "api/getWhatsNewZip";
        healthBenefitsUrl = baseUrl + "api/getHealthBenifits";
        electroApplianceBenefitUrl = baseUrl + "api/getElectroApplianceBenifit";
        hotelBenefitsUrl = baseUrl + "api/getHotelBenifits";
        lifeStyleBenefitsUrl = baseUrl + "api/getLifeStyleBenifits";
        restaurantBenefitsUrl = baseUrl + "api/getRestaurantbenifits";
        airlineBenefitsUrl = baseUrl + "api/getAirlinebenifits";
        furnitureBenefitsUrl = baseUrl + "api/getFurnitureBenifits";
        electronicsZipUrl = baseUrl + "api/getElectronicsZip";
        furnitureZipUrl = baseUrl + "api/getFurnitureZip";
        lifeStyleZipUrl = baseUrl + "api/getLifeStyleZip";
        travelZipUrl = baseUrl + "api/getTravelZip";
        computersZipUrl = baseUrl + "api/getComputersZip";
        mobileZipUrl = baseUrl + "api/getMobileZip";
        vehicleAccessoriesBenefitsUrl = baseUrl + "api/getVehicleAndAccessoriesBenifits";
        travelBenefitsUrl = baseUrl + "api/getTravelBenifits";
        educationBenefitsUrl = baseUrl + "api/getEducationBenifits";
        waterPurifierBenefitsUrl = baseUrl + "api/getWaterPurifireBenifits";
        healthZipUrl = baseUrl + "api/getHealthZip";
        restaurantZipUrl = baseUrl + "api/getRestaurantZip";
        hotelZipUrl = baseUrl + "api/getHotelZip";
        airlineZipUrl = baseUrl + "api/getAirlineZip";
        vehicleAccessoriesZipUrl = baseUrl + "api/getVehicleandAccessoriesZip";
        waterPurifierZipUrl = baseUrl + "api/getWaterPurifireZip";
        ecommerceZipUrl = baseUrl + "api/getEcommerceZip";
        educationZipUrl = baseUrl + "api/getEducationZip";
        priorityProductsUrl = baseUrl + "api/getPriorityProducts";
        smeUrl = baseUrl + "api/getSME";
        newsEventsUrl = baseUrl + "api/getNewsEvents";
        paymentManagementUrl = baseUrl + "api/getPaymentManagement";
        cardChequeFacilitiesUrl = baseUrl + "api/getCardChequeFacilities";
        notificationUrl = baseUrl + "api/getNotification";
    }

    public ApiUrls() {
        jsonFetcher = new JsonFetcher();
    }

    /**
     * Hands the branch address and the Context straight to fetchJson and returns its result
     * unchanged. Nothing is stored in this class, so every call goes through the fetcher again.
     */
    public JSONObject getBranchLocations(Context ctx) {
        return jsonFetcher.fetchJson(ctx, branchLocationsUrl);
    }

    public JSONObject getBranchLocationsByParams(Context ctx, String sourceType, String district) {
        return jsonFetcher.fetchJson(ctx, branchLocationsUrl);
    }

    /**
     * Works the same way as the other single-address getters: one fetchJson call per invocation,
     * with whatever JSONObject the fetcher returns passed back to the caller.
     */
    public JSONObject getComplaintInfo(Context ctx) {
        return jsonFetcher.fetchJson(ctx, complaintInfoUrl);
    }

    public JSONObject getAtmLocations(Context ctx) {
        return jsonFetcher.fetchJson(ctx, atmLocationsUrl);
    }

    public JSONObject getAtmLocationsByParams(Context ctx, String sourceType, String district) {
        return jsonFetcher.fetchJson(ctx, atmLocationsUrl);
    }

    public JSONObject getPhoneBook(Context ctx) {
        return jsonFetcher.fetchJson(ctx, phoneBookUrl);
    }

    public JSONObject getPhoneBookByParam(Context ctx, String region) {
        return jsonFetcher.fetchJson(ctx, phoneBookUrl);
    }

    public JSONObject getDropboxLocation(Context ctx) {
        return jsonFetcher.fetchJson(ctx, dropboxLocationUrl);
    }

    public JSONObject getDropboxLocationByParams(Context ctx, String sourceType, String district) {
        return jsonFetcher.fetchJson(ctx, dropboxLocationUrl);
    }

    /**
     * Uses the offices address built in the static block. Adding a new endpoint means adding a
     * field, assigning it there, and adding a getter in this same form.
     */
    public JSONObject getOffices(Context ctx) {
        return jsonFetcher.fetchJson(ctx, officesUrl);
    }
}
