/*
 * Validator that passes only while the given check box is ticked, and reports the fixed message
 * supplied at construction.
 */
package com.privonor.android.sdk.view.widget.text;

import android.widget.CheckBox;

public class CheckBoxValidator implements IValidate {

    private CheckBox checkBox;
    private String msg;

    public CheckBoxValidator(CheckBox checkBox, String msg) {
        this.checkBox = checkBox;
        this.msg = msg;
    }

    @Override
    public String getErrorMessage() {
        return msg;
    }

    @Override
    public boolean validate() {
        return checkBox.isChecked();
    }
}
