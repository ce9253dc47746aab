/*
 * Stand-in for the workflow engine client API: the task metadata service. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.metadata;

import java.util.List;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.metadata.taskattributes.model.TaskAttribute;
import oracle.bpel.services.workflow.metadata.taskdefinition.model.TaskDefinition;
import oracle.bpel.services.workflow.metadata.taskmetadata.model.TaskMetadata;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface ITaskMetadataService {

    List<TaskMetadata> listTaskMetadata(IWorkflowContext ctx, String taskName, String sortColumn, String sortOrder)
            throws WorkflowException;

    TaskDefinition getTaskDefinitionById(IWorkflowContext ctx, String taskDefinitionId) throws WorkflowException;

    List<TaskAttribute> getTaskAttributes(IWorkflowContext ctx) throws WorkflowException;
}
