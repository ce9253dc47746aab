/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import org.w3c.dom.Element;

public abstract class Condition {

    /**
     * @param root the document's root element, or null when the document cannot be read
     */
    abstract boolean matches(String name, Element root);

    public Condition and(final Condition other) {
        final Condition self = this;
        return new Condition() {
            @Override
            boolean matches(String name, Element root) {
                return self.matches(name, root) && other.matches(name, root);
            }
        };
    }
}
