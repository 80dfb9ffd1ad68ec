/*
 * Plain record for one key/value row of the billing table plus its database row id.
 */
package cn.peltevan.BillingSDK;

public class BillingInfoKVC
{
    public int mID;
    public String mKey;
    public String mValue;

    public BillingInfoKVC()
    {
        // -1 marks a record with no row id yet; the two-argument constructor leaves mID at 0.
        mID = -1;
    }

    public BillingInfoKVC(String key, String value)
    {
        mKey = key;
        mValue = value;
    }
}
