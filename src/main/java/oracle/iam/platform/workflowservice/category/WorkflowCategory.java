package oracle.iam.platform.workflowservice.category;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A workflow category as stored in the metadata repository: its name and the class whose
 * completed method receives the outcome of the category's workflow instances.
 */
@XmlRootElement(name = "workflowCategory")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowCategory {

	private String name;

	private String callbackclass;

	public String getName() {
		return name;
	}

	public String getCallbackclass() {
		return callbackclass;
	}
}
