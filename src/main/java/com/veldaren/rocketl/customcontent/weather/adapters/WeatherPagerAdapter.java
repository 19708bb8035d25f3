/*
 * Supplies the four pages of the weather screen to a ViewPager: today, tomorrow, the multi-day
 * forecast and the radar map. getItem builds a new fragment for a position and passes every page
 * the same WeatherController, while getPageTitle returns the matching tab label. getCount fixes
 * the page count at 4, so both switches must stay in step with it. As a FragmentStatePagerAdapter
 * it may drop pages that are out of view and rebuild them later through getItem.
 */
package com.veldaren.rocketl.customcontent.weather.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldaren.rocketl.customcontent.weather.fragments.ForecastWeatherFragment;
import com.veldaren.rocketl.customcontent.weather.fragments.RadarWeatherFragment;
import com.veldaren.rocketl.customcontent.weather.fragments.TodayWeatherFragment;
import com.veldaren.rocketl.customcontent.weather.fragments.TomorrowWeatherFragment;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    WeatherController weatherController;

    public WeatherPagerAdapter(WeatherController weatherController, FragmentManager fm) {
        super(fm);
        this.weatherController = weatherController;
    }

        @Override
        public Fragment getItem(int position) {
            // A bare Fragment is the fallback for positions outside 0..3, which the pager doesn't
            // request while getCount is 4.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = TodayWeatherFragment.newInstance(weatherController);
                    break;

                case 1:
                    fragment = TomorrowWeatherFragment.newInstance(weatherController);
                    break;

                case 2:
                    fragment = ForecastWeatherFragment.newInstance(weatherController);
                    break;

                case 3:
                    fragment = RadarWeatherFragment.newInstance(weatherController);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Today";

                case 1:
                    return "Tomorrow";

                case 2:
                    return "10 Days";

                case 3:
                    return "Radar";
            }
            // Any other position falls through to the base PagerAdapter, which returns null.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 4;
        }
}
