/*
 * Stand-in for the workflow engine client API: the engine's own attributes of a task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SystemAttributesType {

    private final String taskId;

    private final String rootTaskId;

    private final int taskNumber;

    private String state;

    private String outcome;

    private Calendar assignedDate;

    private final List<IdentityType> assigneeUsers = new ArrayList<IdentityType>();

    private final List<IdentityType> assigneeGroups = new ArrayList<IdentityType>();

    private final List<IdentityType> approvers = new ArrayList<IdentityType>();

    /**
     * The real class is built empty and filled by setters, but this stub fixes the task id, root
     * task id and number at construction and has no setters for them.
     */
    public SystemAttributesType(String taskId, String rootTaskId, int taskNumber) {
        this.taskId = taskId;
        this.rootTaskId = rootTaskId;
        this.taskNumber = taskNumber;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getRootTaskId() {
        return rootTaskId;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public Calendar getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(Calendar assignedDate) {
        this.assignedDate = assignedDate;
    }

    public List<IdentityType> getAssigneeUsers() {
        return assigneeUsers;
    }

    public List<IdentityType> getAssigneeGroups() {
        return assigneeGroups;
    }

    /**
     * The users who acted on the task.
     */
    public List<IdentityType> getApprovers() {
        return approvers;
    }
}
