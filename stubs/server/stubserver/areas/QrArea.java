package stubserver.areas;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * QR payments: decoding a scanned QR text (EMVCo merchant-presented TLV, as Bangla QR writes it), the Bangla QR
 * payment (QRPaymentActivity), the QR cash-out's merchant accounts and its school payment (QRFundTransfer). Paid QR
 * payments are kept in the bank's "transfers" (trnType qr_transaction or QRFundTransfer's trn_type), which
 * fund_transfer/get_fund_transfer_list lists. QRFundTransfer's other two requests go to paths that TransferArea
 * serves (skyotp/generate too): info_pull/get_account_info without a "type" is answered by accountRows, and
 * fund_transfer/inter_bank_transfer with trn_type qr_cash_withdrawal by qrCashTransfer.
 */
public class QrArea implements BankServer.Area {

    @Override
    public void register(BankServer server) {
        server.on("fund_transfer/decode_qr", this::decodeQr);
        server.on("fund_transfer/bangla_qr_transfer", this::banglaQrTransfer);
        server.on("fund_transfer/qr_payment", QrArea::qrCashTransfer);
        server.on("api_merchant_accounts/get_merchant_account_list", this::merchantAccounts);
    }

    /** Inner: qr_data. DATA.data.response is the Base64 of {"qrCodeData": "<the fields as JSON>"} or {"qrErrors": [..]}. */
    JSONObject decodeQr(Request request) throws Exception {
        JSONObject parsed;
        try {
            parsed = new JSONObject().put("qrCodeData", parse(request.param("qr_data"), request).toString());
        } catch (IllegalArgumentException e) {
            parsed = new JSONObject().put("qrErrors", new JSONArray().put(new JSONObject()
                    .put("errorCode", "QR01").put("errorDescription", e.getMessage())));
        }
        String encoded = Base64.getEncoder().encodeToString(parsed.toString().getBytes(StandardCharsets.UTF_8));
        return request.ok(new JSONObject().put("DATA", new JSONObject().put("data", new JSONObject().put("response", encoded))));
    }

    /** The TLV fields of a merchant-presented QR, its CRC (tag 63, CRC-16/CCITT-FALSE) checked. */
    static JSONObject parse(String text, Request request) throws Exception {
        int crcAt = text == null ? -1 : text.lastIndexOf("6304");
        if (crcAt < 0 || crcAt + 8 != text.length()
                || !String.format("%04X", crc16(text.substring(0, crcAt + 4))).equalsIgnoreCase(text.substring(crcAt + 4))) {
            throw new IllegalArgumentException("The QR code's checksum is wrong.");
        }
        Map<String, String> tags = tlv(text.substring(0, crcAt));
        JSONObject fields = new JSONObject();
        put(fields, "pointOfInitiation", tags.get("01"));
        put(fields, "merchantCategoryCode", tags.get("52"));
        put(fields, "currencyCode", tags.get("53"));
        put(fields, "transactionAmount", tags.get("54"));
        put(fields, "tipAndFeeIndicator", tags.get("55"));
        put(fields, "convenienceFeeAmount", tags.get("56"));
        put(fields, "convenienceFeePercentage", tags.get("57"));
        put(fields, "countryCode", tags.get("58"));
        put(fields, "merchantName", tags.get("59"));
        put(fields, "cityName", tags.get("60"));
        for (int tag = 26; tag <= 51; tag++) {
            String template = tags.get(String.valueOf(tag));
            if (template != null) {
                Map<String, String> account = tlv(template);
                String guid = account.getOrDefault("00", "");
                if (guid.equalsIgnoreCase("NPSB")) {
                    fields.put("npsb", new JSONObject().put("merchantPAN", account.get("01")));
                } else if (guid.equalsIgnoreCase("TBL")) {
                    // The bank's own merchant QR: its merchant code, and the category the bank keeps for it.
                    List<JSONObject> merchant = request.bank().find("merchants", "merchantId", account.getOrDefault("01", ""));
                    fields.put("merchantCode", account.get("01"));
                    put(fields, "merchantCategory", merchant.isEmpty() ? null : merchant.get(0).optString("merchantCategory"));
                }
            }
        }
        if (tags.containsKey("62")) {
            Map<String, String> extra = tlv(tags.get("62"));
            JSONObject additional = new JSONObject();
            put(additional, "billID", extra.get("01"));
            put(additional, "referenceID", extra.get("05"));
            put(additional, "consumerID", extra.get("06"));
            put(additional, "additionalConsumerDataRequest", extra.get("09"));
            fields.put("additionalDataFieldTemplate", additional.toString());
        }
        if (!fields.has("merchantName") || !fields.has("countryCode")) {
            throw new IllegalArgumentException("The QR code names no merchant.");
        }
        return fields;
    }

    private static void put(JSONObject fields, String name, String value) throws Exception {
        if (value != null) {
            fields.put(name, value);
        }
    }

