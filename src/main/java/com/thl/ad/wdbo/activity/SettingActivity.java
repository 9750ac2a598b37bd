/*
 * Settings screen that reads and writes persisted options through DataHelper: an auto-start
 * switch, the screensaver delay in seconds, and a scheduled power-on and power-off time. initData
 * fills the views from stored values, onClick sends each row to a dialog, a picker or another
 * activity, and the change handlers write values back. The power schedule is picked in two steps:
 * the start picker fills timeonArray and opens the end picker, whose selection fills timeoffArray,
 * saves the display text and broadcasts both arrays device-wide. A saved delay is announced inside
 * the app with a local broadcast.
 */
package com.thl.ad.wdbo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.suke.widget.SwitchButton;
import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;
import com.thl.ad.wdbo.bean.PlayData;

import java.util.Date;
import java.util.List;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.ToastUtils;

/**
 * Acts as its own click and switch listener, so onClick and onCheckedChanged dispatch by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private SwitchButton sbtn_open;
    private TextView tv_time, tv_time_screen;

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("设置");
        sbtn_open = findViewById(R.id.sbtn_open);
        tv_time = findViewById(R.id.tv_time);
        tv_time_screen = findViewById(R.id.tv_time_screen);
        // Both pickers are built here, before any click can show them; pvTime's selection handler
        // reaches pvTime2 through the field, so pvTime2 only has to exist by the time a start time
        // is chosen.
        initTimePicker();
        initTimePicker2();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.llt_setting).setOnClickListener(this);
        findViewById(R.id.llt_set_time).setOnClickListener(this);
        findViewById(R.id.llt_set_data).setOnClickListener(this);
        findViewById(R.id.llt_open).setOnClickListener(this);
        sbtn_open.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // false is the fallback when the key was never written; SplashActivity's first-run setup
        // stores true.
        boolean isAutoStart = DataHelper.getBoolean(this, "AutoStartService", false);
        Log.e("SettingActivity", "AutoStartService:" + isAutoStart);
        sbtn_open.setChecked(isAutoStart);
        String openTime = DataHelper.getStringSF(SettingActivity.this, "openTime");
        String stopTime = DataHelper.getStringSF(SettingActivity.this, "stopTime");
        // The two lines are shown only when both texts exist; otherwise tv_time keeps whatever
        // text it already had.
        if (!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(stopTime)) {
            tv_time.setText(openTime + "\n" + stopTime);
        }
        int time = DataHelper.getIntergerSF(SettingActivity.this, "time");
        // Stored delays under 10 seconds, including the 0 returned for an unset key, are shown as
        // off, as in the dialog, since MainActivity starts no screensaver for them.
        if (time < 10) {
            tv_time_screen.setText("关闭>>");
        } else {
            tv_time_screen.setText(time + " 秒>>");
        }
    }


    @Override
    public void onClick(View v) {
        // Stays null for rows handled in place; only the resource and first-setting rows set it,
        // and the single startActivity after the switch opens it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llt_set_time:
                List<PlayData> all = PlayData.findAll();
                // The delay dialog opens only when at least one PlayData record exists; a null or
                // empty list gets a toast instead.
                if (all != null && all.size() > 0) {
                    showTimeDiaolog();
                } else {
                    ToastUtils.showShort("请先设置屏保播放资源");
                }
                break;
            case R.id.llt_set_data:
                intent = new Intent(this, SetResourcesActivity.class);
                break;
            case R.id.llt_open:
                // Starts the two-step schedule pick; the end picker is opened by pvTime's own
                // handler.
                pvTime.show();
                break;
            case R.id.llt_setting:
                intent = new Intent(this, FirstSettingActivityTmp.class);
                intent.putExtra("FirstSettingActivity", true);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.sbtn_open:
                // Writes the new state at once, so it survives leaving the screen; the if/else
                // stores exactly the value of isChecked.
                if (isChecked) {
                    DataHelper.setBoolean(SettingActivity.this, "AutoStartService", true);
                } else {
                    DataHelper.setBoolean(SettingActivity.this, "AutoStartService", false);
                }
                break;
        }
    }

    private void showTimeDiaolog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_time, null);
        builder.setView(view);
        EditText tv_url = view.findViewById(R.id.tv_url);
        // The field starts with the stored number, e.g. 30, so confirming without edits saves the
        // same value again.
        int savedTime = DataHelper.getIntergerSF(SettingActivity.this, "time");
        tv_url.setText("" + savedTime);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        // builder.show() creates and displays the dialog; the buttons get their listeners
        // afterwards, and both use this dialog reference to dismiss it.
        AlertDialog dialog = builder.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text, non-numeric text or a value beyond int range shows a toast and the
                // dialog stays open.
                String text = tv_url.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort("请填写时间");
                    return;
                }
                int time;
                try {
                    // Leading zeros and a minus sign parse: "030" gives 30, and "-5" gives -5,
                    // which falls under the off branch.
                    time = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("请填写时间");
                    return;
                }
                // A value under 10 means the screensaver is off (MainActivity's minimum), but the
                // number is still stored as entered.
                if (time < 10) {
                    ToastUtils.showShort("关闭屏幕保护");
                    tv_time_screen.setText("关闭>>");
                } else {
                    ToastUtils.showShort("开启屏幕保护");
                    // Uses the raw text, so "030" is shown as "030 秒>>" while 30 is stored.
                    tv_time_screen.setText(text+" 秒>>");
                }
                DataHelper.setIntergerSF(SettingActivity.this, "time", time);
                dialog.dismiss();
                // After saving, a local broadcast with action com.thl.ad.wdbo2 and type 1 tells
                // receivers in this process that the delay changed; it does not leave the app.
                Intent intent = new Intent("com.thl.ad.wdbo2");
                intent.putExtra("type", 1);
                LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
            }
        });
    }

    /**
     * pvTime picks the start and pvTime2 the end; both are built once in initView and reused for
     * every pick.
     */
    private TimePickerView pvTime, pvTime2;
    /**
     * Layout is year, month, day, hour, minute; the pickers overwrite only the first four entries,
     * so the minute stays 0, the full hour that the texts show.
     */
    int timeonArray[] = {2014, 10, 1, 8, 0};
    /**
     * Same layout for the end time; both arrays start with fixed defaults and keep the last picked
     * values for as long as the activity lives.
     */
    int timeoffArray[] = {2014, 9, 1, 8, 0};

    /**
     * Only the year, month, day and hour columns are shown, since the last two type flags are
     * false, and the picker opens as a dialog.
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The deprecated Date.getYear() returns years since 1900, so a value of 124
                // becomes 2024.
                timeonArray[0] = date.getYear() + 1900;
                // Date.getMonth() is zero-based, so 1 is added: March is written as 3.
                timeonArray[1] = date.getMonth() + 1;
                timeonArray[2] = date.getDate();
                timeonArray[3] = date.getHours();
                // Opening the second picker only here keeps the order fixed: the end time is asked
                // for only after a start time has been chosen.
                pvTime2.show();
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setTitleText("请选择启动时间")
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();
    }

    private void initTimePicker2() {
        pvTime2 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeoffArray[0] = date.getYear() + 1900;
                timeoffArray[1] = date.getMonth() + 1;
                timeoffArray[2] = date.getDate();
                timeoffArray[3] = date.getHours();
                // The display text ends in ":00", the minute that the broadcast arrays carry.
                String onTime = "启动时间：" + timeonArray[0] + "-" + timeonArray[1] + "-" + timeonArray[2] + " " + timeonArray[3] + ":00";
                String offTime = "关闭时间：" + timeoffArray[0] + "-" + timeoffArray[1] + "-" + (timeoffArray[2]) + " " + timeoffArray[3] + ":00";
                tv_time.setText(onTime + "\n" + offTime);
                // Saving the texts lets initData show the schedule the next time the screen opens.
                DataHelper.setStringSF(SettingActivity.this, "openTime", onTime);
                DataHelper.setStringSF(SettingActivity.this, "stopTime", offTime);
                // 定时开关机
                Intent in = new Intent("android.intent.action.setpoweronoff");
                // Both extras are int arrays in year, month, day, hour, minute order, with the
                // month 1-based.
                in.putExtra("timeon", timeonArray);
                in.putExtra("timeoff", timeoffArray);
                in.putExtra("enable", true);
                // Context.sendBroadcast reaches receivers for this action anywhere on the device,
                // unlike the local broadcast used for the delay; the success toast follows right
                // after sending, without waiting for any reply.
                sendBroadcast(in);
                ToastUtils.showShort("定时开关机设置成功");
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setTitleText("请选择结束时间")
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_setting;
    }
}
