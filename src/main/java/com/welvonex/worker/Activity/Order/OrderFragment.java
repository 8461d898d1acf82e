/*
 * Shows the worker's orders as a paged list that is filtered by a tab bar or by a search keyword,
 * loading each page from the "MyOrder" gateway call. onViewCreated builds the views, wires the
 * listeners and then starts a refresh. A refresh resets to page 1 and clears the adapter before
 * loading, while load-more asks for the next page until the server's total is reached. Tab taps
 * and the search button both start a new refresh. The page counters, searchType and _Load_Serial
 * are shared between the UI thread and each loader thread.
 */
package com.welvonex.worker.Activity.Order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class OrderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because initEvent and the first refreshBegin use the views and
        // the RefreshHandler that it sets up.
        initUI();
        initEvent();
        refHandler.refreshBegin();
    }

    OrderAdapter ordAdapter;
    LinearLayout menuBar,spNodata;
    LinearLayout currentSelectMenuItem;
    ListView lstOrders;
    LinearLayout spsearchbox;
    QRefreshLayout refHandler;
    EditText spkey;
    ImageView spsearchbtn,spsearchandler;
    /**
     * This Handler is bound to the looper of the thread that creates the fragment, and loader
     * threads post their view changes through it.
     */
    Handler uiHandler=new Handler();

    void initUI(){
        ordAdapter=new OrderAdapter(getContext());

        View root=getView();
        menuBar=root.findViewById(R.id.menuBar);
        spNodata=root.findViewById(R.id.spNodata);
        // The first menu child starts as the selected tab, and the cast assumes it is a
        // LinearLayout.
        currentSelectMenuItem=(LinearLayout)menuBar.getChildAt(0);

        lstOrders=root.findViewById(R.id.lstOrders);
        lstOrders.setAdapter(ordAdapter);

        spsearchbox=root.findViewById(R.id.spsearchbar);
        spkey=root.findViewById(R.id.spkey);
        spsearchbtn=root.findViewById(R.id.spsearchbtn);
        spsearchandler=root.findViewById(R.id.spsearchandler);

        refHandler=root.findViewById(R.id.refhandler);
        refHandler.setLoadMoreEnable(true);
        refHandler.setRefreshHandler(new RefreshHandler() {
            @Override
            public void onRefresh(QRefreshLayout refresh) {
                // The page is reset and the rows are cleared before loading, so the new results
                // replace the list instead of being appended to it.
                _Page_Current_Index=1;
                ordAdapter.ClearData();
                initData(false);
            }

            @Override
            public void onLoadMore(QRefreshLayout refresh) {
                // Integer.equals compares values, so on page 3 of 3 there is nothing more to fetch
                // and only the footer spinner is stopped.
                if (_Page_Current_Index.equals(_Page_Total)){
                    refHandler.LoadMoreComplete();
                }
                else {
                    // The page is advanced before the load; if that page comes back empty,
                    // initData steps it back so the same page is asked for next time.
                    _Page_Current_Index+=1;
                    initData(true);
                }
            }
        });
    }
    void initEvent(){
        View.OnClickListener menuClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout item=(LinearLayout)v;
                // When a different tab is tapped, its indicator (child 1) is shown in the main
                // color, the old tab's indicator is hidden and its text is greyed, and searchType
                // takes the new tab's tag.
                if (item.getTag()!=currentSelectMenuItem.getTag()){
                    item.getChildAt(1).setVisibility(View.VISIBLE);
                    ((TextView)item.getChildAt(0)).setTextColor(Color.parseColor(Config.Sys_Main_Color));

                    currentSelectMenuItem.getChildAt(1).setVisibility(View.GONE);
                    ((TextView)currentSelectMenuItem.getChildAt(0)).setTextColor(Color.parseColor("#3E3A39"));

                    currentSelectMenuItem=item;
                    searchType=item.getTag().toString();
                }
                // The keyword is cleared so the reload filters by tab state rather than by search
                // text; tapping the current tab still reloads.
                spkey.setText("");
                refHandler.refreshBegin();
            }
        };
        // Only LinearLayout children get the listener, which matches the cast in menuClick.
        for (Integer idx=0;idx<menuBar.getChildCount();idx++)
            if (menuBar.getChildAt(idx) instanceof LinearLayout)
                menuBar.getChildAt(idx).setOnClickListener(menuClick);

        View.OnClickListener searchEvent=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box hides it, the handle shows it, and the search button hides it
                // and reloads using the typed keyword.
                switch (v.getId()){
                    case R.id.spsearchbar:
                        spsearchbox.setVisibility(View.GONE);
                        break;
                    case R.id.spsearchandler:
                        spsearchbox.setVisibility(View.VISIBLE);
                        break;
                    case R.id.spsearchbtn:
                        spsearchbox.setVisibility(View.GONE);
                        refHandler.refreshBegin();
                        break;
                }
            }
        };
        spsearchbox.setOnClickListener(searchEvent);
        spsearchbtn.setOnClickListener(searchEvent);
        spsearchandler.setOnClickListener(searchEvent);

    }

    /**
     * searchType is sent as "state" only when the keyword is empty; keyword searches send "-1"
     * instead.
     */
    String searchType="1";
    /**
     * Pages are 1-based, and both values are overwritten by the server's Page and Total on every
     * non-empty reply.
     */
    Integer _Page_Current_Index=1,_Page_Total=1;
    /**
     * Numbers each load; a reply whose load is no longer the latest (a tab or search started
     * meanwhile cleared the list) is dropped.
     */
    volatile int _Load_Serial=0;
    /**
     * Runs the request on a new thread and posts every view change back through uiHandler, rows
     * included; isFootRefresh chooses which loading indicator to stop.
     */
    private void initData(final boolean isFootRefresh) {
        final int serial=++_Load_Serial;
        spNodata.setVisibility(View.GONE);
        refHandler.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> paraments=new HashMap<>();
                // The page number goes as text, for example 2 becomes "2".
                paraments.put("page",String.format("%s",_Page_Current_Index));
                if (spkey.getText().toString().length()>0){
                    paraments.put("skey",spkey.getText().toString());
                    paraments.put("state","-1");
                }
                else paraments.put("state",searchType);
                // This is a blocking network call, which is why it runs on this worker thread; the
                // result is either response JSON, the GetWay_DataError marker or "0".
                String result= Getway.Do(false,"MyOrder",paraments,null);
                // A tab or search tap that started after this request makes the reply stale, so it
                // is dropped before it can touch the list.
                if (serial!=_Load_Serial) return;
                final ArrayList<OrderItem> rows=new ArrayList<>();
                // The error marker or "0" means no data, so the empty placeholder is shown in
                // place of the list; a later page keeps the rows shown and is asked for again
                // next time.
                if (result.equals(Config.GetWay_DataError)||result.equals("0")){
                    if (isFootRefresh) _Page_Current_Index--;
                    else uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            spNodata.setVisibility(View.VISIBLE);
                            refHandler.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    try {
                        JSONObject json=new JSONObject(result);
                        if (json!=null){
                            // "Records" is read as a string and then parsed as an array; if it is
                            // missing, an exception is thrown and logged below.
                            JSONArray records=new JSONArray(json.getString("Records"));
                            // An empty array leaves rows empty and the page fields unchanged, and
                            // the placeholder is not shown for it.
                            if (records!=null && records.length()>0){
                                // Load-more is turned off on the last page, for example with Page
                                // 2 and Total 2, and turned back on otherwise.
                                _Page_Current_Index=json.getInt("Page");
                                _Page_Total=json.getInt("Total");
                                if (_Page_Current_Index.equals(_Page_Total))
                                    refHandler.setLoadMoreEnable(false);
                                else refHandler.setLoadMoreEnable(true);
                                for (Integer idx=0;idx<records.length();idx++){
                                    // The cast assumes each record is an object; a missing field
                                    // throws and stops the loop, but rows already added are still
                                    // posted.
                                    JSONObject orderItem = (JSONObject) records.opt(idx);
                                    OrderItem oitem = new OrderItem();
                                    oitem.OID=orderItem.getString("OID");
                                    oitem.SendDate=orderItem.getString("SendDate");
                                    oitem.ProductTitle=orderItem.getString("ProductTitle");
                                    oitem.Address=orderItem.getString("Address");
                                    oitem.Title=orderItem.getString("Title");
                                    oitem.Money=orderItem.getString("Money");
                                    oitem.Phone=orderItem.getString("Phone");
                                    rows.add(oitem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Common.Log("order",e.getMessage());
                    }
                }
                // This runs after an error too, so the spinner is stopped (by the latest load when
                // this one was replaced); exceptions here are swallowed, for example if the view is
                // already gone.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check is repeated on the UI thread because a newer load may start
                        // between the post and this run.
                        if (serial!=_Load_Serial) return;
                        try {
                            // All rows are added first and then the adapter is notified once.
                            for (OrderItem oitem:rows) ordAdapter.InsertData(oitem);
                            ordAdapter.notifyDataSetChanged();
                            if (isFootRefresh) refHandler.LoadMoreComplete();
                            else refHandler.refreshComplete();
                        }
                        catch (Exception e){}
                    }
                });
            }
        }).start();
    }
}
