/*
 * Realm module that limits a schema to ChatRoomSearchHistory alone.
 */
package com.allabex.gcbcz.realm.module;

import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {ChatRoomSearchHistory.class})
public class ChatRoomSearchHistoryModule {
}
