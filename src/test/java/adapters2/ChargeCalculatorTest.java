package adapters2;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import org.junit.Test;

public class ChargeCalculatorTest {
    @Test
    public void chargeIsAPercentOfTheAmountAndVatAPercentOfTheCharge() {
        Map totals = ChargeCalculator.calculateTotals(1000, 1.5, 15);
        assertEquals(15.0, (double) totals.get("charge"), 1e-9);
        assertEquals(2.25, (double) totals.get("vat"), 1e-9);
        assertEquals(1017.25, (double) totals.get("total"), 1e-9);
    }
}
