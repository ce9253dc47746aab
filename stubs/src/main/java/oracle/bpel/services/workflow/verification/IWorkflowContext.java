/*
 * Stand-in for the workflow engine client API: a login to the engine. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.verification;

public interface IWorkflowContext {

    String getUser();
}
