package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that writes text line by line to a writer, a stream or a file.
 */
public class LineWriter extends PrintWriter {

    /**
     * No auto-flush, so output may stay buffered until flush or close.
     */
    public LineWriter(Writer out) {
        super(out);
    }

    public LineWriter(Writer out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public LineWriter(OutputStream out) {
        super(out);
    }

    /**
     * Creates or truncates the file; FileNotFoundException if it cannot be opened for writing.
     */
    public LineWriter(File file) throws FileNotFoundException {
        super(file);
    }
}
