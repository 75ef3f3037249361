package com.taldetec.cgr.service;

import java.io.File;
import java.io.IOException;

/**
 * Create a DeleteSignalDetector or raise the delete signal.
 */
public class DeleteSignaler {

    /**
     * Factory that creates the DeleteSignalDetector.
     *
     * @param analysisDir path to the analysis directory
     * @param responder code to handle delete events.
     * @throws java.io.IOException if some of the file system ops fail.
     */
    public static DeleteSignalDetector newDetector(File analysisDir, DeleteResponder responder) throws IOException {
        return new DeleteSignalDetector(analysisDir, responder);
    }

    /**
     * Create the delete signal file in the delete directory of the given analysis directory.
     *
     * @param analysisDir The subject analysis directory.
     * @throws IOException If an I/O error occurs
     */
    public static void signalDelete(File analysisDir) throws IOException {
        // Gives analysisDir/analysis-deleted/doIt, the same names the detector watches.
        final File deleteFile = new File(new File(analysisDir, DeleteSignalDetector.DELETE_DIR), DeleteSignalDetector.DELETE_SIGNAL);
        deleteFile.getParentFile().mkdirs(); // creates the delete directory if needed
        // Returns false when the file already exists. Either way the signal is present, and the
        // detector reacts to its creation event or to its existence.
        deleteFile.createNewFile(); // creates the empty signal file
    }
}
