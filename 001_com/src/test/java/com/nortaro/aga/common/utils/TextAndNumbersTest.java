/*
 * Exercises the static text helpers of StringUtil and StringUtils, then MathUtils and the
 * number-series and primer-order calculators. BaseComparator is tested through a small subclass,
 * followed by the Assert checks, IOUtil, the .ma file filter and the duration and date formatting
 * in Utils. Each assertion calls a helper and compares its result directly.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The small text, number and comparison helpers, grouped by class.
 */
class TextAndNumbersTest {

    @Test
    void stringUtil() {
        assertEquals("42", StringUtil.findInLine("id=42 x", "id=(\\d+)").group(1));
        // Only the first line is searched: id=42 after the line break is not found, so null comes
        // back.
        assertNull(StringUtil.findInLine("no\nid=42", "id=(\\d+)"));
        // The value after the key is taken from the first string that contains it; with no match
        // the default is returned.
        assertEquals("42", StringUtil.findValueInStrings("none", Arrays.asList("a b", "x id=42"), "id="));
        assertEquals("none", StringUtil.findValueInStrings("none", Arrays.asList("a b"), "id="));
        // Null parts are written as null, not skipped.
        assertEquals("a-1-null", StringUtil.concat("-", "a", 1, null));
        assertEquals("a,b", StringUtil.commaSeparate(Arrays.asList("a", "b")));
        // Lines are trimmed and empty ones dropped; both CRLF and LF split lines.
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.stringToArrayOfLines(" a \r\n\r\nb"));
        assertArrayEquals(new Integer[] { 1, 2 }, StringUtil.stringToIntArray(new String[] { "1", "2" }));
        assertEquals(2, StringUtil.countCharInString("ACCT", 'C'));
        // A null string counts as -1, not 0.
        assertEquals(-1, StringUtil.countCharInString(null, 'C'));
        assertEquals(6, StringUtil.getTrimmedReadLength("AC.TAC....", 4));
        // The extension is swapped only when it matches the old one; otherwise the result is null.
        assertEquals("/d/x.csfasta", StringUtil.getNewFileName("/d/x.csv", "csv", "csfasta", true));
        assertNull(StringUtil.getNewFileName("/d/x.txt", "csv", "csfasta", true));
    }

    @Test
    void stringUtils() {
        // Runs of spaces, tabs and newlines become one space.
        assertEquals("a b c", StringUtils.removeDuplicateWhitespace("a  b\t\nc"));
        // The single quote is encoded numerically as &#39;.
        assertEquals("&lt;a&gt; &#39;&amp;&quot;", StringUtils.htmlEncode("<a> '&\""));
        assertEquals("abc/", StringUtils.substringInclusive("abc/def", "/"));
        assertNull(StringUtils.substringInclusive("abc", "xy"));
        // The 26 letters are cut to seven characters: the first three, two dots and the last two.
        // Text within the limit is returned as it is.
        assertEquals("abc..yz", StringUtils.uiOutputTextString("abcdefghijklmnopqrstuvwxyz", 7, 2, 2));
        assertEquals("short", StringUtils.uiOutputTextString("short", 7, 2, 2));
        assertEquals("a.b", StringUtils.filenameNoExt("a.b.c"));
        // A name that is only a leading dot and an extension has an empty extension.
        assertEquals("", StringUtils.getExtension(".profile"));
        // The text is trimmed, the space is turned into an underscore and the hyphen is removed.
        assertEquals("My_File2", StringUtils.getLegalName(" My File-2 "));
        // The extra character argument allows '-'; a space is not legal.
        assertTrue(StringUtils.isLegal("a_b-c", '-'));
        assertFalse(StringUtils.isLegal("a b"));
        // Words longer than 5 are cut into 4-character pieces ending in '- ', and each word is
        // followed by a space.
        assertEquals("abcd- efgh- ij x ", StringUtils.chopBigWords("abcdefghij x", 5));
        assertEquals(25, StringUtils.getShortWrappedString("abcdefghij klmnopqrst uvwxyzabcd efghijklmn", 10, 3, 5).length());
        // The break goes after 'one two ', since adding 'three' would pass the width of 8.
        assertEquals("one two \nthree", StringUtils.wrap("one two three", 8, "\n"));
        assertEquals("a.b", StringUtils.stripFromLastOccurrence("a.b.c", "."));
        // The flag chooses regex matching; without it 'a.*' is not read as a pattern and does not
        // match abc.
        assertTrue(StringUtils.matchStrings("a.*", "abc", true));
        assertFalse(StringUtils.matchStrings("a.*", "abc", false));
        Properties desired = new Properties();
        desired.setProperty("k", "v");
        Properties candidate = new Properties();
        candidate.setProperty("k", "v");
        candidate.setProperty("other", "x");
        // Extra keys in the candidate do not prevent a match.
        assertTrue(StringUtils.matchProperties(desired, candidate, false));
        assertTrue(StringUtils.informativeExceptionMessage(new IllegalStateException("bad")).contains("bad"));
    }

    @Test
    void numbers() {
        // The integer percent truncates 1/3 to 33 and returns null for a zero total; the double
        // form gives 50.0.
        assertEquals(33, MathUtils.getPercent(1, 3));
        assertNull(MathUtils.getPercent(1, 0));
        assertEquals(50.0, MathUtils.getPercent(1.0, 2.0));
        assertEquals(-1, MathUtils.compare(1, 2));
        assertEquals(1, MathUtils.compare(3L, 2L));
        // Rounds to the given number of decimals: 1.254 becomes 1.25, and 1.5 with none becomes 2.
        assertEquals("1.25", MathUtils.format(1.254, 2));
        assertEquals("2", MathUtils.format(1.5, 0));
        // ln(5!) = ln 120.
        assertEquals(Math.log(120), MathUtils.logNFactorial(5), 1e-9);
        // argMax over indexes 0 to 2 picks the 9 at index 2, and argMin over indexes 1 to 3 picks
        // 0.5 at index 3, so the end index is exclusive.
        assertEquals(2, MathUtils.argMax(new int[] { 1, 5, 9, 2 }, 0, 3));
        assertEquals(3, MathUtils.argMin(new double[] { 1, 5, 9, 0.5 }, 1, 4));

        // Order and duplicates are kept; a descending range such as 5-3 yields nothing.
        assertArrayEquals(new int[] { 1, 3, 4, 5, 3 }, NumberSeriesParser.parse("1,3-5,3"));
        assertArrayEquals(new int[0], NumberSeriesParser.parse("5-3"));
        // The result is sorted and has no duplicates.
        assertEquals(new TreeSet<>(Arrays.asList(1, 3, 4, 5)), NumberSeriesParser.parseAndOrder("3-5,1,4"));
        // Counts numbers, not terms: 1 plus 3, 4 and 5 makes 4. Spaces around the separators are
        // allowed.
        assertEquals(4, NumberSeriesParser.countRanges("1, 3 - 5"));
        assertEquals(2, NumberSeriesParser.countRanges("10,1"));
        assertThrows(NumberFormatException.class, () -> NumberSeriesParser.parse("a"));

        PrimerOrder order = PrimerOrder.getDefault();
        assertEquals(5, order.getTotalNumberOfPrimer());
        // Base 7 maps to primer 4 and ligation 2, and getBaseNumber maps them back to 7.
        assertEquals(4, order.getPrimerNumber(7));
        assertEquals(2, order.getLigationNumber(7));
        assertEquals(7, order.getBaseNumber(4, 2));
    }

    /**
     * Wraps the inherited compareStrings, compareIntegers and compareDates so the test can call
     * them directly.
     */
    static class ByName extends BaseComparator {
        int compare(String a, String b) {
            return compareStrings(a, b);
        }

        int compare(Integer a, Integer b) {
            return compareIntegers(a, b);
        }

        int compare(Date a, Date b) {
            return compareDates(a, b);
        }
    }

    @Test
    void comparisonsAssertionsStreamsFiltersAndDurations() throws Exception {
        ByName byName = new ByName();
        // Case is ignored by default, and null sorts after a value.
        assertEquals(0, byName.compare("abc", "ABC"));
        assertTrue(byName.compare(null, "a") > 0);
        assertTrue(byName.compare(1, 2) < 0);
        // Descending order reverses the integer and date comparisons, but null still sorts after a
        // value.
        byName.setSortOrder(BaseComparator.SortOrder.desc);
        assertTrue(byName.compare(1, 2) > 0);
        assertTrue(byName.compare(new Date(1), new Date(2)) > 0);
        assertTrue(byName.compare(null, "a") > 0);
        byName.setIgnoreCase(false);
        byName.setSortOrder(BaseComparator.SortOrder.asc);
        // When case matters, 'a' (97) sorts after 'A' (65).
        assertTrue(byName.compare("abc", "ABC") > 0);

        Assert.notNull("x", "a", "b");
        // Varargs positions are counted from 1 in the message, so the second value is #2.
        assertEquals("x argument #2", assertThrows(IllegalArgumentException.class, () -> Assert.notNull("x", "a", null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> Assert.notEmpty("x", new Object[0]));
        assertThrows(RuntimeException.class, () -> Assert.equals("x", "a", "b"));
        assertThrows(RuntimeException.class, () -> Assert.isTrue("x", false));
        assertThrows(IOException.class, () -> Assert.fileExists("x", "/no/such/file"));

        StringWriter writer = new StringWriter();
        IOUtil.closeQuietly(writer);
        // closeQuietly tolerates a null reader.
        IOUtil.closeQuietly((java.io.Reader) null);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The copy finishes in its own time, so the loop polls for up to about a second until the
        // five bytes arrive.
        IOUtil.redirect(new ByteArrayInputStream("piped".getBytes()), copy);
        for (int i = 0; i < 100 && copy.size() < 5; i++) {
            Thread.sleep(10);
        }
        assertEquals("piped", copy.toString());

        MaFilter ma = new MaFilter();
        // Accepts .ma and .ma followed by two numeric parts, but not .ma followed by one.
        assertTrue(ma.accept(new File("x.ma")));
        assertTrue(ma.accept(new File("x.ma.1.2")));
        assertFalse(ma.accept(new File("x.ma.1")));

        // 90061000 ms = 86400000 + 3600000 + 60000 + 1000, one of each unit. Units that are zero
        // are left out, and an end before the start yields an ERROR text.
        assertEquals("1 days 1 hours 1 minutes 1 secs ", Utils.getDuration(0, 90061000));
        assertEquals("500 millisecs ", Utils.getDuration(0, 500));
        assertTrue(Utils.getDuration(5, 1).startsWith("ERROR"));
        // With a null date and format, the current time is written as date and time with
        // milliseconds, then two spaces and one more token.
        assertTrue(Utils.getDateTime(null, null).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}  \\S+"));
        // A given pattern is used as it is.
        assertEquals("2012", Utils.getDateTime(new Date(1330524013012L), "yyyy"));
    }
}
