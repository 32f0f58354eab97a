/*
 * Robolectric tests of the single-day screen, opened by tapping the Monday header of a calendar
 * started on the week of 4 Mar 2024. schedule() writes the class and note records into the app's
 * preferences, and openDay() starts the calendar, clicks a day column and follows the
 * IndividualDayView it starts. Tests read the screen's parallel card arrays through cards() and
 * drive popups and dialogs with helpers shared from DataEntryTest. Premium access and the stub
 * cloud folder property are process-wide, so tearDown resets both after every test.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;
import static com.apps.ips.classplanner2.DataEntryTest.dialog;
import static com.apps.ips.classplanner2.DataEntryTest.message;
import static com.apps.ips.classplanner2.DataEntryTest.pick;
import static com.apps.ips.classplanner2.DataEntryTest.pressOk;
import static com.apps.ips.classplanner2.DataEntryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import app.planner.SchedulePlanner;

/**
 * IndividualDayView, reached from a day header of the calendar on the week of 4 Mar 2024. Classes:
 * Math (id 0) Mon-Fri 10:00-10:50; "Art,Music" (id 1) Mondays 9:00-9:50 (week 2: Mondays
 * 11:00-11:50 only); Science (id 2) never meets but has a lesson note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataEntryTest.LastWebView.class)
public class IndividualDayViewTest {
    /**
     * Day number of 4 Mar 2024 (months are zero-based, so 2 is March). It keys the "s", "d" and
     * "hw" records below, and the editor must receive it as its day.
     */
    static final int MONDAY = day(2024, 2, 4);

    @After
    public void tearDown() throws Exception {
        // Takes back the entitlement that the card-menu test grants, so later tests run as a free
        // user again.
        DataEntryTest.revokePremium();
        System.clearProperty("stubs.cloud.dir");
    }

    /**
     * Returns an uncommitted editor so a test can add keys before commit(). Class names use "*!"
     * where the screen shows a comma, and note text uses "#!" for a line break, as the expected
     * cards show. Math keeps its times only in the last slot and Art keeps its times in the Monday
     * slot; both render as a Monday time. The "classDays2-<id>" keys hold the second-week
     * schedule, where Art moves to 11:00 and Math has no day at all.
     */
    static SharedPreferences.Editor schedule() {
        return Screens.prefs().edit()
                .putString("classNames", " ,Math,Art*!Music,Science,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classDays0", "false,true,true,true,true,true,false,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650")
                .putString("classDays1", "false,true,false,false,false,false,false,false")
                .putString("classStartTime1", "-1,540,-1,-1,-1,-1,-1,-1")
                .putString("classEndTime1", "-1,590,-1,-1,-1,-1,-1,-1")
                .putString("classDays2-1", "false,true,false,false,false,false,false,true")
                .putString("classStartTime2-1", "-1,-1,-1,-1,-1,-1,-1,660")
                .putString("classEndTime2-1", "-1,-1,-1,-1,-1,-1,-1,710")
                .putString("classDays2", "false,false,false,false,false,false,false,false")
                .putString("classDays2-2", "false,false,false,false,false,false,false,false")
                .putString("classDays2-0", "false,false,false,false,false,false,false,false")
                .putString("s" + MONDAY, saved("RL.1"))
                .putString("d" + MONDAY, saved("See https://example.com/unit*! part 2", "Sketching", "Lab safety"))
                .putString("hw" + MONDAY, saved("p. 12#!p. 13"));
    }

    /** A day record as this screen saves it. */
    static String saved(String... slots) {
        // Twenty slots, each closed by a comma, sit between " ," and ", ", and missing slots stay
        // empty. For example, saved("RL.1") puts RL.1 in class 0's slot and leaves the other
        // nineteen blank.
        String record = " ,";
        for (int i = 0; i < 20; i++) {
            record += (i < slots.length ? slots[i] : "") + ",";
        }
        return record + ", ";
    }

    /**
     * Column 1 is Monday in the week grid, so openDay(1) opens 4 Mar. The final idle() lets the
     * day screen finish the work it queued while starting.
     */
    static IndividualDayView openDay(int column) {
        ClassCalendar calendar = Screens.startCalendar(2024, 2, 4);
        calendar.linearLayoutDay[column].performClick();
        IndividualDayView view = Screens.follow(calendar, IndividualDayView.class);
        Screens.idle();
        return view;
    }

    /** Each shown card: name, time (if shown) and note texts. */
    static List<String> cards(IndividualDayView view) {
        List<String> cards = new ArrayList<>();
        // The name, time and note arrays share one index per card, and only the first
        // visibleClassCount of them are read.
        for (int i = 0; i < view.visibleClassCount; i++) {
            String card = view.classNameViews[i].getText().toString();
            // A hidden time view adds nothing, so a class shown for its notes alone appears as its
            // name followed by its notes.
            if (view.classTimeViews[i].getVisibility() == View.VISIBLE) {
                card += " | " + view.classTimeViews[i].getText();
            }
            for (int k = 0; k < view.noteLayouts[i].getChildCount(); k++) {
                card += " | " + ((TextView) view.noteLayouts[i].getChildAt(k)).getText();
            }
            // An empty time or note text would leave a trailing " | ", and the regex strips any
            // run of them at the end. A card with no time and no notes is therefore just its name.
            cards.add(card.replaceAll("( \\| )+$", ""));
        }
        return cards;
    }

    @Test
    public void showsTheDaysClassesByTimeWithNotesAndLinks() {
        schedule().commit();
        IndividualDayView view = openDay(1);
        assertEquals("Mon, 4 Mar", view.toolbar.getTitle().toString());
        // Cards are ordered by start time, so Art at 9:00 comes before Math at 10:00. Science has
        // notes but no meeting, so it comes last and shows no time. In the texts, "*!" shows as a
        // comma and "#!" as a line break.
        assertEquals(List.of(
                "Art,Music | 9:00 - 9:50 AM | Lesson notes | Sketching",
                "Math | 10:00 - 10:50 AM | Standards | RL.1 | Lesson notes | See https://example.com/unit, part 2 | Homework | p. 12\np. 13",
                "Science | Lesson notes | Lab safety"), cards(view));
        // The Math card's children run Standards, RL.1, Lesson notes and then the lesson text.
        // Child 3 is therefore the lesson, and its URL must carry a link span.
        TextView lesson = (TextView) view.noteLayouts[1].getChildAt(3);
        assertEquals("https://example.com/unit", ((Spanned) lesson.getText()).getSpans(0, lesson.length(), URLSpan.class)[0].getURL());
        // Half the container's child count, rounded down, must equal the three cards shown.
        assertEquals(3, view.lessonsContainer.getChildCount() / 2);
    }

    @Test
    public void weekTwoShowsTheSecondSchedule() {
        // The week index of 4 Mar picks which entry of the week-type string gets "1". Every other
        // week gets "0", so only this week uses the second schedule.
        int weekIndex = new SchedulePlanner().getWeekIndex(calendarDay(2024, 2, 4));
        StringBuilder types = new StringBuilder(" ,");
        for (int i = 0; i < 432; i++) {
            types.append(i == weekIndex ? "1," : "0,");
        }
        // With two weeks on, Art takes its week-two Monday time of 11:00. Math has no week-two
        // day, so it still shows as a card for its notes but without a time.
        schedule().putBoolean("useTwoWeeks", true).putString("twoWeekIntString", types + " ").commit();
        IndividualDayView view = openDay(1);
        assertEquals(List.of("Art,Music | 11:00 - 11:50 AM | Lesson notes | Sketching",
                "Math | Standards | RL.1 | Lesson notes | See https://example.com/unit, part 2 | Homework | p. 12\np. 13",
                "Science | Lesson notes | Lab safety"), cards(view));
    }

    @Test
    public void bottomBarStepsToTheNextEnabledDay() {
        // Sunday, Tuesday and Saturday are off, so Next from Monday skips Tuesday and lands on
        // Wednesday. On Wednesday only Math meets, and it has no notes.
        schedule().putString("dayStatus", "false,true,false,true,true,true,false,").commit();
        IndividualDayView view = openDay(1);
        view.findViewById(R.id.navItemNext).performClick();
        assertEquals("Wed, 6 Mar", view.toolbar.getTitle().toString());
        assertEquals(List.of("Math | 10:00 - 10:50 AM"), cards(view));
        view.findViewById(R.id.navItemBack).performClick();
        assertEquals("Mon, 4 Mar", view.toolbar.getTitle().toString());
        // A Back from Monday, whose Sunday is off, is refused with the sholdBeOff dialog, and the
        // title stays on Monday.
        view.findViewById(R.id.navItemBack).performClick();
        Screens.idle();
        assertEquals(view.getString(R.string.sholdBeOff), message(dialog()));
        assertEquals("Mon, 4 Mar", view.toolbar.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void weekStripOnWideScreens() {
        schedule().commit();
        IndividualDayView view = openDay(1);
        assertEquals(View.GONE, view.findViewById(R.id.bottom_nav_view).getVisibility());
        // The strip's first child already reads Monday, while weekDayViews is indexed like the
        // calendar columns (1 = Monday, 3 = Wednesday). The entry for the shown day is bold.
        ViewGroup strip = (ViewGroup) view.weekStripScroll.getChildAt(0);
        assertEquals(10, strip.getChildCount());
        assertEquals("Mon, 4 Mar", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(Typeface.BOLD, view.weekDayViews[1].getTypeface().getStyle());
        view.weekDayViews[3].performClick();
        assertEquals("Wed, 6 Mar", view.toolbar.getTitle().toString());
        assertEquals(List.of("Math | 10:00 - 10:50 AM"), cards(view));
        assertEquals(Typeface.BOLD, view.weekDayViews[3].getTypeface().getStyle());
    }

    @Test
    public void tapOpensTheEditorForFreeUsersOnlyForTheFirstClass() {
        schedule().commit();
        IndividualDayView view = openDay(1);
        // For a free user, a tap on the Art card (class 1) only shows the free-version limit
        // message.
        view.noteLayouts[0].performClick();
        Screens.idle();
        assertEquals(view.getString(R.string.freeVersionLimit), message(dialog()));
        ((TextView) view.noteLayouts[1].getChildAt(1)).performClick();
        // Tapping Math's standards text (child 1) opens the editor on class 0 and the Monday,
        // prefilled with RL.1.
        DataEntry entry = Screens.follow(view, DataEntry.class);
        assertEquals(0, entry.classIndex);
        assertEquals(MONDAY, entry.dayIndex);
        assertEquals("RL.1", entry.standardsEdit.getText().toString());
    }

    @Test
    public void cardMenuCopiesPastesAndDeletes() {
        // Premium unlocks copying and pasting between cards.
        Purchases.grantEntitlementForTest("Premium");
        schedule().commit();
        IndividualDayView view = openDay(1);
        // Before anything is copied, Math's menu offers only Copy and Delete, so item 0 is Copy.
        view.menuIcons[1].performClick();
        assertEquals(List.of("Copy", view.getString(R.string.delete)), titles(ShadowPopupMenu.getLatestPopupMenu()));
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        // After a copy, item 1 on Art's menu pastes. Math's standards, lesson and homework land in
        // Art's slot 1 of each record, and the Art card then shows them.
        view.menuIcons[0].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals(saved("RL.1", "RL.1"), Screens.prefs().getString("s" + MONDAY, null));
        assertEquals(saved("p. 12#!p. 13", "p. 12#!p. 13"), Screens.prefs().getString("hw" + MONDAY, null));
        assertTrue(cards(view).get(0).startsWith("Art,Music | 9:00 - 9:50 AM | Standards | RL.1 | Lesson notes | See"));

        // Math's menu now has a third item, and item 2 deletes. Math's lesson slot becomes empty,
        // Art's pasted copy and Science's note stay, and the Math card keeps only its name and
        // time.
        view.menuIcons[1].performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        assertEquals(saved("", "See https://example.com/unit*! part 2", "Lab safety"), Screens.prefs().getString("d" + MONDAY, null));
        assertEquals("Math | 10:00 - 10:50 AM", cards(view).get(1));
    }

    @Test
    public void postsToGoogleClassroomThroughTheCourseChooser() throws Exception {
        // The stubs read their cloud data from the folder named by stubs.cloud.dir. Each course is
        // a properties file under classroom/courses, and c1 is an active course taught by the
        // account saved below.
        File cloud = Files.createTempDirectory("cloud").toFile();
        System.setProperty("stubs.cloud.dir", cloud.getPath());
        File courses = new File(cloud, "classroom/courses");
        courses.mkdirs();
        try (FileWriter w = new FileWriter(new File(courses, "c1.properties"))) {
            w.write("name=Biology 7\ncourseState=ACTIVE\nteachers=teacher@example.com\n");
        }
        schedule().putString("classRoomAccountName", "teacher@example.com").commit();
        // AsyncTasks run their background part on the calling thread, so each post finishes before
        // the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IndividualDayView view = openDay(1);

        // An announcement built from note 1 (lesson notes) posts the lesson text, with "*!"
        // already turned into a comma.
        post(view, 1, 1);
        assertEquals(view.getString(R.string.announcementCreated), message(dialog()));
        assertEquals("See https://example.com/unit, part 2", stored(cloud, "announcements").getProperty("text"));
        // An assignment built from note 2 (homework) gets the first homework line, p. 12, as its
        // title and ASSIGNMENT as its type.
        post(view, 2, 2);
        assertEquals(view.getString(R.string.assignCreated), message(dialog()));
        Properties work = stored(cloud, "courseWork");
        assertEquals("p. 12", work.getProperty("title"));
        assertEquals("ASSIGNMENT", work.getProperty("workType"));

        // the course goes away after it was chosen: the server's error is shown, not success
        for (int item = 1; item <= 2; item++) {
            view.menuIcons[1].performClick();
            pick(ShadowPopupMenu.getLatestPopupMenu(), item);
            click(dialog().getListView(), item);
            // Moving the properties file out of classroom/courses is what removes the course. The
            // move back at the end of each round lets the next round list the course again.
            assertTrue(new File(courses, "c1.properties").renameTo(new File(cloud, "c1")));
            click(dialog().getListView(), 0);
            assertTrue(message(dialog()), message(dialog()).contains("404 Course not found"));
            assertTrue(new File(cloud, "c1").renameTo(new File(courses, "c1.properties")));
        }
    }

    /** Card menu entry (1 announcement, 2 assignment) on Math, then a note (0-2), then the course. */
    static void post(IndividualDayView view, int item, int note) {
        view.menuIcons[1].performClick();
        // This check makes sure the menu offers the announcement entry before item indexes 1 and 2
        // are relied on.
        assertTrue(titles(ShadowPopupMenu.getLatestPopupMenu()).contains(view.getString(R.string.addAnnouncement)));
        pick(ShadowPopupMenu.getLatestPopupMenu(), item);
        click(dialog().getListView(), note);
        // The third dialog is the course chooser, and it lists the course by the name in its
        // properties file.
        assertEquals("Biology 7", dialog().getListView().getAdapter().getItem(0));
        click(dialog().getListView(), 0);
    }

    static void click(ListView list, int position) {
        // Building the row view from the adapter gives the click a real view. Idling afterwards
        // makes the dialog it opens the latest one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    static Properties stored(File cloud, String kind) throws Exception {
        // Each post is one file in classroom/<kind>/c1, and the length check fails if none or
        // several were written.
        File[] posts = new File(cloud, "classroom/" + kind + "/c1").listFiles();
        assertEquals(1, posts.length);
        Properties p = new Properties();
        try (FileReader r = new FileReader(posts[0])) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void dayReportBuildsTheChosenSectionsAndCallsTheExporter() {
        schedule().commit();
        IndividualDayView view = openDay(1);
        // Calls the options handler directly with the report item, without going through the
        // toolbar.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.genReport));
        List<CheckBox> boxes = new ArrayList<>();
        DataEntryTest.collect(dialog().getWindow().getDecorView(), boxes);
        // There are four section check boxes. Unchecking the third drops homework, and pressing OK
        // saves that choice as reportIncludeHomework.
        assertEquals(4, boxes.size());
        boxes.get(2).setChecked(false);
        File pdfFolder = new File(view.getExternalFilesDir(null), "PDF");
        // Deleting the PDF folder first lets the last assertion show that the export creates it.
        DataEntryTest.deleteTree(pdfFolder);
        pressOk();
        assertFalse(Screens.prefs().getBoolean("reportIncludeHomework", true));
        String html = shadowOf(DataEntryTest.LastWebView.last).getLastLoadDataWithBaseURL().data;
        // The report lists classes in time order, so Art (9:00) comes before Math, and each class
        // has the date in small type under its name.
        assertTrue(html, html.indexOf("Art,Music<br><FONT SIZE=1>Mon, 4 Mar") < html.indexOf("Math<br>"));
        assertTrue(html.contains("RL.1") && html.contains("Sketching") && html.contains("Science<br>"));
        assertFalse(html.contains("p. 12"));
        assertTrue(pdfFolder.isDirectory());
    }

    static Calendar calendarDay(int year, int month, int dayOfMonth) {
        // Calendar.set changes only the date fields, so the result keeps the current time of day.
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        return c;
    }
}
