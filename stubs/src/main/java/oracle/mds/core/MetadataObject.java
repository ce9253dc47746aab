/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

import org.w3c.dom.Document;

public class MetadataObject {

    private final Document document;

    MetadataObject(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
