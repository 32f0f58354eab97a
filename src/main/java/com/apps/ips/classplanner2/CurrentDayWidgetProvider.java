/*
 * Home-screen widget that lists the remaining classes of the current day, or of the next enabled
 * day, read from the "UserDB" preferences. onUpdate finds the weekday, calls loadClassSchedule to
 * fill the per-class arrays, skips up to two disabled days, then calls loadClassNamesAndColors and
 * collectAndSortActive and writes up to eight rows. These methods share state only through the
 * instance fields, so order matters: prefs, todayIndex and dayOffset must be set before
 * loadClassSchedule, and nowMinutes before collectAndSortActive. Tapping the date sends an update
 * broadcast back to this provider, which reruns onUpdate for every widget; tapping the header
 * opens ClassCalendar.
 */
package com.apps.ips.classplanner2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.planner.SchedulePlanner;
import androidx.core.content.ContextCompat;

public class CurrentDayWidgetProvider extends AppWidgetProvider {

    /**
     * Set in onUpdate; every load method reads it, so it must be assigned before they are called.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int prefMode = Context.MODE_PRIVATE;

    /**
     * Number of week slots in twoWeekParity, equal to that array's length.
     */
    public int slotCount = 430;
    /**
     * One value per week: 0 uses the first schedule keys, 1 the second ("2-") keys; indexed by
     * SchedulePlanner.getWeekIndex.
     */
    public int[] twoWeekParity = new int[430];
    /**
     * The per-class arrays below are indexed by class number 0..19.
     */
    public String[] classNames = new String[20];
    public int[] classColors = new int[20];
    public boolean[] dayEnabled = new boolean[7];
    public boolean[] classVisible = new boolean[20];
    /**
     * Second index is the weekday, 0 for Sunday through 6 for Saturday.
     */
    public boolean[][] classDays = new boolean[20][7];
    public boolean[] classSameTimes = new boolean[20];
    /**
     * Start and end are minutes since midnight for the shown day; -1 means no time set.
     */
    public int[] classStart = new int[20];
    public int[] classEnd = new int[20];
    public String[] classTimeText = new String[20];
    /**
     * Only the first activeCount entries are meaningful; they hold class numbers ordered by start
     * time.
     */
    public int[] sortedIndices = new int[20];

    /**
     * 0 for Sunday through 6 for Saturday, the day whose classes are shown.
     */
    public int todayIndex;
    public int activeCount;
    /**
     * Minutes since midnight; set to -1 when a later day is shown so no class is filtered out as
     * already ended.
     */
    public int nowMinutes;
    /**
     * How many days ahead of today the shown day is, 0 to 2; used to pick the two-week schedule.
     */
    public int dayOffset;

    public boolean use24Hour = false;


    public CurrentDayWidgetProvider() {
    }

