/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

/**
 * The reference to a document by its name. It also serves as the document's name and repository
 * reference that a query result hands out.
 */
public class MOReference {

    private final String name;

    public MOReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MOReference getMDSReference() {
        return this;
    }

    public MOReference getMOReference() {
        return this;
    }
}
