/*
 * Drives the app as a user would for Robolectric tests. startCalendar builds the launcher from a
 * saved-state bundle holding the chosen week's days, and follow() turns the last activity a screen
 * started into the next built and resumed one. prefs() is the same preference file the app reads,
 * and idle() drains the main looper so posted work and dialogs appear before assertions.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import app.planner.SchedulePlanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test helper: starts the app and follows the screens it opens, as Android would. */
final class Screens {
    private Screens() {
    }

    /**
     * Tests write their data here before starting a screen, and they read results back from the
     * same file.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /** Starts the launcher on the week of the given date, through the saved week keys cal0..cal6. */
    static ClassCalendar startCalendar(int year, int month, int day) {
        Calendar sunday = Calendar.getInstance();
        sunday.set(year, month, day);
        // Moves back to Sunday, because DAY_OF_WEEK is 1 for Sunday. For example, Monday 4 Mar
        // 2024 has the value 2, so it moves by -1 to 3 Mar.
        sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        Bundle saved = new Bundle();
        for (int k = 0; k < 7; k++) {
            // cal0 is Sunday and cal6 is Saturday, each one day after the last, all at the current
            // time of day.
            saved.putLong("cal" + k, sunday.getTimeInMillis());
            sunday.add(Calendar.DATE, 1);
        }
        // setup(saved) hands the bundle over as saved state, so the calendar restores this week
        // rather than the current one.
        return Robolectric.buildActivity(ClassCalendar.class).setup(saved).get();
    }

    /** Builds and resumes the activity that the given one started last, with the intent it sent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Idling first lets a queued click reach startActivity. getNextStartedActivity consumes
        // that intent, and the assertion fails if a different screen was started.
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The code's day number of a date (31 Dec 2017 = day 0). */
    static int day(int year, int month, int dayOfMonth) {
        // Months are zero-based as in Calendar, so day(2024, 2, 4) is 4 Mar 2024.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        return new SchedulePlanner().absoluteDayOfYear(calendar);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a toolbar item as a user does: every button the toolbar shows must show its word, so
     * an item without one sits in the overflow (or a submenu) under its title and is tapped there.
     */
    static void tapToolbarItem(Activity activity, int itemId, String word) {
        idle();
        Toolbar toolbar = toolbar(activity.getWindow().getDecorView());
        // Fails if any action button on the bar shows only an icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ViewGroup) {
                ViewGroup bar = (ViewGroup) toolbar.getChildAt(i);
                for (int j = 0; j < bar.getChildCount(); j++) {
                    if (bar.getChildAt(j) instanceof ActionMenuItemView) {
                        assertTrue(((ActionMenuItemView) bar.getChildAt(j)).hasText());
                    }
                }
            }
        }
        Menu menu = toolbar.getMenu();
        MenuItemImpl item = (MenuItemImpl) menu.findItem(itemId);
        // The item must sit in the overflow, not on the bar as an action button, and must carry
        // the expected title.
        assertTrue(item.isVisible() && !item.isActionButton());
        assertEquals(word, item.getTitle().toString());
        // Runs the item's action by id, as a tap in the overflow does, then idles so its result is
        // shown.
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    private static Toolbar toolbar(View view) {
        // Depth-first search that returns the first Toolbar found, or null if there is none.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews on the activity's screen, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        AppStart.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
