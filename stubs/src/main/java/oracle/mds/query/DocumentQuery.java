/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;

import org.w3c.dom.Element;

public class DocumentQuery {

    private final MDSInstance instance;

    private final Condition condition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    public Iterator<DocumentResult> execute() {
        List<DocumentResult> results = new ArrayList<DocumentResult>();
        for (String name : instance.getDocuments().keySet()) {
            Element root;
            try {
                root = instance.parse(name).getDocumentElement();
            } catch (MetadataNotFoundException e) {
                root = null;
            }
            if (condition.matches(name, root)) {
                results.add(new DocumentResult(new MOReference(name)));
            }
        }
        return results.iterator();
    }
}
