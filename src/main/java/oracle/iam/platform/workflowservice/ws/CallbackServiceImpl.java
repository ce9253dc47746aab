package oracle.iam.platform.workflowservice.ws;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.api.WorkflowCallback;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.category.WorkflowCategory;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Implementation of the CallbackService interface.
 */
public class CallbackServiceImpl implements CallbackService {
	/**
	 * Both fields are resolved once, when the object is built, so an instance keeps the same
	 * session and workflow service for every callback.
	 */
	private Session session = Platform.getToplinkSession();
	private WorkflowService workflowservice = (WorkflowService) Platform
			.getService(WorkflowService.class);

	/**
	 * The callback method. It is invoked to report the outcome of a workflow
	 * instance. It will determine the Callback class to invoke and call the
	 * completed method of that class.
	 * 
	 * @param instanceID
	 *            The ID of the workflow instance that has been completed.
	 * @param outcome
	 *            The final outcome of the workflow instance.
	 * @throws IAMWorkflowException
	 *             - in case the instance, its definition or the callback
	 *             class could not be found or instantiated.
	 */
	@Override
	public void callback(String instanceID, String outcome)
			throws IAMWorkflowException {
		Object[] params = new Object[] { instanceID, outcome };
		__.LOGGER.log(Level.FINE, "IAM-2010017", params);

		// first get the workflow definition for this instance
		String workflowDefinition = this.getWorkflowDefinitionForInstance(instanceID);

		params = new Object[] { instanceID, workflowDefinition };
		__.LOGGER.log(Level.INFO, "IAM-2010018", params);

		// Get the workflow category for the given workflow definition
		String category = this.getCategoryForDefinition(workflowDefinition);

		params = new Object[] { workflowDefinition, category };
		__.LOGGER.log(Level.INFO, "IAM-2010019", params);

		// The lookups run in a fixed chain: instance, then definition, then category, then class.
		// Each one throws IAMWorkflowException when nothing is found, so no callback runs unless
		// the whole chain resolves.
		String callbackclass = this.getCallbackClassForCategory(category);
		params = new Object[] { category, callbackclass };
		__.LOGGER.log(Level.INFO, "IAM-2010020", params);

		WorkflowCallback callbackobj = null;
		try {
			// The named class needs a public no-argument constructor and must implement
			// WorkflowCallback. A failed cast throws ClassCastException, which is not caught here
			// and reaches the caller unwrapped. A new object is created on every call.
			callbackobj = (WorkflowCallback) Class.forName(callbackclass).newInstance();
		} catch (InstantiationException ie) {
			Serializable[] errorData = new Serializable[] { callbackclass, ie };
			__.LOGGER.log(Level.SEVERE, "IAM-2010014", errorData);
			throw new IAMWorkflowException("IAM-2010014", LRB.DEFAULT.getString("IAM-2010014", errorData), errorData);
		} catch (IllegalAccessException iae) {
			Serializable[] errorData = new Serializable[] { callbackclass, iae };
			__.LOGGER.log(Level.SEVERE, "IAM-2010015", errorData);
			throw new IAMWorkflowException("IAM-2010015", LRB.DEFAULT.getString("IAM-2010015", errorData), errorData);
		} catch (ClassNotFoundException cnfe) {
			Serializable[] errorData = new Serializable[] { callbackclass, cnfe };
			__.LOGGER.log(Level.SEVERE, "IAM-2010016", errorData);
			throw new IAMWorkflowException("IAM-2010016", LRB.DEFAULT.getString("IAM-2010016", errorData), errorData);
		}
		// Exceptions thrown by completed are not caught or logged here.
		callbackobj.completed(instanceID, outcome);
	}

	/**
	 * Returns the class name of the callback class for the given Category
	 */
	private String getCallbackClassForCategory(String category) throws IAMWorkflowException {
		Map<String, WorkflowCategory> categories = this.workflowservice.getWFCategories();
		// A category that is missing and one mapped to null are both reported as not found.
		if (categories.size() == 0 || categories.get(category) == null) {
			Serializable[] params = new Serializable[] { category };
			__.LOGGER.log(Level.SEVERE, "IAM-2010012", params);
			throw new IAMWorkflowException("IAM-2010012", LRB.DEFAULT.getString("IAM-2010012", params), params);
		}
		return categories.get(category).getCallbackclass();
	}

	private String getCategoryForDefinition(String workflowDefinition) throws IAMWorkflowException {
		Session session = Platform.getToplinkSession();
		// The definition is matched on its name, and the result's category decides the callback
		// class.
		Expression expression = new ExpressionBuilder().get("name").equal(workflowDefinition);
		@SuppressWarnings("unchecked")
		Vector<WorkflowDefinition> objects = session.readAllObjects(WorkflowDefinition.class, expression);
		if (objects.size() == 0) {
			Serializable[] params = new Serializable[] { workflowDefinition };
			__.LOGGER.log(Level.SEVERE, "IAM-2010006", params);
			throw new IAMWorkflowException("IAM-2010006", LRB.DEFAULT.getString("IAM-2010006", params), params);
		}
		// If several definitions share the name, only the first one read is used.
		return objects.get(0).getCategory();
	}

	private String getWorkflowDefinitionForInstance(String instanceID) throws IAMWorkflowException {

		// The instance is matched on its instanceID, and the definition name comes from that row.
		Expression expression = new ExpressionBuilder().get("instanceID").equal(instanceID);
		@SuppressWarnings("unchecked")
		Vector<WorkflowInstance> objects = this.session.readAllObjects(WorkflowInstance.class, expression);
		if (objects.size() == 0) {
			Serializable[] params = new Serializable[] { instanceID };
			__.LOGGER.log(Level.SEVERE, "IAM-2010013", params);
			throw new IAMWorkflowException("IAM-2010013", LRB.DEFAULT.getString("IAM-2010013", params), params);
		}
		// If several rows match, only the first one read is used.
		return objects.get(0).getDefinitionName();
	}
}
