package stubserver.areas;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * Service requests (ServiceRequestLimitPackageActivity, AllServiceRequest) and the fingerprint registration
 * (fingerprint.FingerprintActivity) and the settings tab's account sync (the accounts are the bank's own, so it only
 * says yes). Limit packages are in "appsGroups" (stubs/server/data/service.json); each
 * request taken is kept in "serviceRequests" with its reference number.
 */
public class ServiceArea implements BankServer.Area {

    @Override
    public void register(BankServer server) {
        server.on("postapi/get_service_data", this::serviceData);
        server.on("postapi/bankingServiceRequest", this::serviceRequest);
        server.on("info_pull/biometric_registration", this::biometricRegistration);
        server.on("info_pull/sync_account", request -> request.ok(new JSONObject()));
    }

    /** DATA: the customer's limit package (appsGroupInfo) and all the packages (appsGroupList). */
    JSONObject serviceData(Request request) throws Exception {
        JSONObject customer = request.session.customer;
        List<JSONObject> current = request.bank().find("appsGroups", "appsGroupId", customer.optString("appsGroupId", "1"));
        if (current.isEmpty()) {
            return request.refuse("S0001", "No limit package is set for your user.");
        }
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("appsGroupInfo", current.get(0))
                .put("appsGroupList", new JSONArray(request.bank().find("appsGroups", null, null)))));
    }

    /**
     * type_code lp (appsGroupId: another limit package), or one of AllServiceRequest's (account_no, service,
     * branch_code, remarks). The answer is the object {bankingRequest: {.., referenceNo}}, as its caller reads it.
     */
    JSONObject serviceRequest(Request request) throws Exception {
        request.name = "bankingRequest";
        JSONObject customer = request.session.customer;
        String type = request.param("type_code");
        String refusal = null;
        if (type.equals("lp")) {
            String group = request.param("appsGroupId");
            if (request.bank().find("appsGroups", "appsGroupId", group).isEmpty()) {
                refusal = "Please choose a limit package.";
            } else if (group.equals(customer.optString("appsGroupId", "1"))) {
                refusal = "This is already your limit package.";
            }
        } else if (!type.matches("as|cs|st|cb|mr")) {
            refusal = "Unknown service request.";
        } else if (request.param("account_no").isEmpty()) {
            refusal = "Please choose the account.";
        } else if (type.matches("st|cb") && request.bank().find("branchList", "branchCode", request.param("branch_code")).isEmpty()) {
            refusal = "Please choose the branch.";
        }
        JSONObject item = refusal == null ? request.ok(new JSONObject()).getJSONArray(request.name).getJSONObject(0)
                : request.refuse("S0002", refusal).getJSONArray(request.name).getJSONObject(0);
        if (refusal == null) {
            String reference = "SR" + (100001 + request.bank().find("serviceRequests", null, null).size());
            JSONObject record = new JSONObject().put("userId", customer.getString("userId")).put("referenceNo", reference);
            for (String field : new String[]{"type_code", "appsGroupId", "account_no", "service", "branch_code", "remarks"}) {
                record.put(field, request.param(field));
            }
            request.bank().add("serviceRequests", record);
            item.put("referenceNo", reference);
        }
        return new JSONObject().put(request.name, item);
    }

    /** biometric_status 1: a new fingerprint-login id for this customer (DATA biometricId); 0: the id removed. */
    JSONObject biometricRegistration(Request request) throws Exception {
        JSONObject customer = request.session.customer;
        String id = request.param("biometric_status").equals("1") ? Long.toHexString(System.nanoTime()) + customer.getString("skyId") : "";
        customer.put("biometricId", id);
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("biometricId", id)));
    }
}
