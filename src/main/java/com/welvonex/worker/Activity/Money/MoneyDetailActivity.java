/*
 * Shows one payout's details and a paged list of the orders it covers. The record arrives in the
 * static MoneyModel, or is restored from saved state when present. onCreate then builds the views,
 * fills the header from the record and starts a refresh. The refresh handler resets to page 1 and
 * clears rows, and load-more moves to the next page until it reaches the server's total. Both call
 * LoadRemoteData, which fetches on a worker thread and posts results to uiHandler.
 * _Page_Current_Index and _Page_Total are shared by the handler and that worker thread.
 */
package com.welvonex.worker.Activity.Money;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Activity.Order.OrderAdapter;
import com.welvonex.worker.Entity.MoneyItem;
import com.welvonex.worker.Entity.OrderItem;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.Refresh.QRefreshLayout;
import com.welvonex.worker.Plugs.Refresh.RefreshHandler;
import com.welvonex.worker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyDetailActivity extends BaseActivity {

    /**
     * Static hand-off from MoneyAdapter, kept in the saved state so that a screen the system
     * recreates after killing the process still has it. If it is null, InitData throws.
     */
    public static MoneyItem MoneyModel;

    //控件
    TextView md_timer;
    TextView md_name;
    TextView md_money;
    TextView md_card;
    TextView md_remark;
    QRefreshLayout refHandler;
    LinearLayout btnReturn;
    LinearLayout spNodata;

    //数据
    ListView lstOrders;
    OrderAdapter ordAdapter;
    Handler uiHandler = new Handler();
    /**
     * Page last requested, counted from 1. Together with _Page_Total it decides whether load-more
     * fetches, and both are overwritten by the Page and Total the server returns.
     */
    Integer _Page_Current_Index = 1;
    Integer _Page_Total = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before InitData runs, because InitData reads MoneyModel's fields.
        if (savedInstanceState != null)
            MoneyModel = (MoneyItem) savedInstanceState.getSerializable("MoneyModel");
        setContentView(R.layout.activity_money_detail);

        // Order matters: InitData uses the views found in InitUI, and the refresh it starts needs
        // the handler that InitUI sets.
        InitUI();
        InitData();
        InitEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("MoneyModel", MoneyModel);
    }

    @Override
    public void InitUI() {

        //数据
        ordAdapter = new OrderAdapter(this);

        btnReturn = findViewById(R.id.btnreturn);
        spNodata = findViewById(R.id.spNodata);

        md_timer = findViewById(R.id.md_timer);
        md_name = findViewById(R.id.md_name);
        md_card = findViewById(R.id.md_card);
        md_money = findViewById(R.id.md_money);
        md_remark = findViewById(R.id.md_remark);

        lstOrders = findViewById(R.id.lstOrders);
        lstOrders.setAdapter(ordAdapter);

        refHandler = findViewById(R.id.refhandler);
        refHandler.setLoadMoreEnable(true);
        refHandler.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                // A pull-down always restarts from page 1 with an empty list, so rows are not
                // duplicated.
                _Page_Current_Index = 1;
                ordAdapter.ClearData();
                LoadRemoteData(false);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                // Example: after a reply with Page 2 and Total 3, load-more asks for page 3. The
                // next load-more finds 3 equal to 3 and only ends the indicator.
                if (_Page_Current_Index.equals(_Page_Total)) {
                    //哦了,没货啦
                    refHandler.LoadMoreComplete();
                } else {
                    _Page_Current_Index++;
                    LoadRemoteData(true);
                }
            }
        });
    }

    @Override
    public void InitData() {
        md_timer.setText(MoneyModel.Title);
        md_name.setText(MoneyModel.BankUser);
        md_card.setText(MoneyModel.BankCard);
        md_money.setText(String.format("%s(%s)", MoneyModel.Money, MoneyModel.Success));
        md_remark.setText(MoneyModel.Remark);


        // LoadRemoteData(false) is called only from onRefresh, so starting the refresh here is
        // what loads the first page.
        refHandler.refreshBegin();
    }

    @Override
    public void InitEvent() {
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Runs the request on a background thread and applies UI changes only through uiHandler. Rows
     * are parsed off the main thread and inserted on it, just before notifyDataSetChanged.
     */
    void LoadRemoteData(final boolean isFootRefresh) {
        // The empty view is hidden at the start of each load and shown again only when the first
        // page comes back empty.
        spNodata.setVisibility(View.GONE);
        refHandler.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paraments = new HashMap<String, String>();
                paraments.put("page", String.format("%s", _Page_Current_Index));
                // The payout's MID selects which orders are listed.
                paraments.put("wbid", MoneyModel.MID);
                String result = Getway.Do(false, "MyBillDetail", paraments, null);
                final ArrayList<OrderItem> rows = new ArrayList<>();

                // An error string or "0" means no data. For the first page the list is hidden and
                // the empty view shown; a later page keeps the rows shown and is asked for again
                // next time. The completion post below still runs.
                if (result.equals(Config.GetWay_DataError) || result.equals("0")) {
                    // Undoes the increment made in onLoadMore, so the next load-more requests the
                    // same page again.
                    if (isFootRefresh) _Page_Current_Index--;
                    else uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            spNodata.setVisibility(View.VISIBLE);
                            refHandler.setVisibility(View.GONE);
                        }
                    });
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json != null) {
                            JSONArray records = new JSONArray(json.getString("Records"));
                            if (records != null && records.length() > 0) {
                                // The server's page numbers replace the local ones, so the next
                                // load-more continues from the page actually returned.
                                _Page_Current_Index = json.getInt("Page");
                                _Page_Total = json.getInt("Total");

                                // Load-more is switched off once the last page has arrived.
                                if (_Page_Current_Index.equals(_Page_Total))
                                    refHandler.setLoadMoreEnable(false);
                                else
                                    refHandler.setLoadMoreEnable(true);

                                for (Integer idx = 0; idx < records.length(); idx++) {
                                    JSONObject orderItem = (JSONObject) records.opt(idx);
                                    OrderItem oitem = new OrderItem();
                                    oitem.OID = orderItem.getString("OID");
                                    oitem.SendDate = orderItem.getString("SendDate");
                                    oitem.ProductTitle = orderItem.getString("ProductTitle");
                                    oitem.Address = orderItem.getString("Address");
                                    oitem.Title = orderItem.getString("Title");
                                    oitem.Money = orderItem.getString("Money");
                                    oitem.Phone = orderItem.getString("Phone");
                                    rows.add(oitem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A missing field stops the loop at that record, and rows already parsed
                        // are still shown.
                        Common.Log("order", e.getMessage());
                    }
                }

                //刷新界面
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rows are inserted here just before the notify. After a failure rows
                            // is empty, so only the matching indicator is completed: the footer
                            // for load-more, the header for a refresh.
                            for (OrderItem oitem : rows) ordAdapter.InsertData(oitem);
                            ordAdapter.notifyDataSetChanged();
                            if (isFootRefresh)
                                refHandler.LoadMoreComplete();
                            else
                                refHandler.refreshComplete();
                        } catch (Exception ex) {
                        }
                    }
                });

            }
        }).start();
    }
}
