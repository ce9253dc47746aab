/*
 * Carries one workflow definition's registration data; validate() resets its category and uses
 * getName() to register, start and remove it. Both populating constructors build the name as
 * domainName + "/" + name + "!" + version and enable the definition. The no-argument constructor
 * leaves every field null and enabled false.
 */
package oracle.iam.platform.workflowservice.vo;

import java.io.Serializable;

/*
 * Value Object that holds the information related to workflow definition.
 */
public class WorkflowDefinition implements Serializable {

    private String name;

    private String category;

    private String providerType;

    private String serviceName;

    private String payLoadID;

    private String operationID;

    private String listOfTasks;

    private boolean enabled;

    /**
     * Not set by any constructor; it stays null until setLastRegistrationTime() is called.
     */
    private String lastRegistrationTime;

    /**
     * Example: name "Proc", domainName "default" and version "1.0" give "default/Proc!1.0". type
     * goes to category and providerName to providerType, while domainName and version are kept
     * only inside name.
     */
    public WorkflowDefinition(String name, String type, String providerName,
	    String serviceName, String domainName, String version,
	    String payLoadID, String operationID, String listOfTasks) {

	this.name = domainName + "/" + name + "!" + version;

	this.category = type;
	this.providerType = providerName;
	this.serviceName = serviceName;
	this.operationID = operationID;
	this.payLoadID = payLoadID;
	this.listOfTasks = listOfTasks;
	this.enabled = true;
    }

    public String getListOfTasks() {
	return listOfTasks;
    }

    public void setListOfTasks(String listOfTasks) {
	this.listOfTasks = listOfTasks;
    }

    public String getOperationID() {
	return operationID;
    }

    public void setOperationID(String operationID) {
	this.operationID = operationID;
    }

    public String getPayLoadID() {
	return payLoadID;
    }

    public void setPayLoadID(String payLoadID) {
	this.payLoadID = payLoadID;
    }

    public String getServiceName() {
	return serviceName;
    }

    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }

    public String getCategory() {
	return category;
    }

    public WorkflowDefinition() {
    }

    /**
     * Needs at least nine elements, in the same order as the other constructor's parameters: 0
     * name, 1 type, 2 provider, 3 service, 4 domain, 5 version, 6 payload ID, 7 operation ID, 8
     * task list. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public WorkflowDefinition(String args[]) {

	this.name = args[4] + "/" + args[0] + "!" + args[5];
	this.category = args[1];
	this.providerType = args[2];
	this.serviceName = args[3];
	this.payLoadID = args[6];
	this.operationID = args[7];
	this.listOfTasks = args[8];
	this.enabled = true;

    }

    public String getName() {
	return name;
    }

    /**
     * Returns the same field as getProviderType().
     */
    public String getProviderName() {
	return providerType;
    }

    public String getProviderType() {
	return providerType;
    }

    public void setProviderType(String providerType) {
	this.providerType = providerType;
    }

    public void setCategory(String category) {
	this.category = category;
    }

    public void setName(String name) {
	this.name = name;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public String getLastRegistrationTime() {
	return lastRegistrationTime;
    }

    public void setLastRegistrationTime(String lastRegistrationTime) {
	this.lastRegistrationTime = lastRegistrationTime;
    }

}
