/*
 * Shows one class's notes as a month grid and lets the user edit, move, copy, drag and export
 * them. Notes are read and written per day number and class through SchedulePlanner, the prefs
 * editor is committed after each change, and rebuildCalendar then redraws the grid from storage.
 * Holidays come from the "holidays" preference into arrays indexed by day number, so loadHolidays
 * must fill them before rebuildCalendar and the shift methods read them. Reports are built as HTML
 * by buildReportHtml, rendered in an off-screen WebView, written to a PDF under the app's external
 * files directory and opened in a viewer. The selected class index, the displayed month and the
 * copied texts are activity fields shared by all of these paths.
 */
package com.apps.ips.classplanner2;

import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.planner.SchedulePlanner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for a single class. Its fields hold the screen metrics, the selected class, the
 * displayed month, the report options and the per-day holiday data that the methods below share.
 * Per-day arrays are indexed by the same intDay numbers that rebuildCalendar computes with
 * absoluteDayOfYear, from 0 to dayCount - 1.
 */
public class IndividualClassView extends AppCompatActivity {

  /**
   * Each dialog that shows dates creates new startDateView and endDateView objects, and
   * showDatePicker writes into whichever one the last opened dialog created. The move dialog
   * reuses startDateView for its single date.
   */
  TextView startDateView, endDateView, classNameView,monthHeader;
  Toolbar toolbar;
  /**
   * displayedDate is the month on screen, and rebuildCalendar moves it to the 1st of that month.
   * dialogCalendar only supplies the date the picker opens on.
   */
  Calendar displayedDate,dialogCalendar;
  DatePickerFragment datePicker;
  /**
   * Epoch milliseconds for the report range or the move target. The value 0 means no date has been
   * chosen yet, and the dialogs test for it.
   */
  long startDate,endDate;
  String[] monthNames,weekdayNames;
  /**
   * classIndex is the key into globals.cachedItems for the shown class, not its position in the
   * class list. unitPadding is 5 dp in pixels and dpWidth is the screen width in dp; onCreate sets
   * both.
   */
  int unitPadding,fontSize,dpWidth,screenWidth,screenHeight,classIndex;
  int pageDayCount;
  float scale;
  String deviceType, currentView;
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;
  /**
   * Size of every per-day array here and the upper bound of every day loop, so day numbers must
   * stay below it.
   */
  int dayCount = 2970;
  int mode = MODE_PRIVATE;
  ScrollView calendarScroll,classListScroll;
  // TypedValue for background resource - used to give buttons a ripple when pressed
  TypedValue selectableBackground;
  LinearLayout calendarGrid,weekdayRow;
  /**
   * onCreate reads isFreeVersion and isPremium from globals. Together with classIndex 0 they
   * decide which classes can be edited and whether the report gets a watermark. The three include
   * flags choose the report sections and are kept in prefs.
   */
  boolean includeStandard,includeLessonNotes,includeHomework, hasGoogleDocs, docsChecked, isPremium,isFreeVersion;
  /**
   * Copied texts for the day menu's copy and paste, kept as stored with their markers. If any of
   * the three is non-empty, Paste is offered.
   */
  String copiedStandard="",copiedLesson="",copiedHomework="";
  /**
   * Indexed by day number and filled by loadHolidays before each rebuild in onStart.
   */
  boolean[] isHoliday = new boolean[dayCount],hasNote = new boolean[dayCount];
  /**
   * Tells showDatePicker where the next picked date goes: "startDate", "endDate", or any other
   * value for the move dialog.
   */
  String pendingDateField;
  /**
   * holidayNames holds "" for days that are not holidays, and buildReportHtml tests for that
   * value.
   */
  String[] holidayNames = new String[dayCount];
  /**
   * When true, the report repeats the header for every day and puts page breaks between days. The
   * report dialogs set it, but it is never written to prefs.
   */
  boolean pageBreaks = false;
  /**
   * One label per class-list position. Positions map to classes through globals.classIds, and each
   * label's tag is the class id plus 50.
   */
  TextView[] classTextViews = new TextView[20];
  /**
   * A drop sets it and the next touch clears it, so ACTION_DRAG_ENDED can tell a finished move
   * from a short tap.
   */
  boolean isDragging = false;
  /**
   * Epoch milliseconds of the day whose notes the move dialog shifts. A picked date must be later
   * than this.
   */
  long minDate = 0;
  /**
   * Day number of the cell being dragged. It is taken from the cell's tag on touch down and read
   * by the drop handler.
   */
  int dayDragSource;
  /**
   * Time of the last touch down in milliseconds. DropListener compares it with the current time to
   * treat a short press as a click.
   */
  long dragStartTime;
  /**
   * Shared app state read throughout: cachedItems, classIds, weekTypes, dayFlags and useTwoWeeks.
   */
  GlobalVar globals = GlobalVar.getInstance();
  
    /**
     * Static accessor used by the listener classes. It reads the activity's field directly.
     */
    public static long getDragStartTime(IndividualClassView activity) {
        return activity.dragStartTime;
    }

    public static void setDragStartTime(IndividualClassView activity, long dragStartTime) {
        activity.dragStartTime = dragStartTime;
    }

