package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BackupManager
{
    /**
     * Shared editor that stages every put and remove in this class; resetPreferences,
     * restoreBackup and migrateLegacyWeeks all write through it, and their changes reach the store
     * only at their commit() calls.
     */
    public SharedPreferences.Editor editor;
    /**
     * Shared handle to the "UserDB" preferences; reads always go through it, so they see committed
     * values only, never puts or removes still staged on editor.
     */
    public SharedPreferences prefs;
    /**
     * Exclusive upper bound on the numeric suffix scanned for "s", "d", "hw" and "w" keys in
     * migrateLegacyWeeks, resetPreferences and backupToFile; indices at or above it are not
     * cleared, migrated or written out.
     */
    public int entryLimit = 2970;
    /**
     * Mode passed to getSharedPreferences whenever prefs is created lazily.
     */
    public int prefsMode=Context.MODE_PRIVATE;

    public String version1 = "Class Planner Version 1", version2 = "Class Planner Version 2", version3 = "Class Planner Version 3", version4 = "Class Planner Version 4", version5 = "Class Planner Version 5", version6 = "Class Planner Version 6", version7 = "Class Planner Version 7", version8 = "Class Planner Version 8", version9 = "Class Planner Version 9", version10 = "Class Planner Version 10", version11 = "Class Planner Version 11";

    /**
     * Merges each legacy weekly entry "w<p>" into the daily entry "d<p>", then deletes every
     * "w<p>" key below entryLimit, all in one commit. Reads go through prefs, so weekly entries from a
     * restore must already be committed before this runs.
     */
    public void migrateLegacyWeeks() {
        // Migrate legacy weekly 'w' notes into the daily 'd' entry with the same index
        for (int p = 0; p < entryLimit; p++) {
            // Only keys that exist are handled, and every existing "w" key is staged for removal
            // further down whether or not anything was merged from it.
            if (prefs.contains("w" + p)) {
                // A stored value equal to "new" is treated as having nothing to merge; the key is
                // still removed below.
                String weekNote = prefs.getString("w" + p, "new");
                if (!weekNote.equals("new")) {
                    // The note line needs at least 21 comma-separated fields: field 0 is ignored
                    // and fields 1 to 20 are the twenty notes, so a shorter value throws
                    // ArrayIndexOutOfBoundsException at notes[n+1].
                    String[] notes = weekNote.split(",");
                    boolean hasNotes = false;
                    // The daily entry is rewritten only if at least one of the twenty notes is
                    // non-empty, so an all-empty weekly line changes nothing except its own
                    // removal.
                    for (int n = 0; n < 20; n++) {
                        if (!notes[n+1].equals("")) { hasNotes = true; }
                    }
                    if (hasNotes) {
                        String[] days = new String[20];
                        String dayKey = "d" + p;
                        // The default daily value is a space, twenty empty fields and a closing
                        // space, 22 fields in all. The non-empty last field matters because
                        // String.split drops trailing empty strings; without it an empty daily
                        // line would split to fewer than 21 parts and dayNotes[d+1] would fail.
                        String[] dayNotes = prefs.getString(dayKey, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                        // Copies fields 1 to 20 of the daily entry; fields 0 and 21 are the space
                        // guards and are rebuilt rather than copied.
                        for (int d = 0; d < 20; d++) {
                            days[d] = dayNotes[d+1];
                        }
                        // Rebuilding starts with the leading space guard and its comma so the
                        // stored layout stays " ,f1,...,f20, " with 22 fields.
                        String valueToInsert = " ,";
                        for (int d = 0; d < 20; d++) {
                            if (!notes[d+1].equals("")) {
                                // Worked example: day field "Quiz" with note "read|review" becomes
                                // "Quiz#!read#!review"; an empty day field with note "x" becomes
                                // "#!x". Pipes in the note are turned into the same "#!"
                                // separator.
                                days[d] += "#!" + notes[d+1].replace("|", "#!");
                            }
                            valueToInsert += days[d] + ",";
                        }
                        // The closing space guard keeps the final field non-empty so later splits
                        // still yield 22 parts.
                        valueToInsert += " ";
                        // Staged only; prefs.getString above still reads the committed daily
                        // value, which is fine because each index p touches its own "d" key once.
                        editor.putString(dayKey, valueToInsert);
                    }
                }
                // Remove the weekly entry after migrating
                editor.remove("w" + p);
            }
        }
        // One commit applies all merged daily entries and all weekly removals together.
        editor.commit();
    }


    /**
     * Removes every planner key this class knows how to restore, then commits at once.
     * restoreBackup calls it first in each version branch so that keys absent from, or empty in, a
     * backup end up missing rather than keeping stale values.
     */
    public void resetPreferences(Context context)
    {
        // Lazy creation, so the method also works when called on a fresh instance.
        if(prefs == null)
            prefs = context.getSharedPreferences("UserDB", prefsMode);
        if(editor == null)
            editor = prefs.edit();


        // Global settings are removed unconditionally; removing a key that does not exist is
        // harmless for the editor.
        editor.remove("classNames");
        editor.remove("classZoomLink");
        editor.remove("classStandards");
        editor.remove("classColorInt");
        editor.remove("dayStatus");
        editor.remove("classVisibility");
        editor.remove("startDay");
        editor.remove("useTwoWeeks");
        editor.remove("twoWeekIntString");
        editor.remove("firstDayOfClass");
        editor.remove("lastDayOfClass");
        editor.remove("holidays");
        editor.remove("pdfHeaderText");
        editor.remove("lessonTemplateText");


        // Five lesson template slots, each a title key and a data key.
        for(int i=0; i<5; i++) {

            editor.remove("lTemplateTitle"+i);
            editor.remove("lTemplateData"+i);
        }

        String subHeadings;
        for(int i=0; i<5; i++)
        {
            // The committed "sc" value is read to learn how many "ssc" sub keys belong to heading
            // i. Example: "a|b|c|d|e" splits into 5 parts, so "ssc<i>-0" and "ssc<i>-1" are
            // removed; three parts or fewer remove no sub keys.
            subHeadings = prefs.getString("sc"+i, "");
            if(!subHeadings.equals(""))
            {
                editor.remove("sc"+i);
                // The pipe is escaped because split takes a regular expression, where a bare "|"
                // means alternation.
                String[] subs = subHeadings.split("\\|");
                for(int i2=0; i2<subs.length-3; i2++)
                {
                    editor.remove("ssc"+i+"-"+i2);
                }
            }
        }

        // Twenty class slots, each with a first-week and a second-week ("2-") variant of start
        // time, end time and days.
        for(int i=0; i<20; i++)
        {
            editor.remove("classStartTime"+i);
            editor.remove("classEndTime"+i);
            editor.remove("classDays"+i);
            editor.remove("classStartTime2-"+i);
            editor.remove("classEndTime2-"+i);
            editor.remove("classDays2-"+i);
        }

        // Clears s, d and hw entries for indices 0 to entryLimit - 1.
        for(int i=0; i < entryLimit; i++)
        {
            // The contains checks only skip staging removals for absent keys; the result is the
            // same as removing unconditionally.
            if(prefs.contains("s"+i))
                editor.remove("s"+i);
            if(prefs.contains("d"+i))
                editor.remove("d"+i);
            if(prefs.contains("hw"+i))
                editor.remove("hw"+i);
        }

        // Committing here, before restoreBackup stages new values, means all removals land in the
        // store first and later puts in the same restore cannot be undone by them.
        editor.commit();
    }

    /**
     * Restores the planner settings from the text file at path. Nothing is changed when the file
     * is missing or its version label is not recognised; a toast reports either case. Every
     * recognised version goes through resetPreferences before any value is written, so existing
     * data is replaced rather than merged.
     */
    public void restoreBackup(Context context, String path)
    {
        // Both shared fields are created here if needed because resetPreferences and the puts
        // below use them.
        if(prefs == null)
            prefs = context.getSharedPreferences("UserDB", prefsMode);
        if(editor == null)
            editor = prefs.edit();


        BufferedReader br;

        File file = new File(path);
        // A missing file skips everything and only shows "File does not exist."
        if(file.exists())
        {
            //Find length of text file
            int textLength=0;

            try
            {
                // First pass only counts lines so the array below can be sized; a second reader is
                // opened afterwards to fill it.
                br = new BufferedReader(new FileReader(file));
                String line;
                while((line = br.readLine()) != null)
                    textLength++;
                br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // If counting fails, textLength is reset to 0, which also makes the entry loops
                // below run zero times.
                textLength = 0;
            }
            //the array holds every line of the file plus two spare slots
            String[] content = new String[textLength + 2];


            //Read the backup text file and apply each of its lines to this temporary array
            try
            {
                // Second pass copies line n of the file into content[n]; the array is sized from
                // the first pass, so the file must not grow between the two reads.
                br = new BufferedReader(new FileReader(file));
                String line;
                int counter = 0;
                while((line = br.readLine()) != null)
                {
                    content[counter] = line;
                    counter++;
                }
                br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

                String[] version = content[1].split(",");
                if(version[0].equals(version11))
                {
                    // Existing keys are wiped and committed before any value from the file is
                    // staged.
                    resetPreferences(context);

                    // Empty lines are skipped, so the key stays removed and readers fall back to
                    // their own defaults.
                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    //disregard 3 ??
                    if(!content[4].equals(""))
                        editor.putString("classZoomLink", content[4]);
                    // Only the literal "true" stores the flag; any other text leaves the key
                    // removed, which reads as false through getBoolean defaults.
                    if(content[5].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[6].equals(""))
                        editor.putString("twoWeekIntString", content[6]);
                    if(!content[7].equals(""))
                        editor.putString("classStandards", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("classColorInt", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("dayStatus", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classVisibility", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("holidays", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("pdfHeaderText", content[12]);

                    for(int i=0; i<5; i++) {
                        if (!content[13 + (i * 2)].equals(""))
                            editor.putString("lTemplateTitle" + i, content[13 + (i * 2)]);
                        if (!content[14 + (i * 2)].equals(""))
                            editor.putString("lTemplateData" + i, content[14 + (i * 2)]);
                    }


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        // An empty heading line is a 2-line block (empty line plus blank),
                        // matching what backupToFile writes for an empty heading.
                        if(!content[24+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[24+counter]);
                            // String.split drops trailing empty strings, so trailing pipes in the
                            // heading lower the part count; backupToFile computes the count the
                            // same way, which keeps writer and reader in step.
                            String[] subs = content[24+counter].split("\\|");
                            // The subs.length-3 sub-heading lines follow the heading line
                            // directly, mapped to "ssc<i>-0", "ssc<i>-1" and so on.
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[25+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[25+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    // Each class block is 8 lines: a "Class n" label at offset 0 (ignored), then
                    // start, start2, end, end2, days, days2 at offsets 1 to 6, and a blank at 7.
                    // The order differs from the key names' grouping and must match backupToFile.
                    for(int i=0; i<20; i++)
                    {
                        if(!content[24+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[24+counter+(i*8)+1]);
                        if(!content[24+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[24+counter+(i*8)+2]);
                        if(!content[24+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[24+counter+(i*8)+3]);
                        if(!content[24+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[24+counter+(i*8)+4]);
                        if(!content[24+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[24+counter+(i*8)+5]);
                        if(!content[24+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[24+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    for(int i=0; i<(textLength-counter-24)/5; i++)
                    {
                        // The index line becomes the key suffix, so record "42" restores "s42",
                        // "d42" and "hw42".
                        int entry = counter + 24 + (i*5);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                    }

                    // Single commit for everything staged after the reset.
                    editor.commit();
                }

                else if(version[0].equals(version10))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    //disregard 3 ??
                    if(!content[4].equals(""))
                        editor.putString("classZoomLink", content[4]);
                    // Dates are stored as longs. A value containing a dot is parsed as a double
                    // and scaled by 1000 before truncation; otherwise it is taken as a whole long.
                    // Example: "12.5" stores 12500, while "12500" stores 12500 directly. A
                    // non-numeric line throws NumberFormatException.
                    if(!content[6].equals(""))
                    {
                        if(content[6].contains("."))
                        {
                            // The cast to long truncates any fraction left after multiplying by
                            // 1000.
                            double value = Double.parseDouble(content[6]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[6]));
                    }
                    if(!content[7].equals(""))
                    {
                        if(content[7].contains("."))
                        {
                            double value = Double.parseDouble(content[7]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[7]));
                    }
                    if(content[8].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[9].equals(""))
                        editor.putString("twoWeekIntString", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classStandards", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classColorInt", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("dayStatus", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("classVisibility", content[13]);
                    if(!content[14].equals(""))
                        editor.putString("holidays", content[14]);
                    if(!content[15].equals(""))
                        editor.putString("pdfHeaderText", content[15]);


                    for(int i=0; i<5; i++) {
                        if (!content[16 + (i * 2)].equals(""))
                            editor.putString("lTemplateTitle" + i, content[16 + (i * 2)]);
                        if (!content[17 + (i * 2)].equals(""))
                            editor.putString("lTemplateData" + i, content[17 + (i * 2)]);
                    }


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[27+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[27+counter]);
                            String[] subs = content[27+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[28+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[28+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    // Class blocks have the same 8-line shape and field order as in the newest
                    // layout.
                    for(int i=0; i<20; i++)
                    {
                        if(!content[27+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[27+counter+(i*8)+1]);
                        if(!content[27+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[27+counter+(i*8)+2]);
                        if(!content[27+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[27+counter+(i*8)+3]);
                        if(!content[27+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[27+counter+(i*8)+4]);
                        if(!content[27+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[27+counter+(i*8)+5]);
                        if(!content[27+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[27+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    // Entry records here are also 5 lines: index, s, d, hw, blank.
                    for(int i=0; i<(textLength-counter-27)/5; i++)
                    {
                        int entry = counter + 27 + (i*5);
                        if(!content[entry+1].equals("")) {
                            editor.putString("s"+content[entry], content[entry+1]);
                            // Each restored entry is also logged at error level under the tag
                            // "TAPRO33" with its index and value.
                            Log.e("TAPRO33", content[entry]+" - "+content[entry+1]);
                        }
                        if(!content[entry+2].equals("")) {
                            editor.putString("d"+content[entry], content[entry+2]);
                            Log.e("TAPRO33", content[entry]+" - "+content[entry+2]);
                        }
                        if(!content[entry+3].equals("")) {
                            editor.putString("hw"+content[entry], content[entry+3]);
                            Log.e("TAPRO33", content[entry]+" - "+content[entry+3]);
                        }
                    }

                    editor.commit();
                }

                else if(version[0].equals(version9))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    //disregard 3 ??
                    if(!content[4].equals(""))
                        editor.putString("classZoomLink", content[4]);
                    if(!content[6].equals(""))
                    {
                        if(content[6].contains("."))
                        {
                            double value = Double.parseDouble(content[6]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[6]));
                    }
                    if(!content[7].equals(""))
                    {
                        if(content[7].contains("."))
                        {
                            double value = Double.parseDouble(content[7]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[7]));
                    }
                    if(content[8].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[9].equals(""))
                        editor.putString("twoWeekIntString", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classStandards", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classColorInt", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("dayStatus", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("classVisibility", content[13]);
                    if(!content[14].equals(""))
                        editor.putString("holidays", content[14]);
                    if(!content[15].equals(""))
                        editor.putString("pdfHeaderText", content[15]);
                    // This layout carries one template text rather than the five title/data pairs.
                    if(!content[16].equals(""))
                        editor.putString("lessonTemplateText", content[16]);



                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[18+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[18+counter]);
                            String[] subs = content[18+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[19+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[19+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[18+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[18+counter+(i*8)+1]);
                        if(!content[18+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[18+counter+(i*8)+2]);
                        if(!content[18+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[18+counter+(i*8)+3]);
                        if(!content[18+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[18+counter+(i*8)+4]);
                        if(!content[18+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[18+counter+(i*8)+5]);
                        if(!content[18+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[18+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    // Version 9 records are 5 lines, like the newer formats.
                    for(int i=0; i<(textLength-counter-18)/5; i++)
                    {
                        int entry = counter + 18 + (i*5);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                    }

                    editor.commit();
                }

                else if(version[0].equals(version8))
                {
                    // Version 8 shares version 9's header and sub-heading layout but its entry
                    // records are 6 lines and include a weekly value.
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    //disregard 3 ??
                    if(!content[4].equals(""))
                        editor.putString("classZoomLink", content[4]);
                    if(!content[6].equals(""))
                    {
                        if(content[6].contains("."))
                        {
                            double value = Double.parseDouble(content[6]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[6]));
                    }
                    if(!content[7].equals(""))
                    {
                        if(content[7].contains("."))
                        {
                            double value = Double.parseDouble(content[7]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[7]));
                    }
                    if(content[8].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[9].equals(""))
                        editor.putString("twoWeekIntString", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classStandards", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classColorInt", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("dayStatus", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("classVisibility", content[13]);
                    if(!content[14].equals(""))
                        editor.putString("holidays", content[14]);
                    if(!content[15].equals(""))
                        editor.putString("pdfHeaderText", content[15]);
                    if(!content[16].equals(""))
                        editor.putString("lessonTemplateText", content[16]);



                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[18+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[18+counter]);
                            String[] subs = content[18+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[19+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[19+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[18+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[18+counter+(i*8)+1]);
                        if(!content[18+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[18+counter+(i*8)+2]);
                        if(!content[18+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[18+counter+(i*8)+3]);
                        if(!content[18+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[18+counter+(i*8)+4]);
                        if(!content[18+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[18+counter+(i*8)+5]);
                        if(!content[18+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[18+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    // Each record is index, s, d, hw, w, blank; the divisor and stride are 6 to
                    // match.
                    for(int i=0; i<(textLength-counter-18)/6; i++)
                    {
                        int entry = counter + 18 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        // Weekly values are restored under "w" keys only so migrateLegacyWeeks can
                        // fold them into the daily entries afterwards.
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    // This commit must come before migrateLegacyWeeks, because that method reads
                    // "w" and "d" values through prefs and would not see them while they are only
                    // staged.
                    editor.commit();
                    // Merges each restored "w" entry into its "d" entry and removes the "w" keys,
                    // with a commit of its own.
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version7))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    //disregard 3 ??
                    if(!content[4].equals(""))
                        editor.putString("classZoomLink", content[4]);
                    if(!content[6].equals(""))
                    {
                        if(content[6].contains("."))
                        {
                            double value = Double.parseDouble(content[6]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[6]));
                    }
                    if(!content[7].equals(""))
                    {
                        if(content[7].contains("."))
                        {
                            double value = Double.parseDouble(content[7]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[7]));
                    }
                    if(content[8].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[9].equals(""))
                        editor.putString("twoWeekIntString", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classStandards", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classColorInt", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("dayStatus", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("classVisibility", content[13]);
                    if(!content[14].equals(""))
                        editor.putString("holidays", content[14]);
                    if(!content[15].equals(""))
                        editor.putString("pdfHeaderText", content[15]);


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[17+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[17+counter]);
                            String[] subs = content[17+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[18+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[18+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[17+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[17+counter+(i*8)+1]);
                        if(!content[17+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[17+counter+(i*8)+2]);
                        if(!content[17+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[17+counter+(i*8)+3]);
                        if(!content[17+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[17+counter+(i*8)+4]);
                        if(!content[17+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[17+counter+(i*8)+5]);
                        if(!content[17+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[17+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    // 6-line records with a weekly value, as in version 8.
                    for(int i=0; i<(textLength-counter-17)/6; i++)
                    {
                        int entry = counter + 17 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version6))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    if(!content[3].equals(""))
                        editor.putString("classZoomLink", content[3]);
                    if(!content[5].equals(""))
                    {
                        if(content[5].contains("."))
                        {
                            double value = Double.parseDouble(content[5]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[5]));
                    }
                    if(!content[6].equals(""))
                    {
                        if(content[6].contains("."))
                        {
                            double value = Double.parseDouble(content[6]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[6]));
                    }
                    if(content[7].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[8].equals(""))
                        editor.putString("twoWeekIntString", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classStandards", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("classColorInt", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("dayStatus", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("classVisibility", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("holidays", content[13]);
                    if(!content[14].equals(""))
                        editor.putString("pdfHeaderText", content[14]);


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[16+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[16+counter]);
                            String[] subs = content[16+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[17+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[17+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[16+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[16+counter+(i*8)+1]);
                        if(!content[16+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[16+counter+(i*8)+2]);
                        if(!content[16+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[16+counter+(i*8)+3]);
                        if(!content[16+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[16+counter+(i*8)+4]);
                        if(!content[16+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[16+counter+(i*8)+5]);
                        if(!content[16+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[16+counter+(i*8)+6]);
                    }
                    counter+=160+1;


                    // These two lines only write diagnostic counts to the log at error level; they
                    // do not affect what is restored.
                    Log.e("DAMM", (textLength-counter-15)+"");
                    Log.e("DAMM", ((textLength-15-counter)/6)+"");
                    for(int i=0; i<(textLength-counter-16)/6; i++)
                    {
                        int entry = counter + 16 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version5))
                {
                    // Version 5 layout: no zoom link; start day on 3, first and last day on 4 and
                    // 5, other settings on 6 to 13, sub-heading blocks from 15.
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    // startDay is stored even when the line is empty, unlike most other settings.
                    editor.putString("startDay", content[3]);
                    if(!content[4].equals(""))
                    {
                        if(content[4].contains("."))
                        {
                            double value = Double.parseDouble(content[4]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[4]));
                    }
                    if(!content[5].equals(""))
                    {
                        if(content[5].contains("."))
                        {
                            double value = Double.parseDouble(content[5]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[5]));
                    }
                    if(content[6].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[7].equals(""))
                        editor.putString("twoWeekIntString", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("classStandards", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classColorInt", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("dayStatus", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classVisibility", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("holidays", content[12]);
                    if(!content[13].equals(""))
                        editor.putString("pdfHeaderText", content[13]);


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[15+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[15+counter]);
                            String[] subs = content[15+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[16+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[16+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[15+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[15+counter+(i*8)+1]);
                        if(!content[15+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[15+counter+(i*8)+2]);
                        if(!content[15+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[15+counter+(i*8)+3]);
                        if(!content[15+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[15+counter+(i*8)+4]);
                        if(!content[15+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[15+counter+(i*8)+5]);
                        if(!content[15+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[15+counter+(i*8)+6]);
                    }
                    counter+=160+1;

                    for(int i=0; i<(textLength-counter-15)/6; i++)
                    {
                        int entry = counter + 15 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version4))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    editor.putString("startDay", content[3]);
                    if(!content[4].equals(""))
                    {
                        if(content[4].contains("."))
                        {
                            double value = Double.parseDouble(content[4]);
                            editor.putLong("firstDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("firstDayOfClass", Long.parseLong(content[4]));
                    }
                    if(!content[5].equals(""))
                    {
                        if(content[5].contains("."))
                        {
                            double value = Double.parseDouble(content[5]);
                            editor.putLong("lastDayOfClass", (long) (value*1000));
                        }
                        else
                            editor.putLong("lastDayOfClass", Long.parseLong(content[5]));
                    }
                    if(content[6].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[7].equals(""))
                        editor.putString("twoWeekIntString", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("classStandards", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classColorInt", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("dayStatus", content[10]);
                    if(!content[11].equals(""))
                        editor.putString("classVisibility", content[11]);
                    if(!content[12].equals(""))
                        editor.putString("holidays", content[12]);


                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[14+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[14+counter]);
                            String[] subs = content[14+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[15+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[15+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[14+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[14+counter+(i*8)+1]);
                        if(!content[14+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[14+counter+(i*8)+2]);
                        if(!content[14+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[14+counter+(i*8)+3]);
                        if(!content[14+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[14+counter+(i*8)+4]);
                        if(!content[14+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[14+counter+(i*8)+5]);
                        if(!content[14+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[14+counter+(i*8)+6]);
                    }
                    counter+=160+1;

                    for(int i=0; i<(textLength-counter-14)/6; i++)
                    {
                        int entry = counter + 14 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version3))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    editor.putString("startDay", content[3]);
                    if(content[4].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[5].equals(""))
                        editor.putString("twoWeekIntString", content[5]);
                    if(!content[6].equals(""))
                        editor.putString("classStandards", content[6]);
                    if(!content[7].equals(""))
                        editor.putString("classColorInt", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("dayStatus", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classVisibility", content[9]);
                    if(!content[10].equals(""))
                        editor.putString("holidays", content[10]);

                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[12+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[12+counter]);
                            String[] subs = content[12+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[13+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[13+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[12+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[12+counter+(i*8)+1]);
                        if(!content[12+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[12+counter+(i*8)+2]);
                        if(!content[12+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[12+counter+(i*8)+3]);
                        if(!content[12+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[12+counter+(i*8)+4]);
                        if(!content[12+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[12+counter+(i*8)+5]);
                        if(!content[12+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[12+counter+(i*8)+6]);
                    }
                    counter+=160+1;

                    for(int i=0; i<(textLength-counter-12)/6; i++)
                    {
                        int entry = counter + 12 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version2))
                {
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    editor.putString("startDay", content[3]);
                    if(content[4].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[5].equals(""))
                        editor.putString("twoWeekIntString", content[5]);
                    if(!content[6].equals(""))
                        editor.putString("classStandards", content[6]);
                    if(!content[7].equals(""))
                        editor.putString("classColorInt", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("dayStatus", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classVisibility", content[9]);

                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[11+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[11+counter]);
                            String[] subs = content[11+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[12+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[12+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[11+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[11+counter+(i*8)+1]);
                        if(!content[11+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[11+counter+(i*8)+2]);
                        if(!content[11+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[11+counter+(i*8)+3]);
                        if(!content[11+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[11+counter+(i*8)+4]);
                        if(!content[11+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[11+counter+(i*8)+5]);
                        if(!content[11+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[11+counter+(i*8)+6]);
                    }
                    counter+=160+1;

                    for(int i=0; i<(textLength-counter-11)/6; i++)
                    {
                        int entry = counter + 11 + (i*6);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("hw"+content[entry], content[entry+3]);
                        if(!content[entry+4].equals(""))
                            editor.putString("w"+content[entry], content[entry+4]);
                    }

                    editor.commit();
                    migrateLegacyWeeks();
                }

                else if(version[0].equals(version1))
                {
                    // Version 1 layout: the same line positions as version 2, with the class
                    // colours stored under the key "classColors" rather than "classColorInt".
                    resetPreferences(context);

                    if(!content[2].equals(""))
                        editor.putString("classNames", content[2]);
                    editor.putString("startDay", content[3]);
                    if(content[4].equals("true"))
                        editor.putBoolean("useTwoWeeks", true);
                    if(!content[5].equals(""))
                        editor.putString("twoWeekIntString", content[5]);
                    if(!content[6].equals(""))
                        editor.putString("classStandards", content[6]);
                    // This branch alone writes "classColors"; resetPreferences does not list this
                    // key, so it is not cleared on later restores.
                    if(!content[7].equals(""))
                        editor.putString("classColors", content[7]);
                    if(!content[8].equals(""))
                        editor.putString("dayStatus", content[8]);
                    if(!content[9].equals(""))
                        editor.putString("classVisibility", content[9]);

                    int counter = 0;
                    for(int i=0; i<5; i++)
                    {
                        if(!content[11+counter].equals(""))
                        {
                            editor.putString("sc"+i, content[11+counter]);
                            String[] subs = content[11+counter].split("\\|");
                            for(int i2=0; i2<subs.length-3; i2++)
                            {
                                if(!content[12+counter+i2].equals(""))
                                    editor.putString("ssc"+i+"-"+i2, content[12+counter+i2]);
                            }
                            counter+=subs.length-1;
                        }
                        else
                            counter+=2;
                    }

                    for(int i=0; i<20; i++)
                    {
                        if(!content[11+counter+(i*8)+1].equals(""))
                            editor.putString("classStartTime"+i, content[11+counter+(i*8)+1]);
                        if(!content[11+counter+(i*8)+2].equals(""))
                            editor.putString("classStartTime2-"+i, content[11+counter+(i*8)+2]);
                        if(!content[11+counter+(i*8)+3].equals(""))
                            editor.putString("classEndTime"+i, content[11+counter+(i*8)+3]);
                        if(!content[11+counter+(i*8)+4].equals(""))
                            editor.putString("classEndTime2-"+i, content[11+counter+(i*8)+4]);
                        if(!content[11+counter+(i*8)+5].equals(""))
                            editor.putString("classDays"+i, content[11+counter+(i*8)+5]);
                        if(!content[11+counter+(i*8)+6].equals(""))
                            editor.putString("classDays2-"+i, content[11+counter+(i*8)+6]);
                    }
                    counter+=160+1;

                    // Version 1 records are 5 lines: index, s, d, w, blank. There is no "hw"
                    // value, and the weekly value is the third field.
                    for(int i=0; i<(textLength-counter-11)/5; i++)
                    {
                        int entry = counter + 11 + (i*5);
                        if(!content[entry+1].equals(""))
                            editor.putString("s"+content[entry], content[entry+1]);
                        if(!content[entry+2].equals(""))
                            editor.putString("d"+content[entry], content[entry+2]);
                        if(!content[entry+3].equals(""))
                            editor.putString("w"+content[entry], content[entry+3]);
                    }

                    editor.commit();
                    // As in the other legacy branches, the weekly values committed just above are
                    // merged into the daily entries and removed.
                    migrateLegacyWeeks();
                }
                else
                {
                    // Unknown label: nothing has been reset or written, so the current data is
                    // left untouched.
                    showToast(context, "Not a valid backup file.");
                }


        }
        else
        {
            showToast(context, "File does not exist.");
        }
    }



    /**
     * Writes the current preferences to path in the newest layout, which the version11 branch of
     * restoreBackup reads back line by line. Every line written, blanks included, shifts the
     * positions the reader uses, so any change here needs the same change there.
     */
    public void backupToFile(Context context, String path)
    {
        // Only prefs is needed because this method reads and never edits.
        if(prefs == null)
            prefs = context.getSharedPreferences("UserDB", prefsMode);

        try
        {
            File file = new File(path);
            // FileWriter replaces any existing file at path.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            //Header line, then the format version
            bw.write("Class Planner (v2)");
            bw.newLine();

            bw.write(version11);
            bw.newLine();

            bw.write(prefs.getString("classNames", ""));
            bw.newLine();
            //Unused line; restoring this version skips it
            bw.newLine();
            bw.write(prefs.getString("classZoomLink", ""));
            bw.newLine();
            // Written as "true" or "false"; restore stores the flag only for "true".
            bw.write(String.valueOf(prefs.getBoolean("useTwoWeeks", false)));
            bw.newLine();
            bw.write(String.valueOf(prefs.getString("twoWeekIntString", "")));
            bw.newLine();
            bw.write(prefs.getString("classStandards", ""));
            bw.newLine();
            bw.write(prefs.getString("classColorInt", ""));
            bw.newLine();
            // When the key is missing, this default is written out, so a later restore stores it
            // explicitly instead of leaving the key absent.
            bw.write(prefs.getString("dayStatus", "false,true,true,true,true,true,false,"));
            bw.newLine();
            // Default visibility list for the twenty classes, with only the first class marked
            // true; like dayStatus it is written out when the key is missing.
            bw.write(prefs.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false"));
            bw.newLine();
            bw.write(prefs.getString("holidays", ""));
            bw.newLine();
            bw.write(prefs.getString("pdfHeaderText", ""));
            bw.newLine();

            //lesson templates (max 5)
            for(int i=0; i<5; i++)
            {
                String title = prefs.getString("lTemplateTitle"+i, "");
                // CRLF is replaced first, then lone LF and CR, so each line break becomes exactly
                // one "#!" and each value stays on a single file line, keeping every later line
                // index fixed.
                String data = prefs.getString("lTemplateData"+i, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                bw.write(title);
                bw.newLine();
                bw.write(data);
                bw.newLine();
            }
            bw.newLine();
            String subHeadings;
            for(int i=0; i<5; i++)
            {
                // Line breaks are flattened before the split below, so the sub line count comes
                // from the same single-line text that is written out.
                subHeadings = prefs.getString("sc"+i, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");

                // An empty heading is written as an empty line; together with the blank at the end
                // of the loop it makes the 2-line block the restore counter expects.
                if(subHeadings.equals(""))
                {
                    bw.write("");
                    bw.newLine();
                }
                else
                {
                    String[] subs = subHeadings.split("\\|");
                    bw.write(subHeadings);
                    bw.newLine();
                    // One line per sub key, subs.length-3 of them; with three or fewer parts none
                    // are written.
                    for(int i2=0; i2<subs.length-3; i2++)
                    {
                        bw.write(prefs.getString("ssc"+i+"-"+i2, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!"));
                        bw.newLine();
                    }

                }
                // Closing blank of each block, counted in the reader's subs.length-1 or 2 line
                // step.
                bw.newLine();
            }


            //This provides the framework that each class / number is separated so each can be parsed and stored.
            for(int i=0; i<20; i++)
            {
                // Label line at offset 0 of each 8-line class block; restore skips it.
                bw.write("Class "+(i+1));
                bw.newLine();

                bw.write(prefs.getString("classStartTime"+i, ""));
                bw.newLine();
                bw.write(prefs.getString("classStartTime2-"+i, ""));
                bw.newLine();
                bw.write(prefs.getString("classEndTime"+i, ""));
                bw.newLine();
                bw.write(prefs.getString("classEndTime2-"+i, ""));
                bw.newLine();
                bw.write(prefs.getString("classDays"+i, ""));
                bw.newLine();
                bw.write(prefs.getString("classDays2-"+i, ""));
                bw.newLine();
                // Blank at offset 7 of each class block.
                bw.newLine();
            }
            // Separator after the twenty class blocks, the "+1" in the reader's 160+1.
            bw.newLine();

            //Each non-empty entry index is written before its s, d and hw values for parsing back into SharedPreferences
            for(int i=0; i<entryLimit; i++)
            {
                // Each value is flattened to one line so every record keeps exactly five lines.
                String standard = prefs.getString("s"+i, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                String lesson = prefs.getString("d"+i, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                String hw = prefs.getString("hw"+i, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                // Indices with all three values empty are omitted, so the file lists only used
                // indices and the reader takes each index from the record itself.
                if(!standard.equals("") || !lesson.equals("") || !hw.equals(""))
                {
                    // The index line comes first so restore can rebuild the "s", "d" and "hw" keys
                    // from it.
                    bw.write(i+"");
                    bw.newLine();

                    bw.write(standard);
                    bw.newLine();

                    bw.write(lesson);
                    bw.newLine();

                    bw.write(hw);
                    bw.newLine();
                    // Blank line closing the 5-line record.
                    bw.newLine();
                }
            }


            // Flushing and closing finish writing the buffered text to the file.
            bw.flush();
            bw.close();
        } catch (IOException e) {
            // On any I/O failure the exception is only printed; the method returns normally and
            // the file may be partly written.
            e.printStackTrace();
        }
    }

    /**
     * Shows msg as a long toast on the application context, so it does not depend on the calling
     * screen.
     */
    public void showToast(Context context, String msg)
    {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
