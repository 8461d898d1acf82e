/*
 * Shows the worker's bill totals and a paged, filterable list of payout records. After the view is
 * created, initData shows the cached totals, starts a refresh and asks for fresh totals. Tapping a
 * total box sets moneyState from its tag and refreshes again. A refresh loads page 1 into a
 * cleared list, and load-more asks for the next page until the server's total is reached.
 * loadRemoteData fetches on a worker thread and posts rows to uiHandler, and _Load_Serial lets a
 * newer load discard the replies of older ones.
 */
package com.welvonex.worker.Activity.Money;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonex.worker.Entity.MoneyItem;
import com.welvonex.worker.Entity.Worker;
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

public class MoneyFragment extends Fragment {

    View root;
    MoneyAdapter moneyAdapter;  //适配器
    TextView lblAll, lblNo, lblYes;
    QRefreshLayout refHandler;
    LinearLayout spNodata;
    ListView lstOrders;
    /**
     * State filter sent with each request. It is replaced by the tag of whichever total box is
     * tapped.
     */
    String moneyState = "2";
    /**
     * Created with the fragment, so its posts run on the thread that constructed the fragment.
     */
    Handler uiHandler = new Handler();
    Integer _Page_Current_Index = 1;
    Integer _Page_Total = 1;
    /**
     * Numbers each load; a reply whose load is no longer the latest (a filter tapped meanwhile
     * cleared the list) is dropped.
     */
    volatile int _Load_Serial = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();
        initData();
        initEvent();
    }

    void initUI() {
        // getView is available here because this runs from onViewCreated, after onCreateView has
        // returned the layout.
        root = getView();

        moneyAdapter = new MoneyAdapter(getContext());

        spNodata = root.findViewById(R.id.spNodata);

        lstOrders = root.findViewById(R.id.lstOrders);
        lstOrders.setAdapter(moneyAdapter);

        lblAll = root.findViewById(R.id.lblAll);
        lblNo = root.findViewById(R.id.lblNo);
        lblYes = root.findViewById(R.id.lblyes);

        refHandler = root.findViewById(R.id.refhandler);
        refHandler.setLoadMoreEnable(true);
        refHandler.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                _Page_Current_Index = 1;
                moneyAdapter.ClearData();
                loadRemoteData(false);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                if (_Page_Current_Index.equals(_Page_Total)) {
                    //哦了,没货啦
                    refHandler.LoadMoreComplete();
                } else {
                    //准备更多数据
                    _Page_Current_Index++;
                    loadRemoteData(true);
                }
            }
        });
    }

    private void initData() {

        //请求最新的账单金额信息
        Worker authoer = Common.AuthorInfo();
        // Cached totals are shown at once. RefAuthor below fetches fresh figures, and its callback
        // sets the same three labels again.
        lblAll.setText(authoer.Money_Bills_All);
        lblYes.setText(authoer.Money_Bills_Over);
        lblNo.setText(authoer.Money_Bills_Wait);

        // loadRemoteData(false) is called only from onRefresh, so this refresh is what loads the
        // list's first page.
        refHandler.refreshBegin();

        Common.RefAuthor(new Runnable() {
            @Override
            public void run() {
                // The callback posts through uiHandler instead of touching the labels directly, so
                // the text is set on the handler's thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Worker authoer = Common.AuthorInfo();
                        lblAll.setText(authoer.Money_Bills_All);
                        lblYes.setText(authoer.Money_Bills_Over);
                        lblNo.setText(authoer.Money_Bills_Wait);
                    }
                });
            }
        });
    }

    void initEvent() {
        View.OnClickListener totalEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable box must carry a tag, and its text becomes the State filter for
                // the reload.
                moneyState = v.getTag().toString();
                // The refresh clears the list and resets to page 1, so rows from the old filter go
                // away. A load still in flight is then ignored through _Load_Serial.
                refHandler.refreshBegin();
            }
        };

        LinearLayout totalBox = root.findViewById(R.id.spTotal);
        // Only LinearLayout children of spTotal act as filters; other children get no listener.
        for (int idx = 0; idx < totalBox.getChildCount(); idx++)
            if (totalBox.getChildAt(idx) instanceof LinearLayout)
                totalBox.getChildAt(idx).setOnClickListener(totalEvent);
    }

    /**
     * Background fetch of one page of payouts. Rows are appended to the adapter on the UI thread,
     * just before notifyDataSetChanged.
     */
    void loadRemoteData(final boolean isFootRefresh) {
        // Incremented on the UI thread before the worker starts, so the latest call always holds
        // the highest serial.
        final int serial = ++_Load_Serial;
        spNodata.setVisibility(View.GONE);
        refHandler.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> paraments = new HashMap<String, String>();
                paraments.put("Page", String.format("%s", _Page_Current_Index));
                paraments.put("State", moneyState);
                String result = Getway.Do(false, "MyBill", paraments, null);
                // A stale reply stops before parsing and posts nothing, and the newer load
                // completes the indicator. Example: a filter tap while page 1 loads gives serials
                // 1 and 2, so reply 1 is dropped here.
                if (serial != _Load_Serial) return;
                final ArrayList<MoneyItem> rows = new ArrayList<>();

                // An error string or "0" shows the empty view for the first page; a later page
                // keeps the rows shown and is asked for again next time. The refresh indicator is
                // still completed below.
                if (result.equals(Config.GetWay_DataError) || result.equals("0")) {
                    // Undoes onLoadMore's increment, so the next load-more asks for the same page.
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
                                // Load-more is not switched off here; the page check in onLoadMore
                                // is what stops requests past the last page.
                                _Page_Current_Index = json.getInt("Page");
                                _Page_Total = json.getInt("Total");

                                for (Integer idx = 0; idx < records.length(); idx++) {
                                    JSONObject moneyItem = (JSONObject) records.opt(idx);
                                    MoneyItem mitem = new MoneyItem();
                                    mitem.Success = moneyItem.getString("State");
                                    mitem.Title = moneyItem.getString("Title");
                                    mitem.Money = moneyItem.getString("Money");
                                    mitem.BankUser = moneyItem.getString("BankUser");
                                    mitem.BankCard = moneyItem.getString("BankCard");
                                    mitem.BankType = moneyItem.getString("BankType");
                                    mitem.CreateDate = moneyItem.getString("CreateDate");
                                    mitem.MID = moneyItem.getString("ID");
                                    mitem.BillsID = moneyItem.getString("BillsID");
                                    mitem.Remark = moneyItem.getString("Remark");
                                    mitem.PayPic = moneyItem.getString("PayPic");
                                    rows.add(mitem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A missing key stops parsing at that record, and the rows already
                        // parsed are still shown.
                        Common.Log("order", e.getMessage());
                    }
                }

                //刷新界面
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because a newer load can begin after the
                        // worker's check and before this runs.
                        if (serial != _Load_Serial) return;
                        try {
                            // After a failure rows is empty, so only the refresh or load-more
                            // indicator is closed.
                            for (MoneyItem mitem : rows) moneyAdapter.InsertData(mitem);
                            moneyAdapter.notifyDataSetChanged();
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
