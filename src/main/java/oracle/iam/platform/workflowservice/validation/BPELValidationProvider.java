/*
 * Checks a workflow definition end to end: it registers the definition, starts one instance with a
 * fixed request payload, approves that instance's assigned task through a remote workflow client,
 * then waits for completed() to be called back. validate() and completed() share state only
 * through WorkflowInstanceRegistry, keyed by instance ID: validate() writes "approved" and polls,
 * and completed() writes "completed". The wfCtx field is set by getBPELTasks() and then used and
 * destroyed in approveTask(), so those calls must run in that order. A failure after registration
 * removes what was already created before the error is rethrown.
 */
package oracle.iam.platform.workflowservice.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;

import oracle.bpel.services.workflow.StaleObjectException;
import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.client.IWorkflowServiceClientConstants;
import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.repos.Column;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.repos.TableConstants;
import oracle.bpel.services.workflow.task.ITaskService;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.config.BPELConfig;
import oracle.iam.platform.workflowservice.api.WorkflowCallback;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.impl.WorkflowRepositoryImpl;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class BPELValidationProvider implements WorkflowCallback {

    /**
     * Built when the object is constructed, so construction already needs the platform's BPEL
     * configuration. getBPELEnvironment() is read again later for the login credentials.
     */
    private IWorkflowServiceClient client = getWFSClient(getBPELEnvironment());
    /**
     * Login context from the last getBPELTasks() call. approveTask() uses it for the outcome
     * update and destroys it in its finally block.
     */
    private IWorkflowContext wfCtx = null;

    /**
     * Returns true only if completed() marks the instance within the polling window. A failure to
     * initiate or approve is rethrown as IAMWorkflowException after clean-up.
     */
    public boolean validate(final WorkflowDefinition workflow)
	    throws IAMWorkflowException {

	final ITaskService taskSvc = client.getTaskService();

	// The category is overwritten before registration, whatever the caller set.
	workflow.setCategory("Validation");

	System.out.println(" Validate Starting ");

	WorkflowRepositoryImpl definitionMgr = new WorkflowRepositoryImpl();
	definitionMgr.registerWorkFlowDefinition(workflow);

	System.out.println(" Definition registered  ");

	String compositeName = workflow.getName();
	String instanceID = null;

	try {

	    // If initiation fails, no instance exists yet, so only the definition is removed.
	    instanceID = initiateWF(workflow, compositeName);

	} catch (IAMWorkflowException e) {

	    definitionMgr.removeWorkflowDefinition(compositeName);
	    throw e;

	}

	System.out.println(" Workflow Initiated successfully  " + instanceID);

	try {
	    // Waits 100 ms after initiation before approveTask() queries for the task.
	    Thread.sleep(100);
	} catch (InterruptedException e1) {
	    e1.printStackTrace();
	    // The interrupt is restored after the clean-up, whose transactions it would break.
	    removeWorkflowInstance(instanceID);
	    definitionMgr.removeWorkflowDefinition(workflow.getName());
	    Thread.currentThread().interrupt();

	    throw new IAMWorkflowException();
	}
	System.out.println("    Before Approve task   ");

	WorkflowInstanceRegistry registry = WorkflowInstanceRegistry
		.getInstance();
	// The status is set to "approved" before the task is approved, so a callback that comes at
	// once is not overwritten. Only completed() moves it to "completed", which ends the loop.
	registry.setStatusForInstance(instanceID, "approved");

	try {

	    // Approves the first ASSIGNED task whose identification key is 20020, the RequestID sent
	    // in the validation payload. The task is found by that key, not by instanceID.
	    approveTask(taskSvc);

	} catch (IAMWorkflowException e) {

	    removeWorkflowInstance(instanceID);
	    definitionMgr.removeWorkflowDefinition(workflow.getName());
	    throw e;

	}

	System.out
		.println("   Task is approved successfully. Now the callback class will be called  ");

	int count = 1;
	boolean interrupted = false;

	// The status is tested first, so count is not advanced once the instance is completed. With
	// count starting at 1, the post-increment allows at most 14 one-second sleeps, about 14 s in
	// all. An interrupt ends the polling and is restored after the clean-up below.
	while (!registry.getStatusForInstance(instanceID).equals("completed")
		&& count++ < 15) {
	    try {
		Thread.sleep(1000);
		System.out.println("Sleeping for 1000 milliseconds");
	    } catch (InterruptedException ie) {
		ie.printStackTrace();
		interrupted = true;
		break;
	    }
	}
	// The status is read again because the loop can end by timeout, by interrupt or by completion,
	// and only completion counts as success.
	if (registry.getStatusForInstance(instanceID).equals("completed")) {
	    System.out
		    .println("****************************************************************");
	    System.out
		    .println("                   Validation was successful                    ");
	    System.out
		    .println("****************************************************************");
	    removeWorkflowInstance(instanceID);
	    definitionMgr.removeWorkflowDefinition(workflow.getName());
	    if (interrupted) {
		Thread.currentThread().interrupt();
	    }
	    return true;

	} else {
	    System.out
		    .println("****************************************************************");
	    System.out
		    .println("                   Validation failed                    ");
	    System.out
		    .println("****************************************************************");
	    removeWorkflowInstance(instanceID);
	    definitionMgr.removeWorkflowDefinition(workflow.getName());
	    if (interrupted) {
		Thread.currentThread().interrupt();
	    }
	}

	return false;

    }

    /**
     * Deletes the WorkflowInstance row for instanceID in a new transaction of its own, separate
     * from any transaction the caller has open.
     */
    private void removeWorkflowInstance(final String instanceID) throws IAMWorkflowException {

	OIMTransactionManager txManager = Platform.getOIMTransactionManager();
	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

	txManager.execute(new OIMTransactionCallbackWithoutResult() {

	    @Override
	    public void processWithoutResult(TransactionStatus txStatus) throws Throwable {

		Session session = Platform.getToplinkSession();
		Expression e = new ExpressionBuilder().get(
			"instanceID").equal(instanceID);
		UnitOfWork work = getUnitOfWork(session);
		// Reads through the session rather than the unit of work. Only the first matching row is
		// registered for deletion, even if several rows share the ID.
		Vector<WorkflowInstance> objects = session
			.readAllObjects(WorkflowInstance.class, e);

		// If no row matches, nothing is deleted.
		if (objects.size() > 0) {
		    work.deleteObject(objects.get(0));
		}

		// writeChanges() sends the delete within the transaction, and the transaction manager
		// finishes the commit.
		work.writeChanges();

	    }

	});

    }

    /**
     * Returns the session's active unit of work, or acquires a new one when none is active.
     */
    private static UnitOfWork getUnitOfWork(final Session session)

    {
	UnitOfWork work = session.getActiveUnitOfWork();
	if (work == null) {
	    work = session.acquireUnitOfWork();
	}
	return work;
    }

    /**
     * Sends APPROVE for the first task returned by getBPELTasks(). Any workflow error, including
     * finding no task at all, comes out as a new IAMWorkflowException that has no cause attached.
     */
    private void approveTask(ITaskService taskSvc) throws IAMWorkflowException {

	try {

	    List<Task> tasks = getBPELTasks("20020");

	    // No task found ends the approval with an error.
	    if (tasks.isEmpty()) {
		throw new IAMWorkflowException();
	    }
	    System.out.println(tasks.get(0));

	    // This loop only prints each task's attributes; it has no effect on which task is
	    // approved.
	    for (Task task : tasks) {
		System.out.println();

		System.out
			.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~``");
		System.out.print("usercomment: ");
		System.out.print(task.getUserComment());
		System.out.print("IdentificationKey: ");
		System.out.print(task.getIdentificationKey());
		System.out.print("IdentificationKey: ");
		System.out.print(task.getIdentificationKey());
		System.out.print(task.getSystemAttributes().getApprovers());
		System.out.print(task.getSystemAttributes().getOutcome());
		System.out.print(task.getSystemAttributes().getState());
		System.out.print(task.getSystemAttributes().getTaskNumber());
		System.out.println(task.getSystemAttributes().getTaskId());
		System.out
			.print("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~``");
		System.out.println();
	    }

	    String taskId = tasks.get(0).getSystemAttributes().getTaskId();

	    System.out.println(taskId);

	    taskSvc.updateTaskOutcome(wfCtx, taskId, "APPROVE");

	} catch (StaleObjectException e) {
	    e.printStackTrace();
	    throw new IAMWorkflowException();
	} catch (WorkflowException e) {
	    e.printStackTrace();
	    throw new IAMWorkflowException();
	} catch (IAMWorkflowException e) {
	    e.printStackTrace();
	    throw new IAMWorkflowException();
	} finally {
	    // The login context is destroyed on every path through the try. If destroying it fails,
	    // that exception replaces any exception thrown above.
	    try {
		client.getTaskQueryService().destroyWorkflowContext(wfCtx);
	    } catch (WorkflowException WFE) {
		throw new IAMWorkflowException(WFE);
	    }
	}
    }

    /**
     * Starts the composite by name through the platform WorkflowService with the fixed payload and
     * returns the new instance ID. Errors are printed and rethrown unchanged.
     */
    private String initiateWF(WorkflowDefinition workflow,
	    String compositeName) throws IAMWorkflowException {

	try {
	    WorkflowService service = (WorkflowService) Platform
		    .getService(WorkflowService.class);
	    String instanceID = service.initiate(workflow.getName(),
		    getValidationPayload());
	    return instanceID;
	} catch (IAMWorkflowException e) {
	    e.printStackTrace();
	    throw e;
	}
    }

    /**
     * Logs in with the principal and credentials from the BPEL configuration and stores the
     * context in wfCtx for the caller to use and destroy. It then queries tasks across all
     * assignment filters with the predicate built below.
     */
    private List<Task> getBPELTasks(String identificationKey)
	    throws IAMWorkflowException {

	Map<String, String> bpelEnv = getBPELEnvironment();

	ITaskQueryService querySvc = client.getTaskQueryService();
	String username = bpelEnv
		.get("java.naming.security.principal");
	String password = bpelEnv
		.get("java.naming.security.credentials");

	Predicate reqPredicate = null;
	try {
	    wfCtx = querySvc.authenticate(username, password.toCharArray(),
		    "jazn.com");
	    // identification key equals the given key AND state equals ASSIGNED
	    reqPredicate = new Predicate(
		    TableConstants.WFTASK_IDENTIFICATIONKEY_COLUMN,
		    0, identificationKey);
	    reqPredicate.addClause(7, Column
		    .getColumn("state"), 0, "ASSIGNED");
	} catch (WorkflowException e) {
	    throw new IAMWorkflowException(e);
	}

	// Columns requested for each returned task; approveTask() reads the task ID of the first one.
	List queryColumns = new ArrayList();
	queryColumns.add("TASKID");
	queryColumns.add("TASKNUMBER");
	queryColumns.add("TITLE");
	queryColumns.add("OUTCOME");
	List<Task> tasks = null;
	try {
	    tasks = querySvc.queryTasks(wfCtx, queryColumns, null,
		    ITaskQueryService.AssignmentFilter.ALL, null, reqPredicate,
		    null, 0, 0);
	} catch (WorkflowException e) {
	    throw new IAMWorkflowException(e);
	}

	return tasks;
    }

    /**
     * Fixed request XML. Its RequestID is the same value as the key approveTask() searches for.
     */
    private String getValidationPayload() {

	String xml = "<client:RequestApprovalProcProcessRequest xmlns:client=\"http://xmlns.oracle.com/RequestTestApp/$1/RequestApprovalProc\"  xmlns:ns1=\"http://xmlns.oracle.com/request/RequestDetails\">\n"
		+ " <ns1:RequestID>20020</ns1:RequestID>\n"
		+ " <ns1:RequestModel>2</ns1:RequestModel>\n"
		+ " <ns1:Requester>3</ns1:Requester>\n"
		+ " <ns1:TaskPreview>task preview</ns1:TaskPreview>\n"
		+ " <ns1:Details> \n"
		+ " <ns1:DataElement>\n"
		+ " <ns1:Name>N1</ns1:Name>\n"
		+ " <ns1:Value>V1</ns1:Value>\n"
		+ " </ns1:DataElement>\n"
		+

		" </ns1:Details>\n"
		+ " </client:RequestApprovalProcProcessRequest>";

	return xml;

    }

    /**
     * Maps the JNDI-style environment entries onto the connection properties of a remote workflow
     * service client in dynamic mode. The keys read here are the string values of the Context
     * constants used in getBPELEnvironment().
     */
    private IWorkflowServiceClient getWFSClient(Map<String, String> bpelEnv) {
	HashMap<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> props = new HashMap<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String>();
	props.put(
		IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_PROVIDER_URL,
		bpelEnv.get("java.naming.provider.url"));
	props
		.put(
			IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_CREDENTIALS,
			bpelEnv
				.get("java.naming.security.credentials"));
	props
		.put(
			IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_PRINCIPAL,
			bpelEnv.get("java.naming.security.principal"));
	props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.MODE,
		"dynamic");

	IWorkflowServiceClient wfSvcClient = WorkflowServiceClientFactory
		.getWorkflowServiceClient(
			"REMOTE",
			props, null);

	return wfSvcClient;

    }

    /**
     * Collects the factory, URL, user and password from the platform BPEL configuration. Hashtable
     * rejects null values, so a missing setting throws NullPointerException here, and therefore
     * during construction of this class.
     */
    private Hashtable<String, String> getBPELEnvironment() {
	Hashtable<String, String> configuredEnv = new Hashtable<String, String>();
	BPELConfig bpelConfig = Platform.getConfiguration().getBPELConfig();
	String providerUrl = bpelConfig.getRmiUrl();
	String initialFactory = bpelConfig.getFactory();
	String username = bpelConfig.getUserName();
	String password = bpelConfig.getPassword();

	configuredEnv.put(Context.INITIAL_CONTEXT_FACTORY, initialFactory);
	configuredEnv.put(Context.PROVIDER_URL, providerUrl);
	configuredEnv.put(Context.SECURITY_PRINCIPAL, username);
	configuredEnv.put(Context.SECURITY_CREDENTIALS, password);
	configuredEnv.put("dedicated.connection", "true");

	return configuredEnv;
    }

    /**
     * Called back by the workflow service when an instance ends. The outcome is ignored: any
     * completion of the given ID ends validate()'s wait.
     */
    @Override
    public void completed(String id, String outcome) {

	WorkflowInstanceRegistry registry = WorkflowInstanceRegistry
		.getInstance();
	registry.setStatusForInstance(id, "completed");

    }

}
