/*
 * Covers TableReader, the 17-digit date format, date increments, the test clock in Dates and
 * timestamp flag files. Tables are read from byte streams, readers and files, either tab- or
 * comma-separated, and the lines before a header named by the third argument can be skipped.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.objects.IModelConstants;
import com.nortaro.aga.common.xml.xstream.BasicXStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TablesAndDatesTest {

    @AfterEach
    void realClock() {
        // Dates.setForTesting is global state; without this reset the fixed clock would leak into
        // later tests.
        Dates.resetDefault();
    }

    @Test
    void tablesAreReadFromStreamsReadersAndFiles(@TempDir Path dir) throws Exception {
        // The first line, which has a non-ASCII character, comes before the header beginning with
        // name and is skipped; the row x/def still parses.
        TableReader tabs = TableReader.read(new ByteArrayInputStream("skip mé\nname\tsize\nabc\t1\nx\tdef".getBytes()), false, "name");
        assertEquals(2, tabs.getRowCount());
        assertEquals(2, tabs.getColumnCount());
        assertEquals("size", tabs.getColumnName(1));
        assertEquals("abc", tabs.getStringAt(0, 0));
        assertEquals("def", tabs.getStringAt(1, 1));
        assertEquals(1L, tabs.getLongAt(0, 1));
        assertEquals(1, tabs.findColumn("size"));
        assertEquals("abc\t1", tabs.getRowAsString(0));
        // Windows line endings are stripped, so the row reads back without a carriage return.
        assertEquals("abc\t1", TableReader.read(new ByteArrayInputStream("name\tsize\r\nabc\t1\r\n".getBytes()), false, null).getRowAsString(0));
        // A header with no data lines yields zero rows but still defines the columns.
        TableReader header = TableReader.read(new ByteArrayInputStream("name\tsize".getBytes()), false, null);
        assertEquals(0, header.getRowCount());
        assertEquals("size", header.getColumnName(1));

        // true selects comma separation.
        TableReader commas = TableReader.read(new StringReader("a,b\n1.5,x\n2,y\n"), true, null);
        assertEquals(2, commas.getRowCount());
        assertEquals(1.5, commas.getRealAt(0, 0));
        // A value that is not a number reads as NaN rather than throwing.
        assertTrue(Double.isNaN(commas.getRealAt(0, 1)));
        assertEquals("y", commas.getValueAt(1, 1));
        assertEquals("def", TableReader.read(new StringReader("skip méé\nname\tsize\nabc\t1\nx\tdef"), false, "name").getStringAt(1, 1));

        File file = Files.write(dir.resolve("t.csv"), "a,b\n1,z".getBytes()).toFile();
        TableReader fromFile = TableReader.read(file, true, null);
        assertEquals(1, fromFile.getRowCount());
        assertEquals("z", fromFile.getStringAt(0, 1));
    }

    @Test
    void datesAre17DigitsAndTimestampFlagsReadBack(@TempDir Path dir) throws Exception {
        Date date = new Date(1330524013012L);
        // The expected digits are the instant's UTC time laid out as yyyyMMddHHmmssSSS.
        assertEquals("20120229140013012", DateUtils.getDate17Digits(date));
        // The default-timezone form parses back to the same instant.
        assertEquals(date, DateUtils.parse17DigitDate(DateUtils.getDate17DigitsWithDefaultTimezone(date)));
        Date first = DateUtils.getUniqueDate();
        // Successive unique dates are strictly increasing.
        assertTrue(DateUtils.getUniqueDate().after(first));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        // Increments apply in order, one day added and then one hour taken away: 86400000 -
        // 3600000 = 82800000 ms after the start.
        assertEquals(new Date(date.getTime() + 86400000L - 3600000L),
                DateUtils.fromDate(calendar, new DateIncrement(Calendar.DAY_OF_MONTH, 1), new DateIncrement(Calendar.HOUR, -1)));
        // Fixes the clock, so newDate and currentTimeMillis both report 42.
        Dates.setForTesting(42L);
        assertEquals(42L, Dates.newDate().getTime());
        assertEquals(42L, Dates.currentTimeMillis());

        String path = dir.resolve("flag.xml").toString();
        // Writes a flag for the first component to the XML file, then reads it back with the same
        // XStream.
        DateUtils.writeTimestampFlag(IModelConstants.Component.values()[0], path, BasicXStream.INSTANCE);
        TimestampFlag flag = DateUtils.readTimestampFlag(path, BasicXStream.INSTANCE);
        assertEquals(path, flag.getAbsolutePath());
        assertEquals(IModelConstants.Component.values()[0], flag.getComponent());
        // A freshly written flag is not older than 3600 or 0 but is older than -1, so only a
        // negative limit is passed at once.
        assertFalse(flag.isOlderThan(3600));
        assertFalse(flag.isOlderThan(0));
        assertTrue(flag.isOlderThan(-1));
        // A missing flag file surfaces as an IOException.
        assertThrows(IOException.class, () -> DateUtils.readTimestampFlag(dir.resolve("none.xml").toString(), BasicXStream.INSTANCE));
    }
}
