/*
 * Builds the backup settings screen, which exports, restores, deletes and syncs planner data as
 * files under getExternalFilesDir, with optional copies in Dropbox or Google Drive. onCreate
 * builds the whole view in code. onStart and onResume then restore the Drive account and the
 * Dropbox credential from the "UserDB" preferences, and two switches sign each cloud store in or
 * out. Button taps lead through chains of AlertDialogs to AsyncTask subclasses that do the network
 * work in doInBackground and then call BackupManager or update the UI in onPostExecute. The
 * dialogs and tasks share activity fields: selectedFileName, selectedIndex, selectedFileId and
 * backupMode must be set before the task that reads them is executed, and the list tasks fill the
 * name and id arrays that the list dialogs then show. Drive files sit under a ClassPlanner folder
 * with UserBackup, AutoBackup and Sync subfolders, and Dropbox uses the matching /UserBackup,
 * /AutoBackup and /Sync paths.
 */
package com.apps.ips.classplanner2;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import app.planner.BackupManager;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsBackup extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult and EasyPermissions. onActivityResult acts only on
     * REQUEST_ACCOUNT_PICKER. REQUEST_AUTHORIZATION is used when a Drive call throws
     * UserRecoverableAuthIOException, and its result goes no further than super.onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * Process-wide singleton; DropboxLogout sets its trial flag from the Premium entitlement.
     */
    public GlobalVar globalVars = GlobalVar.getInstance();
    /**
     * Backed by the "UserDB" preferences file. The keys used here are driveAccountName,
     * dropboxCredential and classVisibility.
     */
    public SharedPreferences prefs;
    /**
     * A single editor is kept for the activity's lifetime. Every write in this class is followed
     * by commit(), which saves synchronously, and that includes writes made from background tasks.
     */
    public SharedPreferences.Editor prefsEditor;
    public int prefsMode = Context.MODE_PRIVATE;

    public TextView backupButton, syncButton;
    public TextView driveAccountText;

    public Switch driveSwitch;

    public SwitchCompat dropboxSwitch;
    public TextView dropboxStatus;
    /**
     * A non-null value means Dropbox is signed in. The destination, save, cloud backup and sync
     * paths test this string rather than dropboxClient. It is set in onResume and
     * finishDropboxLogin and cleared in DropboxLogout.
     */
    public String dropboxCredentialJson;
    public DbxCredential dropboxCredential;
    /**
     * Built from dropboxCredential with the request config "ClassPlanner2". It is rebuilt after a
     * sign-in, after a token refresh and on each onResume that finds a stored credential.
     */
    public DbxClientV2 dropboxClient;

    /**
     * A non-null selected account marks Google Drive as a destination throughout the dialogs.
     * driveService is built only after an account name has been set on this credential.
     */
    public GoogleAccountCredential credential;
    public String deviceType;
    /**
     * Comes from GlobalVar.getStore(). The value "Google" shows the Drive row, and it also enables
     * the Purchases login in DropboxAccountIdSync and the Purchases logout in DropboxLogout.
     */
    public String storeType;

    /**
     * App key handed to Auth.startOAuth2PKCE when the Dropbox switch is turned on.
     */
    public static String dropboxAppKey = "YOUR_DROPBOX_APP_KEY";

    /**
     * Capacity of the four name and id arrays below. The list tasks write entry i at index i, so a
     * listing must have at most 1000 entries to fit.
     */
    public int maxEntries = 1000;
    /**
     * Number of valid slots in dropboxFileNames and dropboxFilePaths. It is set by the Dropbox
     * list tasks and read by showDropboxBackupList. Slots past this count may still hold names
     * from an earlier listing.
     */
    public int dropboxEntryCount;
    /**
     * Number of valid slots in driveFileNames and driveFileIds, filled by DriveBackupList and read
     * by showDriveBackupList.
     */
    public int driveBackupCount;
    public String[] dropboxFileNames = new String[maxEntries];
    public String[] dropboxFilePaths = new String[maxEntries];
    public String[] driveFileNames = new String[maxEntries];
    public String[] driveFileIds = new String[maxEntries];

    /**
     * Set by showDriveBackupList just before DriveBackupDownload runs; that task reads
     * selectedFileId in doInBackground.
     */
    public String selectedName, selectedFileId;
    /**
     * Row picked in showDropboxBackupList. It is also the index into dropboxFilePaths that
     * DropboxBackupDownload reads.
     */
    public int selectedIndex;
    /**
     * Name of a file in the local UserBackup folder. It must be set before DropboxBackupUpload or
     * DriveBackupUpload executes, because both read it in doInBackground and again in
     * onPostExecute.
     */
    public String selectedFileName;

    public float density;
    /**
     * Five density-independent pixels converted to pixels in onCreate. It is the base unit for all
     * padding on this screen.
     */
    public int padding;
    /**
     * Either "userBackup" or "autoBackup", set by showBackupActionDialog before DriveBackupList
     * runs. Any other value makes that task list UserBackup.
     */
    public String backupMode = "";

    //android screen resolution
    public int screenHeight;
    /**
     * Screen size in pixels and in dp, measured in onCreate.
     */
    public int screenWidth;
    public int screenHeightDp;
    public int screenWidthDp;

    /**
     * Drive's file scope lets list queries see only files this app created or opened, so the
     * folder searches below find the app's own ClassPlanner folders.
     */
    public static final String[] DRIVE_SCOPES = { DriveScopes.DRIVE_FILE };
    public Drive driveService;
    /**
     * Transport and JSON factory shared by every Drive.Builder call in this class.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * When true, a finished backup upload opens a share sheet instead of showing the sent message.
     * The Share button sets it, and showSaveBackupDialog clears it.
     */
    public boolean shareAfterSave = false;

    /**
     * Uses the Drive account saved under driveAccountName if there is one: the name is set on the
     * credential, a Drive client is built for it, and the name is sent to Purchases as the $email
     * attribute. With no saved name it opens the account picker, and onActivityResult finishes the
     * same setup. EasyPermissions runs this method again once the GET_ACCOUNTS request is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        String accountName = prefs.getString("driveAccountName", null);
        if (accountName != null) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("$email", accountName);
            Purchases.getSharedInstance().setAttributes(attributes);

            credential.setSelectedAccountName(accountName);
            driveService = new com.google.api.services.drive.Drive.Builder(
            httpTransport, jsonFactory, credential)
            .setApplicationName(getString(R.string.app_name))
            .build();
        }
        else {
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
    }

    /**
     * Left empty because the granted case is handled by rerunning chooseAccount. A denial leaves
     * the switch and the credential as they are.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {

    }

    /**
    * Handles the result of the Google account picker.
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // The picker result must be RESULT_OK and carry extras. A cancelled picker skips
                // the whole block and leaves driveSwitch checked with no account set.
                if (resultCode == RESULT_OK && data != null && data.getExtras()!= null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The name is saved first so that onStart and chooseAccount can reuse the
                        // account on later launches without showing the picker again.
                        prefsEditor.putString("driveAccountName", accountName);
                        prefsEditor.commit();
                        credential.setSelectedAccountName(accountName);

                        // Rebuilt here as well as in chooseAccount and onStart, because every path
                        // that sets an account name must replace driveService. That field is null
                        // after the switch has been turned off.
                        driveService = new com.google.api.services.drive.Drive.Builder(
                        httpTransport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();

                        Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("$email", accountName);
                        Purchases.getSharedInstance().setAttributes(attributes);

                        // Shows the account on screen; the DriveFolderSetup task started next
                        // creates ClassPlanner at the Drive root if it is missing.
                        driveAccountText.setText(credential.getSelectedAccountName());

                        // check folder exists, create if not
                        new DriveFolderSetup().execute("hi",null,null);
                    } else {
                        // A result that has extras but no account name turns the switch off. That
                        // fires the switch listener, which clears the credential's account and the
                        // saved name.
                        driveAccountText.setText("");
                        driveSwitch.setChecked(false);
                    }
                }
                break;
        }
    }

    /**
     * Offers the two local backup folders for deletion. The first item passes UserBackup to
     * showDeleteBackupDialog and the second passes AutoBackup.
     */
    public void showBackupTypeDialog() {
        final String[] items = { getString(R.string.disable_auto_backup), getString(R.string.delete_backup) };
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.choose_backup_type_delete));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showDeleteBackupDialog("UserBackup");
                }
                if (which == 1) {
                    showDeleteBackupDialog("AutoBackup");
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Second step after showDestinationDialog. The store argument is "Device" or "Dropbox", and
     * any other value is treated as Drive. The first item lists user backups and the second lists
     * auto backups, taken from the local folders, the Dropbox paths or the Drive subfolders.
     */
    public void showBackupActionDialog(String store) {
        final String[] items = { getString(R.string.restore_backup), getString(R.string.set_up_auto_backup) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.backup_action));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by their localized text rather than by index, so the two
                // resource strings must differ from each other.
                if (items[which].equals(getString(R.string.restore_backup))) {
                    if (store.equals("Device")) {
                        showRestoreBackupDialog("UserBackup");
                    } else if (store.equals("Dropbox")) {
                        new DropboxUserBackupList().execute("hi",null,null);
                    } else {
                        // backupMode must be set before DriveBackupList runs, because its
                        // doInBackground reads the field to pick the Drive subfolder.
                        backupMode = "userBackup";
                        new DriveBackupList().execute("hi",null,null);
                    }
                }
                if (items[which].equals(getString(R.string.set_up_auto_backup))) {
                    if (store.equals("Device")) {
                        showRestoreBackupDialog("AutoBackup");
                    } else if (store.equals("Dropbox")) {
                        new DropboxAutoBackupList().execute("hi",null,null);
                    } else {
                        backupMode = "autoBackup";
                        new DriveBackupList().execute("hi",null,null);
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the list from the stores that are signed in. Drive takes precedence when both are
     * set, so at most one cloud entry appears next to the phone entry.
     */
    public void showDestinationDialog() {
        final String[] items;
        if (credential.getSelectedAccount() != null) {
            items = new String[]{getString(R.string.phone), getString(R.string.google_drive)};
        } else if (dropboxCredentialJson != null) {
            items = new String[]{getString(R.string.phone), getString(R.string.dropbox)};
        } else {
            items = new String[]{getString(R.string.phone)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.choose_destination));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by text, so the phone, Dropbox and Drive labels must all
                // differ.
                if (items[which].equals(getString(R.string.phone))) {
                    showBackupActionDialog("Device");
                }
                if (items[which].equals(getString(R.string.dropbox))) {
                    showBackupActionDialog("Dropbox");
                }
                if (items[which].equals(getString(R.string.google_drive))) {
                    showBackupActionDialog("Drive");
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists a "new backup" entry followed by every file in the local UserBackup folder. Picking an
     * existing name writes a fresh export over that file and then uploads it to each signed-in
     * store. shareAfterSave is reset first so that a share requested earlier from the Share button
     * does not carry over to this save.
     */
    public void showSaveBackupDialog() {
        shareAfterSave = false;

        File storageDirectory = new File(getExternalFilesDir(null) + "/" + "UserBackup");
        // File.listFiles returns null when the folder does not exist, so this code expects the
        // UserBackup folder to be present.
        File[] backupFiles = storageDirectory.listFiles();
        // Slot 0 holds the new-backup entry, so file k sits at entries[k+1]. For example, three
        // files give an array of four items.
        String[] entries = new String[backupFiles.length + 1];
        entries[0] = getString(R.string.new_backup);
        for(int i = 0; i < backupFiles.length; i++) {
            entries[i+1] = backupFiles[i].getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.select_backup_name));

        builder.setItems(entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int i) {
                // Row 0 asks for a new name; any other row reuses entries[i] as the file name.
                if(i == 0) {
                    showNewBackupNameDialog();
                }
                else {
                    BackupManager backupManager = new BackupManager();
                    // The export is written before either upload starts, because the upload tasks
                    // read the file from this same path.
                    backupManager.backupToFile(SettingsBackup.this, getExternalFilesDir(null) + "/UserBackup/" + entries[i]);

                    boolean processingUpload = false;
                    // Both uploads may run. Each sets selectedFileName to the same name first, and
                    // the alert appears only when neither store is signed in.
                    if (dropboxCredentialJson != null) {
                        selectedFileName = entries[i];
                        new DropboxBackupUpload().execute("hi", null, null);
                        processingUpload = true;
                    }
                    if (credential.getSelectedAccount() != null) {
                        selectedFileName = entries[i];
                        new DriveBackupUpload().execute("hi", null, null);
                        processingUpload = true;
                    }
                    if(!processingUpload) {
                        showMessage(getString(R.string.alert), getString(R.string.need_choose_destination));
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The title names Dropbox when a Dropbox credential exists and Drive otherwise. On confirm, a
     * download task starts for each signed-in store, and each task restores whatever it fetched.
     */
    public void showSyncDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);

        if (dropboxCredentialJson != null) {
            builder.setTitle(getString(R.string.sync_with_dropbox));
            builder.setMessage(getString(R.string.sync_message));
        } else {
            builder.setTitle(getString(R.string.sync_with_google_drive));
            builder.setMessage(getString(R.string.sync_message));
        }

        builder.setPositiveButton("Sync", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both tests are separate ifs, so with both stores signed in two downloads run and
                // each one restores data.
                if (dropboxCredentialJson != null) {
                    new DropboxSyncDownload().execute("hi", null, null);
                }
                if (credential.getSelectedAccount() != null) {
                    new DriveSyncDownload().execute("hi", null, null);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        builder.show();

    }

    /**
     * On confirm, writes the current data to CloudBackup/BackupDataForCloudSync.txt and then
     * starts an upload task for each signed-in store. Those tasks read that file, and their
     * onPostExecute deletes it.
     */
    public void showCloudBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);

        if (dropboxCredentialJson != null) {
            builder.setTitle(getString(R.string.backup_to_dropbox));
            builder.setMessage(getString(R.string.backup_message_dropbox));
        } else {
            builder.setTitle(getString(R.string.backup_to_google_drive));
            builder.setMessage(getString(R.string.backup_message_drive));
        }

        builder.setPositiveButton(getString(R.string.backup), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BackupManager backupManager = new BackupManager();
                // The export has to exist before the tasks start, since their doInBackground opens
                // this path.
                backupManager.backupToFile(SettingsBackup.this, getExternalFilesDir(null)+"/CloudBackup/" + "BackupDataForCloudSync.txt");
                if (dropboxCredentialJson != null) {
                    new DropboxSyncUpload().execute("hi", null, null);
                }
                if (credential.getSelectedAccount() != null) {
                    new DriveSyncUpload().execute("hi", null, null);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        builder.show();
    }

    /**
     * Makes sure ClassPlanner/Sync exists in Drive, replaces SyncToDrive.txt there with the local
     * sync export, and replaces Logo.png there when a local logo exists. showCloudBackupDialog
     * must have written the export before this task is executed.
     */
    public class DriveSyncUpload extends AsyncTask<String, String, String> {

        /**
         * Created together with the task. The dialog cannot be cancelled and is dismissed in
         * onPostExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.sending_data_to_drive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                String classPlannerParentFolder = "ClassPlanner";
                String classPlannerParentId = "";
                boolean classPlannerParentFound = false;
                // pageToken drives each do-while below. A null token fetches the first page, and a
                // loop ends when a response has no next token. That leaves pageToken null again,
                // so every later search in this method also starts at page one.
                String pageToken = null; // Iterate through result pages

                FileList result;
                do {
                    result = driveService.files().list()
                        .setQ("name='" + classPlannerParentFolder + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    // If several folders match, the id of the last one listed is kept.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        classPlannerParentId = file.getId();
                        classPlannerParentFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Creates the parent folder under the Drive root, using the alias "root", when no
                // page of the search returned a match.
                if (!classPlannerParentFound) {
                     // Make folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList("root"));
                    newFolder.setName(classPlannerParentFolder);
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    classPlannerParentId = createdFolder.getId();
                }

                // The Sync search is limited to children of the parent id found or created above.
                String syncFolder = "Sync";
                String syncFolderId = "";
                boolean syncFolderFound = false;

                do {
                    result = driveService.files().list()
                        .setQ("name='" + syncFolder + "' and '" + classPlannerParentId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!syncFolderFound) {
                     // Make folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList(classPlannerParentId));
                    newFolder.setName(syncFolder);
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    syncFolderId = createdFolder.getId();
                }

                // Looks for an existing SyncToDrive.txt in Sync. If several exist, only the last
                // id found is deleted below.
                boolean fileFound = false;
                String fileId = "";

                do {
                    result = driveService.files().list()
                        .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        fileFound = true;
                    }

                    pageToken = result.getNextPageToken();
                    } while (pageToken != null);

                    // Reads the export written by the BackupManager call in showCloudBackupDialog.
                    String storage = getExternalFilesDir(null) + "/CloudBackup/";
                    File buFile = new File(storage + "BackupDataForCloudSync.txt");
                    FileContent mediaContent = new FileContent("text/plain", buFile);

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setName("SyncToDrive.txt");
                    fileMetadata.setParents(Collections.singletonList(syncFolderId));

                    // Drive allows several files with the same name, so a replace is done by
                    // deleting the old file id and then creating a new file with the same name and
                    // parent.
                    if (fileFound) {
                        driveService.files().delete(fileId).execute();
                        driveService.files().create(fileMetadata, mediaContent).setFields("id").execute();
                    } else {
                        driveService.files().create(fileMetadata, mediaContent).setFields("id").execute();
                    }

                    // Upload logo
                    File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
                    Log.e("CP2", "Check before logo");
                    // The logo is optional; without a local Logo.png only the data file is sent.
                    if (logoFile.exists()) {
                        Log.e("CP2", "Logo exists");
                        boolean logoFound = false;
                        String logoId = "";

                        do {
                            result = driveService.files().list()
                                .setQ("name='Logo.png' and '" + syncFolderId + "' in parents")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageToken(pageToken)
                                .execute();

                            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                                logoId = file.getId();
                                logoFound = true;
                            }

                            pageToken = result.getNextPageToken();
                        } while (pageToken != null);

                        // The logo goes through the same search, delete and create steps as the
                        // data file, in the same Sync folder.
                        FileContent logoContent = new FileContent("image/png", logoFile);

                        com.google.api.services.drive.model.File logoMetadata = new com.google.api.services.drive.model.File();
                        logoMetadata.setName("Logo.png");
                        logoMetadata.setParents(Collections.singletonList(syncFolderId));

                        if (logoFound) {
                            Log.e("CP2", "Replace existing logo");
                            driveService.files().delete(logoId).execute();
                            driveService.files().create(logoMetadata, logoContent).setFields("id").execute();
                        } else {
                            Log.e("CP2", "Create new logo");
                            driveService.files().create(logoMetadata, logoContent).setFields("id").execute();
                        }
                    }

            } catch (IOException ei) {
                // Only the recoverable auth error is acted on: its intent asks the user to grant
                // Drive access. Any other IOException ends doInBackground with null.
                if (ei instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) ei).getIntent(), REQUEST_AUTHORIZATION);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread once doInBackground returns, whether the upload finished or an
            // IOException was caught, and then removes the temporary export.
            showMessage(getString(R.string.alert), getString(R.string.data_sent_to_drive));
            String storage = getExternalFilesDir(null) + "/";
            File buFile = new File(storage + "CloudBackup/BackupDataForCloudSync.txt");
            buFile.delete();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called from onResume when the Dropbox switch is on but no credential is stored, which is the
     * state after returning from the OAuth screen. Auth.getDbxCredential returns the outcome of
     * that flow; when it is null the switch is turned back off.
     */
    public void finishDropboxLogin() {
        DbxCredential credential = Auth.getDbxCredential();
        // Save to SharedPrefs
        if (credential != null) {
            // Stored with toString because onResume parses the same string back with
            // DbxCredential.Reader.readFully, so the two must keep one format.
            prefsEditor.putString("dropboxCredential", credential.toString());
            prefsEditor.commit();
            dropboxCredential = credential;
            dropboxCredentialJson = credential.toString();

            // Update client to use logged-in credential
            DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("ClassPlanner2");
            // The client is replaced here so that the account task below and later uploads use the
            // new sign-in.
            dropboxClient = new DbxClientV2(dbxRequestConfig, credential);
            // Fetches the account email for dropboxStatus and, for the "Google" store type, makes
            // the Purchases user id match the Dropbox account id.
            new DropboxAccountIdSync().execute("hi", null, null);
        } else {
            // setChecked(false) fires the switch listener, which does nothing here because
            // dropboxCredentialJson is still null.
            dropboxSwitch.setChecked(false);
        }
    }

    /**
     * Runs from onResume to show the signed-in Dropbox email. If the first account call fails, it
     * refreshes the stored credential, saves it, rebuilds the client and tries once more. Only the
     * retry also sends the email to Purchases.
     */
    public class DropboxAccountCheck extends AsyncTask<String, String, String> {

        public boolean accountLoaded;
        public String email = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Throws DbxException when the call fails, for example when the access token has
                // expired, which sends control to the refresh path.
                FullAccount account = dropboxClient.users().getCurrentAccount();
                email = account.getEmail();
                accountLoaded = true;
            } catch (DbxException e) {
                email = "";
                // Try refreshing token
                try {
                    DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("ClassPlanner2");
                    // Asks for a new access token using the credential's refresh token and updates
                    // dropboxCredential itself, which is why the credential is saved again right
                    // after.
                    dropboxCredential.refresh(dbxRequestConfig);
                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEditor.commit();
                    // Update client to use refreshed credential
                    dropboxClient = new DbxClientV2(dbxRequestConfig, dropboxCredential);
                    try {
                        // Second and last attempt; another failure leaves accountLoaded false.
                        FullAccount account = dropboxClient.users().getCurrentAccount();
                        email = account.getEmail();
                        Map<String, String> attributes = new HashMap<String,String>();
                        attributes.put("$email", email);
                        Purchases.getSharedInstance().setAttributes(attributes);
                        accountLoaded = true;
                    } catch (DbxException ex) {
                        accountLoaded = false;
                    }
                } catch (DbxException ex) {
                    ex.printStackTrace();
                    accountLoaded = false;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // When both attempts fail, dropboxStatus keeps whatever text it already had.
            if (accountLoaded) {
                dropboxStatus.setText(email);
            }
        }
    }

    /**
     * Runs after a fresh Dropbox sign-in. It shows the account email and, for the "Google" store
     * type, logs Purchases in as the Dropbox account id whenever that differs from the current app
     * user id.
     */
    public class DropboxAccountIdSync extends AsyncTask<String, String, String> {

        public String email = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                FullAccount account = dropboxClient.users().getCurrentAccount();
                email = account.getEmail();

                // The Purchases step applies only to the "Google" store type; other store types
                // only get the email.
                if (storeType.equals("Google")) {
                    String accountId = dropboxClient.users().getCurrentAccount().getAccountId();
                    // Logging in only when the ids differ avoids switching Purchases to the user
                    // it already has.
                    boolean sameId = Purchases.getSharedInstance().getAppUserID().equals(accountId);
                    if (!sameId) {
                        Purchases.getSharedInstance().logIn(accountId);
                    }
                }
            } catch (DbxException e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // On a Dropbox error email is still empty, so the status line is cleared.
            dropboxStatus.setText(email);
        }
    }

    /**
     * Clears the local Dropbox state and the stored credential before revoking the token, so the
     * app counts as signed out even if the revoke call throws. For the "Google" store type it then
     * logs out of Purchases and reloads customer info to set the trial state from the Premium
     * entitlement.
     */
    public class DropboxLogout extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Cleared first, so any dialog opened while this task runs already treats Dropbox
                // as signed out.
                dropboxCredentialJson = null;
                dropboxCredential = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();
                // If tokenRevoke throws, the catch below logs the error, and the lines after it,
                // including clearing dropboxClient and the Purchases logout, do not run.
                dropboxClient.auth().tokenRevoke();
                dropboxClient = null;
                // Clears the result held by AuthActivity, so a later Auth.getDbxCredential call
                // does not return the old sign-in.
                AuthActivity.result = null;
                // The Purchases user is reset because DropboxAccountIdSync logged it in as the
                // Dropbox account id.
                if (storeType.equals("Google")) {
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().restorePurchases(
                    new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onError(PurchasesError error) {
                        }

                        @Override
                        public void onReceived(CustomerInfo customerInfo) {
                            // A Premium entitlement that is present and active sets the trial flag
                            // and seeds classVisibility once. One that is present but inactive
                            // changes nothing, and an absent one clears the flag.
                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                Log.e("CC2", "premium not null");
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    globalVars.setTrialActive(true);
                                    if (!prefs.contains("classVisibility")) {
                                        // Default of twenty comma-separated flags, the first ten
                                        // true and the last ten false. It is written only when the
                                        // key is missing, so an existing setting is kept.
                                        prefsEditor.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                        prefsEditor.commit();
                                    }
                                }
                            } else {
                                globalVars.setTrialActive(false);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("CC2", e.toString());
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Unchecking fires the switch listener, which skips a second logout because
            // dropboxCredentialJson is now null.
            dropboxSwitch.setChecked(false);
            dropboxStatus.setText("");
        }
    }

    /**
     * Started after an account is picked. It finds the ClassPlanner folder in Drive or creates it
     * at the root. The id and error stay in the task's fields, and onPostExecute has no work to
     * do.
     */
    public class DriveFolderSetup extends AsyncTask<String, String, String> {

        public String folderId = "";
        public String error = "";
        public boolean folderFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Search for folder
                String folderName = "ClassPlanner";
                FileList result = null;
                String pageToken = null; // Iterate through result pages
                do {
                    result = driveService.files().list()
                        .setQ("name='" + folderName + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Reached only when none of the result pages contained a ClassPlanner folder.
                if (!folderFound) {
                     // Make folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList("root"));
                    newFolder.setName(folderName);
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    folderId = createdFolder.getId();
                }
            } catch (IOException ei) {
                // The error text is kept in the task's field; the auth case below also starts the
                // consent screen.
                error = ei.toString();
                if (ei instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) ei).getIntent(), REQUEST_AUTHORIZATION);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    /**
     * Lists /UserBackup in Dropbox into the shared name and path arrays, then shows them through
     * showDropboxBackupList.
     */
    public class DropboxUserBackupList extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_list_of_backups));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // Reset first so that a failed listing shows an empty list instead of the previous
            // one.
            dropboxEntryCount = 0;
            ListFolderResult files;
            try {
                files = dropboxClient.files().listFolder("/UserBackup");
                // Entry i's name and lowercased path share index i, so the row picked in the
                // dialog selects the path to download.
                dropboxEntryCount = files.getEntries().size();
                for (int i = 0; i < dropboxEntryCount; i++) {
                    dropboxFileNames[i] = files.getEntries().get(i).getName();
                    dropboxFilePaths[i] = files.getEntries().get(i).getPathLower();
                }
            } catch (DbxException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            showDropboxBackupList();
            progressDialog.dismiss();
        }
    }

    /**
     * Same steps as DropboxUserBackupList but for /AutoBackup. Both tasks fill the same arrays, so
     * the one that ran last decides what showDropboxBackupList shows.
     */
    public class DropboxAutoBackupList extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_list_of_backups));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // A DbxException leaves the count at zero, so the dialog opens with no rows.
            dropboxEntryCount = 0;
            ListFolderResult files;
            try {
                files = dropboxClient.files().listFolder("/AutoBackup");
                dropboxEntryCount = files.getEntries().size();
                for (int i = 0; i < dropboxEntryCount; i++) {
                    dropboxFileNames[i] = files.getEntries().get(i).getName();
                    dropboxFilePaths[i] = files.getEntries().get(i).getPathLower();
                }
            } catch (DbxException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            showDropboxBackupList();
            progressDialog.dismiss();
        }
    }

    /**
     * Downloads the file at dropboxFilePaths[selectedIndex] into DropboxBackupDownload.txt and
     * restores from it. showDropboxBackupList must set selectedIndex first.
     */
    public class DropboxBackupDownload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            String localFolder = getExternalFilesDir(null) + "/DropboxBackupDownload.txt";
            File localFile = new File(localFolder);
            // Removes an earlier download, so the file restored in onPostExecute cannot be one
            // left over from a previous run.
            if(localFile.exists()) {
                localFile.delete();
            }

            progressDialog.setMessage(getString(R.string.retrieving_backup_from_dropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // try-with-resources closes the stream whether the download succeeds or throws, and
            // both error types are ignored.
            File outFile = new File(getExternalFilesDir(null), "DropboxBackupDownload.txt");
            try (OutputStream outputStream = new FileOutputStream(outFile)) {
                dropboxClient.files().download(dropboxFilePaths[selectedIndex]).download(outputStream);
            }
            catch (DbxException dbe) {
            }
            catch (IOException ioe) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread and hands the downloaded path to BackupManager.restoreBackup.
            String storage = getExternalFilesDir(null) + "/DropboxBackupDownload.txt";
            BackupManager backupManager = new BackupManager();

            backupManager.restoreBackup(SettingsBackup.this, storage);
            progressDialog.dismiss();
        }
    }

    /**
     * Uploads the sync export to /Sync/SyncToDropbox.txt and the local Logo.png, if there is one,
     * to /Sync/Logo.png. OVERWRITE mode replaces any existing file at those paths, so no separate
     * delete step is needed as it is with Drive.
     */
    public class DropboxSyncUpload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);
        public File dataFile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.sending_data_to_dropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // Upload class plan
            String path = getExternalFilesDir(null) + "/" + "CloudBackup/";
            File uploadFile = new File(path + "BackupDataForCloudSync.txt");

            // Reads the export that showCloudBackupDialog wrote just before starting this task.
            try (InputStream inputStream = new FileInputStream(uploadFile)) {
                dropboxClient.files().uploadBuilder("/Sync/SyncToDropbox.txt")
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
            }
            catch (DbxException dbe) {
            }
            catch (IOException ioe) {
            }

            // Upload logo if exists
            String logoPath = getExternalFilesDir(null) + "/";
            File logoFile = new File(logoPath, "Logo.png");
            // The logo is sent only when a local Logo.png exists, and a failure there does not
            // affect the data upload.
            if (logoFile.exists()) {
                try (InputStream inputStream = new FileInputStream(logoFile)) {
                    dropboxClient.files().uploadBuilder("/Sync/Logo.png")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
                }
                catch (DbxException dbe) {
                }
                catch (IOException ioe) {
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Shows the shared sent message and deletes the temporary export once the task ends.
            showMessage(getString(R.string.alert), getString(R.string.data_sent_to_drive));

            String storage = getExternalFilesDir(null) + "/CloudBackup/";
            dataFile = new File(storage + "BackupDataForCloudSync.txt");
            dataFile.delete();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches /Sync/SyncToDropbox.txt into DataFromDropboxSync.txt and /Sync/Logo.png into the
     * local Logo.png, then restores from the data file.
     */
    public class DropboxSyncDownload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);
        /**
         * Starts true and is cleared by either exception during the data download; the logo
         * download does not touch it.
         */
        public boolean downloadOk = true;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_dropbox_sync_data));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // The download target sits directly in the files directory, and onPostExecute builds
            // the same path again.
            File outFile = new File(getExternalFilesDir(null) + "/DataFromDropboxSync.txt");
            try (OutputStream outputStream = new FileOutputStream(outFile)) {
                dropboxClient.files().download("/Sync/SyncToDropbox.txt").download(outputStream);
            }
            catch (DbxException dbe) {
                downloadOk = false;
            }
            catch (IOException ioe) {
                downloadOk = false;
            }

            // Download the logo file
            File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
            // Logo errors are caught and ignored, so a sync without a remote logo still restores
            // the data.
            try (OutputStream logoStream = new FileOutputStream(logoFile)) {
                dropboxClient.files().download("/Sync/Logo.png").download(logoStream);
            }
            catch (DbxException dbe) {
                // Logo not found or download failed - continue anyway
            }
            catch (IOException ioe) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            String storage = getExternalFilesDir(null) + "/DataFromDropboxSync.txt";
            File dataFile = new File(storage);
            // Both checks are needed: FileOutputStream creates the file before the download
            // starts, so a failed download can leave a file that exists.
            if(dataFile.exists() && downloadOk) {
                BackupManager backupManager = new BackupManager();
                backupManager.restoreBackup(SettingsBackup.this, storage);
                // The downloaded copy is deleted after the restore, so each sync works from a
                // fresh download.
                dataFile.delete();
                showMessage(getString(R.string.alert), getString(R.string.data_from_dropbox));
            }
            else {
                showMessage(getString(R.string.alert), getString(R.string.no_sync_data_found));
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Counterpart of DriveSyncUpload. It finds or creates ClassPlanner/Sync, downloads
     * SyncToDrive.txt into CloudBackup/DataFromDriveSync.txt and Logo.png into the local logo path
     * when each one is found, and restores the data in onPostExecute.
     */
    public class DriveSyncDownload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);
        public boolean fileFound = false;
        public boolean logoFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_sync_data));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // Find root folder
                String classPlannerParentFolder = "ClassPlanner";
                String classPlannerParentId = "";
                boolean classPlannerParentFound = false;
                String pageToken = null; // Iterate through result pages

                FileList result;
                do {
                    result = driveService.files().list()
                            .setQ("name='" + classPlannerParentFolder + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        classPlannerParentId = file.getId();
                        classPlannerParentFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Creating missing folders here means a first sync leaves an empty Sync folder in
                // Drive and ends with the no-data message.
                if (!classPlannerParentFound) {
                    // Make folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList("root"));
                    newFolder.setName(classPlannerParentFolder);
                    newFolder.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    classPlannerParentId = createdFolder.getId();
                }

                // As in the upload task, pageToken is null again after the parent search, so this
                // search starts on page one.
                String syncFolder = "Sync";
                String syncFolderId = "";
                boolean syncFolderFound = false;

                do {
                    result = driveService.files().list()
                            .setQ("name='" + syncFolder + "' and '" + classPlannerParentId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!syncFolderFound) {
                    // Make folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList(classPlannerParentId));
                    newFolder.setName(syncFolder);
                    newFolder.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    syncFolderId = createdFolder.getId();
                }

                // Download backup data file
                String storage = getExternalFilesDir(null) + "/CloudBackup/";
                // Kept in the CloudBackup folder, unlike the Dropbox download, which is stored
                // directly in the files directory.
                File dataFile = new File(storage + "DataFromDriveSync.txt");

                // fileFound is a task field, so onPostExecute could read it, although it tests the
                // file on disk instead.
                String fileId = "";

                do {
                    result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        fileFound = true;
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Get the file contents
                if(fileFound) {
                    // Written only when SyncToDrive.txt was found. Otherwise no file is created
                    // and onPostExecute reports that no sync data was found.
                    OutputStream outputStream = new FileOutputStream(dataFile);
                    driveService.files().get(fileId)
                    .executeMediaAndDownloadTo(outputStream);
                }

                // Download logo file
                String logoStorage = getExternalFilesDir(null) + "/";
                File logoFile = new File(logoStorage + "Logo.png");

                String logoFileIdString = "";

                do {
                    result = driveService.files().list()
                            .setQ("name='Logo.png' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        logoFileIdString = file.getId();
                        logoFound = true;
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Get the logo file contents
                if(logoFound) {
                    // The logo is fetched only when Logo.png exists in Sync; a missing remote logo
                    // leaves the local file untouched.
                    OutputStream logoOutputStream = new FileOutputStream(logoFile);
                    driveService.files().get(logoFileIdString)
                    .executeMediaAndDownloadTo(logoOutputStream);
                }

            } catch (IOException ei) {
                if (ei instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) ei).getIntent(), REQUEST_AUTHORIZATION);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            String storage = getExternalFilesDir(null) + "/CloudBackup/DataFromDriveSync.txt";
            File dataFile = new File(storage);
            // The file's presence is the only success check here. It exists only when the search
            // found the file and the output stream was opened.
            if(dataFile.exists()) {
                BackupManager backupManager = new BackupManager();
                backupManager.restoreBackup(SettingsBackup.this, storage);
                dataFile.delete();
                showMessage(getString(R.string.alert), getString(R.string.data_from_google_drive));
            }
            else {
                showMessage(getString(R.string.alert), getString(R.string.no_sync_data_found));
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies only the first dropboxEntryCount names into an array of exactly that size, because
     * the shared arrays can hold stale entries beyond the count. With zero entries the dialog
     * shows only its title.
     */
    public void showDropboxBackupList() {
        String[] finalEntries = new String[dropboxEntryCount];
        for(int i = 0; i < dropboxEntryCount; i++) {
            finalEntries[i] = dropboxFileNames[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.choose_backup_name));

        builder.setItems(finalEntries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int i) {
                // The row index is also the index into dropboxFilePaths, which
                // DropboxBackupDownload reads.
                selectedIndex = i;
                new DropboxBackupDownload().execute("hi",null,null);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uploads UserBackup/<selectedFileName> from the device to the same name under /UserBackup in
     * Dropbox, then either opens a share sheet or shows the sent message.
     */
    public class DropboxBackupUpload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);
        public File localFile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.sending_backup_to_dropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // Upload
            String path = getExternalFilesDir(null) + "/" + "UserBackup/";
            // The source file was just written by BackupManager in showSaveBackupDialog or
            // showNewBackupNameDialog.
            localFile = new File(path, selectedFileName);

            try (InputStream inputStream = new FileInputStream(localFile)) {
                // OVERWRITE replaces a Dropbox file with the same name, so saving over an existing
                // local backup also updates its cloud copy.
                dropboxClient.files().uploadBuilder("/UserBackup/" + selectedFileName)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
            }
            catch (DbxException dbe) {
            }
            catch (IOException ioe) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // When the Share button started this upload, the finished task opens a share sheet
            // with the local file instead of showing the sent message.
            if (shareAfterSave) {
                File sendFile = new File(getExternalFilesDir(null) + "/" + "UserBackup/" + selectedFileName);
                // The authority is the package name plus ".provider" and must match the
                // FileProvider declared for the app. The read-permission flag lets the receiving
                // app open the content URI.
                Uri sendUri = FileProvider.getUriForFile(SettingsBackup.this, getApplicationContext().getPackageName() + ".provider", sendFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
                sendIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(sendIntent);
            }
            else {
                showMessage(getString(R.string.alert), getString(R.string.backup_sent));
            }
        }
    }

    /**
     * Lists the files in the local folder named by where, newest first, and restores the picked
     * one through BackupManager. It serves both UserBackup and AutoBackup.
     */
    public void showRestoreBackupDialog(String where) {
        String storage = getExternalFilesDir(null) + "/" + where;
        File storageDirectory = new File(storage);
        File[] backupFiles = storageDirectory.listFiles();
        String[] backupNames;
        Long[] backupDates;
        // Expects the folder to exist, since File.listFiles returns null for a missing directory.
        int count = backupFiles.length;
        if(count > 0) {
            backupNames = new String[count];
            backupDates = new Long[count];

            for(int i = 0; i < backupFiles.length; i++) {
                backupNames[i] = backupFiles[i].getName();
                // lastModified gives milliseconds since the epoch, so a larger value means a newer
                // file.
                backupDates[i] = backupFiles[i].lastModified();
            }

            // Sort newest first
            boolean swapped;
            // Bubble sort, descending by date, that swaps all three arrays together. Example:
            // dates 5, 9, 7 become 9, 5, 7 and then 9, 7, 5 on the first pass; the second pass
            // makes no swap and ends the loop.
            do{
                swapped = false;
                for(int i = 0; i < count - 1; i++){
                    if(backupDates[i] < backupDates[i+1]){
                        String tempName = backupNames[i];
                        backupNames[i] = backupNames[i+1];
                        backupNames[i+1] = tempName;

                        Long tempDate = backupDates[i];
                        backupDates[i] = backupDates[i+1];
                        backupDates[i+1] = tempDate;

                        File tempFile = backupFiles[i];
                        backupFiles[i] = backupFiles[i+1];
                        backupFiles[i+1] = tempFile;

                        swapped=true;
                    }
                }
            }while(swapped);

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
            builder.setTitle(getString(R.string.choose_backup_name));

            builder.setItems(backupNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int i) {
                    BackupManager backupManager = new BackupManager();
                    // backupFiles was reordered together with backupNames, so row i maps to the
                    // file shown at row i.
                    backupManager.restoreBackup(SettingsBackup.this, backupFiles[i].getPath());
                    showMessage(getString(R.string.alert), getString(R.string.restore_message));
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // An empty folder shows the need-a-backup alert instead of an empty list.
            showMessage(getString(R.string.alert), getString(R.string.need_get_a_backup));
        }
    }

    /**
     * Finds or creates ClassPlanner and the UserBackup or AutoBackup subfolder chosen by
     * backupMode, lists that subfolder's files into driveFileNames and driveFileIds, and then
     * shows the list or a no-backup alert.
     */
    public class DriveBackupList extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        public String backupFolderId = "";
        public String error = "";
        public boolean userFolderFound = false;
        public boolean backupFound = false;
        public String userFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_list_of_drive_backups));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            boolean isAuto = false;
            // Any backupMode other than "autoBackup" lists UserBackup.
            if (backupMode.equals("autoBackup")) {
                isAuto = true;
            }

            String backupTypeFolder;

            try {
                // The subfolder name is fixed here, before the searches, so that both the lookup
                // and the creation use the same name.
                if (isAuto) {
                    backupTypeFolder = "AutoBackup";
                } else {
                    backupTypeFolder = "UserBackup";
                }

                // Search for root folder
                String folderName = "ClassPlanner";
                FileList result = null;
                String pageToken = null; // Iterate through result pages
                do {
                    result = driveService.files().list()
                        .setQ("name='" + folderName + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        userFolderId = file.getId();
                        userFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The root folder is created only when no page held a match; its id then anchors
                // the subfolder search.
                if (!userFolderFound) {
                     //Make the folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList("root"));
                    newFolder.setName("ClassPlanner");
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    userFolderId = createdFolder.getId();
                }

                // Look for or make folder

                do {
                    result = driveService.files().list()
                        .setQ("name = '" + backupTypeFolder + "' and '" + userFolderId + "' in parents and mimeType = 'application/vnd.google-apps.folder'")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!backupFound) {
                     // Make the folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList(userFolderId));
                    newFolder.setName(backupTypeFolder);
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    backupFolderId = createdFolder.getId();
                }

                // The counter is reset only after the folder steps. A single list call with no
                // page token reads just the first page of the folder's contents.
                driveBackupCount = 0;
                // Lists every child of the backup folder without a mimeType filter, so any file
                // placed there appears in the list.
                FileList folderContents = driveService.files().list()
                    .setSpaces("drive")
                    .setQ("'" + backupFolderId + "' in parents")
                    .setFields("nextPageToken, files(id, name)")
                    .execute();

                for (com.google.api.services.drive.model.File file : folderContents.getFiles()) {
                    driveFileNames[driveBackupCount] = file.getName();
                    driveFileIds[driveBackupCount] = file.getId();
                    driveBackupCount++;
                }
            } catch (IOException ei) {
                error = ei.toString();
                if (ei instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) ei).getIntent(), REQUEST_AUTHORIZATION);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A count of zero covers both an empty folder and an IOException raised before any
            // file was read.
            if(driveBackupCount > 0) {
                showDriveBackupList();
            }
            else {
                showMessage(getString(R.string.alert), getString(R.string.need_get_a_backup));
            }
        }
    }

    /**
     * Copies the first driveBackupCount names into an array of exact size for the dialog; the row
     * index maps straight to driveFileIds.
     */
    public void showDriveBackupList() {
        String[] finalEntries = new String[driveBackupCount];
        for(int i = 0; i < driveBackupCount; i++) {
            finalEntries[i] = driveFileNames[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.choose_backup_name));

        builder.setItems(finalEntries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int i) {
                // Both fields must be set before DriveBackupDownload executes, since its
                // doInBackground reads selectedFileId.
                selectedName = driveFileNames[i];
                selectedFileId = driveFileIds[i];
                new DriveBackupDownload().execute("hi",null,null);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Downloads the Drive file selectedFileId into DriveBackupFile.txt in the files directory and
     * restores from it when the task ends.
     */
    public class DriveBackupDownload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.retrieving_backup_from_drive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // The same local path is reused for every Drive restore; FileOutputStream replaces its
            // contents on each download.
            File localFile = new File(getExternalFilesDir(null), "DriveBackupFile.txt");

           try {
                OutputStream outputStream = new FileOutputStream(localFile);
                driveService.files().get(selectedFileId).executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Built from the same folder and name as localFile in doInBackground.
            String storage = getExternalFilesDir(null) + "/DriveBackupFile.txt";
            BackupManager backupManager = new BackupManager();
            backupManager.restoreBackup(SettingsBackup.this, storage);
        }
    }

    /**
     * Finds or creates ClassPlanner/UserBackup in Drive and replaces the file named
     * selectedFileName there with the local copy, then shares it or shows the sent message.
     */
    public class DriveBackupUpload extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(SettingsBackup.this);
        public boolean rootFound = false;
        public boolean userFolderFound = false;
        public String error = "";
        public String rootFolderId = "";
        public String userFolderId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.sending_backup_to_drive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {

            // Relative to the files directory. The path built below contains a doubled slash, such
            // as files//UserBackup/Week 1.txt, which java.io.File normalizes to a single slash.
            String fileName = "/UserBackup/" + selectedFileName;
            String pageToken = null; // Iterate through result pages

            try {
                 // Look for root folder
                String folderName = "ClassPlanner";
                FileList result = null;
                do {
                    result = driveService.files().list()
                        .setQ("name='" + folderName + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!rootFound) {
                     //Make root
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList("root"));
                    newFolder.setName("ClassPlanner");
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    rootFolderId = createdFolder.getId();
                }

                // pageToken is null again after the root search, so this search starts on page
                // one.
                folderName = "UserBackup";

                do {
                    result = driveService.files().list()
                        .setQ("name='" + folderName + "' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        userFolderId = file.getId();
                        userFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!userFolderFound) {
                    // Make the folder
                    com.google.api.services.drive.model.File newFolder = new com.google.api.services.drive.model.File();
                    newFolder.setParents(Collections.singletonList(rootFolderId));
                    newFolder.setName(folderName);
                    newFolder.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File createdFolder = driveService.files().create(newFolder).setFields("id").execute();
                    userFolderId = createdFolder.getId();
                }

                boolean fileFound = false;
                String fileId = "";

                // Looks for a non-trashed file with the same name in UserBackup, so that the
                // upload replaces it rather than adding a duplicate.
                do {
                    result = driveService.files().list()
                        .setQ("name='" + selectedFileName + "' and '" + userFolderId + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        fileFound = true;
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Reads the export just written by BackupManager under the local UserBackup
                // folder.
                File backupFile = new File(getExternalFilesDir(null) + "/" + fileName);
                FileContent mediaContent = new FileContent("text/plain", backupFile);

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(selectedFileName);
                fileMetadata.setParents(Collections.singletonList(userFolderId));

                // Drive allows duplicate names, so the old id is deleted before a new file with
                // the same name and parent is created.
                if (fileFound) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMetadata, mediaContent).setFields("id").execute();
                } else {
                    driveService.files().create(fileMetadata, mediaContent).setFields("id").execute();
                }
            } catch (IOException ei) {
                error = ei.toString();
                if (ei instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) ei).getIntent(), REQUEST_AUTHORIZATION);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Same share step as in DropboxBackupUpload, using the local copy of the uploaded
            // file.
            if (shareAfterSave) {
                File sendFile = new File(getExternalFilesDir(null) + "/" + "UserBackup/" + selectedFileName);
                Uri sendUri = FileProvider.getUriForFile(SettingsBackup.this, getApplicationContext().getPackageName() + ".provider", sendFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
                sendIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(sendIntent);

            }
            else {
                showMessage(getString(R.string.alert), getString(R.string.backup_sent));
            }
        }
    }

    /**
     * Asks for a backup name, writes the export under UserBackup with that name, and uploads it to
     * each signed-in store. OK only reports when no store is set, while Share also opens a share
     * sheet, either here or after the upload.
     */
    public void showNewBackupNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        LinearLayout layout = new LinearLayout(SettingsBackup.this);

        // The horizontal inset is three paddings, for example 30 px on each side at density 2.0.
        layout.setPadding(padding*3, padding, padding*3, padding);

        final EditText input = new EditText(SettingsBackup.this);
        input.setHint(getString(R.string.backup_name_suggestion));
        // Sentence capitalisation on a plain text field.
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        input.requestFocus();
        layout.addView(input);

        builder.setTitle(getString(R.string.enter_backup_name));
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each of the characters \ / ? : " * > < | becomes a dash, and .txt is appended,
                // so "Term 1/2" gives "Term 1-2.txt" and an empty entry gives ".txt".
                final String n = input.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
                BackupManager backupManager = new BackupManager();
                // Writing to an existing name replaces that file, the same as picking it in
                // showSaveBackupDialog.
                backupManager.backupToFile(SettingsBackup.this, getExternalFilesDir(null) + "/UserBackup/" + n);
                boolean processingUpload = false;
                if (dropboxCredentialJson != null) {
                    selectedFileName = n;
                    new DropboxBackupUpload().execute("hi", null, null);
                    processingUpload = true;
                }
                if (credential.getSelectedAccount() != null) {
                    selectedFileName = n;
                    new DriveBackupUpload().execute("hi", null, null);
                    processingUpload = true;
                }
                if (!processingUpload) {
                    showMessage(getString(R.string.alert), getString(R.string.need_choose_destination));
                }
            }
        });
        builder.setNeutralButton(getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // Same name cleaning as the OK button, so both buttons write the same file for the
                // same input.
                final String n = input.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
                BackupManager backupManager = new BackupManager();
                backupManager.backupToFile(SettingsBackup.this, getExternalFilesDir(null) + "/UserBackup/" + n);

                boolean processingUpload = false;
                // Set before the uploads start because each upload task reads it when it finishes.
                // Only showSaveBackupDialog sets it back to false.
                shareAfterSave = true;

                // Each started upload sees shareAfterSave as true and opens the share sheet when
                // it finishes.
                if (dropboxCredentialJson != null) {
                    selectedFileName = n;
                    new DropboxBackupUpload().execute("hi", null, null);
                    processingUpload = true;
                }
                if (credential.getSelectedAccount() != null) {
                    selectedFileName = n;
                    new DriveBackupUpload().execute("hi", null, null);
                    processingUpload = true;
                }
                // With no store signed in, the share sheet opens at once with the local file;
                // otherwise the upload task opens it when it finishes.
                if (!processingUpload) {
                    File sendFile = new File(getExternalFilesDir(null) + "/" + "UserBackup/" + n);
                    Uri sendUri = FileProvider.getUriForFile(SettingsBackup.this, getApplicationContext().getPackageName() + ".provider", sendFile);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
                    sendIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
                    sendIntent.setType("text/plain");
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(sendIntent);
                }

                // Closes the keyboard that the focused EditText opened.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        // Set before show so that the window resizes for the keyboard instead of hiding the field
        // behind it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Shows a cancelable alert with a single OK button that only closes it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
        .setMessage(message)
        .setCancelable(true)
        .setNegativeButton(getString(R.string.ok),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the files in the local folder named by where, newest first, and deletes the one the
     * user picks. It uses the same bubble sort as showRestoreBackupDialog.
     */
    public void showDeleteBackupDialog(String where) {
        String storage = getExternalFilesDir(null) + "/" + where;
        File storageDirectory = new File(storage);
        File[] backupFiles = storageDirectory.listFiles();
        String[] backupNames;
        Long[] backupDates;
        int count = backupFiles.length;
        if(count > 0) {
            backupNames = new String[count];
            backupDates = new Long[count];

            for(int i = 0; i < backupFiles.length; i++) {
                backupNames[i] = backupFiles[i].getName();
                backupDates[i] = backupFiles[i].lastModified();
            }

            // Sort newest first
            boolean swapped;
            // Same descending sort by lastModified, swapping names, dates and files together so
            // that the rows and backupFiles stay aligned.
            do{
                swapped = false;
                for(int i = 0; i < count - 1; i++){
                    if(backupDates[i] < backupDates[i+1]){
                        String tempName = backupNames[i];
                        backupNames[i] = backupNames[i+1];
                        backupNames[i+1] = tempName;

                        Long tempDate = backupDates[i];
                        backupDates[i] = backupDates[i+1];
                        backupDates[i+1] = tempDate;

                        File tempFile = backupFiles[i];
                        backupFiles[i] = backupFiles[i+1];
                        backupFiles[i+1] = tempFile;

                        swapped=true;
                    }
                }
            }while(swapped);

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
            builder.setTitle(getString(R.string.choose_backup_to_delete));
            builder.setItems(backupNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int i) {
                    // The pick deletes the file at once; the list shows the change only when the
                    // dialog is opened again.
                    backupFiles[i].delete();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            showMessage(getString(R.string.alert), getString(R.string.need_get_a_backup));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device, menu);
        return true;
    }

    /**
     * Only the Up/Home item is handled here; other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                SettingsBackup.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
    * Passes runtime permission results on to the permission helper.
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied and, once the
        // GET_ACCOUNTS request is granted, runs chooseAccount again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs after onStart and again after returning from the Dropbox OAuth screen, so this is where
     * a new sign-in is completed and a stored one is loaded into a client.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check Dropbox

        dropboxCredentialJson = prefs.getString("dropboxCredential", null);
        // A string that fails to parse is only logged, leaving dropboxCredential as it was.
        if (dropboxCredentialJson != null) {
            try {
                dropboxCredential = DbxCredential.Reader.readFully(dropboxCredentialJson);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }

        // Switch on but no credential means the OAuth flow has just returned, so
        // finishDropboxLogin collects its result.
        if (dropboxCredential == null && dropboxSwitch.isChecked()) {
            finishDropboxLogin();
        } else if (dropboxCredential != null) {
            dropboxSwitch.setChecked(true);
            DbxRequestConfig dbxRequestConfig = new DbxRequestConfig("ClassPlanner2");
            dropboxClient = new DbxClientV2(dbxRequestConfig, dropboxCredential);
            new DropboxAccountCheck().execute("hi", null, null);
        }
    }

    /**
     * Builds the whole screen in code: a toolbar, then a rounded card with the save, destination
     * and delete buttons, the Dropbox and Drive rows, and the cloud backup and sync buttons. It
     * also sets up preferences, the Drive credential and the screen measurements used for padding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ripple background for the clickable text buttons
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background into outValue.resourceId, which is reused as
        // the ripple background of the text buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Preferences are loaded before the credential, because the credential is built with the
        // saved driveAccountName.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // Must be read before the Drive row is built, since that row is added only for the
        // "Google" store.
        storeType = GlobalVar.getStore();

        // Exponential backoff is applied to token requests; a null saved name leaves the
        // credential without an account.
        credential = GoogleAccountCredential.usingOAuth2(
            getApplicationContext(), Arrays.asList(DRIVE_SCOPES))
        .setBackOff(new ExponentialBackOff())
            .setSelectedAccountName(prefs.getString("driveAccountName", null));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise.
        deviceType = extras.getString("deviceType");

        // Padding control
        density = getResources().getDisplayMetrics().density;
        // Five dp in pixels, truncated; for example 5 * 2.75 = 13.75 gives 13.
        padding = (int) (5 * density);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        // Converted to dp with integer truncation, for example 1920 px / 3.0 = 640 dp.
        screenHeightDp = (int)(screenHeight/density);
        screenWidthDp = (int)(screenWidth/density);

        //make linear layout
        LinearLayout rootLayout = new LinearLayout(SettingsBackup.this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.conflict_row));

        //setting the toolbar
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.conflict_row));
        // The toolbar becomes the action bar, so the Up arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        //add the toolbar to the linear layout rootLayout
        rootLayout.addView(toolbar);

        // Dark status bar icons outside night mode
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK ) == Configuration.UI_MODE_NIGHT_NO) {
           // In day mode the light-status-bar flag switches the status bar icons to dark, so they
           // stay visible on the colored bar.
           int newUiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
           getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
       }
       //Now change status bar color
       getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.conflict_row));

       // The card holds every control on the screen and sits below the toolbar in rootLayout.
       LinearLayout cardLayout = new LinearLayout(this);

       // Rounded card holding the settings
       cardLayout.setOrientation(LinearLayout.VERTICAL);
       cardLayout.setLayoutParams(new LinearLayout.LayoutParams(
       LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       cardLayout.setBackgroundResource(R.drawable.edges_round);
       //setting the padding for the layout
       cardLayout.setPadding(padding, padding, padding, padding);

       // Tint the card background
       cardLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.MULTIPLY);

        //button to create a backup
        final TextView saveBackupButton = new TextView(SettingsBackup.this);
        // The label comes from R.string.restore; tapping this button opens showSaveBackupDialog.
        saveBackupButton.setText(getString(R.string.restore).toUpperCase(Locale.getDefault()));
        saveBackupButton.setTextSize(17);
        // 120 dp per button, for example 330 px at density 2.75, so the three buttons share one
        // row.
        int buttonWidth = (int)(120 * density);
        saveBackupButton.setWidth(buttonWidth);
        saveBackupButton.setTextColor(ContextCompat.getColor(this, R.color.white_text));
        saveBackupButton.setPadding(padding, padding*3, padding, padding*3);
        saveBackupButton.setGravity(Gravity.CENTER);
        saveBackupButton.setClickable(true);
        saveBackupButton.setBackgroundResource(outValue.resourceId);

        saveBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveBackupDialog();
            }
        });

        //button to set destination
        final TextView destinationButton = new TextView(SettingsBackup.this);
        destinationButton.setText(getString(R.string.destination).toUpperCase(Locale.getDefault()));
        destinationButton.setTextSize(17);
        destinationButton.setWidth(buttonWidth);
        destinationButton.setTextColor(ContextCompat.getColor(this, R.color.white_text));
        destinationButton.setPadding(padding, padding*3, padding, padding*3);
        destinationButton.setGravity(Gravity.CENTER);
        destinationButton.setClickable(true);
        destinationButton.setBackgroundResource(outValue.resourceId);

        //listener for destination
        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDestinationDialog();
            }
        });

        //button to delete
        final TextView deleteTypeButton = new TextView(SettingsBackup.this);
        deleteTypeButton.setText(getString(R.string.delete).toUpperCase(Locale.getDefault()));
        deleteTypeButton.setTextSize(17);
        deleteTypeButton.setWidth(buttonWidth);
        deleteTypeButton.setTextColor(ContextCompat.getColor(this, R.color.white_text));
        deleteTypeButton.setPadding(padding, padding*3, padding, padding*3);
        deleteTypeButton.setGravity(Gravity.CENTER);
        deleteTypeButton.setClickable(true);
        deleteTypeButton.setBackgroundResource(outValue.resourceId);

        //listener for delete
        deleteTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupTypeDialog();
            }
        });

        //layout for buttons at top
        LinearLayout backupChoice = new LinearLayout(SettingsBackup.this);
        backupChoice.setOrientation(LinearLayout.HORIZONTAL);
        backupChoice.setPadding(padding, padding, padding, padding);
        backupChoice.setGravity(Gravity.CENTER);
        backupChoice.addView(saveBackupButton);
        backupChoice.addView(destinationButton);
        backupChoice.addView(deleteTypeButton);

        // Layout for middle section
        int titleWidth = (int)(180 * density);
        // The heading above the Dropbox and Drive rows.
        TextView storageLabel = new TextView(this);
        storageLabel.setText(getString(R.string.storage_locations));
        storageLabel.setTextSize(18);
        storageLabel.setTextColor(ContextCompat.getColor(this, R.color.drawerText));
        storageLabel.setPadding(padding*2, padding, padding, padding);

        // Dropbox row
        LinearLayout dropboxRow = new LinearLayout(this);
        dropboxRow.setOrientation(LinearLayout.HORIZONTAL);
        dropboxRow.setGravity(Gravity.START);
        dropboxRow.setPadding(padding*4, 0, padding, 0);
        // Dropbox column
        LinearLayout dropboxColumn = new LinearLayout(this);
        dropboxColumn.setOrientation(LinearLayout.VERTICAL);
        TextView dropboxTitle = new TextView(this);
        dropboxTitle.setText(getString(R.string.dropbox));
        dropboxTitle.setWidth(titleWidth);
        dropboxTitle.setPadding(padding*2, 0, padding*2, 0);
        dropboxTitle.setTextSize(16);
        dropboxTitle.setTextColor(ContextCompat.getColor(this, R.color.drawerText));
        dropboxStatus = new TextView(this);
        dropboxStatus.setTextSize(14);
        dropboxStatus.setTextColor(ContextCompat.getColor(this, R.color.drawer_text_secondary));
        // Uses SwitchCompat, while the Drive row uses the platform Switch.
        dropboxSwitch = new SwitchCompat(this);
        dropboxSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Turning the switch on with no stored credential first unchecks driveSwitch, whose
            // listener signs Drive out. The sign-in then continues in another activity, and its
            // result is picked up in onResume through finishDropboxLogin.
            if (isChecked && dropboxCredentialJson == null) {
                driveSwitch.setChecked(false);
                // Start Dropbox OAuth2 PKCE flow
                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("ClassPlanner2").build();
                Auth.startOAuth2PKCE(SettingsBackup.this, dropboxAppKey, requestConfig);
            }

            // Unchecking while signed in logs out of Dropbox
            if (!isChecked && dropboxCredentialJson != null && dropboxClient != null) {
                // dropboxClient must exist for this branch, because DropboxLogout calls
                // tokenRevoke on it.
                new DropboxLogout().execute("hi", null, null);
            }
        });
        dropboxRow.addView(dropboxTitle);
        dropboxRow.addView(dropboxSwitch);
        dropboxColumn.addView(dropboxRow);
        dropboxColumn.addView(dropboxStatus);

        // Google Drive row
        LinearLayout driveRow = new LinearLayout(this);
        driveRow.setOrientation(LinearLayout.HORIZONTAL);
        driveRow.setPadding(padding*4, 0, padding, 0);
        TextView driveTitle = new TextView(this);
        driveTitle.setText(getString(R.string.google_drive_label));
        driveTitle.setWidth(titleWidth);
        driveTitle.setTextColor(ContextCompat.getColor(this, R.color.drawerText));
        driveTitle.setTextSize(16);
        driveTitle.setPadding(padding*2, 0, padding*2, 0);
        driveAccountText = new TextView(this);
        driveAccountText.setTextSize(14);
        driveAccountText.setSingleLine(true);
        driveAccountText.setTextColor(ContextCompat.getColor(this, R.color.drawer_text_secondary));
        driveAccountText.setPadding(padding*6, padding, padding*4, padding);
        LinearLayout driveColumn = new LinearLayout(this);
        driveColumn.setOrientation(LinearLayout.VERTICAL);
        driveSwitch = new Switch(this);
        driveSwitch.setTextSize(18);
        // Turning the switch on picks an account when none is set. Turning it off forgets the
        // account, the Drive client and the saved name.
        driveSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Turning Drive on while Dropbox is signed in logs Dropbox out first, so only
                // Drive stays active.
                if (dropboxClient != null) {
                    new DropboxLogout().execute("hi", null, null);
                    // The account check runs at once, without waiting for the logout task to
                    // finish.
                    if (credential.getSelectedAccountName() == null) {
                        chooseAccount();
                    }
                }
                else if (credential.getSelectedAccountName() == null) {
                    chooseAccount();
                }
            } else {
                // Clearing the account name is what the destination, backup and sync checks look
                // at, so Drive stops being offered.
                credential.setSelectedAccountName(null);
                driveService = null;
                driveAccountText.setText("");
                prefsEditor.remove("driveAccountName");
                prefsEditor.commit();
            }
        });
        driveRow.addView(driveTitle);
        driveRow.addView(driveSwitch);

        // The Drive row is shown only for the "Google" store type. Otherwise driveColumn stays
        // empty, but driveSwitch still exists for its listener and for onStart.
        if (storeType.equals("Google")) {
            driveColumn.addView(driveRow);
            driveColumn.addView(driveAccountText);
        }

        // backupButton and syncButton share this params object, each with weight 1, so they split
        // the row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1;

        TextView backupStuffLabel = new TextView(this);
        backupStuffLabel.setText(getString(R.string.backup_stuff));
        backupStuffLabel.setTextSize(18);
        backupStuffLabel.setTextColor(ContextCompat.getColor(this, R.color.drawerText));
        backupStuffLabel.setPadding(padding*3, padding*2, padding, padding);

        LinearLayout backupLayout = new LinearLayout(this);
        backupLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView filler = new TextView(this);
        filler.setText("");
        filler.setTextSize(18);
        filler.setGravity(Gravity.CENTER);
        filler.setLayoutParams(params);
        filler.setPadding(padding, padding, padding, padding);

        backupButton = new TextView(this);
        backupButton.setText(getString(R.string.backup_data));
        backupButton.setTextSize(18);
        backupButton.setGravity(Gravity.CENTER);
        backupButton.setLayoutParams(params);
        backupButton.setPadding(padding, padding, padding, padding);
        backupButton.setBackgroundResource(outValue.resourceId);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either store is enough. With both set, showCloudBackupDialog shows the Dropbox
                // text and starts both uploads.
                if (dropboxCredentialJson != null || credential.getSelectedAccountName() != null) {
                    showCloudBackupDialog();
                }
                else {
                    showMessage(getString(R.string.alert), getString(R.string.select_storage_first));
                }
            }
        });

        syncButton = new TextView(this);
        syncButton.setText(getString(R.string.sync));
        syncButton.setTextSize(18);
        syncButton.setGravity(Gravity.CENTER);
        syncButton.setLayoutParams(params);
        syncButton.setPadding(padding, padding, padding, padding);
        syncButton.setBackgroundResource(outValue.resourceId);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the backup button: at least one signed-in store is needed before
                // the sync dialog opens.
                if (dropboxCredentialJson != null || credential.getSelectedAccountName() != null) {
                    showSyncDialog();
                }
                else {
                    showMessage(getString(R.string.alert), getString(R.string.select_storage_first));
                }
            }
        });

        backupLayout.addView(backupButton);
        backupLayout.addView(syncButton);

        backupButton.setTextColor(getResources().getColor(R.color.backup_button));

        syncButton.setTextColor(getResources().getColor(R.color.sync_button));

        // Assemble the card
        cardLayout.addView(backupChoice);
        cardLayout.addView(storageLabel);
        cardLayout.addView(dropboxColumn);
        cardLayout.addView(driveColumn);
        cardLayout.addView(backupStuffLabel);
        cardLayout.addView(backupLayout);

        // Add the card to the root layout
        rootLayout.addView(cardLayout);

        //setting the activity view
        setContentView(rootLayout);
    }

    /**
     * Runs after onCreate and before onResume, and restores the Drive state from the account name
     * that the credential loaded from preferences.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A saved account restores the Drive client without showing the picker.
        if (credential.getSelectedAccountName() != null) {
            // setChecked notifies the listener only when the state changes. On a first start
            // dropboxClient is still null at this point, and because an account name is already
            // set, the listener does nothing, so the client is built just below.
            driveSwitch.setChecked(true);
            driveService = new com.google.api.services.drive.Drive.Builder(
            httpTransport, jsonFactory, credential)
            .setApplicationName(getString(R.string.app_name))
            .build();

            driveAccountText.setText(credential.getSelectedAccountName());
        } else {
            driveAccountText.setText("");
        }
    }
}
