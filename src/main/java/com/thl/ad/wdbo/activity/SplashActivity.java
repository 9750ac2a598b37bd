/*
 * Launch screen that makes sure first-run defaults exist, requests permissions and then routes
 * either to the first-setup screen or to the main screen. On Android M and later, with more than
 * one display and no overlay permission, it first sends the user to the system overlay-permission
 * page and resumes in onActivityResult; in every other case it goes straight on. Each startup path
 * runs initConfig before getPermission, and the next screen is chosen only from the permission
 * callback.
 */
package com.thl.ad.wdbo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.ToastUtils;

public class SplashActivity extends BaseActivity {


    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Settings.canDrawOverlays exists only from API 23, hence the version check; below it no
        // overlay check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = displayManager.getDisplays();
                // With one display, or none reported, startup goes on without asking for the
                // overlay permission.
                if (displays != null && displays.length > 1) {
                    //准备请求悬浮窗权限.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // Request code 100 is matched in onActivityResult, which continues startup
                    // whatever the user chose.
                    startActivityForResult(intent, 100);
                } else {
                    initConfig();
                    getPermission();
                }

            } else {
                initConfig();
                getPermission();
            }
        } else {
            initConfig();
            getPermission();
        }

    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // isConfig marks that defaults were written, so they are set once and later launches keep
        // any values changed in the settings screens.
        boolean isConfig = DataHelper.getBoolean(SplashActivity.this, "isConfig", false);
        if (!isConfig) {
            DataHelper.setBoolean(this, "isConfig", true);
            DataHelper.setBoolean(this, "AutoStartService", true);
            DataHelper.setBoolean(this, "isPullScreen", true);
            DataHelper.setBoolean(this, "isPullScreen2", true);
            DataHelper.setBoolean(this, "isOpenOtherScreen", true);
            DataHelper.setStringSF(this, "url", "http://server.example");
            DataHelper.setStringSF(this, "url2", "http://server.example");
        }

    }

    /**
     * Asks for the storage and phone-state permissions through HiPermission; the callback below
     * decides the next step.
     */
    private void getPermission() {

        Log.e("SplashActivity", "SplashActivity: getPermission()");

        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间", R.drawable.permission_ic_storage));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机信息", R.drawable.permission_ic_phone));
        HiPermission.create(mContext)
                .animStyle(R.style.PermissionAnimFade)
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        // Closing the permission dialog does not end startup: it is asked for
                        // again after 5 seconds, and again each time it is closed.
                        retryGetPermission();
                    }

                    // Routing waits 2 seconds on a Handler tied to the current thread's Looper,
                    // which keeps the splash layout visible meanwhile.
                    @Override
                    public void onFinish() {
                        //启动权限检测、申请完成后，跳转到相关页面或其他操作
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String url = DataHelper.getStringSF(SplashActivity.this, "cms_url");
                                String pass = DataHelper.getStringSF(SplashActivity.this, "cms_pass");
                                // A missing CMS address or password means setup is still needed:
                                // either empty value sends the user to FirstSettingActivity,
                                // otherwise MainActivity opens.
                                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pass)) {
                                    startActivity(new Intent(SplashActivity.this, FirstSettingActivity.class));
                                } else {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                }
                                // finish removes the splash from the back stack, so Back from the
                                // next screen does not return here.
                                finish();
                            }
                        }, 2000);

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    private void retryGetPermission() {
        // The retry reruns getPermission from the start, building a fresh permission list and
        // dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPermission();
            }
        }, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request is handled; resultCode is not read, because the permission is
        // checked again directly.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // A denial only warns the user; startup still continues below.
                    ToastUtils.showLong("异屏权限被拒绝，异显功能将无法正常使用！！！");
                }
            }
            initConfig();
            getPermission();


        }
    }
}
