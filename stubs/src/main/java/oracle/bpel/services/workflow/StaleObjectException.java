/*
 * Stand-in for the workflow engine client API: the task acted on is no longer in a state that allows it. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow;

public class StaleObjectException extends Exception {

    public StaleObjectException(String message) {
        super(message);
    }
}
