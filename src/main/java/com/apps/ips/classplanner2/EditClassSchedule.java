/*
 * Lets the user edit the weekly meeting days and start and end times of one class held in
 * GlobalVar.cachedItems, using one or two schedule cards built in code. Every time label carries
 * an integer tag: 100+day, 110+day, 120+day or 130+day, or 300 to 303 for the shared slots. The
 * click listeners, the long-press clear dialog and the time-picker callback all use that tag to
 * find the array slot and the view to change. Times are minutes since midnight, -1 means unset,
 * and slot 7 holds the shared time. savePreferences copies the cached edits into "UserDB".
 */
package com.apps.ips.classplanner2;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that edits the weekly meeting days and times of one cached ClassEntry, chosen by the
 * "classID" extra. Edits go straight into GlobalVar.cachedItems and reach the "UserDB" preferences
 * only through savePreferences. A second schedule card is built only when GlobalVar.useTwoWeeks
 * is true.
 */
public class EditClassSchedule extends AppCompatActivity {
    /**
     * Long-press handler shared by every time label. It reads the view's integer tag and hands it
     * to clearTime, so the tag alone decides which time the dialog will clear. Returning true
     * consumes the long press, so the label's click listener does not also open the time picker.
     */
    class TimeLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The cast relies on every view given longPressListener being tagged with an Integer
            // in onCreate. The shared labels are tagged with autoboxed ints such as 300, which
            // unbox here the same way.
            int viewId = ((Integer) view.getTag()).intValue();
            clearTime(viewId);
            return true;
        }
    }

    /**
     * Runs when the user confirms the clear dialog. It writes -1 (unset) into the slot named by
     * viewId and repaints that one label with the "not set" text and the disabledTime tint itself,
     * without calling refreshTimeLabels.
     */
    class ClearTimeListener implements DialogInterface.OnClickListener {
        ClearTimeListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // The exact codes 300 to 303 must be tested before the range checks below. They are
            // also >= 130, so otherwise they would be read as second-schedule end slots with an
            // index of 170 or more.
            if (viewId == 300) {
                GlobalVar.cachedItems.get(classId).startTimes[7] = -1;
                firstDaysStartAllView.setText(getString(R.string.not_set));
                // Only the first shared start label swaps in background_time here. It is created
                // with background_time_blank, and this gives the tint a time-style drawable to
                // colour.
                firstDaysStartAllView.setBackgroundResource(R.drawable.background_time);
                firstDaysStartAllView.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId == 301) {
                GlobalVar.cachedItems.get(classId).endTimes[7] = -1;
                firstDaysEndAllView.setText(getString(R.string.not_set_none));
                firstDaysEndAllView.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId == 302) {
                GlobalVar.cachedItems.get(classId).startTimes2[7] = -1;
                secondDaysStartAllView.setText(getString(R.string.not_set));
                secondDaysStartAllView.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId == 303) {
                GlobalVar.cachedItems.get(classId).endTimes2[7] = -1;
                secondDaysEndAllView.setText(getString(R.string.not_set_none));
                secondDaysEndAllView.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId >= 130) {
                GlobalVar.cachedItems.get(classId).endTimes2[viewId - 130] = -1;
                secondDayEndViews[viewId - 130].setText(getString(R.string.not_set_none));
                secondDayEndViews[viewId - 130].getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId >= 120) {
                GlobalVar.cachedItems.get(classId).startTimes2[viewId - 120] = -1;
                secondDayStartViews[viewId - 120].setText(getString(R.string.not_set));
                secondDayStartViews[viewId - 120].getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else if (viewId >= 110) {
                GlobalVar.cachedItems.get(classId).endTimes[viewId - 110] = -1;
                firstDayEndViews[viewId - 110].setText(getString(R.string.not_set_none));
                firstDayEndViews[viewId - 110].getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            } else {
                // Any code left over is treated as a first-schedule start in 100..106. For
                // example, 104 clears startTimes[4] and firstDayStartViews[4].
                GlobalVar.cachedItems.get(classId).startTimes[viewId - 100] = -1;
                firstDayStartViews[viewId - 100].setText(getString(R.string.not_set));
                firstDayStartViews[viewId - 100].getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            }
        }

        /**
         * Tag code captured when the dialog was built, so a later long press on another label
         * cannot change which slot this dialog clears.
         */
        private final int viewId;
    }

    /**
     * Negative button with an empty handler. AlertDialog dismisses itself when a button is
     * pressed, so the time is left untouched.
     */
    class CancelListener implements DialogInterface.OnClickListener {
        CancelListener() {}

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {}
    }

    /**
     * Static accessors for the scratch hour and minute fields. The inner click listeners use them
     * through EditClassSchedule.this before copying the values into calendar.
     */
    public static int getHour(EditClassSchedule schedule) {
        return schedule.hour;
    }

    public static int getMinute(EditClassSchedule schedule) {
        return schedule.minute;
    }

    public static void setHour(EditClassSchedule schedule, int hour) {
        schedule.hour = hour;
    }

    public static void setMinute(EditClassSchedule schedule, int minute) {
        schedule.minute = minute;
    }

    /**
     * Reports whether the user's device setting asks for a 24-hour clock, as read by
     * android.text.format.DateFormat for this activity's context.
     */
    public boolean is24HourFormat(Locale locale) {
        return android.text.format.DateFormat.is24HourFormat(this);
    }

    /**
     * Turns minutes since midnight into a display string in the user's clock style. The value is
     * split into an hour and a minute, set on a calendar for today, and formatted with "H:mm" or
     * "h:mm a" in the default locale. For example, 615 gives 10 and 15, shown as "10:15" or "10:15
     * AM", and 0 shows "0:00" or "12:00 AM". Callers in this class only pass set values, never -1.
     */
    public String formatTime(int minutesOfDay) {
        int hours;
        int minutes;
        // Integer division and remainder, so 1439, the last minute of a day, gives 23 and 59.
        hours = minutesOfDay / 60;
        minutes = minutesOfDay % 60;
        Calendar timeCalendar = Calendar.getInstance();
        // The date part stays today's, and neither pattern shows it.
        timeCalendar.set(Calendar.HOUR_OF_DAY, hours);
        timeCalendar.set(Calendar.MINUTE, minutes);
        if (is24HourFormat(Locale.getDefault())) {
            return new SimpleDateFormat("H:mm", Locale.getDefault()).format(new Date(timeCalendar.getTimeInMillis()));
        } else {
            return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(timeCalendar.getTimeInMillis()));
        }
    }

    /**
     * Repaints every time label from the cached entry. A set time shows in the accent colour, and
     * -1 shows the "not set" text tinted with disabledTime. The second schedule is skipped unless
     * useTwoWeeks, because its views exist only in that case and would otherwise be null.
     */
    public void refreshTimeLabels() {
        // Accent colour as an opaque "#RRGGBB" string
        String accentColor = String.format("#%06X", Integer.valueOf(ContextCompat.getColor(this, R.color.colorAccent) & 0xffffff));
        // Days 0 to 6 follow the row order built in onCreate, where row 0 is labelled with
        // shortWeekdays[1]. Slot 7 has no per-day row and is handled separately below.
        for (int day = 0; day <= 6; day++) {
            if (GlobalVar.cachedItems.get(classId).startTimes[day] != -1) {
                firstDayStartViews[day].setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes[day]));
                // Color.parseColor reads the six-digit string as fully opaque, so the accent's
                // alpha is dropped: a colour of 0x803F51B5 would become "#3F51B5" and be drawn
                // solid. MULTIPLY scales each pixel of the background by the filter colour, which
                // tints the drawable rather than replacing it.
                firstDayStartViews[day].getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
            } else {
                firstDayStartViews[day].setText(getString(R.string.not_set));
                firstDayStartViews[day].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
            }
            if (GlobalVar.cachedItems.get(classId).endTimes[day] != -1) {
                firstDayEndViews[day].setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes[day]));
                firstDayEndViews[day].getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
            } else {
                firstDayEndViews[day].setText(getString(R.string.not_set_none));
                firstDayEndViews[day].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
            }
        }
        // Slot 7 holds the single time used when sameTimes is on. The first shared start label has
        // background_time set in both branches, replacing the blank drawable it was created with,
        // before the tint is applied.
        if (GlobalVar.cachedItems.get(classId).startTimes[7] != -1) {
            firstDaysStartAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes[7]));
            firstDaysStartAllView.setBackgroundResource(R.drawable.background_time);
            firstDaysStartAllView.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
        } else {
            firstDaysStartAllView.setText(getString(R.string.not_set));
            firstDaysStartAllView.setBackgroundResource(R.drawable.background_time);
            firstDaysStartAllView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
        }
        if (GlobalVar.cachedItems.get(classId).endTimes[7] != -1) {
            firstDaysEndAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes[7]));
            firstDaysEndAllView.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
        } else {
            firstDaysEndAllView.setText(getString(R.string.not_set_none));
            firstDaysEndAllView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
        }
        // Guarded because the second-schedule views and arrays are filled only when useTwoWeeks
        // was true in onCreate.
        if (GlobalVar.useTwoWeeks) {
            // The same pass for the second schedule, reading startTimes2 and endTimes2 and their
            // slot 7.
            for (int day = 0; day <= 6; day++) {
                if (GlobalVar.cachedItems.get(classId).startTimes2[day] != -1) {
                    secondDayStartViews[day].setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes2[day]));
                    secondDayStartViews[day].getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
                } else {
                    secondDayStartViews[day].setText(getString(R.string.not_set));
                    secondDayStartViews[day].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                }
                if (GlobalVar.cachedItems.get(classId).endTimes2[day] != -1) {
                    secondDayEndViews[day].setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes2[day]));
                    secondDayEndViews[day].getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
                } else {
                    secondDayEndViews[day].setText(getString(R.string.not_set_none));
                    secondDayEndViews[day].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                }
            }
            if (GlobalVar.cachedItems.get(classId).startTimes2[7] != -1) {
                secondDaysStartAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes2[7]));
                secondDaysStartAllView.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
            } else {
                secondDaysStartAllView.setText(getString(R.string.not_set));
                secondDaysStartAllView.setBackgroundResource(R.drawable.background_time);
                secondDaysStartAllView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
            }
            if (GlobalVar.cachedItems.get(classId).endTimes2[7] != -1) {
                secondDaysEndAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes2[7]));
                secondDaysEndAllView.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.MULTIPLY);
                return;
            } else {
                secondDaysEndAllView.setText(getString(R.string.not_set_none));
                secondDaysEndAllView.setBackgroundResource(R.drawable.background_time);
                secondDaysEndAllView.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disabledTime), PorterDuff.Mode.MULTIPLY);
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Builds a two-button confirmation dialog for the time named by viewId. Nothing changes until
     * the Clear button runs ClearTimeListener. Cancel, or dismissing the dialog, leaves the cached
     * time as it was.
     */
    public void clearTime(int viewId) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.clearTime));
        builder.setPositiveButton(getString(R.string.clear), new ClearTimeListener(viewId));
        builder.setNegativeButton(getString(R.string.cancel), new CancelListener());
        builder.show();
    }

    /**
     * Saving before finishing matters because the ticked checkboxes live only in the views until
     * savePreferences copies them into classDays. They are written out together with the times
     * already in the cache.
     */
    @Override
    public void onBackPressed() {
        savePreferences();
        finish();
    }

    /**
     * Inflates the shared main menu. Of its items, only the home item has handling in this class,
     * and every item is also passed to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId;
        itemId = menuItem.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate. It takes the same
        // save-then-finish path as back.
        if (itemId == android.R.id.home) {
            savePreferences();
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public EditClassSchedule() {
    }

    /**
     * Preference mode for the "UserDB" file. MODE_PRIVATE limits the file to this app.
     */
    public int prefsMode = MODE_PRIVATE;
    public SwitchMaterial firstDaysSwitch;
    /**
     * Per-day widgets are indexed 0..6 in the same day order as the cache arrays. The
     * second-schedule arrays and switch stay null unless useTwoWeeks, which is why every use of
     * them is guarded by that flag.
     */
    public CheckBox[] firstDayCheckBoxes = new CheckBox[7];
    public TextView[] firstDayStartViews = new TextView[7];
    public TextView[] firstDayEndViews = new TextView[7];
    public SwitchMaterial secondDaysSwitch;
    public CheckBox[] secondDayCheckBoxes = new CheckBox[7];
    public TextView[] secondDayStartViews = new TextView[7];
    public TextView[] secondDayEndViews = new TextView[7];
    /**
     * Besides selecting the cached entry, classId is the suffix of every preference key that
     * savePreferences writes.
     */
    public int classId;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Toolbar toolbar;
    public int defaultTextSize;
    public TextView firstDaysStartAllView;
    public TextView firstDaysEndAllView;
    public TextView secondDaysStartAllView;
    public TextView secondDaysEndAllView;
    /**
     * Scratch hour and minute decoded from a stored time by a click listener and then copied into
     * calendar. Nothing reads them after the picker opens.
     */
    public int hour;
    public int minute;
    public float scale;
    public String deviceType;
    public int padding;
    /**
     * A single Calendar reused for every picker opening. Each click listener overwrites its hour
     * and minute before showTimePicker passes it to TimePickerFragment.newInstance.
     */
    public Calendar calendar;
    public TimePickerFragment timePickerFragment;
    public boolean isUnlocked = false;
    public boolean isDebug = false;
    public GlobalVar globals = GlobalVar.getInstance();
    /**
     * Tag code of the label whose picker was opened last. The click listener sets it and the
     * onTimeSet callback reads it to choose the slot, so only the latest opening's code is kept.
     */
    public int pickerTarget;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    /**
     * One listener instance can serve every time label because it reads its target from the view's
     * tag instead of holding state.
     */
    public View.OnLongClickListener longPressListener = new TimeLongClickListener();

    /**
     * Switch handler that stores the switch state as sameTimes in the cache and then redraws the
     * first card; the two branches differ only in the value written. updateFirstDaysVisibility
     * calls setChecked with the same state, and that does not fire this listener again because
     * CompoundButton only notifies on a real change.
     */
    class FirstSameTimesListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
                GlobalVar.cachedItems.get(classId).sameTimes = true;
                updateFirstDaysVisibility();
            } else {
                GlobalVar.cachedItems.get(classId).sameTimes = false;
                updateFirstDaysVisibility();
            }
        }
    }

    /**
     * Opens the picker for the shared first-schedule start, code 300. A stored value is split into
     * an hour and a minute, so 570 becomes 9 and 30; an unset value (-1) starts the picker at
     * 00:00 instead.
     */
    class FirstStartAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pickerTarget = 300;
            if (GlobalVar.cachedItems.get(classId).startTimes[7] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes[7] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes[7] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Same as the start listener, but for the shared end slot endTimes[7], code 301.
     */
    class FirstEndAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pickerTarget = 301;
            if (GlobalVar.cachedItems.get(classId).endTimes[7] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes[7] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes[7] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Checkbox handler for one first-schedule day. While sameTimes is on, per-day time labels stay
     * hidden whatever the box says, so nothing is done. Otherwise the row's start and end labels
     * show only while the day is ticked. The tick is not written to classDays until
     * savePreferences runs.
     */
    class FirstDayCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final int dayIndex;

        FirstDayCheckListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            if (!GlobalVar.cachedItems.get(classId).sameTimes) {
                if (checked) {
                    firstDayStartViews[dayIndex].setVisibility(View.VISIBLE);
                    firstDayEndViews[dayIndex].setVisibility(View.VISIBLE);
                } else {
                    firstDayStartViews[dayIndex].setVisibility(View.GONE);
                    firstDayEndViews[dayIndex].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the picker for one day's first-schedule start. The picker target comes from the view's
     * tag (100 + day) and the initial time from dayIndex. Both were set from the same loop
     * variable in onCreate, so they name the same day.
     */
    class FirstDayStartClickListener implements View.OnClickListener {
        private final int dayIndex;

        FirstDayStartClickListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View view) {
            pickerTarget = ((Integer) view.getTag()).intValue();
            if (GlobalVar.cachedItems.get(classId).startTimes[dayIndex] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes[dayIndex] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes[dayIndex] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Same as the start listener, but for the first-schedule end: tagged 110 + day and reading
     * endTimes.
     */
    class FirstDayEndClickListener implements View.OnClickListener {
        private final int dayIndex;

        FirstDayEndClickListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View view) {
            pickerTarget = ((Integer) view.getTag()).intValue();
            if (GlobalVar.cachedItems.get(classId).endTimes[dayIndex] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes[dayIndex] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes[dayIndex] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Second-schedule switch handler mirroring FirstSameTimesListener; it writes sameTimes2 and
     * redraws the second card. It is attached only when useTwoWeeks.
     */
    class SecondSameTimesListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
                GlobalVar.cachedItems.get(classId).sameTimes2 = true;
                updateSecondDaysVisibility();
            } else {
                GlobalVar.cachedItems.get(classId).sameTimes2 = false;
                updateSecondDaysVisibility();
            }
        }
    }

    /**
     * Opens the picker for startTimes2[7], code 302, starting from the stored time or from 00:00
     * when unset.
     */
    class SecondStartAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pickerTarget = 302;
            if (GlobalVar.cachedItems.get(classId).startTimes2[7] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes2[7] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes2[7] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Same as the second shared start listener, but for endTimes2[7], code 303.
     */
    class SecondEndAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pickerTarget = 303;
            if (GlobalVar.cachedItems.get(classId).endTimes2[7] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes2[7] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes2[7] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Mirror of FirstDayCheckListener for the second card, gated on sameTimes2 instead of
     * sameTimes.
     */
    class SecondDayCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final int dayIndex;

        SecondDayCheckListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            if (!GlobalVar.cachedItems.get(classId).sameTimes2) {
                if (checked) {
                    secondDayStartViews[dayIndex].setVisibility(View.VISIBLE);
                    secondDayEndViews[dayIndex].setVisibility(View.VISIBLE);
                } else {
                    secondDayStartViews[dayIndex].setVisibility(View.GONE);
                    secondDayEndViews[dayIndex].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Second-schedule start picker. Its tag, 120 + day, selects the slot in onTimeSet.
     */
    class SecondDayStartClickListener implements View.OnClickListener {
        private final int dayIndex;

        SecondDayStartClickListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View view) {
            pickerTarget = ((Integer) view.getTag()).intValue();
            if (GlobalVar.cachedItems.get(classId).startTimes2[dayIndex] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes2[dayIndex] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).startTimes2[dayIndex] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Second-schedule end picker. Its tag, 130 + day, selects the slot in onTimeSet.
     */
    class SecondDayEndClickListener implements View.OnClickListener {
        private final int dayIndex;

        SecondDayEndClickListener(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public void onClick(View view) {
            pickerTarget = ((Integer) view.getTag()).intValue();
            if (GlobalVar.cachedItems.get(classId).endTimes2[dayIndex] != -1) {
                setHour(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes2[dayIndex] / 60);
                setMinute(EditClassSchedule.this, GlobalVar.cachedItems.get(classId).endTimes2[dayIndex] % 60);
                calendar.set(Calendar.HOUR_OF_DAY, getHour(EditClassSchedule.this));
                calendar.set(Calendar.MINUTE, getMinute(EditClassSchedule.this));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            showTimePicker();
        }
    }

    /**
     * Shows the time picker as a framework fragment with the prepared calendar and installs a
     * callback that writes the chosen time into the slot named by pickerTarget. The stored value
     * is hourOfDay * 60 + minuteOfHour, so 14 and 5 give 845. Nothing is written to preferences
     * here; the change stays in the cache until savePreferences runs.
     */
    public void showTimePicker() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        timePickerFragment = TimePickerFragment.newInstance(this, new OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minuteOfHour) {
                // The decoding order mirrors ClearTimeListener: the exact codes 300..303 first,
                // then descending range checks, so that 300..303 never fall into the >= 130
                // branch.
                if (pickerTarget == 300) {
                    GlobalVar.cachedItems.get(classId).startTimes[7] = (hourOfDay * 60) + minuteOfHour;
                    firstDaysStartAllView.setBackgroundResource(R.drawable.background_time);
                    firstDaysStartAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes[7]));
                } else if (pickerTarget == 301) {
                    GlobalVar.cachedItems.get(classId).endTimes[7] = (hourOfDay * 60) + minuteOfHour;
                    firstDaysEndAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes[7]));
                } else if (pickerTarget == 302) {
                    GlobalVar.cachedItems.get(classId).startTimes2[7] = (hourOfDay * 60) + minuteOfHour;
                    secondDaysStartAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes2[7]));
                } else if (pickerTarget == 303) {
                    GlobalVar.cachedItems.get(classId).endTimes2[7] = (hourOfDay * 60) + minuteOfHour;
                    secondDaysEndAllView.setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes2[7]));
                } else if (pickerTarget >= 130) {
                    GlobalVar.cachedItems.get(classId).endTimes2[pickerTarget - 130] = (hourOfDay * 60) + minuteOfHour;
                    secondDayEndViews[pickerTarget - 130].setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes2[pickerTarget - 130]));
                } else if (pickerTarget >= 120) {
                    GlobalVar.cachedItems.get(classId).startTimes2[pickerTarget - 120] = (hourOfDay * 60) + minuteOfHour;
                    secondDayStartViews[pickerTarget - 120].setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes2[pickerTarget - 120]));
                } else if (pickerTarget >= 110) {
                    GlobalVar.cachedItems.get(classId).endTimes[pickerTarget - 110] = (hourOfDay * 60) + minuteOfHour;
                    firstDayEndViews[pickerTarget - 110].setText(formatTime(GlobalVar.cachedItems.get(classId).endTimes[pickerTarget - 110]));
                } else {
                    GlobalVar.cachedItems.get(classId).startTimes[pickerTarget - 100] = (hourOfDay * 60) + minuteOfHour;
                    firstDayStartViews[pickerTarget - 100].setText(formatTime(GlobalVar.cachedItems.get(classId).startTimes[pickerTarget - 100]));
                }
                // Each branch above only updates the label's text. refreshTimeLabels then repaints
                // every label, so the newly set slot gets the accent tint in place of the disabled
                // one.
                refreshTimeLabels();
            }
        }, calendar);
        // The string is the tag under which the fragment manager records this dialog fragment.
        timePickerFragment.show(transaction, "TimePickerDialogForClassInfo");
    }

    /**
     * Writes the edited class's days and times to "UserDB". Checkbox states are copied into
     * classDays and alternateClassDays here, the only place in this class that stores them in the
     * cache. Days become seven booleans plus the same-times flag: Monday and Wednesday ticked with
     * sameTimes off gives "false,true,false,true,false,false,false,false". Times become eight
     * values, each followed by a comma, such as "540,-1,-1,-1,-1,-1,-1,600,".
     */
    public void savePreferences() {
        String daysString;
        String startTimesString;
        daysString = "";
        startTimesString = "";
        for (int day = 0; day <= 6; day++) {
            if (firstDayCheckBoxes[day].isChecked()) {
                daysString = daysString + "true,";
                GlobalVar.cachedItems.get(classId).classDays[day] = true;
            } else {
                daysString = daysString + "false,";
                GlobalVar.cachedItems.get(classId).classDays[day] = false;
            }
        }
        // The eighth field is the sameTimes flag with no trailing comma, whereas the time strings
        // end with a comma after their eighth value.
        daysString = daysString + GlobalVar.cachedItems.get(classId).sameTimes;
        // Keys are a name plus classId, so index 4 gives "classDays4". The second schedule's keys
        // put a hyphen before the index, as in "classDays2-4". Without it, class 4's
        // second-schedule key would read "classDays24", the same as the first-schedule key of
        // class 24.
        prefsEditor.putString("classDays" + classId, daysString);
        int index;
        startTimesString = "";
        String endTimesString = "";
        // The loop runs to 7 inclusive so the shared slot is saved along with the seven days.
        for (index = 0; index <= 7; index++) {
            startTimesString = startTimesString + GlobalVar.cachedItems.get(classId).startTimes[index] + ",";
            endTimesString = endTimesString + GlobalVar.cachedItems.get(classId).endTimes[index] + ",";
        }
        prefsEditor.putString("classStartTime" + classId, startTimesString);
        prefsEditor.putString("classEndTime" + classId, endTimesString);
        // Without useTwoWeeks, the second-schedule keys are left as previously stored, and
        // secondDayCheckBoxes holds only nulls.
        if (GlobalVar.useTwoWeeks) {
            String secondDaysString = "";
            for (int day = 0; day <= 6; day++) {
                if (secondDayCheckBoxes[day].isChecked()) {
                    secondDaysString = secondDaysString + "true,";
                    GlobalVar.cachedItems.get(classId).alternateClassDays[day] = true;
                } else {
                    secondDaysString = secondDaysString + "false,";
                    GlobalVar.cachedItems.get(classId).alternateClassDays[day] = false;
                }
            }
            secondDaysString = secondDaysString + GlobalVar.cachedItems.get(classId).sameTimes2;
            prefsEditor.putString("classDays2-" + classId, secondDaysString);
            String secondStartTimesString = "";
            String secondEndTimesString = "";
            for (int i = 0; i <= 7; i++) {
                secondStartTimesString = secondStartTimesString + GlobalVar.cachedItems.get(classId).startTimes2[i] + ",";
                secondEndTimesString = secondEndTimesString + GlobalVar.cachedItems.get(classId).endTimes2[i] + ",";
            }
            prefsEditor.putString("classStartTime2-" + classId, secondStartTimesString);
            prefsEditor.putString("classEndTime2-" + classId, secondEndTimesString);
        }
        // commit writes synchronously and returns only after the preference file has been updated,
        // so the values are stored before the callers go on to finish.
        prefsEditor.commit();
    }

    /**
     * Applies sameTimes2 to the second card. With it on, only the shared start and end labels show
     * and every per-day label is GONE. With it off, the shared labels are INVISIBLE, so they still
     * take their space, and each day's labels follow that day's checkbox. It needs the
     * second-schedule views, so it is only called when useTwoWeeks.
     */
    public void updateSecondDaysVisibility() {
        if (GlobalVar.cachedItems.get(classId).sameTimes2) {
            // setChecked brings the switch in line with the cache when called from onCreate. When
            // called from the switch's own listener, the state already matches and no event fires.
            secondDaysSwitch.setChecked(true);
            secondDaysStartAllView.setVisibility(View.VISIBLE);
            secondDaysEndAllView.setVisibility(View.VISIBLE);
            for (int day = 0; day <= 6; day++) {
                secondDayStartViews[day].setVisibility(View.GONE);
                secondDayEndViews[day].setVisibility(View.GONE);
            }
        } else {
            secondDaysSwitch.setChecked(false);
            secondDaysStartAllView.setVisibility(View.INVISIBLE);
            secondDaysEndAllView.setVisibility(View.INVISIBLE);
            for (int day = 0; day <= 6; day++) {
                if (secondDayCheckBoxes[day].isChecked()) {
                    secondDayStartViews[day].setVisibility(View.VISIBLE);
                    secondDayEndViews[day].setVisibility(View.VISIBLE);
                } else {
                    secondDayStartViews[day].setVisibility(View.GONE);
                    secondDayEndViews[day].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same layout rules for the first card, using sameTimes, firstDaysSwitch and
     * firstDayCheckBoxes. It reads isChecked, so onCreate must set the checkboxes from classDays
     * before calling it.
     */
    public void updateFirstDaysVisibility() {
        if (GlobalVar.cachedItems.get(classId).sameTimes) {
            firstDaysSwitch.setChecked(true);
            firstDaysStartAllView.setVisibility(View.VISIBLE);
            firstDaysEndAllView.setVisibility(View.VISIBLE);
            for (int day = 0; day <= 6; day++) {
                firstDayStartViews[day].setVisibility(View.GONE);
                firstDayEndViews[day].setVisibility(View.GONE);
            }
        } else {
            firstDaysSwitch.setChecked(false);
            firstDaysStartAllView.setVisibility(View.INVISIBLE);
            firstDaysEndAllView.setVisibility(View.INVISIBLE);
            for (int day = 0; day <= 6; day++) {
                if (firstDayCheckBoxes[day].isChecked()) {
                    firstDayStartViews[day].setVisibility(View.VISIBLE);
                    firstDayEndViews[day].setVisibility(View.VISIBLE);
                } else {
                    firstDayStartViews[day].setVisibility(View.GONE);
                    firstDayEndViews[day].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Saving here as well means edits reach "UserDB" when the activity is stopped or recreated,
     * for example on rotation, not only on back or up. On recreation onCreate rebuilds the screen
     * from the cache; the bundle is only passed to super.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        savePreferences();
    }

    /**
     * Builds the whole screen in code. The order matters: the widgets are created first, then the
     * checkboxes are set from the cache, and only then do the visibility helpers and
     * refreshTimeLabels read those widgets. The cards are placed last, and setContentView attaches
     * the finished tree.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isUnlocked = GlobalVar.isProUnlocked();
        isDebug = GlobalVar.isTrialActive();
        // The editor is opened once here and reused by every savePreferences call.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        Bundle extras = getIntent().getExtras();
        // classId must be an index in GlobalVar.cachedItems.
        classId = extras.getInt("classID");
        // scale multiplies the pixel sizes below. With scale 2.0, padding is 10 px and each card
        // is 700 px wide.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        defaultTextSize = 16;
        padding = (int)(5.0f * scale);
        calendar = Calendar.getInstance();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Screen width divided by scale. For example, 1600 px at scale 2.0 gives 800, which is not
        // above the 800 threshold, so the cards stack.
        screenWidthDp = (int)(screenWidth / scale);
        DateFormatSymbols dfSymbols = DateFormatSymbols.getInstance();
        // getShortWeekdays is indexed from 1 (Sunday) to 7 (Saturday) with an empty entry at 0,
        // hence shortDays[day + 1] below, which makes row 0 Sunday.
        String[] shortDays = dfSymbols.getShortWeekdays();
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        // Making the toolbar the action bar lets the up arrow produce the android.R.id.home item
        // that onOptionsItemSelected handles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mainLayout.addView(toolbar);
        // View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons, which
        // only suit the light background used in light mode.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.backgroundColor));
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(padding, padding, padding, padding);
        contentLayout.setClipToPadding(false);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(contentLayout);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.addView(scrollView);
        LinearLayout firstCard = new LinearLayout(this);
        firstCard.setOrientation(LinearLayout.VERTICAL);
        firstCard.setClipToOutline(true);
        // Both cards use the same fixed width of 350 times scale.
        firstCard.setLayoutParams(new LinearLayout.LayoutParams((int) (350 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        firstCard.setBackgroundResource(R.drawable.rounded_rectangle);
        firstCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            firstCard.setElevation(10);
        }
        firstCard.setPadding(padding * 4, padding * 2, padding * 4, padding * 2);
        TextView linearLayout1Heading = new TextView(this);
        linearLayout1Heading.setText(getString(R.string.first_chance_schedule));
        linearLayout1Heading.setTextSize(20.0f);
        linearLayout1Heading.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
        linearLayout1Heading.setPadding(padding, padding, padding * 2, 0);
        // The heading is created in every case but attached only when a second card will exist.
        if (GlobalVar.useTwoWeeks) {
            firstCard.addView(linearLayout1Heading);
        }
        LinearLayout linearLayout1SwitchRow;
        linearLayout1SwitchRow = new LinearLayout(this);
        linearLayout1SwitchRow.setGravity(Gravity.START);
        linearLayout1SwitchRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelTextView1 = new TextView(this);
        labelTextView1.setText(getString(R.string.same_weekly_times));
        labelTextView1.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
        labelTextView1.setPadding(0, 0, padding * 3, 0);
        labelTextView1.setTextSize(18.0f);
        // The listener is attached before updateFirstDaysVisibility calls setChecked. Turning the
        // switch on during onCreate therefore also runs FirstSameTimesListener, which writes back
        // the same sameTimes value.
        firstDaysSwitch = new SwitchMaterial(this);
        firstDaysSwitch.setOnCheckedChangeListener(new FirstSameTimesListener());
        linearLayout1SwitchRow.addView(labelTextView1);
        linearLayout1SwitchRow.addView(firstDaysSwitch);
        int dayLabelWidth = (int) (80 * scale);
        int timeHolderWidth2 = (int) (100 * scale);
        int timeHolderHeight2 = (int) (30 * scale);
        firstDaysStartAllView = new TextView(this);
        firstDaysStartAllView.setWidth(timeHolderWidth2);
        // The shared labels use codes 300 and 301 (302 and 303 on the second card), which lie
        // above the 100..136 per-day range; the decoders test these exact codes first.
        firstDaysStartAllView.setTag(300);
        firstDaysStartAllView.setHeight(timeHolderHeight2);
        firstDaysStartAllView.setTextSize(17.0f);
        firstDaysStartAllView.setGravity(Gravity.CENTER);
        firstDaysStartAllView.setTextColor(Color.WHITE);
        firstDaysStartAllView.setBackgroundResource(R.drawable.background_time_blank);
        firstDaysStartAllView.setOnLongClickListener(longPressListener);
        firstDaysStartAllView.setOnClickListener(new FirstStartAllClickListener());
        firstDaysEndAllView = new TextView(this);
        firstDaysEndAllView.setWidth(timeHolderWidth2);
        firstDaysEndAllView.setHeight(timeHolderHeight2);
        firstDaysEndAllView.setTextSize(17.0f);
        firstDaysEndAllView.setTag(301);
        firstDaysEndAllView.setGravity(Gravity.CENTER);
        firstDaysEndAllView.setTextColor(Color.WHITE);
        firstDaysEndAllView.setBackgroundResource(R.drawable.background_time_blank);
        firstDaysEndAllView.setOnLongClickListener(longPressListener);
        firstDaysEndAllView.setOnClickListener(new FirstEndAllClickListener());
        LinearLayout firstAllTimesRow = new LinearLayout(this);
        firstAllTimesRow.setOrientation(LinearLayout.HORIZONTAL);
        firstAllTimesRow.addView(firstDaysStartAllView);
        firstAllTimesRow.addView(firstDaysEndAllView);
        firstCard.addView(linearLayout1SwitchRow);
        firstCard.addView(firstAllTimesRow);
        TextView daysLineHeading = new TextView(this);
        daysLineHeading.setText(getString(R.string.daysLineHeading));
        daysLineHeading.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
        daysLineHeading.setTextSize(18.0f);
        firstCard.addView(daysLineHeading);
        TextView[] firstDayLabelTextView = new TextView[7];
        LinearLayout[] firstDaysLinearLayout = new LinearLayout[7];
        // Each of the seven rows holds a checkbox, a day label, and start and end labels. The
        // per-day tags encode both the field and the day.
        for (int day = 0; day <= 6; day++) {
            firstDayCheckBoxes[day] = new CheckBox(this);
            firstDayCheckBoxes[day].setOnCheckedChangeListener(new FirstDayCheckListener(day));
            firstDayLabelTextView[day] = new TextView(this);
            firstDayLabelTextView[day].setText(shortDays[day + 1]);
            firstDayLabelTextView[day].setWidth(dayLabelWidth);
            firstDayStartViews[day] = new TextView(this);
            // Starts are tagged 100 + day and ends 110 + day. Because there are only seven days, a
            // gap of ten keeps the ranges apart: day 6's start is 106 and day 0's end is 110.
            firstDayStartViews[day].setTag(Integer.valueOf(100 + day));
            firstDayStartViews[day].setWidth(timeHolderWidth2);
            firstDayStartViews[day].setHeight(timeHolderHeight2);
            firstDayStartViews[day].setTextSize(17.0f);
            firstDayStartViews[day].setGravity(Gravity.CENTER);
            firstDayStartViews[day].setTextColor(Color.WHITE);
            firstDayStartViews[day].setOnLongClickListener(longPressListener);
            firstDayStartViews[day].setBackgroundResource(R.drawable.background_time_blank);
            firstDayStartViews[day].setOnClickListener(new FirstDayStartClickListener(day));
            firstDayEndViews[day] = new TextView(this);
            firstDayEndViews[day].setTag(110 + day);
            firstDayEndViews[day].setWidth(timeHolderWidth2);
            firstDayEndViews[day].setHeight(timeHolderHeight2);
            firstDayEndViews[day].setTextSize(17.0f);
            firstDayEndViews[day].setGravity(Gravity.CENTER);
            firstDayEndViews[day].setTextColor(Color.WHITE);
            firstDayEndViews[day].setOnLongClickListener(longPressListener);
            firstDayEndViews[day].setBackgroundResource(R.drawable.background_time_blank);
            firstDayEndViews[day].setOnClickListener(new FirstDayEndClickListener(day));
            firstDaysLinearLayout[day] = new LinearLayout(this);
            firstDaysLinearLayout[day].setOrientation(LinearLayout.HORIZONTAL);
            firstDaysLinearLayout[day].addView(firstDayCheckBoxes[day]);
            firstDaysLinearLayout[day].addView(firstDayLabelTextView[day]);
            firstDaysLinearLayout[day].addView(firstDayStartViews[day]);
            firstDaysLinearLayout[day].addView(firstDayEndViews[day]);
            firstCard.addView(firstDaysLinearLayout[day]);
        }
        // The second card is always created so the layout code can refer to it. It is filled and
        // attached only when useTwoWeeks.
        LinearLayout secondCard = new LinearLayout(this);
        secondCard.setOrientation(LinearLayout.VERTICAL);
        secondCard.setLayoutParams(new LinearLayout.LayoutParams((int) (350 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        secondCard.setBackgroundResource(R.drawable.rounded_rectangle);
        secondCard.setPadding(padding * 4, padding * 2, padding * 4, padding * 2);
        secondCard.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            secondCard.setElevation(10);
        }
        // All second-schedule views and arrays are filled only inside this block. Without
        // useTwoWeeks they remain null.
        if (GlobalVar.useTwoWeeks) {
            TextView linearLayout2Heading = new TextView(this);
            linearLayout2Heading.setText(getString(R.string.second_chance_schedule));
            linearLayout2Heading.setTextSize(20.0f);
            linearLayout2Heading.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            linearLayout2Heading.setPadding(padding, padding, padding * 2, 0);
            secondCard.addView(linearLayout2Heading);
            LinearLayout linearLayout2SwitchRow = new LinearLayout(this);
            linearLayout2SwitchRow.setGravity(Gravity.START);
            linearLayout2SwitchRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView labelTextView2 = new TextView(this);
            labelTextView2.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            labelTextView2.setText(getString(R.string.same_weekly_times));
            labelTextView2.setPadding(0, 0, padding * 3, 0);
            labelTextView2.setTextSize(18.0f);
            this.secondDaysSwitch = new SwitchMaterial(this);
            this.secondDaysSwitch.setOnCheckedChangeListener(new SecondSameTimesListener());
            linearLayout2SwitchRow.addView(labelTextView2);
            linearLayout2SwitchRow.addView(this.secondDaysSwitch);
            secondDaysStartAllView = new TextView(this);
            secondDaysStartAllView.setWidth(timeHolderWidth2);
            secondDaysStartAllView.setTag(302);
            secondDaysStartAllView.setHeight(timeHolderHeight2);
            secondDaysStartAllView.setTextSize(17.0f);
            secondDaysStartAllView.setGravity(Gravity.CENTER);
            secondDaysStartAllView.setTextColor(Color.WHITE);
            secondDaysStartAllView.setBackgroundResource(R.drawable.background_time_blank);
            secondDaysStartAllView.setOnLongClickListener(longPressListener);
            secondDaysStartAllView.setOnClickListener(new SecondStartAllClickListener());
            secondDaysEndAllView = new TextView(this);
            secondDaysEndAllView.setWidth(timeHolderWidth2);
            secondDaysEndAllView.setHeight(timeHolderHeight2);
            secondDaysEndAllView.setTextSize(17.0f);
            secondDaysEndAllView.setTag(303);
            secondDaysEndAllView.setGravity(Gravity.CENTER);
            secondDaysEndAllView.setTextColor(Color.WHITE);
            secondDaysEndAllView.setBackgroundResource(R.drawable.background_time_blank);
            secondDaysEndAllView.setOnLongClickListener(longPressListener);
            secondDaysEndAllView.setOnClickListener(new SecondEndAllClickListener());
            LinearLayout secondAllTimesRow = new LinearLayout(this);
            secondAllTimesRow.setOrientation(LinearLayout.HORIZONTAL);
            secondAllTimesRow.addView(secondDaysStartAllView);
            secondAllTimesRow.addView(secondDaysEndAllView);
            secondCard.addView(linearLayout2SwitchRow);
            secondCard.addView(secondAllTimesRow);
            TextView daysLineHeading2 = new TextView(this);
            daysLineHeading2.setText(getString(R.string.daysLineHeading));
            daysLineHeading2.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            daysLineHeading2.setTextSize(18.0f);
            secondCard.addView(daysLineHeading2);
            TextView[] secondDaysLabelTextView = new TextView[7];
            LinearLayout[] secondDaysLinearLayout = new LinearLayout[7];
            for (int day = 0; day <= 6; day++) {
                secondDayCheckBoxes[day] = new CheckBox(this);
                secondDayCheckBoxes[day].setOnCheckedChangeListener(new SecondDayCheckListener(day));
                secondDaysLabelTextView[day] = new TextView(this);
                secondDaysLabelTextView[day].setText(shortDays[day + 1]);
                secondDaysLabelTextView[day].setWidth(dayLabelWidth);
                secondDayStartViews[day] = new TextView(this);
                secondDayStartViews[day].setTag(Integer.valueOf(120 + day));
                secondDayStartViews[day].setWidth(timeHolderWidth2);
                secondDayStartViews[day].setHeight(timeHolderHeight2);
                secondDayStartViews[day].setTextSize(17.0f);
                secondDayStartViews[day].setGravity(Gravity.CENTER);
                secondDayStartViews[day].setTextColor(Color.WHITE);
                secondDayStartViews[day].setOnLongClickListener(longPressListener);
                secondDayStartViews[day].setBackgroundResource(R.drawable.background_time_blank);
                secondDayStartViews[day].setOnClickListener(new SecondDayStartClickListener(day));
                secondDayEndViews[day] = new TextView(this);
                secondDayEndViews[day].setTag(Integer.valueOf(130 + day));
                secondDayEndViews[day].setWidth(timeHolderWidth2);
                secondDayEndViews[day].setHeight(timeHolderHeight2);
                secondDayEndViews[day].setTextSize(17.0f);
                secondDayEndViews[day].setGravity(Gravity.CENTER);
                secondDayEndViews[day].setTextColor(Color.WHITE);
                secondDayEndViews[day].setOnLongClickListener(longPressListener);
                secondDayEndViews[day].setBackgroundResource(R.drawable.background_time_blank);
                secondDayEndViews[day].setOnClickListener(new SecondDayEndClickListener(day));
                secondDaysLinearLayout[day] = new LinearLayout(this);
                secondDaysLinearLayout[day].setOrientation(LinearLayout.HORIZONTAL);
                secondDaysLinearLayout[day].addView(secondDayCheckBoxes[day]);
                secondDaysLinearLayout[day].addView(secondDaysLabelTextView[day]);
                secondDaysLinearLayout[day].addView(secondDayStartViews[day]);
                secondDaysLinearLayout[day].addView(secondDayEndViews[day]);
                secondCard.addView(secondDaysLinearLayout[day]);
            }
        }
        // The checkboxes must hold the cached days before updateFirstDaysVisibility reads them.
        // Each setChecked also runs FirstDayCheckListener, but the helper then sets every label's
        // final visibility.
        for (int day = 0; day <= 6; day++) {
        if (GlobalVar.cachedItems.get(classId).classDays[day])
            firstDayCheckBoxes[day].setChecked(true);
        else
            firstDayCheckBoxes[day].setChecked(false);
        }
        updateFirstDaysVisibility();
        if (GlobalVar.useTwoWeeks) {
        for (int day = 0; day <= 6; day++) {
            if (GlobalVar.cachedItems.get(classId).alternateClassDays[day])
            secondDayCheckBoxes[day].setChecked(true);
            else
            secondDayCheckBoxes[day].setChecked(false);
        }
        updateSecondDaysVisibility();
        }
        // This runs after both cards exist, so every label it touches has been created. Without it
        // the time labels would show no text, since none is set when they are built.
        refreshTimeLabels();
        TextView classTitle = new TextView(this);
        classTitle.setText(GlobalVar.cachedItems.get(classId).name);
        classTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        classTitle.setTextSize(18);
        classTitle.setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
        classTitle.setPadding(padding, padding, padding, padding);
        contentLayout.addView(classTitle);
        // Wide screens show both schedules side by side
        if (screenWidthDp > 800 && GlobalVar.useTwoWeeks) {
            LinearLayout twoCardsLayout = new LinearLayout(this);
            twoCardsLayout.setOrientation(LinearLayout.HORIZONTAL);
            twoCardsLayout.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            twoCardsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            twoCardsLayout.setClipToPadding(false);
            TextView spacerView = new TextView(this);
            spacerView.setText(" ");
            spacerView.setWidth(padding * 6);
            twoCardsLayout.addView(firstCard);
            twoCardsLayout.addView(spacerView);
            twoCardsLayout.addView(secondCard);
            contentLayout.addView(twoCardsLayout);
        } else {
            // On narrow screens, or with a single schedule, the first card is added alone. When
            // useTwoWeeks, the second card is stacked below it after a spacer.
            contentLayout.addView(firstCard);
            if (GlobalVar.useTwoWeeks) {
        	TextView spacerView = new TextView(this);
        	spacerView.setText(" ");
        	spacerView.setHeight(padding * 4);
        	contentLayout.addView(spacerView);
        	contentLayout.addView(secondCard);
            }
        }
        // mainLayout holds the toolbar and the scroll view that wraps all the content.
        setContentView(mainLayout);
    }

    /**
     * Callback type passed to TimePickerFragment.newInstance. The implementation in showTimePicker
     * receives the chosen hour and minute.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }
}
