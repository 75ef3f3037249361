/*
 * Checks the parameter map. It loads from properties, XML properties, ini files with imports, and
 * command lines. Typed look-ups try several keys in order and fall back to defaults. ${name}
 * variables are expanded, with defaults, and the map is written back as lines or as XML. Each path
 * is checked alongside the exception type its bad input is expected to raise.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.plugins.ModuleException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParamsTest {

    static File write(Path dir, String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes()).toFile();
    }

    @Test
    void parametersComeFromPropertiesIniFilesAndCommandLines(@TempDir Path dir) throws Exception {
        // PARAMS.DIR expands to the folder of the loaded file, so name becomes dir/x. The boolean
        // chooses XML format, as the next load shows.
        Params plain = Params.load(write(dir, "a.properties", "size=10\nname=${PARAMS.DIR}/x\n").getPath(), false);
        assertEquals("10", plain.get("size"));
        assertEquals(dir + "/x", plain.get("name"));
        Properties xml = new Properties();
        xml.setProperty("kind", "xml");
        xml.storeToXML(Files.newOutputStream(dir.resolve("b.xml")), null);
        assertEquals("xml", Params.load(dir.resolve("b.xml").toString(), true).get("kind"));
        assertEquals("2", Params.load(new StringReader("n = 2")).get("n"));

        write(dir, "common.ini", "shared = yes\nlevel = 1\n");
        Params ini = new Params();
        // The import brings in common.ini from the same folder before level is set, so the later
        // level = 2 wins over the imported 1. The quotes are removed along with the spaces inside
        // them, leaving a=b.
        ini.loadIniFile(write(dir, "job.ini", "# comment\n\nimport common.ini\nlevel = 2\nquoted = \" a=b \"\n"));
        assertEquals("yes", ini.get("shared"));
        assertEquals("2", ini.get("level"));
        assertEquals("a=b", ini.get("quoted"));
        assertEquals(dir.toString(), ini.get(Params.PARAMS_DIR));

        Params cli = new Params();
        // --mode=fast stores a value, while the bare --dry and the cluster -ab store empty
        // strings, here checked for b. o is named as taking a value, so it consumes out.txt.
        // in.txt is left over, and -- makes -x a plain argument.
        String[] rest = cli.addCommandLine(new String[] { "--mode=fast", "--dry", "-ab", "-o", "out.txt", "in.txt", "--", "-x" }, "o");
        assertArrayEquals(new String[] { "in.txt", "-x" }, rest);
        assertEquals("fast", cli.get("mode"));
        assertEquals("", cli.get("dry"));
        assertEquals("", cli.get("b"));
        assertEquals("out.txt", cli.get("o"));
        // An option that needs a value but comes last on the line is refused.
        assertThrows(IllegalArgumentException.class, () -> cli.addCommandLine(new String[] { "-o" }, "o"));
    }

    @Test
    void typedLookUpsTryTheirKeysInOrder(@TempDir Path dir) throws Exception {
        Params p = new Params();
        p.put("count", "7");
        p.put("ratio", "0.5");
        p.put("flag", "1");
        p.put("list", "a;b;c");
        p.put("ints", "1,2,3");
        p.put("bad", "x");
        p.put("file", write(dir, "f.txt", "").getPath());
        // Keys are tried left to right and the first one present wins. In getValue the type of the
        // default picks the conversion, and the default comes back when no key is present.
        assertEquals(7, p.getInt("missing", "count"));
        assertEquals(9, p.getInt(9, "missing"));
        assertEquals(0.5, p.getValue(1.0, "ratio"));
        assertTrue(p.getValue(false, "flag"));
        assertEquals(3L, p.getValue(3L, "none"));
        assertEquals("dflt", p.getValue("dflt", "none"));
        assertArrayEquals(new String[] { "a", "b", "c" }, p.getValues(null, "list", ";"));
        assertArrayEquals(new int[] { 1, 2, 3 }, p.getIntValues(null, "ints"));
        // getRequiredFile returns the canonical path of an existing file. A missing file raises
        // ModuleException and an absent key raises IllegalArgumentException.
        assertEquals(new File(dir.toFile(), "f.txt").getCanonicalPath(), p.getRequiredFile("file"));

        // A non-numeric value fails in a different way for each method. getInt raises
        // ModuleException, while getValue with an int default throws NumberFormatException with
        // the message below.
        assertThrows(ModuleException.class, () -> p.getInt("bad"));
        assertThrows(IllegalArgumentException.class, () -> p.getString("none"));
        NumberFormatException e = assertThrows(NumberFormatException.class, () -> p.getValue(1, "bad"));
        assertEquals("Invalid value \"x\" specified for parameter \"bad\". Type must be integer", e.getMessage());
        p.put("gone", dir.resolve("gone.txt").toString());
        assertThrows(ModuleException.class, () -> p.getRequiredFile("gone"));
        assertThrows(IllegalArgumentException.class, () -> p.getRequiredFile("none"));
    }

    @Test
    void variablesAreExpandedWithDefaultsAndUnresolvedOnesReported() {
        Map<String, String> map = new HashMap<>();
        map.put("a", "${b}/x");
        map.put("b", "${c}");
        map.put("c", "1");
        map.put("d", "${missing:dflt}");
        // A null value is expected to read back as an empty string.
        map.put("e", null);
        Params p = new Params(map);
        // Expansion goes through chains: a needs b, which needs c, so a becomes 1/x. In
        // ${name:default} the text after the first colon is used when name is absent, so a default
        // with its own colon, such as a URL, stays whole.
        assertEquals("1/x", p.get("a"));
        assertEquals("dflt", p.get("d"));
        assertEquals("http://localhost:8080/x", Params.expandValue(p, "${server:http://localhost:8080}/x", "test"));
        assertEquals("", p.get("e"));
        assertEquals("1-${a}", Params.expandValue(p, "${c}-${a}", "test"));
        // An undefined name with no default is refused.
        assertThrows(IllegalArgumentException.class, () -> Params.expandValue(p, "${nothing}", "test"));

        p.put("f", "${g}+${h}");
        p.put("g", "2");
        p.put("n", null);
        // h is undefined, so f keeps ${h} while g is filled in, and h is the only name reported.
        // The null n is not reported.
        assertEquals(Collections.singleton("h"), p.getUnresolvedVariables());
        assertEquals("2+${h}", p.get("f"));
        Map<String, String> circular = new HashMap<>();
        circular.put("x", "${x}");
        // A value that refers to itself is refused when the map is built.
        assertThrows(IllegalArgumentException.class, () -> new Params(circular));
    }

    @Test
    void parametersAreStoredAsLines(@TempDir Path dir) throws Exception {
        Params p = new Params();
        p.put("k", "v");
        StringWriter out = new StringWriter();
        p.store(out, "saved");
        // store writes the comment after # and each entry as key = value, one per line, using the
        // platform line separator.
        assertEquals(Arrays.asList("# saved", "k = v"), Arrays.asList(out.toString().split(System.lineSeparator())));

        File file = dir.resolve("p.properties").toFile();
        Params.store(p, file, null, false);
        assertEquals("v", Params.load(file.getPath(), false).get("k"));
        // With true the text takes the XML properties form, with one entry element per key.
        assertTrue(Params.toString(p, null, true).contains("<entry key=\"k\">v</entry>"));
    }
}
