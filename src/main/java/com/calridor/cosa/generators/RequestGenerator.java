/*
 * Turns app actions into HTTP calls by handing each one to RequestManager.Request with a method,
 * an expected response type, a full URL and a body string. Most methods serialize a request model
 * with one shared Gson instance and POST it to a path under Constants.getBaseRequest(), asking for
 * a JSON object back. A few send GET with an empty body, and scan and configure use a fixed host
 * and ask for a string response. Results reach the caller only through the CallbackVolley
 * argument. The class holds no state beyond the Gson instance, and no method depends on another
 * having run first.
 */
package com.calridor.cosa.generators;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridor.cosa.Constants;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.requestModels.ForAcceptInvitation;
import com.calridor.cosa.models.requestModels.ForAddUser;
import com.calridor.cosa.models.requestModels.ForConfigure;
import com.calridor.cosa.models.requestModels.ForCreateEndpoint;
import com.calridor.cosa.models.requestModels.ForCreateEndpointClient;
import com.calridor.cosa.models.requestModels.ForDeleteAllNotifications;
import com.calridor.cosa.models.requestModels.ForDeleteEndpointClient;
import com.calridor.cosa.models.requestModels.ForDeleteNotification;
import com.calridor.cosa.models.requestModels.ForGetBrandsFromApi;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForGetForecast;
import com.calridor.cosa.models.requestModels.ForGetInvitations;
import com.calridor.cosa.models.requestModels.ForGetRemotes;
import com.calridor.cosa.models.requestModels.ForGetReports;
import com.calridor.cosa.models.requestModels.ForGetReportsAnalyzed;
import com.calridor.cosa.models.requestModels.ForGetTelemetries;
import com.calridor.cosa.models.requestModels.ForGetUserClient;
import com.calridor.cosa.models.requestModels.ForGetUsers;
import com.calridor.cosa.models.requestModels.ForLogin;
import com.calridor.cosa.models.requestModels.ForNewPassword;
import com.calridor.cosa.models.requestModels.ForRegister;
import com.calridor.cosa.models.requestModels.ForRemoveDevice;
import com.calridor.cosa.models.requestModels.ForRemoveEndpoint;
import com.calridor.cosa.models.requestModels.ForRemoveInvitation;
import com.calridor.cosa.models.requestModels.ForRemoveUser;
import com.calridor.cosa.models.requestModels.ForResetPassword;
import com.calridor.cosa.models.requestModels.ForSaveSettings;
import com.calridor.cosa.models.requestModels.ForSendIRCommand;
import com.calridor.cosa.models.requestModels.ForSendRemote;
import com.calridor.cosa.models.requestModels.ForSetAcSettings;
import com.calridor.cosa.models.requestModels.ForSetAutoControl;
import com.calridor.cosa.models.requestModels.ForSetCombiSettings;
import com.calridor.cosa.models.requestModels.ForSetDetails;
import com.calridor.cosa.models.requestModels.ForSetDeviceSettings;
import com.calridor.cosa.models.requestModels.ForSetInfo;
import com.calridor.cosa.models.requestModels.ForSetLanguage;
import com.calridor.cosa.models.requestModels.ForSetMode;
import com.calridor.cosa.models.requestModels.ForSetOperationMode;
import com.calridor.cosa.models.requestModels.ForSetOption;
import com.calridor.cosa.models.requestModels.ForSetSchedule;
import com.calridor.cosa.models.requestModels.ForSetTargetTemperatures;
import com.calridor.cosa.models.requestModels.ForUpdateEndpointClient;
import com.calridor.cosa.models.requestModels.ForUpdateEndpointClientStatus;

/**
 * Only static methods, each returning void, so a caller can learn the outcome of a request only
 * through the callback it passes in. When that callback is null, as in two methods below, the
 * caller gets nothing back.
 */
