/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

public enum IsolationLevel {
    READ_COMMITTED
}
