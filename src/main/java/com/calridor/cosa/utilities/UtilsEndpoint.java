/*
 * Maps weather icon names and the stored endpoint option to drawables. The three weather methods
 * share one name-to-icon table and return a white or gray resource id, or a white Drawable loaded
 * through ContextCompat. getOptionIcon reads the endpoint saved by DataManager and picks an icon
 * from its option text. Every switch has a fallback, so unmatched names still get an icon.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;

public class UtilsEndpoint {
    /**
     * Matches the name exactly and case-sensitively; any unlisted name, "partly-cloudy-night"
     * included, returns the partly cloudy night icon. A null name throws NullPointerException, as
     * any switch on a String does.
     */
    public static int getWeatherIcon(String icon) {
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day_white;
            case "clear-night":
                return R.drawable.ic_weather_clear_night_white;
            case "rain":
                return R.drawable.ic_weather_rain_white;
            case "snow":
                return R.drawable.ic_weather_snow_white;
            case "sleet":
                return R.drawable.ic_weather_sleet_white;
            case "wind":
                return R.drawable.ic_weather_wind_white;
            case "fog":
                return R.drawable.ic_weather_fog_white;
            case "cloudy":
                return R.drawable.ic_weather_cloudy_white;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day_white;
            default:
                return R.drawable.ic_weather_partly_cloudy_night_white;
        }
    }

    /**
     * Uses the same table and fallback as getWeatherIcon, with gray variants; the case lists of
     * the three weather methods have to be kept in step when a name is added.
     */
    public static int getWeatherIconGray(String icon) {
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day_gray;
            case "clear-night":
                return R.drawable.ic_weather_clear_night_gray;
            case "rain":
                return R.drawable.ic_weather_rain_gray;
            case "snow":
                return R.drawable.ic_weather_snow_gray;
            case "sleet":
                return R.drawable.ic_weather_sleet_gray;
            case "wind":
                return R.drawable.ic_weather_wind_gray;
            case "fog":
                return R.drawable.ic_weather_fog_gray;
            case "cloudy":
                return R.drawable.ic_weather_cloudy_gray;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day_gray;
            default:
                return R.drawable.ic_weather_partly_cloudy_night_gray;
        }
    }

    /**
     * Resolves the same white icons as getWeatherIcon(String) into a Drawable loaded with the
     * given context.
     */
    public static Drawable getWeatherIcon(Context context, String icon) {
        switch (icon) {
            case "clear-day":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_clear_day_white);
            case "clear-night":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_clear_night_white);
            case "rain":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_rain_white);
            case "snow":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_snow_white);
            case "sleet":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_sleet_white);
            case "wind":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_wind_white);
            case "fog":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_fog_white);
            case "cloudy":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_cloudy_white);
            case "partly-cloudy-day":
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_partly_cloudy_day_white);
            default:
                return ContextCompat.getDrawable(context, R.drawable.ic_weather_partly_cloudy_night_white);
        }
    }

    /**
     * Reads the endpoint from local storage on each call. A stored option of away, home, sleep or
     * custom picks its own icon, any other option text picks the frozen icon, and a missing
     * endpoint or option gives the white_radius drawable.
     */
    public static Drawable getOptionIcon(Activity activity) {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
        if (modelEndpoint != null && modelEndpoint.getOption() != null) {
            String option = modelEndpoint.getOption();

            switch (option) {
                case "away":
                    return ContextCompat.getDrawable(activity, R.drawable.ic_option_away);
                case "home":
                    return ContextCompat.getDrawable(activity, R.drawable.ic_option_home);
                case "sleep":
                    return ContextCompat.getDrawable(activity, R.drawable.ic_option_sleep);
                case "custom":
                    return ContextCompat.getDrawable(activity, R.drawable.ic_option_custom);
            }

            // Reached when the option matched none of the four cases.
            return ContextCompat.getDrawable(activity, R.drawable.ic_option_frozen);
        } else {
            return ContextCompat.getDrawable(activity, R.drawable.white_radius);
        }
    }
}
