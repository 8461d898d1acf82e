/*
 * Handles JPush broadcasts and acts only when the user opens a notification. DecodePush flattens
 * the intent's extras bundle into a PushMessage: it takes the alert text, message id and title,
 * and reads Type and Value from the JSON extra string. onReceive then branches on Type. A notice
 * shows a dialog, an order opens the order detail screen, a bill is fetched on a background thread
 * before the money detail screen opens, and a web page opens the worker detail screen. Each target
 * activity reads its data from static fields, so those fields are set before startActivity is
 * called.
 */
package com.welvonex.worker.Activity.Other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.welvonex.worker.Activity.Money.MoneyDetailActivity;
import com.welvonex.worker.Activity.Order.OrderDetailActivity;
import com.welvonex.worker.Activity.Worker.WorkerDetailActivity;
import com.welvonex.worker.Entity.MoneyItem;
import com.welvonex.worker.Entity.OrderItem;
import com.welvonex.worker.Entity.PushMessage;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Yzn_Push_Receiver extends BroadcastReceiver
{
    private static final String TAG = "JPush";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Other JPush actions, such as a plain message arriving, pass through with nothing done.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PushMessage model= Yzn_Push_Receiver.DecodePush(bundle);
            // 没有附加类型的通知不做处理
            if (model.Type == null) {
                return;
            }
            // A String switch compares with equals; a Type outside the four labels reaches default
            // and nothing opens.
            switch (model.Type){
                case "通知":
                    PopNormallMessage(context,model);
                    break;
                case "订单":
                    OrderItem order=new OrderItem();
                    order.OID=model.Value;
                    // OrderDetailActivity picks its order up from this static field, so it is
                    // filled before the intent is sent; only OID is set, taken from the push
                    // Value.
                    OrderDetailActivity.OrderModel=order;
                    Intent goOrder = new Intent(context, OrderDetailActivity.class);
                    // The receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    goOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(goOrder);
                    break;
                case "账单":
                    PopMoneyDetail(context,model);
                    break;
                case "网页":
                    // Same static hand-off: the page URL comes from the push Value and the screen
                    // title from the notification title.
                    WorkerDetailActivity.detailURl=model.Value;
                    WorkerDetailActivity.title=model.PushTitle;
                    Intent web_detail = new Intent(context, WorkerDetailActivity.class);
                    web_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(web_detail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks every key in the bundle and copies the ones it knows; a field whose key is absent
     * keeps the value PushMessage gives it, and onReceive treats a null Type as nothing to handle.
     */
    private static PushMessage DecodePush(Bundle bundle){
        PushMessage model=new PushMessage();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_ALERT)) {
                model.PushContent = bundle.getString(key);
            } else if (key.equals(JPushInterface.EXTRA_MSG_ID)) {
                model.PushID = bundle.getString(key);
            } else if (key.equals(JPushInterface.EXTRA_NOTIFICATION_TITLE)) {
                model.PushTitle = bundle.getString(key);
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // The extra is a JSON object, and only its Type and Value keys are read. For
                // example, {"Type":"订单","Value":"123"} gives Type 订单 and Value 123, and any other
                // keys are ignored. An empty extra string is skipped.
                if (!bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next();
                            if(myKey.equals("Type")){
                                model.Type=json.optString(myKey);
                            }
                            if(myKey.equals("Value")){
                                model.Value=json.optString(myKey);
                            }
                        }
                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so on malformed JSON
                        // neither Type nor Value is set and onReceive returns without action.
                        Log.e(TAG, "Get message extra JSON error!");
                    }
                }
            }
        }
        return model;
    }

    /**
     * Runs Getway.Do on a new thread, off the thread that delivers the broadcast. It asks
     * MyBillBody for the bill whose MID is the push Value, and stops silently when the reply is
     * Config.GetWay_DataError or "0".
     */
    private static void PopMoneyDetail(Context context,PushMessage messge) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String>paraments=new HashMap<String, String>();
                paraments.put("MID",messge.Value);
                String html= Getway.Do(false,"MyBillBody",paraments,null);
                if(html.equals(Config.GetWay_DataError) || html.equals("0")){
                    return;
                }
                try {
                    // Each field uses getString, so a reply missing any of these keys throws, is
                    // logged by the catch, and no screen opens.
                    JSONObject moneyItem = new JSONObject(html);
                    if (moneyItem != null) {
                        MoneyItem mitem=new MoneyItem();
                        mitem.Success = moneyItem.getString("State");
                        mitem.Title = moneyItem.getString("Title");
                        mitem.Money = moneyItem.getString("Money");
                        mitem.BankUser=moneyItem.getString("BankUser");
                        mitem.BankCard=moneyItem.getString("BankCard");
                        mitem.BankType = moneyItem.getString("BankType");
                        mitem.CreateDate = moneyItem.getString("CreateDate");
                        mitem.MID = moneyItem.getString("ID");
                        mitem.BillsID = moneyItem.getString("BillsID");
                        mitem.Remark=moneyItem.getString("Remark");
                        mitem.PayPic=moneyItem.getString("PayPic");
                        // MoneyDetailActivity reads the bill from this static field, so it is
                        // assigned before the activity starts; the start happens from the worker
                        // thread with FLAG_ACTIVITY_NEW_TASK.
                        MoneyDetailActivity.MoneyModel=mitem;
                        Intent goMoney = new Intent(context, MoneyDetailActivity.class);
                        goMoney.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goMoney);
                    }
                } catch (Exception ex) {
                    Common.Log("order",ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Builds a cancellable dialog that shows the push content with a single button that only
     * dismisses it.
     */
    private static void PopNormallMessage(Context context,PushMessage messge){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messge.PushContent).setCancelable(true).setNegativeButton("知道了!",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int id){dialog.cancel();}});
        AlertDialog alert=builder.create();
        // A system alert window lets the dialog appear over other apps, since the receiver has no
        // activity window to attach to.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
    }
}