    /**
     * Sets hasGoogleDocs only when the package lookup succeeds. A NameNotFoundException leaves it
     * false, and generatePdf reads the flag right after calling this.
     */
    public void checkDocsInstalled() {
    docsChecked = false;
    hasGoogleDocs = false;
    try {
        getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
        hasGoogleDocs = true;
    } catch (PackageManager.NameNotFoundException e) {}
  }
  
// CSS styles for the PDF report
public String getReportStyle () {
    // Builds the stylesheet one line at a time, and buildReportHtml places it in the document
    // head. The day tables use the roundLR, roundBottomLR and roundBottomBoth classes from it, and
    // the watermark div uses .watermark.
    String reportStyle = "";
    reportStyle = reportStyle + "<style>\n";
    reportStyle = reportStyle + ".zui-table {\n";
    reportStyle = reportStyle + "    border: solid 1px #DDEEEE;\n";
    reportStyle = reportStyle + "    border-collapse: collapse;\n";
    reportStyle = reportStyle + "    border-spacing: 0;\n";
    reportStyle = reportStyle + "    font: normal 13px Arial, sans-serif;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table thead th {\n";
    reportStyle = reportStyle + "    background-color: #DDEFEF;\n";
    reportStyle = reportStyle + "    color: #336B6B;\n";
    reportStyle = reportStyle + "    padding: 10px;\n";
    reportStyle = reportStyle + "    text-align: left;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table tbody td {\n";
    reportStyle = reportStyle + "    border: solid 1px #DDEEEE;\n";
    reportStyle = reportStyle + "    color: #333;\n";
    reportStyle = reportStyle + "    padding: 10px;\n";
    reportStyle = reportStyle + "    text-shadow: 1px 1px 1px #fff;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded {\n";
    reportStyle = reportStyle + "    border: none;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded thead th {\n";
    reportStyle = reportStyle + "    background-color: #0F73C6 !important;\n";
    reportStyle = reportStyle + "    border: none;\n";
    reportStyle = reportStyle + "    color: #FFFFFF\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded thead th:first-child {\n";
    reportStyle = reportStyle + "    border-radius: 10px 0 0 0;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded thead th:last-child {\n";
    reportStyle = reportStyle + "    border-radius: 0 10px 0 0;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded tbody td {\n";
    reportStyle = reportStyle + "    border: none;\n";
    reportStyle = reportStyle + "    border-top: solid 1px #3C3C3C;\n";
    reportStyle = reportStyle + "    background-color: #EBEBEB !important;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded tbody tr:last-child td:first-child {\n";
    reportStyle = reportStyle + "    border-radius: 0 0 0 10px;\n";
    reportStyle = reportStyle + "}\n";

    reportStyle = reportStyle + ".zui-table-rounded tbody tr:last-child td:last-child {\n";
    reportStyle = reportStyle + "    border-radius: 0 0 10px 0;\n";
    reportStyle = reportStyle + "}\n";
    reportStyle = reportStyle + "td.orange {background-color: #ff9933;}\n";
    reportStyle = reportStyle + "th.roundRight {border-radius: 0 10px 0 0;\n";
    reportStyle = reportStyle + "    color: #FFFFFF}\n";
    reportStyle = reportStyle + "th.roundLeft {border-radius: 10px 0 0 0;\n";
    reportStyle = reportStyle + "color: #FFFFFF}\n";
    reportStyle = reportStyle + "td.roundBottomLR {border-radius: 0px 0px 10px 10px;\n";
    reportStyle = reportStyle + "}\n";
    reportStyle = reportStyle + "th.roundLR {border-radius: 10px 10px 0 0;\n";
    reportStyle = reportStyle + "    color: #FFFFFF}\n";
    reportStyle = reportStyle + "th.roundBottomRight {border-radius: 0 0 10px 0}\n";
    reportStyle = reportStyle + "th.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}\n";
    reportStyle = reportStyle + "th.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}\n";
    // The watermark has a fixed position, is rotated 15 degrees and has 0.25 opacity, so it sits
    // faintly at the same place on the page.
    reportStyle = reportStyle + ".watermark {\n";
    reportStyle = reportStyle + "    position: fixed;\n";
    reportStyle = reportStyle + "    color: #929292;\n";
    reportStyle = reportStyle + "    opacity: 0.25;\n";
    reportStyle = reportStyle + "    transform: rotate(-15deg);\n";
    reportStyle = reportStyle + "    font-size: 130;\n";
    reportStyle = reportStyle + "    width: 100%;\n";
    reportStyle = reportStyle + "    top: 10%;    \n";
    reportStyle = reportStyle + "    text-align: center;\n";
    reportStyle = reportStyle + "    background-repeat: repeat-y;\n";
    reportStyle = reportStyle + "    z-index: 0;\n";
    reportStyle = reportStyle + "}";
    reportStyle = reportStyle + "</style>\n\n";
    return reportStyle;
}

/**
 * Returns the full report HTML for range r. "1week" is the current Sunday-to-Saturday week,
 * "nextweek" is the week after it, "month" is the displayed month, and any other value is the
 * class's semesterStart to semesterEnd, both included. A day gets a table if it is a class day for
 * its week type or has any stored note; holidays show only their name. The logo, header text,
 * sections and page breaks follow prefs and the include flags.
 */
public String buildReportHtml(String r) {
    String headerHtml;
    // The logo is optional and must be Logo.png in the app's external files directory. With a logo
    // the header is a two-cell table; without one only the text lines are used; with neither the
    // header is empty.
    File logo = new File(getExternalFilesDir(null) + "/Logo.png");
    // Header text is stored with "#!" between lines and "*!" in place of commas, and both are
    // converted below.
    String reportHeaderText = prefs.getString("pdfHeaderText", "");
    if (logo.exists()) {
        headerHtml = "";
        headerHtml = headerHtml + "<TABLE BORDER=\"0\">";
        headerHtml = headerHtml + "<TR>";
        try {
            // BitmapDrawable decodes the file path. Any failure from here to the encoding is
            // caught below.
            Bitmap bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // The logo is shown 50 px high with its aspect ratio kept, and rasterized at four
            // times that size. Example: a 300 x 150 image gives imageWidth 100, a 400 x 200 bitmap
            // and an img tag of 100 x 50.
            int imageWidth = bitmap.getWidth() * 50 / bitmap.getHeight();
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // The PNG is embedded as base64 in a data URI, so the WebView reads no file to show
            // it.
            String logoHtml = BaseEncoding.base64().encode(byteArray);
            headerHtml = headerHtml + "<TD><img src=\"data:image/png;base64," + logoHtml + "\" width=\"" + imageWidth + "\" height=\"50\"></TD>";
        } catch (Exception e) {}
        headerHtml = headerHtml + "<TD><I><FONT SIZE=1>";
        String[] headerParts = reportHeaderText.split("#!");
        for ( int j = 0; j < headerParts.length; ++j ) {
            headerHtml = headerHtml + headerParts[j].replace("*!", ",") + "<BR>";
        }
        headerHtml = headerHtml + "</I></TD></TR>";
        headerHtml = headerHtml + "</TABLE>";
        headerHtml = headerHtml +"<BR><BR>";
    } else if (!reportHeaderText.equals("")) {
        String[] headerParts = reportHeaderText.split("#!");
        headerHtml = "";
        for ( int j = 0; j < headerParts.length; ++j ) {
            headerHtml = headerHtml + headerParts[j].replace("*!", ",") + "<BR>";
        }
        headerHtml = headerHtml +"<BR><BR>";
    } else {
        headerHtml = "";
    }
    StringBuilder reportHtml = new StringBuilder();
    // page-break-inside:avoid keeps each day's table from being split across PDF pages.
    reportHtml.append("<html><head><style type=\"text/css\">\ntable { page-break-inside:avoid }</style>" + getReportStyle() + "</head>");
    // The watermark is added only when isFreeVersion and isPremium are both false.
    if (!isFreeVersion && !isPremium) {
        reportHtml.append("<div class = \"watermark\"><I><br>" + getString(R.string.pdfWatermark) + "</I></div>");
    }
    SchedulePlanner sp = new SchedulePlanner();
    Calendar firstDay = Calendar.getInstance();
    int firstDate, lastDate;
    // firstDay is 31 Dec 2017, the base the loop counts from. Day number i is dated firstDay plus
    // i days, so day 1 is 1 Jan 2018.
    firstDay.set(Calendar.DATE, 31);
    firstDay.set(Calendar.MONTH, 11);
    firstDay.set(Calendar.YEAR, 2017);
    // Header only once unless each day gets its own page
    if (!pageBreaks) {
        reportHtml.append(headerHtml);
    }
    // Set up intervals for 1week, nextweek, month, semester outputs
    if (r.equals("1week")) {
        Calendar temp = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so going back DAY_OF_WEEK - 1 days gives this week's
        // Sunday; on a Wednesday (4) it goes back 3 days. lastDate is exclusive, so seven days are
        // covered.
        temp.add(Calendar.DAY_OF_MONTH, -temp.get(Calendar.DAY_OF_WEEK) + 1);
        firstDate = sp.absoluteDayOfYear(temp);
        lastDate = firstDate + 7;
    } else if (r.equals("nextweek")) {
        Calendar temp = Calendar.getInstance();
        // Going back DAY_OF_WEEK - 8 days lands on next Sunday; from a Wednesday (4) that is 4
        // days ahead.
        temp.add(Calendar.DAY_OF_MONTH, -temp.get(Calendar.DAY_OF_WEEK) + 8);
        firstDate = sp.absoluteDayOfYear(temp);
        lastDate = firstDate + 7;
    } else if (r.equals("month")) {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(displayedDate.getTimeInMillis());
        // Moves to the 1st of the displayed month. lastDate adds the month length, for example 30
        // for April, so the loop ends after the month's last day.
        temp.add(Calendar.DAY_OF_MONTH, -displayedDate.get(Calendar.DAY_OF_MONTH) + 1);
        firstDate = sp.absoluteDayOfYear(temp);
        lastDate = firstDate + temp.getActualMaximum(Calendar.DAY_OF_MONTH);
    } else {
        Calendar firstDayTemp = Calendar.getInstance();
        firstDayTemp.setTimeInMillis(globals.cachedItems.get(classIndex).semesterStart);
        Calendar lastDayTemp = Calendar.getInstance();
        lastDayTemp.setTimeInMillis(globals.cachedItems.get(classIndex).semesterEnd);
        firstDate = sp.absoluteDayOfYear(firstDayTemp);
        // The semester end is included, so 1 is added to the exclusive upper bound.
        lastDate = sp.absoluteDayOfYear(lastDayTemp) + 1;
    }
    Calendar currentDay = Calendar.getInstance();
    currentDay.setTimeInMillis(firstDay.getTimeInMillis());
    // currentDay starts one day before firstDate because the loop adds a day before using it. This
    // keeps currentDay equal to firstDay plus i days.
    currentDay.add(Calendar.DAY_OF_MONTH, firstDate - 1);
    // Every day of the range is checked, but only class days and days with notes produce output.
    for (int i = firstDate; i < lastDate; ++i) {
        currentDay.add(Calendar.DAY_OF_MONTH, 1);
        // Days are spaced by a line break; with pageBreaks each day's table gets the header below
        if (!pageBreaks) {
            if (i > firstDate) {
                reportHtml.append("<br>");
            }
        }
        // weekNum indexes globals.weekTypes. Here only the value 1 selects the alternate day
        // pattern.
        int weekNum = sp.getWeekIndex(currentDay);
        // Converts Calendar's 1-based, Sunday-first weekday to the 0 to 6 index used by classDays
        // and alternateClassDays.
        int dayOfWeek = currentDay.get(Calendar.DAY_OF_WEEK) - 1;
        boolean hasClass;
        if(globals.useTwoWeeks) {
            // A week type of 1 switches to alternateClassDays. Without useTwoWeeks only
            // classDays count.
            hasClass = (globals.weekTypes[weekNum] == 1) ? globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek] : globals.cachedItems.get(classIndex).classDays[dayOfWeek];
        } else {
            hasClass = globals.cachedItems.get(classIndex).classDays[dayOfWeek];
        }
        // Stored text uses "*!" for commas and "#!" for line breaks; here they become "," and
        // "<br>" for HTML.
        String standardText = sp.getStoredValue(this, i, classIndex, "standard").replace("*!", ",").replace("#!", "<br>");
        String lessonText = sp.getStoredValue(this, i, classIndex, "lesson").replace("*!", ",").replace("#!", "<br>");
        String hw = sp.getStoredValue(this, i, classIndex, "hw").replace("*!", ",").replace("#!", "<br>");
        // A day with notes is reported even when it is not a class day.
        boolean hasNote = !(standardText.equals("") && lessonText.equals("") && hw.equals(""));
        if (hasClass || hasNote) {
            // Article header (date and class)
            if (!pageBreaks) {
                if (i > 0) {
                    reportHtml.append("<br>");
                }
            } else {
                reportHtml.append(headerHtml);
            }
            // Builds a label such as "Wed, 7 Mar" from the short names read in onCreate.
            String day = weekdayNames[currentDay.get(Calendar.DAY_OF_WEEK) - 1] + ", " + currentDay.get(Calendar.DAY_OF_MONTH) + " " + monthNames[currentDay.get(Calendar.MONTH)];
            // A holiday is rendered as a single rounded table with the class name, the date and
            // the holiday name, and no note sections.
            if (!holidayNames[i].equals("")) {
                reportHtml.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
                // The class color is masked to its low 24 bits, which drops alpha, and formatted
                // as six hex digits; for example 0xFF0F73C6 becomes #0F73C6.
                reportHtml.append("<tr><th class=\"roundLR\" bgcolor=\"" + String.format("#%06X", 0xFFFFFF & globals.cachedItems.get(classIndex).color) + "\"><FONT SIZE=2>" + globals.cachedItems.get(classIndex).name + "<br><FONT SIZE=1>" + day + "</th></tr>");
                reportHtml.append("<tbody><tr><td class=\"roundBottomLR\" align = \"center\" bgcolor = \"#EBEBEB\">&nbsp" + holidayNames[i] + "</td></tr>");
                reportHtml.append("</tbody></table>");
                // With pageBreaks on, every holiday table is followed by a page break, including
                // one on the last day.
                if (pageBreaks) {
                    reportHtml.append("<P style=\"page-break-before: always\">");
                }
            } else {
                reportHtml.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
                // Every non-holiday day opens a table with the same class-colored header as
                // holidays. The sections below fill its body.
                reportHtml.append("<tr><th class=\"roundLR\" bgcolor=\"" + String.format("#%06X", 0xFFFFFF & globals.cachedItems.get(classIndex).color) + "\"><FONT SIZE=2>" + globals.cachedItems.get(classIndex).name + "<br><FONT SIZE=1>" + day + "</th></tr>");
                // Index of the last included section, which closes the rounded table
                int lastSection = includeLessonNotes ? 1 : 0;
                if (includeHomework) {
                    lastSection = 2;
                }
                // Section rows start light (#F5F5F5), and the standards section switches the next
                // rows to #EBEBEB.
                String classRowColor = "BGCOLOR=\"#F5F5F5\"";
                int sectionCount = 0;
                // Standards
                if (includeStandard) {
                    // Html.fromHtml parses the stored text, Linkify turns URLs, emails and phone
                    // numbers into links, and Html.toHtml writes the result back as HTML for the
                    // report.
                    SpannableString standard = new SpannableString(Html.fromHtml(standardText));
                    Linkify.addLinks(standard, Linkify.ALL);
                    if (lastSection == 0) {
                        reportHtml.append("<tbody><tr " + classRowColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.standards) + "</B></td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(standard) + "</I></td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                    } else {
                        reportHtml.append("<tbody><tr " + classRowColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.standards) + "</B></td>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(standard) + "</I></td></tr>");
                    }
                    // handle alternating rows
                    classRowColor = "BGCOLOR=\"#EBEBEB\"";
                    sectionCount = 1;
                }
                // Lesson Notes
                if (includeLessonNotes) {
                    // Lesson notes go through the same parse, linkify and serialize steps as
                    // standards.
                    SpannableString lessonNotes = new SpannableString(Html.fromHtml(lessonText));
                    Linkify.addLinks(lessonNotes, Linkify.ALL);
                    if (lastSection == 1) {
                        reportHtml.append("<tr " + classRowColor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.lessonNotes) + "</B></td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(lessonNotes) + "</td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                    } else {
                        reportHtml.append("<tr " + classRowColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.lessonNotes) + "</B></td>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(lessonNotes) + "</td></tr>");
                    }
                    // With standards included (sectionCount = 1), lesson notes switch back to
                    // #F5F5F5, so the row shading alternates. Without standards they use #EBEBEB.
                    if ((sectionCount + 1) % 2 == 0)
                        classRowColor = "BGCOLOR=\"#F5F5F5\"";
                    else
                        classRowColor = "BGCOLOR=\"#EBEBEB\"";
                }
                // HW
                if (includeHomework) {
                    // Homework goes through the same parse, linkify and serialize steps as the
                    // other sections.
                    SpannableString spHW = new SpannableString(Html.fromHtml(hw));
                    Linkify.addLinks(spHW, Linkify.ALL);
                    if (lastSection == 2) {
                        reportHtml.append("<tr " + classRowColor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.homework) + "</B></td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(spHW) + "</td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><th class=\"roundBottomBoth\">&nbsp</th></tr>");
                    } else {
                        reportHtml.append("<tr " + classRowColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.homework) + "</B></td></tr>");
                        reportHtml.append("<tr " + classRowColor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(spHW) + "</td></tr>");

                    }
                }
                // Closes the day's table whichever sections were written.
                reportHtml.append("</tbody></table>");
                if (pageBreaks) {
                    // The page break is left out after the last day of the range, so the report
                    // does not end with a break.
                    if (i < lastDate - 1) {
                        reportHtml.append("<P style=\"page-break-before: always\">");
                    }
                }
            }
        }
    }
    return reportHtml.toString();
}

/**
 * Returns the PDF path relative to getExternalFilesDir, named after the class and the range: "d
 * MMM - d MMM" for the weeks and the semester, "MMM-yyyy" for a month. showPdfOptions,
 * showReportDialog and generatePdf pass the same r, so the file they delete, write and open is the
 * same.
 */
