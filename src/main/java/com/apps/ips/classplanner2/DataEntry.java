/*
 * Edits three free-text notes (standards, data, homework) for one class on one day and keeps them
 * in shared preferences as comma-joined records, each holding all 20 class slots for that day.
 * onCreate builds the views in code and then calls loadDayData to fill the three fields. Back,
 * home, previous/next and the calendar dialog's cancel each call saveDayData before the day
 * changes or the screen closes, so the arrays loaded for a day are written back under the same
 * day. Pick lists stored in preference records feed a standards popup and bottom sheet, and saved
 * templates fill the data field. addCalendarEvent hands the notes to a calendar insert intent,
 * while buildHtml renders them into HTML that exportPdf lays out in an offscreen WebView and
 * passes to PdfExporter.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.planner.SchedulePlanner;

/**
 * Its public fields are the state shared between onCreate, the dialog and popup callbacks, and the
 * loadDayData/saveDayData pair, so a callback sees whatever day and class the screen is on when it
 * fires.
 */
public class DataEntry extends AppCompatActivity {
    /**
     * Count of days after the fixed base day that onCreate, addCalendarEvent and the next-day
     * check add to a Calendar. It also forms the preference keys for the day's records: "s", "d"
     * or "hw" followed by this number.
     */
    public int dayIndex;
    /**
     * Slot of this class in every per-day record and in the classStandards and classColorInt
     * lists. It must stay below 20 because it indexes the 20-element note arrays; it comes from
     * the classInt extra.
     */
    public int classIndex;
    public String className;
    /**
     * Formatted as "EEE, MMM d" in the default locale. It is shown under the class name, printed
     * in the PDF title row and used in the PDF file name.
     */
    public String dateText;
    /**
     * First taken from the cached item, then replaced in onCreate by the palette lookup. The
     * result tints the three input boxes and, with its alpha byte masked off, the PDF title row.
     */
    public int classColor;

    public TextView dateLabel;
    public TextInputEditText standardsEdit;
    public TextInputEditText dataEdit;
    public TextInputEditText homeworkEdit;

    /**
     * Id of the standards set assigned to this class, read from field 1 + classIndex of
     * classStandards. The value -1 makes the standards menu button offer class editing instead of
     * a pick list.
     */
    public int standardsInt;

    /**
     * Each array holds one day's record for all 20 class slots and is filled by loadDayData.
     * saveDayData replaces only the classIndex slot and writes the other 19 back as they are, so
     * the arrays must have been loaded for the same dayIndex that is being saved.
     */
    public String[] standardsNotes = new String[20];
    public String[] dataNotes = new String[20];
    public String[] homeworkNotes = new String[20];

    /**
     * When both flags are false, the PDF gets a watermark and the data template menu offers at
     * most one template.
     */
    public boolean isPaid = false;
    public boolean isLicensed = false;

    public String storeName;
    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Pixels per dp, passed in as an extra. onCreate derives screenWidthDp from it and uses it for
     * every dp-based size: for example, 1080 px at 2.625 gives 411 dp.
     */
    public float scale;
    public String deviceType;

    public boolean hasCalendarApp;

    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    /**
     * Five dp in pixels, set in onCreate. Most paddings, margins and the standards box's minimum
     * height are multiples of it.
     */
    public int paddingUnit;

    /**
     * Set by checkDocsAppInstalled just before the exported PDF is opened; docsAppInstalled
     * decides whether the view intent is pinned to one package.
     */
    public boolean docsFlagChecked;
    public boolean docsAppInstalled;

    /**
     * Chosen through the checkboxes in showSectionPicker and read by buildHtml. They live only as
     * long as this activity and are never written to preferences.
     */
    public boolean showStandards = true;
    public boolean showData = true;
    public boolean showHomework = true;

    public GlobalVar globals = GlobalVar.getInstance();

    @Override
    public void onStart() {
        super.onStart();

        // -1 means no standards set was assigned when the day was loaded. Re-reading on each start
        // picks up a value stored while another activity was in front, for example the class
        // editor opened from confirmOpenClassInfo, without reloading the notes.
        if (standardsInt == -1) {
            String[] standardsArray = prefs.getString("classStandards",
                    " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ")
                    .split(",");

            // Field 0 of the classStandards record is a blank placeholder, so class slot n is
            // stored at index n + 1.
            standardsInt = Integer.parseInt(standardsArray[1 + classIndex]);
        }
    }

