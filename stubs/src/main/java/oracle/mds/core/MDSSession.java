/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

public class MDSSession {

    private final MDSInstance instance;

    MDSSession(MDSInstance instance) {
        this.instance = instance;
    }

    public MetadataObject getMetadataObject(MOReference reference) throws MetadataNotFoundException {
        return new MetadataObject(instance.parse(reference.getName()));
    }
}
