/*
 * Computes a percentage charge on an amount, VAT on that charge rather than on the amount, and
 * their sum with the amount.
 */
package adapters2;

import java.util.HashMap;
import java.util.Map;

public class ChargeCalculator {
    public static Map calculateTotals(double amount, double chargePercent, double vatPercent) {
        Map values = new HashMap<>();
        double charge = (chargePercent * amount) / 100;
        // Example: amount 200, charge 5%, VAT 10% gives charge 10, vat 1 and total 211.
        double vat = (vatPercent * charge) / 100;
        values.put("charge", charge);
        values.put("vat", vat);
        values.put("total", amount + (charge + vat));
        return values;
    }
}
