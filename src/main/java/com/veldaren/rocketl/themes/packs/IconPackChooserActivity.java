/*
 * Lets the user pick an icon pack, either for the whole launcher or, when started with a
 * target_package extra, for one app only. onResume rebuilds packList as a default entry followed
 * by the available packs, keeping only packs with an icon for the target app in single-app mode,
 * and rebuilds a parallel list of wallpaper drawable ids. The adapter renders packList and, on a
 * click, opens one of four confirmation dialogs chosen by entry type and mode. Confirming applies
 * the choice through ThemeLauncherManager, may set the pack's wallpaper, then closes the activity
 * and shows a toast.
 */
package com.veldaren.rocketl.themes.packs;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;
import com.veldaren.rocketl.base.RxActivity;
import com.veldaren.rocketl.store.StoreActivity;
import com.veldaren.rocketl.themes.ThemeLauncherManager;
import com.veldaren.rocketl.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

public class IconPackChooserActivity extends RxActivity {

    /**
     * Builds the intent for single-app mode; the extra key must match the one onCreate reads.
     */
    public static Intent changePackageIcon(final Context context, final String packageName) {
        Intent intent = new Intent(context, IconPackChooserActivity.class);
        intent.putExtra("target_package", packageName);
        return intent;
    }

    /**
     * Created once in onCreate and queried again on every onResume.
     */
    IconPackManager mIconPackManager;

    IconPackAdapter mPackAdapter;
    /**
     * Entry 0 is always a DefaultIcons marker and the rest are IconPack objects; the adapter and
     * click handler tell them apart with instanceof.
     */
    List<Object> packList = new ArrayList<>();
    /**
     * Index 0 holds null for the default entry, and each later index holds the drawable id found
     * in onResume, which is 0 when the pack has no such drawable.
     */
    List<Integer> wallpaperResources = new ArrayList<>();

    Toolbar mToolbar;
    ImageView mBackdropIv;
    RecyclerView mRecyclerView;

    /**
     * Null selects whole-launcher mode; otherwise it names the single app whose icon changes, and
     * it decides both which packs are listed and which dialogs open.
     */
    String mTargetPackage = null;
    /**
     * Filled in onResume and used in the toolbar title, the dialog messages and the toasts.
     */
    String mPackageLabel = null;
    /**
     * Shown on the default row in single-app mode so that row shows the app's own icon.
     */
    Drawable mPackageIcon = null;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackEvent("theme_chooser_activity_open");
        setContentView(R.layout.activity_icon_pack_chooser);

        Intent intent = getIntent();
        // A missing extra leaves this null, which selects whole-launcher mode.
        mTargetPackage = intent.getStringExtra("target_package");

        mIconPackManager = new IconPackManager(this);

