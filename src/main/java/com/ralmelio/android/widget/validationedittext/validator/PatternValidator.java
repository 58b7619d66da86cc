/*
 * Checks a text field against a regular expression, failing with the message given to the base
 * validator.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Passes when the whole text matches the pattern.
 */
public class PatternValidator extends Validator {

    private final Pattern pattern;

    public PatternValidator(String customErrorMessage, Pattern pattern) {
        super(customErrorMessage);
        this.pattern = pattern;
    }

    @Override
    public boolean isValid(EditText et) {
        // matches() needs the entire text to match. For example, "12a" fails against \d+ although
        // it contains digits.
        return pattern.matcher(et.getText()).matches();
    }
}
