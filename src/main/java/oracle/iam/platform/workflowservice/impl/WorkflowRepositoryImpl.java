/*
 * Stores workflow definitions as persistent objects and manages their lifecycle. Lookups filter on
 * the enabled flag, name, category or a name pattern. Registration runs in a fixed order:
 * registerWorkFlowDefinition builds the task-list mapping, marks the definition enabled, then has
 * registerWFDefinitionNoMapping look up the deployed composite before persisting the definition in
 * a new transaction. Removal and re-registration only flip the enabled flag, so the stored row
 * survives both. updateHumanTaskURI writes worklist display info into the workflow runtime for
 * each human task of the matching composites, using the front-end host and port and a task page
 * chosen by category.
 */
package oracle.iam.platform.workflowservice.impl;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.security.auth.Subject;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.metadata.ITaskMetadataService;
import oracle.bpel.services.workflow.metadata.taskdefinition.model.TaskDefinition;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.runtimeconfig.IRuntimeConfigService;
import oracle.bpel.services.workflow.runtimeconfig.model.TaskDisplayInfoType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.api.WorkflowRepository;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Component;
import oracle.soa.management.facade.Composite;
import oracle.soa.management.facade.Locator;
import oracle.soa.management.facade.LocatorFactory;
import oracle.soa.management.util.ComponentFilter;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * The class which maintains the state of registered composite (workflow process)
 */
