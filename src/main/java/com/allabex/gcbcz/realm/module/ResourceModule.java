/*
 * Realm module whose schema holds only Resource.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.Resource;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {Resource.class})
public class ResourceModule {
}
