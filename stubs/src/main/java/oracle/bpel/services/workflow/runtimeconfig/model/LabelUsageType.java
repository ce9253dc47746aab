/*
 * Stand-in for the workflow engine client API: a use of a label by a task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class LabelUsageType {

    private final String workflowName;

    private final String payloadAttribute;

    public LabelUsageType(String workflowName, String payloadAttribute) {
        this.workflowName = workflowName;
        this.payloadAttribute = payloadAttribute;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public String getPayloadAttribute() {
        return payloadAttribute;
    }
}
