/*
 * Builds a read-only list of classes in code from shared GlobalVar state: classIds gives the
 * display order as indices into cachedItems, and each visible entry becomes one card. classCard
 * adds the name and one or two week blocks, weekText turns a day array and time arrays into lines,
 * and formatTime turns minutes after midnight into the system's time format. When no class is
 * shown, a single message takes the place of the cards.
 */
package com.apps.ips.classplanner2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.planner.ClassEntry;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Lists every visible class in display order with its meeting days and times, for both weeks
 * when the two-week schedule (GlobalVar.useTwoWeeks) is on.
 */
public class ViewClassSchedule extends AppCompatActivity {

    public float scale;
    public int padding;
    public String deviceType;
    /**
     * Short day names in the device locale, indexed like ClassEntry's day arrays.
     */
    public String[] shortWeekdayNames = new String[7];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        padding = (int) (5 * scale);

        // the source array starts with a blank, so index 0 becomes Sunday
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int d = 0; d < 7; d++) {
            // The source array has 8 entries, so d + 1 runs from 1 to 7 and never goes past its
            // end.
            shortWeekdayNames[d] = names[d + 1];
        }

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(0xFFF5F5F5);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.view_class_schedule_title));
        ll.addView(toolbar);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(2 * padding, padding, 2 * padding, 3 * padding);

        int shown = 0;
        // Walks classIds rather than cachedItems so the cards follow display order; an id past the
        // end of cachedItems is skipped instead of throwing, as is a hidden class.
        for (int pos = 0; pos < GlobalVar.classIds.length; pos++) {
            int id = GlobalVar.classIds[pos];
            if (id >= GlobalVar.cachedItems.size() || !GlobalVar.cachedItems.get(id).visible) {
                continue;
            }
            content.addView(classCard(GlobalVar.cachedItems.get(id)));
            shown++;
        }
        // shown counts the added cards, so the message appears only when none was added, e.g. when
        // every class is hidden.
        if (shown == 0) {
            TextView empty = new TextView(this);
            empty.setText(getString(R.string.view_class_schedule_no_classes));
            empty.setTextSize(16);
            empty.setPadding(padding, 2 * padding, padding, padding);
            content.addView(empty);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        ll.addView(scrollView);

        setContentView(ll);
    }

    /**
     * Builds one white rounded card; the name is drawn in the class color, and a color of 0 counts
     * as unset and shows as black.
     */
    public CardView classCard(ClassEntry entry) {
        CardView card = new CardView(this);
        card.setRadius(2 * padding);
        card.setCardElevation(padding / 2f);
        card.setCardBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, padding);
        card.setLayoutParams(params);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(2 * padding, padding, 2 * padding, 2 * padding);

        TextView nameView = new TextView(this);
        nameView.setText(entry.name);
        nameView.setTextSize(18);
        nameView.setTextColor(entry.color != 0 ? entry.color : Color.BLACK);
        nameView.setPadding(0, padding, 0, padding);
        box.addView(nameView);

        // In two-week mode week 1 uses classDays with sameTimes and the first time arrays, and
        // week 2 uses alternateClassDays with sameTimes2 and the second arrays; otherwise only
        // week 1's data is shown, with no header.
        if (GlobalVar.useTwoWeeks) {
            box.addView(weekHeader(1));
            box.addView(weekText(entry.classDays, entry.sameTimes, entry.startTimes, entry.endTimes));
            box.addView(weekHeader(2));
            box.addView(weekText(entry.alternateClassDays, entry.sameTimes2, entry.startTimes2, entry.endTimes2));
        } else {
            box.addView(weekText(entry.classDays, entry.sameTimes, entry.startTimes, entry.endTimes));
        }

        card.addView(box);
        return card;
    }

    public TextView weekHeader(int week) {
        TextView header = new TextView(this);
        // The week number fills the string resource's format argument, e.g. 2 for the second week.
        header.setText(getString(R.string.view_class_schedule_week, week));
        header.setTextSize(14);
        header.setPadding(0, padding, 0, 0);
        return header;
    }

    /**
     * One line per meeting day with its times, or, when the same times apply every day, one line
     * of days followed by slot 7's times.
     */
    public TextView weekText(boolean[] days, boolean sameTimes, int[] start, int[] end) {
        StringBuilder text = new StringBuilder();
        String dayList = "";
        // E.g. Monday and Wednesday set with sameTimes and slot 7 holding 480 to 530 give one line
        // "Mon, Wed  8:00 AM - 8:50 AM" in a 12-hour locale; without sameTimes each day gets its
        // own line built from that day's own slot.
        for (int d = 0; d < 7; d++) {
            if (!days[d]) {
                continue;
            }
            if (sameTimes) {
                dayList += (dayList.isEmpty() ? "" : ", ") + shortWeekdayNames[d];
            } else {
                text.append(text.length() == 0 ? "" : "\n")
                        .append(shortWeekdayNames[d]).append("  ").append(timeRange(start[d], end[d]));
            }
        }
        // Slot 7 is read only when at least one day is set; with no days the text stays empty and
        // the no-days message is used.
        if (sameTimes && !dayList.isEmpty()) {
            text.append(dayList).append("  ").append(timeRange(start[7], end[7]));
        }
        if (text.length() == 0) {
            text.append(getString(R.string.view_class_schedule_no_days));
        }

        TextView view = new TextView(this);
        view.setText(text.toString());
        view.setTextSize(16);
        view.setPadding(padding, padding / 2, 0, padding / 2);
        return view;
    }

    /** "8:00 AM - 8:50 AM" in the system's time format; an unset time (-1) shows as "--". */
    public String timeRange(int startMinutes, int endMinutes) {
        return formatTime(startMinutes) + " - " + formatTime(endMinutes);
    }

    /**
     * A negative value returns "--" before any Calendar work; otherwise the hour and minute are
     * set on today's date, e.g. 530 gives hour 8 and minute 50, and only the time part is
     * formatted.
     */
    public String formatTime(int minutes) {
        if (minutes < 0) {
            return "--";
        }
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, minutes / 60);
        time.set(Calendar.MINUTE, minutes % 60);
        return DateFormat.getTimeFormat(this).format(time.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; every item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
