/*
 * Tests the path from a finished workflow instance to its category's callback class, and a full
 * validation run of a definition. The callback is resolved through the stored instance, its
 * definition's category and that category's class, and the outcome reaches ApprovalCallback, whose
 * static map lets the test read it back. An unknown instance, an unloaded category and a missing
 * class each end in a CallbackFault with its own message. The validation tests check the
 * registered category and enabled flag, the stored instances and the task state that
 * BPELValidationProvider leaves, and that an interrupt ends its wait for a callback.
 */
package oracle.iam.platform.workflowservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.category.WorkflowCategory;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.platform.workflowservice.impl.WorkflowRepositoryImpl;
import oracle.iam.platform.workflowservice.validation.BPELValidationProvider;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;
import oracle.iam.platform.workflowservice.ws.wls.CallbackFault;
import oracle.iam.platform.workflowservice.ws.wls.CallbackService;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.jupiter.api.Test;

import requestengine.ApprovalCallback;

/**
 * The callback web service, reached by the engine or called directly, and the end-to-end
 * validation.
 */
class CallbackAndValidationTest extends WorkflowTestBase {

    /**
     * Writes a WorkflowInstance row in its own JTA transaction, so CallbackService can resolve the
     * instance with no composite running; writeChanges flushes inside the transaction, which
     * commits when execute returns.
     */
    private static void recordInstance(String instanceID, String definitionName) {
        Platform.getOIMTransactionManager().execute(new oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(org.springframework.transaction.TransactionStatus status) {
                UnitOfWork work = Platform.getToplinkSession().getActiveUnitOfWork();
                work.registerObject(new WorkflowInstance(instanceID, definitionName));
                work.writeChanges();
            }
        });
    }

    @Test
    void deliversTheOutcomeToTheCategoryCallback() throws Exception {
        String direct = initiate("2000");
        // The direct call runs the callback on this thread, so the outcome is already stored. A
        // zero timeout makes awaitOutcome check the map once without waiting.
        new CallbackService().callback(direct, "REJECT");
        assertEquals("REJECT", ApprovalCallback.awaitOutcome(direct, 0));

        String approved = initiate("2001");
        // Approving as jdoe finishes the instance, and the engine calls back through the web
        // service, possibly on another thread, so the test waits up to ten seconds.
        new BPELProvider().updateTask("2001", "jdoe", "APPROVE");
        assertEquals("APPROVE", ApprovalCallback.awaitOutcome(approved, 10000));
    }

    @Test
    void faultsForAnUnknownInstanceOrCategoryOrCallbackClass() throws Exception {
        assertTrue(assertThrows(CallbackFault.class, () -> new CallbackService().callback("no-such-instance", "APPROVE"))
                .getMessage().contains("No workflow instance with id no-such-instance"));

        // The category Unloaded was never loaded. Registering the definition and recording an
        // instance by hand lets the callback resolve the instance and then fault at the category
        // lookup.
        WorkflowDefinition unloaded = undeployed("UnloadedCategoryFlow");
        unloaded.setCategory("Unloaded");
        new WorkflowRepositoryImpl().registerWFDefinitionNoMapping(unloaded);
        recordInstance("instance-2100", "default/UnloadedCategoryFlow!1.0");
        assertTrue(assertThrows(CallbackFault.class, () -> new CallbackService().callback("instance-2100", "APPROVE"))
                .getMessage().contains("No workflow category Unloaded is loaded"));

        // The service looks up categories in this same map, so the entry added here is visible to
        // the callback; the finally block removes it so that other tests never see it.
        Map<String, WorkflowCategory> categories = service().getWFCategories();
        // Built by unmarshalling, since WorkflowCategory has getters but no setters.
        categories.put("MissingClass", (WorkflowCategory) JAXBContext.newInstance(WorkflowCategory.class)
                .createUnmarshaller().unmarshal(new StringReader("<workflowCategory><name>MissingClass</name>"
                        + "<callbackclass>requestengine.NoSuchCallback</callbackclass></workflowCategory>")));
        try {
            WorkflowDefinition missing = undeployed("MissingClassFlow");
            missing.setCategory("MissingClass");
            service().registerWFDefinitionNoMapping(missing);
            recordInstance("instance-2101", "default/MissingClassFlow!1.0");
            assertTrue(assertThrows(CallbackFault.class, () -> new CallbackService().callback("instance-2101", "APPROVE"))
                    .getMessage().contains("The callback class requestengine.NoSuchCallback was not found"));
        } finally {
            categories.remove("MissingClass");
        }
    }

    @Test
    void validatesADefinitionEndToEnd() throws Exception {
        // The name joins partition, composite and version, which is the form used below to look
        // the definition up.
        String name = "default/ValidationComposite!1.0";
        WorkflowDefinition definition = new WorkflowDefinition("ValidationComposite", "Approval", "BPEL",
                "RequestApprovalService", "default", "1.0", "payload", "process", "ValidationTask");

        // validate returns true for this deployed composite; the checks that follow cover what it
        // leaves behind.
        assertTrue(new BPELValidationProvider().validate(definition));

        // The definition was built with category Approval but ends registered under Validation and
        // disabled.
        assertEquals("Validation", service().getRegisteredWFDefinition(name).getCategory());
        assertFalse(service().getRegisteredWFDefinition(name).isEnabled());
        // No WorkflowInstance row remains for the definition after validation.
        assertEquals(0, Platform.getToplinkSession().readAllObjects(WorkflowInstance.class,
                new ExpressionBuilder().get("definitionName").equal(name)).size());
        // The task listed under request 20020 ends COMPLETED.
        assertEquals("COMPLETED", tasks("20020").get(0).getSystemAttributes().getState());

        // An undeployed composite makes validate throw with code IAM-2010002, and its registration
        // is still left disabled.
        assertEquals("IAM-2010002", code(() -> new BPELValidationProvider().validate(undeployed("UndeployedValidation"))));
        assertFalse(service().getRegisteredWFDefinition("default/UndeployedValidation!1.0").isEnabled());
    }

    @Test
    void stopsWaitingForTheCallbackWhenInterrupted() throws Exception {
        // The provisioning composite calls back no one, so only the interrupt ends the wait.
        Thread validating = Thread.currentThread();
        // Polls every 10 ms until the provisioning task has an outcome, then interrupts the test
        // thread, which by then is waiting in validate for a callback that never comes.
        Thread interrupter = new Thread(() -> {
            try {
                while (tasks("20020").stream().noneMatch(task -> task.getTaskDefinitionId()
                        .startsWith("default/ManualProvisioning!1.0/") && task.getSystemAttributes().getOutcome() != null)) {
                    Thread.sleep(10);
                }
                validating.interrupt();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread, so one still polling, for example after a failed assertion, does not
        // keep the JVM alive.
        interrupter.setDaemon(true);
        interrupter.start();
        // When interrupted, validate returns false instead of throwing.
        assertFalse(new BPELValidationProvider().validate(new WorkflowDefinition("ManualProvisioning", "Validation",
                "BPEL", "ProvisioningService", "default", "1.0", "payload", "provision", "")));
        // Thread.interrupted both reads and clears the flag: it asserts that validate kept the
        // interrupt status and leaves no interrupt behind for later tests.
        assertTrue(Thread.interrupted());
    }
}
