// Stand-in for Firebase Auth (not served here; no sign-in server): anonymous sign-in succeeds at once with a local
// user id kept in SharedPreferences.
package com.google.firebase.auth;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application app;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = AppGlobals.getInitialApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    /**
     * Completes at once with no server call, unlike Firebase Auth, whose sign-in task finishes
     * after a network request.
     */
    public Task<AuthResult> signInAnonymously() {
        SharedPreferences prefs = app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        String uid = prefs.getString("anonymous_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("anonymous_uid", uid).apply();
        }
        return Tasks.forResult(new AuthResult(uid));
    }
}
