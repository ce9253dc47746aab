package oracle.iam.platform.workflowservice.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;

/**
 * The CallbackService interface exposes the callback method.
 */
public interface CallbackService extends Remote {

	/**
	 * The callback method. It is invoked to report the outcome of a workflow
	 * instance. It will determine the Callback class to invoke and call the
	 * completed method of that class.
	 * 
	 * @param instanceID The ID of the workflow instance that has been completed.
	 * @param outcome The final outcome of the workflow instance.
	 * @throws IAMWorkflowException - in case the instance, its definition or the callback class could not be found or instantiated.
	 */
	void callback(String instanceID, String outcome) throws IAMWorkflowException, RemoteException;
}
