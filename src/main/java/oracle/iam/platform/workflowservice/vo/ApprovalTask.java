/*
 * A serializable bean for one step of an approval task, with only the default constructor. Each
 * field is null until its setter runs, and nothing is checked on the way in.
 */
package oracle.iam.platform.workflowservice.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Value Object that holds one step of an approval task as the workflow engine reports it.
 */
public class ApprovalTask implements Serializable {

	private String taskName;
	private String taskID;
	private String assigneeType;
	private String assignee;
	/**
	 * The decision given on the step; for example REJECT after jdoe rejects it in
	 * BPELProviderTest.
	 */
	private String outCome;
	/**
	 * The engine's state text, for example Completed once the step is decided.
	 */
	private String state;
	/**
	 * The Date is stored and returned as the same object, so a caller that changes it changes the
	 * task.
	 */
	private Date assignedDate;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getAssigneeType() {
		return assigneeType;
	}

	public void setAssigneeType(String assigneeType) {
		this.assigneeType = assigneeType;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getOutCome() {
		return outCome;
	}

	public void setOutCome(String outCome) {
		this.outCome = outCome;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getAssignedDate() {
		return assignedDate;
	}

	public void setAssignedDate(Date assignedDate) {
		this.assignedDate = assignedDate;
	}
}
