/*
 * Passes when any held validator passes, checking them in list order. It copies the error message
 * and testing flag of the validator that decides the result, so callers read them from this
 * object.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import android.widget.EditText;

public class OrValidator extends MultiValidator {

    public OrValidator() {
        super(null);
    }

    /**
     * @throws NullPointerException if validators is null
     */
    public OrValidator(Validator... validators) {
        super(null, validators);
    }

    /**
     * @throws NullPointerException if validators is null
     */
    public OrValidator(String customMessage, Validator... validators) {
        super(customMessage, validators);
    }

    @Override
    public boolean isValid(EditText et) {
        // Example: with [A fails, B fails but is still testing, C passes], the loop stops at B.
        // The result is false, isTesting becomes true, B's message is used, and C is never asked.
        // If every validator fails and none is testing, errorMessage and isTesting keep their
        // earlier values.
        boolean result = false;
        for (Validator validator : validators) {
            if (validator.isValid(et)) {
                result = true;
                errorMessage = validator.getErrorMessage();
                isTesting = false;
                break;
            }
            else {
                if (validator.isTesting) {
                    isTesting = true;
                    errorMessage = validator.getErrorMessage();
                    break;
                }
            }
        }
        return result;
    }

}
