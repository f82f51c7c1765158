/*
 * Realm module whose schema holds InquiryReadHistory alone.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.InquiryReadHistory;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {InquiryReadHistory.class})
public class InquiryReadHistoryModule {
}
