/*
 * Tests SchedulePlanner's schedule arithmetic against the static state in GlobalVar. setUp
 * rebuilds that state before every test, because statics outlive a single test: twenty classes
 * with no times, identity display order, every day shown and every week of type 0. Start and end
 * times switch between the first and second week sets by weekTypes. getSortedSlots orders one
 * day's classes, and findAdjacentDay walks to a class's next or previous meeting, skipping
 * holidays.
 */
package app.planner;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.apps.ips.classplanner2.GlobalVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulePlannerTest {
    private final SchedulePlanner planner = new SchedulePlanner();
    private Context context;
    private Calendar monday;
    private int mondayDay;
    private int week;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GlobalVar.cachedItems = new ArrayList<>();
        // Every time slot starts at -1, so a test sets only the slots it reads. classIds maps
        // display position i to class i.
        for (int i = 0; i < 20; i++) {
            ClassEntry entry = new ClassEntry("Class " + (i + 1));
            Arrays.fill(entry.startTimes, -1);
            Arrays.fill(entry.endTimes, -1);
            Arrays.fill(entry.startTimes2, -1);
            Arrays.fill(entry.endTimes2, -1);
            GlobalVar.cachedItems.add(entry);
            GlobalVar.classIds[i] = i;
        }
        Arrays.fill(GlobalVar.dayFlags, true);
        Arrays.fill(GlobalVar.weekTypes, 0);
        GlobalVar.useTwoWeeks = false;
        monday = Calendar.getInstance();
        monday.set(2024, Calendar.MARCH, 4);
        // mondayDay and week are the planner's own day number and weekTypes index for Monday 4
        // March 2024. Tests build other day numbers and week indices from them.
        mondayDay = planner.absoluteDayOfYear(monday);
        week = planner.getWeekIndex(monday);
    }

    @Test
    public void timesFollowTheWeekType() {
        ClassEntry entry = GlobalVar.cachedItems.get(0);
        // Slot 1 is the Monday slot that mondayDay reads; Sunday is slot 0.
        entry.startTimes[1] = 540;
        entry.endTimes[1] = 600;
        entry.startTimes2[1] = 600;
        entry.endTimes2[1] = 660;
        GlobalVar.useTwoWeeks = true;

        GlobalVar.weekTypes[week] = 0;
        assertEquals(540, planner.getStartMinutes(0, mondayDay));
        assertEquals(600, planner.getEndMinutes(0, mondayDay));

        GlobalVar.weekTypes[week] = 1;
        assertEquals(600, planner.getStartMinutes(0, mondayDay));
        assertEquals(660, planner.getEndMinutes(0, mondayDay));

        // With sameTimes2, week 2 uses slot 7 for every day, so 480 replaces the Monday slot's
        // 600.
        entry.sameTimes2 = true;
        entry.startTimes2[7] = 480;
        assertEquals(480, planner.getStartMinutes(0, mondayDay));

        // The week of Sunday Dec 29, 2019 holds Jan 1: it is the slot after Dec 22's week.
        entry.sameTimes2 = false;
        Calendar dec22 = Calendar.getInstance();
        dec22.set(2019, Calendar.DECEMBER, 22);
        GlobalVar.weekTypes[planner.getWeekIndex(dec22) + 1] = 1;
        // Adding eight days gives Monday 30 December 2019, which lies in that week, so its start
        // comes from startTimes2[1], which is 600.
        dec22.add(Calendar.DATE, 8);
        assertEquals(600, planner.getStartMinutes(0, planner.absoluteDayOfYear(dec22)));
    }

    @Test
    public void sortedSlotsTakeVisibleClassesByTimeAndClassesWithNotesThatDay() {
        // Display order 3,1,2,0: class 3 is hidden, class 0 shown.
        GlobalVar.classIds[0] = 3;
        GlobalVar.classIds[3] = 0;
        for (int id = 0; id < 4; id++) {
            GlobalVar.cachedItems.get(id).visible = id != 3;
        }
        GlobalVar.cachedItems.get(0).classDays[1] = true;
        GlobalVar.cachedItems.get(0).startTimes[1] = 600;
        GlobalVar.cachedItems.get(1).classDays[1] = true;
        // sameTimes makes slot 7's 540 class 1's Monday start, ahead of class 0's 600.
        GlobalVar.cachedItems.get(1).sameTimes = true;
        GlobalVar.cachedItems.get(1).startTimes[7] = 540;
        GlobalVar.cachedItems.get(3).classDays[1] = true;
        // Class 2 doesn't meet on Mondays but has a note on this Monday.
        context.getSharedPreferences("UserDB", 0).edit()
                .putString("d" + mondayDay, " ,,,Quiz,,,,,,,,,,,,,,,,,, ")
                .putString("s1", " ,,,,,Old,,,,,,,,,,,,,,,, ").commit();

        // After the leading " ," the entries run class 0, 1, 2, and so on, so "Quiz" is class 2's
        // note on mondayDay. The "s1" key belongs to day 1, so its "Old" entry adds nothing here.
        List slots = planner.getSortedSlots(context, mondayDay, 1, 0);

        // Class 1 at 540 comes first, then class 0 at 600, then class 2 for its note. Hidden class
        // 3 is left out even though it meets on Monday.
        assertEquals(Arrays.asList(1, 0, 2), slots);
    }

    @Test
    public void adjacentDayFollowsTheWeekType() {
        ClassEntry entry = GlobalVar.cachedItems.get(0);
        entry.classDays[1] = true;
        entry.alternateClassDays[3] = true;
        int thursday = mondayDay + 3;

        // From Thursday, class 0's only day is Monday. The next meeting is the following Monday
        // (+7) and the previous one is this week's Monday.
        assertEquals(Integer.valueOf(mondayDay + 7), planner.findAdjacentDay(context, 0, thursday, "next"));
        assertEquals(Integer.valueOf(mondayDay), planner.findAdjacentDay(context, 0, thursday, "previous"));

        GlobalVar.useTwoWeeks = true;
        GlobalVar.weekTypes[week + 1] = 1;
        // Next week is now type 1, whose days come from alternateClassDays. Its slot 3 is
        // Wednesday, which gives mondayDay + 9.
        assertEquals(Integer.valueOf(mondayDay + 9), planner.findAdjacentDay(context, 0, thursday, "next"));

        // A holiday on the next Monday is skipped: the Wednesday after it is the next class day.
        context.getSharedPreferences("UserDB", 0).edit()
                .putString("holidays", " ,Spring break," + (mondayDay + 7) + ", ").commit();
        GlobalVar.useTwoWeeks = false;
        entry.classDays[3] = true;
        // Holidays are stored as name and day-number pairs. With Monday and Wednesday both set,
        // the holiday makes the search pass mondayDay + 7 and stop at mondayDay + 9.
        assertEquals(Integer.valueOf(mondayDay + 9), planner.findAdjacentDay(context, 0, thursday, "next"));
    }
}
