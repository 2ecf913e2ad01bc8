/*
 * Walks the house info screen, the house list, the gift voucher, the help tour and the offline FAQ
 * link, each starting from a fresh account on Main. Rows are found by their shown text: click()
 * scans a ListView adapter and tapRow() scrolls a RecyclerView until the row appears. Results are
 * read from Backend.STATE or, for share and browser actions, from the next activity Intent that
 * the Robolectric application recorded. Main's settings screen is reached through host.settings,
 * and fixed row positions there lead to the info screen.
 */
package com.calridor.cosa.activities;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house's info screen, the house list, the voucher, help and support. */
@RunWith(RobolectricTestRunner.class)
public class HouseJobsTest {

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void removeHouseAsksThenRemovesIt() {
        ActivityEndpointInfo info = endpointInfo(host.main("geo59@example.com"));
        tapRow(info, info.getString(R.string.endpoint_info_remove_house));
        // Declining leaves the house on the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_negative).performClick();
        host.run(300);
        assertTrue(Backend.STATE.endpoints.containsKey(host.house));
        tapRow(info, info.getString(R.string.endpoint_info_remove_house));
        // Confirming removes the house, and with no house left the app lands on the intro.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_positive).performClick();
        ActivityCosaIntro intro = host.waitFor(ActivityCosaIntro.class);
        assertFalse(Backend.STATE.endpoints.containsKey(host.house));
        // No thermostat is left, so the drawer loses its gift row
        host.until(() -> ((ListView) intro.findViewById(R.id.view_menu_list_view)).getCount() == 2);
    }

    @Test
    public void houseInfoRowOpensTheHouse() {
        ActivityEndpointInfo info = endpointInfo(host.main("geo60@example.com"));
        tapRow(info, info.getString(R.string.endpoint_info));
        host.waitFor(ActivityEndpoint2.class);
    }

    @Test
    public void houseListOpensAHouseOrTheCreateScreen() {
        host.houseWithThermostat("geo61@example.com");
        host.house(host.token, "Cabin");
        host.main();
        // The house list is opened directly by Intent rather than through the menu.
        ActivityEndpointSettings settings = (ActivityEndpointSettings) host.open(new Intent(app, ActivityEndpointSettings.class));
        ListView rows = settings.findViewById(R.id.activity_endpoint_settings_list_view);
        // House names are shown in capitals in this list.
        click(rows, "[CABIN]");
        ActivityEndpointInfo info = host.waitFor(ActivityEndpointInfo.class);
        host.until(() -> Host.texts(info.getWindow().getDecorView()).contains("CABIN"));
        // Going back must return to the house list so its add row can be tapped.
        host.current().onBackPressed();
        host.waitFor(ActivityEndpointSettings.class);
        click(rows, "[" + settings.getString(R.string.endpoint_settings_add_endpoint) + "]");
        host.waitFor(ActivityCreate.class);
    }

