/*
 * Stand-in for the workflow engine client API: the connection properties of a client. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.client;

public interface IWorkflowServiceClientConstants {

    enum CONNECTION_PROPERTY {
        EJB_INITIAL_CONTEXT_FACTORY, EJB_PROVIDER_URL, EJB_SECURITY_CREDENTIALS, EJB_SECURITY_PRINCIPAL, MODE,
        SOAP_END_POINT_ROOT
    }
}
