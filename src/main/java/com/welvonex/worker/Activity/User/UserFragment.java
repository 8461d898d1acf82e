/*
 * Builds the account tab of the worker app: it shows the cached worker's name, phone and order
 * counts, and routes each menu entry to another screen or tab. The layout is inflated in
 * onCreateView. In onViewCreated the views are then bound, filled and given one shared click
 * listener, in that order because initData and initEvent use the fields initUI sets. The bank and
 * password screens are reached through GetSmsCodeActivity, which is told its target and phone
 * through static fields. RefreshUserInfo reloads the worker and redraws the labels later on.
 */
package com.welvonex.worker.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Entity.Worker;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.R;

public class UserFragment extends Fragment {

    TextView lblWorker,lblPhone,lbl_order_all,lbl_order_wait,lbl_order_working,lbl_order_over;
    TextView btnOut;
    LinearLayout menuBank,menuMoney,menuPerson,menuPwd,menuFeedback,menuAbout;
    LinearLayout btn_total_all, btn_total_wait, btn_total_working, btn_total_over;

    public UserFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI reads getView(), which returns the inflated layout only after onCreateView has
        // returned, so these calls cannot move into onCreateView.
        initUI();
        initData();
        initEvent();
    }


    private void initEvent() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menuFeedback:
                        startActivity(new Intent(getContext(),FeedbackActivity.class));
                        break;
                    case R.id.btn_total_all:
                    case R.id.btn_total_wait:
                    case R.id.btn_total_working:
                    case R.id.btn_total_over:
                        ((RootActivity)getActivity()).ToBarItem(1);
                        break;
                    case R.id.menuBank:
                        // The static target and phone must be set before startActivity, because
                        // the Intent carries no extras. Hyphens are stripped from the displayed
                        // number, so a label reading 138-1234-5678 is passed on as 13812345678.
                        GetSmsCodeActivity.ToAction = BindBankActivity.class;
                        GetSmsCodeActivity.Sms_Phone = lblPhone.getText().toString().replace("-","");
                        startActivity(new Intent(getContext(),GetSmsCodeActivity.class));
                        break;
                    case R.id.menuMoney:
                        ((RootActivity)getActivity()).ToBarItem(2);
                        break;
                    case R.id.menuPerson:
                        startActivity(new Intent(getContext(),PersonActivity.class));
                        break;
                    case R.id.menuPwd:
                        GetSmsCodeActivity.ToAction = PasswordActivity.class;
                        GetSmsCodeActivity.Sms_Phone = lblPhone.getText().toString().replace("-","");
                        startActivity(new Intent(getContext(),GetSmsCodeActivity.class));
                        break;
                    case R.id.menuAbout:
                        startActivity(new Intent(getContext(),AboutActivity.class));
                        break;
                    case R.id.btnOut:
                        // Logging out deletes the stored worker file and closes the host activity,
                        // not only this fragment.
                        Common.delFile(Config.File_Worker);
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };

        menuBank.setOnClickListener(click);
        menuMoney.setOnClickListener(click);
        menuPerson.setOnClickListener(click);
        menuPwd.setOnClickListener(click);
        menuFeedback.setOnClickListener(click);
        menuAbout.setOnClickListener(click);
        btnOut.setOnClickListener(click);
        btn_total_all.setOnClickListener(click);
        btn_total_wait.setOnClickListener(click);
        btn_total_working.setOnClickListener(click);
        btn_total_over.setOnClickListener(click);
    }

    private void initData() {
        Worker w = Common.AuthorInfo();
        // Reads the cached worker on each call, so calling it again after a refresh redraws every
        // label with the new values.
        lblWorker.setText(w.RealName);
        lblPhone.setText(Common.FormatPhone(w.UserName));
        lbl_order_all.setText(w.Order_Count_All);
        lbl_order_wait.setText(w.Order_Count_Wait);
        lbl_order_working.setText(w.Order_Count_Working);
        lbl_order_over.setText(w.Order_Count_Over);
    }


    private void initUI() {
        View fv = getView();
        lblWorker = fv.findViewById(R.id.lblWorker);
        lblPhone = fv.findViewById(R.id.lblPhone);
        lbl_order_all = fv.findViewById(R.id.lbl_order_all);
        lbl_order_wait = fv.findViewById(R.id.lbl_order_wait);
        lbl_order_working = fv.findViewById(R.id.lbl_order_working);
        lbl_order_over = fv.findViewById(R.id.lbl_order_over);

        btnOut = fv.findViewById(R.id.btnOut);
        menuBank = fv.findViewById(R.id.menuBank);
        menuMoney = fv.findViewById(R.id.menuMoney);
        menuPerson = fv.findViewById(R.id.menuPerson);
        menuPwd = fv.findViewById(R.id.menuPwd);
        menuFeedback = fv.findViewById(R.id.menuFeedback);
        menuAbout = fv.findViewById(R.id.menuAbout);

        btn_total_all = fv.findViewById(R.id.btn_total_all);
        btn_total_wait = fv.findViewById(R.id.btn_total_wait);
        btn_total_working = fv.findViewById(R.id.btn_total_working);
        btn_total_over = fv.findViewById(R.id.btn_total_over);
    }


    /**
     * Created with the fragment, this Handler posts to the looper of the thread that constructed
     * it.
     */
    Handler handler = new Handler();
    public void RefreshUserInfo() {
        // The callback is not assumed to run on the view thread, so initData, which touches views,
        // is posted through the handler instead of being called directly.
        Common.RefAuthor(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        });
    }
}
