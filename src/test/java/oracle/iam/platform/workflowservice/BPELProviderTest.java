/*
 * Tests the calls made on BPELProvider directly rather than through the workflow service. They
 * cover updating a task as a user, checking access to a manual task, withdrawing and reassigning
 * tasks, listing a composite's human tasks and starting a composite by service and operation. The
 * helpers initiate, service, states, tasks, code and causeCode are inherited from
 * WorkflowTestBase. Each test uses its own request IDs, so their tasks do not mix.
 */
package oracle.iam.platform.workflowservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;

import org.junit.jupiter.api.Test;

/**
 * The jobs that callers start on BPELProvider itself.
 */
class BPELProviderTest extends WorkflowTestBase {

    private static final String PROVISIONING = "default/ManualProvisioning!1.0";

    private final BPELProvider provider = new BPELProvider();

    /**
     * Puts both values into the XML as they are, so they must hold no markup characters.
     */
    private String provision(String requestID, String account) throws IAMWorkflowException {
        return provider.initiate("<ProvisioningRequest><RequestID>" + requestID + "</RequestID><Account>" + account
                + "</Account></ProvisioningRequest>", PROVISIONING, "ProvisioningService", "provision", "payload");
    }

    @Test
    void updatesTheTaskAsTheUser() throws Exception {
        initiate("1400");
        // jdoe is the assignee of the first step, so the update goes through and the step ends
        // Completed with outcome REJECT.
        provider.updateTask("1400", "jdoe", "REJECT");
        ApprovalTask task = service().getApprovalTasks("1400", false)[0];
        assertEquals("Completed", task.getState());
        assertEquals("REJECT", task.getOutCome());
    }

    @Test
    void refusesAnUpdateByAUserTheTaskIsNotAssignedTo() throws Exception {
        initiate("1410");
        // rjones is the requester, not the assignee, so the update is refused and the task stays
        // ASSIGNED.
        assertThrows(IAMWorkflowException.class, () -> provider.updateTask("1410", "rjones", "APPROVE"));
        assertEquals(List.of("ASSIGNED"), states("1410"));
    }

    @Test
    void authorizesManualTasksByPayloadAndGroup() throws Exception {
        provision("1500", "ljames-ad");
        // The authorization check identifies the task by its task number, not by the request ID.
        int number = tasks("1500").get(0).getSystemAttributes().getTaskNumber();
        // Passes even though the account is given as LJAMES-AD while the payload holds ljames-ad,
        // so the value match ignores case.
        assertTrue(provider.checkAuthzForManualSOATask(number, "ljames", List.of("Provisioners"),
                Map.of("RequestID", "1500", "Account", "LJAMES-AD")));
        // The right group with a wrong account value fails.
        assertFalse(provider.checkAuthzForManualSOATask(number, "ljames", List.of("Provisioners"),
                Map.of("Account", "other")));
        // A matching payload with a group the task is not assigned to also fails.
        assertFalse(provider.checkAuthzForManualSOATask(number, "ljames", List.of("Approvers"),
                Map.of("Account", "ljames-ad")));
        // A task number with no task gives false rather than an exception.
        assertFalse(provider.checkAuthzForManualSOATask(-1, "ljames", List.of("Provisioners"), Map.of()));
    }

    @Test
    void withdrawsTheTasksWhosePayloadMatches() throws Exception {
        provision("1600", "account-a");
        provision("1601", "account-b");
        // The blank key does not block the match: 1600's task is withdrawn on Account alone, while
        // 1601, with another account, stays ASSIGNED.
        provider.withdrawTasks("ManualProvisioningTask", true, Map.of("Account", "account-a", " ", "ignored"));
        assertEquals(List.of("WITHDRAWN"), states("1600"));
        assertEquals(List.of("ASSIGNED"), states("1601"));
    }

    @Test
    void reassignsTasksOfSeveralRequests() throws Exception {
        initiate("1700");
        initiate("1701");
        // In both requests step 0 keeps jdoe and step 1 becomes ljames.
        provider.reassignTasks(List.of("1700", "1701"), "ljames", "user");
        for (String requestID : List.of("1700", "1701")) {
            ApprovalTask[] steps = service().getApprovalTasks(requestID, true);
            assertEquals(List.of("jdoe", "ljames"), List.of(steps[0].getAssignee(), steps[1].getAssignee()));
        }
        // The assignee type is matched with case: user is accepted, while User is refused with
        // exactly this message.
        assertEquals("Invalid AssigneeType User",
                assertThrows(IAMWorkflowException.class,
                        () -> provider.reassignTasks(List.of("1700"), "jdoe", "User")).getMessage());
    }

    @Test
    void listsTheHumanTasksOfAComposite() throws Exception {
        // A composite with one human task yields that task's name.
        assertEquals("RoleApprovalTask", provider.getAllHumanTasksForComposite("default/RoleApproval!1.0"));
        assertEquals("IAM-2010043", causeCode(() -> provider.getAllHumanTasksForComposite("default/Missing!1.0")));
    }

    @Test
    void initiatesByCompositeServiceAndOperation() throws Exception {
        String conversationID = provision("1900", "account-c");
        // provision returns the conversation ID, which getStatus reports as running while the
        // manual task is ASSIGNED.
        assertEquals("running", provider.getStatus(conversationID));
        assertEquals(List.of("ASSIGNED"), states("1900"));
        // An operation the service does not offer, deprovision, fails with code IAM-2010002.
        assertEquals("IAM-2010002", code(() -> provider.initiate("<ProvisioningRequest/>", PROVISIONING,
                "ProvisioningService", "deprovision", "payload")));
    }
}
