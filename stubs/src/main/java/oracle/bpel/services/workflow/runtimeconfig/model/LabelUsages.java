/*
 * Stand-in for the workflow engine client API: a label and its uses. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

import java.util.ArrayList;
import java.util.List;

public class LabelUsages {

    private final AttributeLabelType label;

    private final List<LabelUsageType> usage = new ArrayList<LabelUsageType>();

    public LabelUsages(AttributeLabelType label) {
        this.label = label;
    }

    public AttributeLabelType getLabel() {
        return label;
    }

    public List<LabelUsageType> getUsage() {
        return usage;
    }
}
