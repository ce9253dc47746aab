/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.query;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Matches documents under the path whose file names match the pattern, where % stands for any run
 * of characters; subfolders count only when recursive.
 */
public class NameCondition extends Condition {

    private final String path;

    private final Pattern pattern;

    private final boolean recursive;

    NameCondition(String path, String pattern, boolean recursive) {
        this.path = path.endsWith("/") ? path : path + "/";
        this.pattern = Pattern.compile(Pattern.quote(pattern).replace("%", "\\E.*\\Q"));
        this.recursive = recursive;
    }

    @Override
    boolean matches(String name, Element root) {
        if (!name.startsWith(path)) {
            return false;
        }
        String rest = name.substring(path.length());
        String fileName = rest.substring(rest.lastIndexOf('/') + 1);
        return (recursive || !rest.contains("/")) && pattern.matcher(fileName).matches();
    }
}
