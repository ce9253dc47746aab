/*
 * Stand-in for the workflow engine's composite facade: the name of a deployed composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management;

/**
 * A composite's distinguished name, domain/name!revision, as in "default/RequestApprovalProc!1.0".
 */
public class CompositeDN {

    private final String dn;

    public CompositeDN(String dn) {
        if (!dn.matches("[^/!]+/[^/!]+![^/!]+")) {
            throw new IllegalArgumentException("Not a composite DN: " + dn);
        }
        this.dn = dn;
    }

    public String getStringDN() {
        return dn;
    }

    public String getDomainName() {
        return dn.substring(0, dn.indexOf('/'));
    }

    public String getCompositeName() {
        return dn.substring(dn.indexOf('/') + 1, dn.indexOf('!'));
    }

    public String getRevision() {
        return dn.substring(dn.indexOf('!') + 1);
    }

    @Override
    public String toString() {
        return dn;
    }
}
