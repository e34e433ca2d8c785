package stubserver.areas;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Bank;
import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * Registration by account or card, the forgotten-password reset, the security question (its list, recovery and
 * change) and a new device's activation. Each request that sends an OTP keeps a pending item in "registrations"
 * under its id (raId / otpId), and the OTP under the same id: bank().lastOtp(id) reads it as the SMS would carry it.
 * A new user's password, and a reset one, is the customer's "password" (sent by SMS / e-mail).
 */
public class RegisterArea implements BankServer.Area {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BankServer server) {
        server.on("api_validation/appsUserPasswordPolicy", this::policy);
        server.on("registration/save", request -> start(request, "register", "account"));
        server.on("registration/verify_phone", request -> start(request, "register", "card"));
        server.on("password/account_reset", request -> start(request, "reset", "account"));
        server.on("password/card_reset", request -> start(request, "reset", "card"));
        server.on("registration/otp_verification", request -> verify(request, "raId", true));
        server.on("registration/verify_phone_otp", request -> verify(request, "raId", false));
        server.on("password/account_reset_confirm", request -> verify(request, "otpId", true));
        server.on("password/card_reset_otp_verify", request -> verify(request, "otpId", false));
        server.on("registration/verify_card_pin", request -> cardCheck(request, "raId"));
        server.on("password/card_reset_pin_check", request -> cardCheck(request, "otpId"));
        server.on("password/resend_registration_otp", request -> resend(request, "ra_id"));
        server.on("password/resend_otp", request -> resend(request, "otp_id"));
        server.on("skyotp/resend_otp", this::resendSessionOtp);
        server.on("login/recover_security_question", this::recoverQuestion);
        server.on("login/get_device_activation_otp", this::deviceOtp);
        server.on("login/verify_device_activation_otp", this::verifyDevice);
        server.on("info_pull/update_security_question", this::updateQuestion);
    }

    /** A public GET: {"validation": [{"securityQuestion": [...]}]}, in plain JSON. */
    JSONObject policy(Request request) throws Exception {
        request.plain = true;
        JSONArray questions = new JSONArray();
        for (JSONObject question : request.bank().find("securityQuestions", null, null)) {
            questions.put(question.getString("question"));
        }
        return new JSONObject().put("validation", new JSONArray().put(new JSONObject().put("securityQuestion", questions)));
    }

    /** Checks the account or card against the bank's records and sends an OTP for a registration or a reset. */
    JSONObject start(Request request, String flow, String route) throws Exception {
        Bank bank = request.bank();
        String mobile = request.param("mobile_number");
        JSONObject source = route.equals("account") ? account(bank, request.param("account_number")) : card(bank, request.param("card_number"));
        if (source == null || (route.equals("card") && !source.optString("expiry").equals(request.param("expiry")))) {
            return failure("The " + (route.equals("account") ? "account" : "card") + " details do not match our records.");
        }
        JSONObject customer = bank.customer(source.optString("userId"));
        if (flow.equals("register")) {
            if (customer != null) {
                return failure("This " + route + " is already registered. Please log in or reset your password.");
            }
            if (!mobile.equals(source.optString("holderMobile"))) {
                return failure("The mobile number does not match our records.");
            }
        } else if (customer == null || !mobile.equals(customer.optString("mobile1"))
                || !request.param("security_question").equals(customer.optString("securityQuestion"))
                || !request.param("security_answer").equalsIgnoreCase(customer.optString("securityAnswer"))) {
            return failure("The details or the security answer do not match our records.");
        }
        String id = (flow.equals("register") ? "RA" : "OT") + (100000 + RANDOM.nextInt(900000));
        bank.add("registrations", new JSONObject().put("id", id).put("flow", flow).put("route", route)
                .put("source", route.equals("account") ? source.getString("accNo") : source.getString("cardNo"))
                .put("mobile", mobile).put("email", request.param("email"))
                .put("question", request.param("security_question")).put("answer", request.param("security_answer"))
                .put("device", request.param("identifier")).put("verified", false));
        bank.newOtp(id);
        return new JSONObject().put("success", true).put(flow.equals("register") ? "raId" : "otpId", id).put("otp", "");
    }

    /** The OTP of a registration or reset; the account route then completes it, the card route waits for the card check. */
    JSONObject verify(Request request, String idName, boolean complete) throws Exception {
        JSONObject pending = pending(request.bank(), request.param(idName));
        if (pending == null || !request.bank().checkOtp(pending.getString("id"), request.param("otp"))) {
            return failure("The OTP is not valid. Please try again.");
        }
        pending.put("verified", true);
        return complete ? complete(request.bank(), pending) : new JSONObject().put("success", true);
    }

    /** The card route's last step, once its OTP is verified. */
    JSONObject cardCheck(Request request, String idName) throws Exception {
        JSONObject pending = pending(request.bank(), request.param(idName));
        if (pending == null || !pending.getBoolean("verified") || !pending.getString("source").equals(request.param("card_number"))) {
            return failure("The card could not be verified.");
        }
        return complete(request.bank(), pending);
    }

    /** A registration makes the customer (the account or card becomes theirs); a reset gives a new password. */
    private JSONObject complete(Bank bank, JSONObject pending) throws Exception {
        pending.put("verified", false).put("id", "done-" + pending.getString("id"));
        String password = "Tbl" + (100000 + RANDOM.nextInt(900000));
        boolean byAccount = pending.getString("route").equals("account");
        JSONObject source = byAccount ? account(bank, pending.getString("source")) : card(bank, pending.getString("source"));
        if (pending.getString("flow").equals("reset")) {
            JSONObject customer = bank.customer(source.getString("userId"));
            customer.put("password", password).put("passwordChanged", "0").put("isReset", "1").remove("passwordAgeDays");
            return new JSONObject().put("success", true);
        }
        int number = bank.find("customers", null, null).size() + 5001;
        String userId = "tbl" + number;
        bank.add("customers", new JSONObject().put("userId", userId).put("password", password)
                .put("devices", new JSONArray().put(pending.getString("device"))).put("biometricId", "")
                .put("skyId", String.valueOf(number)).put("loginId", String.valueOf(number + 85000))
                .put("cfId", byAccount ? "CF" + number : "null").put("clientId", byAccount ? "null" : "CL" + number)
                .put("prepaidId", "null").put("debitId", "null")
                .put("name", byAccount ? source.getString("accName") : source.getString("holderName"))
                .put("email", pending.getString("email")).put("mobile1", pending.getString("mobile")).put("mobile2", "")
                .put("passwordChanged", "0").put("isReset", "1").put("securityQuestion", pending.getString("question"))
                .put("securityAnswer", pending.getString("answer")).put("sessionTime", "300"));
        source.put("userId", userId);
        return new JSONObject().put("success", true)
                .put("account", new JSONObject().put("eblSkyId", userId).put("skyId", String.valueOf(number)));
    }

    JSONObject resend(Request request, String idName) throws Exception {
        JSONObject pending = pending(request.bank(), request.param(idName));
        if (pending == null) {
            return failure("OTP Send Failed.");
        }
        request.bank().newOtp(pending.getString("id"));
        return new JSONObject().put("success", true);
    }

    /** Both layers: a logged-in customer's OTP (card services, transfers, DPS) sent again, under their user id. */
    JSONObject resendSessionOtp(Request request) throws Exception {
        if (request.session.customer == null) {
            return request.refuse("C0001", "Your session has expired. Please log in again.");
        }
        request.bank().newOtp(request.session.userId);
        return request.ok(new JSONObject());
    }

    /** Sends the customer's security question to their e-mail when the mobile and the account or card are theirs. */
    JSONObject recoverQuestion(Request request) throws Exception {
        request.name = "recover_security_question";
        Bank bank = request.bank();
        String number = request.param("account_number").replace("-", "");
        JSONObject source = request.param("recovery_channel").equals("account") ? account(bank, number) : card(bank, number);
        JSONObject customer = source == null ? null : bank.customer(source.optString("userId"));
        boolean found = customer != null && customer.optString("mobile1").equals(request.param("mobile_number"));
        if (found) {
            bank.add("sentEmails", new JSONObject().put("to", customer.getString("email"))
                    .put("text", "Your security question: " + customer.optString("securityQuestion")));
        }
        return new JSONObject().put(request.name, new JSONArray().put(new JSONObject().put("success", String.valueOf(found))
                .put("msg", found ? "Your security question has been sent to your e-mail address."
                        : "The mobile number and the account or card do not match our records.")));
    }

    /** A new device: the security answer and the chosen source (account or credit card) of the customer, then an OTP. */
    JSONObject deviceOtp(Request request) throws Exception {
        Bank bank = request.bank();
        JSONObject customer = bank.customer(request.param("ebl_sky_id_out"));
        String source = request.param("account_source");
        if (customer == null || !request.param("security_question").equals(customer.optString("securityQuestion"))
                || !request.param("security_answer").equalsIgnoreCase(customer.optString("securityAnswer"))) {
            return request.refuse("D0001", "The security question or answer is not correct.");
        }
        boolean hasSource = source.equals("account") ? !bank.find("accounts", "userId", customer.getString("userId")).isEmpty()
                : bank.find("cards", "userId", customer.getString("userId")).stream().anyMatch(card -> "credit".equals(card.optString("kind")));
        if (!hasSource) {
            return request.refuse("D0002", "You have no " + (source.equals("account") ? "account" : "credit card") + " to verify with.");
        }
        String id = "DV" + (100000 + RANDOM.nextInt(900000));
        bank.add("registrations", new JSONObject().put("id", id).put("flow", "device").put("userId", customer.getString("userId"))
                .put("device", request.param("imei_no_out")));
        bank.newOtp(id);
        return request.ok(new JSONObject().put("otpId", id).put("otpValue", ""));
    }

    /** The device's OTP: the device becomes one of the customer's, so it can log in. */
    JSONObject verifyDevice(Request request) throws Exception {
        JSONObject pending = pending(request.bank(), request.param("otpId"));
        if (pending == null || !pending.getString("userId").equals(request.param("ebl_sky_id_out"))
                || !pending.getString("device").equals(request.param("imei_no_out"))
                || !request.bank().checkOtp(pending.getString("id"), request.param("otp"))) {
            return request.refuse("D0003", "The OTP is not valid. Please try again.");
        }
        pending.put("id", "done-" + pending.getString("id"));
        request.bank().customer(pending.getString("userId")).getJSONArray("devices").put(pending.getString("device"));
        return request.ok(new JSONObject());
    }

    /** Both layers: a logged-in customer's new question and answer; the old answer must match where one was set. */
    JSONObject updateQuestion(Request request) throws Exception {
        JSONObject customer = request.session.customer;
        if (customer == null) {
            return request.refuse("C0001", "Your session has expired. Please log in again.");
        }
        String question = request.param("security_question");
        if (question.isEmpty() || request.param("security_answer").isEmpty()) {
            return request.refuse("S0001", "Please choose a question and give its answer.");
        }
        if (!customer.optString("securityAnswer").isEmpty()
                && !customer.optString("securityAnswer").equalsIgnoreCase(request.param("old_security_answer"))) {
            return request.refuse("S0002", "Your old security answer is not correct.");
        }
        customer.put("securityQuestion", question).put("securityAnswer", request.param("security_answer"));
        return request.ok(new JSONObject());
    }

    private static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", false).put("msg", message);
    }

    private static JSONObject pending(Bank bank, String id) {
        List<JSONObject> found = bank.find("registrations", "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject account(Bank bank, String number) {
        List<JSONObject> found = bank.find("accounts", "accNo", number.replace("-", ""));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject card(Bank bank, String number) {
        List<JSONObject> found = bank.find("cards", "cardNo", number);
        return found.isEmpty() ? null : found.get(0);
    }
}
