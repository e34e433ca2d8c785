package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConfigTest {

    @Test
    public void amountsGetThousandsSeparatorsAndTwoDecimals() {
        assertEquals("1,234,567.50", AppConfig.formatAmount("1234567.5"));
        assertEquals("0.00", AppConfig.formatAmount("0"));
        assertEquals("12,000.00", AppConfig.formatAmount("12,000"));
        assertEquals("N/A", AppConfig.formatAmount("N/A"));
    }

    @Test
    public void accountNumbersShowOnlyTheirFirstAndLastFourDigits() {
        assertEquals("4111********1111", AppConfig.maskAccount("4111111111111111"));
        assertEquals("12345678", AppConfig.maskAccount("12345678"));
    }
}
