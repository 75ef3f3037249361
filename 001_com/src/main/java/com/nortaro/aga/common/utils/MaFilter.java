package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts files whose path ends in .ma, optionally followed by numeric suffixes.
 */
public class MaFilter implements FileFilter {

    private Pattern pattern;

    public MaFilter() {
        // Match .ma or .ma.[0-9]+.[0-9]+
        pattern = Pattern.compile(".*\\.ma(\\.[0-9]+\\.[0-9]+)*$");
    }

    public boolean accept(File pathname) {
        // find() with the leading .* and the $ anchor checks only the path's end: "x.ma" and
        // "x.ma.1.2" match, "x.ma.1" does not.
        return pattern.matcher(pathname.getPath()).find();
    }
}
