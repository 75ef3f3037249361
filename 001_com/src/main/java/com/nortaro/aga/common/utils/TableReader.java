package com.nortaro.aga.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.io.IOUtils;

/**
 * The TableReader class contains methods for reading data from files that are delimited by tab characters or
 * optionally by commas. Data may be read from Streams or Reader. Unless column names are given, the first row is read
 * as the column headers.
 */
public class TableReader extends AbstractTableModel {
	public static final String CVSheader = "$Header: /projects/shared/components/tablereader/src/com/nortaro/sds/component/tablereader/TableReader.java,v 1.1 2005/11/07 22:49:13 devuser Exp $";

    private static final long serialVersionUID = 844793399740244693L;
    protected String[] mColumnNames;
    /**
     * Holds the start offset of each cell, row by row, and then one sentinel entry. The length of
     * a cell is the next start minus this one, minus one delimiter byte.
     */
    protected int[] mDelimiters;
    protected int mDataLen;
    protected int mNumInternalColumns;
    protected int mNumInternalRows;
    protected int mFirstRealRow;
    protected int mNumExtraColumns;
    protected int mActualColumns;
    protected int mActualRows;
    protected byte mEOLByte;
    protected byte mExtraDelimiter = 0;

    private byte[] mBytes;

    public TableReader(String[] useTheseColumnnames, boolean isCommaDelimited) {
        mColumnNames = useTheseColumnnames;
        mNumExtraColumns = 0;
        mNumInternalColumns = -1;

        String eolString = System.getProperty("line.separator");
        // Only the last character of the line separator marks a row end; any CR before it counts
        // as a cell delimiter, because bytes below 32 are delimiters.
        mEOLByte = (eolString == null) ? (byte) '\n' : (byte) eolString.charAt(eolString.length() - 1);
        mDelimiters = null;

        if (isCommaDelimited) {
            mExtraDelimiter = ',';
        }
    }

    /**
     * Default constructor. Comma-delimiters not recognized.
     */
    public TableReader() {
        this(null, false);
    }

    /**
     * Constructor.
     *
     * @param isCommaDelimited if true then commas will be used as word delimiters.
     */
    public TableReader(boolean isCommaDelimited) {
        this(null, isCommaDelimited);
    }

    public static TableReader read(InputStream is, boolean isCommaDelimited, String startHere) throws IOException {
        TableReader tdl = new TableReader(isCommaDelimited);
        tdl.load(is, startHere);
        return tdl;
    }

    public static TableReader read(Reader is, boolean isCommaDelimited, String startHere) throws IOException {
        TableReader tdl = new TableReader(isCommaDelimited);
        tdl.load(is, startHere);
        return tdl;
    }

