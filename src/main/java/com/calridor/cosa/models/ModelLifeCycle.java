/*
 * Gathers shared activity lifecycle steps so any activity can call them from its own callbacks.
 * onResume registers the receiver kept by Base, unblocks touch and may lock portrait orientation.
 * onPause unregisters that receiver and dismisses the loading and searching dialogs. startActivity
 * blocks touch right after launching, and touch stays blocked until an onResume call lifts it.
 */
package com.calridor.cosa.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.utilities.UtilsTouch;

/**
 * Model that unifies the life cycle methods and whose implementation is not dependent
 * on the activity or fragment implementing them
 */
public class ModelLifeCycle {

    private final String TAG = ModelLifeCycle.class.getSimpleName();

    public SharedPreferences sharedPreferences;

    /**
     * Opens the private "NativeStorage" preferences and caches them in the public field, which
     * stays null until this runs.
     */
    public SharedPreferences getSharedPreferences(Context context){
        sharedPreferences = context.getSharedPreferences("NativeStorage",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public void onResume(Activity activity){
        Log.d(TAG,"onResume: "+activity.getLocalClassName());
        activity.registerReceiver(Base.getInstance(activity).receiver,
                Base.getInstance(activity).intentFilter);
        UtilsTouch.blockTouchEvents(activity,false);
        if(activity.getResources().getBoolean(R.bool.portrait_only)){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onPause(Activity activity){
        Log.d(TAG,"onPause: "+activity.getLocalClassName());
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this must follow a matching onResume.
        activity.unregisterReceiver(Base.getInstance(activity).receiver);
        DialogManager.getInstance().dismissLoading();
        DialogManager.getInstance().dismissSearching(false);
    }

    public void startActivity(Activity activity, Intent intent){
        activity.startActivity(intent);
        UtilsTouch.blockTouchEvents(activity,true);
    }

    public void startPreviousActivity(Activity activity){

    }
}