        mToolbar = findViewById(R.id.icon_pack_toolbar);
        // The navigation button only closes the chooser and applies nothing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.icon_pack_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPackAdapter = new IconPackAdapter();
        mRecyclerView.setAdapter(mPackAdapter);
        mBackdropIv = findViewById(R.id.icon_pack_backdrop);
        // Tapping the backdrop opens the store; on return onResume runs again, so packs installed
        // in the meantime are listed.
        mBackdropIv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                Intent intent = new Intent(IconPackChooserActivity.this, StoreActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilding here rather than in onCreate refreshes the list every time the activity comes
     * back to the foreground.
     */
    @Override protected void onResume() {
        super.onResume();

        HashMap<String, IconPackManager.IconPack> availableIconPacks =
            mIconPackManager.getAvailableIconPacks(true);

        if (mTargetPackage != null) {
            // Remove icon packs that don't support this package
            List<String> packages = new ArrayList<>(availableIconPacks.keySet());
            for (int i = packages.size() - 1; i >= 0; i--) {
                String currentIconPackPackage = packages.get(i);
                IconPackManager.IconPack iconPack =
                    availableIconPacks.get(currentIconPackPackage);
                boolean supportsPackage = iconPack.containsIconForPackage(mTargetPackage);

                if (!supportsPackage) {
                    availableIconPacks.remove(currentIconPackPackage);
                }
            }

            // Get the target package's info
            PackageManager pm = getPackageManager();
            String packageLabel = null;
            // If the app is not installed the exception is only logged, the label stays null and
            // mPackageIcon keeps its earlier value.
            try {
                ApplicationInfo info = pm.getApplicationInfo(mTargetPackage, 0);
                packageLabel = (String) pm.getApplicationLabel(info);
                mPackageIcon = pm.getApplicationIcon(mTargetPackage);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mPackageLabel = packageLabel;
            // The title format receives the app label looked up just above.
            mToolbar.setTitle(String.format(
                Locale.getDefault(),
                getString(R.string.icon_pack_package_title),
                packageLabel));
        }

        packList.clear();
        // The default entry must be at index 0, because wallpaperResources reserves that index
        // with null.
        packList.add(new DefaultIcons());
        packList.addAll(availableIconPacks.values());

        // Wallpaper ids are kept index-aligned with packList
        wallpaperResources.clear();
        wallpaperResources.add(null);
        // Starting at 1 skips the DefaultIcons entry, so the cast to IconPack holds for every
        // index visited.
        for (int i = 1; i < packList.size(); i++) {
            IconPackManager.IconPack currentIconPack = (IconPackManager.IconPack) packList.get(i);

            Resources res = null;
            try {
                res = getPackageManager().getResourcesForApplication(currentIconPack.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // getIdentifier returns 0 when the pack has no drawable named wallpaper, and the
            // dialogs then skip the wallpaper step.
            int wallpaperResource = res.getIdentifier("wallpaper", "drawable",
                currentIconPack.packageName);
            wallpaperResources.add(wallpaperResource);
        }

        // Redraws every row, because both lists were rebuilt wholesale.
        mPackAdapter.notifyDataSetChanged();
    }

    /**
     * Reads packList, mTargetPackage and mPackageIcon straight from the activity, so it always
     * shows what onResume last loaded.
     */
    class IconPackAdapter extends RecyclerView.Adapter<IconPackAdapter.PackViewHolder> {

        LayoutInflater inflater;
        Drawable defaultIconPackDrawable;

        public IconPackAdapter() {
            inflater = LayoutInflater.from(IconPackChooserActivity.this);
            defaultIconPackDrawable = ContextCompat.getDrawable(IconPackChooserActivity.this, R.drawable.ic_settings_theme_app_default);
        }

        @Override public PackViewHolder onCreateViewHolder(
            final ViewGroup parent, final int position) {
            View itemView = inflater.inflate(R.layout.item_icon_pack, parent, false);

            final PackViewHolder viewHolder = new PackViewHolder(itemView);
            // The listener is attached once per holder here and finds its row at click time, so it
            // stays correct when the holder is rebound to other rows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View view) {
                    // The position is read when the click happens, not when the holder is created,
                    // because holders are reused for different rows.
                    Integer itemPosition = viewHolder.getAdapterPosition();
                    Object itemAtPosition = packList.get(itemPosition);
                    if (itemAtPosition instanceof IconPackManager.IconPack) {
                        IconPackManager.IconPack currentIconPack =
                            (IconPackManager.IconPack) itemAtPosition;
                        // Pack rows hold a boxed int, so this check passes for them; whether a
                        // wallpaper is then set depends on the id being nonzero.
                        Integer wallpaperResource = wallpaperResources.get(itemPosition);
                        if (wallpaperResource != null) {
                            if (mTargetPackage == null) {
                                showGeneralIconPackAlert(currentIconPack, wallpaperResource);
                            } else {
                                showPackageIconPackAlert(currentIconPack, wallpaperResource);
                            }
                        }
                    } else if (itemAtPosition instanceof DefaultIcons) {
                        // The default row chooses its dialog by mode, like the pack rows.
                        if (mTargetPackage == null) {
                            showGeneralDefaultAlert();
                        } else {
                            showPackageDefaultAlert();
                        }
                    }
                }
            });
            return viewHolder;
        }

        @Override public void onBindViewHolder(final PackViewHolder holder, final int position) {
            Object listItem = packList.get(position);

            if (listItem instanceof IconPackManager.IconPack) {
                IconPackManager.IconPack iconPack = (IconPackManager.IconPack) listItem;
                // In whole-launcher mode a row shows the pack's icon for its own package; in
                // single-app mode it shows the pack's icon for the target app, falling back to
                // defaultIconPackDrawable.
                String packToGetIconFrom = mTargetPackage == null ? iconPack.packageName : mTargetPackage;
                Drawable icon = iconPack.getDrawableIconForPackage(packToGetIconFrom, defaultIconPackDrawable);
                holder.mImageView.setImageDrawable(icon);
                holder.mTextView.setText(iconPack.name);
            } else {
                // The default row shows the generic theme drawable, or the target app's current
                // icon in single-app mode.
                if (mTargetPackage == null) {
                    holder.mImageView.setImageDrawable(defaultIconPackDrawable);
                } else {
                    holder.mImageView.setImageDrawable(mPackageIcon);
                }
                holder.mTextView.setText(R.string.default_text);
            }
        }

        @Override public int getItemCount() {
            return packList.size();
        }

        class PackViewHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;
            TextView mTextView;

            public PackViewHolder(final View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.icon_pack_icon_iv);
                mTextView = itemView.findViewById(R.id.icon_pack_name_tv);
            }
        }
    }

    /**
     * Resets only the target app by passing a null pack together with mTargetPackage to
     * ThemeLauncherManager, then closes and shows a toast naming the app.
     */
    public void showPackageDefaultAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
            android.R.style.Theme_Material_Light_Dialog);

        builder.setTitle(R.string.icon_pack_confirmation_title);

        builder.setMessage(String.format(
            Locale.getDefault(),
            getString(R.string.icon_pack_package_default_confirmation_message),
            mPackageLabel));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Utils.trackEvent("default_individual_icon_applied");
                ThemeLauncherManager.getInstance().applyIconPack(null, mTargetPackage);
                finish();
                // Uses the application context because finish() has already been called on this
                // activity.
                ToastCompat.makeText(getApplicationContext(),
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.icon_pack_package_default_confirmation_toast),
                        mPackageLabel),
                    Toast.LENGTH_SHORT)
                    .show();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Applies a null pack launcher-wide; choosing the default does not touch the wallpaper.
     */
    public void showGeneralDefaultAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
            android.R.style.Theme_Material_Light_Dialog);

        builder.setTitle(R.string.icon_pack_confirmation_title);

        builder.setMessage(getString(R.string.icon_pack_general_default_confirmation_message));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Utils.trackEvent("default_icon_pack_applied");
                ThemeLauncherManager.getInstance().applyIconPack(null);
                finish();
                ToastCompat.makeText(getApplicationContext(),
                    getString(R.string.icon_pack_general_default_confirmation_toast),
                    Toast.LENGTH_SHORT)
                    .show();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Applies the pack to the target app only; when the pack has a wallpaper drawable, decodes it
     * scaled to the screen and sets it as the system wallpaper.
     */
    public void showPackageIconPackAlert(
        final IconPackManager.IconPack iconPack, final int wallpaperResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
            android.R.style.Theme_Material_Light_Dialog);

        builder.setTitle(R.string.icon_pack_confirmation_title);

        builder.setMessage(String.format(
            Locale.getDefault(),
            getString(R.string.icon_pack_package_confirmation_message),
            iconPack.name,
            mPackageLabel));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Utils.trackEvent("individual_icon_applied");
                // Icons are applied before the wallpaper step, so they stay applied even if
                // decoding or setting the wallpaper fails.
                ThemeLauncherManager.getInstance().applyIconPack(iconPack, mTargetPackage);

                WallpaperManager wallpaperManager =
                    WallpaperManager.getInstance(getApplicationContext());
                try {
                    // An id of 0 means the pack has no wallpaper drawable, so only the icons
                    // change.
                    if (wallpaperResource != 0) {
                        // Get screen size
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        int height = metrics.heightPixels;
                        int width = metrics.widthPixels;

                        // get dimensions
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With this flag the first decode fills in only outWidth and outHeight
                        // without allocating pixels, which gives calculateInSampleSize the source
                        // size.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(
                            getPackageManager()
                                .getResourcesForApplication(iconPack.packageName),
                            wallpaperResource,
                            options);

                        // A 2160x3840 image on a 1080x1920 screen gives 2, so the second decode
                        // produces roughly a 1080x1920 bitmap instead of a full-size one.
                        options.inSampleSize = calculateInSampleSize(options, width, height);
                        options.inJustDecodeBounds = false;
                        Bitmap wallpaper =
                            BitmapFactory.decodeResource(
                                getPackageManager()
                                    .getResourcesForApplication(iconPack.packageName),
                                wallpaperResource,
                                options);

                        wallpaperManager.setBitmap(wallpaper);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure while decoding or setting the wallpaper is also only
                    // logged.
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the wallpaper step succeeded, so the chooser always
                    // closes and the toast reports the pack as applied.
                    finish();
                    ToastCompat.makeText(getApplicationContext(),
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.icon_pack_package_confirmation_toast),
                            iconPack.name,
                            mPackageLabel),
                        Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Whole-launcher counterpart of showPackageIconPackAlert: it runs the same wallpaper steps,
     * but the pack goes to every icon and the message names only the pack.
     */
    private void showGeneralIconPackAlert(final IconPackManager.IconPack iconPack, final int wallpaperResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
            android.R.style.Theme_Material_Light_Dialog);

        builder.setTitle(R.string.icon_pack_confirmation_title);

        builder.setMessage(String.format(
            Locale.getDefault(),
            getString(R.string.icon_pack_general_confirmation_message),
            iconPack.name));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Utils.trackEvent("icon_pack_applied");
                // The one-argument overload gives the cache a null target package, so the pack
                // applies launcher-wide.
                ThemeLauncherManager.getInstance().applyIconPack(iconPack);

                WallpaperManager wallpaperManager =
                    WallpaperManager.getInstance(getApplicationContext());
                try {
                    if (wallpaperResource != 0) {
                        // Get screen size
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        int height = metrics.heightPixels;
                        int width = metrics.widthPixels;

                        // get dimensions
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode supplies the image size needed to choose the sample
                        // size before any pixels are loaded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(
                            getPackageManager()
                                .getResourcesForApplication(iconPack.packageName),
                            wallpaperResource,
                            options);

                        options.inSampleSize = calculateInSampleSize(options, width, height);
                        options.inJustDecodeBounds = false;
                        Bitmap wallpaper =
                            BitmapFactory.decodeResource(
                                getPackageManager()
                                    .getResourcesForApplication(iconPack.packageName),
                                wallpaperResource,
                                options);

                        wallpaperManager.setBitmap(wallpaper);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes and shows the toast even when the wallpaper was not set.
                    finish();
                    ToastCompat.makeText(getApplicationContext(),
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.icon_pack_general_confirmation_toast),
                            iconPack.name),
                        Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns 1 when the image fits within the requested size in both dimensions, otherwise the
     * smaller of the rounded height and width ratios, so the decoded image stays at least about as
     * large as requested along one side. With a 1500x2000 image and a 1080x1920 request, the
     * ratios round(1.39)=1 and round(1.04)=1 give 1; a 4320x7680 image gives 4. The decoder may
     * round the value down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
