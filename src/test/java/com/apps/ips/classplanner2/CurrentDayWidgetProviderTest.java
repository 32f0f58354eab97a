/*
 * Exercises the current-day home-screen widget. Each test commits schedule strings to preferences,
 * has Robolectric's widget manager create the widget from its layout, then reads the rendered
 * TextViews and row visibility. The shared prefs builder returns an uncommitted editor, so a test
 * can override keys before place commits them and creates the widget. Times are minutes since
 * midnight, and class lists carry a blank slot before class 0.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.planner.SchedulePlanner;

@RunWith(RobolectricTestRunner.class)
public class CurrentDayWidgetProviderTest {

    @Test
    public void updateShowsTodaysClasses() {
        Context context = RuntimeEnvironment.getApplication();
        // Class 0 starts at minute 1 and class 1 at minute 0, so sorting puts Math first. An end
        // of 1439 is 23:59, so both classes run all day whenever the test executes.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("dayStatus", "true,true,true,true,true,true,true,")
                .putString("classNames", " ,Art*!Music,Math,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classDays0", "true,true,true,true,true,true,true,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,1")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,1439")
                .putString("classDays1", "true,true,true,true,true,true,true,true")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,0")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,1439")
                .commit();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(CurrentDayWidgetProvider.class, R.layout.layout_current_day_widget);
        View widget = shadowOf(manager).getViewFor(id);

        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(new Date()), text(widget, R.id.todayDate));
        // Sorted by start time; the stored "*!" shows as a comma.
        assertEquals("Math", text(widget, R.id.currentClassTitle1));
        assertEquals("Art,Music", text(widget, R.id.currentClassTitle2));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.currentClassHolder2).getVisibility());
        // Only two classes are visible, so the third row is hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.currentClassHolder3).getVisibility());
    }

    @Test
    public void noClassesMessage() {
        // With every class hidden, the first row stays visible to show the no-classes text.
        View widget = place(prefs().putString("classVisibility", "false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_classes), text(widget, R.id.currentClassTitle1));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.currentClassHolder1).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.currentClassHolder2).getVisibility());
    }

    @Test
    public void classDropsFifteenMinutesAfterItEnds() {
        Calendar now = Calendar.getInstance();
        // Worked example: at 09:00 minutes is 540, so the classes end at 520 and 530. Twenty
        // minutes past the end is beyond the 15-minute grace; ten is within it.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        View widget = place(prefs()
                .putString("classNames", " ,Ended 20 min ago,Ended 10 min ago,,,,,,,,,,,,,,,,,,, ")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,0")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1," + (minutes - 20))
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,0")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1," + (minutes - 10)));
        assertEquals("Ended 10 min ago", text(widget, R.id.currentClassTitle1));
        assertEquals(View.GONE, widget.findViewById(R.id.currentClassHolder2).getVisibility());
    }

    /**
     * Today off: the next day is shown, with its own time column and the week type of its week
     * (two-week mode, week 2 only for the week of the day shown).
     */
    @Test
    public void skipsToTheNextSchoolDayWithItsTimesAndWeekType() {
        Calendar next = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so today is 0 to 6, and (today + 1) % 7 wraps
        // Saturday round to Sunday in the dayStatus and time arrays.
        int today = next.get(Calendar.DAY_OF_WEEK) - 1;
        next.add(Calendar.DATE, 1);
        // The next day's week, not today's, is flagged as week 2 in the string built below, so the
        // widget must take the week type from the day it shows.
        int weekIndex = new SchedulePlanner().getWeekIndex(next);
        String[] dayStatus = "true,true,true,true,true,true,true".split(",");
        dayStatus[today] = "false";
        String[] start = "60,60,60,60,60,60,60,-1".split(",");
        String[] end = "120,120,120,120,120,120,120,-1".split(",");
        // Only the next day gets 600 to 650; every other day is 60 to 120.
        start[(today + 1) % 7] = "600";
        end[(today + 1) % 7] = "650";
        StringBuilder weekTypes = new StringBuilder(" ,");
        for (int i = 0; i < 432; i++) {
            weekTypes.append(i == weekIndex ? "1," : "0,");
        }
        // The 2-0 keys hold class 0's week-2 times; here the eighth day flag is false and the
        // eighth time is -1, unlike the base all-day entries.
        View widget = place(prefs()
                .putString("dayStatus", String.join(",", dayStatus) + ",")
                .putBoolean("useTwoWeeks", true)
                .putString("twoWeekIntString", weekTypes + " ")
                .putString("classDays2-0", "true,true,true,true,true,true,true,false")
                .putString("classStartTime2-0", String.join(",", start))
                .putString("classEndTime2-0", String.join(",", end)));
        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(next.getTime()), text(widget, R.id.todayDate));
        assertEquals(new SimpleDateFormat("E", Locale.getDefault()).format(next.getTime()), text(widget, R.id.todayWeekday));
        assertEquals("Math", text(widget, R.id.currentClassTitle1));
        // 600 / 60 is 10:00 and 650 is 10 h 50 min, giving the expected range.
        assertEquals("10:00 - 10:50 AM", text(widget, R.id.currentClassTime1));
    }

    @Test
    public void headerOpensTheAppAndDateTapRefreshes() {
        Application app = RuntimeEnvironment.getApplication();
        View widget = place(prefs());
        widget.findViewById(R.id.header).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassCalendar.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());

        // The name changes after the widget was drawn, so only a redraw can show Renamed.
        prefs().putString("classNames", " ,Renamed,,,,,,,,,,,,,,,,,,,, ").commit();
        widget.findViewById(R.id.todayDate).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("com.apps.ips.classcalendar2.UPDATE_CLICK", refresh.getAction());
        // The recorded broadcast is handed to a fresh provider by hand, which redraws the widget
        // created by place.
        new CurrentDayWidgetProvider().onReceive(app, refresh);
        assertEquals("Renamed", text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), R.id.currentClassTitle1));
    }

    /**
     * Set by place, so the refresh test can find the same widget after onReceive.
     */
    private int widgetId;

    /** Every day on; Math (class 0) meets every day 0:00-23:59. */
    private static SharedPreferences.Editor prefs() {
        // Returned uncommitted so callers can override keys before place commits them.
        return Screens.prefs().edit()
                .putString("dayStatus", "true,true,true,true,true,true,true,")
                .putString("classNames", " ,Math,,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classDays0", "true,true,true,true,true,true,true,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,0")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,1439")
                .putString("classDays1", "true,true,true,true,true,true,true,true");
    }

    private View place(SharedPreferences.Editor input) {
        // The commit comes before the widget is created, because the provider reads preferences
        // when it first draws.
        input.commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        widgetId = shadowOf(manager).createWidget(CurrentDayWidgetProvider.class, R.layout.layout_current_day_widget);
        return shadowOf(manager).getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
