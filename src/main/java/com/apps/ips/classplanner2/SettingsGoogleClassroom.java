/*
 * Links a Google account to Classroom access and shows the linked account on a settings screen.
 * onCreate builds an OAuth2 credential with the four Classroom scopes, seeded from the
 * "classRoomAccountName" preference in "UserDB", and lays out a tappable account row. onStart
 * builds the Classroom client whenever that credential already has an account. Tapping the row
 * with no account checks Play Services and runs chooseAccount; the picker's answer returns through
 * onActivityResult, which stores the name, builds the client and lists courses in
 * ClassroomCoursesTask behind a spinner. A long press clears the stored name, swaps in a
 * credential with no account and drops the client.
 */
package com.apps.ips.classplanner2;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.ClassroomScopes;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.revenuecat.purchases.Purchases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsGoogleClassroom extends AppCompatActivity
    implements EasyPermissions.PermissionCallbacks {

	/**
	 * Base spacing in pixels, set in onCreate to scale * 5; a scale of 2.0 gives 10, so the 3 *
	 * unitSize row padding becomes 30 pixels.
	 */
	public int unitSize;
	public int screenWidth;
	public int screenHeight;
	public float scale;
	public String deviceType;
	public TextView accountText;

	/**
	 * Built only once the credential has an account, in onStart or after the picker, and set back
	 * to null on long press; ClassroomCoursesTask calls it from its background thread.
	 */
	public Classroom classroomService;

	public int prefsMode = Context.MODE_PRIVATE;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public String selectedAccountName;

	/**
	 * A null selected account name on this credential means no account is linked, which is what
	 * the row's tap handler and onStart test.
	 */
	public GoogleAccountCredential credential;

	/**
	 * Both factories are reused by every Classroom.Builder call in this activity.
	 */
	public final HttpTransport httpTransport = new NetHttpTransport();
	public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	/**
	 * Read-only course access plus announcements and coursework for the user and students;
	 * getScopes returns this same array instance, so callers see any change to it.
	 */
	public static final String[] SCOPES = {
	        ClassroomScopes.CLASSROOM_COURSES_READONLY,
			ClassroomScopes.CLASSROOM_ANNOUNCEMENTS,
			ClassroomScopes.CLASSROOM_COURSEWORK_ME,
			ClassroomScopes.CLASSROOM_COURSEWORK_STUDENTS
    };

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * EasyPermissions calls this again after permissions for request code 1003 are granted. It
	 * reads the linked name from "UserDB". When no name is found there, it
	 * opens the account picker with request code 1000, which onActivityResult handles.
	 */
	@AfterPermissionGranted(1003)
	private void chooseAccount() {
		String accountName = prefs.getString("classRoomAccountName", null);
		if (accountName != null) {
			// In this branch no picker is shown: the stored name goes straight onto the credential
			// and is also reported to the Purchases shared instance as the "CAccount" subscriber
			// attribute.
			credential.setSelectedAccountName(accountName);
			Map<String, String> subscriberAttributes = new HashMap<>();
			subscriberAttributes.put("CAccount", accountName);
			Purchases.getSharedInstance().setAttributes(subscriberAttributes);
		} else {
			// The intent comes from the credential, so the picked name returns under
			// AccountManager.KEY_ACCOUNT_NAME.
			startActivityForResult(credential.newChooseAccountIntent(), 1000);
		}
	}

	/**
	 * Returns true only for SUCCESS; a user-recoverable status shows the Play Services dialog and
	 * returns false, and any other failure returns false with no dialog.
	 */
	public final boolean checkPlayServices() {
		final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				showPlayServicesErrorDialog(statusCode);
				return false;
		}
		return statusCode == ConnectionResult.SUCCESS;
	}

	public void showPlayServicesErrorDialog(final int statusCode) {
		// Posted to the UI thread because loadCourses also calls this from the task's background
		// thread; the dialog reports back under request code 1002.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, SettingsGoogleClassroom.this, 1002);
				dialog.show();
			}
		});
	}

	public void showErrorOnUiThread(final String message) {
		// Lets the background course load show its error as a long toast by creating the toast on
		// the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(message);
			}
		});
	}

	@Override
	public void onPermissionsGranted(int requestCode, List perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List perms) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result carrying extras is used; a cancelled pick or the 1001
		// consent result passes through with no change.
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (accountName != null) {
				credential.setSelectedAccountName(accountName);
				prefsEditor.putString("classRoomAccountName", accountName);
				// commit writes synchronously, so the name is on disk before the course task
				// starts.
				prefsEditor.commit();
				classroomService = new Classroom.Builder(
						httpTransport, jsonFactory, credential)
						.setApplicationName(getString(R.string.app_name))
						.build();
				accountText.setText(" " + accountName);
				accountText.setTextColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.darkGreen));
				// Starts listing courses on a background thread; the task's spinner stays up until
				// it finishes.
				new ClassroomCoursesTask().execute("hi", null, null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(
				android.R.attr.selectableItemBackground,
				outValue, true);

		prefs = getSharedPreferences(
				"UserDB",
				prefsMode);
		prefsEditor = prefs.edit();

		// The stored name may be null here, leaving the credential without an account until one is
		// picked; the exponential back-off sets the credential's retry policy.
		credential = GoogleAccountCredential.usingOAuth2(
				getApplicationContext(),
				Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("classRoomAccountName", null));
		// The launching intent is expected to carry "scale" and "deviceType" extras; the layout
		// math and orientation check below depend on both.
		Bundle bundle = getIntent().getExtras();

		scale = bundle.getFloat("scale");
		deviceType = bundle.getString("deviceType");

		unitSize = (int) (scale * 5);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		// Only "ltablet" and "mtablet" devices may rotate; every other device type is held in
		// portrait.
		if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet"))) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		LinearLayout mainLayout = new LinearLayout(SettingsGoogleClassroom.this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.white));

		LinearLayout dataLayout = new LinearLayout(SettingsGoogleClassroom.this);
		dataLayout.setOrientation(LinearLayout.VERTICAL);

		// Tablets get side padding: portrait uses a tenth of the width per side, landscape a
		// quarter, so a 1600-pixel-wide landscape screen keeps the middle 800 pixels.
		if ((deviceType.equals("ltablet")) || (deviceType.equals("mtablet"))) {
			if (screenWidth < screenHeight) {
				dataLayout.setPadding(
						screenWidth / 10, 0,
						screenWidth / 10, 0);
			} else {
				dataLayout.setPadding(
						screenWidth / 4, unitSize,
						screenWidth / 4, unitSize);
			}
		}

		Toolbar toolbar = new Toolbar(this);
		toolbar.setBackgroundColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.white));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.google_classroom));


		mainLayout.addView(toolbar);

		// Dark status bar icons are requested only outside night mode, so they stay visible
		// against the white status bar set below.
		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
			newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}

		getWindow().setStatusBarColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.white));

		TextView descText = new TextView(SettingsGoogleClassroom.this);
		descText.setTextSize(16);
		descText.setTextColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.offBlack));
		descText.setText(getString(R.string.account_login_google_text));
		descText.setPadding(
				2 * unitSize, 4 * unitSize,
				unitSize, unitSize);

		LinearLayout innerLayout = new LinearLayout(SettingsGoogleClassroom.this);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		innerLayout.setGravity(Gravity.CENTER_VERTICAL);
		innerLayout.setPadding(
				3 * unitSize, 2 * unitSize,
				unitSize, 3 * unitSize);

		LinearLayout dropDownLayout = new LinearLayout(SettingsGoogleClassroom.this);
		dropDownLayout.setOrientation(LinearLayout.VERTICAL);

		final LinearLayout selectAccountLayout = new LinearLayout(SettingsGoogleClassroom.this);
		selectAccountLayout.setOrientation(LinearLayout.VERTICAL);
		selectAccountLayout.setGravity(Gravity.CENTER_VERTICAL);
		selectAccountLayout.setPadding(
				3 * unitSize, 2 * unitSize,
				unitSize, 2 * unitSize);
		selectAccountLayout.setClickable(true);

		// The selectableItemBackground resolved at the start of onCreate gives the row its touch
		// feedback.
		selectAccountLayout.setBackgroundResource(outValue.resourceId);

		selectAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap never replaces a linked account; with one present only the
				// account_remove_prompt toast is shown.
				if (credential.getSelectedAccountName() == null) {
					if (isPlayServicesReady(SettingsGoogleClassroom.this)) {
						chooseAccountFor(SettingsGoogleClassroom.this); //triggers popup to ask to choose account
					} else {
						showToastFor(SettingsGoogleClassroom.this, "Google Play Services required: " +
								"after installing, close and relaunch this app.");
					}
				} else {
					showToastFor(SettingsGoogleClassroom.this, getString(R.string.account_remove_prompt));
				}
			}
		});

		selectAccountLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				accountText.setText(getString(R.string.account_none));

				// commit makes the removal durable at once, so a later chooseAccount finds no name
				// and opens the picker.
				prefsEditor.remove("classRoomAccountName");
				selectedAccountName = null;
				prefsEditor.commit();

				accountText.setTextColor(Color.RED);

				// A fresh credential without an account replaces the old one, so the next tap sees
				// a null name.
				credential = GoogleAccountCredential.usingOAuth2(
						getApplicationContext(),
						Arrays.asList(SCOPES))
						.setBackOff(new ExponentialBackOff());
				classroomService = null;
				showToastFor(SettingsGoogleClassroom.this, "Account has been removed.");

				return true;
			}
		});

		TextView labelText = new TextView(SettingsGoogleClassroom.this);
		labelText.setText(getString(R.string.google_classroom));
		labelText.setTextSize(20);
		labelText.setTextColor(ContextCompat.getColor(SettingsGoogleClassroom.this, R.color.offBlack));

		// Created after the listeners but before either can fire; onStart may overwrite this
		// default with the linked name.
		accountText = new TextView(SettingsGoogleClassroom.this);
		accountText.setText(getString(R.string.account_none));
		accountText.setTextSize(18);
		accountText.setTextColor(Color.rgb(120, 120, 120));

		selectAccountLayout.addView(labelText);
		selectAccountLayout.addView(accountText);

		dataLayout.addView(descText);
		dataLayout.addView(selectAccountLayout);

		mainLayout.addView(dataLayout);

		setContentView(mainLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			// Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted(1003)
			// re-run of chooseAccount.
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreate and on every return to the screen, so the label and client are
		// rebuilt from the credential's current account each time.
		if (credential.getSelectedAccountName() != null) {
			accountText.setText(" " + prefs.getString("classRoomAccountName", null));
			accountText.setTextColor(ContextCompat.getColor(this, R.color.darkGreen));

			classroomService = new Classroom.Builder(
					httpTransport, jsonFactory, credential)
					.setApplicationName(getString(R.string.app_name))
					.build();
		}
	}

	/**
	 * Loads the user's course list off the UI thread while a non-cancelable spinner covers the
	 * screen; loadCourses returns null in every path, so onPostExecute only dismisses the spinner.
	 */
	public class ClassroomCoursesTask extends AsyncTask<String, Void, String> {

		public ProgressDialog progressDialog = new ProgressDialog(SettingsGoogleClassroom.this);

		public String loadCourses(String... args) {
			try {
				// A page size of 0 leaves the size to the server, and only this first response
				// page is read.
				ListCoursesResponse response = classroomService.courses().list()
						.setPageSize(0)
						.execute();

				List<Course> courses = response.getCourses();

				List<String> courseList = new ArrayList<String>();

				if (courses != null) {
					// The list is flattened as a count followed by name/id pairs: two courses give
					// ["2", nameA, idA, nameB, idB]; a null course list leaves it empty.
					courseList.add(courses.size() + "");
					for (Course course : courses) {
						courseList.add(course.getName());
						courseList.add(course.getId());
					}
				}
			} catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
				showPlayServicesErrorDialog(availabilityException.getConnectionStatusCode());
			} catch (UserRecoverableAuthIOException userRecoverableException) {
				// Raised when the account has not yet granted the scopes; the intent asks the user
				// for consent and reports back under request code 1001.
				startActivityForResult(userRecoverableException.getIntent(), 1001);
			} catch (Exception e) {
				showErrorOnUiThread("The following error occurred:\n" + e.getMessage());
			}
			return null;
		}

		@Override
		public String doInBackground(String... args) {
			return loadCourses(args);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public void onPostExecute(final String result) {
			dismissProgress(result);
		}

		/**
		 * Nulling the dialog after dismissing makes any repeat call a no-op.
		 */
		public void dismissProgress(final String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Static wrappers that forward to the given activity's own methods; the row's listeners call
	 * chooseAccountFor, isPlayServicesReady and showToastFor.
	 */
	public static void showToastFor(SettingsGoogleClassroom ref, String message) {
		ref.showToast(message);
	}

	public static void chooseAccountFor(SettingsGoogleClassroom ref) {
		ref.chooseAccount();
	}

	public static String[] getScopes() {
		return(SCOPES);
	}

	public static boolean isPlayServicesReady(SettingsGoogleClassroom ref) {
		return (ref.checkPlayServices());
	}

}
