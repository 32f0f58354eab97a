/*
 * Robolectric tests start ClassCalendar, open SettingsMain through its overflow menu, click
 * entries by their visible text and follow the activity each click starts, checking extras, stored
 * preferences and rendered text. The static helpers below are reused by the other settings tests.
 * settingsMain and openSettings reach screens, and click and views walk the view tree.
 * latestDialog, press and choose work dialogs and popup menus after letting the main looper run,
 * and row builds the comma-separated per-class strings the app stores. Premium state lives in
 * static globals, so tearDown resets it after every test.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


/** SettingsMain (switches, entries), SettingsSubscription and ViewClassSchedule; shared helpers for the settings tests. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so an entitlement or trial flag set by one
        // test cannot leak into the next through static state.
        revokePremium();
    }

    @Test
    public void aShowSwitchReachesTheCalendar() {
        // Two notes for the first class on this day are stored as row strings under keys built
        // from the day value; the cell joins them, each followed by a blank line.
        int monday = day(2024, Calendar.MARCH, 4);
        Screens.prefs().edit().putString("s" + monday, row("Fractions")).putString("d" + monday, row("Read p. 4")).commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        assertEquals("Fractions\n\nRead p. 4\n\n", calendar.noteTextViews[0][1].getText().toString());

        SettingsMain main = settingsMain(calendar);
        click(main, "Lesson notes");
        // The switch writes two flags: it turns the lesson notes off and sets restart, which the
        // calendar reads on its next start.
        assertFalse(Screens.prefs().getBoolean("showLesson", true));
        assertTrue(Screens.prefs().getBoolean("restart", false));

        // Back on the calendar: it reloads itself, and its cells leave the lesson notes out.
        ClassCalendar back = Screens.startCalendar(2024, Calendar.MARCH, 4);
        // The rebuilt cell keeps only the first note, since showLesson is now false.
        assertEquals("Fractions\n\n", back.noteTextViews[0][1].getText().toString());
        // With restart set, the calendar finishes, starts a fresh ClassCalendar and clears the
        // flag again, as the next two checks confirm.
        assertTrue(back.isFinishing());
        assertEquals(ClassCalendar.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Screens.prefs().getBoolean("restart", true));
    }

    @Test
    public void everyEntryStartsItsScreen() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsMain main = settingsMain(calendar);
        // entries and screens are parallel arrays: the entry at index i must open screens[i], so
        // reordering one without the other breaks the loop.
        int[] entries = {R.string.settings_main_general, R.string.settings_main_holidays, R.string.settings_main_templates,
                R.string.settings_main_standards, R.string.settings_main_backup, R.string.settings_main_sign_in,
                R.string.settings_main_classroom, R.string.settings_main_subscription};
        Class<?>[] screens = {SettingsGeneral.class, SettingsHolidays.class, SettingsNotesTemplate.class,
                SettingsStandardsView.class, SettingsBackup.class, SettingsSignIn.class,
                SettingsGoogleClassroom.class, SettingsSubscription.class};
        Activity screen = null;
        for (int i = 0; i < entries.length; i++) {
            click(main, main.getString(entries[i]));
            // main stays the current screen for the whole loop, and every screen it opens must
            // carry main's own scale and deviceType extras unchanged.
            screen = Screens.follow(main, screens[i].asSubclass(Activity.class));
            assertEquals(main.scale, screen.getIntent().getFloatExtra("scale", -1f), 0f);
            assertEquals(main.deviceType, screen.getIntent().getStringExtra("deviceType"));
        }
        // The billing stand-in answers unpaid, and a restore doesn't change that.
        SettingsSubscription subscription = (SettingsSubscription) screen;
        // The loop ends on the subscription screen; with no entitlement granted, its status stays
        // "not active" even after Restore purchases.
        assertEquals("Premium is not active.", subscription.statusView.getText().toString());
        click(subscription, "Restore purchases");
        assertEquals("Premium is not active.", subscription.statusView.getText().toString());
    }

    @Test
    public void classScheduleShowsDaysAndTimes() {
        // Class 2 is hidden by classVisibility, and classSortInt lists class 1 before class 0, so
        // Art comes first. Class 0's days 1 and 3 each get a line with their own times, e.g. 480
        // to 530 shows as 8:00 AM - 8:50 AM. Class 1's days 2 and 4 share one line with the time
        // at index 7, and its all-false second week reads "No class days set".
        Screens.prefs().edit()
                .putString("classNames", row("Math", "Art", "Choir"))
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classSortInt", " ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ")
                .putBoolean("useTwoWeeks", true)
                .putString("classDays0", "false,true,false,true,false,false,false,false")
                .putString("classStartTime0", "-1,480,-1,600,-1,-1,-1,-1")
                .putString("classEndTime0", "-1,530,-1,650,-1,-1,-1,-1")
                .putString("classDays2-0", "false,false,false,false,false,true,false,true")
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,780")
                .putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,830")
                .putString("classDays1", "false,false,true,false,true,false,false,true")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,540")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,590")
                .putString("classDays2-1", "false,false,false,false,false,false,false,false")
                .commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.show_class_calendar));
        ViewClassSchedule schedule = Screens.follow(calendar, ViewClassSchedule.class);

        assertEquals(Arrays.asList("Class schedule",
                "Art", "Week 1", "Tue, Thu  9:00 AM - 9:50 AM", "Week 2", "No class days set",
                "Math", "Week 1", "Mon  8:00 AM - 8:50 AM\nWed  10:00 AM - 10:50 AM", "Week 2", "Fri  1:00 PM - 1:50 PM"),
                Screens.texts(schedule));
    }

    // ---- helpers shared by the settings tests ----

    /** The calendar's overflow item import_export opens SettingsMain. */
    static SettingsMain settingsMain(ClassCalendar calendar) {
        // onOptionsItemSelected is called directly, so the overflow menu never has to be shown.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.import_export));
        return Screens.follow(calendar, SettingsMain.class);
    }

    /** Opens a settings screen through the calendar's menu and SettingsMain's entry. */
    static <T extends Activity> T openSettings(ClassCalendar calendar, int entry, Class<T> screen) {
        SettingsMain main = settingsMain(calendar);
        click(main, main.getString(entry));
        return Screens.follow(main, screen);
    }

    /** Clicks the visible TextView (or button, switch) with exactly this text. */
    static void click(Activity activity, String text) {
        // Searches from the window's decor view, so the action bar and the content both count;
        // dialogs live in their own windows and need click(root(dialog), text).
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // isShown skips views that are gone or sit under a hidden parent; the first match in
            // layout order wins, so with duplicate labels only the earliest is clicked.
            if (view.isShown() && view.getText().toString().equals(text)) {
                view.performClick();
                // Idling lets work posted by the click, such as a started activity or a dialog,
                // run before the caller asserts.
                Screens.idle();
                return;
            }
        }
        // Failing here points at a missing or misspelled label rather than at a confusing later
        // assertion.
        throw new AssertionError("no view with text " + text);
    }

    /** Every view of the given type under root, in layout order. */
    static <T> List<T> views(View root, Class<T> type) {
        // Depth-first with the parent before its children, so index 0 is the topmost match; a root
        // that is not a ViewGroup yields at most itself.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static Dialog latestDialog() {
        // Idling first lets a dialog posted by the last click be shown before the latest one is
        // fetched.
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Presses a dialog button (DialogInterface.BUTTON_POSITIVE ...), platform or AppCompat dialog. */
    static void press(Dialog dialog, int which) {
        // The platform and AppCompat AlertDialog classes are unrelated, so the cast follows
        // whichever one the screen built; any other Dialog type throws ClassCastException, and a
        // button that is absent comes back null.
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        Screens.idle();
    }

    /** Chooses an item of the popup menu shown last. */
    static void choose(int itemId) {
        Screens.idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item instead of clicking a row; an itemId
        // not in the menu passes null to the listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Screens.idle();
    }

    /** The next activity started, without building it. */
    static Intent nextIntent(Activity from) {
        Screens.idle();
        // getNextStartedActivity consumes the intent it returns, so a second call yields the
        // following one or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** A stored list " ,v0,v1,…,v19, " by class id, the rest empty. */
    static String row(String... values) {
        // Example: row("Math", "Art") gives " ,Math,Art," followed by eighteen bare commas and a
        // space, 21 commas in all, so class id i sits in field i+1 when split on commas; values
        // past the twentieth are dropped.
        StringBuilder row = new StringBuilder(" ,");
        for (int i = 0; i < 20; i++) {
            row.append(i < values.length ? values[i] : "").append(",");
        }
        return row.append(" ").toString();
    }


    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Undoes Purchases.grantEntitlementForTest and the flags it led to. */
    static void revokePremium() {
        // All three are static and outlive any activity, so each must be reset on its own.
        Purchases.revokeEntitlementsForTest();
        GlobalVar.setTrialActive(false);
        GlobalVar.setProUnlocked(false);
    }
}
