/*
 * Drives ClassCalendar end to end under Robolectric. Each test writes preferences through
 * classes() plus its own keys and starts the calendar on a fixed date through Screens. It then
 * acts on the activity's exposed view arrays and checks shown text, stored preferences and the
 * next screen via Screens.follow. Grids index rows by display position and columns by weekday with
 * Sunday at 0, so noteTextViews[1][1] is Math's Monday. Premium is granted per test through
 * Purchases and revoked after each one.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.test.platform.app.InstrumentationRegistry;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.planner.SchedulePlanner;

/** The main calendar's jobs, each run from the launcher on weeks inside 2018-2025. */
@RunWith(RobolectricTestRunner.class)
public class ClassCalendarTest {

    /**
     * Milliseconds in a day, used to date the reminder timestamps back and to bound where the
     * calendar moves them.
     */
    private static final long DAY_MS = 86400000L;
    /** Monday 10 March 2025; the calendar is started on the week Sunday 9 to Saturday 15 March. */
    private static final int MON = day(2025, Calendar.MARCH, 10);

    @After
    public void revokePremium() {
        // The billing stand-in keeps granted entitlements for the run; later tests run unpaid.
        Purchases.revokeEntitlementsForTest();
    }

    @Test
    public void weekGridShowsVisibleClassesInOrderWithNotesHolidaysAndTimes() {
        // dayStatus hides Sunday, so six day columns and headers remain. Slot 7 of class 0's
        // times, 480 to 535, shows on Math's row as "8:00 - 8:55 AM". The holidays entry names
        // Thursday and Friday of this week.
        classes().putString("dayStatus", "false,true,true,true,true,true,true,")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,535")
                .putString("s" + MON, row(0, "Std*!one#!two"))
                .putString("d" + MON, row(0, "Lesson"))
                .putString("hw" + MON, row(0, "Read"))
                .putBoolean("showLesson", false)
                .putString("holidays", " ,Spring Break," + (MON + 3) + ",Teacher Day," + (MON + 4) + ", ")
                .commit();
        ClassCalendar cal = start();

        // Rows follow classSortInt, giving Bio, Math, Art,Music. A stored "*!" is shown as a
        // comma.
        assertEquals(Arrays.asList("Bio", "Math", "Art,Music"), rowNames(cal));
        assertEquals(3, cal.linearLayoutTempContainerMain2.getChildCount());
        assertEquals(6, cal.customTableRowCustViewCT[1].getChildCount());
        assertEquals(6, cal.dayHeaderContainer.getChildCount());
        assertEquals("MON", cal.textViewDates[1].getText().toString());
        assertEquals("15", cal.textViewDayOfMonths[6].getText().toString());
        assertEquals("Mar 2025", cal.monthLabel.getText().toString());
        // Math's Monday: standard and homework, the lesson note is switched off
        assertEquals("Std,one\ntwo\n\nRead\n\n", text(cal.noteTextViews[1][1]));
        // The class colour is made opaque by setting its alpha byte, then tints the cell with
        // MULTIPLY.
        assertEquals(new PorterDuffColorFilter(GlobalVar.cachedItems.get(0).color | 0xFF000000, PorterDuff.Mode.MULTIPLY),
                cal.cellsInner[1][1].getBackground().getColorFilter());
        // each holiday shows its own name in every row
        assertEquals("Spring Break", text(cal.noteTextViews[0][4]));
        assertEquals("Teacher Day", text(cal.noteTextViews[2][5]));
        // classTimes follow the rows, so [1] is Math and [0] is Bio, which has no times.
        assertEquals("8:00 - 8:55 AM", text(cal.classTimes[1]));
        assertEquals("", text(cal.classTimes[0]));
    }

