/*
 * Builds a PatternValidator from a regular expression string, compiled once here; an invalid
 * expression makes this constructor throw PatternSyntaxException.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import java.util.regex.Pattern;

public class RegexpValidator extends PatternValidator {

    public RegexpValidator(String customErrorMessage, String regexp) {
        super(customErrorMessage, Pattern.compile(regexp));
    }

}
