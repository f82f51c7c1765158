// Stands in for Realm Java's io.realm.Realm (the 0.89-1.x API the app uses is not served, and
// Realm's runtime is native and Android-only, so it can't run on a JVM or under Robolectric).
// A small working in-memory replacement: one store per database file (directory + name) that
// lives as long as the process. The store holds managed copies of the objects written to it, so
// what the code sets on a managed object stays. Writes apply at once: the code cancels a
// transaction only after a write was refused, which changed nothing, so a cancel just ends it.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Opens the file's store, creating it empty on first use. A file made with another schema
     * version or other model classes can't be opened until it is deleted.
     */
    public static Realm getInstance(RealmConfiguration config) {
        synchronized (STORES) {
            Store store = STORES.get(config.path);
            if (store == null) {
                store = new Store(config);
                STORES.put(config.path, store);
            } else if (store.schemaVersion != config.schemaVersion || !store.classes.equals(config.classes)) {
                throw new IllegalStateException("The schema of " + config.path + " differs from its configuration: a migration is needed");
            }
            store.open++;
            return new Realm(store);
        }
    }

    /** Empties the file's store. Refused while an instance of the file is open. */
    public static void deleteRealm(RealmConfiguration config) {
        synchronized (STORES) {
            Store store = STORES.get(config.path);
            if (store == null) return;
            if (store.open > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm: " + config.path);
            }
            STORES.remove(config.path);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (STORES) {
            if (closed) return;
            closed = true;
            store.open--;
        }
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public void cancelTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Stores a managed copy of the object and returns it. A row with the same primary key is refused. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.insert(object, false);
    }

    /** Like copyToRealm, but a row with the same primary key takes the object's values instead. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.insert(object, true);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, store.snapshot(clazz));
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static class Store {
        final long schemaVersion;
        final Set<Class<?>> classes;
        final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        int open;

        Store(RealmConfiguration config) {
            schemaVersion = config.schemaVersion;
            classes = config.classes;
        }

        private List<RealmObject> rows(Class<?> clazz) {
            if (!classes.contains(clazz)) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
            }
            return rows.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
            return new ArrayList<>((List<E>) rows(clazz));
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E insert(E object, boolean update) {
            Class<?> clazz = object.getClass();
            List<RealmObject> table = rows(clazz);
            Field key = null;
            for (Field f : clazz.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) key = field(clazz, f.getName());
            }
            if (key != null) {
                for (RealmObject row : table) {
                    if (Objects.equals(get(key, row), get(key, object))) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
                        }
                        copyFields(object, row);
                        return (E) row;
                    }
                }
            }
            try {
                E copy = (E) clazz.getDeclaredConstructor().newInstance();
                copyFields(object, copy);
                copy.store = this;
                table.add(copy);
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        synchronized void delete(RealmObject object) {
            rows(object.getClass()).removeIf(row -> row == object);
        }

        private static void copyFields(Object from, Object to) {
            for (Field f : from.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                try {
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