public String buildPdfPath(String r) {
    String path;
    // Characters not allowed in file names (\ / ? : " * > < |) become "-", so "Math 7/8" gives
    // "Math 7-8".
    String className = globals.cachedItems.get(classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
    if (r.equals("1week")) {
        DateFormat fmt = new SimpleDateFormat("d MMM", Locale.getDefault());
        Calendar firstDay = Calendar.getInstance();
        // Same Sunday as the "1week" range in buildReportHtml. lastDay adds 6 days for the
        // Saturday in the name.
        firstDay.add(Calendar.DAY_OF_MONTH, -(firstDay.get(Calendar.DAY_OF_WEEK) - 1));
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(firstDay.getTimeInMillis());
        lastDay.add(Calendar.DAY_OF_MONTH, 6);
        path = "/PDF/" + className + " (" + fmt.format(new java.util.Date(firstDay.getTimeInMillis())) + " - " + fmt.format(new java.util.Date(lastDay.getTimeInMillis())) + ") Report.pdf";
    } else if (r.equals("nextweek")) {
        DateFormat fmt = new SimpleDateFormat("d MMM", Locale.getDefault());
        Calendar firstDay = Calendar.getInstance();
        // Next Sunday is 7 - (DAY_OF_WEEK - 1) days ahead, for example 4 days from a Wednesday.
        firstDay.add(Calendar.DAY_OF_MONTH, 7 - (firstDay.get(Calendar.DAY_OF_WEEK) - 1));
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(firstDay.getTimeInMillis());
        lastDay.add(Calendar.DAY_OF_MONTH, 6);
        path = "/PDF/" + className + " (" + fmt.format(new java.util.Date(firstDay.getTimeInMillis())) + " - " + fmt.format(new java.util.Date(lastDay.getTimeInMillis())) + ") Report.pdf";
    } else if (r.equals("month")) {
        DateFormat fmt = new SimpleDateFormat("MMM-yyyy", Locale.getDefault());
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(displayedDate.getTimeInMillis());
        // Only the month and year of displayedDate appear in the name, so any day of the month
        // gives the same path.
        path =  "/PDF/" + className + " (" + fmt.format(new java.util.Date(firstDay.getTimeInMillis())) + ") Report.pdf";
    } else {
        DateFormat fmt = new SimpleDateFormat("d MMM", Locale.getDefault());
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(globals.cachedItems.get(classIndex).semesterStart);
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(globals.cachedItems.get(classIndex).semesterEnd);
        path =  "/PDF/" + className + " (" + fmt.format(new java.util.Date(firstDay.getTimeInMillis())) + " - " + fmt.format(new java.util.Date(lastDay.getTimeInMillis())) + ") Report.pdf";
    }
    return path;
}

/**
 * Rebuilds isHoliday and holidayNames from the "holidays" preference and clears hasNote for all
 * dayCount days. The preference is a comma list with a leading item followed by name, day pairs:
 * items 1 and 2 are the first holiday's name and day, items 3 and 4 the next. The default " , "
 * splits into two items and gives no holidays.
 */
public void loadHolidays() {
    // Get the stored list of holidays
    for (int i = 0; i < dayCount; ++i) {
        isHoliday[i] = false;
        hasNote[i] = false;
        holidayNames[i] = "";
    }
    String[] holidayArray = prefs.getString("holidays", " , ").split( "," );
    // The two items that are not pairs explain the - 2. For example, 6 items give 2 holidays, with
    // days at positions 2 and 4 and names at 1 and 3.
    int holidayCount = (holidayArray.length - 2) / 2;
    for ( int i = 0; i < holidayCount; ++i ) {
        int pos = 2 * i + 2;
        // The day item must parse as an int; a non-number throws NumberFormatException out of this
        // method. A day of dayCount or more falls outside the arrays.
        int dayInt = Integer.parseInt( holidayArray[ pos ]);
        // Negative day values are skipped
        if ( dayInt >= 0 ) {
            // Names are stored with "*!" in place of commas, because commas separate the list.
            holidayNames[ dayInt ] = holidayArray[pos - 1].replace("*!", ",");
            isHoliday[ dayInt ] = true;
        }
    }
}

// Fill this empty day by shifting the following notes up by one class day
public void insertBlankDay(int intDay) {
    // Slot 0 is intDay, and slots 1 onward are later non-holiday days that have notes or are class
    // days for their week. The scan stops at lastNoteInt, the last later day with any note.
    // Example: intDay 10, class days 12 (note A) and 14 (note B) give slots 10, 12 and 14, so 10
    // gets A, 12 gets B and 14 is cleared.
    int lastNoteInt = intDay;
    SchedulePlanner helper = new SchedulePlanner();
    // Reads all three fields of every later day; only the last day that has any text is kept.
    for (int i = intDay + 1; i < dayCount; ++i) {
        String standardText = helper.getStoredValue(this, i, classIndex, "standard");
        String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
        String hwText = helper.getStoredValue(this, i, classIndex, "hw");
        if (!(standardText.equals("") && lessonText.equals("") && hwText.equals(""))) {
            lastNoteInt = i;
        }
    }
    Log.e("CP2", "lastNoteInt: " + lastNoteInt);
    String[] lessonNotesArray = new String[dayCount];
    String[] standardsArray = new String[dayCount];
    String[] homeworkArray = new String[dayCount];
    int[] dayArray = new int[dayCount];
    int noteCount = 1;
    // intDay's own text is not collected, because slot 1's text overwrites it.
    dayArray[0] = intDay;
    Calendar testDate = Calendar.getInstance();
    // testDate follows day i as 31 Dec 2017 plus i days. It advances on every index, holidays
    // included, so its weekday always matches i.
    testDate.set(2017, 11, 31);
    testDate.add(Calendar.DAY_OF_MONTH, intDay + 1);
    for (int i = intDay + 1; i < lastNoteInt + 1; ++i) {
        if (!isHoliday[i]) {
            int dayOfWeek = testDate.get(Calendar.DAY_OF_WEEK) - 1;
            String standardText = helper.getStoredValue(this, i, classIndex, "standard");
            String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
            String homeworkText = helper.getStoredValue(this, i, classIndex, "hw");
            if (!globals.useTwoWeeks) {
                // Without two-week scheduling, only classDays decides whether an empty day is a
                // slot. A day with any note is a slot whatever its weekday.
                if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                    standardsArray[noteCount] = standardText;
                    lessonNotesArray[noteCount] = lessonText;
                    Log.e("CC2", "day: " + i + "  notes: " + lessonText + " " + globals.cachedItems.get(classIndex).classDays[dayOfWeek] + " " + dayOfWeek);
                    homeworkArray[noteCount] = homeworkText;
                    dayArray[noteCount] = i;
                    ++noteCount;
                }
            } else {
                int weekNum = helper.getWeekIndex(testDate);
                // Week type 0 uses classDays, and any other type uses alternateClassDays.
                if (globals.weekTypes[weekNum] == 0) {
                    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                        standardsArray[noteCount] = standardText;
                        lessonNotesArray[noteCount] = lessonText;
                        homeworkArray[noteCount] = homeworkText;
                        dayArray[noteCount] = i;
                        ++noteCount;
                    }
                } else {
                    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek]) {
                        standardsArray[noteCount] = standardText;
                        lessonNotesArray[noteCount] = lessonText;
                        homeworkArray[noteCount] = homeworkText;
                        dayArray[noteCount] = i;
                        ++noteCount;
                    }
                }

            }
        }
        testDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    Log.e("CP2", "noteCount: " + noteCount);
    // Write all but last
    for (int i = 0; i < noteCount - 1; ++i) {
        // Slot i receives slot i + 1's text. With no later slots, noteCount is 1 and nothing
        // moves.
        helper.saveEntry(this, dayArray[i], classIndex, standardsArray[i + 1], "standard", prefsEditor);
        helper.saveEntry(this, dayArray[i], classIndex, lessonNotesArray[i + 1], "lesson", prefsEditor);
        helper.saveEntry(this, dayArray[i], classIndex, homeworkArray[i + 1], "hw", prefsEditor);
    }
    // Delete last day that had note
    helper.saveEntry(this, dayArray[noteCount - 1], classIndex, "", "standard", prefsEditor);
    helper.saveEntry(this, dayArray[noteCount - 1], classIndex, "", "lesson", prefsEditor);
    helper.saveEntry(this, dayArray[noteCount - 1], classIndex, "", "hw", prefsEditor);
    // commit applies all edits made through prefsEditor synchronously before the grid is redrawn.
    prefsEditor.commit();
    rebuildCalendar();
}

// Shift this day's notes and the following ones down by one class day, leaving this day empty
public void removeBlankDay(int intDay) {
    // Builds a list of slots. Slot 0 is intDay with its text; next come later non-holiday days
    // with notes or a class day; last comes one empty slot at the first free class day after
    // lastNoteInt. Each text then moves one slot later. Example: intDay 10 (A), slots 12 (B) and
    // 14 (C), next class day 16: day 10 is cleared, 12 gets A, 14 gets B and 16 gets C.
    int lastNoteInt = intDay;
    SchedulePlanner helper = new SchedulePlanner();
    for (int i = intDay + 1; i < dayCount; ++i) {
        String standardText = helper.getStoredValue(this, i, classIndex, "standard");
        String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
        String hwText = helper.getStoredValue(this, i, classIndex, "hw");
        if (!(standardText.equals("") && lessonText.equals("") && hwText.equals(""))) {
            lastNoteInt = i;
        }
    }
    String[] lessonNotesArray = new String[dayCount];
    String[] standardsArray = new String[dayCount];
    String[] homeworkArray = new String[dayCount];
    int[] dayArray = new int[dayCount];
    int noteCount = 1;
    dayArray[0] = intDay;
    // Unlike insertBlankDay, intDay's own text is collected here, because it moves to the next
    // slot.
    standardsArray[0] = helper.getStoredValue(this, intDay, classIndex, "standard");
    lessonNotesArray[0] = helper.getStoredValue(this, intDay, classIndex, "lesson");
    homeworkArray[0] = helper.getStoredValue(this, intDay, classIndex, "hw");
    Calendar testDate = Calendar.getInstance();
    testDate.set(2017, 11, 31);
    testDate.add(Calendar.DAY_OF_MONTH, intDay + 1);
    for (int i = intDay + 1; i < lastNoteInt + 1; ++i) {
        // A day becomes a slot when it is not a holiday and either holds notes or is a class day
        // for its week. Weeks with slot value 0 use classDays and other weeks use
        // alternateClassDays; without useTwoWeeks only classDays count. testDate advances for
        // every index so its weekday always matches i.
        if (!isHoliday[i]) {
            int dayOfWeek = testDate.get(Calendar.DAY_OF_WEEK) - 1;
            String standardText = helper.getStoredValue(this, i, classIndex, "standard");
            String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
            String homeworkText = helper.getStoredValue(this, i, classIndex, "hw");
            if(!globals.useTwoWeeks) {
                if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                    standardsArray[noteCount] = standardText;
                    lessonNotesArray[noteCount] = lessonText;
                    homeworkArray[noteCount] = homeworkText;
                    dayArray[noteCount] = i;
                    ++noteCount;
                }
            } else {
                int weekNum = helper.getWeekIndex(testDate);
                if (globals.weekTypes[weekNum] == 0) {
                    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                        standardsArray[noteCount] = standardText;
                        lessonNotesArray[noteCount] = lessonText;
                        homeworkArray[noteCount] = homeworkText;
                        dayArray[noteCount] = i;
                        ++noteCount;
                    }
                } else {
                    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") || globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek]) {
                        standardsArray[noteCount] = standardText;
                        lessonNotesArray[noteCount] = lessonText;
                        homeworkArray[noteCount] = homeworkText;
                        dayArray[noteCount] = i;
                        ++noteCount;
                    }
                }
            }
        }
        testDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    // A fresh calendar restarts at lastNoteInt + 1, so its weekday matches i in the search below.
    testDate = Calendar.getInstance();
    testDate.set(2017, 11, 31);
    testDate.add(Calendar.DAY_OF_MONTH, lastNoteInt + 1);
    boolean foundEnd = false;
    // Find the first free class day after the last note
    for (int i = lastNoteInt + 1; i < dayCount; ++i) {
        int dayOfWeek = testDate.get(Calendar.DAY_OF_WEEK) - 1;
        // foundEnd stops at the first match, so at most one empty slot is added. Days after
        // lastNoteInt hold no notes, so any class day found there is free.
        if(!foundEnd) {
            if (!globals.useTwoWeeks) {
                if (!isHoliday[i] && globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                    standardsArray[noteCount] = "";
                    lessonNotesArray[noteCount] = "";
                    homeworkArray[noteCount] = "";
                    dayArray[noteCount] = i;
                    ++noteCount;
                    Log.e("CC2", "last free day: " + i);
                    foundEnd = true;
                }
            } else {
                int weekNum = helper.getWeekIndex(testDate);
                if (globals.weekTypes[weekNum] == 0) {
                    // Holidays are skipped here too, so the added slot is never a holiday.
                    if (!isHoliday[i] && globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                        standardsArray[noteCount] = "";
                        lessonNotesArray[noteCount] = "";
                        homeworkArray[noteCount] = "";
                        dayArray[noteCount] = i;
                        ++noteCount;
                        foundEnd = true;
                    }
                } else {
                    if (!isHoliday[i] && globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek]) {
                        standardsArray[noteCount] = "";
                        lessonNotesArray[noteCount] = "";
                        homeworkArray[noteCount] = "";
                        dayArray[noteCount] = i;
                        ++noteCount;
                        foundEnd = true;
                    }
                }
            }
        }
        testDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    // Slot 0 is cleared first. The loop below writes only slots 1 and later, so intDay stays
    // empty.
    helper.saveEntry(this, dayArray[0], classIndex, "", "standard", prefsEditor);
    helper.saveEntry(this, dayArray[0], classIndex, "", "lesson", prefsEditor);
    helper.saveEntry(this, dayArray[0], classIndex, "", "hw", prefsEditor);
    // Write each collected note one class day later
    for (int i = 1; i < noteCount; ++i) {
        // Each slot takes the previous slot's text, so every note moves exactly one slot later.
        helper.saveEntry(this, dayArray[i], classIndex, standardsArray[i - 1], "standard", prefsEditor);
        helper.saveEntry(this, dayArray[i], classIndex, lessonNotesArray[i - 1], "lesson", prefsEditor);
        helper.saveEntry(this, dayArray[i], classIndex, homeworkArray[i - 1], "hw", prefsEditor);
    }
    prefsEditor.commit();
    rebuildCalendar();
}

