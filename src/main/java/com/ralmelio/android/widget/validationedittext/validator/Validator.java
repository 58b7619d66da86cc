package com.ralmelio.android.widget.validationedittext.validator;

import android.widget.EditText;

public abstract class Validator {
	
	/**
	 * True while a check is pending. OrValidator reads this flag to stop and report that state.
	 */
	protected boolean isTesting = false;
    protected String errorMessage;

    public Validator(String customErrorMessage) {
    	this.errorMessage = customErrorMessage;
    }
    
    /**
     * Does nothing by default. Validators with pending work override it.
     */
    public void Completed() {
        ;
    }

    /**
     * should consider whether null string is valid
     * @param et cannot be null
     * @return true if valid
     */
    public abstract boolean isValid(EditText et);

    /**
     * whether a non-empty error message is set
     */
    public boolean hasErrorMessage() {
        // An empty string counts as no message, the same as null.
        return errorMessage != null && errorMessage.length() > 0;
    }

    /**
     * @return error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String customErrorMessage) {
        errorMessage = customErrorMessage;
    }
    
    public boolean getIsTesting() {
    	return isTesting;
    }
}
