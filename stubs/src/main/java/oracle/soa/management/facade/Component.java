/*
 * Stand-in for the workflow engine's composite facade: a component of a composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import oracle.soa.management.CompositeDN;

public class Component {

    private final String name;

    private final CompositeDN compositeDN;

    public Component(String name, CompositeDN compositeDN) {
        this.name = name;
        this.compositeDN = compositeDN;
    }

    public String getName() {
        return name;
    }

    public CompositeDN getCompositeDN() {
        return compositeDN;
    }
}
