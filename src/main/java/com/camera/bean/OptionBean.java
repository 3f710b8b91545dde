/*
 * A picker shows getPickerViewText, which returns the same text as getOption. The id is stored but
 * has no getter.
 */
package com.camera.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One row of a picker: an id and the text shown.
 */
public class OptionBean implements IPickerViewData {
    private int id;
    private String option;

    public OptionBean(int id, String option) {
        this.id = id;
        this.option = option;
    }

    public String getOption() {
        return option;
    }

    @Override
    public String getPickerViewText() {
        return option;
    }
}
