/*
 * Gathers the app's shared constants and the small lookups that turn its enums into the lowercase
 * strings the rest of the code sends or stores. Request paths are relative and are meant to follow
 * getBaseRequest(), which picks a host from the mutable COSA_ENVIRONMENT on every call and appends
 * port 443. Storage key names, event names and action strings are plain values with no behaviour
 * of their own. The remaining static methods map server error codes and geofence status codes to
 * localized string resources through a Context, giving a fallback result for any code they do not
 * list. Reading COSA_ENVIRONMENT is the only state any method here depends on.
 */
package com.calridor.cosa;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.calridor.cosa.models.requestModels.ForConfigure;

public class Constants {
    /**
     * Public and not final, so any code can reassign it at runtime; getBaseRequest() reads it
     * again on each call, so a change affects only addresses built afterwards. It starts as
     * PRODUCTION.
     */
    public static Environment COSA_ENVIRONMENT = Environment.PRODUCTION;

    /**
     * Selects which host getBaseRequest() returns; each value has its own address constant further
     * down.
     */
    public enum Environment {
        DEVELOPMENT,
        STAGING,
        PRODUCTION
    }

    public static final String PLATFORM = "android";
    /**
     * The framework broadcast action for connectivity changes; the three NETWORK_STATUS values
     * below are plain labels defined here, not framework values.
     */
    public static final String NETWORK_CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String NETWORK_STATUS_NOT_CONNECTED = "NOT_CONNECT";
    public static final String NETWORK_STATUS_CONNECTED_TO_WIFI = "WIFI";
    public static final String NETWORK_STATUS_CONNECTED_TO_MOBILE = "MOBILE";
    /**
     * The generic system boot-completed action; only the constant's name ties it to geofences.
     */
    public static final String GEOFENCE_BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    /**
     * Codes returned by getHardware(); 12 is also what UNKNOWN maps to, since only DURIAN has its
     * own branch.
     */
    public static final int HARDWARE_DURIAN = 11;
    public static final int HARDWARE_JUJUBE = 12;

    /**
     * Codes returned by getVariant(); 99 doubles as the result for UNKNOWN and for the default
     * branch.
     */
    public static final int VARIANT_DURIAN_0 = 10;
    public static final int VARIANT_DURIAN_1 = 99;

    /**
     * Each value pairs with one lowercase OPERATION_MODE string below through getOperationMode().
     */
    public enum OperationMode {
        HEATING,
        COOLING,
        REMOTE
    }

    /**
     * Returned by getOperationMode(); heating is also that method's default result.
     */
    public static final String OPERATION_MODE_HEATING = "heating";
    public static final String OPERATION_MODE_COOLING = "cooling";
    public static final String OPERATION_MODE_REMOTE = "remote";

    public static final String SHARED_PREFERENCES = "NativeStorage";

    public static final String EVENT_PAGE_VIEW = "PageViews";
    public static final String EVENT_LOGIN_ACTION = "LoginAction";
    public static final String EVENT_REGISTER_ACTION = "RegisterAction";
    public static final String EVENT_USER_ACTION = "UserAction";
    public static final String EVENT_REGISTERED_USER_CLIENT_ACTION = "RegisteredUserClientAction";

    public static final String SOCKET_EVENTS_USER = "user";
    public static final String SOCKET_EVENTS_PLACE = "place";
    public static final String SOCKET_EVENTS_ENDPOINT = "endpoint";

    /**
     * SHARED_PREFERENCES_ENDPOINTS and SHARED_PREFERENCES_ENDPOINT differ only by the trailing S
     * and hold different strings, so swapping one for the other selects a different value.
     */
    public static final String SHARED_PREFERENCES_ENDPOINTS = "ModelEndpoints";
    public static final String SHARED_PREFERENCES_PLACE = "ModelPlace";
    public static final String SHARED_PREFERENCES_USER_CLIENT = "ModelUserClient";

