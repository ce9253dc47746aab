/*
 * Exercises each operation of the workflow service as the platform hands it out, then checks the
 * effects by reading the engine directly through CLIENT and the helpers in WorkflowTestBase. Those
 * reads cover payload mappings, task display info, task views and the states of tasks found by
 * request id. Registration tests cover the mapped path, the unmapped path and the by-DN path,
 * along with how a stored name is built from partition, name and version. Instance tests start
 * requests against REQUEST_APPROVAL and then query, cancel, withdraw, close or approve them.
 */
package oracle.iam.platform.workflowservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.bpel.services.workflow.query.model.ClauseType;
import oracle.bpel.services.workflow.runtimeconfig.IRuntimeConfigService;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingType;
import oracle.bpel.services.workflow.user.model.UserViewDetail;
import oracle.bpel.services.workflow.user.model.ViewSummaryType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.category.WorkflowCategory;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.platform.workflowservice.impl.TaskViewUtil;
import oracle.iam.platform.workflowservice.impl.WorkflowRepositoryImpl;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;
import oracle.soa.management.facade.Composite;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of the workflow service, through Platform.getService.
 */
class WorkflowServiceTest extends WorkflowTestBase {

    /**
     * A REMOTE client with no connection properties. It reaches the same engine the service uses,
     * so the tests can see what registration and task calls changed there.
     */
    private static final IWorkflowServiceClient CLIENT =
            WorkflowServiceClientFactory.getWorkflowServiceClient("REMOTE", null, null);

    /**
     * Lists the payload mappings the engine holds for one task id, written as
     * partition/Composite!version/TaskName, using an administrator context.
     */
    private static List<PayloadMappingType> mappings(String taskID) throws Exception {
        return CLIENT.getRuntimeConfigService().getWorkflowPayloadMappings(admin(), taskID).getPayloadMapping();
    }

    @Test
    void loadsTheShippedCategoriesOnly() {
        Map<String, WorkflowCategory> categories = service().getWFCategories();
        // Exactly these two categories are expected, each with its callback class.
        assertEquals(Set.of("Approval", "Validation"), categories.keySet());
        assertEquals("requestengine.ApprovalCallback", categories.get("Approval").getCallbackclass());
        assertEquals("oracle.iam.platform.workflowservice.validation.BPELValidationProvider",
                categories.get("Validation").getCallbackclass());
    }

    @Test
    void registersADefinitionWithItsMappingDisplayDetailsAndView() throws Exception {
        String task = "default/RoleApproval!1.0/RoleApprovalTask";
        String namespace = "http://xmlns.example.com/RoleApproval/RoleApprovalTask";
        // The stored name becomes default/RoleApproval!1.0, built from the partition, the name and
        // the version, which is why the lookup below uses that form.
        service().registerWorkFlowDefinition(new WorkflowDefinition("RoleApproval", "Approval", "BPEL",
                "RequestApprovalService", "default", "1.0", "payload", "process", "RoleApprovalTask"));

        WorkflowDefinition stored = service().getWorkflowDefinition("default/RoleApproval!1.0");
        assertTrue(stored.isEnabled());
        // Mapped registration records the composite's deployment time as the last registration
        // time, whereas the unmapped path in registersWithoutMapping leaves it null.
        assertEquals("2026-11-03T10:00:00", stored.getLastRegistrationTime());
        // Six payload attributes are mapped for the task, the same count checked after the by-DN
        // registration and after re-enabling.
        assertEquals(Set.of("RequestID", "RequestModel", "Requester", "RequesterDisplayName",
                "BeneficiaryDisplayName", "RequestTarget"), mappings(task).stream()
                .map(PayloadMappingType::getPayloadAttribute).collect(Collectors.toSet()));

        IWorkflowContext admin = admin();
        IRuntimeConfigService config = CLIENT.getRuntimeConfigService();
        assertTrue(config.getTaskDisplayInfo(admin, namespace, "1.0", "default", "worklist").get(0).getUri()
                .contains("ApprovalTask_TaskFlow"));
        // The first standard view is expected to be the pending-approvals view. Its first clause
        // lists the task namespaces it shows, and it must include the new task's namespace but not
        // the certification one.
        ViewSummaryType summary = CLIENT.getUserMetadataService().getStandardTaskViewList(admin).getView().get(0);
        UserViewDetail view = CLIENT.getUserMetadataService().getUserTaskViewDetails(admin, summary.getId());
        assertEquals("PENDING_APPROVALS_VIEW", view.getName());
        ClauseType namespaces = view.getViewPredicate().getPredicate().getClause().get(0);
        assertTrue(namespaces.getValueList().getValue().contains(namespace));
        assertFalse(namespaces.getValueList().getValue()
                .contains("http://xmlns.oracle.com/mywork/CertificationAssignment/CertificationTask"));

        // A view made before the composite was deployed gains its namespace and keeps its state condition.
        namespaces.getValueList().getValue().remove(namespace);
        // The view is saved without the namespace, then updateViewDetails runs on the stored
        // definition. That call must add the namespace back without dropping the clause that
        // filters on state ASSIGNED.
        CLIENT.getUserMetadataService().updateUserTaskView(admin, view);
        TaskViewUtil.updateViewDetails(stored);
        List<ClauseType> clauses = CLIENT.getUserMetadataService().getUserTaskViewDetails(admin, summary.getId())
                .getViewPredicate().getPredicate().getClause();
        assertTrue(clauses.get(0).getValueList().getValue().contains(namespace));
        assertTrue(clauses.stream().anyMatch(clause -> "state".equals(clause.getColumn().getColumnName())
                && "ASSIGNED".equals(clause.getValue())));
    }