    /**
     * Asks before sending the notes to a calendar. Add builds the event text and calls
     * addCalendarEvent without saving, and the screen stays open. Cancel saves the day and closes
     * the whole screen, not just the dialog.
     */
    public void showAddEventDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataEntry.this);

        builder.setTitle(getString(R.string.addtocalendar_title))
                .setMessage(getString(R.string.add_event))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Joins the non-empty fields with a blank line between them, and only
                        // standards get a heading. For example, standards "A", empty data and
                        // homework "B" give the standards label, a newline, "A", two newlines and
                        // "B".
                        String eventNotes = "";
                        if (!standardsEdit.getText().toString().equals("")) {
                            eventNotes = getString(R.string.standards_colon) + "\n" + standardsEdit.getText().toString();
                        }
                        if (!dataEdit.getText().toString().equals("")) {
                            if (!eventNotes.equals("")) {
                                eventNotes += "\n\n";
                            }
                            eventNotes += dataEdit.getText().toString();
                        }
                        if (!homeworkEdit.getText().toString().equals("")) {
                            if (!eventNotes.equals("")) {
                                eventNotes += "\n\n";
                            }
                            eventNotes += homeworkEdit.getText().toString();
                        }

                        addCalendarEvent(eventNotes, classIndex);
                    }
                })

                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveDayData();
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the named package is absent. The
     * exception is swallowed, so docsAppInstalled stays false and the PDF opens in whatever viewer
     * the system picks.
     */
    public void checkDocsAppInstalled() {
        docsFlagChecked = false;
        docsAppInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            docsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    /**
     * CSS that buildHtml places in the head. Of these classes, buildHtml uses roundLR for the
     * title row, roundBottomBoth for the closing row and watermark for the unlicensed overlay.
     */
    public String getTableStyle() {
        String tableStyle;

        tableStyle =
                "<style>\n" +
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
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    transform: rotate(-15deg);\n" +
                "    width: 100%;\n" +
                "    background-repeat: repeat-y;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";

        return tableStyle;
    }

    /**
     * Renders the current field text, not the saved preferences, as an HTML page made of an
     * optional letter header, an optional watermark, a title row in the class colour, and one
     * table block per section chosen in showSectionPicker. Each section is passed through
     * Html.fromHtml, Linkify and Html.toHtml so that plain URLs, emails, phone numbers and
     * addresses come out as links.
     */
    public String buildHtml() {
        StringBuilder buildHtml = new StringBuilder();
        String blockEnd = "<BR>";
        String tableStyle = getTableStyle();

        // A Logo.png in the app's external files directory switches the header to a two-cell
        // table; without it, only the header text is used.
        File logo = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        //SET LETTER HEADER
        if (logo.exists()) {
            // With a logo, the document opens html and head here and again below, so the style
            // block appears twice.
            buildHtml.append("<html><head>" + tableStyle + "</head>");
            buildHtml.append("<TABLE BORDER=\"0\">");
            buildHtml.append("<TR>");

            //IMAGE LOGO HEADER
            try {
                // Any failure while decoding, scaling or encoding the logo is caught and skipped,
                // including a zero image height in the width division below. The header then holds
                // only the info cell.
                Bitmap bm = new BitmapDrawable(getResources(), (getExternalFilesDir(null) + "/Logo.png")).getBitmap();

                int width = bm.getWidth();
                int height = bm.getHeight();
                // The logo is shown 50 px high and keeps its aspect ratio. For example, a 400 x
                // 200 image gives logoWidth 400 * 50 / 200 = 100.
                int logoHeight = 50;
                int logoWidth = width * logoHeight / height;

                // The bitmap is stored at four times its display size and then drawn at logoWidth
                // x 50. In the example above it is stored at 400 x 200 and shown at 100 x 50.
                Bitmap resized = Bitmap.createScaledBitmap(bm, logoWidth*4, 200, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                // The PNG bytes are embedded as a base64 data URI, so the WebView needs no file
                // access to show the logo.
                buildHtml.append("<TD><img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" width=\"" + logoWidth + "\" height=\"50\"></TD>");
            } catch (Exception e) {
            }

            buildHtml.append("<TD><I><FONT SIZE=1>");

            //USER INFO HEADER
            String[] pdfHeaderNotes = headerText.split("#!");
            // pdfHeaderText uses "#!" to separate lines and "*!" in place of commas. For example,
            // "A#!B*! C" prints as "A" and "B, C" on separate lines.
            int headerSize = pdfHeaderNotes.length;
            for (int i = 0; i < headerSize; i++) {
                buildHtml.append(pdfHeaderNotes[i].replace("*!", ",") + blockEnd);
            }

            buildHtml.append("</I></TD></TR>");
            buildHtml.append("</TABLE>");
            buildHtml.append("<BR><BR>");
        } else {
            // Without a logo, the header appears only if some header text is saved; otherwise the
            // page starts directly with the title table.
            if (!headerText.equals("")) {
                String[] pdfHeaderNotes = headerText.split("#!");
                int headerSize = pdfHeaderNotes.length;
                for (int i = 0; i < headerSize; i++) {
                    buildHtml.append(pdfHeaderNotes[i].replace("*!", ",") + blockEnd);
                }

                buildHtml.append("<BR><BR>");
            }
        }

        //SET THE HTML TO BE CONVERTED
        buildHtml.append("<html><head>" + tableStyle + "</head>");  //set style again with no header

        if (!isPaid && !isLicensed) { //apply watermark if the user has neither license
            buildHtml.append("<div class = \"watermark\"><I>" +
                    getString(R.string.publisher) + "</I></div>");
        }

        //SET TITLE
        buildHtml.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");

        // Masks off the alpha byte and prints six hex digits. For example, 0xFF3F51B5 becomes
        // "#3F51B5", which the HTML bgcolor attribute accepts.
        String classColorHex = String.format("#%06X", (0xFFFFFF & classColor));

        // The class name and date share one header cell; roundLR rounds both top corners of the
        // table.
        buildHtml.append("<tr><th class=\"roundLR\" bgcolor=\"" + classColorHex + "\"><FONT SIZE=2>"
                + className + "<br><FONT SIZE=1>" + dateText + "</th></tr>");

        //STANDARDS
        String standards = standardsEdit.getText().toString().replace("\n", "<br>");

        //DATA
        String data = dataEdit.getText().toString().replace("\n", "<br>");

        //HOMEWORK
        String homework = homeworkEdit.getText().toString().replace("\n", "<br>");

        //LAST SECTION SHOWN
        //0=Standards
        //1=Data
        //2=Homework
        int lastSection = 0;

        // Later checks override earlier ones, so lastSection ends as the highest shown section. It
        // stays 0 only when neither data nor homework is shown.
        if (showData) {
            lastSection = 1;
        }

        if (showHomework) {
            lastSection = 2;
        }

        // Row colours alternate between two light greys. With all three sections shown, the trace
        // is standards F5F5F5, data EBEBEB, homework F5F5F5. With standards hidden, it is data
        // F5F5F5, homework EBEBEB.
        int sectionCount = 0;
        String bgColor = "BGCOLOR=\"#F5F5F5\"";
        String homeworkBgColor = "BGCOLOR=\"#EBEBEB\"";

        //PRINT STANDARDS
        if (showStandards) {
            Spanned standardsSpan;
            // Line breaks were turned into br tags above, so fromHtml keeps them. Linkify then
            // adds URL spans, and Html.toHtml writes those spans back out as anchor tags inside
            // the cell.
            standardsSpan = Html.fromHtml(standards);

            //MAKE HYPERLINKS
            SpannableString spanStandards = new SpannableString(standardsSpan);
            Linkify.addLinks(spanStandards, Linkify.ALL);

            // The last shown section adds an empty roundBottomBoth row, which gives the table its
            // rounded bottom corners.
            if (lastSection == 0) {
                buildHtml.append("<tbody><tr BGCOLOR=\"#F5F5F5\"><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.standards) + "</B></td></tr>");
                buildHtml.append("<tr BGCOLOR=\"#F5F5F5\"><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(new SpannableString(spanStandards)) + "</I></td></tr>");
                buildHtml.append("<tr " + bgColor + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
            } else {
                // A section that is not last gets no closing row, only extra bottom padding before
                // the next section.
                buildHtml.append("<tbody><tr BGCOLOR=\"#F5F5F5\"><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.standards) + "</B></td>");
                buildHtml.append("<tr BGCOLOR=\"#F5F5F5\"><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(new SpannableString(spanStandards)) + "</I></td></tr>");
            }

            sectionCount = 1;
            bgColor = "BGCOLOR=\"#EBEBEB\"";
        }

        //PRINT DATA
        if (showData) {
            Spanned dataSpan;
            dataSpan = Html.fromHtml(data);

            //MAKE HYPERLINKS
            SpannableString spanData = new SpannableString(dataSpan);
            Linkify.addLinks(spanData, Linkify.ALL);

            if (lastSection == 1) {
                buildHtml.append("<tr " + bgColor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.data_colon) + "</B></td></tr>");
                buildHtml.append("<tr " + bgColor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(spanData) + "</td></tr>");
                buildHtml.append("<tr " + bgColor + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
            } else {
                buildHtml.append("<tr " + bgColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.data_colon) + "</B></td>");
                buildHtml.append("<tr " + bgColor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(new SpannableString(spanData)) + "</td></tr>");
            }

            // sectionCount is 2 here only if standards were also shown. In that case homework
            // switches back to F5F5F5 so it differs from the data rows.
            sectionCount++;

            //alternate the row color for the homework section
            if (sectionCount % 2 == 0) {
                homeworkBgColor = "BGCOLOR=\"#F5F5F5\"";
            }
        } else {
            // With data hidden, homework takes the colour that data would have had: EBEBEB after
            // standards, or F5F5F5 when homework is the only section.
            homeworkBgColor = bgColor;
        }

        //PRINT HOMEWORK
        if (showHomework) {
            Spanned homeworkSpan;
            homeworkSpan = Html.fromHtml(homework);

            //MAKE HYPERLINKS
            SpannableString spanHomework = new SpannableString(homeworkSpan);
            Linkify.addLinks(spanHomework, Linkify.ALL);

            if (lastSection == 2) {
                buildHtml.append("<tr " + homeworkBgColor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.homework) + "</B></td></tr>");
                buildHtml.append("<tr " + homeworkBgColor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(spanHomework) + "</td></tr>");
                buildHtml.append("<tr " + homeworkBgColor + "><th class=\"roundBottomBoth\">&nbsp</th></tr>");
            } else {
                buildHtml.append("<tr " + homeworkBgColor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.homework) + "</B></td></tr>");
                buildHtml.append("<tr " + homeworkBgColor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(new SpannableString(spanHomework)) + "</td></tr>");
            }
        }

        buildHtml.append("</tbody></table>");

        return buildHtml.toString();
    }

    /**
     * Only reached from a template pick while the data field already has text. Replace overwrites
     * the whole field with the decoded template; cancel leaves the field as it is.
     */
    public void confirmReplaceNotes(final String updateBody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataEntry.this);

        builder.setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.replace_notes))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.replace), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dataEdit.setText(updateBody);
                    }
                })

                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ;
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the class's standards set id, then splits each of the day's three records into its
     * array and puts the classIndex slot into the matching field. A record that is not stored yet
     * makes all 20 slots empty, so saveDayData later writes a full record.
     */
    public void loadDayData() {
        String[] notesArray;

        String standardsIdentifier;
        String notesStandards;


        String[] standardsArray = prefs.getString("classStandards",
                " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ")
                .split(",");

        // Refreshes standardsInt on every day change, since the standards menu button reads it.
        standardsInt = Integer.parseInt(standardsArray[1 + classIndex]);

        standardsIdentifier = "s" + dayIndex;
        notesStandards = prefs.getString(standardsIdentifier, "new");

        // "new" is the default returned when no record is stored under this day's key.
        if (!notesStandards.equals("new")) {
            notesArray = notesStandards.split(",");
            for (int i = 0; i < 20; i++) {
                // Index 0 of the split record is the leading blank, so class slot i sits at i + 1.
                // A stored record therefore needs at least 21 comma-separated parts.
                standardsNotes[i] = notesArray[i + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                standardsNotes[i] = "";
            }
        }

        // Undoes the storage encoding: "*!" becomes a comma and "#!" a newline. For example,
        // stored "a*! b#!c" shows as "a, b" and "c" on two lines.
        standardsEdit.setText(standardsNotes[classIndex].replace("*!", ",").replace("#!", "\n"));


        String dataIdentifier;
        String notesData;

        dataIdentifier = "d" + dayIndex;

        notesData = prefs.getString(dataIdentifier, "new");

        if (!notesData.equals("new")) {
            notesArray = notesData.split(",");
            for (int i = 0; i < 20; i++) {
                dataNotes[i] = notesArray[i + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                dataNotes[i] = "";
            }
        }

        dataEdit.setText(dataNotes[classIndex].replace("*!", ",").replace("#!", "\n"));

        String homeworkIdentifier;
        String notesHomework;

        homeworkIdentifier = "hw" + dayIndex;

        notesHomework = prefs.getString(homeworkIdentifier, "new");

        if (!notesHomework.equals("new")) {
            notesArray = notesHomework.split(",");
            for (int i = 0; i < 20; i++) {
                homeworkNotes[i] = notesArray[i + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                homeworkNotes[i] = "";
            }
        }

        homeworkEdit.setText(homeworkNotes[classIndex].replace("*!", ",").replace("#!", "\n"));
    }

    /**
     * Shown when the class has no standards set (standardsInt == -1). Choosing edit stores the
     * class in themeInt and opens ClassInfo for this class; the other button only closes the
     * dialog.
     */
    public void confirmOpenClassInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataEntry.this);

        builder.setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.dialog_edit_class))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.edit_plural), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //store class in pref file
                        prefsEditor.putInt("themeInt", classIndex);
                        prefsEditor.commit();


                        Intent openClassInfo;
                        openClassInfo = new Intent(DataEntry.this, ClassInfo.class);
                        openClassInfo.putExtra("scale", scale);
                        openClassInfo.putExtra("deviceType", deviceType);
                        openClassInfo.putExtra("classId", classIndex);
                        startActivity(openClassInfo);
                    }
                })

                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ;
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the class's standards set has no stored record or no items. Choosing set opens
     * SettingsStandardsView with standardsInt so that set can be filled in.
     */
    public void openStandardsSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataEntry.this);

        builder.setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.standards_not_set))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.set_plural), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent openStandardsSettings;
                        openStandardsSettings = new Intent(DataEntry.this, SettingsStandardsView.class);
                        openStandardsSettings.putExtra("scale", scale);
                        openStandardsSettings.putExtra("standardsInt", standardsInt);
                        openStandardsSettings.putExtra("deviceType", deviceType);
                        startActivity(openStandardsSettings);
                    }
                })

                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ;
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Encodes each field and writes it into the classIndex slot of the day's array. It then
     * rebuilds the full 20-slot record under the day's key and commits all three records together.
     * Callers must run it before changing dayIndex, or the text would be stored under the new day.
     */
    public void saveDayData() {
        String dataAll;
        String dataFormatted;

        String standardsAll;
        String standardsFormatted;

        String homeworkAll;
        String homeworkFormatted;

        //STANDARDS
        String standardsNotesFormatted = standardsEdit.getText().toString().replace(",", "*!")
                .replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");

        standardsNotes[classIndex] = standardsNotesFormatted;

        // The leading " ," gives the blank field 0 that loadDayData skips, and the trailing " "
        // keeps the last class field from being dropped. String.split discards trailing empty
        // strings. With all slots empty, the record is " ," followed by 20 commas and a space.
        standardsAll = " ,";

        for (int i = 0; i < 20; i++) {
            standardsAll += standardsNotes[i] + ",";

        }

        standardsFormatted = standardsAll + " ";

        prefsEditor.putString("s" + dayIndex, standardsFormatted);

        //DATA
        String dataNotesFormatted = dataEdit.getText().toString().replace(",", "*!")
                .replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");

        dataNotes[classIndex] = dataNotesFormatted;

        dataAll = " ,";

        for (int i = 0; i < 20; i++) {
            dataAll += dataNotes[i] + ",";

        }

        dataFormatted = dataAll + " ";

        prefsEditor.putString("d" + dayIndex, dataFormatted);

        //HOMEWORK
        String homeworkNotesFormatted = homeworkEdit.getText().toString().replace(",", "*!")
                .replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");

        homeworkNotes[classIndex] = homeworkNotesFormatted;

        homeworkAll = " ,";

        for (int i = 0; i < 20; i++) {
            homeworkAll += homeworkNotes[i] + ",";

        }

        homeworkFormatted = homeworkAll + " ";

        prefsEditor.putString("hw" + dayIndex, homeworkFormatted);

        //SAVE ALL DATA FILES TO PREFS
        prefsEditor.commit();
    }

    /**
     * Converts dayIndex to a calendar day, takes the class's start and end minutes for that day
     * from SchedulePlanner, and launches the system insert-event screen with the class name as
     * title and the notes as description. The user confirms the event there.
     */
    public void addCalendarEvent(String eventNotes, int selectedClass) {
        SchedulePlanner planner = new SchedulePlanner();

        Calendar anyDate = Calendar.getInstance();
        // This sets the base day; adding dayIndex days rolls the month and year over as needed, so
        // day 1 is the day after the base day.
        anyDate.set(2017, 11, 31);
        anyDate.add(Calendar.DATE, dayIndex);

        int year = anyDate.get(Calendar.YEAR);
        int month = anyDate.get(Calendar.MONTH);
        int day = anyDate.get(Calendar.DAY_OF_MONTH);

        // The values are minutes after midnight. For example, 570 splits into hour 570 / 60 = 9
        // and minute 570 % 60 = 30, giving 9:30.
        int startMinutes = planner.getStartMinutes(selectedClass, dayIndex);
        int endMinutes = planner.getEndMinutes(selectedClass, dayIndex);

        Calendar beginTime = Calendar.getInstance();
        beginTime.set(year, month, day, startMinutes / 60, startMinutes % 60);
        Calendar endTime = Calendar.getInstance();
        endTime.set(year, month, day, endMinutes / 60, endMinutes % 60);
        Intent addEvent;

        addEvent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, className)
                .putExtra(CalendarContract.Events.DESCRIPTION, eventNotes);

        startActivity(addEvent);
    }

    /**
     * One-button information dialog; the button only dismisses it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DataEntry.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ;
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a dialog with one checkbox row per section, pre-checked from the show flags. Export
     * copies the checkbox states into the flags and calls exportPdf; cancel leaves the flags
     * unchanged.
     */
    public void showSectionPicker() {
        AlertDialog.Builder builderSetNotes = new AlertDialog.Builder(this);

        final ScrollView scrollSectionView = new ScrollView(this);
        LinearLayout layoutButtons = new LinearLayout(this);
        layoutButtons.setOrientation(LinearLayout.VERTICAL);
        layoutButtons.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        final LinearLayout[] sectionLayout = new LinearLayout[6];
        final TextView[] sectionText = new TextView[6];
        final CheckBox[] sectionCheckBox = new CheckBox[6];

        final String standardsTitle = getString(R.string.standards);
        final String dataTitle = getString(R.string.data_colon);
        final String homeworkTitle = getString(R.string.homework);

        // Only slots 0 to 2 of the six-element arrays are filled, in the order standards, data,
        // homework; the click handler reads them by the same indices.
        for (int i = 0; i < 3; i++) {
            sectionLayout[i] = new LinearLayout(this);
            sectionLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            sectionLayout[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

            sectionText[i] = new TextView(this);
            sectionText[i].setTextColor(ContextCompat.getColor(DataEntry.this, R.color.colorPrimaryDark));
            sectionText[i].setTextSize(17f);

            sectionCheckBox[i] = new CheckBox(this);

            sectionLayout[i].addView(sectionCheckBox[i]);
            sectionLayout[i].addView(sectionText[i]);

            layoutButtons.addView(sectionLayout[i]);
        }

        sectionText[0].setText(standardsTitle);
        sectionText[1].setText(dataTitle);
        sectionText[2].setText(homeworkTitle);

        if (showStandards) {
            sectionCheckBox[0].setChecked(true);
        } else {
            sectionCheckBox[0].setChecked(false);
        }

        if (showData) {
            sectionCheckBox[1].setChecked(true);
        } else {
            sectionCheckBox[1].setChecked(false);
        }

        if (showHomework) {
            sectionCheckBox[2].setChecked(true);
        } else {
            sectionCheckBox[2].setChecked(false);
        }

        scrollSectionView.addView(layoutButtons);

        builderSetNotes.setTitle(getString(R.string.section_pdf));
        builderSetNotes.setView(scrollSectionView);

        // The flags are written before exportPdf because buildHtml reads them while the page is
        // rendered.
        builderSetNotes.setPositiveButton(getString(R.string.exportpdf), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (sectionCheckBox[0].isChecked()) {
                    showStandards = true;
                } else {
                    showStandards = false;
                }

                if (sectionCheckBox[1].isChecked()) {
                    showData = true;
                } else {
                    showData = false;
                }

                if (sectionCheckBox[2].isChecked()) {
                    showHomework = true;
                } else {
                    showHomework = false;
                }

                exportPdf();
            }
        });

        builderSetNotes.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ;
                    }
                });

        builderSetNotes.show();
    }

    /**
     * Shows the stored notes for one standards item as tappable rows in a bottom sheet. A tap
     * appends that note to the standards field and closes the sheet. If the item has no notes, the
     * item's own text replaces the standards field and no sheet is shown.
     */
    public void showStandardsSheet(int standardsSet, final int itemIndex) {
        final String snOptions;

        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_custom_alignment, null);

        final BottomSheetDialog notesSheet = new BottomSheetDialog(this);
        notesSheet.setContentView(sheetView);
        notesSheet.setCanceledOnTouchOutside(true);
        notesSheet.setCancelable(true);

        // The key combines the set id and the item's menu id. The default " | " splits into two
        // blanks, which means no notes.
        snOptions = prefs.getString("ssc" + standardsSet + "-" + itemIndex, " | ");

        final String[] snOptionsArray = snOptions.split("\\|");

        // Records start and end with a blank field around the "|"-separated notes, so notes are
        // all fields except the first and last. For example, " |A|B| " splits into four fields and
        // gives 2 notes.
        final int notesCount = snOptionsArray.length - 2;

        if (notesCount > 0) {
            TextView textActionHeader = (TextView) sheetView.findViewById(R.id.item_text_header);
            String actionHeader = getString(R.string.touch_to_enter_note);
            textActionHeader.setText(actionHeader);
            textActionHeader.setGravity(Gravity.CENTER);
            textActionHeader.setTextColor(Color.rgb(130, 130, 130));

            // The layout provides 30 preset rows, so notesCount must not exceed 30. Rows beyond
            // notesCount keep the visibility set in the layout.
            final TextView[] snTextViews = new TextView[30];
            LinearLayout[] linearLayout = new LinearLayout[30];

            linearLayout[0] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_1);
            linearLayout[1] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_2);
            linearLayout[2] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_3);
            linearLayout[3] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_4);
            linearLayout[4] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_5);
            linearLayout[5] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_6);
            linearLayout[6] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_7);
            linearLayout[7] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_8);
            linearLayout[8] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_9);

            linearLayout[9] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_10);
            linearLayout[10] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_11);
            linearLayout[11] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_12);
            linearLayout[12] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_13);
            linearLayout[13] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_14);
            linearLayout[14] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_15);
            linearLayout[15] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_16);
            linearLayout[16] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_17);
            linearLayout[17] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_18);
            linearLayout[18] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_19);

            linearLayout[19] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_20);
            linearLayout[20] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_21);
            linearLayout[21] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_22);
            linearLayout[22] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_23);
            linearLayout[23] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_24);
            linearLayout[24] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_25);
            linearLayout[25] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_26);
            linearLayout[26] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_27);
            linearLayout[27] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_28);
            linearLayout[28] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_29);
            linearLayout[29] = (LinearLayout) sheetView.findViewById(R.id.linear_layout_sheet_30);

            snTextViews[0] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_1);
            snTextViews[1] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_2);
            snTextViews[2] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_3);
            snTextViews[3] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_4);
            snTextViews[4] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_5);
            snTextViews[5] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_6);
            snTextViews[6] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_7);
            snTextViews[7] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_8);
            snTextViews[8] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_9);

            snTextViews[9] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_10);
            snTextViews[10] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_11);
            snTextViews[11] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_12);
            snTextViews[12] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_13);
            snTextViews[13] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_14);
            snTextViews[14] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_15);
            snTextViews[15] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_16);
            snTextViews[16] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_17);
            snTextViews[17] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_18);
            snTextViews[18] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_19);

            snTextViews[19] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_20);
            snTextViews[20] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_21);
            snTextViews[21] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_22);
            snTextViews[22] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_23);
            snTextViews[23] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_24);
            snTextViews[24] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_25);
            snTextViews[25] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_26);
            snTextViews[26] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_27);
            snTextViews[27] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_28);
            snTextViews[28] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_29);
            snTextViews[29] = (TextView) sheetView.findViewById(R.id.additional_notes_text_view_30);

            //show a row for each note
            for (int i = 0; i < notesCount; i++) {
                linearLayout[i].setVisibility(View.VISIBLE);

                // Notes store newlines as "#!" and a literal "|" as "%!", since "|" separates the
                // fields.
                snTextViews[i].setText(snOptionsArray[i + 1].replace("#!", "\n").replace("%!", "|"));
                snTextViews[i].setGravity(Gravity.CENTER);

                final int j = i; //convert to final variable to use with the handler

                snTextViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a note keeps the existing standards text and adds the note after
                        // a blank line; in an empty field the note becomes the whole text.
                        String getNotes = standardsEdit.getText().toString();

                        if (!getNotes.equals("")) {
                            standardsEdit.setText(getNotes + "\n\n" + snOptionsArray[j + 1].replace("#!", "\n").replace("%!", "|"));
                        } else {
                            standardsEdit.setText(snOptionsArray[j + 1].replace("#!", "\n").replace("%!", "|"));
                        }

                        notesSheet.dismiss();
                    }
                });
            }

            TextView optionsBtn = (TextView) sheetView.findViewById(R.id.options);
            optionsBtn.setText(getString(R.string.cancel));
            optionsBtn.setGravity(Gravity.CENTER);

            optionsBtn.setVisibility(View.VISIBLE);
            optionsBtn.setTypeface(null, Typeface.BOLD);

            optionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notesSheet.dismiss();
                }
            });

            notesSheet.show();

            //CHECK SCREEN SIZE
            if (screenWidthDp > 500) {
                // On screens wider than 500 dp, the sheet is capped at 500 dp. For example, at
                // scale 2 the window is 1000 px wide rather than the full screen width.
                int popupWidth = (int) (500 * scale);

                notesSheet.getWindow().setLayout(popupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            // With no options stored, the standards item text itself is used. In the "sc" record,
            // items start at field 2, so menu id itemIndex maps to field itemIndex + 2.
            String[] standardsFields = prefs.getString("sc" + standardsInt, "new").split("\\|");
            // setText replaces any standards text already typed; this is unlike the append done by
            // a tap on a note row.
            standardsEdit.setText(standardsFields[itemIndex + 2].replace("#!", "\n").replace("%!", "|"));
            notesSheet.dismiss();
        }
    }

    /**
     * Names the file after the class and day, renders buildHtml in a WebView that is never
     * attached to a window, and once the page finishes, has PdfExporter write it under the PDF
     * folder. On success it opens the file through the FileProvider; on failure nothing is shown.
     */
    public void exportPdf() {
        String replaceString;
        String fileName;

        // Replaces the characters that file systems reject with "-". For example, class "Math 7/8"
        // on "Mon, Sep 4" becomes "Math 7-8 - Mon, Sep 4.pdf".
        replaceString = className.replaceAll("[\\\\/?:\"*><|]", "-");

        fileName = getExternalFilesDir(null) + "/PDF/" + replaceString
                + " - " + dateText + ".pdf";

        final File pdfFile = new File(fileName);

        //MAKE A LOCAL COPY OF THE WEBPAGE
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit);

        // The WebView is never attached to a window, so it is laid out by hand at 1000 x 1400 px
        // to give it a size to render into.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        //MAKE HYPERLINKS
        SpannableString spanBody = new SpannableString(Html.fromHtml(buildHtml()));

        Linkify.addLinks(spanBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES
                | Linkify.PHONE_NUMBERS);

        // The HTML is built again here and loaded with no base URL; the logo is embedded, so the
        // page needs no relative links.
        webView.loadDataWithBaseURL(null, buildHtml(), "text/HTML", "UTF-8", null);

        //Webview client
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The relative path passed here matches pdfFile, which the success branch turns
                // into a content URI.
                PdfExporter.createPdf(DataEntry.this, webView, getExternalFilesDir(null),
                        "/PDF/" + replaceString + " - " + dateText + ".pdf",
                        false, new PdfExporter.PdfExportCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        // The authority is the app's package name plus ".provider", so the
                        // provider declared in the manifest must use that name.
                        Uri uri = FileProvider.getUriForFile(DataEntry.this,
                                getApplicationContext().getPackageName() + ".provider", pdfFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        checkDocsAppInstalled();

                        intent.setDataAndType(uri, "application/pdf");

                        // When the package named in checkDocsAppInstalled is present, the intent
                        // goes straight to it; otherwise the system chooses a PDF viewer.
                        if (docsAppInstalled) {
                            intent.setPackage("com.google.android.apps.docs");
                        }

                        // The viewer reads the file through the content URI, so it needs a read
                        // grant on it.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }


    /**
     * Lists up to five saved data templates plus a final item that opens the template settings.
     * Picking a template fills an empty data field directly, or asks before replacing existing
     * text through confirmReplaceNotes.
     */
    public void moreNotesPopup(View v) {
        String[] updateTitle = new String[5];
        String[] updateBody = new String[5];

        List<String> listTitle = new ArrayList<>();
        List<String> listBody = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            updateTitle[i] = prefs.getString("lTemplateTitle" + i, "");
            updateBody[i] = prefs.getString("lTemplateData" + i, "");

            // A built-in template fills slot 0 only when neither of its keys exists. Once either
            // key is stored, even as empty text, the built-in one no longer appears.
            if (i == 0 && !prefs.contains("lTemplateTitle0") && !prefs.contains("lTemplateData0")) {
                updateTitle[0] = getString(R.string.template);
                updateBody[0] = getString(R.string.notes_template_default);
            }

            // Slots with an empty body are skipped, and untitled ones are named by their 1-based
            // slot. For example, bodies only in slots 0 and 3 give two entries, the second titled
            // with the template label and 4.
            if (!updateBody[i].equals("")) {
                listBody.add(updateBody[i]);

                if (updateTitle[i].equals("")) {
                    listTitle.add(getString(R.string.template) + " " + (i + 1));
                } else {
                    listTitle.add(updateTitle[i]);
                }
            }
        }

        final int count = listTitle.size();

        //PREPARE POPUP
        PopupMenu popup = new PopupMenu(this, v);

        int numberOfItems = count;

        // Without either licence, only the first template entry is shown, even if several are
        // saved.
        if (!isPaid && !isLicensed) {
            if (count > 1) {
                numberOfItems = 1;
            }
        }

        int j;

        for (j = 0; j < numberOfItems; j++) {
            popup.getMenu().add(0, j, 0, getString(R.string.open_title) + " " + listTitle.get(j));
        }

        // This item takes the next id after the templates, but the click handler matches it by
        // title, so its id is never compared with a template index.
        popup.getMenu().add(0, j, 0, getString(R.string.set_notes));

        final int shownItems = numberOfItems;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Template ids are 0 to shownItems - 1 and follow the order of listBody, so the id
                // selects the template body directly.
                for (int i = 0; i < shownItems; i++) {
                    if (item.getItemId() == i) {
                        if (dataEdit.getText().toString().equals("")) {
                            dataEdit.setText(listBody.get(i).replace("*!", ",").replace("#!", "\n"));
                        } else {
                            confirmReplaceNotes(listBody.get(i).replace("*!", ",").replace("#!", "\n"));
                        }
                    }
                }

                if (item.getTitle().equals(getString(R.string.set_notes))) {
                    Intent openSettingsNotesTemplate = new Intent(DataEntry.this,
                            SettingsNotesTemplate.class);

                    openSettingsNotesTemplate.putExtra("scale", scale);
                    openSettingsNotesTemplate.putExtra("deviceType", deviceType);
                    startActivity(openSettingsNotesTemplate);
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Saves before closing, so leaving with back keeps the current text.
     */
    @Override
    public void onBackPressed() {
        saveDayData();

        finish();
    }

    /**
     * Reads the licence state and the extras, computes the screen metrics, builds the header, the
     * three input sections and the navigation in code, then loads the day. The input fields must
     * exist before loadDayData runs at the end, since it writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        //CHECK THE CURRENT USER
        isPaid = GlobalVar.isProUnlocked();
        isLicensed = GlobalVar.isTrialActive();

        storeName = GlobalVar.getStore();
    
        //USE THE SAVED DATA
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        classIndex = extras.getInt("classInt");

        // After recreation the day comes from onSaveInstanceState, so the screen reopens on the
        // day last viewed rather than the day it was launched with.
        if (savedInstanceState != null) {
            dayIndex = savedInstanceState.getInt("loadDayInt");
        } else {
            dayIndex = extras.getInt("loadDayInt");
        }

        className = GlobalVar.cachedItems.get(classIndex).name;

        classColor = GlobalVar.cachedItems.get(classIndex).color;

        // For example, at scale 2 paddingUnit is 10 px.
        paddingUnit = (int) (5 * scale);

        //GET THE SCREEN SIZE
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp drives every layout choice below: at least 600 hides the bottom bar and
        // shows header buttons, above 650 places data and homework side by side, and at least 1000
        // centres a fixed-width column.
        screenWidthDp = (int) (screenWidth / scale);

        //HIDE THE KEYBOARD UNLESS USER TAPS THE INPUT FIELD
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_notes);

        hasCalendarApp = false;

        // The add-to-calendar menu item appears only if the calendar package named here is
        // installed; see onPrepareOptionsMenu.
        try {
            getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
            hasCalendarApp = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        final LinearLayout linearLayoutBase = (LinearLayout) findViewById(R.id.linear_layout_base);

        linearLayoutBase.setOrientation(LinearLayout.VERTICAL);

        linearLayoutBase.setBackgroundColor(ContextCompat.getColor(DataEntry.this, R.color.colorBg));

        final BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);

        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(DataEntry.this, R.color.colorPrimaryBg));

        bottomNavigationView.setElevation(20);

        bottomNavigationView.inflateMenu(R.menu.navigation);

        // Makes the navigation items non-checkable, so they behave as buttons rather than tabs.
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_previous_day:
                        SchedulePlanner planner = new SchedulePlanner();

                        // Saves before findAdjacentDay changes dayIndex; otherwise the current
                        // text would be written under the new day's keys.
                        saveDayData();

                        dayIndex = planner.findAdjacentDay(DataEntry.this, classIndex, dayIndex,
                                "previous");

                        dateText = planner.formatDay(dayIndex, "EEE, MMM d");

                        dateLabel.setText(dateText);

                        dateLabel.setText(planner.formatDay(dayIndex, "EEE, MMM d"));

                        loadDayData();


                        break;

                    case R.id.action_next_day:
                        planner = new SchedulePlanner();

                        saveDayData();

                        int newDayIndex = planner.findAdjacentDay(DataEntry.this, classIndex, dayIndex,
                                "next");

                        // Converts the candidate day to a year first. Days in or after the year
                        // limit in this check are refused with a message, and the screen stays on
                        // the current day, which has already been saved.
                        Calendar anyDate = Calendar.getInstance();
                        anyDate.set(2017, 11, 31);
                        anyDate.add(Calendar.DATE, newDayIndex);

                        int checkYear = anyDate.get(Calendar.YEAR);

                        if (checkYear < 2026) {
                            dayIndex = newDayIndex;

                            dateText = planner.formatDay(dayIndex, "EEE, MMM d");

                            dateLabel.setText(dateText);

                            loadDayData();
                        } else {
                            showMessage(getString(R.string.confirm), getString(R.string.year_limit));
                        }

                        break;

                    // Returning false from the handled cases keeps the tapped item from being
                    // shown as selected.
                    default:
                        return true;
                }

                return false;
            }
        });

        // Wide screens use the previous/next buttons in the header instead, so the bottom bar is
        // hidden and the margin kept for it is removed.
        if (screenWidthDp >= 600) {
            bottomNavigationView.setVisibility(View.GONE);
            FrameLayout frameLayoutBase = (FrameLayout) findViewById(R.id.framelayout_base);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) frameLayoutBase.getLayoutParams();
            marginParams.setMargins(0, 0, 0, 0);
            frameLayoutBase.setLayoutParams(marginParams);
        }

        //GET THE CLASS COLOR
        String classColors;
        // Builds an 18-colour palette as decimal ARGB ints. These are negative numbers because the
        // alpha byte is FF, and Integer.parseInt reads them back as the same ints.
        classColors = ContextCompat.getColor(DataEntry.this, R.color.material_red_200) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_red_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_pink_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_pink_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_purple_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_purple_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_deep_purple_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_deep_purple_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_indigo_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_blue_200) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_blue_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_light_blue_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_teal_300) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_orange_200) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_orange_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_deep_orange_200) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_deep_orange_700) + ","
                + ContextCompat.getColor(DataEntry.this, R.color.material_grey_500);

        String[] classColorArray = classColors.split(",");

        String classColorsIndex;
        // Maps class slot n to the palette index in field n. For example, with the default list
        // class 0 uses index 7, the eighth palette colour.
        classColorsIndex = prefs.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15");

        String[] classColorsIndexArray = classColorsIndex.split(",");

        classColor = Integer.parseInt(classColorArray[Integer.parseInt(classColorsIndexArray[classIndex])]);
                          	
        //CREATE THE LAYOUTS
        final ScrollView scrollViewMain = new ScrollView(this);

        final Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(DataEntry.this, R.color.colorBg));
        // The toolbar is created in code and becomes the action bar, so the options menu and the
        // home arrow appear in it.
        setSupportActionBar(toolbar);

        //ENABLE THE HOME BUTTON
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //USE DARK STATUS BAR ICONS IN LIGHT MODE
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        // In day mode the status bar uses the light background colour, so its icons are switched
        // to dark to stay visible.
        if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(DataEntry.this, R.color.colorBg));

        linearLayoutBase.addView(toolbar);

        //CREATE THE SCROLLVIEW CONTENT
        int margin = 2 * paddingUnit;

        //pageLayout will hold the page details
        final LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setClipToPadding(false);

        // Screens of at least 1000 dp get side padding that centres a 1000 dp column. For example,
        // 1280 dp at scale 2 gives (1280 - 1000) * 2 / 2 = 280 px on each side.
        if (screenWidthDp < 600) {
            pageLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        } else if (screenWidthDp < 1000) {
            pageLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        } else {
            int padding = (int) ((screenWidthDp - 1000) * scale / 2);
            pageLayout.setPadding(padding, paddingUnit, padding, 2 * paddingUnit);
        }

        //contentLayout will hold the note sections
        final LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //FORMAT THE DATE OF THE SELECTED DAY
        Calendar anyDate = Calendar.getInstance();
        // This is the same base day plus dayIndex used by addCalendarEvent, formatted in the
        // device locale.
        anyDate.set(2017, 11, 31);
        anyDate.add(Calendar.DATE, dayIndex);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        dateText = dateFormat.format(anyDate.getTime());

        TextView textViewClassName = new TextView(this);
        textViewClassName.setTextSize(22f);
        textViewClassName.setTextColor(ContextCompat.getColor(DataEntry.this, R.color.colorTitle));
        textViewClassName.setPadding(paddingUnit, paddingUnit,
                paddingUnit, 0);
        textViewClassName.setText(className);
        textViewClassName.setGravity(Gravity.CENTER);

        dateLabel = new TextView(this);
        dateLabel.setTextSize(16f);
        dateLabel.setTextColor(Color.rgb(60, 60, 60));
        dateLabel.setPadding(paddingUnit, 0, paddingUnit, paddingUnit);
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setText(dateText);
        dateLabel.setTextColor(ContextCompat.getColor(
                DataEntry.this, R.color.colorPrimaryDark));

        //ICON BUTTONS
        MaterialButton prevButton = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonStyle);
        prevButton.setIcon(this.getDrawable(R.drawable.ic_previous_black_24dp));
        prevButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
        // Only added on screens of at least 600 dp; it does the same save, move and reload as the
        // bottom bar's previous item.
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SchedulePlanner planner = new SchedulePlanner();
                saveDayData();

                dayIndex = planner.findAdjacentDay(DataEntry.this, classIndex, dayIndex, "previous");
                dateText = planner.formatDay(dayIndex, "EEE, MMM d");
                dateLabel.setText(dateText);
                dateLabel.setText(planner.formatDay(dayIndex, "EEE, MMM d"));
                loadDayData();
            }
        });

        MaterialButton nextButton = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonStyle);
        nextButton.setIcon(this.getDrawable(R.drawable.ic_next_black_24dp));
        nextButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
        // The same year check as the bottom bar's next item. It runs before any move, so a refused
        // move leaves the day and the date label unchanged.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SchedulePlanner planner = new SchedulePlanner();
                saveDayData();

                int newDayIndex = planner.findAdjacentDay(DataEntry.this, classIndex, dayIndex,
                        "next");

                Calendar anyDate = Calendar.getInstance();
                anyDate.set(2017, 11, 31);
                anyDate.add(Calendar.DATE, newDayIndex);

                int checkYear = anyDate.get(Calendar.YEAR);

                if (checkYear < 2026) {
                    dayIndex = planner.findAdjacentDay(DataEntry.this, classIndex, dayIndex,
                            "next");

                    dateText = planner.formatDay(dayIndex, "EEE, MMM d");

                    dateLabel.setText(dateText);

                    loadDayData();
                } else {
                    showMessage(getString(R.string.confirm), getString(R.string.year_limit));
                }
            }
        });

        //STANDARDS
        final LinearLayout linearLayoutStandards = new LinearLayout(this);
        linearLayoutStandards.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutStandards.setGravity(Gravity.TOP);
        linearLayoutStandards.setPadding(margin, 2 * paddingUnit, margin, paddingUnit);

        final View inflatedLayoutStandards = LayoutInflater.from(this).inflate(R.layout.edittext_standards, null);
        final View inflatedLayoutData = LayoutInflater.from(this).inflate(R.layout.edittext_data, null);
        final View inflatedLayoutHomework = LayoutInflater.from(this).inflate(R.layout.edittext_homework, null);

        // ColorStateList uses the first state set that matches. A focused field gets the title
        // colour, so do most other fields (not selected), and the white entry applies only when
        // neither earlier state matches.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{-android.R.attr.state_selected}, // unselected
                new int[]{android.R.attr.state_empty} // empty
        };

        int[] colors = new int[]{
                ContextCompat.getColor(DataEntry.this, R.color.colorTitle),
                ContextCompat.getColor(DataEntry.this, R.color.colorTitle),
                Color.WHITE
        };

        final ColorStateList myColorStateList = new ColorStateList(states,colors);

        final TextInputLayout standardsEditLayout = (TextInputLayout) inflatedLayoutStandards.findViewById(R.id.standards_input_layout);
        standardsEditLayout.setHint(getString(R.string.standards_colon));
        standardsEditLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        standardsEditLayout.setBoxBackgroundColor(classColor);
        standardsEditLayout.setBoxStrokeColor(classColor);

        standardsEditLayout.setDefaultHintTextColor(myColorStateList);

        standardsEdit = (TextInputEditText) inflatedLayoutStandards.findViewById(R.id.standards_edit_text);
        standardsEdit.setTextSize(16f);
        standardsEdit.setHintTextColor(Color.WHITE);
        standardsEdit.setTextColor(Color.WHITE);
        standardsEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        standardsEdit.setSingleLine(false);
        standardsEdit.setGravity(Gravity.TOP | Gravity.START);
        // Sets a minimum of 16 padding units, which is 80 dp, so an empty standards box still
        // shows several lines.
        standardsEdit.setMinHeight(16 * paddingUnit);

        final ImageView standardsPopupMenu = new ImageView(this);
        standardsPopupMenu.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        standardsPopupMenu.setImageResource(R.drawable.ic_menu);
        standardsPopupMenu.setColorFilter(ContextCompat.getColor(DataEntry.this,
                R.color.colorStandardsIcon), PorterDuff.Mode.MULTIPLY);
        standardsPopupMenu.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        standardsPopupMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no standards set assigned, the button offers to edit the class; otherwise
                // it lists the set's items.
                if (standardsInt == -1) {
                    confirmOpenClassInfo();
                } else {
                    selectStandardsOptionsPopup(standardsPopupMenu);
                }
            }
        });

        linearLayoutStandards.addView(standardsEditLayout);
        linearLayoutStandards.addView(standardsPopupMenu);

        //DATA
        final LinearLayout linearLayoutData = new LinearLayout(this);
        linearLayoutData.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutData.setGravity(Gravity.TOP);
        linearLayoutData.setPadding(margin, margin, margin, paddingUnit);

        final TextInputLayout dataEditLayout = (TextInputLayout) inflatedLayoutData.findViewById(R.id.data_input_layout);
        dataEditLayout.setHint(getString(R.string.data_colon));
        dataEditLayout.setBoxBackgroundColor(classColor);
        dataEditLayout.setBoxStrokeColor(classColor);

        dataEditLayout.setDefaultHintTextColor(myColorStateList);

        dataEdit = (TextInputEditText) inflatedLayoutData.findViewById(R.id.data_edit_text);
        dataEdit.setTextSize(16f);
        dataEdit.setTextColor(Color.WHITE);
        dataEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dataEdit.setSingleLine(false);
        dataEdit.setGravity(Gravity.TOP | Gravity.START);

        final ImageView dataPopupMenu = new ImageView(this);
        dataPopupMenu.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dataPopupMenu.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dataPopupMenu.setImageResource(R.drawable.ic_menu);
        dataPopupMenu.setColorFilter(ContextCompat.getColor(DataEntry.this,
                R.color.colorStandardsIcon), PorterDuff.Mode.MULTIPLY);
        dataPopupMenu.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dataPopupMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The data section's menu button opens the template list.
                moreNotesPopup(dataPopupMenu);
            }
        });

        linearLayoutData.addView(dataEditLayout);
        linearLayoutData.addView(dataPopupMenu);

        //HOMEWORK
        LinearLayout linearLayoutHomework = new LinearLayout(this);
        linearLayoutHomework.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHomework.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutHomework.setPadding(margin, margin, margin, paddingUnit);

        final TextInputLayout homeworkEditLayout = (TextInputLayout) inflatedLayoutHomework.findViewById(R.id.homework_input_layout);
        homeworkEditLayout.setHint(getString(R.string.homework));
        homeworkEditLayout.setBoxBackgroundColor(classColor);
        homeworkEditLayout.setBoxStrokeColor(classColor);
        homeworkEditLayout.setDefaultHintTextColor(myColorStateList);

        homeworkEdit = (TextInputEditText) inflatedLayoutHomework.findViewById(R.id.homework_edit_text);
        homeworkEdit.setTextSize(16f);
        homeworkEdit.setGravity(Gravity.TOP | Gravity.START);
        homeworkEdit.setTextColor(Color.WHITE);
        homeworkEdit.setSingleLine(false);
        // Sets the homework width by screen-width tier. For example, a 1080 px phone at 411 dp
        // gets 1080 * 8 / 10 = 864 px. The content layout code below sets the width again.
        if (screenWidthDp < 450) {
            homeworkEdit.setWidth(screenWidth * 8 / 10);
        } else if (screenWidthDp < 600) {
            homeworkEdit.setWidth(screenWidth * 8 / 10 * 8 / 10);
        } else if (screenWidthDp < 850) {
            homeworkEdit.setWidth(screenWidth * 3 / 4 * 8 / 10);
        } else if (screenWidthDp < 1000) {
            homeworkEdit.setWidth(screenWidth * 2 / 3 * 8 / 10);
        } else {
            homeworkEdit.setWidth(screenWidth * 8 / 10 / 2);
        }

        ImageView homeworkSpacer = new ImageView(this);
        homeworkSpacer.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        homeworkSpacer.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        linearLayoutHomework.addView(homeworkEditLayout);
        linearLayoutHomework.addView(homeworkSpacer);

        //ASSEMBLE AND LOAD THE PAGE CONTENT
        //SETUP THE HEADER
        LinearLayout linearLayoutHeader = new LinearLayout(this);
        linearLayoutHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutHeader.setGravity(Gravity.CENTER);

        LinearLayout linearLayoutDate = new LinearLayout(this);
        linearLayoutDate.setOrientation(LinearLayout.VERTICAL);

        linearLayoutDate.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * scale),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayoutDate.setGravity(Gravity.CENTER);
        linearLayoutDate.addView(textViewClassName);
        linearLayoutDate.addView(dateLabel);

        // The header holds the previous and next buttons only where the bottom bar was hidden.
        if (screenWidthDp >= 600) {
            linearLayoutHeader.addView(prevButton);
        }

        linearLayoutHeader.addView(linearLayoutDate);

        if (screenWidthDp >= 600) {
            linearLayoutHeader.addView(nextButton);
        }

        linearLayoutBase.addView(linearLayoutHeader);

        //SETUP THE CONTENT
        if (screenWidthDp > 650) {
            //tablet
            contentLayout.addView(linearLayoutStandards);

            // On wide screens standards spans the full width and data sits beside homework in one
            // row.
            LinearLayout linearLayoutDataHomework = new LinearLayout(this);
            linearLayoutDataHomework.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout homeworkColumn = new LinearLayout(this);
            homeworkColumn.setOrientation(LinearLayout.VERTICAL);

            homeworkColumn.addView(linearLayoutHomework);

            linearLayoutDataHomework.addView(linearLayoutData);
            linearLayoutDataHomework.addView(homeworkColumn);

            contentLayout.addView(linearLayoutDataHomework);

            // Above 1000 dp the widths are fixed in dp to fit the centred column. Data is 450 - 30
            // dp wide and homework 450 dp.
            if (screenWidthDp > 1000) {
                standardsEdit.setWidth((int) (920 * scale));
                dataEdit.setWidth((int) (450 * scale - scale * 30));
                dataEdit.setMinHeight(screenHeight - (int) (350 * scale));
                homeworkEdit.setWidth((int) (450 * scale));
                homeworkEdit.setMinHeight(screenHeight/2 - (int) (100 * scale));
            } else {
                standardsEdit.setWidth(screenWidth - (int) (90 * scale));
                dataEdit.setWidth(screenWidth / 2 - (int) (50 * scale));
                dataEdit.setMinHeight(screenHeight/2);
                homeworkEdit.setWidth(screenWidth / 2- (int) (50 * scale));
                homeworkEdit.setMinHeight(screenHeight/2 - (int) (100 * scale));
            }
        } else {
            //phone
            contentLayout.addView(linearLayoutStandards);

            contentLayout.addView(linearLayoutData);

            contentLayout.addView(linearLayoutHomework);

            // On phones the three sections stack vertically and each fills the screen width minus
            // a margin.
            standardsEdit.setWidth(screenWidth - (int) (80 * scale));
            dataEdit.setWidth(screenWidth - (int) (80 * scale));
            dataEdit.setMinHeight(screenHeight/4);
            homeworkEdit.setWidth(screenWidth - (int) (50 * scale));
            homeworkEdit.setMinHeight(screenHeight/5);
        }

        //SHOW THE CONTENT
        pageLayout.addView(contentLayout);

        scrollViewMain.addView(pageLayout);

        linearLayoutBase.addView(scrollViewMain);

        // This is the first load. standardsInt and the note arrays are also set here, before the
        // empty check below.
        loadDayData();

        // A day with no text for this class focuses the data field and forces the keyboard open,
        // overriding the always-hidden soft input mode set earlier.
        if (standardsNotes[classIndex].equals("")
                && dataNotes[classIndex].equals("")
                && homeworkNotes[classIndex].equals("")) {

            dataEdit.requestFocus();
            ((InputMethodManager) DataEntry.this.getSystemService(DataEntry.this.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow saves and closes like back. Add-to-calendar goes through a confirmation
        // dialog, and export goes through the section picker.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            saveDayData();

            finish();
        } else if (id == R.id.action_add_event) {
            showAddEventDialog();
        } else if (id == R.id.action_export_pdf) {
            String openPdfReplaceName;
            String openPdfFileName;
            File openPdfFile;

            // Uses the same name cleaning and path as exportPdf. Any existing PDF for this class
            // and day is deleted before the picker opens, so the file is gone even if the picker
            // is then cancelled.
            openPdfReplaceName = className.replaceAll("[\\\\/?:\"*><|]", "-");
            openPdfFileName = getExternalFilesDir(null) + "/PDF/" + openPdfReplaceName
                    + " - " + dateText + ".pdf";

            openPdfFile = new File(openPdfFileName);

            if (openPdfFile.exists()) {
                openPdfFile.delete();
            }

            showSectionPicker();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only hides the keyboard; it does not save, so text typed since the last save stays only in
     * the fields.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Runs each time the menu is prepared. It tints the calendar icon and shows it only when the
     * calendar package was found and the planner has both a start and an end time (neither is -1)
     * for this class on the current day.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem addToCalendar = menu.findItem(R.id.action_add_event);

        addToCalendar.getIcon().setColorFilter(ContextCompat.getColor(DataEntry.this,
                R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        SchedulePlanner planner = new SchedulePlanner();

        int startMinutes = planner.getStartMinutes(classIndex, dayIndex);
        int endMinutes = planner.getEndMinutes(classIndex, dayIndex);

        //CHECK TO SEE IF THERE IS A CALENDAR APP BEFORE ADDING ICON
        if (hasCalendarApp && startMinutes != -1 && endMinutes != -1) {
            addToCalendar.setVisible(true);
        } else {
            addToCalendar.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the current day so onCreate can reopen it, along with the raw text of the three
     * fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("loadDayInt", dayIndex);

        String standardsText = standardsEdit.getText().toString();

        String dataText = dataEdit.getText().toString();

        String homeworkText = homeworkEdit.getText().toString();

        outState.putString("etStandardText", standardsText);
        outState.putString("etDataText", dataText);
        outState.putString("etHomework", homeworkText);
    }

    /**
     * Lists the items of the class's standards set, read from the "sc" record for standardsInt, as
     * a popup menu. Picking one opens showStandardsSheet with the item's position. With no stored
     * record or no items, it prompts to set up standards instead.
     */
    public void selectStandardsOptionsPopup(View v) {
        int numberOfItems;
        String[] selectStandards = new String[20];
        String[] standardsFields;

        PopupMenu popup = new PopupMenu(this, v);

        selectStandards[0] = prefs.getString("sc" + standardsInt, "new");

        if (selectStandards[0].equals("new")) {
            openStandardsSettings();
        } else {
            standardsFields = selectStandards[0].split("\\|");

            // Items start at field 2, and the record has one trailing field, so an "sc" record
            // with 5 fields gives 2 items, at fields 2 and 3. The selectStandards array limits
            // this to 20 items.
            numberOfItems = standardsFields.length - 3;

            if (numberOfItems == 0) {
                openStandardsSettings();
                return;
            } else {
                for (int i = 0; i < numberOfItems; i++) {
                    selectStandards[i] = standardsFields[i + 2].replace("#!", "\n").replace("%!", "|");

                    // Empty items get no menu entry, but the shown entries keep their original
                    // position as id, so showStandardsSheet still receives the right item number.
                    if (!selectStandards[i].equals("")) {
                        popup.getMenu().add(0, i, 0, selectStandards[i]);
                    }
                }
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    showStandardsSheet(standardsInt, item.getItemId());

                    return true;
                }
            });

            popup.show();
        }
    }
}
