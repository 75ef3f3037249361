package com.nortaro.aga.common.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Clean-up for finally blocks.
 */
public class Finally {

    /**
     * Closes the resource, if any, ignoring a failure to close.
     */
    public static void close(Closeable closeable) {
        // A null resource does nothing. An unchecked exception thrown by close still propagates.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignore) {
        }
    }
}
