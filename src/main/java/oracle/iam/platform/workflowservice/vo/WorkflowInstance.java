/*
 * Pairs a workflow instance ID with the name of its definition. The validation provider reads
 * these objects through the persistence session by instanceID and deletes the first match.
 */
package oracle.iam.platform.workflowservice.vo;

public class WorkflowInstance {
	private String instanceID;
	private String definitionName;
	
	public WorkflowInstance (String instanceID, String definitionName){
		this.instanceID = instanceID;
		this.definitionName = definitionName;
	}
	

	public WorkflowInstance() {
	}


	public String getDefinitionName() {
		return definitionName;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	
}
