/*
 * Pins the text NumberFormatUtil gives for counts, phone numbers, byte sizes and JSON, including
 * what comes back for input it cannot read.
 */
package com.briledex.v1.global;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NumberFormatUtilTest {

    @Test
    public void countsFromTenThousandOnAreShownInTenThousands() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("9999", NumberFormatUtil.formatCount(context, "9999"));
        // From 10000 on, a count is divided by 10000 and kept to one decimal, so 12345 gives 1.2.
        // A whole result, such as 30000, drops the decimal.
        assertEquals("1.2万", NumberFormatUtil.formatCount(context, "12345"));
        assertEquals("3万", NumberFormatUtil.formatCount(context, "30000"));
        assertEquals("n/a", NumberFormatUtil.formatCount(context, "n/a"));
    }

    @Test
    public void phoneNumbersAreMaskedAndNullTextIsEmpty() {
        // An 11-digit number keeps its first three and last four digits; a shorter one is returned
        // unmasked.
        assertEquals("138****5678", NumberFormatUtil.formatPhoneNumber("13812345678"));
        assertEquals("12345", NumberFormatUtil.formatPhoneNumber("12345"));
        assertEquals("", NumberFormatUtil.format(null));
        assertEquals("0", NumberFormatUtil.parseNumberText(null));
    }

    @Test
    public void sizesTakeTheLargestUnitAndSimplifyToOneDecimal() {
        assertEquals("512B", NumberFormatUtil.formatSize(512));
        // Units step by 1024 and take two decimals above bytes, 1536 / 1024 giving 1.50.
        // simplifySize then drops a .00 and otherwise keeps one decimal.
        assertEquals("1.50KB", NumberFormatUtil.formatSize(1536));
        assertEquals("48.00GB", NumberFormatUtil.formatSize(48L * 1024 * 1024 * 1024));
        assertEquals("48GB", NumberFormatUtil.simplifySize("48.00GB"));
        assertEquals("12.3MB", NumberFormatUtil.simplifySize("12.34MB"));
    }

    @Test
    public void jsonObjectsBecomeStringMaps() {
        Map<String, String> map = NumberFormatUtil.jsonToMap("{\"a\":\"1\",\"b\":2}");
        assertEquals("1", map.get("a"));
        assertEquals("2", map.get("b"));
        // A numeric JSON value comes back as text, and input that is not JSON gives null rather
        // than an empty map.
        assertNull(NumberFormatUtil.jsonToMap("not json"));
    }
}
