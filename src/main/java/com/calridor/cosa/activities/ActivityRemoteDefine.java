/*
 * Runs a test-and-confirm flow for choosing an AC remote for the current endpoint. onCreate reads
 * the brand, a candidate list and an optional single remote from the intent extras into static
 * fields, then sends a test command through sendApiRemote or sendRemote. When the static
 * testRemote is later called while the screen is resumed, it shows the candidate with Yes and No
 * buttons. No advances the static index and tests the next candidate. Yes saves the remote through
 * setAcSettings, and onResponse then requests the endpoint over the socket. A later ModelEndpoint
 * preference change, once succeeded is set, opens the AC settings screen.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForSendRemote;
import com.calridor.cosa.models.requestModels.ForSetAcSettings;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that tries candidate AC remotes for one brand. It sends a test command for a remote,
 * waits for testRemote to report it, and lets the user confirm (Yes) or move to the next candidate
 * (No). Request data, the list index and the views are static so that the static testRemote can
 * reach them. The list index outlives this instance and is shared with any later one.
 */
public class ActivityRemoteDefine extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // Variables
    private String TAG = ActivityRemoteDefine.class.getSimpleName();
    /**
     * Set to true in onResume and false in onPause. testRemote does nothing while it is false, so
     * reports that arrive while the screen is paused are dropped rather than queued.
     */
    private static boolean active;

    /**
     * Loaded from the local store in onCreate and again on each No press. Its id goes into every
     * request, its device serial number picks the send endpoint, and Yes takes its AC settings to
     * save.
     */
    private ModelEndpoint modelEndpoint;

    // Request Data
    private static String tempRemote = "";

    /**
     * Filled from the "Brand" extra. Its "name" is used for the title, the subtitle placeholder
     * and the remote brand saved on Yes. Unlike the other request fields, onCreate does not reset
     * it, so without a Brand extra it keeps whatever value was last parsed.
     */
    private static JSONObject joBrand = new JSONObject();
    /**
     * Candidate remotes from the "Remotes" extra, indexed by the static index. An empty array
     * means there is no list to step through.
     */
    private static JSONArray jaRemotes = new JSONArray();
    /**
     * Single remote from the "Remote" extra. When it has both id and name, Yes saves it in
     * preference to the list, and No closes the screen instead of trying another candidate.
     */
    private static JSONObject joRemote = new JSONObject();
    /**
     * Becomes true only after setAcSettings answers with ok 1. onSharedPreferenceChanged uses it
     * to decide when to navigate, and onResponse uses it to decide whether to leave the loading
     * dialog up.
     */
    private static Boolean succeeded = false;

    // Components
    public static int index;

    /**
     * These views are static so the static testRemote can update them. setupComponents fills them
     * and onDestroy clears them. testRemote checks only imageView for null before touching the
     * others, so all of them must be set or cleared together.
     */
    private static ImageView imageView;
    private static TextView tvText;
    private static TextView tvSubTitle;
    private static TextView tvSubText;

    private static View vNoRemote;
    private static Button btnYes;
    private static Button btnNo;

    private Button btnCall;
    private ImageView ivBack;


    /**
     * Resets the list, the single remote and succeeded, parses the extras and binds the views. It
     * hides Yes and No until testRemote reports, and shows the searching dialog. It then sends a
     * test command for the candidate at index and, separately, for the single remote if one was
     * given. When both extras are present, two commands go out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_define);

        // Retrieve Data
        jaRemotes = new JSONArray();
        joRemote = new JSONObject();
        // Resetting this keeps a true left over from an earlier instance from triggering
        // navigation on an unrelated ModelEndpoint change.
        succeeded = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String stringBrand = bundle.getString("Brand");
                // Each extra is parsed only when present. A missing Remotes or Remote keeps the
                // empty value just assigned above, while a missing Brand leaves joBrand as it was.
                if (stringBrand != null)
                    joBrand = new JSONObject(bundle.getString("Brand"));

                String stringRemotes = bundle.getString("Remotes");
                if (stringRemotes != null)
                    jaRemotes = new JSONArray(bundle.getString("Remotes"));

                String stringRemote = bundle.getString("Remote");
                if (stringRemote != null)
                    joRemote = new JSONObject(bundle.getString("Remote"));
            } catch (JSONException e) {
                // Extras are parsed in order Brand, Remotes, Remote. If one fails to parse, the
                // ones before it keep their new values and the rest stay empty.
                e.printStackTrace();
            }
        }

        // Components
        setupComponents();

        // Setup
        btnNo.setVisibility(View.GONE);
        // Yes and No have nothing to confirm until testRemote has shown a candidate.
        btnYes.setVisibility(View.GONE);
        try {
            if (joBrand != null && joBrand.has("name"))
                tvText.setText(joBrand.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vNoRemote.setVisibility(View.GONE);
        try {
            if (jaRemotes != null && jaRemotes.length() > 0) {
                // index is static and never reset in onCreate, so a recreate resumes at the
                // current candidate; the screens that open this one set it back to 0. If index is
                // not below the list length, getJSONObject throws JSONException, which is caught,
                // and no test command is sent.
                JSONObject joRemoteTemp = jaRemotes.getJSONObject(index);
                // The subtitle template has two placeholders. For a brand named "Brand A" with 3
                // remotes, {{brand.name}} becomes "Brand A" and {{remotes.count}} becomes "3". If
                // the brand has no "name", getString throws and the catch below leaves the
                // subtitle unchanged.
                if (joRemoteTemp != null && joRemoteTemp.has("name")) {
                    String subTitle = getString(R.string.remote_define_found_title).replace("{{brand.name}}", joBrand.getString("name")).replace("{{remotes.count}}", String.valueOf(jaRemotes.length()));
                    tvSubTitle.setText(subTitle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays visible until testRemote reports a remote, a send request fails, or the
        // list runs out.
        DialogManager.getInstance().showSearching(ActivityRemoteDefine.this, getString(R.string.remote_define_searching));
        // The search image stays until testRemote swaps in the found image.
        imageView.setImageDrawable(ContextCompat.getDrawable(ActivityRemoteDefine.this, R.mipmap.im_remote_search));

        if (modelEndpoint != null && modelEndpoint.getModelAcSettings() != null && modelEndpoint.getModelAcSettings().getRemote() != null)
            tempRemote = modelEndpoint.getModelAcSettings().getRemote();
        try {
            // The endpoint's id is needed for ForSendRemote, and its device decides which send
            // request is used.
            modelEndpoint = DataManager.getEndpointFromLocal(ActivityRemoteDefine.this);

            // Sends only when the endpoint has an id and the list is not empty. The candidate must
            // carry both id and name, otherwise nothing is sent and the searching dialog stays up.
            if (modelEndpoint != null && modelEndpoint.getId() != null && jaRemotes.length() > 0) {
                JSONObject joRemoteTemp = jaRemotes.getJSONObject(index);
                if (joRemoteTemp.has("id") && joRemoteTemp.has("name")) {
                    // A non-empty device serial number selects sendApiRemote, otherwise sendRemote
                    // is used. Both requests route success to onResponse and failure to
                    // onRequestError.
                    if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getSerialNo() != null && modelEndpoint.getModelDevice().getSerialNo().length() > 0)
                        RequestGenerator.sendApiRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemoteTemp.getString("id")), new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(response);
                            }

                            @Override
                            public void onError(String response) {
                                onRequestError(response);
                            }
                        });
                    else
                        RequestGenerator.sendRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemoteTemp.getString("id")), new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(response);
                            }

                            @Override
                            public void onError(String response) {
                                onRequestError(response);
                            }
                        });
                }
            }
            // This single-remote path is independent of the list path above and runs even when the
            // endpoint could not be loaded.
            if (joRemote.has("id") && joRemote.has("name")) {
                final String remote = String.format("%s\n\n%s", joRemote.getString("name"), getString(R.string.remote_setup_ac_test_remote));

                // The else branch checks modelEndpoint for null here because, unlike the list
                // path, this block is not guarded by an earlier endpoint check.
                if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getSerialNo() != null && modelEndpoint.getModelDevice().getSerialNo().length() > 0)
                    RequestGenerator.sendApiRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemote.getString("id")), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(response);
                        }

                        @Override
                        public void onError(String response) {
                            onRequestError(response);
                        }
                    });
                else if (modelEndpoint != null)
                    RequestGenerator.sendRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemote.getString("id")), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(response);
                        }

                        @Override
                        public void onError(String response) {
                            onRequestError(response);
                        }
                    });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // testRemote reads this flag from whatever thread calls it, then posts its view updates to
        // the main thread.
        active = true;

        // The listener is registered only while resumed, so onSharedPreferenceChanged sees changes
        // made between onResume and onPause.
        new ModelLifeCycle().getSharedPreferences(ActivityRemoteDefine.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivityRemoteDefine.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;

        // After unregistering, preference changes made while paused, including a ModelEndpoint
        // update, are not delivered to this screen.
        new ModelLifeCycle().getSharedPreferences(ActivityRemoteDefine.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityRemoteDefine.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static views only if they still belong to this instance.
        if (imageView == findViewById(R.id.activity_remote_define_image_view)) {
            // A reference comparison is used. If another instance has already bound its own views
            // into these fields, this instance leaves them alone.
            imageView = null;
            tvText = null;
            tvSubTitle = null;
            tvSubText = null;
            vNoRemote = null;
            btnYes = null;
            btnNo = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Handles several keys independently. A single change can match at most one of the
        // branches below, because the keys differ.
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // ModelUserClient
        if (key.equals("ModelUserClient")) {
            // Language Changed
            final ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivityRemoteDefine.this);
            // The locale is applied only when the stored user and its language are both present. A
            // missing language leaves the current locale.
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivityRemoteDefine.this, modelUserClient.getModelUser().getLanguage());
            }
        }

        // PushToken
        if (key.equals("PushToken")) {
            // Renew Token on Service
            BasePushNotification basePushNotification = new BasePushNotification();
            // Any change to PushToken re-sends the token to the service, whatever the new value
            // is.
            basePushNotification.renewTokenOnService(ActivityRemoteDefine.this);
        }

        // ModelEndpoints
        if (key.equals("ModelEndpoints")) {
            // No Endpoints, go to Intro
            final ArrayList<ModelEndpoints> modelEndpointsArrayList = DataManager.getEndpointsFromLocal(ActivityRemoteDefine.this);
            // A missing list and an empty list are treated the same. For example, a list of size 0
            // gives endpointsEmpty true and sends the user to the intro.
            boolean noEndpoints = modelEndpointsArrayList == null;
            boolean endpointsEmpty = modelEndpointsArrayList != null && modelEndpointsArrayList.size() < 1;

            if (noEndpoints | endpointsEmpty) {
                // finishAffinity closes this task's activities before the intro is started, so
                // Back cannot return to this setup flow.
                finishAffinity();
                Intent intent = new Intent(ActivityRemoteDefine.this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Navigate
                new ModelLifeCycle().startActivity(ActivityRemoteDefine.this, intent);
            }
        }


        // ModelEndpoint
        if (key.equals("ModelEndpoint") && succeeded) {
            // Reached only after setAcSettings succeeded and the endpoint was requested. It closes
            // the loading dialog and the current activity stack, then opens AC settings with isAC
            // set to true.
            DialogManager.getInstance().dismissLoading();
            finishAffinity();
            Intent intent = new Intent(ActivityRemoteDefine.this, ActivityAcSettings.class);
            intent.putExtra("isAC", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Navigate
            new ModelLifeCycle().startActivity(ActivityRemoteDefine.this, intent);
        }
    }

    // Configuration changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The intent extras are read again by the new instance. Because index is static it keeps
        // its value, so the same candidate is tested again.
        super.onConfigurationChanged(newConfig);
        // Activity Reload
        recreate();
    }

    // Components
    private void setupComponents() {
        // Must run before anything that touches the static views. onCreate calls it before hiding
        // the buttons and setting any text.
        imageView = findViewById(R.id.activity_remote_define_image_view);
        tvText = findViewById(R.id.activity_remote_define_text_view_text);
        tvSubTitle = findViewById(R.id.activity_remote_define_text_view_sub_title);
        tvSubText = findViewById(R.id.activity_remote_define_text_view_sub_text);
        ivBack = findViewById(R.id.activity_remote_define_image_view_back);
        btnNo = findViewById(R.id.activity_remote_define_button_no);
        btnYes = findViewById(R.id.activity_remote_define_button_yes);
        vNoRemote = findViewById(R.id.activity_remote_define_constraint_layout_no_remote);
        btnCall = findViewById(R.id.activity_remote_define_button_call);

        // Click Listeners
        ivBack.setOnClickListener(ActivityRemoteDefine.this);
        // All four clickable views share onClick, which tells them apart by id.
        btnNo.setOnClickListener(ActivityRemoteDefine.this);
        btnYes.setOnClickListener(ActivityRemoteDefine.this);
        btnCall.setOnClickListener(ActivityRemoteDefine.this);
    }

    // Click
    @Override
    public void onClick(View v) {
        // Back finishes, Yes saves the shown remote, No moves to the next candidate or closes the
        // screen, and Call opens the dialer.
        switch (v.getId()) {
            case R.id.activity_remote_define_image_view_back:
                // Leaves without saving. Any request already sent still delivers its callback to
                // this instance.
                finish();
                break;

            case R.id.activity_remote_define_button_yes:
                try {
                    // The single remote takes priority. The list candidate is saved only when no
                    // complete single remote was given.
                    if (joRemote != null && joRemote.has("id") && joRemote.has("name")) {
                        // Requires the endpoint's id and AC settings. If either is missing,
                        // nothing is sent and no dialog is shown.
                        if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpoint.getModelAcSettings() != null && joRemote.has("id") && joRemote.has("name")) {
                            ModelAcSettings modelAcSettings = modelEndpoint.getModelAcSettings();
                            // The settings are taken from getModelAcSettings, given the chosen
                            // remote id and brand name, and then sent in full through
                            // setAcSettings.
                            modelAcSettings.setRemote(joRemote.getString("id"));
                            modelAcSettings.setRemoteBrand(joBrand.getString("name"));

                            // This loading dialog stays up until onResponse finishes with
                            // setAcSettings, or until navigation after a success.
                            DialogManager.getInstance().showLoading(ActivityRemoteDefine.this);

                            RequestGenerator.setAcSettings(ActivityRemoteDefine.this, new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings), new CallbackVolley() {
                                @Override
                                public void onSuccessResponse(JSONObject response) {
                                    onResponse(response);
                                }

                                @Override
                                public void onError(String response) {
                                    onRequestError(response);
                                }
                            });
                        }
                    } else if (jaRemotes.length() > 0) {
                    // Runs only when no single remote was given and the list has entries.
                    JSONObject joRemoteTemp = jaRemotes.getJSONObject(index);
                    // Uses the candidate at the current index, which is the same one testRemote
                    // last displayed.
                    if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpoint.getModelAcSettings() != null && joRemoteTemp.has("id") && joRemoteTemp.has("name")) {
                        ModelAcSettings modelAcSettings = modelEndpoint.getModelAcSettings();
                        modelAcSettings.setRemote(joRemoteTemp.getString("id"));
                        modelAcSettings.setRemoteBrand(joBrand.getString("name"));

                        DialogManager.getInstance().showLoading(ActivityRemoteDefine.this);

                        RequestGenerator.setAcSettings(ActivityRemoteDefine.this, new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings), new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(response);
                            }

                            @Override
                            public void onError(String response) {
                                onRequestError(response);
                            }
                        });
                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any loading dialog is dismissed when a JSON value is missing, since no
                    // request will follow.
                    DialogManager.getInstance().dismissLoading();
                }
                break;

            case R.id.activity_remote_define_button_no:
                try {
                    // With a single remote there are no other candidates to try, so No just closes
                    // the screen.
                    if (joRemote.has("id") && joRemote.has("name")) {
                        finish();
                    } else {
                        // The searching dialog is shown again while the next candidate's test
                        // command is sent.
                        DialogManager.getInstance().showSearching(ActivityRemoteDefine.this, getString(R.string.remote_define_searching));
                        // With 3 remotes, index moves from 0 to 1 to 2. Once index is 2, which
                        // equals length minus 1, a further No takes the else branch and shows the
                        // no-remote view.
                        if (index != jaRemotes.length() - 1) {
                            index = index + 1;
                            // The endpoint is read again before each send, so the latest stored id
                            // and serial number are used.
                            modelEndpoint = DataManager.getEndpointFromLocal(ActivityRemoteDefine.this);
                            if (modelEndpoint != null && modelEndpoint.getId() != null && jaRemotes.length() > 0) {
                                JSONObject joRemoteTemp = jaRemotes.getJSONObject(index);
                                if (joRemoteTemp.has("id") && joRemoteTemp.has("name")) {
                                    // The same serial-number choice between sendApiRemote and
                                    // sendRemote as in onCreate.
                                    if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getSerialNo() != null && modelEndpoint.getModelDevice().getSerialNo().length() > 0)
                                        RequestGenerator.sendApiRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemoteTemp.getString("id")), new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                onResponse(response);
                                            }

                                            @Override
                                            public void onError(String response) {
                                                onRequestError(response);
                                            }
                                        });
                                    else
                                        RequestGenerator.sendRemote(ActivityRemoteDefine.this, new ForSendRemote(modelEndpoint.getId(), joRemoteTemp.getString("id")), new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                onResponse(response);
                                            }

                                            @Override
                                            public void onError(String response) {
                                                onRequestError(response);
                                            }
                                        });
                                }
                            }
                        } else {
                            // The list is used up. The no-remote view with its call button is
                            // shown, and searching is dismissed because no further command will be
                            // sent.
                            vNoRemote.setVisibility(View.VISIBLE);
                            DialogManager.getInstance().dismissSearching();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.activity_remote_define_button_call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0555 010 0100", null)));
                break;
        }
    }

    // Utils
    public static void testRemote(final Activity activity, final String remote) {
        // A static entry point that receives a reported remote value. Work is posted to the main
        // looper because views may only be changed on the main thread. The update is skipped when
        // the value equals tempRemote or the views have been cleared. The text shown comes from
        // the current list candidate or the single remote, not from a lookup of the reported
        // value.
        if (active) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Remote
                    if (!remote.equals(tempRemote) && imageView != null)
                        try {

                            // Remote from list
                            if (jaRemotes.length() > 0) {
                                // If index is not below the list length, this throws, and the
                                // catch skips the whole update, including dismissing the searching
                                // dialog.
                                JSONObject joRemoteTemp = jaRemotes.getJSONObject(index);
                                if (joRemoteTemp.has("name")) {
                                    imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.im_remote_found));
                                    tvSubTitle.setText(joRemoteTemp.getString("name"));
                                    // The string is read through the passed Activity because this
                                    // static code has no instance of its own.
                                    tvSubText.setText(activity.getResources().getString(R.string.remote_setup_ac_test_message));

                                    // Showing Yes and No here is what makes the confirm step
                                    // reachable, since onCreate hides them.
                                    btnNo.setVisibility(View.VISIBLE);
                                    btnYes.setVisibility(View.VISIBLE);
                                }
                            }

                            // Single remote
                            if (joRemote.has("id") && joRemote.has("name")) {
                                // When both a list and a single remote exist, this block runs
                                // after the list block and overwrites its subtitle.
                                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.im_remote_found));
                                tvSubTitle.setText(joRemote.getString("name"));
                                tvSubText.setText(activity.getResources().getString(R.string.remote_setup_ac_test_message));

                                btnNo.setVisibility(View.VISIBLE);
                                btnYes.setVisibility(View.VISIBLE);
                            }

                            // Hides the no-remote view in case an earlier No had shown it.
                            vNoRemote.setVisibility(View.GONE);
                            DialogManager.getInstance().dismissSearching();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });
        }
    }

    // Dismisses the searching or loading dialog of a failed request and shows its error.
    private void onRequestError(String response) {
        // Both dismiss calls are made because the failed request may be a test send, which shows
        // searching, or setAcSettings, which shows loading.
        DialogManager.getInstance().dismissSearching();
        DialogManager.getInstance().dismissLoading();
        // Shows the error text from the failed request under the generic error title. The single
        // OK button only dismisses the alert.
        DialogManager.getInstance().showAlert(ActivityRemoteDefine.this, getString(R.string.popups_error), response, "", getString(R.string.buttons_ok), new CallbackAlert() {
            @Override
            public void onSuccessResponse(AlertDialog dialog, int which) {
                DialogManager.getInstance().dismissAlert(ActivityRemoteDefine.this, dialog);
            }
        });
    }

    // Request
    private void onResponse(JSONObject response) {
        // Handles the success responses of sendRemote, sendApiRemote and setAcSettings, telling
        // them apart by the url in responseBody. A send result with ok 1 needs no action here,
        // because the searching dialog stays up until testRemote reports. A send result with any
        // other ok logs the body, dismisses searching and shows the mapped API error. The error
        // code is read as text before parsing, so a number and a numeric string both work.
        try {
            // The response must contain responseBody with url and data. A missing key throws
            // JSONException, which is handled by the catch at the end.
            JSONObject responseBody = response.getJSONObject("responseBody");
            JSONObject responseData;
            // responseType "string" means data holds JSON text. For example, data "{\"ok\":1}" is
            // parsed into an object with ok equal to 1.
            if (response.getString("responseType").equals("string"))
                responseData = new JSONObject(responseBody.getString("data"));
            else
                responseData = responseBody.getJSONObject("data");

            // POST sendRemote || sendApiRemote
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/sendRemote") | responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/sendApiRemote"))
                if (responseData.getInt("ok") != 1) {
                    // Request does !ok

                    // Crashlytics Log
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                    // Dismiss Searching
                    DialogManager.getInstance().dismissSearching();

                    // Display Alert Error
                    DialogManager.getInstance().showAlert(ActivityRemoteDefine.this, getString(R.string.popups_error), Constants.getApiError(ActivityRemoteDefine.this, Integer.parseInt(String.valueOf(responseData.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog dialog, int which) {
                            DialogManager.getInstance().dismissAlert(ActivityRemoteDefine.this, dialog);
                        }
                    });
                }

            // POST setAcSettings
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/setAcSettings")) {
                // On ok 1, succeeded is set, loading is shown again and the endpoint is requested
                // over the socket. onSharedPreferenceChanged then waits for a ModelEndpoint change
                // to navigate. Any other ok logs the body and shows the mapped API error instead.
                if (responseData.getInt("ok") == 1) {
                    if (modelEndpoint != null && modelEndpoint.getId() != null) {
                        // Setting this before the final check keeps the loading dialog open after
                        // a success, until navigation dismisses it.
                        succeeded = true;

                        // Show Loading
                        DialogManager.getInstance().showLoading(ActivityRemoteDefine.this);

                        // Select Endpoint
                        ForGetEndpoint forGetEndpoint = new ForGetEndpoint(modelEndpoint.getId());
                        // The socket request has no callback here. Its result reaches this screen
                        // only through the ModelEndpoint preference listener.
                        new SocketGenerator().getEndpoint(ActivityRemoteDefine.this, forGetEndpoint);
                    }
                } else {
                    // Request does !ok

                    // Crashlytics Log
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                    // Display Alert Error
                    DialogManager.getInstance().showAlert(ActivityRemoteDefine.this, getString(R.string.popups_error), Constants.getApiError(ActivityRemoteDefine.this, Integer.parseInt(String.valueOf(responseData.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog dialog, int which) {
                            DialogManager.getInstance().dismissAlert(ActivityRemoteDefine.this, dialog);
                        }
                    });
                }

                // Dismiss Loading
                if (!succeeded)
                    DialogManager.getInstance().dismissLoading();
            }
        } catch (JSONException e) {
            // A malformed response dismisses any loading dialog. A searching dialog, if one is
            // shown, is left as it is.
            e.printStackTrace();
            // Dismiss Loading
            DialogManager.getInstance().dismissLoading();
        }

    }
}
