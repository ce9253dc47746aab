/*
 * Connects the platform's workflow calls to an SOA server in two ways. Composite instances are
 * started, queried and aborted through a Locator built from the shared BPEL environment map. Human
 * tasks are queried, withdrawn, reassigned and updated through the workflow service client. Most
 * public operations save the EJB run-as subject first and restore it in a finally block, where
 * they also close their locators or destroy their workflow contexts. Task operations authenticate
 * an admin context from the principal and credentials in the environment map, and some then act on
 * behalf of the logged-in user. Task state names become display labels through a static map that
 * setMappedTaskState fills lazily, and composite instances are found again by the conversation ID
 * that initiate generates and returns.
 */
package oracle.iam.platform.workflowservice.impl;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilder;

import oracle.bpel.services.workflow.StaleObjectException;
import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.query.model.TaskSequence;
import oracle.bpel.services.workflow.query.model.TaskSequenceRecord;
import oracle.bpel.services.workflow.repos.Column;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.repos.TableConstants;
import oracle.bpel.services.workflow.task.ITaskService;
import oracle.bpel.services.workflow.task.impl.TaskAssignee;
import oracle.bpel.services.workflow.task.model.IdentityType;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.task.model.TaskType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.NormalizedMessageImpl;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.api.WorkflowProvider;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Component;
import oracle.soa.management.facade.Composite;
import oracle.soa.management.facade.CompositeInstance;
import oracle.soa.management.facade.Locator;
import oracle.soa.management.facade.LocatorFactory;
import oracle.soa.management.facade.Property;
import oracle.soa.management.facade.Service;
import oracle.soa.management.util.ComponentFilter;
import oracle.soa.management.util.CompositeFilter;
import oracle.soa.management.util.CompositeInstanceFilter;
import oracle.soa.management.util.SOAUtil;

import org.eclipse.persistence.sessions.Session;
import org.w3c.dom.Document;

/**
 * Each instance holds its own workflow client, repository and Toplink session. The static bpelEnv
 * and taskState maps are shared by every instance in the class loader.
 */
