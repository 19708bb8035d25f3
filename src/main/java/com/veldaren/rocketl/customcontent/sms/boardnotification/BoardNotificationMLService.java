/*
 * Keeps one persistent notification on screen, built from a single RemoteViews layout with three
 * buttons. Each button tap sends a broadcast carrying a source string, and a receiver registered
 * by the service collapses the status bar, logs an event and starts an activity. Text colors
 * follow night mode, both at creation and on configuration changes. Purchase status from the
 * billing view model shows or hides the premium button. After each such change the notification is
 * rebuilt and reposted under one fixed ID through initBoardChannel.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.zaldario.sms.R;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.customcontent.sms.customizetheme.CustomizeThemeActivity;
import com.veldaren.rocketl.customcontent.sms.smsutils.SmsHelper;
import com.veldaren.rocketl.iap.BillingViewModel;
import com.veldaren.rocketl.iap.localdb.AdFreeStatus;
import com.veldaren.rocketl.notifications.NotificationChannels;
import com.veldaren.rocketl.util.Utils;

import java.lang.reflect.Method;
import java.util.Random;

import timber.log.Timber;

public class BoardNotificationMLService extends BoardNotificationBaseBoundService {

    private NotificationManager notificationManager;
    private BillingViewModel billingViewModel;

    private Notification boardNotification = null;
    private NotificationCompat.Builder boardBuilder;
    /**
     * The one layout used for both the normal and expanded views. Color and visibility changes
     * written here appear only after initBoardChannel rebuilds and reposts the notification.
     */
    private RemoteViews boardNBasic;

    /**
     * A fixed ID, so every notify call replaces the single board notification instead of adding
     * another.
     */
    public static final Integer BOARD_NOTIFICATION_ID = 8675309;
    /**
     * Set as the action on the MainLauncher intent sent by the global search button.
     */
    private static String ACTION_VIEW_OPEN_NOTIFICATION_PANEL = "com.zaldario.sms.action.VIEW_OPEN_NOTIFICATION_PANEL";
    /**
     * Set as the action on the MainLauncher intent sent by the premium button, so that launch
     * differs from the search one.
     */
    public static String ACTION_VIEW_NOTIFICATION_PANEL_AND_SHOW_IAP_PREMIUM = "com.zaldario.sms.action.VIEW_NOTIFICATION_PANEL_AND_SHOW_IAP_PREMIUM";

    private BoardNotificationMLReceiver boardNotificationReceiver;

    private String bgStr;

    /**
     * The RemoteViews must exist before initNotificationMode, the billing observer and
     * setButtonClickIntents write into it. The click receiver is registered last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("BoardNotificationMLService onCreate()");
        Timber.i("BoardNotificationMLService onCreate() bgUrl:" + bgStr);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        boardNBasic = new RemoteViews(getPackageName(), R.layout.layout_sms_cus_ml_notification);

        // Starting colors come from the current night-mode setting. Later switches arrive through
        // onConfigurationChanged.
        boolean darkMode = SmsHelper.INSTANCE.isNightModeEnabled(this);
        Timber.i("darkMode:" + darkMode);
        initNotificationMode(darkMode);

        initSmsViewModel();

        boardBuilder = new NotificationCompat.Builder(this, NotificationChannels.INSTANCE.getBOARD_NOTIFICATION_ID());

        setButtonClickIntents();
        initBoardChannel();
        initClickReceiver();
    }

    /**
     * Masking uiMode keeps only the night bits. For UI_MODE_NIGHT_UNDEFINED neither case matches
     * and the notification stays as it is. Both cases recolor the four text views and then repost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                Timber.i("Configuration.UI_MODE_NIGHT_NO");
                boardNBasic.setTextColor(R.id.global_search_notification_text, Color.BLACK);
                boardNBasic.setTextColor(R.id.cus_notification_text, Color.BLACK);
                boardNBasic.setTextColor(R.id.premium_notification_text, Color.BLACK);
                boardNBasic.setTextColor(R.id.title_text, Color.BLACK);
                initBoardChannel();
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                Timber.i("Configuration.UI_MODE_NIGHT_YES");
                boardNBasic.setTextColor(R.id.global_search_notification_text, Color.WHITE);
                boardNBasic.setTextColor(R.id.cus_notification_text, Color.WHITE);
                boardNBasic.setTextColor(R.id.premium_notification_text, Color.WHITE);
                boardNBasic.setTextColor(R.id.title_text, Color.WHITE);
                initBoardChannel();
                break;
        }
    }

    /**
     * The background color is written only on API 28 (P) and below; newer versions get only the
     * text colors. Dark mode pairs 0xFF444444 with white text, and light mode pairs white with
     * black text.
     */
    private void initNotificationMode(boolean darkMode) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (darkMode) {
            if (currentapiVersion <= Build.VERSION_CODES.P) {
                boardNBasic.setInt(R.id.messenger_customization_notification_bg, "setBackgroundColor", 0xFF444444);
            }
            boardNBasic.setTextColor(R.id.global_search_notification_text, Color.WHITE);
            boardNBasic.setTextColor(R.id.cus_notification_text, Color.WHITE);
            boardNBasic.setTextColor(R.id.premium_notification_text, Color.WHITE);
            boardNBasic.setTextColor(R.id.title_text, Color.WHITE);
        } else {
            if (currentapiVersion <= Build.VERSION_CODES.P) {
                boardNBasic.setInt(R.id.messenger_customization_notification_bg, "setBackgroundColor", Color.WHITE);
            }
            boardNBasic.setTextColor(R.id.global_search_notification_text, Color.BLACK);
            boardNBasic.setTextColor(R.id.cus_notification_text, Color.BLACK);
            boardNBasic.setTextColor(R.id.premium_notification_text, Color.BLACK);
            boardNBasic.setTextColor(R.id.title_text, Color.BLACK);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Unregisters the click receiver added in onCreate. The null check covers a destroy that comes
     * before initClickReceiver has run.
     */
    @Override
    public void onDestroy() {
        if (boardNotificationReceiver != null){
            unregisterReceiver(boardNotificationReceiver);
        }
        super.onDestroy();
    }

    /**
     * The service is the lifecycle owner, so updates stop when it is destroyed. A non-null status
     * that forbids purchase hides the premium button and its divider. A null status, or one that
     * allows purchase, shows the button. Either way the notification is reposted so the change
     * appears.
     */
    private void initSmsViewModel() {
        billingViewModel = new BillingViewModel(getApplication());
        billingViewModel.getAdFreeStatusLiveData().observe(this, new Observer<AdFreeStatus>() {
            @Override
            public void onChanged(AdFreeStatus adFreeStatus) {
                try {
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
     * Each button gets its own broadcast PendingIntent, tagged with the source global_search, cus
     * or premium.
     */
    private void setButtonClickIntents(){
        boardNBasic.setOnClickPendingIntent(R.id.global_search_notification_btn, getChildViewClickIntent("global_search"));
        boardNBasic.setOnClickPendingIntent(R.id.cus_notification_btn, getChildViewClickIntent("cus"));
        boardNBasic.setOnClickPendingIntent(R.id.premium_notification_btn, getChildViewClickIntent("premium"));
    }

    /**
     * Taps come back on board_notification_filter. Each callback collapses the shade so the opened
     * screen is visible, logs an analytics event, and starts an activity in a new task, which a
     * Service context requires.
     */
    private void initClickReceiver(){
        boardNotificationReceiver = new BoardNotificationMLReceiver(new BoardNotificationMLReceiver.OnBoardNotificationEvent() {
            @Override
            public void onGlobalSearchClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_lite_customization_notification_news_clicked", "messenger_lite_customization_notification", null, false);
                Intent intent = new Intent(BoardNotificationMLService.this, MainLauncher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(ACTION_VIEW_OPEN_NOTIFICATION_PANEL);
                startActivity(intent);
            }

            @Override
            public void onCusClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_lite_customization_notification_customization_clicked", "messenger_lite_customization_notification", null, false);
                Intent cusThemeIntent = new Intent(BoardNotificationMLService.this, CustomizeThemeActivity.class);
                cusThemeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cusThemeIntent);
            }

            @Override
            public void onPremiumClicked() {
                collapseStatusBar();
                Utils.trackEvent("messenger_lite_customization_notification_premium_clicked", "messenger_lite_customization_notification", null, false);
                Intent intent = new Intent(BoardNotificationMLService.this, MainLauncher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(ACTION_VIEW_NOTIFICATION_PANEL_AND_SHOW_IAP_PREMIUM);
                startActivity(intent);
            }
        });
        // This action must match the one built in getChildViewClickIntent, or button taps never
        // reach the receiver.
        IntentFilter intentFilter = new IntentFilter("board_notification_filter");
        registerReceiver(boardNotificationReceiver, intentFilter);
    }

    /**
     * Closes the notification shade by calling a hidden StatusBarManager method through
     * reflection: collapse on API 16 and below, collapsePanels after that. A missing service
     * returns early, and any reflection or permission failure is printed and ignored.
     */
    public void collapseStatusBar() {
        Object statusBarService = this.getSystemService("statusbar");
        if(statusBarService == null) {
            return;
        }
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method method = null;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusbarManager.getMethod("collapse");
            } else {
                method = statusbarManager.getMethod("collapsePanels");
            }
            method.setAccessible(true);
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three intents share one action and differ only in extras, which PendingIntent matching
     * ignores. A random request code keeps them distinct; with a shared code, FLAG_UPDATE_CURRENT
     * would leave every button carrying the last source set.
     */
    private PendingIntent getChildViewClickIntent(String source) {
        Intent myIntent = new Intent("board_notification_filter");
        myIntent.putExtra("notification_event_source", source);

        this.sendBroadcast(myIntent);

        int intentFlags;
        // From API 31 (S) a mutability flag is mandatory, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pending = PendingIntent.getBroadcast(this, new Random().nextInt(), myIntent, intentFlags);

        return pending;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Creating a channel that already exists is allowed, so this can run on every change. A
     * SecurityException from channel creation returns before anything is posted. Failures while
     * building or posting are printed and dropped.
     */
    private void initBoardChannel() {
        try {
            notificationManager.createNotificationChannel(getBoardNotificationChannel());
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }

        try {
            boardNotification = getBoardNotification();
            Timber.i("notificationManager.notify");

            notificationManager.notify(BOARD_NOTIFICATION_ID, boardNotification);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (SecurityException ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    /**
     * The notification is ongoing, not auto-cancelled, local-only and at maximum priority.
     * setOnlyAlertOnce keeps the frequent reposts under the same ID from sounding or vibrating
     * again.
     */
    private Notification getBoardNotification() {
        boardBuilder.setOnlyAlertOnce(true);
        boardBuilder.setAutoCancel(false);
        boardBuilder.setLocalOnly(true);
        boardBuilder.setOngoing(true);
        boardBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        boardBuilder.setSmallIcon(R.drawable.ic_icon_small_white_notification_panel);

        // Both the legacy setContent and setCustomContentView receive the same layout, so the
        // custom view applies whichever path the builder uses.
        boardBuilder.setContent(boardNBasic);
        boardBuilder.setCustomContentView(boardNBasic);

        // For Android T (API 33)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boardBuilder.setCustomContentView(boardNBasic);
            boardBuilder.setCustomBigContentView(boardNBasic);
        }

        // Set a custom flag so that we know this is our notification and not someone else's
        Bundle bundle = new Bundle();
        bundle.putBoolean("BOARD_NOTIFICATION", true);
        boardBuilder.addExtras(bundle);

        return boardBuilder.build();
    }

    /**
     * The channel definition comes from the app's shared NotificationChannels holder, the same
     * source as the channel ID given to the builder in onCreate.
     */
    private NotificationChannel getBoardNotificationChannel(){
        return NotificationChannels.INSTANCE.boardNotificationChannel();
    }
}
