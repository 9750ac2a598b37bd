/*
 * Lets the user set a content source and a pull-screen switch for the main display, and optionally
 * for a second display, saving each change at once through DataHelper. initData restores the
 * stored switches and URLs and hides the second-screen controls unless DisplayManager reports more
 * than one display. Tapping a URL opens a dialog where a path is typed or picked with FileChooser,
 * and confirming writes it under url or url2. Second-screen URL and switch changes send a local
 * broadcast with action com.thl.ad.wdbo and type 1; main-screen changes do not.
 */
package com.thl.ad.wdbo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;
import com.thl.filechooser.FileChooser;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.ToastUtils;

public class FirstSettingActivityTmp extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private TextView tvUrl1;
    private SwitchButton sbtnScreen1;
    private SwitchButton sbtnShow2;
    private LinearLayout lltShow2;
    private LinearLayout lltScreen2;
    private TextView tvUrl2;
    private SwitchButton sbtnScreen2;
    private TextView tvConfirm;

    @Override
    protected void initView() {

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("请设置应用配置信息");

        tvUrl1 = findViewById(R.id.tv_url1);
        sbtnScreen1 = findViewById(R.id.sbtn_screen1);
        sbtnShow2 = findViewById(R.id.sbtn_show2);
        lltShow2 = findViewById(R.id.llt_show2);
        lltScreen2 = findViewById(R.id.llt_screen2);
        tvUrl2 = findViewById(R.id.tv_url2);
        sbtnScreen2 = findViewById(R.id.sbtn_screen2);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initListener() {
        sbtnScreen1.setOnCheckedChangeListener(this);
        sbtnScreen2.setOnCheckedChangeListener(this);
        sbtnShow2.setOnCheckedChangeListener(this);
        tvConfirm.setOnClickListener(this);
        tvUrl1.setOnClickListener(this);
        tvUrl2.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        View back = findViewById(R.id.iv_back);
        // An extra named FirstSettingActivity set to true opens edit mode: back is shown and
        // confirm is hidden, so leaving only finishes this activity and does not start
        // MainActivity. Without the extra, back is hidden and confirm is the only way forward.
        if (intent != null && intent.getBooleanExtra("FirstSettingActivity", false)) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
            tvConfirm.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.GONE);
        }

        // The flag is stored as true on every entry, whichever mode was chosen above.
        DataHelper.setBoolean(this, "FirstSettingActivity", true);

        boolean isPullScreen1 = DataHelper.getBoolean(this, "isPullScreen", false);

        boolean isPullScreen2 = DataHelper.getBoolean(this, "isPullScreen2", false);

        boolean isOpenOtherScreen = DataHelper.getBoolean(this, "isOpenOtherScreen", false);

        // Switches are restored from stored values that default to false, so with nothing saved
        // every switch starts off.
        sbtnScreen1.setChecked(isPullScreen1);

        sbtnScreen2.setChecked(isPullScreen2);

        // Applies the stored main-screen setting at start, the same call onCheckedChanged makes
        // when sbtn_screen1 is toggled.
        setPullScreen(isPullScreen1);

        sbtnShow2.setChecked(isOpenOtherScreen);


        String url = DataHelper.getStringSF(this, "url");
        String url2 = DataHelper.getStringSF(this, "url2");

        tvUrl1.setText(url);
        tvUrl2.setText(url2);

        // 只有存在多个屏幕时才显示副屏设置
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        // A null array or a single display hides the whole second-screen section; for example, a
        // device with one built-in panel gets only the main-screen controls.
        if (displays == null || displays.length <= 1) {
            lltScreen2.setVisibility(View.GONE);
            sbtnShow2.setVisibility(View.GONE);
            lltShow2.setVisibility(View.GONE);
        } else {
            sbtnShow2.setVisibility(View.VISIBLE);
            lltScreen2.setVisibility(View.VISIBLE);
            lltShow2.setVisibility(View.VISIBLE);
            // lltShow2 was just made visible above; this branch sets its final state from the
            // stored isOpenOtherScreen value.
            if (isOpenOtherScreen) {
                lltShow2.setVisibility(View.VISIBLE);
            } else {
                lltShow2.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_url1:
                showMsgDiaolog(tvUrl1);
                break;
            case R.id.tv_url2:
                showMsgDiaolog(tvUrl2);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog pre-filled with the given text view's current value; both URLs share this
     * method, and the text view's id later decides which key is written.
     */
    private void showMsgDiaolog(final TextView textView) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(FirstSettingActivityTmp.this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(FirstSettingActivityTmp.this).inflate(R.layout.dialog_fill_msg, null);
        builder.setView(view);
        final TextView tv_url = view.findViewById(R.id.tv_url);
        // The empty-string prefix turns the CharSequence into a String for display.
        tv_url.setText("" + textView.getText());
        TextView tv_choose_file = view.findViewById(R.id.tv_choose_file);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);

        final AlertDialog dialog = builder.show();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = tv_url.getText().toString();
                // An empty entry keeps the dialog open and saves nothing.
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShort("请设置资源");
                    return;
                }

                textView.setText(url);
                // Any text view other than tv_url1 is treated as the second screen: the value is
                // saved under url2 and the broadcast is sent.
                if (textView.getId() == R.id.tv_url1) {
                    DataHelper.setStringSF(FirstSettingActivityTmp.this, "url", url);
                } else {
                    DataHelper.setStringSF(FirstSettingActivityTmp.this, "url2", url);

                    // 通知副屏配置已更改
                    Intent intent = new Intent("com.thl.ad.wdbo");
                    intent.putExtra("type", 1);
                    LocalBroadcastManager.getInstance(FirstSettingActivityTmp.this).sendBroadcast(intent);
                }
                dialog.dismiss();
            }
        });

        tv_choose_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileChooser fileChooser = new FileChooser(FirstSettingActivityTmp.this, new FileChooser.FileChoosenListener() {
                    @Override
                    public void onFileChoosen(String s) {
                        String endName = s.substring(s.lastIndexOf(".") + 1);
                        // 网页文件需要加 file:// 前缀
                        if (endName.equals("html") || endName.equals("htm")) {
                            s = "file://" + s;
                        }
                        // Only the dialog field is updated; nothing is saved until the dialog's
                        // confirm is pressed.
                        tv_url.setText("" + s);
                    }
                });
                fileChooser.setThemeColor(Color.WHITE);
                fileChooser.setBackIconRes(-1);
                fileChooser.setTitle("选择媒体文件");
                fileChooser.setDoneText("确定");
                fileChooser.setChooseType("type_file");
                fileChooser.open();
            }
        });


    }


    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes its own key: sbtn_screen1 to isPullScreen, sbtn_screen2 to
        // isPullScreen2 and sbtn_show2 to isOpenOtherScreen.
        switch (view.getId()) {
            case R.id.sbtn_screen1:
                if (isChecked) {
                    DataHelper.setBoolean(this, "isPullScreen", true);
                } else {
                    DataHelper.setBoolean(this, "isPullScreen", false);
                }
                // The main-screen switch takes effect here at once, whereas the second-screen
                // switch is only stored and broadcast.
                setPullScreen(isChecked);
                break;
            case R.id.sbtn_screen2:
                if (isChecked) {
                    DataHelper.setBoolean(this, "isPullScreen2", true);
                } else {
                    DataHelper.setBoolean(this, "isPullScreen2", false);
                }
                // Uses the same action and type 1 as saving url2 in the dialog.
                Intent intent = new Intent("com.thl.ad.wdbo");
                intent.putExtra("type", 1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                break;
            case R.id.sbtn_show2:


                // Only shows or hides the second-screen URL row and stores the choice; the toast
                // says a restart is needed for it to take effect.
                if (isChecked) {
                    lltShow2.setVisibility(View.VISIBLE);

                    DataHelper.setBoolean(this, "isOpenOtherScreen", true);
                    ToastUtils.showShort("开启副屏，重启生效！！！");
                } else {
                    lltShow2.setVisibility(View.GONE);
                    DataHelper.setBoolean(this, "isOpenOtherScreen", false);
                    ToastUtils.showShort("关闭副屏");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_first_setting;
    }

}
