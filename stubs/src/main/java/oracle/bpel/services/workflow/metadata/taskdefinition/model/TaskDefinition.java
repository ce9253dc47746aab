/*
 * Stand-in for the workflow engine client API: the definition of a deployed human task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.metadata.taskdefinition.model;

public class TaskDefinition {

    private final String targetNamespace;

    public TaskDefinition(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }
}