    /** Two-digit tag, two-digit length, value; repeated. */
    static Map<String, String> tlv(String text) {
        Map<String, String> tags = new LinkedHashMap<>();
        int at = 0;
        try {
            while (at < text.length()) {
                int length = Integer.parseInt(text.substring(at + 2, at + 4));
                tags.put(text.substring(at, at + 2), text.substring(at + 4, at + 4 + length));
                at += 4 + length;
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The QR code can't be read.");
        }
        return tags;
    }

    public static int crc16(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Inner: from_account (accId; a card pays from "cards"), amount (with tip and fee), to_account (merchant PAN),
     * narration, otpId, otpValue. DATA: transferId (approval code), trnReference.
     */
    JSONObject banglaQrTransfer(Request request) throws Exception {
        JSONObject account = customerAccount(request, "accId", request.param("from_account"));
        account = account == null ? null : source(request, account.getString("accNo"));
        return pay(request, account, request.param("otpValue"), request.param("to_account"),
                new JSONObject().put("trnType", "qr_transaction"), false);
    }

    /** QRFundTransfer: from_account (the picked card's number), merchant_id, to_account, amount, narration, otp. */
    public static JSONObject qrCashTransfer(Request request) throws Exception {
        JSONObject account = source(request, request.param("from_account"));
        return pay(request, account, request.param("otp"), request.param("to_account"),
                new JSONObject().put("trnType", request.param("trn_type")).put("merchantId", request.param("merchant_id")), true);
    }

    private static JSONObject pay(Request request, JSONObject account, String otp, String to, JSONObject record, boolean cashOut)
            throws Exception {
        if (request.session.customer == null) {
            return request.refuse("C0001", "Your session has expired. Please log in again.");
        }
        if (!request.bank().checkOtp(customerId(request), otp)) {
            return request.refuse("O0001", "Invalid OTP.");
        }
        double amount;
        try {
            amount = Double.parseDouble(request.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (account == null || amount <= 0) {
            return request.refuse("Q0001", "The account or the amount is not valid.");
        }
        double balance = account.getDouble("balance");
        if (amount > balance) {
            return request.refuse("Q0002", "Insufficient balance.");
        }
        account.put("balance", String.format(Locale.US, "%.2f", balance - amount));
        String reference = "QR" + System.currentTimeMillis();
        String transferId = String.valueOf(100000 + request.bank().find("transfers", null, null).size());
        request.bank().add("transfers", record.put("userId", customerId(request))
                .put("fromAccNo", account.optString("accNo", account.optString("cardNo")))
                .put("toAccNo", to).put("amount", String.format(Locale.US, "%.2f", amount)).put("narration", request.param("narration"))
                .put("trnReference", reference).put("transferId", transferId).put("isSuccess", "Y")
                .put("creationDtTm", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
        JSONObject data = new JSONObject().put("transferId", transferId).put("trnReference", reference)
                .put("BALANCE", account.getString("balance"));
        JSONObject answer = request.ok(new JSONObject().put("DATA", data));
        if (cashOut) {
            answer.getJSONArray(request.name).getJSONObject(0).put("TRANSFER_ID", transferId);
        }
        return answer;
    }

    /** Plain GET ?merchantCode=: {status, data: [{merchantId, merchantName, accountNumber, amount}]}. */
    JSONObject merchantAccounts(Request request) throws Exception {
        request.plain = true;
        JSONArray data = new JSONArray();
        for (JSONObject merchant : request.bank().find("merchants", "merchantId", request.param("merchantCode"))) {
            data.put(new JSONObject().put("merchantId", merchant.getString("merchantId"))
                    .put("merchantName", merchant.getString("merchantName"))
                    .put("accountNumber", merchant.getString("merchantAccountNo")).put("amount", merchant.optString("amount", "")));
        }
        return new JSONObject().put("status", data.length() > 0 ? "success" : "failed").put("data", data);
    }

    /** QRFundTransfer's account check (no "type"): DATA [{ACC_STATUS_NM, AVAILABLE_BALANCE, ACC_TITLE}] of acc_number. */
    public static JSONObject accountRows(Request request) throws Exception {
        JSONObject account = source(request, request.param("acc_number"));
        if (account == null) {
            return request.refuse("A0001", "Account not found.");
        }
        return request.ok(new JSONObject().put("DATA", new JSONArray().put(new JSONObject().put("ACC_STATUS_NM", "Active")
                .put("AVAILABLE_BALANCE", account.getString("balance"))
                .put("ACC_TITLE", account.optString("accName", account.optString("cardName"))))));
    }

    /** The customer's card of that number ("cards", its balance what may be spent), else his account of that number. */
    private static JSONObject source(Request request, String number) {
        for (JSONObject card : request.bank().find("cards", "cardNo", number)) {
            if (card.optString("userId").equals(customerId(request))) {
                return card;
            }
        }
        return customerAccount(request, "accNo", number);
    }

    private static String customerId(Request request) {
        return request.session.customer == null ? "" : request.session.customer.optString("userId");
    }

    private static JSONObject customerAccount(Request request, String field, String value) {
        for (JSONObject account : request.bank().find("accounts", field, value)) {
            if (account.optString("userId").equals(customerId(request))) {
                return account;
            }
        }
        return null;
    }
}
