/*
 * Tests Dropbox sign-in on SettingsSignIn. A click starts authentication, and the screen takes the
 * credential when it resumes, stores it in preferences and shows the account email. RevenueCat's
 * app user id then follows the Dropbox account until sign-out makes it anonymous again. setUp
 * points the stubs.cloud.dir property at a fresh temporary folder, runs AsyncTasks inline and
 * clears AuthActivity.result, so no earlier sign-in is seen.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dropbox.core.android.AuthActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("stubs.cloud.dir", tmp.newFolder("cloud").getPath());
        // Runnable::run makes background tasks finish on the calling thread before the triggering
        // call returns, so no waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AuthActivity.result = null;
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests in the same JVM from using a folder that
        // TemporaryFolder has already deleted.
        System.clearProperty("stubs.cloud.dir");
    }

    @Test
    public void dropboxSignInShowsTheAccountAndSignsOut() {
        ClassCalendar calendar = Screens.startCalendar(2025, Calendar.MARCH, 10);
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.import_export));
        SettingsMain main = Screens.follow(calendar, SettingsMain.class);
        SettingsBackupTest.tap(main, main.getString(R.string.settings_main_sign_in));
        SettingsSignIn signIn = Screens.follow(main, SettingsSignIn.class);
        assertEquals(signIn.getString(R.string.sign_in_title), signIn.signInButton.getText().toString());

        // Premium follows the store's entitlement (the billing stand-in answers unpaid).
        boolean[] premium = new boolean[1];
        // premium[0] is read right after this call, so the test relies on the callback having run
        // by then; onError leaves it false.
        Purchases.getSharedInstance().getCustomerInfo(new com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(com.revenuecat.purchases.CustomerInfo info) {
                premium[0] = info.getEntitlements().get("Premium") != null;
            }

            @Override
            public void onError(com.revenuecat.purchases.PurchasesError error) {
            }
        });
        // The trial flag starts as the opposite of the entitlement, so the check after sign-in can
        // only pass if signing in sets it anew from the entitlement.
        GlobalVar.setTrialActive(!premium[0]);

        // The stand-in signs in at once; the screen takes the credential when it resumes.
        signIn.signInButton.performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming runs onResume, where the screen reads the credential that the click
        // produced.
        instrumentation.callActivityOnPause(signIn);
        instrumentation.callActivityOnResume(signIn);
        Screens.idle();
        assertEquals(signIn.getString(R.string.sign_out_title), signIn.signInButton.getText().toString());
        assertEquals("teacher@example.com", signIn.emailView.getText().toString());
        assertTrue(Screens.prefs().contains("dropboxCredential"));
        assertEquals("dbid:local-teacher", Purchases.getSharedInstance().getAppUserID());
        assertEquals(premium[0], GlobalVar.isTrialActive());

        // Opened again, the screen shows the stored account.
        SettingsSignIn again = Robolectric.buildActivity(SettingsSignIn.class, signIn.getIntent()).setup().get();
        Screens.idle();
        assertEquals("teacher@example.com", again.emailView.getText().toString());
        assertEquals(signIn.getString(R.string.sign_out_title), again.signInButton.getText().toString());

        // The first tap on "Sign out" signs out, and the next resume stays signed out.
        signIn.signInButton.performClick();
        Screens.idle();
        assertEquals(signIn.getString(R.string.sign_in_title), signIn.signInButton.getText().toString());
        assertEquals("", signIn.emailView.getText().toString());
        assertFalse(Screens.prefs().contains("dropboxCredential"));
        // Sign-out also clears AuthActivity.result, so the resume at the end finds no credential
        // to take back.
        assertNull(AuthActivity.result);
        assertTrue(Purchases.getSharedInstance().getAppUserID().startsWith("$RCAnonymousID:"));
        instrumentation.callActivityOnPause(signIn);
        instrumentation.callActivityOnResume(signIn);
        assertEquals(signIn.getString(R.string.sign_in_title), signIn.signInButton.getText().toString());
    }
}
