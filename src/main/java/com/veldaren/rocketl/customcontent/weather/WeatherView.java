/*
 * Builds a weather screen driven by the device location, alongside a quick search bar with typed,
 * voice and suggestion input. Construction inflates the layout and wires the drawer, the
 * permission button, the search box, the microphone and the suggestion adapter, and builds a Play
 * services client. Attaching to a window connects that client, and onConnected runs fetchLocation.
 * When permission is held, fetchLocation reads the last location, registers for updates and
 * creates a WeatherController, which reports back through onPlacesReady and onPlaceAdded. Search
 * text either opens as a URL in BrowserActivity or becomes a search URL that is stored in history
 * and launched, and activity results reach this view through onActivityResult_2.
 */
package com.veldaren.rocketl.customcontent.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.material.tabs.TabLayout;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.ads.AdmobInterstitialManager;
import com.veldaren.rocketl.ads.BuzzWordAd;
import com.veldaren.rocketl.ads.Placement;
import com.veldaren.rocketl.ads.TrendingKeywordsManager;
import com.veldaren.rocketl.base.RxRightSwipeContentView;
import com.veldaren.rocketl.browser.BrowserActivity;
import com.veldaren.rocketl.customcontent.weather.adapters.WeatherPagerAdapter;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.settings.AddWeather;
import com.veldaren.rocketl.customcontent.weather.settings.CurrentLocationWeather;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherPlace;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherSetting;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherSettingAdapter;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;
import com.veldaren.rocketl.search.HistoryDatabase;
import com.veldaren.rocketl.search.HistoryItem;
import com.veldaren.rocketl.search.SearchAdapter;
import com.veldaren.rocketl.search.SearchUtils;
import com.veldaren.rocketl.util.SearchSTT;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.adfeed.models.AppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * The view serves as its own Play services connection callbacks, places listener and settings
 * click listener, so it passes itself as `this` to the client builder, the controller and the
 * settings adapter rather than creating separate listener objects.
 */
public class WeatherView extends RxRightSwipeContentView implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener, WeatherController.PlacesListener, WeatherSettingAdapter.SettingClickListener {


    /**
     * Stays null until onPlacesReady runs for the first time, which is why initViewPager checks it
     * before notifying.
     */
    public WeatherPagerAdapter pagerAdapter;

    @Override
    public long getCustomScreenId() {
        return -302L;
    }

