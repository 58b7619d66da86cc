package com.ralmelio.android.widget.validationedittext;

/**
 * 远程验证的结果（RemoteValidatorCallback.validate 返回）
 */
public class ValidatorInfo {
	/**
	 * This is the outcome of the remote check.
	 */
	public boolean isValid;
	/**
	 * 验证失败时的提示；为空时使用验证器自己的提示
	 */
	public String errorMessage;

	/**
	 * The two values are stored as given, with no checks.
	 */
	public ValidatorInfo(boolean isValid, String errorMessage) {
		this.isValid = isValid;
		this.errorMessage = errorMessage;
	}
}
