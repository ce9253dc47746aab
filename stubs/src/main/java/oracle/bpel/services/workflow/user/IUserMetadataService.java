/*
 * Stand-in for the workflow engine client API: the task view service. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.user.model.UserViewDetail;
import oracle.bpel.services.workflow.user.model.UserViewList;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface IUserMetadataService {

    UserViewList getStandardTaskViewList(IWorkflowContext ctx) throws WorkflowException;

    UserViewDetail getUserTaskViewDetails(IWorkflowContext ctx, String viewId) throws WorkflowException;

    void updateUserTaskView(IWorkflowContext ctx, UserViewDetail view) throws WorkflowException;

    void createUserTaskView(IWorkflowContext ctx, UserViewDetail view) throws WorkflowException;
}