    @Test
    public void cellTapOpensDataEntryOrSubscriptionOrHolidays() {
        classes().putString("holidays", " ,Break," + (MON + 4) + ", ").commit();
        ClassCalendar cal = start();
        // Math is class 0, the class the unpaid version lets the user edit. Its Monday cell sends
        // DataEntry that class and day.
        cal.noteTextViews[1][1].performClick();
        Intent sent = Screens.follow(cal, DataEntry.class).getIntent();
        assertEquals(0, sent.getIntExtra("classInt", -1));
        assertEquals(MON, sent.getIntExtra("loadDayInt", -1));

        // Bio, class 2, is locked while unpaid. Its cell shows a subscription prompt whose
        // positive button opens SettingsSubscription.
        cal.noteTextViews[0][1].performClick();
        AlertDialog prompt = latestDialog();
        assertEquals(cal.getString(R.string.subscribe_class), text(prompt.findViewById(android.R.id.message)));
        press(prompt);
        Screens.follow(cal, SettingsSubscription.class);

        // Friday is a holiday, and its cell opens SettingsHolidays even on a locked row.
        cal.noteTextViews[0][5].performClick();
        Screens.follow(cal, SettingsHolidays.class);

        Purchases.grantEntitlementForTest("Premium");
        // After the grant the calendar is started again, and Bio's Monday then opens DataEntry for
        // class 2.
        cal = start();
        cal.noteTextViews[0][1].performClick();
        assertEquals(2, Screens.follow(cal, DataEntry.class).getIntent().getIntExtra("classInt", -1));
    }

