package com.nortaro.aga.common.model.plugins;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class XMLFileFinder
{
    IDMaker idMaker;
    static final String NOT_FOUND_MESSAGE_FORMAT = "Unable to find %s XML file corresponding to %s in %s.";
    static String DOTXML = ".xml";


    public interface IDMaker
    {
        public String fileToID(File file);

    }

    /**
     * Directories are always accepted so the recursive walk can descend into them; only regular
     * files are filtered by name.
     */
    private class IDSetFilter implements FileFilter
    {
        Set<String> ids;


        public IDSetFilter(Set<String> desired)
        {
            this.ids = desired;
        }

        public boolean accept(File pathname)
        {
            // pathname is either a dir, in which case it might contain our file(s) or it is a file
            if (pathname.isDirectory()) return true;

            // if we got here it is a file, so just check its name for being an ".xml" file
            if ( ! pathname.getName().toLowerCase().endsWith(DOTXML)) return false;
            // A file is accepted only if the ID derived from it is one of the requested IDs; the
            // suffix check is case-insensitive, so "A.XML" also passes.
            return ids.contains(idMaker.fileToID(pathname));
        }

    }

    private class XMLFilter implements FileFilter
    {
        public XMLFilter()
        {
        }

        public boolean accept(File pathname)
        {
            // pathname is either a dir, in which case it might contain our file(s) or it is a file
            if (pathname.isDirectory()) return true;

            // if we got here it is a file, so just check its name for being an ".xml" file
            if (!pathname.getName().toLowerCase().endsWith(DOTXML)) return false;
            return true;
        }
    }

    public XMLFileFinder(IDMaker client)
    {
        this.idMaker = client;
    }

    /**
     * Builds a read-only one-element set without copying; contains compares by equals, so a null
     * id makes contains throw.
     */
    private Set<String> setOfOne(final String id)
    {
        Set<String> one = new AbstractSet<String>(){
            public boolean contains(Object o) { return id.equals(o); }

            @Override
            public Iterator<String> iterator()
            {
                return new Iterator<String>()
                {
                    // The iterator yields the id exactly once: the first hasNext returns true and
                    // every later call returns false.
                    boolean tested = true;

                    public boolean hasNext()
                    {
                        boolean once = tested;
                        tested = false;  // only get returned ONE, and only once
                        return once;
                    }

                    public String next()
                    {
                        return id;
                    }

                    public void remove()
                    {
                    }
                };
            }

            @Override
            public int size()
            {
                return 1;
            }
        };

        return one;
    }

    public File[] findXMLFiles(File root, Set<String> desired) throws FileNotFoundException
    {
        List<File> found = new ArrayList<File>();
        getAllPaths(root, found, new IDSetFilter(desired));
        // Any desired ID without a file is missing, even when another ID has two files, for
        // example under two folders; the extra file is not reported. A root that is no folder is
        // handed back as it is.
        if (found.size() < desired.size()
                || root.isDirectory() && !found.stream().map(idMaker::fileToID).collect(Collectors.toSet()).containsAll(desired))
        {
            StringBuilder missing = new StringBuilder();
            String format = "Unable to find XML file%s corresponding to %s in %s ";
            // Starts from all desired IDs and removes each one matched, so what remains lists the
            // missing IDs for the message.
            List<String> copy = new ArrayList<String>(desired);
            for (File file : found)
            {
                String id = idMaker.fileToID(file);
                if( desired.contains( id ) )
                    copy.remove(id);
            }

            for (int j = 0; j < copy.size(); j++)
            {
                if( j > 0) missing.append(", ");
                missing.append(copy.get(j));
            }

            // write out the file not founds
            String plural = (copy.size() > 1) ? "s :" : "";
            String msg = String.format(format, plural, missing, root);
            throw new FileNotFoundException(msg);
        }
        return found.toArray( new File[ found.size() ] );
    }


    // searches recursively below root for the XML file corresponding to the ID;
    // throws FileNotFoundException if none is found
    public File[] findXMLFile(File root, String id) throws FileNotFoundException
    {
        return findXMLFiles(root, setOfOne(id));
    }

    private void getAllPaths(File start, List<File> paths, FileFilter filter )
    {
        // recursively grab all full paths in the directory structure below the start folder
        if (start.isDirectory())
        {
            File[] files = start.listFiles(filter);
            // listFiles returns null when the directory cannot be read; that branch is then
            // skipped silently rather than failing.
            if (files == null) return;

            for (File path : files)
            {
                getAllPaths(path, paths, filter);
            }
        }
        else
        {
            paths.add(start);
        }
    }

    /**
     * Returns every file ending in .xml, in any case, below root; an empty array when none exist,
     * never an exception.
     */
    public File[] findXMLFiles(File root)
    {
        List<File> found = new ArrayList<File>();
        getAllPaths(root, found, new XMLFilter());
        return found.toArray( new File[ found.size() ] );
    }
}
