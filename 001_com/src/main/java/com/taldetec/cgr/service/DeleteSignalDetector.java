package com.taldetec.cgr.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.apache.commons.io.IOUtils;

/**
 * Detect the appearance of the `doIt` delete signal file in the delete directory of an analysis directory.
 */
public class DeleteSignalDetector {

    public static final String DELETE_DIR = "analysis-deleted";
    public static final String DELETE_SIGNAL = "doIt";
    private DeleteResponder responder;
    private WatchService detector;
    private Thread thread;
    private Path deleteDir;
    private WatchKey key;
    private File deleteSignal;

    /**
     * Create a detector. Use the Thread returned from start() to detect the signal.
     *
     * @param analysisDir path to the analysis directory
     * @param responder code to handle delete event.
     * @throws java.io.IOException if some of the file system ops fail.
     */
    public DeleteSignalDetector(File analysisDir, DeleteResponder responder) throws IOException {
        this.responder = responder;
        File deleteDirectory = new File(analysisDir, DELETE_DIR);
        deleteDirectory.mkdirs(); // creates the directory IFF there is no file with that path
        deleteDir = deleteDirectory.toPath();
        detector = FileSystems.getDefault().newWatchService();
        // Watching starts here, so a signal created after construction but before start() is still
        // queued.
        key = deleteDir.register(detector, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE);
        deleteSignal = new File(deleteDir.toString(), DELETE_SIGNAL);
    }

    /**
     * Start a daemon thread that runs runit() to wait for the delete signal.
     *
     * @return the started thread; it ends once the signal has been seen or the watch is no longer valid.
     */
    public Thread start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runit();
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Unchecked cast. It is valid for create and delete events, whose context is a Path.
     */
    static <T> WatchEvent<T> cast(WatchEvent<?> event) {
        return (WatchEvent<T>) event;
    }

    /**
     * Blocks until the delete signal has been seen or the watch key becomes invalid, then closes
     * the watch.
     */
    public void runit() {
        // Checking for the file first covers a signal created before the watch was registered.
        while (!deleteSignal.exists()) {
            try {
                // Blocks until events arrive. An interrupt closes the watch service and ends the
                // thread with a RuntimeException.
                key = detector.take();
            }
            catch (InterruptedException i) {
                IOUtils.closeQuietly(detector);
                throw new RuntimeException(i);
            }
            boolean foundIt = false;
            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();
                // Overflow events carry no file name. The loop condition re-checks for the file
                // instead.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }
                WatchEvent<Path> ev = cast(event);
                Path name = ev.context();
                // A delete event for doIt also notifies the responder, because only the name is
                // compared.
                if (DELETE_SIGNAL.equals(name.toString())) {
                    responder.analysisDeleted();
                    foundIt = true;
                    break;
                }
            }
            // Without reset no further events arrive. False means the directory can no longer be
            // watched.
            boolean valid = key.reset();
            if (!valid || foundIt) {
                IOUtils.closeQuietly(detector);
                return;
            }
        }
        responder.analysisDeleted(); // the signal file is already present
        IOUtils.closeQuietly(detector);
    }

    public void deleteSignalFile() {
        // The result is ignored; a missing file is not reported.
        deleteSignal.delete();
    }
}
