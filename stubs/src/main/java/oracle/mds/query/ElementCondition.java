/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import org.w3c.dom.Element;

/**
 * Matches documents whose root element has the item's namespace and local name. A document that
 * cannot be read is matched too, so that reading it reports the failure.
 */
public class ElementCondition extends Condition {

    private final QueryItem item;

    ElementCondition(QueryItem item) {
        this.item = item;
    }

    @Override
    boolean matches(String name, Element root) {
        if (root == null) {
            return true;
        }
        String namespace = root.getNamespaceURI() == null ? "" : root.getNamespaceURI();
        return namespace.equals(item.namespace) && item.localName.equals(root.getLocalName());
    }
}