// Dialog to move the notes from this day onward to a new date
public void showMoveDialog(final Integer day) {
    // Asks for a new start date for the notes from day onward and hands both day numbers to
    // shiftNotes. minDate sets the picker's lower limit.
    SchedulePlanner helper = new SchedulePlanner();
    minDate = helper.dayToMillis( day );

    // Display the dialog
    AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
    int spacer = (int) (10 * scale);
    LinearLayout l = new LinearLayout(this);
    l.setOrientation(LinearLayout.VERTICAL);
    l.setGravity(Gravity.CENTER_HORIZONTAL);
    l.setPadding(spacer, spacer, spacer, spacer);
    // startDate is reset to 0, so OK does nothing until a date is picked in this dialog.
    startDate = 0;

    LinearLayout row1 = new LinearLayout(this);
    row1.setOrientation(LinearLayout.HORIZONTAL);
    row1.setGravity(Gravity.CENTER);
    row1.setPadding(2 * unitPadding, 2 * unitPadding, unitPadding, unitPadding);

    // Replaces the shared startDateView, so the picker result for "moveXDate" is shown in this
    // dialog.
    startDateView = new TextView(this);
    startDateView.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
    startDateView.setTextColor(ContextCompat.getColor(this, R.color.cp_buttonColor));
    startDateView.setTextSize(18);
    startDateView.setText(getString(R.string.newDate));
    startDateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingDateField = "moveXDate";
            // Before any pick, the picker opens on the source day; after a pick it reopens on the
            // chosen date.
            if ( startDate == 0 ) {
                dialogCalendar.setTimeInMillis(minDate);
            } else {
                dialogCalendar.setTimeInMillis(startDate);
            }
            showDatePicker();
        } } );
    row1.addView(startDateView);
    l.addView(row1);
    dateDialog.setView(l);
    dateDialog.setTitle(getString(R.string.moveSchedule));
    dateDialog.setMessage(getString(R.string.selectNewDate));
    dateDialog.setCancelable(true)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    // Pressing OK without a picked date leaves the notes unchanged.
                    if ( startDate != 0 ) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startDate);
                        // Converts the picked date to a day number with absoluteDayOfYear, as the
                        // grid does for its cells.
                        int newDay = helper.absoluteDayOfYear( cal );
                        shiftNotes( day , newDay );
                    }
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) { }
            });
    AlertDialog alert = dateDialog.create();
    alert.show();
}

// Move the notes from oldDate onward so they start at newDate
public void shiftNotes(int oldDate, int newDate) {
    // Moves the run of notes that starts at oldDate so it starts at newDate, keeping their order
    // with one note per slot. Source slots run from oldDate to the last later day with any note.
    // Target slots start at newDate and are non-holiday days with notes or a class day for their
    // week. From the move dialog, the picked date must be later than the source day's
    // milliseconds.
    SchedulePlanner helper = new SchedulePlanner();
    int lastShiftDay = oldDate;
    for (int i = oldDate + 1; i < dayCount; ++i) {
        String standardText = helper.getStoredValue(this, i, classIndex, "standard");
        String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
        String hwText = helper.getStoredValue(this, i, classIndex, "hw");
        if (!(standardText.equals("") && lessonText.equals("") && hwText.equals(""))) {
            lastShiftDay = i;
        }
    }
    String[] standardsArray = new String[dayCount];
    String[] lessonArray = new String[dayCount];
    String[] hwArray = new String[dayCount];
    Calendar testDate = Calendar.getInstance();
    testDate.set(2017, 11, 31);
    testDate.add(Calendar.DAY_OF_MONTH, oldDate);
    // noteCount counts the source slots, empty class days included, so gaps between notes are
    // carried to the new position.
    int noteCount = 0;
    for (int i = oldDate; i < lastShiftDay + 1; ++i) {
        int dayOfWeek = testDate.get(Calendar.DAY_OF_WEEK) - 1;
        String standardText = helper.getStoredValue(this, i, classIndex, "standard");
        String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
        String hwText = helper.getStoredValue(this, i, classIndex, "hw");
            int weekNum = helper.getWeekIndex(testDate);
            if(globals.useTwoWeeks && globals.weekTypes[weekNum] != 0) {
                // && binds tighter than ||. A day with notes is therefore always a source slot,
                // and an empty day is one only when it is a class day and not a holiday.
                if (!standardText.equals("") || !lessonText.equals("") || !hwText.equals("") || globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek] && ! isHoliday[i]) {
                    standardsArray[noteCount] = standardText;
                    lessonArray[noteCount] = lessonText;
                    hwArray[noteCount] = hwText;
                    ++noteCount;
                }
            } else {
                if (!standardText.equals("") || !lessonText.equals("") || !hwText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek] && ! isHoliday[i]) {
                    standardsArray[noteCount] = standardText;
                    lessonArray[noteCount] = lessonText;
                    hwArray[noteCount] = hwText;
                    ++noteCount;
                }
            }
        testDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    // Each entry is the target day for the source slot with the same index.
    int[] newDaysArray = new int[noteCount];
    testDate = Calendar.getInstance();
    testDate.set(2017, 11, 31);
    testDate.add(Calendar.DAY_OF_MONTH, newDate);
    int j = 0;
    for (int i = newDate; i < dayCount; ++i) {
        // Once noteCount targets are found, the loop only advances testDate. Target days that
        // already hold notes count as slots and are written over in order.
        if (j < noteCount && ! isHoliday[i]) {
            int dayOfWeek = testDate.get(Calendar.DAY_OF_WEEK) - 1;
            String standardText = helper.getStoredValue(this, i, classIndex, "standard");
            String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
            String hwText = helper.getStoredValue(this, i, classIndex, "hw");
            int weekNum = helper.getWeekIndex(testDate);
            if(globals.useTwoWeeks && globals.weekTypes[weekNum] != 0) {
                if (!standardText.equals("") || !lessonText.equals("") || !hwText.equals("") || globals.cachedItems.get(classIndex).alternateClassDays[dayOfWeek]) {
                    newDaysArray[j] = i;
                    ++j;
                }
            } else {
                if (!standardText.equals("") || !lessonText.equals("") || !hwText.equals("") || globals.cachedItems.get(classIndex).classDays[dayOfWeek]) {
                    newDaysArray[j] = i;
                    ++j;
                }
            }
        }
        testDate.add(Calendar.DAY_OF_MONTH, 1);
    }
    // Clear the old notes before the new start date
    for (int i = oldDate; i < newDate; ++i) {
        // Only fields that hold text are rewritten. Days from newDate onward are handled by the
        // writes below.
        String standardText = helper.getStoredValue(this, i, classIndex, "standard");
        String lessonText = helper.getStoredValue(this, i, classIndex, "lesson");
        String hwText = helper.getStoredValue(this, i, classIndex, "hw");
        if(!standardText.equals(""))
            helper.saveEntry(this, i, classIndex, "", "standard", prefsEditor);
        if(!lessonText.equals(""))
            helper.saveEntry(this, i, classIndex, "", "lesson", prefsEditor);
        if(!hwText.equals(""))
            helper.saveEntry(this, i, classIndex, "", "hw", prefsEditor);
    }
    // j can be smaller than noteCount if the day range runs out first, and only the targets found
    // are written. Example: sources A, an empty class day and B from day 20, moved to day 26 with
    // class days every other day: 26 gets A, 28 gets "", 30 gets B, and days 20 to 25 are cleared.
    for (int i = 0; i < j; ++i) {
        helper.saveEntry(this, newDaysArray[i], classIndex, standardsArray[i], "standard", prefsEditor);
        helper.saveEntry(this, newDaysArray[i], classIndex, lessonArray[i], "lesson", prefsEditor);
        helper.saveEntry(this, newDaysArray[i], classIndex, hwArray[i], "hw", prefsEditor);
    }
    prefsEditor.commit();
    rebuildCalendar();
}
  
/**
 * Resets all 20 class labels, then marks the one whose classIds entry equals classIndex with the
 * class color and bold text. If classIndex is not in classIds, position 0 is marked.
 */
public void highlightSelectedClass() {
    int select = 0;
    for (int i = 0; i < 20; ++i ) {
        if(globals.classIds[i] == classIndex )
            select = i;
    }
    for (int i = 0; i < 20; ++i) {
        classTextViews[ i ].setTextColor(ContextCompat.getColor(this, R.color.cp_textColor));
        classTextViews[ i ].setBackgroundColor(ContextCompat.getColor(this, R.color.cp_backgroundColor1));
        classTextViews[ i ].setTypeface(null, Typeface.NORMAL);
    }
    classTextViews[ select ].setTextColor(Color.WHITE);
    classTextViews[ select ].setBackgroundColor(globals.cachedItems.get(classIndex).color);
    classTextViews[ select ].setTypeface(null, Typeface.BOLD);
}
  
 /**
  * Pops up the actions for one day; item ids 0 to 5 are move, delete, insert, copy, paste and
  * clear. Insert is offered only for an empty day, copy and clear only for a day with text, and
  * paste only when a copy is held; move and delete are always offered. The three texts are read
  * once here, so the handlers act on the values from when the menu opened.
  */
 public void showDayMenu(View v, final int dayInt) {
    SchedulePlanner helper = new SchedulePlanner();
    final String standardText = helper.getStoredValue(this, dayInt, classIndex, "standard");
    final String lessonText = helper.getStoredValue(this, dayInt, classIndex, "lesson");
    final String homeworkText = helper.getStoredValue(this, dayInt, classIndex, "hw");
    // Now actually launch the menu
    PopupMenu dayMenu = new PopupMenu(this, v );
    dayMenu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.moveSchedule));
    dayMenu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.deleteScheduleDay));
    if ( standardText.equals("") && lessonText.equals("") && homeworkText.equals("")) {
        dayMenu.getMenu().add(Menu.NONE, 2, 0, getString(R.string.insertScheduleDay));
    }
    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") ) {
        dayMenu.getMenu().add(Menu.NONE, 3, 0, getString(R.string.copy));
    }
    if ( !copiedStandard.equals("") || !copiedLesson.equals("") || !copiedHomework.equals("") ) {
        dayMenu.getMenu().add(Menu.NONE, 4, 0, getString(R.string.paste));
    }
    if (!standardText.equals("") || !lessonText.equals("") || !homeworkText.equals("") ) {
        dayMenu.getMenu().add(Menu.NONE, 5, 0, getString(R.string.clear));
    }
    dayMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if ( item.getItemId() == 0 ) {
                showMoveDialog(dayInt);
            }
            if ( item.getItemId() == 1 ) {
                removeBlankDay(dayInt);
            }
            if ( item.getItemId() == 2 ) {
                insertBlankDay(dayInt);
            }
            // Copies the raw stored text, markers included, into fields that last through later
            // rebuilds.
            if ( item.getItemId() == 3 ) {
                copiedStandard = standardText;
                copiedLesson = lessonText;
                copiedHomework = homeworkText;
            }
            if ( item.getItemId() == 4 ) {
                // Paste writes all three fields, so an empty copied field clears that field on
                // this day.
                helper.saveEntry( IndividualClassView.this , dayInt , classIndex , copiedStandard , "standard" , prefsEditor );
                helper.saveEntry( IndividualClassView.this , dayInt , classIndex , copiedLesson , "lesson" , prefsEditor );
                helper.saveEntry( IndividualClassView.this , dayInt , classIndex , copiedHomework , "hw" , prefsEditor );
                prefsEditor.commit();
                rebuildCalendar();
            }
            if ( item.getItemId() == 5 ) {
                helper.saveEntry(IndividualClassView.this, dayInt, classIndex, "", "standard", prefsEditor);
                helper.saveEntry(IndividualClassView.this, dayInt, classIndex, "", "lesson", prefsEditor);
                helper.saveEntry(IndividualClassView.this, dayInt, classIndex, "", "hw", prefsEditor);
                prefsEditor.commit();
                rebuildCalendar();
            }
            return true;
        } });
    dayMenu.show();
}
  
// display a message box to the user
public void showMessage(String title, String msg) {
    // Uses the activity as context. Because the dialog is not cancelable, only its Close button
    // dismisses it.
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndividualClassView.this);
    alertDialog.setTitle(title).setMessage(msg).setCancelable(false)
            .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}});
    AlertDialog alert = alertDialog.create();
    alert.show();
}

/**
 * Clears and redraws the weekday header and a six-row month grid for displayedDate and classIndex.
 * Each visible day becomes a cell whose look and handlers depend on whether it is a holiday,
 * whether it is a class day for its week, whether it has notes, and whether the class is unlocked.
 */
