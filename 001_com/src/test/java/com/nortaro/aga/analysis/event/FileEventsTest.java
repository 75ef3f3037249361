/*
 * Tests that a file sender writes a serialized event into a folder named after its selector, and
 * that GenericEvent's Support and MultiListener pass events to listeners, refuse a duplicate and
 * stop after removal.
 */
package com.nortaro.aga.analysis.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.event.GenericEvent.Listener;
import com.nortaro.aga.analysis.event.GenericEvent.MultiListener;
import com.nortaro.aga.analysis.event.GenericEvent.Support;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileEventsTest {

    @Test
    void anEventIsWrittenToAFileUnderItsSelector(@TempDir Path root) throws Exception {
        // fatal appends the cause's message to the given text, so the message read back is
        // "failed: disk full".
        ProgressEvent sent = ProgressEvent.fatal("job-3", "failed: ", new RuntimeException("disk full"));
        new FileEventSender(root.toString()).send(sent, "analysis.1");
        // The selector becomes a subfolder of the root, and exactly one file is written into it.
        File[] files = root.resolve("analysis.1").toFile().listFiles();
        assertEquals(1, files.length);
        // Only the form of the name is checked: 32 lowercase hex digits and the ".event" suffix.
        assertTrue(files[0].getName().matches("[0-9a-f]{32}\\.event"), files[0].getName());
        // The file holds one Java-serialized ProgressEvent, so its type, message and properties
        // come back as sent.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[0]))) {
            ProgressEvent read = (ProgressEvent) in.readObject();
            assertEquals(ProgressEvent.Type.fatal, read.type);
            assertEquals("failed: disk full", read.getMessage());
            assertEquals("job-3", read.getProperty("source"));
            assertTrue(read.isFinished());
        }
    }

    @Test
    void listenersHearEventsUntilRemoved() {
        List<Object> heard = new ArrayList<>();
        Listener<EventObject> listener = event -> heard.add(event.getSource());
        MultiListener<EventObject, Listener<EventObject>> relay = new MultiListener<>();
        relay.addListener(listener);
        Support<EventObject, Listener<EventObject>> support = new Support<>();
        // Adding the same relay twice returns false the second time and leaves the count at 1.
        assertTrue(support.addListener(relay));
        assertFalse(support.addListener(relay));
        assertEquals(1, support.getListenerCount());

        support.fireEvent(new EventObject("one"));
        // Once the relay is removed, "two" reaches no one, but the relay still passes on "three"
        // when called directly, so only "one" and "three" are heard.
        assertTrue(support.removeListener(relay));
        support.fireEvent(new EventObject("two"));
        relay.handleEvent(new EventObject("three"));
        assertEquals(List.of("one", "three"), heard);
    }
}
