/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import oracle.mds.core.MOReference;

public class DocumentResult {

    private final MOReference reference;

    DocumentResult(MOReference reference) {
        this.reference = reference;
    }

    public MOReference getMOName() {
        return reference;
    }
}