public void rebuildCalendar() {
    calendarGrid.removeAllViews();
    weekdayRow.removeAllViews();
    // The header shows the full month name and year of displayedDate in the device locale.
    DateFormat fmt = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    java.util.Date currentDateDate = new java.util.Date(displayedDate.getTimeInMillis());
    monthHeader.setText(fmt.format(currentDateDate));
    // Display only headers for the days that are checked
    int visibleDays = 0;
    // At least one dayFlags entry must be true, because visibleDays divides the width below.
    for (int i = 0; i < 7; ++i ) {
        if(globals.dayFlags[i] == true) {
            visibleDays = visibleDays + 1;
        }
    }
    Calendar rightNow = Calendar.getInstance();
    int labelToday = rightNow.get(Calendar.DAY_OF_MONTH);
    boolean showingCurrentMonth = false;
    // Today is marked only when the displayed year and month are the current ones.
    if ((rightNow.get(Calendar.YEAR) == displayedDate.get(Calendar.YEAR)) && (rightNow.get(Calendar.MONTH) == displayedDate.get(Calendar.MONTH))) {
        showingCurrentMonth = true;
    }
    // firstDay is the same object as displayedDate, so this line also moves displayedDate to the
    // 1st of its month.
    Calendar firstDay = displayedDate;
    firstDay.add(Calendar.DATE, -(firstDay.get(Calendar.DAY_OF_MONTH)-1));
    int daysInMonth = firstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
    // 0-based weekday of the 1st, with 0 for Sunday; grid positions before it stay empty. Example:
    // a month that starts on a Wednesday gives 3, so position 3 in row 0 shows the 1st.
    int firstDayOfMonth = firstDay.get(Calendar.DAY_OF_WEEK)-1;
    // How wide will each cell be
    int dayWidth;
    // Narrower screens share the width minus 40 dp among the visible weekdays; wider ones keep
    // back 240 dp beside the 200 dp class column added in onCreate.
    if (dpWidth < 650) {
        dayWidth = (screenWidth - (int) (40 * scale)) / (visibleDays);
    } else {
        dayWidth = (screenWidth - (int) (240 * scale)) / (visibleDays);
    }
    // How high will each cell be
    int dayHeight = (screenHeight - (int) (200 * scale)) / 6;
    int minDayHeight = (int) (100 * scale);
    if (dayHeight < minDayHeight) {
        dayHeight = minDayHeight;
    }
    // Write headers
    DateFormatSymbols dfs = new DateFormatSymbols();
    // getShortWeekdays is indexed by Calendar weekday constants with index 0 unused, so weekday i
    // reads entry i + 1.
    String[] weekDays = dfs.getShortWeekdays();
    LinearLayout weekdayHeader = new LinearLayout( this );
    weekdayHeader.setOrientation( LinearLayout.HORIZONTAL );
    weekdayHeader.setPadding( 4 * unitPadding , unitPadding, 4 * unitPadding , unitPadding);
    for (int i = 0; i < 7; ++i ) {
        // Weekdays switched off in dayFlags get neither a header nor cells, so the columns stay
        // aligned.
        if(globals.dayFlags[i]) {
            TextView date = new TextView(this);
            date.setTextSize(14);
            date.setWidth(dayWidth);
            date.setGravity(Gravity.CENTER);
            date.setText(weekDays[i + 1].toUpperCase());
            date.setTextColor(ContextCompat.getColor(this, R.color.cp_tabColor));
            weekdayHeader.addView(date);
        }
    }
    weekdayRow.addView(weekdayHeader);
    // Calendar underlying grid (used to group cells in rows)
    LinearLayout calGrid = new LinearLayout( this );
    calGrid.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams paramsWeek=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    calGrid.setLayoutParams(paramsWeek);
    SchedulePlanner sp = new SchedulePlanner();
    // Make one pass for each row
    for( int week = 0; week < 6; ++week ) {
        // weekNum is taken from the 1st plus 7 * week, a date that always falls in this row, and
        // it applies to every day of the row.
        Calendar rowDates = Calendar.getInstance();
        rowDates.setTimeInMillis(firstDay.getTimeInMillis());
        rowDates.add(Calendar.DATE, 7 * week);
        int weekNum = sp.getWeekIndex(rowDates);
        // Go through each position on the row
        LinearLayout row = new LinearLayout( this );
        row.setOrientation( LinearLayout.HORIZONTAL );
        // Row 0 has no cells before the 1st, so END gravity pushes its cells to the right, under
        // their weekdays.
        if ( week == 0) {
            row.setGravity(Gravity.END);
        }
        for( int day = 0; day < 7; ++day ) {
            boolean hasClass;
            if(globals.useTwoWeeks) {
                // Week type 1 picks alternateClassDays, and other types use classDays.
                hasClass = (globals.weekTypes[weekNum] == 1) ? globals.cachedItems.get(classIndex).alternateClassDays[day] : globals.cachedItems.get(classIndex).classDays[day];
            } else {
                hasClass = globals.cachedItems.get(classIndex).classDays[day];
            }
            if(globals.dayFlags[day]) {
                // dayInt is the grid position from 0 to 41. Only positions inside the month get a
                // cell.
                int dayInt = 7 * week + day;
                if (dayInt >= firstDayOfMonth && dayInt < firstDayOfMonth + daysInMonth ) {
                    Calendar currentDay = Calendar.getInstance();
                    currentDay.setTimeInMillis(firstDay.getTimeInMillis());
                    currentDay.add(Calendar.DATE, dayInt - firstDayOfMonth);
                    // intDay is the day number used for storage, for the holiday arrays and as the
                    // cell's tag for drag and drop.
                    final int intDay = sp.absoluteDayOfYear(currentDay);
                    final LinearLayout cell = new LinearLayout(this);
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                    cell.setClipToPadding(false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dayWidth, dayHeight);
                    cell.setLayoutParams(params);

                    final LinearLayout tc = new LinearLayout(this);
                    tc.setOrientation(LinearLayout.VERTICAL);
                    // Clipping to the outline keeps the children inside the rounded border
                    // drawable.
                    tc.setClipToOutline(true);
                    LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    tc.setLayoutParams(noteParams);
                    tc.setTag(intDay);
                    tc.setBackgroundResource(R.drawable.layout_border);
                    if (hasClass) {
                        // MULTIPLY tints the border drawable: class days get backgroundColor2 and
                        // other days backgroundColor1. Holidays and days with notes replace this
                        // filter later.
                        tc.getBackground().setColorFilter(ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor2), PorterDuff.Mode.MULTIPLY);
                        /* Add a shadow if the theme is light mode */
                        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_NO) {
                            tc.setElevation(5.0f);
                        }
                    } else {
                        tc.getBackground().setColorFilter(ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor1), PorterDuff.Mode.MULTIPLY);
                    }
                    // Add the contents of the cell - depending on whether it is filled in and if it is a class day
                    LinearLayout dateRow = new LinearLayout( this );
                    dateRow.setOrientation( LinearLayout.HORIZONTAL );
                    TextView date = new TextView(this);
                    // The date is the position minus the 1st's position plus one; for example,
                    // position 5 with firstDayOfMonth 3 is the 3rd.
                    date.setText("" + (dayInt - firstDayOfMonth + 1));
                    date.setWidth((int) (30 * scale));
                    date.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                    // Mark today's date with a round background
                    if (showingCurrentMonth && (dayInt - firstDayOfMonth + 1) == labelToday) {
                        date.setTextColor(Color.WHITE);
                        date.setGravity(Gravity.CENTER);
                        // A square bitmap 2 * unitPadding wide is filled with the button color and
                        // made into a circular drawable behind the date.
                        Bitmap bitmap = Bitmap.createBitmap(unitPadding * 2, unitPadding * 2, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(ContextCompat.getColor(this, R.color.cp_buttonColor));
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        RoundedBitmapDrawable todayBackground = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                        todayBackground.setCircular(true);
                        date.setBackground(todayBackground);
                    } else {
                        date.setTextColor(ContextCompat.getColor(this, R.color.cp_tabColor));
                    }
                    final TextView notes = new TextView(this);
                    // notes never gets text; it is a spacer that pushes the menu icon toward the
                    // right edge.
                    notes.setWidth(dayWidth-(int)(70*scale));
                    final ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.ic_more_vert_24px);
                    iv.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                    // selectableBackground is resolved in onCreate and gives the icon a ripple
                    // when pressed.
                    iv.setBackgroundResource(selectableBackground.resourceId);
                    iv.setColorFilter(ContextCompat.getColor(this, R.color.cp_buttonColor), PorterDuff.Mode.MULTIPLY);

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDayMenu( iv, intDay);
                        } });
                    dateRow.addView(date);
                    dateRow.addView(notes);
                    dateRow.addView(iv);
                    tc.addView(dateRow);

                    // A holiday hides the menu and ignores its notes; it gets no click, drag or
                    // drop handler.
                    if (isHoliday[intDay]) {
                        iv.setVisibility(View.GONE);
                        // Grey replaces the class-day tint, and the date turns white on it.
                        tc.getBackground().setColorFilter(Color.rgb(150, 150, 150), PorterDuff.Mode.MULTIPLY);
                        date.setTextColor(Color.WHITE);
                        final TextView holiday = new TextView(this);
                        holiday.setText( holidayNames[intDay] );
                        holiday.setTextSize(11);
                        holiday.setWidth((int) (30 * scale));
                        holiday.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                        holiday.setTextColor(Color.rgb(245, 245, 245));
                        holiday.setHeight(dayHeight - unitPadding * 6);
                        tc.addView(holiday);
                    } else {
                        // Notes are shown with "#!" as newlines and "*!" as commas.
                        String standardText = sp.getStoredValue(this, intDay, classIndex, "standard").replace("*!", ",");
                        standardText = standardText.replace("#!", "\n");
                        String lessonText = sp.getStoredValue(this, intDay, classIndex, "lesson").replace("*!", ",");
                        lessonText = lessonText.replace("#!", "\n");
                        String homeworkText = sp.getStoredValue(this, intDay, classIndex, "hw").replace("*!", ",");
                        homeworkText = homeworkText.replace("#!", "\n");
                        boolean hasNote = !(standardText.equals("") && lessonText.equals("") && homeworkText.equals(""));
                        // A day with neither a class nor notes gets no menu and no handlers.
                        if (!hasClass && !hasNote) {
                            iv.setVisibility(View.GONE);
                        } else {
                            // Hide the day menu for classes that are locked in the free version
                            if ((classIndex != 0) && (!isFreeVersion)) {
                                if(!isPremium) {
                                    iv.setVisibility(View.GONE);
                                }
                            }
                            if (hasNote) {
                                String colorString = String.format("#%06X",  0xFFFFFF & globals.cachedItems.get(classIndex).color);
                                // A day with notes takes the class color, with a white icon and
                                // date on it.
                                tc.getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                                iv.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                date.setTextColor(Color.WHITE);
                                final TextView details = new TextView(this);
                                details.setTextSize(11);
                                details.setWidth((int) (30 * scale));
                                details.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                                details.setTextColor(Color.rgb(245, 245, 245));
                                details.setHeight(dayHeight - unitPadding * 4);
                                details.setBackgroundResource(R.drawable.cell_border);
                                details.getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                                if ((classIndex == 0) || (isFreeVersion)||(isPremium)) {
                                    // Only unlocked classes get the drag touch listener. It starts
                                    // a drag on every press.
                                    tc.setOnTouchListener(new DragTouchListener());
                                }
                                details.setTag(intDay);
                                // The same check is repeated at tap time, so a locked class opens
                                // the upgrade prompt instead of DataEntry.
                                tc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If this is a locked class in the free version - show a dialog prompting users to unlock the app
                                        if ((classIndex != 0) && (!isFreeVersion) ) {
                                            if(!isPremium) {
                                                showSubscriptionPrompt(getString(R.string.upgradeWhyClasses));
                                                return;
                                            }
                                        }
                                        // DataEntry edits the day given by loadDayInt for
                                        // classInt. onStart rebuilds the grid, so the edits show
                                        // when this activity starts again.
                                        Intent i = new Intent( IndividualClassView.this , DataEntry.class );
                                        i.putExtra("scale", scale);
                                        i.putExtra("deviceType", deviceType);
                                        i.putExtra("loadDayInt", intDay);
                                        i.putExtra("classInt", classIndex);
                                        startActivity(i);
                                    } });
                                // The cell preview shows lesson text first, then standards, then
                                // homework.
                                String detailsString = "";
                                if (!lessonText.equals("")){
                                    detailsString = lessonText;
                                } else if (!standardText.equals("")) {
                                    detailsString = standardText;
                                } else {
                                    detailsString = homeworkText;
                                }
                                details.setText( detailsString );
                                tc.addView(details);
                            }
                            // No notes present - the day accepts dropped notes
                            else {
                                // Only empty class days accept drops, so a drag never lands on a
                                // day that already has notes.
                                tc.setOnDragListener(new IndividualClassView.DropListener());
                                tc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If this is a locked class in the free version - show a dialog prompting users to unlock the app
                                        if ((classIndex != 0) && (!isFreeVersion)) {
                                            if (!isPremium) {
                                                showSubscriptionPrompt(getString(R.string.upgradeWhyClasses));
                                                return;
                                            }
                                        }
                                        Intent i = new Intent(IndividualClassView.this, DataEntry.class);
                                        i.putExtra("scale", scale);
                                        i.putExtra("deviceType", deviceType);
                                        i.putExtra("loadDayInt", intDay);
                                        i.putExtra("classInt", classIndex);
                                        startActivity(i);
                                    }
                                });
                            }
                        }
                    }
                    cell.addView(tc);
                    // Add the cell to the row to the week
                    row.addView(cell);
                }
            }

        }
        calGrid.addView(row);
    }
    // Add row to the grid
    calendarGrid.addView(calGrid);

}
  
