/*
 * Holds a table of strings column by column: each column name maps to a list of cell values.
 * Columns stay in the order they were created, so a column position and a row index together
 * address a cell. A separate Hashtable, created on first use, holds key and value properties for
 * the table.
 */
package com.nortaro.aga.common.utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Backing object for a table data.
 *
 */
public class TableData {

    public static final String PROP_TAG = "#?";
    private static final Log LOGGER = LogFactory.getLog(TableData.class);

    /**
     * Rows are not stored separately; row i is the i-th entry of every column list.
     */
    private LinkedHashMap<String, List<String>> tableMap = new LinkedHashMap<String, List<String>>();

    private Hashtable<String, String> metaData = null;

    public Hashtable<String, String> getMetaData() {
        if (metaData == null) {
            metaData = new Hashtable<String, String>();
        }
        return metaData;
    }

    public void setProperty(String key, String value) {
        getMetaData().put(key, value);
    }

    public String getProperty(String key) {
        return getMetaData().get(key);
    }

    public Hashtable<String, String> getPropertyMap() {
        return getMetaData();
    }

    public Set<String> getAllColumnNames() {
        return tableMap.keySet();
    }

    /**
     * An existing column with the same name is replaced by an empty one.
     */
    public void createColumn(String columnName) {
        tableMap.put(columnName, new ArrayList<String>());
    }

    public int getNumColumns() {
        return tableMap.size();
    }

    /**
     * The row count is the length of the first column only.
     */
    public int getNumRows() {
        if (getNumColumns() == 0) {
            return 0;
        }
        return getColumn(getColumnName(0)).size();
    }

    /**
     * Copies the key set to an array on each call; an index outside the column range throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getColumnName(int columnIndex) {
        return tableMap.keySet().toArray(new String[0])[columnIndex];
    }

    /**
     * The column must exist: getColumn returns null for an unknown name, and add then throws
     * NullPointerException.
     */
    public void addValue(String columnName, String value) {
        List<String> column = getColumn(columnName);
        column.add(value);
    }

    /**
     * An unknown column or an out-of-range row index is logged at debug level and gives null.
     */
    public String getValue(String columnName, int rowIndex) {
        try {
            List<String> column = getColumn(columnName);
            return column.get(rowIndex);
        } catch (Exception e) {
            LOGGER.debug("Exception ignored", e);
        }
        return null;
    }

    public void addRow(String[] values) {
        Set<String> keys = tableMap.keySet();
        // keys is a live view of the map, so columns created here are part of the loop below. With
        // columns a and b, a row of three values creates column "2" and fills a, b and 2 in that
        // order; a row with one value fills a and pads b with an empty string.
        if (keys.size() < values.length) {
            for (int i = keys.size(); i < values.length; i++) {
                createColumn(String.valueOf(i));
            }
        }
        int index = 0;
        for (String key : keys) {
            if (index < values.length) {
                addValue(key, values[index++]);
            } else {
                addValue(key, "");
            }
        }
    }

    public List<String> getColumn(String columnName) {
        return tableMap.get(columnName);
    }

}
