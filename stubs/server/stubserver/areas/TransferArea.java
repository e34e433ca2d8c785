package stubserver.areas;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Bank;
import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stub bank server (STAND-IN, see BankServer): moving money. Own-account / TBL / card / bill / BEFTN /
 * NPSB / bKash / Nagad / TAP transfers that check the OTP (AccountArea's skyotp/generate) and the balance
 * (AccountArea's info_pull/get_account_info), debit the source and credit the destination; beneficiaries and
 * registered billers that it stores, the bank and branch lists (stubs/server/data/transfer.json), the transfer history
 * and the card bill payments (in BillArea's history). A card's balance is what may be spent (a credit card owes its
 * limit less that), as AccountArea reads it.
 */
public class TransferArea implements BankServer.Area {

    /** Card transfers: the fee (per cent of the amount) and the VAT (per cent of the fee) that get_account_info gives. */
    static final double CARD_FEE_PERCENT = 1.5, VAT_PERCENT = 15;

    @Override
    public void register(BankServer server) {
        server.on("info_pull/get_account_details", this::accountDetails);
        server.on("fund_transfer/inter_bank_transfer", request -> request.param("trn_type").equals("qr_cash_withdrawal") ? QrArea.qrCashTransfer(request) : transfer(request, "07"));
        server.on("api_cards/card_to_account_transfer", request -> transfer(request, "07"));
        server.on("fund_transfer/beftn", request -> transfer(request, "08"));
        server.on("fund_transfer/ibft_transfer", request -> transfer(request, "ibft"));
        server.on("fund_transfer/bkash_fund_transfer", request -> transfer(request, "bkash"));
        server.on("fund_transfer/nagad_transfer", request -> transfer(request, "nagad"));
        server.on("fund_transfer/tap_transfer", request -> transfer(request, "tap"));
        server.on("api_bills_pay/pay_bill", this::payBill);
        server.on("beneficiary/get_beneficiary_account", request -> beneficiaries(request, "No beneficiaries added"));
        server.on("api_tran_account_register/getBeneficiaryAccount", request -> {
            request.name = "beneficiaryList";
            return beneficiaries(request, "Please add beneficiary account.");
        });
        server.on("beneficiary/add_beneficiary_account", this::addBeneficiary);
        server.on("beneficiary/delete_beneficiary_account", this::deleteBeneficiary);
        server.on("beneficiary/get_beftn_banks", this::beftnBanks);
        server.on("beneficiary/get_other_bank_branch", this::beftnBranches);
        server.on("beneficiary/get_other_bank_list", request -> request.ok(new JSONObject().put("DATA", new JSONArray(request.bank().find("beftnBranches", null, null)))));
        server.on("beneficiary/get_ibft_banks", request -> request.ok(new JSONObject().put("DATA", new JSONArray(request.bank().find("ibftBanks", null, null)))));
        server.on("api_bills_pay/billerRegister", this::registerBiller);
        server.on("api_bills_pay/getRegisteredBillerInfo", this::registeredBillers);
        server.on("api_bills_pay/deleteBillerRegister", this::deleteBiller);
        server.on("fund_transfer/get_fund_transfer_list", this::transferList);
    }

    /** The holder's name of any account of the bank (type account), or of a card (type card). */
    JSONObject accountDetails(Request request) throws Exception {
        String number = request.param("acc_number").replace("-", "");
        for (JSONObject account : request.bank().find("accounts", null, null)) {
            if (account.getString("accNo").endsWith(number) && request.param("type").equals("account")) {
                return request.ok(new JSONObject().put("accountInfo", new JSONObject().put("accName", account.getString("accName"))));
            }
        }
        for (JSONObject card : request.bank().find("cards", "cardNo", number)) {
            return request.ok(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("name", card.getString("cardName")))));
        }
        return request.refuse("T0002", "Account not found.");
    }

    /**
     * A transfer: the OTP must be the one last sent; the source (from_account: its id, from_acc: its number, from_card: a card or its record)
     * must be the user's and hold the amount (with a card's fee and VAT); it falls by that, a destination account of
     * the bank (or the user's card) rises by the amount, and the transfer is kept for the history.
     */
    JSONObject transfer(Request request, String trnType) throws Exception {
        Bank bank = request.bank();
        String userId = request.session.userId;
        String otp = first(request, "otp", "otp_code");
        if (!bank.checkOtp(userId, otp)) {
            return request.refuse("O0002", "Invalid OTP.");
        }
        double amount;
        try {
            amount = Double.parseDouble(request.param("amount"));
        } catch (NumberFormatException e) {
            return request.refuse("T0003", "Please input a valid amount.");
        }
        if (amount <= 0) {
            return request.refuse("T0003", "Please input a valid amount.");
        }
        JSONObject source = source(request, first(request, "from_card", "from_acc", "from_account"));
        if (source == null) {
            return request.refuse("T0004", "You do not have this source account.");
        }
        double total = amount;
        boolean card = source.has("cardNo");
        if (card) {
            double fee = amount * CARD_FEE_PERCENT / 100;
            total = amount + fee + fee * VAT_PERCENT / 100;
        }
        String to = first(request, "to_account", "to_acc", "to_card", "mobile_no", "tap_id");
        if (trnType.equals("bkash") || trnType.equals("nagad")) {
            if (!to.matches("01[3-9][0-9]{8}")) {
                return request.refuse("T0005", "Invalid wallet number.");
            }
        }
        synchronized (bank) {
            if (available(source) < total) {
                return request.refuse("T0006", "Insufficient balance.");
            }
            move(source, -total);
            JSONObject destination = card(request, to);
            if (destination == null) {
                List<JSONObject> accounts = bank.find("accounts", "accNo", to.replace("-", ""));
                destination = accounts.isEmpty() ? null : accounts.get(0);
            }
            if (destination != null && destination != source) {
                move(destination, amount);
            }
        }
        String reference = "TRN" + System.nanoTime() % 100000000;
        String from = card ? source.getString("cardNo") : source.getString("accNo");
        bank.add("transfers", new JSONObject().put("userId", userId).put("trnType", trnType).put("fromAccNo", from)
                .put("toAccNo", to).put("phoneNo", to).put("amount", money(amount)).put("narration", request.param("narration"))
                .put("trnReference", reference).put("bkashId", reference).put("rcvrBankName", request.param("rcvr_bank_name"))
                .put("creationDtTm", now()).put("isSuccess", "Y").put("bkash_isSuccess", "Y"));
        JSONObject amountRow = new JSONObject().put("amount", amount);
        return request.ok(new JSONObject().put("trnReference", reference).put("TRN_REF", reference)
                .put("request", amountRow).put("customer", new JSONObject().put("request", amountRow)));
    }

    /** A card bill from an account (from_acc) to a registered biller (biller_register_id), checked by its OTP. */
    JSONObject payBill(Request request) throws Exception {
        Bank bank = request.bank();
        String userId = request.session.userId;
        if (!bank.checkOtp(userId, request.param("otp_code"))) {
            return request.refuse("O0002", "Invalid OTP.");
        }
        JSONObject biller = null;
        for (JSONObject registered : live(bank.find("registeredBillers", "userId", userId))) {
            if (registered.getString("billerRegisterId").equals(request.param("biller_register_id"))) {
                biller = registered;
            }
        }
        JSONObject source = account(bank, userId, request.param("from_acc"), null);
        double amount = Double.parseDouble(request.param("amount"));
        if (biller == null || source == null) {
            return request.refuse("T0007", "Biller or account not found.");
        }
        synchronized (bank) {
            if (available(source) < amount) {
                return request.refuse("T0006", "Insufficient balance.");
            }
            move(source, -amount);
            JSONObject card = card(request, biller.getString("referenceNo"));
            if (card != null) {
                move(card, amount);
            }
        }
        String paymentId = "BP" + System.nanoTime() % 100000000;
        bank.add("billPayments", new JSONObject().put("userId", userId)
                .put("utility", request.param("bill_type_code").equals("11") ? "card_usd_payment" : "card_bdt_payment")
                .put("bpt_from_ac", source.getString("accNo")).put("entity_number", biller.getString("referenceNo"))
                .put("bpt_amount", money(amount)).put("payment_id", paymentId).put("bpt_narration", request.param("narration"))
                .put("created", now()).put("bpt_success", "Y"));
        return request.ok(new JSONObject().put("BILLPAY_RESPONSE", new JSONObject().put("payment_id", paymentId)));
    }

    /** The user's beneficiaries of one transfer type (trn_type). */
    JSONObject beneficiaries(Request request, String none) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : live(request.bank().find("transferBeneficiaries", "userId", request.session.userId))) {
            if (item.getString("trnType").equals(request.param("trn_type"))) {
                list.put(item);
            }
        }
        return list.length() == 0 ? request.refuse("B0001", none) : request.ok(new JSONObject().put("beneficiaries", list));
    }

    /** A new beneficiary: its name and number are checked, and a number may be saved once a transfer type. */
    JSONObject addBeneficiary(Request request) throws Exception {
        String trnType = request.param("trn_type");
        String number = request.param("account_no");
        String name = request.param("name");
        if (name.isEmpty() || !name.matches("[a-zA-Z0-9 .]{1,35}")) {
            return request.refuse("B0002", "Invalid beneficiary name.");
        }
        if ((trnType.equals("11") || trnType.equals("13") || trnType.equals("15")) && !number.matches("01[3-9][0-9]{8}")) {
            return request.refuse("B0003", "Invalid wallet number.");
        }
        if (number.isEmpty()) {
            return request.refuse("B0003", "Invalid account number.");
        }
        for (JSONObject item : live(request.bank().find("transferBeneficiaries", "userId", request.session.userId))) {
            if (item.getString("trnType").equals(trnType) && item.getString("accountNumber").equals(number)) {
                return request.refuse("B0004", "This beneficiary is already added.");
            }
        }
        request.bank().add("transferBeneficiaries", new JSONObject().put("userId", request.session.userId)
                .put("accountRegisterId", Long.toString(System.nanoTime())).put("trnType", trnType).put("accountNumber", number)
                .put("name", name).put("conacteNameAcc", name).put("rcvrName", request.param("rcvr_name"))
                .put("rcvrRtNo", request.param("rcvr_rt_no")).put("rcvrBranName", request.param("rcvr_brn_name"))
                .put("rcvrDistName", request.param("rcvr_dist_name")).put("rcvrBankName", request.param("rcvr_bank_name")));
        return request.ok(new JSONObject().put("MESSAGE", "Beneficiary Added Successfully"));
    }

    JSONObject deleteBeneficiary(Request request) throws Exception {
        for (JSONObject item : live(request.bank().find("transferBeneficiaries", "userId", request.session.userId))) {
            if (item.getString("accountRegisterId").equals(request.param("beneficary_id"))) {
                item.put("deleted", true);
                return request.ok(new JSONObject().put("MESSAGE", "Beneficiary deleted successfully."));
            }
        }
        return request.refuse("B0005", "Beneficiary not found.");
    }

    /** The BEFTN banks (each once). */
    JSONObject beftnBanks(Request request) throws Exception {
        JSONArray banks = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject row : request.bank().find("beftnBranches", null, null)) {
            if (!seen.contains(row.getString("bankName"))) {
                seen.add(row.getString("bankName"));
                banks.put(new JSONObject().put("bankName", row.getString("bankName")));
            }
        }
        return request.ok(new JSONObject().put("DATA", banks));
    }

    /** One BEFTN bank's districts, branches and routing numbers (bank_name). */
    JSONObject beftnBranches(Request request) throws Exception {
        return request.ok(new JSONObject().put("DATA", new JSONArray(request.bank().find("beftnBranches", "bankName", request.param("bank_name")))));
    }

    /** Registers a biller (biller_id) under the user with its reference_no, which must match the biller's pattern. */
    JSONObject registerBiller(Request request) throws Exception {
        request.name = "billerRegister";
        List<JSONObject> billers = request.bank().find("billerInfo", "billerId", request.param("biller_id"));
        if (billers.isEmpty()) {
            return request.refuse("R0001", "Please select Biller Name");
        }
        JSONObject biller = billers.get(0);
        String reference = request.param("reference_no");
        if (!reference.matches(biller.getString("referenceRegex"))) {
            return request.refuse("R0002", "Invalid reference number.");
        }
        String id = Long.toString(System.nanoTime());
        request.bank().add("registeredBillers", new JSONObject().put("userId", request.session.userId).put("billerRegisterId", id)
                .put("RegisterName", request.param("name")).put("name", request.param("name"))
                .put("billerName", biller.getString("billerName")).put("referenceNo", reference)
                .put("billTypeCode", biller.getString("billTypeCode")));
        return request.ok(new JSONObject().put("MESSAGE", "Biller registered successfully."));
    }

    /** The user's registered billers of a bill type (trn_type or bill_type_code). */
    JSONObject registeredBillers(Request request) throws Exception {
        request.name = "registeredBillerInfo";
        String type = first(request, "trn_type", "bill_type_code");
        JSONArray list = new JSONArray();
        for (JSONObject item : live(request.bank().find("registeredBillers", "userId", request.session.userId))) {
            if (item.getString("billTypeCode").equals(type)) {
                list.put(item);
            }
        }
        return list.length() == 0 ? request.refuse("R0003", "You need to register a biller first.")
                : request.ok(new JSONObject().put("registeredBillerInfo", list));
    }

    JSONObject deleteBiller(Request request) throws Exception {
        request.name = "beneficiaryDelete";
        for (JSONObject item : live(request.bank().find("registeredBillers", "userId", request.session.userId))) {
            if (item.getString("billerRegisterId").equals(request.param("biller_register_id"))) {
                item.put("deleted", true);
                return request.ok(new JSONObject().put("MESSAGE", "Biller deleted successfully."));
            }
        }
        return request.refuse("R0004", "Biller not found.");
    }

    /** The user's transfers of a type, newest first, a page (offset, limit) at a time, with their TOTAL. */
    JSONObject transferList(Request request) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : request.bank().find("transfers", "userId", request.session.userId)) {
            if (item.getString("trnType").equals(request.param("trnType"))) {
                found.add(0, item);
            }
        }
        return request.ok(new JSONObject().put("TOTAL", String.valueOf(found.size())).put("LIST", page(request, found)));
    }

    private static JSONArray page(Request request, List<JSONObject> items) {
        int offset = Integer.parseInt(request.param("offset").isEmpty() ? "0" : request.param("offset"));
        int limit = Integer.parseInt(request.param("limit").isEmpty() ? "5" : request.param("limit"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    /** The user's account by number (with or without its "-") or by id. */
    static JSONObject account(Bank bank, String userId, String number, String id) {
        for (JSONObject account : bank.find("accounts", "userId", userId)) {
            if ((number != null && !number.isEmpty() && account.optString("accNo").equals(number.replace("-", "")))
                    || (id != null && !id.isEmpty() && account.optString("accId").equals(id))) {
                return account;
            }
        }
        return null;
    }

    /** The user's card (by its number, or by its login record's id or number), else the user's account (number or id). */
    private static JSONObject source(Request request, String reference) {
        JSONObject card = card(request, reference);
        if (card != null) {
            return card;
        }
        JSONObject account = account(request.bank(), request.session.userId, reference, reference);
        card = account == null ? null : card(request, account.optString("accNo"));
        return card != null ? card : account;
    }

    private static JSONObject card(Request request, String number) {
        for (JSONObject card : request.bank().find("cards", "userId", request.session.userId)) {
            if (card.optString("cardNo").equals(number)) {
                return card;
            }
        }
        return null;
    }

    /** What may be taken: an account's or a card's balance. */
    private static double available(JSONObject item) throws Exception {
        return item.getDouble("balance");
    }

    /** Adds money to an account or card (a credit card then owes less), or takes it (negative). */
    private static void move(JSONObject item, double money) throws Exception {
        double balance = item.getDouble("balance") + money;
        item.put("balance", money(balance));
    }

    private static List<JSONObject> live(List<JSONObject> items) {
        items.removeIf(item -> item.optBoolean("deleted"));
        return items;
    }

    private static String first(Request request, String... names) {
        for (String name : names) {
            if (!request.param(name).isEmpty()) {
                return request.param(name);
            }
        }
        return "";
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
