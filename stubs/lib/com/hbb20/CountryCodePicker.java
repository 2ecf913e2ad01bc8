// Stand-in for the hbb20 CountryCodePicker library: shows the selected region code, a tap lists the regions to choose from; numbers are checked and formatted by libphonenumber.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private String defaultRegion = "TR";
    private String selectedRegion;
    private EditText carrierNumberEditText;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectRegion(defaultRegion);
        setOnClickListener(v -> showRegions());
    }

    /** Name codes that are not a known region (e.g. a language code such as "en") keep the current default. */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        String region = nameCode.toUpperCase(Locale.ENGLISH);
        if (util.getSupportedRegions().contains(region)) {
            defaultRegion = region;
        }
    }

    public void resetToDefaultCountry() {
        selectRegion(defaultRegion);
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    public String getDefaultCountryCode() {
        return String.valueOf(util.getCountryCodeForRegion(defaultRegion));
    }

    public String getSelectedCountryCode() {
        return String.valueOf(util.getCountryCodeForRegion(selectedRegion));
    }

    public boolean isValidFullNumber() {
        Phonenumber.PhoneNumber number = parseFullNumber();
        return number != null && util.isValidNumber(number);
    }

    public String getFormattedFullNumber() {
        Phonenumber.PhoneNumber number = parseFullNumber();
        return number != null ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL) : getFullNumber();
    }

    /** Splits a full number into its country (selected, with a callback if it changed) and the national number (put in the EditText). */
    public void setFullNumber(String fullNumber) {
        try {
            Phonenumber.PhoneNumber number = util.parse(fullNumber, selectedRegion);
            String region = util.getRegionCodeForNumber(number);
            if (region == null) {
                region = util.getRegionCodeForCountryCode(number.getCountryCode());
            }
            if (!region.equals(selectedRegion)) {
                selectRegion(region);
                if (listener != null) {
                    listener.onCountrySelected();
                }
            }
            if (carrierNumberEditText != null) {
                carrierNumberEditText.setText(util.getNationalSignificantNumber(number));
            }
        } catch (NumberParseException e) {
            if (carrierNumberEditText != null) {
                carrierNumberEditText.setText(fullNumber);
            }
        }
    }

    /** Lists the supported regions, sorted by code, with their dial codes; choosing one selects it and tells the listener. */
    private void showRegions() {
        final List<String> regions = new ArrayList<>(new TreeSet<>(util.getSupportedRegions()));
        String[] items = new String[regions.size()];
        for (int i = 0; i < items.length; i++) {
            String region = regions.get(i);
            items[i] = new Locale("", region).getDisplayCountry() + " (" + region + ") +" + util.getCountryCodeForRegion(region);
        }
        new AlertDialog.Builder(getContext()).setItems(items, (dialog, which) -> {
            selectRegion(regions.get(which));
            if (listener != null) {
                listener.onCountrySelected();
            }
        }).show();
    }

    /** Shows the region's code only: the screens show the dial code beside the picker themselves. */
    private void selectRegion(String region) {
        selectedRegion = region;
        setText(region);
    }

    private String getFullNumber() {
        String carrierNumber = carrierNumberEditText != null ? carrierNumberEditText.getText().toString() : "";
        return "+" + getSelectedCountryCode() + carrierNumber;
    }

    private Phonenumber.PhoneNumber parseFullNumber() {
        try {
            return util.parse(getFullNumber(), selectedRegion);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
