/*
 * Shows one week of a class planner as a grid whose rows are class display positions and whose
 * columns are the seven days from Sunday to Saturday, with each cell filled from notes kept in the
 * "UserDB" preferences. onCreate builds every view and listener once; onStart then calls
 * refreshUI, which loads class settings, holidays and notes into GlobalVar and the fields here,
 * and fills, colors and sizes the grid. Week navigation moves the shared weekDays calendars and
 * then reloads notes, note views, cell colors, the month label and, in two-week mode, the class
 * times, in that order. The same state feeds HTML reports printed to PDF, note shifting between
 * class days and class reordering. onPause writes a dated local backup that two nested AsyncTasks
 * upload to Dropbox and Google Drive.
 */
package com.apps.ips.classplanner2;

import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.common.io.BaseEncoding;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import app.planner.BackupManager;
import app.planner.ClassEntry;
import app.planner.ObservableScrollView;
import app.planner.ScrollListener;
import app.planner.SchedulePlanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Nearly all state lives in public fields that the anonymous listeners, the nested upload tasks
 * and the static helpers read and change directly. Per-row view arrays are indexed by display
 * position, while noteTexts and GlobalVar.cachedItems are indexed by class ID; GlobalVar.classIds
 * maps a position to its ID, so any new per-row lookup has to go through it.
 */
public class ClassCalendar extends AppCompatActivity {

    /**
     * OAuth scope list handed to GoogleAccountCredential.usingOAuth2 in onStart; the drive.file
     * scope covers only files that the app itself created or opened.
     */
    public static final String[] DRIVE_SCOPES = {"https://www.googleapis.com/auth/drive.file"};
    /**
     * Pixel size of the area available to the app, measured with getSize in onCreate;
     * applyLayoutSizes divides the height among rows and the help overlay sizes its tip boxes from
     * the width.
     */
    public int screenHeightPx;
    /**
     * Width in dp, computed as pixels divided by density and truncated; onCreate shows the arrow
     * and today buttons at 600 dp and wider, applyLayoutSizes stretches day columns above 500 dp,
     * and the help overlay pads its tips above 800 dp.
     */
    public int screenWidthDp;
    public int screenHeightDp;
    /**
     * Visible class count from countActiveClassesAndDays; applyLayoutSizes divides the free height
     * by it, and updateClassTimes hides the first reorder icon when it is 1.
     */
    public int activeClassCount;
    /**
     * Number of enabled days from the "dayStatus" preference; applyLayoutSizes divides the free
     * width by it on wide screens.
     */
    public int activeDayCount;
    /**
     * Text size base picked in onCreate from the device type (15, 16 or 18); day headers, class
     * names, times and notes are set as fixed offsets from it, and it is passed on to other
     * screens as "fontSize".
     */
    public int baseFontSize;
    /**
     * Top-left column above the class names that holds the settings icon and the week-type label;
     * its width is set again in applyLayoutSizes to match the class-name column.
     */
    public LinearLayout linearLayoutTempMain;
    /**
     * Vertical list of class-name rows; rebuildLayoutContainers empties it and refills it with the
     * rows of visible classes only.
     */
    public LinearLayout linearLayoutTempContainerMain;
    /**
     * Vertical list of cell rows, refilled in the same position order as the previous container so
     * each cell row lines up with its class-name row.
     */
    public LinearLayout linearLayoutTempContainerMain2;
    /**
     * Day header strip inside the horizontally scrolling header; after rebuildLayoutContainers it
     * holds only the enabled days.
     */
    public LinearLayout dayHeaderContainer;
    /**
     * The single "UserDB" preference file and one shared editor. Methods put several values and
     * then call commit; because the editor is shared, a put left without a commit in one method is
     * written by whichever method commits next.
     */
    public SharedPreferences sharedPref;
    public SharedPreferences.Editor editor;
    /**
     * Resolved selectableItemBackground attribute; its resourceId is used as the touch-feedback
     * background of the clickable icons, headers and labels built in onCreate.
     */
    public TypedValue typedValue;
    /**
     * Five density-independent pixels converted to real pixels, the unit that most paddings, icon
     * sizes and the overlay layout here are multiples of; at density 3 it is 15 px.
     */
    public int paddingPx;
    /**
     * Raw stored Dropbox credential text read in onResume; onPause starts the Dropbox upload only
     * when it is not null.
     */
    public String dropboxCredentialJson;
    public DbxCredential dropboxCredential;
    /**
     * Dropbox client built from dropboxCredential in onResume and replaced by the upload task
     * after a credential refresh; checkCloudBackupDue counts a non-null client as a configured
     * cloud backup.
     */
    public DbxClientV2 dropboxClient;
    /**
     * Name of the backup file written in onPause; both upload tasks read it later on a worker
     * thread, so it has to be set before either task starts.
     */
    public String autoBackupFileName;
    /**
     * Google account credential rebuilt on every onStart; whether it has a selected account
     * decides if onPause starts the Drive upload and if checkCloudBackupDue treats Drive backup as
     * configured.
     */
    public GoogleAccountCredential credential;
    public boolean isOverlayVisible;
    /**
     * Drive client built in onStart only when a "driveAccountName" preference exists;
     * GoogleDriveUploadTask makes every Drive call through it.
     */
    public Drive driveService;
    public boolean isDriveAppInstalled;
    /**
     * Day of year for today, taken on each onStart; highlightToday compares it together with the
     * current year, so a day with the same day-of-year in another year is not marked.
     */
    public int todayDayOfYear;
    /**
     * Month and year title shown above the grid; tapping it opens the date picker, and
     * updateMonthLabel rewrites its text after each week change.
     */
    public MaterialButton monthLabel;
    /**
     * Version code stored under "firstRunInt" as read in onStart; it is raised to
     * currentVersionCodeInt once the first-run or upgrade steps have run.
     */
    public int lastVersionCode;
    /**
     * Footer with the premium notice; onStart and refreshUI hide it once isTrialActive or
     * isPremium is true.
     */
    public TextView textViewFooterInfo;
    /**
     * "phone", "mtablet" or "ltablet", chosen in onCreate from the smallest side of the display;
     * passed to every started screen and used to size the help overlay.
     */
    public String deviceType;
    /**
     * Set to the first day of the shown week when the date picker opens, so the picker starts on
     * that date.
     */
    public Calendar pickerCalendar;
    /**
     * Label made of the week-number text followed by 1 or 2; shown only in two-week mode, and
     * tapping it opens weekTypePopup.
     */
    public TextView textViewWeekType;
    public DatePickerFragment datedialog;
    /**
     * Index into GlobalVar.weekTypes for the shown week, taken from getWeekIndex on weekDays[1].
     * The week arrows step it by one only while two-week mode is on; refreshUI always recomputes
     * it, and navigateToday and the date picker recompute it in two-week mode.
     */
    public int currentWeek;
    /**
     * Scale for the base column and row sizes, set in onCreate: 1.1 on phones and 1.3 on both
     * tablet types.
     */
    public double layoutFactor;
    /**
     * Display density from the resources; converts dp to px throughout and is passed to other
     * screens as "scale".
     */
    public float density;
    public int screenWidthPx;
    /**
     * Store identifier from GlobalVar.getStore(); it picks the review link, the toolbar elevation
     * and whether onStart runs the purchase check.
     */
    public String storeName = "";
    /**
     * Length of isHolidayDay and holidayDesc and the upper bound of the day scans in the note
     * shifting and migration code; every day index from absoluteDayOfYear must stay below it.
     */
    public int dayEntryCount = 2970;
    /**
     * Number of week entries that refreshUI fills in GlobalVar.weekTypes and that weekTypePopup
     * writes back to the preference.
     */
    public int weekCount = 430;
    /**
     * Together with isPremium, this unlocks editing of classes other than ID 0, shows the menu and
     * reorder icons, hides the footer and leaves the watermark out of reports.
     */
    public boolean isTrialActive = false;
    /**
     * Set from GlobalVar.isTrialActive() at the start of onStart and again by the purchase
     * callback.
     */
    public boolean isPremium = false;
    /**
     * When true, loadClassSettings writes sample classes and loadNoteTexts writes sample notes for
     * the shown week before reading them back.
     */
    public boolean loadSampleData = false;
    /**
     * Compared with the stored "firstRunInt" in onStart to choose between the first-run, upgrade
     * and normal paths.
     */
    public int currentVersionCodeInt = 56;
    public int sharedPref_mode = Context.MODE_PRIVATE;
    /**
     * Transport and JSON factory passed to Drive.Builder in onStart.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Fixed number of class rows, used to size the view arrays below. Many loops and the stored
     * comma lists use 20 directly, so this value and those literals must stay equal.
     */
    public int classCount = 20;
    /**
     * Day-of-month numbers for the shown week, refreshed by refreshUI and by the one-week steps.
     */
    public int[] dayOfMonths = new int[7];
    /**
     * Seven calendars for Sunday to Saturday of the shown week; index j matches the day index of
     * classDays, alternateClassDays, GlobalVar.dayFlags and the cell columns. They stay null until
     * onCreate restores saved state or refreshUI fills them.
     */
    public Calendar[] weekDays = new Calendar[7];
    /**
     * Short month names refreshed by updateMonthLabel; buildWeeklyReportHtml reads them, so the
     * label must have been updated at least once before a report is built.
     */
    public String[] monthNames = new String[12];
    /**
     * Cell text per class ID and day column, rebuilt by loadNoteTexts; sized with a literal 20
     * rather than classCount.
     */
    public String[][] noteTexts = new String[20][7];
    /**
     * Inner cell layouts whose embossed background applyCellColors tints; the outer cells below
     * add padding around them.
     */
    public LinearLayout[][] cellsInner = new LinearLayout[classCount][7];
    /**
     * Outer cell per row and day; rebuildLayoutContainers adds only the enabled days to each row
     * and applyLayoutSizes sets their size.
     */
    public LinearLayout[][] cells = new LinearLayout[classCount][7];
    /**
     * Per-cell icon that opens the note menu; applyCellColors decides when it is visible and how
     * it is tinted.
     */
    public ImageView[][] imageViewClassHoverColorBox = new ImageView[classCount][7];
    /**
     * Per-cell note text; its tag encodes the row and day for cellClick, and applyLayoutSizes sets
     * its width.
     */
    public TextView[][] noteTextViews = new TextView[classCount][7];
    /**
     * Class name buttons per display position; each opens the class view through classViewClick
     * and is tinted by applyCellColors.
     */
    public TextView[] classNames = new TextView[classCount];
    /**
     * Edit icons per display position that open the class settings; updateClassTimes tints them
     * with the class color and hides them for locked classes.
     */
    public ImageView[] classColorViews = new ImageView[classCount];
    /**
     * One-line time range under each class name, written by updateClassTimes.
     */
    public TextView[] classTimes = new TextView[classCount];
    /**
     * Reorder icons per display position that open showClassReorderMenu; visible only with trial
     * or premium.
     */
    public ImageView[] imageViewClassReorder = new ImageView[classCount];
    /**
     * Weekday name and day number shown in each day header.
     */
    public TextView[] textViewDates = new TextView[7];
    public TextView[] textViewDayOfMonths = new TextView[7];
    /**
     * Day header layouts; their tags, column plus 80, tell dayHeaderListener which day was tapped.
     */
    public LinearLayout[] linearLayoutDay = new LinearLayout[7];
    /**
     * scrollView holds the day header and scrollView2 the cell grid; onCreate gives each a
     * listener that copies its scroll position to the other.
     */
    public ObservableScrollView scrollView = null;
    public ObservableScrollView scrollView2 = null;
    /**
     * Class-name row per display position, stacking the icon strip, the name and the time.
     */
    public LinearLayout[] customTableRowAddClasses = new LinearLayout[classCount];
    /**
     * Horizontal cell row per display position; rebuildLayoutContainers refills it with the cells
     * of enabled days.
     */
    public LinearLayout[] customTableRowCustViewCT = new LinearLayout[classCount];
    /**
     * True while a help overlay is showing; the menu checks it before adding another overlay.
     */
    public boolean helpOverlayShown = false;
    /**
     * Time of the last automatic backup, loaded from "lastBackupTimeMS"; onPause backs up again
     * only after more than 60 whole minutes.
     */
    public long autoBackupMS = 0L;
    /**
     * Which note kinds loadNoteTexts puts into the cells, read in onCreate from "showStandard",
     * "showLesson" and "showHomework".
     */
    public boolean showStdPref = true;
    public boolean showLessonPref = true;
    public boolean showHwPref = true;
    /**
     * Holiday flag and description per day index, filled by loadHolidays; a holiday takes over
     * every class cell of that day in the grid and the reports.
     */
    public boolean[] isHolidayDay = new boolean[dayEntryCount];
    public String[] holidayDesc = new String[dayEntryCount];
    /**
     * Notes held by the note menu's copy item; paste is offered only while at least one of the
     * three is non-empty.
     */
    public String copiedNoteStd = "";
    public String copiedNoteLesson = "";
    public String copiedNoteHW = "";
    public GlobalVar globalvariable = GlobalVar.getInstance();

    /**
     * Handles taps on note text. A holiday day opens the holiday settings; otherwise class ID 0
     * always opens note entry, while any other class needs the trial or premium flag and otherwise
     * gets the subscription prompt.
     */
    public View.OnClickListener cellClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in onCreate as row * 10 + day + 100. Row 12 on Thursday, column 4,
            // gives 224, which becomes 124 here, so the lines below produce row 12 and column 4.
            int cellTag = (Integer) v.getTag();
            cellTag -= 100;
            // tag is row * 10 + day column
            int classRow = cellTag / 10;
            int dayColumn = cellTag % 10;
            // Absolute day index of the tapped column; it selects the holiday flag and is passed
            // to note entry as "loadDayInt".
            int dayInt = new SchedulePlanner().absoluteDayOfYear(weekDays[dayColumn]);
            if (isHolidayDay[dayInt]) {
                Intent intent = new Intent(ClassCalendar.this, SettingsHolidays.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            } else {
                if (GlobalVar.classIds[classRow] == 0 || isTrialActive || isPremium) {
                    Intent intent = new Intent(ClassCalendar.this, DataEntry.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("loadDayInt", dayInt);
                    // The class ID, not the display row, goes to DataEntry, so notes stay with the
                    // class after reordering.
                    intent.putExtra("classInt", GlobalVar.classIds[classRow]);
                    startActivity(intent);
                } else {
                    showSubscriptionPrompt(getString(R.string.subscribe_class));
                }
            }
        }
    };

