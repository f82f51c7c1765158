// Stands in for Realm Java's io.realm.annotations.PrimaryKey (Realm 0.89-1.x is not served and its
// runtime is native, Android-only). Marks the field the in-memory Realm replacement keys rows by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
