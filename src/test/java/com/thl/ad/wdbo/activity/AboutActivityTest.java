/*
 * Builds AboutActivity with MyManager's static instance cleared, then checks its two text views.
 * The app text must match in full. The system text must contain the kernel version from
 * os.version, a memory size in GB with one decimal, robolectric as the device type, and must end
 * with one screen and an HDMI value of -1.
 */
package com.thl.ad.wdbo.activity;

import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.ys.myapi.MyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsAppAndDeviceFacts() {
        ReflectionHelpers.setStaticField(MyManager.class, "myManager", null);
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity a = c.get();
        assertEquals("名称：广告播放器\n版本号：1.0\n版本码：1\n是否系统应用：否",
                ((TextView) a.findViewById(R.id.tv_app)).getText().toString());
        String sys = ((TextView) a.findViewById(R.id.tv_sys)).getText().toString();
        assertTrue(sys, sys.contains("固件内核版本号：" + System.getProperty("os.version") + "\n"));
        assertTrue(sys, sys.matches("(?s).*内存大小：\\d+\\.\\d GB\n.*"));
        assertTrue(sys, sys.contains("设备类型：robolectric\n"));
        assertTrue(sys, sys.endsWith("屏幕数：1\n是否有HDMI输出：-1"));
        c.destroy();
    }
}
