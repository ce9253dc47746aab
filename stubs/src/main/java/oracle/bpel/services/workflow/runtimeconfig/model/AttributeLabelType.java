/*
 * Stand-in for the workflow engine client API: a label of a task attribute. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

import java.util.Calendar;

public class AttributeLabelType {

    private String id;

    private String labelName;

    private String taskAttribute;

    private String dataType;

    private String workflowType;

    private boolean active;

    private Calendar createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getTaskAttribute() {
        return taskAttribute;
    }

    public void setTaskAttribute(String taskAttribute) {
        this.taskAttribute = taskAttribute;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(String workflowType) {
        this.workflowType = workflowType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Calendar getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Calendar createdDate) {
        this.createdDate = createdDate;
    }
}
