// Stand-in for Firebase Auth's AuthResult (not served here): the signed-in anonymous user.
package com.google.firebase.auth;

public class AuthResult {
    private final String uid;

    AuthResult(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "AuthResult{anonymous uid=" + uid + "}";
    }
}
