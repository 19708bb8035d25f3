/*
 * A Recipient that also carries a display name and photo URI, with equality decided only by the
 * inherited value.
 */
package com.veldaren.rocketl.customcontent.productivity.email.vo;

public class Contact extends Recipient {

    private String name;
    private String photoUri;

    public Contact(String contactId, String name, String email, String photoUri) {
        super(email);
        this.name = name;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    /**
     * A failed cast, a null argument or a null value throws, and the catch turns it into false, so
     * comparing with a non-Contact never throws.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Contact otherContact = (Contact) obj;
            return this.getValue().equals(otherContact.getValue());
        } catch (Exception e) {
            return false;
        }
    }
}
