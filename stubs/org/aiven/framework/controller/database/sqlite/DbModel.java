// Stand-in for the org.aiven framework: one result row of a raw FinalDb query, column name -> text value.
package org.aiven.framework.controller.database.sqlite;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, Object> dataMap = new HashMap<>();

    public void set(String column, Object value) {
        dataMap.put(column, value);
    }

    /** The column's value (as text), or null for SQL NULL or an unknown column. */
    public Object get(String column) {
        return dataMap.get(column);
    }

    /** The column's value as text, or null for SQL NULL. */
    public String getString(String column) {
        Object value = dataMap.get(column);
        return value == null ? null : String.valueOf(value);
    }

    /** 0 for SQL NULL; a non-numeric value throws NumberFormatException. */
    public int getInt(String column) {
        return (int) getLong(column);
    }

    public long getLong(String column) {
        String value = getString(column);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(value.trim());
        }
    }

    public double getDouble(String column) {
        String value = getString(column);
        return value == null ? 0 : Double.parseDouble(value.trim());
    }
}
