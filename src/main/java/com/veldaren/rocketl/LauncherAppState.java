/*
 * Keeps the launcher's shared objects in one lazily created singleton tied to the application
 * context. Construction builds the grid profile, the icon cache and the model, and hands the icon
 * cache to the theme manager. It then loads remote config defaults for the experiment manager and
 * registers the model for package added, removed and changed broadcasts. setLauncher and
 * setProfile point the model at a launcher, and setProfile also swaps the app filter that the
 * model consults while loading apps. First-launch and default-launcher values persist in private
 * shared preferences, while the walkthrough flag lives only in memory.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldaren.rocketl.experiments.ExperimentManager;
import com.veldaren.rocketl.profiles.Profile;
import com.veldaren.rocketl.profiles.ProfileAppFilter;
import com.veldaren.rocketl.themes.ThemeLauncherManager;
import com.zaldario.sms.R;

/**
 * The launcher's process-wide state: the model, icons, grid, experiments and the launch flags.
 */
public class LauncherAppState {
    private static final String PREFS = "launcher_state";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_DEFAULT_SETTING = "launcher_default_setting";

    private static LauncherAppState INSTANCE;

    private final Context mContext;
    private final LauncherModel mModel;
    private final IconCache mIconCache;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private final ExperimentManager mExperimentManager;
    private AppFilter mAppFilter = new AppFilter();
    private boolean mWalkthroughFromSmsShowFlag;

    public static synchronized LauncherAppState getInstance() {
        // The instance is rebuilt whenever the current application context is not the one it was
        // built with.
        if (INSTANCE == null || INSTANCE.mContext != LauncherApp.application.getApplicationContext()) {
            INSTANCE = new LauncherAppState(LauncherApp.application);
        }
        return INSTANCE;
    }

    private LauncherAppState(Context context) {
        mContext = context.getApplicationContext();
        mInvariantDeviceProfile = new InvariantDeviceProfile();
        mIconCache = new IconCache(mContext);
        mModel = new LauncherModel(this);
        // The theme manager gets the same icon cache that the model passes to each AppInfo it
        // creates.
        ThemeLauncherManager.getInstance().init(mIconCache);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults come from the bundled XML resource and apply until fetched values are
        // activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mExperimentManager = new ExperimentManager(remoteConfig);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry the package as a "package:" URI, so without this data scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(mModel, filter);
    }

    LauncherModel setLauncher(Launcher launcher) {
        mModel.initialize(launcher);
        return mModel;
    }

    public Context getContext() {
        return mContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }

    public ExperimentManager getExperimentManager() {
        return mExperimentManager;
    }

    AppFilter getAppFilter() {
        return mAppFilter;
    }

    /**
     * Shows only the profile's apps from now on and binds the home screen again; the launcher, when
     * given, is the one to bind to.
     */
    public void setProfile(Profile profile, Launcher launcher) {
        // A null profile goes back to the plain filter. forceReload only reloads once a load has
        // been started, so before that the new filter is used by the first load.
        mAppFilter = profile == null ? new AppFilter() : new ProfileAppFilter(profile);
        if (launcher != null) {
            setLauncher(launcher);
        }
        mModel.forceReload();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        // True until setFirstLaunch(false) has been stored.
        return prefs().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs().edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean isWalkthroughFromSmsShowFlag() {
        return mWalkthroughFromSmsShowFlag;
    }

    public void setWalkthroughFromSmsShowFlag(boolean show) {
        mWalkthroughFromSmsShowFlag = show;
    }

    public int getLauncherDefaultSetting() {
        // 0 while nothing has been stored.
        return prefs().getInt(KEY_DEFAULT_SETTING, 0);
    }

    public void setLauncherDefaultSetting(int setting) {
        prefs().edit().putInt(KEY_DEFAULT_SETTING, setting).apply();
    }
}
