/*
 * Stand-in for the workflow engine's composite facade: XML helpers. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SOAUtil {

    public static DocumentBuilder getDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder();
    }
}
