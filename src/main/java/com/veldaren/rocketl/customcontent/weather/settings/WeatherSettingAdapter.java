/*
 * Shows the controller's list of weather settings as RecyclerView rows and reports taps on them.
 * getItemViewType maps each setting's runtime class to a code from 1 to 5, onCreateViewHolder
 * inflates the layout and holder for that code and attaches a click handler, and onBindViewHolder
 * fills in text and checked state. The controller's weatherSettings list, weatherPlace and
 * weatherTemperature are read live on every call, so the adapter must be notified after the
 * controller changes them. Taps go through onViewClick to an optional SettingClickListener.
 */
package com.veldaren.rocketl.customcontent.weather.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;

public class WeatherSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied: getItemCount, getItemViewType and onBindViewHolder all index into
     * controller.weatherSettings directly.
     */
    WeatherController controller;
    /**
     * Stays null until setSettingClickListener is called; taps in the meantime are ignored.
     */
    SettingClickListener settingClickListener;

    public WeatherSettingAdapter(WeatherController controller) {
        this.controller = controller;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(LauncherApp.application);
        // Codes pair with getItemViewType, e.g. a WeatherPlace yields 2, which selects the place
        // layout and a LocationHolder.
        switch (viewType) {
            case 1:
                View view = layoutInflater.inflate(R.layout.weather_gps_simple_list_item_single_choice, parent, false);
                viewHolder = new UserLocationHolder(view);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.weather_place_simple_list_item_single_choice, parent, false);
                viewHolder = new LocationHolder(view);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.weather_add_place_simple_list_item_single_choice, parent, false);
                viewHolder = new AddLocationHolder(view);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.weather_add_header_simple_list_item_single_choice, parent, false);
                viewHolder = new HeaderHolder(view);
                break;
            case 5:
                view = layoutInflater.inflate(R.layout.weather_temperature_simple_list_item_single_choice, parent, false);
                viewHolder = new TemperatureHolder(view);
                break;
        }
        if (viewHolder != null) {
            // The holder is captured rather than a position, because positions shift as items
            // move; the current position is read only when the tap happens.
            RecyclerView.ViewHolder finalViewHolder = viewHolder;
            viewHolder.itemView.setOnClickListener(v -> {
                WeatherSettingAdapter.this.onViewClick(finalViewHolder);
            });
        }
        return viewHolder;
    }

    private void onViewClick(RecyclerView.ViewHolder holder) {
        // getAdapterPosition gives -1 for a holder that is no longer bound, and the upper bound
        // check covers a list that shrank before the tap was handled.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < controller.weatherSettings.size()) {
            WeatherSetting weatherSetting = controller.weatherSettings.get(position);
            if (settingClickListener != null)
                settingClickListener.onSettingsItemClick(weatherSetting, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header, add, place, current-location and temperature settings map to 4, 3, 2, 1 and 5;
        // these codes must match the switch in onCreateViewHolder.
        WeatherSetting weatherSetting = controller.weatherSettings.get(position);
        if (weatherSetting instanceof SettingHeader) {
            return 4;
        } else if (weatherSetting instanceof AddWeather) {
            return 3;
        } else if (weatherSetting instanceof WeatherPlace) {
            return 2;
        } else if (weatherSetting instanceof CurrentLocationWeather) {
            return 1;
        } else if (weatherSetting instanceof WeatherTemperature) {
            return 5;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on getItemViewType having created the matching holder type for
        // this class.
        WeatherSetting weatherSetting = controller.weatherSettings.get(position);
        if (weatherSetting instanceof AddWeather) {
            AddLocationHolder addLocationHolder = (AddLocationHolder) holder;
            addLocationHolder.textView.setText("Add New Location");
        } else if (weatherSetting instanceof WeatherPlace) {
            LocationHolder locationHolder = (LocationHolder) holder;
            WeatherPlace weatherPlace = (WeatherPlace) weatherSetting;
            locationHolder.checkedTextView.setText(weatherPlace.realmGet$name());

            // Checked only when the controller's selected place has the same id, e.g. selected id
            // "a" against a row with id "a"; with no selected place, no place row is checked.
            locationHolder.checkedTextView.setChecked(controller.weatherPlace != null && controller.weatherPlace.realmGet$id().equals(weatherPlace.realmGet$id()));
        } else if (weatherSetting instanceof CurrentLocationWeather) {
            UserLocationHolder userLocationHolder = (UserLocationHolder) holder;
            userLocationHolder.checkedTextView.setText("Use Current Location");
            // A null controller.weatherPlace means the current location is in use, so this row is
            // checked exactly when no place row is.
            userLocationHolder.checkedTextView.setChecked(controller.weatherPlace == null);
        } else if (weatherSetting instanceof SettingHeader) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            SettingHeader settingHeader = (SettingHeader) weatherSetting;
            headerHolder.textView.setText(settingHeader.title);
        } else if (weatherSetting instanceof WeatherTemperature) {
            TemperatureHolder temperatureHolder = (TemperatureHolder) holder;
            WeatherTemperature weatherTemperature = (WeatherTemperature) weatherSetting;
            // Unit strings are compared with equals, so exactly the row whose unit matches the
            // controller's current temperature unit is checked.
            temperatureHolder.checkedTextView.setChecked(weatherTemperature.unit.equals(controller.weatherTemperature.unit));
            // The drawable resource goes on the start side; 0 leaves the top, end and bottom sides
            // without a drawable.
            temperatureHolder.checkedTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(weatherTemperature.drawable, 0, 0, 0);
            temperatureHolder.checkedTextView.setText(weatherTemperature.unit);
        }
    }

    @Override
    public int getItemCount() {
        // The row count mirrors the controller's list, and every index below it is passed back
        // into that same list.
        return controller.weatherSettings.size();
    }

    public void setSettingClickListener(SettingClickListener settingClickListener) {
        this.settingClickListener = settingClickListener;
    }

    class TemperatureHolder extends RecyclerView.ViewHolder {
        CheckedTextView checkedTextView;

        public TemperatureHolder(View itemView) {
            super(itemView);
            // The root view itself is cast, so this layout's root must be a CheckedTextView; the
            // header holder instead looks up android.R.id.text1 inside its layout.
            checkedTextView = (CheckedTextView) itemView;
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }

    class AddLocationHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public AddLocationHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView;
        }
    }

    class UserLocationHolder extends RecyclerView.ViewHolder {
        CheckedTextView checkedTextView;

        public UserLocationHolder(View itemView) {
            super(itemView);
            this.checkedTextView = (CheckedTextView) itemView;
        }
    }

    class LocationHolder extends RecyclerView.ViewHolder {
        CheckedTextView checkedTextView;

        public LocationHolder(View itemView) {
            super(itemView);
            this.checkedTextView = (CheckedTextView) itemView;
        }
    }

    /**
     * Gets the tapped setting and its adapter position as read at the moment of the tap.
     */
    public interface SettingClickListener {
        void onSettingsItemClick(WeatherSetting weatherSetting, int position);
    }
}
