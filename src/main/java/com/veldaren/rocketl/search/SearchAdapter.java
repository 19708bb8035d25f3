/*
 * Adapter and filter for a search box's drop-down. The filter scans the launcher's app list off
 * the UI thread, collecting apps whose lowercased title starts with the lowercased typed text. The
 * results replace the shown items in publishResults, which then notifies the list. Each row is a
 * one-line drop-down text view showing an app title, or the item's string form for anything else.
 */
package com.veldaren.rocketl.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veldaren.rocketl.AppInfo;
import com.veldaren.rocketl.LauncherApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions under a search box: the launcher's apps whose name starts with the typed text, when
 * apps are shown. Ad suggestions come only from an ad server, which this build has none of.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<Object> items = new ArrayList<>();
    /**
     * Apps are suggested until this is set to false; the change applies from the next filtering
     * pass.
     */
    private boolean showApps = true;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setShowApps(boolean showApps) {
        this.showApps = showApps;
    }

    public void setShowADPSuggestions(boolean showADPSuggestions) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Otherwise the standard one-line
        // drop-down row is inflated without a parent.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_dropdown_item_1line, null);
        Object item = items.get(position);
        view.setText(item instanceof AppInfo ? String.valueOf(((AppInfo) item).title) : String.valueOf(item));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> matches = new ArrayList<>();
                // A null constraint, or apps turned off, gives no suggestions. An empty string
                // matches every app, since every title starts with "".
                if (showApps && constraint != null) {
                    // Both sides are lowercased in the default locale, so typing "ca" matches
                    // "Camera" and "Calculator".
                    String prefix = constraint.toString().toLowerCase(Locale.getDefault());
                    for (AppInfo app : ((LauncherApp) LauncherApp.application).appInfoList) {
                        if (String.valueOf(app.title).toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                            matches.add(app);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, where the shown list is replaced in full
                // before the change is announced.
                items.clear();
                items.addAll((List<Object>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
