/*
 * Keeps a permanent custom notification on screen with three buttons that open the emoji store,
 * the theme customizer, or the premium purchase flow. One RemoteViews and one
 * NotificationCompat.Builder are created in onCreate and kept for the life of the service. Each
 * later change re-posts the notification through initBoardChannel under the same id: a night-mode
 * switch recolors the text, and an ad-free status update hides or shows the premium button. Button
 * taps arrive as broadcasts to a receiver registered at runtime, which collapses the status bar,
 * logs an event and starts the matching activity.
 */
package com.veldaren.rocketl.customcontent.sms.boardnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.zaldario.sms.R;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.customcontent.sms.SmsPlacement;
import com.veldaren.rocketl.customcontent.sms.customizetheme.CustomizeThemeActivity;
import com.veldaren.rocketl.customcontent.sms.smsutils.SmsHelper;
import com.veldaren.rocketl.emojistore.ui.EmojiActivity;
import com.veldaren.rocketl.iap.BillingViewModel;
import com.veldaren.rocketl.iap.localdb.AdFreeStatus;
import com.veldaren.rocketl.notifications.NotificationChannels;
import com.veldaren.rocketl.util.Utils;

import java.lang.reflect.Method;
import java.util.Random;

import timber.log.Timber;

public class BoardNotificationService extends BoardNotificationBaseBoundService {

    /**
     * Every notify call uses this id, so each re-post replaces the existing notification rather
     * than adding another.
     */
    public static final Integer BOARD_NOTIFICATION_ID = 8675309;

    /**
     * This is the single RemoteViews behind the notification. Color and visibility changes made to
     * it only reach the screen after initBoardChannel posts again.
     */
    private RemoteViews boardNBasic;

    private Notification boardNotification = null;

    private NotificationManager notificationManager;

    private BillingViewModel billingViewModel;

    private BoardNotificationReceiver boardNotificationReceiver;
    private String bgStr;
    /**
     * The same builder is reused on every re-post, so values set in getBoardNotification carry
     * over from one build to the next.
     */
    private NotificationCompat.Builder boardBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("BoardNotificationService onCreate()");
        Timber.i("BoardNotificationService onCreate() bgUrl:" + bgStr);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boardNBasic = new RemoteViews(getPackageName(), R.layout.layout_sms_cus_notification);

        Timber.i("darkMode:" + SmsHelper.INSTANCE.isNightModeEnabled(this));
        initSmsViewModel();
        boardBuilder = new NotificationCompat.Builder(this, NotificationChannels.INSTANCE.getBOARD_NOTIFICATION_ID());
        // Click intents are attached before the first initBoardChannel, so the first posted
        // notification already has working buttons. The builder and notificationManager must be
        // set before that call because initBoardChannel uses both.
        setButtonClickIntents();
        initBoardChannel();
        initClickReceiver();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The night bits are masked out of uiMode. White text is used in night mode and black text
        // in day mode. UI_MODE_NIGHT_UNDEFINED matches neither case, so the colors and the posted
        // notification stay as they are.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                Timber.i("Configuration.UI_MODE_NIGHT_YES");
                boardNBasic.setTextColor(R.id.emoji_notification_text, 0xFFFFFFFF);
                boardNBasic.setTextColor(R.id.cus_notification_text, 0xFFFFFFFF);
                boardNBasic.setTextColor(R.id.premium_notification_text, 0xFFFFFFFF);
                boardNBasic.setTextColor(R.id.title_text, 0xFFFFFFFF);
                initBoardChannel();
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                Timber.i("Configuration.UI_MODE_NIGHT_NO");
                boardNBasic.setTextColor(R.id.emoji_notification_text, 0xFF000000);
                boardNBasic.setTextColor(R.id.cus_notification_text, 0xFF000000);
                boardNBasic.setTextColor(R.id.premium_notification_text, 0xFF000000);
                boardNBasic.setTextColor(R.id.title_text, 0xFF000000);
                initBoardChannel();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {

        // The receiver is set only once initClickReceiver has run, so the check guards
        // unregistering when onCreate did not get that far.
        if (boardNotificationReceiver != null) {
            unregisterReceiver(boardNotificationReceiver);
        }
        super.onDestroy();
    }

