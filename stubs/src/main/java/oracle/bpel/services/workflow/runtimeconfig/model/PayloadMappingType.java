/*
 * Stand-in for the workflow engine client API: the mapping of a payload element to a task's labelled attribute. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class PayloadMappingType {

    private String workflowId;

    private AttributeLabelType label;

    private String payloadAttribute;

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public AttributeLabelType getLabel() {
        return label;
    }

    public void setLabel(AttributeLabelType label) {
        this.label = label;
    }

    public String getPayloadAttribute() {
        return payloadAttribute;
    }

    public void setPayloadAttribute(String payloadAttribute) {
        this.payloadAttribute = payloadAttribute;
    }
}
