/*
 * Lazily created singleton that shows and closes the app's dialogs: custom two-button alerts, a
 * loading spinner, a search dialog and the temporary-mode dialog. showAlert posts its work to the
 * main looper and records each alert it shows in a shared list. Showing the same title and message
 * again replaces the earlier alert, and dismissAlert takes an alert back out of the list. The
 * loading and search dialogs are each held in one field, and each is closed on timeout by a static
 * CountDownTimer that is created only when none is running. Button presses reach callers through
 * CallbackAlert as an index, 0 for cancel and 1 for action.
 */
package com.calridor.cosa.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.utilities.UtilsText;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DialogManager instance;
    private String TAG = DialogManager.class.getSimpleName();
    /**
     * Milliseconds waited by dismissSearching(), and by dismissSearching(Boolean) only when its
     * argument is true.
     */
    private static final int SEARCHING_DELAY = 1000;
    private AlertDialog.Builder alertBuilder;
    private DialogLoading dialogLoading;
    private DialogSearch dialogSearch;
    /**
     * Alerts shown by showAlert and not yet removed. The list is created on the first showAlert,
     * searched there for duplicates, and trimmed by dismissAlert.
     */
    private List<AlertDialog> alertDialogs;
    /**
     * Static, so the timeout outlives a single call. Null means no loading timeout is running, and
     * only then does showLoading start a new one.
     */
    private static CountDownTimer countDownTimer;
    private static CountDownTimer searchCountDownTimer;
    private DialogTemporaryMode dialogTemporaryMode;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }
    
    /**
     * Builds and shows the alert on the main thread, so callers may be on any thread. cancel must
     * not be null, since equals is called on it, and an empty cancel hides the negative button.
     * Pressing cancel reports index 0 and action reports index 1, together with the dialog. The
     * button handlers do not close the dialog, so the callback must, for example through
     * dismissAlert.
     */
    public void showAlert(final Activity activity, final String title, final String message, final String cancel, final String action, final CallbackAlert callbackAlert) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Any spinner is closed first so it does not remain over the alert.
                dismissLoading();

                // Checked inside the posted runnable because the activity may start finishing
                // before the post runs.
                if (!activity.isFinishing()) {
                    alertBuilder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.view_alert_dialog, null);
                    final TextView tvTitle = (TextView) dialogView.findViewById(R.id.view_alert_dialog_text_view_title);
                    TextView tvMessage = (TextView) dialogView.findViewById(R.id.view_alert_dialog_text_view_message);
                    final TextView tvCancel = (TextView) dialogView.findViewById(R.id.view_alert_dialog_text_view_negative);
                    final TextView tvAction = (TextView) dialogView.findViewById(R.id.view_alert_dialog_text_view_positive);
                    tvTitle.setText(title);
                    // The message goes through htmlToText, and the duplicate check below compares
                    // against that same converted text.
                    tvMessage.setText(UtilsText.htmlToText(message));

                    tvCancel.setVisibility(View.GONE);
                    if (!cancel.equals("")) {
                        tvCancel.setVisibility(View.VISIBLE);
                    }
                    tvCancel.setText(cancel);
                    tvAction.setText(action);
                    alertBuilder.setView(dialogView);

                    if (alertDialogs == null) {
                        alertDialogs = new ArrayList<AlertDialog>();
                    }

                    // Close any open alert showing the same title and message
                    List<AlertDialog> alertsToRemove = new ArrayList<AlertDialog>();
                    // An alert whose title or message view cannot be found is neither dismissed
                    // nor removed from the list.
                    for(AlertDialog a : alertDialogs){
                        TextView t = (TextView)a.findViewById(R.id.view_alert_dialog_text_view_title);
                        TextView m = (TextView)a.findViewById(R.id.view_alert_dialog_text_view_message);
                        if(t != null && m != null){
                            if(title.equals(t.getText().toString()) && UtilsText.htmlToText(message).equals(m.getText().toString())){
                                if (!activity.isFinishing()) {
                                    a.dismiss();
                                }
                                alertsToRemove.add(a);
                            }
                        }
                    }

                    // Removal happens in a second loop because removing from alertDialogs inside
                    // the for-each above would throw ConcurrentModificationException.
                    for(AlertDialog a : alertsToRemove){
                        alertDialogs.remove(a);
                    }

                    final AlertDialog alertDialog = alertBuilder.create();

                    // The no-title feature is requested before show(). After show() the decor view
                    // exists, so its background can be made transparent and only the custom layout
                    // is visible.
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.show();
                    alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                    // Outside taps are ignored, so the dialog is meant to close through a button
                    // callback.
                    alertDialog.setCanceledOnTouchOutside(false);
                    
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callbackAlert.onSuccessResponse(alertDialog, 0);
                        }
                    });
                    
                    tvAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callbackAlert.onSuccessResponse(alertDialog, 1);
                        }
                    });
                    
                    // Added after any duplicate was taken out, so a later showAlert with the same
                    // title and message finds and closes this one.
                    alertDialogs.add(alertDialog);
                }
            }
        });
    }

    /**
     * Closes the dialog only while the activity is not finishing, but removes it from the list in
     * both cases. showAlert must have run at least once, because alertDialogs is created there.
     */
    public void dismissAlert(Activity activity, AlertDialog alertDialog){
        if (!activity.isFinishing()) {
            alertDialog.dismiss();
        }

        alertDialogs.remove(alertDialog);
    }

    /**
     * Offers to turn Wi-Fi on. Index 1 enables it through Base's wifiManager, and either button
     * then closes the alert.
     */
    public void showAlertWifi(final Activity activity) {
    	dismissLoading();

    	if (!activity.isFinishing()) {
            getInstance().showAlert(
                    activity,
                    activity.getResources().getString(R.string.alerts_no_wifi_connection_title),
                    activity.getResources().getString(R.string.alerts_no_wifi_connection_text),
                    activity.getResources().getString(R.string.buttons_cancel),
                    activity.getResources().getString(R.string.buttons_enable),
                    new CallbackAlert() {

				@Override
				public void onSuccessResponse(final AlertDialog dialog, int index) {
					if (index == 1) {
						Base.getInstance(activity).wifiManager.setWifiEnabled(true);
						}
                    getInstance().dismissAlert(activity, dialog);
					}

			});
        }
    }

	/**
	 * One-button info alert whose text is the API error for code 801. The empty cancel label hides
	 * the second button.
	 */
	public void showAlertNetwork(final Activity activity) {
        dismissLoading();

        if (!activity.isFinishing()) {
            DialogManager.getInstance().showAlert(
                    activity,
                    activity.getResources().getString(R.string.popups_info),
                    Constants.getApiError(activity, 801),
                    "",
                    activity.getResources().getString(R.string.buttons_ok),
                    new CallbackAlert() {

                        @Override
                        public void onSuccessResponse(AlertDialog dialog, int index) {
                            DialogManager.getInstance().dismissAlert(activity, dialog);

                        }
                    });
        }
	}
	
	//Loading
	
	public void showLoading(Activity activity){
        // Replaces any current spinner and arms a 30 s timeout (30000 ms, ticking every 1000 ms)
        // that closes it. The timer is static, so if one is already running no new one starts
        // and the running one's length applies.
        dismissLoading();

        if (!activity.isFinishing()) {
            dialogLoading = new DialogLoading(activity);
            dialogLoading.show();
            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(30000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d(TAG, "Loading countDownTimer: " + String.valueOf(millisUntilFinished / 1000));
                        // If the spinner was closed early, the timer stops itself on the next tick
                        // and clears the field, so the next showLoading can arm a fresh timer.
                        if (dialogLoading == null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }

                    // Reached only when the 30 s run out before a tick saw a null dialogLoading,
                    // and closing the spinner here is what makes the timeout.
                    public void onFinish() {
                        dismissLoading();

                        countDownTimer = null;
                        Log.d(TAG, "Timeout!");
                    }
                }.start();
            }
        }
     }
	
	/**
	 * Same spinner as showLoading, but this method arms no timeout of its own.
	 */
	public void showLoadingInfinitive(Activity activity){
        dismissLoading();

        if (!activity.isFinishing()) {
            dialogLoading = new DialogLoading(activity);
            dialogLoading.show();
        }
     }
	
	/**
	 * The field is reset only when the spinner was showing. The timers' null checks on each tick
	 * rely on that reset.
	 */
	public void dismissLoading(){
        if(dialogLoading != null && dialogLoading.isShowing()){
        	dialogLoading.dismiss();
            dialogLoading = null;
        }
     }

     /**
      * Creates a new DialogTemporaryMode on every call and shows it unless the activity is
      * finishing.
      */
     public void showTemporaryMode(final Activity activity){
         dialogTemporaryMode = new DialogTemporaryMode(activity);

         if (!activity.isFinishing()) {
             dialogTemporaryMode.show();
         }
     }
    
    /**
     * Uses a 20 s timeout whose expiry calls dismissSearching, which waits another 1000 ms. The
     * search dialog therefore closes about 21 s after it appears. This uses its own static timer,
     * separate from showLoading.
     */
    public void showSearching(final Activity activity, String value){
        if (!activity.isFinishing()) {
            // An open search dialog is replaced rather than stacked.
            if (dialogSearch != null && dialogSearch.isShowing()) {
                dialogSearch.dismiss();
            }
            dialogSearch = new DialogSearch(activity, value);
            dialogSearch.show();
            if (searchCountDownTimer == null) {
                searchCountDownTimer = new CountDownTimer(20000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d(TAG, "Searching countDownTimer: " + String.valueOf(millisUntilFinished / 1000));
                        // Stops early once the search dialog has been closed and cleared, for
                        // example by dismissSearching.
                        if (dialogSearch == null) {
                            searchCountDownTimer.cancel();
                            searchCountDownTimer = null;
                        }
                    }

                    public void onFinish() {
                        DialogManager.getInstance().dismissSearching();

                        searchCountDownTimer = null;
                        Log.d(TAG, "Timeout!");
                    }
                }.start();
            }
        }
     }
    
    /**
     * Closes the search dialog after SEARCHING_DELAY ms when delay is true, or on the next pass of
     * the looper when it is false. delay must not be null, since it is unboxed. new Handler()
     * binds to the calling thread's looper, so the caller's thread must have one.
     */
    public void dismissSearching(Boolean delay){
    	int delayMillis = 0;
    	if(delay){
    		delayMillis = SEARCHING_DELAY;
    	}
    	new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(dialogSearch != null && dialogSearch.isShowing()){
					dialogSearch.dismiss();
		        	dialogSearch = null;
		        }
			}
		}, delayMillis);
     }

     /**
      * Always waits SEARCHING_DELAY (1000 ms) before closing the search dialog. The search timer's
      * onFinish uses this form.
      */
     public void dismissSearching(){
         new Handler().postDelayed(new Runnable() {

             @Override
             public void run() {
                 if(dialogSearch != null && dialogSearch.isShowing()){
                     dialogSearch.dismiss();
                     dialogSearch = null;
                 }
             }
         }, SEARCHING_DELAY);
     }

    public void showBottomBar(){

    }
}
