// Stands in for Realm Java's io.realm.annotations.RealmModule (Realm 0.89-1.x is not served and
// its runtime is native, Android-only). Names the model classes a database file holds.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes();
}
