/*
 * Tests SettingsStandardsView, where standard sets are edited through popup menus and text dialogs
 * and saved as pipe-separated preference strings. sc plus the set index holds the title and then
 * the section names; ssc plus set and section holds one section's items. Tests open the screen
 * from the calendar, drive menus with choose and dialogs with type or press, then read the stored
 * strings and the screen's counters. They also check that DataEntry and ClassInfo read the same
 * data. PrintingWebView replaces WebView drawing and printing so the PDF export can finish.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.SettingsMainTest.choose;
import static com.apps.ips.classplanner2.SettingsMainTest.click;
import static com.apps.ips.classplanner2.SettingsMainTest.latestDialog;
import static com.apps.ips.classplanner2.SettingsMainTest.nextIntent;
import static com.apps.ips.classplanner2.SettingsMainTest.openSettings;
import static com.apps.ips.classplanner2.SettingsMainTest.press;
import static com.apps.ips.classplanner2.SettingsMainTest.root;
import static com.apps.ips.classplanner2.SettingsMainTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintDocumentAdapter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsStandardsViewTest {

    @Test
    public void aSetIsEditedAndShowsInDataEntryAndClassInfo() {
        // Class 0 is given set 1, which toggle button 2 selects, as the sc1 and ssc1-0 keys
        // written below show.
        Screens.prefs().edit().putString("classStandards", " ,1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ").commit();
        SettingsStandardsView standards = open();
        standards.standardsToggle.check(2);
        // On the title menu, item 0 renames the set, item 1 pastes a section and item 2 clears the
        // set.
        standards.titleMenuButton.performClick();
        choose(0);
        type("Algebra|Functions");
        click(standards, "Add section");
        type("Unit 1\nNumbers");
        // On a section menu, item 0 edits the name, item 1 adds an item and item 2 deletes the
        // section; on an item menu, 0 edits and 1 deletes.
        standards.sectionMenus[0].performClick();
        choose(1);
        type("Solve x");
        standards.itemMenus[0][0].performClick();
        choose(0);
        type("Solve for x|y");
        // The section's edit box shows the stored "#!" as a line break.
        standards.sectionMenus[0].performClick();
        choose(0);
        assertEquals("Unit 1\nNumbers", views(root(latestDialog()), EditText.class).get(0).getText().toString());
        type("Unit 1\nIntegers");
        // A "|" is stored as "%!" and comes back whole.
        assertEquals(" |Algebra%!Functions|Unit 1#!Integers| ", Screens.prefs().getString("sc1", null));
        assertEquals(" |Solve for x%!y| ", Screens.prefs().getString("ssc1-0", null));
        // Switching away and back reloads set 1 from storage, proving the escapes round-trip; the
        // untouched set shows its default title and no sections.
        standards.standardsToggle.check(1);
        standards.standardsToggle.check(2);
        assertEquals("Algebra|Functions", standards.titleView.getText().toString());
        assertEquals(1, standards.itemCounts[0]);
        standards.standardsToggle.check(1);
        assertEquals("Standards set 1", standards.titleView.getText().toString());
        assertEquals(0, standards.sectionCount);

        // DataEntry (class 0 uses set 2): the standards menu lists the section, its sheet the item.
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        calendar.noteTextViews[0][1].performClick();
        DataEntry entry = Screens.follow(calendar, DataEntry.class);
        ((ViewGroup) entry.findViewById(R.id.standards_input_layout).getParent()).getChildAt(1).performClick();
        // The popup beside the standards box lists sections by name; choosing one shows a dialog
        // of its items, and clicking an item copies it into standardsEdit.
        assertEquals("Unit 1\nIntegers", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        choose(0);
        TextView item = latestDialog().findViewById(R.id.additional_notes_text_view_1);
        assertEquals("Solve for x|y", item.getText().toString());
        item.performClick();
        assertEquals("Solve for x|y", entry.standardsEdit.getText().toString());

        // ClassInfo's standards picker names the set.
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        info.standardText.performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) latestDialog();
        // The picker names set 1 by its stored title with the escape undone.
        assertEquals("Algebra|Functions", picker.getListView().getAdapter().getItem(2));
    }

    @Test
    public void sectionsAndItemsHaveLimitsAndAreDeleted() {
        // Title Big, then sections S0 to S19 and thirty items I0 to I29 in section 0, so both are
        // at their limits; ssc0-1 holds section 1's single item.
        StringBuilder sections = new StringBuilder(" |Big|");
        StringBuilder items = new StringBuilder(" |");
        for (int i = 0; i < 30; i++) {
            sections.append(i < 20 ? "S" + i + "|" : "");
            items.append("I").append(i).append("|");
        }
        Screens.prefs().edit().putString("sc0", sections + " ").putString("ssc0-0", items + " ").putString("ssc0-1", " |x| ").commit();
        SettingsStandardsView standards = open();
        assertEquals(20, standards.sectionCount);
        click(standards, "Add section");
        assertMessage("You have reached the limit of 20 sections.");
        standards.sectionMenus[0].performClick();
        choose(1);
        assertMessage("You have reached the limit of 30 items in this section.");

        standards.itemMenus[0][0].performClick();
        choose(1);
        // Deleting I0 shifts the other items down, leaving 29.
        assertTrue(Screens.prefs().getString("ssc0-0", null).startsWith(" |I1|I2|"));
        assertEquals(29, standards.itemCounts[0]);
        standards.sectionMenus[0].performClick();
        choose(2);
        assertEquals(19, standards.sectionCount);
        // Deleting section S0 drops it from sc0 and moves the item keys of later sections down by
        // one, so ssc0-0 now holds what was in ssc0-1.
        assertTrue(Screens.prefs().getString("sc0", null).startsWith(" |Big|S1|S2|"));
        assertEquals(" |x| ", Screens.prefs().getString("ssc0-0", null));
    }

    @Test
    public void aSectionIsPastedFromTheClipboard() {
        SettingsStandardsView standards = open();
        // A paste turns the clip's first line into a new section and the remaining lines into its
        // items; the empty title stays as the empty field after " |".
        paste(standards, "Geometry\nAngles");
        paste(standards, "Measurement\nLength\nArea");
        assertEquals(" ||Geometry|Measurement| ", Screens.prefs().getString("sc0", null));
        // A section with one item keeps it.
        assertEquals(" |Angles| ", Screens.prefs().getString("ssc0-0", null));
        assertEquals(" |Length|Area| ", Screens.prefs().getString("ssc0-1", null));
        // A clip without text, such as a link, adds nothing.
        ((ClipboardManager) standards.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/unit")));
        standards.titleMenuButton.performClick();
        choose(1);
        assertEquals(2, standards.sectionCount);
    }

    @Test
    public void clearEmptiesTheSetAndKeepsItsTitle() {
        Screens.prefs().edit().putString("sc0", " |Algebra|Unit 1| ").putString("ssc0-0", " |Solve| ").commit();
        SettingsStandardsView standards = open();
        // Clearing waits for the confirmation's positive button, and afterwards only the title
        // field survives in sc0.
        standards.titleMenuButton.performClick();
        choose(2);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(" |Algebra| ", Screens.prefs().getString("sc0", null));
        assertEquals(0, standards.sectionCount);
        assertEquals("Algebra", standards.titleView.getText().toString());
    }

    @Test
    @Config(shadows = PrintingWebView.class)
    public void pdfPageIsBuiltAndHandedToTheExporter() {
        Screens.prefs().edit().putString("sc0", " |Algebra|Unit 1| ").putString("ssc0-0", " |Solve|Graph| ").commit();
        SettingsStandardsView standards = open();
        standards.onOptionsItemSelected(new RoboMenuItem(R.id.pdfExport));
        // The page HTML is read from the shadow's last loadDataWithBaseURL; without premium it
        // carries a Free version mark, the title, sections as header cells and items as table
        // cells.
        String page = shadowOf(PrintingWebView.page).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Free version") && page.contains("Algebra<br><br>")
                && page.contains(">Unit 1</th>") && page.contains(">Solve</td>") && page.contains(">Graph</td>"));
        // Once the page has loaded, it goes to PdfExporter under the set's title.
        PrintingWebView.listener.onNewPicture(PrintingWebView.page, null);
        // Used here only to let posted work run; the intent it returns is not checked.
        SettingsMainTest.nextIntent(standards);
        assertEquals("Algebra.pdf", PrintingWebView.printed);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void helpOpensTheVideo() {
        SettingsStandardsView standards = open();
        Screens.tapToolbarItem(standards, R.id.info, "Options");
        Screens.tapToolbarItem(standards, R.id.help, standards.getString(R.string.watchVideo));
        Intent video = nextIntent(standards);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("http://www.youtube.com/watch"));
    }

    /** Under Robolectric a WebView never draws: this one reports its page loaded and keeps what is printed. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        static WebView page;
        static WebView.PictureListener listener;
        static String printed;

        @RealObject
        WebView real;

        @Implementation
        protected void setPictureListener(WebView.PictureListener pictureListener) {
            // Only a non-null listener is recorded, so a later call that clears the listener keeps
            // the captured page and listener; the static fields keep their values across tests.
            if (pictureListener != null) {
                page = real;
                listener = pictureListener;
            }
        }

        @Implementation
        protected int getProgress() {
            // A fixed progress of 100 and a nonzero height make the page count as fully loaded.
            return 100;
        }

        @Implementation
        protected int getContentHeight() {
            return 500;
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            printed = documentName;
            // Nothing is printed; only the document name is kept for the assertion.
            return null;
        }
    }

    private static SettingsStandardsView open() {
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        return openSettings(calendar, R.string.settings_main_standards, SettingsStandardsView.class);
    }

    /** Types into the edit box of the dialog shown last and presses its first button. */
    private static void type(String text) {
        // Only the first EditText in layout order is filled.
        Dialog dialog = latestDialog();
        views(root(dialog), EditText.class).get(0).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void paste(SettingsStandardsView standards, String text) {
        ClipboardManager clipboard = (ClipboardManager) standards.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each paste replaces the clip, so it sees only its own text.
        clipboard.setPrimaryClip(ClipData.newPlainText("section", text));
        standards.titleMenuButton.performClick();
        choose(1);
    }

    private static void assertMessage(String message) {
        Dialog alert = latestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the alert, so the next dialog lookup finds a new one.
        press(alert, DialogInterface.BUTTON_NEGATIVE);
    }
}
