// Replacement for Firebase Storage (not served here; no storage server): the bucket is the local folder
// <app files dir>/firebase_storage, whose sub-folders and files are the references' prefixes and items.
package com.google.firebase.storage;

import android.app.AppGlobals;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {
    private static final String BUCKET_DIRECTORY = "firebase_storage";
    private static FirebaseStorage instance;

    private final Application app;

    private FirebaseStorage(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        Application current = AppGlobals.getInitialApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseStorage(current);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(app.getFilesDir(), BUCKET_DIRECTORY), "");
    }
}
