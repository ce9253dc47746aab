/*
 * Stand-in for the workflow engine client API: a task view. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user.model;

import oracle.bpel.services.workflow.common.model.PrincipleRefType;
import oracle.bpel.services.workflow.query.model.TaskPredicateType;

/**
 * Only the view predicate has a getter in this stub, while the real class also has getters for the
 * fields that this stub only sets.
 */
public class UserViewDetail extends ViewSummaryType {

    private String description;

    private String viewType;

    private PrincipleRefType owner;

    private TaskPredicateType viewPredicate;

    private ColumnListType viewColumns;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setOwner(PrincipleRefType owner) {
        this.owner = owner;
    }

    public TaskPredicateType getViewPredicate() {
        return viewPredicate;
    }

    public void setViewPredicate(TaskPredicateType viewPredicate) {
        this.viewPredicate = viewPredicate;
    }

    public void setViewColumns(ColumnListType viewColumns) {
        this.viewColumns = viewColumns;
    }
}