    @Test
    void registersWithoutMapping() throws Exception {
        // An undeployed composite can still be registered when no mapping is asked for, and the
        // task name is kept even though the engine has no metadata for it.
        WorkflowDefinition definition = undeployed("NoMappingFlow");
        definition.setListOfTasks("TaskWithoutMetadata");
        service().registerWFDefinitionNoMapping(definition);

        WorkflowDefinition stored = service().getRegisteredWFDefinition("default/NoMappingFlow!1.0");
        assertTrue(stored.isEnabled());
        assertEquals("TaskWithoutMetadata", stored.getListOfTasks());
        assertNull(stored.getLastRegistrationTime());
    }

    @Test
    void registersADeployedCompositeByItsDN() throws Exception {
        // Only the DN is given; the category, provider, service, operation, payload id, task list
        // and time are all filled in from the deployed composite.
        service().registerWorkFlowDefinition("default/AccountApproval!1.0");

        WorkflowDefinition stored = service().getWorkflowDefinition("default/AccountApproval!1.0");
        assertEquals(Arrays.asList("Approval", "BPEL", "RequestApprovalService", "process", "payload",
                "AccountApprovalTask", "2026-11-03T10:10:00"), Arrays.asList(stored.getCategory(),
                stored.getProviderType(), stored.getServiceName(), stored.getOperationID(), stored.getPayLoadID(),
                stored.getListOfTasks(), stored.getLastRegistrationTime()));
        assertEquals(6, mappings("default/AccountApproval!1.0/AccountApprovalTask").size());
    }

    @Test
    void disablesAndEnablesWithRemapping() throws Exception {
        String name = "default/EntitlementApproval!1.0";
        String task = name + "/EntitlementApprovalTask";
        service().registerWorkFlowDefinition(new WorkflowDefinition("EntitlementApproval", "Approval", "BPEL",
                "RequestApprovalService", "default", "1.0", "payload", "process", "EntitlementApprovalTask"));

        assertTrue(service().disableWorkflowDefinition(name));
        assertFalse(names(service().getAllWorkflowDefinitions()).contains(name));
        assertTrue(names(service().getAllDisabledWorkflows()).contains(name));
        // The mappings are deleted directly in the engine, so the six found after enabling show
        // that enabling maps the tasks again.
        for (PayloadMappingType mapping : mappings(task)) {
            CLIENT.getRuntimeConfigService().deletePayloadMapping(admin(), mapping);
        }

        service().enableWorkFlowDefinition(name);
        assertTrue(service().getWorkflowDefinition(name).isEnabled());
        assertEquals(6, mappings(task).size());
    }