    private void initSmsViewModel() {

        billingViewModel = new BillingViewModel(getApplication());
        // The observer is bound to this service's lifecycle. Each status change updates the
        // premium views and then re-posts, because an edit to the RemoteViews alone is not shown.
        billingViewModel.getAdFreeStatusLiveData().observe(this, new Observer<AdFreeStatus>() {
            @Override
            public void onChanged(@Nullable AdFreeStatus adFreeStatus) {

                try {
                    // A null status counts as "may purchase", so the premium button stays visible
                    // until a status that forbids purchase arrives.
                    if (adFreeStatus != null && !adFreeStatus.mayPurchase()) {
                        boardNBasic.setViewVisibility(R.id.premium_notification_btn, View.GONE);
                        boardNBasic.setViewVisibility(R.id.premium_notification_div, View.GONE);
                    } else {
                        boardNBasic.setViewVisibility(R.id.premium_notification_btn, View.VISIBLE);
                    }
                    initBoardChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Each button gets a PendingIntent that carries its own source string ("emoji", "cus" or
     * "premium"). BoardNotificationReceiver reads that string to pick the callback.
     */
    private void setButtonClickIntents() {
        boardNBasic.setOnClickPendingIntent(R.id.emoji_notification_btn, getChildViewClickIntent("emoji"));
        boardNBasic.setOnClickPendingIntent(R.id.cus_notification_btn, getChildViewClickIntent("cus"));
        boardNBasic.setOnClickPendingIntent(R.id.premium_notification_btn, getChildViewClickIntent("premium"));
    }

    private void initClickReceiver() {
        // Every handler first collapses the shade so the opened screen is visible.
        // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a service context,
        // which has no task of its own.
        boardNotificationReceiver = new BoardNotificationReceiver(new BoardNotificationReceiver.OnBoardNotificationEvent() {
            @Override
            public void onEmojiClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_customization_notification_emoji_clicked", "messenger_customization_notification", null, false);
                Intent intent = new Intent(BoardNotificationService.this, EmojiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("event_source", SmsPlacement.INBOX_VIEW.getLocation());
                startActivity(intent);
            }

            @Override
            public void onCusClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_customization_notification_customization_clicked", "messenger_customization_notification", null, false);
                Intent intent = new Intent(BoardNotificationService.this, CustomizeThemeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onPremiumClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_customization_notification_premium_clicked", "messenger_customization_notification", null, false);
                Intent i = new Intent(BoardNotificationService.this, MainLauncher.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(BoardNotificationMLService.ACTION_VIEW_NOTIFICATION_PANEL_AND_SHOW_IAP_PREMIUM);
                startActivity(i);
            }
        });
        IntentFilter filter = new IntentFilter("board_notification_filter");
        // The exported-flag overload exists only from API 33. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering to this receiver. The button broadcasts still arrive because their
        // intents are limited to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(boardNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(boardNotificationReceiver, filter);
        }
    }

    /**
     * Collapses the notification shade through the hidden StatusBarManager API, reached by
     * reflection. If the service is absent the method returns early. Any reflection failure is
     * printed and ignored, so a tap still opens its activity.
     */
    public void collapseStatusBar() {
        Object statusBarService = getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }

        Method collapse;

        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            // On Jelly Bean and older the method is named collapse. Later releases renamed it
            // collapsePanels.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private PendingIntent getChildViewClickIntent(String source) {
        Intent intent = new Intent("board_notification_filter");
        intent.setPackage(getPackageName());
        intent.putExtra("notification_event_source", source);
        sendBroadcast(intent);

        // All three intents share one action, and extras are ignored when PendingIntents are
        // matched. Giving each a random request code stops FLAG_UPDATE_CURRENT from merging them
        // into one intent that carries only the last source. FLAG_IMMUTABLE is added from API 23
        // onward.
        return PendingIntent.getBroadcast(this,
                (new Random()).nextInt(),
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so the
        // notification comes back.
        return START_STICKY;
    }

    /**
     * The flags are applied to the built Notification. FLAG_ONGOING_EVENT together with
     * FLAG_NO_CLEAR keeps the user from swiping the notification away or removing it with
     * clear-all.
     */
    private Notification configNotificationFlags(Notification notification) {
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }


    /**
     * The channel must exist before notify. If creating it throws a SecurityException, the method
     * returns without posting. Recreating an existing channel on later calls keeps the one already
     * registered.
     */
    private void initBoardChannel() {
        try {
            NotificationChannel notificationChannel = getBoardNotificationChannel();
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (SecurityException se) {
            se.printStackTrace();
            return;
        }
        try {
            // The notification is rebuilt from the current boardNBasic each time, so the latest
            // colors and visibility are what get posted.
            boardNotification = getBoardNotification();
            Timber.i("notificationManager.notify");
            notificationManager.notify(BOARD_NOTIFICATION_ID, configNotificationFlags(boardNotification));
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Notification getBoardNotification() {
        // Only-alert-once, together with FLAG_ONLY_ALERT_ONCE, stops each re-post from sounding or
        // vibrating again.
        boardBuilder.setOnlyAlertOnce(true);
        boardBuilder.setAutoCancel(false);
        boardBuilder.setLocalOnly(true);
        boardBuilder.setOngoing(true);
        boardBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        boardBuilder.setSmallIcon(R.drawable.ic_icon_small_white_notification_panel);
        boardBuilder.setContent(boardNBasic);
        // From API 33 the same RemoteViews is also set as the custom collapsed and expanded view,
        // so both states show the button layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            boardBuilder.setCustomContentView(boardNBasic);
            boardBuilder.setCustomBigContentView(boardNBasic);
        }


        Bundle args = new Bundle();
        // This extra marks the notification as the board notification for any code that inspects
        // its extras.
        args.putBoolean("BOARD_NOTIFICATION", true);
        boardBuilder.addExtras(args);

        return boardBuilder.build();
    }

    private NotificationChannel getBoardNotificationChannel() {
        return NotificationChannels.INSTANCE.boardNotificationChannel();
    }


}
