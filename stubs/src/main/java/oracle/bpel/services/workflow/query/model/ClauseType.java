/*
 * Stand-in for the workflow engine client API: one clause of a stored predicate. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

import oracle.bpel.services.workflow.repos.Column;

public class ClauseType {

    private final Column column;

    private final String value;

    private final ValueListType valueList;

    public ClauseType(Column column, int operator, String value, ValueListType valueList) {
        this.column = column;
        this.value = value;
        this.valueList = valueList;
    }

    public Column getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public ValueListType getValueList() {
        return valueList;
    }
}
