/*
 * Maps six fixed request payload fields onto text attribute labels for the human tasks of one
 * composite in the workflow engine. execute splits a colon-separated task list, authenticates once
 * with the configured credentials and calls mapTaskPayload for each name; that finds the task
 * metadata whose ID contains the composite name and hands it to createPayloadMappings, which
 * removes the task's existing payload mappings and then creates new ones. The workflow context and
 * the saved run-as subject are released in a finally block after all tasks. The static environment
 * map is shared by all instances, while each instance builds its own client when constructed.
 */
package oracle.iam.platform.workflowservice.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.Subject;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.metadata.ITaskMetadataService;
import oracle.bpel.services.workflow.metadata.taskmetadata.model.TaskMetadata;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.runtimeconfig.IRuntimeConfigService;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabel;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabelType;
import oracle.bpel.services.workflow.runtimeconfig.model.LabelUsageType;
import oracle.bpel.services.workflow.runtimeconfig.model.LabelUsages;
import oracle.bpel.services.workflow.runtimeconfig.model.ObjectFactory;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMapping;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;

public class CreateTasklistMapping {

	/**
	 * Passed to authenticate in execute; being public, it can be changed before execute is called.
	 */
	public String realm = "jazn.com";
	private static Map<String, String> bpelEnv = BPELEnvUtil.getBPELEnvironment();
	IWorkflowServiceClient wfSvcClient = BPELEnvUtil.getWFSClient(bpelEnv);

	/**
	 * Each row is label name, task attribute, data type and payload attribute, read by index 0 to
	 * 3 in createMapping; for example the Requester row ties payload attribute Requester to
	 * TextAttribute3 as Text.
	 */
	private static final String lblmap[][] = {
			{ "RequestID", "TextAttribute1", "Text", "RequestID" },
			{ "RequestModel", "TextAttribute2", "Text", "RequestModel" },
			{ "Requester", "TextAttribute3", "Text", "Requester" },
			{ "RequesterDisplayName", "TextAttribute4", "Text",
					"RequesterDisplayName" },
			{ "BeneficiaryDisplayName", "TextAttribute5", "Text",
					"BeneficiaryDisplayName" },
			{ "RequestTarget", "TextAttribute6", "Text", "RequestTarget" } };

	public void execute(String listOfTasks, String compositeName)
			throws Exception {
		__.LOGGER.log(
				Level.INFO,
				"Inside CreateTasklistMapping/execute for composite: "
						+ compositeName);
		// Returns before touching the subject or the context, so nothing needs cleaning up on this
		// path.
		if (listOfTasks == null || listOfTasks.equals("")) {
			__.LOGGER.log(Level.INFO, "IAM-2010037", compositeName);
			return;
		}

		__.LOGGER.log(Level.FINER, "Getting run as subject");
		// Captured before authenticating so the finally block can put it back afterward.
		Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

		ITaskQueryService querySvc = wfSvcClient.getTaskQueryService();
		String username = bpelEnv.get("java.naming.security.principal");
		String password = bpelEnv.get("java.naming.security.credentials");
		IWorkflowContext ctx = querySvc.authenticate(username, password,  realm, null);
		// Names are split on ':' and trimmed, so "ApprovalTask : ManualTask" yields ApprovalTask
		// and ManualTask.
		String tasksList[] = listOfTasks.split(":");

		try {
			// The first task that throws ends the loop; tasks after it stay unmapped, while
			// mappings already made for earlier tasks remain.
			for (int i = 0; i < tasksList.length; i++) {
				__.LOGGER.log(Level.FINE, "Calling mapTaskPayload for task "
						+ tasksList[i].trim());
				mapTaskPayload(wfSvcClient, ctx, tasksList[i].trim(),
						compositeName);

			}

		} finally {
			querySvc.destroyWorkflowContext(ctx);
			__.LOGGER.log(Level.FINER, "Restoring run as subject");
			BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
		}
	}

	public void mapTaskPayload(IWorkflowServiceClient wfSvcClient,
			IWorkflowContext ctx, String taskName, String compositeName)
			throws Exception {

		boolean validTask = false;

		__.LOGGER.log(Level.FINE,
				"Inside CreateTasklistMapping/mapTaskPayload. Composite Name: "
						+ compositeName + " and Task Name: " + taskName);
		wfSvcClient.getUserMetadataService();
		__.LOGGER.log(Level.FINE, "UserMetadataService created");
		ITaskMetadataService tskMetaSvc = wfSvcClient.getTaskMetadataService();
		__.LOGGER.log(Level.FINE, "TaskMetadataService created");
		IRuntimeConfigService rtConfigSvc = wfSvcClient
				.getRuntimeConfigService();
		__.LOGGER.log(Level.FINE, "RuntimeConfigService created");

		__.LOGGER.log(Level.FINE, "Calling listTaskMetadata for task: "
				+ taskName + " composite: " + compositeName);

		// Metadata is looked up by task name and sorted ascending by name.
		List<TaskMetadata> tmlist = tskMetaSvc.listTaskMetadata(ctx, taskName,
				"name", "ASC");

		__.LOGGER.log(
				Level.FINE,
				" Task metadata list count for task: " + taskName
						+ " and composite: " + compositeName + " == "
						+ tmlist.size());

		String taskID = null;

		for (TaskMetadata tm : tmlist) {
			__.LOGGER.log(Level.FINE, "Task Info:" + "Domain: "
					+ tm.getDomainId() + " Id: " + tm.getId() + " Name: "
					+ tm.getName() + " CompVersion: "
					+ tm.getCompositeVersion());

			taskID = tm.getId();

			// A plain substring test on the metadata ID; the first entry that passes is mapped and
			// later entries are skipped.
			if (taskID.contains(compositeName)) {
				validTask = true;
				createPayloadMappings(ctx, rtConfigSvc, taskID, lblmap);
				break;
			}

		}

		// Reached with an empty metadata list as well as with no matching ID; both throw
		// IAM-2010034 carrying the task and composite names.
		if (!validTask) {
			Serializable[] params = { taskName, compositeName };
			__.LOGGER.log(Level.SEVERE, "IAM-2010034", params);
			throw new IAMWorkflowException("IAM-2010034",
					LRB.DEFAULT.getString("IAM-2010034", params), params);
		}
	}