    public static final String SHARED_PREFERENCES_ENDPOINT = "ModelEndpoint";
    public static final String SHARED_PREFERENCES_INTRO_PRESENTED = "IntroPresented";
    public static final String SHARED_PREFERENCES_AUTH_TOKEN = "AuthToken";
    public static final String SHARED_PREFERENCES_CURRENT_OPERATION_MODE = "CurrentOperationMode";
    public static final String SHARED_PREFERENCES_TEST_MODE = "TestMode";
    public static final String SHARED_PREFERENCES_PUSH_TOKEN = "PushToken";
    public static final String SHARED_PREFERENCES_CAMPAIGN_VOUCHER = "CampaignVoucher";
    public static final String SHARED_PREFERENCES_SCHEDULE_LEAVE_HOME = "ScheduleLeaveHome";
    public static final String SHARED_PREFERENCES_SCHEDULE_RETURN_HOME = "ScheduleReturnHome";
    public static final String SHARED_PREFERENCES_SCHEDULE_SLEEP = "ScheduleSleep";
    public static final String SHARED_PREFERENCES_SCHEDULE_WAKE_UP = "ScheduleWakeup";
    public static final String SHARED_PREFERENCES_ENDPOINT_CLIENTS = "EndpointClients";
    public static final String SHARED_PREFERENCES_GEOFENCES = "Geofences";
    public static final String SHARED_PREFERENCES_REQUESTS = "Requests";
    public static final String SHARED_PREFERENCES_RESPONSES = "Responses";

    /**
     * Option and mode names are lowercase strings with no enum behind them; no method in this
     * class maps to or from them.
     */
    public static final String OPTION_SLEEP = "sleep";
    public static final String OPTION_AWAY = "away";
    public static final String OPTION_HOME = "home";
    public static final String OPTION_CUSTOM = "custom";
    public static final String OPTION_FROZEN = "frozen";

    public static final String MODE_SCHEDULE = "schedule";
    public static final String MODE_AUTO = "auto";
    public static final String MODE_MANUAL = "manual";
    public static final String MODE_TURBO = "turbo";
    public static final String MODE_VENTILATION = "ventilation";
    public static final String MODE_STATION = "station";

    /**
     * Mirrors the COMBI_STATE strings one to one through getCombiState().
     */
    public enum CombiState {
        ON,
        OFF,
        NODE_ON,
        NODE_OFF,
        UNKNOWN,
        CONNECTION_LOST
    }

    /**
     * Two of these use camelCase, nodeOn, nodeOff and connectionLost, so they cannot be derived by
     * lowercasing the enum names.
     */
    public static final String COMBI_STATE_ON = "on";
    public static final String COMBI_STATE_OFF = "off";
    public static final String COMBI_STATE_NODE_ON = "nodeOn";
    public static final String COMBI_STATE_NODE_OFF = "nodeOff";
    public static final String COMBI_STATE_UNKNOWN = "unknown";
    public static final String COMBI_STATE_CONNECTION_LOST = "connectionLost";

    /**
     * Only HEATING and COOLING have a dedicated branch in getAcState(); ON and OFF go through its
     * default.
     */
    public enum AcState {
        ON,
        OFF,
        HEATING,
        COOLING
    }

    public static final String AC_STATE_OFF = "off";
    public static final String AC_STATE_HEATING = "heating";
    public static final String AC_STATE_COOLING = "cooling";

    /**
     * Each level maps to exactly one AC_STATE_LEVELS string through getAcStateLevel().
     */
    public enum AcStateLevel {
        AUTO,
        HIGH,
        MEDIUM,
        LOW
    }

    public static final String AC_STATE_LEVELS_HIGH = "high";
    public static final String AC_STATE_LEVELS_MEDIUM = "medium";
    public static final String AC_STATE_LEVELS_LOW = "low";
    public static final String AC_STATE_LEVELS_AUTO = "auto";
    /**
     * dry and ventilation have no enum counterpart, so AC_STATE() can never produce them.
     */
    public static final String AC_STATE_DRY = "dry";
    public static final String AC_STATE_VENTILATION = "ventilation";

    /**
     * Lowercase English day names, kept as plain constants with no mapping method.
     */
    public static final String DAY_MONDAY = "monday";
    public static final String DAY_TUESDAY = "tuesday";
    public static final String DAY_WEDNESDAY = "wednesday";
    public static final String DAY_THURSDAY = "thursday";
    public static final String DAY_FRIDAY = "friday";
    public static final String DAY_SATURDAY = "saturday";
    public static final String DAY_SUNDAY = "sunday";

    /**
     * Host addresses carry no port; getBaseRequest() adds one.
     */
    public static final String COSA_ADDRESSES_BASE = "https://main.service.example";
    public static final String COSA_ADDRESSES_STAGE = "https://staging.service.example";
    public static final String COSA_ADDRESSES_DEVELOPMENT = "https://dev.service.example";
    public static final String COSA_ADDRESSES_CHIKU = "https://alt.service.example";

