/*
 * Checks the class schedule editor reached from ClassInfo: ticking days, setting one time for all
 * days or a time per day, and saving on back or up into the classDays, classStartTime and
 * classEndTime preferences. Each test then reopens ClassCalendar, ClassInfo, IndividualDayView or
 * the current-day widget to confirm they read the saved times. setUp wipes preferences and marks
 * all seven days as school days. pickTime drives the TimePickerDialog, and the local follow keeps
 * the ActivityController so ClassInfo can be cycled through its lifecycle and reload.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditClassScheduleTest {

    @Before
    public void setUp() {
        // dayStatus lists the seven weekdays from Sunday, with a trailing comma; all are true so
        // any day can hold classes.
        Screens.prefs().edit().clear().putString("dayStatus", "true,true,true,true,true,true,true,").commit();
    }

    @Test
    public void daysAndSameTimeSavedOnBackShowOnCalendarClassInfoDayViewAndWidget() {
        // 12 March 2025, a Wednesday; the month is zero-based.
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ActivityController<ClassInfo> infoScreen = follow(calendar, ClassInfo.class);
        ClassInfo info = infoScreen.get();
        info.primaryScheduleLayout.performClick();
        EditClassSchedule edit = follow(info, EditClassSchedule.class).get();
        // A new class starts in same-time mode, with one start and end pair for all days and the
        // per-day rows hidden.
        assertEquals(View.VISIBLE, edit.firstDaysStartAllView.getVisibility());
        assertEquals(View.GONE, edit.firstDayStartViews[1].getVisibility());

        // Sunday (0) and Saturday (6) start unticked, so ticking them gives all seven days.
        edit.firstDayCheckBoxes[0].performClick();
        edit.firstDayCheckBoxes[6].performClick();
        pickTime(edit, edit.firstDaysStartAllView, 9, 15);
        pickTime(edit, edit.firstDaysEndAllView, 10, 5);
        assertEquals("9:15 AM", edit.firstDaysStartAllView.getText().toString());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // Seven day flags, then an eighth that is true while one time serves all days; it turns
        // false in the per-day test.
        assertEquals("true,true,true,true,true,true,true,true", Screens.prefs().getString("classDays0", ""));
        // Times are minutes past midnight and the shared time goes at index 7: 9:15 is 9 × 60 + 15
        // = 555, and 10:05 is 605. A -1 marks an unset slot.
        assertEquals("-1,-1,-1,-1,-1,-1,-1,555,", Screens.prefs().getString("classStartTime0", ""));
        assertEquals("-1,-1,-1,-1,-1,-1,-1,605,", Screens.prefs().getString("classEndTime0", ""));

        // Takes ClassInfo through restart and resume so it reloads the schedule, which is why this
        // test keeps the controller.
        infoScreen.pause().stop().restart().start().resume();
        List<String> infoTexts = Screens.texts(info);
        assertTrue(infoTexts.toString(), infoTexts.contains("Sun") && infoTexts.contains("9:15 - 10:05 AM"));

        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        assertEquals("9:15 - 10:05 AM", restarted.classTimes[0].getText().toString());
        restarted.linearLayoutDay[0].performClick();
        IndividualDayView dayView = Screens.follow(restarted, IndividualDayView.class);
        assertEquals("9:15 - 10:05 AM", dayView.classTimeViews[0].getText().toString());

        // Today off: the widget shows the next day's classes, whatever the time of day.
        String[] days = "true,true,true,true,true,true,true".split(",");
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so minus 1 indexes dayStatus; today's entry is
        // set to false.
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = "false";
        Screens.prefs().edit().putString("dayStatus", String.join(",", days) + ",").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(restarted);
        // Creates a widget with CurrentDayWidgetProvider and reads back the view it produced.
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(CurrentDayWidgetProvider.class, R.layout.layout_current_day_widget));
        assertEquals("9:15 - 10:05 AM", ((TextView) widget.findViewById(R.id.currentClassTime1)).getText().toString());
    }

    @Test
    public void perDayTimesSetAndClearedByLongPressSavedOnUp() {
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        info.editIcon.performClick();
        EditClassSchedule edit = follow(info, EditClassSchedule.class).get();

        // Switching to per-day times hides the shared row and shows rows only for ticked days:
        // Tuesday (2) appears and Sunday (0) stays gone.
        edit.firstDaysSwitch.performClick();
        assertEquals(View.INVISIBLE, edit.firstDaysStartAllView.getVisibility());
        assertEquals(View.VISIBLE, edit.firstDayStartViews[2].getVisibility());
        assertEquals(View.GONE, edit.firstDayStartViews[0].getVisibility());
        pickTime(edit, edit.firstDayStartViews[2], 8, 0);
        pickTime(edit, edit.firstDayEndViews[2], 8, 45);
        pickTime(edit, edit.firstDayEndViews[3], 14, 30);
        assertEquals("2:30 PM", edit.firstDayEndViews[3].getText().toString());
        // A long press offers to clear that time, and OK sets it back to not_set_none.
        edit.firstDayEndViews[3].performLongClick();
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(edit.getString(R.string.not_set_none), edit.firstDayEndViews[3].getText().toString());

        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(edit.isFinishing());
        // The eighth flag is false now that the times are per day.
        assertEquals("false,true,true,true,true,true,false,false", Screens.prefs().getString("classDays0", ""));
        // Per-day times go at the day's index: Tuesday's 8:00 is 480 at index 2 and its 8:45 is
        // 525. Wednesday's cleared end is saved as -1.
        assertEquals("-1,-1,480,-1,-1,-1,-1,-1,", Screens.prefs().getString("classStartTime0", ""));
        assertEquals("-1,-1,525,-1,-1,-1,-1,-1,", Screens.prefs().getString("classEndTime0", ""));
        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        // With no shared time, the calendar's class row shows no time, while the Tuesday day view
        // shows the per-day one.
        assertEquals("", restarted.classTimes[0].getText().toString());
        restarted.linearLayoutDay[2].performClick();
        assertEquals("8:00 - 8:45 AM", Screens.follow(restarted, IndividualDayView.class).classTimeViews[0].getText().toString());
    }

    @Test
    public void weekTwoCardInTwoWeekModeShowsInWeekTwo() {
        // Two-week mode gives the class a second schedule, stored under keys ending in 2-0.
        Screens.prefs().edit().putBoolean("useTwoWeeks", true).commit();
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        info.altScheduleLayout.performClick();
        EditClassSchedule edit = follow(info, EditClassSchedule.class).get();

        // Wednesday is unticked from the Monday-to-Friday defaults.
        edit.secondDayCheckBoxes[3].performClick();
        pickTime(edit, edit.secondDaysStartAllView, 13, 0);
        pickTime(edit, edit.secondDaysEndAllView, 13, 50);
        edit.onBackPressed();
        assertEquals("false,true,true,false,true,true,false,true", Screens.prefs().getString("classDays2-0", ""));
        assertEquals("-1,-1,-1,-1,-1,-1,-1,780,", Screens.prefs().getString("classStartTime2-0", ""));
        assertEquals("-1,-1,-1,-1,-1,-1,-1,830,", Screens.prefs().getString("classEndTime2-0", ""));

        // 9 March 2025 is week index 375: week type 1 (week 2) when weeks alternate from index 0.
        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        assertEquals("1:00 - 1:50 PM", restarted.classTimes[0].getText().toString());
        // A week later the primary schedule applies, and it has no time.
        assertEquals("", Screens.startCalendar(2025, 2, 19).classTimes[0].getText().toString());
    }

    private static void pickTime(EditClassSchedule edit, View chip, int hour, int minute) {
        // Opens the picker from the chip, then sets the time and presses OK. Idling after each
        // step means the dialog exists, and the chip's text is updated before the caller reads it.
        chip.performClick();
        Screens.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Like Screens.follow, but keeps the controller so the screen can be brought back. */
    private static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> expected) {
        Screens.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last action started a different screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, leaving the screen ready to use.
        return Robolectric.buildActivity(expected, next).setup();
    }
}
