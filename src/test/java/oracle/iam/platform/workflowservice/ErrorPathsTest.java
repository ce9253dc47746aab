/*
 * Checks that the workflow service refuses bad input with specific IAMWorkflowException codes. The
 * code is read off the thrown exception, or off its cause when the failure is wrapped. Two tests
 * go below the service: one shows the transaction manager undoing writes that were already
 * flushed, and one shows the logger's resource bundle turning a code into text.
 */
package oracle.iam.platform.workflowservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.TransactionStatus;

/**
 * The rules and error paths the jobs rest on.
 */
class ErrorPathsTest extends WorkflowTestBase {

    @Test
    void refusesDuplicateNamesAndUnknownCategories() throws Exception {
        // The first registration succeeds, so the next two calls fail only because the name is
        // taken, and both register methods report the same code.
        service().registerWFDefinitionNoMapping(undeployed("DuplicateFlow"));
        assertEquals("IAM-2010031", code(() -> service().registerWFDefinitionNoMapping(undeployed("DuplicateFlow"))));
        assertEquals("IAM-2010031", code(() -> service().registerWorkFlowDefinition(undeployed("DuplicateFlow"))));
        WorkflowDefinition unknown = undeployed("UnknownCategoryFlow");
        // Only Approval and Validation are loaded as categories, so both register methods refuse
        // Unknown with the same code.
        unknown.setCategory("Unknown");
        assertEquals("IAM-2010008", code(() -> service().registerWorkFlowDefinition(unknown)));
        assertEquals("IAM-2010008", code(() -> service().registerWFDefinitionNoMapping(unknown)));
    }

    @Test
    void refusesBlankMalformedAndUndeployedNames() {
        // A blank name and a null name give the same code, so a whitespace-only name counts as
        // missing.
        assertEquals("IAM-2010039", code(() -> service().registerWorkFlowDefinition("  ")));
        assertEquals("IAM-2010039", code(() -> service().registerWorkFlowDefinition((String) null)));
        // A name with no !version part gets its own code, distinct from the blank case.
        assertEquals("IAM-2010040", code(() -> service().registerWorkFlowDefinition("default/NoRevision")));
        // Here the code sits on the cause, not on the thrown exception, because naming a composite
        // that is not deployed fails inside the call and is wrapped.
        assertEquals("IAM-2010043", causeCode(() -> service().registerWorkFlowDefinition("default/Undeployed!1.0")));
    }

    @Test
    void refusesTasksWithoutMetadata() {
        WorkflowDefinition definition = undeployed("UnmappedFlow");
        // Naming a task that has no metadata makes mapped registration fail, and the lookup after
        // it shows that nothing was stored.
        definition.setListOfTasks("ApprovalTask");
        assertEquals("IAM-2010023", code(() -> service().registerWorkFlowDefinition(definition)));
        assertEquals("IAM-2010006", code(() -> service().getRegisteredWFDefinition("default/UnmappedFlow!1.0")));
    }

    @Test
    void refusesInstancesOfADisabledDefinition() throws Exception {
        String name = "default/ManagerApproval!1.0";
        String instanceID = service().initiate(name, payload("3000"));
        // The instance is started before the disable, so the later refusals of getState, getStatus
        // and cancel show that existing instances are blocked too, not just new ones.
        service().disableWorkflowDefinition(name);

        assertEquals("IAM-2010030", code(() -> service().initiate(name, payload("3001"))));
        assertEquals("IAM-2010030", code(() -> service().getState(instanceID)));
        assertEquals("IAM-2010030", code(() -> service().getStatus(instanceID)));
        assertEquals("IAM-2010030", code(() -> service().cancel(instanceID)));
    }

    @Test
    void refusesUnknownInstances() {
        assertEquals("IAM-2010013", code(() -> service().getState("no-such-instance")));
        assertEquals("IAM-2010013", code(() -> service().cancel("no-such-instance")));
        // When the provider is called directly, the unknown-instance code arrives as the cause of
        // the thrown exception.
        assertEquals("IAM-2010013", causeCode(() -> new BPELProvider().getStatus("no-such-instance")));
    }

    @Test
    void refusesEnablingAnEnabledAndDisablingADisabledDefinition() throws Exception {
        service().registerWFDefinitionNoMapping(undeployed("ToggleFlow"));
        // registerWFDefinitionNoMapping leaves the definition enabled, so enabling it again is
        // refused. A second disable is refused too, and either toggle on a name that was never
        // registered gives the not-found code.
        assertEquals("IAM-2010035", code(() -> service().enableWorkFlowDefinition("default/ToggleFlow!1.0")));
        service().disableWorkflowDefinition("default/ToggleFlow!1.0");
        assertEquals("IAM-2010036", code(() -> service().disableWorkflowDefinition("default/ToggleFlow!1.0")));
        assertEquals("IAM-2010006", code(() -> service().disableWorkflowDefinition("default/NeverRegistered!1.0")));
        assertEquals("IAM-2010006", code(() -> service().enableWorkFlowDefinition("default/NeverRegistered!1.0")));
    }

    @Test
    void withdrawingWithoutAKnownUserFails() throws Exception {
        initiate("3100");
        // A login the service does not know gets the same code as a disabled definition, and the
        // task stays ASSIGNED, so the failed withdraw changed nothing in the engine.
        assertEquals("IAM-2010030", as("stranger", () -> code(() -> service().withdraw("3100"))));
        assertEquals("ASSIGNED", states("3100").get(0));
    }

    @Test
    void rollsBackAFailingTransaction() {
        // The callback flushes a row with writeChanges and then throws a checked exception, which
        // execute surfaces as UndeclaredThrowableException. The read below finds no row, which
        // shows the flushed write was rolled back.
        assertThrows(UndeclaredThrowableException.class, () -> Platform.getOIMTransactionManager()
                .execute(new OIMTransactionCallbackWithoutResult() {
                    public void processWithoutResult(TransactionStatus status) throws Throwable {
                        UnitOfWork work = Platform.getToplinkSession().getActiveUnitOfWork();
                        work.registerObject(new WorkflowInstance("rolled-back", "default/Nothing!1.0"));
                        work.writeChanges();
                        throw new Exception("fails after writing");
                    }
                }));
        assertEquals(0, Platform.getToplinkSession().readAllObjects(WorkflowInstance.class,
                new ExpressionBuilder().get("instanceID").equal("rolled-back")).size());
    }

    @Test
    void logsMessageCodesAsTheirText() {
        // The message is a code and the parameter fills its placeholder, so formatMessage yields
        // the bundle's text with instance-42 in it.
        LogRecord record = new LogRecord(Level.SEVERE, "IAM-2010013");
        record.setParameters(new Object[] {"instance-42"});
        record.setResourceBundle(__.LOGGER.getResourceBundle());
        assertEquals("No workflow instance with id instance-42 was found.", new SimpleFormatter().formatMessage(record));
        // The bare number without the IAM- prefix resolves too; only the start of the text is
        // checked.
        record.setMessage("2010045");
        assertTrue(new SimpleFormatter().formatMessage(record).startsWith("Failed to update the human task details"));
    }
}
