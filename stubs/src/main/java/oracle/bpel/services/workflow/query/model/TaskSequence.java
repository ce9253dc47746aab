/*
 * Stand-in for the workflow engine client API: the steps of a task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

import java.util.List;

public class TaskSequence {

    private final List<TaskSequenceRecord> children;

    public TaskSequence(List<TaskSequenceRecord> children) {
        this.children = children;
    }

    public List<TaskSequenceRecord> getChildren() {
        return children;
    }
}
