package oracle.iam.platform.workflowservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Composite;

/**
 * Contract for a workflow engine backend. Every method that reaches the engine reports failure as
 * IAMWorkflowException.
 */
public interface WorkflowProvider {

	/**
	 * Requests for the process to be initiated by the workflow engine.
	 *
	 * @param inputXML
	 *            request payload
	 * @param definition
	 *            workflow definition
	 *
	 * @return String instance ID returned by workflow engine
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */

	public String initiate (String inputXML, WorkflowDefinition definition)
			throws IAMWorkflowException;

	/*
	 * Requests for the process to be initiated by the workflow engine.
	 *
	 * @param inputXML request payload
	 *
	 * @param compositeID composite name
	 *
	 * @param serviceName service of the composite
	 *
	 * @param operationName operation of the service
	 *
	 * @param payloadID payload part name
	 *
	 * @return String instance ID returned by workflow engine
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */

	public String initiate (String inputXML, String compositeID, String serviceName, String operationName,
			String payloadID)
					throws IAMWorkflowException;

	/**
	 * Cancels the given instance.
	 *
	 * @param instanceID
	 *            instance ID
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */
	public void cancel(final String instanceID) throws IAMWorkflowException;

	/**
	 * Returns the current request state.
	 *
	 * @param instanceID
	 *            instance ID
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return requestState
	 */
	public String getState(final String instanceID) throws IAMWorkflowException;

	/**
	 * Returns the current request status.
	 *
	 * @param instanceID
	 *            instance ID
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return requestStatus
	 */
	public String getStatus(final String instanceID) throws IAMWorkflowException;

	/**
	 * Returns the approval tasks of the given request.
	 *
	 * @param identificationKey identification key of the tasks
	 * @param onlyPendingTasks  whether only pending tasks are returned
	 * @param onlyAssignedTasks whether only assigned tasks are returned
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return approval tasks
	 */
	public ApprovalTask[] getApprovalTasks(String identificationKey,
			boolean onlyPendingTasks, boolean onlyAssignedTasks) throws IAMWorkflowException;

	/**
	 * Checks whether the approval task is assigned.
	 *
	 * @param identificationKey
	 *            identification key of the tasks
	 * @param onlyPendingTask
	 *            whether only pending tasks count
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */
	public boolean isApprovalTaskAssigned(String identificationKey, boolean onlyPendingTask)
			throws IAMWorkflowException;

	/**
	 * Withdraws the tasks identified by identificationKey.
	 */
	public void withdraw(final String identificationKey) throws IAMWorkflowException;

	/**
	 * Lists the SOA composites whose property key has the given value.
	 */
	public List<Composite> getAllSOACompositesByType (String key, String value)
			throws IAMWorkflowException;

	public List<Composite> getAllSOAComposites() throws IAMWorkflowException;

	/**
	 * Returns all human tasks of the composite named by compositeDN as a single String, not as a
	 * list.
	 */
	public String getAllHumanTasksForComposite(String compositeDN)
		throws IAMWorkflowException;

	/**
	 * Closes the tasks identified by identificationKey.
	 */
	public void close(String identificationKey)
			throws IAMWorkflowException;

	/**
	 * Sets the outcome of a task for the key, acting on behalf of userId.
	 */
	public void updateTask(String identificationKey, final String userId, final String outcome)
			throws IAMWorkflowException;

	/**
	 * Checks whether a user with the given roles may act on the manual SOA task with that number,
	 * whose payload must match the entities. The roles list is untyped.
	 */
	public boolean checkAuthzForManualSOATask(int taskId,  String userLogin, List userRoles,
			Map<String, String> entities)
			throws IAMWorkflowException;

	/**
	 * Withdraws the root tasks of the composite whose payload matches the filter map.
	 */
	public void withdrawTasks(final String compositeName, boolean onlyPendingTasks,Map<String, String> payloadFilterMap)
		throws IAMWorkflowException;

	public String getTaskTitle(String identificationKey) throws IAMWorkflowException;

	/**
	 * Looks up titles for several identification keys in one call. The result is keyed by String.
	 */
	public Map<String, String> getTaskTitles(List<String> identificationKeys)
		throws IAMWorkflowException;

	/**
	 * Moves the tasks of the given identification keys to assignee, a "user" or "group" by
	 * assigneeType.
	 */
	public void reassignTasks(List<String> identificationKeys, String  assignee, String assigneeType)
		throws IAMWorkflowException;
}
