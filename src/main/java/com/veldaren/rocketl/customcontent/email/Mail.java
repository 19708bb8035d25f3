/*
 * Mail record that flattens into a Parcel so it can pass between Android components; the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, or every later
 * field shifts.
 */
package com.veldaren.rocketl.customcontent.email;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Mail implements Parcelable {
    public String id;
    public String from;
    public String to;
    public String subject;
    public String snippet;
    public String label;
    public String body;
    public Long timestamp;
    public String accountId;
    public boolean fetched;
    public boolean read;
    public long historyId;
    public String threadId;
    public String headerMessageID;
    public String headerReplyTo;
    public String headerInReplyTo;

    public Mail() {
    }

    protected Mail(Parcel in) {
        id = in.readString();
        from = in.readString();
        to = in.readString();
        subject = in.readString();
        snippet = in.readString();
        label = in.readString();
        // A flag byte comes before the timestamp: 0 means null, 1 means a long follows.
        if (in.readByte() == 0) {
            timestamp = null;
        } else {
            timestamp = in.readLong();
        }
        accountId = in.readString();
        // Booleans travel as single bytes, any nonzero value meaning true.
        fetched = in.readByte() != 0;
        read = in.readByte() != 0;
        historyId = in.readLong();
        body = in.readString();
        // A null body is written as an empty string, so an empty string is turned back into null
        // here; a body that really was empty also comes back as null.
        if (TextUtils.isEmpty(body)) {
            body = null;
        }
        threadId = in.readString();
        headerMessageID = in.readString();
        headerReplyTo = in.readString();
        headerInReplyTo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(subject);
        dest.writeString(snippet);
        dest.writeString(label);
        if (timestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(timestamp);
        }
        dest.writeString(accountId);
        dest.writeByte((byte) (fetched ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeLong(historyId);
        dest.writeString(body == null ? "" : body);
        dest.writeString(threadId);
        dest.writeString(headerMessageID);
        // Null reply headers are written as empty strings and read back as empty strings, not as
        // null.
        dest.writeString(headerReplyTo == null ? "" : headerReplyTo);
        dest.writeString(headerInReplyTo == null ? "" : headerInReplyTo);
    }

    /**
     * Required by Parcelable; Android uses it to rebuild Mail objects and arrays from a Parcel.
     */
    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            return new Mail(in);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };
}
