// Stand-in for com.bigkoo.pickerview.model.IPickerViewData of the Android-PickerView library
// (not served by a registry): the text a picker row shows.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
