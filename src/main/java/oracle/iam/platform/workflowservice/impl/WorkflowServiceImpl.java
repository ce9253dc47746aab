/*
 * Front-ends a workflow engine: instance operations go to a BPEL-backed provider, and definition
 * storage goes to a repository helper. TopLink reads of WorkflowDefinition and WorkflowInstance
 * rows guard both kinds of call. The constructor loads workflow categories from MDS into a map
 * keyed by category name, and registration accepts only definitions whose category is in that map.
 * initiate resolves or lazily registers a definition, starts an instance through the provider and,
 * in a new transaction, records a WorkflowInstance row linking the instance ID to the definition
 * name. cancel, getState and getStatus later follow that row back to its definition and proceed
 * only while the definition is enabled.
 */
package oracle.iam.platform.workflowservice.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.api.WorkflowProvider;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.category.WorkflowCategory;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.ApprovalTask;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;
import oracle.soa.management.facade.Composite;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;

/**
 *  Workflow Service implementation
 *   This class provides API to Initiate, Cancel and registers BPEL
 *
 */
public class WorkflowServiceImpl implements WorkflowService
{
    /**
     * Package handed to JAXBContext.newInstance in the constructor; WorkflowCategory must be
     * bindable from it for category documents to unmarshal.
     */
    private static final String JAXB_PACKAGE_NAME = "oracle.iam.platform.workflowservice.category";
    /**
     * Set once in the constructor to a BPELProvider; every instance, task, title and composite
     * call is passed through it.
     */
    private WorkflowProvider provider;

    /**
     * MDS session assigned by getAllWorkflowCategories and then used by getDomForXML to read each
     * matched document, so it must be assigned before any document is read.
     */
    private MDSSession session;
    
    /**
     * Category name to parsed category, filled by the constructor; both registration methods
     * taking a WorkflowDefinition accept it only when its category is a key here. getWFCategories
     * returns this map itself.
     */
    private Map<String,WorkflowCategory> categories = new WeakHashMap<String,WorkflowCategory>();
    /**
     * Repository helper that stores, lists, removes and re-registers definitions; this class adds
     * the existence, enabled-state and category checks around its calls.
     */
    private WorkflowRepositoryImpl definitionMgr = new WorkflowRepositoryImpl();

    /*
     *  Removes the workflow instance(non-Javadoc)
     *
     * @see oracle.iam.platform.workflowservice.api.WorkflowService#cancel(java.lang.String)
     */

