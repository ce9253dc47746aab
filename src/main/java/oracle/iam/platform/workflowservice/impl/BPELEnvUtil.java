/*
 * Builds workflow service clients and their connection settings from the platform's BPEL
 * configuration, and saves and restores the WebSphere run-as subject around work done through
 * those clients. getBPELEnvironment produces the JNDI-style map whose keys getWFSClient reads, and
 * getWFSClient picks a REMOTE or SOAP client from the configured type. The subject helpers act
 * only when the server is WebSphere, which is checked once at class load; on other servers they
 * return null or do nothing. A caller gets the subject before authenticating and restores it
 * afterward, as CreateTasklistMapping does in a finally block.
 */
package oracle.iam.platform.workflowservice.impl;

import com.ibm.websphere.security.auth.WSSubject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.client.IWorkflowServiceClientConstants;
import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.BPELConfig;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupportFactory;

public class BPELEnvUtil {

	/**
	 * Read once at class load, so every client and environment built later comes from this same
	 * configuration object.
	 */
	private static BPELConfig bpelConfig = Platform.getConfiguration()
			.getBPELConfig();

	private static final Logger logger = Logger.getLogger(BPELEnvUtil.class
			.getName());

	/**
	 * Evaluated after the logger above is set, so a failure inside the check can still be logged.
	 */
	private static boolean isWebSphereAppServer = BPELEnvUtil.isWebsphereAppserverType();

	static {
		logger.info("BPELEnvUtil: isWebSphereAppServer: " + BPELEnvUtil.isWebSphereAppServer);
	}

	/**
	 * A type of "RMI", in any case, builds a REMOTE client from the JNDI keys in bpelEnv. Any
	 * other type builds a SOAP client from the configured soapUrl. A null type throws
	 * NullPointerException.
	 */
	static IWorkflowServiceClient getWFSClient(Map<String, String> bpelEnv) {
		String clientType = bpelConfig.getType();

		logger.finest("BPELConfig type : " + clientType);

		Map<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> props = new HashMap<>();
		IWorkflowServiceClient wfSvcClient = null;
		if (clientType.equalsIgnoreCase("RMI")) {
			// These four keys are the same names getBPELEnvironment writes, so passing its result
			// fills every property; a key absent from bpelEnv puts a null value.
			props.put(
					IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_INITIAL_CONTEXT_FACTORY,
					bpelEnv.get("java.naming.factory.initial"));
			props.put(
					IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_PROVIDER_URL,
					bpelEnv.get("java.naming.provider.url"));

			props.put(
					IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_CREDENTIALS,
					bpelEnv.get("java.naming.security.credentials"));
			props.put(
					IWorkflowServiceClientConstants.CONNECTION_PROPERTY.EJB_SECURITY_PRINCIPAL,
					bpelEnv.get("java.naming.security.principal"));
			wfSvcClient = WorkflowServiceClientFactory
					.getWorkflowServiceClient("REMOTE", props, null);
		} else {

			// The SOAP branch ignores bpelEnv and takes its endpoint root from the configured
			// soapUrl.
			String providerUrl = bpelConfig.getSoapUrl();

			logger.finest("BPELConfig soapUrl : " + providerUrl);

			props.put(IWorkflowServiceClientConstants.CONNECTION_PROPERTY.MODE,
					"dynamic");
			props.put(
					IWorkflowServiceClientConstants.CONNECTION_PROPERTY.SOAP_END_POINT_ROOT,
					providerUrl);
			wfSvcClient = WorkflowServiceClientFactory
					.getWorkflowServiceClient("SOAP", props, null);
		}
		return wfSvcClient;
	}

	/**
	 * A new table is built on each call; since Hashtable rejects null values, a null factory, URL,
	 * user name or password in the configuration makes put throw NullPointerException.
	 */
	static Hashtable<String, String> getBPELEnvironment() {
		Hashtable<String, String> configuredEnv = new Hashtable<>();

		String providerRMIUrl = bpelConfig.getRmiUrl();
		logger.finest("BPELConfig providerRMIUrl : " + providerRMIUrl);

		String initialFactory = bpelConfig.getFactory();
		String username = bpelConfig.getUserName();

		logger.finest("BPELConfig username : " + username);

		String password = bpelConfig.getPassword();

		configuredEnv.put("java.naming.factory.initial", initialFactory);
		configuredEnv.put("java.naming.provider.url", providerRMIUrl);
		configuredEnv.put("java.naming.security.principal", username);
		configuredEnv.put("java.naming.security.credentials", password);
		// Passed along with the other entries but not read by getWFSClient.
		configuredEnv.put("dedicated.connection", "true");

		return configuredEnv;
	}

	/**
	 * Returns null on other servers and also when the lookup throws, after logging the error.
	 */
	static Subject getOIMEJBRunAsSubject ()   {

		// if environment is not supported, return
		if ( ! isWebSphereAppServer )
			return null;

		Subject  runAsSubject = null;

		try {

	        runAsSubject = WSSubject.getRunAsSubject();

	    } catch (Exception e) {

	    	logger.log (Level.SEVERE, "Error occurred while getting the OIM EJB RunAs subject: " + e.getMessage(), e );

	    }



		return  runAsSubject;
	}

	/**
	 * Exceptions are logged and not rethrown, so calling this from a finally block does not
	 * replace an exception already in flight.
	 */
	static void restoreOIMEJBRunAsSubject ( Subject oimEjbRunAsSubject)   {

		// if environment is not supported, return
		if ( ! isWebSphereAppServer )
			return;

		logger.finest ("BPELEnvUtil: Restoring the oim ejb runas subject to : " + oimEjbRunAsSubject);

		try {

	        WSSubject.setRunAsSubject( oimEjbRunAsSubject );



	    } catch (Exception e) {
	    	logger.log (Level.SEVERE, "Error occurred while getting the OIM EJB RunAs subject: " + e.getMessage(), e );
	    }




		return;
	}

	/**
	 * A PortabilityLayerException is treated as not WebSphere, which turns both subject helpers
	 * into no-ops.
	 */
	static boolean isWebsphereAppserverType (){

		try {

			return ServerPlatformSupportFactory.getInstance().isWebSphere();
		} catch (PortabilityLayerException e) {

			logger.log (Level.SEVERE, "An error occurred while querying the Application Server type: " + e.getMessage(), e );

			return false;

		}


	}

}
