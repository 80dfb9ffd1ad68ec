/*
 * Holds a shared user-facing Chinese error message for when no payment method can be offered.
 */
package cn.peltevan.BillingSDK;

public class BillingConstants
{
    public final static String ERROR = "可能网络连接错误，暂时不能提供符合您手机的支付方式，请稍后再试！";
}
