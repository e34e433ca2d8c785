package stubserver.areas;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Bank;
import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * A logged-in customer's accounts and cards: the lists and their details, statements (and the e-statement PDF, made
 * from the bank's records), adding an account or a card by OTP, debit card services, the card application, the
 * branch list and DPS opening; also the balance and OTP requests of the transfers. Cards are in "cards" (expiry
 * MM-YY; balance: what may be spent, which transfers take from); a card the customer holds also stands in
 * "accounts" (type credit_card / prepaid_card / debit_card, accNo = the card number), as the login lists it.
 * An OTP for adding an account or card is kept under its pending item's id in "registrations" (so that
 * password/resend_otp sends it again); the other logged-in OTPs under the user id.
 */
public class AccountArea implements BankServer.Area {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BankServer server) {
        server.on("info_pull/get_account_summary", this::summary);
        server.on("info_pull/get_account_info", this::accountInfo);
        server.on("api_cards/card_statement_cms", this::cardSummary);
        server.on("info_pull/get_account_statement", this::statement);
        server.on("api_cards/get_card_statement", this::cardStatement);
        server.on("info_pull/add_account", this::addAccount);
        server.on("skyotp/generate", this::generateOtp);
        server.on("info_pull/add_account_confirm", request -> confirmAdd(request, "add_account"));
        server.on("info_pull/add_card", request -> confirmAdd(request, "add_card"));
        server.on("api_cards/get_cards_list_by_cif", this::debitCards);
        server.on("api_cards/card_service_update", this::cardService);
        server.on("info_pull/apply_for_card", this::applyForCard);
        server.on("api/get_branch_list", this::branches);
        server.on("api/get_scheme_products", this::schemeProducts);
        server.on("api/get_terms", this::terms);
        server.on("info_pull/get_maturity_amount", this::maturity);
        server.on("fund_transfer/create_scheme", this::createScheme);
    }

    /** {DATA: {ACCOUNT_SUMMARY: [...]}}: the customer's accounts (not cards) with their balances. */
    JSONObject summary(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject account : accounts(request)) {
            if (account.optString("type").equals("account_number")) {
                rows.put(new JSONObject().put("accNo", account.getString("accNo")).put("accTypeCode", account.getString("accTypeCode"))
                        .put("currency", account.getString("accCurrency")).put("availableBalance", account.getString("balance"))
                        .put("productName", productName(account.getString("accTypeCode"))));
            }
        }
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("ACCOUNT_SUMMARY", rows)));
    }

    /** An account's {DATA: {accountInfo}}, or a card's {DATA: {data: {"50": BDT side}}, accountInfo}. */
    JSONObject accountInfo(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        if (!request.inner.has("type")) {
            return QrArea.accountRows(request);
        }
        JSONObject record = record(request, request.param("accId"), request.param("acc_number"));
        JSONObject customer = request.session.customer;
        if (!request.param("type").equals("card")) {
            if (record == null) {
                return request.refuse("A0002", "The account was not found.");
            }
            JSONObject info = new JSONObject().put("accNo", record.getString("accNo")).put("accName", record.getString("accName"))
                    .put("accTypeCode", record.getString("accTypeCode")).put("availableBalance", record.getString("balance"))
                    .put("currency", record.getString("accCurrency")).put("dob", customer.optString("dob", "1985-01-01") + "T00:00:00")
                    .put("phone", customer.getString("mobile1")).put("email", customer.getString("email"));
            return request.ok(new JSONObject().put("DATA", new JSONObject().put("accountInfo", info)));
        }
        JSONObject card = card(request.bank(), record == null ? request.param("acc_number") : record.getString("accNo"));
        if (card == null || !card.optString("userId").equals(request.session.userId)) {
            return request.refuse("A0002", "The card was not found.");
        }
        String kind = card.optString("kind");
        List<JSONObject> lines = sorted(card.optJSONArray("statement"));
        JSONObject bdt = new JSONObject().put("accNo", card.getString("cardNo")).put("availableBalance", money(available(card)))
                .put("ledger", card.getString("balance")).put("overdraft", "0.00").put("holdAmount", "0.00")
                .put("lastTxnTime", lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString("date"))
                .put("charge", TransferArea.CARD_FEE_PERCENT).put("vat", TransferArea.VAT_PERCENT);
        JSONObject info = new JSONObject().put("accNo", card.getString("cardNo")).put("accTypeCode", kind.equals("prepaid") ? "PC" : kind.equals("debit") ? "DC" : "CC")
                .put("accName", card.getString("cardName"))
                .put("accountData", new JSONObject().put("EMAIL", customer.getString("email")).put("MOBILE", customer.getString("mobile1")));
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("data", new JSONObject().put("50", bdt)))
                .put("accountInfo", info));
    }

    /** A credit card's limit, minimum payment (5 % of what is owed: limit less balance, at least 500), dues and dates. */
    JSONObject cardSummary(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONObject record = record(request, request.param("accId"), "");
        JSONObject card = record == null ? null : card(request.bank(), record.getString("accNo"));
        if (card == null) {
            return request.refuse("A0002", "The card was not found.");
        }
        double owed = Math.max(0, Double.parseDouble(card.getString("limit")) - Double.parseDouble(card.getString("balance")));
        LocalDate statementDate = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        JSONObject data = new JSONObject().put("credit_limit_bdt", Double.parseDouble(card.getString("limit"))).put("credit_limit_usd", 0.0)
                .put("min_pay_bdt", owed == 0 ? 0 : Math.min(owed, Math.max(500, Math.round(owed * 5) / 100.0))).put("min_pay_usd", 0.0)
                .put("current_outstanding_bdt", owed).put("current_outstanding_usd", 0.0)
                .put("due_date", statementDate.plusDays(19).toString()).put("next_statement_date", statementDate.toString());
        return request.ok(new JSONObject().put("DATA", data));
    }

    /**
     * An account's transactions between from_date and to_date (yyyy-MM-dd; empty for all) with the balance after
     * each, as {DATA: {statementList}}; with download=1 the e-statement PDF, Base64 in {data: {fileContents}}.
     */
    JSONObject statement(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONObject account = record(request, request.param("accId"), "");
        if (account == null || !account.optString("type").equals("account_number")) {
            return request.refuse("A0002", "The account was not found.");
        }
        String from = request.param("from_date");
        String to = request.param("to_date");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
            return request.refuse("S0001", "The From date must not be after the To date.");
        }
        List<JSONObject> lines = sorted(account.optJSONArray("statement"));
        double balance = Double.parseDouble(account.getString("balance"));
        for (JSONObject line : lines) {
            balance -= signed(line);
        }
        JSONArray rows = new JSONArray();
        List<String> text = new ArrayList<>();
        text.add("Statement of account " + account.getString("accNo") + ", " + account.getString("accName"));
        text.add("From " + (from.isEmpty() ? "the first transaction" : from) + " to " + (to.isEmpty() ? "today" : to));
        for (JSONObject line : lines) {
            balance += signed(line);
            String date = line.getString("date");
            if ((!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                continue;
            }
            boolean debit = line.getString("type").equals("DR");
            rows.put(new JSONObject().put("date", date).put("narration", line.getString("description"))
                    .put("debitAmount", debit ? line.getString("amount") : "0.00").put("creditAmount", debit ? "0.00" : line.getString("amount"))
                    .put("balance", money(balance)).put("currency", account.getString("accCurrency")));
            text.add(date + "  " + line.getString("description") + "  " + (debit ? "Dr " : "Cr ") + line.getString("amount")
                    + "  Balance " + money(balance));
        }
        if (!request.param("download").equals("1")) {
            return request.ok(new JSONObject().put("DATA", new JSONObject().put("statementList", rows)));
        }
        if (rows.length() == 0) {
            return request.refuse("S0002", "There are no transactions in this date range.");
        }
        String pdf = Base64.getEncoder().encodeToString(pdf(text));
        return request.ok(new JSONObject().put("data", new JSONObject().put("fileContents", pdf)));
    }

    /** A card's transactions as {DATA: [{Amount, Currency, DrCr, TranTime, TermOwner}]}. */
    JSONObject cardStatement(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONObject record = record(request, request.param("accId"), "");
        JSONObject card = record == null ? null : card(request.bank(), record.getString("accNo"));
        if (card == null) {
            return request.refuse("A0002", "The card was not found.");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject line : sorted(card.optJSONArray("statement"))) {
            rows.put(new JSONObject().put("Amount", line.getString("amount")).put("Currency", card.getString("currency"))
                    .put("DrCr", line.getString("type")).put("TranTime", line.getString("date") + " 00:00:00")
                    .put("TermOwner", line.getString("description")));
        }
        return request.ok(new JSONObject().put("DATA", rows));
    }

    /** An account of the bank not yet in the customer's list, whose holder has this mobile and e-mail: an OTP. */
    JSONObject addAccount(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        Bank bank = request.bank();
        List<JSONObject> found = bank.find("accounts", "accNo", request.param("account_number").replace("-", ""));
        JSONObject account = found.isEmpty() ? null : found.get(0);
        if (account == null || !account.optString("holderMobile").equals(request.param("mobile_number"))
                || !account.optString("holderEmail").equalsIgnoreCase(request.param("email"))) {
            return request.refuse("A0003", "The account number, mobile number and e-mail do not match our records.");
        }
        if (!account.optString("userId").isEmpty()) {
            return request.refuse("A0004", "This account is already added.");
        }
        return sendOtp(request, "add_account", account.getString("accNo"));
    }

    /** An OTP by SMS or e-mail: for otpType card_add after the card's checks (number, expiry YY-MM, holder's mobile). */
    JSONObject generateOtp(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        String channel = request.param("otp_channel");
        if (!channel.equals("sms") && !channel.equals("email")) {
            return request.refuse("O0001", "Please select your OTP channel.");
        }
        if (!request.param("otpType").equals("card_add")) {
            // for one of the customer's accounts or cards where one is named; the OTP goes by SMS or e-mail only, not in the answer
            String number = request.param("account_number");
            JSONObject card = card(request.bank(), number);
            if (!number.isEmpty() && record(request, "", number) == null && (card == null || !card.optString("userId").equals(request.session.userId))) {
                return request.refuse("A0002", "The account was not found.");
            }
            request.bank().newOtp(request.session.userId);
            return request.ok(new JSONObject().put("otp_id", newId()).put("otp_value", ""));
        }
        JSONObject card = card(request.bank(), request.param("card_number"));
        String[] expiry = request.param("expiry").split("-");
        if (card == null || expiry.length != 2 || !card.optString("expiry").equals(expiry[1] + "-" + expiry[0])
                || !card.optString("holderMobile").equals(request.param("mobile_number"))) {
            return request.refuse("A0003", "The card number, expiry and mobile number do not match our records.");
        }
        if (!card.optString("userId").isEmpty()) {
            return request.refuse("A0004", "This card is already added.");
        }
        return sendOtp(request, "add_card", card.getString("cardNo"));
    }

    /** The OTP checked, the account or card joins the customer's list: {generalInfo, accountInfo} as at login. */
    JSONObject confirmAdd(Request request, String flow) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        Bank bank = request.bank();
        List<JSONObject> found = bank.find("registrations", "id", request.param("otp_id"));
        JSONObject pending = found.isEmpty() ? null : found.get(0);
        if (pending == null || !pending.optString("flow").equals(flow) || !pending.optString("userId").equals(request.session.userId)
                || !bank.checkOtp(pending.getString("id"), request.param("otp"))) {
            return request.refuse("O0001", "The OTP is not correct.");
        }
        JSONObject customer = request.session.customer;
        if (flow.equals("add_account")) {
            bank.find("accounts", "accNo", pending.getString("number")).get(0).put("userId", customer.getString("userId"));
        } else {
            JSONObject card = card(bank, pending.getString("number"));
            card.put("userId", customer.getString("userId"));
            String kind = card.optString("kind");
            String code = kind.equals("prepaid") ? "PC" : kind.equals("debit") ? "DC" : "CC";
            bank.add("accounts", new JSONObject().put("userId", customer.getString("userId")).put("accNo", card.getString("cardNo"))
                    .put("accTypeCode", code).put("accName", card.getString("cardName")).put("branchCode", "").put("branchName", "")
                    .put("accCurrency", card.getString("currency")).put("type", kind + "_card").put("accId", "C" + card.getString("cardNo"))
                    .put("credit", "1").put("debit", kind.equals("debit") ? "0" : "1").put("balance", card.getString("balance")));
            String idField = kind.equals("prepaid") ? "prepaidId" : kind.equals("debit") ? "debitId" : "clientId";
            if (customer.optString(idField).equals("null")) {
                customer.put(idField, code + customer.getString("skyId"));
            }
        }
        JSONObject info = new JSONObject();
        for (String field : new String[]{"skyId", "cfId", "clientId", "debitId", "prepaidId"}) {
            info.put(field, customer.getString(field));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject account : accounts(request)) {
            JSONObject row = new JSONObject();
            for (String field : new String[]{"accNo", "accTypeCode", "accName", "branchCode", "branchName", "accCurrency",
                    "type", "accId", "credit", "debit"}) {
                row.put(field, account.getString(field));
            }
            rows.put(row);
        }
        return request.ok(new JSONObject().put("generalInfo", info).put("accountInfo", rows));
    }

    /** The customer's debit cards: {DATA: [{CARD, CARD_NAME}]}. */
    JSONObject debitCards(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONArray cards = new JSONArray();
        for (JSONObject card : request.bank().find("cards", "userId", request.session.userId)) {
            if (card.optString("kind").equals("debit")) {
                cards.put(new JSONObject().put("CARD", card.getString("cardNo")).put("CARD_NAME", card.getString("cardName")));
            }
        }
        return request.ok(new JSONObject().put("DATA", cards));
    }

    /** set_pin (expiry YYMM, new_pin = confirm_pin, 4 digits), activate or deactivate (reason) a debit card. */
    JSONObject cardService(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONObject card = card(request.bank(), request.param("card_number"));
        if (card == null || !card.optString("userId").equals(request.session.userId) || !card.optString("kind").equals("debit")) {
            return request.refuse("A0002", "The card was not found.");
        }
        if (!request.bank().checkOtp(request.session.userId, request.param("otp"))) {
            return request.refuse("O0001", "The OTP is not correct.");
        }
        String service = request.param("service_type");
        if (service.equals("set_pin")) {
            String[] expiry = card.getString("expiry").split("-");
            if (!request.param("expiry").equals(expiry[1] + expiry[0])) {
                return request.refuse("A0005", "The card expiry is not correct.");
            }
            if (!request.param("new_pin").matches("\\d{4}") || !request.param("new_pin").equals(request.param("confirm_pin"))) {
                return request.refuse("A0006", "The PIN must be 4 digits and both PINs the same.");
            }
            card.put("pinSet", "1");
        } else if (service.equals("activate")) {
            card.put("status", "active");
        } else if (service.equals("deactivate")) {
            card.put("status", "blocked").put("blockReason", request.param("reason"));
        } else {
            return request.refuse("A0007", "Unknown card service.");
        }
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("status", card.optString("status")).put("service", service)));
    }

    /** A card application (the offer ccaId, photo, delivery branch ...), kept in "cardRequests". */
    JSONObject applyForCard(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        if (request.param("ccaId").isEmpty() || request.bank().find("branchList", "branchCode", request.param("branchCode")).isEmpty()) {
            return request.refuse("R0001", "Please choose the card offer and a delivery branch.");
        }
        JSONObject application = new JSONObject().put("userId", request.session.userId).put("status", "submitted");
        for (String field : new String[]{"ccaId", "branchCode", "mobileNo", "designation", "designationCode", "email", "remarks", "image"}) {
            application.put(field, request.param(field));
        }
        request.bank().add("cardRequests", application);
        return request.ok(new JSONObject());
    }

    /** The branches, a plain GET: {branch: [...]}. */
    JSONObject branches(Request request) throws Exception {
        request.plain = true;
        return new JSONObject().put("branch", new JSONArray(request.bank().find("branchList", null, null)));
    }

    /** The DPS products, a plain GET: {products: [...]}. */
    JSONObject schemeProducts(Request request) throws Exception {
        request.plain = true;
        return new JSONObject().put("products", new JSONArray(request.bank().find("schemeProducts", "category", request.param("category_code"))));
    }

    /** A product's terms and conditions (HTML), a plain GET: {terms: ...}. */
    JSONObject terms(Request request) throws Exception {
        request.plain = true;
        List<JSONObject> found = request.bank().find("terms", "type", request.param("type"));
        return new JSONObject().put("terms", found.isEmpty() ? "" : found.get(0).getString("text"));
    }

    /** What the monthly installments come to after the tenure (months) at the product's yearly rate: {amount}. */
    JSONObject maturity(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        JSONObject product = product(request.bank(), request.param("product_code"));
        if (product == null || !request.param("tenure").matches("\\d+") || !request.param("installment_amount").matches("[\\d.]+")) {
            return request.refuse("D0001", "The maturity amount could not be calculated.");
        }
        return request.ok(new JSONObject().put("amount", money(maturityOf(product, request.param("tenure"), request.param("installment_amount")))));
    }

    /** Opens the DPS: the OTP checked, the first installment taken from the account; the receipt as a PDF (FILE). */
    JSONObject createScheme(Request request) throws Exception {
        if (request.session.customer == null) {
            return expired(request);
        }
        Bank bank = request.bank();
        JSONObject account = record(request, request.param("from_account"), "");
        JSONObject product = product(bank, request.param("product_code"));
        if (account == null || product == null || bank.find("branchList", "branchCode", request.param("branch_code")).isEmpty()) {
            return request.refuse("D0002", "The account, product or branch is not valid.");
        }
        if (!bank.checkOtp(request.session.userId, request.param("otp"))) {
            return request.refuse("O0001", "The OTP is not correct.");
        }
        double installment = Double.parseDouble(request.param("installment_amount"));
        double balance = Double.parseDouble(account.getString("balance"));
        if (installment > balance) {
            return request.refuse("D0003", "Insufficient balance.");
        }
        account.put("balance", money(balance - installment));
        String schemeNo = "DPS" + (100000 + RANDOM.nextInt(900000));
        String reference = "TRN" + Long.toString(Math.abs(RANDOM.nextLong()), 36).toUpperCase();
        account.getJSONArray("statement").put(new JSONObject().put("date", LocalDate.now().toString())
                .put("description", "DPS " + schemeNo + " installment").put("amount", money(installment)).put("type", "DR"));
        bank.add("schemes", new JSONObject().put("userId", request.session.userId).put("schemeNo", schemeNo)
                .put("productCode", product.getString("productCode")).put("term", request.param("term"))
                .put("installment", money(installment)).put("fromAccount", account.getString("accNo")).put("branchCode", request.param("branch_code")));
        List<String> receipt = List.of("DPS opening receipt", "Scheme no: " + schemeNo, "Reference: " + reference,
                "Product: " + product.getString("productName"), "Tenure: " + request.param("term") + " months",
                "Monthly installment: " + money(installment), "From account: " + account.getString("accNo"));
        return request.ok(new JSONObject().put("trnReference", reference).put("schemeNo", schemeNo)
                .put("accountInfo", new JSONObject().put("Message", "Your DPS " + schemeNo + " has been opened."))
                .put("FILE", Base64.getEncoder().encodeToString(pdf(receipt))));
    }

    static double maturityOf(JSONObject product, String months, String installment) {
        double rate = Double.parseDouble(product.optString("rate", "0")) / 1200;
        double amount = 0;
        for (int i = 0; i < Integer.parseInt(months); i++) {
            amount = (amount + Double.parseDouble(installment)) * (1 + rate);
        }
        return amount;
    }

    private JSONObject sendOtp(Request request, String flow, String number) throws Exception {
        String id = newId();
        request.bank().add("registrations", new JSONObject().put("id", id).put("flow", flow)
                .put("userId", request.session.userId).put("number", number));
        request.bank().newOtp(id);
        return request.ok(new JSONObject().put("otp_id", id).put("otp_value", ""));
    }

    private static JSONObject expired(Request request) throws Exception {
        return request.refuse("C0001", "Your session has expired. Please log in again.");
    }

    private static List<JSONObject> accounts(Request request) {
        return request.bank().find("accounts", "userId", request.session.userId);
    }

    /** The customer's account or card record by accId, else by number. */
    private static JSONObject record(Request request, String accId, String number) {
        for (JSONObject account : accounts(request)) {
            if ((!accId.isEmpty() && account.optString("accId").equals(accId))
                    || (accId.isEmpty() && !number.isEmpty() && account.optString("accNo").equals(number.replace("-", "")))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject card(Bank bank, String number) {
        List<JSONObject> found = bank.find("cards", "cardNo", number.replace("-", "").replace(" ", ""));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject product(Bank bank, String code) {
        List<JSONObject> found = bank.find("schemeProducts", "productCode", code);
        return found.isEmpty() ? null : found.get(0);
    }

    private static double available(JSONObject card) {
        return Double.parseDouble(card.optString("balance"));
    }

    private static List<JSONObject> sorted(JSONArray lines) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            list.add(lines.optJSONObject(i));
        }
        list.sort(Comparator.comparing(line -> line.optString("date")));
        return list;
    }

    private static double signed(JSONObject line) {
        double amount = Double.parseDouble(line.optString("amount"));
        return line.optString("type").equals("DR") ? -amount : amount;
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    private static String productName(String code) {
        return code.equals("SB") ? "Savings Account" : code.equals("CD") ? "Current Account" : code;
    }

    private static String newId() {
        return String.valueOf(1000000 + RANDOM.nextInt(9000000));
    }

    /** A one-page PDF of these lines (Helvetica, 10 pt). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
