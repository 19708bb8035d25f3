/*
 * Tests the SMS inbox view against the fake telephony provider, with Rx forced onto the calling
 * thread. Each test starts with two threads: thread 1 is unread, in the inbox and a minute old;
 * thread 2 is read, sent and an hour old. The view is built in a plain Activity, and rows are read
 * back by view id. The tests cover ordering, the unread marker, opening a chat, the permission
 * prompt followed by a reload, and the spam label.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity;
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxView;
import com.veldaren.rocketl.customcontent.sms.model.SMSThread;
import com.zaldario.sms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SMSInboxViewTest {
    private FakeTelephonyProvider provider;
    private Activity activity;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // A fresh provider is registered before each test, so threads added here and inside a test
        // share one database.
        provider = FakeTelephonyProvider.register();
        long now = System.currentTimeMillis();
        provider.addThread(1, "5550100", "Lunch at noon?", false, now - 60_000, 1);
        provider.addThread(2, "5550111", "See you", true, now - 3_600_000, 2);
        // A plain Activity is enough to host the view and to record the activities it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Setting the view as content attaches and lays it out; idling then runs its posted work so
     * rows exist on return.
     */
    private SMSInboxView showInbox() {
        SMSInboxView inbox = new SMSInboxView(activity);
        activity.setContentView(inbox);
        shadowOf(Looper.getMainLooper()).idle();
        return inbox;
    }

    /**
     * Reads the text of view id from each attached row in display order.
     */
    private static List<String> rows(SMSInboxView inbox, int id) {
        RecyclerView list = inbox.findViewById(R.id.sms_inbox_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * A reload is diffed against the shown list on the adapter's background thread.
     */
    private static List<String> awaitRows(SMSInboxView inbox, int count) throws InterruptedException {
        List<String> senders = rows(inbox, R.id.sender);
        for (int i = 0; i < 500 && senders.size() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            senders = rows(inbox, R.id.sender);
        }
        return senders;
    }

    private static void grantSms() {
        // Both SMS permissions are granted together.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    @Test
    public void showsThreadsNewestFirstAndOpensTheChatOnTap() {
        grantSms();
        SMSInboxView inbox = showInbox();

        assertEquals(-306L, inbox.getCustomScreenId());
        // Thread 1 is newer than thread 2, so it comes first.
        assertEquals(List.of("5550100", "5550111"), rows(inbox, R.id.sender));
        assertEquals(List.of("Lunch at noon?", "See you"), rows(inbox, R.id.snippet));
        RecyclerView list = inbox.findViewById(R.id.sms_inbox_list);
        // The unread thread shows its marker; on the read one it is INVISIBLE, not GONE, so the
        // row keeps its space.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.notification).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.notification).getVisibility());

        // Tapping the second row opens the chat for thread 2, passed as a parcelable under
        // "thread".
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SMSChatActivity.class.getName(), chat.getComponent().getClassName());
        SMSThread thread = chat.getParcelableExtra("thread");
        assertEquals("2", thread.getId());
        assertEquals("5550111", thread.getAddress());
    }

    @Test
    public void withoutSmsPermissionAsksForItAndInvalidateLoadsAfterTheGrant() throws InterruptedException {
        // No permission has been granted yet, so the prompt is visible and the list is empty.
        SMSInboxView inbox = showInbox();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.sms_inbox_permission).getVisibility());
        assertTrue(rows(inbox, R.id.sender).isEmpty());

        grantSms();
        // Granting alone does not reload; invalidate() hides the prompt and starts the load, and
        // the rows arrive after the adapter's diff, hence awaitRows.
        inbox.invalidate();

        assertEquals(View.GONE, inbox.findViewById(R.id.sms_inbox_permission).getVisibility());
        assertEquals(2, awaitRows(inbox, 2).size());
    }

    @Test
    public void unansweredLongNumberIsPotentialSpamButAnAnsweredOneIsNot() {
        long now = System.currentTimeMillis();
        // Threads 3 and 4 are newer than the defaults and take rows 0 and 1. Both senders have
        // ten-digit numbers, but thread 3's only message was received and unread, while thread 4's
        // was sent (type 2).
        provider.addThread(3, "8005550199", "You won a prize", false, now, 1);
        provider.addThread(4, "8005550142", "Thanks!", true, now - 1000, 2);
        grantSms();
        SMSInboxView inbox = showInbox();

        List<String> senders = rows(inbox, R.id.sender);
        // Only the sender that was never written to is expected to show as "Potential Spam".
        assertEquals("Potential Spam", senders.get(0));
        assertEquals("8005550142", senders.get(1));
    }
}
