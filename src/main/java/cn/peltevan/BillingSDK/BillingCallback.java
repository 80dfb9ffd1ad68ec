/*
 * Abstract listener through which a billing flow reports success, cancellation or failure.
 */
package cn.peltevan.BillingSDK;

public abstract class BillingCallback
{
    public abstract void onBillingSuccess();

    public abstract void onBillingCancel();

    public abstract void onBillingFail();
}
