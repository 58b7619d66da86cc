/*
 * Passes when the field's text contains only digits, using TextUtils.isDigitsOnly; an empty field
 * also passes, because no character fails the check.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import android.text.TextUtils;
import android.widget.EditText;

public class NumericValidator extends Validator {

    public NumericValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        return TextUtils.isDigitsOnly(et.getText());
    }
}