    public String formatTimeRange(int startMinutes, int endMinutes) { //returns AM/PM or 24 hour minute time based on user setting
        // Each minute count is split into hours and minutes and set on today's Calendar, so only
        // hour and minute reach the formatted text. In 12-hour mode the AM/PM marker goes only on
        // the end time when both times are on the same side of noon, and on both otherwise: 540
        // and 600 give "9:00 - 10:00 AM", 690 and 780 give "11:30 AM - 1:00 PM"; in 24-hour mode
        // 780 gives "13:00".
        int startHour = startMinutes / 60;
        int startMinute = startMinutes % 60;
        int endHour = endMinutes / 60;
        int endMinute = endMinutes % 60;

        // Create calendars from the minute values
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, startHour);
        startCal.set(Calendar.MINUTE, startMinute);

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, endHour);
        endCal.set(Calendar.MINUTE, endMinute);

        // Create SimpleDateFormat objects
        SimpleDateFormat timeFormat24hr = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat timeFormat12hr = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat timeFormat12hrAP = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // Format the times
        if (use24Hour == true) {
            String formattedStartTime = timeFormat24hr.format(new Date(startCal.getTimeInMillis()));
            String formattedEndTime = timeFormat24hr.format(new Date(endCal.getTimeInMillis()));
            return formattedStartTime + " - " + formattedEndTime;
        } else {
            String formattedTimeRange;
            // 12 * 60 = 720 is noon, so a time of exactly 720 counts as afternoon.
            if (startMinutes < 12 * 60 && endMinutes < 12 * 60) {
                // Both times are in the morning
                String formattedStartTime = timeFormat12hr.format(new Date(startCal.getTimeInMillis()));
                String formattedEndTime = timeFormat12hrAP.format(new Date(endCal.getTimeInMillis()));
                formattedTimeRange = formattedStartTime + " - " + formattedEndTime;
            } else if (startMinutes >= 12 * 60 && endMinutes >= 12 * 60) {
                // Both times are in the afternoon/evening
                String formattedStartTime = timeFormat12hr.format(new Date(startCal.getTimeInMillis()));
                String formattedEndTime = timeFormat12hrAP.format(new Date(endCal.getTimeInMillis()));
                formattedTimeRange = formattedStartTime + " - " + formattedEndTime;
            } else {
                // Times span across morning and afternoon/evening
                String formattedStartTime = timeFormat12hrAP.format(new Date(startCal.getTimeInMillis()));
                String formattedEndTime = timeFormat12hrAP.format(new Date(endCal.getTimeInMillis()));
                formattedTimeRange = formattedStartTime + " - " + formattedEndTime;
            }
            return formattedTimeRange;
        }
    }

    //builds the broadcast intent sent by the refresh button
    public PendingIntent makeUpdateIntent(Context context, String action) {
        // The explicit intent targets this provider's own class so its onReceive gets the action.
        Intent i = new Intent(context, this.getClass());
        i.setAction(action);
        // Request code 0 and an identical intent mean every widget shares one PendingIntent;
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(
                context, 0, i,
                PendingIntent.FLAG_IMMUTABLE);
    }

    public void loadClassNamesAndColors(Context context) {
        //load class names and colors
        String classNamesString = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesSplit = classNamesString.split(",");
        String classColorString = prefs.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15");
        String[] classColorStringSplit = classColorString.split(",");

        // Order fixes the meaning of stored colour indices: 0..8 map to colorClass1..9 and 9..17
        // to color0..color8, so the default first value 7 gives colorClass8.
        int[] colors = {
                ContextCompat.getColor(context, R.color.colorClass1),
                ContextCompat.getColor(context, R.color.colorClass2),
                ContextCompat.getColor(context, R.color.colorClass3),
                ContextCompat.getColor(context, R.color.colorClass4),
                ContextCompat.getColor(context, R.color.colorClass5),
                ContextCompat.getColor(context, R.color.colorClass6),
                ContextCompat.getColor(context, R.color.colorClass7),
                ContextCompat.getColor(context, R.color.colorClass8),
                ContextCompat.getColor(context, R.color.colorClass9),
                ContextCompat.getColor(context, R.color.color0),
                ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),
                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8)
        };

        for (int t = 0; t < 20; t++) {
            // Entry 0 of the stored names list is skipped, so class t's name sits at t + 1.
            int x = t + 1;
            if ((classNamesSplit[x]).equals("")) {
                // An empty stored name falls back to the localized class label plus a one-based
                // number, so class 0 shows as label + " 1".
                classNames[t] = context.getString(R.string.class_) + " " + (x);
            } else {
                // "*!" is the stored form of a comma inside a name, because commas separate the
                // entries.
                classNames[t] = classNamesSplit[x].replace("*!", ",");
            }

            // Each stored colour value is an index into colors, which has 18 entries. Only 0..17
            // are valid.
            int y = Integer.parseInt(classColorStringSplit[t]);
            classColors[t] = colors[y];
        }
    }

    /**
     * Reads visibility, enabled days and the two-week pattern, then for each class its day flags
     * and the start and end times for todayIndex, from the first or second schedule keys. Callers
     * must set prefs, todayIndex and dayOffset first; every class slot is overwritten, so calling
     * it again after changing the day fully replaces the earlier result.
     */
    public void loadClassSchedule(Context context) {
        //load class visibility
        String classVisibilityString = prefs.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false");
        String[] classVisibilityStringSplit = classVisibilityString.split(",");

        for (int t = 0; t < 20; t++) {
            // Any stored value other than exactly "true" counts as false.
            if ((classVisibilityStringSplit[t]).equals("true")) {
                classVisible[t] = true;
            } else {
                classVisible[t] = false;
            }
        }

        //check day status
        String dayStatusString = prefs.getString("dayStatus", "false,true,true,true,true,true,false,");
        String[] dayStatusStringSplit = dayStatusString.split(",");

        for (int i = 0; i < 7; i++) {
            if ((dayStatusStringSplit[i]).equals("true")) {
                dayEnabled[i] = true;
            } else {
                dayEnabled[i] = false;
            }
        }

        boolean useFirstSchedule = true;
        // Without the two-week option, useFirstSchedule stays true and only the first key set is
        // read.
        boolean useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);

        if (useTwoWeeks == true) {

            String parityString = prefs.getString("twoWeekIntString", "new");

            // "new" means no stored pattern: weeks alternate, with even week indices using the
            // first schedule and odd ones the second.
            if ((parityString.equals("new"))) {
                for (int a = 0; a < slotCount; a++) {
                    if (a % 2 == 0) {
                        twoWeekParity[a] = 0;
                    } else {
                        twoWeekParity[a] = 1;
                    }
                }
            } else {

                String[] parityStringSplit = parityString.split(",");

                for (int a = 0; a < slotCount; a++) {
                    // Entry 0 of the stored list is skipped and a week is read only while index a
                    // + 3 exists, so the last two stored values never serve as week values; with
                    // 10 entries, weeks 0..6 come from entries 1..7 and week 7 onward alternate.
                    if (parityStringSplit.length > (a + 3)) {
                        int p = Integer.parseInt(parityStringSplit[a + 1]);
                        twoWeekParity[a] = p;

                    } else {
                        if (a % 2 == 0) {
                            twoWeekParity[a] = 0;
                        } else {
                            twoWeekParity[a] = 1;
                        }
                    }

                }
            }

            SchedulePlanner schedulePlanner = new SchedulePlanner();
            // The week is taken for the shown day, today plus dayOffset, so a skip into the next
            // week can switch schedules; the returned index must lie within 0..429 to fit
            // twoWeekParity.
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DATE, dayOffset);
            int twoWeekIndex = schedulePlanner.getWeekIndex(today);

            if (twoWeekParity[twoWeekIndex] == 1) {
                useFirstSchedule = false;
            }
        }

        if (useFirstSchedule == true) {

            for (int t = 0; t < 20; t++) {
                //get the class days list
                String classDaysString = prefs.getString("classDays" + t, "false,true,true,true,true,true,false,true");
                String[] classDaysStringSplit = classDaysString.split(",");

                for (int c = 0; c < 7; c++) {
                    if ((classDaysStringSplit[c]).equals("true")) {

                        classDays[t][c] = true;
                    } else {

                        classDays[t][c] = false;
                    }
                }

                //if the 8th item in the list is true, the times stored at index 7 are used
                if ((classDaysStringSplit[7]).equals("true")) {

                    classSameTimes[t] = true;
                } else {
                    classSameTimes[t] = false;
                }

                // Each time string holds eight values in minutes: one per weekday at indices 0..6
                // and the shared time at index 7; the all -1 default leaves the class without
                // times.
                String classStartTimeString = prefs.getString("classStartTime" + t, "-1,-1,-1,-1,-1,-1,-1,-1");
                String classEndTimeString = prefs.getString("classEndTime" + t, "-1,-1,-1,-1,-1,-1,-1,-1");

                String[] classTimeStartStringSplit = classStartTimeString.split(",");
                String[] classTimeEndStringSplit = classEndTimeString.split(",");

                if (classSameTimes[t] == true) {
                    classStart[t] = Integer.parseInt(classTimeStartStringSplit[7]);
                    classEnd[t] = Integer.parseInt(classTimeEndStringSplit[7]);
                } else {
                    // Per-day times are read for todayIndex, so this must already point at the
                    // shown day.
                    classStart[t] = Integer.parseInt(classTimeStartStringSplit[todayIndex]);
                    classEnd[t] = Integer.parseInt(classTimeEndStringSplit[todayIndex]);
                }

                //if class has both a start and an end time
                if (classStart[t] != -1 && classEnd[t] != -1) {
                    classTimeText[t] = formatTimeRange(classStart[t], classEnd[t]);
                } else {
                    // An empty string marks a class without a full time range; onUpdate never
                    // shows it because collectAndSortActive skips such classes.
                    classTimeText[t] = "";
                }

            } //class cycle loop

        } else {

            // Same parsing as the first branch but with the "2-" keys of the second week; changes
            // to the stored format must be made in both branches.
            for (int t = 0; t < 20; t++) {
                //get the class days list
                String classDaysString = prefs.getString("classDays2-" + t, "false,true,true,true,true,true,false,true");
                String[] classDaysStringSplit = classDaysString.split(",");

                for (int c = 0; c < 7; c++) {
                    if ((classDaysStringSplit[c]).equals("true")) {

                        classDays[t][c] = true;
                    } else {

                        classDays[t][c] = false;
                    }
                }

                //if the 8th item in the list is true, the times stored at index 7 are used
                if ((classDaysStringSplit[7]).equals("true")) {

                    classSameTimes[t] = true;
                } else {
                    classSameTimes[t] = false;
                }

                String classStartTimeString = prefs.getString("classStartTime2-" + t, "-1,-1,-1,-1,-1,-1,-1,-1");
                String classEndTimeString = prefs.getString("classEndTime2-" + t, "-1,-1,-1,-1,-1,-1,-1,-1");

                String[] classTimeStartStringSplit = classStartTimeString.split(",");
                String[] classTimeEndStringSplit = classEndTimeString.split(",");

                if (classSameTimes[t] == true) {
                    classStart[t] = Integer.parseInt(classTimeStartStringSplit[7]);
                    classEnd[t] = Integer.parseInt(classTimeEndStringSplit[7]);
                } else {
                    classStart[t] = Integer.parseInt(classTimeStartStringSplit[todayIndex]);
                    classEnd[t] = Integer.parseInt(classTimeEndStringSplit[todayIndex]);
                }

                //if class has both a start and an end time
                if (classStart[t] != -1 && classEnd[t] != -1) {
                    classTimeText[t] = formatTimeRange(classStart[t], classEnd[t]);
                } else {
                    classTimeText[t] = "";
                }

            } //class cycle loop

        }

    }

    public final void updateAllWidgets(Context context) {
        // getClass() is used so the lookup and refresh apply to whichever provider class is
        // running.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
        // Calling onUpdate directly reruns the whole load-and-render cycle for every placed
        // widget.
        onUpdate(context, widgetManager, ids);
    }

    //sort active classes
    public void collectAndSortActive() {
        // 1) Collect
        activeCount = 0;

        // A class is kept only if both times are set, it is visible, it meets on todayIndex and it
        // ended less than 15 minutes ago: with nowMinutes 600, an end of 590 gives 585 < 590 and
        // is kept, while an end of 585 is dropped. With at most 20 classes, sortedIndices cannot
        // overflow.
        for (int t = 0; t < 20; t++) {
            if (classStart[t] != -1 && classEnd[t] != -1 && classVisible[t] == true && classDays[t][todayIndex] == true) {
                if ((nowMinutes - 15) < classEnd[t]) {
                    sortedIndices[activeCount++] = t;
                }
            }
        }

        // 2) Simple bubble sort by classStart ascending
        boolean swapped;
        // Passes repeat until one makes no swap; swaps happen only on strictly greater start
        // times, so classes starting together keep the lower class number first, e.g. starts 600,
        // 540, 540 for classes 0, 1, 2 sort to 1, 2, 0.
        do {
            swapped = false;
            for (int i = 0; i < activeCount - 1; i++) {
                int ai = sortedIndices[i];
                int ai1 = sortedIndices[i + 1];
                if (classStart[ai] > classStart[ai1]) {
                    // swap
                    sortedIndices[i] = ai1;
                    sortedIndices[i + 1] = ai;
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * The superclass dispatches the standard widget broadcasts such as updates to onUpdate; the
     * custom action string must match the one given to makeUpdateIntent in onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.apps.ips.classcalendar2.UPDATE_CLICK".equals(action)) {
            // Handle the update button click
            updateAllWidgets(context);
        }
    }

    /**
     * Builds and pushes a fresh RemoteViews for each widget ID; all widgets show the same day and
     * class list, since the data comes only from preferences and the clock.
     */
    @Override
    public void onUpdate(Context mContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The preferences are kept in a field because the load methods read them from there.
        prefs = mContext.getSharedPreferences("UserDB", prefMode);
        prefsEditor = prefs.edit();

        // Follows the device's 24-hour setting, which formatTimeRange reads through use24Hour.
        use24Hour = android.text.format.DateFormat.is24HourFormat(mContext);

        Calendar now = Calendar.getInstance();
        // Minutes since midnight now, e.g. 14:05 gives 845; this feeds the ended-class filter.
        nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        for (int appWidgetId : appWidgetIds) {

            Intent appIntent = new Intent(mContext, ClassCalendar.class);
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            int flags = PendingIntent.FLAG_IMMUTABLE;
            // Tapping the header opens the planner's launcher activity; request code 0 lets every
            // widget share one PendingIntent.
            PendingIntent rvPendingIntent = PendingIntent.getActivity(mContext, 0, appIntent, flags);
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.layout_current_day_widget);
            rv.setOnClickPendingIntent(R.id.header, rvPendingIntent);
            rv.setOnClickPendingIntent(R.id.todayDate, makeUpdateIntent(mContext, "com.apps.ips.classcalendar2.UPDATE_CLICK"));

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());

            //get today index
            Calendar calendar = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // gives the 0..6 index used by the day flag arrays.
            todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            dayOffset = 0;

            // This first load fills dayEnabled, which the skip checks below need, and also today's
            // class data.
            loadClassSchedule(mContext);

            // A disabled day moves the view to the next day, wrapping Saturday (6) to Sunday (0);
            // nowMinutes becomes -1 so that day's classes all count, and the label date moves
            // 86400000 ms, one day, ahead.
            if (!dayEnabled[todayIndex]) {
                //move to next day
                if (todayIndex < 6) {
                    todayIndex++;
                } else {
                    todayIndex = 0;
                }
                dayOffset = 1;
                nowMinutes = -1;
                date = new Date(System.currentTimeMillis() + 86400000L);

            }

            // A second check allows two skips: with the default Monday-to-Friday flags, a Saturday
            // goes to Sunday, which is also disabled, and then to Monday with dayOffset 2. No
            // third check follows, so if that day is disabled too it is still shown.
            if (!dayEnabled[todayIndex]) {
                //move to next day
                if (todayIndex < 6) {
                    todayIndex++;
                } else {
                    todayIndex = 0;
                }
                dayOffset++;
                date = new Date(System.currentTimeMillis() + 86400000L * 2);

            }
            // After a skip, the times and the week type are those of the day shown.
            if (dayOffset > 0) {
                loadClassSchedule(mContext);
            }

            // The labels show the displayed day, not necessarily today, in the device locale as
            // short month with day and short weekday name.
            rv.setTextViewText(R.id.todayDate, dayFormat.format(date));
            rv.setTextViewText(R.id.todayWeekday, weekdayFormat.format(date));

            // Names and colours do not depend on the day, so they are loaded once, after the final
            // schedule load.
            loadClassNamesAndColors(mContext);
            collectAndSortActive();

            // All eight rows start hidden so only rows filled below appear, whatever the layout's
            // default visibility.
            rv.setViewVisibility(R.id.currentClassHolder1, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder2, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder3, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder4, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder5, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder6, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder7, View.GONE);
            rv.setViewVisibility(R.id.currentClassHolder8, View.GONE);

            // With no remaining classes, row 1 shows the "no classes" text with a dark grey
            // indicator and an empty time.
            if (activeCount == 0) {
                rv.setViewVisibility(R.id.currentClassHolder1, View.VISIBLE);
                rv.setInt(R.id.currentClassActive1, "setColorFilter", Color.DKGRAY);
                rv.setTextViewText(R.id.currentClassTitle1, mContext.getString(R.string.no_classes));
                rv.setTextViewText(R.id.currentClassTime1, "");
            }

            // Row k shows sortedIndices[k - 1], earliest start first; at most eight classes are
            // shown and any beyond the eighth are left out.
            if (activeCount > 0) {
                rv.setViewVisibility(R.id.currentClassHolder1, View.VISIBLE);
                // setColorFilter tints the row's indicator with the class's colour.
                rv.setInt(R.id.currentClassActive1, "setColorFilter", classColors[sortedIndices[0]]);
                rv.setTextViewText(R.id.currentClassTitle1, classNames[sortedIndices[0]]);

                if (classStart[sortedIndices[0]] != -1 && classEnd[sortedIndices[0]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime1, classTimeText[sortedIndices[0]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder1, View.GONE);
                }
            }

            if (activeCount > 1) {
                rv.setViewVisibility(R.id.currentClassHolder2, View.VISIBLE);
                rv.setInt(R.id.currentClassActive2, "setColorFilter", classColors[sortedIndices[1]]);
                rv.setTextViewText(R.id.currentClassTitle2, classNames[sortedIndices[1]]);

                if (classStart[sortedIndices[1]] != -1 && classEnd[sortedIndices[1]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime2, classTimeText[sortedIndices[1]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder2, View.GONE);
                }
            }

            if (activeCount > 2) {
                rv.setViewVisibility(R.id.currentClassHolder3, View.VISIBLE);
                rv.setInt(R.id.currentClassActive3, "setColorFilter", classColors[sortedIndices[2]]);
                rv.setTextViewText(R.id.currentClassTitle3, classNames[sortedIndices[2]]);

                if (classStart[sortedIndices[2]] != -1 && classEnd[sortedIndices[2]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime3, classTimeText[sortedIndices[2]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder3, View.GONE);
                }
            }

            if (activeCount > 3) {
                rv.setViewVisibility(R.id.currentClassHolder4, View.VISIBLE);
                rv.setInt(R.id.currentClassActive4, "setColorFilter", classColors[sortedIndices[3]]);
                rv.setTextViewText(R.id.currentClassTitle4, classNames[sortedIndices[3]]);

                if (classStart[sortedIndices[3]] != -1 && classEnd[sortedIndices[3]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime4, classTimeText[sortedIndices[3]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder4, View.GONE);
                }
            }

            if (activeCount > 4) {
                rv.setViewVisibility(R.id.currentClassHolder5, View.VISIBLE);
                rv.setInt(R.id.currentClassActive5, "setColorFilter", classColors[sortedIndices[4]]);
                rv.setTextViewText(R.id.currentClassTitle5, classNames[sortedIndices[4]]);

                if (classStart[sortedIndices[4]] != -1 && classEnd[sortedIndices[4]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime5, classTimeText[sortedIndices[4]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder5, View.GONE);
                }
            }

            if (activeCount > 5) {
                rv.setViewVisibility(R.id.currentClassHolder6, View.VISIBLE);
                rv.setInt(R.id.currentClassActive6, "setColorFilter", classColors[sortedIndices[5]]);
                rv.setTextViewText(R.id.currentClassTitle6, classNames[sortedIndices[5]]);

                if (classStart[sortedIndices[5]] != -1 && classEnd[sortedIndices[5]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime6, classTimeText[sortedIndices[5]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder6, View.GONE);
                }
            }

            if (activeCount > 6) {
                rv.setViewVisibility(R.id.currentClassHolder7, View.VISIBLE);
                rv.setInt(R.id.currentClassActive7, "setColorFilter", classColors[sortedIndices[6]]);
                rv.setTextViewText(R.id.currentClassTitle7, classNames[sortedIndices[6]]);

                if (classStart[sortedIndices[6]] != -1 && classEnd[sortedIndices[6]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime7, classTimeText[sortedIndices[6]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder7, View.GONE);
                }
            }

            if (activeCount > 7) {
                rv.setViewVisibility(R.id.currentClassHolder8, View.VISIBLE);
                rv.setInt(R.id.currentClassActive8, "setColorFilter", classColors[sortedIndices[7]]);
                rv.setTextViewText(R.id.currentClassTitle8, classNames[sortedIndices[7]]);

                if (classStart[sortedIndices[7]] != -1 && classEnd[sortedIndices[7]] != -1) {
                    rv.setTextViewText(R.id.currentClassTime8, classTimeText[sortedIndices[7]]);
                } else {
                    rv.setViewVisibility(R.id.currentClassHolder8, View.GONE);
                }
            }

            // Each widget ID receives its own RemoteViews built from the same loaded data.
            appWidgetManager.updateAppWidget(appWidgetId, rv);

        }
    }

}
