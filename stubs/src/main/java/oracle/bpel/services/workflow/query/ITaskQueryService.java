/*
 * Stand-in for the workflow engine client API: the task query service. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query;

import java.util.List;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.query.model.TaskSequence;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface ITaskQueryService {

    /**
     * This stub's AssignmentFilter has only four constants, while the real enum has more, such as
     * MY and GROUP.
     */
    enum AssignmentFilter {
        ALL, MY_AND_GROUP, REPORTEES, PREVIOUS
    }

    enum TaskSequenceType {
        APPROVERS, CURRENT
    }

    enum TaskSequenceBuilderContext {
        INCLUDE_SEQUENCE_FOR_SINGLE_CHILD
    }

    IWorkflowContext authenticate(String user, String password, String realm, String onBehalfOfUser)
            throws WorkflowException;

    IWorkflowContext authenticate(String user, char[] password, String realm) throws WorkflowException;

    IWorkflowContext authenticateOnBehalfOf(IWorkflowContext adminContext, String user) throws WorkflowException;

    void destroyWorkflowContext(IWorkflowContext ctx) throws WorkflowException;

    List<Task> queryTasks(IWorkflowContext ctx, List displayColumns, List optionalInfo, AssignmentFilter filter,
            String keywords, Predicate predicate, List ordering, int startRow, int endRow) throws WorkflowException;

    int countTasks(IWorkflowContext ctx, AssignmentFilter filter, String keywords, Predicate predicate)
            throws WorkflowException;

    Task getTaskDetailsById(IWorkflowContext ctx, String taskId) throws WorkflowException;

    Task getTaskDetailsByNumber(IWorkflowContext ctx, int taskNumber) throws WorkflowException;

    TaskSequence getTaskSequence(IWorkflowContext ctx, String taskId, List displayColumns, List sequenceTypes,
            List builderContext, boolean rootTaskSequence) throws WorkflowException;
}
