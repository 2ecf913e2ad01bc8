/*
 * Stores app models as JSON strings in SharedPreferences, one key per model: "ModelEndpoints",
 * "ModelEndpoint", "EndpointClients", "ModelUserClient", "ModelPlace" and "CampaignVoucher". Every
 * method gets the preferences from a new ModelLifeCycle and converts with the Gson instance held
 * by Base for the given activity. When the key is absent, readers fall back to a new empty model
 * or an empty list, so callers get a non-null value in that case. Savers overwrite the whole value
 * under the same key that a reader uses.
 */
package com.calridor.cosa.managers;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.models.ModelCampaign;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelPlace;
import com.calridor.cosa.models.ModelUserClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DataManager {
    static Gson gson = new GsonBuilder().create();

    /**
     * Returns an empty list when nothing is stored under "ModelEndpoints"; otherwise the whole
     * stored array is decoded into a new list on each call.
     */
    public static ArrayList<ModelEndpoints> getEndpointsFromLocal(Activity activity) {
        ArrayList<ModelEndpoints> alEndpoints = new ArrayList<>();
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String endpointsJSON = sharedPreferences.getString("ModelEndpoints", "");
        if (!endpointsJSON.equals("")) {
            // The anonymous TypeToken subclass keeps the generic element type at runtime; with a
            // plain ArrayList class, Gson would fill the list with generic maps instead of
            // ModelEndpoints objects.
            Type listType = new TypeToken<ArrayList<ModelEndpoints>>() {}.getType();
            alEndpoints = Base.getInstance(activity).gson.fromJson(endpointsJSON, listType);
        }
        return alEndpoints;
    }

    /**
     * An absent key gives getString's empty default, and the switch turns that into a new
     * ModelEndpoint instead of passing it to Gson.
     */
    public static ModelEndpoint getEndpointFromLocal(Activity activity) {
        ModelEndpoint modelEndpoint;
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String endpointJSON = sharedPreferences.getString("ModelEndpoint", "");
        switch (endpointJSON) {
            case "":
                modelEndpoint = new ModelEndpoint();
                break;
            default:
                modelEndpoint = Base.getInstance(activity).gson.fromJson(endpointJSON, ModelEndpoint.class);
                break;
        }
        return modelEndpoint;
    }

    /**
     * Client entries are kept as string-to-string maps, so every value comes back as a string; the
     * TypeToken keeps HashMap as the element type.
     */
    public static ArrayList<HashMap<String, String>> getEndpointClientsFromLocal(Activity activity) {
        ArrayList<HashMap<String, String>> alEndpointClientsMap = new ArrayList<>();
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String endpointClientsJSON = sharedPreferences.getString("EndpointClients", "");
        if (!endpointClientsJSON.equals("")) {
            Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
            alEndpointClientsMap = Base.getInstance(activity).gson.fromJson(endpointClientsJSON, listType);
        }
        return alEndpointClientsMap;
    }

    /**
     * Serializes the full list and replaces any previous value under "EndpointClients"; apply()
     * writes to disk in the background and reports no failure to the caller.
     */
    public static void saveEndpointClientsToLocal(Activity activity, ArrayList<HashMap<String, String>> alEndpointClientsMap) {
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences.Editor editor = modelLifeCycle.getSharedPreferences(activity).edit();
        String endpointCLientsJSON = Base.getInstance(activity).gson.toJson(alEndpointClientsMap);
        editor.putString("EndpointClients", endpointCLientsJSON);
        editor.apply();
    }

    /**
     * Same fallback as the endpoint reader: a fresh user client is returned when "ModelUserClient"
     * has never been saved.
     */
    public static ModelUserClient getUserClientFromLocal(Activity activity) {
        ModelUserClient modelUserClient;
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String userClientJSON = sharedPreferences.getString("ModelUserClient", "");
        switch (userClientJSON) {
            case "":
                modelUserClient = new ModelUserClient();
                break;
            default:
                modelUserClient = Base.getInstance(activity).gson.fromJson(userClientJSON, ModelUserClient.class);
                break;
        }
        return modelUserClient;
    }

    /**
     * Returns a new ModelPlace when "ModelPlace" is empty or absent; otherwise it returns the
     * object decoded from the stored JSON.
     */
    public static ModelPlace getPlaceFromLocal(Activity activity) {
        ModelPlace modelPlace;
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String placeJSON = sharedPreferences.getString("ModelPlace", "");
        switch (placeJSON) {
            case "":
                modelPlace = new ModelPlace();
                break;
            default:
                modelPlace = Base.getInstance(activity).gson.fromJson(placeJSON, ModelPlace.class);
                break;
        }
        return modelPlace;
    }

    /**
     * Campaign data lives under the "CampaignVoucher" key, the same key that saveCampaignToLocal
     * writes, so the two must change together.
     */
    public static ModelCampaign getCampaignFromLocal(Activity activity) {
        ModelCampaign modelCampaign;
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences sharedPreferences = modelLifeCycle.getSharedPreferences(activity);
        String userClientJSON = sharedPreferences.getString("CampaignVoucher", "");
        switch (userClientJSON) {
            case "":
                modelCampaign = new ModelCampaign();
                break;
            default:
                modelCampaign = Base.getInstance(activity).gson.fromJson(userClientJSON, ModelCampaign.class);
                break;
        }
        return modelCampaign;
    }

    /**
     * Overwrites the stored user client; later getUserClientFromLocal calls rebuild it from this
     * string.
     */
    public static void saveUserClientToLocal(Activity activity, ModelUserClient modelUserClient) {
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences.Editor editor = modelLifeCycle.getSharedPreferences(activity).edit();
        String userClientJSON = Base.getInstance(activity).gson.toJson(modelUserClient);
        editor.putString("ModelUserClient", userClientJSON);
        editor.apply();
    }

    /**
     * Writes the list that getEndpointsFromLocal reads; an empty list is stored as "[]", which
     * that reader decodes back to an empty list.
     */
    public static void saveEndpointsToLocal(Activity activity, ArrayList<ModelEndpoints> alModelEndpoints) {
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences.Editor editor = modelLifeCycle.getSharedPreferences(activity).edit();
        String endpointsJSON = Base.getInstance(activity).gson.toJson(alModelEndpoints);
        editor.putString("ModelEndpoints", endpointsJSON);
        editor.apply();
    }

    public static void saveEndpointToLocal(Activity activity, ModelEndpoint modelEndpoint) {
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences.Editor editor = modelLifeCycle.getSharedPreferences(activity).edit();
        String endpointJSON = Base.getInstance(activity).gson.toJson(modelEndpoint);
        editor.putString("ModelEndpoint", endpointJSON);
        editor.apply();
    }

    /**
     * Uses apply(), so the campaign may not yet be on disk when this method returns.
     */
    public static void saveCampaignToLocal(Activity activity, ModelCampaign modelCampaign) {
        ModelLifeCycle modelLifeCycle = new ModelLifeCycle();
        SharedPreferences.Editor editor = modelLifeCycle.getSharedPreferences(activity).edit();
        String campaignJSON = Base.getInstance(activity).gson.toJson(modelCampaign);
        editor.putString("CampaignVoucher", campaignJSON);
        editor.apply();
    }
}
