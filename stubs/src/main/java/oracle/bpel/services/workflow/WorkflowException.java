/*
 * Stand-in for the workflow engine client API: a failure the engine reports. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow;

public class WorkflowException extends Exception {

    public WorkflowException(String message) {
        super(message);
    }
}
