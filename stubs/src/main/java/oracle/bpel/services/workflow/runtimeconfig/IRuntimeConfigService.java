/*
 * Stand-in for the workflow engine client API: the runtime configuration service. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig;

import java.util.List;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabel;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabelUsageList;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMapping;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingList;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingType;
import oracle.bpel.services.workflow.runtimeconfig.model.TaskDisplayInfoType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface IRuntimeConfigService {

    AttributeLabelUsageList getAttributeLabelUsages(IWorkflowContext ctx, String attributeType)
            throws WorkflowException;

    AttributeLabel createAttributeLabel(IWorkflowContext ctx, AttributeLabel label) throws WorkflowException;

    void createPayloadMapping(IWorkflowContext ctx, PayloadMapping mapping) throws WorkflowException;

    PayloadMappingList getWorkflowPayloadMappings(IWorkflowContext ctx, String workflowId) throws WorkflowException;

    void deletePayloadMapping(IWorkflowContext ctx, PayloadMappingType mapping) throws WorkflowException;

    List<TaskDisplayInfoType> getTaskDisplayInfo(IWorkflowContext ctx, String namespace, String version,
            String partition, String applicationName) throws WorkflowException;

    void setTaskDisplayInfo(IWorkflowContext ctx, String namespace, String version, String partition,
            List<TaskDisplayInfoType> displayInfo) throws WorkflowException;
}
