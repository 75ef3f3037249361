/*
 * Close helpers for writers, readers and streams, plus a background copy between streams. Each
 * close skips null, but rethrows any IOException wrapped in a RuntimeException, so a failing close
 * still reaches the caller.
 */
package com.nortaro.aga.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class IOUtil {

    public static void closeQuietly(Writer output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public static void closeQuietly(Reader input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Starts up a daemon thread, so no need to close input or output stream.
     */
    public static void redirect(final InputStream is, final OutputStream os) {
        // The copy runs on a thread named redirect, made by DaemonThread.factory, and this method
        // returns at once. A copy error is only printed as a stack trace, and neither stream is
        // closed when the copy ends.
        DaemonThread.factory.newThread("redirect", new Runnable() {
            public void run() {
                try {
                    IOUtils.copy(is, os);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
