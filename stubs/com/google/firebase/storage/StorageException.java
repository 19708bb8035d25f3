// Part of the Firebase Storage replacement: a failed storage operation.
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
