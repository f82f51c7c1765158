/*
 * Realm module that groups PM and PmLastHistory in one schema.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.PM;
import com.allabex.gcbcz.realm.model.PmLastHistory;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {PM.class, PmLastHistory.class})
public class PMModule {
}
