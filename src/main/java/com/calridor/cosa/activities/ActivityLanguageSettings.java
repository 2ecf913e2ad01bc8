/*
 * Shows a radio list of two languages, preselecting the row whose language matches the default
 * locale, and on Apply switches the locale and sends the chosen language code to the server. The
 * adapter is built once in onCreate and read back by applyAction, so its rows are the only record
 * of the current choice. While resumed, the activity listens to shared preferences: a stored user
 * client reapplies that user's language, and a new push token is renewed with the service. A
 * configuration change recreates the activity, which rebuilds the list against the locale then in
 * force.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetLanguage;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.HashMap;
import java.util.Locale;

public class ActivityLanguageSettings extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /*
    Constants
     */
    private String TAG = ActivityLanguageSettings.class.getSimpleName();
    /**
     * Row tags stored with each radio row; applyAction maps them back to "tr" and "en", so the two
     * values only need to differ from each other.
     */
    public static final int TAG_TURKISH = 890;
    public static final int TAG_ENGLISH = 546;

    /*
    Declaration
     */
    private ImageView ivBack;
    private ListView listView;
    private Button btnApply;
    private AdapterList adapter;

    /*
    Activity lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        setupComponents();
        setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so preference changes are handled only while this
        // screen is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }
    /**
     * Left empty, so the system back key does nothing here; only the back image leaves the screen,
     * through finish().
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if (key.equals("ModelUserClient")) {
            ModelUserClient client = DataManager.getUserClientFromLocal(this);
            // Each link is checked because the stored client, its user or the language can be
            // absent; any missing link leaves the locale unchanged.
            if (client != null && client.getModelUser() != null && client.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, client.getModelUser().getLanguage());
            }
        }
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating rebuilds the layout and list so that strings and the preselected row follow
        // the new configuration.
        recreate();
    }

    /*
    Initialisations
     */
    private void setupComponents() {
        /*
        Binding
         */
        ivBack = findViewById(R.id.activity_language_settings_image_view_back);
        listView = findViewById(R.id.activity_language_settings_list_view);
        btnApply = findViewById(R.id.activity_language_settings_button_apply);

        /*
        Listeners
         */
        ivBack.setOnClickListener(this);
        // Row taps go to onItemClick, which does nothing itself.
        listView.setOnItemClickListener(this);
        btnApply.setOnClickListener(this);
    }

    /*
    Implementations
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_language_settings_image_view_back:
                finish();
                break;
            case R.id.activity_language_settings_button_apply:
                applyAction();
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /*
    Actions
     */
    private void setupListView() {
        /*
        Setup static (space, section)
         */
        this.adapter = new AdapterList(this, null);
        // The space and section rows carry no KEY_SELECTED entry, so applyAction skips them.
        this.adapter.addSpace();
        this.adapter.addSection(getString(R.string.language_settings_sub_title));

        /*
        Add language rows, preselecting the current locale
         */
        Boolean turkishSelected = false;
        Boolean englishSelected = false;
        // Only "tr" and "en" preselect a row; any other default language, such as "de", shows both
        // rows unchecked.
        switch (Locale.getDefault().getLanguage()) {
            case "tr":
                turkishSelected = true;
                break;
            case "en":
                englishSelected = true;
                break;
            default:
                break;
        }
        this.adapter.addRowRadio(getString(R.string.language_turkish), turkishSelected, TAG_TURKISH);
        this.adapter.addRowRadio(getString(R.string.language_english), englishSelected, TAG_ENGLISH);

        /*
        Display
         */
        listView.setAdapter(this.adapter);
    }

    private void applyAction() {
        // Walks every row, and each row marked selected both changes the locale and sends its code
        // to the server.
        if (this.adapter.getList() != null && this.adapter.getList().size() > 0) {
            for (HashMap<String, Object> hashMap : this.adapter.getList()) {
                // The containsKey test keeps rows without a selection flag from reaching the
                // Boolean unboxing.
                if (hashMap.containsKey(AdapterList.KEY_SELECTED) && (Boolean) hashMap.get(AdapterList.KEY_SELECTED)) {
                    /*
                    Change locale
                     */
                    String languageCode = "";
                    switch ((int) hashMap.get(AdapterList.KEY_TAG)) {
                        case TAG_TURKISH:
                            languageCode = "tr";
                            break;
                        case TAG_ENGLISH:
                            languageCode = "en";
                            break;
                        default:
                            break;
                    }
                    // The locale is changed before the request is sent, so the screen switches
                    // language whatever the server replies.
                    UtilsDevice.setLocale(this, languageCode);

                    /*
                    Request to API
                     */
                    RequestGenerator.setLanguage(this, new ForSetLanguage(languageCode));
                }
            }
        }
    }
}
