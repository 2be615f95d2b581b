/*
 * Checks the Tools formatting helpers by their exact output: rates scaled by 10000 shown as
 * percents, cent amounts shown in yuan with two decimals, and odd/even checks.
 */
package base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void ratesScaledBy10000ReadAsPercentWithoutTrailingZeros() {
        // 6000 over 10000 is 0.6, so 10000 stands for one percent, and 10000 prints as 1% with no
        // trailing zeros.
        assertEquals("0.6%", Tools.convertLongToPercent(6000).toString());
        assertEquals("0.55%", Tools.convertLongToPercent(5500).toString());
        assertEquals("1%", Tools.convertLongToPercent(10000).toString());
        assertEquals("0%", Tools.convertLongToPercent(0).toString());
    }

    @Test
    public void amountsInCentsReadAsYuanWithTwoDecimals() {
        // 2900 cents are 29 yuan, still printed with two decimals.
        assertEquals("29.00", Tools.formatPayMoney(2900));
        assertEquals("3.05", Tools.formatAmount(305));
        assertEquals("0.00", Tools.formatAmount(0));
    }

    @Test
    public void isOddTellsOddRowsFromEven() {
        assertTrue(Tools.isOdd(1));
        assertFalse(Tools.isOdd(2));
        assertTrue(Tools.isOdd(3));
        assertFalse(Tools.isOdd(0));
    }
}
