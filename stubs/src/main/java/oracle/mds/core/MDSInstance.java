/*
 * Stand-in for the metadata repository client (a server product that cannot be had here): a
 * small working repository over folders of XML documents.
 */
package oracle.mds.core;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

public class MDSInstance {

    private final Map<String, URL> documents = new TreeMap<String, URL>();

    /**
     * Each XML file under the folders, which may lie in a jar, is a document named by its path
     * below its folder, as in "/Approval.xml".
     */
    public MDSInstance(List<URL> folders) throws Exception {
        for (URL folder : folders) {
            if ("jar".equals(folder.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) folder.openConnection();
                String prefix = connection.getEntryName() + "/";
                JarFile jar = connection.getJarFile();
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(prefix) && entry.endsWith(".xml")) {
                        documents.put("/" + entry.substring(prefix.length()),
                                new URL(folder + "/" + entry.substring(prefix.length())));
                    }
                }
            } else {
                collect(new File(folder.toURI()), "");
            }
        }
    }

    private void collect(File folder, String path) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, path + "/" + file.getName());
            } else if (file.getName().endsWith(".xml")) {
                documents.put(path + "/" + file.getName(), file.toURI().toURL());
            }
        }
    }

    public MDSSession createSession(SessionOptions options, Object customization) {
        return new MDSSession(this);
    }

    public Map<String, URL> getDocuments() {
        return documents;
    }

    /**
     * A document that is gone or does not parse is reported as not found.
     */
    public Document parse(String name) throws MetadataNotFoundException {
        URL document = documents.get(name);
        if (document == null) {
            throw new MetadataNotFoundException("Metadata object " + name + " not found");
        }
        try (InputStream in = document.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(in);
        } catch (Exception e) {
            throw new MetadataNotFoundException("Metadata object " + name + " cannot be read: " + e.getMessage());
        }
    }
}
