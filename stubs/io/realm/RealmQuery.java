// Stands in for Realm Java's io.realm.RealmQuery (Realm 0.89-1.x is not served and its runtime is
// native, Android-only). Filters the rows of one model class of the in-memory replacement (see
// Realm) by field, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<E> rows;

    RealmQuery(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        Field f = Realm.field(clazz, fieldName);
        rows.removeIf(row -> !test.test(Realm.get(f, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    /** The first matching row, or null when nothing matches. */
    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field f = Realm.field(clazz, fieldName);
        Comparator<E> order = Comparator.comparing(row -> (Comparable) Realm.get(f, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(sorted);
    }
}
