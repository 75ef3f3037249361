/*
 * Checks that XMLInterpreter sends attributes and text to the handlers registered in a context.
 * Elements the document context does not register are passed to the context returned by
 * getExtensionContext. Recorder writes each event into one shared list, so the test can check the
 * full sequence of document and extension events in order. The cases cover input from a string and
 * from a file, a handler that stops parsing, a missing file, unclosed XML, and an extension
 * element with children.
 */
package com.nortaro.core.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLInterpreterTest {

    /**
     * Records what each handler hears as "name:event:value" entries.
     */
    static class Recorder extends DefaultElementHandler {
        /**
         * This handler name becomes the prefix of each entry.
         */
        final String name;
        /**
         * The list is shared by every handler of a document and its extension contexts.
         */
        final List<String> heard;

        Recorder(String name, List<String> heard) {
            this.name = name;
            this.heard = heard;
        }

        @Override
        public void setAttribute(InterpreterContext c, String attribute, String type, String value) {
            heard.add(name + ":@" + attribute + "=" + value);
        }

        @Override
        public void setData(InterpreterContext c, String data) {
            // Whitespace-only text is skipped, so only real content is recorded.
            if (!data.trim().isEmpty()) {
                heard.add(name + ":" + data.trim());
            }
        }
    }

    /**
     * The context of the extension elements, which the document object hands out.
     */
    static class ExtensionContext extends AbstractInterpreterContext {
        ExtensionContext(List<String> heard) {
            // Only ext and note have handlers here.
            for (String name : new String[] { "ext", "note" }) {
                putElementHandler(name, new Recorder(name, heard));
            }
        }

        @Override
        protected Object getDocumentObject() {
            return null;
        }
    }

    static class DocumentContext extends ExtensibleContext implements HasExtensionContext {
        final List<String> heard = new ArrayList<>();

        DocumentContext() {
            for (String name : new String[] { "root", "name", "after" }) {
                putElementHandler(name, new Recorder(name, heard));
            }
            putElementHandler("stop", new DefaultElementHandler() {
                @Override
                public void startElement(InterpreterContext c) {
                    // The test expects parsing to end quietly here: nothing after stop is recorded
                    // and interpret does not throw.
                    throw new RuntimeException(new StopParsingException());
                }
            });
        }

        @Override
        protected Object getDocumentObject() {
            return this;
        }

        @Override
        protected void setExtensionObject(Object obj) {
        }

        @Override
        public InterpreterContext getExtensionContext(ExtensibleContext parent) {
            // Each call makes a new extension context that writes to this document's list, so
            // extension entries mix in with document entries in event order.
            return new ExtensionContext(heard);
        }
    }

    static final String XML = "<root id=\"r1\"><name>first</name><ext kind=\"k\">inside</ext><after>last</after></root>";

    @Test
    void handlersHearTheDocumentAndExtensionsGoToTheirOwnContext(@TempDir Path dir) throws Exception {
        // The ext entries fall between name and after even though ext is handled by another
        // context.
        List<String> expected = List.of("root:@id=r1", "name:first", "ext:@kind=k", "ext:inside", "after:last");
        DocumentContext fromString = new DocumentContext();
        new XMLInterpreter().interpret(XML, fromString);
        assertEquals(expected, fromString.heard);

        File file = Files.write(dir.resolve("doc.xml"), XML.getBytes()).toFile();
        DocumentContext fromFile = new DocumentContext();
        new XMLInterpreter().interpret(file, fromFile);
        assertEquals(expected, fromFile.heard);

        DocumentContext stopped = new DocumentContext();
        new XMLInterpreter().interpret("<root><name>a</name><stop/><name>b</name></root>", stopped);
        // Only "name:a" is recorded, which shows parsing halted at stop before "name:b".
        assertEquals(List.of("name:a"), stopped.heard);

        // A missing input file raises XMLFileNotFoundException.
        assertThrows(XMLFileNotFoundException.class, () -> new XMLInterpreter().interpret(new File(dir.toFile(), "none.xml"), new DocumentContext()));
        // Unclosed tags raise InterpreterException.
        assertThrows(InterpreterException.class, () -> new XMLInterpreter().interpret("<root><name>", new DocumentContext()));
    }

    @Test
    void anExtensionElementWithChildrenHandsControlBackWhenItEnds() throws Exception {
        DocumentContext context = new DocumentContext();
        new XMLInterpreter().interpret("<root><ext kind=\"k\"><note n=\"1\">first</note><note n=\"2\">second</note></ext><after>last</after></root>", context);
        // After ext closes, "after" is again heard by the document context's handler.
        assertEquals(List.of("ext:@kind=k", "note:@n=1", "note:first", "note:@n=2", "note:second", "after:last"), context.heard);
    }
}
