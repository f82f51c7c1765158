/*
 * Realm module whose schema holds only AppConfig.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.AppConfig;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {AppConfig.class})
public class ConfigModule {
}
