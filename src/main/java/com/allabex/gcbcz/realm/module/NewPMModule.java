/*
 * Realm module whose schema holds just NewPm.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.NewPm;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {NewPm.class})
public class NewPMModule {
}
