/*
 * Stand-in for the workflow engine's composite facade: the locator of composites, components and instances. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import java.util.List;

import oracle.soa.management.CompositeDN;
import oracle.soa.management.util.ComponentFilter;
import oracle.soa.management.util.CompositeFilter;
import oracle.soa.management.util.CompositeInstanceFilter;

import standin.engine.Engine;

public class Locator {

    Locator() {
    }

    /**
     * Null when no composite of that DN is deployed.
     */
    public Composite lookupComposite(String dn) {
        return Engine.get().getComposite(dn);
    }

    public Composite lookupComposite(CompositeDN dn) {
        return lookupComposite(dn.getStringDN());
    }

    public List<CompositeDN> listComposites() {
        return Engine.get().listComposites();
    }

    public List<Composite> getComposites(CompositeFilter filter) {
        return Engine.get().getComposites();
    }

    public List<Component> getComponents(ComponentFilter filter) {
        return Engine.get().getComponents(filter.getEngineType(), filter.getCompositeDN());
    }

    public List<CompositeInstance> getCompositeInstances(CompositeInstanceFilter filter) {
        return Engine.get().getCompositeInstances(filter.getConversationId());
    }

    public void close() {
    }
}
