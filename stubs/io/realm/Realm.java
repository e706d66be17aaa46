// Stand-in for the io.realm library, written for this project: a small store of model objects in
// the file default.realm in the app's files folder. Each getInstance reads the file; a commit
// writes the whole store back; a cancel drops what the transaction did.
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class Realm {

    private final ImplicitTransaction transaction;
    // Tables of the model classes used so far, each set up by its proxy's initTable/validateTable
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    boolean closed;

    private Realm(File file) {
        transaction = new ImplicitTransaction(file);
    }

    public static Realm getInstance(Context context) {
        return new Realm(new File(context.getFilesDir(), "default.realm"));
    }

    public String getPath() {
        return transaction.getPath();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        Table table = getTable(clazz);
        return get(clazz, table.getRow(table.addEmptyRow()));
    }

    public void beginTransaction() {
        checkIfValid();
        transaction.beginWrite();
    }

    public void commitTransaction() {
        checkIfValid();
        transaction.commitWrite();
    }

    public void cancelTransaction() {
        checkIfValid();
        transaction.cancelWrite();
    }

    public void close() {
        closed = true;
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            try {
                Class<?> proxy = proxyClass(clazz);
                table = (Table) proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            tables.put(clazz, table);
        }
        return table;
    }

    // A new proxy of the model class bound to the row
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        E object;
        try {
            object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        object.realm = this;
        object.row = row;
        return object;
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }
}
