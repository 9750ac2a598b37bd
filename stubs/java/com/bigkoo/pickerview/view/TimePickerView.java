// Stand-in for Android-PickerView (not served by any registry): a dialog with a NumberPicker for
// each enabled field (year, month, day, hour, minute, second), starting at the current time.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Context context;
    private final OnTimeSelectListener selectListener;
    private final OnTimeSelectChangeListener changeListener;
    private final String title;
    private final boolean[] type;

    public TimePickerView(Context context, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, String title, boolean[] type) {
        this.context = context;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.title = title;
        this.type = type;
    }

    /**
     * Unlike Android-PickerView, which draws scrolling wheels and by default slides up from the
     * bottom of the screen, this stub always shows stock NumberPickers inside an AlertDialog.
     */
    public void show() {
        final Calendar cal = Calendar.getInstance();
        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) {
                continue;
            }
            final int field = FIELDS[i];
            final int offset = field == Calendar.MONTH ? 1 : 0; // months show as 1-12
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(field == Calendar.YEAR ? 1900 : cal.getActualMinimum(field) + offset);
            picker.setMaxValue(field == Calendar.YEAR ? 2100 : cal.getActualMaximum(field) + offset);
            picker.setValue(cal.get(field) + offset);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    // The day is kept within the month that results.
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(field, newVal - offset);
                    if (field != Calendar.DAY_OF_MONTH) {
                        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    }
                    if (pickers[2] != null) {
                        pickers[2].setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        pickers[2].setValue(cal.get(Calendar.DAY_OF_MONTH));
                    }
                    if (changeListener != null) {
                        changeListener.onTimeSelectChanged(cal.getTime());
                    }
                }
            });
            pickers[i] = picker;
            row.addView(picker);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            row.addView(label);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The library passes the view that was given to show(View) here; this stub
                        // has no such overload and passes its own row of pickers instead.
                        selectListener.onTimeSelect(cal.getTime(), row);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
