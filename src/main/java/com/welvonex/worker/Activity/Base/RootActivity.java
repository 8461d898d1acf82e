/*
 * Main screen after login. A bottom bar switches the content area between fragments, and the home
 * fragment is added at start. Each fragment is created on its first visit; after that it is hidden
 * and shown rather than recreated, and some fragments refresh their data when revisited. A
 * self-reposting task on the bar view runs upgrade checks until the screen is destroyed. The back
 * key is consumed here, and other code reaches a tab by index through ToBarItem, which reuses the
 * click handler.
 */
package com.welvonex.worker.Activity.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonex.worker.Activity.Money.MoneyFragment;
import com.welvonex.worker.Activity.Order.OrderFragment;
import com.welvonex.worker.Activity.User.UserFragment;
import com.welvonex.worker.Activity.Worker.WorkerFragment;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.R;

import java.util.List;

public class RootActivity extends BaseActivity {

    // 更新检查间隔（毫秒）
    int checkUpdateTicker = 1000 * 60 * 60 * 12;

    // 顶级框架数据
    LinearLayout barContaint;

    /**
     * Highlighted bar item; it starts as the first child, which is paired with the home fragment
     * added in InitEvent.
     */
    LinearLayout currentBarItem;
    HomeFragment baritemHome;
    OrderFragment baritemOrder;
    WorkerFragment baritemWorker;
    UserFragment baritemUser;
    MoneyFragment barItemMoney;

    // 更新检查任务
    Runnable updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        // 加载控件
        InitUI();

        // 加载事件
        InitEvent();


    }

    // 核心控制显示
    @Override
    public void InitEvent() {
        // 初始化
        baritemHome = new HomeFragment();
        // The home fragment is added directly, because the first bar item starts as current and
        // its click handler returns early.
        getSupportFragmentManager().beginTransaction().add(R.id.ActiveContent, baritemHome).commit();

        for (int i = 0; i < barContaint.getChildCount(); i++) {
            // Every bar child must be a LinearLayout holding the closed icon, the open icon and
            // the label at indexes 0, 1 and 2, because the handler reads them by position.
            final LinearLayout item = (LinearLayout) barContaint.getChildAt(i);

            if (i == 0) {
                currentBarItem = item;
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout item = (LinearLayout) v;
                    // 如果是同一个就无需处理
                    if (item == currentBarItem)
                        return;

                    // 先切换状态
                    ImageView icoClose = (ImageView) item.getChildAt(0);
                    ImageView icoOpen = (ImageView) item.getChildAt(1);
                    icoClose.setVisibility(View.GONE);
                    icoOpen.setVisibility(View.VISIBLE);
                    TextView lbl = (TextView) item.getChildAt(2);
                    lbl.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Bar_Color_Hit));

                    // 隐藏所有Fragment
                    FragmentManager fmanager = getSupportFragmentManager();
                    FragmentTransaction ftransaction = fmanager.beginTransaction();

                    // Hiding every attached fragment first leaves only the one shown below
                    // visible, whichever was shown before.
                    List<Fragment> fragmentList = fmanager.getFragments();
                    if (fragmentList != null) {
                        for (int i = 0; i < fragmentList.size(); i++) {
                            Fragment fragment_hide = fragmentList.get(i);
                            ftransaction.hide(fragment_hide);
                        }
                    }

                    // The tab is chosen by its label text, so these strings must match the
                    // layout's labels exactly; an unmatched label leaves every fragment hidden.
                    switch (lbl.getText().toString()) {
                        case "首页":
                            if (baritemHome == null) {
                                baritemHome = new HomeFragment();
                                ftransaction.add(R.id.ActiveContent, baritemHome);
                            } else {
                                // HomeFragment, WorkerFragment and UserFragment reload their data
                                // on revisit, while OrderFragment and MoneyFragment keep what they
                                // showed.
                                baritemHome.InitData();
                            }
                            ftransaction.show(baritemHome);
                            break;
                        case "任务":
                            if (baritemOrder == null) {
                                baritemOrder = new OrderFragment();
                                ftransaction.add(R.id.ActiveContent, baritemOrder);
                            }
                            ftransaction.show(baritemOrder);
                            break;
                        case "学习":
                            if (baritemWorker == null) {
                                baritemWorker = new WorkerFragment();
                                ftransaction.add(R.id.ActiveContent, baritemWorker);
                            } else {
                                baritemWorker.LoadHTML();
                            }
                            ftransaction.show(baritemWorker);
                            break;
                        case "会员":
                            if (baritemUser == null) {
                                baritemUser = new UserFragment();
                                ftransaction.add(R.id.ActiveContent, baritemUser);
                            } else {
                                baritemUser.RefreshUserInfo();
                            }
                            ftransaction.show(baritemUser);
                            break;
                        case "账单":
                            if (barItemMoney == null) {
                                barItemMoney = new MoneyFragment();
                                ftransaction.add(R.id.ActiveContent, barItemMoney);
                            }
                            ftransaction.show(barItemMoney);
                            break;
                    }

                    ftransaction.commit();

                    // 切换回正常
                    ImageView icoClose1 = (ImageView) currentBarItem.getChildAt(0);
                    ImageView icoOpen1 = (ImageView) currentBarItem.getChildAt(1);
                    icoClose1.setVisibility(View.VISIBLE);
                    icoOpen1.setVisibility(View.GONE);
                    TextView lbl1 = (TextView) currentBarItem.getChildAt(2);
                    lbl1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Bar_Color_Normal));

                    currentBarItem = item;
                }
            });
        }
    }

    /**
     * 切换至某一个状态
     *
     * @param index 要切换的下标
     */
    public void ToBarItem(Integer index) {
        // Out-of-range indexes are ignored; for example, with five bar items only 0 to 4 switch
        // tabs.
        if (index >= 0 && index < barContaint.getChildCount()) {
            View childView = barContaint.getChildAt(index);
            // callOnClick runs the same handler as a tap, so the highlight, the fragment shown and
            // currentBarItem stay consistent.
            childView.callOnClick();
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacks needs the same Runnable instance that was posted, which is why
        // updateTask is a field.
        barContaint.removeCallbacks(updateTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the key cannot close this screen.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    // 初始化视图
    @Override
    public void InitUI() {
        barContaint = findViewById(R.id.barTools);

        // 检查更新启动器
        updateTask = new Runnable() {
            @Override
            public void run() {
                Common.CheckUpgrade(RootActivity.this);
                // The task reposts itself, so the upgrade check repeats every twelve hours until
                // onDestroy removes it.
                barContaint.postDelayed(updateTask, checkUpdateTicker);
            }
        };
        // The first check runs twelve hours after the screen is created, not at start-up.
        barContaint.postDelayed(updateTask, checkUpdateTicker);
    }
}
