/*
 * Full-screen dialog that cannot be cancelled, where the user picks a temporary mode on one of two
 * tabs and a minute count on a horizontal pager. Run reads the locally stored endpoint and builds
 * a ForSetMode request that carries the endpoint's current mode and option as a Rollback. It then
 * shows the shared loading spinner and calls RequestGenerator.setMode. onResponse unwraps the
 * reply and closes this dialog when ok is 1, or shows an error alert through DialogManager when it
 * is not. The close icon dismisses the dialog without sending anything.
 */
package com.calridor.cosa.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterPagerTemporaryMode;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.requestModels.ForSetMode;
import com.calridor.cosa.models.requestModels.Rollback;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraScaleTransformer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the close icon, both tabs and the run button, and as the
 * pager's page listener.
 */
public class DialogTemporaryMode extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public Activity activity;
    private String TAG = DialogTemporaryMode.class.getSimpleName();

    private ImageView ivClose;
    private View vTurbo;
    private TextView tvTurbo;
    private View vTurboLine;
    private View vVentilation;
    private TextView tvVentilation;
    private View vVentilationLine;
    private UltraViewPager viewPager;
    private Button btnRun;
    private UltraViewPager.Orientation viewPagerOrientation;
    private AdapterPagerTemporaryMode adapter;

    /**
     * Starts at "turbo", and only the two tab handlers in onClick change it, each to its own
     * literal.
     */
    private String selectedMode = "turbo";
    /**
     * Minutes sent with the request. Only onPageSelected changes it, so it stays 5 until the user
     * moves the pager.
     */
    private Integer selectedMinute = 5;
    private ModelEndpoint modelEndpoint;

    public DialogTemporaryMode(Activity a) {
        super(a);

        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_temporary_mode);
        // A match-parent window with a transparent background lets the layout fill the screen
        // without the default dialog frame.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, so it closes only through dismiss(),
        // called by the close icon or a reply with ok 1.
        setCancelable(false);

        setupComponents();
        setupViewPager();
    }

    private void setupComponents() {
        ivClose = (ImageView) findViewById(R.id.view_temporary_mode_image_view_close);
        vTurbo = findViewById(R.id.view_temporary_mode_constraint_layout_turbo);
        tvTurbo = (TextView) findViewById(R.id.view_temporary_mode_text_view_turbo);
        vTurboLine = findViewById(R.id.view_temporary_mode_constraint_layout_turbo_line);
        vVentilation = findViewById(R.id.view_temporary_mode_constraint_layout_ventilation);
        tvVentilation = (TextView) findViewById(R.id.view_temporary_mode_text_view_ventilation);
        vVentilationLine = findViewById(R.id.view_temporary_mode_constraint_layout_ventilation_line);
        viewPager = (UltraViewPager) findViewById(R.id.view_temporary_mode_custom_view_pager);
        btnRun = (Button) findViewById(R.id.view_temporary_mode_button_run);

        ivClose.setOnClickListener(this);
        vTurbo.setOnClickListener(this);
        vVentilation.setOnClickListener(this);
        btnRun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through to the default and is ignored.
        switch (v.getId()) {
            case R.id.view_temporary_mode_image_view_close:
                dismiss();
                break;
            case R.id.view_temporary_mode_constraint_layout_turbo:
                tvTurbo.setTextColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_selected));
                vTurboLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_selected));
                tvVentilation.setTextColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_unselected));
                vVentilationLine.setBackgroundColor(Color.TRANSPARENT);
                selectedMode = "turbo";
                break;
            case R.id.view_temporary_mode_constraint_layout_ventilation:
                tvTurbo.setTextColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_unselected));
                vTurboLine.setBackgroundColor(Color.TRANSPARENT);
                tvVentilation.setTextColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_selected));
                vVentilationLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.view_temporary_mode_selected));
                selectedMode = "ventilation";
                break;
            case R.id.view_temporary_mode_button_run:
                modelEndpoint = DataManager.getEndpointFromLocal(activity);

                // Run does nothing, and shows no message, unless the stored endpoint has an id, a
                // mode and an option.
                if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpoint.getMode() != null && modelEndpoint.getOption() != null) {
                    // This spinner is closed in onResponse on the setMode path and on any JSON
                    // failure, and in onError when the request fails.
                    DialogManager.getInstance().showLoading(activity);

                    // Current mode and option are sent so the endpoint can return to them afterwards
                    Rollback rollback = new Rollback(modelEndpoint.getMode(), modelEndpoint.getOption());
                    ForSetMode forSetMode = new ForSetMode(modelEndpoint.getId(), selectedMode, selectedMinute, rollback);

                    RequestGenerator.setMode(activity, forSetMode, new CallbackVolley() {

                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(response);
                        }

                        @Override
                        public void onError(String response) {
                            // The error text is logged to Crashlytics, and the spinner is then
                            // replaced by an error alert. A null response is shown as an empty
                            // message.
                            Crashlytics.log(Log.WARN, TAG, String.valueOf(response));
                            DialogManager.getInstance().dismissLoading();

                            DialogManager.getInstance().showAlert(
                                    activity,
                                    activity.getResources().getString(R.string.popups_error),
                                    response != null ? response : "",
                                    "",
                                    activity.getResources().getString(R.string.buttons_ok),
                                    new CallbackAlert() {
                                        @Override
                                        public void onSuccessResponse(AlertDialog dialog, int index) {
                                            DialogManager.getInstance().dismissAlert(activity, dialog);
                                        }
                                    });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * responseType says how data is carried. For "string" it is JSON text that must be parsed
     * again, otherwise it is already an object. Only a reply whose url equals the base request
     * plus /api/endpoints/setMode closes the spinner or the dialog.
     */
    private void onResponse(JSONObject response) {
        JSONObject body = null;
        JSONObject data = null;
        try {
            body = response.getJSONObject("responseBody");
            String responseType = response.getString("responseType");

            if (responseType.equals("string")) {
                String s = body.getString("data");
                data = new JSONObject(s);

            } else {
                data = body.getJSONObject("data");
            }

            String baseUrl = body.getString("url");
            String logout = Constants.getBaseRequest() + "/api/endpoints/setMode";

            if (baseUrl.equals(logout)) {
                DialogManager.getInstance().dismissLoading();

                // ok equal to 1 closes this dialog, and any other value shows the message for the
                // returned code. A missing ok or code throws JSONException and ends in the catch.
                int ok = data.getInt("ok");
                if (ok == 1) {
                    dismiss();

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(body));
                    DialogManager.getInstance().dismissLoading();

                    DialogManager.getInstance().showAlert(
                            activity,
                            activity.getResources().getString(R.string.popups_error),
                            Constants.getApiError(activity, data.getInt("code")),
                            "",
                            activity.getResources().getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int index) {
                                    DialogManager.getInstance().dismissAlert(activity, dialog);
                                }
                            });
                    return;
                }
            }
        } catch (JSONException e) {
            // A malformed reply only closes the spinner, while the dialog stays open and no alert
            // is shown.
            DialogManager.getInstance().dismissLoading();
            return;
        }
    }

    /**
     * Pages are laid out horizontally, with 0.3 multi-screen and the scale transformer.
     * Registering this dialog as the page listener is what feeds selectedMinute.
     */
    private void setupViewPager() {
        adapter = new AdapterPagerTemporaryMode(activity);
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        viewPager.setAdapter(adapter);
        viewPager.setMultiScreen(0.3f);
        viewPager.setAutoMeasureHeight(true);
        viewPagerOrientation = UltraViewPager.Orientation.HORIZONTAL;

        viewPager.setPageTransformer(false, new UltraScaleTransformer());
        viewPager.setOnPageChangeListener(this);

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the adapter's static minute list, so the pager's pages and that list
        // must line up one to one.
        selectedMinute = AdapterPagerTemporaryMode.getAlMinutes().get(position);
    }
}
