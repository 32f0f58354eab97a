/*
 * Holds one class's display settings and weekly schedule as plain public fields that the screens
 * read and write directly with no checks, so every array must keep the length it is given here: 7
 * days and 8 time slots.
 */
package app.planner;

/**
 * One class as the screens hold it in GlobalVar.cachedItems, loaded from the "UserDB" preferences
 * by ClassCalendar.loadClassSettings. Days are indexed 0 = Sunday to 6 = Saturday. The time
 * arrays hold minutes after midnight, -1 for no time, with slot 7 the time used every day when
 * sameTimes (or sameTimes2 for week type 1 of two-week mode) is set.
 */
public class ClassEntry {
    public String name;
    public int color;
    public int colorIndex;
    public boolean visible;
    public boolean[] classDays = new boolean[7];
    /**
     * The second-week counterpart of classDays, read together with sameTimes2, startTimes2 and
     * endTimes2 when the two-week schedule is on.
     */
    public boolean[] alternateClassDays = new boolean[7];
    public boolean sameTimes;
    public boolean sameTimes2;
    public int[] startTimes = new int[8];
    public int[] endTimes = new int[8];
    public int[] startTimes2 = new int[8];
    public int[] endTimes2 = new int[8];
    public int standardIndex = -1;
    public long semesterStart;
    public long semesterEnd;
    /**
     * Starts empty rather than null, so readers can treat it as text without a null check.
     */
    public String meetingLink = "";

    public ClassEntry(String name) {
        this.name = name;
    }
}
