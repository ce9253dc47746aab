/*
 * Stand-in for the workflow engine client API: a user or group a task is assigned to. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task.model;

public class IdentityType {

    private final String id;

    private final String type;

    public IdentityType(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * "user" or "group".
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
