package requestengine;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;

/**
 * Does the host's part for one approval: the requester rjones, logged in, starts an approval of
 * the request given on the command line (1001 by default) on the deployed RequestApprovalProc
 * composite; the approver jdoe approves it as the worklist would; the outcome comes back through
 * the engine's call of the callback web service to the Approval category's callback class.
 */
public class ApprovalExample {

    private static final String COMPOSITE = "default/RequestApprovalProc!1.0";

    public static void main(String[] args) throws Exception {
        final String requestID = args.length > 0 ? args[0] : "1001";
        Subject requester = new Subject();
        Principal user = () -> "rjones";
        requester.getPrincipals().add(user);
        String outcome = Subject.doAs(requester, (PrivilegedExceptionAction<String>) () -> approve(requestID));
        if (outcome == null) {
            throw new IllegalStateException("No outcome came back for request " + requestID);
        }
    }

    private static String approve(String requestID) throws Exception {
        WorkflowService service = (WorkflowService) Platform.getService(WorkflowService.class);
        String payload = "<req:RequestApprovalProcProcessRequest xmlns:req=\"http://xmlns.example.com/$1/Request\""
                + " xmlns:ns1=\"http://xmlns.example.com/request/RequestDetails\">"
                + "<ns1:RequestID>" + requestID + "</ns1:RequestID>"
                + "<ns1:RequestModel>Assign Roles</ns1:RequestModel>"
                + "<ns1:Requester>rjones</ns1:Requester>"
                + "</req:RequestApprovalProcProcessRequest>";
        String instanceID = service.initiate(COMPOSITE, payload);
        System.out.println("Instance " + instanceID + ": state " + service.getState(instanceID) + ", status "
                + service.getStatus(instanceID));
        for (ApprovalTask task : service.getApprovalTasks(requestID, true)) {
            System.out.println("Task " + task.getTaskName() + " (" + task.getTaskID() + "): " + task.getState()
                    + ", assigned to " + task.getAssigneeType() + " " + task.getAssignee());
        }
        new BPELProvider().updateTask(requestID, "jdoe", "APPROVE");
        System.out.println("jdoe approved request " + requestID);
        String outcome = ApprovalCallback.awaitOutcome(instanceID, 30000);
        System.out.println("Outcome of instance " + instanceID + ": " + outcome + "; status "
                + service.getStatus(instanceID));
        return outcome;
    }
}
