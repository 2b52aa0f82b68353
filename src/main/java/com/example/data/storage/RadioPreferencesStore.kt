/*
 * One Preferences DataStore per process, reachable from any Context, stored under this file name.
 */
package com.example.data.storage

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.radioDataStore by preferencesDataStore(name = "radio_valhalla_prefs")
