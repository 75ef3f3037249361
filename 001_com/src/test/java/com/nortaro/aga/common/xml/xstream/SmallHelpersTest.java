/*
 * Checks how SetOfBits grows, how QueueUtils joins job names, a depth-first walk of a composite
 * that shares a node, XSAliasDescriptor applying aliases to an XStream, and FileHelper comparing
 * files byte for byte.
 */
package com.nortaro.aga.common.xml.xstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.lang.SetOfBits;
import com.nortaro.aga.common.model.lang.composite.ComponentIterator;
import com.nortaro.aga.common.model.lang.composite.CompositeIterator;
import com.nortaro.aga.common.model.lang.composite.Iterable;
import com.nortaro.aga.common.system.QueueUtils;
import com.taldetec.ngs.tools.FileHelper;
import com.thoughtworks.xstream.XStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SetOfBits, QueueUtils, the composite iterators, XSAliasDescriptor and FileHelper.
 */
class SmallHelpersTest {

    @Test
    void bitsAndJobNames() {
        SetOfBits bits = new SetOfBits();
        // A new set reports size 8, and setting bit 200 grows it to 28. Unset bits and bits beyond
        // the size read false, and a negative index throws.
        assertEquals(8, bits.size());
        bits.set(0);
        bits.set(33);
        bits.set(200);
        assertTrue(bits.get(0) && bits.get(33) && bits.get(200));
        assertFalse(bits.get(1) || bits.get(32) || bits.get(1000));
        assertEquals(28, bits.size());
        assertThrows(IllegalArgumentException.class, () -> bits.set(-1));

        // Parts are joined with underscores; a null last part still leaves the trailing
        // underscore.
        assertEquals("a_b_", QueueUtils.getJobName("a", "b", null));
        assertEquals("pre_desc_x", QueueUtils.getJobNameWithPrefixDesc("pre", "desc", "x"));
    }

    /**
     * A test node whose iterator passes its children and a visited set to CompositeIterator;
     * iterator() starts each walk with an empty set.
     */
    static class Node implements Iterable<Node> {
        final String name;
        final List<Node> children = new ArrayList<>();

        Node(String name, Node... children) {
            this.name = name;
            this.children.addAll(Arrays.asList(children));
        }

        @Override
        public ComponentIterator<Node> iterator(Set<Node> visited) {
            return new CompositeIterator<>(this, children, visited);
        }

        @Override
        public ComponentIterator<Node> iterator() {
            return iterator(new HashSet<>());
        }
    }

    @Test
    void aCompositeIsWalkedDepthFirstVisitingEachNodeOnce() {
        // shared is a child of both a and b; the walk lists it once, under a, and b adds nothing
        // new.
        Node shared = new Node("shared");
        Node root = new Node("root", new Node("a", shared, new Node("a1")), new Node("b", shared));
        ComponentIterator<Node> it = root.iterator();
        List<String> names = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        while (it.hasNext()) {
            names.add(it.next().name);
            depths.add(it.depth());
        }
        assertEquals(Arrays.asList("root", "a", "shared", "a1", "b"), names);
        // Depth counts from the root at 0 and is read after each next.
        assertEquals(Arrays.asList(0, 1, 2, 2, 1), depths);
        // Past the end, next returns null instead of throwing.
        assertEquals(null, it.next());
    }

    static class Box {
        List<String> items = new ArrayList<>(Arrays.asList("x", "y"));
        String label = "l";
        String hidden = "h";
    }

    @Test
    void aliasesAreAppliedToAnXStream() {
        // Box is aliased to box and items is written inline, so its strings appear directly inside
        // box.
        XSAliasDescriptor descriptor = new XSAliasDescriptor(Box.class, "items", "box");
        // Keys are XML names and values are field names, so label is written as name.
        descriptor.fieldAliases = new Properties();
        descriptor.fieldAliases.setProperty("name", "label");
        // hidden is left out of the XML.
        descriptor.omittedFields = "hidden";
        XStream xstream = new XStream();
        descriptor.modifyXStream(xstream, null);
        assertEquals("<box>\n  <string>x</string>\n  <string>y</string>\n  <name>l</name>\n</box>", xstream.toXML(new Box()));
        // A descriptor without a class is rejected.
        assertThrows(IllegalArgumentException.class, () -> new XSAliasDescriptor().modifyXStream(xstream, null));
    }

    @Test
    void filesAreComparedByContent(@TempDir Path dir) throws Exception {
        // Two 5000-byte files compare equal; a file differing at byte 4500 and one cut to 4000
        // bytes do not.
        byte[] big = new byte[5000];
        Arrays.fill(big, (byte) 'a');
        Path a = Files.write(dir.resolve("a"), big);
        Path b = Files.write(dir.resolve("b"), big);
        big[4500] = 'b';
        Path c = Files.write(dir.resolve("c"), big);
        Path d = Files.write(dir.resolve("d"), Arrays.copyOf(big, 4000));
        assertTrue(FileHelper.assertEquals(a.toFile(), b.toFile()));
        assertFalse(FileHelper.assertEquals(a.toFile(), c.toFile()));
        assertFalse(FileHelper.assertEquals(a.toFile(), d.toFile()));
    }
}
