/*
 * Shows one school day's class cards with their standard, lesson and homework notes, and lets the
 * user step between days, copy, paste or clear a class's notes, export the day as a PDF report,
 * and post a note to a Google Classroom course. Notes live in SharedPreferences as one string per
 * day and category. loadDayNotes parses them into three 20-slot arrays indexed by class,
 * refreshClassList picks and sorts the visible classes and fills the 20 card views built once in
 * onCreate, and saveDayNotes writes the arrays back. onStart reloads and redraws the day, and
 * onResume sets the toolbar date from dayId. Posting is a chain through shared fields:
 * showClassMenu sets pendingItemType, showItemTypeChooser sets pendingItemText, LoadCoursesTask
 * fills courseNames and courseIds, showCourseChooser sets selectedCourseIndex, and a create task
 * posts using all of them.
 */
package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Announcement;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Expects the starting intent to carry the fontSize, scale, deviceType, weekTypeInt, dayOfWeek,
 * dayID and timeInMs extras, because onCreate reads getExtras without a null check.
 * globalState.cachedItems must hold at least 20 entries and dayFlags at least 7, since both are
 * indexed up to those bounds.
 */
public class IndividualDayView extends AppCompatActivity {
    /**
     * OAuth scopes requested for the chosen account: read-only course listing for the course
     * chooser, plus write access for announcements and course work, which the two create tasks
     * use.
     */
    public static final String[] CLASSROOM_SCOPES = {"https://www.googleapis.com/auth/classroom.courses.readonly", "https://www.googleapis.com/auth/classroom.announcements", "https://www.googleapis.com/auth/classroom.coursework.me", "https://www.googleapis.com/auth/classroom.coursework.students"};
    public Toolbar toolbar;
    /**
     * dayOfWeek runs 0 to 6 and indexes dayFlags and the per-day time arrays, while dayId is a day
     * count from a fixed reference date and keys the saved notes. visibleClassCount says how many
     * leading entries of visibleClassIndices are valid. The two swipe counters count the days
     * stepped during one navigation press. courseCount counts the filled entries of courseNames
     * and courseIds, and spacing is 5 dp converted to pixels.
     */
    public int fontSize,dayOfWeek,dayId, visibleClassCount,backSwipeCount,forwardSwipeCount, screenWidth, screenWidthDp, screenHeight, courseCount=0, selectedCourseIndex, spacing;
    /**
     * pendingItemType is announcement, assignment or question, and pendingItemText is the decoded
     * note to post. Both are set before LoadCoursesTask runs and are read later by the create
     * tasks. dateTitle feeds the report header and the PDF file name.
     */
    public String dateTitle, deviceType,pendingItemType,pendingItemText;
    public ScrollView weekStripScroll,lessonScroll;
    public long timeInMillis;
    public LinearLayout lessonsContainer;
    public TypedValue selectableItemBackground;
    /**
     * These views are indexed by display position, 0 to visibleClassCount-1, not by class index.
     * weekDayViews uses only slots 0 to 6, one per weekday of the strip.
     */
    public TextView []classNameViews=new TextView[20],classTimeViews=new TextView[20],weekDayViews=new TextView[20];
    public ImageView []menuIcons=new ImageView[20];
    /**
     * dayCardLayouts[i] holds classRowLayouts[i] above noteLayouts[i]. The 20 cards are built once
     * in onCreate and re-added to lessonsContainer on each refresh.
     */
    public LinearLayout []noteLayouts=new LinearLayout[20],classRowLayouts=new LinearLayout[20],dayCardLayouts=new LinearLayout[20];
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * visibleClassIndices maps a display position to a class index from 0 to 19. classColorValues
     * is indexed by class index and holds the palette colour picked by that class's colorIndex.
     */
    public int []visibleClassIndices= new int[20],classColorValues=new int[20];
    /**
     * The note arrays are indexed by class index and keep the stored encoding, in which *! stands
     * for a comma and #! for a line break. They are decoded only for display, reports and posting.
     * courseNames and courseIds are parallel arrays holding at most 100 courses.
     */
    public String[]standardNotes=new String[20],lessonNotes=new String[20],homeworkNotes=new String[20],courseNames=new String[100],courseIds=new String[100],monthNames=new String[12],shortWeekdayNames=new String[7];
    public float displayScale;
    /**
     * hasPremium or isPreview unlocks editing and the full class menu for classes other than index
     * 0, and removes the report watermark.
     */
    public boolean docsAppInstalled,reportPageBreaks=false,reportIncludeStandard, reportIncludeLessonNotes, reportIncludeHomework, hasPremium=false,isPreview=false, docsAppChecked;
    /**
     * Copy buffer for one class's three notes, kept in stored form. It survives rotation through
     * onSaveInstanceState.
     */
    public String copiedStandard="",copiedLessonNote="",copiedHomework="";
    /**
     * Shared singleton holding the cached class list, the enabled-day flags and the two-week
     * settings read throughout this activity.
     */
    public GlobalVar globalState = GlobalVar.getInstance();
    public int weekType,prefsMode=MODE_PRIVATE;
    /**
     * Carries the account name saved under classRoomAccountName. onStart assigns classroomService
     * only when that name is non-null.
     */
    public GoogleAccountCredential credential;
    public Classroom classroomService;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Steps forward to newDayOfWeek. When dayFlags marks that day disabled, it recurses through
     * showNextDay to try the day after. forwardSwipeCount counts every day stepped since the
     * caller reset it, so dayId advances over the whole skip at once. Example: from day 1 with day
     * 2 disabled, the count is 1 at day 2 and 2 at day 3, so dayId grows by 2. The counter is not
     * reset here, so callers must zero it first.
     */
    public void moveToNextDay(int newDayOfWeek){
        forwardSwipeCount +=1;
        if(globalState.dayFlags[newDayOfWeek]) {
            dayOfWeek = newDayOfWeek;
            dayId += forwardSwipeCount;
            // Notes must load before refreshClassList, because lessonNotes decides which classes
            // appear.
            loadDayNotes(dayId);
            refreshClassList();
            updateTitle();
        }else{
            showNextDay(newDayOfWeek);
        }
    }


    /**
     * Mirror of moveToNextDay that walks backwards, recursing through showPreviousDay past
     * disabled days.
     */
    public void moveToPreviousDay(int newDayOfWeek){
        backSwipeCount +=1;
        if(globalState.dayFlags[newDayOfWeek]) {
            dayOfWeek = newDayOfWeek;
            // Subtracting the running count moves back over every skipped day. For example, a
            // count of 2 after passing one disabled day moves dayId back by 2.
            dayId -= backSwipeCount;
            loadDayNotes(dayId);
            refreshClassList();
            updateTitle();
        }else{
            showPreviousDay(newDayOfWeek);
        }
    }

