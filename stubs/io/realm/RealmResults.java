// Stands in for Realm Java's io.realm.RealmResults (Realm 0.89-1.x is not served and its runtime
// is native, Android-only). The rows a query of the in-memory replacement (see Realm) found, held
// as a snapshot, so deleting rows from the Realm while iterating over it is safe.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        return rows.get(0);
    }
}
