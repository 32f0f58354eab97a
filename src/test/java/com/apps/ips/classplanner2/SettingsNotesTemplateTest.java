/*
 * Tests that note templates edited in SettingsNotesTemplate are stored in preferences and offered
 * in the popup menu beside DataEntry's lesson notes. Premium users get several slots; free users
 * get one slot and a hint. Each test starts at the calendar, reaches the editor through
 * SettingsMainTest.openSettings and reaches DataEntry by clicking the first class's Monday cell.
 * tearDown revokes the premium that the first test grants.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.SettingsMainTest.choose;
import static com.apps.ips.classplanner2.SettingsMainTest.latestDialog;
import static com.apps.ips.classplanner2.SettingsMainTest.openSettings;
import static com.apps.ips.classplanner2.SettingsMainTest.press;
import static com.apps.ips.classplanner2.SettingsMainTest.root;
import static com.apps.ips.classplanner2.SettingsMainTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotesTemplateTest {

    @After
    public void tearDown() {
        SettingsMainTest.revokePremium();
    }

    @Test
    public void templatesAreSavedAndOfferedInDataEntry() {
        // Granting before the calendar starts means the screens see premium when they are created,
        // which shows the slot buttons and hides the hint.
        Purchases.grantEntitlementForTest("Premium");
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsNotesTemplate templates = openSettings(calendar, R.string.settings_main_templates, SettingsNotesTemplate.class);
        assertTrue(templates.templateButtons.isShown());
        assertFalse(templates.hintText.isShown());
        assertEquals("Lesson plan", templates.titleEdit.getText().toString());

        templates.titleEdit.setText("Lab");
        write(templates, "Goal, aims\nSteps");
        assertEquals("Goal, aims\nSteps", templates.templatePreview.getText().toString());
        // Switching slots saves the one being left: slot 0 gets Lab, with the comma stored as "*!"
        // and the line break as "#!".
        templates.templateButtons.check(3);
        assertEquals("Lab", Screens.prefs().getString("lTemplateTitle0", null));
        assertEquals("Goal*! aims#!Steps", Screens.prefs().getString("lTemplateData0", null));
        templates.titleEdit.setText("Quiz");
        write(templates, "Questions");
        // Home saves the slot that button 3 selected, which the keys show is slot 2.
        templates.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Quiz", Screens.prefs().getString("lTemplateTitle2", null));
        assertEquals("Questions", Screens.prefs().getString("lTemplateData2", null));

        DataEntry entry = dataEntry(calendar);
        // Only filled slots are listed, followed by Edit templates; choosing item 0 inserts the
        // first template with its escapes turned back into a comma and a line break.
        assertEquals(Arrays.asList("Insert Lab", "Insert Quiz", "Edit templates"), templateMenu(entry));
        choose(0);
        assertEquals("Goal, aims\nSteps", entry.dataEdit.getText().toString());

        // The menu's last entry opens the templates again; back saves the slot.
        templateMenu(entry);
        choose(2);
        SettingsNotesTemplate again = Screens.follow(entry, SettingsNotesTemplate.class);
        again.titleEdit.setText("Lab 2");
        // Back saves just as home does, so the renamed slot 0 is written without switching slots.
        again.onBackPressed();
        assertEquals("Lab 2", Screens.prefs().getString("lTemplateTitle0", null));
    }

    @Test
    public void freeUsersHaveOneTemplate() {
        // Two slots are stored, but without premium only slot 0 is offered, and the slot buttons
        // stay hidden behind the hint.
        Screens.prefs().edit().putString("lTemplateTitle0", "Lab").putString("lTemplateData0", "Goal")
                .putString("lTemplateTitle1", "Quiz").putString("lTemplateData1", "Questions").commit();
        ClassCalendar calendar = Screens.startCalendar(2024, Calendar.MARCH, 4);
        SettingsNotesTemplate templates = openSettings(calendar, R.string.settings_main_templates, SettingsNotesTemplate.class);
        assertFalse(templates.templateButtons.isShown());
        assertTrue(templates.hintText.isShown());
        assertEquals(Arrays.asList("Insert Lab", "Edit templates"), templateMenu(dataEntry(calendar)));
    }

    /** Opens the template editor dialog from the preview and saves the text. */
    private static void write(SettingsNotesTemplate templates, String text) {
        // The preview opens a dialog with one EditText, and its positive button copies the text
        // into the template.
        templates.templatePreview.performClick();
        Dialog editor = latestDialog();
        views(root(editor), EditText.class).get(0).setText(text);
        press(editor, DialogInterface.BUTTON_POSITIVE);
    }

    /** DataEntry for class 0 on Monday, from the calendar's cell. */
    private static DataEntry dataEntry(ClassCalendar calendar) {
        calendar.noteTextViews[0][1].performClick();
        return Screens.follow(calendar, DataEntry.class);
    }

    /** Opens the menu beside the lesson notes and returns its item titles. */
    private static List<String> templateMenu(DataEntry entry) {
        ((ViewGroup) entry.findViewById(R.id.data_input_layout).getParent()).getChildAt(1).performClick();
        // The menu button is found as the second child of the lesson notes box's parent, so a
        // layout change there breaks this helper; idling lets the popup show first.
        Screens.idle();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }
}