    @Override
    public String getType() {
        return "weather";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean shouldHideNavBar() {
        return false;
    }


    ProgressBar progressBar;
    Button startButton;
    WeatherController weatherController;
    ViewPager viewPager;
    GoogleApiClient apiClient;
    /**
     * Null until fetchLocation reads the fused last location; it is then passed to each new
     * WeatherController and overwritten by every location update.
     */
    private Location lastLocation;
    DrawerLayout drawerLayout;
    RecyclerView locationRecyclerView;
    private WeatherSettingAdapter weatherSettingAdapter;
    /**
     * Created on the first successful fetchLocation and reused afterwards, so every update request
     * registers this same listener object.
     */
    private LocationListener locationListener;
    View topBar;
    private ImageButton drawerButton;
    private AutoCompleteTextView editText;
    private Button searchButton;
    private ImageButton micButton;
    private HistoryDatabase mHistoryDatabase;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() already
     * gives the context passed to the constructor.
     */
    private AdmobInterstitialManager admobInterstitialManager = new AdmobInterstitialManager(getContext(), Placement.WEATHER_TAB);

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Display size shrunk by 100 px on each side; for example a 1080x1920 display becomes the rect
     * (100,100)-(980,1820), which is 880 by 1720.
     */
    private Rect screenSize;


    /**
     * Runs once from the constructor and only wires views and listeners; no location work starts
     * until the view is attached and the client connects.
     */
    void init(final Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenSize = new Rect();
        wm.getDefaultDisplay().getRectSize(screenSize);
        screenSize.inset(100, 100);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_weatherview, this, true);

        // Without software navigation keys, the navigation bar background is hidden and the drawer
        // loses its bottom margin.
        if (!hasSoftwareKeys(getContext()))
            adjustLayoutParams(view);

        progressBar = view.findViewById(R.id.progress);
        startButton = view.findViewById(com.veldaren.rocketl.R.id.weather_start_button);
        drawerLayout = view.findViewById(com.veldaren.rocketl.R.id.weather_drawer_layout);
        drawerButton = view.findViewById(com.veldaren.rocketl.R.id.qsb_drawer_btn);
        locationRecyclerView = view.findViewById(com.veldaren.rocketl.R.id.weather_location_rv);

        // A single button toggles the start-side drawer, closing it if it is open and opening it
        // otherwise.
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else drawerLayout.openDrawer(Gravity.START);
            }
        });
        topBar = view.findViewById(com.veldaren.rocketl.R.id.weather_top_bar);

        // Only asks for permission; location is read the next time fetchLocation runs, for example
        // from onConnected or invalidate.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });

        // Built on the application context with this view as both connection and failure callback;
        // connect() is called in onAttachedToWindow.
        apiClient = new GoogleApiClient.Builder(FacebookSdk.getApplicationContext(), this, this)
                .addApi(LocationServices.API)
                .build();

        editText = findViewById(com.veldaren.rocketl.R.id.et_qsb_search);
        searchButton = (Button) findViewById(com.veldaren.rocketl.R.id.qsb_search_btn);
        micButton = (ImageButton) findViewById(com.veldaren.rocketl.R.id.qsb_mic_btn);
        // The cast requires the hosting context to be an Activity, otherwise construction throws
        // ClassCastException.
        searchSTT = new SearchSTT((Activity) getContext());

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processQuery(editText);
            }
        });
        // Acts only on the search action with non-empty text, but returns true in every case, so
        // the editor action is always consumed, even for empty text.
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        micButton.setVisibility(View.VISIBLE);
                        processQuery(editText);
                    }
                }
                return true;
            }
        });

        // Keeps the search button and the mic mutually exclusive: any text shows the button
        // (labelled go when isUrl matches, search otherwise) and hides the mic, while empty text
        // does the reverse.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String str = editText.getText().toString();
                int visibility = str.length() > 0 ? View.VISIBLE : View.GONE;
                searchButton.setText(isUrl(str) ? R.string.action_go : R.string.abandoned_search);
                searchButton.setVisibility(visibility);

                visibility = str.length() > 0 ? View.GONE : View.VISIBLE;
                micButton.setVisibility(visibility);
            }
        });

        // The mic button switches between these two listeners: offListener starts listening and
        // installs onListener, and onListener stops listening and restores offListener with the
        // primary tint.
        offListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch((ImageButton) v);
            }
        };


        onListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSTT.stop();
                micButton.setOnClickListener(offListener);
                micButton.setAlpha(1f);
                micButton.getDrawable().setTint(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.primary));
            }
        };

        micButton.setOnClickListener(offListener);

        // Every outcome (success or failure) restores offListener, full alpha and the primary
        // tint, so the next tap starts a new recognition.
        searchSTT.setResultListener(new SearchSTT.OnSSTResultListener() {
            @Override
            public void onSuccess(String query) {
                micButton.setOnClickListener(offListener);
                micButton.setAlpha(1f);
                micButton.getDrawable().setTint(ContextCompat.getColor(getContext(), R.color.primary));

                editText.setText(query);
                // A recognized query is searched at once, labelled with the "voice" source instead
                // of the default search bar source.
                processQuery(editText, "voice");
                searchSTT.stop();
            }

            @Override
            public void onVolumeChanged(double volume) {
                // Volume is mapped to alpha by dividing by 100, so a reported volume of 50 gives
                // 0.5 opacity.
                micButton.setAlpha((float) (volume / 100));
            }

            @Override
            public void onFailure() {
                searchSTT.stop();

                micButton.setAlpha(1f);
                micButton.setOnClickListener(offListener);
                micButton.getDrawable().setTint(ContextCompat.getColor(getContext(), R.color.primary));
            }
        });

        // Registers a second text watcher on the same field, so both this one and the one above
        // run on each edit.
        initializeSearchSuggestions(editText);
    }

    /**
     * The cast assumes the drawer layout sits inside a FrameLayout; the zeroed bottom margin lets
     * it reach the screen bottom once the nav bar background is gone.
     */
    private void adjustLayoutParams(View view) {
        view.findViewById(com.veldaren.rocketl.R.id.nav_bar_bg).setVisibility(View.GONE);
        View fl = view.findViewById(com.veldaren.rocketl.R.id.weather_drawer_layout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        lp.bottomMargin = 0;
        fl.setLayoutParams(lp);
    }

    /**
     * Each call creates a new controller from the current lastLocation and a new settings adapter
     * bound to it; init receives this view as its PlacesListener so the controller can report
     * back.
     */
    private void initViewPager() {
        weatherController = new WeatherController(this, lastLocation);
        weatherSettingAdapter = new WeatherSettingAdapter(weatherController);
        weatherSettingAdapter.setSettingClickListener(this);

        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        locationRecyclerView.setAdapter(weatherSettingAdapter);

        weatherController.init(this);
        // On the first call no pager exists yet; on later calls the existing pager adapter is told
        // to refresh.
        if(pagerAdapter!=null)
            pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Overriding invalidate makes any invalidate request run fetchLocation and request a layout
     * pass, not only a redraw.
     */
    @Override
    public void invalidate() {
        fetchLocation();
        requestLayout();
    }

    /**
     * Never intercepts, so touches always reach the child views such as the pager and the drawer.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onContentShown(boolean focused) {
        // Counted each time the content is shown, before the base class handles the show.
        Utils.trackEvent("app_impression", getContext(), "weather_widget", false);
        return super.onContentShown(focused);
    }

    @Override
    public boolean onContentHidden() {
        return super.onContentHidden();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Connecting is asynchronous; fetchLocation runs in onConnected once the client is ready.
        apiClient.connect();
    }

    /**
     * Three outcomes: without both location permissions it shows the start container; with
     * permission and a connected client it loads weather; with permission but no connection it
     * does nothing, and onConnected calls it again.
     */
    @SuppressLint("MissingPermission")
    public void fetchLocation() {
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Timber.d("Requires Location Permission");
            findViewById(com.veldaren.rocketl.R.id.start_container).setVisibility(VISIBLE);
        } else if (apiClient.isConnected()) {
            findViewById(com.veldaren.rocketl.R.id.start_container).setVisibility(GONE);
            // May be null if the fused provider has no cached fix; the value is passed to the
            // controller as it is.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            Timber.d("Requesting  Location Updates");
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Converts 5 minutes to 300000 ms as the preferred update interval; together with the
            // 5 m displacement, small moves produce no update.
            mLocationRequest.setInterval(TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
            mLocationRequest.setSmallestDisplacement(5f);
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        lastLocation = location;
                        // Pushes each new fix into the controller that initViewPager creates just
                        // after this listener is registered.
                        weatherController.updateLocation(lastLocation);
                    }
                };
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, locationListener);
            // Runs on every successful fetch, so each call replaces the controller and the
            // settings adapter.
            initViewPager();
        }
    }

    private void requestPermission() {
        // Both permissions are requested together; EasyPermissions shows the rationale text when
        // it decides one is needed.
        EasyPermissions.requestPermissions((Activity) getContext(),
                "My Weather Home requires access to location to retrieve your weather information", 124,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still sees the event, but returning false leaves it unconsumed so it can
        // propagate to the parent.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Timber.d("Google Play Connected");
        // The client is now usable, so the isConnected branch of fetchLocation can run.
        fetchLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private SearchSTT searchSTT;
    /**
     * Request code that onActivityResult_2 matches to handle a speech recognizer result.
     */
    private static final int VOICE_SEARCH_RESULT_CODE = 122;

    private SearchAdapter mSearchAdapter;
    /**
     * With a threshold of 1, suggestions appear after the first character, and the dropdown is
     * anchored to the search bar container instead of the text field.
     */
    private void initializeSearchSuggestions(final AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setDropDownAnchor(com.veldaren.rocketl.R.id.qsb_fl);

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field re-enables buzz word impressions on the adapter; the adapter
                // is assigned at the end of this method, before any text change can fire.
                if (autoCompleteTextView.getText().toString().isEmpty()) {
                    mSearchAdapter.setShouldCallBuzzImpressions(true);
                }

            }
        });

        // Suggestions come in three kinds, history entries, buzz word ads and app items, each with
        // its own launch path.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = mSearchAdapter.getItem(position);
                if (object instanceof HistoryItem) {
                    HistoryItem entry = (HistoryItem) object;

                    try {
                        String url = entry.getUrl();
                        // History rows whose URL starts with "Search for" hold a query, not a
                        // page, so the title is searched instead of opening the URL.
                        if (url.startsWith("Search for")) {
                            String query = entry.getTitle();
                            searchQuery(query);
                        } else {
                            search(Uri.parse(url), "quick_search_bar_suggestions");
                        }
                        InputMethodManager imm = (InputMethodManager) FacebookSdk.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                    } catch (NullPointerException e) {
                        Timber.e("NullPointerException on item click");
                    }
                } else if (object instanceof com.veldaren.rocketl.ads.BuzzWordAd) {
                    BuzzWordAd a = (com.veldaren.rocketl.ads.BuzzWordAd) object;
                    // Ads without a click URL are ignored; otherwise the click is reported, the
                    // field is cleared and the URL opens with an eventsource query parameter
                    // naming this widget.
                    if (!TextUtils.isEmpty(a.clickUrl)) {
                        TrendingKeywordsManager.getInstance().reportClick(a);

                        autoCompleteTextView.setText("");
                        Utils.trackEvent("buzz_word_click", FacebookSdk.getApplicationContext(), "qsb_suggestion_weather_widget", false);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(a.clickUrl).buildUpon().appendQueryParameter("eventsource", "qsb_suggestion_weather_widget").build());
                        getContext().startActivity(i);
                    }
                } else if (object instanceof AppItem) {
                    AppItem appItem = (AppItem) object;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("suggested_app", appItem.getAppName());
                    Utils.trackEvent("app_suggested_opened", FacebookSdk.getApplicationContext(), "qsb_weather_widget", params, false);

                    // Sponsored apps get their intent data extended with a random click id, the
                    // advertising id and this package name before launch.
                    if (appItem.getSponsored()) {
                        Utils.trackEvent("app_sponsored_tapped", FacebookSdk.getApplicationContext(), "qsb_weather_widget", params, false);

                        String advertisingID = LauncherApp.googleAdvertisingId;
                        String clickId = UUID.randomUUID().toString();
                        String packageName = LauncherApp.application.getPackageName();

                        String url = appItem.getIntent().getDataString() + "?clickid=" + clickId + "&androidid=" + advertisingID + "&bundle=" + packageName;

                        appItem.getIntent().setData(Uri.parse(url));
                    }

                    // The intent is launched only when present, and the field is cleared either
                    // way.
                    if (appItem.getIntent() != null)
                        getContext().startActivity(appItem.getIntent());
                    editText.setText("");
                }
            }
        });
        // Focusing the field selects its text, so typing replaces the previous query.
        autoCompleteTextView.setSelectAllOnFocus(true);
        mSearchAdapter = new SearchAdapter(getContext());
        mSearchAdapter.setOpenSource("qsb_suggestion_weather");
        autoCompleteTextView.setAdapter(mSearchAdapter);
    }

    /**
     * Created in init; they swap each other in as the mic button's click listener.
     */
    private OnClickListener offListener, onListener;

    private void startSearch(ImageButton v) {
        searchSTT.start();

        v.setOnClickListener(onListener);
        // The red tint marks listening, and the next tap goes to onListener, which stops
        // recognition.
        v.getDrawable().setTint(Color.RED);
    }

    private void processQuery(EditText editText) {
        // Typed and suggestion searches use this default source label, and voice searches pass
        // "voice" instead.
        processQuery(editText, "quick_search_bar_weather_widget");
    }

    private void processQuery(EditText editText, String from) {
        final String str = editText.getText().toString();
        if (isUrl(str)) {
            editText.setText("");
            Intent i = new Intent(FacebookSdk.getApplicationContext(), BrowserActivity.class);
            i.setAction("com.zaldario.sms.action.BROWSER");
            i.setData(Uri.parse(str.startsWith("http://") || str.startsWith("https://") ? str : "http://" + str));
            i.putExtra("location", from);
            getContext().startActivity(i);
        } else {
            searchQuery(str, from);
        }
    }

    private boolean isUrl(String str) {
        Pattern urlPattern = Patterns.WEB_URL;
        // Uses find(), not matches(), so text that merely contains a web address anywhere is
        // treated as a URL.
        return urlPattern.matcher(str).find();
    }

    private void searchQuery(final String query) {
        searchQuery(query, "quick_search_bar_weather_widget");
    }

    /**
     * The search URL arrives through an asynchronous callback; only URLs containing google.com are
     * tracked, and each result is added to history before it is launched.
     */
    private void searchQuery(final String query, final String from) {
        SearchUtils.SearchUrlCallback callback = new SearchUtils.SearchUrlCallback() {
            @Override
            public void onSearchUrlReady(String url) {
                if (url.contains("google.com")) {
                    Utils.trackSearch(query, from, null);
                }

                // Start the search by launching an intent
                Uri uri = Uri.parse(url);
                addItemToHistory(query, uri.toString());
                search(uri, from);
            }
        };

        SearchUtils.getSearchUrl(getContext(), query, from,  callback);
    }
    /**
     * A freshly built ACTION_VIEW intent carries no package, so the BrowserActivity branch runs on
     * every call and the URI always opens there in a new, cleared task.
     */
    private void search(Uri uri, String from) {
        Timber.d("SEARCH TRIGGERED");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        if (i.getPackage() == null) {
            i = new Intent(FacebookSdk.getApplicationContext(), BrowserActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("location", from);
            i.setData(uri);
        }
        getContext().startActivity(i);
        // Clearing the field after launch leaves the bar empty for the next visit.
        editText.setText("");
    }

    /**
     * Skips a null URL; otherwise the write runs on a new thread, gets the database instance on
     * first use and logs state, null or SQLite errors instead of throwing.
     */
    public void addItemToHistory(final String title, final String url) {
        Runnable update = new Runnable() {
            @Override public void run() {
                try {
                    if (mHistoryDatabase == null) mHistoryDatabase = HistoryDatabase.getInstance(getContext());
                    mHistoryDatabase.visitHistoryItem(url, title);
                } catch (IllegalStateException e) {
                    Timber.e("IllegalStateException in updateHistory");
                } catch (NullPointerException e) {
                    Timber.e("NullPointerException in updateHistory");
                } catch (SQLiteException e) {
                    Timber.e("SQLiteException in updateHistory");
                }
            }
        };
        if (url != null) {
            new Thread(update).start();
        }
    }

    @Override
    public void onPlacesReady() {
        // The null check makes this setup run once; later calls leave the existing pager and
        // adapter in place.
        if (viewPager == null) {
            viewPager = findViewById(com.veldaren.rocketl.R.id.weather_viewpager);
            viewPager.setOffscreenPageLimit(0);
            TabLayout tabLayout = findViewById(com.veldaren.rocketl.R.id.weather_tab_layout);
            tabLayout.setupWithViewPager(viewPager);
            // Requires the hosting context to be MainLauncher, since the pager's fragments use its
            // support fragment manager.
            FragmentManager fragmentManager = ((MainLauncher) getContext()).getSupportFragmentManager();
            pagerAdapter = new WeatherPagerAdapter(weatherController, fragmentManager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Timber.v("On Page selected: %d", position);
                    // Any page other than the first tries to show an interstitial each time it is
                    // selected; a failure is logged and does not stop the page change.
                    if (position != 0) {
                        try {
                            admobInterstitialManager.show();
                        }catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            pagerAdapter.notifyDataSetChanged();
            // The pager starts on the first page, which never shows an interstitial.
            viewPager.setCurrentItem(0);
            weatherSettingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaceAdded(WeatherSetting weatherSetting) {
        // A new place only changes the settings list, so just that adapter is refreshed.
        weatherSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSettingsItemClick(WeatherSetting setting, int position) {
        // AddWeather opens the place picker with request code 125, which onActivityResult_2
        // handles; the other kinds update the controller and then refresh the settings list.
        if (setting instanceof AddWeather) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Activity activity = (Activity) getContext();
            try {
                activity.startActivityForResult(builder.build(activity), 125);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (setting instanceof CurrentLocationWeather) {
            // Passing null clears any selected place.
            weatherController.setWeatherPlace(null);
            weatherSettingAdapter.notifyDataSetChanged();
        } else if (setting instanceof WeatherPlace) {
            weatherController.setWeatherPlace(((WeatherPlace) setting));
            weatherSettingAdapter.notifyDataSetChanged();
        } else if (setting instanceof WeatherTemperature) {
            weatherController.setWeatherTemperature((WeatherTemperature) setting);
            weatherSettingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // A picked place is announced with a toast and added through the controller, which reports
        // back via onPlaceAdded; this branch still leaves the method returning false.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(getContext(), data);
            String toastMsg = String.format("%s added to your locations.", place.getName());
            ToastCompat.makeText(FacebookSdk.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
            weatherController.addPlaceSetting(place);
        }

        // Returns true for any voice result code, even when recognition was cancelled, and false
        // for an empty result list.
        if (requestCode == VOICE_SEARCH_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (res.isEmpty())
                    return false;

                micButton.setOnClickListener(offListener);
                micButton.setAlpha(1f);
                micButton.getDrawable().setTint(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.primary));
                searchSTT.stop();
                // The first entry is the recognizer's highest-ranked match, and it is searched
                // with the "voice" source.
                editText.setText(res.get(0));
                processQuery(editText, "voice");
            }
            return true;
        }
        return false;
    }
}
