// Stands in for Realm Java's io.realm.Sort (Realm 0.89-1.x is not served and its runtime is
// native, Android-only); used by the in-memory replacement's RealmQuery.findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
