/*
 * Tests the first screens reached from the launcher. These are the intro pager, the Welcome screen
 * with its demo registration and agreement, and the start page for an account without a house.
 * Each test launches the app through host and follows the screens with host.waitFor. pref reads
 * the app's stored preferences and returns an empty string for an absent key, which the intro flag
 * check and the house wait both rely on.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.models.ModelLifeCycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first screens, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    private final Host host = new Host();

    private String pref(String key) {
        return new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /** Draws the screen for a second of frames, as the display would, so the pager's scroll runs. */
    private void frames(Activity activity) {
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Each of the ten passes steps the app once and then draws, so the pager's scroll
        // animation advances frame by frame.
        for (int i = 0; i < 10; i++) {
            host.step();
            screen.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void introTourMarksItselfSeenAndLeadsToWelcome() {
        host.launch();
        ActivityIntro intro = host.waitFor(ActivityIntro.class);
        // The intro marks itself presented as soon as it opens, before any page is turned.
        assertEquals("true", pref("IntroPresented"));
        ViewPager pager = intro.findViewById(R.id.activity_intro_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Next moves one page per click across the four pages; after the third click the last page
        // shows Start and hides Skip.
        for (int i = 1; i <= 3; i++) {
            intro.findViewById(R.id.activity_intro_image_view_next).performClick();
            frames(intro);
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, intro.findViewById(R.id.activity_intro_button_start).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.activity_intro_button_skip).getVisibility());
        intro.findViewById(R.id.activity_intro_button_start).performClick();
        host.waitFor(ActivityWelcome.class);
    }

    @Test
    public void welcomeOffersDiscoverAndLoginAndTheAgreementReads() {
        host.launch();
        host.waitFor(ActivityIntro.class).findViewById(R.id.activity_intro_button_skip).performClick();
        ActivityWelcome welcome = host.waitFor(ActivityWelcome.class);
        assertEquals("Version 1.0", ((TextView) welcome.findViewById(R.id.activity_welcome_text_view_app_version)).getText().toString());
        welcome.findViewById(R.id.activity_welcome_button_discover).performClick();
        ActivityRegister register = host.waitFor(ActivityRegister.class);
        // Discover opens Register in demo mode, titled with the discover label.
        assertTrue(register.getIntent().getBooleanExtra("isDemo", false));
        assertEquals(register.getString(R.string.buttons_discover_app),
                ((TextView) register.findViewById(R.id.activity_register_text_view_title)).getText().toString());

        register.findViewById(R.id.activity_register_button_agree).performClick();
        ActivityAgreement agreement = host.waitFor(ActivityAgreement.class);
        String text = ((TextView) agreement.findViewById(R.id.activity_agreement_text_view_text)).getText().toString();
        // Only the start of the agreement text is checked.
        assertTrue(text.startsWith("USER AGREEMENT\n\n1."));
        agreement.findViewById(R.id.activity_agreement_button_close).performClick();
        // Closing the agreement returns to Register, and Back from there leads to Welcome, whose
        // login button opens Login.
        host.waitFor(ActivityRegister.class).onBackPressed();
        host.waitFor(ActivityWelcome.class).findViewById(R.id.activity_welcome_button_login).performClick();
        host.waitFor(ActivityLogin.class);
    }

    @Test
    public void noHouseStartPageLeadsToSetupAndLeavesOnceAHouseExists() {
        String token = host.signIn("onb-nohouse@example.com");
        host.launch();
        ActivityCosaIntro start = host.waitFor(ActivityCosaIntro.class);
        start.findViewById(R.id.activity_cosa_intro_button_next).performClick();
        ActivitySCConfigHelp help = host.waitFor(ActivitySCConfigHelp.class);
        // The setup help is opened with the extra Tag set to 89; 0 is read if the extra is absent.
        assertEquals(89, help.getIntent().getIntExtra("Tag", 0));

        // a house appears; the app's own refresh stores it
        host.house(token, "Home");
        // The app's own endpoint fetch is started from the help screen, so the new house is stored
        // the way the app stores it.
        new SocketGenerator().getEndpoints(help);
        // Steps the app until the stored house list is no longer empty, for at most ten seconds of
        // wall-clock time; on timeout the loop just ends and the Main wait below fails instead.
        long end = System.currentTimeMillis() + 10000;
        while (pref("ModelEndpoints").isEmpty() && System.currentTimeMillis() < end) {
            host.step();
        }
        // With a house now stored, Back from the help screen leads to Main rather than to the
        // start page.
        help.onBackPressed();
        host.waitFor(ActivityMain.class);
    }
}
