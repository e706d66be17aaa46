// Stand-in for the io.realm library, written for this project: the tables of one store file,
// read when it is opened and written back whole when a write transaction commits.
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {

    private final File file;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private boolean inWrite;

    public ImplicitTransaction(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    // The file uses a layout of this stub's own, read back with DataInputStream: a
                    // table count, then for each table its name and what Table.write put after it.
                    // A store file written by Realm's native engine does not follow this layout.
                    int tableCount = in.readInt();
                    for (int i = 0; i < tableCount; i++) {
                        getTable(in.readUTF()).read(in);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + getPath(), e);
            }
        }
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public void beginWrite() {
        if (inWrite) {
            throw new IllegalStateException("Nested transactions are not allowed.");
        }
        for (Table table : tables.values()) {
            table.save();
        }
        inWrite = true;
    }

    public void commitWrite() {
        checkInWrite();
        File temp = new File(file.getPath() + ".tmp");
        try {
            // Each commit writes every table in full to a temporary file and then renames it over
            // the store file, rather than writing only the changes through Realm's native storage
            // engine.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            try {
                out.writeInt(tables.size());
                for (Table table : tables.values()) {
                    table.write(out);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + getPath(), e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Could not write " + getPath());
        }
        for (Table table : tables.values()) {
            table.forget();
        }
        inWrite = false;
    }

    // Tables stay; their rows go back to how they were at beginWrite
    public void cancelWrite() {
        checkInWrite();
        for (Table table : tables.values()) {
            table.restore();
        }
        inWrite = false;
    }

    void checkInWrite() {
        if (!inWrite) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
