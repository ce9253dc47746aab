/*
 * Stand-in for the workflow engine client API: a stored predicate. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

import java.util.ArrayList;
import java.util.List;

public class PredicateType {

    private final List<ClauseType> clauses = new ArrayList<ClauseType>();

    public List<ClauseType> getClause() {
        return clauses;
    }
}
