/*
 * Shared setup for the instruction tests. launch logs P1001 in on a fresh backend and writes the
 * pending instruction prefs with commit, so they are on disk before the app starts. It keeps the
 * backend in server for later checks, and pref reads a stored value back as text.
 */
package com.selrezo.partner.instructions;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.selrezo.partner.TestApp;

import backend.BackendServer;

/** Starts the app for the seed partner P1001 with instructions pending, as the push service leaves them. */
final class Instructions {
    static BackendServer server;

    private Instructions() {
    }

    /** fileInfo is "PDF:<url>" or "MP4:<url>"; timer is partnerInstructionsTimer in seconds (-1: none). */
    static Activity launch(String fileInfo, int timer) {
        server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit()
                .putString("userId", "U7001")
                .putString("partnerInstructionsFileInfo", fileInfo)
                .putInt("partnerInstructionsTimer", timer)
                .commit();
        return TestApp.launch();
    }

    static String pref(String key) {
        // String.valueOf turns an int into its digits and a missing key into "null".
        return String.valueOf(PreferenceManager.getDefaultSharedPreferences(TestApp.context()).getAll().get(key));
    }
}
