/*
 * Runs an in-app web browser screen: a WebView under a toolbar whose autocomplete URL bar both
 * shows the current address and accepts typed queries. Incoming intents and URL-bar input go
 * through handleNewIntent or searchTheWeb. These either load an address directly or build a search
 * URL asynchronously from event and type parameters, then load it on the main thread. The two
 * client classes feed page events into updateUrl, which decides what the bar shows and tracks
 * search queries, and into the toolbar's title, color and progress bar. The location and source
 * fields are shared state: set from intents or input, read when a search is tracked, and location
 * is cleared afterwards.
 */
package com.veldaren.rocketl.browser;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldario.sms.R;
import com.veldaren.framework.instrumentation.MinifiedJsonCallback;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.Utilities;
import com.veldaren.rocketl.constant.Constants;
import com.veldaren.rocketl.search.HistoryItem;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.search.SearchAdapter;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.util.ViewUtilsKt;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;

import timber.log.Timber;

/**
 * Also acts as the toolbar's menu listener, so the share item is handled in this class.
 */
public class AccessBrowserActivity extends AppCompatActivity implements
                                                             Toolbar.OnMenuItemClickListener
{
	/**
	 * Origin label copied from the intent's "source" extra; passed with every tracked search and
	 * kept across later intents that lack the extra.
	 */
	private String     source;
	/**
	 * Cached settings of the WebView; must be assigned before initializePreferences runs, since
	 * that method writes through it.
	 */
	private WebSettings mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		mToolbar = findViewById(R.id.browser_toolbar);
		mToolbar.setOnMenuItemClickListener(this);
		mProgress = findViewById(R.id.progressBar);

		// The search-box background resource id comes from the experiment manager.
		findViewById(R.id.qsb_fl).setBackgroundResource(Integer.valueOf(LauncherAppState.getInstance().getExperimentManager().getQsbDrawable()));

		urlBar = findViewById(R.id.et_browser_url);
		urlBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		ViewUtilsKt.setTextSizeInDp(urlBar, 20);
		// A threshold of 1 makes suggestions drop down after the first typed character, anchored
		// under the search-box frame rather than the text field.
		urlBar.setThreshold(1);
		urlBar.setDropDownAnchor(R.id.qsb_fl);
		urlBar.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Only history items react. A suggestion whose URL starts with "http" is ignored
				// here, while any other one searches for the item's title.
				Object item = mSearchAdapter.getItem(position);
				if (item instanceof HistoryItem)
				{
					// Marks the pending search as coming from a suggestion, so trackSearch and
					// updateUrl report it that way.
					location = "urlbar_suggestion";
					HistoryItem historyItem = (HistoryItem) item;
					try
					{
						if (!historyItem.getUrl().startsWith("http"))
						{
							final String title = historyItem.getTitle();
							// Parameters arrive through two nested callbacks, event params first
							// and then the type param; the search URL is built only when both are
							// ready.
							Utils.getEventParams(true, new Utils.ParamsCallback()
							{
								@Override
								public void onReady(final String params)
								{
									Utils.getTypeParam(new MinifiedJsonCallback() {
										@Override
										public void onReady(final String type) {
											// The load and the keyboard hiding are posted to the
											// UI thread so the WebView and input method are used
											// on the main thread, whatever thread delivered the
											// callback.
											AccessBrowserActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Example: the title "red shoes" gives q=red+shoes,
													// followed by the raw params string and &type= with
													// the returned type.
													String urlToLoad = "http://search.portal.example/search?q=" + URLEncoder.encode(title) + params + "&type=" + type;
													Utils.trackSearch(title, "urlbar_suggestion", location);
													mWebView.loadUrl(urlToLoad);
													InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
												}
											});
										}
									}, "urlbar_suggestion");
								}
							});
						}
					}
					catch (NullPointerException e)
					{
						// A null title or URL on the history item ends the click with a log entry
						// instead of a crash.
						Timber.e("NullPointerException on item click");
					}
				}
			}
		});
		urlBar.setSelectAllOnFocus(true);
		mSearchAdapter = new SearchAdapter(this);
		mSearchAdapter.setShowApps(false);
		mSearchAdapter.setShowADPSuggestions(false);
		urlBar.setAdapter(mSearchAdapter);

		// All URL-bar listeners are inner instances of one SearchClass, so they reach the
		// activity's fields directly.
		SearchClass sc = new SearchClass();
		urlBar.setOnKeyListener(sc.new KeyListener());
		urlBar.setOnFocusChangeListener(sc.new FocusChangeListener());
		urlBar.setOnEditorActionListener(sc.new EditorActionListener());
		urlBar.setOnTouchListener(sc.new TouchListener());

		mWebView = findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setDrawingCacheBackgroundColor(0);
		mWebView.setFocusableInTouchMode(true);
		mWebView.setFocusable(true);
		mWebView.setAnimationCacheEnabled(false);
		mWebView.setDrawingCacheEnabled(false);
		mWebView.setWillNotCacheDrawing(true);
		mWebView.setAlwaysDrawnWithCacheEnabled(false);
		mWebView.setBackgroundColor(getResources().getColor(android.R.color.white));
		// API 16 and up clear backgrounds with setBackground; older levels use
		// setBackgroundDrawable and guard against a missing root view.
		if (Build.VERSION.SDK_INT > 15)
		{
			mWebView.setBackground(null);
			mWebView.getRootView().setBackground(null);
		}
		else
		{
			if (mWebView.getRootView() != null)
			{
				mWebView.getRootView().setBackgroundDrawable(null);
			}
		}

		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setSaveEnabled(true);
		// handleNewIntent later swaps in the client instances held in the fields whenever it loads
		// something.
		mWebView.setWebChromeClient(new LauncherWebChromeClient());
		mWebView.setWebViewClient(new LauncherWebViewClient());
		mSettings = mWebView.getSettings();
		// Order matters: mSettings must be set before initializePreferences, and mWebView before
		// initializeSettings, which passes it to the cookie manager.
		initializeSettings(mWebView.getSettings(), this);
		initializePreferences();

		mToolbar.setNavigationIcon(R.drawable.ic_navigation_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// The launch intent is handled the same way as any later one delivered to onNewIntent.
		Intent i = getIntent();
		if (i != null)
		{
			handleNewIntent(i);
		}

	}

	/**
	 * Sets the mobile user agent and re-applies the JavaScript flags already set in onCreate;
	 * synchronized on the activity.
	 */
	public synchronized void initializePreferences()
	{

		mSettings.setUserAgentString(Constants.getMobileUserAgent(this));

		mSettings.setJavaScriptEnabled(true);

		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

	}

	/**
	 * Applies cookie, cache, storage, zoom, file-access and media policy to the given settings;
	 * mContext only supplies the private directories for the app cache and the geolocation
	 * database.
	 */
	public void initializeSettings(WebSettings settings, Context mContext)
	{

		CookieManager mgr = CookieManager.getInstance();
		mgr.setAcceptCookie(true);
		// Third-party cookie acceptance is set per WebView, so mWebView must already be assigned.
		CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		// Tablets get text scaled to 120 percent; phones keep the default 100.
		if (Utilities.isTablet(this))
		{
			settings.setTextZoom(120);
		}
		else
		{
			settings.setTextZoom(100);
		}

		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");

		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		settings.setGeolocationEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);

		String cacheDirPath;

		// Mode 0 is Context.MODE_PRIVATE; getDir creates the directory when it does not exist.
		cacheDirPath = mContext.getDir("appcache", 0).getPath();
		settings.setAppCachePath(cacheDirPath);
		settings.setGeolocationDatabasePath(mContext.getDir("geolocation", 0).getPath());

	}



	/**
	 * A new intent for the running activity goes through the same handling as the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		// The action mode is held only weakly, so it is finished only while it is still reachable;
		// this closes any open text-selection bar before the activity pauses.
		if (actionModeRef != null && !actionModeRef.isEnqueued() && actionModeRef.get() != null)
			actionModeRef.get().finish();

		super.onPause();
	}

	Toolbar          mToolbar;
	WebView          mWebView;
	/**
	 * Client instances installed by handleNewIntent; as inner classes they read and write this
	 * activity's fields.
	 */
	LauncherWebViewClient    mWebViewClient   = new LauncherWebViewClient();
	LauncherWebChromeClient  mWebViewChromeClient = new LauncherWebChromeClient();
	/**
	 * Label of where the current search started. It is set by intents, suggestion clicks and the
	 * URL bar, given a default by updateUrl at page start, and reset to null once a search is
	 * tracked.
	 */
	String location = null;
	/**
	 * Every search-result URL that updateUrl tracks is added here.
	 */
	HashSet<String> trackingSet = new HashSet<>();
	private ProgressBar    mProgress;
	/**
	 * True when a page started while the bar was empty or showed the home page; cleared after a
	 * search is tracked.
	 */
	private boolean searchFromHomePage;
	AutoCompleteTextView urlBar;
	SearchAdapter mSearchAdapter;
	/**
	 * Weak, so a finished action mode can be collected; only onPause reads it.
	 */
	private WeakReference<ActionMode> actionModeRef;

	void handleNewIntent(Intent intent)
	{
		Uri data = intent.getData();
		if (data == null)
		{
			return;
		}
		else if (data.toString().startsWith("intent://"))
		{
			try
			{
				Intent parsed = Intent.parseUri(data.toString(), Intent.URI_INTENT_SCHEME);
				// With component and selector cleared and BROWSABLE added, the intent resolves
				// only through normal matching. The mask keeps every other flag but removes the
				// four URI-grant flags.
				parsed.addCategory(Intent.CATEGORY_BROWSABLE);
				parsed.setComponent(null);
				parsed.setSelector(null);
				parsed.setFlags(parsed.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				startActivity(parsed);
				// The browser closes once the converted intent is started, and the method returns
				// before any load.
				finish();
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		String loc = intent.getStringExtra("location");
		if (loc != null)
			location = loc;
		String src = intent.getStringExtra("source");
		if (src != null)
			source = src;

		if (data.toString().startsWith("http"))
			mWebView.loadUrl(data.toString());
		else
			searchTheWeb(data.toString());
		mWebView.setWebChromeClient(mWebViewChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type)
	{
		// Records each started action mode so onPause can close it.
		ActionMode action = super.startActionMode(callback, type);
		actionModeRef = new WeakReference<>(action);
		return action;
	}

	@Override
	public void onBackPressed()
	{
		// Back walks the WebView history first and closes the activity only when there is none.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Shares "title - url" of the current page through a chooser; the method returns false for
		// every item, including share.
		if (item.getItemId() == R.id.browser_share)
		{
			ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
			builder.setText(mWebView.getTitle() + " - " + mWebView.getUrl());
			builder.startChooser();
		}

		return false;
	}

	/**
	 * Palette runs asynchronously. The vibrant swatch, or the primary color when none is found, is
	 * made fully opaque by OR-ing in an 0xFF alpha. A color that isColorTooDark rejects is blended
	 * as 25 percent primary and 75 percent vibrant. The toolbar background then animates by ARGB
	 * interpolation to that color over 300 ms.
	 */
	private void changeToolbarBackground(Bitmap favicon)
	{
		Palette.from(favicon).generate(new Palette.PaletteAsyncListener()
		{
			@Override
			public void onGenerated(Palette palette)
			{
				int vibrantColor = palette.getVibrantColor(ContextCompat.getColor(getBaseContext(), R.color.primary));
				vibrantColor = 0xFF000000 | vibrantColor;
				if (isColorTooDark(vibrantColor))
					vibrantColor = mixTwoColors(ContextCompat.getColor(getBaseContext(), R.color.primary),
						vibrantColor, 0.25f);
				ValueAnimator back = ValueAnimator.ofObject(new ArgbEvaluator(), mToolbar.getDrawingCacheBackgroundColor(), vibrantColor);
				back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int value = (int) animation.getAnimatedValue();
						mToolbar.setBackgroundColor(value);
					}
				});
				back.setDuration(300);
				back.start();
			}
		});
	}

	void searchTheWeb(final String query)
	{
		if (query.equals("")) return;

		final String searchEngine = SettingsItemPresenter.getInstance(getApplication()).getEnabledSearchEngine();
		String q = query.trim();
		// Any load in progress is stopped before the new one is chosen.
		mWebView.stopLoading();

		if (q.startsWith("www."))
		{
			q = "http://" + q;
		}
		else if (q.startsWith("ftp."))
		{
			q = "ftp://" + q;
		}

		boolean containsPeriod = q.contains(".");
		boolean isIPAddress = TextUtils.isDigitsOnly(q.replace(".", ""))
				&& q.replace(".", "").length() >= 4
				&& q.contains(".");
		boolean aboutScheme = q.contains("about:");
		boolean validURL = q.startsWith("ftp://") || q.startsWith("http://") || q.startsWith("file://")
				|| q.startsWith("https://") || isIPAddress;
		boolean isSearch = (q.contains(" ") || !containsPeriod) && !aboutScheme;

		if (isIPAddress && (!q.startsWith("http://") || !q.startsWith("https://")))
		{
			q = "http://" + q;
		}
		final String finalQuery = q;

		// A search URL is built asynchronously from the event and type params and loaded on the UI
		// thread, while the direct loads below happen immediately.
		if (isSearch)
		{
			location = "url_bar";
			Timber.d("sending info to tune");
			Utils.getEventParams(true, new Utils.ParamsCallback()
			{
				@Override
				public void onReady(final String params)
				{
						Utils.getTypeParam(new MinifiedJsonCallback()
						{
							@Override
							public void onReady(String type)
							{
								// A configured engine other than the portal prefix gets the
								// trimmed query appended unencoded. A null engine or the portal
								// prefix gets the portal URL with the encoded query, the params
								// string and the type.
								String searchUrl;
								if (searchEngine != null && !searchEngine.equals("http://search.portal.example/search?q="))
								{
									if ("http://search.portal.example/search?q=".equals(searchEngine))
									{
										searchUrl = "http://search.portal.example/search?q=" + URLEncoder.encode(finalQuery) + params + "&type=" + type;
									}
									else
										searchUrl = searchEngine + finalQuery;
								}
								else
									searchUrl = "http://search.portal.example/search?q=" + URLEncoder.encode(finalQuery) + params + "&type=" + type;
								Timber.d(searchUrl);
								final String url = searchUrl;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										mWebView.loadUrl(url);
									}
								});
							}
						}, "url_bar");
				}
			});
		}
		else if (!validURL)
		{
			mWebView.loadUrl("http://" + finalQuery);
		}
		else
		{
			mWebView.loadUrl(finalQuery);
		}

		// The analytics event is logged for every non-empty input, searches and direct loads
		// alike, before any asynchronous search URL is built.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("search_term", finalQuery);
		bundle.putString("content_type", "address_bar_search");
		mFirebaseAnalytics.logEvent("search", bundle);
		Timber.d("Search Tracked");
	}

	public void updateUrl(String url, boolean shortenDomain, String callSite)
	{
		CharSequence unchangedDomain;
		if (url == null || urlBar == null)
		{
			return;
		}
		else if (urlBar.hasFocus())
		{
			return;
		}

		if (url.startsWith("file://"))
		{
			url = "";
		}

		if (url.startsWith("http://www.portal.example/"))
		{
			urlBar.setText("");
			return;
		}
		else if ("OnPageStarted".equals(callSite))
		{
			// Reads the bar before this call replaces its text, because the old text tells whether
			// the new page was reached from the home page.
			searchFromHomePage = urlBar.getText().toString().isEmpty() || urlBar.getText().toString().contains("http://www.portal.example/");
			// Fills location only when nothing more specific, such as url_bar or
			// urlbar_suggestion, was set before the load.
			if (location == null)
				location = searchFromHomePage ? "homepage" : "serp";
		}

		if (url.contains("http://search.portal.example/search?q=") || url.contains("search.yahoo"))
		{
			try
			{
				int queryPos = url.lastIndexOf("q=");
				if (queryPos >= 0)
				{
					// Example: a result URL with ?q=red+shoes gives the query "red shoes".
					// Location is then reset, so the next search starts without a label.
					String query = Uri.parse(url).getQueryParameter("q");
					trackingSet.add(url);
					Utils.trackSearch(query, location, source);
					Timber.d("UPDATING FROM: " + callSite + "to the try statement");
					searchFromHomePage = false;
					location = null;
				}
				else
					searchFromHomePage = true;
			}
			catch (Exception e)
			{
				// A malformed URL or a failure while tracking leaves the bar empty.
				urlBar.setText("");
			}
		}
		else if (isHiddenUrl(url))
		{
			urlBar.setText("");
		}
		else if (shortenDomain && !url.startsWith("file://"))
		{
			unchangedDomain = Utils.getDomainName(url.replaceFirst("http://", ""));
			if (!isHiddenUrl(unchangedDomain.toString()))
			{
				urlBar.setText(unchangedDomain);
			}
			Timber.d("UPDATING FROM: " + callSite + "to the case statement");
		}
		else
		{
			if (url.startsWith("file://"))
				url = "";
			urlBar.setText(url);
		}
	}

	/**
	 * Substring match against the portal search host and the feed hosts; updateUrl clears the bar
	 * for such URLs instead of showing them.
	 */
	private boolean isHiddenUrl(String url)
	{
		return url.contains("search.portal.example")
			|| url.contains("feed.ads.example")
			|| url.contains("adp.feedhost.example")
			|| url.contains("adp-10040.feedhost.example")
			|| url.contains("adp-10060.feedhost.example")
			|| url.contains("adp-10070.feedhost.example")
			|| url.contains("adp-10080.feedhost.example")
			|| url.contains("adp-10150.feedhost.example");
	}

	// Compares the weighted gray value of the color against a mid gray (0x727272)
	public static boolean isColorTooDark(int color)
	{
		// Alpha is ignored. Example: 0xFF336699 has R=51, G=102 and B=153, giving truncated
		// weighted parts of 15, 60 and 16 and a total of 91 (0x5B). The gray 0x5B5B5B is below the
		// threshold, so the color counts as too dark. Since all three bytes equal the total, this
		// is the same as total < 0x72 (114).
		int R = (color >> 16) & 0xFF;
		int G = (color >> 8) & 0xFF;
		int B = (color >> 0) & 0xFF;
		int total = ((int)((float)R*0.3f) & 0xFF) + ((int)((float)G*0.59) & 0xFF) + ((int)((float)B*0.11) & 0xFF);
		total = total & 0xFF;
		int grayColor = (total << 16) + (total << 8) + total;
		return (grayColor < 0x727272) ? true : false;
	}

	/**
	 * Blends channel by channel, with amount weighting color1 and 1 - amount weighting color2,
	 * truncating each result; alpha is always 0xFF. Example: red channels 255 and 0 with amount
	 * 0.25 give 63.75, stored as 63.
	 */
	public static int mixTwoColors(int color1, int color2, float amount)
	{
		final byte RED_CHANNEL   = 16;
		final byte GREEN_CHANNEL = 8;
		final byte BLUE_CHANNEL  = 0;

		final float inverseAmount = 1.0f - amount;

		int r = ((int)(((float)(color1 >> RED_CHANNEL & 0xff )*amount) +
			((float)(color2 >> RED_CHANNEL & 0xff )*inverseAmount))) & 0xff;
		int g = ((int)(((float)(color1 >> GREEN_CHANNEL & 0xff )*amount) +
			((float)(color2 >> GREEN_CHANNEL & 0xff )*inverseAmount))) & 0xff;
		int b = ((int)(((float)(color1 & 0xff )*amount) +
			((float)(color2 & 0xff )*inverseAmount))) & 0xff;

		return 0xFF000000 | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
	}

	/**
	 * Groups the URL-bar listeners; onCreate creates each one as an inner instance of a single
	 * SearchClass.
	 */
	private class SearchClass
	{

		public class TouchListener implements View.OnTouchListener
		{

			@Override public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Returns false so every touch still reaches the text field's own handling.
				return false;
			}
		}

		public class FocusChangeListener implements View.OnFocusChangeListener
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				// Losing focus calls updateUrl with an empty URL and domain shortening on; the
				// keyboard is hidden further below.
				if (!hasFocus && mWebView != null)
				{
					updateUrl("", true, "onFocusChange");
				}
				else if (hasFocus)
				{

					String originalUrl = mWebView.getUrl();

					if (originalUrl != null && !originalUrl.startsWith("file://"))
					{
						if (!originalUrl.contains("astrobrowser"))
						{
							updateUrl(originalUrl, true, "onFocusChange");
						}
						else
						{
							urlBar.setText("");
						}
					}
					else
					{
						urlBar.setText("");
					}
					((AutoCompleteTextView) v).selectAll();
				}


				Animation animSlideOut = new Animation()
				{
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t)
					{

					}

					@Override
					public boolean willChangeBounds()
					{
						return true;
					}
				};
				animSlideOut.setDuration(300);
				animSlideOut.setInterpolator(new DecelerateInterpolator());
				animSlideOut.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
				});

				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{

					}
				}, 100);
				if (!hasFocus)
				{

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
				}
			}
		}

		public class EditorActionListener implements TextView.OnEditorActionListener
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any of five IME actions, or a key event whose action value equals KEYCODE_ENTER,
				// submits the bar text as a url_bar search.
				if (actionId == EditorInfo.IME_ACTION_GO ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_NEXT ||
					actionId == EditorInfo.IME_ACTION_SEND ||
					actionId == EditorInfo.IME_ACTION_SEARCH ||
					event != null &&
						event.getAction() == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
					location = "url_bar";
					searchTheWeb(urlBar.getText().toString());
					// Moving focus to the WebView takes it off the URL bar, which fires
					// FocusChangeListener and lets later page events update the bar again.
					if (mWebView != null)
						mWebView.requestFocus();
					return true;
				}
				return false;
			}
		}

		public class KeyListener implements View.OnKeyListener
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// The Enter key submits the text, and the bar then shows "Search" until updateUrl
				// rewrites it; returning true keeps the key from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
					searchTheWeb(urlBar.getText().toString());
					urlBar.setText("Search");
					if (mWebView != null)
						mWebView.requestFocus();
					return true;
				}
				return false;
			}

		}

	}


	/**
	 * Routes page navigation: app-store links open outside the WebView, special schemes go to
	 * other apps, and page start and finish refresh the URL bar.
	 */
	class LauncherWebViewClient extends WebViewClient
	{
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			String url = request.getUrl().toString();
			if(url.startsWith("market:") || url.startsWith("http://market")){
				String[] parts = request.getUrl().toString().split("id=");
				if (parts.length > 1)
				{
					String id = parts[1];
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
				}
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			String url = request.getUrl().toString();
			Timber.d("shouldOverrideUrlLoading: %s", url );

			// Returning true in each special case stops the WebView from loading the URL itself. A
			// .pdf URL opens in a viewer app when one resolves; otherwise a toast with enlarged
			// text reports the error.
			if (url.endsWith(".pdf"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (intent.resolveActivity(getPackageManager()) == null)
				{
					Toast toast = Toast.makeText(getBaseContext(), R.string.access_handle_intent_error, Toast.LENGTH_SHORT);
					((TextView)toast.getView().findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					toast.show();
				}
				else
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
				}
				return true;
			}

			else if (url.startsWith("mailto:"))
			{
				// mailto: is parsed into recipient, subject, body and cc for a send intent, and
				// the page is reloaded after the external app starts.
				MailTo mailTo = MailTo.parse(url);
				Intent i = newEmailIntent(AccessBrowserActivity.this, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
				startActivity(i);
				view.reload();
				return true;
			}
			else if (url.startsWith("tel:"))
			{
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(i);
				view.reload();
				return true;
			}
			// Other URLs update the bar with the shortened domain and load normally. The current
			// page URL is passed as the call site, so updateUrl's page-start branch does not
			// apply.
			updateUrl(url, true, mWebView.getUrl());
			return super.shouldOverrideUrlLoading(view, request);
		}

		private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
			// The single address is wrapped in a one-element array, cc is put as a plain string,
			// and message/rfc822 marks the content as an email message.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_CC, cc);
			intent.setType("message/rfc822");
			return intent;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// While loading, the bar shows the full URL because shortenDomain is false, and
			// onPageFinished then replaces it with the domain. Both callbacks skip the update when
			// the WebView is not on screen.
			if (mWebView != null) {
				if (mWebView.isShown()) {
					updateUrl(url, false, "OnPageStarted");
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (view.isShown())
			{
				updateUrl(url, true, "OnPageFinished");
				view.postInvalidate();
			}
		}
	}

	/**
	 * Mirrors page title, icon and load progress into the toolbar and the progress bar.
	 */
	class LauncherWebChromeClient extends WebChromeClient{

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			mToolbar.setTitle(title);
			// The subtitle shows the page URL under the title.
			mToolbar.setSubtitle(view.getUrl());
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon)
		{
			changeToolbarBackground(icon);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

			// The bar appears at the first progress below 100 and is hidden again at exactly 100.
			if (newProgress < 100 && mProgress.getVisibility() == ProgressBar.GONE)
			{
				mProgress.setVisibility(ProgressBar.VISIBLE);
			}

			mProgress.setProgress(newProgress);
			if (newProgress == 100)
			{
				mProgress.setVisibility(ProgressBar.GONE);
			}
		}
	}
}
