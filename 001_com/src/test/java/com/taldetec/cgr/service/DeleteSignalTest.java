/*
 * Checks that a detector started on a folder calls its responder once DeleteSignaler writes the
 * signal file, and that a signal written before a detector starts is still heard. Creating the
 * detector makes the signal folder, and the signal file stays until deleteSignalFile removes it.
 */
package com.taldetec.cgr.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteSignalTest {

    @Test
    void theResponderHearsTheDeleteSignal(@TempDir Path dir) throws Exception {
        CountDownLatch deleted = new CountDownLatch(1);
        DeleteSignalDetector detector = DeleteSignaler.newDetector(dir.toFile(), deleted::countDown);
        File signal = dir.resolve(DeleteSignalDetector.DELETE_DIR).resolve(DeleteSignalDetector.DELETE_SIGNAL).toFile();
        assertTrue(signal.getParentFile().isDirectory());
        Thread watching = detector.start();
        // Nothing fires before the signal is sent.
        assertFalse(deleted.await(200, TimeUnit.MILLISECONDS));
        DeleteSignaler.signalDelete(dir.toFile());
        assertTrue(deleted.await(30, TimeUnit.SECONDS));
        // The watching thread ends after it responds.
        watching.join(5000);
        assertFalse(watching.isAlive());
        assertTrue(signal.exists());
        detector.deleteSignalFile();
        assertFalse(signal.exists());

        CountDownLatch already = new CountDownLatch(1);
        DeleteSignaler.signalDelete(dir.toFile());
        DeleteSignaler.newDetector(dir.toFile(), already::countDown).start();
        assertTrue(already.await(30, TimeUnit.SECONDS));
    }
}