    /**
     * Being a short, string concatenation in getBaseRequest() writes it as the decimal text 443;
     * it is private because no code outside this class reads it.
     */
    private static final short COSA_PORTS_BASE = 443;

    /**
     * Every path starts with a slash so that getBaseRequest() plus the path forms a full address
     * with no extra separator, for example the chosen host, then :443, then /api/users/login/.
     */
    public static final String REQUESTS_GET_AC_PARAMETERS = "/api/acparameters/getAcParameters";
    public static final String REQUESTS_GET_USER_INFO = "/api/users/getInfo/";
    public static final String REQUESTS_SET_INFO = "/api/users/setInfo";
    public static final String REQUESTS_SET_LANGUAGE = "/api/users/setLanguage";
    public static final String REQUESTS_SET_PASSWORD = "/api/users/setPassword";
    public static final String REQUESTS_GET_NOTIFICATIONS = "/api/users/getNotifications";
    public static final String REQUESTS_DELETE_ALL_NOTIFICATIONS = "/api/users/deleteAllNotifications";
    public static final String REQUESTS_REMOVE_NOTIFICATION = "/api/users/removeNotification";
    public static final String REQUESTS_UPDATE_SETTINGS = "/api/users/updateSettings";
    public static final String REQUESTS_GET_SETTINGS = "/api/userSettings/getSettings";
    public static final String REQUESTS_GET_BRANDS = "/api/brands/getBrands";
    public static final String REQUESTS_GET_BRANDS_FROM_API = "/api/brands/getBrandsFromApi";
    public static final String REQUESTS_GET_REMOTES = "/api/remotes/getRemotes";
    public static final String REQUESTS_GET_REMOTES_FROM_API = "/api/remotes/getRemotesFromApi";
    public static final String REQUESTS_ACCEPT_INVITATION = "/api/users/acceptInvitation";
    public static final String REQUESTS_RESET_PASSWORD = "/api/users/resetPassword/";
    public static final String REQUESTS_LOGIN = "/api/users/login/";
    public static final String REQUESTS_REGISTER = "/api/users/createUser/";
    public static final String REQUESTS_CREATE_ENDPOINT = "/api/endpoints/createEndpoint";
    public static final String REQUESTS_REMOVE_ENDPOINT = "/api/endpoints/removeEndpoint";
    public static final String REQUESTS_REMOVE_DEVICE = "/api/endpoints/removeDevice";
    public static final String REQUESTS_GET_INVITATIONS = "/api/endpoints/getInvitations";
    public static final String REQUESTS_ADD_USER = "/api/endpoints/addUser";
    public static final String REQUESTS_REMOVE_INVITATION = "/api/endpoints/removeInvitation";
    public static final String REQUESTS_GET_USERS = "/api/endpoints/getUsers";
    public static final String REQUESTS_GET_ENDPOINT = "/api/endpoints/getEndpoint/";
    public static final String REQUESTS_GET_ENDPOINTS = "/api/endpoints/getEndpoints/";
    public static final String REQUESTS_GET_TELEMETRIES = "/api/endpoints/getTelemetries";
    public static final String REQUESTS_GET_REPORTS = "/api/endpoints/getReports";
    public static final String REQUESTS_GET_REPORTS_ANALYZED = "/api/endpoints/getReportsAnalyzed";
    public static final String REQUESTS_GET_PLACE = "/api/places/getPlace/";
    public static final String REQUESTS_SEND_REMOTE = "/api/endpoints/sendRemote";
    public static final String REQUESTS_SEND_API_REMOTE = "/api/endpoints/sendApiRemote";
    public static final String REQUESTS_SEND_IR_COMMAND = "/api/endpoints/sendIRCommand";
    public static final String REQUESTS_GET_FORECAST = "/api/places/getForecast";
    public static final String REQUESTS_SET_AUTO_CONTROL = "/api/endpoints/setAutoControl";
    public static final String REQUESTS_SET_TARGET_TEMPERATURES = "/api/endpoints/setTargetTemperatures";
    public static final String REQUESTS_SET_MODE = "/api/endpoints/setMode";
    public static final String REQUESTS_SET_OPERATION_MODE = "/api/endpoints/setOperationMode";
    public static final String REQUESTS_SET_DEVICE_SETTINGS = "/api/endpoints/setDeviceSettings";
    public static final String REQUESTS_SET_AC_SETTINGS = "/api/endpoints/setAcSettings";
    public static final String REQUESTS_SET_COMBI_SETTINGS = "/api/endpoints/setCombiSettings";
    public static final String REQUESTS_SET_DETAILS = "/api/endpoints/setDetails";
    public static final String REQUESTS_SET_OPTION = "/api/endpoints/setOption";
    public static final String REQUESTS_SET_SCHEDULE = "/api/endpoints/setSchedule";

