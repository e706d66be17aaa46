// Stand-in for the io.realm library, written for this project: a view of one row of a Table.
// Values change only inside a write transaction.
package io.realm.internal;

import java.util.List;

public class Row {

    private final Table table;
    private final List<Object> values;

    Row(Table table, List<Object> values) {
        this.table = table;
        this.values = values;
    }

    public Table getTable() {
        return table;
    }

    // -1 once the row was removed
    public long getIndex() {
        return table.indexOf(values);
    }

    public boolean isAttached() {
        return getIndex() != -1;
    }

    public String getString(long columnIndex) {
        return (String) values.get((int) columnIndex);
    }

    public void setString(long columnIndex, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Null String is not allowed.");
        }
        set(columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) values.get((int) columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) values.get((int) columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        set(columnIndex, value);
    }

    private void set(long columnIndex, Object value) {
        table.checkInWrite();
        values.set((int) columnIndex, value);
    }
}
