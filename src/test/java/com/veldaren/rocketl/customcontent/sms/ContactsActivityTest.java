/*
 * Exercises the contacts screen with Rx work forced onto the calling thread and a fake contacts
 * store. The first test fills the store, grants only the contacts permission, then reads the
 * list's rows in order: each row is either a section header or a contact name. It then taps a
 * contact and checks the dial intent that results. The second test starts the screen with no
 * permission granted and expects the prompt view to be shown.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class ContactsActivityTest {

    @Before
    public void setUp() {
        // The trampoline scheduler runs each task on the thread that schedules it, so background
        // and main-thread Rx work is complete by the time setup() and idle() return.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Put back the default scheduler handlers so the trampoline override does not carry over
        // into other test classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void listsPhoneContactsUnderTheirInitialsAndDialsATappedOneWithoutSmsAccess() {
        FakeTelephonyProvider provider = FakeTelephonyProvider.register();
        provider.addPhone(1, "Bob Stone", "5550123");
        provider.addPhone(2, "Ann Lee", "5550188");
        // Only contacts access is granted, with no SMS permission, so the tap below must dial
        // without relying on SMS access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)).setup().get();
        // Runs tasks posted to the main looper so the list is bound and laid out before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.contacts_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.headerTextView);
            TextView name = row.findViewById(R.id.contactNameTextView);
            // A header row carries the section letter and a contact row carries the name, so rows
            // are recorded in the order they appear on screen.
            texts.add(header != null ? header.getText().toString() : name.getText().toString());
        }
        // Bob was added first, yet Ann is listed first: rows sort by name, and each initial gets a
        // header row ahead of its contacts.
        assertEquals(List.of("A", "Ann Lee", "B", "Bob Stone"), texts);

        // Index 3 is the Bob Stone row, after "A", "Ann Lee" and "B".
        list.getChildAt(3).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The stored number 5550123 reaches the dial URI formatted as 555-0123.
        assertEquals("tel:555-0123", dial.getData().toString());
    }

    @Test
    public void withoutContactsAccessShowsThePermissionPrompt() {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_permission).getVisibility());
    }
}
