package oracle.iam.platform.workflowservice.validation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The status of the workflow instances under validation, one registry per JVM, shared by the
 * validating thread and the callback that reports the outcome.
 */
public class WorkflowInstanceRegistry {

	private static final WorkflowInstanceRegistry INSTANCE = new WorkflowInstanceRegistry();

	private final Map<String, String> statusByInstance = Collections.synchronizedMap(new HashMap<String, String>());

	private WorkflowInstanceRegistry() {
	}

	public static WorkflowInstanceRegistry getInstance() {
		return INSTANCE;
	}

	public void setStatusForInstance(String instanceID, String status) {
		statusByInstance.put(instanceID, status);
	}

	/**
	 * Returns null for an instance with no status yet.
	 */
	public String getStatusForInstance(String instanceID) {
		return statusByInstance.get(instanceID);
	}
}
