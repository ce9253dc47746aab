/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

public class ConditionFactory {

    public static ElementCondition createElementCondition(QueryItem item) {
        return new ElementCondition(item);
    }

    public static NameCondition createNameCondition(String path, String pattern, boolean recursive) {
        return new NameCondition(path, pattern, recursive);
    }
}
