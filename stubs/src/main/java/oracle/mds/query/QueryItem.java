/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

public class QueryItem {

    final String namespace;

    final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace;
        this.localName = localName;
    }
}
