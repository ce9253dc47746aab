/*
 * Stand-in for the workflow engine client API: a task as the engine reports it. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task.model;

public class TaskType {

    private final String title;

    private final String taskDefinitionId;

    private final String identificationKey;

    private final SystemAttributesType systemAttributes;

    public TaskType(String title, String taskDefinitionId, String identificationKey,
            SystemAttributesType systemAttributes) {
        this.title = title;
        this.taskDefinitionId = taskDefinitionId;
        this.identificationKey = identificationKey;
        this.systemAttributes = systemAttributes;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskDefinitionId() {
        return taskDefinitionId;
    }

    public String getIdentificationKey() {
        return identificationKey;
    }

    public SystemAttributesType getSystemAttributes() {
        return systemAttributes;
    }

    /**
     * No call of this engine takes a comment, so a task has none.
     */
    public String getUserComment() {
        return null;
    }
}
