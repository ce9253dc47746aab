/*
 * Stand-in for the workflow engine client API: a task view's filter. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

public class TaskPredicateType {

    private PredicateType predicate;

    private String assignmentFilter;

    public PredicateType getPredicate() {
        return predicate;
    }

    public void setPredicate(PredicateType predicate) {
        this.predicate = predicate;
    }

    public void setAssignmentFilter(String assignmentFilter) {
        this.assignmentFilter = assignmentFilter;
    }
}
