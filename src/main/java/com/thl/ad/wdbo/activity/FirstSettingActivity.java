/*
 * Collects a CMS address and key, pre-filling both fields from values stored under cms_url and
 * cms_pass. On confirm it checks that neither field is empty and saves both back under the same
 * keys. It then opens MainActivity and finishes itself, so the form leaves the back stack.
 */
package com.thl.ad.wdbo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.ToastUtils;
import www.thl.com.utils.Utils;

public class FirstSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tvUrl;
    private TextView tvPass;
    private TextView tvConfirm;

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("请设置应用配置信息");

        tvUrl = findViewById(R.id.tv_cms_url);
        tvPass = findViewById(R.id.tv_cms_pass);
        tvConfirm = findViewById(R.id.tv_confirm);
        iv_back = findViewById(R.id.iv_back);

        // Stored values are copied in only when non-empty, so an unset key leaves the layout's
        // default text in place.
        String cmsUrl = DataHelper.getStringSF( Utils.getContext() ,  "cms_url");
        if (!TextUtils.isEmpty(cmsUrl)) tvUrl.setText(cmsUrl);

        String cmsPass = DataHelper.getStringSF( Utils.getContext() ,  "cms_pass");
        if (!TextUtils.isEmpty(cmsPass)) tvPass.setText(cmsPass);


    }

    @Override
    protected void initListener() {
        // 确认
        tvConfirm.setOnClickListener(this);
        // 返回
        iv_back.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // The URL is checked first, so when both fields are empty only the address prompt
                // appears and nothing is saved.
                String cmsUrl = tvUrl.getText().toString();
                if (TextUtils.isEmpty(cmsUrl)) {
                    ToastUtils.showLong("请输入网址");
                    return;
                }

                String cmsPass = tvPass.getText().toString();
                if (TextUtils.isEmpty(cmsPass)) {
                    ToastUtils.showLong("请输入密钥");
                    return;
                }
                // Both values are written before MainActivity is started.
                DataHelper.setStringSF( this ,  "cms_url", cmsUrl);//设置保存cms_url

                DataHelper.setStringSF( this ,  "cms_pass", cmsPass);//设置保存密钥


                startActivity(new Intent(this, MainActivity.class));
                // Finishing here means pressing back in MainActivity does not return to this form.
                finish();

                break;
            default:
                break;
        }
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_first_setting2;
    }
}
