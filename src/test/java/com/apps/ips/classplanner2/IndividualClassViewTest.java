/*
 * Exercises the per-class month view opened from a class name on ClassCalendar: the grid's colors
 * and notes, month stepping and its limits, and switching class. It also covers the day menu's
 * move, insert, remove, copy, paste and clear, dragging notes between days, and the PDF reports.
 * Cells are found by the Integer day index each one carries as its tag, and stored notes are read
 * back for class 0 through SchedulePlanner.getStoredValue. Exports go through the LastWebView
 * shadow shared with DataEntryTest, so each report test gets its HTML and sees the PDF folder
 * created. setUp clears preferences and marks all seven days as school days.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;
import static com.apps.ips.classplanner2.SettingsMainTest.press;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.planner.SchedulePlanner;

/** The class month view, reached from a class name on the calendar; March 2025 unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataEntryTest.LastWebView.class)
public class IndividualClassViewTest {
    /**
     * Monday 10 March 2025 as a day index; that week's weekdays are MAR10 + 0 to 4, and MAR10 - 1
     * is the Sunday.
     */
    private static final int MAR10 = day(2025, 2, 10);

    @Before
    public void setUp() {
        Screens.prefs().edit().clear().putString("dayStatus", "true,true,true,true,true,true,true,").commit();
    }

    @Test
    public void monthShowsClassDaysHolidaysNotesAndTodayAndTapOpensEditor() {
        Screens.prefs().edit()
                .putString("holidays", " ,Spring*! Break," + (MAR10 + 4) + ", ")
                .putString("d" + (MAR10 + 2), " ,Fractions#!page 4,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        Calendar today = Calendar.getInstance();
        // The view opens on the current month whatever day the calendar was started on.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(today.getTime()), month.monthHeader.getText().toString());
        // Today's cell is found by its absolute day index, and its date label carries a rounded
        // background.
        TextView todayDate = (TextView) ((ViewGroup) cell(month, new SchedulePlanner().absoluteDayOfYear(today)).getChildAt(0)).getChildAt(0);
        assertTrue(todayDate.getBackground() instanceof RoundedBitmapDrawable);

        goTo(month, 2025, 2);
        assertEquals("March 2025", month.monthHeader.getText().toString());
        // Class days, such as Monday the 10th, are tinted backgroundColor2 and other days, such as
        // Sunday the 9th, backgroundColor1, both with MULTIPLY.
        assertEquals(tint(month, R.color.cp_backgroundColor2), cell(month, MAR10).getBackground().getColorFilter());
        assertEquals(tint(month, R.color.cp_backgroundColor1), cell(month, MAR10 - 1).getBackground().getColorFilter());
        assertEquals("Spring, Break", ((TextView) cell(month, MAR10 + 4).getChildAt(1)).getText().toString());
        assertEquals("Fractions\npage 4", ((TextView) cell(month, MAR10 + 2).getChildAt(1)).getText().toString());

        // Tapping a class day opens DataEntry on that day's notes.
        cell(month, MAR10 + 2).performClick();
        DataEntry entry = Screens.follow(month, DataEntry.class);
        assertTrue(Screens.texts(entry).contains("Fractions\npage 4"));
    }

    @Test
    public void monthNavigationStopsAtTheTableLimits() {
        IndividualClassView month = open(0);
        goTo(month, 2025, 11);
        // individual_moveLeft steps a month forward and individual_moveRight a month back; at
        // either end a message is shown and the month stays.
        month.findViewById(R.id.individual_moveLeft).performClick();
        assertEquals("The calendar does not go past December 2025.", message());
        assertEquals("December 2025", month.monthHeader.getText().toString());
        goTo(month, 2018, 0);
        month.findViewById(R.id.individual_moveRight).performClick();
        assertEquals("The calendar does not go back before January 2018.", message());
        assertEquals("January 2018", month.monthHeader.getText().toString());
    }

    @Test
    public void classPickerShowsVisibleClassesAndSwitchesTheMonth() {
        // Classes 0 and 2 are visible, and the note sits in field 3, which is class 2's slot.
        Screens.prefs().edit()
                .putString("classVisibility", "true,false,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("d" + (MAR10 + 2), " ,,,Titration,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // Class 0 has no note on Wednesday, so the cell holds only its header.
        assertEquals(1, cell(month, MAR10 + 2).getChildCount());
        month.classNameView.performClick();
        PopupMenu picker = ShadowPopupMenu.getLatestPopupMenu();
        // Only visible classes are listed; item 1 is class 2, shown as Class 3.
        assertEquals(2, picker.getMenu().size());
        shadowOf(picker).getOnMenuItemClickListener().onMenuItemClick(picker.getMenu().getItem(1));
        assertEquals("Class 3", month.classNameView.getText().toString());
        assertEquals("Titration", ((TextView) cell(month, MAR10 + 2).getChildAt(1)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void sideListOnWideScreenSwitchesClass() {
        Screens.prefs().edit()
                .putString("classVisibility", "true,false,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("d" + (MAR10 + 2), " ,,,Titration,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // On a wide screen a side list replaces the picker: hidden class 1 is gone and the chosen
        // class is bold.
        assertEquals(View.GONE, month.classTextViews[1].getVisibility());
        month.classTextViews[2].performClick();
        assertEquals("Class 3", month.toolbar.getTitle().toString());
        assertEquals(Typeface.BOLD, month.classTextViews[2].getTypeface().getStyle());
        assertEquals("Titration", ((TextView) cell(month, MAR10 + 2).getChildAt(1)).getText().toString());
    }

    @Test
    public void dayMenuCopiesPastesAndClears() {
        Screens.prefs().edit()
                .putString("s" + (MAR10 + 1), " ,6.NS.1,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 1), " ,Graphs#!axes,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 2), " ,Old,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // An empty class day offers inserting and removing a blank day, as items 1 and 2.
        PopupMenu empty = dayMenu(month, MAR10 + 3);
        assertEquals("Insert blank day (push notes later)", empty.getMenu().findItem(1).getTitle().toString());
        assertEquals("Remove blank day (pull notes earlier)", empty.getMenu().findItem(2).getTitle().toString());
        // Paste, item 4, is missing until something has been copied.
        assertEquals(null, dayMenu(month, MAR10 + 1).getMenu().findItem(4));

        // Items used below: 3 copies, 4 pastes and 5 clears. Pasting replaces Old on the 12th and
        // also fills the empty 13th.
        choose(dayMenu(month, MAR10 + 1), 3);
        choose(dayMenu(month, MAR10 + 2), 4);
        // paste is offered on an empty class day too
        choose(dayMenu(month, MAR10 + 3), 4);
        choose(dayMenu(month, MAR10 + 1), 5);
        // Pasted notes keep the stored #! form and bring the standards along; clearing empties
        // both parts on the source day.
        assertEquals("Graphs#!axes", note(MAR10 + 2, "lesson"));
        assertEquals("Graphs#!axes", note(MAR10 + 3, "lesson"));
        assertEquals("6.NS.1", note(MAR10 + 2, "standard"));
        assertEquals("", note(MAR10 + 1, "lesson") + note(MAR10 + 1, "standard"));
        assertEquals("Graphs\naxes", ((TextView) cell(month, MAR10 + 2).getChildAt(1)).getText().toString());
        // A cleared day's cell keeps only its header view.
        assertEquals(1, cell(month, MAR10 + 1).getChildCount());
    }

    @Test
    public void dayMenuPushesAndPullsNotesByOneClassDay() {
        Screens.prefs().edit()
                .putString("d" + MAR10, " ,A,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 1), " ,B,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 3), " ,C,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // Insert on the 10th moves every note from that day on one class day later. A, B, empty, C
        // on the 10th to 13th become empty, A, B, empty, C through the 14th.
        choose(dayMenu(month, MAR10), 1);
        assertEquals("|A|B||C", lessons(MAR10, 5));
        assertEquals("A", ((TextView) cell(month, MAR10 + 1).getChildAt(1)).getText().toString());
        // Remove on the now-empty 10th pulls them back by one day.
        choose(dayMenu(month, MAR10), 2);
        assertEquals("A|B||C|", lessons(MAR10, 5));
    }

    @Test
    public void dayMenuMovesNotesToALaterDate() {
        Screens.prefs().edit()
                .putString("d" + MAR10, " ,A,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 1), " ,B,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // Item 0 moves the notes from this day on to a chosen date.
        choose(dayMenu(month, MAR10), 0);
        AlertDialog move = latestDialog();
        pickDate(month.startDateView, 2025, 2, 5);
        // A date before the day is refused with a message.
        assertEquals("Choose a date after this day.", message());
        pickDate(month.startDateView, 2025, 2, 17);
        assertEquals("17 Mar 2025", month.startDateView.getText().toString());
        // Moving the 10th to the 17th shifts A and B by five class days, so A lands on the 17th
        // and B on the 18th, leaving the 10th to 16th empty.
        press(move, DialogInterface.BUTTON_POSITIVE);
        assertEquals("|||||||A|B", lessons(MAR10, 9));
        assertEquals("A", ((TextView) cell(month, MAR10 + 7).getChildAt(1)).getText().toString());
    }

    @Test
    public void dragMovesNotesAsStoredOntoAnEmptyClassDay() {
        Screens.prefs().edit().putString("d" + (MAR10 + 1), " ,Graphs#!axes*! grids,,,,,,,,,,,,,,,,,,,, ").commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        Screens.idle();
        LinearLayout source = cell(month, MAR10 + 1);
        // A touch down on the source, then DRAG_STARTED and DROP on the target with the source as
        // local state, are the steps a real drag delivers.
        source.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LinearLayout target = cell(month, MAR10 + 3);
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(source).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(source).build());
        // The stored text moves as is, markers included, and the source is emptied; only the cell
        // shows it decoded.
        assertEquals("Graphs#!axes*! grids", note(MAR10 + 3, "lesson"));
        assertEquals("", note(MAR10 + 1, "lesson"));
        assertEquals("Graphs\naxes, grids", ((TextView) cell(month, MAR10 + 3).getChildAt(1)).getText().toString());
    }

    @Test
    public void customReportWithPageBreaksBuildsOnePagePerDayAndExports() {
        // pdfHeaderText has a second line after #!. The 10th has all three parts, the 12th has
        // notes only and the 11th has nothing.
        Screens.prefs().edit()
                .putString("pdfHeaderText", "Ms Smith#!Room 4")
                .putString("s" + MAR10, " ,S1,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + MAR10, " ,L1,,,,,,,,,,,,,,,,,,,, ")
                .putString("hw" + MAR10, " ,H1,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 2), " ,L2#!second,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        month.onOptionsItemSelected(new RoboMenuItem(R.id.action_classReport));
        AlertDialog report = latestDialog();
        List<CheckBox> boxes = checkBoxes(report);
        // Box 0 (standards) is turned off and box 3 (page breaks) on; the indices follow the
        // dialog's layout order.
        boxes.get(0).setChecked(false);
        boxes.get(3).setChecked(true);
        // 10 to 12 March covers three class days, including the empty 11th.
        pickDate(month.startDateView, 2025, 2, 10);
        pickDate(month.endDateView, 2025, 2, 12);
        String html = export(month, report);
        // The chosen range is saved as semesterStart0 and semesterEnd0.
        assertTrue(Screens.prefs().getLong("semesterEnd0", 0) > Screens.prefs().getLong("semesterStart0", 0));
        assertTrue(html, html.contains("L1") && html.contains("H1") && html.contains("second") && !html.contains("S1"));
        // Three class days, one page each: a break after each day but the last, the header on every page.
        assertEquals(2, count(html, "page-break-before: always"));
        assertEquals(3, count(html, "Ms Smith"));
    }

    @Test
    public void weekNextWeekAndMonthReportsBuildTheirPagesAndExport() {
        SchedulePlanner sp = new SchedulePlanner();
        Calendar sunday = Calendar.getInstance();
        // DAY_OF_WEEK is 1 on Sunday, so adding 1 minus it goes back to this week's Sunday, and +
        // 3 is its Wednesday.
        sunday.add(Calendar.DATE, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        int thisWeek = sp.absoluteDayOfYear(sunday) + 3;
        sunday.add(Calendar.DATE, 7);
        int nextWeek = sp.absoluteDayOfYear(sunday) + 3;
        Screens.prefs().edit()
                .putString("d" + thisWeek, " ,ThisWeek,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + nextWeek, " ,NextWeek,,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + (MAR10 + 2), " ,InMarch,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        IndividualClassView month = open(0);
        goTo(month, 2025, 2);
        // moveXPdf reports the current week and moveZPdf the next, both counted from today.
        // monthPdf covers the displayed month and takes its name in its title.
        assertTrue(report(month, R.id.action_moveXPdf).contains("ThisWeek"));
        assertTrue(report(month, R.id.action_moveZPdf).contains("NextWeek"));
        String march = report(month, R.id.action_monthPdf);
        assertTrue(march.contains("InMarch") && !march.contains("ThisWeek"));
        assertEquals("March PDF", month.toolbar.getMenu().findItem(R.id.action_monthPdf).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void helpOpensTheVideo() {
        IndividualClassView month = open(0);
        Screens.tapToolbarItem(month, R.id.action_classHelp, month.getString(R.string.watchVideo));
        // Confirming the dialog starts an ACTION_VIEW intent for the video.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent video = shadowOf(month).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().contains("youtube.com"));
    }

    private static String report(IndividualClassView month, int item) {
        month.onOptionsItemSelected(new RoboMenuItem(item));
        return export(month, latestDialog());
    }

    /** Presses Export; the page, once loaded, is handed to PdfExporter, which makes the PDF folder. */
    private static String export(IndividualClassView month, AlertDialog dialog) {
        // The old folder is removed first, so its reappearance shows the exporter ran for this
        // report.
        File folder = new File(month.getExternalFilesDir(null), "PDF");
        // File.delete removes a folder only when it is empty, so its files go first; subfolders
        // are not handled.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        folder.delete();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(folder.isDirectory());
        // The HTML is read from the WebView this export loaded.
        return shadowOf(DataEntryTest.LastWebView.last).getLastLoadDataWithBaseURL().data;
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty parts, so pieces minus one is the count: "aXbX"
        // on "X" gives a, b and "", so 2. Quoting makes the part literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static List<CheckBox> checkBoxes(AlertDialog dialog) {
        List<CheckBox> boxes = new ArrayList<>();
        collectBoxes(dialog.getWindow().getDecorView(), boxes);
        return boxes;
    }

    private static void collectBoxes(View view, List<CheckBox> boxes) {
        // Depth-first in layout order, so a box's index matches its place in the dialog.
        if (view instanceof CheckBox) {
            boxes.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBoxes(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }

    private static void pickDate(TextView field, int year, int month0, int date) {
        // month0 is zero-based like Calendar.MONTH; idling makes sure the picker is showing and
        // its result has been applied.
        field.performClick();
        Screens.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month0, date);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static PopupMenu dayMenu(IndividualClassView month, int day) {
        ((ViewGroup) cell(month, day).getChildAt(0)).getChildAt(2).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int item) {
        // Looks the item up by id, not by position as DataEntryTest.pick does.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Screens.idle();
    }

    private static String note(int day, String type) {
        // Reads class 0's stored value of the given type for a day index, still in its #! and *!
        // form.
        return new SchedulePlanner().getStoredValue(RuntimeEnvironment.getApplication(), day, 0, type);
    }

    private static String lessons(int first, int days) {
        StringBuilder all = new StringBuilder(note(first, "lesson"));
        for (int d = first + 1; d < first + days; d++) {
            // Days without notes add an empty string, so lessons(MAR10, 3) with only B on the 11th
            // gives "|B|".
            all.append('|').append(note(d, "lesson"));
        }
        return all.toString();
    }

    private static AlertDialog latestDialog() {
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static IndividualClassView open(int position) {
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        // classNames[position] is the class's name on the calendar started at 12 March 2025.
        calendar.classNames[position].performClick();
        return Screens.follow(calendar, IndividualClassView.class);
    }

    /** Steps month by month with the bottom bar, as a user would, to the given month. */
    private static void goTo(IndividualClassView month, int year, int month0) {
        // Months are counted as year × 12 + zero-based month, so March 2025 is 24302 and each step
        // changes it by one. The target must lie between January 2018 and December 2025, or the
        // loop never ends.
        int target = year * 12 + month0;
        while (true) {
            int shown = month.displayedDate.get(Calendar.YEAR) * 12 + month.displayedDate.get(Calendar.MONTH);
            if (shown == target) {
                return;
            }
            // individual_moveRight goes back a month and individual_moveLeft forward.
            month.findViewById(shown > target ? R.id.individual_moveRight : R.id.individual_moveLeft).performClick();
        }
    }

    /** The day's cell, found by the day index it carries as its tag. */
    private static LinearLayout cell(IndividualClassView month, int day) {
        LinearLayout found = find(month.calendarGrid, day);
        assertTrue("no cell for day " + day, found != null);
        return found;
    }

    private static LinearLayout find(View view, int day) {
        // Only Integer tags can match, and equals returns false for a null tag.
        if (view instanceof LinearLayout && Integer.valueOf(day).equals(view.getTag())) {
            return (LinearLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LinearLayout found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PorterDuffColorFilter tint(IndividualClassView month, int color) {
        // Rebuilt with the same color and MULTIPLY mode so that assertEquals can compare it with
        // the filter on the cell's background.
        return new PorterDuffColorFilter(ContextCompat.getColor(month, color), PorterDuff.Mode.MULTIPLY);
    }

}