	/**
	 * Deleting first means the task ends up with the lblmap mappings in place of whatever was
	 * there, rather than both.
	 */
	public void createPayloadMappings(IWorkflowContext ctx,
			IRuntimeConfigService rtConfigSvc, String taskID, String[][] lblmap)
			throws Exception {
		__.LOGGER.log(Level.FINER, "createPayloadMappings( " + taskID + ")");
		deleteExistingMapping(ctx, rtConfigSvc, taskID);
		__.LOGGER.log(Level.FINE, "Calling createMapping for task: " + taskID);
		createMapping(ctx, rtConfigSvc, taskID, lblmap);
	}

	/**
	 * Logs each Text label with its task attribute and workflow type, then each usage of it, all
	 * at FINER.
	 */
	private void listMapping(IWorkflowContext ctx,
			IRuntimeConfigService rtConfigSvc) throws WorkflowException {
		List<LabelUsages> list;
		list = rtConfigSvc.getAttributeLabelUsages(ctx, "Text")
				.getAttributeLabelUsages();
		for (LabelUsages lblUsages : list) {
			AttributeLabelType lbltp = lblUsages.getLabel();
			__.LOGGER
					.log(Level.FINER, lbltp.getLabelName() + " "
							+ lbltp.getTaskAttribute() + " "
							+ lbltp.getWorkflowType());
			List<LabelUsageType> usageTypeList = lblUsages.getUsage();
			for (LabelUsageType lblUsgType : usageTypeList) {
				__.LOGGER.log(Level.FINER,
						"USAGE: " + lblUsgType.getWorkflowName() + "  "
								+ lblUsgType.getPayloadAttribute());
			}

			__.LOGGER.log(Level.FINER, "");

		}
		return;
	}

	private void createMapping(IWorkflowContext ctx,
			IRuntimeConfigService rtConfigSvc, String taskID, String[][] lblmap)
			throws WorkflowException {

		ObjectFactory rtFact = new ObjectFactory();

		List<LabelUsages> list;
		list = rtConfigSvc.getAttributeLabelUsages(ctx, "Text")
				.getAttributeLabelUsages();
		// Existing Text labels are fetched once and indexed by name so each lblmap row can tell
		// whether its label already exists.
		Map<String, AttributeLabelType> labelMap = new HashMap<String, AttributeLabelType>();
		for (LabelUsages lblUsages : list) {
			labelMap.put(lblUsages.getLabel().getLabelName(), lblUsages
					.getLabel());
		}

		for (String[] arr : lblmap) {
			AttributeLabel lbl = rtFact.createAttributeLabel();

			// A missing label is created from the row and the object the service returns is used;
			// an existing one is copied field by field, ID included, so the mapping points at that
			// label.
			if (!labelMap.containsKey(arr[0])) {

				lbl.setLabelName(arr[0]);
				lbl.setTaskAttribute(arr[1]);
				lbl.setDataType(arr[2]);
				lbl = rtConfigSvc.createAttributeLabel(ctx, lbl);

			} else {
				AttributeLabelType temp = labelMap.get(arr[0]);
				lbl.setLabelName(temp.getLabelName());
				lbl.setTaskAttribute(temp.getTaskAttribute());
				lbl.setDataType(temp.getDataType());
				lbl.setWorkflowType(temp.getWorkflowType());
				lbl.setActive(temp.isActive());
				lbl.setCreatedDate(temp.getCreatedDate());
				lbl.setId(temp.getId());

			}
			// One payload mapping per row links the task ID, the label and the payload attribute
			// from column 3.
			PayloadMapping mapping = rtFact.createPayloadMapping();
			mapping.setWorkflowId(taskID);
			mapping.setLabel(lbl);
			mapping.setPayloadAttribute(arr[3]);

			rtConfigSvc.createPayloadMapping(ctx, mapping);

		}

		return;
	}

	private void deleteExistingMapping(IWorkflowContext ctx,
			IRuntimeConfigService rtConfigSvc, String taskID)
			throws WorkflowException {

		__.LOGGER.log(Level.FINER, "Deleting existing mappings for task: "
				+ taskID);
		// Every payload mapping the service returns for this task is deleted, one call each.
		List<PayloadMappingType> payloadMappings = rtConfigSvc.getWorkflowPayloadMappings(ctx,taskID).getPayloadMapping();

		for (PayloadMappingType mapping : payloadMappings) {
			rtConfigSvc.deletePayloadMapping(ctx, mapping);

		}
		return;
	}

}
