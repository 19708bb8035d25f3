/*
 * Tests sharing an image from the share dialog into an existing SMS thread. A sent thread is
 * seeded into the fake provider, SMS permissions are granted and a default SMS package is set. The
 * dialog is then shown in a host activity with a content URI argument. Tapping its first thread
 * row is expected to start an ACTION_SEND aimed at the default SMS package, carrying the image URI
 * and the thread's address.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.customcontent.sms.share.ShareMessengerFragment;
import com.zaldario.sms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ShareMessengerFragmentTest {

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void sendsTheSharedImageToTheTappedThreadThroughTheDefaultSmsApp() {
        FakeTelephonyProvider provider = FakeTelephonyProvider.register();
        // One read, sent thread with id 7, so it is the only row in the list.
        provider.addThread(7, "5550100", "Hi", true, System.currentTimeMillis(), 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        // The send intent is expected to be addressed to this package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("shareUri", "content://media/external/images/media/12");
        ShareMessengerFragment fragment = new ShareMessengerFragment();
        fragment.show(host.getSupportFragmentManager(), "shareMessengerFragment");
        fragment.setArguments(args);
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog's list is measured and laid out by hand, at 600 by 600, so that it has an
        // attached child to click.
        RecyclerView threads = fragment.getDialog().findViewById(R.id.share_threads);
        threads.measure(0, 0);
        threads.layout(0, 0, 600, 600);
        threads.getChildAt(0).performClick();

        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.sms", sent.getPackage());
        // The stream extra must be the same URI that was passed in as shareUri.
        assertEquals(Uri.parse("content://media/external/images/media/12"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The thread's address is passed in the "address" extra.
        assertEquals("5550100", sent.getStringExtra("address"));
    }
}