public class BPELProvider
  implements WorkflowProvider
{
  private static final String PAYLOAD = "payload";
  private static final String REQUEST_OPERATION = "initiate";
  private static final String DEFAULT_PROVIDER_URL = "";
  private static final String DEFAULT_INITIAL_FACTORY = "";
  private static final String DEFAULT_USERNAME = "";
  private static final String DEFAULT_PASSWORD = "";
  /**
   * Taken from the platform when the provider is constructed.
   */
  private Session toplinkSession = Platform.getToplinkSession();
  /**
   * Used by redoMapping to read the latest registered definition and to record a new mapping after
   * a composite is redeployed.
   */
  private WorkflowRepositoryImpl definitionMgr = new WorkflowRepositoryImpl();
  /**
   * Loaded once when the class initialises. It supplies the JNDI properties for locators and the
   * principal and credentials used for admin authentication. The casts to Hashtable in cancel,
   * getState and getStatus require the returned map to be a Hashtable at runtime.
   */
  private static Map<String, String> bpelEnv = BPELEnvUtil.getBPELEnvironment();
  private static final String TASK_ID = "TASKID";
  private static final String IDENTIFICATION_KEY = "IDENTIFICATIONKEY";
  /**
   * Keys are workflow state names and values are display labels. The map stays empty until
   * setMappedTaskState first runs. getApprovalTask turns any state that is not a key into a null
   * label.
   */
  private static Map<String, String> taskState = new HashMap();
  /**
   * Built per instance from the static environment. It is the source of every task query service
   * and task service used below.
   */
  IWorkflowServiceClient client = BPELEnvUtil.getWFSClient(bpelEnv);

  /**
   * Aborts every composite instance whose conversation ID equals id. When none match,
   * getCompositeInstances throws. That exception, like any other, is caught by the broad catch,
   * logged and rethrown wrapped under key IAM-2010001.
   */
  public void cancel(String id)
    throws IAMWorkflowException
  {
    Locator locator = null;

    // The subject is saved before any remote call and restored in finally, so the caller gets its
    // own subject back even when locator creation or an abort fails.
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      locator = LocatorFactory.createLocator((Hashtable)bpelEnv);

      List<CompositeInstance> instances = getCompositeInstances(locator, id);

      for (CompositeInstance instance : instances)
        instance.abort();
    }
    catch (Exception e) {
      Serializable[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010001", params), e);
      params = new Serializable[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException("IAM-2010001", LRB.DEFAULT.getString("IAM-2010001", params), params, e);
    } finally {
      // locator is still null here when createLocator itself threw, so the null check keeps close
      // from being called on nothing.
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }
  }

  /**
   * Delegates to withdrawTasks with withdrawAsRequester true, so in effect it does exactly what
   * withdraw does.
   */
  public void close(String identificationKey)
    throws IAMWorkflowException
  {
    withdrawTasks(identificationKey, true);
  }

  /**
   * Withdraws the root tasks for the key as the requester.
   */
  public void withdraw(String identificationKey)
    throws IAMWorkflowException
  {
    withdrawTasks(identificationKey, true);
  }

  /**
   * Sets the outcome of the first task found for the key, acting as userId. The lookup asks for
   * pending and assigned tasks, so only tasks in state ASSIGNED are candidates. When none match,
   * the method returns without error and changes nothing. When several match, only the first in
   * the query's order is updated.
   */
  public void updateTask(String identificationKey, String userId, String outcome)
    throws IAMWorkflowException
  {
    ITaskQueryService querySvc = this.client.getTaskQueryService();

    IWorkflowContext adminWorkflowCtx = null;
    IWorkflowContext workflowContext = null;

    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try
    {
      // The admin context has to exist first, because authenticateOnBehalfOf derives the user
      // context from it.
      adminWorkflowCtx = getAdminWorkflowContext(querySvc);

      workflowContext = querySvc.authenticateOnBehalfOf(adminWorkflowCtx, userId);

      List taskList = getBPELTasksWithCtx(workflowContext, identificationKey, true, true);
      if ((taskList != null) && (taskList.size() > 0)) {
        Task task = (Task)taskList.get(0);

        updateTaskOutcome(workflowContext, task.getSystemAttributes().getTaskId(), outcome);
      }
    }
    catch (WorkflowException e) {
      Object[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010038", params), e);
      params = new Object[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException(LRB.DEFAULT.getString("IAM-2010038", params), e);
    }
    catch (StaleObjectException e)
    {
      Object[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010038", params), e);
      params = new Object[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException(LRB.DEFAULT.getString("IAM-2010038", params), e);
    } finally {
      // The user context is destroyed before the admin context. If either destroy fails, the new
      // IAMWorkflowException replaces any exception already leaving the try block, and the inner
      // finally still restores the subject.
      try {
        if (workflowContext != null) {
          querySvc.destroyWorkflowContext(workflowContext);
          __.LOGGER.log(Level.FINER, "Destroyed the Normal Context");
        }
        if (adminWorkflowCtx != null)
        {
          querySvc.destroyWorkflowContext(adminWorkflowCtx);
          __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
        }
      } catch (WorkflowException wfe) {
        __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
        throw new IAMWorkflowException(wfe);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * A thin wrapper over the task service. StaleObjectException passes through to the caller, which
   * wraps it.
   */
  private void updateTaskOutcome(IWorkflowContext ctx, String taskId, String outcome)
    throws StaleObjectException, WorkflowException
  {
    ITaskService taskSvc = this.client.getTaskService();
    taskSvc.updateTaskOutcome(ctx, taskId, outcome);
  }

  /**
   * Withdraws the root tasks among the pending tasks for the key. The lookup passes onlyPending
   * true and onlyAssigned false, so tasks are restricted by a state predicate built from ASSIGNED
   * and INFO_REQUESTED. With withdrawAsRequester false, or with no logged-in user, the admin
   * context does both the query and the withdrawals.
   */
  public void withdrawTasks(String identificationKey, boolean withdrawAsRequester)
    throws IAMWorkflowException
  {
    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

    // Fills the shared state labels on first use.
    setMappedTaskState();

    ITaskService taskSvc = this.client.getTaskService();
    ITaskQueryService querySvc = this.client.getTaskQueryService();

    IWorkflowContext adminWorkflowCtx = null;
    IWorkflowContext workflowContext = null;
    try {
      adminWorkflowCtx = getAdminWorkflowContext(querySvc);
      // Depending on the configured login ID attribute, this returns either the JAAS user or the
      // platform user, and it may be null.
      String loggedUser = getLoginIdAttrValueForLoggedInUser();

      // An on-behalf context is made only when asked to act as requester and a logged-in user is
      // known. Otherwise workflowContext stays null and the admin context is used.
      if ((loggedUser != null) && (withdrawAsRequester))
      {
        workflowContext = querySvc.authenticateOnBehalfOf(adminWorkflowCtx, loggedUser);
      }
      // The query uses the same context that later performs the withdrawals, so both steps run
      // with the same identity.
      List<Task> tasks = getBPELTasksWithCtx(workflowContext != null ? workflowContext : adminWorkflowCtx, identificationKey, true, false);

      for (Task task : tasks) {
        // A root task is one whose root task ID equals its own ID. For example, a child with ID B
        // and root A is skipped, while task A itself is withdrawn. Tasks with a null root ID are
        // skipped.
        if ((task.getSystemAttributes().getRootTaskId() != null) && (task.getSystemAttributes().getRootTaskId().equals(task.getSystemAttributes().getTaskId())))
        {
          if (workflowContext != null)
            taskSvc.withdrawTask(workflowContext, task.getSystemAttributes().getTaskId());
          else
            taskSvc.withdrawTask(adminWorkflowCtx, task.getSystemAttributes().getTaskId());
        }
      }
    } catch (WorkflowException e) {
      Serializable[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010038", params), e);
      params = new Serializable[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException("IAM-2010038", LRB.DEFAULT.getString("IAM-2010038", params), params, e);
    }
    catch (StaleObjectException e) {
      Serializable[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010038", params), e);
      params = new Serializable[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException("IAM-2010038", LRB.DEFAULT.getString("IAM-2010038", params), params, e);
    } finally {
      // The cleanup follows the same order and error handling as updateTask. Only contexts that
      // were actually created are destroyed.
      try {
        if (workflowContext != null) {
          querySvc.destroyWorkflowContext(workflowContext);
          __.LOGGER.log(Level.FINER, "Destroyed the Normal Context");
        }
        if (adminWorkflowCtx != null) {
          querySvc.destroyWorkflowContext(adminWorkflowCtx);
          __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
        }
      } catch (WorkflowException wfe) {
        __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
        throw new IAMWorkflowException(wfe);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * Reads the standard JNDI principal and credentials keys from bpelEnv. Callers own the returned
   * context and must destroy it in their own finally blocks.
   */
  private IWorkflowContext getAdminWorkflowContext(ITaskQueryService querySvc)
    throws WorkflowException
  {
    String username = bpelEnv.get("java.naming.security.principal");
    String password = bpelEnv.get("java.naming.security.credentials");

    return querySvc.authenticate(username, password, "jazn.com", null);
  }

  /**
   * Returns the numeric state of the last matching instance as a decimal string. For example, two
   * instances in states 1 and 3 yield "3". The list is never empty here, because
   * getCompositeInstances throws first, and that error is rewrapped under IAM-2010003.
   */
  public String getState(String id)
    throws IAMWorkflowException
  {
    String state = null;
    Locator locator = null;

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      locator = LocatorFactory.createLocator((Hashtable)bpelEnv);
      List<CompositeInstance> instances = getCompositeInstances(locator, id);

      for (CompositeInstance instance : instances)
        state = Integer.toString(instance.getState());
    }
    catch (Exception e) {
      e.printStackTrace();
      Serializable[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010003", params), e);
      params = new Serializable[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException("IAM-2010003", LRB.DEFAULT.getString("IAM-2010003", params), params, e);
    } finally {
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }

    return state;
  }

  /**
   * Like getState, but returns the status string of the last instance in the list, and failures
   * are wrapped under IAM-2010004.
   */
  public String getStatus(String id)
    throws IAMWorkflowException
  {
    String status = null;
    Locator locator = null;

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      locator = LocatorFactory.createLocator((Hashtable)bpelEnv);

      List<CompositeInstance> instances = getCompositeInstances(locator, id);

      for (CompositeInstance instance : instances)
        status = instance.getStatus();
    }
    catch (Exception e) {
      Serializable[] params = { e.getMessage() };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010004", params), e);
      params = new Serializable[] { e.getLocalizedMessage() };
      throw new IAMWorkflowException("IAM-2010004", LRB.DEFAULT.getString("IAM-2010004", params), params, e);
    } finally {
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }

    return status;
  }

  /**
   * Posts inputXML to the service and operation named by the definition and returns a freshly
   * generated conversation ID. getCompositeInstances filters instances by conversation ID, so this
   * returned value is the handle for later lookups.
   */
  public String initiate(String inputXML, WorkflowDefinition definition)
    throws IAMWorkflowException
  {
    String convID = null;
    Locator locator = null;

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try
    {
      // A fresh environment map is fetched here rather than reusing the static bpelEnv.
      Hashtable jndiProps = BPELEnvUtil.getBPELEnvironment();
      locator = LocatorFactory.createLocator(jndiProps);

      String compositeName = definition.getName();

      __.LOGGER.log(Level.FINE, "lookupComposite for compositeName: " + compositeName);

      Composite composite = lookupComposite(locator, compositeName);

      // Remapping happens only when the composite reports a deployment time that differs, ignoring
      // case, from the definition's last registration time. For example, a definition registered
      // at time T1 against a composite now reporting T2 triggers redoMapping before the post. A
      // null deployment time skips the check entirely.
      if ((composite.getDeploymentTime() != null) && (!composite.getDeploymentTime().equalsIgnoreCase(definition.getLastRegistrationTime())))
      {
        redoMapping(definition, composite);
      }

      Service service = composite.getService(definition.getServiceName());

      NormalizedMessage req = new NormalizedMessageImpl();

      // The input is turned into UTF-8 bytes before parsing, so the parser reads the same bytes
      // whatever the platform's default charset is. The parsed root element becomes the payload
      // part named by the definition.
      DocumentBuilder builder = SOAUtil.getDocumentBuilder(true);

      Document doc = builder.parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));

      req.getPayload().put(definition.getPayLoadID(), doc.getDocumentElement());

      // A random UUID per call, so two initiations of the same definition never share a
      // conversation ID.
      convID = UUID.randomUUID().toString();

      __.LOGGER.log(Level.FINE, "Generated Conversation ID: " + convID);

      req.getProperties().put("tracking.conversationId", convID);

      service.post(definition.getOperationID(), req);

      __.LOGGER.log(Level.FINE, "service.post completed with Conversation ID: " + convID);
      // The locator is closed and nulled on the success path so that the finally block does not
      // close it a second time.
      locator.close();
      locator = null;
      Object[] params = { definition.getName() };
      __.LOGGER.log(Level.INFO, "IAM-2010022", params);
    }
    catch (Exception e)
    {
      // When the exception has no message, the cause's message is used. When both are missing, the
      // message parameter is null. Every failure, including lookupComposite's own
      // IAMWorkflowException, ends up wrapped under IAM-2010002.
      String errMsg = null;
      String errLocMsg = null;
      if (e.getMessage() != null) {
        errMsg = e.getMessage();
        errLocMsg = e.getLocalizedMessage();
      } else if (e.getCause() != null) {
        errMsg = e.getCause().getMessage();
        errLocMsg = e.getCause().getLocalizedMessage();
      }

      Serializable[] params = { errMsg };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010002", params), e);
      params = new Serializable[] { errLocMsg };
      throw new IAMWorkflowException("IAM-2010002", LRB.DEFAULT.getString("IAM-2010002", params), params, e);
    } finally {
      if (locator != null)
        locator.close();
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }

    return convID;
  }

  /**
   * Turns a null lookup result into an IAMWorkflowException keyed IAM-2010043 that carries the
   * composite name. Callers that catch Exception wrap it again under their own key.
   */
  private Composite lookupComposite(Locator locator, String compositeName)
    throws Exception, IAMWorkflowException
  {
    Composite composite = locator.lookupComposite(compositeName);

    if (composite == null) {
      Serializable[] params = { compositeName };
      __.LOGGER.log(Level.SEVERE, "IAM-2010043", params);
      throw new IAMWorkflowException("IAM-2010043", LRB.DEFAULT.getString("IAM-2010043", params), params);
    }
    return composite;
  }

  /**
   * Same post sequence as the definition-based initiate, but the caller names the composite,
   * service, operation and payload part directly. No deployment-time check or remapping happens,
   * and the composite lookup result is used without the null check that lookupComposite performs.
   */
  public String initiate(String inputXML, String compositeID, String serviceName, String operationName, String payloadID)
    throws IAMWorkflowException
  {
    String convID = null;
    Locator locator = null;

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      Hashtable jndiProps = BPELEnvUtil.getBPELEnvironment();
      locator = LocatorFactory.createLocator(jndiProps);

      Composite composite = locator.lookupComposite(compositeID);

      Service service = composite.getService(serviceName);

      NormalizedMessage req = new NormalizedMessageImpl();

      DocumentBuilder builder = SOAUtil.getDocumentBuilder(true);

      Document doc = builder.parse(new ByteArrayInputStream(inputXML.getBytes("UTF-8")));
      req.getPayload().put(payloadID, doc.getDocumentElement());

      convID = UUID.randomUUID().toString();

      req.getProperties().put("tracking.conversationId", convID);

      service.post(operationName, req);
      // Closed and nulled here for the same reason as in the other initiate.
      locator.close();
      locator = null;
      Object[] params = { compositeID };
      __.LOGGER.log(Level.INFO, "IAM-2010022", params);
    }
    catch (Exception e)
    {
      String errMsg = null;
      String errLocMsg = null;
      if (e.getMessage() != null) {
        errMsg = e.getMessage();
        errLocMsg = e.getLocalizedMessage();
      } else if (e.getCause() != null) {
        errMsg = e.getCause().getMessage();
        errLocMsg = e.getCause().getLocalizedMessage();
      }
      Serializable[] params = { errMsg };
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010002", params), e);
      params = new Serializable[] { errLocMsg };
      throw new IAMWorkflowException("IAM-2010002", LRB.DEFAULT.getString("IAM-2010002", params), params, e);
    }
    finally {
      if (locator != null) {
        locator.close();
      }
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }

    return convID;
  }

  /**
   * Re-reads the latest stored definition under the class lock and checks the deployment time
   * again before remapping. When several threads see the same redeployment, the first one maps it
   * and updates the registration time, and the others find the times equal and skip. The
   * definition passed in by the caller, not the fresh clone, is the one remapped.
   */
  private void redoMapping(WorkflowDefinition workflowDefinition, Composite composite)
    throws Exception
  {
    __.LOGGER.log(Level.FINE, "redoMapping for composite: " + workflowDefinition.getName());

    // The lock is the runtime Class object, so it serialises remapping across all instances of
    // that class.
    synchronized (getClass()) {
      WorkflowDefinition latestWorkflowDefinition = this.definitionMgr.getWorkflowDefinitionClone(workflowDefinition.getName());
      if ((composite.getDeploymentTime() != null) && (!composite.getDeploymentTime().equalsIgnoreCase(latestWorkflowDefinition.getLastRegistrationTime())))
      {
        this.definitionMgr.mapWorkflow(workflowDefinition);

        this.definitionMgr.updateWorkflowMapping(workflowDefinition.getName(), composite.getDeploymentTime());
      }
    }
  }

  /**
   * Reports whether a task for the key is visible to the logged-in user. Counts are checked in
   * this order: tasks assigned to the user or their groups, then tasks of the user's reportees,
   * then, only when onlyPendingTask is false, tasks the user previously held. The first nonzero
   * count returns true. For example, a user holding no current task but one earlier approval gets
   * true only when onlyPendingTask is false.
   */
  public boolean isApprovalTaskAssigned(String identificationKey, boolean onlyPendingTask)
    throws IAMWorkflowException
  {
    ITaskQueryService querySvc = this.client.getTaskQueryService();
    String username = bpelEnv.get("java.naming.security.principal");
    String password = bpelEnv.get("java.naming.security.credentials");

    IWorkflowContext adminCtx = null;
    IWorkflowContext lCtx = null;

    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

    String loggedUser = "";
    try
    {
      // This uses the char-array overload of authenticate, unlike getAdminWorkflowContext.
      adminCtx = querySvc.authenticate(username, password.toCharArray(), "jazn.com");

      loggedUser = getLoginIdAttrValueForLoggedInUser();
      if (loggedUser != null)
        lCtx = querySvc.authenticateOnBehalfOf(adminCtx, loggedUser);
    }
    catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      // The subject is restored here because throwing from this catch skips the later try block
      // whose finally would otherwise restore it.
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      throw new IAMWorkflowException(e);
    }
    finally {
      // The admin context is destroyed as soon as the on-behalf context exists. All later counting
      // uses lCtx only.
      if (adminCtx != null) {
        __.LOGGER.log(Level.FINER, "Destroying the Admin Context as authentication is on behalf of " + loggedUser);
        try
        {
          querySvc.destroyWorkflowContext(adminCtx);
        } catch (WorkflowException e) {
          __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
          throw new IAMWorkflowException(e);
        }
        __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
      }
    }

    Predicate reqPredicate = null;
    try {
      // The predicate matches the key exactly. With onlyPendingTask, it is combined with a state
      // predicate built from INFO_REQUESTED and ASSIGNED.
      reqPredicate = new Predicate(TableConstants.WFTASK_IDENTIFICATIONKEY_COLUMN, 0, identificationKey);

      if (onlyPendingTask)
      {
        Predicate taskStatePredicate = new Predicate(TableConstants.WFTASK_STATE_COLUMN, 0, "INFO_REQUESTED");

        taskStatePredicate.addClause(8, Column.getColumn("state"), 0, "ASSIGNED");

        reqPredicate = new Predicate(reqPredicate, 7, taskStatePredicate);
      }
    }
    catch (WorkflowException we) {
      __.LOGGER.log(Level.SEVERE, we.getMessage(), we);
      // Restored here for the same reason as in the authentication catch above.
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      throw new IAMWorkflowException(we);
    }

    try
    {
      // With no logged-in user there is nobody the task can be assigned to.
      if (lCtx == null) {
        return false;
      }
      // Each count returns as soon as it is positive, so at most three count queries run.
      int count = querySvc.countTasks(lCtx, ITaskQueryService.AssignmentFilter.MY_AND_GROUP, null, reqPredicate);

      if (count > 0) {
        return true;
      }

      count = querySvc.countTasks(lCtx, ITaskQueryService.AssignmentFilter.REPORTEES, null, reqPredicate);

      if (count > 0) {
        return true;
      }

      // Pending-only checks stop after the current and reportee assignments.
      if (onlyPendingTask) {
        return false;
      }

      count = querySvc.countTasks(lCtx, ITaskQueryService.AssignmentFilter.PREVIOUS, null, reqPredicate);

      __.LOGGER.log(Level.FINE, "[identificationKey=" + identificationKey + "]Counting tasks previously assigned so the user can have view permission for his/her tasks.");

      if (count > 0) {
        return true;
      }

      return false;
    } catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    } finally {
      try {
        if (lCtx != null)
          querySvc.destroyWorkflowContext(lCtx);
      } catch (WorkflowException WFE) {
        __.LOGGER.log(Level.SEVERE, WFE.getMessage(), WFE);
        throw new IAMWorkflowException(WFE);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * The labels are filled before getApprovalTask reads them, so the state mapping works on the
   * very first call.
   */
  public ApprovalTask[] getApprovalTasks(String identificationKey, boolean onlyPendingTasks, boolean onlyAssignedTasks)
    throws IAMWorkflowException
  {
    setMappedTaskState();

    List tasks = getBPELTasks(identificationKey, onlyPendingTasks, onlyAssignedTasks);

    return getApprovalTask(tasks);
  }

  /**
   * For every task matching the key under the admin context, this fetches its task sequence of
   * approvers and current assignees. It then collects the TaskType of each direct child record
   * into one list. The result can therefore hold more entries than there are matching tasks, and
   * children are not walked recursively.
   */
  private List<TaskType> getBPELTasks(String identificationKey, boolean onlyPendingTasks, boolean onlyAssignedTasks)
    throws IAMWorkflowException
  {
    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

    ITaskQueryService querySvc = this.client.getTaskQueryService();

    IWorkflowContext adminCtx = null;
    try
    {
      String username = bpelEnv.get("java.naming.security.principal");
      String password = bpelEnv.get("java.naming.security.credentials");
      adminCtx = querySvc.authenticate(username, password, "jazn.com", null);

      List<Task> tasks = getBPELTasksWithCtx(adminCtx, identificationKey, onlyPendingTasks, onlyAssignedTasks);

      // These columns are requested for each sequence record. ASSIGNEES and ASSIGNEEGROUPS feed
      // the assignee fields that getApprovalTask sets.
      List cols = new ArrayList();
      cols.add("STATE");
      cols.add("ASSIGNEES");
      cols.add("TITLE");
      cols.add("ASSIGNEDDATE");
      cols.add("OUTCOME");
      cols.add("TASKDEFINITIONID");
      cols.add("ASSIGNEEGROUPS");

      List results = new ArrayList();
      for (Task task : tasks) {
        // The sequence type and builder context lists are rebuilt for each task, but their
        // contents are the same on every iteration.
        List sequenceTypes = new ArrayList();
        sequenceTypes.add(ITaskQueryService.TaskSequenceType.APPROVERS);
        sequenceTypes.add(ITaskQueryService.TaskSequenceType.CURRENT);
        List taskSequenceBuilderContext = new ArrayList();
        taskSequenceBuilderContext.add(ITaskQueryService.TaskSequenceBuilderContext.INCLUDE_SEQUENCE_FOR_SINGLE_CHILD);

        TaskSequence taskSequence = querySvc.getTaskSequence(adminCtx, task.getSystemAttributes().getTaskId(), cols, sequenceTypes, taskSequenceBuilderContext, false);

        List list = new ArrayList();
        // The children are copied into a new list before indexed access, so the loop never reads
        // the sequence's own list directly.
        list.addAll(taskSequence.getChildren());

        for (int j = 0; j < list.size(); j++)
        {
          TaskSequenceRecord seqRecord = (TaskSequenceRecord)list.get(j);

          TaskType taskType = seqRecord.getTask();

          results.add(taskType);
        }
      }

      return results;
    } catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    } finally {
      try {
        if (adminCtx != null)
          querySvc.destroyWorkflowContext(adminCtx);
      } catch (WorkflowException WFE) {
        __.LOGGER.log(Level.SEVERE, WFE.getMessage(), WFE);
        throw new IAMWorkflowException(WFE);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * Wraps the single key in a list so that fetchBPELTasks can build its key predicate over a list
   * of keys.
   */
  private List<Task> getBPELTasksWithCtx(IWorkflowContext ctx, String identificationKey, boolean onlyPendingTasks, boolean onlyAssignedTasks)
    throws IAMWorkflowException
  {
    List identificationKeys = new ArrayList();
    identificationKeys.add(identificationKey);

    return fetchBPELTasks(ctx, identificationKeys, onlyPendingTasks, onlyAssignedTasks);
  }

  /**
   * Queries tasks whose identification key is one of identificationKeys, with
   * AssignmentFilter.ALL. With both flags true, a state clause for ASSIGNED is added to the key
   * predicate. With only onlyPendingTasks true, an ASSIGNED and INFO_REQUESTED state predicate is
   * combined with it. With onlyPendingTasks false, only the key predicate is used, whatever
   * onlyAssignedTasks is.
   */
  private List<Task> fetchBPELTasks(IWorkflowContext ctx, List<String> identificationKeys, boolean onlyPendingTasks, boolean onlyAssignedTasks)
    throws IAMWorkflowException
  {
    Predicate reqPredicate = null;
    ITaskQueryService querySvc = this.client.getTaskQueryService();
    try
    {
      reqPredicate = new Predicate(TableConstants.WFTASK_IDENTIFICATIONKEY_COLUMN, 9, identificationKeys);

      if ((onlyPendingTasks) && (onlyAssignedTasks)) {
        reqPredicate.addClause(7, Column.getColumn("state"), 0, "ASSIGNED");
      }
      else if ((onlyPendingTasks) && (!onlyAssignedTasks))
      {
        Predicate predicate = new Predicate(Column.getColumn("state"), 0, "ASSIGNED");

        predicate.addClause(8, Column.getColumn("state"), 0, "INFO_REQUESTED");

        reqPredicate = new Predicate(reqPredicate, 7, predicate);
      }

    }
    catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    }

    // ROOTTASKID is needed for the root check in withdrawTasks, and TASKID is used by every
    // caller.
    List queryColumns = new ArrayList();
    queryColumns.add("TASKID");
    queryColumns.add("TASKNUMBER");
    queryColumns.add("TITLE");
    queryColumns.add("OUTCOME");
    queryColumns.add("STATE");
    queryColumns.add("ASSIGNEDDATE");
    queryColumns.add("ROOTTASKID");

    List tasks = null;
    try
    {
      tasks = querySvc.queryTasks(ctx, queryColumns, null, ITaskQueryService.AssignmentFilter.ALL, null, reqPredicate, null, 0, 0);
    }
    catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    }

    return tasks;
  }

  /**
   * Builds one ApprovalTask per TaskType, in list order, so the array length equals tasks.size().
   * The task ID field receives the task definition ID. The state field receives the display label
   * from taskState.
   */
  private ApprovalTask[] getApprovalTask(List<TaskType> tasks)
  {
    ApprovalTask[] appTasks = new ApprovalTask[tasks.size()];
    int cnt = 0;
    for (TaskType task : tasks)
    {
      appTasks[cnt] = new ApprovalTask();
      appTasks[cnt].setTaskName(task.getTitle());
      appTasks[cnt].setTaskID(task.getTaskDefinitionId());

      List assignedUsers = task.getSystemAttributes().getAssigneeUsers();

      // Only the first assignee is kept. When a task has both assignee users and assignee groups,
      // this user assignment is overwritten by the group block below. For example, user u1 and
      // group g1 produce assignee type "Group" with assignee g1.
      if ((assignedUsers != null) && (assignedUsers.size() > 0)) {
        appTasks[cnt].setAssigneeType("User");
        appTasks[cnt].setAssignee(((IdentityType)assignedUsers.get(0)).getId());
      }

      List assignedGroups = task.getSystemAttributes().getAssigneeGroups();

      if ((assignedGroups != null) && (assignedGroups.size() > 0)) {
        appTasks[cnt].setAssigneeType("Group");
        appTasks[cnt].setAssignee(((IdentityType)assignedGroups.get(0)).getId());
      }

      appTasks[cnt].setOutCome(task.getSystemAttributes().getOutcome());
      appTasks[cnt].setState(taskState.get(task.getSystemAttributes().getState()));

      Calendar assignedDate = task.getSystemAttributes().getAssignedDate();

      // A null assigned date leaves the field unset rather than failing.
      if (assignedDate != null) {
        appTasks[cnt].setAssignedDate(assignedDate.getTime());
      }
      cnt++;
    }

    return appTasks;
  }

  /**
   * Returns the composite instances tagged with conversation ID id, and never returns an empty
   * list. An empty result throws IAM-2010013 carrying the id.
   */
  private List<CompositeInstance> getCompositeInstances(Locator locator, String id)
    throws Exception
  {
    CompositeInstanceFilter filter = new CompositeInstanceFilter();

    filter.setConversationId(id);

    List instances = locator.getCompositeInstances(filter);

    __.LOGGER.log(Level.FINER, "List of composites returned " + instances);

    if (instances.size() == 0) {
      __.LOGGER.log(Level.FINER, "Number of instances are null");
      throw new IAMWorkflowException("IAM-2010013", LRB.DEFAULT
        .getString("IAM-2010013", new Object[] { id }), new Serializable[] { id });
    }

    return instances;
  }

  /**
   * Display labels for the workflow state names. INFO_REQUESTED shows as "RFI" and ERRORED as
   * "Error". Filled once, under the map's lock, so no caller reads it half filled.
   */
  private void setMappedTaskState()
  {
    synchronized (taskState) {
      // A non-empty map means an earlier call has already finished, because entries are added only
      // inside this synchronized block.
      if (taskState.size() > 0) {
        return;
      }
      taskState.put("ALERTED", "Alerted");
      taskState.put("ASSIGNED", "Assigned");
      taskState.put("COMPLETED", "Completed");
      taskState.put("ERRORED", "Error");
      taskState.put("EXPIRED", "Expired");
      taskState.put("INFO_REQUESTED", "RFI");
      taskState.put("STALE", "Stale");
      taskState.put("DELETED", "Deleted");
      taskState.put("OUTCOME_UPDATED", "OutcomeUpdated");
      taskState.put("SUSPENDED", "Suspended");
      taskState.put("WITHDRAWN", "Withdrawn");
    }
  }

  /**
   * Lists every composite with an empty filter and keeps those whose property named key has
   * exactly the given value, as decided by isCompositeMatchType. The result keeps the locator's
   * order. Any failure is logged with key IAM-2010041 and wrapped.
   */
  public List<Composite> getAllSOACompositesByType(String key, String value)
    throws IAMWorkflowException
  {
    Locator locator = null;
    List matchedComposites = new ArrayList();

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      Hashtable jndiProps = BPELEnvUtil.getBPELEnvironment();
      locator = LocatorFactory.createLocator(jndiProps);

      CompositeFilter filter = new CompositeFilter();

      List<Composite> composites = locator.getComposites(filter);
      for (Composite composite : composites) {
        if (isCompositeMatchType(composite, key, value)) {
          matchedComposites.add(composite);
        }
      }
    }
    catch (Exception e) {
      __.LOGGER.log(Level.SEVERE, "IAM-2010041", e);
      throw new IAMWorkflowException(e);
    } finally {
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }
    return matchedComposites;
  }

  /**
   * Returns the locator's composite list as it is. The initial empty ArrayList survives only until
   * the lookup succeeds.
   */
  public List<Composite> getAllSOAComposites()
    throws IAMWorkflowException
  {
    Locator locator = null;
    List matchedComposites = new ArrayList();

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      Hashtable jndiProps = BPELEnvUtil.getBPELEnvironment();
      locator = LocatorFactory.createLocator(jndiProps);

      CompositeFilter filter = new CompositeFilter();

      matchedComposites = locator.getComposites(filter);
    }
    catch (Exception e) {
      __.LOGGER.log(Level.SEVERE, "IAM-2010041", e);
      throw new IAMWorkflowException(e);
    } finally {
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }
    return matchedComposites;
  }

  /**
   * Returns the names of the components with engine type workflow in the composite, joined by ':'.
   * For example, components A and B yield "A:B", and none yields an empty string. lookupComposite
   * runs first, so a missing composite fails with IAM-2010043 wrapped, rather than returning an
   * empty string.
   */
  public String getAllHumanTasksForComposite(String workflowDN)
    throws IAMWorkflowException
  {
    StringBuffer buffer = new StringBuffer();

    Locator locator = null;

    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      Hashtable jndiProps = BPELEnvUtil.getBPELEnvironment();
      locator = LocatorFactory.createLocator(jndiProps);

      lookupComposite(locator, workflowDN);

      ComponentFilter compfilter = new ComponentFilter();
      compfilter.setEngineType("workflow");
      compfilter.setCompositeDN(workflowDN);

      List components = locator.getComponents(compfilter);

      // Recreated inside the try, so a partly built buffer from an earlier state never leaks into
      // the result.
      buffer = new StringBuffer();
      for (int i = 0; i < components.size(); i++) {
        if (i > 0) {
          buffer.append(':');
        }
        buffer.append(((Component)components.get(i)).getName());
      }
    }
    catch (Exception e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    } finally {
      if (locator != null) {
        locator.close();
      }
      locator = null;
      BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    }
    return buffer.toString();
  }

  /**
   * Grants access only when the task with number taskId exists, every entry of entities matches
   * its payload element, and the task is assigned to userLogin or to one of the groups in
   * userRoles. An empty entities map leaves isValid false, so the result is false. A missing
   * payload element or text node throws, and the failure is rethrown as IAMWorkflowException.
   */
  public boolean checkAuthzForManualSOATask(int taskId, String userLogin, List userRoles, Map<String, String> entities)
    throws IAMWorkflowException
  {
    ITaskQueryService querySvc = this.client.getTaskQueryService();
    Task task = null;
    boolean isValid = false;
    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

    IWorkflowContext adminCtx = null;
    try
    {
      String username = bpelEnv.get("java.naming.security.principal");
      String password = bpelEnv.get("java.naming.security.credentials");
      adminCtx = querySvc.authenticate(username, password, "jazn.com", null);

      task = querySvc.getTaskDetailsByNumber(adminCtx, taskId);

      if (task != null) {
        Iterator<String> keyIterator = entities.keySet().iterator();

        // every entity value must match the corresponding payload element
        while (keyIterator.hasNext()) {
          String key = keyIterator.next();

          // Reads the text of the first child of the first element with the tag name. The
          // comparison below ignores case. For example, "Active" matches "ACTIVE".
          String payloadvalue = task.getPayloadAsElement().getElementsByTagName(key).item(0).getChildNodes().item(0).getNodeValue().toString();

          isValid = (payloadvalue != null) && (payloadvalue.equalsIgnoreCase(entities.get(key)));

          __.LOGGER.log(Level.FINER, key + " from payload of manual provisioning task is " + payloadvalue);

          if (!isValid)
            break;
        }

        List assignedUsers = task.getSystemAttributes().getAssigneeUsers();

        if ((isValid) && (assignedUsers != null) && (assignedUsers.size() > 0))
        {
          Iterator userIterator = assignedUsers.iterator();

          while (userIterator.hasNext()) {
            IdentityType identity = (IdentityType)userIterator.next();

            String assignedUser = identity.getId();

            // User IDs are compared ignoring case.
            if ((assignedUser != null) && (assignedUser.equalsIgnoreCase(userLogin))) {
              return true;
            }
          }

        }

        __.LOGGER.log(Level.FINER, "Task with number " + taskId + " is not assigned user " + userLogin);

        List assignedGroups = task.getSystemAttributes().getAssigneeGroups();

        // This group check is reached only when no assigned user matched. Group IDs must appear in
        // userRoles exactly, since contains relies on equals.
        if ((isValid) && (assignedGroups != null) && (assignedGroups.size() > 0))
        {
          Iterator groupIterator = assignedGroups.iterator();

          while (groupIterator.hasNext())
          {
            IdentityType group = (IdentityType)groupIterator.next();

            String assignedGroupUser = group.getId();

            if ((assignedGroupUser != null) && (userRoles.contains(assignedGroupUser))) {
              return true;
            }
          }

        }

        __.LOGGER.log(Level.FINER, "Task with number " + taskId + " is not assigned to a group in which " + userLogin + " is a member");
      }

      return false;
    }
    catch (Exception e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    } finally {
      try {
        if (adminCtx != null)
          querySvc.destroyWorkflowContext(adminCtx);
      } catch (WorkflowException WFE) {
        // A failure to destroy the context here is only logged, so the computed result or original
        // exception still reaches the caller.
        __.LOGGER.log(Level.SEVERE, WFE.getMessage(), WFE);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * Withdraws, as admin and in one batch call, the root tasks whose task definition name equals
   * compositeName. Tasks are optionally limited to state ASSIGNED, and their payload must match
   * every non-blank entry of payloadFilterMap. A null or empty map means no payload filtering.
   */
  public void withdrawTasks(String compositeName, boolean onlyPendingTasks, Map<String, String> payloadFilterMap)
    throws IAMWorkflowException
  {
    String METHOD_NAME = "withdrawTasks";
    ITaskQueryService querySvc = this.client.getTaskQueryService();
    ITaskService taskSvc = this.client.getTaskService();
    boolean isValid = false;
    IWorkflowContext adminWorkflowCtx = null;
    String tagName = null;
    String tagValue = null;
    boolean emptyMap = false;
    if ((payloadFilterMap == null) || (payloadFilterMap.size() == 0)) {
      emptyMap = true;
    }

    __.LOGGER.log(Level.FINER, "Getting run as subject");
    Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    try {
      adminWorkflowCtx = getAdminWorkflowContext(querySvc);

      List<Task> tasks = getBPELTasksWithCtx(adminWorkflowCtx, compositeName, onlyPendingTasks);

      List withdrawtaskList = new ArrayList();

      for (Task task : tasks) {
        String taskId = task.getSystemAttributes().getTaskId();

        // The task list query requests only seven columns, so the full details are fetched to read
        // the payload.
        Task objTask = querySvc.getTaskDetailsById(adminWorkflowCtx, taskId);
        String payloadvalue = null;
        if (!emptyMap) {
          for (Map.Entry<String, String> entry : payloadFilterMap.entrySet()) {
            tagName = entry.getKey();
            tagValue = entry.getValue();
            try
            {
              // Entries with a null or blank tag name are skipped and do not affect isValid.
              if ((tagName == null) || (tagName.trim().equals("")))
                continue;
              payloadvalue = objTask.getPayloadAsElement().getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue().toString();

              // For example, an entry status=Active matches a payload value of "ACTIVE". The first
              // mismatch ends the entry loop.
              if ((payloadvalue != null) && (payloadvalue.equalsIgnoreCase(tagValue))) {
                isValid = true;
              }
              else
              {
                isValid = false;
                break;
              }
            }
            catch (Throwable t)
            {
              __.LOGGER.log(Level.SEVERE, t.getClass().getName() + "while extracting data from payload " + "with tagname: " + tagName + " and tagValue: " + tagValue + "  for task id: " + objTask.getSystemAttributes().getTaskId());

              isValid = false;
              break;
            }

          }

        }

        // Skips a task when a filter was given and it failed, or when the task is not its own
        // root.
        if (((!emptyMap) && (!isValid)) || 
          (objTask.getSystemAttributes().getRootTaskId() == null) || 
          (!objTask.getSystemAttributes().getRootTaskId().equals(objTask.getSystemAttributes().getTaskId()))) {
          continue;
        }

        __.LOGGER.log(Level.FINER, "Adding Task in withdrawtaskList with taskId: " + objTask.getSystemAttributes().getTaskId());
        withdrawtaskList.add(objTask.getSystemAttributes().getTaskId());
      }

      __.LOGGER.log(Level.FINER, "withdrawing tasks..taskcount: " + withdrawtaskList.size());

      // No withdraw call is made when nothing qualified.
      if ((withdrawtaskList != null) && (withdrawtaskList.size() > 0))
        taskSvc.withdrawTasks(adminWorkflowCtx, withdrawtaskList);
    }
    catch (WorkflowException e)
    {
      // The message parameters are the class and method name, the composite name and the exception
      // text. StaleObjectException is reported the same way under IAM-2010048.
      String errorCode = "IAM-2010047";
      Serializable[] msgParams = { getClass().getName() + "/" + METHOD_NAME, 
        compositeName, 
        e.getMessage() };

      __.LOGGER.log(Level.SEVERE, 
        LRB.DEFAULT.getString(errorCode, msgParams), e);

      msgParams = new Serializable[] { getClass().getName() + "/" + METHOD_NAME, 
        compositeName, 
        e.getLocalizedMessage() };

      String errorMessage = LRB.DEFAULT.getString(errorCode, msgParams);
      throw new IAMWorkflowException(errorCode, errorMessage, msgParams, e);
    }
    catch (StaleObjectException e) {
      String errorCode = "IAM-2010048";
      Serializable[] msgParams = { getClass().getName() + "/" + METHOD_NAME, 
        compositeName, 
        e.getMessage() };

      __.LOGGER.log(Level.SEVERE, 
        LRB.DEFAULT.getString(errorCode, msgParams), e);

      msgParams = new Serializable[] { getClass().getName() + "/" + METHOD_NAME, 
        compositeName, 
        e.getLocalizedMessage() };

      String errorMessage = LRB.DEFAULT.getString(errorCode, msgParams);
      throw new IAMWorkflowException(errorCode, errorMessage, msgParams, e);
    }
    finally {
      try {
        if (adminWorkflowCtx != null) {
          querySvc.destroyWorkflowContext(adminWorkflowCtx);
          __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
        }
      } catch (WorkflowException wfe) {
        __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
        throw new IAMWorkflowException(wfe);
      } finally {
        __.LOGGER.log(Level.FINER, "Restoring run as subject");
        BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
      }
    }
  }

  /**
   * Unlike the key-based overload, this one matches the task definition name column against
   * compositeName. When pending-only is asked for, it adds an ASSIGNED state predicate.
   */
  private List<Task> getBPELTasksWithCtx(IWorkflowContext ctx, String compositeName, boolean onlyPendingTasks)
    throws IAMWorkflowException
  {
    Predicate reqPredicate = null;
    ITaskQueryService querySvc = this.client.getTaskQueryService();
    try
    {
      reqPredicate = new Predicate(TableConstants.WFTASK_TASKDEFINITIONNAME_COLUMN, 0, compositeName);

      if (onlyPendingTasks) {
        Predicate predicate = new Predicate(Column.getColumn("state"), 0, "ASSIGNED");

        reqPredicate = new Predicate(reqPredicate, 7, predicate);
      }

    }
    catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    }

    List queryColumns = new ArrayList();
    queryColumns.add("TASKID");
    queryColumns.add("TASKNUMBER");
    queryColumns.add("TITLE");
    queryColumns.add("OUTCOME");
    queryColumns.add("STATE");
    queryColumns.add("ASSIGNEDDATE");
    queryColumns.add("ROOTTASKID");

    List tasks = null;
    try
    {
      tasks = querySvc.queryTasks(ctx, queryColumns, null, ITaskQueryService.AssignmentFilter.ALL, null, reqPredicate, null, 0, 0);
    }
    catch (WorkflowException e) {
      __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new IAMWorkflowException(e);
    }

    return tasks;
  }

  /**
   * A null key returns null without any server call. A key with no task also yields null.
   */
  public String getTaskTitle(String identificationKey)
    throws IAMWorkflowException
  {
    String taskTitle = null;

    if (identificationKey != null) {
      List identificationKeys = new ArrayList();
      identificationKeys.add(identificationKey);

      Map<String, String> taskUidTitleMap = getTaskTitles(identificationKeys);

      if ((taskUidTitleMap != null) && (taskUidTitleMap.size() > 0)) {
        taskTitle = taskUidTitleMap.get(identificationKey);
      }

    }

    return taskTitle;
  }

  /**
   * Maps each identification key to a task title in one query under an admin context. When several
   * tasks share a key, the last one returned overwrites the others. A null or empty key list
   * returns an empty map without authenticating or changing the subject.
   */
  public Map<String, String> getTaskTitles(List<String> identificationKeys)
    throws IAMWorkflowException
  {
    Map taskUidTitleMap = new HashMap();

    if ((identificationKeys != null) && (identificationKeys.size() > 0))
    {
      __.LOGGER.log(Level.FINER, "Getting run as subject");
      Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

      ITaskQueryService querySvc = this.client.getTaskQueryService();

      IWorkflowContext adminCtx = null;
      try
      {
        adminCtx = getAdminWorkflowContext(querySvc);

        Predicate predicate = new Predicate(TableConstants.WFTASK_IDENTIFICATIONKEY_COLUMN, 9, identificationKeys);

        List queryColumns = new ArrayList();
        queryColumns.add("TASKID");
        queryColumns.add("TITLE");
        queryColumns.add("IDENTIFICATIONKEY");

        List<Task> tasks = querySvc.queryTasks(adminCtx, queryColumns, null, ITaskQueryService.AssignmentFilter.ALL, null, predicate, null, 0, 0);

        if ((tasks != null) && (tasks.size() > 0))
          for (Task task : tasks)
            taskUidTitleMap.put(task.getIdentificationKey(), task.getTitle());
      }
      catch (WorkflowException wfe)
      {
        __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
        throw new IAMWorkflowException(wfe);
      } finally {
        try {
          if (adminCtx != null)
            querySvc.destroyWorkflowContext(adminCtx);
        } catch (WorkflowException WFE) {
          __.LOGGER.log(Level.SEVERE, WFE.getMessage(), WFE);
          throw new IAMWorkflowException(WFE);
        } finally {
          __.LOGGER.log(Level.FINER, "Restoring run as subject");
          BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
        }
      }
    }
    return taskUidTitleMap;
  }

  /**
   * Reassigns every ASSIGNED task for the given keys to a single assignee, in one batch call.
   * assigneeType must be exactly "user" or "group", and case matters. The method runs under the
   * current subject, since it neither saves nor restores the run-as subject. Errors are wrapped
   * without being logged.
   */
  public void reassignTasks(List<String> identificationKeys, String assignee, String assigneeType)
    throws IAMWorkflowException
  {
    if ((assigneeType == null) || (
      (!"user".equals(assigneeType)) && (!"group".equals(assigneeType)))) {
      throw new IAMWorkflowException("Invalid AssigneeType " + assigneeType);
    }

    ITaskQueryService querySvc = this.client.getTaskQueryService();
    ITaskService taskService = this.client.getTaskService();

    IWorkflowContext adminCtx = null;
    try {
      adminCtx = getAdminWorkflowContext(querySvc);

      // Both flags are true, so only tasks in state ASSIGNED are reassigned.
      List<Task> tasks = fetchBPELTasks(adminCtx, identificationKeys, true, true);

      if ((tasks != null) && (tasks.size() > 0)) {
        List taskIds = new ArrayList();
        List taskAssignees = new ArrayList();

        TaskAssignee taskAssignee = new TaskAssignee(assignee, assigneeType);
        taskAssignees.add(taskAssignee);

        for (Task task : tasks)
        {
          taskIds.add(task.getSystemAttributes().getTaskId());
        }

        if ((taskIds != null) && (taskIds.size() > 0))
          taskService.reassignTasks(adminCtx, taskIds, taskAssignees);
      }
    }
    catch (WorkflowException wfe) {
      throw new IAMWorkflowException(wfe);
    } catch (StaleObjectException soe) {
      throw new IAMWorkflowException(soe);
    } finally {
      if (adminCtx != null)
        try {
          querySvc.destroyWorkflowContext(adminCtx);
        } catch (WorkflowException wfe) {
          throw new IAMWorkflowException(wfe);
        }
    }
  }

  /**
   * Only the first property whose name equals key decides the result. Values match when both are
   * null or when they are equal. A null key or a key that no property has gives false. For
   * example, a property type=X with key "type" matches value "X" but not "x".
   */
  private boolean isCompositeMatchType(Composite composite, String key, String value)
  {
    boolean retVal = false;
    List<Property> props = composite.getProperties();
    for (Property p : props) {
      if ((key != null) && (key.equals(p.getName()))) {
        // The reference comparison covers the case where both values are null, which equals alone
        // cannot handle.
        retVal = value == p.getValue() || (p.getValue() != null && p.getValue().equals(value));

        break;
      }
    }
    return retVal;
  }

  /**
   * When the configured login ID attribute is "User Login", the platform user is returned. Any
   * other setting returns the JAAS user. Either result may be null, and callers treat null as no
   * logged-in user.
   */
  private String getLoginIdAttrValueForLoggedInUser()
  {
    if (!"User Login".equals(Platform.getConfiguration().getLoginIdAttribute())) {
      return ContextManager.getJAASUser();
    }
    return ContextManager.getOIMUser();
  }

  /**
   * Each of the four constants carries a task key identical to its own name.
   */
  private static enum TASKATTRIBUTES
  {
    TASKID("TASKID"), 
    TASKNUMBER("TASKNUMBER"), 
    TITLE("TITLE"), 
    OUTCOME("OUTCOME");

    private final String taskKey;

    private TASKATTRIBUTES(String taskKey) {
      this.taskKey = taskKey;
    }
  }
}
