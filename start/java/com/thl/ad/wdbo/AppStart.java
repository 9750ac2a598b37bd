/*
 * Follows the app's start under Robolectric with native graphics. It builds the activity from the
 * launch intent, idles 3 simulated seconds, then builds whatever was started next, and repeats
 * until nothing new starts. The last activity's visible texts are printed, then the latest
 * dialog's if it is showing, and the dialog's window, when there is one, is the view drawn to the
 * PNG. Setting the grant system property to true grants storage and phone state permissions first,
 * so the run can go past the permission dialog.
 */
package com.thl.ad.wdbo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: does what the launcher does (the application from
 * the manifest, then the launcher activity and each activity it starts), prints the screen that
 * shows and its texts, and saves it as target/start.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the JVM system property, as set with -Dgrant=true, and not an
        // environment variable.
        if (Boolean.getBoolean("grant")) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Stops once an activity starts nothing within its 3 s; activity is then the last one
        // built.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Starts are taken from the application's queue, so a start made by any activity is
            // followed.
            intent = shadowOf(app).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        print(screen);
        // A showing dialog replaces screen, so the picture is of the dialog's window rather than
        // the activity's.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            screen = dialog.getWindow().getDecorView();
            print(screen);
        }
        // Width and height are at least 1, because createBitmap refuses a zero size from a view
        // that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE together with its whole
     * subtree, and prints each non-empty text indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