    @Test
    public void giftVoucherIsShownAndShared() {
        ActivityMain main = host.main("geo67@example.com");
        main.findViewById(R.id.activity_main_image_view_menu).performClick();
        click(main.findViewById(R.id.view_menu_list_view), "[" + main.getString(R.string.campaigns_page_title) + "]");
        ActivityCampaigns campaigns = host.waitFor(ActivityCampaigns.class);
        TextView content = campaigns.findViewById(R.id.activity_campaigns_text_view_campaign_content);
        // The shown text is the template with the backend voucher's buy and user discounts put in,
        // 15 and 10.
        host.until(() -> content.getText().toString().equals(campaigns.getString(R.string.campaigns_campaign_content)
                .replace("{{voucher.discounts.buy}}", "15").replace("{{voucher.userDiscount}}", "10")));
        // The voucher code comes from the backend so the shared message can be checked against it.
        String code = Backend.STATE.call("/api/campaigns/getCampaignVoucher", host.token, null).getAsJsonObject("voucher").get("code").getAsString();
        campaigns.findViewById(R.id.activity_campaigns_button_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Share starts a chooser whose wrapped Intent is the actual send.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the filled message template, a space, then the campaign link.
        assertEquals(campaigns.getString(R.string.campaigns_campaign_message).replace("{{voucher.discounts.buy}}", "15")
                .replace("{{voucher.code}}", code) + " " + campaigns.getString(R.string.cosa_campaign_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpTopicTourStepsThroughItsCardsToTheEnd() {
        ActivityMain main = host.main("geo68@example.com");
        main.findViewById(R.id.activity_main_image_view_menu).performClick();
        main.findViewById(R.id.view_menu_constraint_layout_footer_help).performClick();
        ActivityHelpSettings help = host.waitFor(ActivityHelpSettings.class);
        click(help.findViewById(R.id.activity_help_list_view), "[" + help.getString(R.string.endpoint_sidebar_schedule) + "]");
        ActivityHelpGuide guide = host.waitFor(ActivityHelpGuide.class);
        host.stack.get(host.stack.size() - 1).windowFocusChanged(true); // as the platform focuses a shown window
        TextView title = guide.findViewById(R.id.activity_help_manual_view_help_text_view_title);
        StringBuilder cards = new StringBuilder();
        // Records each card title and taps right until the guide finishes itself.
        while (!guide.isFinishing()) {
            cards.append(title.getText()).append('/');
            guide.findViewById(R.id.activity_help_manual_view_help_constraint_layout_right).performClick();
        }
        // The schedule topic has exactly three cards, in this order.
        assertEquals(guide.getString(R.string.modes_schedule) + "/" + guide.getString(R.string.help_manual_thirteenth_title) + "/"
                + guide.getString(R.string.general_settings) + "/", cards.toString());
        host.waitFor(ActivityHelpSettings.class);
    }

    @Test
    public void offlineThermostatOffersTheFaq() {
        host.houseWithThermostat("geo69@example.com");
        synchronized (Backend.STATE) {
            for (JsonObject device : Backend.STATE.devices.values()) {
                // Every device of the house is marked disconnected before Main loads it.
                if (host.house.equals(device.get("endpoint").getAsString())) device.addProperty("isConnected", false);
            }
        }
        ActivityMain main = host.main();
        main.findViewById(R.id.content_pager_rooms_constraint_layout).performClick();
        host.until(() -> host.alert().contains(main.getString(R.string.alerts_cosa_has_no_wifi)));
        // The negative button of the no-wifi alert opens the FAQ link in a browser.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_negative).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.cosa_faq_link), browser.getDataString());
    }

    private ActivityEndpointInfo endpointInfo(ActivityMain main) {
        ((ListView) host.settings(main).findViewById(R.id.activity_settings_list_view)).performItemClick(null, 7, 0);
        return host.waitFor(ActivityEndpointInfo.class);
    }

    /** Waits for the list's row that shows the text and taps it. */
    private void click(ListView list, String text) {
        // Rebuilds each row through the adapter, so rows off screen are also matched; the result
        // of performItemClick ends the wait, and false keeps it going while no row matches.
        host.until(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (Host.texts(list.getAdapter().getView(i, null, list)).contains(text)) return list.performItemClick(null, i, 0);
            }
            return false;
        });
    }

    /** Scrolls the house's list to the row showing the text and taps it. */
    private void tapRow(ActivityEndpointInfo info, String text) {
        RecyclerView list = info.findViewById(R.id.activity_endpoint_info_list_view);
        host.until(() -> {
            // Scrolls down 100 px per try until a row with the label has been bound.
            if (Host.row(list, "[" + text + "]") == null) list.scrollBy(0, 100);
            return Host.row(list, "[" + text + "]") != null;
        });
        // The row is looked up again, as scrolling may have changed which view holds it.
        host.tap(list, Host.row(list, "[" + text + "]"));
    }
}
