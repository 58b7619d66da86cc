/*
 * Passes only when text is left after TextUtils.getTrimmedLength strips leading and trailing
 * whitespace and control characters; empty or all-blank text fails.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import android.text.TextUtils;
import android.widget.EditText;

public class RequiredValidator extends Validator {

    public RequiredValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(EditText et) {
        return TextUtils.getTrimmedLength(et.getText()) > 0;
    }

}
