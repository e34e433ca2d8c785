package stubserver.areas;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * The merchant portal (merchant.LoginMerchantActivity, MerchantDashboardActivity): plain form posts with plain JSON
 * answers. The login hands out a token that the other calls carry as "Authorization: Bearer ..". QR receipts are the
 * collection qrReceipts (terminalId, daysAgo + time or creationDtTm, fromAccNo, amount, narration, crossRefNo,
 * qrtId, disputed).
 */
public class MerchantArea implements BankServer.Area {

    @Override
    public void register(BankServer server) {
        server.on("api_merchant_accounts/login", this::login);
        server.on("api_merchant_accounts/get_merchant_fund_transfer_list", this::transferList);
        server.on("api_merchant_accounts/update_qr", this::updateQr);
    }

    /** username, password -> the merchant's profile, terminals and a new token. */
    JSONObject login(Request request) throws Exception {
        request.plain = true;
        List<JSONObject> found = request.bank().find("merchants", "username", request.form.getOrDefault("username", ""));
        if (found.isEmpty() || !found.get(0).getString("password").equals(request.form.get("password"))) {
            return new JSONObject().put("success", "false").put("msg", "Invalid username or password.");
        }
        JSONObject merchant = found.get(0);
        merchant.put("token", Long.toHexString(new java.security.SecureRandom().nextLong()));
        merchant.put("fcmToken", request.form.getOrDefault("fcm_token", ""));
        JSONObject data = new JSONObject();
        for (String field : new String[]{"merchantId", "merchantAccountNo", "merchantName", "merchantAddress", "merchantCategory"}) {
            data.put(field, merchant.getString(field));
        }
        return new JSONObject().put("success", "true").put("data", data).put("__token", merchant.getString("token"))
                .put("terminals", merchant.getJSONArray("terminals"));
    }

    /** merchantId (query), terminal_id, from_date, to_date (yyyy-MM-dd), offset, limit; download=1: the report. */
    JSONObject transferList(Request request) throws Exception {
        request.plain = true;
        JSONObject merchant = merchant(request);
        String terminal = request.form.getOrDefault("terminal_id", "");
        if (merchant == null) {
            return refuse("Your session has expired. Please log in again.");
        }
        if (!hasTerminal(merchant, terminal)) {
            return refuse("Unknown terminal.");
        }
        LocalDate from = LocalDate.parse(request.form.get("from_date"));
        LocalDate to = LocalDate.parse(request.form.get("to_date"));
        List<JSONObject> receipts = new ArrayList<>();
        for (JSONObject receipt : request.bank().find("qrReceipts", "terminalId", terminal)) {
            JSONObject row = row(receipt);
            LocalDate date = LocalDate.parse(row.getString("creationDtTm").substring(0, 10));
            if (!date.isBefore(from) && !date.isAfter(to)) {
                receipts.add(row);
            }
        }
        receipts.sort((a, b) -> b.optString("creationDtTm").compareTo(a.optString("creationDtTm")));
        if ("1".equals(request.form.get("download"))) {
            StringBuilder csv = new StringBuilder("Date,Reference,From account,Amount,Narration,Disputed\n");
            for (JSONObject row : receipts) {
                csv.append(String.join(",", row.getString("creationDtTm"), row.getString("crossRefNo"), row.getString("fromAccNo"),
                        row.getString("amount"), row.getString("narration"), row.getString("disputed"))).append('\n');
            }
            return new JSONObject().put("success", "true").put("filename", "QR_Report_" + terminal + "_" + from + "_" + to + ".csv")
                    .put("data", Base64.getEncoder().encodeToString(csv.toString().getBytes(StandardCharsets.UTF_8)));
        }
        if (receipts.isEmpty()) {
            return refuse("No transaction found.");
        }
        int offset = Integer.parseInt(request.form.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.form.getOrDefault("limit", "30"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < receipts.size() && i < offset + limit; i++) {
            list.put(receipts.get(i));
        }
        return new JSONObject().put("success", "true").put("total", String.valueOf(receipts.size())).put("list", list);
    }

    /** qrtId, disputed ("yes"), remarks: tags one of the merchant's receipts for dispute resolution. */
    JSONObject updateQr(Request request) throws Exception {
        request.plain = true;
        JSONObject merchant = merchant(request);
        if (merchant == null) {
            return new JSONObject().put("success", false).put("msg", "Your session has expired. Please log in again.");
        }
        for (JSONObject receipt : request.bank().find("qrReceipts", "qrtId", request.form.getOrDefault("qrtId", ""))) {
            if (hasTerminal(merchant, receipt.getString("terminalId"))) {
                if ("yes".equals(receipt.getString("disputed"))) {
                    return new JSONObject().put("success", false).put("msg", "This transaction is already disputed.");
                }
                receipt.put("disputed", request.form.getOrDefault("disputed", "yes")).put("remarks", request.form.getOrDefault("remarks", ""));
                return new JSONObject().put("success", true).put("msg", "The transaction is tagged for dispute resolution.");
            }
        }
        return new JSONObject().put("success", false).put("msg", "Unknown transaction.");
    }

    /** The merchant whose token the request carries (and whose id the query names, when it names one). */
    private static JSONObject merchant(Request request) {
        if (request.bearer.isEmpty()) {
            return null;
        }
        for (JSONObject merchant : request.bank().find("merchants", "token", request.bearer)) {
            String id = request.form.get("merchantId");
            if (id == null || id.equals(merchant.optString("merchantId"))) {
                return merchant;
            }
        }
        return null;
    }

    private static boolean hasTerminal(JSONObject merchant, String terminal) {
        JSONArray terminals = merchant.optJSONArray("terminals");
        for (int i = 0; terminals != null && i < terminals.length(); i++) {
            if (terminals.optJSONObject(i).optString("terminalId").equals(terminal)) {
                return true;
            }
        }
        return false;
    }

    /** A receipt as the list shows it; a seed's daysAgo + time becomes its date, so the seed does not age. */
    private static JSONObject row(JSONObject receipt) throws Exception {
        String date = receipt.has("daysAgo")
                ? LocalDate.now().minusDays(receipt.getInt("daysAgo")) + " " + receipt.optString("time", "10:00:00")
                : receipt.getString("creationDtTm");
        JSONObject row = new JSONObject().put("creationDtTm", date);
        for (String field : new String[]{"transferId", "fromAccNo", "amount", "narration", "crossRefNo", "qrtId", "disputed"}) {
            row.put(field, receipt.getString(field));
        }
        return row;
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("success", "false").put("msg", message);
    }
}
