/*
 * Stand-in for the workflow engine client API: a label of a task attribute. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class AttributeLabel extends AttributeLabelType {
}
