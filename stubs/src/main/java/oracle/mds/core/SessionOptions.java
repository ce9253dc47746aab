/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

public class SessionOptions {

    public SessionOptions(IsolationLevel isolationLevel, Object locale, Object customizationConfig) {
    }
}