    @Test
    void looksUpDefinitions() throws Exception {
        service().registerWFDefinitionNoMapping(undeployed("LookupOne"));
        service().registerWFDefinitionNoMapping(undeployed("LookupTwo"));
        service().disableWorkflowDefinition("default/LookupTwo!1.0");

        // getWorkflowDefinition finds only enabled definitions, while the category-only lookup
        // below also returns the disabled LookupTwo.
        assertEquals("default/LookupOne!1.0", service().getWorkflowDefinition("default/LookupOne!1.0").getName());
        assertEquals("IAM-2010006", code(() -> service().getWorkflowDefinition("default/LookupTwo!1.0")));
        assertTrue(names(service().getWorkflowDefinitions("Approval"))
                .containsAll(List.of("default/LookupOne!1.0", "default/LookupTwo!1.0")));
        // The pattern *lookup* matches the Lookup names regardless of case, yet only the enabled
        // LookupOne comes back. A category with no match gives an empty list rather than null.
        assertEquals(List.of("default/LookupOne!1.0"), names(service().getWorkflowDefinitions("Approval", "*lookup*")));
        assertEquals(List.of(), service().getWorkflowDefinitions("Validation", "*lookup*"));
        List<String> enabled = names(service().getAllWorkflowDefinitions());
        assertTrue(enabled.contains("default/LookupOne!1.0") && !enabled.contains("default/LookupTwo!1.0"));
        // getAllRegisteredWorkflows and getRegisteredWFDefinition include disabled definitions,
        // and the disabled list holds only those.
        assertTrue(names(service().getAllRegisteredWorkflows())
                .containsAll(List.of("default/LookupOne!1.0", "default/LookupTwo!1.0")));
        assertFalse(service().getRegisteredWFDefinition("default/LookupTwo!1.0").isEnabled());
        List<String> disabled = names(service().getAllDisabledWorkflows());
        assertTrue(disabled.contains("default/LookupTwo!1.0") && !disabled.contains("default/LookupOne!1.0"));
    }

    @Test
    void initiatesAndRecordsTheInstanceRemappingAfterARedeploy() throws Exception {
        initiate("7000");
        // The stored registration time is pushed back to an older value, and the next initiate
        // restores the composite's time, as checked below.
        new WorkflowRepositoryImpl().updateWorkflowMapping(REQUEST_APPROVAL, "2020-01-01T00:00:00");
        assertEquals("2020-01-01T00:00:00", service().getWorkflowDefinition(REQUEST_APPROVAL).getLastRegistrationTime());

        String instanceID = initiate("7001");

        assertEquals("2026-11-02T09:15:00", service().getWorkflowDefinition(REQUEST_APPROVAL).getLastRegistrationTime());
        // initiate persists a WorkflowInstance row under the returned id, naming the definition it
        // was started from.
        Vector<?> rows = Platform.getToplinkSession().readAllObjects(WorkflowInstance.class,
                new ExpressionBuilder().get("instanceID").equal(instanceID));
        assertEquals(REQUEST_APPROVAL, ((WorkflowInstance) rows.get(0)).getDefinitionName());
        // The literal $1 in the payload's request namespace reaches the task with the composite
        // name RequestApprovalProc in its place.
        assertEquals("http://xmlns.example.com/RequestApprovalProc/Request",
                tasks("7001").get(0).getPayloadAsElement().getNamespaceURI());
        assertEquals(List.of("ASSIGNED"), states("7001"));
    }

    @Test
    void reportsStateAndStatusAndCancels() throws Exception {
        String instanceID = initiate("8000");
        // A running instance reports state 0 and status running; after cancel it reports 2 and
        // aborted, and its task is withdrawn.
        assertEquals("0", service().getState(instanceID));
        assertEquals("running", service().getStatus(instanceID));

        service().cancel(instanceID);

        assertEquals("2", service().getState(instanceID));
        assertEquals("aborted", service().getStatus(instanceID));
        assertEquals(List.of("WITHDRAWN"), states("8000"));
    }