    @Test
    public void longPressShowsTheDaysNotes() {
        classes().putString("s" + MON, row(0, "Fractions*! decimals"))
                .putString("d" + MON, row(0, "Warm-up#!Quiz"))
                .putString("hw" + MON, row(0, "Page 4")).commit();
        ClassCalendar cal = start();
        // The long-press dialog shows the three notes decoded: "*!" as a comma and "#!" as a line
        // break.
        cal.noteTextViews[1][1].performLongClick();
        List<String> texts = new ArrayList<>();
        AppStart.collectTexts(latestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Fractions, decimals", "Warm-up\nQuiz", "Page 4")));
    }

    @Test
    public void noteMenuShiftsCopiesPastesAndClears() {
        // Math has lesson "A" on Monday and "B" on Wednesday. Menu items 0 to 4 are shift forward,
        // shift back, copy, paste and clear.
        classes().putString("d" + MON, row(0, "A")).putString("d" + (MON + 2), row(0, "B")).commit();
        ClassCalendar cal = start();

        noteMenu(cal, 1, 1, 0); // shift forward from Monday: every class day moves one on
        // After the forward shift, A is on Tuesday and B on Thursday, and Monday and Wednesday are
        // empty.
        assertEquals(Arrays.asList("", "A", "", "B"), lessons(MON, 4));
        assertEquals("A\n\n", text(cal.noteTextViews[1][2]));
        assertEquals("B\n\n", text(cal.noteTextViews[1][4]));

        noteMenu(cal, 1, 1, 1); // shift back into the now empty Monday
        assertEquals(Arrays.asList("A", "", "B", ""), lessons(MON, 4));
        assertEquals("A\n\n", text(cal.noteTextViews[1][1]));

        noteMenu(cal, 1, 1, 2); // copy Monday
        // Pasting writes the copied lesson into Tuesday's stored note and redraws that cell.
        noteMenu(cal, 1, 2, 3); // paste on Tuesday
        assertEquals("A", lessons(MON + 1, 1).get(0));
        assertEquals("A\n\n", text(cal.noteTextViews[1][2]));
        noteMenu(cal, 1, 2, 4); // clear Tuesday
        assertEquals("", lessons(MON + 1, 1).get(0));
        assertEquals("", text(cal.noteTextViews[1][2]));
    }

    @Test
    public void dayHeaderOpensDayViewWithTheWeekType() {
        // Builds twoWeekIntString in the stored list format, with a leading " ," and a trailing "
        // ". Every week is marked 1, so the started week is a week 2.
        StringBuilder allWeek2 = new StringBuilder(" ,");
        for (int i = 0; i < 430; i++) {
            allWeek2.append("1,");
        }
        // Art, class 1, meets on Mondays in week 1, and on Tuesdays from 10:00 to 10:50 in week 2.
        classes().putBoolean("useTwoWeeks", true).putString("twoWeekIntString", allWeek2 + " ")
                .putString("classDays1", "false,true,false,false,false,false,false,false")
                .putString("classDays2-1", "false,false,true,false,false,false,false,false")
                .putString("classStartTime2-1", "-1,-1,600,-1,-1,-1,-1,-1")
                .putString("classEndTime2-1", "-1,-1,650,-1,-1,-1,-1,-1").commit();
        ClassCalendar cal = start();
        assertEquals("Week 2", text(cal.textViewWeekType));

        cal.linearLayoutDay[2].performClick(); // Tuesday: Art meets on Tuesdays of week 2
        IndividualDayView tuesday = Screens.follow(cal, IndividualDayView.class);
        // The day view receives the week type and the day number through its intent.
        assertEquals(1, tuesday.getIntent().getIntExtra("weekTypeInt", -1));
        assertEquals(MON + 1, tuesday.getIntent().getIntExtra("dayID", -1));
        List<String> texts = Screens.texts(tuesday);
        assertTrue(texts.toString(), texts.contains("Art,Music") && texts.contains("10:00 - 10:50 AM"));

        cal.linearLayoutDay[1].performClick(); // Monday: Art meets on Mondays of week 1 only
        assertFalse(Screens.texts(Screens.follow(cal, IndividualDayView.class)).contains("Art,Music"));
    }

    @Test
    public void classNameOpensClassView() {
        classes().commit();
        ClassCalendar cal = start();
        cal.classNames[0].performClick();
        IndividualClassView view = Screens.follow(cal, IndividualClassView.class);
        // Row 0 is Bio, so the class id and colour sent are those of class 2.
        assertEquals(2, view.getIntent().getIntExtra("classID", -1));
        assertEquals(GlobalVar.cachedItems.get(2).color, view.getIntent().getIntExtra("classColor", 0));
    }

    @Test
    public void editIconOpensClassInfoAndTheMeetingLinkSurvivesARestart() {
        classes().commit();
        ClassCalendar cal = start();
        cal.classColorViews[1].performClick(); // Math, class 0
        ClassInfo info = Screens.follow(cal, ClassInfo.class);
        assertEquals(0, info.getIntent().getIntExtra("classId", -1));
        // The link label opens an edit dialog. Its first EditText takes the link, and the positive
        // button saves it.
        info.zoomLinkText.performClick();
        AlertDialog edit = latestDialog();
        find(edit.getWindow().getDecorView(), EditText.class, 0).setText("https://zoom.us/j/123");
        press(edit);
        info.onBackPressed();

        cal = start(); // the calendar is started anew and reloads every class from the preferences
        cal.classColorViews[1].performClick();
        info = Screens.follow(cal, ClassInfo.class);
        assertEquals(info.getString(R.string.classinfo_zoom_defaultlink), text(info.zoomLinkText));
    }

    @Test
    public void reorderMovesClassesAndSavesTheOrder() {
        Purchases.grantEntitlementForTest("Premium");
        classes().commit();
        ClassCalendar cal = start();
        // With Premium the reorder icon is shown on each row.
        assertEquals(View.VISIBLE, cal.imageViewClassReorder[0].getVisibility());

        cal.imageViewClassReorder[0].performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNull(menu.getMenu().findItem(0)); // the first class can't move up
        // Item 1 moves Bio down: classSortInt becomes 0,2,1 and the rows read Math, Bio,
        // Art,Music.
        click(menu, 1);
        assertEquals(" ,0,2,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", Screens.prefs().getString("classSortInt", ""));
        assertEquals(Arrays.asList("Math", "Bio", "Art,Music"), rowNames(cal));

        // Row 2 is now Art,Music. Item 0 moves it up past Bio, which gives the stored order 0,1,2.
        cal.imageViewClassReorder[2].performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNull(menu.getMenu().findItem(1)); // the last class can't move down
        click(menu, 0);
        assertEquals(Arrays.asList("Math", "Art,Music", "Bio"), rowNames(cal));
        assertEquals(" ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", Screens.prefs().getString("classSortInt", ""));
    }

    @Test
    public void settingsIconOpensGeneralSettings() {
        classes().commit();
        // The settings icon is the first child of the first child of linearLayoutTempMain.
        ClassCalendar cal = start();
        ((ViewGroup) cal.linearLayoutTempMain.getChildAt(0)).getChildAt(0).performClick();
        Screens.follow(cal, SettingsGeneral.class);
    }

    @Test
    public void weekTypeLabelSetsThisWeekAndLaterWeeksAlternate() {
        // Class 0 meets every weekday in both weeks. Its slot 7 times are 8:00 to 8:50 in week 1
        // and 10:00 to 10:50 in week 2.
        classes().putBoolean("useTwoWeeks", true)
                .putString("classDays0", "false,true,true,true,true,true,false,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,530")
                .putString("classDays2-0", "false,true,true,true,true,true,false,true")
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,600")
                .putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,650").commit();
        // with nothing stored the weeks alternate from the first one; this one is a week 1
        ClassCalendar cal = Screens.startCalendar(2025, Calendar.MARCH, 19);
        int week = cal.currentWeek;
        assertEquals("Week 1", text(cal.textViewWeekType));

        // The label opens a popup of week types in which item 1 is Week 2. Until a choice is made,
        // the times stay at week 1.
        cal.textViewWeekType.performClick();
        assertEquals("8:00 - 8:50 AM", text(cal.classTimes[1]));
        click(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals("Week 2", text(cal.textViewWeekType));
        // the class times follow the chosen week type at once
        assertEquals("10:00 - 10:50 AM", text(cal.classTimes[1]));
        // The stored list starts with " ", so week w sits at index w + 1. The chosen week gets 1
        // and the weeks after it alternate 0, 1.
        String[] stored = Screens.prefs().getString("twoWeekIntString", "").split(",");
        assertEquals(Arrays.asList("1", "0", "1"), Arrays.asList(stored).subList(week + 1, week + 4));
        // free version: in a week 2 only the note icons of class 0 (row 1) stay
        assertEquals(View.INVISIBLE, cal.imageViewClassHoverColorBox[0][1].getVisibility());
        assertEquals(View.VISIBLE, cal.imageViewClassHoverColorBox[1][1].getVisibility());

        // Moving forward follows the stored alternation week by week.
        cal.findViewById(R.id.nav_next).performClick();
        assertEquals("Week 1", text(cal.textViewWeekType));
        cal.findViewById(R.id.nav_next).performClick();
        assertEquals("Week 2", text(cal.textViewWeekType));
        // kept across a restart of the calendar
        assertEquals("Week 2", text(Screens.startCalendar(2025, Calendar.MARCH, 19).textViewWeekType));
    }

    @Test
    public void monthLabelPicksADateAndJumpsToItsWeek() {
        // Wednesday 12 June 2024 lies outside the started week and holds a lesson for Math.
        int wed = day(2024, Calendar.JUNE, 12);
        classes().putString("d" + wed, row(0, "June plan")).commit();
        ClassCalendar cal = start();
        cal.monthLabel.performClick();
        // idle runs the click's posted work, so the picker exists before it is read.
        Screens.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.JUNE, 12);
        press(picker);
        Screens.idle();
        // The calendar jumps to the week starting Sunday 9 June. Wednesday is column 3, on Math's
        // row.
        assertEquals("Jun 2024", cal.monthLabel.getText().toString());
        assertEquals("9", text(cal.textViewDayOfMonths[0]));
        assertEquals("June plan\n\n", text(cal.noteTextViews[1][3]));
    }

    @Test
    public void bottomBarMovesByWeeksWithinTheLimits() {
        // A lesson on next Monday shows that the notes reload when the week changes.
        classes().putString("d" + (MON + 7), row(0, "Next week")).commit();
        ClassCalendar cal = start();
        cal.findViewById(R.id.nav_next).performClick();
        assertEquals("17", text(cal.textViewDayOfMonths[1]));
        assertEquals("Next week\n\n", text(cal.noteTextViews[1][1]));
        cal.findViewById(R.id.nav_prev).performClick();
        assertEquals("10", text(cal.textViewDayOfMonths[1]));
        assertEquals("", text(cal.noteTextViews[1][1]));

        // The week starting Sunday 28 December 2025 is the last one. Next shows the
        // no_next_week_details message and stays on that week.
        cal = Screens.startCalendar(2025, Calendar.DECEMBER, 30);
        cal.findViewById(R.id.nav_next).performClick();
        assertLimit(cal, R.string.no_next_week_details, "28");

        // Starting in the week of Sunday 7 January 2018, one step back reaches the week of Sunday
        // 31 December 2017. A further step shows the limit message and stays there.
        cal = Screens.startCalendar(2018, Calendar.JANUARY, 10);
        cal.findViewById(R.id.nav_prev).performClick();
        assertEquals("31", text(cal.textViewDayOfMonths[0]));
        cal.findViewById(R.id.nav_prev).performClick();
        assertLimit(cal, R.string.no_prev_week_details, "31");
    }

    @Test
    public void todayGoesToThisWeekAndHighlightsOnlyToday() {
        classes().commit();
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // Takes the same day of the year in 2024 or 2025, whichever is not the current year, so no
        // date is highlighted.
        other.set(Calendar.YEAR, now.get(Calendar.YEAR) == 2025 ? 2024 : 2025);
        other.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
        ClassCalendar cal = Screens.startCalendar(other.get(Calendar.YEAR), other.get(Calendar.MONTH), other.get(Calendar.DATE));
        assertEquals(-1, highlighted(cal)); // same day of the year, another year

        cal.findViewById(R.id.nav_today).performClick();
        // The today column is DAY_OF_WEEK minus one, with Sunday at 0.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, highlighted(cal));
        assertTrue(cal.monthLabel.getText().toString().endsWith(" " + now.get(Calendar.YEAR)));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void headerButtonsMoveByWeeksOnAWideScreen() {
        classes().commit();
        ClassCalendar cal = start();
        ViewGroup header = (ViewGroup) ((ViewGroup) cal.findViewById(R.id.linear_layout_month_title)).getChildAt(0);
        // A wide screen puts four buttons in the header: index 0 is previous, 2 is next and 3 is
        // today.
        assertEquals(4, header.getChildCount());
        header.getChildAt(2).performClick();
        assertEquals("17", text(cal.textViewDayOfMonths[1]));
        header.getChildAt(0).performClick();
        header.getChildAt(0).performClick();
        // From Monday 17, two steps back reach Monday 3 March.
        assertEquals("3", text(cal.textViewDayOfMonths[1]));
        header.getChildAt(3).performClick();
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, highlighted(cal));

        cal = Screens.startCalendar(2025, Calendar.DECEMBER, 30);
        header = (ViewGroup) ((ViewGroup) cal.findViewById(R.id.linear_layout_month_title)).getChildAt(0);
        header.getChildAt(2).performClick();
        assertLimit(cal, R.string.no_next_week_details, "28");
        cal = Screens.startCalendar(2018, Calendar.JANUARY, 2);
        header = (ViewGroup) ((ViewGroup) cal.findViewById(R.id.linear_layout_month_title)).getChildAt(0);
        header.getChildAt(0).performClick();
        assertLimit(cal, R.string.no_prev_week_details, "31");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void menuItemsOpenTheirScreens() {
        classes().commit();
        ClassCalendar cal = start();
        // Each options item must start its own screen, which Screens.follow checks.
        shadowOf(cal).clickMenuItem(R.id.apps);
        Screens.follow(cal, OtherApps.class);
        shadowOf(cal).clickMenuItem(R.id.import_export);
        Screens.follow(cal, SettingsMain.class);
        Screens.tapToolbarItem(cal, R.id.show_class_calendar, "Class schedule");
        Screens.follow(cal, ViewClassSchedule.class);
        shadowOf(cal).clickMenuItem(R.id.whats_new);
        Screens.follow(cal, WhatsNew.class);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void menuItemsSendLinksAndShowHelp() {
        classes().commit();
        ClassCalendar cal = start();
        shadowOf(cal).clickMenuItem(R.id.feedback);
        // Feedback, rate and online help each start an ACTION_VIEW intent carrying the item's
        // address.
        assertView(cal, "https://feedback.example/classplanner-form");
        shadowOf(cal).clickMenuItem(R.id.rate);
        assertView(cal, "market://details?id=com.apps.ips.classplanner2");
        shadowOf(cal).clickMenuItem(R.id.online_help);
        assertView(cal, "https://videos.example/classplanner-tutorials");

        Screens.tapToolbarItem(cal, R.id.instructions, "Quick tips");
        // Quick tips shows the help overlay on the calendar itself instead of starting a screen.
        assertTrue(cal.helpOverlayShown);
        assertTrue(Screens.texts(cal).contains(cal.getString(R.string.help_overlay_title)));
    }

    /**
     * PrintedWebView replaces two WebView methods. The test can then read the loaded page and the
     * requested print name without anything being printed.
     */
    @Test
    @Config(shadows = PrintedWebView.class)
    public void weeklySummaryBuildsThePageAndHandsItToTheExporter() {
        // Art meets at its own time each day, so the dialog offers the per-day layout too
        classes().putString("s" + MON, row(0, "Fractions")).putString("hw" + MON, row(0, "Page 4"))
                .putString("classDays1", "false,true,true,true,true,true,false,false")
                .putString("classStartTime1", "-1,540,-1,-1,-1,-1,-1,-1")
                .putString("classEndTime1", "-1,590,-1,-1,-1,-1,-1,-1").commit();
        ClassCalendar cal = start();
        shadowOf(cal).clickMenuItem(R.id.export);
        AlertDialog dialog = latestDialog();
        assertEquals(cal.getString(R.string.export_title), text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        // The third check box leaves homework out. Confirming stores that choice as
        // reportIncludeHomework.
        find(dialog.getWindow().getDecorView(), CheckBox.class, 2).setChecked(false); // no homework
        press(dialog);
        assertFalse(Screens.prefs().getBoolean("reportIncludeHomework", true));

        // last is the WebView the summary gave a client to. Its shadow keeps the HTML passed to
        // loadDataWithBaseURL.
        PrintedWebView page = Shadow.extract(PrintedWebView.last);
        String html = page.getLastLoadDataWithBaseURL().data; // the grid: classes by rows, days by columns
        assertTrue(html, html.contains("Fractions") && html.contains(">Math<") && html.contains("Mar 10"));
        assertFalse(html.contains("Page 4"));
        // The page never really loads here, so onPageFinished is called by hand. That starts the
        // print step, which asks for an adapter named Weekly_Summary.pdf.
        page.getWebViewClient().onPageFinished(PrintedWebView.last, null); // the page has loaded
        Screens.idle();
        assertEquals("Weekly_Summary.pdf", PrintedWebView.printed);

        shadowOf(cal).clickMenuItem(R.id.export);
        dialog = latestDialog();
        // The switch picks the per-day layout, which lists each class's time; Art's Monday slot
        // gives 9:00 to 9:50.
        find(dialog.getWindow().getDecorView(), SwitchCompat.class, 0).setChecked(true); // per-day layout
        press(dialog);
        html = ((PrintedWebView) Shadow.extract(PrintedWebView.last)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("9:00 - 9:50 AM") && html.contains("Fractions"));
    }

    @Test
    public void pauseUpdatesTheWidgetAndWritesTheAutoBackup() throws Exception {
        classes().commit();
        // Registers a CurrentDayWidgetProvider widget so that pausing has one to update.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(CurrentDayWidgetProvider.class, R.layout.layout_current_day_widget);
        ClassCalendar cal = start();
        // Pausing must broadcast ACTION_APPWIDGET_UPDATE to the provider with this widget's id.
        // The loop keeps the last such broadcast.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cal);

        Intent update = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                update = sent;
            }
        }
        assertNotNull(update);
        assertEquals(CurrentDayWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertEquals(widget, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

        Calendar now = Calendar.getInstance();
        // The auto backup name uses today's year, the month's short name in the default locale and
        // a two-digit day. The file lives under AutoBackup in the app's external files directory.
        String name = "Autobackup__" + now.get(Calendar.YEAR) + "-" + new SimpleDateFormat("MMM", Locale.getDefault()).format(now.getTime())
                + "-" + String.format(Locale.ROOT, "%02d", now.get(Calendar.DATE)) + ".txt";
        File backup = new File(cal.getExternalFilesDir(null), "AutoBackup/" + name);
        assertTrue(backup.getPath(), backup.exists());
        // The backup keeps class names encoded, so Art,Music appears as Art*!Music.
        assertTrue(new String(Files.readAllBytes(backup.toPath()), "UTF-8").contains("Art*!Music"));
    }

    @Test
    public void backupReminderAfterTenDaysWithoutACloudOpensBackupSettings() {
        // The last cloud check was eleven days ago, past the ten-day mark. The reminder shows on
        // start and the check time is reset to now.
        classes().putLong("lastCloudCheck", System.currentTimeMillis() - 11 * DAY_MS).commit();
        ClassCalendar cal = start();
        AlertDialog reminder = latestDialog();
        assertEquals(cal.getString(R.string.backup_reminder_details), text(reminder.findViewById(android.R.id.message)));
        assertTrue(Screens.prefs().getLong("lastCloudCheck", 0) > System.currentTimeMillis() - DAY_MS);
        press(reminder);
        Screens.follow(cal, SettingsBackup.class);
    }

    @Test
    public void reviewPromptAfterSixtyDaysOpensTheStore() {
        // Sixty-one days since the last review prompt makes it show. Pressing it opens the store
        // listing and sets the next prompt time more than 179 days ahead.
        classes().putLong("lastReviewPromptMS", System.currentTimeMillis() - 61 * DAY_MS).commit();
        ClassCalendar cal = start();
        AlertDialog prompt = latestDialog();
        assertEquals(cal.getString(R.string.rate_info), text(prompt.findViewById(android.R.id.message)));
        press(prompt);
        assertView(cal, "market://details?id=com.apps.ips.classplanner2");
        assertTrue(Screens.prefs().getLong("lastReviewPromptMS", 0) > System.currentTimeMillis() + 179 * DAY_MS);
    }

    @Test
    public void firstRunShowsTheNumberedHelpTips() {
        // Without classes() the store has no firstRunInt. The numbered first-run tips therefore
        // show, and firstRunInt becomes 56.
        ClassCalendar cal = start();
        List<String> texts = Screens.texts(cal);
        assertTrue(texts.toString(), texts.contains("\u2b06\n1. " + cal.getString(R.string.help_one))
                && texts.contains("\u25CF\n5. " + cal.getString(R.string.help_five)));
        assertEquals(56, Screens.prefs().getInt("firstRunInt", 0));
    }

    @Test
    public void updateFromBefore41MovesWeekNotesAndOpensWhatsNew() {
        // A firstRunInt of 40 is below 41, so start runs the update. Math's week note "Unit
        // 3|Quiz" is appended to the lesson as "Lesson#!Unit 3#!Quiz" and the w key is removed.
        // firstRunInt is then set to 56 and WhatsNew opens.
        classes().putInt("firstRunInt", 40)
                .putString("w" + MON, row(0, "Unit 3|Quiz"))
                .putString("d" + MON, row(0, "Lesson")).commit();
        ClassCalendar cal = start();
        assertEquals("Lesson#!Unit 3#!Quiz", lessons(MON, 1).get(0));
        assertFalse(Screens.prefs().contains("w" + MON));
        assertEquals("Lesson\nUnit 3\nQuiz\n\n", text(cal.noteTextViews[1][1]));
        assertEquals(56, Screens.prefs().getInt("firstRunInt", 0));
        Screens.follow(cal, WhatsNew.class);
    }

    /** Records the page the weekly summary loads and the print job the exporter asks for. */
    @Implements(WebView.class)
    public static class PrintedWebView extends ShadowWebView {
        /**
         * Static, so the test can read them after the activity has built its view. last is
         * replaced each time a client is set.
         */
        static WebView last;
        static String printed;
        @RealObject
        WebView real;

        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            last = real;
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // Only the requested document name is kept; no adapter is returned.
            printed = documentName;
            return null;
        }
    }

    // Math (class 0), Art,Music (1) and Bio (2) are visible, shown in the order Bio, Math, Art,Music.
    private static android.content.SharedPreferences.Editor classes() {
        // A firstRunInt of 56 keeps start from showing the first-run tips or running the update
        // steps. classSortInt lists class ids by display position after the leading " ,".
        return Screens.prefs().edit().putInt("firstRunInt", 56)
                .putString("classNames", " ,Math,Art*!Music,Bio,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classSortInt", " ,2,0,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ");
    }

    private static ClassCalendar start() {
        return Screens.startCalendar(2025, Calendar.MARCH, 12);
    }


    private static String row(int classId, String value) {
        // Builds a per-day note value: " ", then a comma, then twenty entries each followed by a
        // comma, then " ". Only entry classId holds the value, so row(0, "A") gives " ,A,"
        // followed by nineteen more commas and " ".
        StringBuilder s = new StringBuilder(" ,");
        for (int i = 0; i < 20; i++) {
            s.append(i == classId ? value : "").append(",");
        }
        return s + " ";
    }

    /** Class 0's stored lesson notes on count days from the given one. */
    private static List<String> lessons(int from, int count) {
        List<String> notes = new ArrayList<>();
        for (int d = from; d < from + count; d++) {
            // Reads through SchedulePlanner so the test sees the store as the app parses it, with
            // "lesson" choosing the kind of note.
            notes.add(new SchedulePlanner().getStoredValue(RuntimeEnvironment.getApplication(), d, 0, "lesson"));
        }
        return notes;
    }

    private static List<String> rowNames(ClassCalendar cal) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cal.linearLayoutTempContainerMain.getChildCount(); i++) {
            // Child 1 of each row layout holds the class name text.
            names.add(text(((ViewGroup) cal.linearLayoutTempContainerMain.getChildAt(i)).getChildAt(1)));
        }
        return names;
    }

    private static void noteMenu(ClassCalendar cal, int row, int column, int item) {
        // Opens the cell's note menu, then chooses the item with the given id.
        cal.imageViewClassHoverColorBox[row][column].performClick();
        click(ShadowPopupMenu.getLatestPopupMenu(), item);
    }

    private static void click(PopupMenu menu, int item) {
        assertNotNull(menu.getMenu().findItem(item));
        // findItem looks items up by id, and the click listener is called directly with that item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The column whose date has the round highlight, or -1. */
    private static int highlighted(ClassCalendar cal) {
        int found = -1;
        for (int i = 0; i < 7; i++) {
            // A RoundedBitmapDrawable background marks the highlighted date. A second match fails
            // the assert, so at most one column is highlighted.
            if (cal.textViewDayOfMonths[i].getBackground() instanceof RoundedBitmapDrawable) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static void assertLimit(ClassCalendar cal, int message, String sunday) {
        assertEquals(cal.getString(message), text(latestDialog().findViewById(android.R.id.message)));
        // The shown week is unchanged: its Sunday still reads the given day of the month.
        assertEquals(sunday, text(cal.textViewDayOfMonths[0]));
    }

    private static void assertView(ClassCalendar cal, String uri) {
        // getNextStartedActivity takes the next recorded activity start.
        Intent sent = shadowOf(cal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(uri, sent.getDataString());
    }

    /**
     * AlertDialog here is the AppCompat class and DatePickerDialog the platform one, so each is
     * cast to reach its positive button. idle then runs the work the click posted.
     */
    private static void press(Dialog dialog) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        Screens.idle();
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog shown by posted work is the latest. The cast fails if that
        // dialog is a DatePickerDialog.
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // The index counts matches in depth-first pre-order with the root first. Fewer matches
        // than index + 1 throw IndexOutOfBoundsException.
        return found.get(index);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