    /**
     * Unlike the paths above these carry no /api prefix; the method with the same name below
     * builds the full configure query, which Java allows because fields and methods have separate
     * namespaces.
     */
    public static final String REQUESTS_CONFIGURE = "/configure";
    public static final String REQUESTS_SCAN = "/scan";

    public static final String REQUESTS_GET_CAMPAIGN_VOUCHER = "/api/campaigns/getCampaignVoucher";

    public static final String REQUESTS_GET_ENDPOINT_CLIENTS = "/api/endpointClients/getEndpointClients";
    public static final String REQUESTS_ENDPOINT_CLIENTS_CREATE = "/api/endpointClients/create";
    public static final String REQUESTS_ENDPOINT_CLIENTS_UPDATE = "/api/endpointClients/update";
    public static final String REQUESTS_ENDPOINT_CLIENTS_UPDATE_STATUS = "/api/endpointClients/updateStatus";
    public static final String REQUESTS_ENDPOINT_CLIENTS_HANDLE_TRANSITION = "/api/endpointClients/handleTransition";
    public static final String REQUESTS_ENDPOINT_CLIENTS_DELETE = "/api/endpointClients/delete";

    public static final String REQUESTS_USER_CLIENTS_GET_BY_UUID = "/api/userClients/getByUuid";
    public static final String REQUESTS_USER_CLIENTS_REGISTER = "/api/userClients/register";
    public static final String REQUESTS_USER_CLIENTS_RELEASE = "/api/userClients/release";

    public static final String ATTRIBUTE_UUID = "Uuid";
    public static final String ATTRIBUTE_PAGE = "Page";
    public static final String ATTRIBUTE_NAME = "Name";
    public static final String ATTRIBUTE_ID = "Id";

    public static final String GEOFENCES_ADDED_KEY = "com.google.android.gms.location.Geofence.GEOFENCES_ADDED_KEY";
    private static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";

    public static final String ACTION_CHECK_REACHABILITY = "com.calridor.intent.ACTION_CHECK_REACHABILITY";
    public static final String ACTION_START_LOCATION_SERVICE = "com.calridor.intent.ACTION_START_LOCATION_SERVICE";

    /**
     * Appends the values in a fixed order: ssid, password, security, endpoint, apiUrl, with ssid and
     * password percent-encoded. A getter that returns null puts the literal text "null" into the query.
     */
    public static String REQUESTS_CONFIGURE(ForConfigure forConfigure) {
        // As a worked example, ssid My Net and password a&b produce ?ssid=My%20Net&password=a%26b,
        // so spaces and ampersands inside those two values cannot split the query.
        return "/configure?ssid=" + Uri.encode(forConfigure.getSsid()) + "&password=" + Uri.encode(forConfigure.getPassword()) + "&security=" + forConfigure.getSecurity() + "&endpoint=" + forConfigure.getEndpoint() + "&apiUrl=" + forConfigure.getApiUrl();
    }

    /**
     * Joins state, level and value with underscores, for example HEATING, LOW and 24 give
     * heating_low_24; a null state or level throws NullPointerException from the enum switch in
     * the helper.
     */
    public static String AC_STATE(AcState acState, AcStateLevel acStateLevel, int actionValue) {
        return String.format("%s_%s_%s", getAcState(acState), getAcStateLevel(acStateLevel), actionValue);
    }

    /**
     * DURIAN yields 11; JUJUBE and UNKNOWN both take the default branch and yield 12, and a null
     * argument throws NullPointerException.
     */
    public static int getHardware(Constants.Hardware hardware) {
        switch (hardware) {
            case DURIAN:
                return Constants.HARDWARE_DURIAN;

            default:
                return Constants.HARDWARE_JUJUBE;
        }
    }

    /**
     * DURIAN_0 yields 10; DURIAN_1, UNKNOWN and the default all yield 99, so the result is always
     * one of these two codes.
     */
    public static int getVariant(Constants.Variant variant) {
        switch (variant) {
            case DURIAN_0:
                return Constants.VARIANT_DURIAN_0;
            case DURIAN_1:
                return Constants.VARIANT_DURIAN_1;
            case UNKNOWN:
                return Constants.VARIANT_DURIAN_1;
            default:
                return Constants.VARIANT_DURIAN_1;
        }
    }

