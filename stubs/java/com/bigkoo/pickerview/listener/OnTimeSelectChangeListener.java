// Stand-in for Android-PickerView (not served by any registry): told each date a time picker turns to.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
