/*
 * Drives BillingManager's static entry points against a Robolectric activity and reads the results
 * back through a separate BillingInfoSQLiteHelper on the same context. The purchase tests run the
 * main looper so the confirm dialog appears, click one of its buttons, then advance the paused
 * looper clock to check when callbacks fire and which dialog is latest. Success and cancel calls
 * are counted, and any call to onBillingFail throws, so a failure path ends the test.
 */
package cn.peltevan.BillingSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
    private Activity activity;
    private BillingInfoSQLiteHelper helper;
    private int successes, cancels;
    /**
     * Uptime at the success callback, compared with the click time to prove the exact delay.
     */
    private long succeededAt;

    private final BillingCallback callback = new BillingCallback()
    {
        public void onBillingSuccess() { successes++; succeededAt = SystemClock.uptimeMillis(); }
        public void onBillingCancel() { cancels++; }
        public void onBillingFail() { throw new AssertionError("onBillingFail"); }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new BillingInfoSQLiteHelper(activity);
    }

    /**
     * setBillingInfo also records version "0". Once version is set to "1" directly, later
     * setBillingInfo calls store nothing.
     */
    @Test
    public void setBillingInfoStoresOnlyUnderVersionZero()
    {
        BillingManager.setBillingInfo(activity, "coin_NAME", "金币");
        assertEquals("金币", helper.getBillingInfoKVC("coin_NAME").mValue);
        assertEquals("0", helper.getBillingInfoKVC("version").mValue);

        helper.setBillingInfoKVC("version", "1");
        BillingManager.setBillingInfo(activity, "coin_PRICE", "2");
        assertNull(helper.getBillingInfoKVC("coin_PRICE"));
    }

    /**
     * Stores two items so the dialog must show coin's name and price rather than gem's. The
     * expected message joins coin_NAME and coin_PRICE.
     */
    private AlertDialog startBuying()
    {
        BillingManager.setBillingInfo(activity, "gem_NAME", "宝石");
        BillingManager.setBillingInfo(activity, "gem_PRICE", "6");
        BillingManager.setBillingInfo(activity, "coin_NAME", "金币");
        BillingManager.setBillingInfo(activity, "coin_PRICE", "2");
        BillingManager.doBilling(activity, "coin", callback);
        // The dialog is only shown after queued main-looper work runs, so idle is needed before
        // reading the latest alert.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认购买:金币(2元)", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void confirmShowsProgressThenSucceedsAfterThreeSeconds()
    {
        AlertDialog confirm = startBuying();
        // Captured before the click. With the looper clock paused, idleFor advances time exactly,
        // so success lands at clicked + 3000.
        long clicked = SystemClock.uptimeMillis();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());

        assertEquals(0, successes);
        // Before this, no success has fired. Advancing 3000 ms runs the delayed completion, which
        // both dismisses the progress dialog and calls onBillingSuccess once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(progress.isShowing());
        assertEquals(1, successes);
        assertEquals(clicked + 3000, succeededAt);
        assertEquals(0, cancels);
    }

    @Test
    public void cancelCallsOnlyOnBillingCancel()
    {
        AlertDialog confirm = startBuying();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling 5000 ms, longer than the 3000 ms success delay, shows that cancelling schedules
        // no success. assertSame shows that no progress dialog was opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertEquals(1, cancels);
        assertEquals(0, successes);
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nullCallbackShowsNoDialog()
    {
        BillingManager.setBillingInfo(activity, "coin_NAME", "金币");
        BillingManager.setBillingInfo(activity, "coin_PRICE", "2");
        // With a null callback, doBilling shows no dialog at all, even after the looper runs.
        BillingManager.doBilling(activity, "coin", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
