package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.themes.packs.IconPackChooserActivity;
import com.veldaren.rocketl.themes.packs.IconPackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An installed icon pack: a package whose activity answers the ADW theme action and whose
 * resources carry an appfilter.xml. Robolectric has no resource table for another package, so the
 * pack's Resources are served from the app's own table: its appfilter maps Alpha to a drawable
 * named "alpha", which is the app's yellow ic_happy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPacksTest {
    private static final String PACK = "com.example.iconpack";
    private static final int APPFILTER_ID = 0x7f3f0001;
    private static final int YELLOW = 0xFFFBC02D;
    private static final String APPFILTER = "<resources>"
            + "<item component=\"ComponentInfo{com.example.alpha/com.example.alpha.MainActivity}\" drawable=\"alpha\"/>"
            + "<item component=\"ComponentInfo{" + PACK + "/" + PACK + ".MainActivity}\" drawable=\"alpha\"/>"
            + "</resources>";

    static class PackResources extends Resources {
        PackResources(Resources app) {
            super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            if ("xml".equals(defType) && "appfilter".equals(name)) return APPFILTER_ID;
            if ("drawable".equals(defType) && "alpha".equals(name)) return com.zaldario.sms.R.drawable.ic_happy;
            return 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            if (id != APPFILTER_ID) return super.getXml(id);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(APPFILTER));
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                            if ("close".equals(method.getName())) return null;
                            Method target = XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes());
                            return target.invoke(parser, args);
                        });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void installPack() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(PACK, PACK + ".MainActivity");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACK;
        appInfo.nonLocalizedLabel = "Neon Icons";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = PACK;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = "Neon Icons";
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.applicationInfo = appInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter("org.adw.launcher.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
        ShadowPackageManager.resources.put(PACK, new PackResources(RuntimeEnvironment.getApplication().getResources()));
        LauncherHomeTest.installApp("com.example.alpha", "Alpha", true);
        LauncherHomeTest.installApp("com.example.beta", "Beta", true);
    }

    @After
    public void removePackResources() {
        ShadowPackageManager.resources.remove(PACK);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int homeIconCenter(Launcher launcher, String label) {
        View icon = launcher.getWorkspace().getFirstMatch((info, v) -> info != null && label.contentEquals(info.title));
        Bitmap bitmap = ((BitmapDrawable) ((TextView) icon).getCompoundDrawables()[1]).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static List<String> packRows(IconPackChooserActivity activity) {
        RecyclerView list = activity.findViewById(com.zaldario.sms.R.id.icon_pack_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(com.zaldario.sms.R.id.icon_pack_name_tv)).getText().toString());
        }
        return rows;
    }

    @Test
    public void iconPackManagerFindsThePackAndItsIcons() {
        Map<String, IconPackManager.IconPack> packs =
                new IconPackManager(RuntimeEnvironment.getApplication()).getAvailableIconPacks(true);
        IconPackManager.IconPack pack = packs.get(PACK);
        assertEquals("Neon Icons", pack.name);
        assertTrue(pack.containsIconForPackage("com.example.alpha"));
        assertFalse(pack.containsIconForPackage("com.example.beta"));
        Drawable fallback = new ColorDrawable();
        assertSame(fallback, pack.getDrawableIconForPackage("com.example.beta", fallback));
        assertNotEquals(fallback, pack.getDrawableIconForPackage("com.example.alpha", fallback));
    }

    @Test
    public void chooserAppliesThePackToEveryAppOnTheHomeScreen() {
        Launcher launcher = LauncherHomeTest.startHome().get();
        idle();
        assertNotEquals(YELLOW, homeIconCenter(launcher, "Alpha"));

        IconPackChooserActivity chooser = Robolectric.buildActivity(IconPackChooserActivity.class).setup().get();
        assertEquals(List.of("Default", "Neon Icons"), packRows(chooser));
        RecyclerView list = chooser.findViewById(com.zaldario.sms.R.id.icon_pack_rv);
        list.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(chooser.isFinishing());
        assertEquals(YELLOW, homeIconCenter(launcher, "Alpha"));
        assertNotEquals(YELLOW, homeIconCenter(launcher, "Beta"));
    }

    @Test
    public void chooserForOneAppOffersOnlyPacksWithItsIcon() {
        Intent forAlpha = IconPackChooserActivity.changePackageIcon(RuntimeEnvironment.getApplication(), "com.example.alpha");
        IconPackChooserActivity chooser = Robolectric.buildActivity(IconPackChooserActivity.class, forAlpha).setup().get();
        assertEquals(List.of("Default", "Neon Icons"), packRows(chooser));
        assertEquals("Icon for Alpha", ((Toolbar) chooser.findViewById(com.zaldario.sms.R.id.icon_pack_toolbar)).getTitle().toString());

        Intent forBeta = IconPackChooserActivity.changePackageIcon(RuntimeEnvironment.getApplication(), "com.example.beta");
        chooser = Robolectric.buildActivity(IconPackChooserActivity.class, forBeta).setup().get();
        assertEquals(List.of("Default"), packRows(chooser));
    }

    @Test
    public void applyIconPackCommandChangesTheHomeScreenIcons() {
        ActivityController<MainLauncher> home = LauncherHomeTest.startHome();
        home.newIntent(new Intent("com.zaldario.custom.action.APPLY_ICON_PACK").putExtra("pkg", "com.example.none"));
        idle();
        assertEquals(null, ShadowToast.getLatestToast());

        home.newIntent(new Intent("com.zaldario.custom.action.APPLY_ICON_PACK").putExtra("pkg", PACK));
        idle();
        assertEquals("Neon Icons applied", ShadowToast.getTextOfLatestToast());
        assertEquals(YELLOW, homeIconCenter(home.get(), "Alpha"));
    }
}