// Display report options
public void showReportDialog () {
    // Deletes any earlier report file named for the class's current semester dates before showing
    // the options.
    File pdf = new File(getExternalFilesDir(null) + buildPdfPath("all"));
    if (pdf.exists()) {
        pdf.delete();
    }
    AlertDialog.Builder reportDiag = new AlertDialog.Builder(this);
    LinearLayout l = new LinearLayout(this);
    l.setOrientation(LinearLayout.VERTICAL);
    l.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
    // Only the first four rows are built: three section checkboxes and the page-break option.
    LinearLayout[] reportLayouts = new LinearLayout[6];
    TextView[] reportTextViews = new TextView[6];
    CheckBox[] reportCheckBoxes = new CheckBox[6];
    for (int i = 0; i < 4; ++i) {
        reportLayouts[i] = new LinearLayout(this);
        reportLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
        reportLayouts[i].setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
        reportTextViews[i] = new TextView(this);
        reportTextViews[i].setTextColor(ContextCompat.getColor(this, R.color.cp_textColor));
        reportTextViews[i].setTextSize(17);
        reportCheckBoxes[i] = new CheckBox(this);
        reportLayouts[i].addView(reportCheckBoxes[i]);
        reportLayouts[i].addView(reportTextViews[i]);
        l.addView(reportLayouts[i]);
    }
    // Extra top padding separates the page-break option from the section choices.
    reportLayouts[3].setPadding(unitPadding, 3 * unitPadding, unitPadding, unitPadding);
    reportTextViews[0].setText(getString(R.string.standards));
    reportTextViews[1].setText(getString(R.string.lessonNotes));
    reportTextViews[2].setText(getString(R.string.homework));
    reportTextViews[3].setText(getString(R.string.pdfPageBreak));
    if ( includeStandard ) {
        reportCheckBoxes[0].setChecked(true);
    } else {
        reportCheckBoxes[0].setChecked(false);
    }
    if ( includeLessonNotes ) {
        reportCheckBoxes[1].setChecked(true);
    } else {
        reportCheckBoxes[1].setChecked(false);
    }
    if ( includeHomework ) {
        reportCheckBoxes[2].setChecked(true);
    } else {
        reportCheckBoxes[2].setChecked(false);
    }
    if ( pageBreaks ) {
        reportCheckBoxes[3].setChecked( true );
    } else {
        reportCheckBoxes[3].setChecked( false );
    }
    // Determine semester start and end date
    DateFormat fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    // The dialog starts from the class's saved semester. Picks change only these fields until
    // Export stores them.
    startDate = globals.cachedItems.get(classIndex).semesterStart;
    endDate = globals.cachedItems.get(classIndex).semesterEnd;
    int column1Width = (int) (140 * scale);
    LinearLayout row1 = new LinearLayout( this );
    row1.setOrientation( LinearLayout.HORIZONTAL );
    row1.setPadding( 2 * unitPadding , 2 * unitPadding, unitPadding , unitPadding);
    TextView lab1 = new TextView( this );
    lab1.setText(getString(R.string.startDate) + ":");
    lab1.setWidth(column1Width);
    lab1.setPadding(unitPadding, unitPadding, unitPadding * 4, unitPadding);
    lab1.setTextSize(16);
    startDateView = new TextView(this);
    startDateView.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
    startDateView.setTextColor(ContextCompat.getColor(this, R.color.cp_buttonColor));
    startDateView.setTextSize(16);
    if ( startDate == 0 ) {
        startDateView.setText(getString(R.string.selectDate));
    } else {
        java.util.Date d = new java.util.Date(startDate);
        String dateString = fmt.format(d);
        startDateView.setText( dateString );
    }
    startDateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingDateField = "startDate";
            if ( startDate == 0 ) {
                // With no start date yet, the picker opens on today, and startDate stays set to
                // now even if the picker is dismissed.
                startDate = Calendar.getInstance().getTimeInMillis();
            }
            dialogCalendar.setTimeInMillis(startDate);
            showDatePicker(); } } );
    row1.addView(lab1);
    row1.addView(startDateView);
    LinearLayout row2 = new LinearLayout( this );
    row2.setOrientation( LinearLayout.HORIZONTAL );
    row2.setPadding( 2 * unitPadding , unitPadding, unitPadding , unitPadding);
    TextView lab2 = new TextView( this );
    lab2.setText( getString(R.string.endDate) + ":");
    lab2.setWidth(column1Width);
    lab2.setPadding(unitPadding, unitPadding, unitPadding * 4, unitPadding);
    lab2.setTextSize(16);
    endDateView = new TextView(this);
    endDateView.setWidth(column1Width);
    endDateView.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
    endDateView.setTextColor(ContextCompat.getColor(this, R.color.cp_buttonColor));
    endDateView.setTextSize(16);
    if ( endDate == 0 ) {
        endDateView.setText( getString(R.string.selectDate) );
    } else {
        java.util.Date d = new java.util.Date(endDate);
        String dateString = fmt.format(d);
        endDateView.setText( dateString );
    }
    endDateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingDateField = "endDate";
            if ( endDate == 0 ) {
                endDate = Calendar.getInstance().getTimeInMillis();
            }
            dialogCalendar.setTimeInMillis(endDate);
            showDatePicker(); } } );
    row2.addView(lab2);
    row2.addView(endDateView);
    l.addView(row1);
    l.addView(row2);
    reportDiag.setTitle(getString(R.string.customReport)).setView(l).setCancelable(false).setPositiveButton(getString(R.string.export), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int id) {
            // Export needs the start to be before the end; otherwise a warning is shown and
            // nothing is saved or generated.
            if ( startDate >= endDate) {
                showMessage(getString(R.string.warning), getString(R.string.endDateBeforeStart));
            } else {
                if ( reportCheckBoxes[0].isChecked() ) {
                    includeStandard = true;
                } else { includeStandard = false; }
                if ( reportCheckBoxes[1].isChecked() ) {
                    includeLessonNotes = true;
                } else { includeLessonNotes = false; }
                if ( reportCheckBoxes[2].isChecked() ) {
                    includeHomework = true;
                } else { includeHomework = false; }
                if ( reportCheckBoxes[3].isChecked() ) {
                    pageBreaks = true;
                } else {
                    pageBreaks = false;
                }
                // The section flags are kept for both report dialogs; pageBreaks stays only in the
                // field.
                prefsEditor.putBoolean( "reportIncludeStandard" , includeStandard );
                prefsEditor.putBoolean( "reportIncludeLessonNotes" , includeLessonNotes );
                prefsEditor.putBoolean( "reportIncludeHomework" , includeHomework );
                globals.cachedItems.get(classIndex).semesterStart = startDate;
                globals.cachedItems.get(classIndex).semesterEnd = endDate;
                // Semester dates go to the cache and to prefs keys suffixed with classIndex, and
                // buildReportHtml then reads them from the cache.
                prefsEditor.putLong("semesterStart" + classIndex, globals.cachedItems.get(classIndex).semesterStart);
                prefsEditor.putLong("semesterEnd" + classIndex, globals.cachedItems.get(classIndex).semesterEnd);
                prefsEditor.commit();
                generatePdf("all");
            }
        }
    }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int id) { } });
    AlertDialog alert = reportDiag.create();
    alert.show();
}

