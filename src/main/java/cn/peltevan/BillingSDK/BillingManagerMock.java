/*
 * Simulates a purchase: it reads the product's name and price stored under key + "_NAME" and key +
 * "_PRICE", asks the user to confirm in a non-cancelable dialog, and reports through the callback.
 * Confirming shows a progress dialog and, three seconds later, dismisses it and reports success;
 * declining reports cancel. The activity and callback sit in fields that the Handler reads, so a
 * second _doBilling before the first finishes sends the pending result to the newer callback.
 */
package cn.peltevan.BillingSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class BillingManagerMock extends BillingManager 
{
    private Activity activity = null;
    private ProgressDialog progressDialog = null;
    private BillingCallback callback = null;

    private final int CANCEL = 0;
    private final int SHOW_PROGRESS = 1;//显示进度条
    private final int HIDE_PROGRESS = 2;//隐藏进度条

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance; reached
     * through BillingManager.doBilling that is the UI thread, so dialogs and callbacks run there.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_PROGRESS:
                    progressDialog = ProgressDialog.show(activity, "购买道具", "正在支付...");
                break;

                case HIDE_PROGRESS:
                    // Depends on SHOW_PROGRESS having run first; the confirm button queues both
                    // messages in that order.
                    progressDialog.dismiss();
                    callback.onBillingSuccess();
                break;

                case CANCEL:
                    callback.onBillingCancel();
                break;
            }
        }
    };

    public void _doBilling(Activity activity, String key, BillingCallback callback)
    {
        this.activity = activity;
        this.callback = callback;

        BillingInfoSQLiteHelper dbHelper = new BillingInfoSQLiteHelper(activity.getApplicationContext());
        BillingInfoKVC billingInfoKVCName = dbHelper.getBillingInfoKVC(key + "_NAME");
        BillingInfoKVC billingInfoKVCPrice = dbHelper.getBillingInfoKVC(key + "_PRICE");

        // If setBillingInfo never stored the name or price, getBillingInfoKVC returns null and
        // this line throws a NullPointerException.
        String question = "确认购买:" + billingInfoKVCName.mValue + "(" + billingInfoKVCPrice.mValue + "元" + ")";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(question);
        builder.setCancelable(false);
        builder.setTitle("支付提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {

                /** 
                 * 确定 
                 */
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    progressHandler.sendEmptyMessage(SHOW_PROGRESS);
                    // The 3000 ms delay stands for payment time before success is reported.
                    progressHandler.sendEmptyMessageDelayed(HIDE_PROGRESS, 3000);
                }
            });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                /** 
                 * 取消  
                 */
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    progressHandler.sendEmptyMessage(CANCEL);
                }
            });


        // 显示对话框
        builder.show();
    }
}
