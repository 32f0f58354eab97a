/*
 * Robolectric tests of the backup settings screen: local, Dropbox and Drive backups, restores,
 * syncs and sign-outs, plus the reminder that leads there. setUp writes a fixed set of preference
 * keys that the data map also keeps, so assertData can check that a restore brought every value
 * back after wipe replaced them. The cloud services are stubbed under a temporary folder named by
 * stubs.cloud.dir. Dialog steps go through dialog(), pick(), type() and button(), which idle the
 * main looper because dialogs appear only once it runs.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dropbox.core.android.AuthActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import app.planner.SchedulePlanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Keys keep their insertion order, so assertData checks them in the order they were written.
     */
    private final Map<String, String> data = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("stubs.cloud.dir", tmp.newFolder("cloud").getPath());
        // AsyncTasks run their background part at once; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the static sign-in result, so a Dropbox sign-in left over from another test
        // cannot be taken up on resume.
        AuthActivity.result = null;
        data.put("classNames", row("Math", "Art*!Design"));
        data.put("classVisibility", "true,true" + ",false".repeat(18));
        data.put("dayStatus", "false,true,true,true,true,true,false,");
        data.put("classDays0", "false,true,true,true,true,true,false,true");
        data.put("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480");
        data.put("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,530");
        data.put("classDays1", "false,true,false,true,false,true,false,false");
        data.put("classStandards", " ,0" + ",-1".repeat(19) + ", ");
        // The day numbers fall in March 2025: standards on the 10th, a lesson on the 11th,
        // homework on the 12th and a holiday on the 14th. All of them lie in the week the calendar
        // opens on.
        data.put("s" + day(10), row("Fractions"));
        data.put("d" + day(11), row("", "Watercolour#!Clean up"));
        data.put("hw" + day(12), row("Page 12"));
        data.put("holidays", " ,Spring break," + day(14) + ", ");
        data.put("lTemplateTitle0", "Warm-up");
        data.put("lTemplateData0", "Objective#!Activity");
        data.put("sc0", "Reading|Key ideas|Craft|Range|Fluency");
        data.put("ssc0-0", "Cite evidence");
        data.put("ssc0-1", "Main idea");
        android.content.SharedPreferences.Editor editor = Screens.prefs().edit();
        data.forEach(editor::putString);
        editor.commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.cloud.dir");
    }

    @Test
    public void localBackupIsWrittenResavedSharedAndDeleted() throws Exception {
        SettingsBackup backup = openBackup();
        // Backups saved on the device are written under UserBackup in the app's external files
        // folder.
        File userBackup = new File(backup.getExternalFilesDir(null), "UserBackup");

        // Restore button → "New backup" → name → OK: written on the device only.
        tap(backup, R.string.restore);
        pick(backup.getString(R.string.new_backup));
        type("Term 1/2");
        button(DialogInterface.BUTTON_POSITIVE);
        // The slash in the typed name becomes a dash in the file name.
        File term = new File(userBackup, "Term 1-2.txt");
        assertTrue(term.isFile());
        assertEquals(backup.getString(R.string.need_choose_destination), message());
        // The file holds the stored day records exactly as they are kept in preferences.
        assertTrue(read(term).contains(data.get("d" + day(11))));

        // Re-saving the existing backup writes the current data into it.
        Screens.prefs().edit().putString("hw" + day(12), row("Page 13")).commit();
        // Picking an existing backup rewrites it with the current data, here the homework changed
        // to Page 13.
        tap(backup, R.string.restore);
        pick("Term 1-2.txt");
        assertTrue(read(term).contains(row("Page 13")));

        // Share: the neutral button sends the file through the FileProvider.
        tap(backup, R.string.restore);
        pick(backup.getString(R.string.new_backup));
        type("Shared");
        // The neutral button shares the backup, and the file is still written locally.
        button(DialogInterface.BUTTON_NEUTRAL);
        Intent send = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.apps.ips.classplanner2.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Shared.txt"));
        assertTrue(new File(userBackup, "Shared.txt").isFile());

        // Delete → saved backups → the file.
        tap(backup, R.string.delete);
        pick(backup.getString(R.string.disable_auto_backup));
        pick("Shared.txt");
        // Only the picked file is removed, and Term 1-2 stays.
        assertFalse(new File(userBackup, "Shared.txt").exists());
        assertTrue(term.exists());
    }

    @Test
    public void restoresFromTheDevicesUserAndAutoBackups() throws Exception {
        // Leaving the calendar writes the day's automatic backup.
        String auto = autoBackup();
        SettingsBackup backup = openBackup();
        assertTrue(new File(backup.getExternalFilesDir(null), "AutoBackup/" + auto).isFile());
        newBackup(backup, "Week 11", DialogInterface.BUTTON_POSITIVE);

        // After wipe, restoring the phone's user backup must bring back every key in data.
        wipe();
        tap(backup, R.string.destination);
        pick(backup.getString(R.string.phone));
        pick(backup.getString(R.string.restore_backup));
        pick("Week 11.txt");
        assertEquals(backup.getString(R.string.restore_message), message());
        assertData();

        wipe();
        tap(backup, R.string.destination);
        pick(backup.getString(R.string.phone));
        pick(backup.getString(R.string.set_up_auto_backup));
        pick(auto);
        assertData();

        // The texts are joined with "|", so the first check also shows that Math, its 8:00 time
        // and Art,Design are consecutive texts on the restored calendar.
        String shown = String.join("|", Screens.texts(Screens.startCalendar(2025, Calendar.MARCH, 10)));
        for (String text : new String[] {"|Math|8:00 - 8:50 AM|Art,Design|", "Fractions", "Watercolour\nClean up", "Page 12", "Spring break"}) {
            assertTrue(shown, shown.contains(text));
        }
    }

    @Test
    public void dropboxSignInBackupRestoreSyncAndSignOut() throws Exception {
        SettingsBackup backup = openBackup();
        File files = backup.getExternalFilesDir(null);
        File dropbox = new File(System.getProperty("stubs.cloud.dir"), "dropbox");
        backup.dropboxSwitch.performClick();
        // The stand-in signs in at once; the screen takes the credential when it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(backup);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(backup);
        Screens.idle();
        assertTrue(Screens.prefs().contains("dropboxCredential"));
        // Signing in also logs Purchases in under the Dropbox account id.
        assertEquals("dbid:local-teacher", Purchases.getSharedInstance().getAppUserID());
        // the sign-in's return shows the signed-in account under the switch
        assertEquals("teacher@example.com", backup.dropboxStatus.getText().toString());

        // Send to cloud: the sync file and the logo go to /Sync, the local upload file is removed.
        byte[] logo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(new File(files, "Logo.png").toPath(), logo);
        tap(backup, R.string.backup_data);
        assertEquals(backup.getString(R.string.backup_to_dropbox), title());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.data_sent_to_drive), message());
        assertTrue(read(new File(dropbox, "Sync/SyncToDropbox.txt")).contains(data.get("s" + day(10))));
        assertTrue(Arrays.equals(logo, Files.readAllBytes(new File(dropbox, "Sync/Logo.png").toPath())));
        assertFalse(new File(files, "CloudBackup/BackupDataForCloudSync.txt").exists());

        // With Dropbox on, a new backup is sent there as well.
        newBackup(backup, "Week 11", DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.backup_sent), message());
        assertTrue(new File(dropbox, "UserBackup/Week 11.txt").isFile());
        // Leaving the calendar also uploads the automatic backup to Dropbox.
        String auto = autoBackup();
        assertTrue(new File(dropbox, "AutoBackup/" + auto).isFile());

        wipe();
        restoreFromCloud(backup, R.string.dropbox, R.string.restore_backup, "Week 11.txt");
        assertData();
        wipe();
        restoreFromCloud(backup, R.string.dropbox, R.string.set_up_auto_backup, auto);
        assertData();

        wipe();
        // The local logo is removed first so the sync must download it again.
        new File(files, "Logo.png").delete();
        tap(backup, R.string.sync);
        assertEquals(backup.getString(R.string.sync_with_dropbox), title());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.data_from_dropbox), message());
        assertData();
        assertTrue(Arrays.equals(logo, Files.readAllBytes(new File(files, "Logo.png").toPath())));

        // Sign out; the next resume leaves Dropbox off and starts no new sign-in.
        backup.dropboxSwitch.performClick();
        Screens.idle();
        assertFalse(Screens.prefs().contains("dropboxCredential"));
        assertEquals("", backup.dropboxStatus.getText().toString());
        assertTrue(Purchases.getSharedInstance().getAppUserID().startsWith("$RCAnonymousID:"));
        // A resume after sign-out must not start a new sign-in, so the switch stays off and the
        // static result stays null.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(backup);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(backup);
        Screens.idle();
        assertFalse(backup.dropboxSwitch.isChecked());
        assertNull(AuthActivity.result);
        tap(backup, R.string.backup_data);
        // With no storage left, the backup refuses and asks for storage first.
        assertEquals(backup.getString(R.string.select_storage_first), message());
    }

    @Test
    public void driveAccountBackupRestoreAndSync() throws Exception {
        SettingsBackup backup = openBackup();
        File files = backup.getExternalFilesDir(null);
        String account = "teacher@school.example";
        File drive = new File(System.getProperty("stubs.cloud.dir"), "drive/" + account);
        backup.driveSwitch.performClick();
        // The switch starts an account chooser for a result. Answering it with an account name
        // signs in, and idling lets the screen handle the reply.
        Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        Screens.idle();
        assertEquals(account, Screens.prefs().getString("driveAccountName", null));
        assertEquals(account, backup.driveAccountText.getText().toString());
        // Signing in creates a ClassPlanner folder in the stub Drive.
        assertEquals(Arrays.asList("ClassPlanner"), driveNames(drive));

        byte[] logo = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        Files.write(new File(files, "Logo.png").toPath(), logo);
        tap(backup, R.string.backup_data);
        assertEquals(backup.getString(R.string.backup_to_google_drive), title());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.data_sent_to_drive), message());
        // Stub Drive items are named by properties files, so the check compares names rather than
        // paths.
        assertTrue(driveNames(drive).containsAll(Arrays.asList("Sync", "SyncToDrive.txt", "Logo.png")));
        assertFalse(new File(files, "CloudBackup/BackupDataForCloudSync.txt").exists());

        newBackup(backup, "Week 11", DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.backup_sent), message());
        String auto = autoBackup();
        assertTrue(driveNames(drive).containsAll(Arrays.asList("UserBackup", "Week 11.txt", "AutoBackup", auto)));

        wipe();
        restoreFromCloud(backup, R.string.google_drive, R.string.restore_backup, "Week 11.txt");
        assertData();
        wipe();
        restoreFromCloud(backup, R.string.google_drive, R.string.set_up_auto_backup, auto);
        assertData();

        wipe();
        new File(files, "Logo.png").delete();
        tap(backup, R.string.sync);
        assertEquals(backup.getString(R.string.sync_with_google_drive), title());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(backup.getString(R.string.data_from_google_drive), message());
        assertData();
        assertTrue(Arrays.equals(logo, Files.readAllBytes(new File(files, "Logo.png").toPath())));

        backup.driveSwitch.performClick();
        // Turning the switch off forgets the account and clears its label.
        assertFalse(Screens.prefs().contains("driveAccountName"));
        assertEquals("", backup.driveAccountText.getText().toString());
    }

    @Test
    public void reminderOpensBackupWhichAsksForStorage() {
        // The last cloud check is set twelve days in the past, and with it the calendar opens a
        // dialog whose positive button leads to the backup screen.
        Screens.prefs().edit().putLong("lastCloudCheck", System.currentTimeMillis() - 12 * 86400000L).commit();
        ClassCalendar calendar = Screens.startCalendar(2025, Calendar.MARCH, 10);
        button(DialogInterface.BUTTON_POSITIVE);
        SettingsBackup backup = Screens.follow(calendar, SettingsBackup.class);

        tap(backup, R.string.backup_data);
        assertEquals(backup.getString(R.string.select_storage_first), message());
        tap(backup, R.string.sync);
        assertEquals(backup.getString(R.string.select_storage_first), message());
        tap(backup, R.string.destination);
        // With no cloud account, the destination list offers a single entry.
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        pick(backup.getString(R.string.phone));
        pick(backup.getString(R.string.restore_backup));
        // No backup exists yet, so restoring here and deleting below both ask for a backup first.
        assertEquals(backup.getString(R.string.need_get_a_backup), message());
        tap(backup, R.string.delete);
        pick(backup.getString(R.string.delete_backup));
        assertEquals(backup.getString(R.string.need_get_a_backup), message());
    }

    // ---- helpers

    /** Starts the calendar and leaves it, which writes the day's automatic backup; gives its name. */
    private static String autoBackup() {
        // Pausing the calendar writes its automatic backup, idling lets posted work finish, and
        // the field then holds the file's name.
        ClassCalendar calendar = Screens.startCalendar(2025, Calendar.MARCH, 10);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(calendar);
        Screens.idle();
        return calendar.autoBackupFileName;
    }

    /**
     * The restore path for both clouds: destination, then the store, then the backup kind, then
     * the file.
     */
    private static void restoreFromCloud(SettingsBackup backup, int store, int kind, String name) {
        tap(backup, R.string.destination);
        pick(backup.getString(store));
        pick(backup.getString(kind));
        pick(name);
    }

    /** The names of the items in an account's Drive stand-in folder. */
    private static List<String> driveNames(File drive) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        // Each stub item is a properties file whose name property is the item's name; files of any
        // other type are skipped.
        for (File item : drive.listFiles((dir, n) -> n.endsWith(".properties"))) {
            java.util.Properties p = new java.util.Properties();
            try (java.io.Reader r = Files.newBufferedReader(item.toPath())) {
                p.load(r);
            }
            names.add(p.getProperty("name"));
        }
        return names;
    }

    private void assertData() {
        // The key is the assertion message, so a failure names the record that differs.
        data.forEach((key, value) -> assertEquals(key, value, Screens.prefs().getString(key, null)));
    }

    /** Other data in place of the test's: one class, no notes, no holidays. */
    private void wipe() {
        android.content.SharedPreferences.Editor editor = Screens.prefs().edit();
        data.keySet().forEach(editor::remove);
        // classNames is overwritten rather than only removed, so the stored data differ from data
        // even for that key until a restore runs.
        editor.putString("classNames", row("Other")).commit();
    }

    private static void newBackup(SettingsBackup backup, String name, int button) {
        tap(backup, R.string.restore);
        pick(backup.getString(R.string.new_backup));
        type(name);
        button(button);
    }

    private SettingsBackup openBackup() {
        return openBackup(Screens.startCalendar(2025, Calendar.MARCH, 10));
    }

    private SettingsBackup openBackup(ClassCalendar calendar) {
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.import_export));
        SettingsMain main = Screens.follow(calendar, SettingsMain.class);
        tap(main, R.string.settings_main_backup);
        return Screens.follow(main, SettingsBackup.class);
    }

    /** Taps a text with this label: the top buttons show it in capitals. */
    private static void tap(Activity activity, int label) {
        String text = activity.getString(label);
        // Only these three labels sit on the top buttons, which show their text in capitals; all
        // other labels match as written.
        boolean top = label == R.string.restore || label == R.string.destination || label == R.string.delete;
        tap(activity, top ? text.toUpperCase(Locale.getDefault()) : text);
    }

    private static int day(int march2025) {
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MARCH, march2025);
        // Same day numbering as Screens.day, with the month fixed to March 2025.
        return new SchedulePlanner().absoluteDayOfYear(c);
    }

    /** A per-class row " ,v0,…,v19, " with the given first values. */
    private static String row(String... values) {
        // Fewer than twenty values are padded with empty strings, and more than twenty make
        // arraycopy throw. For example, row("Math", "Art*!Design") gives " ,Math,Art*!Design,"
        // followed by eighteen empty fields and ", ".
        String[] all = new String[20];
        Arrays.fill(all, "");
        System.arraycopy(values, 0, all, 0, values.length);
        return " ," + String.join(",", all) + ", ";
    }

    private static String read(File f) throws Exception {
        // Decodes the bytes with the platform default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog opened by the last action is the latest one.
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row with this text in the latest list dialog. */
    private static void pick(String item) {
        ListView list = dialog().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the adapter item's toString, so a row's text must equal its
            // item's string form.
            if (item.equals(adapter.getItem(i).toString())) {
                // The click carries no row view, only the position.
                list.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        // Fails with the text of the row that was not found.
        throw new AssertionError(item + " not listed");
    }

    /**
     * Types into the first EditText found in the latest dialog.
     */
    private static void type(String text) {
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
    }

    private static void button(int which) {
        // Idles after the click so the next dialog or started activity is in place before the
        // following step.
        dialog().getButton(which).performClick();
        Screens.idle();
    }

    private static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view under this one that matches, or null. */
    static View find(View view, Predicate<View> match) {
        // Pre-order depth-first search, so a matching parent wins over its children.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text on the activity's screen. */
    static void tap(Activity activity, String text) {
        // Searches only the content view and needs an exact text match. performClick returns false
        // when the view has no click listener, which also fails the assertion.
        View view = find(activity.findViewById(android.R.id.content),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        assertTrue(text, view != null && view.performClick());
        Screens.idle();
    }
}
