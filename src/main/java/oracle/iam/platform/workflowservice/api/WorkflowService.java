package oracle.iam.platform.workflowservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.workflowservice.category.WorkflowCategory;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Composite;

/**
 * Service facade over workflow definitions and tasks. Several lookups here declare no checked
 * exception, so implementations cannot throw IAMWorkflowException from them.
 */
public interface WorkflowService {

	/**
	 * Registers a workflow definition with workflow engine.
	 *
	 * @param workflow
	 *            workflow definition
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public void registerWorkFlowDefinition(WorkflowDefinition workflow)
			throws IAMWorkflowException;

	/**
	 * Enables workflow definition registered in workflow engine.
	 *
	 * @param workflowName
	 *            workflow definition
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public void enableWorkFlowDefinition(String workflowName)
			throws IAMWorkflowException;

	/**
	 * Registers this workflow definition with workflow engine without
	 * category mapping.
	 *
	 * @param workflow
	 *            - workflow definition
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public void registerWFDefinitionNoMapping(WorkflowDefinition workflow)
			throws IAMWorkflowException;

	/**
	 *
	 * @param category
	 *            workflow category
	 *
	 * @return {@link List} List<WorkflowDefinition>
	 *         workflowDefinition list
	 *
	 *
	 */
	public List<WorkflowDefinition> getWorkflowDefinitions(String category);

	/**
	 * Single-definition lookup. Unlike getWorkflowDefinitions, it declares IAMWorkflowException.
	 */
	public WorkflowDefinition getWorkflowDefinition(String workflowName) throws IAMWorkflowException;

	/**
	 * Declares no checked exception, so implementations must handle engine errors themselves.
	 */
	public List<WorkflowDefinition> getAllWorkflowDefinitions();

	/**
	 * Starts the named workflow definition with the given XML payload and returns the instance ID.
	 */
	public String initiate(String name, String payload)
			throws IAMWorkflowException;

	/**
	 * Cancel, state and status are all addressed by the instance ID that initiate returns.
	 */
	public void cancel(final String instanceID) throws IAMWorkflowException;

	public String getState(final String instanceID) throws IAMWorkflowException;

	public String getStatus(final String instanceID) throws IAMWorkflowException;

	/**
	 * disable the workflow definition corresponding to provided workflowName
	 *
	 * @param workFlowName
	 *            /processName
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 * @return boolean
	 */
	public boolean disableWorkflowDefinition(String workFlowName)
			throws IAMWorkflowException;

	/**
	 * Returns the approval tasks of the given request.
	 *
	 * @param identificationKey
	 *            identification key of the tasks
	 * @param onlyPending
	 *            whether only pending tasks are returned
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 * @return approval tasks
	 */
	public ApprovalTask[] getApprovalTasks(String identificationKey,
			boolean onlyPending) throws IAMWorkflowException;

	/**
	 * Same as the two-argument form, plus a flag for whether only assigned tasks are returned.
	 */
	public ApprovalTask[] getApprovalTasks(String identificationKey,
			boolean onlyPending, boolean onlyAssigned) throws IAMWorkflowException;

	/**
	 * Retrieves the workflow categories.
	 *
	 * @return {@link Map} Map<String, WorkflowCategory>
	 *         WorkflowCategory by name
	 */
	public Map<String, WorkflowCategory> getWFCategories();

	/**
	 *
	 * @param workFlowType
	 *            workflow type
	 * @param workFlowName
	 *            workflow definition name
	 *
	 * @return {@link List} List<WorkflowDefinition>
	 *         workflowDefinition list
	 *
	 *
	 */
	public List<WorkflowDefinition> getWorkflowDefinitions(String workFlowType, String workFlowName) throws IAMWorkflowException;

	/**
	 * With onlyPending set, only pending tasks count, and tasks the user held before do not.
	 */
	public boolean isApprovalTaskAssigned(String identificationKey, boolean onlyPending)
			throws IAMWorkflowException;

	/**
	 * Returns every composite. getAllSOACompositesByType narrows the list to composites whose
	 * property key has the given value.
	 */
	public List<Composite> getAllSOAComposites() throws IAMWorkflowException;

	public List<Composite> getAllSOACompositesByType(String key, String value)
			throws IAMWorkflowException;

	/**
	 * Registers the named workflow definition with workflow engine.
	 *
	 * @param workflowName
	 *            - String workflow definition name
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public void registerWorkFlowDefinition(String workflowName)
			throws IAMWorkflowException;

	/**
	 * Retrieves all workflow definitions registered with workflow engine.
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public List<WorkflowDefinition> getAllRegisteredWorkflows()
			throws IAMWorkflowException;

	/**
	 * Retrieves registered workflow definition in from workflow engine.
	 *
	 * @param workflowName
	 *            {@link String} workflow displayName
	 *
	 * @throws IAMWorkflowException
	 *             {@link IAMWorkflowException}
	 *
	 */
	public WorkflowDefinition getRegisteredWFDefinition(String workflowName)
			throws IAMWorkflowException;

	/**
	 * Returns list of disabled workflow definitions.
	 */
	public List<WorkflowDefinition> getAllDisabledWorkflows();


	/**
	 * Withdraw and close take the identification key of the tasks, not a task id.
	 */
	public void withdraw(final String identificationKey) throws IAMWorkflowException;

	public void close(String identificationKey)
			throws IAMWorkflowException;

	public String getTaskTitle(String identificationKey) throws IAMWorkflowException;

	/**
	 * Bulk form of getTaskTitle. The map is keyed by String.
	 */
	public Map<String, String> getTaskTitles(List<String> identificationKeys)
		throws IAMWorkflowException;
}
