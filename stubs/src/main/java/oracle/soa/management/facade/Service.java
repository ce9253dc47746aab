/*
 * Stand-in for the workflow engine's composite facade: a service of a composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import oracle.fabric.common.NormalizedMessage;
import oracle.soa.management.CompositeDN;

import standin.engine.Engine;

public class Service {

    private final CompositeDN compositeDN;

    private final String name;

    public Service(CompositeDN compositeDN, String name) {
        this.compositeDN = compositeDN;
        this.name = name;
    }

    public void post(String operation, NormalizedMessage message) throws Exception {
        Engine.get().post(compositeDN, name, operation, message);
    }
}
