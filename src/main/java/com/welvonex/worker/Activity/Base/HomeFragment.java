/*
 * Home tab showing the logged-in worker's order totals, an image banner loaded from the server and
 * a list of orders. onViewCreated binds views, fills data and wires clicks, in that order.
 * InitData shows the cached totals at once, starts background loads for the banner and the orders,
 * and asks for a fresh worker record. Loader threads parse the server JSON and hand the results to
 * ui_handler, which updates the banner images and list rows on the main thread. Header buttons and
 * total tiles switch tabs through the hosting RootActivity, so the fragment must be attached to
 * that activity.
 */
package com.welvonex.worker.Activity.Base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonex.worker.Activity.Order.OrderAdapter;
import com.welvonex.worker.Activity.Worker.WorkerDetailActivity;
import com.welvonex.worker.Entity.OrderItem;
import com.welvonex.worker.Entity.Worker;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.Banner.Banner;
import com.welvonex.worker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Created when the fragment is constructed on the main thread, so posts from the loader
     * threads run there.
     */
    Handler ui_handler = new Handler();

    // 页眉控件绑定
    LinearLayout btnMoney;
    LinearLayout btnSearch;
    LinearLayout btnUser;
    Banner spBanner;
    LinearLayout spUnion;
    /**
     * Raw banner array from the last load; click positions index into it, so its order must match
     * the images given to the banner.
     */
    JSONArray BannerJson;

    // 身份信息
    LinearLayout btn_total_all;
    LinearLayout btn_total_wait;
    LinearLayout btn_total_money;
    TextView lbl_total_all;
    TextView lbl_total_wait;
    TextView lbl_total_money;

    // 列表
    ListView spOrderBox;
    OrderAdapter adapter;

    /**
     * List passed to the banner; its entries follow the same order as BannerJson.
     */
    ArrayList<String> bannerImage = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: InitData and InitEvent use the views that InitUI binds.
        InitUI();
        InitData();
        InitEvent();
    }

    public void InitUI() {

        adapter = new OrderAdapter(getContext());

        // getView is available here because onViewCreated runs after onCreateView returned the
        // inflated layout.
        View root = getView();

        // 按钮
        btnMoney = root.findViewById(R.id.icoMoney);
        btnUser = root.findViewById(R.id.icoUser);
        btnSearch = root.findViewById(R.id.icoSearch);

        // 左侧实况按钮
        btn_total_all = root.findViewById(R.id.btn_total_all);
        btn_total_wait = root.findViewById(R.id.btn_total_wait);
        btn_total_money = root.findViewById(R.id.btn_total_money);

        // 数量显示
        lbl_total_all = root.findViewById(R.id.lbl_order_all);
        lbl_total_wait = root.findViewById(R.id.lbl_order_wait);
        lbl_total_money = root.findViewById(R.id.lbl_order_money);

        // 订单列表
        spOrderBox = root.findViewById(R.id.spOrderBox);
        spOrderBox.setAdapter(adapter);

        // 默认状态下，加载的背景
        spUnion = root.findViewById(R.id.spUnion);

        // 幻灯
        spBanner = root.findViewById(R.id.spBanner);

        // 整理一下banner的长宽
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Banner height is 45% of screen width; for example, 1080 px wide gives 486 px tall after
        // the cast truncates.
        int height = (int) (width * 0.45);
        spBanner.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        spBanner.SetAutoPlay(5);

        spBanner.SetPageItemClickListener(new Banner.BannerPageItemClickListener() {
            @Override
            public void OnPageItemClick(int positon) {
                try {
                    // positon counts from zero into BannerJson; if the array has not loaded yet or
                    // an entry lacks a key, the exception is only logged and nothing opens.
                    JSONObject jb = new JSONObject(BannerJson.opt(positon).toString());
                    String url = jb.getString("Href");
                    // An Href of "#" marks an entry with no page to open.
                    if (!url.equals("#")) {
                        // The URL and title reach WorkerDetailActivity through its static fields,
                        // so they must be set before it starts.
                        WorkerDetailActivity.detailURl = url;
                        WorkerDetailActivity.title = jb.getString("Name");
                        startActivity(new Intent(getContext(), WorkerDetailActivity.class));
                    }
                } catch (Exception e) {
                    Common.Log("banner", e.getMessage());
                }
            }
        });
    }

    public void InitData() {
        // 加载个人信息
        Worker author = Common.AuthorInfo();

        // 个人信息加载
        lbl_total_all.setText(author.Order_Count_All);
        lbl_total_wait.setText(author.Order_Count_Working);
        lbl_total_money.setText(author.Money_Order);

        // 默认
        spOrderBox.setVisibility(View.GONE);
        spUnion.setVisibility(View.VISIBLE);

        // 加载轮播图
        LoadBanner();

        // 初始化条目数据
        LoadOrder();

        // 更新个人信息
        Common.RefAuthor(new Runnable() {
            @Override
            public void run() {
                ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Worker author = Common.AuthorInfo();
                        lbl_total_all.setText(author.Order_Count_All);
                        lbl_total_wait.setText(author.Order_Count_Working);
                        lbl_total_money.setText(author.Money_Order);

                        // 验证，证书信息是否已经上传
                        if (!author.CerIsUpload) {
                            startActivity(new Intent(getActivity(), UploadCersActivity.class));
                        }
                    }
                });
            }
        });
    }

    public void InitEvent() {

        // 关联事件
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indexes passed to ToBarItem are positions among RootActivity's bar items,
                // and the cast requires the fragment to sit in that activity.
                switch (v.getId()) {
                    case R.id.icoMoney:
                    case R.id.btn_total_money:
                        // 跳转至资金账户
                        ((RootActivity) getActivity()).ToBarItem(2);
                        break;
                    case R.id.icoSearch:
                    case R.id.btn_total_all:
                    case R.id.btn_total_wait:
                        // 跳转至订单

                        ((RootActivity) getActivity()).ToBarItem(1);

                        break;
                    case R.id.icoUser:

                        ((RootActivity) getActivity()).ToBarItem(4);
                        break;
                }
            }
        };

        // 关联事件
        btnMoney.setOnClickListener(click);
        btnUser.setOnClickListener(click);
        btnSearch.setOnClickListener(click);
        btn_total_all.setOnClickListener(click);
        btn_total_wait.setOnClickListener(click);
        btn_total_money.setOnClickListener(click);
    }

    private void LoadOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paraments = new HashMap<>();
                // Requests only the first page of orders in state 1.
                paraments.put("state", "1");
                paraments.put("page", "1");
                String result = Getway.Do(false, "MyOrder", paraments, null);

                // 解析数据
                if (result.equals(Config.GetWay_DataError) || result.equals("0"))
                    return;

                try {

                    JSONObject jobj = new JSONObject(result);
                    if (jobj != null) {
                        // getString returns the field as text, whether it holds an array or a
                        // string containing one, and that text is parsed again as an array.
                        JSONArray resultArray = new JSONArray(jobj.getString("Records"));

                        // An empty array leaves the existing rows and the placeholder unchanged.
                        if (resultArray != null && resultArray.length() > 0) {
                            final ArrayList<OrderItem> rows = new ArrayList<>();
                            for (Integer i = 0; i < resultArray.length(); i++) {
                                JSONObject jOrderItem = (JSONObject) resultArray.opt(i);

                                OrderItem oitem = new OrderItem();
                                // getString throws on any missing field, which drops the whole
                                // page and only logs the message.
                                oitem.OID = jOrderItem.getString("OID");
                                oitem.SendDate = jOrderItem.getString("SendDate");
                                oitem.ProductTitle = jOrderItem.getString("ProductTitle");
                                oitem.Address = jOrderItem.getString("Address");
                                oitem.Title = jOrderItem.getString("Title");
                                oitem.Money = jOrderItem.getString("Money");
                                oitem.Phone = jOrderItem.getString("Phone");

                                rows.add(oitem);
                            }

                            // 加载数据
                            ui_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Rows are replaced on the UI thread, so a reload running at
                                    // the same time neither appends to old rows nor doubles them.
                                    adapter.ClearData();
                                    for (OrderItem oitem : rows) adapter.InsertData(oitem);
                                    adapter.notifyDataSetChanged();
                                    spUnion.setVisibility(View.GONE);
                                    spOrderBox.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }
                } catch (Exception ex) {
                    Common.Log("order", ex.getMessage());
                }

            }
        }).start();
    }

    private void LoadBanner() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String bannerString = Getway.Do(false, "Banner", null, null);
                // Image URLs are gathered on the loader thread and handed over all at once in the
                // post below.
                final ArrayList<String> pics = new ArrayList<>();
                try {
                    // Each entry must carry a Pic field; any parse failure or missing Pic keeps
                    // the previous images, and the error is not logged.
                    BannerJson = new JSONArray(bannerString);
                    if (BannerJson != null && BannerJson.length() > 0) {

                        for (int i = 0; i < BannerJson.length(); i++) {
                            JSONObject jobj = new JSONObject(BannerJson.opt(i).toString());
                            String pic = jobj.getString("Pic");
                            pics.add(pic);
                        }

                        ui_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Replaced on the UI thread, so reloading the home tab neither
                                // duplicates nor mixes banner images.
                                bannerImage.clear();
                                bannerImage.addAll(pics);
                                spBanner.SetImagesUrl(bannerImage);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
