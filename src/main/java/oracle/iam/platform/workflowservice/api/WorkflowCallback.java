package oracle.iam.platform.workflowservice.api;

/**
 * Receives the outcome of a completed workflow instance. Each workflow category names the class
 * that implements it; the class needs a public no-argument constructor.
 */
public interface WorkflowCallback {

	/**
	 * @param instanceID the ID of the completed workflow instance
	 * @param outcome the final outcome of the instance
	 */
	public void completed(String instanceID, String outcome);
}