// Launch the date picker fragment to pick a date for the report or move dialog
public void showDatePicker() {
    // Opens DatePickerFragment on dialogCalendar's date. The result goes to startDate, endDate or
    // the move target, depending on pendingDateField.
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    datePicker = DatePickerFragment.newInstance(this, new DateSetListener() {
        // handled lets only the first onDateSet call of each picker take effect.
        boolean handled = false;
        @Override
        public void onDateSet(int year, int month, int day) {
            if ( !handled ) {
                Calendar selectedDate = Calendar.getInstance();
                // The picked date is set to 00:00:01 local time; month is 0-based, as in Calendar.
                selectedDate.set(year, month, day, 0, 0, 1);
                DateFormat fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                if ( pendingDateField.equals("startDate") ) {
                    startDate = selectedDate.getTimeInMillis();
                    java.util.Date d = new java.util.Date(startDate);
                    String dateString = fmt.format(d);
                    startDateView.setText( dateString );
                } else if ( pendingDateField.equals("endDate") ) {
                    endDate = selectedDate.getTimeInMillis();
                    java.util.Date d = new java.util.Date(endDate);
                    String dateString = fmt.format(d);
                    endDateView.setText( dateString );
                } else {
                    // This is the dialog invocation for a moveX move
                    long selectedDateLong = selectedDate.getTimeInMillis();
                    // A move target must be later than minDate, the source day in milliseconds;
                    // otherwise startDate keeps its value and a warning appears.
                    if ( selectedDateLong > minDate ) {
                        startDate = selectedDate.getTimeInMillis();
                        java.util.Date d = new java.util.Date(startDate);
                        String dateString = fmt.format(d);
                        startDateView.setText( dateString );
                    } else {
                        showMessage(getString(R.string.warning) , getString(R.string.dateMustBeAfter));
                    }

                }
                handled = true;
            } } } ,dialogCalendar );
    datePicker.show(ft, "DateDialogFragmentClassView");
}
  
  /**
   * Asks before opening the help video. Yes sends an ACTION_VIEW intent for its web address to
   * whatever app handles it.
   */
  public void showHelpVideo()
  {
    AlertDialog.Builder videoDiag = new AlertDialog.Builder(this);
    videoDiag.setTitle(getString(R.string.watchVideo)).setMessage(getString(R.string.watchHelpVideo)).setCancelable(false).setPositiveButton(
      getString(R.string.yes), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
          startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=bygdlnADyqo")));
        } }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) { } });
    AlertDialog alert = videoDiag.create();
    alert.show();
  }
  
  /**
   * Offers the section and page-break choices for a fixed range r and exports with them. The file
   * for r is deleted first. Unlike showReportDialog, the options sit in a ScrollView and no dates
   * are asked for.
   */
  public void showPdfOptions(final String r){
      File pdf = new File(getExternalFilesDir(null) + buildPdfPath(r));
      if (pdf.exists()) {
          pdf.delete();
      }
      LinearLayout l = new LinearLayout(this);
      l.setOrientation(LinearLayout.VERTICAL);
      l.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
      ScrollView s = new ScrollView(this);
      LinearLayout[] reportLayouts = new LinearLayout[6];
      TextView[] reportTextViews = new TextView[6];
      CheckBox[] reportCheckBoxes = new CheckBox[6];
      for (int i = 0; i < 4; ++i) {
          reportLayouts[i] = new LinearLayout(this);
          reportLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
          reportLayouts[i].setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
          reportTextViews[i] = new TextView(this);
          reportTextViews[i].setTextColor(ContextCompat.getColor(this, R.color.cp_textColor));
          reportTextViews[i].setTextSize(17);
          reportCheckBoxes[i] = new CheckBox(this);
          reportLayouts[i].addView(reportCheckBoxes[i]);
          reportLayouts[i].addView(reportTextViews[i]);
          l.addView(reportLayouts[i]);
      }

      s.addView(l);
      reportLayouts[3].setPadding(unitPadding, 3 * unitPadding, unitPadding, unitPadding);
      reportTextViews[0].setText(getString(R.string.standards));
      reportTextViews[1].setText(getString(R.string.lessonNotes));
      reportTextViews[2].setText(getString(R.string.homework));
      reportTextViews[3].setText(getString(R.string.pdfPageBreak));
      if ( includeStandard ) {
          reportCheckBoxes[0].setChecked(true);
      } else {
          reportCheckBoxes[0].setChecked(false);
      }
      if ( includeLessonNotes ) {
          reportCheckBoxes[1].setChecked(true);
      } else {
          reportCheckBoxes[1].setChecked(false);
      }
      if ( includeHomework ) {
          reportCheckBoxes[2].setChecked(true);
      } else {
          reportCheckBoxes[2].setChecked(false);
      }
      if ( pageBreaks ) {
          reportCheckBoxes[3].setChecked( true );
      } else {
          reportCheckBoxes[3].setChecked( false );
      }
      AlertDialog.Builder sDialog = new AlertDialog.Builder(this);
      sDialog.setTitle(getString(R.string.selectData)).setView(s).setPositiveButton(getString(R.string.export), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
              // Only the section flags are stored in prefs; pageBreaks stays in the field for this
              // activity's lifetime.
              if ( reportCheckBoxes[0].isChecked() ) {
                  includeStandard = true;
              } else { includeStandard = false; }
              if ( reportCheckBoxes[1].isChecked() ) {
                  includeLessonNotes = true;
              } else { includeLessonNotes = false; }
              if ( reportCheckBoxes[2].isChecked() ) {
                  includeHomework = true;
              } else { includeHomework = false; }
              if ( reportCheckBoxes[3].isChecked() ) {
                  pageBreaks = true;
              } else {
                  pageBreaks = false;
              }
              prefsEditor.putBoolean( "reportIncludeStandard" , includeStandard );
              prefsEditor.putBoolean( "reportIncludeLessonNotes" , includeLessonNotes );
              prefsEditor.putBoolean( "reportIncludeHomework" , includeHomework );
              prefsEditor.commit();
              generatePdf(r);
          }
      }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          } });
      sDialog.show();
  }
  
  /**
   * Shows msgString with an Upgrade button that opens SettingsSubscription, passing scale,
   * fontSize and deviceType.
   */
  public void showSubscriptionPrompt(String msgString) {
      // Display subscription message prompting an upgrade
      final AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
      dialog1.setTitle(getString(R.string.warning)).setMessage(msgString).setCancelable(true).setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
                  Intent i = new Intent(IndividualClassView.this, SettingsSubscription.class);
                  i.putExtra("scale", scale);
                  i.putExtra("fontSize", fontSize);
                  i.putExtra("deviceType", deviceType);
                  startActivity(i);
              }
      }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
              } });
      AlertDialog alert1 = dialog1.create();
      alert1.show();
  }
  
 // Generate PDF file
 public void generatePdf(String r) {
     // Renders buildReportHtml(r) in a WebView that is never attached to a window, so it is given
     // a fixed 1000 x 1400 layout to render at. Once the page has loaded, PdfExporter writes it to
     // pdfPath under getExternalFilesDir, and on success the file is opened through a FileProvider
     // URI.
     final String pdfPath = buildPdfPath(r);
     final WebView mWebView = new WebView(this);
     mWebView.setPadding( 2* unitPadding , 2* unitPadding , 2* unitPadding , 2* unitPadding );
     mWebView.layout(0, 0, 1000, 1400);
     mWebView.getSettings().setLoadWithOverviewMode(true);
     mWebView.getSettings().setUseWideViewPort(true);
     // The base URL is null and the data is inline; the logo is embedded as a data URI.
     mWebView.loadDataWithBaseURL(null , buildReportHtml(r), "text/HTML", "UTF-8", null);
     mWebView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
             // Export starts only in onPageFinished, after the report HTML has loaded into the
             // WebView.
             PdfExporter.createPdf(IndividualClassView.this, mWebView,getExternalFilesDir(null),pdfPath,false,new PdfExporter.PdfExportCallback() {
                 @Override
                 public void onSuccess(String filePath) {
                     // Rebuilds the file from the same directory and pdfPath that were passed to
                     // createPdf.
                     File pdfFile = new File(getExternalFilesDir(null) + pdfPath);

                    // The authority is the package name plus ".provider". The read-permission flag
                    // set below lets the viewer open the content URI.
                    Uri path = FileProvider.getUriForFile(IndividualClassView.this,
                           IndividualClassView.this.getApplicationContext().getPackageName() + ".provider", pdfFile);

                     checkDocsInstalled();
                     Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                     pdfIntent.setDataAndType(path, "application/pdf");
                     // When the checked package is installed the intent targets it; otherwise the
                     // system chooses a PDF viewer.
                     if(hasGoogleDocs) {
                         pdfIntent.setPackage("com.google.android.apps.docs");
                     }
                     pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     startActivity(pdfIntent);
                 }
                 // On failure no message is shown and nothing is opened.
                 @Override
                 public void onFailure() {
                 }
             });

         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
             // Returning false lets the WebView load any navigation itself.
             return false;
         }

     });
 }
  
  /**
   * Reads the intent extras, restores the class and month after recreation, then builds the
   * toolbar, month header, optional class list and calendar container by hand. onStart draws the
   * grid later, after loadHolidays. The extras must include scale and deviceType, and classID on
   * first launch.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // isFreeVersion holds isProUnlocked() and isPremium holds isTrialActive(); the rest of the
    // activity uses only these two fields.
    isFreeVersion = globals.isProUnlocked();
    isPremium = globals.isTrialActive();
    selectableBackground = new TypedValue();
    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
    prefs = getSharedPreferences("UserDB", mode);
    prefsEditor = prefs.edit();
    Bundle extras = getIntent().getExtras();
    fontSize = 14;
    // scale is the density factor from the caller, and every dp size here is multiplied by it; for
    // example, unitPadding is 5 * scale.
    scale = extras.getFloat("scale");
    deviceType = extras.getString("deviceType");
    displayedDate = Calendar.getInstance();
    // After recreation, the values saved by onSaveInstanceState replace the intent's class and the
    // current month.
    if ( savedInstanceState != null ) {
        classIndex = savedInstanceState.getInt("classID", classIndex);
        displayedDate.setTimeInMillis(savedInstanceState.getLong("calendarLong"));
    } else {
        classIndex = extras.getInt("classID");
    }
    currentView = prefs.getString("currentView", "this week");

    dialogCalendar = Calendar.getInstance();
    unitPadding = (int)(5 * scale);
    // The include flags default to true when never saved.
    includeStandard = prefs.getBoolean( "reportIncludeStandard" , true );
    includeLessonNotes = prefs.getBoolean( "reportIncludeLessonNotes" , true );
    includeHomework = prefs.getBoolean( "reportIncludeHomework" , true );
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    // dpWidth drives the layout: from 600 up the bottom bar is hidden and arrow buttons appear;
    // above 650 the class list is shown and the class name label is not.
    dpWidth = (int) (screenWidth / scale);
    setContentView(R.layout.activity_individualclass_view);
    LinearLayout mainLayout = findViewById(R.id.content);
    mainLayout.setOrientation( LinearLayout.VERTICAL );
    mainLayout.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor));
    // Adding bottom navigation to the interface
    BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
    navigation.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_tabSelected));
    navigation.setElevation(20);
    navigation.inflateMenu(R.menu.individual_navigation);
    navigation.getMenu().setGroupCheckable(0, false, true);
    navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                                             @Override
                                             public boolean onNavigationItemSelected(MenuItem item) {
                                                 switch (item.getItemId()) {
                                                     // This item moves to the next month, with December
                                                     // 2025 as the upper limit. From day d of an N-day
                                                     // month, adding N - d + 1 days gives the 1st of the
                                                     // next month; for example, 1 Mar plus 31 is 1 Apr.
                                                     case R.id.individual_moveLeft:
                                                         int nextMonth = displayedDate.get(Calendar.MONTH);
                                                         int nextYear = displayedDate.get(Calendar.YEAR);
                                                         if ((nextYear == 2025) && (nextMonth == 11)) {
                                                             showMessage(getString(R.string.warning), getString(R.string.noFutureDates));
                                                         } else {
                                                             int daysInMonth = displayedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                             int datePos = displayedDate.get(Calendar.DAY_OF_MONTH);
                                                             displayedDate.add(Calendar.DATE, -datePos + daysInMonth + 1);
                                                             // invalidateOptionsMenu makes onPrepareOptionsMenu
                                                             // retitle the month PDF item.
                                                             invalidateOptionsMenu();
                                                             rebuildCalendar();
                                                         }
                                                         break;
                                                     // This item moves back a month, with January 2018 as
                                                     // the lower limit. Subtracting d + 1 days from day d
                                                     // lands on the second-to-last day of the previous
                                                     // month, and rebuildCalendar then moves to that
                                                     // month's 1st.
                                                     case R.id.individual_moveRight:
                                                         int lastMonth = displayedDate.get(Calendar.MONTH);
                                                         int lastYear = displayedDate.get(Calendar.YEAR);
                                                         if ((lastYear == 2018) && (lastMonth == 0)) {
                                                             showMessage(getString(R.string.warning), getString(R.string.noPastDates));
                                                         } else {
                                                             int currentDatePos = displayedDate.get(Calendar.DAY_OF_MONTH);
                                                             displayedDate.add(Calendar.DATE, -currentDatePos - 1);
                                                             invalidateOptionsMenu();
                                                             rebuildCalendar();
                                                         }
                                                         break;
                                                     default:
                                                         return true;
                                                 }
                                                 // Handled items return false, so the bar does not
                                                 // mark them as selected.
                                                 return false;
                                             }
                                         }
    );
    // if tablet - then hide buttom navigation bar
    if (dpWidth >= 600) {
        navigation.setVisibility(View.GONE);
        FrameLayout view = findViewById(R.id.fragrest);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(0,0,0,0);
        view.setLayoutParams(marginParams);
    }
    // Toolbar with menu items
    toolbar = new Toolbar(this);
    toolbar.setBackgroundColor( ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor ));
    // The toolbar is added as the first child of mainLayout and serves as the action bar for the
    // options menu.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    mainLayout.addView(toolbar);
    // Status Bar Color
    if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
        /* In light mode use dark status bar icons for readability */
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                                                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    getWindow().setStatusBarColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor));

    LinearLayout titleRow = new LinearLayout(this);
    titleRow.setOrientation(LinearLayout.VERTICAL);
    titleRow.setGravity(Gravity.CENTER_HORIZONTAL);
    classNameView = new TextView(this);
    classNameView.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
    classNameView.setTextSize(18);
    classNameView.setGravity(Gravity.CENTER_HORIZONTAL);
    classNameView.setText(globals.cachedItems.get(classIndex).name);
    classNameView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectClassPopup(classNameView);
        }
    });
    classNameView.setTextColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_buttonColor));
    // On small screens show the class name, which opens the class selector
    if (dpWidth <= 650) {
        titleRow.addView(classNameView);

    } else {
        // Give left padding for view to still center the text
      titleRow.setPadding(42 * unitPadding, 0, unitPadding * 2,0);
    }
    // Left and right buttons for the months
    com.google.android.material.button.MaterialButton leftButton = new com.google.android.material.button.MaterialButton(IndividualClassView.this, null,com.google.android.material.R.attr.materialIconButtonStyle);
    leftButton.setIcon(getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp));
    leftButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
    leftButton.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same previous-month step as the bottom bar's individual_moveRight item, for wide
            // screens.
            int lastMonth = displayedDate.get(Calendar.MONTH);
            int lastYear = displayedDate.get(Calendar.YEAR);
            if ( lastYear == 2018 && lastMonth == 0 ) {
                showMessage(getString(R.string.warning), getString(R.string.noPastDates));
            } else {
                int currentDatePos = displayedDate.get(Calendar.DAY_OF_MONTH);
                displayedDate.add(Calendar.DATE, -currentDatePos - 1);
                invalidateOptionsMenu();
                rebuildCalendar();
            }
        } } );
    com.google.android.material.button.MaterialButton rightButton = new com.google.android.material.button.MaterialButton(IndividualClassView.this, null,com.google.android.material.R.attr.materialIconButtonStyle);
    rightButton.setIcon(getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
    rightButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
    rightButton.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same next-month step as the bottom bar's individual_moveLeft item, for wide
            // screens.
            int nextMonth = displayedDate.get(Calendar.MONTH);
            int nextYear = displayedDate.get(Calendar.YEAR);
            if ( nextYear == 2025 && nextMonth == 11 ) {
                showMessage(getString(R.string.warning), getString(R.string.noFutureDates));
            } else {
                int daysInMonth = displayedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                int datePos = displayedDate.get(Calendar.DAY_OF_MONTH);
                displayedDate.add(Calendar.DATE, -datePos + daysInMonth + 1);
                invalidateOptionsMenu();
                rebuildCalendar();
            }
        } } );
    // monthHeader's text is set on every rebuild; here it only gets its size and style.
    monthHeader = new TextView(this);
    monthHeader.setTextSize(20);
    monthHeader.setWidth((int) (230 * scale));
    monthHeader.setGravity(Gravity.CENTER);
    monthHeader.setPadding(unitPadding*6,unitPadding,unitPadding*6,unitPadding);
    monthHeader.setTextColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_tabColor));
    LinearLayout headerRow = new LinearLayout(this);
    headerRow.setOrientation(LinearLayout.HORIZONTAL);
    headerRow.setGravity(Gravity.CENTER_HORIZONTAL);
    if (dpWidth >= 600) {
        headerRow.addView(leftButton);
    }
    headerRow.addView(monthHeader);
    if (dpWidth >= 600) {
        headerRow.addView(rightButton);
    }
    titleRow.addView(headerRow);
    // Sub header row for weekdays
    weekdayRow = new LinearLayout(this);
    weekdayRow.setOrientation(LinearLayout.VERTICAL);
    titleRow.addView(weekdayRow);
    mainLayout.addView(titleRow);
