/*
 * Links a Classroom account through the settings screen, shows it, and unlinks it, with the cloud
 * backed by a stub that reads course files from a temporary folder. setUp points the stub at a
 * fresh folder and makes AsyncTasks run inline. As a result, the course fetch started by the
 * chooser's answer has finished before the assertions run. The test then reopens the screen to
 * check that the link survives, and unlinks with a long press.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsGoogleClassroomTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The stub cloud reads its data below this path, so the only courses it sees are the ones
        // a test writes.
        System.setProperty("stubs.cloud.dir", tmp.newFolder("cloud").getPath());
        // AsyncTasks run on the calling thread, so their results are applied before the next line
        // of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The property is cleared so that later tests do not read a deleted folder.
        System.clearProperty("stubs.cloud.dir");
    }

    @Test
    public void linksAnAccountListsItsCoursesAndUnlinks() throws Exception {
        String account = "teacher@school.example";
        File courses = new File(System.getProperty("stubs.cloud.dir"), "classroom/courses");
        courses.mkdirs();
        // One course in properties form, active, with the account as teacher, gives the linked
        // account a course to list.
        Files.write(new File(courses, "1001.properties").toPath(),
                ("name=Biology 7\ncourseState=ACTIVE\nteachers=" + account + "\n").getBytes());

        ClassCalendar calendar = Screens.startCalendar(2025, Calendar.MARCH, 10);
        // The import/export menu item opens the main settings, and SettingsBackupTest.tap selects
        // the Classroom entry by its label.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.import_export));
        SettingsMain main = Screens.follow(calendar, SettingsMain.class);
        SettingsBackupTest.tap(main, main.getString(R.string.settings_main_classroom));
        SettingsGoogleClassroom screen = Screens.follow(main, SettingsGoogleClassroom.class);
        assertEquals(screen.getString(R.string.account_none), screen.accountText.getText().toString());

        // A tap opens the account chooser; its answer links the account and lists its courses.
        View accountRow = (View) screen.accountText.getParent();
        accountRow.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser's result is delivered as if the user had picked the account.
        // KEY_ACCOUNT_NAME carries the name that the screen stores in classRoomAccountName.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        Screens.idle();
        // The linked name is shown with a leading space.
        assertEquals(" " + account, screen.accountText.getText().toString());
        assertEquals(account, Screens.prefs().getString("classRoomAccountName", null));
        // No toast was raised and the progress dialog is closed, so the course fetch ended without
        // an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opened again, the linked account is shown; a tap only explains how to unlink, and the
        // granted accounts permission finds the linked name without asking again.
        screen = Robolectric.buildActivity(SettingsGoogleClassroom.class, screen.getIntent()).setup().get();
        assertEquals(" " + account, screen.accountText.getText().toString());
        accountRow = (View) screen.accountText.getParent();
        accountRow.performClick();
        assertEquals(screen.getString(R.string.account_remove_prompt), ShadowToast.getTextOfLatestToast());
        // Granting request 1003 lets the screen read the linked name from the accounts, and no new
        // chooser is started.
        screen.onRequestPermissionsResult(1003, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A long press unlinks; the next tap asks for an account again.
        assertTrue(accountRow.performLongClick());
        assertEquals(screen.getString(R.string.account_none), screen.accountText.getText().toString());
        assertFalse(Screens.prefs().contains("classRoomAccountName"));
        accountRow.performClick();
        // After unlinking, a tap starts the same chooser component as the first time.
        assertEquals(chooser.getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
