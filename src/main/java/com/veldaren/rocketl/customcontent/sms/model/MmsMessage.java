/*
 * An MMS made of an ordered list of parts, each holding data tagged with a Type; the message
 * counts as discarded while that list is empty.
 */
package com.veldaren.rocketl.customcontent.sms.model;

import java.util.ArrayList;
import java.util.List;

public class MmsMessage extends Message {
    /**
     * The getter returns this list itself, so parts are added through it and isDiscarded sees them
     * at once.
     */
    private final List<Part> content = new ArrayList<>();

    public List<Part> getContent() {
        return content;
    }

    @Override
    public boolean isDiscarded() {
        return content.isEmpty();
    }

    /**
     * One part of an MMS: text (a String) or media (the part's content Uri).
     */
    public static class Part {
        /**
         * Object, so the same field can hold a String or a Uri.
         */
        private final Object data;
        private final Type type;

        public Part(Object data, Type type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public Type getType() {
            return type;
        }

        public enum Type {
            TEXT("text/plain"),
            IMAGE("image/*"),
            VIDEO("video/*"),
            CONTACT("text/x-vCard");

            private final String mime;

            Type(String mime) {
                this.mime = mime;
            }

            public String getMime() {
                return mime;
            }

            public boolean isText() {
                return this == TEXT;
            }

            public boolean isImage() {
                return this == IMAGE;
            }

            public boolean isVideo() {
                return this == VIDEO;
            }

            public boolean isContact() {
                return this == CONTACT;
            }
        }
    }
}
