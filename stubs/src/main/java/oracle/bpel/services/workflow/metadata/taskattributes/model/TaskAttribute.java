/*
 * Stand-in for the workflow engine client API: a task attribute column. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.metadata.taskattributes.model;

public class TaskAttribute {

    private final String attributeColumn;

    public TaskAttribute(String attributeColumn) {
        this.attributeColumn = attributeColumn;
    }

    public String getAttributeColumn() {
        return attributeColumn;
    }
}
