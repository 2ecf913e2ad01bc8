/*
 * Shows the user's campaign voucher text and lets it be shared through any app that accepts plain
 * text. On each resume it reads the stored campaign; if the user discount, discount buy value or
 * code is missing, it requests the voucher, and onResponse turns the reply into a ModelCampaign
 * with products and discounts and saves it locally. The on-screen text comes only from fillFields,
 * which runs on resume when the data is complete or when the CampaignVoucher preference changes.
 * While resumed, it also follows language, push token and endpoint preference changes.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelCampaign;
import com.calridor.cosa.models.ModelDiscount;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelProduct;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCampaigns extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private ImageView ivBack;

    private TextView tvContent;

    private Button btnShare;

    /**
     * Read from local storage in onResume and replaced in onResponse; onClick and fillFields read
     * this field.
     */
    private ModelCampaign modelCampaign;

    private static String TAG = "ActivityCampaigns";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_campaigns);
        setupComponents();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener exists only between onResume and onPause, so a voucher saved while paused
        // is picked up by the onResume check instead.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        modelCampaign = DataManager.getCampaignFromLocal(this);

        // All four values are needed by fillFields and the share text; when they are already
        // stored, no request is made.
        if (modelCampaign.getUserDiscount() != null
                && modelCampaign.getModelDiscount() != null
                && modelCampaign.getModelDiscount().getBuy() != null
                && modelCampaign.getCode() != null) {
            fillFields();
        } else {
            // The loading dialog is dismissed in onResponse when the voucher url matches, on a
            // JSON error, or in onError.
            DialogManager.getInstance().showLoading(this);

            RequestGenerator.getCampaignVoucher(this, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {
                    DialogManager.getInstance().dismissLoading();
                    // Priority 5 is Android's warning level.
                    Crashlytics.log(5, TAG, String.valueOf(error));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_campaigns_image_view_back);
        tvContent = (TextView) findViewById(R.id.activity_campaigns_text_view_campaign_content);
        btnShare = (Button) findViewById(R.id.activity_campaigns_button_share);

        ivBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_campaigns_button_share:
                // Sharing needs the code and the buy value; without them the button does nothing.
                if (modelCampaign != null && modelCampaign.getCode() != null && modelCampaign.getModelDiscount() != null && modelCampaign.getModelDiscount().getBuy() != null) {
                    // The two placeholders in the message are replaced by the buy value and the
                    // code, and the campaign link is appended after a space; with buy 3 and code
                    // X1 the message carries 3 and X1 followed by the link.
                    String text = String.format("%s %s",
                            getString(R.string.campaigns_campaign_message)
                                    .replace("{{voucher.discounts.buy}}", String.valueOf(modelCampaign.getModelDiscount().getBuy()))
                                    .replace("{{voucher.code}}", String.valueOf(modelCampaign.getCode())),
                            getString(R.string.cosa_campaign_link));

                    Intent sendIntent = new Intent();

                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.campaigns_campaign_email_client_subject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");

                    // A chooser is shown each time instead of sending straight to a default app.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.campaigns_choose_app)));
                }
                break;
            case R.id.activity_campaigns_image_view_back:
                finish();
                break;
        }
    }

    /**
     * Repeats the onResume check because it also runs from the preference listener; it reads the
     * modelCampaign field, which onResponse sets before saving, rather than reloading storage. The
     * userDiscount and buy placeholders are substituted into the content string.
     */
    private void fillFields() {
        if (modelCampaign.getUserDiscount() != null
                && modelCampaign.getModelDiscount() != null
                && modelCampaign.getModelDiscount().getBuy() != null
                && modelCampaign.getCode() != null) {

            String content = getString(R.string.campaigns_campaign_content)
                    .replace("{{voucher.userDiscount}}", String.valueOf(modelCampaign.getUserDiscount()))
                    .replace("{{voucher.discounts.buy}}", String.valueOf(modelCampaign.getModelDiscount().getBuy()));

            tvContent.setText(content);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            if (modelUserClient != null
                    && modelUserClient.getModelUser() != null
                    && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }

        // Refreshes the text from the in-memory modelCampaign field; storage is not read again
        // here.
        if (key.equals("CampaignVoucher")) {
            fillFields();
        }

        if (key.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> endpoint = DataManager.getEndpointsFromLocal(this);

            if (endpoint == null | (endpoint != null && endpoint.size() < 1)) {
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.recreate();
    }

    private void onResponse(JSONObject response) {
        JSONObject jsonResponseBody;
        JSONObject jsonBody;

        try {
            jsonResponseBody = response.getJSONObject("responseBody");

            // Same wrapping as other replies: string responses carry JSON text in data that must
            // be parsed, others carry a JSON object.
            if (response.getString("responseType").equals("string")) {
                String responseData = jsonResponseBody.getString("data");
                jsonBody = new JSONObject(responseData);
            } else {
                jsonBody = jsonResponseBody.getJSONObject("data");
            }

            // Only replies from the voucher endpoint are processed, and the loading dialog is
            // dismissed only for those.
            if (jsonResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/campaigns/getCampaignVoucher")) {
                DialogManager.getInstance().dismissLoading();

                if (jsonBody.getInt("ok") == 1) {
                    if (jsonBody.has("voucher")) {
                        JSONObject jsonVoucher = jsonBody.getJSONObject("voucher");

                        // Gson fills the plain fields; products and discounts are then built by
                        // hand and set on the campaign, replacing what Gson produced for them.
                        modelCampaign = Base.getInstance(this).gson.fromJson(String.valueOf(jsonVoucher), ModelCampaign.class);

                        ArrayList<ModelProduct> modelProducts = new ArrayList<ModelProduct>();

                        if (jsonVoucher.has("products")) {
                            JSONArray jaProducts = jsonVoucher.getJSONArray("products");

                            for (int i = 0; i < jaProducts.length(); i++) {
                                // Each product entry is read as a string and wrapped in a
                                // ModelProduct; a missing products key leaves an empty list.
                                modelProducts.add(new ModelProduct(jaProducts.getString(i)));
                            }
                        }

                        modelCampaign.setModelProducts(modelProducts);

                        // Without a discounts key the campaign still gets a new, empty
                        // ModelDiscount instead of none.
                        ModelDiscount modelDiscount = new ModelDiscount();

                        if (jsonVoucher.has("discounts")) {
                            JSONObject jsonDiscount = jsonVoucher.getJSONObject("discounts");

                            modelDiscount = Base.getInstance(this).gson.fromJson(String.valueOf(jsonDiscount), ModelDiscount.class);
                        }

                        modelCampaign.setModelDiscount(modelDiscount);

                        // Saving is the only output here; the view is not updated directly by this
                        // method.
                        DataManager.saveCampaignToLocal(this, modelCampaign);
                    }
                } else {
                    // A reply with ok other than 1 is only logged at warning level; no alert is
                    // shown and the content stays as it was.
                    Crashlytics.log(5, TAG, String.valueOf(jsonResponseBody));
                }
            }
        } catch (JSONException e) {
            // A malformed reply only dismisses the loading dialog, leaving modelCampaign as it
            // was.
            DialogManager.getInstance().dismissLoading();
        }
    }

}
