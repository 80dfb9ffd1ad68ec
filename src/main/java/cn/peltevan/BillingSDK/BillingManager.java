/*
 * Static entry point for billing: it stores product data in the key/value database and hands
 * purchases to a shared implementation chosen at runtime. doBilling posts work to the UI thread,
 * where the shared instance is created on first use by loading BillingManagerReal by name and
 * falling back to BillingManagerMock. Subclasses supply the actual flow in _doBilling.
 */
package cn.peltevan.BillingSDK;

import android.app.Activity;
import android.util.Log;

public abstract class BillingManager
{
    public static void setBillingInfo(Activity activity, String key, String value)
    {
        Log.i("BillingManager", "setBillingInfo");

        BillingInfoSQLiteHelper dbHelper = new BillingInfoSQLiteHelper(activity.getApplicationContext());

        BillingInfoKVC billingInfoKVC = dbHelper.getBillingInfoKVC("version");

        // A stored version other than "0" makes the call return without writing; a missing version
        // is stamped "0" first, so the first write marks the database.
        if (billingInfoKVC != null && billingInfoKVC.mValue.equals("0") == false)
        {
            // Only version 0 is supported.
            return;
        }
        else if (billingInfoKVC == null)
        {
            dbHelper.setBillingInfoKVC("version", "0");
        }

        dbHelper.setBillingInfoKVC(key, value);
    }

    private static BillingManager _loadManagerFromClass(String name)
    {
        // Dynamically load the manager class by name.
        try 
        {
            Class<?> billingManagerClass = Class.forName(name);
            // The three caught failures yield null so the caller can try the next class;
            // newInstance needs an accessible no-argument constructor.
            return (BillingManager) billingManagerClass.newInstance();
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
        {
            // Do nothing.
        }

        return null;
    }

    private static BillingManager _sharedBillingManager = null;
    private static BillingManager _sharedBillingManager()
    {
        // Reached from the runnable in doBilling, so first-time creation happens on the UI thread.
        if (_sharedBillingManager == null)
        {
            final String billingManagerRealName = "cn.peltevan.BillingSDK.BillingManagerReal";
            final String billingManagerMockName = "cn.peltevan.BillingSDK.BillingManagerMock";

            _sharedBillingManager = _loadManagerFromClass(billingManagerRealName);

            if (_sharedBillingManager == null)
            {
                // If neither class loads, the field stays null and the next call tries both again.
                _sharedBillingManager = _loadManagerFromClass(billingManagerMockName);
            }
        }

        return _sharedBillingManager;
    }

    public static void doBilling(final Activity activity, final String key, final BillingCallback callback)
    {
        // A null callback drops the request without any notice.
        if (callback == null)
        {
            return;
        }

        activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    _sharedBillingManager()._doBilling(activity, key, callback);
                }
            });
    }

    public abstract void _doBilling(Activity activity, String key, BillingCallback callback);
}
