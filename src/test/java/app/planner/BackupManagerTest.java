/*
 * Robolectric tests of BackupManager's text-file backup of the "UserDB" preferences. One test
 * writes a full set of keys, backs it up, changes the store, restores and expects the exact
 * earlier map. The other feeds hand-built files in the legacy version 1 to 3 layouts and checks
 * which keys each reader produces. legacyFile writes those files line by line, and the readers go
 * by position, so the place of every line matters.
 */
package app.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @Test
    public void backupThenRestoreGivesTheSamePreferences() throws Exception {
        // Covers each key family: whole-planner lists, numbered per-class keys (classStartTime1,
        // and classDays2-1 for the second week), a standards set sc2 with its items ssc2-n, and
        // per-day notes keyed by a letter prefix plus the day number. The "*!" and "#!" separators
        // sit inside entries.
        prefs.edit()
                .putString("classNames", " ,Math,Art*!Design,,,,,,,,,,,,,,,,,,, ")
                .putString("classZoomLink", " |https://zoom.example/1|||||||||||||||||||| ")
                .putBoolean("useTwoWeeks", true)
                .putString("twoWeekIntString", "0,1,0,1")
                .putString("classStandards", " ,2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ")
                .putString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15")
                .putString("dayStatus", "false,true,true,true,true,true,false,")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("holidays", " ,Spring break,2255,Spring break,2256, ")
                .putString("pdfHeaderText", "Room 12")
                .putString("lTemplateTitle0", "Warm-up")
                .putString("lTemplateData0", "Objective#!Activity")
                .putString("sc2", "Reading|Key ideas|Craft|Range|Fluency")
                .putString("ssc2-0", "Cite evidence")
                .putString("ssc2-1", "Main idea")
                .putString("classStartTime1", "-1,540,540,540,540,540,-1,-1")
                .putString("classEndTime1", "-1,600,600,600,600,600,-1,-1")
                .putString("classDays1", "false,true,false,true,false,true,false,false")
                .putString("classDays2-1", "false,false,true,false,true,false,false,true")
                .putString("s12", " ,Fractions,,,,,,,,,,,,,,,,,,,, ")
                .putString("d2900", " ,,Watercolour#!Clean up,,,,,,,,,,,,,,,,,,, ")
                .putString("hw2900", " ,,Sketch,,,,,,,,,,,,,,,,,,, ")
                .commit();
        // Map equality compares keys, values and value types. The restore must therefore drop
        // d2950, put back every cleared key and keep useTwoWeeks a Boolean.
        Map<String, ?> before = prefs.getAll();
        File file = new File(context.getFilesDir(), "backup.txt");

        new BackupManager().backupToFile(context, file.getPath());
        // Changes after the backup, which the restore must undo.
        prefs.edit().clear().putString("classNames", " ,Other,,,,,,,,,,,,,,,,,,,, ")
                .putString("d2950", " ,Newer note,,,,,,,,,,,,,,,,,,,, ").commit();
        new BackupManager().restoreBackup(context, file.getPath());

        assertEquals(before, prefs.getAll());
    }

    @Test
    public void legacyVersionsRestore() throws Exception {
        File v3 = legacyFile("Class Planner Version 3", true, "true");
        new BackupManager().restoreBackup(context, v3.getPath());

        assertEquals(" ,Math,Art,,,,,,,,,,,,,,,,,,, ", prefs.getString("classNames", null));
        assertTrue(prefs.getBoolean("useTwoWeeks", false));
        assertEquals(" ,Easter,2280, ", prefs.getString("holidays", null));
        // The set's title line is kept whole as sc0. Of its item lines, the empty first one makes
        // no ssc0-0 key and the second becomes ssc0-1.
        assertEquals("Title|a|b|c|d", prefs.getString("sc0", null));
        assertFalse(prefs.contains("ssc0-0"));
        assertEquals("Second item", prefs.getString("ssc0-1", null));
        // The first class block's second and sixth lines become class 0's start times and class
        // days.
        assertEquals("-1,540,-1,-1,-1,-1,-1,-1", prefs.getString("classStartTime0", null));
        assertEquals("false,true,false,false,false,false,false,true", prefs.getString("classDays0", null));
        assertEquals(" ,Fractions,,,,,,,,,,,,,,,,,,,, ", prefs.getString("s100", null));
        // The weekly note is merged into the day's lesson note.
        assertEquals(" ,Lesson#!Read#!Write,,,,,,,,,,,,,,,,,,,, ", prefs.getString("d100", null));
        // No w100 key is written; the weekly line's "|"-separated items reach d100 joined with
        // "#!".
        assertFalse(prefs.contains("w100"));

        File v2 = legacyFile("Class Planner Version 2", false, "false");
        // This restores over the version 3 result. The changed flag and the same s100 and ssc0-1
        // show that the version 2 reader finds the same positions without the holidays line.
        new BackupManager().restoreBackup(context, v2.getPath());
        assertFalse(prefs.getBoolean("useTwoWeeks", false));
        assertEquals("Second item", prefs.getString("ssc0-1", null));
        assertEquals(" ,Fractions,,,,,,,,,,,,,,,,,,,, ", prefs.getString("s100", null));

        // Version 1 reads the same header lines; its 5-line note group has no weekly note here.
        File v1 = legacyFile("Class Planner Version 1", false, "false");
        new BackupManager().restoreBackup(context, v1.getPath());
        assertFalse(prefs.getBoolean("useTwoWeeks", false));
        assertEquals(" ,Lesson,,,,,,,,,,,,,,,,,,,, ", prefs.getString("d100", null));
    }

    /** A file in the layout that the version 2 and 3 readers take; version 3 adds the holidays line. */
    private File legacyFile(String version, boolean holidays, String twoWeeks) throws Exception {
        // Lines in read order: a title line, the version line, class names, a line "1", the
        // two-week flag, five blank lines, the holidays line (only with holidays), a blank line,
        // five standards sets, twenty class blocks, a blank line, then day 100 and its notes.
        List<String> lines = new ArrayList<>();
        lines.add("Class Planner");
        lines.add(version);
        lines.add(" ,Math,Art,,,,,,,,,,,,,,,,,,, ");
        lines.add("1");
        lines.add(twoWeeks);
        for (int i = 0; i < 5; i++) {
            lines.add("");
        }
        if (holidays) {
            lines.add(" ,Easter,2280, ");
        }
        lines.add("");
        // Five standards sets: one with two items (the first one empty), four empty.
        lines.add("Title|a|b|c|d");
        lines.add("");
        lines.add("Second item");
        lines.add("");
        for (int i = 0; i < 4; i++) {
            lines.add("");
            lines.add("");
        }
        // Each class block is eight lines. Class 1 fills only its second and sixth lines, which
        // the test reads back as classStartTime0 and classDays0.
        for (int i = 0; i < 20; i++) {
            lines.add("Class " + (i + 1));
            lines.add(i == 0 ? "-1,540,-1,-1,-1,-1,-1,-1" : "");
            lines.add("");
            lines.add("");
            lines.add("");
            lines.add(i == 0 ? "false,true,false,false,false,false,false,true" : "");
            lines.add("");
            lines.add("");
        }
        lines.add("");
        // The day number opens the note group. The next lines become s100 and d100, and the line
        // with "|" holds the weekly items.
        lines.add("100");
        lines.add(" ,Fractions,,,,,,,,,,,,,,,,,,,, ");
        lines.add(" ,Lesson,,,,,,,,,,,,,,,,,,,, ");
        lines.add("");
        lines.add(" ,Read|Write,,,,,,,,,,,,,,,,,,,, ");
        lines.add("");
        File file = new File(context.getFilesDir(), "legacy.txt");
        // Files.write uses UTF-8, ends every line with the platform line separator and replaces
        // any legacy.txt written by an earlier call.
        Files.write(file.toPath(), lines);
        return file;
    }
}
