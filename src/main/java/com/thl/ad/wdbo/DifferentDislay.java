/*
 * Shows a slideshow on a secondary display, driven by a layout file that a CMS names. On creation
 * it replays the last saved layout from external storage, and playPlayData starts polling. getCms
 * asks the CMS, then soapResult either shows an activation tip or parses the named layout and
 * starts a Banner; each of these paths posts the next poll on mHandler. Layout XML and media paths
 * are accepted only inside the wdbo_1 folder. The owner must call onDestroy to dismiss the
 * presentation and cancel pending polls.
 */
package com.thl.ad.wdbo;

import android.app.Activity;
import android.app.Presentation;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.thl.ad.wdbo.bean.Layout1;
import com.thl.ad.wdbo.bean.Schedule;
import com.thl.ad.wdbo.utils.GlideImageLoader;
import com.thl.ad.wdbo.utils.JSONUtil;
import com.thl.ad.wdbo.utils.WebViewUtils;
import com.youth.banner.Banner;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.DeviceUtils;
import www.thl.com.utils.FileUtils;
import www.thl.com.utils.MD5Utils;
import www.thl.com.utils.ToastUtils;

public class DifferentDislay extends Presentation {

    /**
     * The activity that owns the presentation; it supplies the UI thread for CMS callbacks and the
     * context for stored settings and views.
     */
    private Activity outerContext;

    /**
     * Every delayed CMS poll is posted here, so onDestroy can cancel all of them with one call.
     */
    private Handler mHandler = new Handler();//cms重试

    public DifferentDislay(Activity outerContext, Display display) {
        super(outerContext, display);
        this.outerContext = outerContext;


    }

