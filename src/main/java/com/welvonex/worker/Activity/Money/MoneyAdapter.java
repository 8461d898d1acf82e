/*
 * Binds a list of payout records to rows that show account, amount, card, bank and title, with a
 * state icon and colour. InsertData fills the rows and ClearData empties them. Neither refreshes
 * the list, so callers run notifyDataSetChanged afterwards. Tapping a row stores its record in
 * MoneyDetailActivity's static MoneyModel and then starts that activity.
 */
package com.welvonex.worker.Activity.Money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonex.worker.Entity.MoneyItem;
import com.welvonex.worker.R;

import java.util.ArrayList;

public class MoneyAdapter extends BaseAdapter {

    private LayoutInflater odInflater;
    private Context rootContext;
    private ArrayList<MoneyItem> adapterData = new ArrayList<MoneyItem>();

    public MoneyAdapter(Context c) {
        odInflater = LayoutInflater.from(c);
        rootContext = c;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MoneyItemUI ui = null;

        // Views are recycled. A new row inflates the layout and caches its child views in a
        // MoneyItemUI tag, and a reused row reads them back, so findViewById runs once per row
        // view.
        if (convertView == null) {
            ui = new MoneyItemUI();
            convertView = odInflater.inflate(R.layout.money_item_layout, parent, false);

            ui.Bank = convertView.findViewById(R.id.ml_bank);
            ui.Card = convertView.findViewById(R.id.ml_card);
            ui.Money = convertView.findViewById(R.id.ml_money);
            ui.Name = convertView.findViewById(R.id.ml_name);
            ui.Timer = convertView.findViewById(R.id.ml_timer);
            ui.state  =convertView.findViewById(R.id.ml_pic);
            convertView.setTag(ui);

        } else ui = (MoneyItemUI) convertView.getTag();

        final MoneyItem data = adapterData.get(position);
        ui.Name.setText(String.format("账户 : %s", data.BankUser));
        ui.Money.setText(String.format("金额 : %s元", data.Money));
        ui.Card.setText(String.format("卡号 : %s", data.BankCard));
        ui.Bank.setText(String.format("银行 : %s", data.BankType));
        ui.Timer.setText(data.Title);

        // Both branches set the icon and every text colour, so a recycled row never keeps the look
        // of its previous record. Only the exact settled-state text gets black fields and the main
        // colour for the amount; any other state is grey.
        if (data.Success.equals("已结算")) {
            ui.state.setImageResource(R.drawable.comm_15);
            ui.Name.setTextColor(Color.parseColor("#000000"));
            ui.Money.setTextColor(ContextCompat.getColor(rootContext, R.color.SysMainColor));
            ui.Card.setTextColor(Color.parseColor("#000000"));
            ui.Bank.setTextColor(Color.parseColor("#000000"));
            ui.Timer.setTextColor(Color.parseColor("#000000"));
        } else {
            ui.state.setImageResource(R.drawable.comm_16);
            ui.Name.setTextColor(Color.parseColor("#b4b4b5"));
            // The other fields reuse the grey just set on Name, so Name must be coloured first.
            ui.Money.setTextColor(ui.Name.getTextColors());
            ui.Card.setTextColor(ui.Name.getTextColors());
            ui.Bank.setTextColor(ui.Name.getTextColors());
            ui.Timer.setTextColor(ui.Name.getTextColors());
        }

        // The listener is replaced on each bind, so it captures this position's record and not one
        // from the view's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is handed over through a static field, set before the start so the
                // new screen can read it in onCreate.
                MoneyDetailActivity.MoneyModel = data;
                rootContext.startActivity(new Intent(rootContext, MoneyDetailActivity.class));
            }
        });

        return convertView;
    }

    public void ClearData() {
        adapterData.clear();
    }

    public void InsertData(MoneyItem m) {
        adapterData.add(m);
    }

    private class MoneyItemUI {

        TextView Card;
        TextView Money;
        TextView Name;
        ImageView state;
        TextView Timer;
        TextView Bank;

    }
}
