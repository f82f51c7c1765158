// Stands in for Realm Java's io.realm.RealmConfiguration (Realm 0.89-1.x is not served and its
// runtime is native, Android-only). Names one database file of the in-memory replacement by
// directory + name, with the schema version and the model classes of its module.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final Set<Class<?>> classes;

    private RealmConfiguration(Builder b) {
        path = new File(b.directory, b.name).getAbsolutePath();
        schemaVersion = b.schemaVersion;
        classes = b.classes;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private Set<Class<?>> classes = new HashSet<>();

        public Builder(File directory) {
            this.directory = directory;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Takes the classes of the module's @RealmModule annotation as the file's schema. */
        public Builder modules(Object module) {
            classes = new HashSet<>(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
