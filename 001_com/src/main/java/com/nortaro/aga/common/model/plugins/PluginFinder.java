/*
 * Finds plugin XML files under the pipelines folder of a root directory and reads them into
 * PluginDescriptors. A file's plugin ID comes from fileToID, and this class also hands itself to
 * XMLFileFinder as the IDMaker. findPlugin and the findPlugins overloads list files through
 * XMLFileFinder, while findXMLFiles walks the tree itself with PluginFilter. Every descriptor is
 * read by fromXML, which sets the ID taken from the file path because the id field is not stored
 * in the XML.
 */
package com.nortaro.aga.common.model.plugins;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

public class PluginFinder implements XMLFileFinder.IDMaker {
    public static final String PLUGIN_ID_SUFFIX = ".run";
    private File root;
    private XMLFileFinder xmlFinder;

    /**
     * Directories are always accepted so that getAllPaths keeps descending. A file passes only if
     * its lowercased name ends with DOTXML and its ID is one of the desired ones.
     */
    private class PluginFilter implements FileFilter {
        Set<String> ids;

        public PluginFilter(Set<String> desired) {
            ids = desired;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory())
                return true;

            if (!pathname.getName().toLowerCase().endsWith(XMLFileFinder.DOTXML))
                return false;

            return ids.contains(fileToID(pathname));
        }
    }

    public PluginFinder(File rootDirectory) {

        this.root = new File(rootDirectory, "pipelines");
        this.xmlFinder = new XMLFileFinder(this);
    }

    @Override
    public String fileToID(File file) {
        // Cuts off the root prefix and its separator and the DOTXML suffix, turns separators into
        // dots, lowercases the result and adds ".run". For example, root plus "/align/Bwa" plus
        // DOTXML gives "align.bwa.run". The file must lie under root, or the substring is wrong or
        // throws.
        int prefixLen = root.getPath().length();
        String path = file.getPath();
        int extensionStart = path.length() - XMLFileFinder.DOTXML.length();
        path = path.substring(prefixLen + 1, extensionStart);
        String left = path.replace(File.separatorChar, '.');
        return left.toLowerCase() + PLUGIN_ID_SUFFIX;
    }

    public File[] findXMLFiles(Set<String> desired) throws FileNotFoundException {
        List<File> found = new ArrayList<File>();
        getAllPaths(root, found, new PluginFilter(desired));
        // Any desired ID without a file is missing, even when another ID has two files. A root
        // that is no folder is handed back as it is.
        if (found.size() < desired.size()
                || root.isDirectory() && !found.stream().map(this::fileToID).collect(Collectors.toSet()).containsAll(desired)) {
            StringBuilder missing = new StringBuilder();
            String format = "Unable to find XML file%s corresponding to %s in %s ";
            // Lists the desired IDs that no found file produced, joined with ", ", for the error
            // message.
            List<String> copy = new ArrayList<String>(desired);
            for (File file : found) {
                String id = fileToID(file);
                if (desired.contains(id))
                    copy.remove(id);
            }
            for (int j = 0; j < copy.size(); j++) {
                if (j > 0) {
                    missing.append(", ");
                }
                missing.append(copy.get(j));
            }
            // With more than one missing ID, "s :" is added after "file".
            String plural = copy.size() > 1 ? "s :" : "";
            String msg = String.format(format, plural, missing, root);
            throw new FileNotFoundException(msg);
        }

        return found.toArray(new File[found.size()]);
    }

    static void getAllPaths(File start, List<File> paths, FileFilter filter) {
        // Files are added without passing through the filter, because the filter only applies
        // inside listFiles. A root that is a plain file is therefore returned as it is.
        if (start.isDirectory()) {
            File[] files = start.listFiles(filter);
            // listFiles returns null on an I/O error, and that folder is then skipped silently.
            if (files == null)
                return;

            for (File path : files)
                getAllPaths(path, paths, filter);
        } else {
            paths.add(start);
        }
    }

    public List<PluginDescriptor> findPlugins(Set<String> desired) throws IOException {
        // Which files match, and what happens when some are missing, is decided by XMLFileFinder.
        File[] files = xmlFinder.findXMLFiles(root, desired);

        List<PluginDescriptor> descs = new ArrayList<PluginDescriptor>(files.length);
        for (File file : files) {
            descs.add(fromXML(file));
        }

        return descs;
    }

    PluginDescriptor fromXML(File file) throws IOException {
        XStream stream = PluginDescriptor.getXStream();
        PluginDescriptor descriptor = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // FileReader decodes with the platform default charset.
            descriptor = (PluginDescriptor) stream.fromXML(reader);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // The ID comes from the file path, not from the XML, because the id field is transient.
        String id = fileToID(file);
        descriptor.setID(id);
        return descriptor;
    }

    public PluginDescriptor findPlugin(String id) throws IOException {
        File[] xml = xmlFinder.findXMLFile(root, id);
        // Anything other than exactly one match, none or several, is reported as not found.
        if (xml.length != 1)
            throw new FileNotFoundException(String.format("Unable to find %s XML file corresponding to %s in %s.", "plugin", id, root));

        PluginDescriptor desc = fromXML(xml[0]);
        desc.setBinSize(1);
        return desc;
    }

    public List<PluginDescriptor> findPlugins(Map<String, String> settings) throws IOException {
        // Keeps only keys ending in ".run". The keys are copied to an array first so keySet can be
        // changed during the loop.
        Set<String> keySet = new HashSet<String>(settings.keySet());
        String[] keys = keySet.toArray(new String[keySet.size()]);
        for (String key : keys) {
            if (!key.endsWith(PLUGIN_ID_SUFFIX))
                keySet.remove(key);
        }

        List<PluginDescriptor> list = findPlugins(keySet);
        PluginDescriptor[] them = list.toArray(new PluginDescriptor[list.size()]);

        for (PluginDescriptor it : them) {
            // Keeps a plugin only if its setting is exactly "1". For example, {"a.run":"1",
            // "b.run":"0"} loads both but returns only a. The loop runs over an array copy because
            // it removes from the list, and remove matches by name through equals.
            if (!"1".equals(settings.get(it.getID())))
                list.remove(it);
        }

        return list;
    }

    public List<PluginDescriptor> findPlugins() throws IOException {
        // Loads every plugin file that XMLFileFinder finds under root.
        File[] files = xmlFinder.findXMLFiles(root);
        List<PluginDescriptor> list = new ArrayList<PluginDescriptor>(files.length);
        for (File file : files) {
            list.add(fromXML(file));
        }
        return list;
    }
}
