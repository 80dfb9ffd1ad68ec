/*
 * Checks, under Robolectric with the test application context, that the helper's key-value store
 * starts empty, returns null for an unknown key, and keeps a single row per key.
 */
package cn.peltevan.BillingSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingInfoSQLiteHelperTest
{
    @Test
    public void keepsOneRowPerKey()
    {
        BillingInfoSQLiteHelper helper = new BillingInfoSQLiteHelper(RuntimeEnvironment.getApplication());
        assertTrue(helper.getAllBillingInfoKVCs().isEmpty());
        assertNull(helper.getBillingInfoKVC("coin_NAME"));

        helper.setBillingInfoKVC("coin_NAME", "金币");
        // The second write to the same key must replace the first rather than add a row, so both
        // the full listing and the single-key lookup see only the later value.
        helper.setBillingInfoKVC("coin_NAME", "银币");

        List<BillingInfoKVC> all = helper.getAllBillingInfoKVCs();
        assertEquals(1, all.size());
        assertEquals("coin_NAME", all.get(0).mKey);
        assertEquals("银币", all.get(0).mValue);
        assertEquals("银币", helper.getBillingInfoKVC("coin_NAME").mValue);
    }
}
