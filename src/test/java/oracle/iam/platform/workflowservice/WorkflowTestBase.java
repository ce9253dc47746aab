/*
 * Gives the tests one way into the workflow service, through the platform registry, and one way
 * into the engine behind it, through an administrator context that queries tasks by request id.
 * Requests are started against REQUEST_APPROVAL with a small XML payload that carries only the
 * request id. Calls can be run under a chosen login, and expected failures are reduced to their
 * error codes.
 */
package oracle.iam.platform.workflowservice;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.stream.Collectors;

import javax.security.auth.Subject;

import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.repos.TableConstants;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;

import org.junit.jupiter.api.function.Executable;

/**
 * Shared helpers: the service as the platform gives it, payloads, calls made as a logged-in user,
 * and the engine's view of the tasks of a request. Each test uses its own request ids and names.
 */
abstract class WorkflowTestBase {

    /**
     * The composite each started request runs against; the same string is the definition name the
     * service looks up.
     */
    static final String REQUEST_APPROVAL = "default/RequestApprovalProc!1.0";

    static WorkflowService service() {
        return (WorkflowService) Platform.getService(WorkflowService.class);
    }

    /**
     * Only RequestID varies between payloads, and the literal $1 in the req namespace is left for
     * the service to fill in, as the initiate test checks.
     */
    static String payload(String requestID) {
        return "<req:ProcessRequest xmlns:req=\"http://xmlns.example.com/$1/Request\""
                + " xmlns:ns1=\"http://xmlns.example.com/request/RequestDetails\">"
                + "<ns1:RequestID>" + requestID + "</ns1:RequestID></req:ProcessRequest>";
    }

    static String initiate(String requestID) throws IAMWorkflowException {
        return service().initiate(REQUEST_APPROVAL, payload(requestID));
    }

    /** A definition of a composite that is not deployed, in category Approval, with no tasks. */
    static WorkflowDefinition undeployed(String name) {
        return new WorkflowDefinition(name, "Approval", "BPEL", "RequestApprovalService", "default", "1.0",
                "payload", "process", "");
    }

    /**
     * Builds a subject with one principal whose getName returns login and runs the action as that
     * subject. A checked exception from the action comes out of Subject.doAs wrapped in
     * PrivilegedActionException.
     */
    static <T> T as(String login, PrivilegedExceptionAction<T> action) throws Exception {
        Subject subject = new Subject();
        Principal user = () -> login;
        subject.getPrincipals().add(user);
        return Subject.doAs(subject, action);
    }

    /**
     * Fails the test unless the call throws IAMWorkflowException or a subclass, and returns that
     * exception's own code.
     */
    static String code(Executable call) {
        return assertThrows(IAMWorkflowException.class, call).getCode();
    }

    /**
     * Works like code but reads the cause's code. A cause of another type throws
     * ClassCastException, and a null cause throws NullPointerException.
     */
    static String causeCode(Executable call) {
        return ((IAMWorkflowException) assertThrows(IAMWorkflowException.class, call).getCause()).getCode();
    }

    static IWorkflowContext admin() throws Exception {
        // Each call authenticates the workflow administrator again and returns a fresh context.
        return queries().authenticate("wfadmin", "wfadmin1".toCharArray(), "jazn.com");
    }

    static ITaskQueryService queries() {
        return WorkflowServiceClientFactory.getWorkflowServiceClient("REMOTE", null, null).getTaskQueryService();
    }

    static List<Task> tasks(String requestID) throws Exception {
        // Matches the identification key column against the request id, using the ALL assignment
        // filter so that tasks of every assignee are returned.
        return queries().queryTasks(admin(), null, null, ITaskQueryService.AssignmentFilter.ALL, null,
                new Predicate(TableConstants.WFTASK_IDENTIFICATIONKEY_COLUMN, 0, requestID), null, 0, 0);
    }

    static List<String> states(String requestID) throws Exception {
        // Gives one state per task, in the order the query returns them; the tests read index 0
        // when a request has a single task.
        return tasks(requestID).stream().map(task -> task.getSystemAttributes().getState())
                .collect(Collectors.toList());
    }

    static List<String> names(List<WorkflowDefinition> definitions) {
        return definitions.stream().map(WorkflowDefinition::getName).collect(Collectors.toList());
    }
}
