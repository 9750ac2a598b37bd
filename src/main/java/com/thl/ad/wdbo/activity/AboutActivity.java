/*
 * Shows an about screen with two text blocks: one built from this app's own package info, the
 * other listing device and firmware details read through MyManager. The manager is obtained and
 * bound in initView, queried in initData and unbound in onDestroy. So initData depends on initView
 * having run first, and the binding spans the activity's lifetime. The back icon only finishes the
 * activity.
 */
package com.thl.ad.wdbo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;
import com.ys.myapi.MyManager;

import www.thl.com.utils.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvApp, tvSys;

    private MyManager manager;

    @Override
    protected void initView() {
        // Kept as a field because initData reads from it and onDestroy must unbind the same
        // instance that is bound here.
        manager = MyManager.getInstance(this);
        manager.bindAIDLService(this);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("关于");

        tvApp = findViewById(R.id.tv_app);
        tvSys = findViewById(R.id.tv_sys);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 获取App信息
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();

        // Each entry is a label, a value and a newline; the last entry has no trailing newline, so
        // the text ends without a blank line.
        StringBuffer sbApp = new StringBuffer();
        sbApp.append("名称：").append(appInfo.getName()).append("\n");
        sbApp.append("版本号：").append(appInfo.getVersionName()).append("\n");
        sbApp.append("版本码：").append(appInfo.getVersionCode()).append("\n");
        sbApp.append("是否系统应用：").append(appInfo.isSystem() ? "是" : "否");

        tvApp.setText(sbApp.toString());

        StringBuffer sbSys = new StringBuffer();
        // Every value here comes from the manager set in initView; if initView had not run,
        // manager would be null and this line would throw.
        sbSys.append("API版本：").append(manager.getApiVersion()).append("\n");
        sbSys.append("安卓版本：").append(manager.getAndroidVersion()).append("\n");
        sbSys.append("固件SDK版本号：").append(manager.getFirmwareVersion()).append("\n");
        sbSys.append("固件内核版本号：").append(manager.getKernelVersion()).append("\n");
        sbSys.append("固件版本号：").append(manager.getAndroidDisplay()).append("\n");
        sbSys.append("固件编译日期：").append(manager.getFirmwareDate()).append("\n");
        sbSys.append("设备类型：").append(manager.getAndroidModle()).append("\n");
        sbSys.append("内存大小：").append(manager.getRunningMemory()).append("\n");
        sbSys.append("屏幕数：").append(manager.getScreenNumber()).append("\n");
        sbSys.append("是否有HDMI输出：").append(manager.getHdmiinStatus());


        tvSys.setText(sbSys.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after super.onDestroy(), pairing with the bind call in initView.
        manager.unBindAIDLService(this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_about;
    }


}
