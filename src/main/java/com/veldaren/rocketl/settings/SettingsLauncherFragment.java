/*
 * Builds and drives a launcher settings screen: a RecyclerView list whose items come from
 * SettingsItemPresenter, chosen by whether the user is in the European Economic Area and has
 * granted consent. View setup first installs the click listener, then asks the tracker for
 * location and consent asynchronously; every path of that check ends in initRecyclerView, which
 * fills one shared adapter. Clicks are routed by item text: some rows open an activity or a
 * consent request directly, the rest first show a confirmation dialog whose positive button
 * dispatches to a per-setting handler that flips a presenter preference and updates the row's icon
 * or label. The lock screen handler can start a setup activity whose result updates the remembered
 * icon in onActivityResult.
 */
package com.veldaren.rocketl.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;
import com.veldaren.framework.instrumentation.GdprConsentCallback;
import com.veldaren.framework.instrumentation.GdprLocationCallback;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.animations.AnimationSettingsActivity;
import com.veldaren.rocketl.browser.BrowserActivity;
import com.veldaren.rocketl.eventracking.LauncherTracker;
import com.veldaren.rocketl.lockscreen.LockScreenService;
import com.veldaren.rocketl.lockscreen.LockScreenSetActivity;
import com.veldaren.rocketl.profiles.MyProfilesActivity;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.views.QuickShortcutOverlayView;
import com.veldaren.rocketl.windowalert.WindowAlertManager;

import me.drakeet.support.toast.ToastCompat;

import timber.log.Timber;

public class SettingsLauncherFragment extends Fragment {
    /**
     * Built once in initItemListener and handed to the adapter on every list rebuild;
     * onViewCreated creates it before the consent check starts, so the adapter never receives it
     * unset.
     */
    private SettingsAdapter.OnItemEventListener itemEventListener;
    /**
     * Created lazily by getRecyclerAdapter and then reused, so repeated consent checks refresh one
     * adapter instead of building new ones.
     */
    private SettingsAdapter recyclerAdapter;
    /**
     * Obtained in onCreate, before any view exists, so every handler and initRecyclerView can use
     * it.
     */
    private SettingsItemPresenter settingsPresenter;
    private RecyclerView mainRecyclerView;
    /**
     * Assigned in onViewCreated; initGdprStatusRequest and requestGdprDialog dereference it, so
     * they may only run after that point.
     */
    private LauncherTracker tracker;
    /**
     * Holds the lock screen row's icon between starting LockScreenSetActivity and receiving its
     * result; it stays null until a non-Swipe unlock type is chosen, and onActivityResult leaves
     * the icon alone while it is null.
     */
    private ImageView lockscreenImageView;

    public SettingsLauncherFragment() {

    }

    public static SettingsLauncherFragment newInstance() {
        SettingsLauncherFragment fragment = new SettingsLauncherFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsPresenter = SettingsItemPresenter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_launcher, container, false);
        // Kept for initRecyclerView, which may run later from an asynchronous tracker callback
        // rather than during view creation.
        mainRecyclerView = rootView.findViewById(R.id.recyclerView_settings_launcher_main);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the consent check, because initRecyclerView passes itemEventListener to
        // the adapter.
        initItemListener();

        // The cast assumes the application object is a LauncherApp; any other application class
        // would throw ClassCastException here.
        tracker = ((LauncherApp) getActivity().getApplication()).getAppComponent().getLauncherTracker();