// Create layout for the classes
    classListScroll = new ScrollView(this);
    calendarScroll = new ScrollView(this);


    // classFrame holds the scrolling class list and is added only on wide screens.
    LinearLayout classFrame = new LinearLayout(this);// Border for the class view
    classFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.cp_backgroundColor));
    LinearLayout.LayoutParams classViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    classFrame.setLayoutParams(classViewParams);
    LinearLayout classListLayout = new LinearLayout( this );
    classListLayout.setOrientation( LinearLayout.VERTICAL );
    // Need tablet full screen width
    calendarGrid = new LinearLayout( this );
    calendarGrid.setOrientation( LinearLayout.VERTICAL );
    calendarGrid.setPadding( 2* unitPadding , 2* unitPadding , 2*unitPadding , 2*unitPadding );
    calendarGrid.setClipToPadding(false);
    calendarGrid.setGravity( Gravity.CENTER_HORIZONTAL );
    // On wide screens the grid is given the width minus 200 dp, the width of the class labels.
    if ( dpWidth > 650 ) {
      LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(screenWidth - (int) (200 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
      calendarGrid.setLayoutParams(calendarParams);
    }
    classListScroll.addView(classListLayout);
    classFrame.addView(classListScroll);
    calendarScroll.addView(calendarGrid);
    LinearLayout parentFrame = new LinearLayout( this );
    parentFrame.setOrientation( LinearLayout.HORIZONTAL );
    LinearLayout.LayoutParams parentFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    parentFrame.setLayoutParams(parentFrameParams);
    // Create the class list buttons
    int buttonHeight;
    // Label height is 50 dp for the phone and stablet device types and 60 dp otherwise; adding
    // 0.5f rounds to the nearest pixel.
    if(deviceType.equals("phone") || deviceType.equals("stablet"))
      buttonHeight = (int) (50 * scale + 0.5f);
    else
      buttonHeight = (int) (60 * scale + 0.5f);  //pixels
    // All 20 positions are built, hidden classes included, so indexes into classTextViews match
    // globals.classIds positions. Hidden ones are GONE and get no divider.
    for ( int i = 0; i < 20; ++i ) {
        classTextViews[i] = new TextView(this);
        // The tag is the class id plus 50, and classClickListener subtracts 50 to get classIndex
        // back.
        classTextViews[i].setTag(globals.classIds[i] + 50);
        classTextViews[i].setText( globals.cachedItems.get(globals.classIds[i]).name);
        classTextViews[i].setHeight( buttonHeight );
        classTextViews[i].setWidth( (int) (200 * scale) );
        classTextViews[i].setTextSize( fontSize );
        classTextViews[i].setGravity( Gravity.CENTER );
        classTextViews[i].setOnClickListener(classClickListener);
        classListLayout.addView(classTextViews[i]);
        // A divider is added only under visible classes, so hidden ones leave no gap.
        if (globals.cachedItems.get(globals.classIds[i]).visible == false) {
            classTextViews[i].setVisibility(View.GONE);
        } else {
            // Add a divider under each visible class
            LinearLayout divider = new LinearLayout(this);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(ContextCompat.getColor(this,R.color.cp_borderColor));
            classListLayout.addView(divider);
        }
    }
    if (dpWidth > 650) {
        parentFrame.addView(classFrame);
        parentFrame.addView(calendarScroll);
        mainLayout.addView(parentFrame);
        highlightSelectedClass();
    } else {
        mainLayout.addView(calendarScroll);
    }
    // Entry i + 1 of getShortWeekdays is the name for 0-based weekday i, with Sunday first,
    // matching the index buildReportHtml uses.
    weekdayNames = new String[7];
    DateFormatSymbols dfs = DateFormatSymbols.getInstance();
    String[] weekDays = dfs.getShortWeekdays();
    for (int i = 0; i < 7; ++i ) {
      weekdayNames[i] = weekDays[i + 1];
    }
    monthNames = new String[12];
    dfs = new DateFormatSymbols();
    // Only the first 12 entries of getShortMonths are copied, indexed by Calendar.MONTH.
    String[] months = dfs.getShortMonths();
    for (int i = 0; i < monthNames.length; ++i ) {
      monthNames[i] = months[i];
    }
    // setup the display
    if ( dpWidth > 650 ) {
        // Wide screens show the class name in the toolbar, because the class name label is not
        // added there.
        toolbar.setTitle(globals.cachedItems.get(classIndex).name);
    }
  }
  /**
   * Handles taps in the wide-screen class list: it switches classIndex, updates both titles and
   * the highlight, and redraws the grid.
   */
  View.OnClickListener classClickListener = new View.OnClickListener() {
      @Override
      public void onClick (View v){
        classIndex = (Integer) v.getTag() - 50;
        toolbar.setTitle(globals.cachedItems.get(classIndex).name);
        classNameView.setText( globals.cachedItems.get(classIndex).name);
          highlightSelectedClass();
          rebuildCalendar();
      }
  };
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_individual_options, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Report opens the semester dialog, and the three PDF items export the current week, next week
    // and displayed month through showPdfOptions.
    switch (item.getItemId())
    {
    case R.id.action_classReport: 
      showReportDialog();
      break;
    case R.id.action_classHelp: 
      showHelpVideo();
      break;
    case android.R.id.home: 
      // The home button closes this activity.
      finish();

      break;
    case R.id.action_moveXPdf: 
      showPdfOptions("1week");
      break;
    case R.id.action_moveZPdf: 
      showPdfOptions("nextweek");
      break;
    case R.id.action_monthPdf: 
      showPdfOptions("month");
      break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The month PDF item is titled with the displayed month's full name, for example "March PDF".
    menu.findItem(R.id.action_classHelp).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.cp_textColor), PorterDuff.Mode.MULTIPLY);
    SimpleDateFormat fmt = new SimpleDateFormat("MMMM", Locale.getDefault());
    java.util.Date currentDateDate = new java.util.Date(displayedDate.getTimeInMillis());
    menu.findItem(R.id.action_monthPdf).setTitle(fmt.format(currentDateDate) + " PDF");
    return super.onPrepareOptionsMenu(menu);
  }
  
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so recreation keeps the selected class and month; onCreate reads the same keys.
        savedInstanceState.putInt("classID", classIndex);
        savedInstanceState.putLong("calendarLong", displayedDate.getTimeInMillis());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Holidays are reloaded before each rebuild, so the grid matches the stored list whenever
        // this activity starts.
        loadHolidays();
        rebuildCalendar();
        // Scroll selected class into view if using tablet form factor
        if (dpWidth > 650) {
            // Handler so view is laid out before scroll action occurs
            Handler h = new Handler();
            // Finds the list position of classIndex, or 0 if it is absent, and scrolls the list to
            // that label's top.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    int selectedClass = 0;
                    for (int i = 0; i < 20; ++i) {
                        if(globals.classIds[i] == classIndex)
                            selectedClass = i;
                    }
                    classListScroll.smoothScrollTo(0, (int) classTextViews[selectedClass].getY());
                }
            };
            h.postDelayed(r, 250);
        }
    }

    /**
     * Lists only visible classes, with each item id set to the list position so classIds maps it
     * back to a class. It does not update the toolbar or highlight, because this popup is used
     * only on screens without the class list.
     */
    public void selectClassPopup(View v) {
        PopupMenu moveMenu = new PopupMenu(this, v );
        for (int i= 0; i < 20; ++i) {
            if(globals.cachedItems.get(globals.classIds[i]).visible == true) {
                moveMenu.getMenu().add(0, i, 0, globals.cachedItems.get(globals.classIds[i]).name);
            }
        }
        moveMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is a position in classIds, not a class id, so it is mapped here.
                classIndex = globals.classIds[item.getItemId()];
                classNameView.setText( globals.cachedItems.get(classIndex).name );
                rebuildCalendar();
                return true;
            } });
        moveMenu.show();
    }

    //This class allows drag and drop
    public final class DragTouchListener implements View.OnTouchListener {
        /**
         * Touch handler for cells with notes. A press starts a platform drag with the cell as both
         * shadow and local state, hides the cell and records its day in dayDragSource. isDragging
         * is cleared on every event, so a later DRAG_ENDED without a drop counts as a tap.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isDragging = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setDragStartTime(IndividualClassView.this, Calendar.getInstance().getTimeInMillis());
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                // v is passed as local state, and DropListener's DRAG_ENDED reads it back to click
                // it.
                v.startDrag(data, shadowBuilder, v, 0);
                v.setVisibility(View.INVISIBLE);
                dayDragSource = (Integer) v.getTag();
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.e("CP2","action up");
                v.setVisibility(View.VISIBLE);
                // On release the cell is shown again and its click listener runs, opening
                // DataEntry or the upgrade prompt.
                v.performClick();
                return false;
            } else {
                // Any other touch action also makes the cell visible again.
                v.setVisibility(View.VISIBLE);
                return false;
            }
        }
    }
    /**
     * Drag listener set on empty class-day cells. Entering and leaving a cell recolor it as a drop
     * hint, and a drop moves the three texts of dayDragSource to the cell's day. The end of a drag
     * that did not drop can become a click on the dragged cell.
     */
    public class DropListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // setBackgroundColor replaces the cell's border drawable, so the cell keeps a
                    // flat color until the next rebuild.
                    v.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_buttonColor));
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.cp_backgroundColor2));
                    break;
                case DragEvent.ACTION_DROP:
                    // Marks that a move happened, so DRAG_ENDED does not treat the gesture as a
                    // tap.
                    isDragging = true;
                    int destDay;
                    // The target day comes from the cell's tag, set to intDay in rebuildCalendar.
                    destDay = (int) v.getTag();
                    SchedulePlanner helper = new SchedulePlanner();
                    String[] movedText = new String[3];
                    // The text moves as stored, "#!" and "*!" markers included.
                    movedText[0] = helper.getStoredValue(IndividualClassView.this, dayDragSource, classIndex, "standard");
                    movedText[1] = helper.getStoredValue(IndividualClassView.this, dayDragSource, classIndex, "lesson");
                    movedText[2] = helper.getStoredValue(IndividualClassView.this, dayDragSource, classIndex, "hw");
                    // The source has notes and so never gets this listener; source and target
                    // therefore differ, and clearing the source first cannot erase the target.
                    helper.saveEntry( IndividualClassView.this , dayDragSource , classIndex , "" , "standard" , prefsEditor );
                    helper.saveEntry( IndividualClassView.this , dayDragSource , classIndex , "" , "lesson" , prefsEditor );
                    helper.saveEntry( IndividualClassView.this , dayDragSource , classIndex , "" , "hw" , prefsEditor );
                    helper.saveEntry( IndividualClassView.this , destDay , classIndex , movedText[0] , "standard" , prefsEditor );
                    helper.saveEntry( IndividualClassView.this , destDay , classIndex , movedText[1] , "lesson" , prefsEditor );
                    helper.saveEntry( IndividualClassView.this , destDay , classIndex , movedText[2] , "hw" , prefsEditor );
                    // The commit is followed by a rebuild, so both cells are redrawn with their
                    // new contents.
                    prefsEditor.commit();
                    rebuildCalendar();
                    break;
                // Every view with a drag listener receives DRAG_ENDED, so this case runs once for
                // each empty cell on screen.
                case DragEvent.ACTION_DRAG_ENDED:
                    // If the touch was recent - initiate click action
                    if(Calendar.getInstance().getTimeInMillis() - getDragStartTime(IndividualClassView.this) < 500 && !isDragging) {
                        // The local state is the dragged cell that DragTouchListener passed to
                        // startDrag.
                        LinearLayout temp = (LinearLayout)event.getLocalState();
                        temp.performClick();
                        // set start time to very old for no double clicks
                        setDragStartTime(IndividualClassView.this, Calendar.getInstance().getTimeInMillis() - 1000);
                    }
                    return false;
                case DragEvent.ACTION_DRAG_LOCATION:
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Callback type passed to DatePickerFragment.newInstance; showDatePicker implements it with a
     * guard that lets only the first call act.
     */
    public interface DateSetListener extends DatePickerFragment.OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

}