    public static TableReader read(File file, boolean isCommaDelimited, String startHere) throws IOException {
        TableReader tdl = new TableReader(isCommaDelimited);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            tdl.load(fis, startHere);
            return tdl;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    public void setExtraDelimiter(byte b) {
        mExtraDelimiter = b;
    }

    /**
     * Method used for breaking up the buffer using delimiters.
     *
     * @param buffer the buffer holding the data.
     */
    public void load(byte[] buffer, int initialOffset) {
        mDataLen = buffer.length;
        mBytes = buffer;

        if (mDataLen > 0) {
            findOffsets(initialOffset);
        }
    }

    public void load(byte[] buffer) {
        load(buffer, 0);
    }

    public void load(InputStream is) throws IOException {
        load(is, null); // load from the first byte (avoids doing indexOf)
    }

    /**
     * Loads the data from the InputStream.
     *
     * @param is        the InputStream from which to load the data
     * @param startHere the string in the data at which we should start reading (null will cause start from the first
     *                  byte).
     * @throws IOException
     */
    public void load(InputStream is, String startHere) throws IOException {
        // available() is only a size hint for the buffer; the whole stream is copied.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
        try {
            IOUtils.copy(is, baos);

            mDataLen = baos.size();
            mBytes = baos.toByteArray();
            int offset = 0;

            if (startHere != null) {
                // The char index in the decoded text becomes a byte index by encoding the text
                // before it again, so multibyte characters ahead of it are counted in bytes.
                String text = new String(mBytes);
                offset = text.indexOf(startHere);
                if (offset < 0) {
                    throw new IllegalArgumentException("cannot find starting string " + startHere);
                }
                offset = text.substring(0, offset).getBytes().length;
            }

            if (mDataLen > 0) {
                findOffsets(offset);
            }

        } finally {
            Finally.close(is);
        }
    }

    /**
     * Load data from a reader. Will be loaded starting from the given string (useful for skipping any initial comment
     * lines).
     *
     * @param reader    from which data are loaded
     * @param startHere the string in the data at which we should start reading (null will cause start from the first
     *                  byte).
     * @throws IOException
     */
    public void load(Reader reader, String startHere) throws IOException {
        StringWriter writer = new StringWriter(1024);

        try {
            IOUtils.copy(reader, writer);
            String dataAsString = writer.toString();

            // Encodes with the platform default charset; bytes are decoded again the same way when
            // cells are read.
            mDataLen = dataAsString.getBytes().length;
            mBytes = dataAsString.getBytes();
            int offset = 0;

            if (startHere != null) {
                // The char index becomes a byte index, as in load(InputStream, String).
                offset = dataAsString.indexOf(startHere);
                if (offset < 0) {
                    throw new IllegalArgumentException("cannot find starting string " + startHere);
                }
                offset = dataAsString.substring(0, offset).getBytes().length;
            }

            if (mDataLen > 0) {
                findOffsets(offset);
            }

        } finally {
            Finally.close(reader);
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row -1 with mFirstRealRow 1 reads the header row. For example, with 3 internal columns,
        // row 0 column 2 gives index 2 + 1*3 = 5.
        int index = col + (row + mFirstRealRow) * mNumInternalColumns;
        int offsetStart = mDelimiters[index];
        // Subtracting one removes the delimiter byte that ends the cell.
        int len = mDelimiters[index + 1] - offsetStart - 1;
        return new String(mBytes, offsetStart, len);
    }

    @Override
    public int findColumn(String name) {
        // Searches backwards, so if two columns share a name the later one wins. A null name
        // throws.
        for (int i = getColumnCount() - 1; i >= 0; i--) {
            if (name.equals(mColumnNames[i])) {
                return i;
            }
        }

        return -1;
    }

    protected int findRequiredColumn(String name) {
        int cnum = findColumn(name);

        if (cnum < 0) {
            throw new IllegalArgumentException("no column named " + name);
        }

        return cnum;
    }

    @Override
    public String getColumnName(int col) {
        return mColumnNames[col];
    }

    @Override
    public int getColumnCount() {
        return mActualColumns;
    }

    @Override
    public int getRowCount() {
        return mActualRows;
    }

    public boolean sameColumns(TableReader tr) {
        return Arrays.equals(mColumnNames, tr.mColumnNames);
    }

    /**
     * Set the rowcount. Only by reducing the rowcount can the user remove the last set of rows that are blank.
     *
     * @param count the new rowcount
     */
    public void setRowCount(int count) {
        // The count may only go down to at most the number of internal rows, which includes the
        // header row.
        if ((count < 0) || (count > mNumInternalRows)) {
            throw new IllegalArgumentException("TabDelimitedLite.setRowCount(), rowcount=" + count);
        }

        mActualRows = count;

    }

    @Override
    public Class<?> getColumnClass(int c) {
        return String.class;
    }

    public String getStringAt(int row, int col) {
        return getValueAt(row, col).toString();
    }

    public Float getFloatAt(int row, int col) {
        return new Float(getRealAt(row, col));
    }

    public Double getDoubleAt(int row, int col) {
        return new Double(getRealAt(row, col));
    }

    public long getLongAt(int row, int col) {
        return Long.parseLong(getValueAt(row, col).toString());
    }

    public double getRealAt(int row, int col) {
        String s = getValueAt(row, col).toString();

        if ((s.length() == 0) || "NaN".equals(s)) {
            return Double.NaN;
        }

        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return Double.NaN;
        }
    }

    /**
     * Return the column data as a array of floats. Non-numeric items will be returned as NaN.
     *
     * @param col the column index
     * @return the array of floats
     */
    public float[] getColumnAsFloats(int col) {
        float[] result = new float[getRowCount()];

        for (int row = getRowCount() - 1; row >= 0; row--) {
            result[row] = (float) getRealAt(row, col);
        }

        return result;
    }

    /**
     * Return the column data as a array of longs. Non-numeric items cause a NumberFormatException.
     *
     * @param col the column index
     * @return the array of longs
     */
    public long[] getColumnAsLongs(int col) {
        long[] result = new long[getRowCount()];

        for (int row = getRowCount() - 1; row >= 0; row--) {
            result[row] = getLongAt(row, col);
        }

        return result;
    }

    /**
     * Returns the data in the named column as an array of longs. Non-numeric items cause a NumberFormatException.
     *
     * @param columnName name of the column
     * @return the data as an array of longs.
     */
    public long[] getColumnAsLongs(String columnName) {
        return getColumnAsLongs(findRequiredColumn(columnName));
    }

    /**
     * Return the column as an array of Strings.
     *
     * @param col the column index
     * @return the data as array of strings
     */
    public String[] getColumnAsStrings(int col) {
        String[] result = new String[getRowCount()];

        for (int row = getRowCount() - 1; row >= 0; row--) {
            result[row] = getStringAt(row, col);
        }

        return result;
    }

    /**
     * Returns the data in the named column as an array of strings.
     *
     * @param columnName name of the column
     * @return the data as an array
     */
    public String[] getColumnAsStrings(String columnName) {
        return getColumnAsStrings(findRequiredColumn(columnName));
    }

    /**
     * Return the column data as a array of doubles. Non-numeric items will be returned as NaN.
     *
     * @param col the column index
     * @return the array of doubles
     */
    public double[] getColumnAsDoubles(int col) {
        double[] result = new double[getRowCount()];

        for (int row = getRowCount() - 1; row >= 0; row--) {
            result[row] = getRealAt(row, col);
        }

        return result;
    }

    /**
     * Returns the data in the named column as an array of doubles. Non-numeric items will be returned as Nan.
     *
     * @param columnName name of the column
     * @return the data as an array of doubles.
     */
    public double[] getColumnAsDoubles(String columnName) {
        return getColumnAsDoubles(findRequiredColumn(columnName));
    }

    public String getRowAsString(int row) {
        int indexL = (row + mFirstRealRow) * mNumInternalColumns;
        int offsetStart = mDelimiters[indexL];
        int indexR = indexL + mNumInternalColumns;
        // The line ends in LF, or in CR LF.
        int len = mDelimiters[indexR] - offsetStart - 1;
        if (len > 0 && mBytes[offsetStart + len - 1] == '\r') len--;
        return new String(mBytes, offsetStart, len);
    }

    protected void findOffsets(int dataStart) {
        mNumInternalColumns = 1;
        mNumInternalRows = 0;
        int i;
        // Every byte below 32 (tab, CR and so on) or the extra delimiter starts a new cell. The
        // column count comes from the first line only.
        for (i = dataStart; i < mDataLen && mBytes[i] != mEOLByte; i++) // the first line may be the last, with no EOL
        {
            if ((mBytes[i] < 32) || (mBytes[i] == mExtraDelimiter)) {
                mNumInternalColumns++;
            }

        }

        // Trailing control bytes on the first line, such as CR before LF, count as extra columns
        // and are subtracted from the visible columns.
        while (mBytes[--i] < 32) {
            mNumExtraColumns++;

        }

        for (i = dataStart; i < mDataLen; i++) {
            if (mBytes[i] == mEOLByte) {
                mNumInternalRows++;
            }

        }

        // A last line without an end-of-line byte still counts as a row.
        if (mBytes[mDataLen - 1] != mEOLByte) // the last row of the table is missing the EOL
        {
            mNumInternalRows++;
        }

        // The array is sized from the first line. Later rows with more delimiters overflow it, and
        // rows with fewer shift every later cell.
        mDelimiters = new int[mNumInternalRows * mNumInternalColumns + 2];
        mDelimiters[0] = dataStart;
        int count = 1;

        for (i = dataStart; i < mDataLen; i++) {
            if ((mBytes[i] < 32) || (mBytes[i] == mExtraDelimiter)) {
                mDelimiters[count++] = i + 1;
            }

        }

        // The sentinel stands for a delimiter just past the data, so that a last cell without an
        // end-of-line byte keeps all its characters.
        mDelimiters[count] = mDataLen + 1;

        if (mColumnNames == null) {
            // The header row is read through getStringAt(-1, ...), which relies on mFirstRealRow
            // being set first.
            mFirstRealRow = 1; // skip the first row (which is treated as a header)
            mColumnNames = new String[mNumInternalColumns];
            for (int ic = 0; ic < mNumInternalColumns; ic++) {
                mColumnNames[ic] = getStringAt(-1, ic);
            }
        } else {
            mFirstRealRow = 0;
        }

        mActualRows = mNumInternalRows - mFirstRealRow;
        mActualColumns = mNumInternalColumns - mNumExtraColumns;
    }
}
