// Stands in for Realm Java's io.realm.RealmObject (Realm 0.89-1.x is not served and its runtime is
// native, Android-only). Base of the app's models; a managed object knows the in-memory store
// (see Realm) that holds it.
package io.realm;

public abstract class RealmObject {
    Realm.Store store;

    /** Removes this managed object from its store; an object not stored in a Realm is refused. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm");
        }
        store.delete(this);
        store = null;
    }
}