public class RequestGenerator {
    /**
     * Built once with default GsonBuilder settings and shared by every serializing method; Gson is
     * thread-safe, so one instance serves all calls. With the defaults, null fields are left out
     * of the JSON and field names are written exactly as declared in each model, which is why
     * saveSettings rewrites some keys by hand.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * The body is whatever Gson produces from ForGetUserClient's fields, so renaming a field in
     * that model changes the key sent to the userClients getByUuid path.
     */
    public static void getUserClientByUuid(Activity activity, ForGetUserClient forGetUserClient, CallbackVolley callbackVolley){

        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
        Constants.getBaseRequest() + "/api/userClients/getByUuid", gson.toJson(forGetUserClient), callbackVolley);
    }

    /**
     * The path keeps its trailing slash, and RequestManager receives the concatenated string as
     * is, so adding or removing a slash here changes the exact URL requested; login, register and
     * resetPassword follow the same form.
     */
    public static void getEndpoint(Activity activity, ForGetEndpoint forGetEndpoint, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getEndpoint/",gson.toJson(forGetEndpoint), callbackVolley);
    }

    /**
     * Create, update, updateStatus and delete under the endpointClients prefix all follow one
     * pattern: POST, JSON object response, Gson body. They differ only in path and model type.
     */
    public static void createEndpointClient(Activity activity, ForCreateEndpointClient forCreateEndpointClient, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpointClients/create",gson.toJson(forCreateEndpointClient), callbackVolley);
    }

    /**
     * Uses ForUpdateEndpointClient, not the create model, so only the fields declared on this
     * model can reach the update path.
     */
    public static void updateEndpointClient(Activity activity, ForUpdateEndpointClient forUpdateEndpointClient, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpointClients/update",gson.toJson(forUpdateEndpointClient), callbackVolley);
    }

    /**
     * Posts ForSetDetails to the endpoints setDetails path; the server reply reaches the caller
     * only through callbackVolley.
     */
    public static void setDetails(Activity activity, ForSetDetails forSetDetails, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setDetails",gson.toJson(forSetDetails), callbackVolley);
    }

    /**
     * Compare removeDevice further down, which posts a different model to a different path under
     * the same endpoints prefix; the two are not interchangeable.
     */
    public static void removeEndpoint(Activity activity, ForRemoveEndpoint forRemoveEndpoint, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/removeEndpoint",gson.toJson(forRemoveEndpoint), callbackVolley);
    }

    /**
     * Deletion goes through POST, not an HTTP DELETE; the action is named only by the path, and
     * the body identifies the target.
     */
    public static void deleteEndpointClient(Activity activity, ForDeleteEndpointClient forDeleteEndpointClient, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpointClients/delete",gson.toJson(forDeleteEndpointClient), callbackVolley);
    }

    /**
     * Credentials travel in the JSON body of a POST, not in the URL, so they do not appear in the
     * request line. Any null field in ForLogin is left out of the JSON rather than sent as null.
     */
    public static void login(Activity activity, ForLogin forLogin, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/login/",gson.toJson(forLogin), callbackVolley);
    }

    /**
     * The server path is removeNotification, although the method is called deleteNotification;
     * trace it to a server route by the path string, not by the method name.
     */
    public static void deleteNotification(Activity activity, ForDeleteNotification forDeleteNotification, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/removeNotification",gson.toJson(forDeleteNotification), callbackVolley);
    }

    /**
     * Sends ForAcceptInvitation to a path under the users prefix, while the invitation listing and
     * removal calls below use the endpoints prefix.
     */
    public static void acceptInvitation(Activity activity, ForAcceptInvitation forAcceptInvitation, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/acceptInvitation",gson.toJson(forAcceptInvitation), callbackVolley);
    }

    /**
     * Takes its own model, ForDeleteAllNotifications, so the request still has a JSON body even
     * though it targets every notification rather than one.
     */
    public static void deleteAllNotifications(Activity activity, ForDeleteAllNotifications forDeleteAllNotifications, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/deleteAllNotifications",gson.toJson(forDeleteAllNotifications), callbackVolley);
    }

    /**
     * Serializes first and then edits the JSON text before sending, because Java field names
     * cannot contain hyphens while the keys sent to updateSettings must be hyphenated.
     */
    public static void saveSettings(Activity activity, ForSaveSettings forSaveSettings, CallbackVolley callbackVolley){
        String forFormatting = gson.toJson(forSaveSettings);

        // Each replace works on the whole JSON string and matches the text anywhere in it, values
        // included. For example, a pair serialized as "alarmsPush":false becomes
        // "alarms-push":false. None of the six targets is part of another, so the order of the
        // chain does not change the result.
        String forFixedFormatting = forFormatting.replace("invitationsEmail", "invitations-email")
                .replace("invitationsPush", "invitations-push")
                .replace("alarmsEmail", "alarms-email")
                .replace("alarmsPush", "alarms-push")
                .replace("profileUpdatesEmail", "profileUpdates-email")
                .replace("profileUpdatesPush", "profileUpdates-push");


        // The body is the rewritten string, not forFormatting; passing the raw Gson output here
        // would send camel-case keys instead.
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/updateSettings",forFixedFormatting, callbackVolley);
    }

    /**
     * Takes no model and passes an empty string as the body, since GET carries its data in the URL
     * and this URL has no query part.
     */
    public static void getNotifications(Activity activity, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/getNotifications","", callbackVolley);
    }

    /**
     * Sent to the setPassword path, while resetPassword below uses its own model and a path with a
     * trailing slash; the two are separate calls.
     */
    public static void saveNewPassword(Activity activity, ForNewPassword forNewPassword, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/setPassword",gson.toJson(forNewPassword), callbackVolley);
    }

    /**
     * The method is named register but the path is createUser, with a trailing slash kept in the
     * URL string.
     */
    public static void register(Activity activity, ForRegister forRegister, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/createUser/",gson.toJson(forRegister), callbackVolley);
    }

    /**
     * Posts ForResetPassword; the trailing slash is part of the URL and must be kept as is.
     */
    public static void resetPassword(Activity activity, ForResetPassword forResetPassword, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/resetPassword/",gson.toJson(forResetPassword), callbackVolley);
    }

    /**
     * This overload passes null as the callback, so the caller receives neither the response nor
     * any error; use the three-argument overload when the outcome matters.
     */
    public static void setTargetTemperatures(Activity activity, ForSetTargetTemperatures forSetTargetTemperatures){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setTargetTemperatures",gson.toJson(forSetTargetTemperatures), null);
    }

    /**
     * Same path and body as the two-argument overload; only the callback differs, so a change to
     * one URL has to be made to both.
     */
    public static void setTargetTemperatures(Activity activity, ForSetTargetTemperatures forSetTargetTemperatures, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setTargetTemperatures",gson.toJson(forSetTargetTemperatures), callbackVolley);
    }

    /**
     * Posts ForSetInfo to the users setInfo path and returns the reply through callbackVolley.
     */
    public static void setInfo(Activity activity, ForSetInfo forSetInfo, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/setInfo",gson.toJson(forSetInfo), callbackVolley);
    }

    /**
     * Has no callback parameter and passes null, so the caller cannot tell whether the language
     * change reached the server.
     */
    public static void setLanguage(Activity activity, ForSetLanguage forSetLanguage){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/users/setLanguage",gson.toJson(forSetLanguage), null);
    }

    /**
     * Listing users is a POST because the target is given in the ForGetUsers body, not in the URL.
     */
    public static void getUsers(Activity activity, ForGetUsers forGetUsers, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getUsers",gson.toJson(forGetUsers), callbackVolley);
    }

    /**
     * Same pattern as getUsers; the ForGetInvitations body selects what is listed.
     */
    public static void getInvitations(Activity activity, ForGetInvitations forGetInvitations, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getInvitations",gson.toJson(forGetInvitations), callbackVolley);
    }

    /**
     * Pairs with addUser further down: both post under the endpoints prefix, each with its own
     * model type.
     */
    public static void removeUser(Activity activity, ForRemoveUser forRemoveUser, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/removeUser",gson.toJson(forRemoveUser), callbackVolley);
    }

    /**
     * Removes an invitation by POSTing ForRemoveInvitation; the reply comes back through
     * callbackVolley.
     */
    public static void removeInvitation(Activity activity, ForRemoveInvitation forRemoveInvitation, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/removeInvitation",gson.toJson(forRemoveInvitation), callbackVolley);
    }

    /**
     * Separate from updateEndpointClient, with its own model and path, so a status change does not
     * need the full update body.
     */
    public static void updateEndpointClientStatus(Activity activity, ForUpdateEndpointClientStatus forUpdateEndpointClientStatus, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpointClients/updateStatus",gson.toJson(forUpdateEndpointClientStatus), callbackVolley);
    }

    /**
     * Posts ForSetAutoControl to setAutoControl; like every other endpoints call here, the
     * response type is JSON object.
     */
    public static void setAutoControl(Activity activity, ForSetAutoControl forSetAutoControl, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setAutoControl",gson.toJson(forSetAutoControl), callbackVolley);
    }

    /**
     * setCombiSettings and setAcSettings post to separate paths with separate models; choose the
     * call that matches the device's settings model.
     */
    public static void setCombiSettings(Activity activity, ForSetCombiSettings forSetCombiSettings, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setCombiSettings",gson.toJson(forSetCombiSettings), callbackVolley);
    }

    /**
     * Posts ForSetAcSettings, serialized with default Gson so that null fields are left out of the
     * body.
     */
    public static void setAcSettings(Activity activity, ForSetAcSettings forSetAcSettings, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setAcSettings",gson.toJson(forSetAcSettings), callbackVolley);
    }

    /**
     * Creates through the endpoints prefix, unlike createEndpointClient, which uses the
     * endpointClients prefix and a different model.
     */
    public static void createEndpoint(Activity activity, ForCreateEndpoint forCreateEndpoint, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/createEndpoint",gson.toJson(forCreateEndpoint), callbackVolley);
    }

    /**
     * Posts ForRemoveDevice to a path distinct from removeEndpoint; the server decides the scope
     * from the path.
     */
    public static void removeDevice(Activity activity, ForRemoveDevice forRemoveDevice, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/removeDevice",gson.toJson(forRemoveDevice), callbackVolley);
    }

    /**
     * Sends ForSetDeviceSettings to setDeviceSettings; the reply arrives through callbackVolley.
     */
    public static void setDeviceSettings(Activity activity, ForSetDeviceSettings forSetDeviceSettings, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setDeviceSettings",gson.toJson(forSetDeviceSettings), callbackVolley);
    }

    /**
     * Posts ForSetOption to setOption under the endpoints prefix.
     */
    public static void setOption(Activity activity, ForSetOption forSetOption, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setOption",gson.toJson(forSetOption), callbackVolley);
    }

    /**
     * setMode and setOperationMode use different models and paths, so each value has to go through
     * its own call.
     */
    public static void setMode(Activity activity, ForSetMode forSetMode, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setMode",gson.toJson(forSetMode), callbackVolley);
    }

    /**
     * Posts ForSetOperationMode; the same pattern applies: POST, JSON object response, Gson body.
     */
    public static void setOperationMode(Activity activity, ForSetOperationMode forSetOperationMode, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setOperationMode",gson.toJson(forSetOperationMode), callbackVolley);
    }

    /**
     * Ignores Constants.getBaseRequest() and calls a fixed host, asking for a STRING response
     * instead of JSONOBJECT. The callback therefore gets the string form of the reply, and the GET
     * body is empty.
     */
    public static void scan(Activity activity, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.STRING),
                "https://thermostat.example/scan", "", callbackVolley);
    }

    /**
     * Builds its URL from the model instead of serializing it, so forConfigure never becomes a
     * JSON body.
     */
    public static void configure(Activity activity, ForConfigure forConfigure, CallbackVolley callbackVolley){
        // The returned string is appended to the host with no separator, so it must supply its own
        // leading path and any query part.
        String url = Constants.REQUESTS_CONFIGURE(forConfigure);

        // Uses the same fixed host and STRING response type as scan; the body is empty because the
        // URL carries everything.
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.STRING),
                "https://thermostat.example" + url, "", callbackVolley);
    }

    /**
     * Posts ForAddUser to the endpoints addUser path; it is the counterpart of removeUser above.
     */
    public static void addUser(Activity activity, ForAddUser forAddUser, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/addUser",gson.toJson(forAddUser), callbackVolley);
    }

    /**
     * A GET with no model and an empty body, so nothing from the caller is sent beyond what
     * RequestManager adds itself.
     */
    public static void getCampaignVoucher(Activity activity, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/campaigns/getCampaignVoucher","", callbackVolley);
    }

    /**
     * Sends the whole ForSetSchedule as one JSON body to setSchedule.
     */
    public static void setSchedule(Activity activity, ForSetSchedule forSetSchedule, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/setSchedule",gson.toJson(forSetSchedule), callbackVolley);
    }

    /**
     * Uses the places prefix rather than endpoints or users, with a POST whose body is
     * ForGetForecast.
     */
    public static void getForecast(Activity activity, ForGetForecast forGetForecast, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/places/getForecast",gson.toJson(forGetForecast), callbackVolley);
    }

    /**
     * A GET with an empty body to getBrands; compare getBrandsFromApi, which has its own path.
     */
    public static void getBrands(Activity activity, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/brands/getBrands","", callbackVolley);
    }

    /**
     * This overload sends a GET with no body to the same path that the next overload POSTs to; the
     * only thing that differs is which argument list the caller uses.
     */
    public static void getBrandsFromApi(Activity activity, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.GET,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/brands/getBrandsFromApi","", callbackVolley);
    }

    /**
     * POST form of getBrandsFromApi: the same URL as the GET overload, but with
     * ForGetBrandsFromApi serialized as the body.
     */
    public static void getBrandsFromApi(Activity activity, ForGetBrandsFromApi forGetBrandsFromApi, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/brands/getBrandsFromApi",gson.toJson(forGetBrandsFromApi), callbackVolley);
    }

    /**
     * getRemotes and getRemotesFromApi both take ForGetRemotes and differ only by path, so one
     * model instance can be sent to either.
     */
    public static void getRemotes(Activity activity, ForGetRemotes forGetRemotes, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/remotes/getRemotes",gson.toJson(forGetRemotes), callbackVolley);
    }

    /**
     * Posts the same model type as getRemotes to the getRemotesFromApi path.
     */
    public static void getRemotesFromApi(Activity activity, ForGetRemotes forGetRemotesFromApi, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/remotes/getRemotesFromApi",gson.toJson(forGetRemotesFromApi), callbackVolley);
    }

    /**
     * sendRemote and sendApiRemote share ForSendRemote and differ only in path; the choice of
     * method decides which server route handles the model.
     */
    public static void sendRemote(Activity activity, ForSendRemote forSendRemote, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/sendRemote",gson.toJson(forSendRemote), callbackVolley);
    }

    /**
     * Same body as sendRemote, posted to sendApiRemote instead.
     */
    public static void sendApiRemote(Activity activity, ForSendRemote forSendRemote, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/sendApiRemote",gson.toJson(forSendRemote), callbackVolley);
    }

    /**
     * Posts ForSendIRCommand to sendIRCommand, with its own model rather than ForSendRemote.
     */
    public static void sendIRCommand(Activity activity, ForSendIRCommand forSendIRCommand, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/sendIRCommand",gson.toJson(forSendIRCommand), callbackVolley);
    }

    /**
     * The three report and telemetry calls below all POST their own model under the endpoints
     * prefix and expect a JSON object.
     */
    public static void getReports(Activity activity, ForGetReports forGetReports, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getReports",gson.toJson(forGetReports), callbackVolley);
    }

    /**
     * Posts ForGetTelemetries; what it selects is decided by the model's serialized fields.
     */
    public static void getTelemetries(Activity activity, ForGetTelemetries forGetTelemetries, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getTelemetries",gson.toJson(forGetTelemetries), callbackVolley);
    }

    /**
     * Sent to a separate getReportsAnalyzed path with its own model type, ForGetReportsAnalyzed,
     * not ForGetReports.
     */
    public static void getReportsAnalyzed(Activity activity, ForGetReportsAnalyzed forGetReportsAnalyzed, CallbackVolley callbackVolley){
        RequestManager.Request(activity, Constants.Method.POST,
                Constants.getResponseType(Constants.ResponseType.JSONOBJECT),
                Constants.getBaseRequest() + "/api/endpoints/getReportsAnalyzed",gson.toJson(forGetReportsAnalyzed), callbackVolley);
    }
}
