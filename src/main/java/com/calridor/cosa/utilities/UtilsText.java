/*
 * Text helpers for fonts, HTML, capitalization, null handling, email checks and number labels. The
 * font methods load typefaces from the app's assets, capitalize is used by UtilsDevice for device
 * names, and the number formatters fix Locale.US so that decimals use a dot.
 */
package com.calridor.cosa.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UtilsText {
    /**
     * Each call creates a new Typeface from the asset file; nothing is cached here.
     */
    public static Typeface fontGothamBookRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/GothamBookRegular.otf");
    }

    public static Typeface fontGothamBookMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/GothamBookMedium.otf");
    }

    public static Typeface fontGothamBookBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/GothamBookBold.ttf");
    }

    public static Boolean isString(Object payload) {
        if (payload instanceof String) {
            return true;
        }
        return false;
    }

    public static String htmlToText(String html) {
        // Jsoup parses the markup, and text() returns the visible text with tags removed and
        // whitespace collapsed.
        Document document = Jsoup.parse(html);
        return document.text();
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. The flag stays set across non-letters, so "x-ray 1abc" becomes "X-ray
     * 1Abc"; null or empty input is returned unchanged.
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }

            phrase.append(c);
        }

        return String.valueOf(phrase);
    }

    /**
     * Null and empty input both return "".
     */
    public static String checkNullableString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            return text;
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The %% prints a literal percent sign before the number, and intValue truncates, so 42.7
     * gives "%42"; a null payload throws on intValue.
     */
    public static String floatToIntegerPercentText(Float payload) {
        return String.format(Locale.US, "%%%d", payload.intValue());
    }

    /**
     * Prints one decimal place, rounded half-up, with the dot that Locale.US gives, so 21.46 gives
     * "21.5°".
     */
    public static String floatToTemperatureText(Float payload) {
        return String.format(Locale.US, "%.1f°", payload);
    }

    public static String integerToPercentText(Integer payload) {
        return String.format(Locale.US, "%%%d", payload);
    }

    public static String integerToTemperatureText(Integer payload) {
        return String.format(Locale.US, "%d°", payload);
    }

    public static String doubleToIntegerPercentText(Double payload) {
        return String.format(Locale.US, "%%%d", payload.intValue());
    }

    public static String doubleToTemperatureText(Double payload) {
        return String.format(Locale.US, "%.1f°", payload);
    }
}
