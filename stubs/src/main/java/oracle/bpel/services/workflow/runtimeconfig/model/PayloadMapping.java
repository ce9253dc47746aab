/*
 * Stand-in for the workflow engine client API: the mapping of a payload element to a task's labelled attribute. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class PayloadMapping extends PayloadMappingType {
}
