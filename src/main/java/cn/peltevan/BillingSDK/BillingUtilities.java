/*
 * Helpers for the billing flow: they identify the SIM's mobile operator from the subscriber ID
 * prefix and fetch a URL's body with an HTTP GET. The class also holds shared constants, namely
 * operator codes, bit-flag payment options and the Chinese dialog and progress texts. The two
 * methods share no state.
 */
package cn.peltevan.BillingSDK;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;

public class BillingUtilities
{
    //运营商的信息
    public final static int OPERATOR_UNKNOWN = 0;//未知
    /**
     * getOperator returns one of these codes, or OPERATOR_UNKNOWN.
     */
    public final static int OPERATOR_CMCC = 46000;//中国移动
    public final static int OPERATOR_CHU = 46002; //中国联通
    public final static int OPERATOR_CTCL = 46003;//中国电信

    //支付方式信息
    public final static int PAYMENT_OPTION_NONE = 0x00;// 无
    /**
     * Each payment option is a distinct bit, so several can be combined with | and tested with &.
     */
    public final static int PAYMENT_OPTION_EXPRESS_CMCC = 0x01;// 中国移动Express
    public final static int PAYMENT_OPTION_EXPRESS_CHU = 0x02;// 中国联通Express
    public final static int PAYMENT_OPTION_EXPRESS_CTCL = 0x04;// 中国电信Express

    //对话框显示的内容
    public final static String BILLING_DIALOG_TITLE = "支付提示";
    public final static String BILLING_DIALOG_ABOUT_TO = "确认购买";
    public final static String BILLING_DIALOG_YUAN = "元";
    public final static String BILLING_DIALOG_OK = "确定";
    public final static String BILLING_DIALOG_CANCEL = "取消";

    //运行时显示内容
    public final static String DATA_FETCH_PROGRESS = "正在获取数据...";
    public final static String BILLING_PROGRESS = "正在支付...";

    //获取运营商
    public static int getOperator(Context context)
    {
        int operator = OPERATOR_UNKNOWN;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSubscriberId returns the SIM's IMSI and requires the READ_PHONE_STATE permission.
        String imsi = telManager.getSubscriberId(); //获取手机卡信息  

        // No SIM card: the operator stays unknown.
        if (imsi == null)
        {
            return operator;
        }

        // Matching is by prefix, e.g. an IMSI starting "46007" gives OPERATOR_CMCC; any prefix not
        // listed leaves OPERATOR_UNKNOWN.
        if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
        {
            operator = OPERATOR_CMCC;// 中国移动运营商  
        }
        else if (imsi.startsWith("46001"))
        {
            operator = OPERATOR_CHU;// 中国联通运营商  
        }
        else if (imsi.startsWith("46003") || imsi.startsWith("46005"))
        {
            operator = OPERATOR_CTCL;// 中国电信运营商  
        }

        return operator;
    }

    /**
     * Blocks until the whole response is read; recent Android releases throw
     * NetworkOnMainThreadException if this runs on the main thread.
     */
    public static String httpGetURL(String url) 
    {
        HttpClient httpClient = null;
        HttpGet getRequest = null;
        HttpResponse httpResponse = null;
        int statusCode = -1;
        String resultXML = null;

        try 
        {
            httpClient = new DefaultHttpClient();
            getRequest = new HttpGet(url);
            httpResponse = httpClient.execute(getRequest);
            statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only status 200 yields a body; any other status or any exception returns null, so
            // callers must treat null as failure.
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // EntityUtils decodes the body with the response's charset, falling back to
                // ISO-8859-1 when none is given.
                resultXML = EntityUtils.toString(httpResponse.getEntity());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the client's connections, whatever the status.
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return resultXML;
    }
}
