package stubserver.areas;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Bank;
import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * Bill payment and mobile top-up (CardsBillPayment, BillsPay/*, the utility history): the card bill types, a top-up's
 * check (topup_info) and its payment, the utility bills by type, DPDC's locations and the payment history. The
 * payments take the money from the customer's account and are recorded in billPayments.
 */
public class BillArea implements BankServer.Area {

    static final BigDecimal TOP_UP_MIN = new BigDecimal("10"), PREPAID_MAX = new BigDecimal("1000"),
            POSTPAID_MAX = new BigDecimal("5000");

    @Override
    public void register(BankServer server) {
        server.on("api_bills_pay/getBillerInfo", this::billerInfo);
        server.on("utility_bill/topup_info", this::topUpInfo);
        server.on("utility_bill/topup_payment", this::topUpPayment);
        server.on("utility_bill/dpdc_payment", this::billPayment);
        server.on("utility_bill/desco_payment", this::billPayment);
        server.on("utility_bill/astha_payment", this::billPayment);
        server.on("utility_bill/dpdc_location", this::dpdcLocations);
        server.on("utility_bill/get_utility_payment_history", this::history);
    }

    JSONObject billerInfo(Request request) throws Exception {
        request.name = "billerRegisterInfo";
        Bank bank = request.bank();
        return request.ok(new JSONObject().put("billTypeInfo", new JSONArray(bank.find("billTypes", null, null)))
                .put("billerInfo", new JSONArray(bank.find("billerInfo", null, null))));
    }

    /** from_account, operator_id, recipient_mobile, amount, connection_type: checked, kept as a pending payment_id. */
    JSONObject topUpInfo(Request request) throws Exception {
        String mobile = request.param("recipient_mobile");
        String operator = request.param("operator_id");
        String connection = request.param("connection_type");
        BigDecimal amount = amount(request.param("amount"));
        JSONObject account = account(request, request.param("from_account"));
        if (account == null) {
            return request.refuse("B0001", "Invalid source account.");
        }
        if (!mobile.matches("01[3-9][0-9]{8}")) {
            return request.refuse("B0002", "Please enter a valid 11 digit mobile number.");
        }
        if (!operator.equals(operatorOf(mobile))) {
            return request.refuse("B0003", "MNP number not allowed to mobile recharge, or the operator does not match the number.");
        }
        BigDecimal max = connection.equals("Postpaid") ? POSTPAID_MAX : PREPAID_MAX;
        if (!connection.matches("Prepaid|Postpaid|Skitto") || amount == null || amount.compareTo(TOP_UP_MIN) < 0 || amount.compareTo(max) > 0) {
            return request.refuse("B0004", "The top-up amount must be from " + TOP_UP_MIN + " to " + max + " Taka.");
        }
        if (new BigDecimal(account.getString("balance")).compareTo(amount) < 0) {
            return request.refuse("B0005", "Insufficient balance.");
        }
        String paymentId = "TP" + System.nanoTime();
        request.bank().add("topUps", new JSONObject().put("payment_id", paymentId).put("userId", request.session.userId)
                .put("from_account", account.getString("accNo")).put("mobile", mobile).put("amount", amount.toPlainString())
                .put("status", "pending"));
        return request.ok(new JSONObject().put("payment_id", paymentId));
    }

    /** payment_id, from_account, account_type: pays a pending top-up. */
    JSONObject topUpPayment(Request request) throws Exception {
        List<JSONObject> found = request.bank().find("topUps", "payment_id", request.param("payment_id"));
        JSONObject topUp = found.isEmpty() ? null : found.get(0);
        if (topUp == null || !topUp.getString("userId").equals(request.session.userId)
                || !topUp.getString("from_account").equals(request.param("from_account"))) {
            return request.refuse("B0006", "Invalid payment.");
        }
        if (!topUp.getString("status").equals("pending")) {
            return request.refuse("B0007", "This payment is already done.");
        }
        JSONObject answer = pay(request, "top_up", topUp.getString("from_account"), topUp.getString("mobile"),
                new BigDecimal(topUp.getString("amount")), topUp.getString("payment_id"));
        if (answer.getJSONArray(request.name).getJSONObject(0).getString("ISSUCCESS").equals("Y")) {
            topUp.put("status", "paid");
        }
        return answer;
    }

    /** <utility>_payment: from_account, bill_number, amount (the bill's), location (DPDC's). */
    JSONObject billPayment(Request request) throws Exception {
        String utility = request.path.substring(request.path.indexOf('/') + 1, request.path.indexOf("_payment"));
        JSONObject bill = null;
        for (JSONObject item : request.bank().find("utilityBills", "billNo", request.param("bill_number"))) {
            if (item.getString("utility").equals(utility) && !item.getBoolean("paid")) {
                bill = item;
            }
        }
        if (bill == null || (utility.equals("dpdc") && !bill.getString("location").equals(request.param("location")))) {
            return request.refuse("B0008", "No unpaid bill has this number.");
        }
        BigDecimal amount = amount(request.param("amount"));
        if (amount == null || amount.compareTo(new BigDecimal(bill.getString("amount"))) != 0) {
            return request.refuse("B0009", "The amount does not match the bill (" + bill.getString("amount") + ").");
        }
        JSONObject answer = pay(request, utility, request.param("from_account"), bill.getString("billNo"), amount,
                utility.toUpperCase() + System.nanoTime());
        if (answer.getJSONArray(request.name).getJSONObject(0).getString("ISSUCCESS").equals("Y")) {
            bill.put("paid", true);
        }
        return answer;
    }

    /** Debits the account and records the payment; the answer carries its REFERENCE. */
    private JSONObject pay(Request request, String utility, String fromAccount, String entity, BigDecimal amount,
                           String paymentId) throws Exception {
        JSONObject account = account(request, fromAccount);
        if (account == null) {
            return request.refuse("B0001", "Invalid source account.");
        }
        synchronized (request.bank()) {
            BigDecimal balance = new BigDecimal(account.getString("balance"));
            if (balance.compareTo(amount) < 0) {
                return request.refuse("B0005", "Insufficient balance.");
            }
            account.put("balance", balance.subtract(amount).toPlainString());
        }
        String reference = "TBL" + (100000000L + Math.abs(System.nanoTime() % 900000000L));
        request.bank().add("billPayments", new JSONObject().put("userId", request.session.userId).put("utility", utility)
                .put("bpt_from_ac", fromAccount).put("entity_number", entity).put("bpt_amount", amount.toPlainString())
                .put("payment_id", paymentId).put("bpt_narration", request.param("narration")).put("reference", reference)
                .put("created", LocalDateTime.now().withNano(0).toString().replace('T', ' ')).put("bpt_success", "Y"));
        return request.ok(new JSONObject().put("REFERENCE", reference));
    }

    /** A plain GET (LocationApiInterface): the JSON as it is. */
    JSONObject dpdcLocations(Request request) throws Exception {
        request.plain = true;
        return new JSONObject().put("DATA", new JSONArray(request.bank().find("dpdcLocations", null, null)));
    }

    /** utility, offset, limit: the customer's payments of that utility, newest first. */
    JSONObject history(Request request) throws Exception {
        JSONArray page = new JSONArray();
        List<JSONObject> payments = request.bank().find("billPayments", "userId", request.session.userId);
        payments.removeIf(payment -> !payment.optString("utility").equals(request.param("utility")));
        int offset = Integer.parseInt(request.param("offset").isEmpty() ? "0" : request.param("offset"));
        int limit = Integer.parseInt(request.param("limit").isEmpty() ? "5" : request.param("limit"));
        for (int i = payments.size() - 1 - offset; i >= 0 && page.length() < limit; i--) {
            page.put(payments.get(i));
        }
        return request.ok(new JSONObject().put("TOTAL", String.valueOf(payments.size())).put("DATA", page));
    }

    private static JSONObject account(Request request, String accNo) {
        for (JSONObject account : request.bank().find("accounts", "accNo", accNo)) {
            if (account.optString("userId").equals(request.session.userId) && account.optString("debit").equals("1")) {
                return account;
            }
        }
        return null;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String operatorOf(String mobile) {
        switch (mobile.substring(0, 3)) {
            case "013": case "017": return "1";
            case "014": case "019": return "2";
            case "018": return "3";
            case "015": return "5";
            case "016": return "6";
            default: return "";
        }
    }
}
