/*
 * Drives the class-settings screen through Robolectric. Each test seeds preferences, opens the
 * calendar, taps a class to follow into ClassInfo, and works its views and dialogs. It then checks
 * both the screen and the comma- or pipe-separated strings written to preferences. Most tests
 * restart the calendar at the end to show that the saved values are read back. The private helpers
 * find dialog contents by walking the view tree, and every dialog read first idles the main looper
 * so that work posted by a tap has run.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.Screens.day;
import static com.apps.ips.classplanner2.SettingsMainTest.press;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassInfoTest {

    /** Premium granted by a test is revoked before and after each test (the grant is static). */
    @Before
    @After
    public void setUp() {
        // Runs both before and after each test, so every test starts from default names such as
        // Class 1 and leaves no saved strings behind for the next one.
        Screens.prefs().edit().clear().commit();
        Purchases.revokeEntitlementsForTest();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void nameColourAndStandardsSavedOnBackShowOnCalendar() {
        // Seeds a pipe-separated standards set with blank ends, which the standards dialog below
        // offers.
        Screens.prefs().edit().putString("sc1", " |Biology| ").commit();
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        assertEquals("Class 1", info.classNameInput.getText().toString());

        // The comma matters: classNames is itself comma-separated, so the saved form replaces it
        // with *! as asserted below, while the screen and the restarted calendar show the comma
        // again.
        info.classNameInput.setText("Art, Music");
        info.colorBox.performClick();
        AlertDialog colours = latestDialog();
        List<View> swatches = new ArrayList<>();
        // Swatches are the LinearLayouts tagged with an Integer, and collect returns them in
        // layout order, so index 4 is the fifth swatch shown.
        collect(colours.getWindow().getDecorView(), v -> v.getTag() instanceof Integer && v instanceof LinearLayout, swatches);
        assertEquals(18, swatches.size());
        swatches.get(4).performClick();
        press(colours, DialogInterface.BUTTON_POSITIVE);
        // The name typed earlier is already saved once the colour is confirmed; the leading blank
        // slot comes before class 0.
        assertTrue(Screens.prefs().getString("classNames", "").startsWith(" ,Art*! Music,Class 2,"));
        // a swatch tapped and then cancelled leaves the chosen colour
        info.colorBox.performClick();
        colours = latestDialog();
        swatches.clear();
        collect(colours.getWindow().getDecorView(), v -> v.getTag() instanceof Integer && v instanceof LinearLayout, swatches);
        // Index 9 is picked only to be discarded; the later classColorInt check, which still
        // starts with 4, confirms the cancel.
        swatches.get(9).performClick();
        press(colours, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Art, Music", info.classNameInput.getText().toString());

        info.standardText.performClick();
        AlertDialog sets = latestDialog();
        // List position 2 shows Biology and is saved as 1 in classStandards below, while class 2
        // keeps -1.
        sets.getListView().performItemClick(null, 2, 2);
        Screens.idle();
        assertEquals("Biology", info.standardText.getText().toString());

        // Opening Settings from the toolbar comes before Back, so the checks below also cover
        // edits made before another screen was opened.
        Screens.tapToolbarItem(info, R.id.menuOption_settings, "Settings");
        Screens.follow(info, SettingsGeneral.class);

        info.onBackPressed();
        assertTrue(info.isFinishing());
        // Colour and standard are only asserted after Back finishes the activity; 11 is class 2's
        // untouched colour.
        assertTrue(Screens.prefs().getString("classColorInt", "").startsWith("4,11,"));
        assertTrue(Screens.prefs().getString("classStandards", "").startsWith(" ,1,-1,"));

        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        assertEquals("Art, Music", restarted.classNames[0].getText().toString());
        // The calendar tints the class view by multiplying it with the swatch colour, so a filter
        // built from swatchColors[4] must compare equal.
        assertEquals(new PorterDuffColorFilter(info.swatchColors[4], PorterDuff.Mode.MULTIPLY), restarted.classColorViews[0].getColorFilter());
    }

    @Test
    public void meetingLinkAddOpenShareCopyEditRemoveSavedOnUp() {
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        assertEquals("Add link", info.zoomLinkText.getText().toString());

        // An example.com link leaves the label at Add link, while a zoom.us link turns it into
        // Zoom meeting.
        enterLink(info, "https://example.com/room");
        assertEquals("Add link", info.zoomLinkText.getText().toString());
        enterLink(info, "https://us02web.zoom.us/j/123");
        assertEquals("Zoom meeting", info.zoomLinkText.getText().toString());

        // Menu items 0 to 4 are open, share, copy, edit and remove, each checked by the intent,
        // clipboard content or label it leaves.
        linkMenu(info, 0);
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://us02web.zoom.us/j/123", open.getDataString());
        linkMenu(info, 1);
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://us02web.zoom.us/j/123", share.getStringExtra(Intent.EXTRA_TEXT));
        linkMenu(info, 2);
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://us02web.zoom.us/j/123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        linkMenu(info, 3);
        EditText input = dialogInput();
        assertEquals("https://us02web.zoom.us/j/123", input.getText().toString());
        // Edit reopens the input filled with the current link, and a meet.google.com address
        // relabels it Google Meet.
        input.setText("https://meet.google.com/abc-defg");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Google Meet", info.zoomLinkText.getText().toString());
        linkMenu(info, 4);
        assertEquals("Add link", info.zoomLinkText.getText().toString());
        // A link is entered again after removal so that Up has something to save.
        enterLink(info, "https://meet.google.com/xyz");

        info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(info.isFinishing());
        // Up also saves. classZoomLink is pipe-separated with a blank first slot, so class 0's
        // link follows the first pipe and class 2's slot is empty.
        assertTrue(Screens.prefs().getString("classZoomLink", "").startsWith(" |https://meet.google.com/xyz||"));
        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        restarted.classColorViews[0].performClick();
        assertEquals("Google Meet", Screens.follow(restarted, ClassInfo.class).zoomLinkText.getText().toString());
    }

    @Test
    public void premiumSwitchesClassesByBottomBarAndListSavingEachSwitch() {
        Purchases.grantEntitlementForTest("Premium");
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);

        // At class 0, previous does not move and shows a message dialog instead.
        info.findViewById(R.id.menuNavigation_previousPage).performClick();
        assertEquals("This is the first class.", message());
        info.classNameInput.setText("Maths, Year 7");
        // Switching saves the class being left before loading the next, which is why Maths is in
        // prefs at once.
        info.findViewById(R.id.menuNavigation_nextPage).performClick();
        assertEquals(1, info.classIndex);
        assertEquals("Class 2", info.classNameInput.getText().toString());
        assertTrue(Screens.prefs().getString("classNames", "").startsWith(" ,Maths*! Year 7,Class 2,"));
        info.classNameInput.setText("Physics");
        // Physics, typed into class 2, is saved by this switch too, as the list titles show below.
        info.findViewById(R.id.menuNavigation_previousPage).performClick();
        assertEquals("Maths, Year 7", info.classNameInput.getText().toString());

        info.classSelectButton.performClick();
        PopupMenu list = ShadowPopupMenu.getLatestPopupMenu();
        // The list holds all 20 classes, so item 19 is the last class, and next from it shows the
        // last-class message.
        assertEquals(20, list.getMenu().size());
        assertEquals("Physics", list.getMenu().getItem(1).getTitle().toString());
        shadowOf(list).getOnMenuItemClickListener().onMenuItemClick(list.getMenu().getItem(19));
        assertEquals(19, info.classIndex);
        info.findViewById(R.id.menuNavigation_nextPage).performClick();
        assertEquals("This is the last class.", message());
        info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(Screens.prefs().getString("classNames", "").startsWith(" ,Maths*! Year 7,Physics,Class 3,"));
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void premiumSideListOnWideScreenSwitchesClass() {
        Purchases.grantEntitlementForTest("Premium");
        // The sort order puts class index 2 first, so tapping the first calendar row opens index
        // 2, named Class 3, and the side list starts with it.
        Screens.prefs().edit().putString("classSortInt", " ,2,0,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ").commit();
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        calendar.classColorViews[0].performClick();
        ClassInfo info = Screens.follow(calendar, ClassInfo.class);
        assertEquals(2, info.classIndex);
        assertEquals("Class 3", info.classButtons[0].getText().toString());
        assertEquals(Typeface.BOLD, info.classButtons[0].getTypeface().getStyle());

        info.classNameInput.setText("Chemistry");
        // Button 2 holds sort position 2, which is class index 1; Chemistry is saved into index
        // 2's slot before the switch.
        info.classButtons[2].performClick();
        assertEquals(1, info.classIndex);
        assertEquals(Typeface.BOLD, info.classButtons[2].getTypeface().getStyle());
        assertTrue(Screens.prefs().getString("classNames", "").startsWith(" ,Class 1,Class 2,Chemistry,"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void clearAllFromDataEntryClearsOnlyThatClassAfterReorder() {
        Purchases.grantEntitlementForTest("Premium");
        int wednesday = day(2025, 2, 12);
        // Class index 1 sorts first and only two classes are visible, so calendar row 0 is index
        // 1. Both note strings hold one entry per class after a blank slot: zero and one for
        // indexes 0 and 1, and one later for index 1.
        Screens.prefs().edit()
                .putString("classSortInt", " ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("d" + wednesday, " ,zero,one,,,,,,,,,,,,,,,,,,, ")
                .putString("hw" + (wednesday - 400), " ,,one later,,,,,,,,,,,,,,,,,,, ")
                .commit();
        ClassCalendar calendar = Screens.startCalendar(2025, 2, 12);
        assertEquals("Class 2", calendar.classNames[0].getText().toString());
        calendar.noteTextViews[0][3].performClick();
        DataEntry entry = Screens.follow(calendar, DataEntry.class);
        List<View> menus = new ArrayList<>();
        // The menu icon is found by the drawable resource it was created from.
        collect(entry.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_menu, menus);
        menus.get(0).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ClassInfo info = Screens.follow(entry, ClassInfo.class);
        // Row 0 was class index 1, and that index, not sort position 0, reaches ClassInfo.
        assertEquals(1, info.classIndex);
        assertEquals("Class 2", info.classNameInput.getText().toString());

        Screens.tapToolbarItem(info, R.id.menuOption_clearall, info.getString(R.string.common_option_clearall));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("All notes of this class were removed.", message());
        // Only index 1's entries are blanked in both strings, while index 0's note survives.
        assertEquals(" ,zero,,,,,,,,,,,,,,,,,,,, ", Screens.prefs().getString("d" + wednesday, ""));
        assertEquals(" ,,,,,,,,,,,,,,,,,,,,, ", Screens.prefs().getString("hw" + (wednesday - 400), ""));
        ClassCalendar restarted = Screens.startCalendar(2025, 2, 12);
        // After the restart, row 0 (index 1) is empty and row 1 (index 0) still shows its note.
        assertEquals("", restarted.noteTextViews[0][3].getText().toString().trim());
        assertEquals("zero", restarted.noteTextViews[1][3].getText().toString().trim());
    }


    /**
     * Used when no link is stored: tapping the label then opens an input dialog rather than the
     * popup used by linkMenu.
     */
    private static void enterLink(ClassInfo info, String link) {
        info.zoomLinkText.performClick();
        dialogInput().setText(link);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Once a link exists the label opens a popup. Items are looked up by id, which here equals the
     * position, and idling lets the chosen action finish.
     */
    private static void linkMenu(ClassInfo info, int item) {
        info.zoomLinkText.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Screens.idle();
    }

    /**
     * Takes the first EditText, in depth-first order, from the latest dialog.
     */
    private static EditText dialogInput() {
        List<View> inputs = new ArrayList<>();
        collect(latestDialog().getWindow().getDecorView(), v -> v instanceof EditText, inputs);
        return (EditText) inputs.get(0);
    }

    /**
     * Reads the standard message view of the latest dialog, which carries the first-class,
     * last-class and clear-all notices.
     */
    private static String message() {
        TextView text = latestDialog().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Idling first makes a dialog shown by posted work the one returned.
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private interface Match {
        boolean test(View v);
    }

    /**
     * A pre-order depth-first walk: each parent is tested before its children, and children go in
     * index order, which fixes the indexes tests use into the result.
     */
    private static void collect(View view, Match match, List<View> found) {
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }
}
