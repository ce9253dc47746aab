/*
 * Stand-in for the workflow engine client API: the user or group tasks are reassigned to. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task.impl;

import oracle.bpel.services.workflow.task.model.IdentityType;

public class TaskAssignee extends IdentityType {

    public TaskAssignee(String id, String type) {
        super(id, type);
    }
}
