/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

public class MetadataNotFoundException extends Exception {

    public MetadataNotFoundException(String message) {
        super(message);
    }
}
