/*
 * A checked exception that carries an optional message code, and the parameters for that code's
 * text, beside its message and cause. Only the two code constructors set them; the other four
 * leave getCode and getParams null.
 */
package oracle.iam.platform.workflowservice.exception;

import java.io.Serializable;

/**
 * Failure of a workflow service operation, with its message code and the parameters of its text.
 */
public class IAMWorkflowException extends Exception {

	private String code;

	/**
	 * Kept as given, not copied, so a later change to the array by the thrower shows through
	 * getParams.
	 */
	private Serializable[] params;

	public IAMWorkflowException() {
	}

	public IAMWorkflowException(String message) {
		super(message);
	}

	public IAMWorkflowException(Throwable cause) {
		super(cause);
	}

	public IAMWorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Keeps the code apart from the message, so a caller can test for a code such as IAM-2010002
	 * whatever the message text says.
	 */
	public IAMWorkflowException(String code, String message, Serializable[] params) {
		super(message);
		this.code = code;
		this.params = params;
	}

	public IAMWorkflowException(String code, String message, Serializable[] params, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public Serializable[] getParams() {
		return params;
	}
}
