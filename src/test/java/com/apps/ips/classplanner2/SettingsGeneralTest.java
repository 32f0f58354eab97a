/*
 * Drives the general settings screen end to end under Robolectric and checks that each choice is
 * saved and shows up on the calendar. Each test starts the calendar on a fixed date and reaches
 * the screen through a settings icon or the main settings list. It then works the screen's views
 * and dialogs through the shared helpers in SettingsMainTest and reads the saved preference
 * strings. It covers the two-week switch, the school-day picker and its refusal of an empty
 * choice, class order and visibility for premium users, the subscription prompt for free users and
 * the help video. Premium is revoked after every test, so a test that grants it cannot leak into
 * the others.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.SettingsMainTest.choose;
import static com.apps.ips.classplanner2.SettingsMainTest.latestDialog;
import static com.apps.ips.classplanner2.SettingsMainTest.nextIntent;
import static com.apps.ips.classplanner2.SettingsMainTest.openSettings;
import static com.apps.ips.classplanner2.SettingsMainTest.press;
import static com.apps.ips.classplanner2.SettingsMainTest.root;
import static com.apps.ips.classplanner2.SettingsMainTest.row;
import static com.apps.ips.classplanner2.SettingsMainTest.text;
import static com.apps.ips.classplanner2.SettingsMainTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralTest {

    /**
     * Twenty visibility flags with only the first three true, so of four named classes the fourth,
     * Drama, starts hidden and the list reads "Art\nBio\nChem\n".
     */
    private static final String FOUR_SHOWN = "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false";

    @After
    public void tearDown() {
        // Without this, a premium grant from the class-order test would stay in place and the
        // free-user test would not reach the subscription screen.
        SettingsMainTest.revokePremium();
    }

    @Test
    public void twoWeekSwitchReachesTheCalendar() {
        // Only the last of the eight entries is set for class 0, and times count minutes from
        // midnight: 480 and 530 show as "8:00 - 8:50 AM", and the week-2 keys' 600 and 650 as
        // "10:00 - 10:50 AM".
        Screens.prefs().edit()
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480").putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,530")
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,600").putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,650")
                .commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 11);
        // While two-week mode is off, the week label stays hidden and the week-1 times are used.
        assertFalse(calendar.textViewWeekType.isShown());
        assertEquals("8:00 - 8:50 AM", calendar.classTimes[0].getText().toString());

        // The settings icon sits above the week-type label.
        ViewGroup iconRow = (ViewGroup) ((ViewGroup) calendar.textViewWeekType.getParent()).getChildAt(0);
        iconRow.getChildAt(0).performClick();
        // Screens.follow starts the activity that the calendar launched, here the general
        // settings.
        SettingsGeneral general = Screens.follow(calendar, SettingsGeneral.class);
        assertFalse(general.twoWeeksSwitch.isChecked());
        // The click alone saves useTwoWeeks; no confirm button is involved.
        general.twoWeeksSwitch.performClick();
        assertTrue(Screens.prefs().getBoolean("useTwoWeeks", false));

        // 11 March 2024 lies in an odd week: week 2, with the week-2 times.
        ClassCalendar back = Screens.startCalendar(2024, Calendar.MARCH, 11);
        assertTrue(back.textViewWeekType.isShown());
        assertEquals("Week 2", back.textViewWeekType.getText().toString());
        assertEquals("10:00 - 10:50 AM", back.classTimes[0].getText().toString());
    }

    @Test
    public void schoolDaysNeedAtLeastOneDay() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsGeneral general = openSettings(calendar, R.string.settings_main_general, SettingsGeneral.class);
        // The default school days are Monday to Friday, and the summary ends each day with ", ".
        assertEquals("Mon, Tue, Wed, Thu, Fri, ", general.dayListView.getText().toString());

        general.dayListView.performClick();
        Dialog dialog = latestDialog();
        List<CheckBox> boxes = views(root(dialog), CheckBox.class);
        // Boxes run from Sunday at index 0, as dayStatus shows: unchecking box 1 drops Monday and
        // checking box 6 adds Saturday, which gives seven flags, each followed by a comma.
        boxes.get(1).setChecked(false);
        boxes.get(6).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("false,false,true,true,true,true,true,", Screens.prefs().getString("dayStatus", null));
        assertEquals("Tue, Wed, Thu, Fri, Sat, ", general.dayListView.getText().toString());

        general.dayListView.performClick();
        dialog = latestDialog();
        for (CheckBox box : views(root(dialog), CheckBox.class)) {
            box.setChecked(false);
        }
        // With all seven boxes cleared, saving is refused with a toast, and the stored days stay
        // as the first save left them.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.ToastMessage2), ShadowToast.getTextOfLatestToast());
        assertEquals("false,false,true,true,true,true,true,", Screens.prefs().getString("dayStatus", null));
        // the refused choice leaves the days as they were
        general.dayListView.performClick();
        boxes = views(root(latestDialog()), CheckBox.class);
        // The reopened dialog is built from the saved days, with Tuesday checked and Monday not.
        assertTrue(boxes.get(2).isChecked() && !boxes.get(1).isChecked());

        // The rebuilt calendar's day headers follow dayStatus and are in upper case.
        List<String> shown = Screens.texts(Screens.startCalendar(2024, Calendar.MARCH, 4));
        assertTrue(shown.toString(), shown.contains("SAT") && !shown.contains("MON"));
    }

    @Test
    public void classOrderAndVisibilityReachTheCalendar() {
        // Reordering and hiding classes are premium features; without this grant the save leads to
        // the subscription screen instead.
        Purchases.grantEntitlementForTest("Premium");
        Screens.prefs().edit().putString("classNames", row("Art", "Bio", "Chem", "Drama"))
                .putString("classVisibility", FOUR_SHOWN).commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsGeneral general = openSettings(calendar, R.string.settings_main_general, SettingsGeneral.class);
        assertEquals("Art\nBio\nChem\n", general.classListView.getText().toString());

        general.classListView.performClick();
        Dialog dialog = latestDialog();
        // Each row: check box, class name, reorder icon. Art moves down below Bio, keeping its check.
        ((ViewGroup) general.classCheckBoxes[0].getParent()).getChildAt(2).performClick();
        choose(1);
        assertEquals("Bio", general.classNameViews[0].getText().toString());
        assertEquals("Art", general.classNameViews[1].getText().toString());
        assertTrue(general.classCheckBoxes[1].isChecked());
        general.classCheckBoxes[1].setChecked(false);
        general.classCheckBoxes[3].setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Between the " ," and ", " wrappers, the entries list class indexes in display order: 1
        // then 0 puts Bio (class 1) before Art (class 0), and the other eighteen keep their
        // places.
        assertEquals(" ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", Screens.prefs().getString("classSortInt", null));
        // Visibility stays keyed by class index, not by position: Art, class 0, is now false, and
        // classes 1 to 3 are true, even though Art and Bio swapped rows.
        assertEquals("false,true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,",
                Screens.prefs().getString("classVisibility", null));
        // The summary follows the saved order and leaves out hidden classes.
        assertEquals("Bio\nChem\nDrama\n", general.classListView.getText().toString());

        general.classListView.performClick();
        dialog = latestDialog();
        // In the saved order Bio (shown) moves down below Art (hidden): each keeps its own check.
        ((ViewGroup) general.classCheckBoxes[0].getParent()).getChildAt(2).performClick();
        choose(1);
        assertTrue(general.classCheckBoxes[1].isChecked() && !general.classCheckBoxes[0].isChecked());
        for (CheckBox box : general.classCheckBoxes) {
            box.setChecked(false);
        }
        // If every class is unchecked, saving is refused with ToastMessage3, and neither the new
        // move nor the cleared checks are stored.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.ToastMessage3), ShadowToast.getTextOfLatestToast());
        assertEquals(" ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", Screens.prefs().getString("classSortInt", null));

        List<String> shown = Screens.texts(Screens.startCalendar(2024, Calendar.MARCH, 4));
        assertFalse(shown.contains("Art"));
        // On the calendar Art is hidden, and the remaining classes keep the saved order.
        assertTrue(shown.toString(), shown.indexOf("Bio") < shown.indexOf("Chem") && shown.indexOf("Chem") < shown.indexOf("Drama"));
    }

    @Test
    public void freeUsersAreOfferedTheSubscriptionScreen() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsGeneral general = openSettings(calendar, R.string.settings_main_general, SettingsGeneral.class);
        general.classListView.performClick();
        // For a free user, confirming the class dialog opens the subscription screen, which
        // reports no active subscription.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        SettingsSubscription subscription = Screens.follow(general, SettingsSubscription.class);
        assertEquals(text(R.string.settings_subscription_inactive), subscription.statusView.getText().toString());
    }

    @Test
    public void helpIconOpensTheVideo() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsGeneral general = openSettings(calendar, R.string.settings_main_general, SettingsGeneral.class);
        // The help icon is the third child of the row that holds the two-week switch. Its click
        // starts an ACTION_VIEW intent for a video page.
        View help = ((ViewGroup) general.twoWeeksSwitch.getParent()).getChildAt(2);
        help.performClick();
        Intent video = nextIntent(general);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("http://www.youtube.com/watch"));
    }
}
