/*
 * Realm-persisted form of a label with id, name and account behind getters and setters; extending
 * RealmObject lets Realm store it, and Realm requires the public no-argument constructor.
 */
package com.veldaren.rocketl.customcontent.email;

import io.realm.RealmObject;

public class RealmLabel extends RealmObject {

    private String id;
    private String name;
    private String account;

    public RealmLabel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
