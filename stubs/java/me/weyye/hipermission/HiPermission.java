// Stand-in for HiPermission (not served by any registry): checks a list of runtime permissions;
// when some are missing, a dialog lists them and its button asks the system for them through a
// headless fragment of its own, which gets the answers.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Activity activity;
    private int animStyle;
    private List<PermissionItem> items;
    private List<PermissionItem> missing;
    private PermissionCallback callback;

    private HiPermission(Activity activity) {
        this.activity = activity;
    }

    public static HiPermission create(Context context) {
        return new HiPermission((Activity) context);
    }

    /** Window animation style of the dialog. */
    public HiPermission animStyle(int style) {
        animStyle = style;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        this.callback = callback;
        missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(activity, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, 0);
        for (PermissionItem item : missing) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(item.icon);
            row.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
            TextView name = new TextView(activity);
            name.setText(item.name);
            name.setPadding(pad, 0, 0, 0);
            row.addView(name);
            list.addView(row, new LinearLayout.LayoutParams(-1, pad * 3));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("需要以下权限")
                .setView(list)
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        RequestFragment fragment = new RequestFragment();
                        fragment.owner = HiPermission.this;
                        activity.getFragmentManager().beginTransaction().add(fragment, "hipermission").commitAllowingStateLoss();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClose();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onClose();
                    }
                })
                .create();
        dialog.getWindow().setWindowAnimations(animStyle);
        dialog.show();
    }

    /** Asks the system for the missing permissions once attached and hands the answers back. */
    public static class RequestFragment extends Fragment {
        HiPermission owner;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            String[] permissions = new String[owner.missing.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = owner.missing.get(i).permission;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < grantResults.length; i++) {
                int position = owner.items.indexOf(owner.missing.get(i));
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    owner.callback.onGuarantee(permissions[i], position);
                } else {
                    owner.callback.onDeny(permissions[i], position);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            owner.callback.onFinish();
        }
    }
}
