/*
 * Stand-in for the workflow engine client API: a condition on tasks. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.repos;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.query.model.ClauseType;
import oracle.bpel.services.workflow.query.model.PredicateType;
import oracle.bpel.services.workflow.query.model.ValueListType;

/**
 * Column operators: 0 equals, 9 in list. Logical operators: 7 AND, 8 OR; AND binds before OR, and
 * a predicate joined to another keeps its own grouping.
 */
public class Predicate {

    private static final int EQUAL = 0;
    private static final int IN = 9;
    private static final int AND = 7;
    private static final int OR = 8;

    /** Each term is a ClauseType or a nested Predicate; joins[i] joins term i to the ones before. */
    private final List<Object> terms = new ArrayList<Object>();
    private final List<Integer> joins = new ArrayList<Integer>();

    public Predicate(Column column, int operator, String value) throws WorkflowException {
        add(AND, clause(column, operator, value, null));
    }

    public Predicate(Column column, int operator, List values) throws WorkflowException {
        add(AND, clause(column, operator, null, new ValueListType(values)));
    }

    public Predicate(Predicate left, int logicalOperator, Predicate right) throws WorkflowException {
        add(AND, left);
        add(logicalOperator, right);
    }

    public void addClause(int logicalOperator, Column column, int operator, String value) throws WorkflowException {
        add(logicalOperator, clause(column, operator, value, null));
    }

    private void add(int logicalOperator, Object term) throws WorkflowException {
        if (logicalOperator != AND && logicalOperator != OR) {
            throw new WorkflowException("Unknown logical operator " + logicalOperator);
        }
        terms.add(term);
        joins.add(logicalOperator);
    }

    private static ClauseType clause(Column column, int operator, String value, ValueListType values)
            throws WorkflowException {
        if (operator != EQUAL && operator != IN) {
            throw new WorkflowException("Unknown operator " + operator);
        }
        return new ClauseType(column, operator, value, values);
    }

    /**
     * The clauses in order, nested predicates flattened in place, so the left side's first clause
     * comes first.
     */
    public PredicateType getPredicateType() {
        PredicateType predicateType = new PredicateType();
        for (Object term : terms) {
            if (term instanceof Predicate) {
                predicateType.getClause().addAll(((Predicate) term).getPredicateType().getClause());
            } else {
                predicateType.getClause().add((ClauseType) term);
            }
        }
        return predicateType;
    }

    /**
     * @param columnValue gives a task's value of a column by its name
     */
    public boolean matches(Function<String, String> columnValue) {
        boolean any = false;
        boolean group = true;
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0 && joins.get(i) == OR) {
                any |= group;
                group = true;
            }
            group &= matches(terms.get(i), columnValue);
        }
        return any | group;
    }

    private static boolean matches(Object term, Function<String, String> columnValue) {
        if (term instanceof Predicate) {
            return ((Predicate) term).matches(columnValue);
        }
        ClauseType clause = (ClauseType) term;
        String actual = columnValue.apply(clause.getColumn().getColumnName());
        if (clause.getValueList() != null) {
            return clause.getValueList().getValue().contains(actual);
        }
        return actual != null && actual.equals(clause.getValue());
    }
}
