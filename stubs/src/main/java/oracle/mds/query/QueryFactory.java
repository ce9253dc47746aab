/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

public class QueryFactory {

    public static DocumentQuery createDocumentQuery(MDSInstance instance, Condition condition) {
        return new DocumentQuery(instance, condition);
    }
}
