/*
 * Contract for the on-device mail store, keyed by account: saving, editing and reading emails and
 * labels, marking mails read, paged listing and item counts per label, unread totals, the last
 * history id, and storing raw Gmail API messages as local mail records.
 */
package com.veldaren.rocketl.customcontent.email;

import com.google.api.services.gmail.model.Message;

import java.util.List;

public interface EmailDataLocal {
    void markEmailRead(Mail email, boolean read);

    void saveLabel(RMLabel l);

    RealmMail getEmail(String id);

    void saveEmail(Mail email);

    void editEmail(Mail email);

    List<RealmLabel> getAllLabelsForAccount(String account);

    List<RealmMail> getAllEmailsForAccountLabel(int page, String account, String labelId);

    int getTotalItemCount(int page, String account, String labelId);

    Long getLastHistoryId(String account);

    RealmMail saveMessage(Message email, String account, String tokenId);

    int getTotalUnreadCount(String account, String tokenId);
}
