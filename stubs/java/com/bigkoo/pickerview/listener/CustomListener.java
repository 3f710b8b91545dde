// Stand-in for com.bigkoo.pickerview.listener.CustomListener of the Android-PickerView library
// (not served by a registry): called with the inflated custom layout of a picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
