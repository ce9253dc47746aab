/*
 * Declares the operations on stored workflow definitions: reading all, disabled, registered or
 * named definitions, lookups by type with or without a pattern, and registration, re-registration
 * and human-task URI updates. getAllWorkflowDefinitions, getAllDisabledWorkflows and both
 * getWorkflowDefinitions overloads declare no checked failure. Every other method may throw
 * IAMWorkflowException.
 */
package oracle.iam.platform.workflowservice.api;

import java.util.List;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;

/**
 * Store of the registered workflow definitions.
 */
public interface WorkflowRepository {

	public List<WorkflowDefinition> getAllWorkflowDefinitions();

	public List<WorkflowDefinition> getAllDisabledWorkflows();

	public WorkflowDefinition getWorkflowDefinition(String name) throws IAMWorkflowException;

	public List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern);

	public List<WorkflowDefinition> getWorkflowDefinitions(String type);

	public void registerWorkFlowDefinition(WorkflowDefinition workflowDefinition) throws IAMWorkflowException;

	public void registerWFDefinitionNoMapping(WorkflowDefinition workflowDefinition) throws IAMWorkflowException;

	public void reregisterWorkFlowDefinition(String name) throws IAMWorkflowException;

	public List<WorkflowDefinition> getAllRegisteredWorkflows() throws IAMWorkflowException;

	public WorkflowDefinition getRegisteredWFDefinition(String workflowDN) throws IAMWorkflowException;

	public void updateHumanTaskURI(WorkflowDefinition workflowDefinition) throws IAMWorkflowException;
}
