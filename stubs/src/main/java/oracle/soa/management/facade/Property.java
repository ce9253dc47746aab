/*
 * Stand-in for the workflow engine's composite facade: a property of a composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

public class Property {

    private final String name;

    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
