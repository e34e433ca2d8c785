package stubserver.areas;

import java.time.LocalDate;

import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/** Part of the stand-in bank (see BankServer): the logged-in shell's password change (banking.ChangePassword). */
public class ShellArea implements BankServer.Area {

    /** The shortest password the bank takes. */
    static final int PASSWORD_MIN_LENGTH = 8;

    @Override
    public void register(BankServer server) {
        server.on("info_pull/change_password", this::changePassword);
    }

    /** Inner: old_password, new_password, confirm_password of the logged-in customer. */
    JSONObject changePassword(Request request) throws Exception {
        JSONObject customer = request.session.customer;
        String newPassword = request.param("new_password");
        if (customer == null) {
            return request.refuse("C0001", "Your session has expired. Please log in again.");
        }
        if (!customer.getString("password").equals(request.param("old_password"))) {
            return request.refuse("P0001", "Your current password is not correct.");
        }
        if (!newPassword.equals(request.param("confirm_password"))) {
            return request.refuse("P0002", "New password and confirm password do not match.");
        }
        if (newPassword.length() < PASSWORD_MIN_LENGTH || newPassword.equals(request.param("old_password"))) {
            return request.refuse("P0003", "The new password must have at least " + PASSWORD_MIN_LENGTH
                    + " characters and differ from the current one.");
        }
        customer.put("password", newPassword).put("isReset", "0").remove("passwordAgeDays");
        customer.put("passwordChanged", LocalDate.now().toString());
        return request.ok(new JSONObject());
    }
}
