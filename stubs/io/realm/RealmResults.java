// Stand-in for the io.realm library, written for this project: all objects of one model class in
// insertion order, read live from its table.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.get(clazz, table.getRow(location));
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return (int) table.size();
    }
}
