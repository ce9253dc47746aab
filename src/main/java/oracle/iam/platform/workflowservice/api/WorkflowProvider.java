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
	 * @param requesterName
	 *            requester user
	 * @param workflow
	 *            workflow definition
	 *
	 * @return String processId returned by workflow engine
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */

	public String initiate (String requesterName, WorkflowDefinition workflow)
			throws IAMWorkflowException;

	/*
	 * Requests for the process to be initiated by the workflow engine.
	 *
	 * @param requestModel request model
	 *
	 * @param requestTargetName target resource/service
	 *
	 * @param requesterName requester user
	 *
	 * @param beneficiaryLogin beneficiary user
	 *
	 * @param processName displayName of a workflow definition
	 *
	 * @return String processId returned by workflow engine
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */

	public String initiate (String requestModel, String requestTargetName, String requesterName, String beneficiaryLogin,
			String processName)
					throws IAMWorkflowException;

	/**
	 * Cancels the given task.
	 *
	 * @param taskId
	 *            task id
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */
	public void cancel(final String taskId) throws IAMWorkflowException;

	/**
	 * Returns the current request state.
	 *
	 * @param taskId
	 *            task id
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return requestState
	 */
	public String getState(final String taskId) throws IAMWorkflowException;

	/**
	 * Returns the current request status.
	 *
	 * @param taskId
	 *            task id
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return requestStatus
	 */
	public String getStatus(final String taskId) throws IAMWorkflowException;

	/**
	 * Returns the approval tasks of the given user.
	 *
	 * @param userLogin    user login
	 * @param assignedOnly whether only assigned tasks are returned
	 * @param includeSOA   whether SOA tasks are included
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 *
	 * @return approval tasks
	 */
	public ApprovalTask[] getApprovalTasks(String userLogin,
			boolean assignedOnly, boolean includeSOA) throws IAMWorkflowException;

	/**
	 * Checks whether the approval task is assigned.
	 *
	 * @param taskId
	 *            process task id
	 * @param checkClaim
	 *            whether the claim is checked
	 *
	 * @throws IAMWorkflowException
	 *             IAMWorkflowException
	 */
	public boolean isApprovalTaskAssigned(String taskId, boolean checkClaim)
			throws IAMWorkflowException;

	/**
	 * Withdraws the process identified by processId. It takes a process id, not a task id.
	 */
	public void withdraw(final String processId) throws IAMWorkflowException;

	/**
	 * Lists SOA composites for a user. groupList is passed as one String, not as a list.
	 */
	public List<Composite> getAllSOACompositesByType (String userLogin, String groupList)
			throws IAMWorkflowException;

	public List<Composite> getAllSOAComposites() throws IAMWorkflowException;

	/**
	 * Returns all human tasks of the composite named by compositeDN as a single String, not as a
	 * list.
	 */
	public String getAllHumanTasksForComposite(String compositeDN)
		throws IAMWorkflowException;

	/**
	 * Closes the process identified by processId.
	 */
	public void close(String processId)
			throws IAMWorkflowException;

	/**
	 * Updates a task with account data and an outcome, both passed as plain strings.
	 */
	public void updateTask(String taskId, final String accountData, final String outcome)
			throws IAMWorkflowException;

	/**
	 * Checks whether a user with the given groups may act on a manual SOA task for entityType. The
	 * groups list is untyped.
	 */
	public boolean checkAuthzForManualSOATask(int entityType,  String userLogin, List groups,
			Map<String, String> approvalParameters)
			throws IAMWorkflowException;

	/**
	 * Withdraws the tasks of a process. isToWithdrawChildren and extras are passed through to the
	 * implementation.
	 */
	public void withdrawTasks(final String processId, boolean isToWithdrawChildren,Map<String, String> extras)
		throws IAMWorkflowException;

	public String getTaskTitle(String taskId) throws IAMWorkflowException;

	/**
	 * Looks up titles for several process ids in one call. The result is keyed by String.
	 */
	public Map<String, String> getTaskTitles(List<String> processIds)
		throws IAMWorkflowException;

	/**
	 * Moves the tasks of the given processes to targetUserOlon, acting as loginUser.
	 */
	public void reassignTasks(List<String> processIds, String  targetUserOlon, String loginUser)
		throws IAMWorkflowException;
}
