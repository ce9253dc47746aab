/*
 * Stand-in for the workflow engine client API: the service that acts on tasks. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task;

import java.util.List;

import oracle.bpel.services.workflow.StaleObjectException;
import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface ITaskService {

    void updateTaskOutcome(IWorkflowContext ctx, String taskId, String outcome)
            throws StaleObjectException, WorkflowException;

    void withdrawTask(IWorkflowContext ctx, String taskId) throws StaleObjectException, WorkflowException;

    void withdrawTasks(IWorkflowContext ctx, List taskIds) throws StaleObjectException, WorkflowException;

    void reassignTasks(IWorkflowContext ctx, List taskIds, List assignees)
            throws StaleObjectException, WorkflowException;
}
