/*
 * Background service that polls Gmail every five minutes for messages added since each account's
 * stored history id, fetches their details in one batch, stores them and signals listeners.
 * onCreate injects EmailDataLocal, builds the Gmail client from the account presenter's credential
 * and starts a self-reposting handler loop. Each tick calls pollTask, which runs poll on an
 * AsyncTask unless one is still running. poll walks the device accounts, selects each on the
 * credential, lists messageAdded history and hands the ids to fetchMessageDetails, which parses
 * headers into Mail objects, saves them, posts a notification and sends a local broadcast. The
 * stored count comes back on the main thread and reaches the registered Callbacks when positive.
 */
package com.veldaren.rocketl.customcontent.email;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.batch.BatchCallback;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.History;
import com.google.api.services.gmail.model.HistoryMessageAdded;
import com.google.api.services.gmail.model.ListHistoryResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.common.collect.ImmutableList;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.base.BaseBoundService;
import com.veldaren.rocketl.customcontent.email.base.GMailAccountContract;
import com.veldaren.rocketl.customcontent.email.inbox.DaggerInboxComponent;
import com.veldaren.rocketl.customcontent.email.inbox.GMailAccountPresenterImpl;
import com.veldaren.rocketl.customcontent.email.inbox.InboxModule;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class InboxPollingService extends BaseBoundService {
    /**
     * Action of the local broadcast sent after new mail is stored; receivers must register for
     * this exact string with LocalBroadcastManager.
     */
    private static final String ACTION_OVERLAY_BROADCAST = "com.zaldario.sms.ACTION_OVERLAY_BROADCAST";
    /**
     * Created while the service is constructed on the main thread, so the polling runnable runs on
     * the main looper and only dispatches the network work to a background task.
     */
    private final Handler handler = new Handler();
    private final InboxNotificationManager inboxNotificationManager = new InboxNotificationManager();
    /**
     * Set through setCallbacks and null until then; read in onPostExecute on the main thread.
     */
    Callbacks callbacks;
    @Inject
    EmailDataLocal mEmailDataLocal;
    GMailAccountContract.GMailAccountPresenter mAccountPresenter;
    private Gmail mService;
    /**
     * The most recent poll task; pollTask checks its status to keep polls from overlapping.
     */
    private PollingAsyncTask pollingAsyncTask;

    public InboxPollingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Dagger fills the @Inject field here, so mEmailDataLocal can be used only after this
        // call.
        DaggerInboxComponent.builder()
                .appComponent(((LauncherApp) getApplication()).getAppComponent())
                .emailModule(new EmailModule())
                .inboxModule(new InboxModule())
                .build()
                .inject(this);
        mAccountPresenter = new GMailAccountPresenterImpl();
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The Gmail client is built with the presenter's credential; poll changes the selected
        // account before each history request.
        mService = new com.google.api.services.gmail.Gmail.Builder(
                transport, jsonFactory, mAccountPresenter.getCredentials())
                .setApplicationName("My Email Home")
                .build();

        // Five minutes as 300000 ms, the delay between polls.
        final long period = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

        // The runnable polls at once, then reposts itself, so polling repeats every five minutes
        // for as long as the runnable stays queued on the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pollTask();
                handler.postDelayed(this, period);
            }
        });
        Timber.d("Creating Service");
    }

    public void pollTask() {
        // A new task starts when none exists or the previous one is pending or finished; a tick
        // that lands while a poll is still running is dropped, not queued.
        if (pollingAsyncTask == null || pollingAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            pollingAsyncTask = new PollingAsyncTask();
            // Runs on the shared thread pool; plain execute() would use the serial executor shared
            // by all AsyncTasks in the process.
            pollingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("Starting Service");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the background thread and returns the number of messages stored across accounts. It
     * returns 0 without the accounts permission or when an account has no stored history id, and
     * the count so far when an unexpected exception ends the loop; exceptions are logged, not
     * thrown.
     */
    int poll() {
        int messagesAdded = 0;
        try {
            Timber.d("Polling for userId=me");
            // Without GET_ACCOUNTS the account list cannot be read, so nothing is polled.
            if (!EasyPermissions.hasPermissions(InboxPollingService.this, android.Manifest.permission.GET_ACCOUNTS)) {
                return 0;
            }

            for (Account account : mAccountPresenter.getCredentials().getAllAccounts()) {
                final String name = account.name;
                final Long lastHistoryId = mEmailDataLocal.getLastHistoryId(name);
                // The history query needs a starting id; with none stored, the whole poll ends
                // here, returns 0 and polls no later account.
                if (lastHistoryId == null) {
                    return 0;
                }
                Timber.d("Polling name=" + name + " lastHistoryId=" + lastHistoryId);
                // fetchMessageDetails later reads this selected name as each Mail's to and
                // accountId, so it has to be set before the fetch.
                mAccountPresenter.getCredentials().setSelectedAccount(account);
                mAccountPresenter.getCredentials().setSelectedAccountName(name);
                try {
                    // Asks only for messageAdded events after lastHistoryId, with "me" standing
                    // for the authorized user.
                    ListHistoryResponse response = mService.users().history().list("me")
                            .setHistoryTypes(ImmutableList.of("messageAdded"))
                            .setStartHistoryId(BigInteger.valueOf(lastHistoryId)).execute();

                    if (response != null && response.getHistory() != null) {
                        Timber.d("Polling Messages Added: " + response.getHistory().size());
                        List<String> mMessagesToFetch = new ArrayList<>();
                        List<History> h = response.getHistory();
                        // Flattens the added-message entries of every history record into one list
                        // of message ids, in history order.
                        for (int i = 0; i < h.size(); i++) {
                            List<HistoryMessageAdded> m = h.get(i).getMessagesAdded();
                            for (int j = 0; j < m.size(); j++) {
                                mMessagesToFetch.add(m.get(j).getMessage().getId());
                            }
                        }
                        messagesAdded += fetchMessageDetails(mAccountPresenter.getCredentials(), mMessagesToFetch);
                    } else {
                        Timber.d("No New Messages");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Timber.d("Total count emails added: " + messagesAdded);
        } catch (Exception e) {
            Timber.e(e);
        }

        return messagesAdded;
    }

    /**
     * Fetches every id with one batched messages.get call, turns each response into a Mail, stores
     * them and, when any arrived, notifies and broadcasts. Returns how many were parsed; requests
     * that fail are only logged and not counted.
     */
    private int fetchMessageDetails(final GoogleAccountCredential credential, final List<String> mailsToFetch) {
        final List<Mail> messages = new ArrayList<>();
        BatchRequest batch = mService.batch();
        // The callback runs during batch.execute() on this same thread, so the shared messages
        // list needs no locking.
        BatchCallback<Message, Exception> callback = new BatchCallback<Message, Exception>() {
            @Override
            public void onSuccess(Message m, HttpHeaders responseHeaders) throws IOException {
                Timber.d("Message " + (messages.size() + 1) + " of " + mailsToFetch.size());
                String subject = "";
                String fromEmail = "";
                String toEmail = "";
                String messageId = "";
                String replyTo = "";
                String inReplyTo = "";
                // Headers are matched by exact, case-sensitive name and a later value overwrites
                // an earlier one, except To, which fills toEmail only while it is still empty;
                // e.g. To: a then Delivered-To: b gives b, and Delivered-To: b then To: a also
                // gives b.
                for (MessagePartHeader header : m.getPayload().getHeaders()) {
                    switch (header.getName()) {
                        case "From":
                            fromEmail = header.getValue();
                            break;
                        case "To":
                            if (TextUtils.isEmpty(toEmail)) {
                                toEmail = header.getValue();
                            }
                            break;
                        case "Delivered-To":
                            toEmail = header.getValue();
                            break;
                        case "Subject":
                            subject = header.getValue();
                            break;
                        case "Message-Id":
                            messageId = header.getValue();
                            break;
                        case "Reply-To":
                            replyTo = header.getValue();
                            break;
                        case "In-Reply-To":
                            inReplyTo = header.getValue();
                            break;
                        default:
                            break;
                    }
                }

                Mail msg = new Mail();
                msg.id = m.getId();
                msg.threadId = m.getThreadId();
                msg.headerMessageID = messageId;
                msg.headerReplyTo = replyTo;
                msg.headerInReplyTo = inReplyTo;

                // to and accountId come from the currently selected account name, not from the
                // message headers.
                msg.to = mAccountPresenter.getCredentials().getSelectedAccountName();
                msg.subject = subject;
                // A message with no From header gets the placeholder MIA.
                msg.from = fromEmail.length() == 0 ? "MIA" : fromEmail;
                msg.accountId = mAccountPresenter.getCredentials().getSelectedAccountName();
                msg.label = "INBOX";
                msg.timestamp = m.getInternalDate();
                msg.snippet = m.getSnippet();
                // Converts the API's BigInteger history id to a long through its decimal string.
                msg.historyId = Long.parseLong(String.valueOf(m.getHistoryId()));
                List<String> labelIds = m.getLabelIds();
                // A message counts as read unless it carries the UNREAD label; a null label list
                // also counts as read.
                msg.read = !(labelIds != null && labelIds.contains("UNREAD"));

                // Prepending reverses callback order, so the last response received ends up first
                // in the list.
                messages.add(0, msg);
            }

            @Override
            public void onFailure(Exception e, HttpHeaders responseHeaders) throws IOException {
                Timber.d(e.toString());
            }
        };
        for (int x = 0; x < mailsToFetch.size(); x++) {
            String threadId = mailsToFetch.get(x);
            Timber.d("Mail ID: " + threadId);
            try {
                batch.queue(mService.users().messages().get("me", threadId).buildHttpRequest(), Message.class, Exception.class, callback);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty batch is not executed; with no ids there is nothing to send.
        if (batch.size() != 0) {
            try {
                batch.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Saving waits until the batch is done, since every callback has run by then.
        for (int i = 0; i < messages.size(); i++) {
            mEmailDataLocal.editEmail(messages.get(i));
        }
        if (!messages.isEmpty()) {
            inboxNotificationManager.notifyNewMessages(credential, messages);
            Intent intent = new Intent(ACTION_OVERLAY_BROADCAST);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        return messages.size();
    }

    /**
     * Detects a running instance by scanning the system's running services for this class name;
     * false when the ActivityManager is unavailable.
     */
    public static boolean isPolling(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (InboxPollingService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Explicit intent targeting this service, built on the application context so the caller needs
     * no context of its own.
     */
    public static Intent getIntent() {
        return new Intent(LauncherApp.application, InboxPollingService.class);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }


    public interface Callbacks {
        void onRefresh(int newMsgCount);
    }

    /**
     * Carries one poll: poll runs on a pool thread and its count comes back on the main thread.
     */
    class PollingAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return poll();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Only a positive count is reported, and only when callbacks were registered.
            if (integer > 0 && callbacks != null) callbacks.onRefresh(integer);
        }
    }
}
