/*
 * Runs the device setup wizard end to end under Robolectric. It plays the phone's Wi-Fi by setting
 * shadow connection info and scan results, and it moves the main looper forward by whole seconds
 * with idle. The join, scan and sendHomeWifi helpers act for the user and the radio, and checks
 * counts the wizard's retry log lines. The tests then read Backend.STATE, where lastConfigure
 * holds the last configuration sent and endpoints holds the houses. Backend.STATE and the BaseSC
 * singleton are static, so each test signs in with its own account and builds its own houses.
 */
package com.calridor.cosa.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.views.EditTextCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device setup wizard, with the phone's Wi-Fi played by the host. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardJobsTest {

    private final Host host = new Host();
    /**
     * The Robolectric application, used for string lookups, system services and the receiver
     * registered in the search test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newHouseGetsTheThermostatAtTheSecondTry() {
        // Location permissions let the wizard read the last known position set below, and its
        // latitude of 39.9 is asserted on the new house at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(32.8);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        host.signIn("wiz1@example.com");
        host.launch();
        host.waitFor(ActivityCosaIntro.class);
        host.run(2000);
        host.current().findViewById(R.id.activity_cosa_intro_button_next).performClick();
        host.waitFor(ActivitySCConfigHelp.class).findViewById(R.id.activity_sc_config_help_button_next).performClick();
        ActivityCreate create = host.waitFor(ActivityCreate.class);
        host.run(300);
        create.findViewById(R.id.activity_create_button_save).performClick();
        // Saving with the name field left empty raises the name error alert; the name is then
        // filled in and saved again.
        assertTrue(host.alert().contains(app.getString(R.string.errors_create_endpoint_name)));
        ((EditTextCustom) create.findViewById(R.id.activity_create_edit_text_endpoint_name)).setText("Cottage");
        create.findViewById(R.id.activity_create_button_save).performClick();
        click(host.waitFor(ActivitySCProducts.class).findViewById(R.id.activity_sc_products_list_view), 0);

        // the scan finds the one thermostat access point and the phone joins it; it never leaves it.
        join("Home-Net");
        // The scan results are set on the WifiManager that Base holds, and the second name in them
        // is the thermostat's access point.
        shadowOf(Base.getInstance(host.current()).wifiManager).setScanResults(scan("Home-Net", "COSA_2B3C"));
        host.waitFor(ActivitySCCosa3First.class).findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        // The looper moves 17 seconds ahead so the connect attempt can run before the network form
        // is filled in.
        idle(17);
        sendHomeWifi("home-pass");
        // Sixty more seconds let the post-setup checks run while the phone stays on Home-Net.
        idle(60);
        // the twelfth check gives up, and the phone's Wi-Fi is left alone from then on.
        ActivitySCCosa4OtherFourth gaveUp = host.waitFor(ActivitySCCosa4OtherFourth.class);
        // Fifteen more seconds on the give-up screen, with the count still at 12, show that no
        // further checks were scheduled.
        idle(15);
        assertEquals(12, checks());
        gaveUp.findViewById(R.id.activity_sc_cosa_4_other_fourth_button_try_again).performClick();

        // The retry goes back through the product list and the connect screen, and this time two
        // seconds are waited before the form.
        click(host.waitFor(ActivitySCProducts.class).findViewById(R.id.activity_sc_products_list_view), 0);
        host.waitFor(ActivitySCCosa3First.class).findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        sendHomeWifi("home-pass");
        // The endpoint id sent with the configuration identifies the house made on the create
        // screen, whose name must still be Cottage.
        String house = Backend.STATE.lastConfigure.get("endpoint").getAsString();
        assertEquals("Cottage", Backend.STATE.endpoints.get(house).get("name").getAsString());
        // Unlike the first attempt, the phone rejoins the home network and a connectivity
        // broadcast follows, after which the wizard reaches Main within 31 seconds.
        join("Home-Net");
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(31);
        ActivityMain main = host.waitFor(ActivityMain.class);
        // The locally stored endpoint must be the new house, and its device must be the one the
        // server attached to it.
        assertEquals(house, DataManager.getEndpointFromLocal(main).getId());
        assertEquals(Backend.STATE.endpoints.get(house).get("device").getAsString(), DataManager.getEndpointFromLocal(main).getModelDevice().getId());
        // The GPS position set at the start is stored as the house's latitude, compared with a
        // delta of 0.
        assertEquals(39.9, Backend.STATE.endpoints.get(house).get("latitude").getAsDouble(), 0);
    }

    @Test
    public void existingHouseIsSetUpByHand() {
        // Flat gets a device and Barn gets none, so one house in the list is already set up.
        String token = host.signIn("wiz2@example.com");
        host.device(host.house(token, "Flat"));
        String barn = host.house(token, "Barn");
        host.launch();
        ActivityMain main = host.waitFor(ActivityMain.class);
        host.run(1500);
        // Menu row 1 leads to the houses list used for setup.
        click(main.findViewById(R.id.view_menu_list_view), 1);
        ActivitySCEndpoints houses = host.waitFor(ActivitySCEndpoints.class);
        host.run(300);
        // Row 2 is refused with the has-device alert while row 3 leads on to the product list; the
        // configuration later sent for Barn shows which house row 3 is.
        click(houses.findViewById(R.id.activity_endpoints_list_view), 2);
        host.run(1000);
        assertTrue(host.alert().contains(app.getString(R.string.config_has_device)));
        click(houses.findViewById(R.id.activity_endpoints_list_view), 3);
        click(host.waitFor(ActivitySCProducts.class).findViewById(R.id.activity_sc_products_list_view), 1);
        ActivitySCCosa3First first = host.waitFor(ActivitySCCosa3First.class);
        // The phone is already on the thermostat's access point, and two seconds after connecting
        // the fourth screen is expected.
        join("COSA_2B3C");
        first.findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        // Manual setup opens the form where the network name, security and password are typed
        // instead of picked from a scan.
        host.waitFor(ActivitySCCosa3Fourth.class).findViewById(R.id.activity_sc_cosa_3_fourth_button_manual_setup).performClick();
        ActivitySCCosa3Third third = host.waitFor(ActivitySCCosa3Third.class);
        ((EditTextCustom) third.findViewById(R.id.activity_sc_cosa_3_third_row_ssid_edit_text)).setText("Barn & Net");
        // Tapping the PSK2 row selects that security type, which appears as psk2 in the
        // configuration sent.
        third.findViewById(R.id.activity_sc_cosa_3_third_row_psk2_constraint_layout).performClick();
        ((EditTextCustom) third.findViewById(R.id.activity_sc_cosa_3_third_row_password_edit_text)).setText("barn#pass 1");
        third.findViewById(R.id.activity_sc_cosa_3_third_button_finish_setup).performClick();
        host.run(1000);
        assertEquals(barn, Backend.STATE.lastConfigure.get("endpoint").getAsString());
        assertEquals("psk2", Backend.STATE.lastConfigure.get("security").getAsString());
        // a space, an ampersand and a hash are plain Wi-Fi text and reach the thermostat as typed
        assertEquals("Barn & Net", Backend.STATE.lastConfigure.get("ssid").getAsString());
        assertEquals("barn#pass 1", Backend.STATE.lastConfigure.get("password").getAsString());
        // a network change while the phone is still on the thermostat's access point goes on waiting.
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(21);
        // current() still returning the same activity object shows that no new screen was started
        // during the 21 seconds.
        assertEquals(third, host.current());
        join("Barn & Net");
        // Once the phone reports the Barn network, the same broadcast and wait bring up Main with
        // Barn and its device stored locally.
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(21);
        main = host.waitFor(ActivityMain.class);
        assertEquals(barn, DataManager.getEndpointFromLocal(main).getId());
        assertEquals(Backend.STATE.endpoints.get(barn).get("device").getAsString(), DataManager.getEndpointFromLocal(main).getModelDevice().getId());
    }

    @Test
    public void searchForTheAccessPoint() { // Wi-Fi off, no thermostat around, a choice of two, a failed join
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.house(host.signIn("wiz3@example.com"), "Loft");
        host.launch();
        ActivityMain main = host.waitFor(ActivityMain.class);
        // The setup button appears only some time after Main opens, so the test polls for it
        // before clicking.
        host.until(() -> main.findViewById(R.id.content_pager_rooms_button_setup) != null);
        main.findViewById(R.id.content_pager_rooms_button_setup).performClick();
        click(host.waitFor(ActivitySCProducts.class).findViewById(R.id.activity_sc_products_list_view), 0);
        ActivitySCCosa3First first = host.waitFor(ActivitySCCosa3First.class);
        join("Home-Net");
        WifiManager wifi = Base.getInstance(first).wifiManager;
        // Turning Wi-Fi off on the manager that Base holds makes the connect press end in the
        // no-connection alert.
        wifi.setWifiEnabled(false);
        first.findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        assertTrue(host.alert().contains(app.getString(R.string.alerts_no_wifi_connection_text)));

        wifi.setWifiEnabled(true);
        // With Wi-Fi back and only the home network in the scan, the screen switches to its
        // not-found title and the connect button turns into try again.
        shadowOf(wifi).setScanResults(scan("Home-Net"));
        first.findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        assertEquals(app.getString(R.string.cosa_not_found_title), ((TextView) first.findViewById(R.id.activity_sc_cosa_3_first_text_view_sub_title)).getText().toString());
        assertEquals(app.getString(R.string.buttons_try_again), ((TextView) first.findViewById(R.id.activity_sc_cosa_3_first_button_connect)).getText().toString());

        // the thermostats show up in the results of the scan that the search starts
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every scan-results broadcast from now on replaces the list with two thermostat
                // access points around the home network, because the receiver stays registered for
                // the rest of the test.
                shadowOf(wifi).setScanResults(scan("COSA_1111", "Home-Net", "COSA_2B3C"));
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // the phone never gets to join the chosen one: the search gives up on it
        WifiInfo lost = ShadowWifiInfo.newInstance();
        // A disconnected supplicant state makes the phone look unable to join the access point
        // picked next.
        shadowOf(lost).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi).setConnectionInfo(lost);
        first.findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        // Row 1 of the device dialog is picked, and the final SSID check shows that this row is
        // the second thermostat in the scan.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.view_choose_device_dialog_list_view), 1);
        idle(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Rejoining the home network restores a completed connection, so the second pick can go
        // through; 16 seconds let the join and the move to the fourth screen finish.
        join("Home-Net");
        first.findViewById(R.id.activity_sc_cosa_3_first_button_connect).performClick();
        idle(2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.view_choose_device_dialog_list_view), 1);
        idle(16);
        host.waitFor(ActivitySCCosa3Fourth.class);
        // The connection info now names the chosen access point in quotes, the form
        // WifiInfo.getSSID uses for names it can decode as UTF-8.
        assertEquals("\"COSA_2B3C\"", Base.getInstance(first).wifiManager.getConnectionInfo().getSSID());
    }

    @Test
    public void wifiFormsCheckTheirInput() { // off the access point, no password, refused by the thermostat
        String token = host.signIn("wiz4@example.com");
        // The house is stored in the BaseSC singleton before the fourth screen is opened directly,
        // since no earlier wizard step runs in this test.
        BaseSC.getInstance().endpoint = host.house(token, "Shed");
        ActivitySCCosa3Fourth fourth = (ActivitySCCosa3Fourth) host.open(new Intent(app, ActivitySCCosa3Fourth.class));
        join("Home-Net");
        // Finishing while still on the home network is refused with the search text.
        fourth.findViewById(R.id.activity_sc_cosa_3_fourth_button_finish_setup).performClick();
        assertTrue(host.alert().contains(app.getString(R.string.setup_search_text)));
        join("COSA_2B3C");
        // On the access point with the password field empty, it is the password check that refuses
        // the setup.
        fourth.findViewById(R.id.activity_sc_cosa_3_fourth_button_finish_setup).performClick();
        assertTrue(host.alert().contains(app.getString(R.string.setup_password_required)));

        fourth.findViewById(R.id.activity_sc_cosa_3_fourth_button_manual_setup).performClick();
        ActivitySCCosa3Third third = host.waitFor(ActivitySCCosa3Third.class);
        // The manual form, sent as it opened, gets error 100 back once the host has run.
        third.findViewById(R.id.activity_sc_cosa_3_third_button_finish_setup).performClick();
        host.run(1000);
        assertTrue(host.alert().contains(app.getString(R.string.api_errors_100)));
        // Choosing WEP makes the empty password a local error again, checked without running the
        // host.
        third.findViewById(R.id.activity_sc_cosa_3_third_row_wep_constraint_layout).performClick();
        third.findViewById(R.id.activity_sc_cosa_3_third_button_finish_setup).performClick();
        assertTrue(host.alert().contains(app.getString(R.string.setup_password_required)));
    }

    /** Picks the first scanned network (Home-Net) with the given password and finishes the setup. */
    private void sendHomeWifi(String password) {
        ActivitySCCosa3Fourth fourth = host.waitFor(ActivitySCCosa3Fourth.class);
        host.run(500);
        ((EditTextCustom) fourth.findViewById(R.id.activity_sc_cosa_3_fourth_row_password_edit_text)).setText(password);
        // Finishing sends the configuration, and the run after it lets the request reach Backend
        // before the ssid is checked.
        fourth.findViewById(R.id.activity_sc_cosa_3_fourth_button_finish_setup).performClick();
        host.run(500);
        assertEquals("Home-Net", Backend.STATE.lastConfigure.get("ssid").getAsString());
    }

    /** The phone joins the network of that name (as the host's Wi-Fi would report it). */
    private void join(String ssid) {
        // Builds a fresh WifiInfo on each call with a COMPLETED supplicant state, so the
        // connection reads as established.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // Base keeps the WifiManager of the first application it saw; the phone has one radio.
        shadowOf(Base.getInstance(host.current()).wifiManager).setConnectionInfo(info);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** How often the setup has dropped the phone from the access point and checked again. */
    private static long checks() {
        // Counts only the log lines under the ActivitySCCosa3Fourth tag whose message starts with
        // the retry counter text, so other logging from that screen does not change the count.
        return ShadowLog.getLogsForTag("ActivitySCCosa3Fourth").stream().filter(log -> log.msg.startsWith("tryToDisconnectCosa() counter")).count();
    }

    private static List<ScanResult> scan(String... names) {
        List<ScanResult> list = new ArrayList<>();
        for (String name : names) {
            ScanResult result = new ScanResult();
            result.SSID = name;
            // The BSSID ends in the result's index followed by 0, so the first result gets :2b:00
            // and the second :2b:10, which keeps them distinct.
            result.BSSID = "a0:20:a6:10:2b:" + list.size() + "0";
            list.add(result);
        }
        return list;
    }

    private void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds and runs each task that
        // falls due in that span, then calls host.run(300).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run(300);
    }

    private static void click(android.view.View list, int position) {
        ListView view = (ListView) list;
        // Passes a row view made by the adapter, with the position used as both position and id,
        // so the list's item click listener fires.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }
}
