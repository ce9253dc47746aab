/*
 * Stand-in for the workflow engine's composite facade: a filter of components by engine type and composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.util;

public class ComponentFilter {

    private String engineType;

    private String compositeDN;

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getCompositeDN() {
        return compositeDN;
    }

    public void setCompositeDN(String compositeDN) {
        this.compositeDN = compositeDN;
    }
}