    /**
     * Same steps as navigateNextWeek, used by the next-week arrow button that onCreate adds on
     * wide screens.
     */
    public View.OnClickListener nextWeekClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moving forward is refused once the shown Saturday's year reaches the limit in this
            // check, and a notice is shown instead.
            if (weekDays[6].get(Calendar.YEAR) < 2026) {
                if (GlobalVar.useTwoWeeks) {
                    // currentWeek changes before the label and before applyCellColors and
                    // updateClassTimes, which both read GlobalVar.weekTypes[currentWeek]; outside
                    // two-week mode it is left alone because week types are not used there.
                    currentWeek++;
                    if (GlobalVar.weekTypes[currentWeek] == 0) {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                    } else {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                    }
                }
                // Order matters: the calendars move first, notes are read for the new days, the
                // views show them, and applyCellColors compares those notes with the schedule.
                // Class times only change with the week type, so they are redrawn only in two-week
                // mode.
                nextWeek();
                loadNoteTexts();
                refreshNoteViews();
                applyCellColors();
                updateMonthLabel();
                if (GlobalVar.useTwoWeeks) {
                    updateClassTimes();
                }
                return;
            }
            showMessageDialog(getString(R.string.notice), getString(R.string.no_next_week_details));
        }
    };

    /**
     * Mirror of the next-week handler, bounded at the start of the indexed day range instead of
     * the end.
     */
    public View.OnClickListener previousWeekClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchedulePlanner sp = new SchedulePlanner();
            int yearInt = weekDays[0].get(Calendar.YEAR);
            int dayInt = sp.absoluteDayOfYear(weekDays[0]);
            // Moving back is allowed only while the first shown day's year is above the one in
            // this check and its day index is above 1, which keeps the shown week inside the
            // indexed day range.
            if (yearInt > 2017 && dayInt > 1) {
                if (GlobalVar.useTwoWeeks) {
                    currentWeek--;
                    if (GlobalVar.weekTypes[currentWeek] == 0) {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                    } else {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                    }
                    Log.e("CP2", "WOY: " + currentWeek);
                }
                previousWeek();
                loadNoteTexts();
                refreshNoteViews();
                applyCellColors();
                updateMonthLabel();
                if (GlobalVar.useTwoWeeks) {
                    updateClassTimes();
                }
                return;
            }
            showMessageDialog(getString(R.string.notice), getString(R.string.no_prev_week_details));
        }
    };

    /**
     * Class name tags are position plus 50, so subtracting 50 gives the display position; the
     * class ID and its color are then looked up through classIds.
     */
    public View.OnClickListener classViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int classPosition = (Integer) v.getTag();
            classPosition = classPosition - 50;
            Intent intent = new Intent(ClassCalendar.this, IndividualClassView.class);
            intent.putExtra("scale", density);
            intent.putExtra("classID", GlobalVar.classIds[classPosition]);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("classColor", GlobalVar.cachedItems.get(GlobalVar.classIds[classPosition]).color);
            startActivity(intent);
        }
    };

    public View.OnClickListener dayHeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Day header tags are column plus 80, so this gives the column from 0 to 6.
            int dayIndex = (Integer) v.getTag() - 80;
            int dayInt = new SchedulePlanner().absoluteDayOfYear(weekDays[dayIndex]);
            Intent intent = new Intent(ClassCalendar.this, IndividualDayView.class);
            intent.putExtra("scale", density);
            intent.putExtra("fontSize", baseFontSize);
            intent.putExtra("dayID", dayInt);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the same 0-to-6
            // index the grid columns use.
            intent.putExtra("dayOfWeek", weekDays[dayIndex].get(Calendar.DAY_OF_WEEK) - 1);
            intent.putExtra("deviceType", deviceType);
            // The day view also gets the week's start time and, in two-week mode, the current week
            // type so it can use the matching schedule; outside that mode it always gets 0.
            intent.putExtra("timeInMs", weekDays[0].getTimeInMillis());
            intent.putExtra("weekTypeInt", GlobalVar.useTwoWeeks ? GlobalVar.weekTypes[currentWeek] : 0);
            startActivity(intent);
        }
    };

    /**
     * Static accessors used by the two scroll listeners to reach the other scroll view of this
     * activity.
     */
    public static ObservableScrollView getBodyScroll(ClassCalendar mainCalendar) {
        return mainCalendar.scrollView2;
    }

    public static ObservableScrollView getHeaderScroll(ClassCalendar mainCalendar) {
        return mainCalendar.scrollView;
    }

    /**
     * Static wrapper for showToast, used from the review dialog's listener.
     */
    public static void showToastOn(ClassCalendar mainCalendar, String message) {
        mainCalendar.showToast(message);
    }

    /**
     * Moves all seven calendars seven days forward in place, rewrites the day numbers and marks
     * today again; callers reload notes and colors afterwards.
     */
    public void nextWeek() {
        for (int i = 0; i < 7; i++) {
            weekDays[i].add(Calendar.DATE, 7);
            dayOfMonths[i] = weekDays[i].get(Calendar.DATE);
            textViewDayOfMonths[i].setText("" + dayOfMonths[i]);
        }
        highlightToday();
    }

    /**
     * Reloads everything from preferences and redraws the grid; it runs at the end of onStart and
     * after every change to class order, notes or the clipboard paste.
     */
    public void refreshUI() {
        // This only hides the footer; nothing in this method shows it again.
        if (isTrialActive || isPremium) {
            textViewFooterInfo.setVisibility(View.GONE);
        }
        // getShortWeekdays returns an array indexed by the Calendar day constants, with Sunday at
        // 1, which is why column k reads entry k + 1 below.
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] weekdays = symbols.getShortWeekdays();
        // Sets GlobalVar.useTwoWeeks from the "useTwoWeeks" preference and branches on it in
        // the same expression, so every later read depends on this refresh having run.
        if (GlobalVar.useTwoWeeks = sharedPref.getBoolean("useTwoWeeks", false)) {
            textViewWeekType.setVisibility(View.VISIBLE);
            // weekTypes holds one week type, 0 or 1, per week index for weekCount
            // weeks. "new" means nothing has been saved yet, so weeks alternate 0, 1, 0, ... from
            // index 0.
            String twoWeekIntString = sharedPref.getString("twoWeekIntString", "new");
            if (twoWeekIntString.equals("new")) {
                for (int i = 0; i < weekCount; i++) {
                    if (i % 2 == 0) {
                        GlobalVar.weekTypes[i] = 0;
                    } else {
                        GlobalVar.weekTypes[i] = 1;
                    }
                }
            } else {
                // weekTypePopup saves the table as " ,t0,t1,..., ", so week i sits at split index
                // i + 1.
                String[] twoWeekIntArr = twoWeekIntString.split(",");
                for (int i = 0; i < weekCount; i++) {
                    if (twoWeekIntArr.length > i + 3) {
                        GlobalVar.weekTypes[i] = Integer.parseInt(twoWeekIntArr[i + 1]);
                    } else {
                        // stored list is shorter than the table, alternate from here on
                        if (i % 2 == 0) {
                            GlobalVar.weekTypes[i] = 0;
                        } else {
                            GlobalVar.weekTypes[i] = 1;
                        }
                    }
                }
            }
        } else {
            textViewWeekType.setVisibility(View.GONE);
        }
        Calendar calTemp;
        // Only the first refresh builds a week: weekDays stays null unless onCreate restored it.
        // DAY_OF_WEEK is 1 for Sunday, so adding 1 minus that value reaches Sunday; on a Wednesday
        // (4) the offsets run from -3 to +3.
        if (weekDays[0] == null) {
            calTemp = Calendar.getInstance();
            weekDays[0] = Calendar.getInstance();
            weekDays[1] = Calendar.getInstance();
            weekDays[2] = Calendar.getInstance();
            weekDays[3] = Calendar.getInstance();
            weekDays[4] = Calendar.getInstance();
            weekDays[5] = Calendar.getInstance();
            weekDays[6] = Calendar.getInstance();
            weekDays[0].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 1);
            weekDays[1].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 2);
            weekDays[2].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 3);
            weekDays[3].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 4);
            weekDays[4].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 5);
            weekDays[5].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 6);
            weekDays[6].add(Calendar.DATE, -calTemp.get(Calendar.DAY_OF_WEEK) + 7);
        }
        SchedulePlanner sp = new SchedulePlanner();
        // The week index comes from Monday's calendar, as in every other place here that sets
        // currentWeek.
        currentWeek = sp.getWeekIndex(weekDays[1]);
        if (GlobalVar.weekTypes[currentWeek] == 0) {
            textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
        } else {
            textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
        }

        // Day numbers come from the calendars, so a restored or navigated week keeps its own
        // dates.
        for (int i = 0; i < 7; i++) {
            dayOfMonths[i] = weekDays[i].get(Calendar.DATE);
        }

        for (int i = 0; i < 7; i++) {
            textViewDayOfMonths[i].setText("" + dayOfMonths[i]);
        }

        int k = 0;
        // Short day names are upper-cased in the default locale before being shown in the headers.
        for (TextView day : textViewDates) {
            day.setText(weekdays[k + 1].toUpperCase(Locale.getDefault()));
            k++;
        }

        // Order matters: class settings set classIds and visibility before they are counted;
        // holidays load before notes because holiday cells take their descriptions; colors need
        // the notes; the containers and sizes need dayFlags and the counts from
        // countActiveClassesAndDays.
        highlightToday();
        updateMonthLabel();
        loadClassSettings();
        countActiveClassesAndDays();
        loadHolidays();
        loadNoteTexts();
        // Note text is placed by display row but read by class ID through classIds, as
        // refreshNoteViews does.
        for (int i = 0; i < classCount; i++) {
            for (int j = 0; j < 7; j++) {
                noteTextViews[i][j].setText(noteTexts[GlobalVar.classIds[i]][j]);
            }
        }

        applyCellColors();

        rebuildLayoutContainers();

        updateClassTimes();

        applyLayoutSizes();
    }

    /**
     * Prompts for a backup at most every ten days when neither Dropbox nor Drive is set up. It
     * reads credential, so onStart must already have built it; the activity lifecycle always runs
     * onStart before onResume calls this.
     */
    public void checkCloudBackupDue() {
        boolean backup = false;
        if (dropboxClient != null) {
            backup = true;
        }
        if (credential.getSelectedAccount() != null) {
            backup = true;
        }

        long cloudBackupDate = sharedPref.getLong("lastCloudCheck", -1000L);

        if (cloudBackupDate == -1000L) {
            // first check: pretend the last one was six days ago
            editor.putLong("lastCloudCheck", System.currentTimeMillis() - 518400000L);
            editor.commit();
            return;
        }
        // Whole days are compared, so after 10.9 days the quotient is 10 and the prompt waits for
        // the eleventh day. With the first value stored six days back, the first prompt comes
        // about five days after the first check.
        if (!backup && ((System.currentTimeMillis() - cloudBackupDate) / 86400000L) > 10L) {
            showBackupPrompt();
            // The check time is reset only when the prompt is actually shown, so the next prompt
            // is again more than ten days away.
            editor.putLong("lastCloudCheck", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Resets both flags, then sets isDriveAppInstalled only when that package is installed.
     * createWeeklySummaryPdf reads it to pick the PDF viewer.
     */
    public void checkDriveAppInstalled() {
        isOverlayVisible = false;
        isDriveAppInstalled = false;
        PackageManager packageManager = getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // leaves the flag false.
            packageManager.getApplicationInfo("com.google.android.apps.docs", 0);
            isDriveAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Review request with three answers, each storing "lastReviewPromptMS". onStart asks again
     * once more than 60 days have passed since the stored time, so a future time delays it: rating
     * waits about 240 days, postponing about 425 and declining 60.
     */
    public void showReviewPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rate))
                .setMessage(getString(R.string.rate_info))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.rate_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                editor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 15552000000L);//180 days
                                editor.commit();

                                Uri uri = null;
                                // Any store name other than the two checked here gets the last
                                // link.
                                if (storeName.equals("Google")) {
                                    uri = Uri.parse("market://details?id=com.apps.ips.classplanner2");
                                } else if (storeName.equals("Amazon")) {
                                    uri = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
                                } else {//Samsung
                                    uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.classplanner2");
                                }
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);

                                // The extra hint toast is shown only for the first store link.
                                if (storeName.equals("Google")) {
                                    ClassCalendar.showToastOn(ClassCalendar.this, getString(R.string.tap_more));
                                }
                            }
                        })

                .setNeutralButton(getString(R.string.postpone),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                editor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 31536000000L);//365 days
                                editor.commit();
                            }
                        })

                .setNegativeButton(getString(R.string.rate_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                editor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                                editor.commit();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Formats two minute-of-day values as a time range. Hours are minutes / 60 and minutes are
     * minutes % 60, set on today's calendars only so that SimpleDateFormat can format them.
     */
    public String formatTimeRange(int startTime, int endTime) {
        int startHour = startTime / 60;
        int startMin = startTime % 60;
        int endHour = endTime / 60;
        int endMin = endTime % 60;

        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, startHour);
        calStart.set(Calendar.MINUTE, startMin);
        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, endHour);
        calEnd.set(Calendar.MINUTE, endMin);

        SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat sdf12 = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat sdf12noAM = new SimpleDateFormat("h:mm a", Locale.getDefault());

        if (is24HourFormat(Locale.getDefault())) {
            return (sdf24.format(new Date(calStart.getTimeInMillis())) + " - " + sdf24.format(new Date(calEnd.getTimeInMillis())));
        } else if ((startTime < 720 & endTime < 720) | (startTime >= 720 & endTime >= 720)) {
            // both times share AM/PM, so the marker is only shown once
            return (sdf12.format(new Date(calStart.getTimeInMillis())) + " - " + sdf12noAM.format(new Date(calEnd.getTimeInMillis())));
        } else {
            // In 12-hour mode, 720 (noon) separates the halves: 480 to 535 shares a half and shows
            // as 8:00 - 8:55 AM with the marker once, while 660 to 780 reaches this branch and
            // shows as 11:00 AM - 1:00 PM in an English locale.
            return (sdf12noAM.format(new Date(calStart.getTimeInMillis())) + " - " + sdf12noAM.format(new Date(calEnd.getTimeInMillis())));
        }
    }

    /**
     * CSS shared by both report builders: roundAll rounds the class and note boxes, the roundLeft
     * and roundRight classes round header corners, and watermark places the free-version text
     * rotated behind the page content.
     */
    public String buildReportStyle() {
        return "<style>\n"
                + "td.orange {background-color: #ff9933;}\n"
                + "th.roundRight {border-radius: 0 10px 0 0;\n"
                + "    color: #FFFFFF}\n"
                + "th.roundLeft {border-radius: 10px 0 0 0;\n"
                + "color: #FFFFFF}\n"
                + "th.roundLR {border-radius: 10px 10px 0 0;\n"
                + "    color: #FFFFFF}\n"
                + "td.roundAll {color: #FFFFFF; border-radius: 10px 10px 10px 10px}\n"
                + "td.roundBottomRight {border-radius: 0 0 10px 0}\n"
                + "td.roundBottomLeft {border-radius: 0 0 0 10px}\n"
                + ".watermark {\n"
                + "    position: fixed;\n"
                + "    color: #929292;\n"
                + "    opacity: 0.25;\n"
                + "    font-size: 130;\n"
                + "    transform: rotate(-15deg);\n"
                + "    width: 100%;\n"
                + "    top: 10%;    \n"
                + "    text-align: center;\n"
                + "    background-repeat: repeat-y;\n"
                + "    z-index: 0;\n"
                + "}"
                + "</style>\n\n";
    }

    /**
     * Builds the report used when classes meet at different times on different days: one column
     * per enabled day, each stacking the classes that meet that day in the order getSortedSlots
     * returns, with their time ranges and the chosen note kinds.
     */
    public String buildDailyReportHtml() {
        // These are the keys the report dialog saves just before export, so the dialog's choices
        // apply here.
        boolean includeStandard = sharedPref.getBoolean("reportIncludeStandard", true);
        boolean includeLesson = sharedPref.getBoolean("reportIncludeLessonNotes", true);
        boolean includeHW = sharedPref.getBoolean("reportIncludeHomework", true);
        SchedulePlanner schedulePlanner = new SchedulePlanner();
        StringBuilder out1a = new StringBuilder();

        // An existing Logo.png gives a two-cell header table of logo and small italic header text;
        // without it only the header text, if any, is added.
        String pathE = getExternalFilesDir(null) + "/Logo.png";
        File file = new File(pathE);
        String pdfHeaderText = sharedPref.getString("pdfHeaderText", "");
        String embeddedImageString = "";
        if (file.exists()) {
            embeddedImageString = embeddedImageString + "<TABLE BORDER=\"0\">";
            embeddedImageString = embeddedImageString + "<TR>";
            try {
                Resources res = getResources();
                String mDrawableName = getExternalFilesDir(null) + "/Logo.png";
                Drawable drawable = new BitmapDrawable(res, mDrawableName);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The logo is shown 50 px tall with its width scaled to keep the aspect, and
                // encoded at four times that size: a 300 by 150 image gives widthInt 100, a 400 by
                // 200 bitmap, and a 100 by 50 display.
                int widthInt = bitmap.getWidth() * 50 / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, widthInt * 4, 200, true);

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                byte[] byteArrayImage = baos1.toByteArray();
                embeddedImageString = embeddedImageString + "<TD><img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArrayImage) + "\" width=\"" + widthInt + "\" height=\"50\">" + "</TD>";
            } catch (Exception e) {
            }
            // A failure while loading the logo only drops the image cell; the header text is still
            // added.
            embeddedImageString = embeddedImageString + "<TD>" + "<I><FONT SIZE=1>";
            // Header lines are stored joined by "#!", with commas kept as "*!", and each line ends
            // with a break.
            String[] lines = pdfHeaderText.split("#!");
            for (int i = 0; i < lines.length; i++) {
                embeddedImageString += lines[i].replace("*!", ",") + "<BR>";
            }
            embeddedImageString = embeddedImageString + "</I>" + "</TD>";
            embeddedImageString = embeddedImageString + "</TR>";
            embeddedImageString = embeddedImageString + "</TABLE>";
            embeddedImageString = embeddedImageString + "<BR><BR>";
        } else {
            if (!pdfHeaderText.equals("")) {
                String[] lines = pdfHeaderText.split("#!");

                for (int i = 0; i < lines.length; i++) {
                    embeddedImageString += lines[i].replace("*!", ",") + "<BR>";
                }
                embeddedImageString = embeddedImageString + "<BR><BR>";
            }
        }
        out1a.append(embeddedImageString);

        out1a.append("<html><head><style type=\"text/css\">\ntr { page-break-inside:avoid }</style>" + buildReportStyle() + "</head>");

        // Without trial or premium, a watermark layer is added using the watermark CSS class.
        if (!(isTrialActive || isPremium)) {
            out1a.append("<div class = \"watermark\"><I>" + getString(R.string.watermark) + "</I></div>");
        }
        int largestOpenCol = 0;
        for (int i = 0; i < 7; i++) {
            if (GlobalVar.dayFlags[i]) {
                largestOpenCol++;
            }
        }
        // 1000 px are shared by the enabled days, so five enabled days give 200 px columns.
        int columnWidth = 1000 / largestOpenCol;
        out1a.append("<table width=\"100%\" border=0>");

        out1a.append("<tr>");
        for (int i = 0; i < 7; i++) {
            if (GlobalVar.dayFlags[i]) {
                int dayIntCalc = schedulePlanner.absoluteDayOfYear(weekDays[i]);
                // getSortedSlots returns class IDs for the day, and those IDs index cachedItems
                // directly below; the week type passed is the current one in two-week mode and 0
                // otherwise.
                List<Integer> scores = schedulePlanner.getSortedSlots(ClassCalendar.this, dayIntCalc, i, GlobalVar.useTwoWeeks ? GlobalVar.weekTypes[currentWeek] : 0);

                out1a.append("<td valign=\"top\"><table cellpadding=\"4\">");
                Locale locale = Locale.getDefault();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", locale);
                out1a.append("<tr>");
                // Each column starts with the weekday name and the short month and day number
                // taken from the header views.
                out1a.append("<td style=\" text-align:center; width:" + columnWidth + "px; max-width:" + columnWidth + "px\">" + "<font size = \"2\">" +
                        textViewDates[i].getText().toString() + "<br><FONT SIZE = \"1\">" + sdf.format(weekDays[i].getTimeInMillis()) + " " + textViewDayOfMonths[i].getText().toString() + "</font>" + "</td>");
                out1a.append("</tr>");

                for (int j = 0; j < scores.size(); j++) {
                    out1a.append("<tr>");
                    out1a.append("<td width=\"" + columnWidth + "px\" style=\" text-align:center; width:" + columnWidth + "px; max-width:" + 100 + "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" bgcolor=\"" +
                            String.format("#%06X", (0xFFFFFF & GlobalVar.cachedItems.get(scores.get(j)).color)) + "\">" + "<div><FONT SIZE = \"2\">" + GlobalVar.cachedItems.get(scores.get(j)).name + "</font>");
                    out1a.append("</div>");
                    out1a.append("<br>");
                    // An empty time line is replaced by one break so boxes with and without times
                    // keep a similar layout.
                    String timeLine = schedulePlanner.formatTimeRange(this, scores.get(j), dayIntCalc);
                    if (!timeLine.equals("")) {
                        out1a.append("<div><FONT SIZE = \"1\">" + timeLine + "<br><br></font>" + "</div>");
                    } else {
                        out1a.append("<br>");
                    }

                    // The three sections are collected separately, and a small break goes before a
                    // section only when another section already precedes it.
                    String textTemp = "";

                    if (includeStandard) {
                        String storedValueNew = schedulePlanner.getStoredValue(ClassCalendar.this, dayIntCalc, scores.get(j), "standard");
                        if (!storedValueNew.isEmpty()) {
                            textTemp = "";
                            textTemp += "<div align=\"left\">";
                            // "*!" turns back into commas and "#!" into HTML line breaks.
                            textTemp += "<FONT SIZE = \"2\">" + getString(R.string.txt_standard) + "</font><br><FONT SIZE = \"1\">" + storedValueNew.replace("*!", ",").replace("#!", "<br>");
                            textTemp += "</font>";
                            textTemp += "</div>";
                        }
                    }
                    if (includeLesson) {

                        String storedValueNew = schedulePlanner.getStoredValue(ClassCalendar.this, dayIntCalc, scores.get(j), "lesson");
                        if (!storedValueNew.isEmpty()) {
                            if (!textTemp.isEmpty()) {
                                textTemp += "<FONT SIZE = \"1\"><br></font>";
                            }
                            textTemp += "<div align=\"left\">";
                            textTemp += "<FONT SIZE = \"2\">" + getString(R.string.txt_lesson_plan) + "</font><br><FONT SIZE = \"1\">" + storedValueNew.replace("*!", ",").replace("#!", "<br>");
                            textTemp += "</font>";
                            textTemp += "</div>";
                        }
                    }

                    if (includeHW) {
                        String storedValueNew = schedulePlanner.getStoredValue(ClassCalendar.this, dayIntCalc, scores.get(j), "hw");
                        if (!storedValueNew.isEmpty()) {
                            if (!textTemp.isEmpty()) {
                                textTemp += "<FONT SIZE = \"1\"><br></font>";
                            }
                            textTemp += "<div align=\"left\">";
                            textTemp += "<FONT SIZE = \"2\">" + getString(R.string.title_activity_hw) + "</font><br><FONT SIZE = \"1\">" + storedValueNew.replace("*!", ",").replace("#!", "<br>");
                            textTemp += "</font>";
                            textTemp += "</div>";
                        }

                    }
                    out1a.append(textTemp);
                    out1a.append("</td>");
                    out1a.append("</tr>");
                }
                out1a.append("</table>");
                out1a.append("</td>");

            }
        }
        out1a.append("</tr></table>");
        return (out1a.toString());
    }

    /**
     * Builds the grid report used when every class keeps the same times: a 15% column of class
     * names and 85% split over the enabled days, so five days get 17% each.
     */
    public String buildWeeklyReportHtml() {
        boolean includeStandard = sharedPref.getBoolean("reportIncludeStandard", true);
        boolean includeLesson = sharedPref.getBoolean("reportIncludeLessonNotes", true);
        boolean includeHW = sharedPref.getBoolean("reportIncludeHomework", true);
        SchedulePlanner schedulePlanner = new SchedulePlanner();
        StringBuilder out1a = new StringBuilder();

        String pathE = getExternalFilesDir(null) + "/Logo.png";
        File file = new File(pathE);
        String pdfHeaderText = sharedPref.getString("pdfHeaderText", "");
        String embeddedImageString = "";
        if (file.exists()) {
            embeddedImageString = embeddedImageString + "<TABLE BORDER=\"0\">";
            embeddedImageString = embeddedImageString + "<TR>";
            try {
                Resources res = getResources();
                String mDrawableName = getExternalFilesDir(null) + "/Logo.png";
                Drawable drawable = new BitmapDrawable(res, mDrawableName);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int widthInt = bitmap.getWidth() * 50 / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, widthInt * 4, 200, true);

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                byte[] byteArrayImage = baos1.toByteArray();
                embeddedImageString = embeddedImageString + "<TD><img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArrayImage) + "\" width=\"" + widthInt + "\" height=\"50\">" + "</TD>";
            } catch (Exception e) {
            }
            embeddedImageString = embeddedImageString + "<TD>" + "<I><FONT SIZE=1>";
            String[] lines = pdfHeaderText.split("#!");
            for (int i = 0; i < lines.length; i++) {
                embeddedImageString += lines[i].replace("*!", ",") + "<BR>";
            }
            embeddedImageString = embeddedImageString + "</I>" + "</TD>";
            embeddedImageString = embeddedImageString + "</TR>";
            embeddedImageString = embeddedImageString + "</TABLE>";
            embeddedImageString = embeddedImageString + "<BR><BR>";
        } else {
            if (!pdfHeaderText.equals("")) {
                String[] lines = pdfHeaderText.split("#!");

                for (int i = 0; i < lines.length; i++) {
                    embeddedImageString += lines[i].replace("*!", ",") + "<BR>";
                }
                embeddedImageString = embeddedImageString + "<BR><BR>";
            }
        }
        out1a.append(embeddedImageString);

        out1a.append("<html><head><style type=\"text/css\">\ntr { page-break-inside:avoid }</style>" + buildReportStyle() + "</head>");

        if (!(isTrialActive || isPremium)) {
            out1a.append("<div class = \"watermark\"><I>" + getString(R.string.watermark) + "</I></div>");
        }

        out1a.append("<table width=\"100%\" border=\"0\" cellspacing = \"4\" cellpadding = \"4\">");

        out1a.append("<tr>");
        out1a.append("<td width=\"15%\">" + "</td>");
        int largestOpenCol = 0;
        for (int i = 0; i < 7; i++) {
            if (GlobalVar.dayFlags[i]) {
                largestOpenCol++;
            }
        }
        int columnWidth = 85 / largestOpenCol;
        for (int i = 0; i < 7; i++) {
            if (GlobalVar.dayFlags[i]) {
                out1a.append("<td width=\"" + columnWidth + "%\" align=\"center\">");
                out1a.append(textViewDates[i].getText().toString() + "<br>" + monthNames[weekDays[i].get(Calendar.MONTH)] + " " + textViewDayOfMonths[i].getText().toString());
                out1a.append("</td>");
            }
        }
        out1a.append("</tr>");

        // Indexed [day][classId], not by display position, which is why the rows below look up
        // classIds[i].
        String[][] reportNotes = new String[7][20];
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k < 20; k++) {
                reportNotes[i][k] = "";
            }
        }

        for (int j = 0; j < 7; j++) {

            int dayIntCalc = schedulePlanner.absoluteDayOfYear(weekDays[j]);
            // Note strings per day are keyed "s", "d" and "hw" plus the day index; "new" means
            // nothing is stored, and stored strings start with a blank entry so class ID i sits at
            // index i + 1.
            String itemsStandard = sharedPref.getString("s" + dayIntCalc, "new");
            String itemsLesson = sharedPref.getString("d" + dayIntCalc, "new");
            String itemsHW = sharedPref.getString("hw" + dayIntCalc, "new");

            // Holiday days collect no notes; their cells show the holiday description further down
            // instead.
            if (!isHolidayDay[dayIntCalc]) {

                if (includeStandard) {
                    if (!itemsStandard.equals("new")) {
                        String[] standardArr = itemsStandard.split(",");
                        for (int i = 0; i < 20; i++) {
                            // Each class ID reads index i + 1, so the stored list must hold all 20
                            // entries after the blank first one.
                            if (!standardArr[i + 1].equals("")) {
                                reportNotes[j][i] += "<span style=\"font-weight:bold\">" + getString(R.string.txt_standard) + ":</span> " + standardArr[i + 1].replace("*!", ",").replace("#!", "<br>") + "<br><br>";
                            }

                        }
                    }
                }

                if (includeLesson) {
                    if (!itemsLesson.equals("new")) {
                        String[] lessonArr = itemsLesson.split(",");
                        for (int i = 0; i < 20; i++) {
                            if (!lessonArr[i + 1].equals("")) {
                                reportNotes[j][i] += "<span style=\"font-weight:bold\">" + getString(R.string.txt_lesson_plan) + ":</span> " + lessonArr[i + 1].replace("*!", ",").replace("#!", "<br>") + "<br><br>";
                            }

                        }
                    }
                }

                if (includeHW) {
                    if (!itemsHW.equals("new")) {
                        String[] hwArr = itemsHW.split(",");
                        for (int i = 0; i < 20; i++) {
                            if (!hwArr[i + 1].equals("")) {
                                reportNotes[j][i] += "<span style=\"font-weight:bold\">" + getString(R.string.title_activity_hw) + ": </span>" + hwArr[i + 1].replace("*!", ",").replace("#!", "<br>") + "<br><br>";
                            }

                        }
                    }
                }
            }
        }

        // Rows follow display order and skip hidden classes, just as the on-screen grid does.
        for (int i = 0; i < 20; i++) {
            if (GlobalVar.cachedItems.get(GlobalVar.classIds[i]).visible) {
                String cellColor = String.format("#%06X", (0xFFFFFF & GlobalVar.cachedItems.get(GlobalVar.classIds[i]).color));

                out1a.append("<tr>");
                // The class name cell uses the class color with white text.
                out1a.append("<td class=\"roundAll\" align = \"center\" bgcolor=\"" + cellColor + "\"><FONT COLOR = \"FFFFFF\">" + GlobalVar.cachedItems.get(GlobalVar.classIds[i]).name + "</td>");
                for (int j = 0; j < 7; j++) {
                    int dayInterator = schedulePlanner.absoluteDayOfYear(weekDays[j]);
                    if (GlobalVar.dayFlags[j]) {
                        // On a holiday, every class gets a gray cell showing the description.
                        if (isHolidayDay[dayInterator]) {
                            out1a.append("<td class=\"roundAll\" BGCOLOR=\"#C0C0C0\" align = \"center\"><FONT SIZE=1>" + holidayDesc[dayInterator] + "</td>");
                        } else {

                            // The schedule used follows the same rule as applyCellColors:
                            // classDays unless two-week mode is on and the shown week is type 1.
                            if (GlobalVar.useTwoWeeks) {
                                if (GlobalVar.weekTypes[currentWeek] == 0) {
                                    // A cell is left empty only when the class is not scheduled
                                    // that day and has no notes; a scheduled day without notes
                                    // still gets a light gray box.
                                    if (!GlobalVar.cachedItems.get(GlobalVar.classIds[i]).classDays[j] && (reportNotes[j][GlobalVar.classIds[i]].equals(""))) {
                                        out1a.append("<td></td>");
                                    } else {
                                        out1a.append("<td style=\" width:" + columnWidth + "px; max-width:" + columnWidth + "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" + reportNotes[j][GlobalVar.classIds[i]]);
                                        out1a.append("</td>");
                                    }
                                } else {

                                    if (!GlobalVar.cachedItems.get(GlobalVar.classIds[i]).alternateClassDays[j] && (reportNotes[j][GlobalVar.classIds[i]].equals(""))) {
                                        out1a.append("<td></td>");
                                    } else {
                                        out1a.append("<td style=\" width:" + columnWidth + "px; max-width:" + columnWidth + "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" + reportNotes[j][GlobalVar.classIds[i]]);
                                        out1a.append("</td>");
                                    }
                                }
                            } else {
                                if (!GlobalVar.cachedItems.get(GlobalVar.classIds[i]).classDays[j] && (reportNotes[j][GlobalVar.classIds[i]].equals(""))) {
                                    out1a.append("<td></td>");
                                } else {
                                    out1a.append("<td style=\" width:" + columnWidth + "px; max-width:" + columnWidth + "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" + reportNotes[j][GlobalVar.classIds[i]]);
                                    out1a.append("</td>");
                                }
                            }

                        }
                    }

                }
                out1a.append("</tr>");

            }
        }
        out1a.append("</table>");
        return (out1a.toString());
    }

    /**
     * Next-week action of the bottom navigation bar; same steps as nextWeekClickEvent.
     */
    public void navigateNextWeek() {
        if (weekDays[6].get(Calendar.YEAR) < 2026) {
            if (GlobalVar.useTwoWeeks) {
                currentWeek++;
                if (GlobalVar.weekTypes[currentWeek] == 0) {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                } else {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                }
            }
            nextWeek();
            loadNoteTexts();
            refreshNoteViews();
            applyCellColors();
            updateMonthLabel();

            if (GlobalVar.useTwoWeeks) {
                updateClassTimes();
            }
            return;
        }
        showMessageDialog(getString(R.string.notice), getString(R.string.no_next_week_details));
    }

    /**
     * Previous-week action of the bottom navigation bar, with the same lower bound as
     * previousWeekClickEvent.
     */
    public void navigatePreviousWeek() {
        SchedulePlanner sp = new SchedulePlanner();

        int yearInt = weekDays[0].get(Calendar.YEAR);
        int dayInt = sp.absoluteDayOfYear(weekDays[0]);
        if (yearInt > 2017 && dayInt > 1) {

            if (GlobalVar.useTwoWeeks) {

                currentWeek--;
                if (GlobalVar.weekTypes[currentWeek] == 0) {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                } else {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                }
                Log.e("CP2", "WOY: " + currentWeek);
            }
            previousWeek();
            loadNoteTexts();
            refreshNoteViews();
            applyCellColors();
            updateMonthLabel();
            if (GlobalVar.useTwoWeeks) {
                updateClassTimes();
            }
            return;
        }
        showMessageDialog(getString(R.string.notice), getString(R.string.no_prev_week_details));
    }

    /**
     * Jumps to the week that contains today, then reloads notes, colors, the month label and class
     * times.
     */
    public void navigateToday() {
        int todayDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        weekDays[0] = Calendar.getInstance();
        // Sunday is 1, so moving back by DAY_OF_WEEK minus 1 days lands on Sunday.
        weekDays[0].add(Calendar.DATE, -todayDayOfWeek + 1);
        int dayOfMonth0 = weekDays[0].get(Calendar.DATE);
        textViewDayOfMonths[0].setText("" + dayOfMonth0);
        for (int i = 1; i < 7; i++) {
            // Each later day is copied from the one before and moved one day, keeping the seven
            // calendars consecutive; weekDays[1] to weekDays[6] must already exist.
            weekDays[i].setTime(weekDays[i - 1].getTime());
            weekDays[i].add(Calendar.DATE, 1);
            int dayOfMonth = weekDays[i].get(Calendar.DATE);
            textViewDayOfMonths[i].setText("" + dayOfMonth);
        }
        // currentWeek is recomputed only in two-week mode; outside it the old value is kept.
        if (GlobalVar.useTwoWeeks) {
            SchedulePlanner sp = new SchedulePlanner();
            currentWeek = sp.getWeekIndex(weekDays[1]);
            if (GlobalVar.weekTypes[currentWeek] == 0) {
                textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
            } else {
                textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
            }
        }
        highlightToday();
        loadNoteTexts();

        refreshNoteViews();

        applyCellColors();

        updateMonthLabel();
        // Unlike the arrow handlers, this always redraws class times.
        updateClassTimes();
    }

    /**
     * The locale argument is not used; DateFormat.is24HourFormat reads the device's 24-hour
     * setting.
     */
    public boolean is24HourFormat(Locale locale) {
        return android.text.format.DateFormat.is24HourFormat(this);
    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Rebuilds GlobalVar.classIds and GlobalVar.cachedItems from preferences. Lists are stored
     * comma-joined, with commas inside text stored as "*!". cachedItems is replaced by a new list,
     * so this must run before anything reads class names, colors, days or times.
     */
    public void loadClassSettings() {

        // Seeding writes sample values to the preferences before they are read below, so the
        // sample classes load in this same pass.
        if (loadSampleData) {
            seedDefaultSettings();
        }

        // classSortInt maps display position to class ID and is stored as " ,id0,...,id19, ", with
        // a blank first entry. Position i is therefore at index i + 1. The default keeps IDs in
        // order. Every position must hold a distinct ID from 0 to 19, because all row lookups go
        // through GlobalVar.classIds.
        String classSortIntString = sharedPref.getString("classSortInt", " ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ");
        String[] classSortString = classSortIntString.split(",");
        for (int i = 0; i < classCount; i++) {
            // Integer.parseInt throws on a blank or non-numeric entry, so the stored list must
            // hold 20 numbers after its blank first entry.
            GlobalVar.classIds[i] = Integer.parseInt(classSortString[i + 1]);
        }

        GlobalVar.cachedItems = new ArrayList<>();
        // The default holds only blanks, so each class gets the class label plus its ID + 1: ID 4
        // shows as the label followed by 5.
        String classNamesString = sharedPref.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNamesIntModified = classNamesString.split(",");

        // Visibility is indexed from 0 with no blank first entry, unlike the other lists; by
        // default only class ID 0 is visible.
        String initialVis = sharedPref.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false");

        String[] visibilityArr = initialVis.split(",");

        for (int i = 0; i < classCount; i++) {
            String nameHere;

            if (classNamesIntModified[i + 1].equals("")) {
                nameHere = getString(R.string.class_label);
                nameHere += " " + (i + 1);
            } else {
                nameHere = classNamesIntModified[i + 1].replace("*!", ",");
            }
            // Entries are added in ID order, so cachedItems.get(id) works for every ID from 0 to
            // 19.
            ClassEntry entry = new ClassEntry(nameHere);
            if (visibilityArr[i].equals("true")) {
                entry.visible = true;
            } else {
                entry.visible = false;
            }
            GlobalVar.cachedItems.add(entry);
        }

        // Labels are placed by display position, with names looked up by class ID through
        // classIds.
        for (int i = 0; i < classCount; i++) {
            classNames[i].setText(GlobalVar.cachedItems.get(GlobalVar.classIds[i]).name);
        }
        for (int j = 0; j < classCount; j++) {

            // Holds eight flags per class ID. Indexes 0 to 6 are Sunday to Saturday, and index 7
            // sets sameTimes, which decides whether the slot-7 time range is shown under the
            // class name. The default is Monday to Friday with slot 7 on.
            String initialVisibility = sharedPref.getString("classDays" + j, "false,true,true,true,true,true,false,true");
            String[] intDays = initialVisibility.split(",");

            for (int i = 0; i < 7; i++) {
                if (intDays[i].equals("true")) {
                    GlobalVar.cachedItems.get(j).classDays[i] = true;
                } else {
                    GlobalVar.cachedItems.get(j).classDays[i] = false;
                }
            }
            if (intDays[7].equals("true")) {
                GlobalVar.cachedItems.get(j).sameTimes = true;
            } else {
                GlobalVar.cachedItems.get(j).sameTimes = false;
            }
        }

        for (int j = 0; j < classCount; j++) {

            // Second schedule for type-1 weeks in two-week mode, with the same eight-flag layout
            // and the same default; its slot-7 flag sets sameTimes2.
            String initialVisibility = sharedPref.getString("classDays2-" + j, "false,true,true,true,true,true,false,true");
            String[] intDays = initialVisibility.split(",");

            for (int i = 0; i < 7; i++) {
                if (intDays[i].equals("true")) {
                    GlobalVar.cachedItems.get(j).alternateClassDays[i] = true;
                } else {
                    GlobalVar.cachedItems.get(j).alternateClassDays[i] = false;
                }
            }
            if (intDays[7].equals("true")) {
                GlobalVar.cachedItems.get(j).sameTimes2 = true;
            } else {
                GlobalVar.cachedItems.get(j).sameTimes2 = false;
            }
        }

        for (int j = 0; j < classCount; j++) {

            // Eight entries per class: indexes 0 to 6 hold per-day times and 7 the shared time
            // shown under the name; -1 marks an unset time. Values are minutes after midnight, so
            // 480 is 8:00.
            String startTimeIntString = sharedPref.getString("classStartTime" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
            String endTimeIntString = sharedPref.getString("classEndTime" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
            String[] startTimeIntArr = startTimeIntString.split(",");
            String[] endTimeIntArr = endTimeIntString.split(",");
            for (int i = 0; i < 8; i++) {
                GlobalVar.cachedItems.get(j).startTimes[i] = Integer.parseInt(startTimeIntArr[i]);
                GlobalVar.cachedItems.get(j).endTimes[i] = Integer.parseInt(endTimeIntArr[i]);
            }

            String startTimeIntString2 = sharedPref.getString("classStartTime2-" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
            String endTimeIntString2 = sharedPref.getString("classEndTime2-" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
            String[] startTimeIntArr2 = startTimeIntString2.split(",");
            String[] endTimeIntArr2 = endTimeIntString2.split(",");
            for (int i = 0; i < 8; i++) {
                GlobalVar.cachedItems.get(j).startTimes2[i] = Integer.parseInt(startTimeIntArr2[i]);
                GlobalVar.cachedItems.get(j).endTimes2[i] = Integer.parseInt(endTimeIntArr2[i]);
            }
            // Semester bounds are read as long values, with 0 when none is stored.
            GlobalVar.cachedItems.get(j).semesterStart = sharedPref.getLong("semesterStart" + j, 0L);
            GlobalVar.cachedItems.get(j).semesterEnd = sharedPref.getLong("semesterEnd" + j, 0L);
        }

        // Meeting links are stored as " |l0|...|l19| ", so class ID i is at index i + 1.
        String[] meetingLinks = sharedPref.getString("classZoomLink", " ||||||||||||||||||||| ").split("\\|");
        for (int i = 0; i < classCount; i++) {
            // Each class ID gets its link from index i + 1, matching the layout noted above.
            GlobalVar.cachedItems.get(i).meetingLink = meetingLinks[i + 1];
        }

        // Palette of 18 resource colors; "classColorInt" stores a palette index per class ID, so
        // every stored index must lie between 0 and 17.
        String itemsOne = ContextCompat.getColor(this, R.color.colorClass1) + "," + ContextCompat.getColor(this, R.color.colorClass2) + ","
                + ContextCompat.getColor(this, R.color.colorClass3) + "," + ContextCompat.getColor(this, R.color.colorClass4) + ","
                + ContextCompat.getColor(this, R.color.colorClass5) + "," + ContextCompat.getColor(this, R.color.colorClass6) + ","
                + ContextCompat.getColor(this, R.color.colorClass7) + "," + ContextCompat.getColor(this, R.color.colorClass8) + ","
                + ContextCompat.getColor(this, R.color.colorClass9) + "," + ContextCompat.getColor(this, R.color.color0) + ","
                + ContextCompat.getColor(this, R.color.color1) + "," + ContextCompat.getColor(this, R.color.color2) + ","
                + ContextCompat.getColor(this, R.color.color3) + "," + ContextCompat.getColor(this, R.color.color4) + ","
                + ContextCompat.getColor(this, R.color.color5) + "," + ContextCompat.getColor(this, R.color.color6) + ","
                + ContextCompat.getColor(this, R.color.color7) + "," + ContextCompat.getColor(this, R.color.color8);

        String[] colorsModified = itemsOne.split(",");

        // The default gives each of the 20 class IDs an index, with IDs 14 to 19 sharing index 15.
        String classColorIntString = sharedPref.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15");
        String[] classColors = classColorIntString.split(",");

        for (int i = 0; i < classCount; i++) {
            GlobalVar.cachedItems.get(i).colorIndex = Integer.parseInt(classColors[i]);

            // The color is resolved from the palette once here; later code uses color directly and
            // colorIndex only records the choice.
            GlobalVar.cachedItems.get(i).color = Integer.parseInt(colorsModified[GlobalVar.cachedItems.get(i).colorIndex]);
        }

        // Holds standardIndex per class ID in the blank-ended layout, with -1 for every class by
        // default.
        String schedulingIntString = sharedPref.getString("classStandards", " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ");
        String[] classSchedulingArr = schedulingIntString.split(",");

        for (int i = 0; i < classCount; i++) {
            GlobalVar.cachedItems.get(i).standardIndex = Integer.parseInt(classSchedulingArr[i + 1]);
        }
    }

    /**
     * Rebuilds noteTexts for the shown week by class ID and day column, joining the enabled note
     * kinds and ending each one with a blank line.
     */
    public void loadNoteTexts() {
        SchedulePlanner schedulePlanner = new SchedulePlanner();
        int dayInt;

        // Cleared first so notes from the previous week never carry over into days that have none.
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 7; j++) {
                noteTexts[i][j] = "";
            }
        }
        // Sample notes go to the Monday, Tuesday and Wednesday of the shown week, replacing
        // whatever is stored under those keys.
        if (loadSampleData) {
            int dayOne = schedulePlanner.absoluteDayOfYear(weekDays[1]);
            int dayTwo = schedulePlanner.absoluteDayOfYear(weekDays[2]);
            int dayThree = schedulePlanner.absoluteDayOfYear(weekDays[3]);
            editor.putString("s" + dayOne, getString(R.string.sample_note_one));
            editor.putString("d" + dayOne, getString(R.string.sample_lesson_one));
            editor.putString("s" + dayTwo, getString(R.string.sample_note_two));
            editor.putString("d" + dayTwo, getString(R.string.sample_lesson_two));
            editor.putString("s" + dayThree, getString(R.string.sample_note_three));
            editor.putString("d" + dayThree, getString(R.string.sample_lesson_three));
            editor.commit();
        }
        for (int j = 0; j < 7; j++) {
            dayInt = schedulePlanner.absoluteDayOfYear(weekDays[j]);
            String itemsStd = sharedPref.getString("s" + dayInt, "new");
            String itemsLesson = sharedPref.getString("d" + dayInt, "new");
            String itemsHW = sharedPref.getString("hw" + dayInt, "new");

            // Holiday days put the description in every class and skip the notes.
            if (isHolidayDay[dayInt]) {
                for (int i = 0; i < classCount; i++) {
                    noteTexts[i][j] = holidayDesc[dayInt];
                }
            } else {
                if (showStdPref && !itemsStd.equals("new")) {
                    String[] noteArrayd = itemsStd.split(",");
                    // Here i is a class ID, read from index i + 1 of the stored list.
                    for (int i = 0; i < classCount; i++) {
                        if (!noteArrayd[i + 1].equals("")) {
                            // "*!" turns back into a comma and "#!" into a line break before
                            // display.
                            noteTexts[i][j] += noteArrayd[i + 1].replace("*!", ",").replace("#!", "\n") + "\n" + "\n";
                        }
                    }
                }

                if (showLessonPref && !itemsLesson.equals("new")) {
                    String[] noteArrayd = itemsLesson.split(",");
                    for (int i = 0; i < classCount; i++) {
                        if (!noteArrayd[i + 1].equals("")) {
                            noteTexts[i][j] += noteArrayd[i + 1].replace("*!", ",").replace("#!", "\n") + "\n" + "\n";
                        }
                    }
                }

                if (showHwPref && !itemsHW.equals("new")) {
                    String[] noteArrayd = itemsHW.split(",");
                    for (int i = 0; i < classCount; i++) {
                        if (!noteArrayd[i + 1].equals("")) {
                            noteTexts[i][j] += noteArrayd[i + 1].replace("*!", ",").replace("#!", "\n") + "\n" + "\n";
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a sample schedule for the first classes: names, weekly days, type-1 week days and
     * times, committed at the end so that loadClassSettings can read them straight away.
     */
    public void seedDefaultSettings() {

        editor.putString("classNames", getString(R.string.sample_class_names));

        editor.putString("classDays0", "false,true,true,true,true,true,false,false");
        editor.putString("classDays1", "false,true,true,true,true,true,false,false");
        editor.putString("classDays2", "false,true,true,true,true,true,false,false");
        editor.putString("classDays3", "false,true,true,true,true,true,false,false");
        editor.putString("classDays4", "false,true,true,true,true,true,true,false");
        editor.putString("classDays5", "false,true,true,true,true,true,true,false");
        editor.putString("classDays6", "false,false,true,true,true,false,false,false");
        editor.putString("classDays7", "false,true,true,true,true,true,false,false");

        editor.putString("classDays0", "false,true,true,true,true,true,false,true");
        editor.putString("classDays1", "false,true,true,true,true,true,false,true");
        editor.putString("classDays2", "false,true,true,true,true,true,false,true");
        editor.putString("classDays3", "false,true,true,true,true,true,false,true");

        // Day flags for type-1 weeks: class 0 meets Monday, Wednesday and Friday, with the
        // shared-time flag off.
        editor.putString("classDays2-0", "false,true,false,true,false,true,false,false");
        editor.putString("classDays2-1", "false,false,true,false,true,false,false,false");
        editor.putString("classDays2-2", "false,false,false,true,false,false,false,false");
        editor.putString("classDays2-3", "false,true,true,true,true,true,false,false");

        // times are minutes after midnight
        editor.putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480");
        editor.putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,540");
        editor.putString("classStartTime2", "-1,-1,-1,-1,-1,-1,-1,600");
        editor.putString("classStartTime3", "-1,-1,-1,-1,-1,-1,-1,660");

        editor.putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,535");
        editor.putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,595");
        editor.putString("classEndTime2", "-1,-1,-1,-1,-1,-1,-1,655");
        editor.putString("classEndTime3", "-1,-1,-1,-1,-1,-1,-1,715");

        // Per-day times for type-1 weeks: class 0 runs from 480 to 535 on Monday (index 1), which
        // is 8:00 to 8:55.
        editor.putString("classStartTime2-0", "-1,480,0,540,-1,600,-1,-1");
        editor.putString("classStartTime2-1", "-1,-1,480,0,540,-1,-1,-1");
        editor.putString("classStartTime2-2", "-1,-1,-1,600,-1,-1,-1,-1");
        editor.putString("classStartTime2-3", "-1,600,650,400,440,700,-1,-1");

        editor.putString("classEndTime2-0", "-1,535,0,595,-1,655,-1,-1");
        editor.putString("classEndTime2-1", "-1,-1,535,-1,595,-1,-1,-1");
        editor.putString("classEndTime2-2", "-1,-1,-1,700,-1,-1,-1,-1");
        editor.putString("classEndTime2-3", "-1,700,750,450,500,800,-1,-1");

        editor.commit();
    }

    /**
     * Rebuilds the holiday tables from the "holidays" preference.
     */
    public void loadHolidays() {
        // Both tables persist between refreshes, so they are cleared first; a removed holiday
        // would otherwise stay marked.
        for (int i = 0; i < dayEntryCount; i++) {
            isHolidayDay[i] = false;
            holidayDesc[i] = "";
        }
        // pairs of description and day index after a leading blank entry
        String[] itemsHR = sharedPref.getString("holidays", " , ").split(",");
        // Pairs start at index 1, description first and then day index. Example: " ,Break,5, "
        // gives one holiday on day 5, and the default " , " gives none. A negative day index is
        // skipped.
        int countNoteMax = (itemsHR.length - 2) / 2;
        for (int i = 0; i < countNoteMax; i++) {

            // The day index must parse as a plain integer and be below dayEntryCount, since it
            // indexes both tables.
            int dayInt = Integer.parseInt(itemsHR[(i * 2) + 2]);
            if (dayInt >= 0) {
                holidayDesc[dayInt] = itemsHR[(i * 2) + 1].replace("*!", ",");
                isHolidayDay[dayInt] = true;
            }
        }
    }

    /**
     * Rows follow display position while noteTexts is keyed by class ID, hence the classIds
     * lookup.
     */
    public void refreshNoteViews() {
        for (int i = 0; i < classCount; i++) {
            for (int j = 0; j < 7; j++) {
                noteTextViews[i][j].setText(noteTexts[GlobalVar.classIds[i]][j].replace("*!", ",").replace("#!", "\n"));
            }
        }
    }

    /**
     * Reattaches the views built in onCreate so that only enabled days and visible classes appear.
     * Each group is emptied first because adding a view that still has a parent throws
     * IllegalStateException.
     */
    public void rebuildLayoutContainers() {

        dayHeaderContainer.removeAllViews();
        for (int k = 0; k < 7; k++) {
            if (GlobalVar.dayFlags[k]) {
                dayHeaderContainer.addView(linearLayoutDay[k]);
            }
        }

        linearLayoutTempContainerMain.removeAllViews();

        // Class-name rows are added by display position, skipping hidden classes.
        for (int j = 0; j < classCount; j++) {
            if (GlobalVar.cachedItems.get(GlobalVar.classIds[j]).visible) {
                linearLayoutTempContainerMain.addView(customTableRowAddClasses[j]);
            }
        }

        linearLayoutTempContainerMain2.removeAllViews();

        // Every row's cells are rebuilt, hidden rows included, so a row is ready when its class
        // becomes visible; only visible rows join the container.
        for (int i = 0; i < classCount; i++) {
            customTableRowCustViewCT[i].removeAllViews();
            for (int j = 0; j < 7; j++) {
                if (GlobalVar.dayFlags[j]) {
                    customTableRowCustViewCT[i].addView(cells[i][j]);
                }
            }
            if (GlobalVar.cachedItems.get(GlobalVar.classIds[i]).visible) {
                linearLayoutTempContainerMain2.addView(customTableRowCustViewCT[i]);
            }
        }
    }

    /**
     * Counts visible classes by ID and reads the enabled days into GlobalVar.dayFlags, counting
     * them as it goes.
     */
    public void countActiveClassesAndDays() {
        activeClassCount = 0;
        activeDayCount = 0;

        for (int i = 0; i < classCount; i++) {
            if (GlobalVar.cachedItems.get(i).visible) {
                activeClassCount++;
            }
        }

        // Seven flags from Sunday to Saturday followed by a trailing comma; the default enables
        // Monday to Friday.
        String dayFlagsInitialString = sharedPref.getString("dayStatus", "false,true,true,true,true,true,false,");
        String[] dayFlagsArray = dayFlagsInitialString.split(",");

        for (int i = 0; i < 7; i++) {
            if (dayFlagsArray[i].equals("true")) {
                GlobalVar.dayFlags[i] = true;
                activeDayCount++;
            } else {
                GlobalVar.dayFlags[i] = false;
            }
        }
    }

    /**
     * Pulls the notes of later class days one step earlier for one class, starting at dayID, which
     * the note menu offers only when that day is empty. Example: if day 10 is empty, the class
     * meets on days 12 and 14 after it, and notes end at 14, day 10 takes day 12's notes, day 12
     * takes day 14's, and day 14 is cleared.
     */
    public void shiftNotesBackward(int dayID, int classID) {
        SchedulePlanner sp = new SchedulePlanner();
        int lastNoteDay = dayID;
        // Scans to the end of the day table for the last day holding any of the three note kinds
        // for this class. lastNoteDay stays at dayID when no later note exists, and then the
        // collecting loop below does not run.
        for (int i = dayID + 1; i < dayEntryCount; i++) {

            String storedValueStandard = sp.getStoredValue(ClassCalendar.this, i, classID, "standard");
            String storedValueLesson = sp.getStoredValue(ClassCalendar.this, i, classID, "lesson");
            String storedValueHW = sp.getStoredValue(ClassCalendar.this, i, classID, "hw");

            if (!storedValueStandard.equals("") | !storedValueLesson.equals("") | !storedValueHW.equals("")) {
                lastNoteDay = i;
            }
        }
        // Logs the last day found, for debugging.
        Log.e("CP2", "lastNoteInt: " + lastNoteDay);
        String[] lessonNotes = new String[dayEntryCount];
        String[] standardNotes = new String[dayEntryCount];
        String[] hwNotes = new String[dayEntryCount];
        int[] noteDaysId = new int[dayEntryCount];
        // Slot 0 is the target day itself and collected class days fill slots from 1, counted by
        // noteDayCount. Only slots 1 and up of the note arrays are read below, so slot 0 of them
        // stays unset.
        noteDaysId[0] = dayID;

        // calcNote tracks the date of day index i: it is set to the fixed base date in the code
        // and moved dayID + 1 days, so it matches the first day the loop examines.
        Calendar calcNote = Calendar.getInstance();
        calcNote.set(2017, 11, 31);
        calcNote.add(Calendar.DATE, dayID + 1);
        int noteDayCount = 1;
        // The loop stops at lastNoteDay, since no notes lie after it that could move.
        for (int i = dayID + 1; i < lastNoteDay + 1; i++) {

            if (!isHolidayDay[i]) {

                // 0 is Sunday and 6 is Saturday, the same order as classDays, alternateClassDays and
                // weekDays.
                int schedulingId = calcNote.get(Calendar.DAY_OF_WEEK) - 1;

                String storedValueStandard = sp.getStoredValue(ClassCalendar.this, i, classID, "standard");
                String storedValueLesson = sp.getStoredValue(ClassCalendar.this, i, classID, "lesson");
                String storedValueHW = sp.getStoredValue(ClassCalendar.this, i, classID, "hw");

                // Without two-week mode every week follows classDays. A day that already holds
                // any note is collected even when the class is not scheduled on it, so no note is
                // skipped over.
                if (!GlobalVar.useTwoWeeks) {
                    if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                        standardNotes[noteDayCount] = storedValueStandard;
                        lessonNotes[noteDayCount] = storedValueLesson;
                        hwNotes[noteDayCount] = storedValueHW;
                        noteDaysId[noteDayCount] = i;
                        noteDayCount++;
                    }
                } else {

                    // In two-week mode the week that the date falls in decides: type 0 uses
                    // classDays and any other type uses alternateClassDays.
                    int weekNumScheduler = sp.getWeekIndex(calcNote);
                    if (GlobalVar.weekTypes[weekNumScheduler] == 0) {

                        if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                            standardNotes[noteDayCount] = storedValueStandard;
                            lessonNotes[noteDayCount] = storedValueLesson;
                            hwNotes[noteDayCount] = storedValueHW;
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                        }
                    } else {
                        if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).alternateClassDays[schedulingId]) {
                            standardNotes[noteDayCount] = storedValueStandard;
                            lessonNotes[noteDayCount] = storedValueLesson;
                            hwNotes[noteDayCount] = storedValueHW;
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                        }
                    }
                }

            }
            // The date advances on every pass, holidays included, so weekday and week index stay
            // aligned with i.
            calcNote.add(Calendar.DATE, 1);
        }
        Log.e("CP2", "noteCount: " + noteDayCount);

        // each class day takes the notes of the next class day
        for (int i = 0; i < noteDayCount - 1; i++) {
            // saveEntry writes through the shared editor; the commit comes after the loop and the
            // clearing below.
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, standardNotes[i + 1], "standard", editor);
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, lessonNotes[i + 1], "lesson", editor);
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, hwNotes[i + 1], "hw", editor);
        }
        // The last collected day has handed its notes to the slot before it, so it is cleared
        // here. When no later class day exists, noteDayCount is 1 and this clears dayID itself.
        sp.saveEntry(ClassCalendar.this, noteDaysId[noteDayCount - 1], classID, "", "standard", editor);
        sp.saveEntry(ClassCalendar.this, noteDaysId[noteDayCount - 1], classID, "", "lesson", editor);
        sp.saveEntry(ClassCalendar.this, noteDaysId[noteDayCount - 1], classID, "", "hw", editor);
        // Committed before loadNoteTexts so that the reload reads the shifted notes; refreshUI
        // then redraws everything.
        editor.commit();
        loadNoteTexts();
        refreshUI();
    }

    /**
     * Pushes the notes of dayID and of every later class day up to the last note one class day
     * later, for one class; the last notes land on the first free class day after them, and dayID
     * is left empty. Example: day 10 holds A, day 12 holds B and is the last note, and 14 is the
     * next class day: 14 gets B, 12 gets A, and 10 is cleared.
     */
    public void shiftNotesForward(int dayID, int classID) {

        SchedulePlanner sp = new SchedulePlanner();
        int lastNoteDay = dayID;
        // Finds the last day after dayID that holds any note kind for this class.
        for (int i = dayID + 1; i < dayEntryCount; i++) {

            String storedValueStandard = sp.getStoredValue(ClassCalendar.this, i, classID, "standard");
            String storedValueLesson = sp.getStoredValue(ClassCalendar.this, i, classID, "lesson");
            String storedValueHW = sp.getStoredValue(ClassCalendar.this, i, classID, "hw");

            if (!storedValueStandard.equals("") | !storedValueLesson.equals("") | !storedValueHW.equals("")) {
                lastNoteDay = i;
            }
        }
        String[] lessonNotes = new String[dayEntryCount];
        String[] standardNotes = new String[dayEntryCount];
        String[] hwNotes = new String[dayEntryCount];
        int[] noteDaysId = new int[dayEntryCount];
        // Slot 0 is dayID with its own notes, since they move forward as well.
        noteDaysId[0] = dayID;
        standardNotes[0] = sp.getStoredValue(ClassCalendar.this, dayID, classID, "standard");
        lessonNotes[0] = sp.getStoredValue(ClassCalendar.this, dayID, classID, "lesson");
        hwNotes[0] = sp.getStoredValue(ClassCalendar.this, dayID, classID, "hw");

        Calendar calcNote = Calendar.getInstance();

        calcNote.set(2017, 11, 31);
        calcNote.add(Calendar.DATE, dayID + 1);
        int noteDayCount = 1;
        // Collection follows the same rules as shiftNotesBackward: any later day with notes, or a
        // non-holiday day on which the class is scheduled.
        for (int i = dayID + 1; i < lastNoteDay + 1; i++) {

            if (!isHolidayDay[i]) {

                int schedulingId = calcNote.get(Calendar.DAY_OF_WEEK) - 1;

                String storedValueStandard = sp.getStoredValue(ClassCalendar.this, i, classID, "standard");
                String storedValueLesson = sp.getStoredValue(ClassCalendar.this, i, classID, "lesson");
                String storedValueHW = sp.getStoredValue(ClassCalendar.this, i, classID, "hw");

                if (!GlobalVar.useTwoWeeks) {
                    if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                        standardNotes[noteDayCount] = storedValueStandard;
                        lessonNotes[noteDayCount] = storedValueLesson;
                        hwNotes[noteDayCount] = storedValueHW;
                        noteDaysId[noteDayCount] = i;
                        noteDayCount++;
                    }
                } else {

                    int weekNumScheduler = sp.getWeekIndex(calcNote);
                    if (GlobalVar.weekTypes[weekNumScheduler] == 0) {
                        if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                            standardNotes[noteDayCount] = storedValueStandard;
                            lessonNotes[noteDayCount] = storedValueLesson;
                            hwNotes[noteDayCount] = storedValueHW;
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                        }
                    } else {
                        if ((!storedValueStandard.equals("")) | (!storedValueLesson.equals("")) | (!storedValueHW.equals("")) | GlobalVar.cachedItems.get(classID).alternateClassDays[schedulingId]) {
                            standardNotes[noteDayCount] = storedValueStandard;
                            lessonNotes[noteDayCount] = storedValueLesson;
                            hwNotes[noteDayCount] = storedValueHW;
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                        }
                    }
                }

            }
            calcNote.add(Calendar.DATE, 1);
        }

        // find the first free class day after the last note
        boolean freeDayIdentified = false;

        // calcNote is reset to the day after lastNoteDay for the free-day search.
        calcNote.set(2017, 11, 31);
        calcNote.add(Calendar.DATE, lastNoteDay + 1);

        // The first non-holiday scheduled day after lastNoteDay gets one more slot with empty
        // notes; freeDayIdentified stops further matches, but the loop still runs to the table
        // end.
        for (int i = lastNoteDay + 1; i < dayEntryCount; i++) {
            int schedulingId = calcNote.get(Calendar.DAY_OF_WEEK) - 1;

            if (!freeDayIdentified) {
                if (!GlobalVar.useTwoWeeks) {
                    if (!isHolidayDay[i] && GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                        standardNotes[noteDayCount] = "";
                        lessonNotes[noteDayCount] = "";
                        hwNotes[noteDayCount] = "";
                        noteDaysId[noteDayCount] = i;
                        noteDayCount++;
                        Log.e("CC2", "last free day: " + i);
                        freeDayIdentified = true;
                    }
                } else {

                    int weekNumScheduler = sp.getWeekIndex(calcNote);
                    if (GlobalVar.weekTypes[weekNumScheduler] == 0) {
                        if (!isHolidayDay[i] && GlobalVar.cachedItems.get(classID).classDays[schedulingId]) {
                            standardNotes[noteDayCount] = "";
                            lessonNotes[noteDayCount] = "";
                            hwNotes[noteDayCount] = "";
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                            freeDayIdentified = true;
                        }
                    } else {
                        if (!isHolidayDay[i] && GlobalVar.cachedItems.get(classID).alternateClassDays[schedulingId]) {
                            standardNotes[noteDayCount] = "";
                            lessonNotes[noteDayCount] = "";
                            hwNotes[noteDayCount] = "";
                            noteDaysId[noteDayCount] = i;
                            noteDayCount++;
                            freeDayIdentified = true;
                        }
                    }
                }

            }
            calcNote.add(Calendar.DATE, 1);
        }
        // dayID is cleared first; the loop below starts at slot 1, so it stays empty.
        sp.saveEntry(ClassCalendar.this, noteDaysId[0], classID, "", "standard", editor);
        sp.saveEntry(ClassCalendar.this, noteDaysId[0], classID, "", "lesson", editor);
        sp.saveEntry(ClassCalendar.this, noteDaysId[0], classID, "", "hw", editor);

        // Each slot takes the notes of the slot before it, so the new free day receives the last
        // collected notes.
        for (int i = 1; i < noteDayCount; i++) {
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, standardNotes[i - 1], "standard", editor);
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, lessonNotes[i - 1], "lesson", editor);
            sp.saveEntry(ClassCalendar.this, noteDaysId[i], classID, hwNotes[i - 1], "hw", editor);
        }

        // Committed before the reload and redraw so both see the moved notes.
        editor.commit();
        loadNoteTexts();
        refreshUI();
    }

    /**
     * Moves the class at display position classPriorityId below the next visible class. Example:
     * with positions 2 and 4 visible and 3 hidden, 2 and 4 swap while 3 stays put. With no later
     * visible class, checkID stays at the start and the swap changes nothing.
     */
    public void swapClassWithNext(int classPriorityId) {
        int checkID = classPriorityId;
        boolean classFoundBool = false;
        for (int i = classPriorityId + 1; i < 20; i++) {
            if (!classFoundBool && GlobalVar.cachedItems.get(GlobalVar.classIds[i]).visible) {
                classFoundBool = true;
                checkID = i;
            }
        }
        int switchInt = GlobalVar.classIds[classPriorityId];
        GlobalVar.classIds[classPriorityId] = GlobalVar.classIds[checkID];
        GlobalVar.classIds[checkID] = switchInt;

        // Saved in the " ,id0,...,id19, " form loadClassSettings reads, and committed before
        // refreshUI because it reloads classIds from this preference.
        String classSortVarString = " ,";
        for (int i = 0; i < 20; i++) {
            classSortVarString += GlobalVar.classIds[i] + ",";
        }
        editor.putString("classSortInt", classSortVarString + " ");
        editor.commit();
        refreshUI();
    }

    /**
     * Moves the class above the nearest visible class before it; scanning downward and keeping the
     * first match finds the nearest one.
     */
    public void swapClassWithPrevious(int classPriorityId) {
        int checkID = classPriorityId;
        boolean classFoundBool = false;
        for (int i = classPriorityId - 1; i >= 0; i--) {
            if (!classFoundBool && GlobalVar.cachedItems.get(GlobalVar.classIds[i]).visible) {
                classFoundBool = true;
                checkID = i;
            }
        }
        int switchInt = GlobalVar.classIds[classPriorityId];
        GlobalVar.classIds[classPriorityId] = GlobalVar.classIds[checkID];
        GlobalVar.classIds[checkID] = switchInt;

        String classSortVarString = " ,";
        for (int i = 0; i < 20; i++) {
            classSortVarString += GlobalVar.classIds[i] + ",";
        }
        editor.putString("classSortInt", classSortVarString + " ");
        editor.commit();
        refreshUI();
    }

    // moves notes stored under the old "w" keys into the lesson notes
    public void migrateWeeklyNotes() {
        // Folds notes stored under the "w" keys into the same day's lesson notes and removes those
        // keys. Per class, a non-empty week note is appended after "#!" with "|" turned into "#!",
        // so lesson "Read" and week "A|B" become "Read#!A#!B".
        for (int i = 0; i < dayEntryCount; i++) {
            if (sharedPref.contains("w" + i)) {
                String weekNotes = sharedPref.getString("w" + i, "new");
                if (!weekNotes.equals("new")) {
                    String[] weekArr = weekNotes.split(",");
                    // Lesson notes are rewritten only when at least one class has a week note.
                    boolean hasNotes = false;
                    for (int j = 0; j < 20; j++) {
                        if (!weekArr[j + 1].equals("")) {
                            hasNotes = true;
                        }
                    }
                    if (hasNotes) {
                        String[] lessonNotes = new String[20];
                        // When no lesson string exists for the day, a list of 20 blanks is used.
                        String[] lessonArr = sharedPref.getString("d" + i, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                        for (int j = 0; j < 20; j++) {
                            lessonNotes[j] = lessonArr[j + 1];
                        }
                        String lessonString = " ,";
                        for (int j = 0; j < 20; j++) {
                            if (!weekArr[j + 1].equals("")) {
                                lessonNotes[j] = lessonNotes[j] + "#!" + weekArr[j + 1].replace("|", "#!");
                            }
                            lessonString = lessonString + lessonNotes[j] + ",";
                        }
                        editor.putString("d" + i, lessonString + " ");
                    }
                }
                // The "w" key is removed even when it held nothing, so the migration never finds
                // it again.
                editor.remove("w" + i);
            }
        }
        // One commit writes all the lesson updates and removals together.
        editor.commit();
    }

    /**
     * Asks which note kinds to include and, when classes do not all share one time, which layout
     * to use; the next button saves the choices and starts the export.
     */
    public void showReportDialog() {

        boolean includeStandardPref = sharedPref.getBoolean("reportIncludeStandard", true);
        boolean includeLesson = sharedPref.getBoolean("reportIncludeLessonNotes", true);
        boolean includeHW = sharedPref.getBoolean("reportIncludeHomework", true);

        // sameTime stays true only if every visible class has the slot-7 flag set for the shown
        // week's type: classDays's companion sameTimes, or sameTimes2 in a type-1 week.
        boolean sameTime = true;
        for (int i = 0; i < 20; i++) {
            if (GlobalVar.cachedItems.get(i).visible) {
                // Type-0 weeks and single-week mode test sameTimes; type-1 weeks test sameTimes2.
                // The single "|" evaluates both sides.
                if ((!GlobalVar.useTwoWeeks) | (GlobalVar.weekTypes[currentWeek] == 0)) {
                    if (!GlobalVar.cachedItems.get(i).sameTimes) {
                        sameTime = false;
                    }
                } else {
                    if (!GlobalVar.cachedItems.get(i).sameTimes2) {
                        sameTime = false;
                    }
                }
            }
        }

        // The previous PDF is deleted before the dialog opens.
        File file = new File(getExternalFilesDir(null) + "/PDF/Weekly_Summary.pdf");
        if (file.exists()) {
            file.delete();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayoutVert = new LinearLayout(this);
        linearLayoutVert.setOrientation(LinearLayout.VERTICAL);
        linearLayoutVert.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        final LinearLayout[] layoutInner = new LinearLayout[6];
        final TextView[] textViewOpt = new TextView[6];
        final CheckBox[] checkBoxOpt = new CheckBox[6];

        // Three check rows are built, for standard, lesson and homework, in that order.
        for (int i = 0; i < 3; i++) {

            layoutInner[i] = new LinearLayout(this);
            layoutInner[i].setOrientation(LinearLayout.HORIZONTAL);
            layoutInner[i].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

            textViewOpt[i] = new TextView(this);
            textViewOpt[i].setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            textViewOpt[i].setTextSize(17);

            checkBoxOpt[i] = new CheckBox(this);

            layoutInner[i].addView(checkBoxOpt[i]);
            layoutInner[i].addView(textViewOpt[i]);

            linearLayoutVert.addView(layoutInner[i]);
        }
        textViewOpt[0].setText(getString(R.string.txt_standard));
        textViewOpt[1].setText(getString(R.string.txt_lesson_plan));
        textViewOpt[2].setText(getString(R.string.title_activity_hw));

        // The boxes start from the stored choices, so the last export's selection is offered
        // again.
        if (includeStandardPref) {
            checkBoxOpt[0].setChecked(true);
        } else {
            checkBoxOpt[0].setChecked(false);
        }

        if (includeLesson) {
            checkBoxOpt[1].setChecked(true);
        } else {
            checkBoxOpt[1].setChecked(false);
        }

        if (includeHW) {
            checkBoxOpt[2].setChecked(true);
        } else {
            checkBoxOpt[2].setChecked(false);
        }

        final SwitchCompat sameTimeBox;
        TextView textViewSummaryBoxText;

        LinearLayout linearLayoutSameTime;

        linearLayoutSameTime = new LinearLayout(this);
        linearLayoutSameTime.setOrientation(LinearLayout.HORIZONTAL);
        sameTimeBox = new SwitchCompat(this);
        textViewSummaryBoxText = new TextView(this);
        textViewSummaryBoxText.setText(getString(R.string.all_days_same));
        textViewSummaryBoxText.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        textViewSummaryBoxText.setTextSize(16);
        textViewSummaryBoxText.setPadding(2 * paddingPx, paddingPx, paddingPx, paddingPx);

        linearLayoutSameTime.addView(sameTimeBox);
        linearLayoutSameTime.addView(textViewSummaryBoxText);

        // The layout switch is added only when at least one visible class lacks a shared time;
        // when it is not added it stays unchecked, which selects the grid layout.
        if (!sameTime) {
            linearLayoutVert.addView(linearLayoutSameTime);
        }

        scrollView.addView(linearLayoutVert);
        builder.setTitle(getString(R.string.export_title));
        builder.setView(scrollView);
        builder.setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
                // Saved before export because both report builders read these same keys.
                editor.putBoolean("reportIncludeStandard", checkBoxOpt[0].isChecked());
                editor.putBoolean("reportIncludeLessonNotes", checkBoxOpt[1].isChecked());
                editor.putBoolean("reportIncludeHomework", checkBoxOpt[2].isChecked());
                editor.commit();
                // An unchecked switch passes true and selects the class-by-day grid; a checked
                // switch selects the day-column layout.
                exportWeeklySummary(!sameTimeBox.isChecked());
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
            }
        });

        builder.show();
    }

    /**
     * Sizes columns and rows. Base sizes are 80 dp for names and 100 dp for days and rows, times
     * layoutFactor; days stretch on wide screens and rows stretch to fill the height, capped at
     * 150 dp. On a phone at density 2 the base is 176 px for names and 220 px for days and rows.
     */
    public void applyLayoutSizes() {
        int classNameColumnWidthPx = (int) (80 * density * layoutFactor + 0.5);
        int dayColumnWidthPx = (int) (density * 100 * layoutFactor + 0.5);
        int rowHeightPx = (int) (100 * density * layoutFactor + 0.5);
        int rowHeightPxMax = (int) (150 * density);

        int fittedDayWidthPx;
        if (screenWidthDp > 500) {
            // Above 500 dp, the width right of the name column is shared by the enabled days and
            // used when larger than the base: 1600 px with 5 days gives (1600 - 176) / 5 = 284 px.
            fittedDayWidthPx = (screenWidthPx - classNameColumnWidthPx) / activeDayCount;
        } else {
            fittedDayWidthPx = dayColumnWidthPx;
        }

        if (fittedDayWidthPx >= dayColumnWidthPx) {
            dayColumnWidthPx = fittedDayWidthPx;
        }

        // The height left after 210 dp of bars is shared by visible classes: 1800 px at density 2
        // with 5 classes gives (1800 - 420) / 5 = 276 px, which beats the 220 px base.
        int currentItemRowHeightPx = (int) (screenHeightPx - density * 210 + 0.5f) / activeClassCount;
        if (currentItemRowHeightPx >= rowHeightPx) {
            rowHeightPx = currentItemRowHeightPx;
        }
        // row height is capped at the maximum
        if (rowHeightPx <= rowHeightPxMax) {
            // rowHeightPxMax ends up as the smaller of the row height and 150 dp and is the height
            // actually applied; 276 px stays below the 300 px cap.
            rowHeightPxMax = rowHeightPx;
        }

        linearLayoutTempMain.setLayoutParams(new LinearLayout.LayoutParams(classNameColumnWidthPx, LinearLayout.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < 7; i++) {
            linearLayoutDay[i].setLayoutParams(new LinearLayout.LayoutParams(dayColumnWidthPx, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        for (int i = 0; i < classCount; i++) {
            ViewGroup.LayoutParams params = classNames[i].getLayoutParams();
            // The name button is 14 padding units shorter than the row, leaving room for the icon
            // strip and the time line.
            params.height = rowHeightPxMax - paddingPx * 14;
            classNames[i].setLayoutParams(params);
            customTableRowAddClasses[i].setLayoutParams(new LinearLayout.LayoutParams(classNameColumnWidthPx, rowHeightPxMax));
        }

        // Note text is 45 dp narrower than the column, leaving space for the menu icon beside it
        // in the inner cell.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(dayColumnWidthPx - (int) (density * 45), LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < classCount; i++) {
            for (int j = 0; j < 7; j++) {
                cells[i][j].setLayoutParams(new LinearLayout.LayoutParams(dayColumnWidthPx, rowHeightPxMax));
                noteTextViews[i][j].setLayoutParams(params3);
            }
        }
    }

    /**
     * Offers move up and move down for the class at position classPriorityId, counting only
     * visible classes.
     */
    public void showClassReorderMenu(View view, int classPriorityId) {

        // Visible class IDs collected in display order.
        int[] tempArr = new int[20];
        int tempIndex = 0;
        for (int i = 0; i < 20; i++) {
            if (GlobalVar.cachedItems.get(GlobalVar.classIds[i]).visible) {
                tempArr[tempIndex++] = GlobalVar.classIds[i];
            }
        }
        PopupMenu popup = new PopupMenu(this, view);

        // Move up appears unless this class is the first visible one, and move down unless it is
        // the last.
        if (!(GlobalVar.classIds[classPriorityId] == tempArr[0])) {
            popup.getMenu().add(0, 0, 0, getString(R.string.move_up));
        }
        if (!(GlobalVar.classIds[classPriorityId] == tempArr[tempIndex - 1])) {
            popup.getMenu().add(0, 1, 0, getString(R.string.move_down));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    swapClassWithPrevious(classPriorityId);
                }
                if (item.getItemId() == 1) {
                    swapClassWithNext(classPriorityId);
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds the cell menu from what is stored for this class and day at the moment the menu
     * opens.
     */
    public void showNoteMenu(View view, int classIdX, int dayID) {
        SchedulePlanner sp = new SchedulePlanner();
        String storedValueStandard = sp.getStoredValue(ClassCalendar.this, dayID, classIdX, "standard");
        String storedValueLesson = sp.getStoredValue(ClassCalendar.this, dayID, classIdX, "lesson");
        String storedValueHW = sp.getStoredValue(ClassCalendar.this, dayID, classIdX, "hw");

        PopupMenu popup = new PopupMenu(this, view);

        // Move forward is always offered; move back only for an empty cell, since
        // shiftNotesBackward fills this day from later days.
        popup.getMenu().add(0, 0, 0, getString(R.string.move_notes_forward));
        if (storedValueStandard.equals("") & storedValueLesson.equals("") & storedValueHW.equals("")) {
            popup.getMenu().add(0, 1, 0, getString(R.string.move_notes_back));
        }
        // Copy and clear only make sense when the cell holds at least one note kind.
        if (!storedValueStandard.equals("") | !storedValueLesson.equals("") | !storedValueHW.equals("")) {
            popup.getMenu().add(0, 2, 0, getString(R.string.copy));
        }

        if (!copiedNoteStd.equals("") | !copiedNoteLesson.equals("") | !copiedNoteHW.equals("")) {
            popup.getMenu().add(0, 3, 0, getString(R.string.paste));
        }

        if (!storedValueStandard.equals("") | !storedValueLesson.equals("") | !storedValueHW.equals("")) {
            popup.getMenu().add(0, 4, 0, getString(R.string.clear_all));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    shiftNotesForward(dayID, classIdX);
                }
                if (item.getItemId() == 1) {
                    shiftNotesBackward(dayID, classIdX);
                }

                if (item.getItemId() == 2) {
                    // Copy keeps the values read when the menu was built.
                    copiedNoteStd = storedValueStandard;
                    copiedNoteLesson = storedValueLesson;
                    copiedNoteHW = storedValueHW;
                }

                if (item.getItemId() == 3) {
                    // Paste writes all three kinds, so an empty copied kind also clears that kind
                    // here.
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, copiedNoteStd, "standard", editor);
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, copiedNoteLesson, "lesson", editor);
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, copiedNoteHW, "hw", editor);

                    editor.commit();
                    loadNoteTexts();
                    refreshUI();
                }

                if (item.getItemId() == 4) {
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, "", "standard", editor);
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, "", "lesson", editor);
                    sp.saveEntry(ClassCalendar.this, dayID, classIdX, "", "hw", editor);
                    editor.commit();
                    loadNoteTexts();
                    refreshUI();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Month title from Monday's and Friday's months and Tuesday's year; two different months are
     * joined with a slash.
     */
    public void updateMonthLabel() {
        int month_one = weekDays[1].get(Calendar.MONTH);
        int month_two = weekDays[5].get(Calendar.MONTH);
        int yearCal = weekDays[2].get(Calendar.YEAR);

        // monthNames is refreshed on each call from the default locale, so it follows locale
        // changes.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String months[] = dfs.getShortMonths();
        for (int i = 0; i < monthNames.length; i++) {
            monthNames[i] = months[i];
        }
        if (month_one == month_two) {
            monthLabel.setText(monthNames[month_one] + " " + yearCal);
        } else {
            monthLabel.setText(monthNames[month_one] + "/" + monthNames[month_two] + " " + yearCal);
        }
    }

    /**
     * Creates the four folders under the app's external files directory that backups, cloud copies
     * and PDFs are written to.
     */
    public void ensureBackupDirectories() {
        File dirBackup = new File(getExternalFilesDir(null) + "/UserBackup");
        File dirAuto = new File(getExternalFilesDir(null) + "/AutoBackup");
        File dirCloud = new File(getExternalFilesDir(null) + "/CloudBackup");
        File dirPDF = new File(getExternalFilesDir(null) + "/PDF");

        if (!dirBackup.exists()) {
            dirBackup.mkdirs();
        }
        if (!dirAuto.exists()) {
            dirAuto.mkdirs();
        }
        if (!dirCloud.exists()) {
            dirCloud.mkdirs();
        }
        if (!dirPDF.exists()) {
            dirPDF.mkdirs();
        }
    }

    /**
     * The first argument is the title and the second the body; the dialog cannot be cancelled and
     * only the dismiss button closes it.
     */
    public void showMessageDialog(String message, String detailsMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message).setMessage(detailsMessage).setCancelable(false).setNegativeButton(getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows any view, such as the long-press note preview, in a dialog closed only by dismiss.
     */
    public void showViewDialog(String title, View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.dismiss),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Backup reminder whose positive button opens the backup settings screen.
     */
    public void showBackupPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String detailsMessage = getString(R.string.backup_reminder_details);
        builder.setTitle(getString(R.string.notice)).setMessage(detailsMessage).setCancelable(true).setPositiveButton(getString(R.string.open_help),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ClassCalendar.this, SettingsBackup.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the date picker at the first shown day and moves the grid to the week containing the
     * picked date.
     */
    public void showDatePicker() {
        pickerCalendar.setTimeInMillis(weekDays[0].getTimeInMillis());

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        datedialog = DatePickerFragment.newInstance(this, new DateSetListener() {
            // dateHandled lets only the first onDateSet call on this listener change the week.
            public boolean dateHandled = false;

            @Override
            public void onDateSet(int year, int month, int day) {
                if (!dateHandled) {
                    Calendar weekday = Calendar.getInstance();
                    // The picked day is set to 00:00:01.
                    weekday.set(year, month, day, 0, 0, 1);
                    int pickedDayOfWeek = weekday.get(Calendar.DAY_OF_WEEK);
                    // A picked Saturday first moves seven days forward; the six-day step back
                    // below then lands on the following Sunday, so that later week is shown.
                    if (pickedDayOfWeek == Calendar.SATURDAY) {
                        weekday.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    // weekday is the same object, so the step back below changes weekDays[0]; any
                    // other day moves back to the Sunday of its own week, a Wednesday (4) by three
                    // days.
                    weekDays[0] = weekday;

                    // move back to the start of the week
                    weekday.add(Calendar.DATE, -pickedDayOfWeek + 1);
                    int dayOfMonth0 = weekDays[0].get(Calendar.DATE);
                    textViewDayOfMonths[0].setText("" + dayOfMonth0);
                    for (int i = 1; i < 7; i++) {
                        // Each later day is copied from the previous one and moved one day,
                        // keeping the week consecutive.
                        weekDays[i].setTimeInMillis(weekDays[i - 1].getTimeInMillis());
                        weekDays[i].add(Calendar.DATE, 1);
                        int dayOfMonth = weekDays[i].get(Calendar.DATE);
                        textViewDayOfMonths[i].setText("" + dayOfMonth);
                    }
                    if (GlobalVar.useTwoWeeks) {
                        SchedulePlanner sp = new SchedulePlanner();
                        currentWeek = sp.getWeekIndex(weekDays[1]);
                        if (GlobalVar.weekTypes[currentWeek] == 0) {
                            textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                        } else {
                            textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                        }

                        Log.e("CP2", "WOY: " + currentWeek);
                    }
                    // Same reload order as the week arrows, with class times redrawn only in
                    // two-week mode.
                    highlightToday();
                    loadNoteTexts();
                    refreshNoteViews();
                    applyCellColors();
                    updateMonthLabel();

                    if (GlobalVar.useTwoWeeks) {
                        updateClassTimes();
                    }
                    dateHandled = true;
                }
            }
        }, pickerCalendar);

        datedialog.show(ft, "DateDialogFragmentMainView");
    }

    /**
     * Adds a full-screen overlay of numbered tips on top of the content, and tapping it hides it.
     * helpOverlayShown keeps the menu from adding a second overlay while one is shown.
     */
    public void showHelpOverlay() {
        helpOverlayShown = true;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayoutTemp = new LinearLayout(this);
        linearLayoutTemp.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTemp.setBackgroundColor(getResources().getColor(R.color.helpOverlay));

        linearLayoutTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the overlay when tapped anywhere
                linearLayoutTemp.setVisibility(View.GONE);
                // Clearing the flag lets the menu add a new overlay next time.
                helpOverlayShown = false;
            }
        });

        int heightBoxInt = (int) (50 * density);
        int heightBoxInt2 = (int) (density * 40);
        int heightBoxInt3 = (int) (60 * density);
        int heightBoxInt4 = (int) (density * 40);
        int typeSetInt = 12;
        int boxWidthInt;
        int distanceLineLength;

        // The tip box width depends on orientation and device type, and the empty spacer takes the
        // rest of the width so tip 1 sits at the right edge; a 1080 px portrait phone at density 3
        // gives a 900 px box and a 180 px spacer.
        if (screenWidthPx < screenHeightPx) {//is portrait

            if (deviceType.equals("ltablet")) {
                boxWidthInt = (int) (density * 450);
                distanceLineLength = screenWidthPx - boxWidthInt;
                typeSetInt = 16;
            } else if (!deviceType.equals("mtablet")) {//phone
                boxWidthInt = (int) (density * 300);
                distanceLineLength = screenWidthPx - boxWidthInt;
            } else {
                boxWidthInt = (int) (density * 450);
                distanceLineLength = screenWidthPx - boxWidthInt;
                typeSetInt = 16;
            }
        } else if (deviceType.equals("ltablet")) {//is landscape
            boxWidthInt = (int) (density * 450);
            distanceLineLength = screenWidthPx - boxWidthInt;
            typeSetInt = 16;
        } else if (!deviceType.equals("mtablet")) {//phone
            boxWidthInt = (int) (density * 400);
            distanceLineLength = screenWidthPx - boxWidthInt;
        } else {
            boxWidthInt = (int) (density * 450);
            distanceLineLength = screenWidthPx - boxWidthInt;
            typeSetInt = 16;
        }

        LinearLayout linearLayoutTemp2 = new LinearLayout(this);
        linearLayoutTemp2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTemp2.setGravity(Gravity.TOP);
        TextView textViewLine1 = new TextView(this);
        textViewLine1.setText("\u2b06" + "\n" + "1. " + getString(R.string.help_one));
        textViewLine1.setTextSize(typeSetInt);
        textViewLine1.setTextColor(Color.WHITE);
        textViewLine1.setGravity(Gravity.CENTER);
        textViewLine1.setWidth(boxWidthInt);
        textViewLine1.setHeight(heightBoxInt);

        TextView textViewLine2 = new TextView(this);
        textViewLine2.setText("");
        textViewLine2.setTextSize(typeSetInt);
        textViewLine2.setTextColor(Color.WHITE);
        textViewLine2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textViewLine2.setWidth(distanceLineLength);
        textViewLine2.setHeight(heightBoxInt);

        linearLayoutTemp2.addView(textViewLine2);
        linearLayoutTemp2.addView(textViewLine1);

        LinearLayout linearLayoutTemp3 = new LinearLayout(this);
        linearLayoutTemp3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTemp3.setGravity(Gravity.CENTER);

        TextView textViewLine3 = new TextView(this);
        textViewLine3.setText("\u25CF" + "\n" + "4. " + getString(R.string.help_four));
        textViewLine3.setTextSize(typeSetInt);
        textViewLine3.setTextColor(Color.WHITE);
        textViewLine3.setGravity(Gravity.CENTER);
        // The two fourth tips share one row, each half the width less 1 px.
        textViewLine3.setWidth((screenWidthPx / 2) - 1);
        textViewLine3.setHeight(heightBoxInt2);

        TextView textViewLine4 = new TextView(this);
        textViewLine4.setText("\u25CF" + "\n" + "4. " + getString(R.string.help_four_ii));
        textViewLine4.setTextSize(typeSetInt);
        textViewLine4.setTextColor(Color.WHITE);
        textViewLine4.setGravity(Gravity.CENTER);
        textViewLine4.setWidth((screenWidthPx / 2) - 1);
        textViewLine4.setHeight(heightBoxInt2);

        linearLayoutTemp3.addView(textViewLine3);
        linearLayoutTemp3.addView(textViewLine4);

        LinearLayout linearLayoutTemp3b = new LinearLayout(this);
        linearLayoutTemp3b.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTemp3b.setGravity(Gravity.CENTER);

        TextView textViewLine5 = new TextView(this);
        textViewLine5.setText("\u25CF" + "\n" + "5. " + getString(R.string.help_five));
        textViewLine5.setTextSize(typeSetInt);
        textViewLine5.setTextColor(Color.WHITE);
        textViewLine5.setGravity(Gravity.CENTER);
        textViewLine5.setHeight(heightBoxInt3);

        linearLayoutTemp3b.addView(textViewLine5);

        LinearLayout linearLayoutTemp4 = new LinearLayout(this);
        linearLayoutTemp4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTemp4.setGravity(Gravity.TOP | Gravity.START);

        TextView textViewLine7 = new TextView(this);
        textViewLine7.setText("\u25CF" + "\n" + "2. " + getString(R.string.help_two) + "     ");
        textViewLine7.setTextSize(typeSetInt);
        textViewLine7.setTextColor(Color.WHITE);
        textViewLine7.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textViewLine7.setHeight(heightBoxInt4);

        TextView textViewLine8 = new TextView(this);
        textViewLine8.setText("\u25CF" + "\n" + "3. " + getString(R.string.help_three));
        textViewLine8.setTextSize(typeSetInt);
        textViewLine8.setTextColor(Color.WHITE);
        textViewLine8.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textViewLine8.setHeight(heightBoxInt4);

        linearLayoutTemp4.addView(textViewLine7);
        linearLayoutTemp4.addView(textViewLine8);

        int textSpacerInt = (int) (density * 10);

        LinearLayout linearLayoutTempInner = new LinearLayout(this);
        linearLayoutTempInner.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTempInner.setGravity(Gravity.CENTER);
        linearLayoutTempInner.setPadding(paddingPx * 2, paddingPx * 8, paddingPx * 2, paddingPx);

        TextView textViewTitle = new TextView(this);
        textViewTitle.setText(getString(R.string.help_overlay_title));
        textViewTitle.setTextSize(18);
        textViewTitle.setTextColor(Color.WHITE);
        textViewTitle.setGravity(Gravity.CENTER);
        textViewTitle.setPadding(paddingPx * 2, paddingPx * 2, paddingPx * 2, paddingPx * 2);
        linearLayoutTempInner.addView(textViewTitle);
        linearLayoutTempInner.addView(linearLayoutTemp2);
        linearLayoutTempInner.addView(linearLayoutTemp4);
        linearLayoutTempInner.addView(linearLayoutTemp3);
        linearLayoutTempInner.addView(linearLayoutTemp3b);

        LinearLayout linearLayoutSettingsMainOneInner = new LinearLayout(this);
        linearLayoutSettingsMainOneInner.setPadding(paddingPx * 2, textSpacerInt * 4, paddingPx * 2, paddingPx * 2);
        linearLayoutSettingsMainOneInner.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textViewLink = new TextView(this);
        textViewLink.setText(getString(R.string.tutorial_videos));
        textViewLink.setTextSize(24);
        textViewLink.setTextColor(Color.WHITE);
        textViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tutorial videos page in a browser.
                Intent intentMain = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/classplanner-tutorials"));
                startActivity(intentMain);
            }
        });
        linearLayoutSettingsMainOneInner.addView(textViewLink);

        LinearLayout linearLayoutSettingsFAQOne = new LinearLayout(this);
        linearLayoutSettingsFAQOne.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutSettingsFAQOne.setGravity(Gravity.CENTER);
        linearLayoutSettingsFAQOne.setPadding(textSpacerInt * 2, textSpacerInt, textSpacerInt * 2, textSpacerInt);

        TextView textViewTitleMT = new TextView(this);
        textViewTitleMT.setText(getString(R.string.help_overlay_title));
        textViewTitleMT.setTextSize(typeSetInt);
        textViewTitleMT.setTextColor(Color.WHITE);
        textViewTitleMT.setGravity(Gravity.START);
        textViewTitleMT.setPadding((int) (density * 10), 0, 0, 0);
        textViewTitleMT.setBackgroundResource(R.drawable.scaffold_next_day_arrow_white);
        linearLayoutSettingsFAQOne.addView(textViewTitleMT);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);

        linearLayoutTemp.addView(linearLayoutTempInner);
        linearLayoutTemp.addView(linearLayoutSettingsMainOneInner);

        // On screens wider than 800 dp the tips block gets a fifth of the width as side padding,
        // replacing the padding set above.
        if (screenWidthDp > 800) {
            linearLayoutTempInner.setPadding(screenWidthPx / 5, paddingPx * 14, screenWidthPx / 5, paddingPx);
        }

        // The overlay is added over the existing content; tapping hides it rather than removing
        // it, so each showing adds another layer.
        addContentView(linearLayoutTemp, layoutParams);
    }

    /**
     * Reads the settings needed before layout, measures the screen and builds every view and
     * listener once; the grid is filled later by refreshUI at the end of onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GlobalVar.setProUnlocked(isTrialActive);
        storeName = GlobalVar.getStore();

        // restore the displayed week after recreation
        if (savedInstanceState != null) {
            // Restored calendars make refreshUI keep this week, since it builds a new week only
            // while weekDays[0] is null.
            weekDays[0] = Calendar.getInstance();
            weekDays[1] = Calendar.getInstance();
            weekDays[2] = Calendar.getInstance();
            weekDays[3] = Calendar.getInstance();
            weekDays[4] = Calendar.getInstance();
            weekDays[5] = Calendar.getInstance();
            weekDays[6] = Calendar.getInstance();

            weekDays[0].setTimeInMillis(savedInstanceState.getLong("cal0"));
            weekDays[1].setTimeInMillis(savedInstanceState.getLong("cal1"));
            weekDays[2].setTimeInMillis(savedInstanceState.getLong("cal2"));
            weekDays[3].setTimeInMillis(savedInstanceState.getLong("cal3"));
            weekDays[4].setTimeInMillis(savedInstanceState.getLong("cal4"));
            weekDays[5].setTimeInMillis(savedInstanceState.getLong("cal5"));
            weekDays[6].setTimeInMillis(savedInstanceState.getLong("cal6"));
        }

        typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        sharedPref = getSharedPreferences("UserDB", sharedPref_mode);
        editor = sharedPref.edit();

        // Loaded here so the hourly throttle in onPause holds across restarts.
        autoBackupMS = sharedPref.getLong("lastBackupTimeMS", 0L);

        showStdPref = sharedPref.getBoolean("showStandard", true);
        showLessonPref = sharedPref.getBoolean("showLesson", true);
        showHwPref = sharedPref.getBoolean("showHomework", true);

        pickerCalendar = Calendar.getInstance();

        // The folders exist before any backup or PDF is written.
        ensureBackupDirectories();

        density = getResources().getDisplayMetrics().density;

        // getSize gives the area available to the app, while getRealMetrics below gives the full
        // display used for the device type.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidthPx = size.x;
        screenHeightPx = size.y;
        screenWidthDp = (int) (screenWidthPx / density);
        screenHeightDp = (int) (screenHeightPx / density);
        DisplayMetrics realDisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(realDisplay);

        // smallest side in dp decides the device type
        int smallestSideDp = (int) (realDisplay.widthPixels / density);
        // A 1080 by 2340 px display at density 2.75 has a smallest side of 392 dp and counts as a
        // phone; 480 to 719 dp is a medium tablet and larger is a large tablet.
        int otherSideDp = (int) (realDisplay.heightPixels / density);
        if (smallestSideDp > otherSideDp) {
            smallestSideDp = otherSideDp;
        }
        if (smallestSideDp < 480) {
            deviceType = "phone";
            baseFontSize = 15;
            layoutFactor = 1.1;
        } else if (smallestSideDp < 720) {
            deviceType = "mtablet";
            baseFontSize = 16;
            layoutFactor = 1.3;
        } else {
            deviceType = "ltablet";
            baseFontSize = 18;
            layoutFactor = 1.3;
        }
        // paddingPx is five dp, so 15 px at density 3.
        paddingPx = (int) (density * 5);
        linearLayoutTempContainerMain = new LinearLayout(this);
        linearLayoutTempContainerMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTempContainerMain2 = new LinearLayout(this);
        linearLayoutTempContainerMain2.setOrientation(LinearLayout.VERTICAL);

        setContentView(R.layout.content_calendar);
        LinearLayout linearLayoutMainTop = findViewById(R.id.linear_layout_layout_main_top);
        linearLayoutMainTop.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMainTop.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.bottomBar));
        bottomNavigationView.setElevation(20f);
        bottomNavigationView.inflateMenu(R.menu.menu_bottom_navigation);
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

        // Returning false keeps the item from showing as selected, so with checking turned off the
        // bar acts as three plain buttons.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_next) {
                    navigateNextWeek();
                    return false;
                }
                if (itemId == R.id.nav_prev) {
                    navigatePreviousWeek();
                    return false;
                }
                if (itemId == R.id.nav_today) {
                    navigateToday();
                    return false;
                }
                return true;
            }
        });

        monthLabel = new MaterialButton(this);
        monthLabel.setTextSize(20f);
        monthLabel.setGravity(Gravity.CENTER);
        monthLabel.setWidth((int) (density * 220));
        monthLabel.setTextColor(Color.WHITE);
        monthLabel.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        monthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLeft.setMargins(paddingPx * 2, 0, paddingPx * 2, 0);
        MaterialButton previousWeekButton = new MaterialButton(this, null, R.attr.materialIconButtonFilledStyle);
        previousWeekButton.setIcon(getDrawable(R.drawable.ic_chevron_left_white_24dp));
        previousWeekButton.setIconPadding(0);
        previousWeekButton.setWidth(paddingPx * 10);
        previousWeekButton.setHeight(paddingPx * 10);
        previousWeekButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
        previousWeekButton.setOnClickListener(previousWeekClickEvent);
        previousWeekButton.setLayoutParams(layoutParamsLeft);

        MaterialButton nextWeekButton = new MaterialButton(this, null, R.attr.materialIconButtonFilledStyle);
        nextWeekButton.setIcon(getDrawable(R.drawable.ic_chevron_right_white_24dp));
        nextWeekButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
        nextWeekButton.setOnClickListener(nextWeekClickEvent);
        nextWeekButton.setLayoutParams(layoutParamsLeft);

        MaterialButton todayButton = new MaterialButton(this);
        todayButton.setText(getString(R.string.today));
        todayButton.setTextColor(Color.WHITE);
        todayButton.setTextSize(17);
        // Same steps as navigateToday.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int todayDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                weekDays[0] = Calendar.getInstance();
                weekDays[0].add(Calendar.DATE, -todayDayOfWeek + 1);
                int dayOfMonth0 = weekDays[0].get(Calendar.DATE);
                textViewDayOfMonths[0].setText("" + dayOfMonth0);
                for (int i = 1; i < 7; i++) {
                    weekDays[i].setTime(weekDays[i - 1].getTime());
                    weekDays[i].add(Calendar.DATE, 1);
                    int dayOfMonth = weekDays[i].get(Calendar.DATE);
                    textViewDayOfMonths[i].setText("" + dayOfMonth);
                }
                if (GlobalVar.useTwoWeeks) {
                    SchedulePlanner sp = new SchedulePlanner();
                    currentWeek = sp.getWeekIndex(weekDays[1]);
                    if (GlobalVar.weekTypes[currentWeek] == 0) {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                    } else {
                        textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                    }
                }
                highlightToday();
                loadNoteTexts();

                refreshNoteViews();

                applyCellColors();

                updateMonthLabel();
                updateClassTimes();
            }
        });

        LinearLayout linearLayoutMonthHeader = new LinearLayout(this);
        linearLayoutMonthHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutMonthHeader.setGravity(Gravity.CENTER);

        // The arrows and today button appear only at 600 dp and wider; narrower screens use the
        // bottom bar.
        if (screenWidthDp >= 600) {
            linearLayoutMonthHeader.addView(previousWeekButton);
        }
        linearLayoutMonthHeader.addView(monthLabel);
        if (screenWidthDp >= 600) {
            linearLayoutMonthHeader.addView(nextWeekButton);
            linearLayoutMonthHeader.addView(todayButton);
        }
        LinearLayout linearLayoutMonthHeaderCont = findViewById(R.id.linear_layout_month_title);
        linearLayoutMonthHeaderCont.addView(linearLayoutMonthHeader);

        Toolbar mainToolbar = findViewById(R.id.linear_layout_main_toolbar_m);
        mainToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));
        setSupportActionBar(mainToolbar);
        mainToolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainToolbar.setElevation(10f);
        // Dark status bar icons are requested only when night mode is off, matching the light
        // background.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));

        dayHeaderContainer = new LinearLayout(this);
        dayHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        dayHeaderContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));

        LinearLayout linearLayoutMainBC = findViewById(R.id.linear_layout_main_bc);
        linearLayoutMainBC.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingPx * 15));
        linearLayoutMainBC.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutMainBC.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));
        linearLayoutMainBC.setClipToPadding(false);
        if (storeName.equals("Amazon")) {
            linearLayoutMainBC.setElevation(2f);
        } else {
            linearLayoutMainBC.setElevation(10f);
        }

        LinearLayout linearLayoutBackGroundHolder = new LinearLayout(this);
        linearLayoutBackGroundHolder.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayoutScrollingAndTop = new LinearLayout(this);
        linearLayoutScrollingAndTop.setOrientation(LinearLayout.HORIZONTAL);

        NestedScrollView scrollViewMainContainer = findViewById(R.id.scroll_view_main_container);
        scrollView = new ObservableScrollView(this);
        scrollView.setClipToPadding(false);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        scrollView2 = new ObservableScrollView(this);
        scrollView2.setScrollbarFadingEnabled(false);
        scrollView2.setHorizontalScrollBarEnabled(false);

        // keep the day header and the grid scrolled together
        scrollView.setScrollViewListener(new ScrollListener() {
            // Header scrolling drives the body, and the body listener below drives the header,
            // keeping day columns aligned.
            @Override
            public void onScrolled(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                getBodyScroll(ClassCalendar.this).scrollTo(x, y);
            }
        });
        scrollView2.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrolled(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                getHeaderScroll(ClassCalendar.this).scrollTo(x, y);
            }
        });

        // Class column width, the same formula as the name column in applyLayoutSizes.
        int slot3WidthInt = (int) (density * 80 * layoutFactor + 0.5);

        linearLayoutTempMain = new LinearLayout(this);
        linearLayoutTempMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTempMain.setGravity(Gravity.CENTER);
        linearLayoutTempMain.setLayoutParams(new LinearLayout.LayoutParams(paddingPx * 2 + slot3WidthInt, LinearLayout.LayoutParams.MATCH_PARENT));

        textViewWeekType = new TextView(this);
        textViewWeekType.setTextSize(15);
        textViewWeekType.setGravity(Gravity.CENTER);
        textViewWeekType.setBackgroundResource(typedValue.resourceId);
        textViewWeekType.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        textViewWeekType.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // Tapping the week label opens the week-type menu.
        textViewWeekType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekTypePopup(textViewWeekType);
            }
        });

        ImageView imageViewSettings = new ImageView(this);
        imageViewSettings.setImageResource(R.drawable.ic_edit_black_24dp);
        imageViewSettings.setBackgroundResource(typedValue.resourceId);
        imageViewSettings.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        imageViewSettings.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassCalendar.this, SettingsGeneral.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutSettingsIcon = new LinearLayout(this);
        linearLayoutSettingsIcon.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutSettingsIcon.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutSettingsIcon.addView(imageViewSettings);
        linearLayoutTempMain.addView(linearLayoutSettingsIcon);
        linearLayoutTempMain.addView(textViewWeekType);

        new TableRow.LayoutParams().setMargins(1, 1, 1, 1);

        for (int i = 0; i < 7; i++) {

            linearLayoutDay[i] = new LinearLayout(this);
            linearLayoutDay[i].setOrientation(LinearLayout.VERTICAL);
            // The tag is column plus 80, read back by dayHeaderListener.
            linearLayoutDay[i].setTag(i + 80);
            linearLayoutDay[i].setPadding(0, 0, 0, paddingPx);
            linearLayoutDay[i].setBackgroundResource(typedValue.resourceId);
            linearLayoutDay[i].setOnClickListener(dayHeaderListener);

            textViewDates[i] = new TextView(this);
            textViewDates[i].setGravity(Gravity.CENTER);
            textViewDates[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            textViewDates[i].setTextSize(baseFontSize - 4);
            textViewDates[i].setPadding(0, paddingPx, 0, paddingPx);

            textViewDayOfMonths[i] = new TextView(this);
            textViewDayOfMonths[i].setTextSize(baseFontSize + 6);
            textViewDayOfMonths[i].setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            textViewDayOfMonths[i].setGravity(Gravity.CENTER);

            linearLayoutDay[i].addView(textViewDates[i]);
            linearLayoutDay[i].addView(textViewDayOfMonths[i]);
        }

        // class name column: edit and reorder icons, name and time range
        for (int j = 0; j < classCount; j++) {

            LinearLayout linearLayoutDragContainer = new LinearLayout(this);
            linearLayoutDragContainer.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutDragContainer.setGravity(Gravity.START);
            linearLayoutDragContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, paddingPx * 7));

            classColorViews[j] = new ImageView(this);
            classColorViews[j].setImageResource(R.drawable.ic_edit_black_24dp);
            classColorViews[j].setMaxWidth(paddingPx * 6);
            classColorViews[j].setMaxHeight(paddingPx * 6);
            classColorViews[j].setPadding(paddingPx, paddingPx * 3 / 2, paddingPx, paddingPx * 3 / 2);
            classColorViews[j].setBackgroundResource(typedValue.resourceId);

            // Captures the display position. classIds is read at click time, so the handler
            // follows reordering.
            int classPosition = j;

            classColorViews[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassCalendar.this, ClassInfo.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    // The class ID is looked up at click time, so it follows reordering.
                    intent.putExtra("classId", GlobalVar.classIds[classPosition]);
                    startActivity(intent);
                }
            });

            LinearLayout linearLayoutReorder = new LinearLayout(this);
            linearLayoutReorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayoutReorder.setGravity(Gravity.END);

            imageViewClassReorder[j] = new ImageView(this);
            imageViewClassReorder[j].setImageResource(R.drawable.ic_units);
            imageViewClassReorder[j].setMaxWidth(paddingPx * 5);
            imageViewClassReorder[j].setMaxHeight(paddingPx * 5);
            imageViewClassReorder[j].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            imageViewClassReorder[j].setBackgroundResource(typedValue.resourceId);

            imageViewClassReorder[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The display position is passed, since the reorder menu and swaps work on
                    // positions.
                    showClassReorderMenu(imageViewClassReorder[classPosition], classPosition);
                }
            });

            linearLayoutDragContainer.addView(classColorViews[j]);
            linearLayoutReorder.addView(imageViewClassReorder[j]);
            linearLayoutDragContainer.addView(linearLayoutReorder);

            classNames[j] = new TextView(this);
            // The tag is position plus 50, read back by classViewClick.
            classNames[j].setTag(j + 50);
            classNames[j].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            classNames[j].setBackgroundResource(typedValue.resourceId);
            classNames[j].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classNames[j].setTextSize(baseFontSize - 2);
            classNames[j].setWidth(slot3WidthInt);
            classNames[j].setGravity(Gravity.CENTER);
            classNames[j].setTextColor(Color.WHITE);
            classNames[j].setBackgroundResource(R.drawable.back_57d5fa_embossed);
            classNames[j].setOnClickListener(classViewClick);

            classTimes[j] = new TextView(this);
            classTimes[j].setPadding(paddingPx, paddingPx, paddingPx, 0);
            classTimes[j].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classTimes[j].setTextSize(baseFontSize - 4);
            classTimes[j].setWidth(slot3WidthInt);
            classTimes[j].setGravity(Gravity.CENTER);
            classTimes[j].setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
            classTimes[j].setSingleLine(true);

            customTableRowAddClasses[j] = new LinearLayout(this);
            customTableRowAddClasses[j].setOrientation(LinearLayout.VERTICAL);
            customTableRowAddClasses[j].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            customTableRowAddClasses[j].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            customTableRowAddClasses[j].addView(linearLayoutDragContainer);
            customTableRowAddClasses[j].addView(classNames[j]);
            customTableRowAddClasses[j].addView(classTimes[j]);

            // All rows are added at first; rebuildLayoutContainers later keeps only the visible
            // ones.
            linearLayoutTempContainerMain.addView(customTableRowAddClasses[j]);
        }

        // All seven headers are added at first; rebuildLayoutContainers later keeps only the
        // enabled days.
        for (int i = 0; i < 7; i++) {
            dayHeaderContainer.addView(linearLayoutDay[i]);
        }

        // Four dp of text padding inside each cell, rounded to whole pixels.
        int paddingHolderInt = (int) (density * 4 + 0.5f);

        // One planner instance is shared by every cell listener.
        SchedulePlanner planner = new SchedulePlanner();
        for (int i = 0; i < classCount; i++) {
            customTableRowCustViewCT[i] = new LinearLayout(this);
            for (int j = 0; j < 7; j++) {

                // Per-pass copies give each listener its fixed row and column, while weekDays is
                // read at click time so listeners follow week changes.
                int dayColumn = j;
                int classRow = i;
                imageViewClassHoverColorBox[i][j] = new ImageView(this);
                imageViewClassHoverColorBox[i][j].setImageResource(R.drawable.ic_units);
                imageViewClassHoverColorBox[i][j].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                imageViewClassHoverColorBox[i][j].setBackgroundResource(typedValue.resourceId);
                imageViewClassHoverColorBox[i][j].setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                imageViewClassHoverColorBox[i][j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int dayInt = planner.absoluteDayOfYear(weekDays[dayColumn]);
                        // The class ID for this row is looked up at click time and passed to the
                        // note menu.
                        showNoteMenu(imageViewClassHoverColorBox[classRow][dayColumn], GlobalVar.classIds[classRow], dayInt);
                    }
                });

                noteTextViews[i][j] = new TextView(this);
                noteTextViews[i][j].setTextColor(Color.rgb(245, 245, 245));
                // Row 19 on Saturday gives 296, the largest tag; cellClick subtracts 100 and
                // splits by 10.
                noteTextViews[i][j].setTag((i * 10 + j) + 100);
                noteTextViews[i][j].setOnClickListener(cellClick);
                noteTextViews[i][j].setTextSize(baseFontSize - 4);
                noteTextViews[i][j].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                noteTextViews[i][j].setPadding(paddingHolderInt, paddingHolderInt, paddingHolderInt, paddingHolderInt);
                noteTextViews[i][j].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press shows the three stored note kinds of this cell, decoded for
                        // display, in a read-only dialog.
                        int dayInt = planner.absoluteDayOfYear(weekDays[dayColumn]);

                        String standardStringNew = planner.getStoredValue(ClassCalendar.this, dayInt, GlobalVar.classIds[classRow], "standard").replace("*!", ",").replace("#!", "\n");
                        String lessonStringNew = planner.getStoredValue(ClassCalendar.this, dayInt, GlobalVar.classIds[classRow], "lesson").replace("*!", ",").replace("#!", "\n");
                        String hwStringNew = planner.getStoredValue(ClassCalendar.this, dayInt, GlobalVar.classIds[classRow], "hw").replace("*!", ",").replace("#!", "\n");
                        ScrollView noteScrollView = new ScrollView(ClassCalendar.this);
                        LinearLayout linearLayoutViewNote = new LinearLayout(ClassCalendar.this);
                        linearLayoutViewNote.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutViewNote.setPadding(paddingPx * 2, paddingPx * 2, paddingPx * 2, paddingPx * 2);

                        TextView textViewStandard = new TextView(ClassCalendar.this);
                        textViewStandard.setText(getString(R.string.txt_standard));
                        textViewStandard.setTypeface(null, Typeface.BOLD);
                        textViewStandard.setTextSize(15);

                        TextView textViewStandardNote = new TextView(ClassCalendar.this);
                        textViewStandardNote.setText(standardStringNew);
                        textViewStandardNote.setPadding(paddingPx, 0, 0, 0);
                        textViewStandardNote.setTextSize(13);

                        TextView textViewLessonPlan = new TextView(ClassCalendar.this);
                        textViewLessonPlan.setText("\n" + getString(R.string.txt_lesson_plan));
                        textViewLessonPlan.setTypeface(null, Typeface.BOLD);
                        textViewLessonPlan.setTextSize(15);

                        TextView textViewLessonNote = new TextView(ClassCalendar.this);
                        textViewLessonNote.setText(lessonStringNew);
                        textViewLessonNote.setPadding(paddingPx, 0, 0, 0);
                        textViewLessonNote.setTextSize(13);

                        TextView textViewHW = new TextView(ClassCalendar.this);
                        textViewHW.setText("\n" + getString(R.string.title_activity_hw));
                        textViewHW.setTypeface(null, Typeface.BOLD);
                        textViewHW.setTextSize(15);

                        TextView textViewHWNote = new TextView(ClassCalendar.this);
                        textViewHWNote.setText(hwStringNew);
                        textViewHWNote.setPadding(paddingPx, 0, 0, 0);
                        textViewHWNote.setTextSize(13);

                        linearLayoutViewNote.addView(textViewStandard);
                        linearLayoutViewNote.addView(textViewStandardNote);
                        linearLayoutViewNote.addView(textViewLessonPlan);
                        linearLayoutViewNote.addView(textViewLessonNote);
                        linearLayoutViewNote.addView(textViewHW);
                        linearLayoutViewNote.addView(textViewHWNote);

                        noteScrollView.addView(linearLayoutViewNote);
                        showViewDialog("", noteScrollView);
                        return true;
                    }
                });

                // Cell structure: the outer cell adds padding around the inner one, whose
                // background applyCellColors tints, and the inner one holds the note text and the
                // menu icon.
                cellsInner[i][j] = new LinearLayout(this);
                cellsInner[i][j].setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                cellsInner[i][j].setClipToOutline(true);
                cellsInner[i][j].setOrientation(LinearLayout.HORIZONTAL);
                cellsInner[i][j].setPadding(0, 0, 0, 0);
                cellsInner[i][j].addView(noteTextViews[i][j]);
                cellsInner[i][j].addView(imageViewClassHoverColorBox[i][j]);

                cells[i][j] = new LinearLayout(this);
                cells[i][j].setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                cells[i][j].setClipToPadding(false);
                cells[i][j].setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));
                cells[i][j].addView(cellsInner[i][j]);
            }
        }

        // View tree: the top bar holds the corner column and the header scroll; the body row holds
        // the class-name list beside the cell scroll, with the footer below.
        linearLayoutMainBC.addView(linearLayoutTempMain);
        linearLayoutMainBC.addView(scrollView);
        scrollView.addView(dayHeaderContainer);
        scrollView2.addView(linearLayoutTempContainerMain2);
        linearLayoutBackGroundHolder.addView(scrollView2);
        linearLayoutScrollingAndTop.addView(linearLayoutTempContainerMain);
        linearLayoutScrollingAndTop.addView(linearLayoutBackGroundHolder);

        textViewFooterInfo = new TextView(this);
        textViewFooterInfo.setText(getString(R.string.premium_footer));
        textViewFooterInfo.setPadding(2 * paddingPx, 2 * paddingPx, 2 * paddingPx, paddingPx);

        LinearLayout linearLayoutMainBottom = new LinearLayout(this);
        linearLayoutMainBottom.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMainBottom.addView(linearLayoutScrollingAndTop);
        linearLayoutMainBottom.addView(textViewFooterInfo);
        scrollViewMainContainer.addView(linearLayoutMainBottom);
    }

    /**
     * Inflates the main options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Routes each menu item to a screen, link or dialog; the super call still runs after every
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.feedback: {
                Uri uri = Uri.parse("https://feedback.example/classplanner-form");
                Intent goToGoogleForm = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToGoogleForm);
                break;
            }
            case R.id.instructions: {
                // Checked so that a second overlay is not stacked over one already shown.
                if (!helpOverlayShown) {
                    showHelpOverlay();
                }
                break;
            }
            case R.id.apps: {
                Intent i = new Intent(this, OtherApps.class);
                i.putExtra("deviceType", deviceType);
                i.putExtra("scale", density);
                startActivity(i);
                break;
            }
            case R.id.export: {
                showReportDialog();
                break;
            }
            case R.id.rate: {
                Uri uri;
                // "Google" and "SS" get their own store links, and any other store name gets the
                // last one.
                if (storeName.equals("Google")) {
                    uri = Uri.parse("market://details?id=com.apps.ips.classplanner2");
                } else if (storeName.equals("SS")) {
                    uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.classplanner2");
                } else {
                    uri = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
                }
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                break;
            }
            case R.id.import_export: {
                Intent intent = new Intent(this, SettingsMain.class);
                intent.putExtra("scale", density);
                intent.putExtra("fontSize", baseFontSize);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                break;
            }
            case R.id.online_help: {
                Uri uri = Uri.parse("https://videos.example/classplanner-tutorials");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            case R.id.show_class_calendar: {
                Intent intent2 = new Intent(this, ViewClassSchedule.class);
                intent2.putExtra("scale", density);
                intent2.putExtra("deviceType", deviceType);
                startActivity(intent2);
                break;
            }
            case R.id.whats_new: {
                Intent goToWhatsNew = new Intent(this, WhatsNew.class);
                startActivity(goToWhatsNew);
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the home widget, then writes an automatic backup at most once an hour or when
     * finishing, and starts cloud uploads when the network is up.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Broadcasting the update action with every widget ID of that provider asks each widget to
        // redraw with the latest notes.
        Intent updateMyWidget0 = new Intent(this, CurrentDayWidgetProvider.class);
        updateMyWidget0.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids0 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds
                (new ComponentName(getApplication(), CurrentDayWidgetProvider.class));

        updateMyWidget0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids0);
        sendBroadcast(updateMyWidget0);

        // back up at most once an hour, or when leaving
        if (((System.currentTimeMillis() - autoBackupMS) / 60000L) > 60L || isFinishing()) {

            // Whole minutes are compared, so 61 minutes since the last backup passes and 60 does
            // not.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The time is stored before the file is written, so a failed backup still starts a new
            // hour.
            autoBackupMS = System.currentTimeMillis();
            editor.putLong("lastBackupTimeMS", autoBackupMS);
            editor.commit();

            BackupManager backupManager = new BackupManager();

            SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
            String show = format.format(new Date(System.currentTimeMillis()));

            String dayText;
            // The day is padded to two digits, giving names like Autobackup__ plus year, short
            // month and day, so all backups on one day share a name.
            if (day > 9) {
                dayText = "" + day;
            } else {
                dayText = "0" + day;
            }

            autoBackupFileName = "Autobackup__" + year + "-" + show + "-" + dayText + ".txt";

            // The local file is written before the uploads start, since both tasks read it from
            // this folder.
            backupManager.backupToFile(this, getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);

            if (isNetworkAvailable()) {
                if (dropboxCredentialJson != null) {
                    // The upload bodies do not read the arguments; each run uses
                    // autoBackupFileName.
                    new DropboxUploadTask().execute(new String[]{"hi", null, null});
                }
                // Drive upload starts only when an account is selected on the credential built in
                // onStart.
                if (credential.getSelectedAccount() != null) {
                    new GoogleDriveUploadTask().execute(new String[]{"hi", null, null});
                }
            }
        }
    }

    /**
     * Tints two menu icons with the primary text color before the menu shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItemOne = menu.findItem(R.id.instructions);
        MenuItem menuItemTwo = menu.findItem(R.id.show_class_calendar);

        Drawable drawableTemp = menuItemOne.getIcon();
        int color = ContextCompat.getColor(this, R.color.primaryTextColor);
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        drawableTemp.setColorFilter(color, mode);

        menuItemTwo.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.primaryTextColor), mode);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the Dropbox client from the stored credential on every resume; a parse failure is
     * printed and leaves the previous client.
     */
    @Override
    public void onResume() {
        super.onResume();
        String credentialJson = sharedPref.getString("dropboxCredential", null);
        dropboxCredentialJson = credentialJson;
        if (credentialJson != null) {
            try {
                dropboxCredential = DbxCredential.Reader.readFully(credentialJson);
                DbxRequestConfig config = new DbxRequestConfig("RandomStudent3");
                dropboxClient = new DbxClientV2(config, dropboxCredential);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }
        // Runs after the client is rebuilt, so the backup check sees the current Dropbox state.
        checkCloudBackupDue();
    }

    /**
     * Saves each shown day's time; onCreate reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("cal0", weekDays[0].getTimeInMillis());
        outState.putLong("cal1", weekDays[1].getTimeInMillis());
        outState.putLong("cal2", weekDays[2].getTimeInMillis());
        outState.putLong("cal3", weekDays[3].getTimeInMillis());
        outState.putLong("cal4", weekDays[4].getTimeInMillis());
        outState.putLong("cal5", weekDays[5].getTimeInMillis());
        outState.putLong("cal6", weekDays[6].getTimeInMillis());
    }

    /**
     * Updates purchase and date state, handles a requested restart and the first-run or upgrade
     * steps, then redraws through refreshUI.
     */
    @Override
    public void onStart() {
        super.onStart();
        isPremium = GlobalVar.isTrialActive();
        if (isTrialActive || isPremium) {
            textViewFooterInfo.setVisibility(View.GONE);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentTimeMillis);
        todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        // A stored "restart" flag is cleared and the activity relaunched with its own intent; the
        // rest of this method still runs on the finishing instance.
        if (sharedPref.getBoolean("restart", false)) {
            editor.putBoolean("restart", false);
            editor.commit();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        // The credential is rebuilt on each start so a newly saved account name takes effect.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(DRIVE_SCOPES))
                .setBackOff(new ExponentialBackOff());
        String accountName = sharedPref.getString("driveAccountName", null);
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
            driveService = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).build();
        }
        if (storeName.equals("Google") || storeName.equals("Amazon")) {
            // The purchase check is asynchronous; the callback only updates flags and preferences
            // and does not redraw, so a change shows on a later refresh.
            Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                @Override
                public void onError(PurchasesError error) {
                }

                @Override
                public void onReceived(CustomerInfo customerInfo) {
                    if (customerInfo.getEntitlements().get("Premium") != null) {
                        if (customerInfo.getEntitlements().get("Premium").isActive()) {
                            GlobalVar.setTrialActive(Boolean.TRUE);
                            isPremium = true;
                            // On premium detection with no saved visibility, class IDs 0 to 9 are
                            // made visible.
                            if (!sharedPref.contains("classVisibility")) {
                                editor.putString("classVisibility",
                                        "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                editor.commit();
                            }
                            return;
                        }
                        isPremium = false;
                        GlobalVar.setTrialActive(Boolean.FALSE);
                        return;
                    }
                    isPremium = false;
                    GlobalVar.setTrialActive(Boolean.FALSE);
                }
            });
        }
        int lastVersion = sharedPref.getInt("firstRunInt", 0);
        lastVersionCode = lastVersion;
        // First run: the version is recorded and the help overlay shown.
        if (lastVersion == 0) {
            lastVersionCode = currentVersionCodeInt;
            editor.putInt("firstRunInt", currentVersionCodeInt);
            editor.commit();
            showHelpOverlay();
        } else if (lastVersion < currentVersionCodeInt) {
            // Upgrade steps run by the version the data was last used with; their edits are
            // committed together with the new version below.
            if (lastVersion < 41) {
                migrateWeeklyNotes();
            }
            // An old single lesson template is copied into the first template slot with a numbered
            // title.
            if (lastVersionCode < 43 && sharedPref.contains("lessonTemplateText")) {
                String lessonTemplateText = sharedPref.getString("lessonTemplateText", "");
                if (!lessonTemplateText.equals("")) {
                    editor.putString("lTemplateTitle0", getString(R.string.template) + " 1");
                    editor.putString("lTemplateData0", lessonTemplateText);
                }
            }
            lastVersionCode = currentVersionCodeInt;
            editor.putInt("firstRunInt", currentVersionCodeInt);
            editor.commit();
            // After an upgrade the changes screen opens.
            startActivity(new Intent(this, WhatsNew.class));
        } else {
            long lastReviewPrompt = sharedPref.getLong("lastReviewPromptMS", -100L);
            long now = System.currentTimeMillis();
            // -100 means no prompt time was ever stored; storing now makes the first prompt come
            // after 60 days.
            if (lastReviewPrompt != -100L) {
                if ((now - lastReviewPrompt) / 86400000L > 60L) {
                    showReviewPrompt();
                }
            } else {
                editor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                editor.commit();
            }
        }
        // Runs on every start, after the purchase flags and any upgrade changes.
        refreshUI();
    }

    /**
     * Explains a locked feature; the positive button opens the subscription screen.
     */
    public void showSubscriptionPrompt(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice)).setMessage(message).setCancelable(true)
                .setPositiveButton(getString(R.string.settings_button_subscribe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ClassCalendar.this, SettingsSubscription.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("fontSize", baseFontSize);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * Moves all seven calendars seven days back in place, rewrites the day numbers and marks today
     * again.
     */
    public void previousWeek() {
        for (int i = 0; i < 7; i++) {
            weekDays[i].add(Calendar.DATE, -7);
            dayOfMonths[i] = weekDays[i].get(Calendar.DATE);
            textViewDayOfMonths[i].setText("" + dayOfMonths[i]);
        }
        highlightToday();
    }

    /**
     * Long toast centered on the screen.
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Colors every cell for the shown week. A holiday cell is gray with centered text. With no
     * notes and no class that day it gets a muted color. With no notes but a scheduled class it
     * shows the note-menu icon, raised in light mode. With notes it gets the class color. A type-1
     * week in two-week mode tests alternateClassDays, otherwise classDays. The fill is a MULTIPLY
     * filter on the embossed background set just before.
     */
    public void applyCellColors() {
        // Class name buttons get the class color on every pass.
        for (int i = 0; i < classCount; i++) {
            classNames[i].getBackground().setColorFilter(GlobalVar.cachedItems.get(GlobalVar.classIds[i]).color, PorterDuff.Mode.MULTIPLY);
            SchedulePlanner sp = new SchedulePlanner();
            // A type-1 week in two-week mode tests alternateClassDays; every other case tests
            // classDays.
            if (GlobalVar.useTwoWeeks && GlobalVar.weekTypes[currentWeek] == 1) {
                for (int j = 0; j < 7; j++) {
                    cellsInner[i][j].setBackgroundResource(R.drawable.back_57d5fa_embossed);
                    int dayInt = sp.absoluteDayOfYear(weekDays[j]);
                    noteTextViews[i][j].setGravity(Gravity.TOP | Gravity.START);
                    if (isHolidayDay[dayInt]) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                        noteTextViews[i][j].setGravity(Gravity.CENTER);
                        // Gray 150, 150, 150 is formatted as #969696 and parsed back for the
                        // filter.
                        String holidayColor = String.format("#%06X", 0xFFFFFF & Color.rgb(150, 150, 150));
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(holidayColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    } else if (noteTexts[GlobalVar.classIds[i]][j].equals("") && !GlobalVar.cachedItems.get(GlobalVar.classIds[i]).alternateClassDays[j]) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                        String emptyColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.cellNoClassWeek2));
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(emptyColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    } else if (noteTexts[GlobalVar.classIds[i]][j].equals("")) {
                        if (!GlobalVar.isTrialActive() && !GlobalVar.isProUnlocked() && GlobalVar.classIds[i] != 0) {
                            imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                        } else {
                            imageViewClassHoverColorBox[i][j].setVisibility(View.VISIBLE);
                        }
                        imageViewClassHoverColorBox[i][j].setVisibility(View.VISIBLE);
                        imageViewClassHoverColorBox[i][j].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.cellScheduled), PorterDuff.Mode.MULTIPLY);
                        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                            cellsInner[i][j].setElevation(5f);
                        }
                    } else {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.VISIBLE);
                        imageViewClassHoverColorBox[i][j].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        String classColor = String.format("#%06X", 0xFFFFFF & GlobalVar.cachedItems.get(GlobalVar.classIds[i]).color);
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(classColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    }
                    // Without trial or premium, the menu icon stays hidden for every class except
                    // ID 0.
                    if (!isPremium && !isTrialActive && GlobalVar.classIds[i] != 0) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    int dayInt = sp.absoluteDayOfYear(weekDays[j]);
                    noteTextViews[i][j].setGravity(Gravity.TOP | Gravity.START);
                    cellsInner[i][j].setBackgroundResource(R.drawable.back_57d5fa_embossed);
                    if (isHolidayDay[dayInt]) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                        noteTextViews[i][j].setGravity(Gravity.CENTER);
                        String holidayColor = String.format("#%06X", 0xFFFFFF & Color.rgb(150, 150, 150));
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(holidayColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    } else if (noteTexts[GlobalVar.classIds[i]][j].equals("") && !GlobalVar.cachedItems.get(GlobalVar.classIds[i]).classDays[j]) {
                        cellsInner[i][j].setElevation(5f);
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                        String emptyColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.cellNoClass));
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(emptyColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    } else if (noteTexts[GlobalVar.classIds[i]][j].equals("")) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.VISIBLE);
                        imageViewClassHoverColorBox[i][j].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.cellScheduled), PorterDuff.Mode.MULTIPLY);
                        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                            cellsInner[i][j].setElevation(5f);
                        }
                    } else {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.VISIBLE);
                        imageViewClassHoverColorBox[i][j].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        String classColor = String.format("#%06X", 0xFFFFFF & GlobalVar.cachedItems.get(GlobalVar.classIds[i]).color);
                        cellsInner[i][j].getBackground().setColorFilter(Color.parseColor(classColor), PorterDuff.Mode.MULTIPLY);
                        cellsInner[i][j].setElevation(0f);
                    }
                    // Without trial or pro unlock, the menu icon stays hidden for every class
                    // except ID 0.
                    if (!GlobalVar.isTrialActive() && !GlobalVar.isProUnlocked() && GlobalVar.classIds[i] != 0) {
                        imageViewClassHoverColorBox[i][j].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the edit and reorder icons and the shared time shown under each class name.
     */
    public void updateClassTimes() {
        GlobalVar.setProUnlocked(isTrialActive);
        for (int k = 0; k < 20; k++) {
            // Without a purchase, edit icons are hidden for classes other than ID 0, and reorder
            // icons for every class.
            if (!GlobalVar.isTrialActive() && !GlobalVar.isProUnlocked() && GlobalVar.classIds[k] != 0) {
                classColorViews[k].setVisibility(View.INVISIBLE);
            } else {
                classColorViews[k].setVisibility(View.VISIBLE);
            }
            if (!GlobalVar.isTrialActive() && !GlobalVar.isProUnlocked()) {
                imageViewClassReorder[k].setVisibility(View.INVISIBLE);
            } else {
                imageViewClassReorder[k].setVisibility(View.VISIBLE);
            }
            // Both icons are tinted with the class color through MULTIPLY.
            classColorViews[k].setColorFilter(GlobalVar.cachedItems.get(GlobalVar.classIds[k]).color, PorterDuff.Mode.MULTIPLY);
            imageViewClassReorder[k].setColorFilter(GlobalVar.cachedItems.get(GlobalVar.classIds[k]).color, PorterDuff.Mode.MULTIPLY);
        }
        // With one visible class, position 0's reorder icon is removed from the layout.
        if (activeClassCount == 1) {
            imageViewClassReorder[0].setVisibility(View.GONE);
        }

        // Type-1 weeks in two-week mode use the second time set and its flag.
        if (GlobalVar.useTwoWeeks && GlobalVar.weekTypes[currentWeek] != 0) {
            for (int i = 0; i < 20; i++) {
                if (GlobalVar.cachedItems.get(GlobalVar.classIds[i]).sameTimes2) {
                    int startTime = GlobalVar.cachedItems.get(GlobalVar.classIds[i]).startTimes2[7];
                    int endTime = GlobalVar.cachedItems.get(GlobalVar.classIds[i]).endTimes2[7];
                    // A time shows only when both slot-7 values are set; -1 means unset.
                    if ((startTime != -1) && (endTime != -1)) {
                        classTimes[i].setText(formatTimeRange(startTime, endTime));
                    } else {
                        classTimes[i].setText("");
                    }
                } else {
                    classTimes[i].setText("");
                }
            }
        } else {
            for (int i = 0; i < 20; i++) {
                if (GlobalVar.cachedItems.get(GlobalVar.classIds[i]).sameTimes) {
                    int startTime = GlobalVar.cachedItems.get(GlobalVar.classIds[i]).startTimes[7];
                    int endTime = GlobalVar.cachedItems.get(GlobalVar.classIds[i]).endTimes[7];
                    if ((startTime != -1) && (endTime != -1)) {
                        classTimes[i].setText(formatTimeRange(startTime, endTime));
                    } else {
                        classTimes[i].setText("");
                    }
                } else {
                    classTimes[i].setText("");
                }
            }
        }
    }

    /**
     * Marks today's column with the accent weekday color and a white number on a round accent
     * background; other columns get the default colors and a clear background.
     */
    public void highlightToday() {

        for (int i = 0; i < 7; i++) {
            if (weekDays[i].get(Calendar.DAY_OF_YEAR) == todayDayOfYear && weekDays[i].get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {

                textViewDates[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                textViewDayOfMonths[i].setTextColor(Color.WHITE);
                // circular highlight behind today's date
                Bitmap bm = Bitmap.createBitmap(paddingPx * 8, paddingPx * 8, Bitmap.Config.ARGB_8888);
                // A square bitmap eight padding units wide is filled with the accent color and
                // turned into a circular drawable.
                Canvas can = new Canvas(bm);
                can.drawColor(ContextCompat.getColor(this, R.color.colorAccent));
                can.drawBitmap(bm, 0, 0, null);
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
                roundDrawable.setCircular(true);
                textViewDayOfMonths[i].setBackground(roundDrawable);

            } else {
                textViewDayOfMonths[i].setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
                textViewDates[i].setTextColor(ContextCompat.getColor(this, R.color.primaryTextColor));
                textViewDayOfMonths[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Renders one of the two report pages in an offscreen WebView, prints it to
     * PDF/Weekly_Summary.pdf and opens the result.
     */
    public void createWeeklySummaryPdf(String layoutType) {
        File file = new File(getExternalFilesDir(null) + "/PDF/Weekly_Summary.pdf");
        if (file.exists()) {
            file.delete();
        }
        WebView webView = new WebView(this);
        webView.setPadding(paddingPx * 2, paddingPx * 2, paddingPx * 2, paddingPx * 2);
        // The view is never attached to a window, so it is laid out at 1400 by 1000 px by hand to
        // give the page a size.
        webView.layout(0, 0, 1400, 1000);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // "sameTime" selects the class-by-day grid; any other value selects the day columns.
        if (layoutType.equals("sameTime")) {
            webView.loadDataWithBaseURL(null, buildWeeklyReportHtml(), "text/HTML", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, buildDailyReportHtml(), "text/HTML", "UTF-8", null);
        }
        // Printing waits for onPageFinished, so PdfExporter reads a fully loaded page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PdfExporter.createPdf(ClassCalendar.this, webView, getExternalFilesDir(null),
                        "/PDF/Weekly_Summary.pdf", true, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                                File pdfFile = new File(getExternalFilesDir(null) + "/PDF/Weekly_Summary.pdf");
                                // A FileProvider URI under the package name plus ".provider", with
                                // a read grant, lets the viewer open the app's private file.
                                Uri uri = FileProvider.getUriForFile(ClassCalendar.this,
                                        getApplicationContext().getPackageName() + ".provider", pdfFile);
                                checkDriveAppInstalled();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // With the Drive app installed, the view intent goes to it.
                                if (isDriveAppInstalled) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load navigations itself.
                return false;
            }
        });
    }

    /**
     * true selects the class-by-day grid and false the day-column layout.
     */
    public void exportWeeklySummary(boolean sameTime) {
        if (sameTime) {
            createWeeklySummaryPdf("sameTime");
            return;
        }
        createWeeklySummaryPdf("differentTime");
    }

    /**
     * Sets the type of the shown week and alternates every later week from it, then saves the
     * table and redraws colors and times; earlier weeks keep their types. Choosing type 1 at week
     * 10 makes week 11 type 0 and week 12 type 1.
     */
    public void weekTypePopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, 0, 0, getString(R.string.weeknolabel) + " 1");
        popup.getMenu().add(0, 1, 0, getString(R.string.weeknolabel) + " 2");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                GlobalVar.weekTypes[currentWeek] = item.getItemId();
                int otherWeekType;
                if (item.getItemId() == 0) {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 1");
                    otherWeekType = 1;
                } else {
                    textViewWeekType.setText(getString(R.string.weeknolabel) + " 2");
                    otherWeekType = 0;
                }
                // alternate the following weeks starting from the chosen type
                for (int i = 0; i < weekCount - currentWeek - 1; i++) {
                    if (i % 2 == 0) {
                        GlobalVar.weekTypes[currentWeek + i + 1] = otherWeekType;
                    } else {
                        GlobalVar.weekTypes[currentWeek + i + 1] = item.getItemId();
                    }
                }
                // Saved as " ,t0,...," with weekCount entries and a trailing blank, the form
                // refreshUI reads with week i at index i + 1.
                String twoWeekIntString = " ,";
                for (int i = 0; i < weekCount; i++) {
                    twoWeekIntString = twoWeekIntString + GlobalVar.weekTypes[i] + ",";
                }
                editor.putString("twoWeekIntString", twoWeekIntString + " ");
                editor.commit();
                // Notes do not depend on week type, so only colors and times are redrawn.
                applyCellColors();
                updateClassTimes();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Uploads the day's automatic backup to /AutoBackup on Dropbox, overwriting a file of the same
     * name; doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    public class DropboxUploadTask extends AsyncTask {

        public File backupFile;

        public String uploadToDropbox(String... params) {

            String path = getExternalFilesDir(null) + "/AutoBackup/";
            backupFile = new File(path, autoBackupFileName);

            // The stream is closed by try-with-resources whether or not the upload succeeds.
            try (InputStream in = new FileInputStream(backupFile)) {
                dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {
                // refresh the credential, store it and retry once
                try {
                    // On failure the credential is refreshed, saved under the key onResume reads,
                    // and the client rebuilt for one more try; later errors are only printed.
                    DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
                    dropboxCredential.refresh(config);
                    editor.putString("dropboxCredential", dropboxCredential.toString());
                    editor.commit();
                    dropboxClient = new DbxClientV2(config, dropboxCredential);

                    try (InputStream in2 = new FileInputStream(backupFile)) {
                        dropboxClient.files().uploadBuilder("/AutoBackup/" + autoBackupFileName)
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(in2);
                    } catch (DbxException | IOException e2) {
                        e2.printStackTrace();
                    }

                } catch (DbxException e3) {
                    e3.printStackTrace();
                }
            }
            return null;
        }

        public void onDropboxUploadDone(String result) {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return uploadToDropbox((String[]) objects);
        }

        @Override
        public void onPostExecute(Object o) {
            onDropboxUploadDone((String) o);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Uploads the backup into a ClassPlanner/AutoBackup folder pair on Google Drive, creating
     * folders as needed and replacing a file of the same name; each run is a new instance, so the
     * flags start false.
     */
    public class GoogleDriveUploadTask extends AsyncTask {

        public boolean rootFolderFlag = false;
        public boolean autoBackupFlag = false;
        public String rootFolderId = "";
        public String autoBackupFolderId = "";

        public String uploadToDrive(String... params) {

            try {

                String pageToken = null;
                // All result pages are read; with several matching folders, the last one listed is
                // used.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File f : result.getFiles()) {
                        rootFolderId = f.getId();
                        rootFolderFlag = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Without a root folder, one is created at the top of the Drive.
                if (!rootFolderFlag) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("ClassPlanner");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    rootFolderId = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // The AutoBackup folder is searched only inside the root folder found or created
                // above.
                String pageToken2 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='AutoBackup' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();

                    for (com.google.api.services.drive.model.File f : result.getFiles()) {
                        autoBackupFolderId = f.getId();
                        autoBackupFlag = true;
                    }
                    pageToken2 = result.getNextPageToken();
                } while (pageToken2 != null);

                if (!autoBackupFlag) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("AutoBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    autoBackupFolderId = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // A file with the backup's name is searched only inside the AutoBackup folder.
                String fileId = "";
                boolean fileExists = false;
                String pageToken3 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + autoBackupFileName + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken3)
                            .execute();
                    for (com.google.api.services.drive.model.File f : result.getFiles()) {
                        fileId = f.getId();
                        fileExists = true;
                    }
                    pageToken3 = result.getNextPageToken();
                } while (pageToken3 != null);

                File uploadFile = new File(getExternalFilesDir(null) + "/AutoBackup/" + autoBackupFileName);

                FileContent mediaContent = new FileContent("text/plain", uploadFile);
                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                body.setName(autoBackupFileName);
                body.setParents(Collections.singletonList(autoBackupFolderId));
                // replace an existing backup of the same name
                if (fileExists) {
                    // Replacing means deleting and creating again, so the file gets a new ID each
                    // time.
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(body, mediaContent).setFields("id").execute();
                } else {
                    driveService.files().create(body, mediaContent).setFields("id").execute();
                }

            } catch (IOException e) {
            }

            // Any IOException from a list, create or delete call ends the upload without a
            // message; null is returned either way.
            return null;
        }

        public void onDriveUploadDone(String result) {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return uploadToDrive((String[]) objects);
        }

        @Override
        public void onPostExecute(Object o) {
            onDriveUploadDone((String) o);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Narrows DatePickerFragment.OnDateSetListener to a callback taking year, month and day;
     * showDatePicker passes month straight to Calendar.set, so it must be zero-based.
     */
    public interface DateSetListener extends DatePickerFragment.OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
