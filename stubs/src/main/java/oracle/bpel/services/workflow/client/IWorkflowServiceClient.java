/*
 * Stand-in for the workflow engine client API: the client of the engine's human-task services. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.client;

import oracle.bpel.services.workflow.metadata.ITaskMetadataService;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.runtimeconfig.IRuntimeConfigService;
import oracle.bpel.services.workflow.task.ITaskService;
import oracle.bpel.services.workflow.user.IUserMetadataService;

public interface IWorkflowServiceClient {

    ITaskQueryService getTaskQueryService();

    ITaskService getTaskService();

    ITaskMetadataService getTaskMetadataService();

    IRuntimeConfigService getRuntimeConfigService();

    IUserMetadataService getUserMetadataService();
}