    /**
     * All three values have their own case, so the default branch is reached by no current value;
     * a null argument throws NullPointerException before any branch runs.
     */
    public static String getOperationMode(Constants.OperationMode operationMode) {
        switch (operationMode) {
            case HEATING:
                return Constants.OPERATION_MODE_HEATING;
            case COOLING:
                return Constants.OPERATION_MODE_COOLING;
            case REMOTE:
                return Constants.OPERATION_MODE_REMOTE;
            default:
                return Constants.OPERATION_MODE_HEATING;
        }
    }

    public enum Device {
        UNKNOWN,
        COSA_3_OR_LESS,
        COSA_4
    }

    /**
     * Input to getVariant(), where UNKNOWN has an explicit case returning the same code as
     * DURIAN_1.
     */
    public enum Variant {
        UNKNOWN,
        DURIAN_0,
        DURIAN_1
    }

    /**
     * Input to getHardware(), where UNKNOWN and JUJUBE share the default branch.
     */
    public enum Hardware {
        UNKNOWN,
        DURIAN,
        JUJUBE
    }

    /**
     * All six CombiState values have their own case, so the off default is reached by no current
     * value.
     */
    public static String getCombiState(Constants.CombiState combiState) {
        switch (combiState) {
            case ON:
                return Constants.COMBI_STATE_ON;
            case OFF:
                return Constants.COMBI_STATE_OFF;
            case NODE_ON:
                return Constants.COMBI_STATE_NODE_ON;
            case NODE_OFF:
                return Constants.COMBI_STATE_NODE_OFF;
            case UNKNOWN:
                return Constants.COMBI_STATE_UNKNOWN;
            case CONNECTION_LOST:
                return Constants.COMBI_STATE_CONNECTION_LOST;
            default:
                return Constants.COMBI_STATE_OFF;
        }
    }

    /**
     * HEATING gives heating; COOLING and every other value, ON and OFF included, give cooling.
     */
    public static String getAcState(Constants.AcState acState) {
        switch (acState) {
            case HEATING:
                return Constants.AC_STATE_HEATING;
            case COOLING:
                return Constants.AC_STATE_COOLING;
            default:
                return Constants.AC_STATE_COOLING;
        }
    }

    /**
     * Each of the four levels returns its own lowercase name, so the auto default is reached by no
     * current value.
     */
    public static String getAcStateLevel(Constants.AcStateLevel acState) {
        switch (acState) {
            case AUTO:
                return Constants.AC_STATE_LEVELS_AUTO;
            case LOW:
                return Constants.AC_STATE_LEVELS_LOW;
            case MEDIUM:
                return Constants.AC_STATE_LEVELS_MEDIUM;
            case HIGH:
                return Constants.AC_STATE_LEVELS_HIGH;
            default:
                return Constants.AC_STATE_LEVELS_AUTO;
        }
    }

    public enum ResponseType {
        STRING,
        JSONOBJECT
    }

    /**
     * STRING gives string and JSONOBJECT gives jsonObject, in camelCase; the default is reached by
     * no current value.
     */
    public static String getResponseType(Constants.ResponseType responseType) {
        switch (responseType) {
            case STRING:
                return "string";
            case JSONOBJECT:
                return "jsonObject";
            default:
                return "jsonObject";
        }
    }

    public enum Method {
        GET,
        POST,
        PUT
    }

    public static String getMethod(Constants.Method method) {
        switch (method) {
            case GET:
                return "get";
            case POST:
                return "post";
            case PUT:
                return "get";
            default:
                return "get";
        }
    }

    /**
     * Chooses the host from COSA_ENVIRONMENT and appends a colon and the port, so STAGING gives
     * the staging address followed by :443.
     */
    public static String getBaseRequest() {
        switch (Constants.COSA_ENVIRONMENT) {
            case PRODUCTION:
                return Constants.COSA_ADDRESSES_BASE + ":" + Constants.COSA_PORTS_BASE;
            case STAGING:
                return Constants.COSA_ADDRESSES_STAGE + ":" + Constants.COSA_PORTS_BASE;
            case DEVELOPMENT:
                return Constants.COSA_ADDRESSES_DEVELOPMENT + ":" + Constants.COSA_PORTS_BASE;
        }

        // Java requires a return after an enum switch without a default; all three values return
        // above, so this production fallback runs for no current value, and a null
        // COSA_ENVIRONMENT throws in the switch instead.
        return Constants.COSA_ADDRESSES_BASE + ":" + Constants.COSA_PORTS_BASE;
    }

