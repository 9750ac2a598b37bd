package com.thl.ad.wdbo.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Sets the content view from initLayout(), then calls initView(), initListener() and initData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that every init hook can use it.
        mContext = this;
        setContentView(initLayout());
        // Order matters: views are found before listeners are attached, and data loads last so it
        // can fill them.
        initView();
        initListener();
        // savedInstanceState is null on first creation.
        initData(savedInstanceState);
    }

    protected abstract int initLayout();

    protected abstract void initView();

    protected void initListener() {
    }

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Switches this activity's window between full screen (true) and normal (false).
     */
    protected void setPullScreen(boolean isPullScreen) {
        if (isPullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
