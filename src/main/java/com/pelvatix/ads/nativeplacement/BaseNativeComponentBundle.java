package com.pelvatix.ads.nativeplacement;

import com.pelvatix.ads.Logger;
import com.pelvatix.ads.support.utils.ViewabilityWatcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The base native component bundle.
 */
@SuppressWarnings("WeakerAccess")
public class BaseNativeComponentBundle {
    /**
     * Tracks a native ad's components, which are required, and which required ones are visible, to
     * judge the bundle's viewability.
     */
    private static final Logger logger = Logger.getInstance(BaseNativeComponentBundle.class);
    /** The loaded components. */
    private final Map<String, Object> loadedComponents = new HashMap<String, Object>();
    /** The active viewability watchers. */
    private final Map<String, ViewabilityWatcher> activeViewabilityWatchers = new HashMap<String, ViewabilityWatcher>();
    /** Ids for all required components */
    private final Set<String> requiredComponentIds = new HashSet<String>();
    /** Ids or all required, loaded, and visible components */
    private final Set<String> viewableRequiredComponentIds = new HashSet<String>();
    /** Nullable reference to the parent bundle */
    private final WeakReference<BaseNativeComponentBundle> parentBundleRef = null;
    /** If the watching has been enabled or disabled on the bundle */
    private boolean watchingEnabled = true;

    /**
     * Package-private, so only classes in this package can create bundles directly.
     */
    BaseNativeComponentBundle() {}
}
