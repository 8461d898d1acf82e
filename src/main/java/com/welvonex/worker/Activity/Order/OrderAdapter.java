/*
 * Shows a list of order rows and opens the detail screen or a phone-call prompt when the user taps
 * a row. Callers fill the list with ClearData and InsertData, and getView reads the same list by
 * position. On first use each row caches its child views in an OrderItemUI holder, and recycled
 * rows reuse that holder. Orders reach OrderDetailActivity through its static OrderModel field,
 * which is set just before the activity starts. Tapping the phone number shows a confirmation
 * dialog and then starts a direct call.
 */
package com.welvonex.worker.Activity.Order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvonex.worker.Entity.OrderItem;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter{
    private Context rootContext;
    /**
     * Rows in insertion order; getCount and getView both index this list by position.
     */
    private ArrayList<OrderItem> adapterData = new ArrayList<OrderItem>();
    private LayoutInflater odInflater;

    /**
     * The context is kept because starting activities and building dialogs both need it.
     */
    public OrderAdapter(Context context) {
        super();
        odInflater = LayoutInflater.from(context);
        rootContext = context;
    }

    @Override
    public int getCount() {
        return this.adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemUI itemUI = null;
        // A new row finds its child views once and stores them in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            itemUI = new OrderItemUI();
            convertView = odInflater.inflate(R.layout.order_item_layout, parent, false);
            itemUI.detailBtn = convertView.findViewById(R.id.btnDetail);
            itemUI.SendDate = convertView.findViewById(R.id.txtTimer);
            itemUI.ProductTitle = convertView.findViewById(R.id.txtProduct);
            itemUI.Address = convertView.findViewById(R.id.txtAddress);
            itemUI.Title = convertView.findViewById(R.id.txtName);
            itemUI.Phone = convertView.findViewById(R.id.txtPhone);
            itemUI.Money = convertView.findViewById(R.id.txtMoney);
            convertView.setTag(itemUI);
        } else {
            itemUI = (OrderItemUI) convertView.getTag();
        }
        // Final so the listeners below capture this row's item; they are set again on every bind
        // because a recycled view would otherwise open the order it showed before.
        final OrderItem orderItem = adapterData.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field must be set before startActivity so the new activity can read
                // the chosen order.
                OrderDetailActivity.OrderModel = orderItem;
                rootContext.startActivity(new Intent(rootContext, OrderDetailActivity.class));
            }
        });
        itemUI.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.OrderModel = orderItem;
                rootContext.startActivity(new Intent(rootContext, OrderDetailActivity.class));
            }
        });

        itemUI.OID = orderItem.OID;
        itemUI.SendDate.setText(orderItem.SendDate);
        itemUI.ProductTitle.setText(orderItem.ProductTitle);
        itemUI.Address.setText(orderItem.Address);
        itemUI.Title.setText(orderItem.Title);
        itemUI.Money.setText(orderItem.Money);
        itemUI.Phone.setText(Common.FormatPhone(orderItem.Phone));
        itemUI.Phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the shown text, so it is the Common.FormatPhone result,
                // not the raw orderItem.Phone.
                final String phone = ((TextView)v).getText().toString();
                // The dialog is built in a later message on the click thread's looper, not inside
                // the click callback itself.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(rootContext);
                        alert.setTitle("操作提示").setMessage(String.format("拨打电话 : %s?", phone)).setNegativeButton("确定拨打",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // ACTION_CALL dials straight away, and a failure such
                                            // as a denied call permission is caught below.
                                            Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phone));
                                            rootContext.startActivity(phoneIntent);
                                        }catch (Exception e)
                                        {
                                            // The same builder is reused with a new message and
                                            // one button, and the positive button is cleared, so a
                                            // second dialog appears.
                                            alert.setMessage("请设置大牛师傅拨打电话权限!").setNegativeButton("确定", null).setPositiveButton(null, null).show();
                                        }
                                    }
                                }).setPositiveButton("取消", null).create().show();
                    }
                });
            }
        });
        return convertView;
    }

    public void ClearData()
    {
        // The list view only shows the change after notifyDataSetChanged is called.
        this.adapterData.clear();
    }

    public void InsertData(OrderItem model)
    {
        this.adapterData.add(model);
    }

    private class OrderItemUI
    {
        /**
         * Holds the order id of the item most recently bound to this row.
         */
        public String OID;
        public TextView Title;
        public TextView Money;
        public TextView ProductTitle;
        public TextView Phone;
        public TextView Address;
        public TextView SendDate;
        public Button detailBtn;
    }
}
