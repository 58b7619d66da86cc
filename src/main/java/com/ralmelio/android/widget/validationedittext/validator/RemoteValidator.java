/*
 * Runs a slow check on a background thread. isValid starts the thread and returns false while a
 * check is pending. The thread passes the callback's validate result to completed on that same
 * thread, not the UI thread. Completed clears the pending flag, so the next isValid call starts a
 * new check.
 */
package com.ralmelio.android.widget.validationedittext.validator;

import android.widget.EditText;

import com.ralmelio.android.widget.validationedittext.ValidatorInfo;

/**
 * 远程验证器
 */
public class RemoteValidator extends Validator implements Runnable{
	
	public static interface RemoteValidatorCallback {
		
		/**
		 * the time consuming operations for validating
		 * @return
		 * isValid最终结果
		 */
		public ValidatorInfo validate();
		
		/**
		 * called from the validating thread
		 * @param info 最终结果
		 */
		public void completed(ValidatorInfo info);
				 
	}
	
	protected RemoteValidatorCallback remoteCallback;
	
    public RemoteValidator(String customErrorMessage, RemoteValidatorCallback remoteCallback) {
        super(customErrorMessage);
        this.remoteCallback = remoteCallback;
    }
    
    @Override
    public void Completed() {
    	isTesting = false;
    }

    @Override
    public boolean isValid(EditText et) {
    	// While isTesting is set, repeated isValid calls start no extra thread and keep returning
    	// false.
    	if (!isTesting) {
	    	new Thread(this).start();
	    	isTesting = true;
    	}
    	return false;
    }

	@Override
	public void run() {
		// With a null callback, run does nothing, and isTesting stays set until Completed is
		// called.
		if (remoteCallback != null) {
			ValidatorInfo info = remoteCallback.validate();
			remoteCallback.completed(info);
		}
	}
}
