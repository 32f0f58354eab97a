/*
 * Drives the DataEntry screen through Robolectric. Each test opens it as a user would, by tapping
 * a note cell on a started ClassCalendar, then types, presses menus and dialogs, and checks both
 * the widgets and the day records written to shared preferences. Static helpers find the toolbar,
 * the ☰ buttons, the latest dialog and popup items, and run Screens.idle after each action so
 * posted work completes before the asserts. The LastWebView shadow fires each page's load
 * callbacks and remembers the WebView, so export tests can read the generated HTML. Entitlements
 * granted in a test are revoked after it, since they otherwise persist between tests.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;


/** DataEntry, reached from a calendar cell. Weeks: 4 Mar 2024 (Mon = column 1) unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataEntryTest.LastWebView.class)
public class DataEntryTest {

    /** Finishes each page load as a device would (onPageFinished) and keeps the WebView. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Shared by every test in the JVM and overwritten on each load, so tests read it only
         * after triggering a fresh load of their own.
         */
        static WebView last;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Runs the client's page-load callbacks, onPageFinished among them, because
            // Robolectric loads no real page; the screens hand the page to the PDF exporter from
            // that callback, so without it no PDF folder would appear.
            performSuccessfulPageLoadClientCallbacks();
            // Lets the base shadow record the load, so that getLastLoadDataWithBaseURL returns
            // this HTML.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // realView is the WebView this shadow wraps; it is kept so a test can still reach its
            // shadow after the export dialog is gone.
            last = (WebView) realView;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so a granted entitlement never changes the menus seen by
        // the next test.
        revokePremium();
    }

    /** The stand-in keeps a granted entitlement for the whole JVM: take it back. */
    static void revokePremium() {
        Purchases.revokeEntitlementsForTest();
        // The trial flag is reset alongside, so the next test starts without either unlock.
        GlobalVar.setTrialActive(false);
    }


    /** A stored day record with the given note in class slot 0. */
    static String row(String slot0) {
        // Twenty class slots sit between a " " field at each end, and class n is field n + 1;
        // commas and line breaks inside a note are stored as *! and #!, as the first test shows.
        return " ," + slot0 + ",,,,,,,,,,,,,,,,,,,, ";
    }

    /**
     * Starts the calendar on the date and taps noteTextViews[row][column]; row is the class index
     * (row 1 gives classIndex 1) and column the weekday, Monday being 1. For example, (2024, 2, 4,
     * 0, 1) opens class 0 on Mon, Mar 4, since the month is zero-based.
     */
    static DataEntry openCell(int year, int month, int dayOfMonth, int row, int column) {
        ClassCalendar calendar = Screens.startCalendar(year, month, dayOfMonth);
        calendar.noteTextViews[row][column].performClick();
        return Screens.follow(calendar, DataEntry.class);
    }

    /** The ☰ beside an input box (its TextInputLayout's sibling). */
    static void menuBeside(DataEntry entry, int inputLayoutId) {
        ((ViewGroup) entry.findViewById(inputLayoutId).getParent()).getChildAt(1).performClick();
        // Idles so the popup menu or dialog that the ☰ opens is showing before the test fetches
        // the latest one.
        Screens.idle();
    }

    static AlertDialog dialog() {
        // Robolectric keeps the most recently shown dialog; the cast assumes it is an androidx
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static android.view.Menu menu(DataEntry entry) {
        // The toolbar is the first child of linear_layout_base, and its Menu holds the action
        // items whose visibility the calendar-event test checks.
        return ((androidx.appcompat.widget.Toolbar) ((ViewGroup) entry.findViewById(R.id.linear_layout_base)).getChildAt(0)).getMenu();
    }

    static void pressOk() {
        // Idles after the click so the save, navigation or export that OK triggers has run before
        // the caller asserts.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the framework view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pick(PopupMenu popup, int position) {
        // Calls the popup's click listener directly with the item at that position, as a tap
        // would; positions count from 0 in menu order.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(position));
        Screens.idle();
    }

    /**
     * Collects the titles in menu order, so a whole menu can be compared in one assert.
     */
    static List<String> titles(PopupMenu popup) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void notesSavedOnBackAndUpAndShownOnCalendar() {
        // Row 0, column 1 is class 0 on Monday 4 March 2024.
        DataEntry entry = openCell(2024, 2, 4, 0, 1);
        assertTrue(Screens.texts(entry).contains("Mon, Mar 4"));
        entry.standardsEdit.setText("RL.1");
        entry.dataEdit.setText("Read, discuss\nWrite");
        entry.homeworkEdit.setText("p. 12");
        entry.onBackPressed();
        assertTrue(entry.isFinishing());
        int monday = day(2024, 2, 4);
        // Each box is saved under its own key prefix plus the day index: s for standards, d for
        // notes and hw for homework.
        assertEquals(row("RL.1"), Screens.prefs().getString("s" + monday, null));
        // The comma becomes *! and the line break #!, so "Read, discuss\nWrite" is stored as
        // "Read*! discuss#!Write".
        assertEquals(row("Read*! discuss#!Write"), Screens.prefs().getString("d" + monday, null));
        assertEquals(row("p. 12"), Screens.prefs().getString("hw" + monday, null));

        ClassCalendar calendar = Screens.startCalendar(2024, 2, 4);
        // The calendar cell joins standards, notes and homework in that order, each followed by a
        // blank line.
        assertEquals("RL.1\n\nRead, discuss\nWrite\n\np. 12\n\n", calendar.noteTextViews[0][1].getText().toString());

        // Reopened, the notes are back in the boxes; the toolbar's up arrow saves too.
        calendar.noteTextViews[0][1].performClick();
        entry = Screens.follow(calendar, DataEntry.class);
        assertEquals("Read, discuss\nWrite", entry.dataEdit.getText().toString());
        entry.dataEdit.setText("Changed");
        // android.R.id.home is the toolbar's up arrow, which saves just as back does.
        entry.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(entry.isFinishing());
        assertEquals(row("Changed"), Screens.prefs().getString("d" + monday, null));
        // Only the edited box changed; the standards written earlier are kept.
        assertEquals(row("RL.1"), Screens.prefs().getString("s" + monday, null));
    }

    @Test
    public void bottomBarStepsThroughClassDaysUpToTheYearLimit() {
        // Day indices run one per calendar day, so friday + 3 is Monday the 11th.
        int friday = day(2024, 2, 8);
        Screens.prefs().edit().putString("d" + (friday + 3), row("Monday plan")).commit();
        DataEntry entry = openCell(2024, 2, 8, 0, 5);
        entry.dataEdit.setText("Friday plan");
        // Next skips the weekend to the following class day and saves the day being left first.
        entry.findViewById(R.id.action_next_day).performClick();
        assertEquals("Mon, Mar 11", entry.dateLabel.getText().toString());
        assertEquals("Monday plan", entry.dataEdit.getText().toString());
        assertEquals(row("Friday plan"), Screens.prefs().getString("d" + friday, null));
        entry.findViewById(R.id.action_previous_day).performClick();
        assertEquals("Fri, Mar 8", entry.dateLabel.getText().toString());
        assertEquals("Friday plan", entry.dataEdit.getText().toString());

        // 31 December 2025, a Wednesday in column 3, is the last day the planner holds; stepping
        // past it shows year_limit and keeps the date.
        entry = openCell(2025, 11, 31, 0, 3);
        entry.findViewById(R.id.action_next_day).performClick();
        Screens.idle();
        assertEquals(entry.getString(R.string.year_limit), message(dialog()));
        assertEquals("Wed, Dec 31", entry.dateLabel.getText().toString());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void headerButtonsStepOnWideScreens() {
        // On a wide screen the bottom bar is hidden and the arrows sit in the header row around
        // the date: child 2 moves forward and child 0 moves back.
        DataEntry entry = openCell(2024, 2, 8, 0, 5);
        assertEquals(View.GONE, entry.findViewById(R.id.bottom_navigation_view).getVisibility());
        ViewGroup header = (ViewGroup) entry.dateLabel.getParent().getParent();
        header.getChildAt(2).performClick();
        assertEquals("Mon, Mar 11", entry.dateLabel.getText().toString());
        header.getChildAt(0).performClick();
        assertEquals("Fri, Mar 8", entry.dateLabel.getText().toString());
    }

    @Test
    public void standardsMenuWithoutSetLeadsToTheClassSettings() {
        Purchases.grantEntitlementForTest("Premium");
        // Only classes 0 and 1 are visible.
        Screens.prefs().edit().putString("classVisibility",
                "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").commit();
        DataEntry entry = openCell(2024, 2, 4, 1, 1);
        assertEquals(1, entry.classIndex);
        // With no classStandards set, the ☰ shows dialog_edit_class instead of sections, and OK
        // opens that class's settings with classId 1.
        menuBeside(entry, R.id.standards_input_layout);
        assertEquals(entry.getString(R.string.dialog_edit_class), message(dialog()));
        pressOk();
        ClassInfo info = Screens.follow(entry, ClassInfo.class);
        assertEquals(1, info.getIntent().getIntExtra("classId", -1));
    }

    @Test
    public void standardsMenuAppendsAnItemOrTakesAnEmptySection() {
        // Field 1 of classStandards gives class 0 set 2, with -1 for the rest. In sc2, the entries
        // after Science become menu sections, and ssc2-1 holds the items of section 1.
        Screens.prefs().edit()
                .putString("classStandards", " ,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ")
                .putString("sc2", " |Science|Cells#!Energy|Ecology| ")
                .putString("ssc2-1", " |Food webs|Biomes#!Climate| ")
                .commit();
        DataEntry entry = openCell(2024, 2, 4, 0, 1);
        entry.standardsEdit.setText("Intro");
        menuBeside(entry, R.id.standards_input_layout);
        PopupMenu sections = ShadowPopupMenu.getLatestPopupMenu();
        // Section titles show #! as a line break.
        assertEquals(List.of("Cells\nEnergy", "Ecology"), titles(sections));
        pick(sections, 1);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView item = sheet.findViewById(R.id.additional_notes_text_view_2);
        assertEquals("Biomes\nClimate", item.getText().toString());
        // Rows of the item sheet without an item are hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.linear_layout_sheet_3).getVisibility());
        item.performClick();
        // An item is appended after a blank line to what the box already holds, and the sheet
        // closes.
        assertEquals("Intro\n\nBiomes\nClimate", entry.standardsEdit.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A section without items is taken itself, its "#!" as line breaks.
        menuBeside(entry, R.id.standards_input_layout);
        // Section 0 has no ssc2-0 list, so picking it puts its text straight into the box,
        // replacing what was there rather than appending.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        assertEquals("Cells\nEnergy", entry.standardsEdit.getText().toString());
    }

    @Test
    public void noteTemplatesOneForFreeUsersFiveWithPremium() {
        // Fills five templates, lTemplateTitle0 to 4 and lTemplateData0 to 4, with the data in the
        // stored *! and #! form.
        for (int i = 0; i < 5; i++) {
            Screens.prefs().edit().putString("lTemplateTitle" + i, "T" + i)
                    .putString("lTemplateData" + i, "Warm up*! " + i + "#!Practice").commit();
        }
        DataEntry entry = openCell(2024, 2, 4, 0, 1);
        menuBeside(entry, R.id.data_input_layout);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String insert = entry.getString(R.string.open_title) + " ";
        String set = entry.getString(R.string.set_notes);
        // A free user sees only the first template, followed by set_notes.
        assertEquals(List.of(insert + "T0", set), titles(menu));
        pick(menu, 0);
        // Picked into an empty box, the template is decoded and filled in without asking.
        assertEquals("Warm up, 0\nPractice", entry.dataEdit.getText().toString());

        entry.dataEdit.setText("Mine");
        pick(menu, 0);
        // Over existing text, it asks replace_notes first and changes nothing until OK is pressed.
        assertEquals(entry.getString(R.string.replace_notes), message(dialog()));
        assertEquals("Mine", entry.dataEdit.getText().toString());
        pressOk();
        assertEquals("Warm up, 0\nPractice", entry.dataEdit.getText().toString());

        // The last item, set_notes, opens the template settings.
        pick(menu, 1);
        Screens.follow(entry, SettingsNotesTemplate.class);

        Purchases.grantEntitlementForTest("Premium");
        entry = openCell(2024, 2, 4, 0, 1);
        menuBeside(entry, R.id.data_input_layout);
        // With the Premium entitlement, all five templates are listed before set_notes.
        assertEquals(List.of(insert + "T0", insert + "T1", insert + "T2", insert + "T3", insert + "T4", set),
                titles(ShadowPopupMenu.getLatestPopupMenu()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void addCalendarEventWhenTheCalendarAppIsThere() {
        // Class 0's shared start and end times sit at index 7 in minutes past midnight: 540 is
        // 9:00 and 590 is 9:50.
        Screens.prefs().edit()
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,540")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,590").commit();
        DataEntry entry = openCell(2024, 2, 4, 0, 1);
        Screens.idle();
        // Without the calendar package installed, the add-event action stays hidden.
        assertFalse(menu(entry).findItem(R.id.action_add_event).isVisible());

        PackageInfo calendarApp = new PackageInfo();
        calendarApp.packageName = "com.google.android.calendar";
        calendarApp.applicationInfo = new ApplicationInfo();
        calendarApp.applicationInfo.packageName = calendarApp.packageName;
        // Installing that package and reopening the screen makes the action visible.
        shadowOf(entry.getPackageManager()).installPackage(calendarApp);
        entry = openCell(2024, 2, 4, 0, 1);
        Screens.idle();
        assertTrue(menu(entry).findItem(R.id.action_add_event).isVisible());
        entry.standardsEdit.setText("RL.1");
        entry.homeworkEdit.setText("p. 12");
        Screens.tapToolbarItem(entry, R.id.action_add_event, entry.getString(R.string.addtocalendar_title));
        pressOk();

        Intent event = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Class 1", event.getStringExtra(CalendarContract.Events.TITLE));
        // The description lists the standards under a heading, then the homework; the notes box is
        // empty here and adds nothing.
        assertEquals("Standards:\nRL.1\n\np. 12", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Formatted in the default time zone, 540 minutes past midnight reads back as 09:00 and
        // 590 as 09:50.
        assertEquals("2024-03-04 09:00", format.format(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        assertEquals("2024-03-04 09:50", format.format(event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)));

        // Cancel leaves the screen and keeps what was typed, as back does
        entry.dataEdit.setText("Lab");
        Screens.tapToolbarItem(entry, R.id.action_add_event, entry.getString(R.string.addtocalendar_title));
        // The negative button leaves the screen after saving.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(entry.isFinishing());
        assertEquals(row("Lab"), Screens.prefs().getString("d" + day(2024, 2, 4), null));
    }

    @Test
    public void notesPdfBuildsTheChosenSectionsAndCallsTheExporter() {
        DataEntry entry = openCell(2024, 2, 4, 0, 1);
        entry.standardsEdit.setText("RL.1");
        entry.dataEdit.setText("Read, discuss");
        entry.homeworkEdit.setText("p. 12");
        // Cleared so that a null below would mean this export loaded no page.
        LastWebView.last = null;
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_pdf));
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), boxes);
        // There is one box per section: standards, notes and homework. Unchecking the third leaves
        // the homework out of the page.
        assertEquals(3, boxes.size());
        boxes.get(2).setChecked(false);
        File pdfFolder = new File(entry.getExternalFilesDir(null), "PDF");
        // Removed first, so the folder existing afterwards shows that the exporter ran.
        deleteTree(pdfFolder);
        pressOk();

        String html = shadowOf(LastWebView.last).getLastLoadDataWithBaseURL().data;
        // The page opens with the class name and then the date in a small font.
        assertTrue(html, html.contains("Class 1<br><FONT SIZE=1>Mon, Mar 4"));
        assertTrue(html.contains("RL.1") && html.contains("Read, discuss"));
        assertFalse(html.contains("p. 12"));
        assertTrue(html.contains(entry.getString(R.string.publisher)));
        // The exporter (called once the page has loaded) makes the PDF folder.
        assertTrue(pdfFolder.isDirectory());
    }

    static void deleteTree(File file) {
        // Depth-first: children go before their folder, since File.delete removes only empty
        // folders; a missing path gives null children and is left as is.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static void collect(View view, List<CheckBox> boxes) {
        // Collects every CheckBox under the view in layout order, so index 2 is the third box
        // shown.
        if (view instanceof CheckBox) {
            boxes.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }
}
