/*
 * Shows one order's full detail to a worker and offers a few actions on it. onCreate restores
 * OrderModel and wires views and listeners, then onResume calls InitData, which fetches the order
 * by its OID on a background thread and posts a runnable that fills the order, client, product,
 * logistics and worker-feedback panes. The top menu bar switches which child of spContent is
 * visible. A pop-up tools menu offers an emergency call, rescheduling the service time, and two
 * kinds of submission through OrderSubmitActivity. orderState, set by each load, gates every tools
 * action except the call, and a reschedule reloads the page once its request returns.
 */
package com.welvonex.worker.Activity.Order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.Activity.Base.BaseActivity;
import com.welvonex.worker.Entity.OrderItem;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;
import com.welvonex.worker.Plugs.DateTimePicker.Yzn_DateTimePickerDialog;
import com.welvonex.worker.Plugs.WrapLinearlayout;
import com.welvonex.worker.Plugs.Yzn_Circle_ImageView;
import com.welvonex.worker.Plugs.ZoomImage;
import com.welvonex.worker.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ui_handler, TipsShow, TipsHide, Message and PushActivity are not declared here, so they come
 * from BaseActivity or its ancestors.
 */
public class OrderDetailActivity extends BaseActivity {

    LinearLayout menuBar;
    /**
     * The tab in menuBar that is currently styled as selected; it starts as the first child and is
     * compared by tag in the tab listener.
     */
    LinearLayout currentSelectMenuItem;
    /**
     * Holds one child per tab, in the same order as the tabs' numeric tags; the tab listener never
     * changes the visibility of its last child.
     */
    LinearLayout spContent;
    LinearLayout btnReturn;
    /**
     * Rebuilt on every load with one inflated row per product.
     */
    LinearLayout spProducts;
    /**
     * Rebuilt on every load with track entries, then the worker's own remark, then feedback
     * entries, in that order.
     */
    LinearLayout spWorker;
    LinearLayout sptools;
    /**
     * Pop-up menu toggled by sptools; its child at index 1 holds the clickable action items.
     */
    LinearLayout spToolsMenu;
    /**
     * The order to show must be set in this static field before the activity starts; InitData
     * reads OID from it on every resume. It is kept in the saved state, so a screen the system
     * recreates after killing the process still has it.
     */
    public static OrderItem OrderModel;
    /**
     * Last parsed order reply; written on the worker thread in InitData and read by the runnable
     * posted to ui_handler.
     */
    JSONObject json;
    String SosPhone = Config.SosPhone;
    /**
     * Raw State value from the last load, stored before the display replacement, so the tools
     * check compares against the server's own text.
     */
    String orderState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before InitUI and onResume means InitData has an OID after recreation; on a
        // fresh start the static value set by the caller is used as it is.
        if (savedInstanceState != null)
            OrderModel = (OrderItem) savedInstanceState.getSerializable("OrderModel");
        setContentView(R.layout.activity_order_detail);
        // InitUI must run first, because InitEvent dereferences the view fields it assigns.
        InitUI();
        InitEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OrderModel", OrderModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the page each time it comes back to the
        // front, including after returning from a screen opened by PushActivity.
        InitData();
    }

    /**
     * 绑定UI组件
     */
    @Override
    public void InitUI() {
        menuBar = findViewById(R.id.menuBar);
        spContent = findViewById(R.id.spContent);
        btnReturn = findViewById(R.id.btnreturn);
        spProducts = findViewById(R.id.spProducts);
        spWorker = findViewById(R.id.spWorker);
        sptools = findViewById(R.id.spTools);
        spToolsMenu = findViewById(R.id.spToolsMenu);
        // The first tab starts selected; it must be a LinearLayout with a tag, since the tab
        // listener casts it and reads that tag.
        currentSelectMenuItem = (LinearLayout) menuBar.getChildAt(0);
    }
    @Override
    public void InitEvent(){
        //TAB页事件绑定
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout item = (LinearLayout)view;
                // Restyling happens only when a different tab is clicked; clicking the selected
                // tab again skips it but still runs the pane loop below. In each tab, child 0 is
                // the label and child 1 the selection marker.
                if(!item.getTag().toString().equals(currentSelectMenuItem.getTag().toString())){
                    item.getChildAt(1).setVisibility(View.VISIBLE);
                    ((TextView)item.getChildAt(0)).setTextColor(Color.parseColor(Config.Sys_Main_Color));
                    currentSelectMenuItem.getChildAt(1).setVisibility(View.GONE);
                    ((TextView)currentSelectMenuItem.getChildAt(0)).setTextColor(Color.parseColor("#3E3A39"));
                    currentSelectMenuItem = item;
                }
                // Tags are matched as strings against each pane index. With four panes and a tab
                // tagged 1: pane 0 is hidden, pane 1 shown, pane 2 hidden, and pane 3, the last,
                // is left as it is because idx+1 equals the count.
                for (Integer idx=0;idx<spContent.getChildCount();idx++){
                    if (idx+1 != spContent.getChildCount()){
                        if (idx.toString().equals(item.getTag().toString())){
                            spContent.getChildAt(idx).setVisibility(View.VISIBLE);
                        }else{
                            spContent.getChildAt(idx).setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        for (Integer idx=0;idx<menuBar.getChildCount();idx++){
            // Only LinearLayout children become tabs; children of any other type get no listener.
            if(menuBar.getChildAt(idx) instanceof  LinearLayout){
                menuBar.getChildAt(idx).setOnClickListener(menuClick);
            }
        }

        //菜单 关闭
        View.OnClickListener toolClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.btnreturn:
                        finish();//关闭当前界面
                        break;
                    case R.id.spTools:
                        // Toggles the tools menu open or shut; a click on any menu item below also
                        // hides it.
                        if (spToolsMenu.getVisibility()==View.GONE)
                            spToolsMenu.setVisibility(View.VISIBLE);
                        else
                            spToolsMenu.setVisibility(View.GONE); //菜单收缩
                        break;
                }
            }
        };
        btnReturn.setOnClickListener(toolClick);
        sptools.setOnClickListener(toolClick);

        //工具菜单事件
        final View.OnClickListener popMenuClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden before the state check, so the menu closes even when the action is
                // refused.
                spToolsMenu.setVisibility(View.GONE);
                //判断是否可以修改
                // An order whose detail did not load has no state, so it is refused.
                if ("师傅处理中".equals(orderState) || view.getTag().toString().equals("0")){
                    // Tags are the strings 0 to 3 set on the menu items; tag 0 passes the check
                    // above whatever the order state.
                    switch (view.getTag().toString()) {
                        case "0":
                            // Goes through the same confirmation dialog as the phone fields on the
                            // page, with the number passed through FormatPhone first.
                            CallPhone(Common.FormatPhone(SosPhone));
                            break;
                        case "1":
                            // The picker opens at the current time; the chosen time arrives in
                            // milliseconds and is formatted by getStringDate before it is sent.
                            final Yzn_DateTimePickerDialog dialog = new Yzn_DateTimePickerDialog(OrderDetailActivity.this, System.currentTimeMillis());
                            dialog.setOnDateTimeSetListener(new Yzn_DateTimePickerDialog.OnDateTimeSetListener() {
                                @Override
                                public void OnDateTimeSet(AlertDialog dialog, final long date) {
                                    final String workerplainusingdate = getStringDate(date);
                                    // The request runs off the UI thread, and InitData is called
                                    // only after Getway.Do returns, so the reload fetches the
                                    // order after the new time was sent.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HashMap<String,String> paraments = new HashMap<String,String>();
                                            paraments.put("oid", OrderModel.OID);
                                            paraments.put("time", workerplainusingdate);
                                            //提交到服务器
                                            Getway.Do(true, "UpdateOrderServicesTime", paraments,null);
                                            OrderDetailActivity.this.InitData();
                                        }
                                    }).start();
                                }
                            });
                            dialog.show();
                            break;
                        case "2":
                            // Tags 2 and 3 open the same screen and differ only in IsNormalState,
                            // false here and true for tag 3. Both values travel through static
                            // fields, so they are set before PushActivity.
                            OrderSubmitActivity.IsNormalState = false;
                            OrderSubmitActivity.OID = OrderModel.OID;
                            //提交反馈
                            PushActivity(OrderSubmitActivity.class);
                            break;
                        case "3":
                            OrderSubmitActivity.IsNormalState = true;
                            OrderSubmitActivity.OID = OrderModel.OID;
                            //提交反馈
                            PushActivity(OrderSubmitActivity.class);
                            break;
                    }
                }else{
                    // Shown for tags 1 to 3 whenever the loaded state differs from the one literal
                    // that allows changes.
                    Message("订单已完成,不能再次操作!");
                }

            }
        };
        // Child 1 of the tools menu is the item container. Only its TextView children get the
        // listener, and each needs a tag, because the click handler calls toString on it.
        LinearLayout toolMenuItemBox = (LinearLayout)spToolsMenu.getChildAt(1);
        for (Integer idx=0;idx<toolMenuItemBox.getChildCount();idx++){
            if(toolMenuItemBox.getChildAt(idx) instanceof  TextView){
                toolMenuItemBox.getChildAt(idx).setOnClickListener(popMenuClick);
            }
        }

    }
    /**
     * Shows the loading tip, then fetches and renders on a new thread. It is called from onResume
     * and from the reschedule's worker thread, and OrderModel must be set by then because its OID
     * is read right away.
     */
    @Override
    public void InitData(){
        TipsShow();
        //获取订单信息
        new Thread(new Runnable(){
            @Override
            public void run() {
                HashMap<String,String> paraments = new HashMap<String,String>();
                paraments.put("id", OrderModel.OID);
                //获取服务器数据
                String jsonString = Getway.Do(false, "OrderDetail", paraments,null);
                // The tip is hidden as soon as the reply arrives, before the reply is checked.
                TipsHide();
                // Getway.Do's error value or "0" means no order; any other reply is parsed as the
                // order JSON. A null reply would throw here, outside the try block.
                if (jsonString.equals(Config.GetWay_DataError) || jsonString.equals("0")){
                    Message("获取订单信息出错!");
                }else{
                    try{
                        // A reply that is not a JSON object throws here and is reported by the
                        // outer catch; keys missing later are reported by the catch inside the
                        // posted runnable.
                        json = new JSONObject(jsonString);
                        // SosPhone is set on the worker thread. The emergency call uses it, so
                        // before the first successful load it is the app's own emergency number.
                        SosPhone = json.getString("SoSPhone");
                        // All view updates happen in this posted runnable. Any JSONException
                        // inside stops rendering at that point, leaving earlier fields filled and
                        // later ones as they were.
                        ui_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TextView)findViewById(R.id.od_o_isfast)).setText(json.getString("IsFast").equals("1") ? "加急" : "无需加急");
                                    ((TextView)findViewById(R.id.od_o_ishei)).setText(json.getString("IsHeXiao").equals("1") ? "需要核销" : "无需核销");
                                    ((TextView)findViewById(R.id.od_o_threeid)).setText(json.getString("ThrOrderID"));
                                    ((TextView)findViewById(R.id.od_o_orderid)).setText(json.getString("OrderID"));
                                    ((TextView)findViewById(R.id.od_o_servertype)).setText(json.getString("OType"));
                                    ((TextView)findViewById(R.id.od_o_money)).setText(json.getString("WorkerMoney") + "元");
                                    ((TextView)findViewById(R.id.od_o_remark)).setText(json.getString("Remark"));
                                    // Stored raw; the replace on the next line changes only the
                                    // displayed text.
                                    orderState = json.getString("State");
                                    ((TextView)findViewById(R.id.od_o_state)).setText(orderState.replace("等待商家结款","师傅已完成"));
                                    ((TextView)findViewById(R.id.od_o_payDate)).setText(json.getString("WorkerPayDate"));

                                    // The payment box shows only for that exact settled value; any
                                    // other value hides it.
                                    if(json.getString("WorkerPayState").equals("已结算"))
                                        findViewById(R.id.od_o_payBox).setVisibility(View.VISIBLE);
                                    else
                                        findViewById(R.id.od_o_payBox).setVisibility(View.GONE);

                                    ((TextView)findViewById(R.id.od_o_sendtime)).setText(json.getString("SendDate"));
                                    ((TextView)findViewById(R.id.od_o_plaintimer)).setText(json.getString("WorkPlainDate"));
                                    ((TextView)findViewById(R.id.od_o_over)).setText(json.getString("OrderOverDate"));

                                    //客户信息
                                    JSONObject clientjson = new JSONObject(json.getString("O_OrderClient"));
                                    ((TextView)findViewById(R.id.od_c_address)).setText(clientjson.getString("Address"));
                                    ((TextView)findViewById(R.id.od_c_name)).setText(clientjson.getString("Title"));
                                    // Phone fields show the formatted number and get phoneClick,
                                    // which dials exactly the text shown.
                                    TextView od_c_phone = findViewById(R.id.od_c_phone);
                                    od_c_phone.setText(Common.FormatPhone(clientjson.getString("Phone")));
                                    od_c_phone.setOnClickListener(phoneClick);

                                    ((TextView)findViewById(R.id.od_c_qq)).setText(clientjson.getString("QQ"));
                                    ((TextView)findViewById(R.id.od_c_wangwang)).setText(clientjson.getString("WangWang"));
                                    ((TextView)findViewById(R.id.od_c_haslevel)).setText(clientjson.getString("HasEevator").equals("1") ? "有电梯" : "无电梯");
                                    ((TextView)findViewById(R.id.od_c_remark)).setText(clientjson.getString("Remark"));

                                    //产品信息
                                    JSONArray productjson = new JSONArray(json.getString("O_OrderProduct"));
                                    // Cleared first so that each resume replaces the product rows
                                    // instead of appending duplicates.
                                    spProducts.removeAllViews();
                                    for (int idx=0;idx<productjson.length();idx++){//下标从零开始
                                        // Each array element is turned back into text and parsed
                                        // again as its own object.
                                        JSONObject jsonproduct = new JSONObject(productjson.opt(idx).toString());
                                        LinearLayout item = (LinearLayout)LinearLayout.inflate(OrderDetailActivity.this, R.layout.order_product_layout, null);
                                        ((TextView)item.findViewById(R.id.od_p_name)).setText(jsonproduct.getString("Title"));
                                        ((TextView)item.findViewById(R.id.od_p_count)).setText(jsonproduct.getString("GoodsCount"));
                                        ((TextView)item.findViewById(R.id.od_p_area)).setText(jsonproduct.getString("ProductArea"));
                                        ((TextView)item.findViewById(R.id.od_p_remark)).setText(jsonproduct.getString("Remark"));
                                        ((TextView)item.findViewById(R.id.od_p_address)).setText(jsonproduct.getString("ProdouctUrl"));
                                        //图片
                                        JSONArray productPics =new JSONArray(jsonproduct.getString("ProductPics"));
                                        // An empty picture list hides the row's picture box
                                        // instead of leaving it blank.
                                        if (productPics!= null && productPics.length()>0){
                                            WrapLinearlayout picBox = item.findViewById(R.id.od_p_pics);
                                            // Clears whatever the template holds before the row's
                                            // pictures are added.
                                            picBox.removeAllViews();
                                            for (int picidx=0;picidx<productPics.length();picidx++){
                                                // A bad picture entry is logged and skipped, so
                                                // later pictures and the rest of the row still load.
                                                try {
                                                    JSONObject picJson = new JSONObject(productPics.opt(picidx).toString());
                                                    InsertPic(picBox, picJson.getString("Content"));
                                                }catch (Exception ex){
                                                    Common.Log("oPic",ex.getMessage());
                                                }
                                            }
                                        }else{
                                            item.findViewById(R.id.od_p_pics).setVisibility(View.GONE);
                                        }

                                        spProducts.addView(item);
                                    }
                                    //物流信息
                                    JSONObject logjson = new JSONObject(json.getString("O_OrderLogistics"));
                                    ((TextView)findViewById(R.id.od_l_name)).setText(logjson.getString("Title"));
                                    ((TextView)findViewById(R.id.od_l_sn)).setText(logjson.getString("LogSN"));
                                    ((TextView)findViewById(R.id.od_l_address)).setText(logjson.getString("Address"));
                                    ((TextView)findViewById(R.id.od_l_reportphone)).setText(Common.FormatPhone(json.getString("DaoHuoPhone")));
                                    TextView od_phone = findViewById(R.id.od_l_phone);
                                    od_phone.setText(Common.FormatPhone(logjson.getString("Phone")));
                                    od_phone.setOnClickListener(phoneClick);
                                    ((TextView)findViewById(R.id.od_l_remark)).setText(logjson.getString("Remark"));

                                    //师傅反馈信息

                                    //删除旧数据
                                    spWorker.removeAllViews();

                                    //信息动态
                                    JSONArray trackJson = new JSONArray(json.getString("WorkerTrack"));
                                    // Track entries come first in spWorker and always have their
                                    // picture box hidden.
                                    if (trackJson!=null && trackJson.length()>0){
                                        for (int idx=0;idx<trackJson.length();idx++){
                                            //装载模板
                                            LinearLayout tracktem = (LinearLayout) LinearLayout.inflate(OrderDetailActivity.this, R.layout.order_product_feedback_item, null);
                                            JSONObject item = new JSONObject(trackJson.opt(idx).toString());
                                            ((TextView)tracktem.findViewById(R.id.sptype)).setText(item.getString("TraType"));
                                            ((TextView)tracktem.findViewById(R.id.spremark)).setText(item.getString("Content"));
                                            ((TextView)tracktem.findViewById(R.id.spfeedtimer)).setText(item.getString("CreateDate"));
                                            tracktem.findViewById(R.id.sp_pics).setVisibility(View.GONE);
                                            spWorker.addView(tracktem);

                                        }
                                    }
                                    //最新主动反馈
                                    if (json.getString("WorkerRemark").length() > 0){
                                        // The worker's own remark is added only when it is
                                        // non-empty, after the track entries; its time row is
                                        // hidden by hiding the parent of spfeedtimer.
                                        LinearLayout feedItem = (LinearLayout) LinearLayout.inflate(OrderDetailActivity.this, R.layout.order_product_feedback_item, null);
                                        ((TextView)feedItem.findViewById(R.id.sptype)).setText("师傅反馈");
                                        ((TextView)feedItem.findViewById(R.id.spremark)).setText(json.getString("WorkerRemark"));
                                        ((LinearLayout) feedItem.findViewById(R.id.spfeedtimer).getParent()).setVisibility(View.GONE);
                                        // Its pictures come from a separate top-level array of the
                                        // order, not from the remark.
                                        JSONArray workerPics = new JSONArray(json.getString("O_ObjectWorkerAttaches"));
                                        if (workerPics!= null && workerPics.length()>0){
                                            WrapLinearlayout picBox = feedItem.findViewById(R.id.sp_pics);
                                            for (int idx=0;idx<workerPics.length();idx++){
                                                try {
                                                    JSONObject picJson = new JSONObject(workerPics.opt(idx).toString());
                                                    InsertPic(picBox, picJson.getString("Content"));
                                                }catch (Exception ex){
                                                    Common.Log("wPic",ex.getMessage());
                                                }
                                            }
                                        }else{
                                            feedItem.findViewById(R.id.sp_pics).setVisibility(View.GONE);
                                        }
                                        spWorker.addView(feedItem);
                                    }
                                    //加载反馈列表
                                    JSONArray feedBack = new JSONArray(json.getString("FeedBack"));
                                    // Feedback entries come last, each with its own Attaches array
                                    // for pictures.
                                    if (feedBack!=null && feedBack.length()>0){
                                        for (int idx=0;idx<feedBack.length();idx++){
                                            JSONObject feeditem = new JSONObject(feedBack.opt(idx).toString());
                                            //装载模板
                                            LinearLayout newfeedItem = (LinearLayout) LinearLayout.inflate(OrderDetailActivity.this, R.layout.order_product_feedback_item, null);
                                            //加载反馈信息
                                            ((TextView)newfeedItem.findViewById(R.id.sptype)).setText(feeditem.getString("FeedType"));
                                            ((TextView)newfeedItem.findViewById(R.id.spfeedtimer)).setText(feeditem.getString("CreateDate"));

                                            ((TextView)newfeedItem.findViewById(R.id.spremark)).setText(feeditem.getString("Content"));
                                            //加载图片
                                            JSONArray itemAttach = new JSONArray(feeditem.getString("Attaches"));
                                            if (itemAttach!= null && itemAttach.length()>0){
                                                WrapLinearlayout picBox = newfeedItem.findViewById(R.id.sp_pics);
                                                // idx2 keeps the feedback loop's idx unchanged while
                                                // the pictures of one entry are added.
                                                for (int idx2=0;idx2<itemAttach.length();idx2++){
                                                    try {
                                                        JSONObject picJson = new JSONObject(itemAttach.opt(idx2).toString());
                                                        InsertPic(picBox, picJson.getString("Content"));
                                                    }catch (Exception ex){
                                                        Common.Log("wPic_new",ex.getMessage());
                                                    }
                                                }
                                            }else{
                                                newfeedItem.findViewById(R.id.sp_pics).setVisibility(View.GONE);
                                            }

                                            spWorker.addView(newfeedItem);
                                        }
                                    }

                                } catch (Exception e) {
                                    // Logs the parse failure, then shows the same message as a
                                    // failed request.
                                    Common.Log("订单JSON解析", e.getMessage());
                                    Message("获取订单信息出错!");
                                }
                            }
                        });
                    }catch (Exception ex){
                        // Reached when the reply is not a JSON object or lacks SoSPhone; nothing
                        // has been posted to ui_handler by then.
                        Common.Log("订单详细JSON",ex.getMessage());
                        Message("获取订单信息出错!");
                    }
                }
            }
        }).start();

    }
    /**
     * 电话点击
     */
    View.OnClickListener phoneClick = new View.OnClickListener() {

        // phoneClick is a field set when the instance is built, so it already exists when InitData
        // attaches it to the phone views.
        @Override
        public void onClick(View v) {
            TextView phoneView =(TextView) v;
            // The dialled number is the view's displayed text, which InitData set through
            // FormatPhone.
            String phone = phoneView.getText().toString();
            CallPhone(phone);
        }
    };

    /**
     * 插入图片
     */
    void InsertPic(final LinearLayout obj,final String picUrl){
        try {
            // Each picture is a new circular view with 7 px padding on every side; tapping it
            // opens that URL full size through ZoomImage.
            Yzn_Circle_ImageView img = new Yzn_Circle_ImageView(this);
            img.setPadding(7, 7, 7, 7);//内边距
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoomImage.ShowImage(picUrl,OrderDetailActivity.this);
                }
            });
            // Picasso loads the image asynchronously into the view, scaled to the
            // Order_Product_Pic_WH dimension on both sides and centre-cropped.
            Picasso.with(this).load(picUrl).resizeDimen(R.dimen.Order_Product_Pic_WH, R.dimen.Order_Product_Pic_WH).centerCrop().into(img);
            // Adding the view is posted to ui_handler. Here InsertPic is called from inside a
            // runnable on that same handler, so the pictures are added after the current rendering
            // pass ends.
            ui_handler.post(new Runnable() {
                @Override
                public void run() {
                    obj.addView(img);//插入子节点
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * 调用手机拨打电话
     * @param phone 电话号码
     */
    private void CallPhone(final String phone){
        //拨打电话
        final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        // The confirm action is wired to the negative button and cancel to the positive one.
        alert.setTitle("操作提示")
                .setMessage(String.format("拨打电话 : %s?",phone))
                .setNegativeButton("确定拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // permission. If startActivity throws, the same builder is reused to
                            // show a message with only an OK button.
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + phone));
                            startActivity(phoneIntent);
                        }catch (Exception ex){
                            alert.setMessage("请设置大牛师傅拨打电话权限!")
                                    .setNegativeButton("确定", null)
                                    .setPositiveButton(null,null).show();
                        }
                    }
                })
                .setPositiveButton("取消",null)
                .create().show();
    }

    /**
     * 获取全格式日期
     */
    public static String  getStringDate(Long date) {
        // The Long is passed to DateFormat.format as a Number, which it reads as milliseconds
        // since the epoch, and it is formatted in the device's default time zone with zero-padded,
        // 24-hour fields.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }
}
