/*
 * Stand-in for the workflow engine's composite facade: a message posted to a composite service. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.fabric.common;

import java.util.Map;

public interface NormalizedMessage {

    Map<String, Object> getPayload();

    Map<String, Object> getProperties();
}
