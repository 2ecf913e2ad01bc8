/*
 * Derives warning conditions for the endpoint saved on the device. Each check reloads that
 * endpoint through DataManager.getEndpointFromLocal, stores it in a shared field, and tests either
 * its device connection or its operation mode and combi state. Because each call overwrites the
 * field, the two checks can run in any order and neither depends on the other.
 */
package com.calridor.cosa.models;

import android.app.Activity;

import com.calridor.cosa.Constants;
import com.calridor.cosa.managers.DataManager;

public class ModelWarning {

    private final String TAG = ModelWarning.class.getSimpleName();

    /**
     * Overwritten on every check, so it reflects only the most recent call.
     */
    private ModelEndpoint modelEndpoint;

    /**
     * The device has no known connection state or has lost its Wi-Fi connection
     */
    public Boolean hasWifiProblem(Activity activity){
        modelEndpoint = DataManager.getEndpointFromLocal(activity);
        // True only when the endpoint and device exist and isConnected is null or false; a missing
        // endpoint or device gives false. The single | evaluates both sides, but the outcome
        // matches ||.
        return modelEndpoint!=null&&
                modelEndpoint.getModelDevice()!=null&&
                (modelEndpoint.getModelDevice().getIsConnected()==null|
                (modelEndpoint.getModelDevice().getIsConnected()!=null&&
                        !modelEndpoint.getModelDevice().getIsConnected()));
    }

    /**
     * The endpoint is heating but the combi has lost the connection or has never
     * been paired
     */
    public Boolean needsPair(Activity activity){
        modelEndpoint = DataManager.getEndpointFromLocal(activity);
        // Both ternary branches require operationMode "heating". A null combiState gives true, and
        // so does a combiState equal to the CONNECTION_LOST or UNKNOWN value; any other state, any
        // other mode or no endpoint gives false. For example, "heating" with combiState null
        // returns true at the first branch.
        return modelEndpoint!=null&&
                modelEndpoint.getOperationMode()!=null&&
                modelEndpoint.getOperationMode().equals("heating")&&
                (modelEndpoint.getCombiState()==null|
                        (modelEndpoint.getCombiState()!=null&&
                                modelEndpoint.getCombiState().equals(Constants.getCombiState(Constants.CombiState.CONNECTION_LOST))))?
                true : modelEndpoint!=null&&
                modelEndpoint.getOperationMode()!=null&&
                modelEndpoint.getOperationMode().equals("heating")&&
                (modelEndpoint.getCombiState()==null|
                        (modelEndpoint.getCombiState()!=null&&
                                modelEndpoint.getCombiState().equals(Constants.getCombiState(Constants.CombiState.UNKNOWN))))?
                true : false;


    }
}
