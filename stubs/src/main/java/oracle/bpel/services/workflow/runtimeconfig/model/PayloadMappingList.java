/*
 * Stand-in for the workflow engine client API: the payload mappings of a task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

import java.util.ArrayList;
import java.util.List;

public class PayloadMappingList {

    private final List<PayloadMappingType> payloadMapping = new ArrayList<PayloadMappingType>();

    public List<PayloadMappingType> getPayloadMapping() {
        return payloadMapping;
    }
}
