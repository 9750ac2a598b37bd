/*
 * A Robolectric test that creates and destroys real activities and checks that ActivityTack's list
 * follows them and that its queries and finish calls act on that list. It reaches the list
 * directly and clears it at the start and end, because the singleton outlives each test.
 */
package com.thl.ad.wdbo;

import android.app.Activity;
import com.thl.ad.wdbo.activity.FirstSettingActivity;
import com.thl.ad.wdbo.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.util.Arrays;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityTackTest {
    @Test
    public void followsLifecycleAndCalls() {
        ActivityTack t = ActivityTack.getInstanse();
        t.activityList.clear();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        ActivityController<FirstSettingActivity> bc = Robolectric.buildActivity(FirstSettingActivity.class).create();
        Activity b = bc.get();
        Activity c = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(Arrays.asList(a, b, c), t.activityList);
        // getFristActivity returns the newest activity, c, not a, the first one created.
        assertSame(c, t.getFristActivity());
        assertTrue(t.isContainActivity(FirstSettingActivity.class));
        assertFalse(t.isContainActivity(MainActivity.class));
        // Finishing up to FirstSettingActivity finishes a, created before it, and c, created after
        // it, while b survives. Finished activities stay listed until they are destroyed.
        t.finishToActivity(FirstSettingActivity.class);
        assertTrue(a.isFinishing() && c.isFinishing());
        assertFalse(b.isFinishing());
        bc.destroy();
        assertEquals(Arrays.asList(a, c), t.activityList);
        Activity d = Robolectric.buildActivity(Activity.class).create().get();
        t.exit();
        assertEquals(Arrays.asList(a), t.activityList);
        assertTrue(d.isFinishing());
        // Clearing again leaves the singleton empty for other tests, and checks that an empty list
        // yields null.
        t.activityList.clear();
        assertNull(t.getFristActivity());
    }
}