    /**
     * Sets docsAppInstalled by asking the package manager for the docs package named here.
     * NameNotFoundException means the package is absent and leaves the flag false.
     */
    public void checkDocsApp(){
        docsAppChecked=false;
        docsAppInstalled=false;
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0 );
            docsAppInstalled=true;
        }
        catch ( PackageManager.NameNotFoundException e ) {
        }

    }

    //Format from__ to__ making full consideration of localization.
    public String formatTimeRange(int fromInMinutes, int toInMinutes){
        // Inputs are minutes after midnight. For example, 545 splits into hour 9 and minute 5.
        int fromHoursInt=fromInMinutes/60;
        int fromMinsInt=fromInMinutes%60;
        int toHoursInt=toInMinutes/60;
        int toMinsInt=toInMinutes%60;

        // Only the hour and minute are set on today's calendar, because only the time of day is
        // formatted.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(Calendar.HOUR_OF_DAY, fromHoursInt);
        fromCalendar.set(Calendar.MINUTE, fromMinsInt);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.set(Calendar.HOUR_OF_DAY, toHoursInt);
        toCalendar.set(Calendar.MINUTE, toMinsInt);

        // H:mm gives 24-hour times. h:mm and h:mm a give 12-hour times without and with the
        // day-period marker.
        DateFormat dateFormat24 = new SimpleDateFormat("H:mm", Locale.getDefault());
        DateFormat dateFormat12 = new SimpleDateFormat("h:mm", Locale.getDefault());
        DateFormat dateFormatAmPm = new SimpleDateFormat("h:mm a", Locale.getDefault());

        if(is24HourFormat(Locale.getDefault())){
            return dateFormat24.format(new Date(fromCalendar.getTimeInMillis())) + " - " + dateFormat24.format(new Date(toCalendar.getTimeInMillis()));
        }else{
            // In 12-hour mode the marker appears once, on the end time, when both ends fall on the
            // same side of noon (720 minutes). For example, 540 to 600 gives 9:00 - 10:00 AM in an
            // English locale. When the range crosses noon both ends carry it: 690 to 780 gives
            // 11:30 AM - 1:00 PM.
            if(fromInMinutes<720&&toInMinutes<720||(fromInMinutes>=720&&toInMinutes>=720)){
                return dateFormat12.format(new Date(fromCalendar.getTimeInMillis())) + " - " + dateFormatAmPm.format(new Date(toCalendar.getTimeInMillis()));
            }else{
                return dateFormatAmPm.format(new Date(fromCalendar.getTimeInMillis())) + " - " + dateFormatAmPm.format(new Date(toCalendar.getTimeInMillis()));
            }
        }
    }

    /**
     * Returns the style block embedded in the report head. buildReportHtml uses roundLR for each
     * class header cell, roundBottomBoth for the closing row of the last included category, and
     * watermark for the trial notice.
     */
    public String getReportCss()
    {
        return   "<style>\n" +
                ".zui-table {\n" +
                "    border: solid 1px #DDEEEE;\n" +
                "    border-collapse: collapse;\n" +
                "    border-spacing: 0;\n" +
                "    font: normal 13px Arial, sans-serif;\n" +
                "}\n" +
                ".zui-table thead th {\n" +
                "    background-color: #DDEFEF;\n" +
                "    color: #336B6B;\n" +
                "    padding: 10px;\n" +
                "    text-align: left;\n" +
                "}\n" +
                ".zui-table tbody td {\n" +
                "    border: solid 1px #DDEEEE;\n" +
                "    color: #333;\n" +
                "    padding: 10px;\n" +
                "    text-shadow: 1px 1px 1px #fff;\n" +
                "}\n" +
                ".zui-table-rounded {\n" +
                "    border: none;\n" +
                "}\n" +
                ".zui-table-rounded thead th {\n" +
                "    background-color: #0F73C6 !important;\n" +
                "    border: none;\n" +
                "    color: #FFFFFF\n" +
                "}\n" +
                ".zui-table-rounded thead th:first-child {\n" +
                "    border-radius: 10px 0 0 0;\n" +
                "}\n" +
                ".zui-table-rounded thead th:last-child {\n" +
                "    border-radius: 0 10px 0 0;\n" +
                "}\n" +
                ".zui-table-rounded tbody td {\n" +
                "    border: none;\n" +
                "    border-top: solid 1px #3C3C3C;\n" +
                "    background-color: #EBEBEB !important;\n" +
                "}\n" +
                ".zui-table-rounded tbody tr:last-child td:first-child {\n" +
                "    border-radius: 0 0 0 10px;\n" +
                "}\n" +
                ".zui-table-rounded tbody tr:last-child td:last-child {\n" +
                "    border-radius: 0 0 10px 0;\n" +
                "}\n" +
                "td.orange {background-color: #ff9933;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                "th.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}\n" +
                "th.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}\n" +
                ".watermark {\n" +
                "    position: fixed;\n" +
                "    color: #929292;\n"+
                "    opacity: 0.25;\n" +
                "    transform: rotate(-15deg);\n"+
                "    font-size: 130;\n"+

                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    background-repeat: repeat-y;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";
    }
    /**
     * Builds the report HTML. It starts with an optional header of logo and text, then adds one
     * table per visible class in display order, each listing the note categories chosen in the
     * report options. It relies on refreshClassList having filled visibleClassIndices and
     * classNameViews, and on dateTitle for each table's subtitle.
     */
    public String buildReportHtml()
    {
        String pdfHeaderText;
        String pdfStringHeader = "";
        // A Logo.png in the external files directory turns the header into a two-cell table with
        // the logo beside the text. Without it, only the text lines are used.
        File fileLogo = new File(getExternalFilesDir(null) + "/Logo.png");
        // The header text uses the same encoding as notes: #! separates lines and *! stands for a
        // comma.
        pdfHeaderText = prefs.getString("pdfHeaderText", "");

        if(fileLogo.exists()) {
            pdfStringHeader = pdfStringHeader+"<TABLE BORDER=\"0\">";
            pdfStringHeader = pdfStringHeader+"<TR>";

            //Scale logo to 50pix high
            try {
                Bitmap source = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
                int width = source.getWidth();
                int height = source.getHeight();
                // Display width that keeps the aspect ratio at 50 px high. For example, a 400 x
                // 200 logo gives 400*50/200 = 100.
                int logoWidth = width*50/height;

                // The bitmap is rendered at four times the display size (200 px high) but shown at
                // logoWidth by 50, so the PDF gets a denser image. Any exception in this block,
                // including a division by zero from a zero-height image, drops only the logo cell.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, 4*logoWidth, 200, true);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                // The PNG is embedded as a base64 data URI, so the rendered report needs no file
                // access for the logo.
                String logoBase64 = BaseEncoding.base64().encode(ba);

                pdfStringHeader = pdfStringHeader+"<TD><img src=\"data:image/png;base64,"+logoBase64+"\" width=\""+ logoWidth +"\" height=\"50\"></TD>";
            } catch (Exception e) {
            }

            pdfStringHeader = pdfStringHeader+"<TD><I><FONT SIZE=1>";

            String[] headerLinesStr = pdfHeaderText.split("#!");//TODO: This string duplicated below
            // Each #! segment becomes its own line, and any *! inside a segment is restored to a
            // comma.
            for(int j=0; j<headerLinesStr.length; j++){
                pdfStringHeader = pdfStringHeader + headerLinesStr[j].replace("*!", ",")+"<BR>";
            }

            pdfStringHeader = pdfStringHeader+"</I></TD></TR>";
            pdfStringHeader = pdfStringHeader+"</TABLE>";
            pdfStringHeader = pdfStringHeader + "<BR><BR>";
        }else{
            // With no logo and empty header text, pdfStringHeader stays empty and adds nothing to
            // the report.
            if(!pdfHeaderText.equals("")){
                String[] headerLinesStr = pdfHeaderText.split("#!");
                for(int j=0; j<headerLinesStr.length; j++){
                    pdfStringHeader = pdfStringHeader + headerLinesStr[j].replace("*!", ",")+"<BR>";
                }
                pdfStringHeader = pdfStringHeader + "<BR><BR>";
            }
        }


        StringBuilder sbHtml = new StringBuilder();
        sbHtml.append("<body style='margin:20;'>");
        // page-break-inside:avoid asks the renderer to keep each class table on a single page.
        sbHtml.append("<html><head><style type=\"text/css\">\ntable { page-break-inside:avoid }</style>" + getReportCss()+"</head>");


        // The trial watermark is drawn only when neither premium nor an active trial applies.
        if(!hasPremium&&!isPreview) {
            sbHtml.append("<div class = \"watermark\"><I><br>" + getString(R.string.trialVersion) + "</I></div>");
        }
        // Without page breaks the header appears once at the top. With page breaks it is repeated
        // before every class table.
        if(!reportPageBreaks) {
            sbHtml.append(pdfStringHeader);
        }
        // endOfCategory marks the last included category, whose closing row gets rounded bottom
        // corners. Later checks overwrite earlier ones: with the standard and lesson notes
        // selected but not homework it is 1, and with only the standard selected it stays 0.
        int endOfCategory=0;
        if(reportIncludeLessonNotes)endOfCategory=1;
        if(reportIncludeHomework)endOfCategory=2;

        for (int i=0;i<visibleClassCount;i++){
            if(!reportPageBreaks) {
                if (i>0)sbHtml.append("<br>");

            }else{
                sbHtml.append(pdfStringHeader);
            }
            sbHtml.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");//TODO create consts for padding, margins etc.
            // The header cell colour is the class colour with its alpha byte masked off, so
            // 0xFF3366CC gives #3366CC. The title text comes from the card view that
            // refreshClassList filled for this position.
            sbHtml.append("<tr><th class=\"roundLR\" bgcolor=\"" + String.format("#%06X", (0xFFFFFF & globalState.cachedItems.get(visibleClassIndices[i]).color)) + "\"><FONT SIZE=2>" + classNameViews[i].getText().toString() + "<br><FONT SIZE=1>" + dateTitle + "</th></tr>");

            // #! becomes <br> here so that line breaks survive the fromHtml and toHtml round trip
            // below.
            String standardStr=standardNotes[visibleClassIndices[i]].replace("*!",",").replace("#!","<br>");
            String lessonStr=lessonNotes[visibleClassIndices[i]].replace("*!",",").replace("#!","<br>");
            String homeworkStr=homeworkNotes[visibleClassIndices[i]].replace("*!",",").replace("#!","<br>");
            // rowTint alternates between two greys, one per included category: F5F5F5 first,
            // EBEBEB after the standard, and after lesson notes it follows rowCount parity. With
            // all three categories the rows run F5F5F5, EBEBEB, F5F5F5. With only lesson notes and
            // homework they run F5F5F5, EBEBEB.
            int rowCount=0;
            String rowTint="BGCOLOR=\"#F5F5F5\"";//TODO: Create CONST for this.
            if(reportIncludeStandard){
                rowTint="BGCOLOR=\"#F5F5F5\"";
                rowCount=rowCount+1;
                // fromHtml parses the decoded note, Linkify.ALL marks web addresses, emails and
                // phone numbers as links, and toHtml writes the text back with anchors so the
                // links reach the PDF.
                SpannableString s = new SpannableString(Html.fromHtml(standardStr));
                Linkify.addLinks(s, Linkify.ALL);
                // Only the last category closes with a roundBottomBoth row. Any earlier category
                // instead gets extra bottom padding to separate it from the next.
                if(endOfCategory==0) {
                    sbHtml.append("<tbody><tr BGCOLOR=\"#F5F5F5\"><td valign=\"top\"><Font size=2><B>&nbsp"+getString(R.string.standard)+"</B></td></tr>");
                    sbHtml.append("<tr BGCOLOR=\"#F5F5F5\"><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(s) + "</I></td></tr>");
                    sbHtml.append("<tr " + rowTint + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                }else{
                    sbHtml.append("<tbody><tr BGCOLOR=\"#F5F5F5\"><td valign=\"top\"><Font size=2><B>&nbsp"+getString(R.string.standard)+"</B></td>");
                    sbHtml.append("<tr BGCOLOR=\"#F5F5F5\"><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(s) + "</I></td></tr>");
                }
                rowTint="BGCOLOR=\"#EBEBEB\"";//TODO: Create CONST for this
            }
            if(reportIncludeLessonNotes){
                SpannableString s = new SpannableString(Html.fromHtml(lessonStr));
                Linkify.addLinks(s, Linkify.ALL);
                if(endOfCategory==1) {//TODO: Create CONST for both rounded and regular rowTints
                    sbHtml.append("<tr " + rowTint + "><td valign=\"top\"><Font size = 2><B>&nbsp"+getString(R.string.lessonNotultiline)+"</B></td></tr>");
                    sbHtml.append("<tr " + rowTint + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(s) + "</td></tr>");
                    sbHtml.append("<tr " + rowTint + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                }else{
                    sbHtml.append("<tr " + rowTint + "><td valign=\"top\"><Font size=2><B>&nbsp"+getString(R.string.lessonNotultiline)+"</B></td>");
                    sbHtml.append("<tr " + rowTint + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(s) + "</td></tr>");
                }
                rowCount=rowCount+1;
                if(rowCount%2==0) {
                    rowTint = "BGCOLOR=\"#F5F5F5\"";
                }else{
                    rowTint="BGCOLOR=\"#EBEBEB\"";
                }
            }
            if(reportIncludeHomework){
                SpannableString s = new SpannableString(Html.fromHtml(homeworkStr));
                Linkify.addLinks(s, Linkify.ALL);
                if(endOfCategory==2) {
                    sbHtml.append("<tr " + rowTint + "><td valign=\"top\"><Font size = 2><B>&nbsp"+getString(R.string.homework)+"</B></td></tr>");
                    sbHtml.append("<tr " + rowTint + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(s) + "</td></tr>");
                    sbHtml.append("<tr " + rowTint + "><th class=\"roundBottomBoth\">&nbsp</th></tr>");
                }else{
                    sbHtml.append("<tr " + rowTint + "><td valign=\"top\"><Font size=2><B>&nbsp"+getString(R.string.homework)+"</B></td></tr>");
                    sbHtml.append("<tr " + rowTint + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(s) + "</td></tr>");
                }
            }

            sbHtml.append("</tbody></table>");
            // A page-break paragraph follows every table except the last, so the report does not
            // end on a blank page.
            if(reportPageBreaks&&i<visibleClassCount-1) {
                sbHtml.append("<P style=\"page-break-before: always\">");
            }
        }

        return sbHtml.toString();
    }


    /**
     * Derives the toolbar title from dayId by adding dayId days to the fixed reference date set
     * here. It formats the result as short weekday, day and month in the default locale, for
     * example Tue, 5 Sep. The same string is kept in dateTitle for the report subtitle and the PDF
     * file name.
     */
    public void updateTitle(){
        Calendar refDate = Calendar.getInstance();
        refDate.set(2017, 11, 31);
        refDate.add(Calendar.DAY_OF_MONTH, dayId);
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM",Locale.getDefault());

        dateTitle =dateFormat.format(refDate.getTime());
        toolbar.setTitle(dateTitle);
    }

    /**
     * Returns the device's 12- or 24-hour preference for this activity's context, read through
     * android.text.format.DateFormat.
     */
    public boolean is24HourFormat(Locale locale) {
        return android.text.format.DateFormat.is24HourFormat(this);
    }


    /**
     * Fills standardNotes, lessonNotes and homeworkNotes for day dayNumb from the s, d and hw
     * preference keys. A missing key returns the sentinel new, which clears all 20 slots of that
     * category. Any other value must have the shape that saveDayNotes writes.
     */
    public void loadDayNotes(int dayNumb){
        String standardNotesNew=prefs.getString("s"+dayNumb, "new");

        if(!standardNotesNew.equals("new")) {

            // split yields a leading placeholder at index 0, followed by the 20 notes at indices 1
            // to 20. For example, ' ,a,,b,…' puts a at 1 and an empty note at 2. The stored string
            // ends in ', ', whose final space keeps split from dropping trailing empty notes, so
            // index 20 always exists.
            String[] dayStandardNotes = standardNotesNew.split(",");
            int itemIndex = 0;
            for (int i = 0; i < 20; i++) {
                // Incrementing first makes slot i read item i+1, which skips the placeholder.
                itemIndex++;
                standardNotes[i] = dayStandardNotes[itemIndex];
            }
        }else{
            for (int i = 0; i < 20; i++) {
                standardNotes[i] = "";
            }
        }

        // Lesson notes use the same format under the d key.
        String lessonNotesNew=prefs.getString("d"+dayNumb, "new");

        if(!lessonNotesNew.equals("new")) {

            String[] dayLessonNotes = lessonNotesNew.split(",");
            int itemIndex = 0;
            for (int i = 0; i < 20; i++) {
                itemIndex++;
                lessonNotes[i] = dayLessonNotes[itemIndex];
            }
        }else{
            for (int i = 0; i < 20; i++) {
                lessonNotes[i] = "";
            }
        }

        // Homework uses the same format under the hw key.
        String homeworkNotesNew=prefs.getString("hw"+dayNumb, "new");

        if(!homeworkNotesNew.equals("new")) {

            String[] dayHomeworkNotes = homeworkNotesNew.split(",");
            int itemIndex = 0;
            for (int i = 0; i < 20; i++) {
                itemIndex++;
                homeworkNotes[i] = dayHomeworkNotes[itemIndex];
            }
        }else{
            for (int i = 0; i < 20; i++) {
                homeworkNotes[i] = "";
            }
        }
    }

    /**
     * Entry point for stepping forward from dayNumb. At the last weekday index, 6, it shows an
     * end-of-week notice instead of moving. That notice also ends the skip recursion when every
     * later day is disabled.
     */
    public void showNextDay(int dayNumb){
        if(dayNumb!=6) {
            moveToNextDay(dayNumb + 1);
        } else {
            showAlert(getString(R.string.notice),getString(R.string.endOfWeek));
        }
    }

    /**
     * Steps back from dayNumb. At index 0 it shows a notice instead, which also ends the recursion
     * when every earlier day is disabled.
     */
    public void showPreviousDay(int dayNumb){
        if(dayNumb!=0) {
            moveToPreviousDay(dayNumb - 1);

        } else {
            showAlert(getString(R.string.notice),getString(R.string.sholdBeOff));
        }
    }


    /**
     * Rebuilds the card list for dayOfWeek. A class slot is shown if it is enabled and meets that
     * day, or if it has a lesson note for this day even when unscheduled. A standard or homework
     * note alone does not make it appear. Alternate-week day flags are used only when
     * useTwoWeeks is set and weekType is not 0. loadDayNotes must have run first, so that
     * lessonNotes holds strings rather than nulls.
     */
    public void refreshClassList(){
        // Counting restarts from zero, and only the first visibleClassCount entries of
        // visibleClassIndices are meaningful afterwards.
        visibleClassCount=0;

        if(!globalState.useTwoWeeks) {
            for (int i = 0; i < 20; i++) {
                // A lesson note forces a class onto the day even when the class is hidden or not
                // scheduled that day. A standard or homework note does not.
                if((globalState.cachedItems.get(i).visible&&globalState.cachedItems.get(i).classDays[dayOfWeek]) ||!lessonNotes[i].equals("")) {

                    visibleClassIndices[visibleClassCount] = i;
                    visibleClassCount=visibleClassCount+1;
                }
            }
        }else{
            // In two-week mode, weekType 0 still uses the regular classDays. Any other value uses
            // alternateClassDays.
            if (weekType==0) {
                for (int i = 0; i < 20; i++) {
                    if((globalState.cachedItems.get(i).visible&&globalState.cachedItems.get(i).classDays[dayOfWeek]) ||!lessonNotes[i].equals("")) {
                        visibleClassIndices[visibleClassCount] = i;
                        visibleClassCount=visibleClassCount+1;
                    }
                }
            } else {
                for (int i = 0; i < 20; i++) {
                    if((globalState.cachedItems.get(i).visible&&globalState.cachedItems.get(i).alternateClassDays[dayOfWeek]) ||!lessonNotes[i].equals("")){
                        visibleClassIndices[visibleClassCount] = i;
                        visibleClassCount=visibleClassCount+1;
                    }
                }
            }
        }

        //Order periods by start time with bubble sort; classes without a time go last.
        //Index 7 of the time arrays holds the time shared by every day.

        if(globalState.useTwoWeeks&&weekType!=0) {
            // Alternate weeks sort on startTimes2, matching the day set chosen above.
            boolean swapped;
            do {
                swapped=false;
                for (int i = 0; i < visibleClassCount-1; i++) {
                    int currentStart;
                    if(globalState.cachedItems.get(visibleClassIndices[i]).sameTimes2) {
                        currentStart = globalState.cachedItems.get(visibleClassIndices[i]).startTimes2[7];
                    }else{
                        currentStart = globalState.cachedItems.get(visibleClassIndices[i]).startTimes2[dayOfWeek];
                    }
                    int nextStart;
                    if(globalState.cachedItems.get(visibleClassIndices[i+1]).sameTimes2) {
                        nextStart = globalState.cachedItems.get(visibleClassIndices[i + 1]).startTimes2[7];
                    }else{
                        nextStart = globalState.cachedItems.get(visibleClassIndices[i + 1]).startTimes2[dayOfWeek];
                    }
                    // -1 means no start time. A timed class moves ahead of an untimed one, a later
                    // start moves behind an earlier one, and two untimed classes keep their order.
                    // Example: starts 600, -1, 480 become 600, 480, -1 in the first pass and 480,
                    // 600, -1 in the second, and a third pass with no swaps ends the loop.
                    if (currentStart==-1&&nextStart!=-1) {
                        int temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        swapped = true;
                    }else if (currentStart>nextStart&&nextStart!=-1) {
                        int temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        swapped = true;
                    }
                }
            } while (swapped);
        }else {
            // Same ordering rules, using the regular week's startTimes.
            boolean swapped;
            do {
                swapped = false;
                for (int i = 0; i < visibleClassCount - 1; i++) {
                    int currentStart;
                    if(globalState.cachedItems.get(visibleClassIndices[i]).sameTimes) {
                        currentStart = globalState.cachedItems.get(visibleClassIndices[i]).startTimes[7];
                    }else{
                        currentStart = globalState.cachedItems.get(visibleClassIndices[i]).startTimes[dayOfWeek];
                    }
                    int nextStart;
                    if(globalState.cachedItems.get(visibleClassIndices[i+1]).sameTimes) {
                        nextStart = globalState.cachedItems.get(visibleClassIndices[i + 1]).startTimes[7];
                    }else{
                        nextStart = globalState.cachedItems.get(visibleClassIndices[i + 1]).startTimes[dayOfWeek];
                    }
                    if (currentStart==-1&&nextStart!=-1) {
                        int temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        swapped = true;
                    }else if (currentStart>nextStart&&nextStart!=-1) {
                        int temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        swapped = true;
                    }
                }
            } while (swapped);
        }
        ///Complete periods ordering////////////////

        lessonsContainer.removeAllViews();
        // The cards were detached just above. That matters because addView throws for a view that
        // still has a parent, and these card views are reused on every refresh.
        for (int i = 0; i < visibleClassCount; i++) {
            // Card slot i shows class currentClassIndex. Views are chosen by position, while
            // names, times and notes are looked up by class index.
            int currentClassIndex=visibleClassIndices[i];
            classNameViews[i].setText(globalState.cachedItems.get(currentClassIndex).name);
            // The time row follows the same choice as the sort: alternate-week times when two-week
            // mode is on with a non-zero weekType, and slot 7 when the class keeps the same times
            // every day. The row is hidden unless both start and end are set, meaning neither is
            // -1.
            if(globalState.useTwoWeeks&&weekType!=0) {
                if (globalState.cachedItems.get(currentClassIndex).sameTimes2){
                    if(globalState.cachedItems.get(currentClassIndex).startTimes2 [7]!=-1&&globalState.cachedItems.get(currentClassIndex).endTimes2[7]!=-1){
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(globalState.cachedItems.get(currentClassIndex).startTimes2 [7],globalState.cachedItems.get(currentClassIndex).endTimes2[7]));
                    }else{
                        classTimeViews[i].setVisibility(View.GONE);
                    }
                }else{
                    if(globalState.cachedItems.get(currentClassIndex).startTimes2 [dayOfWeek]!=-1&&globalState.cachedItems.get(currentClassIndex).endTimes2[dayOfWeek]!=-1){
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(globalState.cachedItems.get(currentClassIndex).startTimes2 [dayOfWeek],globalState.cachedItems.get(currentClassIndex).endTimes2[dayOfWeek]));
                    }else{
                        classTimeViews[i].setVisibility(View.GONE);
                    }
                }
            }else{
                if (globalState.cachedItems.get(currentClassIndex).sameTimes){
                    if(globalState.cachedItems.get(currentClassIndex).startTimes [7]!=-1&&globalState.cachedItems.get(currentClassIndex).endTimes[7]!=-1){
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(globalState.cachedItems.get(currentClassIndex).startTimes [7],globalState.cachedItems.get(currentClassIndex).endTimes[7]));
                    }else{
                        classTimeViews[i].setVisibility(View.GONE);
                    }
                }else{
                    if(globalState.cachedItems.get(currentClassIndex).startTimes [dayOfWeek]!=-1&&globalState.cachedItems.get(currentClassIndex).endTimes[dayOfWeek]!=-1){
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(globalState.cachedItems.get(currentClassIndex).startTimes [dayOfWeek],globalState.cachedItems.get(currentClassIndex).endTimes[dayOfWeek]));
                    }else{
                        classTimeViews[i].setVisibility(View.GONE);
                    }
                }
            }

            // Clears the previous day's note views from this reused card.
            noteLayouts[i].removeAllViews();

            // Decodes for display: *! back to a comma and #! to a newline.
            String standardNotesString = standardNotes[visibleClassIndices[i]].replace("*!", ",");
            standardNotesString = standardNotesString.replace("#!", "\n");
            String lessonNotesString =  lessonNotes[visibleClassIndices[i]].replace("*!", ",");
            lessonNotesString = lessonNotesString.replace("#!", "\n");
            String homeworkString = homeworkNotes[visibleClassIndices[i]].replace("*!", ",");
            homeworkString = homeworkString.replace("#!", "\n");
            if (!standardNotesString.equals("")) {
                TextView standardLabel = new TextView(this);
                standardLabel.setTextSize(17);
                standardLabel.setText(getString(R.string.standard));
                standardLabel.setPadding(spacing, spacing, spacing, 0);
                standardLabel.setTypeface(null, Typeface.ITALIC);

                TextView standardView = new TextView(this);
                standardView.setTextSize(15);
                // The note text carries the same position tag and click listener as its
                // noteLayouts parent, so tapping the text opens the same editor as tapping the
                // card body.
                standardView.setTag(i + 200);
                standardView.setPadding(spacing * 4, 0, spacing, 0);
                standardView.setTypeface(null, Typeface.ITALIC);
                standardView.setText(standardNotesString);
                // On screen only web URLs are linked, while the report links every kind.
                Linkify.addLinks(standardView, Linkify.WEB_URLS);
                standardView.setOnClickListener(classClickListener);


                // In light mode the label takes the palette colour and the note text takes the
                // class colour. In night mode both use theme text colours so they stay readable on
                // the dark card.
                if((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                        == android.content.res.Configuration.UI_MODE_NIGHT_NO)  {
                    // light mode
                    standardLabel.setTextColor(classColorValues[visibleClassIndices[i]]);
                    standardView.setTextColor(globalState.cachedItems.get(visibleClassIndices[i]).color);//Make note text color
                } else {
                    standardLabel.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                    standardView.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
                }

                noteLayouts[i].addView(standardLabel);
                noteLayouts[i].addView(standardView);
            }
            if (!lessonNotesString.equals("")) {
                TextView lessonLabel = new TextView(this);
                lessonLabel.setTextSize(17);
                lessonLabel.setText(getString(R.string.lessonNotultiline));
                lessonLabel.setPadding(spacing, spacing * 2, spacing, 0);
                TextView lessonView = new TextView(this);
                lessonView.setTag(i + 200);
                lessonView.setTextSize(15);
                lessonView.setPadding(spacing * 4, 0, spacing, 0);
                lessonView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                lessonView.setText(lessonNotesString);
                Linkify.addLinks(lessonView, Linkify.WEB_URLS);
                lessonView.setOnClickListener(classClickListener);

                if((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                        == android.content.res.Configuration.UI_MODE_NIGHT_NO)  {
                    // light mode
                    lessonLabel.setTextColor(classColorValues[visibleClassIndices[i]]);
                    lessonView.setTextColor(globalState.cachedItems.get(visibleClassIndices[i]).color);//Make note text color
                } else {
                    lessonLabel.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                    lessonView.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
                }

                noteLayouts[i].addView(lessonLabel);
                noteLayouts[i].addView(lessonView);
            }
            if (!homeworkString.equals("")) {
                TextView homeworkLabel = new TextView(this);
                homeworkLabel.setTextSize(17);
                homeworkLabel.setText(getString(R.string.homework));
                homeworkLabel.setPadding(spacing, spacing * 2, spacing, 0);
                TextView homeworkView = new TextView(this);
                homeworkView.setTag(i + 200);
                homeworkView.setTextSize(15);
                homeworkView.setPadding(spacing * 4, 0, spacing, 0);
                homeworkView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                homeworkView.setText(homeworkString);
                Linkify.addLinks(homeworkView, Linkify.WEB_URLS);
                homeworkView.setOnClickListener(classClickListener);
                if((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                        == android.content.res.Configuration.UI_MODE_NIGHT_NO)  {
                    // light mode
                    homeworkLabel.setTextColor(classColorValues[visibleClassIndices[i]]);
                    homeworkView.setTextColor(globalState.cachedItems.get(visibleClassIndices[i]).color);//Make note text color
                } else {
                    homeworkLabel.setTextColor(ContextCompat.getColor(this, R.color.textColor));
                    homeworkView.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
                }

                noteLayouts[i].addView(homeworkLabel);
                noteLayouts[i].addView(homeworkView);
            }

            // The header row takes the class colour, which the white name and time text sit on.
            classRowLayouts[i].setBackgroundColor((globalState.cachedItems.get(visibleClassIndices[i]).color));
            // A card with neither a standard nor a lesson note gets a blank 50 dp block, so its
            // tappable note area still has height. Homework is not checked here, so a card with
            // only homework also gets the block.
            if (standardNotesString.equals("") && lessonNotesString.equals("")) {
                TextView emptyNotesSpace = new TextView(this);
                emptyNotesSpace.setText("");
                int spaceSize = (int) (50 * displayScale);

                emptyNotesSpace.setHeight(spaceSize);
                noteLayouts[i].addView(emptyNotesSpace);
            }
            // A blank 18 sp line after each card spaces the cards apart.
            TextView spaceTextView = new TextView(this);
            spaceTextView.setText(" ");
            spaceTextView.setTextSize(18);
            lessonsContainer.addView(dayCardLayouts[i]);
            lessonsContainer.addView(spaceTextView);
        }
    }
    /**
     * Opens DataEntry for the tapped card. The tag minus 200 gives the display position, and
     * visibleClassIndices turns that into the class index. Without premium or a trial, only class
     * index 0 can be edited. DataEntry receives dayId and the class index, and onStart reloads the
     * notes when this activity comes back.
     */
    public View.OnClickListener classClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int row = (int) view.getTag() - 200;

            if (visibleClassIndices[row] == 0 || hasPremium || isPreview) {
                Intent intent = new Intent(IndividualDayView.this, DataEntry.class);
                intent.putExtra("scale", displayScale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("loadDayInt", dayId);
                intent.putExtra("classInt", visibleClassIndices[row]);
                startActivity(intent);
            }else{
                showAlert(getString(R.string.notice),getString(R.string.freeVersionLimit));
            }
        }
    };

    /**
     * Jumps to a weekday chosen in the side strip. The tag minus 50 gives the weekday index from 0
     * to 6, and dayId shifts by the difference. For example, moving from index 2 with dayId 100 to
     * index 4 gives dayId 102, staying within the week the strip shows.
     */
    public View.OnClickListener dayClickListener =new View.OnClickListener() {
        public void onClick(View view) {
            int previousDayOfWeek=dayOfWeek;
            dayOfWeek = (int) view.getTag()-50;
            dayId=dayId+(dayOfWeek-previousDayOfWeek);
            loadDayNotes(dayId);
            refreshClassList();
            updateTitle();
            highlightSelectedDay();
        }
    };


    /**
     * Resets all seven strip cells to the normal look, then marks dayOfWeek with the accent colour
     * and bold text. Cells for disabled days are styled too but are not in the strip, so nothing
     * shows for them.
     */
    public void highlightSelectedDay(){
        for(int i=0;i<7;i++) {
            weekDayViews[i].setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
            weekDayViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.buttonBackground));
            weekDayViews[i].setTypeface(null,Typeface.NORMAL);
        }
        weekDayViews[dayOfWeek].setTextColor(Color.WHITE);
        weekDayViews[dayOfWeek].setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        weekDayViews[dayOfWeek].setTypeface(null,Typeface.BOLD);
    }

    /**
     * Serialises the three arrays for dayId in the shape loadDayNotes parses: a leading ' ,', each
     * of the 20 notes followed by a comma, then ', '. For example, notes a, empty, b and so on
     * give ' ,a,,b,…,, '. Since commas delimit the fields, notes are kept with *! in place of
     * commas. commit writes synchronously, so the values are stored before the following refresh
     * or any other screen reads them.
     */
    public void saveDayNotes(){
        String dayStandardNotesSave = " ,";
        String dayLessonNotesSave = " ,";
        String dayHomeworkNotesSave = " ,";

        for(int i=0;i<20;i++) {
            dayStandardNotesSave=dayStandardNotesSave + standardNotes[i] +",";
            dayLessonNotesSave=dayLessonNotesSave + lessonNotes[i]+",";
            dayHomeworkNotesSave=dayHomeworkNotesSave + homeworkNotes[i]+",";
        }
        dayStandardNotesSave = dayStandardNotesSave +", ";
        dayLessonNotesSave = dayLessonNotesSave + ", ";
        dayHomeworkNotesSave = dayHomeworkNotesSave + ", ";

        prefsEditor.putString("s"+dayId, dayStandardNotesSave);
        prefsEditor.putString("d"+dayId, dayLessonNotesSave);
        prefsEditor.putString("hw"+dayId, dayHomeworkNotesSave);
        prefsEditor.commit();
    }

    /**
     * Asks which of the three notes of class index classPlace to post, with the dialog title taken
     * from pendingItemType. The chosen note is decoded with #! turned into newlines and stored in
     * pendingItemText. LoadCoursesTask then fetches the courses for the next step.
     */
    public void showItemTypeChooser(int classPlace){
        final int classPlace2=classPlace;
        final String[] itemTypes = new String[]{getString(R.string.postStandard), getString(R.string.postLessonNotes), getString(R.string.postHomework)};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(pendingItemType){
            case "announcement":
                builder.setTitle(getString(R.string.chooseAnnouncement));
                break;
            case "assignment":
                builder.setTitle(getString(R.string.chooseAssignment));
                break;
            default:
                builder.setTitle(getString(R.string.chooseQuestion));
        }
        builder.setItems(itemTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int typeChoice) {                                        //Thiis method will be invoked when a user will click on any item.
                if (typeChoice == 0) {
                    pendingItemText = standardNotes[classPlace2].replace("*!",",").replace("#!","\n");
                    new LoadCoursesTask().execute(new String[]{"hi",null,null});
                }
                if (typeChoice == 1) {
                    pendingItemText = lessonNotes[classPlace2].replace("*!",",").replace("#!","\n");
                    new LoadCoursesTask().execute(new String[]{"hi",null,null});
                }
                if (typeChoice == 2) {
                    pendingItemText = homeworkNotes[classPlace2].replace("*!",",").replace("#!","\n");
                    new LoadCoursesTask().execute(new String[]{"hi",null,null});
                }
            }
        });
        builder.show();        //Creating the Dialog


    }


    /**
     * Builds the overflow menu for the card at display position classPlace. Item ids are 0 copy, 1
     * paste, 2 to 4 the Classroom posts, and 5 delete. Copy, paste and posting appear only for
     * class index 0 or with premium or a trial. Paste also needs something in the copy buffer, and
     * posting needs a chosen account so that onStart has built classroomService. Delete is always
     * offered.
     */
    public void showClassMenu(View view, final int classPlace){
        final int classPlace2=classPlace;
        PopupMenu popupMenu = new PopupMenu(IndividualDayView.this,view);
        if (visibleClassIndices[classPlace]==0||hasPremium||isPreview) {
            popupMenu.getMenu().add(0, 0, 0, getString(R.string.copy));
            if (!copiedStandard.equals("")||!copiedLessonNote.equals("")||!copiedHomework.equals("")) {
                popupMenu.getMenu().add(0, 1, 0, getString(R.string.paste));
            }
            if (credential.getSelectedAccountName() != null) {
                popupMenu.getMenu().add(0, 2, 0, getString(R.string.addAnnouncement));
                popupMenu.getMenu().add(0, 3, 0, getString(R.string.addAssignment));
                popupMenu.getMenu().add(0, 4, 0, getString(R.string.addQuestion));
            }
        }

        popupMenu.getMenu().add(0, 5, 0, getString(R.string.delete));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem){
                if(menuItem.getItemId()==0){
                    // Copy keeps the stored encoding, so paste can write it back unchanged.
                    copiedStandard=standardNotes[visibleClassIndices[classPlace2]];
                    copiedLessonNote=lessonNotes[visibleClassIndices[classPlace2]];
                    copiedHomework=homeworkNotes[visibleClassIndices[classPlace2]];
                }
                if(menuItem.getItemId()==1){
                    // Paste overwrites all three notes, with empty strings too, then saves and
                    // redraws. A class kept visible only by its lesson note leaves the list if the
                    // pasted lesson note is empty.
                    standardNotes[visibleClassIndices[classPlace2]]=copiedStandard;
                    lessonNotes[visibleClassIndices[classPlace2]]=copiedLessonNote;
                    homeworkNotes[visibleClassIndices[classPlace2]]=copiedHomework;
                    saveDayNotes();
                    refreshClassList();
                }
                if(menuItem.getItemId()==2){
                    // The type set here is read later by showItemTypeChooser, showCourseChooser
                    // and CreateCourseWorkTask.
                    pendingItemType="announcement";
                    showItemTypeChooser(visibleClassIndices[classPlace2]);
                }
                if(menuItem.getItemId()==3){
                    pendingItemType="assignment";
                    showItemTypeChooser(visibleClassIndices[classPlace2]);
                }
                if(menuItem.getItemId()==4){
                    pendingItemType="question";
                    showItemTypeChooser(visibleClassIndices[classPlace2]);
                }
                if(menuItem.getItemId()==5){
                    // Delete clears and saves at once, without a confirmation. An unscheduled
                    // class shown only because of its lesson note then drops off the list.
                    standardNotes[visibleClassIndices[classPlace2]] ="";
                    lessonNotes[visibleClassIndices[classPlace2]] ="";
                    homeworkNotes[visibleClassIndices[classPlace2]] ="";
                    saveDayNotes();
                    refreshClassList();
                }
                return true;
            }
        });
        popupMenu.show();

    }


    /**
     * Runs after LoadCoursesTask and lists the first courseCount course names. The chosen position
     * becomes selectedCourseIndex, which the create task uses to index courseIds. Announcements go
     * through CreateAnnouncementTask. Assignments and questions both use CreateCourseWorkTask,
     * which reads pendingItemType to set the work type. With no courses, which is also the outcome
     * when the fetch failed before storing any, a notice is shown instead.
     */
    public void showCourseChooser(){
        if(courseCount>0) {
            //Create a list of courses to populate alert dialog
            final String[] courseChoices = new String[courseCount];
            for (int i = 0; i < courseCount; i++) {
                courseChoices[i] = courseNames[i];
            }

            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(pendingItemType.equals("announcement")){
                builder.setTitle(getString(R.string.chooseCourseForAnnouncement));
            }else if(pendingItemType.equals("assignment")){
                builder.setTitle(getString(R.string.chooseCourseForAssignment));
            }else{
                builder.setTitle(getString(R.string.chooseCourseForQuestion));
            }
            builder.setItems(courseChoices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int periodChoice) {                                        //Thiis method will be invoked when a user will click on any item.
                    selectedCourseIndex=periodChoice;
                    if(pendingItemType.equals("announcement")){
                        new CreateAnnouncementTask().execute(new String[]{"hi",null,null});
                    }else if(pendingItemType.equals("assignment")){
                        new CreateCourseWorkTask().execute(new String[]{"hi",null,null});
                    }else{
                        new CreateCourseWorkTask().execute(new String[]{"hi",null,null});
                    }
                }
            });
            builder.show();        //Creating the Dialog
        }else{
            //none attached to account - warn user
            showAlert(getString(R.string.notice),getString(R.string.no_course_found));
        }
    }

    /**
     * Modal notice that closes only through its OK button, because it is not cancelable.
     */
    public void showAlert(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });


        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shows the Play services error dialog for resultCode, with 1002 as the request code. It posts
     * to the UI thread because LoadCoursesTask calls it from its background work.
     */
    public void showPlayServicesError(int resultCode) {
        final int code = resultCode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, IndividualDayView.this,
                        1002);
                dialog.show();
            }
        });
    }

    /**
     * Shows the report options dialog, with four checkboxes preset from the current flags.
     * Generate copies the boxes back into the flags, saves the three category flags to prefs and
     * calls generateReportPdf. The page-break flag is not written to prefs, so each new activity
     * starts with it false. Cancel changes nothing.
     */
    public void showReportOptions() {

        // Any earlier PDF for the same date title is deleted before the dialog opens.
        File oldReport = new File(getExternalFilesDir(null) + "/PDF/"+dateTitle+"_Report.pdf");
        if (oldReport.exists()) oldReport.delete();

        AlertDialog.Builder builderRP = new AlertDialog.Builder(this);

        ScrollView scrolldialogRP=new ScrollView(this);
        LinearLayout llontheScrollViewRP=new LinearLayout(this);
        llontheScrollViewRP.setOrientation(LinearLayout.VERTICAL);
        llontheScrollViewRP.setPadding(spacing, spacing, spacing, spacing);

        LinearLayout[] rowLayouts=new LinearLayout[6];
        TextView[] cbTXTrp=new TextView[6];
        CheckBox[] checkBoxesRP=new CheckBox[6];

        // Rows 0 to 3 hold the standard, lesson notes, homework and page-break options, in that
        // order.
        for (int i=0;i<4;i++){
            rowLayouts[i]=new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(spacing,spacing,spacing,spacing);

            cbTXTrp[i]=new TextView(this);
            cbTXTrp[i].setTextColor(ContextCompat.getColor(this,R.color.textColorSecondary));
            cbTXTrp[i].setTextSize(17);

            checkBoxesRP[i] = new CheckBox(this);

            rowLayouts[i].addView(checkBoxesRP[i]);
            rowLayouts[i].addView(cbTXTrp[i]);


            llontheScrollViewRP.addView(rowLayouts[i]);
        }
        // Extra top padding sets the page-break option apart from the three note categories.
        rowLayouts[3].setPadding(spacing,spacing*3,spacing,spacing);

        cbTXTrp[0].setText(getString(R.string.standard));
        cbTXTrp[1].setText(getString(R.string.lessonNotultiline));
        cbTXTrp[2].setText(getString(R.string.homework));
        cbTXTrp[3].setText(getString(R.string.pageBreaks));
        if(reportIncludeStandard){
            checkBoxesRP[0].setChecked(true);
        }else{
            checkBoxesRP[0].setChecked(false);
        }
        if(reportIncludeLessonNotes){
            checkBoxesRP[1].setChecked(true);
        }else{
            checkBoxesRP[1].setChecked(false);
        }
        if(reportIncludeHomework){
            checkBoxesRP[2].setChecked(true);
        }else{
            checkBoxesRP[2].setChecked(false);
        }
        if(reportPageBreaks){
            checkBoxesRP[3].setChecked(true);

        }else{
            checkBoxesRP[3].setChecked(false);
        }


        scrolldialogRP.addView(llontheScrollViewRP);


        builderRP.setTitle(getString(R.string.reportHeading))
                .setView(scrolldialogRP)
                .setPositiveButton(getString(R.string.genPDF),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(checkBoxesRP[0].isChecked()){
                            reportIncludeStandard=true;
                        }else{
                            reportIncludeStandard=false;
                        }
                        if(checkBoxesRP[1].isChecked()){
                            reportIncludeLessonNotes=true;
                        }else{
                            reportIncludeLessonNotes=false;
                        }
                        if(checkBoxesRP[2].isChecked()){
                            reportIncludeHomework=true;
                        }else{
                            reportIncludeHomework=false;
                        }
                        if(checkBoxesRP[3].isChecked()){
                            reportPageBreaks=true;
                        }else{
                            reportPageBreaks=false;
                        }

                        prefsEditor.putBoolean("reportIncludeStandard", reportIncludeStandard);
                        prefsEditor.putBoolean("reportIncludeLessonNotes", reportIncludeLessonNotes);
                        prefsEditor.putBoolean("reportIncludeHomework", reportIncludeHomework);
                        prefsEditor.commit();

                        generateReportPdf();
                    }})
                .setNegativeButton(getString(R.string.cancelShort), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builderRP.show();
    }


    /**
     * Renders buildReportHtml in an off-screen WebView. Once the page has loaded, it passes the
     * WebView to PdfExporter.createPdf with the path /PDF/<dateTitle>_Report.pdf under the
     * external files directory. On success the file is opened through a FileProvider content URI
     * with read permission granted, aimed at the docs package when checkDocsApp finds it.
     */
    public void generateReportPdf(){

        File oldReport = new File(getExternalFilesDir(null) + "/PDF/"+dateTitle+"_Report.pdf");
        if (oldReport.exists()) oldReport.delete();


        final WebView webReport = new WebView(this);
        webReport.setPadding(spacing*2, spacing*2, spacing*2, spacing*2);
        // The WebView is never attached to a window, so an explicit layout gives it a 1000 x 1400
        // area to render into.
        webReport.layout(0, 0, 1000, 1400);
        // Overview mode and a wide viewport fit the page width to that area.
        webReport.getSettings().setLoadWithOverviewMode(true);
        webReport.getSettings().setUseWideViewPort(true);
        webReport.loadDataWithBaseURL(null, buildReportHtml(), "text/HTML", "UTF-8", null);

        webReport.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                PdfExporter.createPdf(IndividualDayView.this, webReport, getExternalFilesDir(null), "/PDF/"+dateTitle+"_Report.pdf", false, new PdfExporter.PdfExportCallback() {
                    @Override
                    public void onSuccess(String pdfPath) {
                        File reportFile = new File(getExternalFilesDir(null) + "/PDF/"+dateTitle+"_Report.pdf");
                        // The authority is the app's package name plus .provider.
                        Uri reportUri = FileProvider.getUriForFile(IndividualDayView.this, getApplicationContext().getPackageName() + ".provider", reportFile);
                        checkDocsApp();
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(reportUri, "application/pdf");
                        // Without the docs package, the intent goes to whatever PDF viewer the
                        // system resolves.
                        if (docsAppInstalled) {
                            pdfIntent.setPackage("com.google.android.apps.docs");
                        }
                        // The read grant lets the viewer open the content URI, since the file sits
                        // in this app's private storage.
                        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(pdfIntent);
                    }
                    @Override
                    public void onFailure() {
                    }
                });

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load any link itself instead of handing it to
                // another app.
                return false;
            }
        });

    }


    //ON CREATE //////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Setup runs in this order: prefs and the credential first, then the day, taken from the
        // saved state after rotation or else from the intent, then the views. Notes are not loaded
        // here. onStart loads them, and refreshClassList fills the cards built at the end of this
        // method.
        super.onCreate(savedInstanceState);
        // Premium and trial status are read once, when the activity is created.
        hasPremium=globalState.isProUnlocked();
        isPreview=globalState.isTrialActive();
        //e.g. The code below gets a reference to an attribute in the current theme:
        selectableItemBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);
        // UserDB holds the saved notes, the report options and the Classroom account name.
        prefs = getSharedPreferences("UserDB", prefsMode);

        prefsEditor = prefs.edit();
        // With no saved account name the selected account is null, which keeps every Classroom
        // menu item hidden and classroomService unbuilt.
        credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        Bundle b = getIntent().getExtras();
        fontSize = b.getInt("fontSize");
        displayScale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        weekType = b.getInt("weekTypeInt");
        // After rotation, the saved day and copy buffer take precedence over the intent extras.
        if(savedInstanceState!=null){
            //Restore saved state.
            dayOfWeek =savedInstanceState.getInt("dayOfWeek");
            dayId =savedInstanceState.getInt("dayYearID");
            timeInMillis=savedInstanceState.getLong("timeInMs");
            copiedStandard=savedInstanceState.getString("copyStandard");
            copiedLessonNote=savedInstanceState.getString("copyLessonNote");
            copiedHomework=savedInstanceState.getString("copyHomework");
        }else{
            //Set as usual from creator activity.
            dayOfWeek =b.getInt("dayOfWeek");
            dayId =b.getInt("dayID");
            timeInMillis=b.getLong("timeInMs");
        }
        // 5 dp in pixels. For example, scale 3 gives 15.
        spacing = (int) (5*displayScale);

        // The three category flags default to true on first use.
        reportIncludeStandard=prefs.getBoolean("reportIncludeStandard", true);
        reportIncludeLessonNotes=prefs.getBoolean("reportIncludeLessonNotes", true);
        reportIncludeHomework=prefs.getBoolean("reportIncludeHomework", true);

        Point outMetrics = new Point();
        getWindowManager().getDefaultDisplay().getSize(outMetrics);
        screenWidth = outMetrics.x;
        screenHeight = outMetrics.y;
        // The width in dp picks the layout. At 600 or more, the weekday strip sits beside the
        // lessons and the bottom bar is hidden. At 700 or more, the cards also get a fixed width.
        screenWidthDp = (int) (screenWidth / displayScale);
        setContentView(R.layout.activity_individual_day);
        LinearLayout rootLayout=findViewById(R.id.rootLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));

        BottomNavigationView navBarLayout=findViewById(R.id.bottom_nav_view);

        navBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.buttonBackground));
        navBarLayout.setElevation(20);
        navBarLayout.inflateMenu(R.menu.bottom_menu);
        navBarLayout.getMenu().setGroupCheckable(0, false, true);//Setting the bottom nav buttons not to look sellected when clicked.
        navBarLayout.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each press resets its swipe counter, so the step count starts from zero, then
                // walks from the current day.
                switch (item.getItemId()) {
                    case R.id.navItemNext:
                        forwardSwipeCount=0;
                        showNextDay(dayOfWeek);
                        break;
                    case R.id.navItemBack:
                        backSwipeCount=0;
                        showPreviousDay(dayOfWeek);
                        break;
                    default:
                        return true;
                }
                // Do not set selected state for navigation buttons, just for real items.
                return false;
            }
        });


        // Wide screens use the side strip instead of the bottom bar, so the bar's bottom margin is
        // removed.
        if(screenWidthDp >=600) {
            //Remove the bottom nav bar on tablets, convert to side bar
            navBarLayout.setVisibility(View.GONE);
            //Adjusting the padding at the bottom of the content frame for the nav bar that is no longer visible.
            FrameLayout contentFrame = findViewById(R.id.content_frame);
            ViewGroup.MarginLayoutParams contntFrmParam = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            contntFrmParam.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
            contentFrame.setLayoutParams(contntFrmParam);

        }

        //TOOL BAR /////////////////////////////
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rootLayout.addView(toolbar);

        if((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_NO)    {
            // Light mode gets dark status bar icons, so they stay visible on the light background.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
        // getShortWeekdays leaves slot 0 empty and puts Sunday at slot 1, so shifting by i+1 puts
        // Sunday at index 0.
        String[] shortWeekdays=DateFormatSymbols.getInstance().getShortWeekdays();
        for(int i=0;i<7;++i){
            shortWeekdayNames[i]=shortWeekdays[i+1];
        }
        // The monthNames resource must contain at least 12 comma-separated entries.
        String[] monthNameList=getString(R.string.monthNames).split(",");
        for(int i=0;i<12;i++){
            monthNames[i]=monthNameList[i];
        }
        //WEEK STRIP SCROLLVIEW////////////////////////////////////////////////////
        weekStripScroll = new ScrollView(this);
        LinearLayout scrollStripHolder = new LinearLayout(this);
        scrollStripHolder.setBackgroundColor(ContextCompat.getColor(this, R.color.buttonBackground));
        scrollStripHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout scrollStripContent = new LinearLayout(this);
        scrollStripContent.setOrientation(LinearLayout.VERTICAL);
        weekStripScroll.addView(scrollStripContent);
        scrollStripHolder.addView(weekStripScroll);
        //DAY LIST VIEW////////////////////////////////////////////////////
        LinearLayout outerHorizontalLayout = new LinearLayout(this);
        outerHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        int cellHeight;
        // Strip cell height is 50 dp on phones and small tablets and 60 dp otherwise, rounded to
        // the nearest pixel.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            cellHeight = (int) ((50 * displayScale) + 0.5f);
        } else {
            cellHeight = (int) ((60 * displayScale) + 0.5f);
        }
        // The strip starts on the first day of dayId's week. DAY_OF_WEEK is 1 for Sunday, so going
        // back dayweekday-1 days lands on Sunday; a Wednesday (4), for example, goes back 3 days.
        // Strip index i then equals the 0-based weekday that dayOfWeek uses.
        Calendar mycal = Calendar.getInstance();
        mycal.set(2017, 11, 31);
        mycal.add(Calendar.DAY_OF_MONTH, dayId);
        int dayweekday = mycal.get(Calendar.DAY_OF_WEEK);
        mycal.add(Calendar.DAY_OF_MONTH,-(dayweekday-1));
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM",Locale.getDefault());
        // Here dateTitle holds the week's first day. updateTitle in onResume replaces it with the
        // current day.
        dateTitle =dateFormat.format(mycal.getTime());
        for(int i=0;i<7;i++){

            weekDayViews[i]=new TextView(this);
            // Tag i+50 lets dayClickListener recover the weekday index.
            weekDayViews[i].setTag(i+50);
            weekDayViews[i].setText(dateFormat.format(mycal.getTime()));
            weekDayViews[i].setHeight(cellHeight);
            weekDayViews[i].setWidth((int) (200*displayScale));
            weekDayViews[i].setTextSize(fontSize);
            weekDayViews[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            weekDayViews[i].setOnClickListener(dayClickListener);
            // All seven views are created so that highlightSelectedDay can index any of them, but
            // only enabled days join the strip.
            if (globalState.dayFlags[i]) {
                scrollStripContent.addView(weekDayViews[i]);
                LinearLayout dividerR = new LinearLayout(this);
                dividerR.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                dividerR.setBackgroundColor(ContextCompat.getColor(this, R.color.divider));
                scrollStripContent.addView(dividerR);
            }
            mycal.add(Calendar.DAY_OF_MONTH,1);

        }
//Lesson and notes scrollview/////////////////////////////////////////
        lessonScroll=new ScrollView(this);
        lessonsContainer=new LinearLayout(this);
        lessonsContainer.setOrientation(LinearLayout.VERTICAL);
        lessonsContainer.setClipToPadding(false);
        lessonsContainer.setPadding(spacing*2, spacing*2, spacing*2, spacing*2);
        lessonsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        if(screenWidthDp >=600) {
            // On wide screens the lesson column gets the width left over beside the 200 dp strip.
            lessonsContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - (int)(200 * displayScale), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        lessonScroll.addView(lessonsContainer);
        if(screenWidthDp >=600) {
            //Remove the bottom nav bar on tablets, convert to side bar
            navBarLayout.setVisibility(View.GONE);
            //Adjusting the padding at the bottom of the content frame for the nav bar that is no longer visible.
            FrameLayout contentFrame = findViewById(R.id.content_frame);
            ViewGroup.MarginLayoutParams contntFrmParam = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            contntFrmParam.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
            contentFrame.setLayoutParams(contntFrmParam);
            outerHorizontalLayout.addView(scrollStripHolder);
            outerHorizontalLayout.addView(lessonScroll);
            rootLayout.addView(outerHorizontalLayout);
            // Highlighting is done only where the strip is shown.
            highlightSelectedDay();
        }else{
            rootLayout.addView(lessonScroll);
        }

//CLASS CARDS////////////////////////////////////////////////////
        String periodColorList = ContextCompat.getColor(this, R.color.period1Color) + "," + ContextCompat.getColor(this, R.color.period2Color) + "," +
                ContextCompat.getColor(this, R.color.period3Color) + "," + ContextCompat.getColor(this, R.color.period4Color) + "," +
                ContextCompat.getColor(this, R.color.period5Color) + "," + ContextCompat.getColor(this, R.color.period6Color) + "," +
                ContextCompat.getColor(this, R.color.period7Color) + "," + ContextCompat.getColor(this, R.color.period8Color) + "," +
                ContextCompat.getColor(this, R.color.period9Color) + "," + ContextCompat.getColor(this, R.color.period10Color) + "," +
                ContextCompat.getColor(this, R.color.period11Color) + "," + ContextCompat.getColor(this, R.color.period12Color) + "," +
                ContextCompat.getColor(this, R.color.period13Color) + "," + ContextCompat.getColor(this, R.color.period14Color) + "," +
                ContextCompat.getColor(this, R.color.period15Color) + "," + ContextCompat.getColor(this, R.color.period16Color) + "," +
                ContextCompat.getColor(this, R.color.period17Color) + "," + ContextCompat.getColor(this, R.color.period18Color);

        String[] perColorStringArray = periodColorList.split(",");


        int iconMainSize=(int) (40*displayScale);
        int viewWidth;
        // The caption width leaves room for the menu icon and padding. For example, at 1080 px and
        // scale 3, spacing is 15 and the icon is 120, so the width is 1080-90-120 = 870. At 700 dp
        // or more, the card is 70% of the screen and the caption is sized from that share.
        if(screenWidthDp < 700){
            viewWidth=screenWidth-(spacing*6)-iconMainSize;
        }else{
            viewWidth=screenWidth*7/10 -(spacing*4)-iconMainSize;
        }
        // All 20 cards are built here, once. refreshClassList later fills card i with whichever
        // class occupies display position i.
        for (int i = 0; i < 20; i++) {
            classColorValues[i]=Integer.parseInt(perColorStringArray[globalState.cachedItems.get(i).colorIndex]);

            LinearLayout captionLayout=new LinearLayout(this);
            captionLayout.setOrientation(LinearLayout.VERTICAL);

            classNameViews[i] = new TextView(this);
            classNameViews[i].setPadding(spacing, spacing, spacing * 2, spacing);
            classNameViews[i].setTextColor(Color.WHITE);
            classNameViews[i].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classNameViews[i].setTextSize(fontSize);
            classNameViews[i].setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

            ViewGroup.LayoutParams caption1Params=new ViewGroup.LayoutParams(viewWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
            classNameViews[i].setLayoutParams(caption1Params);


            classTimeViews[i] = new TextView(this);
            classTimeViews[i].setPadding(spacing * 4, 0, spacing*2, spacing);
            classTimeViews[i].setTextColor(Color.WHITE);
            classTimeViews[i].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classTimeViews[i].setTextSize(fontSize -4);
            classTimeViews[i].setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

            captionLayout.addView(classNameViews[i]);
            captionLayout.addView(classTimeViews[i]);

            menuIcons[i]=new ImageView(this);
            menuIcons[i].setImageResource(R.drawable.more_menu);
            menuIcons[i].setPadding(spacing,spacing,spacing,spacing);
            menuIcons[i].setBackgroundResource(selectableItemBackground.resourceId);
            menuIcons[i].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

            // The slot is captured as final, so each icon opens the menu for its own display
            // position.
            final int slot=i;
            menuIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClassMenu(menuIcons[slot],slot);
                }
            });

            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setPadding(spacing*2, spacing, spacing, spacing);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);

            classRowLayouts[i].addView(captionLayout);
            classRowLayouts[i].addView(menuIcons[i]);

            noteLayouts[i] = new LinearLayout(this);
            noteLayouts[i].setOrientation(LinearLayout.VERTICAL);
            noteLayouts[i].setTag(i + 200); //Row index offset by 200, read back in the click listener.
            noteLayouts[i].setPadding(spacing * 5, 0, spacing, spacing);
            noteLayouts[i].setBackgroundResource(selectableItemBackground.resourceId);
            noteLayouts[i].setOnClickListener(classClickListener);

            dayCardLayouts[i] = new LinearLayout(this);
            dayCardLayouts[i].setOrientation(LinearLayout.VERTICAL);
            dayCardLayouts[i].setElevation(5f);
            dayCardLayouts[i].setBackgroundResource(R.drawable.round_rectangle);
            // The rounded background is tinted with the card colour. clipToOutline keeps the
            // coloured header inside the rounded corners.
            dayCardLayouts[i].getBackground().setColorFilter( ContextCompat.getColor(this, R.color.cardBackground), PorterDuff.Mode.MULTIPLY);
            dayCardLayouts[i].setClipToOutline(true);

            // On wide screens each card is 70% of the screen width.
            if(screenWidthDp >= 700) {
                LinearLayout.LayoutParams dayCardParam = new LinearLayout.LayoutParams(screenWidth * 7 / 10, LinearLayout.LayoutParams.MATCH_PARENT);
                dayCardLayouts[i].setLayoutParams(dayCardParam);
            }
            dayCardLayouts[i].addView(classRowLayouts[i]);
            dayCardLayouts[i].addView(noteLayouts[i]);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_individual_day, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity and returns to the caller, and genReport opens the report
        // options.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.genReport:
                showReportOptions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The title is refreshed each time the activity comes to the front, after onStart has reloaded
     * the day.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }
    /**
     * The keys match those read in onCreate's restore branch. Notes are not saved here because
     * they already live in prefs.
     */
    @Override
    public void onSaveInstanceState(Bundle savemInstanceState){
        super.onSaveInstanceState(savemInstanceState);

        savemInstanceState.putInt("dayYearID", dayId);
        savemInstanceState.putLong("timeInMs", timeInMillis);
        savemInstanceState.putInt("dayOfWeek", dayOfWeek);
        savemInstanceState.putString("copyStandard",copiedStandard);
        savemInstanceState.putString("copyLessonNote",copiedLessonNote);
        savemInstanceState.putString("copyHomework",copiedHomework);
    }




    /**
     * Rebuilds the Classroom client when an account is chosen, then reloads and redraws the day.
     * Doing this here picks up notes saved by DataEntry whenever this activity becomes visible
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (credential.getSelectedAccountName() != null) {
            classroomService = new Classroom.Builder(httpTransport, jsonFactory,
                    credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }
        loadDayNotes(dayId);
        refreshClassList();
    }


    /**
     * Posts pendingItemText as an announcement to courseIds[selectedCourseIndex]. Errors are
     * logged and shown in place of the success notice.
     */
    public class CreateAnnouncementTask extends AsyncTask {
        /**
         * The dialog is made in the constructor, which runs on the thread that calls execute, the
         * UI thread in this activity.
         */
        public ProgressDialog progressDialog;
        public String errorLog;

        public CreateAnnouncementTask() {
            progressDialog = new ProgressDialog(IndividualDayView.this);
            errorLog="";
        }

        /**
         * Runs on the background thread and ignores params. A failure leaves its text in errorLog,
         * and the method returns null in every case.
         */
        public String createAnnouncement(String... params) {

            Announcement toPost = new Announcement();

            toPost.setText(pendingItemText);
            try {

                Classroom.Courses.Announcements.Create request= classroomService.courses().announcements().create(courseIds[selectedCourseIndex], toPost);
                request.execute();
                Log.e("TAPro33","announcmentCreated - " + courseIds[selectedCourseIndex]);

            } catch (Exception e) {
                errorLog = e.toString();
                Log.e("TAPro33",e.toString());
            }

            return null;
        }

        public void showResult(String something) { //NOTE: This is executed on the ui thread...
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty errorLog means the post succeeded. Otherwise the exception text replaces
            // the success notice.
            showAlert(getString(R.string.notice),errorLog.equals("") ? getString(R.string.announcementCreated) : errorLog);


        }


        @Override
        public Object doInBackground(Object[] params) {
            return createAnnouncement((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * A non-cancelable spinner blocks input until showResult dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.creatingAnnounencement));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }




    /**
     * Posts pendingItemText as course work to courseIds[selectedCourseIndex]. It is an assignment
     * when pendingItemType is assignment and a short-answer question otherwise, published at once
     * with zero max points. A spinner shows while it works, and a notice or the error text
     * follows.
     */
    public class CreateCourseWorkTask extends AsyncTask {
        public ProgressDialog progressDialog;
        public String errorLog;

        public CreateCourseWorkTask() {
            progressDialog = new ProgressDialog(IndividualDayView.this);
            errorLog="";
        }

        public String createCourseWork(String... params) {

            String[] lines = pendingItemText.split("\n");

            CourseWork toPost = new CourseWork();
            //First line is the title, the rest is the description
            toPost.setTitle(lines[0]);
            // The description rebuilds the remaining lines, each followed by a newline. For
            // example, 'Ch 3\nRead p.10\nNotes' gives the title 'Ch 3' and the description 'Read
            // p.10\nNotes\n'. A single-line note gets no description.
            if(lines.length>1) {
                String newString="";
                for(int i=0;i<lines.length-1;i++) {
                    newString=newString+lines[i+1]+"\n";
                }
                toPost.setDescription(newString);
            }

            toPost.setMaxPoints(0.0);
            if(pendingItemType.equals("assignment")){
                toPost.setWorkType("ASSIGNMENT");
            }else{
                toPost.setWorkType("SHORT_ANSWER_QUESTION");
            }
            toPost.setState("PUBLISHED");
            try {
                Classroom.Courses.CourseWork.Create request = classroomService.courses().courseWork().create(courseIds[selectedCourseIndex], toPost);
                CourseWork posted = request.execute();
                Log.e("TAPRO33","course created: " +posted.getId());

            } catch (Exception e) {
                // Errors are appended, so errorLog collects every failure text.
                errorLog = errorLog + e.toString();
                Log.e("TAPRO33",errorLog);
            }

            return null;
        }

        public void showResult(String something) { //NOTE: This is executed on the ui thread...
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Shows the success notice only when no error was recorded.
            showAlert(getString(R.string.notice),errorLog.equals("") ? getString(R.string.assignCreated) : errorLog);


        }


        @Override
        public Object doInBackground(Object[] params) {
            return createCourseWork((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.creatingAssign));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }


    /**
     * Fetches the account's teaching courses into courseNames and courseIds, then opens
     * showCourseChooser. At most two pages of 30 are read. Play services and consent problems are
     * routed to their own screens. Every outcome still ends in showCourseChooser with whatever
     * courses were collected.
     */
    public class LoadCoursesTask extends AsyncTask {
        public ProgressDialog progressDialog;

        public LoadCoursesTask() {
            progressDialog = new ProgressDialog(IndividualDayView.this);
        }

        public String fetchCourses(String... params) {
            try {

                // teacherId me limits the list to courses this account teaches.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(30).setTeacherId("me")
                        .execute();


                List<Course> courses = response.getCourses();

                if(courses!=null) {
                    for (Course course : courses) {
                        // Only ACTIVE courses are kept, on both pages. The limit of 100
                        // matches the array size.
                        if(course.getCourseState().equals("ACTIVE")){
                            if(courseCount<100){
                                courseNames[courseCount]=course.getName();
                                courseIds[courseCount]=course.getId();
                                courseCount=courseCount+1;
                            }
                        }
                    }
                }

                // Only one further page is requested, so at most 60 courses are considered before
                // the 100 cap applies.
                if (response.getNextPageToken() != null) {
                    ListCoursesResponse response2 =
                            classroomService.courses().list().setPageToken(response.getNextPageToken())
                                    .setPageSize(30).setTeacherId("me").execute();
                    List<Course> courses2 = response2.getCourses();
                    if(courses2!=null) {
                        for (Course course : courses2) {
                            if (course.getCourseState().equals("ACTIVE") && courseCount < 100) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount = courseCount + 1;


                            }
                        }
                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                showPlayServicesError(availabilityException
                        .getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException userRecoverableException) {


                // Starts the consent screen with request code 1001. The course chooser still opens
                // afterwards, showing only the courses gathered before the error.
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        1001);
            } catch (Exception e) {
                Log.e("TAPro33", e.toString());
            }

            return null;
        }

        public void onCoursesLoaded(String something) { //NOTE: This is executed on the ui thread...
            // The dialog is dismissed and cleared before the chooser opens, so it cannot cover the
            // new dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            //Now that creates the alert dialog
            showCourseChooser();
        }




        @Override
        public Object doInBackground(Object[] params) {
            return fetchCourses((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onCoursesLoaded((String) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // courseCount is reset on the UI thread before the background fetch appends to the
            // arrays, so each run starts from an empty list.
            courseCount=0;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading_courses));
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

    }

}