    @Test
    void withdrawsAndClosesRequests() throws Exception {
        initiate("9000");
        initiate("9001");
        initiate("9002");
        // 9002 is withdrawn with no subject set and the other two as rjones; close leaves the task
        // WITHDRAWN, just as withdraw does.
        service().withdraw("9002");
        as("rjones", () -> {
            service().withdraw("9000");
            service().close("9001");
            return null;
        });
        assertEquals(List.of("WITHDRAWN"), states("9000"));
        assertEquals(List.of("WITHDRAWN"), states("9001"));
        assertEquals(List.of("WITHDRAWN"), states("9002"));
    }

    @Test
    void listsApprovalTasks() throws Exception {
        // Initiating the same request id twice gives two tasks for it, and the second one is
        // checked field by field.
        initiate("1000");
        initiate("1000");
        ApprovalTask[] pending = service().getApprovalTasks("1000", true);
        assertEquals(2, pending.length);
        assertEquals(Arrays.asList("Approve request 1000", REQUEST_APPROVAL + "/ApprovalTask", "User", "jdoe",
                "Assigned"), Arrays.asList(pending[1].getTaskName(), pending[1].getTaskID(),
                pending[1].getAssigneeType(), pending[1].getAssignee(), pending[1].getState()));
        assertTrue(pending[1].getAssignedDate() != null);

        // jdoe approves one task through the provider. After that, the three-argument query
        // returns one task and the other query returns both, the first of them completed with
        // outcome APPROVE.
        new BPELProvider().updateTask("1000", "jdoe", "APPROVE");

        assertEquals(1, service().getApprovalTasks("1000", true, true).length);
        ApprovalTask[] all = service().getApprovalTasks("1000", false, false);
        assertEquals(2, all.length);
        assertEquals(Arrays.asList("Completed", "APPROVE"), Arrays.asList(all[0].getState(), all[0].getOutCome()));
    }

    @Test
    void tellsWhetherTheLoggedInUserMaySeeTheTask() throws Exception {
        initiate("1100");
        // With the flag true, jdoe and msmith see the new task; rjones with the flag false and a
        // call with no subject do not. After reassignment to rjones, jdoe sees it only with the
        // flag false.
        assertTrue(as("jdoe", () -> service().isApprovalTaskAssigned("1100", true)));
        assertTrue(as("msmith", () -> service().isApprovalTaskAssigned("1100", true)));
        assertFalse(as("rjones", () -> service().isApprovalTaskAssigned("1100", false)));
        assertFalse(service().isApprovalTaskAssigned("1100", false));

        new BPELProvider().reassignTasks(List.of("1100"), "rjones", "user");
        assertFalse(as("jdoe", () -> service().isApprovalTaskAssigned("1100", true)));
        assertTrue(as("jdoe", () -> service().isApprovalTaskAssigned("1100", false)));
    }

    @Test
    void listsComposites() throws Exception {
        // Eight composites are deployed. Filtering on property type gives the five approval ones
        // in this order, and ManualProvisioning comes first among the provisioning ones.
        assertEquals(8, service().getAllSOAComposites().size());
        assertEquals(List.of("default/RequestApprovalProc!1.0", "default/RoleApproval!1.0",
                "default/EntitlementApproval!1.0", "default/AccountApproval!1.0", "default/ManagerApproval!1.0"),
                service().getAllSOACompositesByType("type", "approval").stream()
                        .map(composite -> composite.getCompositeDN().getStringDN()).collect(Collectors.toList()));
        List<Composite> provisioning = service().getAllSOACompositesByType("type", "provisioning");
        assertEquals("default/ManualProvisioning!1.0", provisioning.get(0).getCompositeDN().getStringDN());
    }

    @Test
    void givesTaskTitles() throws Exception {
        initiate("1300");
        initiate("1301");
        // Titles come back keyed by request id, and a request with no task gives null rather than
        // an exception.
        assertEquals(Map.of("1300", "Approve request 1300", "1301", "Approve request 1301"),
                service().getTaskTitles(List.of("1300", "1301")));
        assertEquals("Approve request 1301", service().getTaskTitle("1301"));
        assertNull(service().getTaskTitle("1399"));
    }
}
