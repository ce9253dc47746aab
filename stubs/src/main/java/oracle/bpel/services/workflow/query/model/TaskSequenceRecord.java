/*
 * Stand-in for the workflow engine client API: one step of a task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

import oracle.bpel.services.workflow.task.model.TaskType;

public class TaskSequenceRecord {

    private final TaskType task;

    public TaskSequenceRecord(TaskType task) {
        this.task = task;
    }

    public TaskType getTask() {
        return task;
    }
}