public class WorkflowRepositoryImpl implements WorkflowRepository {

	
	
	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#getAllWorkflowDefinitions()
	 */
	@Override
	public Vector<WorkflowDefinition> getAllWorkflowDefinitions(){
	    // Reads every definition whose enabled attribute is true and returns the session's result
	    // vector directly; with no matches the vector is empty rather than null.
	    ReadAllQuery query = new ReadAllQuery(WorkflowDefinition.class);
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression enabledexp = builder.get("enabled").equal(true);
	    query.setSelectionCriteria(enabledexp);
	    Session session = Platform.getToplinkSession();
	    Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) session.executeQuery(query);
	    return objects;
	}
		
	/**
	 * Same query as getAllWorkflowDefinitions with enabled false, which returns the definitions
	 * removeWorkflowDefinition has disabled and reregisterWorkFlowDefinition can restore.
	 */
	@Override
	public List<WorkflowDefinition> getAllDisabledWorkflows(){
		Session session = Platform.getToplinkSession();
	    ReadAllQuery query = new ReadAllQuery(WorkflowDefinition.class);
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression enabledexp = builder.get("enabled").equal(false);
	    query.setSelectionCriteria(enabledexp);
	    Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) session.executeQuery(query);
	    return objects;
	}	
	
	/**
	 * gets the WorkflowDefinition object from toplink session
	 * 
	 * @param name name of the workflow
	 * 
	 * @return Workflow definition
	 * @throws IAMWorkflowException 
	 */
	@Override
	public WorkflowDefinition getWorkflowDefinition(String name) throws IAMWorkflowException {
	    // Name and enabled flag must both match, so a disabled definition is reported as
	    // IAM-2010006 exactly as an unknown name would be.
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression nameexp = builder.get("name").equal(name);
	    Expression enabledexp = builder.get("enabled").equal(true);
	    Expression expression = nameexp.and(enabledexp);
    	Session session = Platform.getToplinkSession();	    
	    Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) session.readAllObjects(WorkflowDefinition.class, expression);
	    session.release();
	    if (objects.size() == 0) {
	    	Serializable[] params = {name};
            __.LOGGER.log(Level.INFO, "IAM-2010006", params);
            throw new IAMWorkflowException("IAM-2010006", LRB.DEFAULT.getString("IAM-2010006",params), params);
        }
	    // If several rows share the name, the first one in the returned order is the one used.
	    return objects.get(0);
	}
	
	/**
	 * gets the WorkflowDefinition, enabled or not, through a unit of work; initiate checks
	 * whether it is enabled
	 * 
	 * @param name name of the workflow
	 * 
	 * @return Workflow definition
	 * @throws IAMWorkflowException 
	 */
	public WorkflowDefinition getWorkflowDefinitionClone(String name) throws IAMWorkflowException {
	    // Unlike getWorkflowDefinition there is no enabled filter, and the read goes through a new
	    // unit of work, so the result is that unit of work's working copy; an unknown name yields
	    // null here instead of an exception.
	    Session session = Platform.getToplinkSession();	    
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression nameexp = builder.get("name").equal(name);
 	    UnitOfWork uow = session.acquireUnitOfWork();
	    WorkflowDefinition workflowDefinition = (WorkflowDefinition) uow.readObject(WorkflowDefinition.class, nameexp);
 	    // Nothing is changed on the copy before the commit, so committing only ends the unit of
 	    // work.
 	    uow.commit();
		return workflowDefinition;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#getWorkflowDefinitions(java.lang.String, java.lang.String)
	 */
	@Override
	public List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern) {
		// A null or empty pattern becomes "*" to match every name; then "*" turns into the SQL
		// wildcard and the text is upper-cased to pair with the upper-cased column, so matching
		// ignores case. Example: "*approval*" becomes "%APPROVAL%" and matches
		// "default/RequestApproval!1.0". Other LIKE characters such as "_" pass through unchanged.
		if (pattern == null || pattern.equals("")) {
			pattern = "*";
		}
		pattern = pattern.replace('*', '%');
		pattern = pattern.toUpperCase();
		
	    ReadAllQuery query = new ReadAllQuery(WorkflowDefinition.class);
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression categoryexp = builder.get("category").equal(type);
	    Expression wkflowidexp = builder.get("name").toUpperCase().like(pattern);
	    Expression enabledexp = builder.get("enabled").equal(true);
	    // Category, name pattern and enabled flag must all hold, so disabled definitions are never
	    // listed here.
	    Expression expression = categoryexp.and(wkflowidexp).and(enabledexp); 
	    query.setSelectionCriteria(expression);
	    Session session = Platform.getToplinkSession();	    
	    Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) session.executeQuery(query);
	    return objects;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#getWorkflowDefinitions(java.lang.String)
	 */
	@Override
	public Vector<WorkflowDefinition> getWorkflowDefinitions(String type) {
		// No enabled filter here, unlike the two-argument overload, so disabled definitions of the
		// category are included.
		Expression e = new ExpressionBuilder().get("category").equal(type);
		Session session = Platform.getToplinkSession();	    
		Vector<WorkflowDefinition> objects =  (Vector<WorkflowDefinition>) session.readAllObjects(WorkflowDefinition.class, e);
	    return objects;		
	}
	
	/**
	 * Reuses the unit of work tied to the active transaction when one exists and otherwise
	 * acquires a new one, so the writes in the callbacks below join the transaction the manager
	 * opened.
	 */
	private static UnitOfWork getUnitOfWork(Session session) {
		UnitOfWork work = session.getActiveUnitOfWork();
		if (work == null) {
			work = session.acquireUnitOfWork();
		}
		return work;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#registerWorkFlowDefinition(oracle.iam.platform.workflowservice.vo.WorkflowDefinition)
	 */
	@Override
	public void registerWorkFlowDefinition(WorkflowDefinition workflowDefinition) throws IAMWorkflowException 
	{
		// Order matters: a mapping failure throws IAM-2010023 before anything is persisted, and
		// the flag is set before registration so the stored row is enabled.
		mapWorkflow(workflowDefinition);
		workflowDefinition.setEnabled(true);
		registerWFDefinitionNoMapping(workflowDefinition);
	}
	
	public void mapWorkflow(WorkflowDefinition workflowDefinition) throws IAMWorkflowException
	{
		// The definition's name doubles as the composite id handed to the mapping; any exception
		// from the mapping is rethrown as IAM-2010023.
		__.LOGGER.log(Level.FINE, "Inside WorkflowRepositoryImpl/mapWorkflow for composite: " + workflowDefinition.getName());
		CreateTasklistMapping mappingObj = new CreateTasklistMapping();
        String compositeID = workflowDefinition.getName();  
        try {
			mappingObj.execute(workflowDefinition.getListOfTasks(), compositeID);
		} catch (Exception e) {
			// The log uses the exception's plain message while the thrown exception carries its
			// localized message, so the two can differ.
			Serializable[] params = {workflowDefinition.getName(),e.getMessage()};
            e.printStackTrace();
            __.LOGGER.log(Level.SEVERE, "IAM-2010023", params);
            params = new Serializable[] {workflowDefinition.getName(), e.getLocalizedMessage()};
			throw new IAMWorkflowException("IAM-2010023", LRB.DEFAULT.getString("IAM-2010023", params), params, e);
		}
	}

	public boolean removeWorkflowDefinition(final String name) 
		throws IAMWorkflowException {
		
		// Removal is a soft delete: the row stays and only enabled becomes false, so afterwards
		// getWorkflowDefinition treats the name as unknown while getRegisteredWFDefinition still
		// finds it.
		OIMTransactionManager txManager = 
			Platform.getOIMTransactionManager();
		// REQUIRES_NEW runs the disable in its own transaction, which commits or rolls back
		// independently of any caller's transaction.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.execute(new OIMTransactionCallbackWithoutResult() {

			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {
				try {
					// Reading through the unit of work makes the returned object tracked, so
					// setEnabled below is written out; with no enabled filter, removing an already
					// disabled definition succeeds again.
					Expression e = new ExpressionBuilder().get("name").equal(
							name);
					Session session = Platform.getToplinkSession();
					UnitOfWork work = getUnitOfWork(session);
					Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) work
							.readAllObjects(WorkflowDefinition.class, e);
					// An unknown name throws IAM-2010006 inside the callback, so the catch below
					// marks the transaction for rollback.
					if (objects.size() == 0) {
						Serializable[] params = { name };
						__.LOGGER.log(Level.SEVERE, "IAM-2010006", params);
						throw new IAMWorkflowException("IAM-2010006", LRB.DEFAULT
								.getString("IAM-2010006", params), params);
					}

					WorkflowDefinition defn = objects.get(0);
					defn.setEnabled(false);
					// writeChanges flushes the update within the current transaction without
					// ending the unit of work; the data is committed when the manager ends the new
					// transaction.
					work.writeChanges();
				} catch (Exception e) {
					// Marking rollback-only before rethrowing keeps the new transaction from
					// committing a partial change.
					txStatus.setRollbackOnly();
					throw e;
				}
			}

		});

		// Returns true whenever execute returns normally; failures reach the caller only as
		// exceptions.
		return true;
	}

	/**
	 * Register the workflow definition
	 * 
	 * @param workflowDefinition workflow definition object
	 */
	@Override
	public void registerWFDefinitionNoMapping(WorkflowDefinition workflowDefinition) throws IAMWorkflowException 
	{
    	// Runs in two phases: a composite lookup with no database transaction, then persistence in
    	// a new transaction. A composite that is not found skips the time, URI and view updates,
    	// but the definition is still persisted; a lookup exception throws IAM-2010006 and nothing
    	// is persisted.
    	Locator locator = null;
    	Hashtable<String, String> jndiProps = BPELEnvUtil.getBPELEnvironment();
    	Composite composite = null;
    	// The run-as subject is captured before any BPEL call and restored in the finally block,
    	// whether the lookup succeeds or fails.
    	Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
    	try {
    		locator = LocatorFactory.createLocator(jndiProps);
    		composite = locator.lookupComposite(workflowDefinition.getName());
    		if(composite != null)
    		{
    			// The registration time stored with the definition is the composite's deployment
    			// time.
    			workflowDefinition.setLastRegistrationTime(composite.getDeploymentTime());
    			updateHumanTaskURI(workflowDefinition);
    			TaskViewUtil.updateViewDetails(workflowDefinition);
    		}
    	} catch(Exception e){
    		Serializable[] params = {workflowDefinition.getName()};
    		__.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010006", params), e);
    		throw new IAMWorkflowException("IAM-2010006",LRB.DEFAULT.getString("IAM-2010006", params), params,e);
    	} finally {
    	    // The locator is closed only if creation succeeded; the subject is restored either
    	    // way.
    	    if (locator != null) {
    	        locator.close();
    	    }
			BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    	}
      
    	OIMTransactionManager txManager = 
		   Platform.getOIMTransactionManager();
    	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    	txManager.execute(new OIMTransactionCallbackWithoutResult() {

			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {
				try {
					Session session = Platform.getToplinkSession();
				    UnitOfWork work = getUnitOfWork(session);
				    // registerObject makes the unit of work track the passed definition, so
				    // writeChanges persists its current state, including the enabled flag and
				    // registration time set earlier.
				    work.registerObject(workflowDefinition);
				    work.writeChanges();
				} catch (Exception e) {
					// Rollback is marked and the error logged before rethrowing, so a failed write
					// leaves no row behind.
					txStatus.setRollbackOnly();
					__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
					throw e;
				}
				
			}
    		
    	});

	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#reregisterWorkFlowDefinition(java.lang.String)
	 */
	@Override
	public void reregisterWorkFlowDefinition(final String name) throws IAMWorkflowException 
	{
		Expression exp = new ExpressionBuilder().get("name").equal(name);
		Session session = Platform.getToplinkSession();
		// No enabled filter, so a disabled definition can be re-registered. A name with no stored
		// definition is reported as IAM-2010006.
		Vector<WorkflowDefinition> objects =  (Vector<WorkflowDefinition>) session.readAllObjects(WorkflowDefinition.class, exp);
		if (objects.size() == 0) {
			Serializable[] params = {name};
			__.LOGGER.log(Level.SEVERE, "IAM-2010006", params);
			throw new IAMWorkflowException("IAM-2010006", LRB.DEFAULT.getString("IAM-2010006", params), params);
		}
		
		// The mapping is rebuilt from the stored task list before the flag changes; if it fails,
		// IAM-2010023 is thrown and the definition stays disabled.
		CreateTasklistMapping mappingObj = new CreateTasklistMapping();
        try {
			mappingObj.execute(objects.get(0).getListOfTasks(), name);
		} catch (Exception e) {
			Serializable[] params = {name,e.getMessage()};
            e.printStackTrace();
            // Unlike mapWorkflow, the localized message is logged together with the exception.
            __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010023", params), e);
            params = new Serializable[] {name, e.getLocalizedMessage()};
            throw new IAMWorkflowException("IAM-2010023", LRB.DEFAULT.getString("IAM-2010023", params), params, e);
		}       
        // The definition is read again through a unit of work in a new transaction, because the
        // object returned by the plain session read is not the one the unit of work tracks for
        // changes.
        OIMTransactionManager txManager = 
 		   Platform.getOIMTransactionManager();
     	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
     	txManager.execute(new OIMTransactionCallbackWithoutResult() {

 			public void processWithoutResult(TransactionStatus txStatus)
 					throws Throwable {
				Session session = Platform.getToplinkSession();
 			    UnitOfWork work = getUnitOfWork(session);
 		        Expression e = new ExpressionBuilder().get("name").equal(name);
 		        Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) work.readAllObjects(WorkflowDefinition.class, e);        
 		        // The row is expected to exist from the first read; if it has disappeared since,
 		        // get(0) throws IndexOutOfBoundsException inside the transaction.
 		        WorkflowDefinition defn = objects.get(0);
 				// Only the flag is restored; registration time and task URIs are not refreshed
 				// here, as they are in registerWFDefinitionNoMapping.
 				defn.setEnabled(true);
 		        work.writeChanges();
 			}
     		
     	});		
	}


	public void updateWorkflowMapping(final String name) throws IAMWorkflowException 
	{
		// A fresh holder receives the stored properties inside the transaction, so
		// updateHumanTaskURI can use the persisted values after the transaction has ended; it is
		// final so the callback can fill it.
		final WorkflowDefinition workflowDefinition = new WorkflowDefinition();
		OIMTransactionManager txManager = 
		   Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.execute(new OIMTransactionCallbackWithoutResult() {

			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {
				Session session = Platform.getToplinkSession();
			    UnitOfWork work = getUnitOfWork(session);
			    Expression exp = new ExpressionBuilder().get("name").equal(name);
			    // An unknown name leaves defn null, and Spring's copyProperties then rejects the
			    // null source with IllegalArgumentException.
			    WorkflowDefinition defn = (WorkflowDefinition) work.readObject(WorkflowDefinition.class, exp);
			    BeanUtils.copyProperties(defn, workflowDefinition);
			    // This overload changes nothing on defn itself, so the flush adds no change of its
			    // own.
			    work.writeChanges();
			}
		});
	    // The task URI update runs after the transaction has finished, so the runtime calls happen
	    // outside the database transaction.
	    updateHumanTaskURI(workflowDefinition);		
	}

	/**
	 * Update the mapping between the object and database
	 */
	public void updateWorkflowMapping(final String name, final String deploymentDate) throws IAMWorkflowException 
	{
		final WorkflowDefinition workflowDefinition = new WorkflowDefinition();
		OIMTransactionManager txManager = 
		   Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.execute(new OIMTransactionCallbackWithoutResult() {
			
			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {
				Session session = Platform.getToplinkSession();
			    UnitOfWork work = getUnitOfWork(session);
			    Expression exp = new ExpressionBuilder().get("name").equal(name);
			    WorkflowDefinition defn = (WorkflowDefinition) work.readObject(WorkflowDefinition.class, exp);
			    // The time is set before copying, so both the flushed row and the holder passed to
			    // updateHumanTaskURI carry deploymentDate.
			    defn.setLastRegistrationTime(deploymentDate);
			    BeanUtils.copyProperties(defn, workflowDefinition);
			    work.writeChanges();				
			}
			
		});
	    updateHumanTaskURI(workflowDefinition);
		
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#getAllRegisteredWorkflows()
	 */
	@Override
	public List<WorkflowDefinition> getAllRegisteredWorkflows()
			throws IAMWorkflowException {
    	// Returns every stored definition, whatever its enabled flag or category.
    	Session session = Platform.getToplinkSession();	    
    	Vector<WorkflowDefinition> objects =  (Vector<WorkflowDefinition>) session.readAllObjects(WorkflowDefinition.class);
		return objects;
	}

	
	/**
	 * gets the WorkflowDefinition object from toplink session
	 * 
	 * @param workflowDN name of the workflow
	 * 
	 * @return WorkflowDefinition object
	 * @throws IAMWorkflowException 
	 */
	@Override
	public WorkflowDefinition getRegisteredWFDefinition(String workflowDN) throws IAMWorkflowException {
	    // Like getWorkflowDefinition but without the enabled filter, so disabled definitions are
	    // found too; an unknown name logs at WARNING and throws IAM-2010006.
	    ExpressionBuilder builder = new ExpressionBuilder();
	    Expression nameexp = builder.get("name").equal(workflowDN);
    	Session session = Platform.getToplinkSession();	    
	    Vector<WorkflowDefinition> objects = (Vector<WorkflowDefinition>) session.readAllObjects(WorkflowDefinition.class, nameexp);
	    session.release();
	    if (objects.size() == 0) {
	    	Serializable[] params = {workflowDN};
            __.LOGGER.log(Level.WARNING, "IAM-2010006", params);
            throw new IAMWorkflowException("IAM-2010006", LRB.DEFAULT.getString("IAM-2010006",params), params);
        }
	    return objects.get(0);
	}


	/* (non-Javadoc)
	 * @see oracle.iam.platform.workflowservice.api.WorkflowRepository#updateHumanTaskURI(oracle.iam.platform.workflowservice.vo.WorkflowDefinition)
	 */
	@Override
	public void updateHumanTaskURI(WorkflowDefinition workflowDefinition)
			throws IAMWorkflowException {
		
		// Authenticates an admin workflow context with the JNDI principal and credentials,
		// collects composites whose domain and name match the definition, and sets worklist
		// display info for each human task namespace that has none. Existing display info is never
		// overwritten.
		IWorkflowContext adminCtx = null;
		ITaskQueryService querySvc = null;
		Locator locator = null;
    	Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();
		try {
			Hashtable<String, String> jndiProps = BPELEnvUtil.getBPELEnvironment();
			IWorkflowServiceClient workflowServiceClient = BPELEnvUtil.getWFSClient(BPELEnvUtil.getBPELEnvironment());
			querySvc = workflowServiceClient.getTaskQueryService();
			// A missing credentials entry makes toCharArray throw NullPointerException, which the
			// general catch turns into a 2010045 exception.
			adminCtx = querySvc.authenticate(jndiProps.get("java.naming.security.principal"), 
									jndiProps.get("java.naming.security.credentials").toCharArray(),
									"jazn.com");
			locator = LocatorFactory.createLocator(jndiProps);
			String compositeName = workflowDefinition.getName();
	    	List<CompositeDN> compositeDNList =  locator.listComposites();
	    	// No deployed composites at all only logs a warning and returns; the finally block
	    	// still closes the locator and destroys the context.
	    	if(compositeDNList == null || compositeDNList.isEmpty()) {
	    		__.LOGGER.log(Level.WARNING, "IAM-2010043", compositeName);
	    		return;
	    	}
	    	List<Composite> composites = new ArrayList<Composite>();
	    	// The name is parsed as "<domain>/<composite>!<revision>":
	    	// "default/RequestApproval!1.0" gives domain "default" and name "RequestApproval". The
	    	// revision is not compared, so every deployed revision with that domain and name is
	    	// collected. A name lacking "/" or "!" makes substring throw, which is reported as
	    	// 2010045.
	    	String domain = (compositeName.substring(0, compositeName.indexOf("/")));
	    	String workflowName = compositeName.substring(
					compositeName.indexOf("/") + 1,
					compositeName.indexOf("!"));

			for (CompositeDN compositeDN : compositeDNList) {
				String compositeNameInSOA = compositeDN.getCompositeName();
				String domainNameInSOA = compositeDN.getDomainName();
				if (workflowName.equals(compositeNameInSOA)
						&& domain.equals(domainNameInSOA)) {
					composites
							.add(locator.lookupComposite(compositeDN));
				}
			}

	    	for(Composite composite : composites) {
				// Entries whose lookup returned null are logged and skipped rather than failing
				// the whole update.
				if (composite == null) {
					__.LOGGER.log(Level.WARNING, "IAM-2010043", compositeName);
					continue;
				}
				List<String> taskDefinitionNameSpaceList = getHumanTaskNameSpaceListByCompositeDN(composite.getCompositeDN().getStringDN(), locator, workflowServiceClient, adminCtx);
				if(taskDefinitionNameSpaceList == null || taskDefinitionNameSpaceList.isEmpty()) {
					__.LOGGER.log(Level.INFO, "IAM-2010046", composite.getCompositeDN().getStringDN());
					continue;
				}
				IRuntimeConfigService runtimeConfigService = workflowServiceClient.getRuntimeConfigService();
				oracle.bpel.services.workflow.runtimeconfig.model.ObjectFactory objectFactory = new oracle.bpel.services.workflow.runtimeconfig.model.ObjectFactory();
		    	List<TaskDisplayInfoType> taskDisplayInfoList = new ArrayList<TaskDisplayInfoType>();
		    	// The host and port are read again for each composite, and one display-info entry
		    	// built per composite is shared by all of its task namespaces.
		    	Map<String,String> oimHostANDPortMap = getOIMHostAndPort();
		    	TaskDisplayInfoType taskDisplayInfoType = objectFactory.createTaskDisplayInfo();
				taskDisplayInfoType.setApplicationName("worklist");
				// getOIMHostAndPort puts exactly one of HTTPSPORT or PORT, so one port is real and
				// the other is set to "0".
				if(oimHostANDPortMap.containsKey("HTTPSPORT")){
					taskDisplayInfoType.setHttpsPort(oimHostANDPortMap.get("HTTPSPORT"));
					taskDisplayInfoType.setHttpPort("0");
				} else {
					taskDisplayInfoType.setHttpPort(oimHostANDPortMap.get("PORT"));
					taskDisplayInfoType.setHttpsPort("0");
				}
				taskDisplayInfoType.setHostname(oimHostANDPortMap.get("HOST"));
				taskDisplayInfoType.setUri(getTaskURI(workflowDefinition));
				taskDisplayInfoList.add(taskDisplayInfoType);
				for(String taskDefinitionNS : taskDefinitionNameSpaceList){
					List<TaskDisplayInfoType> retrievedTaskDisplayInfoList = runtimeConfigService.getTaskDisplayInfo(adminCtx,
					    		                                taskDefinitionNS, composite.getCompositeDN().getRevision(), composite.getPartition(), "worklist");
					// Display info is written only when the runtime has none for this namespace,
					// revision, partition and the worklist application, so entries configured
					// elsewhere stay as they are.
					if((retrievedTaskDisplayInfoList == null) || (retrievedTaskDisplayInfoList.isEmpty())) {
						runtimeConfigService.setTaskDisplayInfo(adminCtx, 
		    	    		                                taskDefinitionNS, composite.getCompositeDN().getRevision(), composite.getPartition(),
		    	    		                                taskDisplayInfoList);
					}
				}
	    		
	    	}
		}
		catch (WorkflowException e) {
			// Both catch blocks behave identically; any failure in the try block, including an
			// IAMWorkflowException from getOIMHostAndPort, is wrapped in a new exception carrying
			// the definition name.
			Serializable[] params = {workflowDefinition.getName()};
	        __.LOGGER.log(Level.SEVERE, "2010045", params);
	        __.LOGGER.log(Level.SEVERE, "2010045", e);
	        throw new IAMWorkflowException("2010045", LRB.DEFAULT.getString("IAM-2010045", params), params, e);
		}
		catch (Exception e) {
			Serializable[] params = {workflowDefinition.getName()};
	        __.LOGGER.log(Level.SEVERE, "2010045", params);
	        __.LOGGER.log(Level.SEVERE, "2010045", e);
	        throw new IAMWorkflowException("2010045", LRB.DEFAULT.getString("IAM-2010045", params), params, e);
		} finally {
			// Cleanup closes the locator, then destroys the admin context, and restores the
			// subject last in an inner finally so it happens even if destroy fails; an exception
			// from destroy replaces any exception raised in the try block.
			if (locator != null) {
				locator.close();
			}
    		try{
    			if (adminCtx != null){
    				querySvc.destroyWorkflowContext(adminCtx);
    				__.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
    			} 
    		} catch (WorkflowException wfe){
    			__.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
    			throw new IAMWorkflowException(wfe);
    		} finally{
    			__.LOGGER.log(Level.FINER, "Restoring run as subject");
    			BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
    		}
		}
	}
	
	/**
	 * Returns "" when the definition or its name is null or blank. Otherwise the category is
	 * matched without regard to case: Disc_Provisioning, Certification and IdentityAudit each get
	 * their own task flow page, and any other category, null included, gets the approval task
	 * flow. Example: category "certification" selects the certification task flow.
	 */
	private String getTaskURI(WorkflowDefinition wfDefinition){
    	String taskURI = "";
        if(wfDefinition != null  && wfDefinition.getName() != null && !wfDefinition.getName().trim().equals("")){
        	if(wfDefinition.getCategory() != null && wfDefinition.getCategory().equalsIgnoreCase("Disc_Provisioning")){
        		taskURI = "/identity/faces/adf.task-flow?_id=ManualProvisioningTask_TaskFlow&_document=WEB-INF/ManualProvisioningTask_TaskFlow.xml";
        	} else if(wfDefinition.getCategory() != null && wfDefinition.getCategory().equalsIgnoreCase("Certification")){
        		taskURI = "/identity/faces/adf.task-flow?_id=CertificationTask_TaskFlow&_document=WEB-INF/CertificationTask_TaskFlow.xml";
        	} else if(wfDefinition.getCategory() != null && wfDefinition.getCategory().equalsIgnoreCase("IdentityAudit")) {
        		taskURI = "/identity/faces/adf.task-flow?_id=IdentityAuditRemediationTask_TaskFlow&_document=WEB-INF/IdentityAuditRemediationTask_TaskFlow.xml";
        	} else{
        		taskURI = "/identity/faces/adf.task-flow?_id=ApprovalTask_TaskFlow&_document=WEB-INF/ApprovalTask_TaskFlow.xml";    			
        	}
        }
        return taskURI;    		
	}
	
	/**
	 * Finds the composite's components with engine type "workflow", looks up each task definition
	 * by the id compositeDN + "/" + component name, and collects the target namespaces in
	 * component order. It returns null rather than an empty list when there are no components, so
	 * the caller checks for both.
	 */
	private List<String> getHumanTaskNameSpaceListByCompositeDN(String compositeDN, Locator locator, IWorkflowServiceClient workflowServiceClient, IWorkflowContext adminCtx) throws Exception {
		ComponentFilter compfilter = new ComponentFilter();
		compfilter.setEngineType("workflow");
		compfilter.setCompositeDN(compositeDN);
		List<Component> humanTasks = locator.getComponents(compfilter);
		if(humanTasks == null || humanTasks.isEmpty()) {
			__.LOGGER.log(Level.INFO, "IAM-2010046", compositeDN);
			return null;
		}
		ITaskMetadataService iTaskMetadataService = workflowServiceClient.getTaskMetadataService();
		List<String> taskDefinitionNameSpaceList = new ArrayList<String>();
		TaskDefinition taskDefinition = null;
		for(int i=0; i<humanTasks.size(); i++) {
			taskDefinition = iTaskMetadataService.getTaskDefinitionById(adminCtx, compositeDN + "/" +humanTasks.get(i).getName());
			taskDefinitionNameSpaceList.add(taskDefinition.getTargetNamespace());
		}
		return taskDefinitionNameSpaceList;
		
	}
	
	/**
	 * Prefers the external front-end URL when it is non-empty, otherwise uses the front-end URL.
	 * The result holds HOST plus exactly one of HTTPSPORT or PORT; a malformed URL, an empty host
	 * or a protocol other than http or https throws 2010054.
	 */
	private Map<String,String> getOIMHostAndPort() throws IAMWorkflowException {
		Map<String,String> oimHostANDPortMap = new HashMap<String,String>();
		Configuration config = Platform.getConfiguration();
		DiscoveryConfig discoveryConfig = config.getDiscoveryConfig();
		String oimExternalFrontEndURL = discoveryConfig.getOimExternalFrontEndURL();
		String baseURL;
		if((oimExternalFrontEndURL != null) && (!oimExternalFrontEndURL.equals(""))){
			baseURL = oimExternalFrontEndURL;
		} else {
			baseURL = discoveryConfig.getOimFrontEndURL();
		}
		URL url = null;
		try {
			url = new URL(baseURL);
		} catch (MalformedURLException e) {
			Serializable[] params = {baseURL};
	        __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010054", params), e);
	        throw new IAMWorkflowException("2010054", LRB.DEFAULT.getString("IAM-2010054", params), params, e);
		}
		String oimHost = url.getHost();
		if((oimHost != null) && (!oimHost.equals(""))){
			int oimPort;
			// getPort returns -1 when the URL names no port, so the protocol default is used; for
			// example, an https URL without a port yields HTTPSPORT "443".
			if(url.getPort() != -1){
				oimPort = url.getPort();
			} else {
				oimPort = url.getDefaultPort();
			}
			if(url.getProtocol().equalsIgnoreCase("https")){
				oimHostANDPortMap.put("HTTPSPORT", Integer.toString(oimPort));
			} else if(url.getProtocol().equalsIgnoreCase("http")){
				oimHostANDPortMap.put("PORT", Integer.toString(oimPort));
			} else {
				Serializable[] params = {baseURL};
		        __.LOGGER.log(Level.SEVERE, "2010054", params);
		        throw new IAMWorkflowException("2010054", LRB.DEFAULT.getString("IAM-2010054", params), params);
			}
			oimHostANDPortMap.put("HOST", oimHost);
			return oimHostANDPortMap;
		} else{
			Serializable[] params = {baseURL};
	        __.LOGGER.log(Level.SEVERE, "2010054", params);
	        throw new IAMWorkflowException("2010054", LRB.DEFAULT.getString("IAM-2010054", params), params);
		}
	}
}
