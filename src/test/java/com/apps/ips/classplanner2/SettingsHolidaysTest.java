/*
 * Adds, lists, deletes and imports holidays on the holidays settings screen and checks the results
 * on the class calendar, the data entry screen and the class month view. Holidays are stored as
 * one preference string: between the " ," and ", " wrappers come name and day-index pairs, with
 * one pair for every day in a range. The screen groups consecutive days that share a name into a
 * single card. The listed helper reads those cards back as date and name texts, and pickDate
 * answers whichever date picker opened last.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.SettingsMainTest.choose;
import static com.apps.ips.classplanner2.Screens.day;
import static com.apps.ips.classplanner2.SettingsMainTest.latestDialog;
import static com.apps.ips.classplanner2.SettingsMainTest.nextIntent;
import static com.apps.ips.classplanner2.SettingsMainTest.openSettings;
import static com.apps.ips.classplanner2.SettingsMainTest.press;
import static com.apps.ips.classplanner2.SettingsMainTest.root;
import static com.apps.ips.classplanner2.SettingsMainTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsHolidaysTest {

    @Test
    public void oneDayShowsInTheCalendarAndIsSkipped() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.NOVEMBER, 25);
        SettingsHolidays holidays = openSettings(calendar, R.string.settings_main_holidays, SettingsHolidays.class);
        // Two clicks on the main button lead to the single-day dialog. The range test below uses
        // one click followed by presetsRow.
        holidays.mainFab.performClick();
        holidays.mainFab.performClick();
        Dialog add = latestDialog();
        holidays.startDateText.performClick();
        pickDate(2024, Calendar.NOVEMBER, 28);
        views(root(add), EditText.class).get(0).setText("Thanksgiving");
        press(add, DialogInterface.BUTTON_POSITIVE);

        // Screens.day turns a date into the day index that the preference stores.
        int thursday = day(2024, Calendar.NOVEMBER, 28);
        assertEquals(" ,Thanksgiving," + thursday + ", ", Screens.prefs().getString("holidays", null));
        assertEquals(Arrays.asList("28 Nov 2024", "Thanksgiving"), listed(holidays));

        // The calendar shows it in every class's cell, and the cell leads back to the holidays.
        ClassCalendar back = Screens.startCalendar(2024, Calendar.NOVEMBER, 25);
        // Column 4 of the week starting Monday 25 November is Thursday, which puts Sunday at
        // column 0. The holiday name fills the cell of class 0.
        assertEquals("Thanksgiving", back.noteTextViews[0][4].getText().toString());
        back.noteTextViews[0][4].performClick();
        Screens.follow(back, SettingsHolidays.class);

        // A class's next day from Wednesday skips the holiday.
        back.noteTextViews[0][3].performClick();
        DataEntry entry = Screens.follow(back, DataEntry.class);
        ((BottomNavigationView) entry.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.action_next_day);
        // From Wednesday's entry, the next-day button skips Thursday's holiday and lands on the
        // index after it.
        assertEquals(thursday + 1, entry.dayIndex);
    }

    @Test
    public void aDateRangeIsOneGroupAndShowsInTheMonthView() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.DECEMBER, 23);
        SettingsHolidays holidays = openSettings(calendar, R.string.settings_main_holidays, SettingsHolidays.class);
        holidays.mainFab.performClick();
        holidays.presetsRow.performClick();
        Dialog add = latestDialog();
        holidays.startDateText.performClick();
        pickDate(2024, Calendar.DECEMBER, 23);
        holidays.endDateText.performClick();
        pickDate(2024, Calendar.DECEMBER, 27);
        views(root(add), EditText.class).get(0).setText("Winter break");
        press(add, DialogInterface.BUTTON_POSITIVE);

        int start = day(2024, Calendar.DECEMBER, 23);
        StringBuilder stored = new StringBuilder(" ,");
        // Every day from 23 to 27 December is stored as its own pair, five in all, all with the
        // same name.
        for (int d = start; d < start + 5; d++) {
            stored.append("Winter break,").append(d).append(",");
        }
        assertEquals(stored + " ", Screens.prefs().getString("holidays", null));
        // The five consecutive days with one name make a single card showing the date range.
        assertEquals(Arrays.asList("23 Dec 2024 - 27 Dec 2024", "Winter break"), listed(holidays));

        // The class month view (class name on the calendar), on December 2024.
        ClassCalendar back = Screens.startCalendar(2024, Calendar.DECEMBER, 23);
        back.classNames[0].performClick();
        // The month view reads classID and calendarLong from the bundle given to setup, which acts
        // as the saved state. weekDays[1] is that week's Monday.
        Bundle month = new Bundle();
        month.putInt("classID", 0);
        month.putLong("calendarLong", back.weekDays[1].getTimeInMillis());
        IndividualClassView view = Robolectric.buildActivity(IndividualClassView.class, nextIntent(back)).setup(month).get();
        // Each of the five stored days appears once in the month.
        assertEquals(5, Collections.frequency(Screens.texts(view), "Winter break"));
    }

    @Test
    public void aGroupOrADayIsDeleted() {
        int monday = day(2024, Calendar.DECEMBER, 23);
        // The stored days are Old day at 900, Break on Monday to Wednesday, and Exam day on
        // Friday.
        Screens.prefs().edit().putString("holidays", " ,Old day,900,Break," + monday + ",Break," + (monday + 1) + ",Break,"
                + (monday + 2) + ",Exam day," + (monday + 4) + ", ").commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.DECEMBER, 23);
        // Column 5 is Friday, Exam day's cell, which opens the holidays screen.
        calendar.noteTextViews[0][5].performClick();
        SettingsHolidays holidays = Screens.follow(calendar, SettingsHolidays.class);
        // Old day gets no card. The three Break days form one card, and Exam day, two days later,
        // is a card of its own.
        assertEquals(Arrays.asList("23 Dec 2024 - 25 Dec 2024", "Break", "27 Dec 2024", "Exam day"), listed(holidays));

        // The first card's icon with option 0 deletes the whole Break group. The second round
        // deletes Exam day.
        views(holidays.holidayList, ImageView.class).get(0).performClick();
        choose(0);
        assertEquals(" ,Old day,900,Exam day," + (monday + 4) + ", ", Screens.prefs().getString("holidays", null));
        views(holidays.holidayList, ImageView.class).get(0).performClick();
        choose(0);
        // Old day has no card, so it survives both deletions in the stored string.
        assertEquals(" ,Old day,900, ", Screens.prefs().getString("holidays", null));
        assertEquals(Collections.emptyList(), listed(holidays));
    }

    @Test
    public void presetsFromTheMenuReachTheCalendar() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.NOVEMBER, 25);
        SettingsHolidays holidays = openSettings(calendar, R.string.settings_main_holidays, SettingsHolidays.class);
        for (int preset : new int[]{R.id.holiday_us_import, R.id.holiday_brazil_import, R.id.holiday_mexico_import, R.id.holiday_french_import}) {
            holidays.onOptionsItemSelected(new RoboMenuItem(preset));
        }
        // 11 US, 10 Brazilian, 9 Mexican and 10 French days; only the US ones (2024) are upcoming.
        assertEquals(2 + 2 * 40, Screens.prefs().getString("holidays", null).split(",").length);
        List<String> listed = listed(holidays);
        // Twenty texts make ten cards. The eleven US days give ten cards because 28 and 29
        // November share a card, and the other presets' 2020 days are not listed.
        assertEquals(20, listed.size());
        assertEquals(Arrays.asList("15 Jan 2024", "Marting Luther King Jr. Day"), listed.subList(0, 2));
        assertTrue(listed.toString(), listed.contains("28 Nov 2024 - 29 Nov 2024"));

        assertEquals("Thanksgiving", Screens.startCalendar(2024, Calendar.NOVEMBER, 25).noteTextViews[0][4].getText().toString());
        // Each imported day shows on the calendar for its own year. The index of 1 in
        // noteTextViews is Monday.
        assertEquals("Dia da Independência", Screens.startCalendar(2020, Calendar.SEPTEMBER, 7).noteTextViews[0][1].getText().toString());
        assertEquals("Día de la Revolución", Screens.startCalendar(2020, Calendar.NOVEMBER, 16).noteTextViews[0][1].getText().toString());
        assertEquals("Lundi de Pâques", Screens.startCalendar(2020, Calendar.APRIL, 13).noteTextViews[0][1].getText().toString());
    }

    private static void pickDate(int year, int month, int dayOfMonth) {
        // The date field's click opens a DatePickerDialog, which is the latest dialog; confirming
        // it sets that date.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, dayOfMonth);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** The dates and names on the holiday cards. */
    private static List<String> listed(SettingsHolidays holidays) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(holidays.holidayList, TextView.class)) {
            // Card views with empty text are skipped, so only the dates and names are collected.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