        //Check user's consent status and intialize recycler
        initGdprStatusRequest();
    }

    /**
     * Two-step asynchronous check: location first, consent only inside the EEA. Outcomes map to
     * initRecyclerView arguments as: outside EEA gives (false, false); inside and granted gives
     * (true, true); inside and denied gives (true, false); a consent error also gives (true,
     * false), so an error is treated like a denial.
     */
    private void initGdprStatusRequest() {
        tracker.tracker.isInEuropeanEconomicArea(new GdprLocationCallback() {
            @Override
            public void onLocationDetermined(boolean inEea) {

                if (inEea) {
                    tracker.tracker.hasGrantedGdprConsent(new GdprConsentCallback() {
                        @Override
                        public void onConsentGranted() {
                            initRecyclerView(true, true);
                        }

                        @Override
                        public void onConsentDenied() {
                            initRecyclerView(true, false);
                        }

                        @Override
                        public void onConsentError(String message) {
                            initRecyclerView(true, false);
                        }
                    });
                } else {
                    initRecyclerView(false, false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the request code used when starting LockScreenSetActivity in
        // handleLockScreenPosClick. The icon turns on only for RESULT_OK with a non-empty
        // pref_unlock_type extra; a cancelled or empty result leaves the icon as it was.
        if (requestCode == 56001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String type = data.getStringExtra("pref_unlock_type");
                    if (!TextUtils.isEmpty(type)) {
                        if (lockscreenImageView != null) {
                            lockscreenImageView.setImageResource(R.drawable.ic_settings_lockscreen_on);
                        }
                    }
                }
            }
        }
    }

    private SettingsAdapter getRecyclerAdapter() {
        if (recyclerAdapter != null) {
            return recyclerAdapter;
        }
        recyclerAdapter = new SettingsAdapter();
        return recyclerAdapter;
    }

    private void handleDialogPositiveClick(View view, SettingsItemModel settingsRecyclerItem) {

        ImageView settingsImageView = view.findViewById(R.id.imageView_settings_item);
        TextView settingTextView = view.findViewById(R.id.textView_settings_item);

        // Rows may carry a "Label: Value" text; splitting at ": " keeps the part before the
        // separator, e.g. "Label: Value" gives "Label", and text without the separator comes back
        // whole.
        String textString = settingsRecyclerItem.getText();
        String settingsName = textString.split(": ")[0];

        // The handler is picked by comparing the row's visible text with string resources; only
        // the search engine branch compares the split name, since its row text also shows the
        // current choice. Text matching no branch does nothing.
        if (getString(R.string.settings_pref_lockscreen).equals(settingsRecyclerItem.getText())) {
            handleLockScreenPosClick(settingsImageView, settingsRecyclerItem);
        } else if (getString(R.string.settings_pref_news).equals(settingsRecyclerItem.getText())) {
            handleNewsContentPosClick(settingsImageView);
        } else if (getString(R.string.settings_pref_search_engine).equals(settingsName)) {
            handleSearchEnginePosClick(settingTextView);
        } else if (getString(R.string.settings_pref_email_overlay).equals(settingsRecyclerItem.getText())) {
            handleEmailOverlayPosClick(settingsImageView);
        } else if (getString(R.string.settings_pref_quick_shortcut).equals(settingsRecyclerItem.getText())) {
            handleQuickDrawerClick(settingsImageView);
        } else if ("Weather Animation".equals(settingsRecyclerItem.getText())) {
            handleWeatherAnimationPosClick(settingTextView);
        }
    }

    /**
     * Opens a list dialog seeded with the row's current text. On a pick, the row text is rebuilt
     * as "<search engine label>: <picked name>", the same format handleDialogPositiveClick splits
     * on ": ", so later clicks still reach this branch. The picked item's data string, not its
     * display text, is what the presenter stores.
     */
    private void handleSearchEnginePosClick(final TextView textView) {
        SettingsDialogListFragment fragment = SettingsDialogListFragment.newInstance(textView.getText().toString());
        fragment.setItemClickListener(new SettingsDialogListFragment.OnItemClickListener() {
            @Override
            public void onItemClick(SettingsItemModel settingsRecyclerItem) {

                String text = getActivity().getApplicationContext().getResources().getString(R.string.settings_pref_search_engine) + ": " + settingsRecyclerItem.getText();
                textView.setText(text);

                settingsPresenter.setEnabledSearchEngine(settingsRecyclerItem.getDataString());

                ToastCompat.makeText(getActivity().getApplicationContext(), settingsRecyclerItem.getText() + " is now default Search.", Toast.LENGTH_SHORT).show();

            }
        });
        fragment.show(getFragmentManager(), SettingsDialogListFragment.class.getSimpleName());
    }

    private void handleWeatherAnimationPosClick(TextView textView) {
    }

    private void handleEmailOverlayPosClick(ImageView settingsImageview) {
    }

    /**
     * Acts as a toggle. When the lock screen is on, it is disabled with an empty unlock type,
     * LockScreenService is stopped and the icon switches off; otherwise a dialog lets the user
     * choose an unlock type.
     */
    private void handleLockScreenPosClick(final ImageView imageView, SettingsItemModel settingsRecyclerItem) {
        final Intent serviceIntent = new Intent(getActivity().getApplicationContext(), LockScreenService.class);

        if (settingsPresenter.isLockscreenEnabled()) {
            settingsPresenter.setLockScreenEnabled(false, "");
            getActivity().stopService(serviceIntent);
            imageView.setImageResource(R.drawable.ic_settings_lockscreen_off);
        } else {
            SettingsDialogListFragment fragment = SettingsDialogListFragment.newInstance(settingsRecyclerItem.text);
            fragment.setItemClickListener(new SettingsDialogListFragment.OnItemClickListener() {
                @Override
                public void onItemClick(SettingsItemModel data) {
                    // "Swipe" needs no setup, so it is enabled at once, the service is bound
                    // through servicesManager and the icon switches on immediately.
                    if (data.text.equals("Swipe")) {
                        settingsPresenter.setLockScreenEnabled(true, data.text);
                        LauncherApp.servicesManager.bindService(serviceIntent, null, Context.BIND_AUTO_CREATE);
                        imageView.setImageResource(R.drawable.ic_settings_lockscreen_on);
                    } else {
                        // Other unlock types are configured first; the icon is updated in onActivityResult
                        lockscreenImageView = imageView;
                        // The request code ties this launch to onActivityResult, and the chosen
                        // type travels under the same pref_unlock_type key that the result is
                        // checked for.
                        Intent intent = new Intent(getActivity(), LockScreenSetActivity.class);
                        intent.putExtra("pref_unlock_type", data.getText());
                        startActivityForResult(intent, 56001);
                    }
                }
            });
            fragment.show(getFragmentManager(), SettingsDialogListFragment.class.getSimpleName());

        }
    }

    /**
     * Confirmation is asked first because confirming finishes the settings activity and relaunches
     * MainLauncher. The flag is flipped from its old value: if news was on, it becomes off and the
     * intent carries the DISABLE_NEWS action with event news_content_disabled; if off, the
     * ENABLE_NEWS action with news_content_enabled. The cast assumes the host activity is
     * SettingsLauncherActivity.
     */
    private void handleNewsContentPosClick(final ImageView settingImageView) {

        SettingsDialogFragment dialog = SettingsDialogFragment.newInstance(getString(R.string.settings_pref_confirmation));
        dialog.setConfirmationButtonClickListener(new SettingsDialogFragment.ConfirmationButtonClickListener() {
            @Override
            public void clickConfirmation() {
                ((SettingsLauncherActivity) getActivity()).finish();
                Intent intent = new Intent(getActivity(), MainLauncher.class);
                boolean isNewsContentEnabled = settingsPresenter.isNewsContentEnabled();
                settingsPresenter.setNewsContentEnabled(!isNewsContentEnabled);
                if (isNewsContentEnabled) {
                    settingImageView.setImageResource(R.drawable.ic_settings_newspaper_off);
                    intent.setAction("com.zaldario.sms.action.DISABLE_NEWS");
                    intent.putExtra("extra_event", "news_content_disabled");
                } else {
                    settingImageView.setImageResource(R.drawable.ic_settings_newspaper_on);
                    intent.setAction("com.zaldario.sms.action.ENABLE_NEWS");
                    intent.putExtra("extra_event", "news_content_enabled");
                }
                // NEW_TASK is added so MainLauncher starts in its own task, independent of the
                // settings activity that was just finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        dialog.show(getFragmentManager(), SettingsDialogFragment.class.getSimpleName() + ".confirmation");
    }

    /**
     * Reads the current flag, stores its inverse, then acts on the old value: previously off means
     * the overlay is shown with the application's appInfoList and the icon turns on; previously on
     * means the overlay is removed and the icon turns off.
     */
    private void handleQuickDrawerClick(ImageView imageView) {
        boolean isQuickShortcutEnabled = settingsPresenter.isQuickShortcutOverlayEnabled();
        settingsPresenter.setQuickShortcutWindowOverlay(!isQuickShortcutEnabled);
        if (!isQuickShortcutEnabled) {
            imageView.setImageResource(R.drawable.ic_slide_drawer_right_on);
            WindowAlertManager.getInstance();
            QuickShortcutOverlayView.Companion.showOverlay(getActivity(), ((LauncherApp) getActivity().getApplication()).appInfoList);
        } else {
            imageView.setImageResource(R.drawable.ic_slide_drawer_right_off);
            QuickShortcutOverlayView.Companion.removeOverlay();
        }
    }

    private void handleLauncherProfileClick() {
        Intent intent = new Intent(getActivity(), MyProfilesActivity.class);
        startActivity(intent);
    }

    private void handleShieldSecuritySettingsClick() {
    }

    private void handleAnimationSettingsClick(View v) {
        Intent intent = new Intent(getActivity(), AnimationSettingsActivity.class);
        startActivity(intent);
    }

    private void handleSportsFAQSettingClick() {
    }

    /**
     * Opens the page inside the launcher's own BrowserActivity, selected by class and the BROWSER
     * action, rather than handing the URI to an external browser.
     */
    private void handleFinanceFAQSettingClick() {
        Intent browserIntent = new Intent(getActivity(), BrowserActivity.class);
        browserIntent.setData(Uri.parse("https://finance-help.example/faq.html"));
        browserIntent.setAction("com.zaldario.sms.action.BROWSER");
        startActivity(browserIntent);
    }

    /**
     * Routes clicks by row text before any dialog. Both consent rows lead to the same consent
     * request. Flavour-gated rows match only when their LauncherUtils check is true; when it is
     * false, the row falls through to the generic confirmation dialog. Every row not matched here,
     * such as lock screen, news, search engine and quick shortcut, goes through showNewDialog.
     */
    private void initItemListener() {
        itemEventListener = new SettingsAdapter.OnItemEventListener() {
            @Override
            public void onClick(View view, SettingsItemModel settingsRecyclerItem) {
                if (settingsRecyclerItem.text.equals(getString(R.string.settings_pref_gdpr_consent_grant))) {
                    requestGdprDialog();
                } else if (settingsRecyclerItem.text.equals(getString(R.string.settings_pref_gdpr_consent_revoke))) {
                    requestGdprDialog();
                } else if (settingsRecyclerItem.text.equals(getString(R.string.settings_launcher_animations))) {
                    handleAnimationSettingsClick(view);
                } else if (settingsRecyclerItem.text.equals("Launcher Profiles")) {
                    handleLauncherProfileClick();
                } else if (LauncherUtils.isShieldLauncher() && settingsRecyclerItem.text.equals("Security Settings")) {
                    handleShieldSecuritySettingsClick();
                } else if (LauncherUtils.isSportsLauncher() && settingsRecyclerItem.text.equals("FAQ")) {
                    handleSportsFAQSettingClick();
                } else if (settingsRecyclerItem.text.equals(getString(R.string.settings_room_database_viewer))) {
                    LauncherUtils.isMessengerLauncher();
                } else if (LauncherUtils.isFinanceLauncher() && settingsRecyclerItem.text.equals("FAQ & Uninstall")) {
                    handleFinanceFAQSettingClick();
                } else {
                    showNewDialog(view, settingsRecyclerItem);
                }
            }
        };
    }

    /**
     * Every outcome, granted, denied or error, reruns the location and consent check, so the list
     * is rebuilt from the status the tracker now reports.
     */
    private void requestGdprDialog() {
        tracker.tracker.requestGdprConsent(getActivity(), new GdprConsentCallback() {
            @Override
            public void onConsentError(String message) {
                initGdprStatusRequest();
            }

            @Override
            public void onConsentGranted() {
                initGdprStatusRequest();
            }

            @Override
            public void onConsentDenied() {
                initGdprStatusRequest();
            }
        });
    }

    /**
     * Runs after each consent check, including those triggered by requestGdprDialog. The adapter
     * is reused and its items replaced by the presenter's list for the given inEea and hasConsent
     * pair, while a new layout manager is set each time. The decoration-count guard keeps repeated
     * calls from stacking dividers. A NullPointerException while building the divider, for example
     * from getActivity() returning null, is logged and the list is shown without a divider.
     */
    private void initRecyclerView(boolean inEea, boolean hasConsent) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        final SettingsAdapter recyclerAdapter = getRecyclerAdapter();
        recyclerAdapter.setSettingsRecyclerItems(settingsPresenter.getItemModelList(getContext(), inEea, hasConsent));
        recyclerAdapter.setOnItemEventListener(itemEventListener);
        mainRecyclerView.setAdapter(recyclerAdapter);
        if (mainRecyclerView.getItemDecorationCount() == 0) {
            try {
                DividerItemDecoration divider = new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL);
                mainRecyclerView.addItemDecoration(divider);
            } catch (NullPointerException e) {
                Timber.e(e);
            }

        }
        mainRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Wraps the row in a generic dialog titled with its text; only the positive button is wired,
     * and it passes the clicked row view on so the chosen handler can change that row's icon or
     * label.
     */
    private void showNewDialog(final View view, final SettingsItemModel settingsRecyclerItem) {
        SettingsDialogFragment dialog = SettingsDialogFragment.newInstance(settingsRecyclerItem.getText());
        dialog.setDialogButtonClickListener(new SettingsDialogFragment.DialogButtonClickListener() {
            @Override
            public void clickPositive() {
                handleDialogPositiveClick(view, settingsRecyclerItem);
            }
        });
        dialog.show(getFragmentManager(), SettingsDialogFragment.class.getSimpleName());
    }
}