    public void cancel(String instanceID)
         throws IAMWorkflowException
     {
         // checkValidDefinition throws for an unknown instance or definition; a false return means
         // the definition exists but is disabled, which is reported here as IAM-2010030.
         if (checkValidDefinition(instanceID))
         {
             provider.cancel(instanceID);
         } else
         {
             // The operation name comes first in the parameters, so the same message code serves
             // cancel, getState, getStatus, withdraw, close and initiate.
             Serializable[] params = {"cancel", instanceID};
             __.LOGGER.log(Level.SEVERE, "IAM-2010030", params);
             throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params);
         }
     }
     /*
      *  Withdraws the workflow instance(non-Javadoc)
      *
      * @see oracle.iam.platform.workflowservice.api.WorkflowService#withdraw(java.lang.String)
      */

     public void withdraw(String identificationKey)
         throws IAMWorkflowException
     {
         // Unlike cancel, withdraw skips the definition check; any exception from the provider,
         // checked or not, is logged and wrapped as IAM-2010030 with the cause kept.
         try
         {
             provider.withdraw(identificationKey);
         }  catch (Exception ex)
         {
             Serializable[] params = {"withdraw", identificationKey};
             __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010030", params), ex);
             throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params, ex);
         }
     }

     /*
      *  Provides access to the Repository on registered BPEL definitions
      *   (non-Javadoc)
      *
      * @see oracle.iam.platform.workflowservice.api.WorkflowService#getAllWorkflowDefinitions()
      */

     public List<WorkflowDefinition> getAllWorkflowDefinitions()
     {
         return definitionMgr.getAllWorkflowDefinitions();
     }
     /*
      * 
      *  Gets the state of an initiated workflow instance.(non-Javadoc)
      *
      * @see oracle.iam.platform.workflowservice.api.WorkflowService#getState(java.lang.String)
      */
     public String getState(
         String instanceID) throws IAMWorkflowException
     {
         // Same gate as cancel: only an instance whose recorded definition is enabled reaches the
         // provider.
         if (checkValidDefinition(instanceID)){
             return provider.getState(instanceID);
         }

         Serializable[] params = {"getState", instanceID};
         __.LOGGER.log(Level.SEVERE, "IAM-2010030", params);
         throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params);
     }
     
     /**
      * Retrieve the status of a workflow instance using the provider.
      * 
      * @param instanceID the workflow instance ID
      * @return the status reported by the provider
      * @throws IAMWorkflowException if the instance's definition is disabled or unknown
      */
     
    	 public String getStatus(String instanceID) throws IAMWorkflowException{
    		 // Identical gate to getState; only the provider call differs.
    		 if (checkValidDefinition(instanceID)){
                 return provider.getStatus(instanceID);
             }

             Serializable[] params = {"getStatus", instanceID};
             __.LOGGER.log(Level.SEVERE, "IAM-2010030", params);
             throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params);
    	 }
    	 
     /*
      *  Gets the list of supported categories
      * (non-Javadoc)
      *
      * @see oracle.iam.platform.workflowservice.api.WorkflowService#getWFCategories()
      */

     public Map<String, WorkflowCategory> getWFCategories()
     {
         return categories;
     }

     /*
      *  Retrieve the stored workflow definition.
      * (non-Javadoc)
      *
      * @see oracle.iam.platform.workflowservice.api.WorkflowService#getWorkflowDefinition(java.lang.String)
      */
     public WorkflowDefinition getWorkflowDefinition(String name)
         throws IAMWorkflowException
     {
        return definitionMgr.getWorkflowDefinition(name);
     }
     
    /*
     *  Get the workflow definitions for the specified category.
     * (non-Javadoc)
     *
     * @see oracle.iam.platform.workflowservice.api.WorkflowService#getWorkflowDefinitions(java.lang.String)
     */
    public List<WorkflowDefinition> getWorkflowDefinitions(
        String category)
    {
        return definitionMgr.getWorkflowDefinitions(category);
    }

    /*
     *  Initiates the Workflow instance using the provider
     * (non-Javadoc)
     *
     * @see oracle.iam.platform.workflowservice.api.WorkflowService#initiate(java.lang.String, java.lang.String)
     */
    public String initiate( String name, String payload )
        throws IAMWorkflowException
    {
        // Extracts the text between the first '/' and the first '!' of the name; for example
        // "default/ApprovalFlow!1.0" gives "ApprovalFlow". A name with no '/' starts at index 0,
        // while a missing '!' or a '!' before the '/' makes substring throw
        // StringIndexOutOfBoundsException.
        String workflowname = name.substring(name.indexOf("/")+1, name.indexOf("!"));
        // replaceFirst takes a regex, so "\\$1" matches the literal text $1, and only its first
        // occurrence in the payload is replaced by the extracted workflow name.
        payload = payload.replaceFirst("\\$1", workflowname);
        __.LOGGER.log(Level.FINER, "Payload: \n"+payload);
    	// Looked up by the full name, including the part after '!', the same key the lazy
    	// registration below stores under.
    	WorkflowDefinition definition = definitionMgr.getWorkflowDefinitionClone(name);
        if (definition == null)
        {
			// Checking again under the class lock keeps two concurrent first calls from both
			// registering. The second registration would fail the duplicate-name check and surface
			// as IAM-2010044.
			synchronized (getClass()) {
                definition = definitionMgr.getWorkflowDefinitionClone(name);
                if (definition == null){
                    // Registers a definition with fixed BPEL approval settings derived from the
                    // name; its failures propagate out of initiate as IAM-2010044, IAM-2010039 or
                    // IAM-2010040.
                    registerWorkFlowDefinition(name);
                }
			}
           // Read again outside the lock so both the registering thread and any thread that waited
           // see the stored definition; a still-missing one is logged as IAM-2010006 but thrown as
           // an exception with no code or parameters.
           definition = definitionMgr.getWorkflowDefinitionClone(name);
           if (definition == null) {
			  Serializable[] params = {name};
			  __.LOGGER.log(Level.SEVERE, "IAM-2010006", params);
			  throw new IAMWorkflowException();
           }
        }

        //Verify the definition is enabled. If not throw the error
        if (!definition.isEnabled())
        {
            Serializable[] params = {"initiate", name};
            __.LOGGER.log(Level.SEVERE, "IAM-2010030", params);
            throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params);
        }
        String  operationId = definition.getOperationID();
        String payLoadId = definition.getPayLoadID();
        String serviceId = definition.getServiceName();
        
        // The provider starts the engine instance before anything is recorded; the returned ID is
        // final so the transaction callback below can capture it.
        final String instanceID = provider.initiate( payload, definition);
    	
        // REQUIRES_NEW runs the instance write in its own transaction, so it commits or rolls back
        // apart from any transaction the caller holds; cancel, getState and getStatus later find
        // the definition through this row.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager.execute(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus)
                  throws Throwable
            {               
				  try
				  {
					  Session toplinkSession = Platform.getToplinkSession();
					  // getUnitOfWork joins an active unit of work if the session has one,
					  // otherwise it acquires a fresh one.
					  UnitOfWork work = getUnitOfWork( toplinkSession );

					  // Register the new instance
					  work.registerObject( new WorkflowInstance(instanceID, name) );
					  // writeChanges flushes the registered instance to the database without
					  // committing the unit of work; the commit is left to the surrounding
					  // transaction.
					  work.writeChanges();
				  }
				  catch ( Exception e )
				  {
					  // Marking rollback-only before rethrowing makes the new transaction roll
					  // back, so no partial instance row remains after a failed write.
					  txStatus.setRollbackOnly();
					  throw e;
				  }
				  
            }
        });
        return instanceID;
    }


    /**
     *  From the toplink session returns a UOW to save the object.
     *  The subsequent change have to spanned in a new Transaction.
     *  @param session  The toplink session
     *  @return UnitOfWork
     */
    private static UnitOfWork getUnitOfWork( Session session )
    {
        // Reusing the active unit of work keeps the write inside the unit already tied to the
        // session; acquireUnitOfWork is called only when none is active.
        UnitOfWork work = session.getActiveUnitOfWork();
        
        if (work == null) {
        	work =  session.acquireUnitOfWork();
        }
    	return work;
    }

    /**
     * Builds and stores a definition for a composite name such as "default/ApprovalFlow!1.0",
     * filling every field but the name and task list with fixed BPEL approval values.
     */
    public void registerWorkFlowDefinition(String workflowDN) throws IAMWorkflowException {
    	if (workflowDN != null) {
    		// Trimming first means a name made only of spaces is treated as empty and gets
    		// IAM-2010039.
    		workflowDN = workflowDN.trim();
    	}
        // Both '/' and '!' must be present; initiate cuts the workflow name out between them.
        if (workflowDN != null && !workflowDN.equals("") && workflowDN.contains("/") && workflowDN.contains("!")){
        	// The provider's task list for the composite is stored as a single string in the
        	// definition.
        	String listOfTasks = provider.getAllHumanTasksForComposite(workflowDN);
        	WorkflowDefinition wrkDfn = new WorkflowDefinition();
    		wrkDfn.setName(workflowDN);
    		// The category is always "Approval", so registration succeeds only when MDS supplied a
    		// category of that name; otherwise the overload's IAM-2010008 is wrapped below as
    		// IAM-2010044.
    		wrkDfn.setCategory("Approval");
    		wrkDfn.setOperationID("process");
    		wrkDfn.setPayLoadID("payload");
    		wrkDfn.setProviderType("BPEL");
    		wrkDfn.setServiceName("RequestApprovalService");
    		wrkDfn.setListOfTasks(listOfTasks);
        	wrkDfn.setEnabled(true);
        	
        	try{
        		registerWorkFlowDefinition(wrkDfn);
        	} 
        	catch (Exception e){
        		// Every field of the attempted definition goes into the message parameters, and
        		// any failure, including the duplicate-name IAM-2010031, is rethrown as
        		// IAM-2010044 with the cause kept.
        		Serializable[] params = {workflowDN,
						                 wrkDfn.getCategory(),
						                 wrkDfn.getOperationID(),
						                 wrkDfn.getPayLoadID(),
						                 wrkDfn.getProviderType(),
						                 wrkDfn.getServiceName(),
						                 wrkDfn.getListOfTasks()};
	           __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010044", params),e);
	           throw new IAMWorkflowException("IAM-2010044", LRB.DEFAULT.getString("IAM-2010044", params), params, e);
        	}
        }
        else {
        	// A null, empty or blank name gets IAM-2010039 with no parameters; a non-empty name
        	// lacking '/' or '!' gets IAM-2010040 with the trimmed name.
        	if (workflowDN == null || workflowDN.equals("")) {
	            __.LOGGER.log(Level.SEVERE, "IAM-2010039");
	            throw new IAMWorkflowException("IAM-2010039", LRB.DEFAULT.getString("IAM-2010039"), null);
        	}
        	else {
	        	Serializable[] params = {workflowDN};
	            __.LOGGER.log(Level.SEVERE, "IAM-2010040", params);
	            throw new IAMWorkflowException("IAM-2010040", LRB.DEFAULT.getString("IAM-2010040", params), params);
        	}
        }
    }

    /**
     *  Registers the definitions to the persistent store
     * (non-Javadoc)
     *
     * @see oracle.iam.platform.workflowservice.api.WorkflowService#registerWorkFlowDefinition(oracle.iam.platform.workflowservice.vo.WorkflowDefinition)
     */
    public void registerWorkFlowDefinition( WorkflowDefinition definition ) throws IAMWorkflowException
    {
    
        // Verify if the defintion already exists. If yes, throw error
        Expression e =
                new ExpressionBuilder().get( "name" ).equal(
                definition.getName() );
        // Reads every stored definition whose name equals the given one; any match at all counts
        // as a duplicate, enabled or not.
        Session toplinkSession = Platform.getToplinkSession();
        Vector objects = toplinkSession.readAllObjects(
                WorkflowDefinition.class, e );
        if ( objects.size() != 0 )
        {
            Serializable[] params = {definition.getName()};
            __.LOGGER.log( Level.SEVERE, "IAM-2010031", params);
            throw new IAMWorkflowException( "IAM-2010031", LRB.DEFAULT.getString("IAM-2010031", params), params);
        }
        // The category check runs after the duplicate check, so a duplicate name is reported as
        // IAM-2010031 even when its category is also unknown.
        if ( categories.containsKey(definition.getCategory()))
        {
          definitionMgr.registerWorkFlowDefinition(definition);
          
        } else {
           Serializable[] params = {definition.getCategory(), definition.getName()};
           __.LOGGER.log( Level.SEVERE, "IAM-2010008", params);
           throw new IAMWorkflowException("IAM-2010008", LRB.DEFAULT.getString("IAM-2010008", params), params);
        }
    }

    /*
      * Constructor to add all workflow categories found in MDS
      */
    public WorkflowServiceImpl(){
        provider = new BPELProvider();

        //Fetch all the categories from mds.
        Iterator<DocumentResult> results = getAllWorkflowCategories();
        WorkflowCategory category;
        // Each matched MDS document is read as a DOM and unmarshalled with JAXB; a document
        // failing with JAXBException or IAMWorkflowException is logged as IAM-2010010 and skipped,
        // so one bad document does not stop the rest from loading.
        while(results.hasNext()){
            // Reset on each pass so a failure in this iteration cannot reuse the previous
            // iteration's category.
            category = null;
            try{
                Document xmlDom = getDomForXML(results.next());
                // A new JAXBContext is built for every document from the package constant.
                JAXBContext jc = JAXBContext.newInstance(JAXB_PACKAGE_NAME);
                Unmarshaller u = jc.createUnmarshaller();
                // The DOM's first child is unmarshalled as the category and cast to
                // WorkflowCategory.
                category = (WorkflowCategory)u.unmarshal( xmlDom.getFirstChild());
            }catch(JAXBException e){
                Object[] params = {e};
                __.LOGGER.log(Level.SEVERE, "IAM-2010010" ,params);
            }catch(IAMWorkflowException e){
                Object[] params = {e};
                __.LOGGER.log(Level.SEVERE, "IAM-2010010" ,params);
            }
            if (category == null) {
                continue;
            }
            // Categories are keyed by their own name, so of two documents with the same name only
            // the one read last remains.
            categories.put(category.getName(),category);
            Object[] params = {category.getName()};
            __.LOGGER.log(Level.FINE, "IAM-2010008" ,params);
        }
    }

    
    /**
     *  Queries MDS for all documents whose element is of type
     *  workflowCategory.
     *
     */
    private Iterator<DocumentResult> getAllWorkflowCategories(){
        // Opens a READ_COMMITTED MDS session and keeps it in the field for getDomForXML; the query
        // itself runs against the instance.
        MDSInstance instance = Platform.getMDSInstance();
        session = 
	            instance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED,null,null),null);

        // normally the element name is root element of the category xml.
        QueryItem tag = new QueryItem("", "workflowCategory");
	    // Matches documents whose element is workflowCategory in the empty namespace.
	    ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
        // Name condition rooted at "/" with the pattern "%", ANDed with the element condition so
        // both must hold.
        NameCondition filecondition =
                        ConditionFactory.createNameCondition("/", "%", true);
        Condition condition = filecondition.and(elementcondition);

        DocumentQuery docQuery =
                    QueryFactory.createDocumentQuery(instance, condition);
        // Returned unread; the constructor walks the results one by one.
        Iterator<DocumentResult> results  = docQuery.execute();
        return results;
    }

    /**
     *  Reads the document for the query result from MDS
     * @param result  The document query result
     * @return  a DOM Document
     * @throws IAMWorkflowException
     */
    private Document getDomForXML(DocumentResult result) throws IAMWorkflowException {
		// Follows the result's name to an MOReference and loads it through the session opened by
		// getAllWorkflowCategories.
		MOReference moref = result.getMOName().getMDSReference().getMOReference(); 
		MetadataObject mobj = null;
        try {
			mobj = session.getMetadataObject(moref);
        }
        catch (MetadataNotFoundException e) {
			// A missing object is logged under IAM-2010008 and rethrown as IAMWorkflowException,
			// which the constructor catches before skipping that document.
			Serializable[] params = {e};
			__.LOGGER.log(Level.SEVERE, "IAM-2010008", params);
			throw new IAMWorkflowException(e);
		}
		Document doc = mobj.getDocument();
       return doc;
    }

    /*
     * (non-Javadoc)
     *
     * @see oracle.iam.platform.workflowservice.api.WorkflowService#disableWorkflowDefinition(java.lang.String)
     */
    public boolean disableWorkflowDefinition( String name )
        throws IAMWorkflowException
    {

        // Verify the definition already exists. If no, throw error
        Expression e = new ExpressionBuilder().get( "name" ).equal( name );
        Session toplinkSession = Platform.getToplinkSession();
        Vector<WorkflowDefinition> objects =  toplinkSession.readAllObjects( WorkflowDefinition.class,
                                               e );
        // Only the first matching row is examined; a missing definition gets IAM-2010006 and an
        // already disabled one IAM-2010036.
        if ( objects.size() == 0 )
        {
            Serializable[] params = {name};
            __.LOGGER.log( Level.SEVERE, "IAM-2010006", params );
            throw new IAMWorkflowException( "IAM-2010006", LRB.DEFAULT.getString("IAM-2010006", params), params);
        }
        if ( !objects.get(0).isEnabled() )
        {
            Serializable[] params = {name};
            __.LOGGER.log( Level.SEVERE, "IAM-2010036", params );
            throw new IAMWorkflowException("IAM-2010036", LRB.DEFAULT.getString("IAM-2010036", params), params);
        }
        // Disabling is carried out by the repository's removeWorkflowDefinition, and its boolean
        // is returned as is.
        return definitionMgr.removeWorkflowDefinition( name );
    }


	@Override
	public ApprovalTask[] getApprovalTasks(String identificationKey,
			boolean onlyPending) throws IAMWorkflowException
	{
        // The two-argument form is the three-argument one with onlyAssigned set to false.
        return provider.getApprovalTasks(identificationKey, onlyPending, false);
	}

	@Override
	public ApprovalTask[] getApprovalTasks(String identificationKey,
			boolean onlyPending, boolean onlyAssigned) throws IAMWorkflowException
	{
        return provider.getApprovalTasks(identificationKey, onlyPending, onlyAssigned);
	}


		@Override
		public List<WorkflowDefinition> getWorkflowDefinitions(String category,
				String substring) throws IAMWorkflowException
		{
	        return definitionMgr.getWorkflowDefinitions(category, substring);
		}
		
		/*
	     * Verifies if the definition for the supplied instance is valid
	     */

		private boolean checkValidDefinition(String instanceID)
				throws IAMWorkflowException
		{
	         // Two lookups: the instance row gives the definition name, then the definition row
	         // gives the enabled flag.
	         String workflowDefinition =  getWorkflowDefinitionForInstance(instanceID);
	         // Verify the definition already exists. If no, throw error
	         Expression expression =
	             new ExpressionBuilder().get( "name" ).equal(
	             workflowDefinition );
	         Session toplinkSession = Platform.getToplinkSession();
	         Vector<WorkflowDefinition> objects =  toplinkSession.readAllObjects( WorkflowDefinition.class,
	                                                      expression );
	         // A recorded definition name with no definition row throws IAM-2010006, so callers
	         // see false only for an existing but disabled definition.
	         if ( objects.size() == 0 )
	         {
	             Serializable[] params = {workflowDefinition};
	             __.LOGGER.log( Level.SEVERE, "IAM-2010006", params );
	             throw new IAMWorkflowException( "IAM-2010006", LRB.DEFAULT.getString("IAM-2010006", params), params);
	         }

	         return objects.get(0).isEnabled();
		}

		/*
	     * Gets the workflow definition for the given workflow instance ID
	     */

		private String getWorkflowDefinitionForInstance(String instanceID)
				throws IAMWorkflowException
		{
	         Expression expression =
	                 new ExpressionBuilder().get( "instanceID" ).equal(
	                 instanceID );
	         Session toplinkSession = Platform.getToplinkSession();
	         Vector<WorkflowInstance> objects =  toplinkSession.readAllObjects( WorkflowInstance.class,
	                                                    expression );
	         // No row for the instance ID gives IAM-2010013; otherwise the first row's definition
	         // name is returned.
	         if ( objects.size() == 0 )
	         {
	             Serializable[] params = {instanceID};
	             __.LOGGER.log( Level.SEVERE, "IAM-2010013", params );
	             throw new IAMWorkflowException("IAM-2010013", LRB.DEFAULT.getString("IAM-2010013", params), params);
	         }

	         return objects.get(0).getDefinitionName();
		}

		/**
         * (non-Javadoc)
         * @see WorkflowService#registerWFDefinitionNoMapping
         */
		@Override
		public void registerWFDefinitionNoMapping( WorkflowDefinition definition )
				throws IAMWorkflowException
		{
	         // Verify if the definition already exists. If yes, throw error
	         Expression e =
	                 new ExpressionBuilder().get( "name" ).equal(
	                 definition.getName() );
	         // Same duplicate and category checks as registerWorkFlowDefinition, in the same
	         // order; only the repository call differs.
	         Session toplinkSession = Platform.getToplinkSession();
	         Vector objects = toplinkSession.readAllObjects(
	                 WorkflowDefinition.class, e );
	         if ( objects.size() != 0 )
	         {
	             Serializable[] params = {definition.getName()};
	             __.LOGGER.log( Level.SEVERE, "IAM-2010031", params);
	             throw new IAMWorkflowException( "IAM-2010031", LRB.DEFAULT.getString("IAM-2010031", params), params);
	         }
	         if ( categories.containsKey(definition.getCategory()))
	         {
	             definitionMgr.registerWFDefinitionNoMapping(definition);
	           
	         } else {
	            Serializable[] params = {definition.getCategory(), definition.getName()};
	            __.LOGGER.log( Level.SEVERE, "IAM-2010008", params);
	            throw new IAMWorkflowException("IAM-2010008", LRB.DEFAULT.getString("IAM-2010008", params), params);
	         }
		}

		
		@Override
		public void enableWorkFlowDefinition(String workflowDefinition)
				throws IAMWorkflowException
		{
			
	         // Verify the definition already exists. If no, throw error
	         Expression e = new ExpressionBuilder().get( "name" ).equal( workflowDefinition );
	         Session toplinkSession = Platform.getToplinkSession();
	         Vector<WorkflowDefinition> objects =  toplinkSession.readAllObjects( WorkflowDefinition.class,
	                                                e );
	         // workflow definition is not present in the table thown an exception. cannot reegister the workflow definition here
	         if ( objects.size() == 0 )
	         {
	             Serializable[] params = {workflowDefinition};
	             __.LOGGER.log( Level.SEVERE, "IAM-2010006", params );
	             throw new IAMWorkflowException( "IAM-2010006", LRB.DEFAULT.getString("IAM-2010006", params), params);
	         }           
	         
	         // Enabling an already enabled definition is refused with IAM-2010035, mirroring
	         // IAM-2010036 in disableWorkflowDefinition.
	         if ( objects.get(0).isEnabled() ){
	             Serializable[] params = {workflowDefinition};
	             __.LOGGER.log( Level.SEVERE, "IAM-2010035", params );
	             throw new IAMWorkflowException("IAM-2010035", LRB.DEFAULT.getString("IAM-2010035", params), params);
	         }  
	         
	         // The repository re-registers the stored definition by name, pairing with
	         // removeWorkflowDefinition in disableWorkflowDefinition.
	         definitionMgr.reregisterWorkFlowDefinition(workflowDefinition);
		}
	
	@Override
	public boolean isApprovalTaskAssigned(String identificationKey,
			boolean onlyPending) throws IAMWorkflowException
	{
        return provider.isApprovalTaskAssigned(identificationKey, onlyPending);
	}

		/* 
         * (non-Javadoc)
         * @see WorkflowService#getAllSOACompositesByType(String, String)
         */
		public List<Composite> getAllSOACompositesByType(String key,
				String value) throws IAMWorkflowException
		{
			return provider.getAllSOACompositesByType(key, value);
		}

		@Override
		public List<Composite> getAllSOAComposites()
				throws IAMWorkflowException
		{
			return provider.getAllSOAComposites();
		}

		@Override
		public List<WorkflowDefinition> getAllRegisteredWorkflows()
				throws IAMWorkflowException
		{
            return definitionMgr.getAllRegisteredWorkflows();	    
		}
		
	/*
	 * Returns all the registered WF definition information for the input workflow.
	 */
	public WorkflowDefinition getRegisteredWFDefinition(String workflowDN) throws IAMWorkflowException{
		return definitionMgr.getRegisteredWFDefinition(workflowDN);
	}
	
	/**
	 *  Returns the disabled workflows
	 * 
	 */
	public List<WorkflowDefinition> getAllDisabledWorkflows(){
        return definitionMgr.getAllDisabledWorkflows();	    
	}

	@Override
	public void close(String identificationKey) throws IAMWorkflowException
	{
         // Wrapped like withdraw: any provider exception becomes IAM-2010030 with "close" as the
         // operation name and the cause kept.
         try
         {
             provider.close(identificationKey);
         }  
         catch (Exception ex)
         {
             
             Serializable[] params = {"close", identificationKey};
             __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010030", params), ex);
             throw new IAMWorkflowException("IAM-2010030", LRB.DEFAULT.getString("IAM-2010030", params), params, ex);
         }
		
	}
	
	public String getTaskTitle(String identificationKey)
			throws IAMWorkflowException
	{
		// No definition check here; the provider's exceptions pass through unwrapped.
		return provider.getTaskTitle(identificationKey);
	}

	public Map<String, String> getTaskTitles(List<String> identificationKeys)
			throws IAMWorkflowException
	{
		// The whole key list goes to the provider in one call, and the map it returns is handed
		// back directly.
		return provider.getTaskTitles(identificationKeys);
	}

}
