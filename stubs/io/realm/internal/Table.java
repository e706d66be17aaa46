// Stand-in for the io.realm library, written for this project: one table of a store, its columns
// and rows held in memory (each row a list of values, one a column).
package io.realm.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Table {

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    final List<List<Object>> rows = new ArrayList<List<Object>>();

    // The rows and their values when the write transaction began; null when the table is newer
    private List<List<Object>> savedRows;
    private List<List<Object>> savedValues;

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        columnNames.add(name);
        columnTypes.add(type);
        for (List<Object> row : rows) {
            row.add(defaultValue(type));
        }
        return columnNames.size() - 1;
    }

    // The callers only pass "", which means no primary key
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public long size() {
        return rows.size();
    }

    public Row getRow(long index) {
        return new Row(this, rows.get((int) index));
    }

    public long addEmptyRow() {
        transaction.checkInWrite();
        List<Object> row = new ArrayList<Object>();
        for (ColumnType type : columnTypes) {
            row.add(defaultValue(type));
        }
        rows.add(row);
        return rows.size() - 1;
    }

    // The rows after it move up by one
    public void remove(long index) {
        transaction.checkInWrite();
        rows.remove((int) index);
    }

    void checkInWrite() {
        transaction.checkInWrite();
    }

    // Position of a row by identity, -1 once it was removed
    long indexOf(List<Object> row) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An in-memory copy of the rows, made at each beginWrite so that cancelWrite can put them
     * back, where Realm rolls back inside its storage engine instead. It keeps the row lists
     * themselves, so Row objects made earlier still find their row after restore.
     */
    void save() {
        savedRows = new ArrayList<List<Object>>(rows);
        savedValues = new ArrayList<List<Object>>();
        for (List<Object> row : rows) {
            savedValues.add(new ArrayList<Object>(row));
        }
    }

    // Puts back the rows of the last save(), with their values, as the same row objects
    void restore() {
        rows.clear();
        if (savedRows != null) {
            for (int i = 0; i < savedRows.size(); i++) {
                List<Object> row = savedRows.get(i);
                row.clear();
                row.addAll(savedValues.get(i));
                rows.add(row);
            }
        }
        forget();
    }

    void forget() {
        savedRows = null;
        savedValues = null;
    }

    /**
     * Writes this stub's own layout: the name, the column count, a type name and a column name for
     * each column, then the row count and each row's values in column order. Realm's native tables
     * are not stored this way.
     */
    void write(DataOutput out) throws IOException {
        out.writeUTF(name);
        out.writeInt(columnNames.size());
        for (int c = 0; c < columnNames.size(); c++) {
            out.writeUTF(columnTypes.get(c).name());
            out.writeUTF(columnNames.get(c));
        }
        out.writeInt(rows.size());
        for (List<Object> row : rows) {
            for (int c = 0; c < columnTypes.size(); c++) {
                switch (columnTypes.get(c)) {
                    case STRING:
                        out.writeUTF((String) row.get(c));
                        break;
                    case INTEGER:
                        out.writeLong((Long) row.get(c));
                        break;
                    case BOOLEAN:
                        out.writeBoolean((Boolean) row.get(c));
                        break;
                }
            }
        }
    }

    // Reads what write() wrote, after the name
    void read(DataInput in) throws IOException {
        int columnCount = in.readInt();
        for (int c = 0; c < columnCount; c++) {
            ColumnType type = ColumnType.valueOf(in.readUTF());
            addColumn(type, in.readUTF());
        }
        int rowCount = in.readInt();
        for (int r = 0; r < rowCount; r++) {
            List<Object> row = new ArrayList<Object>();
            for (ColumnType type : columnTypes) {
                switch (type) {
                    case STRING:
                        row.add(in.readUTF());
                        break;
                    case INTEGER:
                        row.add(in.readLong());
                        break;
                    case BOOLEAN:
                        row.add(in.readBoolean());
                        break;
                }
            }
            rows.add(row);
        }
    }

    private static Object defaultValue(ColumnType type) {
        switch (type) {
            case INTEGER:
                return 0L;
            case BOOLEAN:
                return false;
            default:
                return "";
        }
    }
}
