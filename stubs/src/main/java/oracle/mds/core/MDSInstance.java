/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

public class MDSInstance {

    private final Map<String, File> documents = new TreeMap<String, File>();

    /**
     * Each XML file under the folders is a document named by its path below its folder, as in
     * "/Approval.xml".
     */
    public MDSInstance(List<File> folders) {
        for (File folder : folders) {
            collect(folder, "");
        }
    }

    private void collect(File folder, String path) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, path + "/" + file.getName());
            } else if (file.getName().endsWith(".xml")) {
                documents.put(path + "/" + file.getName(), file);
            }
        }
    }

    public MDSSession createSession(SessionOptions options, Object customization) {
        return new MDSSession(this);
    }

    public Map<String, File> getDocuments() {
        return documents;
    }

    /**
     * A document that is gone or does not parse is reported as not found.
     */
    public Document parse(String name) throws MetadataNotFoundException {
        File file = documents.get(name);
        if (file == null || !file.isFile()) {
            throw new MetadataNotFoundException("Metadata object " + name + " not found");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(file);
        } catch (Exception e) {
            throw new MetadataNotFoundException("Metadata object " + name + " cannot be read: " + e.getMessage());
        }
    }
}