    private LinearLayout llt_tip;
    private TextView tv_tip;
    private TextView tv_code;
    private LinearLayout llt_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_screen);
        initView();
        // Runs before any network call, so a screen set up on an earlier run shows its last
        // content even when offline.
        initHistory();
    }

    /**
     * Callbacks arrive off the UI thread and are posted back to it. If handling fails, the cached
     * layout is replayed and the CMS is asked again after 60 s.
     */
    private void getCms() {
        Soap2Utils.registerDisplay(new Soap2Utils.RegisterDisplayListener() {
            @Override
            public void result(boolean isRegister, Schedule schedule) {
                outerContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            soapResult(isRegister, schedule);
                        } catch (Exception e) {
                            ToastUtils.showLong(e.getMessage());
                            initHistory();
                            soapFail();
                        }
                    }
                });

            }

            @Override
            public void fail() {
                outerContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            soapFail();
                        } catch (Exception e) {
                            ToastUtils.showLong(e.getMessage());
                            initHistory();
                        }
                    }
                });
            }
        });
    }


    /**
     * Schedules one getCms call 60 000 ms later; each further failure schedules the next call, so
     * retries go on until onDestroy clears the handler.
     */
    private void soapFail() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCms();
            }
        }, 60000);
    }

    private void soapResult(boolean isRegister, Schedule schedule) {
        // The flag is set before any view work, so it holds even if the parsing below throws.
        AdApplication.isRegister2 = isRegister;
        if (isRegister) {
            llt_tip.setVisibility(View.GONE);
        } else {
            llt_tip.setVisibility(View.VISIBLE);
            // Device identity for an operator: the manufacturer joined with the Android ID, plus
            // an MD5 of that ID as the hardware key. Both carry the _1 suffix that tv_code also
            // shows by default.
            String displayName = Build.MANUFACTURER + DeviceUtils.getAndroidID();

            String tip = "您的设备尚未激活，请联系管理员" + "\n" + "displayName:" + "\n" + displayName + "_1" + "\n"
                    + "hardwareKey:" + "\n" + MD5Utils.MD5(DeviceUtils.getAndroidID()) + "_1";


            tv_tip.setText(tip);

            // While the device is unregistered, the CMS is polled every 10 s until it reports the
            // device as registered.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCms();
                }
            }, 10000);
        }

        if (isRegister) {
            Layout1 layout1 = null;
            if (schedule.layout != null) {
                String layoutFileName = schedule.layout.file;
                // The name is saved before the file is checked, so initHistory looks for the same
                // file on the next start even if it has not arrived yet.
                DataHelper.setStringSF(outerContext, Config.LAYOUT2, layoutFileName);

                File folder = new File(Environment.getExternalStorageDirectory() + "/wdbo_1");
                File file = new File(folder, layoutFileName);
                // The file name comes from the CMS; the canonical-path check rejects names such as
                // ../x that would step outside wdbo_1.
                if (isInsideFolder(folder, file) && file.exists()) {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    XmlToJson xmlToJson;
                    try {
                        xmlToJson = new XmlToJson.Builder(inputStream, null).build();
                    } finally {
                        FileUtils.closeIO(inputStream);
                    }

                    // The XML root element layout becomes a JSON key; JSONUtil binds its value
                    // string to Layout1.
                    JSONObject tmpjson = xmlToJson.toJson();
                    layout1 = JSONUtil.parseObject(tmpjson.optString("layout"), Layout1.class);
                    Log.e("tmpXmlToJson", "tmpXmlToJson" + xmlToJson.toString());
                }

            }
            if (layout1 != null) {

                Log.e("tmpXmlToJson", "MainActivity:" + layout1.toString());

//              解析下载文件得到界面集合
                List<String> images = new ArrayList<>();
                List<Integer> imageTimes = new ArrayList<>();
                // Each accepted media entry adds one path and one duration at the same index, so
                // the two lists stay paired when handed to the Banner.
                for (Layout1.RegionBean.MediaBean imagesPlay : layout1.getRegion().media) {
                    String imagesUrl = Environment.getExternalStorageDirectory() + "/" +
                            "wdbo_1" + "/" + imagesPlay.options.uri;
                    if (!isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/wdbo_1"), new File(imagesUrl))) {
                        continue;
                    }
                    // The duration must be an integer string; a value such as 7.5 throws
                    // NumberFormatException, which the try block in getCms's callback catches.
                    int imageSecond = Integer.parseInt(imagesPlay.duration);
                    imageTimes.add(imageSecond);
                    Log.e("images", "imagesUrl:" + imagesUrl);

                    images.add(imagesUrl);
                }
                AdApplication.isHave2 = true;
                llt_context.setVisibility(View.VISIBLE);
                showImages(images, imageTimes);
                //等待CMS，以便更新
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCms();
                    }
                }, 300000);
            } else {
                // With no usable layout, the CMS is polled again in 10 s and the content area is
                // hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCms();
                    }
                }, 10000);

                llt_context.setVisibility(View.GONE);
            }

        }
    }

    public void showImages(List<String> images, List<Integer> imageTimes) {
        // Clearing the container first keeps a single Banner in it across repeated CMS results.
        llt_context.removeAllViews();

        Banner banner = new Banner(outerContext);
        llt_context.addView(banner);
        banner.isAutoPlay(true);

        //每张图片单独设置播放时长
        banner.setImages(images, imageTimes)
                .setImageLoader(new GlideImageLoader())
                .start();
    }

    protected AgentWeb mAgentWeb;

    protected void initView() {
        llt_tip = findViewById(R.id.llt_tip);
        tv_tip = findViewById(R.id.tv_tip);
        tv_code = findViewById(R.id.tv_code);
        llt_context = findViewById(R.id.llt_context);

        // By default the code shows the Android ID with the _1 suffix; a non-empty value stored
        // under Config.other replaces it.
        tv_code.setVisibility(View.VISIBLE);
        tv_code.setText(DeviceUtils.getAndroidID() + "_1");

        String local_URL = DataHelper.getStringSF(getContext(), Config.other);
        if (!TextUtils.isEmpty(local_URL)) {
            tv_code.setText(local_URL);
        }

        // The owner activity is not set in this class, so this can be null; the code only logs it
        // and carries on.
        if (getOwnerActivity() == null) {
            Log.e("taohaili", "ownerActivity is null");
        }

        // The web view is kept in a field so onStop and onDestroy can pause and destroy its
        // lifecycle.
        mAgentWeb = WebViewUtils.getAgentWeb(outerContext, llt_context);

    }

    /**
     * The owner calls this to start CMS polling; an exception while registering the listener is
     * printed, and polling then does not start.
     */
    public void playPlayData() {
        try {
            getCms();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the last saved layout without network access. With no saved name it does nothing and
     * leaves visibility unchanged; a layout that does not parse hides the content area.
     */
    private void initHistory() {
        String layoutFileName = DataHelper.getStringSF(outerContext, Config.LAYOUT2);
        Log.e("filell", "副屏：" + layoutFileName);
        if (TextUtils.isEmpty(layoutFileName)) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/wdbo_1");
        File file = new File(folder, layoutFileName);
        Layout1 layout1 = null;
        try {
            if (isInsideFolder(folder, file) && file.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                XmlToJson xmlToJson;
                try {
                    xmlToJson = new XmlToJson.Builder(inputStream, null).build();
                } finally {
                    FileUtils.closeIO(inputStream);
                }

                JSONObject tmpjson = xmlToJson.toJson();
                layout1 = JSONUtil.parseObject(tmpjson.optString("layout"), Layout1.class);
                Log.e("tmpXmlToJson", "tmpXmlToJson" + xmlToJson.toString());
            } else {
                // A saved name whose file is missing or lies outside wdbo_1 also hides the content
                // area.
                llt_context.setVisibility(View.GONE);
            }

            if (layout1 != null) {
                Log.e("tmpXmlToJson", "MainActivity:" + layout1.toString());

                List<String> images = new ArrayList<>();
                List<Integer> imageTimes = new ArrayList<>();
                for (Layout1.RegionBean.MediaBean imagesPlay : layout1.getRegion().media) {
                    String imagesUrl = Environment.getExternalStorageDirectory() + "/" +
                            "wdbo_1" + "/" + imagesPlay.options.uri;
                    if (!isInsideFolder(folder, new File(imagesUrl))) {
                        continue;
                    }
                    int imageSecond = Integer.parseInt(imagesPlay.duration);
                    imageTimes.add(imageSecond);

                    Log.e("images", "imagesUrl:" + imagesUrl);

                    images.add(imagesUrl);
                }

                // The folder check may skip every media entry; with none left, the area is hidden
                // instead of showing an empty banner.
                if (images.size() < 1) {
                    llt_context.setVisibility(View.GONE);
                } else {
                    AdApplication.isHave2 = true;
                    llt_context.setVisibility(View.VISIBLE);
                    showImages(images, imageTimes);
                }

            }
        } catch (Exception e) {//layout文件无法解析
            e.printStackTrace();
            llt_context.setVisibility(View.GONE);
        }

    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. The separator is
     * appended so that a sibling folder such as wdbo_10 does not count as inside wdbo_1. For
     * example, ../a.png resolves to a path outside the folder and returns false. An IOException
     * while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onStop() {
        if (mAgentWeb != null) {
            // Pauses the web view's lifecycle before the presentation stops.
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onStop();
    }

    /**
     * This is not a Presentation lifecycle callback, so the owner must call it. Dismissing first
     * takes the window down before the web view is destroyed; pending CMS retries are dropped.
     */
    public void onDestroy() {
        dismiss();
        mHandler.removeCallbacksAndMessages(null);
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        if (llt_context != null) {
            llt_context.removeAllViews();
        }
    }
}