    /**
     * Returns the localized message whose resource name carries the same number as code; codes
     * with no case, such as 106, 107 or 404, return an empty string rather than null, which keeps
     * the NonNull promise.
     */
    @NonNull
    public static String getApiError(Context context, int code) {
        // context is touched only inside a matching case, so an unlisted code returns the empty
        // string without ever reading it.
        switch (code) {
            case 0:
                return context.getResources().getString(R.string.api_errors_0);

            case 100:
                return context.getResources().getString(R.string.api_errors_100);
            case 101:
                return context.getResources().getString(R.string.api_errors_101);
            case 102:
                return context.getResources().getString(R.string.api_errors_102);
            case 103:
                return context.getResources().getString(R.string.api_errors_103);
            case 104:
                return context.getResources().getString(R.string.api_errors_104);
            case 105:
                return context.getResources().getString(R.string.api_errors_105);
            case 108:
                return context.getResources().getString(R.string.api_errors_108);
            case 109:
                return context.getResources().getString(R.string.api_errors_109);
            case 110:
                return context.getResources().getString(R.string.api_errors_110);
            case 111:
                return context.getResources().getString(R.string.api_errors_111);
            case 112:
                return context.getResources().getString(R.string.api_errors_112);

            case 155:
                return context.getResources().getString(R.string.api_errors_155);
            case 156:
                return context.getResources().getString(R.string.api_errors_156);
            case 157:
                return context.getResources().getString(R.string.api_errors_157);
            case 158:
                return context.getResources().getString(R.string.api_errors_158);

            case 201:
                return context.getResources().getString(R.string.api_errors_201);
            case 202:
                return context.getResources().getString(R.string.api_errors_202);

            case 303:
                return context.getResources().getString(R.string.api_errors_303);

            case 401:
                return context.getResources().getString(R.string.api_errors_401);
            case 402:
                return context.getResources().getString(R.string.api_errors_402);
            case 403:
                return context.getResources().getString(R.string.api_errors_403);
            case 405:
                return context.getResources().getString(R.string.api_errors_405);

            case 501:
                return context.getResources().getString(R.string.api_errors_501);

            case 601:
                return context.getResources().getString(R.string.api_errors_601);
            case 604:
                return context.getResources().getString(R.string.api_errors_604);
            case 605:
                return context.getResources().getString(R.string.api_errors_605);
            case 606:
                return context.getResources().getString(R.string.api_errors_606);
            case 607:
                return context.getResources().getString(R.string.api_errors_607);
            case 608:
                return context.getResources().getString(R.string.api_errors_608);

            case 801:
                return context.getResources().getString(R.string.api_errors_801);
            case 802:
                return context.getResources().getString(R.string.api_errors_802);

            case 1111:
                return context.getResources().getString(R.string.api_errors_1111);
            case 1112:
                return context.getResources().getString(R.string.api_errors_1112);

            case 1801:
                return context.getResources().getString(R.string.api_errors_1801);

            case 1901:
                return context.getResources().getString(R.string.api_errors_1901);
            case 1902:
                return context.getResources().getString(R.string.api_errors_1902);

            case 3001:
                return context.getResources().getString(R.string.api_errors_3001);
            case 3002:
                return context.getResources().getString(R.string.api_errors_3002);

            case 4001:
                return context.getResources().getString(R.string.api_errors_4001);
            case 4002:
                return context.getResources().getString(R.string.api_errors_4002);
            case 4003:
                return context.getResources().getString(R.string.api_errors_4003);
            default:
                return "";
        }
    }

    /**
     * Unwraps an ApiException to its status code and reuses the int overload; any other exception,
     * and also null because instanceof is false for null, gets the generic unknown-error text.
     */
    public static String getGeofenceErrorString(Context context, Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            return getGeofenceErrorString(context, apiException.getStatusCode());
        } else {
            return context.getResources().getString(R.string.geofence_unknown_error);
        }
    }

    /**
     * Only the three GeofenceStatusCodes constants below have their own text; every other code,
     * success codes included, falls through to the unknown-error message.
     */
    public static String getGeofenceErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.geofence_unknown_error);
        }
    }
}
