/*
 * Stand-in for the workflow engine client API: the factory of REMOTE and SOAP clients; both reach the one engine of this JVM. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.client;

import java.util.Map;
import java.util.logging.Logger;

import standin.engine.Engine;

public class WorkflowServiceClientFactory {

    public static IWorkflowServiceClient getWorkflowServiceClient(String clientType,
            Map<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> properties, Logger logger) {
        if (!"REMOTE".equals(clientType) && !"SOAP".equals(clientType)) {
            throw new IllegalArgumentException("Unknown client type " + clientType);
        }
        return Engine.get();
    }
}
