/*
 * Shows one class's details and lets the user edit its name, color, standard schedule and meeting
 * link. Its weekly times appear read-only, and tapping them opens EditClassSchedule. onCreate
 * builds every view once; onStart and refreshSchedule fill them from globalState.cachedItems at
 * classIndex. saveClasses writes the names, links, color indexes and standard indexes of all
 * classes to the "UserDB" preferences. Every class switch, whether from the side list, the
 * selector popup or the bottom arrows, runs saveClasses, then changes classIndex, then calls
 * refreshSchedule, in that order. Screens wider than 650 dp add a side list of classes with the
 * current one highlighted, and without an unlock flag only the first class is reachable.
 */
package com.apps.ips.classplanner2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.planner.SchedulePlanner;

public class ClassInfo extends AppCompatActivity {
	/**
	 * The two schedule cards are emptied and refilled by refreshSchedule on every class change.
	 * colorBox shows the current class color and opens the color picker when tapped.
	 */
	public LinearLayout primaryScheduleLayout, altScheduleLayout, colorBox;
	public EditText classNameInput;
	public Toolbar toolbar;
	/**
	 * prefsMode is the mode used to open "UserDB". recordCount bounds the entry loop in
	 * clearAllSchedules. classCount is how many cachedItems saveClasses writes out, so cachedItems
	 * must hold at least that many entries.
	 */
	public int prefsMode = MODE_PRIVATE, recordCount = 2970, classCount = 20;
	/**
	 * The two unlock flags are read once in onCreate; while either is true all 20 classes are
	 * reachable, otherwise only the first. builtWithTwoWeeks records the two-week flag the layout
	 * was built with.
	 */
	public boolean featureEnabled = false, extraEnabled = false, builtWithTwoWeeks;
	public String userToken;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * There is one list row per class slot. All 20 are created even when only the first is
	 * attached, so the loops over all 20 in highlightSelectedClass and onStart never meet a null.
	 */
	public TextView[] classButtons = new TextView[20];
	/**
	 * These are the resolved colors of the 18 swatches. A class's colorIndex selects an entry
	 * here, and the picker lays them out as 3 rows of 6.
	 */
	public int[] swatchColors = new int[18];
	public ScrollView scrollView;
	public ImageView classSelectButton, editIcon;
	public float scale;
	public String deviceType;
	/**
	 * classIndex is the index into globalState.cachedItems of the class on screen, and every read
	 * and write in this activity goes through it. screenWidthDp drives the layout: above 650 the
	 * side list appears, and above 850 the two schedules can sit side by side.
	 */
	public int classIndex, screenWidthDp, screenWidth, screenHeight, fontSize, spacing;
	public Calendar calendar;
	public TextView standardText, zoomLinkText;
	/**
	 * A single instance is obtained through getInstance. Its cachedItems list holds each class's
	 * data and is what this screen reads and edits.
	 */
	public GlobalVar globalState = GlobalVar.getInstance();

	// Build the class info screen
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		featureEnabled = GlobalVar.isProUnlocked();
		extraEnabled = GlobalVar.isTrialActive();
		userToken = GlobalVar.getStore();

		// All persisted settings go to the "UserDB" preferences. The editor is kept for the
		// activity's whole life, and each writer ends with commit, which writes synchronously.
		prefs = getSharedPreferences("UserDB", prefsMode);
		prefsEditor = prefs.edit();

		builtWithTwoWeeks = GlobalVar.useTwoWeeks;

		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectable-item background so that clickable views built in code
		// get the standard touch feedback. Its resourceId is reused for several views below.
		this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

		// Get extras
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with "scale", "deviceType" and "classId". scale
		// converts dp to pixels everywhere in this class.
		scale = extras.getFloat("scale");
		deviceType = extras.getString("deviceType");
		fontSize = 16;
		// After a restart the index comes from the "classID" key written in onSaveInstanceState.
		// That way the class the user had moved to wins over the one the activity was first opened
		// with.
		if (savedInstanceState != null) {
			classIndex = savedInstanceState.getInt("classID");
		} else {
			classIndex = extras.getInt("classId");
		}
		// spacing is 5 dp in pixels and is the unit for almost all padding below; at scale 2.0 it
		// is 10 px.
		spacing = (int) (5 * scale);
		calendar = Calendar.getInstance();

		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
		// Converts the width to dp. For example, a 1600 px screen at scale 2.0 gives 800 dp, so
		// the side class list is shown but the two schedules still stack.
		screenWidthDp = (int) (screenSize.x / scale);

		// The 18 resource colors are joined into one comma-separated string and parsed back.
		// parseInt accepts the minus sign that opaque ARGB ints carry; for example, 0xFF000000 is
		// -16777216.
		String swatchList = ContextCompat.getColor(this, R.color.SwatchColor1) + "," + ContextCompat.getColor(this, R.color.SwatchColor2) + "," + ContextCompat.getColor(this, R.color.SwatchColor3) + "," + ContextCompat.getColor(this, R.color.SwatchColor4) + ","
				+ ContextCompat.getColor(this, R.color.SwatchColor5) + "," + ContextCompat.getColor(this, R.color.SwatchColor6) + "," + ContextCompat.getColor(this, R.color.SwatchColor7) + "," + ContextCompat.getColor(this, R.color.SwatchColor8) + ","
				+ ContextCompat.getColor(this, R.color.SwatchColor9) + "," + ContextCompat.getColor(this, R.color.SwatchColor10) + "," + ContextCompat.getColor(this, R.color.SwatchColor11) + "," + ContextCompat.getColor(this, R.color.SwatchColor12) + ","
				+ ContextCompat.getColor(this, R.color.SwatchColor13) + "," + ContextCompat.getColor(this, R.color.SwatchColor14) + "," + ContextCompat.getColor(this, R.color.SwatchColor15) + "," + ContextCompat.getColor(this, R.color.SwatchColor16) + ","
				+ ContextCompat.getColor(this, R.color.SwatchColor17) + "," + ContextCompat.getColor(this, R.color.SwatchColor18);
		String[] split = swatchList.split(",");
		for (int i = 0; i < 18; i++)
			swatchColors[i] = Integer.parseInt(split[i]);

		// Format layout
		setContentView(R.layout.classinfo_bottommenu);

		// Format main view
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultBackgroundColor));

		// Format bottom menu
		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottomMenu);
		navigation.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultMenuBackgroundColor));
		navigation.setElevation(20);
		navigation.inflateMenu(R.menu.menu_classinfo_bottommenu);
		navigation.getMenu().setGroupCheckable(0, false, true);
		navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			public boolean onNavigationItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menuNavigation_previousPage:
					// Previous and next step through raw cachedItems indexes 0 to 19, not through
					// the display order in GlobalVar.classIds. Saving comes before the index
					// changes, so the typed name stays with the class it was typed for.
					if ((classIndex) > 0) {
						saveClasses();
						classIndex--;
						refreshSchedule();
						if (screenWidthDp > 650) {
							highlightSelectedClass();
						}
					} else {
						showMessage(getString(R.string.common_notice), getString(R.string.classinfo_error_firstclass));
					}
					break;
				case R.id.menuNavigation_nextPage:
					if ((classIndex) < 19) {
						saveClasses();
						classIndex++;
						refreshSchedule();
						if (screenWidthDp > 650) {
							highlightSelectedClass();
						}
					} else {
						showMessage(getString(R.string.common_notice), getString(R.string.classinfo_error_lastclass));
					}
					break;
				default:
					return true;
				}

				// Returning false tells the navigation view not to show the tapped item as
				// selected, so both arrows behave as plain buttons.
				return false;
			}
		});

		// Hide bottom menu on tablets or without subscription
		if (!featureEnabled && !extraEnabled || screenWidthDp >= 600) {
			navigation.setVisibility(View.GONE);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
			LinearLayout.MarginLayoutParams vp = (LinearLayout.MarginLayoutParams) frameLayout.getLayoutParams();
			vp.setMargins(0, 0, 0, 0);
			frameLayout.setLayoutParams(vp);
		}

		// Format action bar and add it to layout
		toolbar = new Toolbar(this);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultBackgroundColor));
		setSupportActionBar(toolbar);
		toolbar.setTitle("");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mainLayout.addView(toolbar);

		// Use dark status bar icons in day mode
		int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
		case Configuration.UI_MODE_NIGHT_NO:
			int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
			getWindow().getDecorView().setSystemUiVisibility(currentVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			break;
		}

		// Match status bar to background
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.DefaultBackgroundColor));

		// Create main horizontal layout
		LinearLayout mainHorizontalLayout = new LinearLayout(this);
		mainHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Create layout for class list
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultBackgroundColor));
		LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(llParam);

		// Create vertical layout for class list
		LinearLayout verticalListLayout = new LinearLayout(this);
		verticalListLayout.setOrientation(LinearLayout.VERTICAL);

		// Create scrollview for class list
		scrollView = new ScrollView(this);
		scrollView.addView(verticalListLayout);
		listLayout.addView(scrollView);

		// Get height based on device type
		int classHeight;
		// Adding 0.5f rounds to the nearest pixel instead of truncating. At scale 1.33 a
		// large-device row is 79.8 + 0.5 = 80.3, stored as 80 rather than 79.
		if (deviceType.equals("phone") || deviceType.equals("stablet"))
			classHeight = (int) (50 * scale + 0.5f);
		else
			classHeight = (int) (60 * scale + 0.5f);
		int classWidth = (int) (200 * scale);

		// Add classes to vertical list layout
		for (int i = 0; i < 20; i++) {
			classButtons[i] = new TextView(this);
			// The tag is the slot's class index offset by 50. classButtonClickListener subtracts
			// the 50 again, so row i opens cachedItems at GlobalVar.classIds[i].
			classButtons[i].setTag(GlobalVar.classIds[i] + 50);
			classButtons[i].setHeight(classHeight);
			classButtons[i].setWidth(classWidth);
			classButtons[i].setMaxLines(2);
			classButtons[i].setTextSize(fontSize);
			classButtons[i].setGravity(Gravity.CENTER);
			classButtons[i].setOnClickListener(classButtonClickListener);

			LinearLayout lineLayout = new LinearLayout(this);
			lineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			lineLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultListDividerColor));

			// Add class only if first class, or feature or extra enabled
			if (i == 0 || featureEnabled || extraEnabled) {
				verticalListLayout.addView(classButtons[i]);
				verticalListLayout.addView(lineLayout);
			}
		}

		// Create layout for schedule info
		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		// On wide screens the schedule pane gets the width left beside the 200 dp list. For
		// example, 2000 px minus 400 px at scale 2.0 leaves 1600 px.
		if (screenWidthDp > 650) {
			verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - (int) (200 * scale), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		verticalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The bottom padding, with clipToPadding off, leaves room where the elevated cards'
		// shadows can still be drawn.
		verticalLayout.setPadding(0, 0, 0, spacing * 2);
		verticalLayout.setClipToPadding(false);

		ScrollView scheduleScrollView = new ScrollView(this);
		scheduleScrollView.addView(verticalLayout);
		scheduleScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// If tablet, add class list
		if (screenWidthDp > 650) {
			mainHorizontalLayout.addView(listLayout);
			mainHorizontalLayout.addView(scheduleScrollView);
			mainHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainLayout.addView(mainHorizontalLayout);

			// Else, only add schedule info layout
		} else
			mainLayout.addView(scheduleScrollView);

		// Create layout for class info box
		int classNameWidth = (int) (250 * scale);
		classNameInput = new EditText(this);
		classNameInput.setWidth(classNameWidth);
		classNameInput.setHint(getString(R.string.createcalendar_hint_new));
		classNameInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		classNameInput.setSingleLine(true);

		classSelectButton = new ImageView(this);
		classSelectButton.setImageResource(R.drawable.down);
		classSelectButton.setBackgroundResource(outValue.resourceId);
		classSelectButton.setColorFilter(ContextCompat.getColor(this, R.color.DefaultLinkFontColor), PorterDuff.Mode.MULTIPLY);
		classSelectButton.setPadding(spacing, spacing, spacing, spacing);
		classSelectButton.setOnClickListener(new View.OnClickListener() {
			// The selector opens only when an unlock flag is set; otherwise the tap shows the
			// subscription prompt. onStart also hides this button on wide screens, where the side
			// list takes its place.
			public void onClick(View V) {
				if (featureEnabled || extraEnabled)
					selectClassPopup(classSelectButton);
				else
					showSubscriptionPrompt(getString(R.string.classinfo_subscription_selector));
			}
		});

		LinearLayout textBoxLayout = new LinearLayout(this);
		textBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
		textBoxLayout.setGravity(Gravity.CENTER);

		// Create color layout
		colorBox = new LinearLayout(this);
		// The box has no children, so its size comes only from this padding: a 30 dp square of
		// rounded color.
		colorBox.setPadding(spacing * 3, spacing * 3, spacing * 3, spacing * 3);
		colorBox.setBackgroundResource(R.drawable.round_corner);
		colorBox.setOnClickListener(colorClickListener);

		textBoxLayout.addView(colorBox);
		textBoxLayout.addView(classNameInput);
		textBoxLayout.addView(classSelectButton);

		// Create standard textview
		standardText = new TextView(this);
		standardText.setTextSize(18);
		standardText.setGravity(Gravity.CENTER_HORIZONTAL);
		standardText.setPadding(0, spacing, 0, spacing);
		standardText.setTextColor(ContextCompat.getColor(this, R.color.DefaultLinkFontColor));
		standardText.setBackgroundResource(outValue.resourceId);
		standardText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStandardPicker();
			}
		});

		// Create Zoom link layout
		LinearLayout zoomLayout = new LinearLayout(this);
		zoomLayout.setOrientation(LinearLayout.HORIZONTAL);
		zoomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		zoomLayout.setPadding(spacing, 0, spacing, spacing * 2);

		TextView zoomLinkTextBox = new TextView(this);
		zoomLinkTextBox.setTextSize(18);
		zoomLinkTextBox.setText(getString(R.string.classinfo_label_remotelink));
		zoomLinkTextBox.setPadding(spacing, spacing, spacing, spacing);
		zoomLinkTextBox.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));

		zoomLinkText = new TextView(this);
		zoomLinkText.setTextSize(18);
		zoomLinkText.setPadding(spacing, spacing, spacing, spacing);
		zoomLinkText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				// An empty link goes straight to the edit dialog. A set link opens the menu of
				// open, share, copy, edit and remove.
				if (globalState.cachedItems.get(classIndex).meetingLink.equals(""))
					editZoomLink();
				else
					zoomLinkPopupOptions(zoomLinkText);
			}
		});

		zoomLayout.addView(zoomLinkTextBox);
		zoomLayout.addView(zoomLinkText);

		// Create edit icon
		LinearLayout editLayout = new LinearLayout(this);
		editLayout.setOrientation(LinearLayout.HORIZONTAL);
		editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView editText = new TextView(this);
		editText.setText(getString(R.string.common_button_edit));
		editText.setTextSize(18);
		editText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
		editText.setPadding(spacing, spacing, spacing * 3, spacing);

		editIcon = new ImageView(this);
		editIcon.setImageResource(R.drawable.edit);
		editIcon.setBackgroundResource(outValue.resourceId);
		editIcon.setColorFilter(ContextCompat.getColor(this, R.color.DefaultLinkFontColor), PorterDuff.Mode.MULTIPLY);
		editIcon.setPadding(spacing, spacing, spacing, spacing);
		editIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				// themeInt is written and committed before EditClassSchedule starts, so the class
				// index is in preferences as well as in the "classID" extra. Tapping either
				// schedule card below starts the same screen in the same way.
				prefsEditor.putInt("themeInt", (classIndex));
				prefsEditor.commit();
				Intent myIntent = new Intent(ClassInfo.this, EditClassSchedule.class);
				myIntent.putExtra("scale", scale);
				myIntent.putExtra("deviceType", deviceType);
				myIntent.putExtra("classID", (classIndex));
				startActivity(myIntent);
			}
		});

		editLayout.addView(editText);
		editLayout.addView(editIcon);

		// Primary schedule layout
		primaryScheduleLayout = new LinearLayout(this);
		primaryScheduleLayout.setOrientation(LinearLayout.VERTICAL);
		primaryScheduleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		primaryScheduleLayout.setPadding(spacing * 2, spacing * 2, 0, spacing);
		primaryScheduleLayout.setBackgroundResource(R.drawable.rounded_corner_white);
		// Clipping to the outline keeps child rows inside the rounded background shape, and the
		// elevation draws the card shadow.
		primaryScheduleLayout.setClipToOutline(true);
		primaryScheduleLayout.setElevation(10);
		primaryScheduleLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (250 * scale), ViewGroup.LayoutParams.MATCH_PARENT));
		primaryScheduleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				prefsEditor.putInt("themeInt", (classIndex));
				prefsEditor.commit();
				Intent myIntent = new Intent(ClassInfo.this, EditClassSchedule.class);
				myIntent.putExtra("scale", scale);
				myIntent.putExtra("deviceType", deviceType);
				myIntent.putExtra("classID", (classIndex));
				startActivity(myIntent);
			}
		});

		// Alternate schedule layout
		altScheduleLayout = new LinearLayout(this);
		altScheduleLayout.setOrientation(LinearLayout.VERTICAL);
		altScheduleLayout.setPadding(spacing * 2, spacing * 2, 0, spacing);
		altScheduleLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (250 * scale), ViewGroup.LayoutParams.MATCH_PARENT));
		altScheduleLayout.setBackgroundResource(R.drawable.rounded_corner_white);
		altScheduleLayout.setClipToOutline(true);
		altScheduleLayout.setElevation(10);
		altScheduleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				prefsEditor.putInt("themeInt", (classIndex));
				prefsEditor.commit();
				Intent myIntent = new Intent(ClassInfo.this, EditClassSchedule.class);
				myIntent.putExtra("scale", scale);
				myIntent.putExtra("deviceType", deviceType);
				myIntent.putExtra("classID", (classIndex));
				startActivity(myIntent);
			}
		});

		verticalLayout.addView(textBoxLayout);
		verticalLayout.addView(standardText);
		verticalLayout.addView(zoomLayout);
		verticalLayout.addView(editLayout);
		// Side by side needs both more than 850 dp and the two-week flag. Each column gets half of
		// the space right of the 200 dp list; for example, (2000 - 400) / 2 = 800 px at scale 2.0.
		if (screenWidthDp > 850 && GlobalVar.useTwoWeeks) {
			int layoutWidth = (screenWidth - (int) (200 * scale)) / 2;
			LinearLayout primaryColumn = new LinearLayout(this);
			primaryColumn.setOrientation(LinearLayout.VERTICAL);
			primaryColumn.setGravity(Gravity.CENTER_HORIZONTAL);
			primaryColumn.setPadding(spacing, spacing, spacing, spacing);
			primaryColumn.setClipToPadding(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			primaryColumn.setLayoutParams(params);
			primaryColumn.addView(primaryScheduleLayout);

			LinearLayout altColumn = new LinearLayout(this);
			altColumn.setOrientation(LinearLayout.VERTICAL);
			altColumn.setGravity(Gravity.CENTER_HORIZONTAL);
			altColumn.setPadding(spacing, spacing, spacing, spacing);
			altColumn.setClipToPadding(false);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			altColumn.setLayoutParams(params2);
			altColumn.addView(altScheduleLayout);

			LinearLayout columnsLayout = new LinearLayout(this);
			columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
			columnsLayout.setPadding(spacing, spacing, spacing, spacing);

			columnsLayout.addView(primaryColumn);
			columnsLayout.addView(altColumn);
			verticalLayout.addView(columnsLayout);
		} else {
			// On narrower screens the cards stack. The alternate card and a two-line spacer are
			// added only in two-week mode.
			verticalLayout.addView(primaryScheduleLayout);
			if (GlobalVar.useTwoWeeks) {
				TextView space = new TextView(this);
				space.setText(" \n ");
				verticalLayout.addView(space);
				verticalLayout.addView(altScheduleLayout);
			}
		}
	}

	// Save changes upon backing out
	@Override
	public void onBackPressed() {
		// Persists names, links, colors and standards before leaving. finish then closes the
		// screen, skipping the default back handling.
		saveClasses();
		finish();
	}

	// Create window menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_common_toolbar, menu);
		return true;
	}

	// Menu selection actions
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home saves and finishes just like back. Clear all acts on the current class only. super
		// is still called for every item, including the ones handled here.
		switch (item.getItemId()) {
		case android.R.id.home:
			saveClasses();
			finish();
			break;
		case R.id.menuOption_clearall:
			clearAllSchedules();
			break;
		case R.id.menuOption_settings:
			Intent sIntent = new Intent(this, SettingsGeneral.class);
			sIntent.putExtra("scale", scale);
			sIntent.putExtra("deviceType", deviceType);
			startActivity(sIntent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both toolbar icons are tinted by multiplying with the standard font color each time the
		// menu is prepared.
		Drawable settingsIcon = menu.findItem(R.id.menuOption_settings).getIcon();
		settingsIcon.setColorFilter(ContextCompat.getColor(this, R.color.DefaultStandardFontColor), PorterDuff.Mode.MULTIPLY);
		menu.findItem(R.id.menuOption_clearall).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.DefaultStandardFontColor), PorterDuff.Mode.MULTIPLY);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("CCPlanner", "saveState");
		// Saving here as well keeps edits when the activity is torn down in the background. The
		// "classID" entry lets onCreate reopen the same class.
		saveClasses();
		outState.putInt("classID", (classIndex));
	}

	@Override
	public void onStart() {
		super.onStart();

		// The selector is hidden when the side list is shown, or when only the first class is
		// reachable.
		if (screenWidthDp > 650 || (!featureEnabled && !extraEnabled))
			classSelectButton.setVisibility(View.GONE);

		// builtWithTwoWeeks holds useTwoWeeks as it was when the layout was built. The alternate
		// schedule views are added only when that flag is set, so a change forces a rebuild.
		if (builtWithTwoWeeks != GlobalVar.useTwoWeeks)
			recreate();

		// Without an unlock flag only row 0 is attached, so only that row gets a name. Otherwise
		// row i shows the name at cachedItems index GlobalVar.classIds[i], the same mapping the
		// row's tag uses.
		if (!featureEnabled && !extraEnabled)
			classButtons[0].setText(globalState.cachedItems.get(0).name);
		else {
			for (int i = 0; i < 20; i++)
				classButtons[i].setText(globalState.cachedItems.get(GlobalVar.classIds[i]).name);
		}
		refreshSchedule();
		if (screenWidthDp > 650) {
			highlightSelectedClass();
			// The scroll is posted 250 ms later so that the list has been laid out; before layout
			// a row's getY reads 0. Row 0 is used if no slot maps to classIndex.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int selectedRow = 0;
					for (int i = 0; i < 20; i++)
						if (GlobalVar.classIds[i] == classIndex)
							selectedRow = i;
					scrollView.smoothScrollTo(0, (int) classButtons[selectedRow].getY());
				}
			}, 250);
		}
	}

	// Get formatted time range string (AM, PM, etc)
	public String formatTimeRange(int startTime, int endTime) {
		// Times are minutes after midnight, so 615 splits into 10 h and 15 min. Only hour and
		// minute are set on today's calendar, and the formats show nothing else.
		int startHours = startTime / 60;
		int startMinutes = startTime % 60;
		int endHours = endTime / 60;
		int endMinutes = endTime % 60;

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, startHours);
		startCalendar.set(Calendar.MINUTE, startMinutes);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(Calendar.HOUR_OF_DAY, endHours);
		endCalendar.set(Calendar.MINUTE, endMinutes);

		SimpleDateFormat format24Hour = new SimpleDateFormat("H:mm", Locale.getDefault());
		SimpleDateFormat format12Hour = new SimpleDateFormat("h:mm", Locale.getDefault());
		SimpleDateFormat format12HourAmPm = new SimpleDateFormat("h:mm a", Locale.getDefault());
		Locale locale = Locale.getDefault();

		String timeRangeString;

		// In 24-hour mode, 540 to 615 gives "9:00 - 10:15". In 12-hour mode with an English
		// locale, a range on one side of noon (720) shows the marker once, as in "9:00 - 10:15
		// AM". A range from 690 to 780 crosses noon and gives "11:30 AM - 1:00 PM".
		if (uses24HourFormat(locale)) {
			timeRangeString = format24Hour.format(new Date(startCalendar.getTimeInMillis())) + " - " + format24Hour.format(new Date(endCalendar.getTimeInMillis()));
		} else if ((startTime < 720 && endTime < 720) || (startTime >= 720 && endTime >= 720)) {
			timeRangeString = format12Hour.format(new Date(startCalendar.getTimeInMillis())) + " - " + format12HourAmPm.format(new Date(endCalendar.getTimeInMillis()));
		} else {
			timeRangeString = format12HourAmPm.format(new Date(startCalendar.getTimeInMillis())) + " - " + format12HourAmPm.format(new Date(endCalendar.getTimeInMillis()));
		}

		return timeRangeString;
	}

	// Whether the device is set to 24-hour time
	public boolean uses24HourFormat(Locale locale) {
		// The answer comes from the device's 12/24-hour setting for this context, read through the
		// platform DateFormat.
		return DateFormat.is24HourFormat(this);
	}

	// Refresh schedule layout (after changes)
	public void refreshSchedule() {
		// Both cards are emptied and rebuilt on each call, so repeated calls do not stack rows.
		// The name field is also overwritten from cachedItems, which drops any unsaved typed text,
		// so callers save first.
		primaryScheduleLayout.removeAllViews();
		altScheduleLayout.removeAllViews();

		// getShortWeekdays is indexed from 1 (Sunday) to 7 (Saturday), with an empty entry at 0.
		// Schedule day j, counted from 0, therefore maps to daysArr[j + 1].
		String[] daysArr = DateFormatSymbols.getInstance().getShortWeekdays();

		classNameInput.setText(globalState.cachedItems.get(classIndex).name);

		// Only the label reflects the link: text containing "zoom" in any case gets one label, and
		// any other non-empty link gets the other. The link text itself is never shown here.
		if (!globalState.cachedItems.get(classIndex).meetingLink.equals("")) {
			if (globalState.cachedItems.get(classIndex).meetingLink.toLowerCase().contains("zoom"))
				zoomLinkText.setText(getString(R.string.classinfo_zoom_defaultlink));
			else
				zoomLinkText.setText(getString(R.string.classinfo_meet_defaultlink));
			zoomLinkText.setTextColor(ContextCompat.getColor(this, R.color.DefaultLinkFontColor));
		} else {
			zoomLinkText.setText(getString(R.string.classinfo_remotelink_none));
			zoomLinkText.setTextColor(ContextCompat.getColor(this, R.color.DefaultMediumColor));
		}

		// The round-corner background is tinted by multiplying with the class color, so the box
		// shows that color.
		colorBox.getBackground().setColorFilter(globalState.cachedItems.get(classIndex).color, PorterDuff.Mode.MULTIPLY);

		// A standardIndex of -1 means a custom schedule; 0 to 4 select one of the five saved
		// standard schedules named below.
		if (globalState.cachedItems.get(classIndex).standardIndex == -1)
			standardText.setText(getString(R.string.createcalendar_default_customschedule));
		else {
			String[] scNames = new String[5];
			for (int i = 0; i < 5; i++) {
				// Each saved schedule "sc0" to "sc4" is a "|"-separated string whose second field
				// is its name, with "%!" turned back into "|", so "A%!B" shows as "A|B". Unsaved
				// slots read "new" and get the default name with their number 1 to 5. An empty
				// name gets the custom label and its number.
				String scString = prefs.getString("sc" + i, "new");
				if (scString.equals("new"))
					scNames[i] = getString(R.string.settings_standardschedule_name_default) + " " + (i + 1);
				else {
					String[] scSplit = scString.split("\\|");
					if (scSplit[1].equals(""))
						scNames[i] = getString(R.string.settings_standardschedule_name_custom) + " " + (i + 1);
					else
						scNames[i] = scSplit[1].replace("%!", "|");
				}
			}
			standardText.setText(scNames[globalState.cachedItems.get(classIndex).standardIndex]);
		}

		int dayWidth, timeWidth, viewHeight;
		dayWidth = (int) (80 * scale);
		timeWidth = (int) (200 * scale);
		viewHeight = (int) (30 * scale);

		// The background resource is set again before tinting, so each refresh tints the plain
		// drawable with the current theme color.
		primaryScheduleLayout.setBackgroundResource(R.drawable.rounded_corner_white);
		primaryScheduleLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.DefaultLayoutBackgroundColor), PorterDuff.Mode.MULTIPLY);
		if (GlobalVar.useTwoWeeks) {
			altScheduleLayout.setBackgroundResource(R.drawable.rounded_corner_white);
			altScheduleLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.DefaultLayoutBackgroundColor), PorterDuff.Mode.MULTIPLY);
		}

		TextView scheduleTitle1 = new TextView(this);
		scheduleTitle1.setText(getString(R.string.classinfo_label_primaryschedule));
		scheduleTitle1.setGravity(Gravity.CENTER_HORIZONTAL);
		scheduleTitle1.setTextSize(18);
		scheduleTitle1.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
		scheduleTitle1.setPadding(spacing, 0, spacing, spacing * 2);
		// The primary heading is shown only in two-week mode, where an alternate schedule sits
		// beside or below it.
		if (GlobalVar.useTwoWeeks)
			primaryScheduleLayout.addView(scheduleTitle1);

		// Add primary schedule info
		for (int j = 0; j < 7; j++) {
			if (globalState.cachedItems.get(classIndex).classDays[j]) {
				TextView dayText = new TextView(this);
				dayText.setText(daysArr[j + 1]);
				dayText.setTextSize(15);
				dayText.setHeight(viewHeight);
				dayText.setWidth(dayWidth);
				dayText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));

				LinearLayout dayRow = new LinearLayout(this);
				dayRow.setOrientation(LinearLayout.HORIZONTAL);
				dayRow.addView(dayText);

				// Get range of times or hidden
				if (globalState.cachedItems.get(classIndex).sameTimes) {
					if (globalState.cachedItems.get(classIndex).startTimes[7] != -1 && globalState.cachedItems.get(classIndex).endTimes[7] != -1) {
						TextView timeText = new TextView(this);
						timeText.setText(daysArr[j + 1]);
						timeText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
						timeText.setWidth(timeWidth);
						timeText.setTextSize(15);
						timeText.setHeight(viewHeight);
						timeText.setText(formatTimeRange(globalState.cachedItems.get(classIndex).startTimes[7], globalState.cachedItems.get(classIndex).endTimes[7]));
						dayRow.addView(timeText);
					}
				} else {
					if (globalState.cachedItems.get(classIndex).startTimes[j] != -1 && globalState.cachedItems.get(classIndex).endTimes[j] != -1) {
						TextView timeText = new TextView(this);
						timeText.setText(daysArr[j + 1]);
						timeText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
						timeText.setTextSize(15);
						timeText.setWidth(timeWidth);
						timeText.setHeight(viewHeight);
						timeText.setText(formatTimeRange(globalState.cachedItems.get(classIndex).startTimes[j], globalState.cachedItems.get(classIndex).endTimes[j]));
						dayRow.addView(timeText);
					}
				}

				primaryScheduleLayout.addView(dayRow);
			}
		}

		// Alternate rows follow the same rules, using alternateClassDays, sameTimes2 and the
		// second set of time arrays.
		if (GlobalVar.useTwoWeeks) {

			TextView scheduleTitle2 = new TextView(this);
			scheduleTitle2.setText(getString(R.string.classinfo_label_alternateschedule));
			scheduleTitle2.setGravity(Gravity.CENTER_HORIZONTAL);
			scheduleTitle2.setTextSize(18);
			scheduleTitle2.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
			scheduleTitle2.setPadding(spacing, 0, spacing * 2, spacing * 2);
			altScheduleLayout.addView(scheduleTitle2);

			// Add alternate schedule info
			for (int j = 0; j < 7; j++) {
				if (globalState.cachedItems.get(classIndex).alternateClassDays[j]) {
					TextView dayText = new TextView(this);
					dayText.setText(daysArr[j + 1]);
					dayText.setWidth(dayWidth);
					dayText.setHeight(viewHeight);
					dayText.setTextSize(15);
					dayText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));

					LinearLayout dayRow = new LinearLayout(this);
					dayRow.setOrientation(LinearLayout.HORIZONTAL);
					dayRow.addView(dayText);

					// Get range of times or find hidden
					if (globalState.cachedItems.get(classIndex).sameTimes2) {
						if (globalState.cachedItems.get(classIndex).startTimes2[7] != -1 && globalState.cachedItems.get(classIndex).endTimes2[7] != -1) {
							TextView timeText = new TextView(this);
							timeText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
							timeText.setWidth(timeWidth);
							timeText.setHeight(viewHeight);
							timeText.setTextSize(15);
							timeText.setText(formatTimeRange(globalState.cachedItems.get(classIndex).startTimes2[7], globalState.cachedItems.get(classIndex).endTimes2[7]));
							dayRow.addView(timeText);
						}
					} else {
						if (globalState.cachedItems.get(classIndex).startTimes2[j] != -1 && globalState.cachedItems.get(classIndex).endTimes2[j] != -1) {
							TextView timeText = new TextView(this);
							timeText.setTextColor(ContextCompat.getColor(this, R.color.DefaultFontColor));
							timeText.setWidth(timeWidth);
							timeText.setHeight(viewHeight);
							timeText.setTextSize(15);
							timeText.setText(formatTimeRange(globalState.cachedItems.get(classIndex).startTimes2[j], globalState.cachedItems.get(classIndex).endTimes2[j]));
							dayRow.addView(timeText);
						}
					}

					altScheduleLayout.addView(dayRow);
				}
			}
		}
	}

	// Highlight selected class in class list (tablets)
	public void highlightSelectedClass() {
		// Finds the list row that shows classIndex; if no slot matches, row 0 is highlighted.
		int selectedRow = 0;
		for (int i = 0; i < 20; i++)
			if (GlobalVar.classIds[i] == (classIndex))
				selectedRow = i;

		// Every row is reset first so that only one stays highlighted after a switch. The chosen
		// row is then filled with the class color and bold white text.
		for (int j = 0; j < 20; j++) {
			classButtons[j].setTextColor(ContextCompat.getColor(this, R.color.DefaultStandardFontColor));
			classButtons[j].setBackgroundColor(ContextCompat.getColor(this, R.color.DefaultListBackgroundColor));
			classButtons[j].setTypeface(null, Typeface.NORMAL);
		}

		classButtons[selectedRow].setTextColor(Color.WHITE);
		classButtons[selectedRow].setBackgroundColor(globalState.cachedItems.get(classIndex).color);
		classButtons[selectedRow].setTypeface(null, Typeface.BOLD);
	}

	// Save class details & names to user database
	public void saveClasses() {
		// The name field is copied into the current class before anything is written, so every
		// caller must save before changing classIndex, or the typed name lands on the wrong class.
		// Commas become "*!" in the stored string below, because names are stored comma-separated.
		globalState.cachedItems.get(classIndex).name = classNameInput.getText().toString();
		// Names, links and standards start with a blank first entry and end with a trailing space.
		// For example, classes "Math" and "Art, Music" store as " ,Math,Art*! Music, ". Links use
		// "|" as the separator. Colors store colorIndex with neither padding, for example "3,0,".
		String namesString = " ,";
		String linksString = " |";
		String colorString = "";
		String standardString = " ,";
		for (int i = 0; i < classCount; i++) {
			namesString += globalState.cachedItems.get(i).name.replace(",", "*!") + ",";
			linksString += globalState.cachedItems.get(i).meetingLink + "|";
			colorString += globalState.cachedItems.get(i).colorIndex + ",";
			standardString += globalState.cachedItems.get(i).standardIndex + ",";
		}
		prefsEditor.putString("classNames", namesString + " ");
		prefsEditor.putString("classZoomLink", linksString + " ");
		prefsEditor.putString("classColorInt", colorString);
		prefsEditor.putString("classStandards", standardString + " ");
		prefsEditor.commit();
	}

	// Show color picker popup window
	public void showColorPicker() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The index is captured here so that Cancel can undo it, because swatch taps write
		// colorIndex to the class immediately.
		final int shownColorIndex = globalState.cachedItems.get(classIndex).colorIndex;

		LinearLayout popupLayout = new LinearLayout(this);
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupLayout.setGravity(Gravity.CENTER);
		popupLayout.setPadding(spacing, spacing * 3, spacing, spacing);

		LinearLayout[] swatches = new LinearLayout[18];

		int colorSize = (int) (30 * scale);

		for (int i = 0; i < 3; i++) {
			LinearLayout colorRow = new LinearLayout(this);
			colorRow.setOrientation(LinearLayout.HORIZONTAL);
			colorRow.setGravity(Gravity.CENTER);

			for (int j = 0; j < 6; j++) {
				LinearLayout swatchFrame = new LinearLayout(this);
				swatchFrame.setPadding(spacing, spacing, spacing, spacing);

				// Swatches are numbered row by row: row 2, column 3 is 2 * 6 + 3 = 15. This is the
				// same index used in swatchColors and stored as colorIndex.
				int colorNum = (i * 6) + j;
				swatches[colorNum] = new LinearLayout(this);
				swatches[colorNum].setTag(colorNum);
				swatches[colorNum].setLayoutParams(new LinearLayout.LayoutParams(colorSize, colorSize));
				swatches[colorNum].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				swatches[colorNum].setBackgroundResource(R.drawable.round_corner);

				swatches[colorNum].getBackground().setColorFilter(swatchColors[colorNum], PorterDuff.Mode.MULTIPLY);

				if (colorNum == globalState.cachedItems.get(classIndex).colorIndex) {
					TextView checkMark = new TextView(this);
					checkMark.setText("X");
					checkMark.setTextSize(16);
					checkMark.setPadding(0, 0, 0, 0);
					checkMark.setTextColor(Color.WHITE);
					swatches[colorNum].addView(checkMark);
				}

				// A tap stores the swatch's tag as the class's colorIndex and redraws the marks:
				// all 18 are cleared and only the chosen one gets an "X". Nothing is saved yet.
				swatches[colorNum].setOnClickListener(new View.OnClickListener() {
					public void onClick(View V) {
						int chosenIndex = (Integer) V.getTag();
						globalState.cachedItems.get(classIndex).colorIndex = chosenIndex;
						for (int i = 0; i < 18; i++) {
							swatches[i].removeAllViews();
							if (i == globalState.cachedItems.get(classIndex).colorIndex) {
								TextView checkMark = new TextView(ClassInfo.this);
								checkMark.setText("X");
								checkMark.setTextSize(16);
								checkMark.setPadding(0, 0, 0, 0);
								checkMark.setTextColor(Color.WHITE);
								swatches[i].addView(checkMark);
							}
						}
					}
				});

				swatchFrame.addView(swatches[colorNum]);
				colorRow.addView(swatchFrame);
			}

			popupLayout.addView(colorRow);
		}

		// The dialog cannot be dismissed by tapping outside, so it ends only through one of its
		// buttons. The positive button resolves colorIndex to its color, tints the box, saves, and
		// refreshes the side-list highlight. Cancel restores the earlier index.
		adb.setTitle(getString(R.string.classinfo_title_colorpicker)).setView(popupLayout).setCancelable(false).setPositiveButton(getString(R.string.classinfo_button_colorpicker_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				globalState.cachedItems.get(classIndex).color = swatchColors[(globalState.cachedItems.get(classIndex).colorIndex)];
				colorBox.getBackground().setColorFilter(globalState.cachedItems.get(classIndex).color, PorterDuff.Mode.MULTIPLY);
				saveClasses();
				if (screenWidthDp > 650)
					highlightSelectedClass();
			}
		}).setNegativeButton(getString(R.string.common_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				globalState.cachedItems.get(classIndex).colorIndex = shownColorIndex;
			}
		});

		AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}

	// Show custom or user created/named standard schedules picker popup window
	public void showStandardPicker() {
		// Entry 0 is the custom option and entries 1 to 5 are the saved schedules, so entry k
		// stores k - 1 and entry 0 stores -1. refreshSchedule maps these back to the same names.
		// The choice goes only to cachedItems and is written by the next saveClasses.
		String[] scNames = new String[6];
		scNames[0] = getString(R.string.classinfo_option_customschedule);
		for (int i = 0; i < 5; i++) {
			String scString = prefs.getString("sc" + i, "new");
			if (scString.equals("new"))
				scNames[i + 1] = getString(R.string.settings_standardschedule_name_default) + " " + (i + 1);
			else {
				String[] scSplit = scString.split("\\|");
				if (scSplit[1].equals(""))
					scNames[i + 1] = getString(R.string.settings_standardschedule_name_custom) + " " + (i + 1);
				else
					scNames[i + 1] = scSplit[1].replace("%!", "|");
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.classinfo_title_standardselector));
		builder.setItems(scNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					standardText.setText(getString(R.string.createcalendar_default_customschedule));
					globalState.cachedItems.get(classIndex).standardIndex = -1;
				} else {
					standardText.setText(scNames[which]);
					globalState.cachedItems.get(classIndex).standardIndex = which - 1;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Show message
	public void showMessage(String titleText, String messageText) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so its single button, which only dismisses it, is the only
		// way out.
		adb.setTitle(titleText).setMessage(messageText).setCancelable(false).setNegativeButton(getString(R.string.common_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}

	// Show subscription prompt
	public void showSubscriptionPrompt(String messageText) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The subscribe button opens SettingsSubscription with scale, fontSize and deviceType; the
		// other button just closes the dialog.
		adb.setTitle(getString(R.string.common_notice)).setMessage(messageText).setCancelable(true).setPositiveButton(getString(R.string.settings_button_subscribe), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent myIntent = new Intent(ClassInfo.this, SettingsSubscription.class);
				myIntent.putExtra("scale", scale);
				myIntent.putExtra("fontSize", fontSize);
				myIntent.putExtra("deviceType", deviceType);
				startActivity(myIntent);
			}
		}).setNegativeButton(getString(R.string.common_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}

	// Class selection popup window
	public void selectClassPopup(View v) {
		// Menu item ids are list positions 0 to 19, not class indexes. The current class is listed
		// under the text in the name field, which may not be saved yet.
		PopupMenu popup = new PopupMenu(this, v);
		for (int i = 0; i < 20; i++)
			if (GlobalVar.classIds[i] == (classIndex))
				popup.getMenu().add(0, i, 0, classNameInput.getText().toString());
			else
				popup.getMenu().add(0, i, 0, globalState.cachedItems.get(GlobalVar.classIds[i]).name);

		// Registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Saves first, then turns the chosen position into a class index through
				// GlobalVar.classIds.
				saveClasses();
				classIndex = GlobalVar.classIds[item.getItemId()];
				refreshSchedule();
				if (screenWidthDp > 650)
					highlightSelectedClass();
				return true;
			}
		});

		popup.show();
	}

	// Popup options when clicking meeting link
	public void zoomLinkPopupOptions(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		// The item ids 0 to 4 set here are the values the listener compares against.
		popup.getMenu().add(0, 0, 0, getString(R.string.classinfo_menu_option_openlink));
		popup.getMenu().add(0, 1, 0, getString(R.string.classinfo_menu_option_sharelink));
		popup.getMenu().add(0, 2, 0, getString(R.string.common_option_copy));
		popup.getMenu().add(0, 3, 0, getString(R.string.common_option_edit));
		popup.getMenu().add(0, 4, 0, getString(R.string.common_option_remove));

		// Registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 0) {
					// Parsing the link or starting the view activity can throw, for example when
					// no app handles the link; the exception is caught and nothing else happens.
					try {
						Uri uri = Uri.parse((globalState.cachedItems.get(classIndex).meetingLink));
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
					}
				}
				if (item.getItemId() == 1) {
					// The link is sent as plain text through the system share action.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, globalState.cachedItems.get(classIndex).meetingLink);
					startActivity(sendIntent);
				}
				if (item.getItemId() == 2) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Meeting", globalState.cachedItems.get(classIndex).meetingLink);
					clipboard.setPrimaryClip(clip);
				}
				if (item.getItemId() == 3) {
					editZoomLink();
				}
				if (item.getItemId() == 4) {
					// Removing only clears the link in cachedItems and resets the label. The
					// change reaches preferences with the next saveClasses.
					globalState.cachedItems.get(classIndex).meetingLink = "";
					zoomLinkText.setText(getString(R.string.classinfo_remotelink_none));
					zoomLinkText.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.DefaultMediumColor));
				}
				return true;
			}
		});

		popup.show();
	}
	// Edit zoom link function
	public void editZoomLink() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		LinearLayout linkLayout = new LinearLayout(this);
		linkLayout.setPadding(spacing * 2, spacing, spacing * 2, spacing);

		int rowWidth = (int) (250 * scale);

		final EditText input = new EditText(this);
		input.setMinimumWidth(rowWidth);
		if (globalState.cachedItems.get(classIndex).meetingLink.equals(""))
			input.setText("https://");
		else
			input.setText(globalState.cachedItems.get(classIndex).meetingLink);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
		linkLayout.addView(input);

		adb.setView(linkLayout);

		adb.setTitle(getString(R.string.classinfo_title_addlink)).setCancelable(true).setPositiveButton(getString(R.string.common_button_done), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String zoomLink = input.getText().toString();
				if (zoomLink.toLowerCase().contains("zoom") || zoomLink.toLowerCase().contains("meet")) {
					globalState.cachedItems.get(classIndex).meetingLink = input.getText().toString();
					if (zoomLink.toLowerCase().contains("zoom"))
						zoomLinkText.setText(getString(R.string.classinfo_zoom_defaultlink));
					else
						zoomLinkText.setText(getString(R.string.classinfo_meet_defaultlink));
					zoomLinkText.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.DefaultLinkFontColor));
				} else {
					globalState.cachedItems.get(classIndex).meetingLink = "";
					zoomLinkText.setText(getString(R.string.classinfo_remotelink_none));
					zoomLinkText.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.DefaultMediumColor));
				}
				// Both buttons hide the keyboard so it does not stay up after the dialog closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}

		}).setNegativeButton(getString(R.string.common_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		AlertDialog alert = adb.create();
		alert.show();
		// Focus is requested after show, so the field is active once the dialog is on screen.
		input.requestFocus();
	}

	// Clear all schedule info popup window
	public void clearAllSchedules() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.common_option_clearall)).setMessage(getString(R.string.classinfo_prompt_clearallschedules_warning)).setCancelable(true).setPositiveButton(getString(R.string.common_option_remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SchedulePlanner myPlanner = new SchedulePlanner();
				// Entries 0 to 2969 for the current class are checked across the "standard",
				// "lesson" and "hw" kinds. Only non-empty values are overwritten with "", all
				// through the shared editor. One commit at the end writes them together before the
				// success message appears. The negative button only closes the prompt.
				for (int j = 0; j < recordCount; j++) {
					if (myPlanner.getStoredValue(ClassInfo.this, j, classIndex, "standard").equals("") == false) {
						myPlanner.saveEntry(ClassInfo.this, j, classIndex, "", "standard", prefsEditor);
					}
					if (myPlanner.getStoredValue(ClassInfo.this, j, classIndex, "lesson").equals("") == false) {
						myPlanner.saveEntry(ClassInfo.this, j, classIndex, "", "lesson", prefsEditor);
					}
					if (myPlanner.getStoredValue(ClassInfo.this, j, classIndex, "hw").equals("") == false) {
						myPlanner.saveEntry(ClassInfo.this, j, classIndex, "", "hw", prefsEditor);
					}
				}
				prefsEditor.commit();
				showMessage(getString(R.string.common_notice), getString(R.string.classinfo_message_clearallsuccessful));
			}
		}).setNegativeButton(getString(R.string.common_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}

	// Click listeners
	public View.OnClickListener colorClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			showColorPicker();
		}
	};

	// Button listener
	public View.OnClickListener classButtonClickListener = new View.OnClickListener() {
		// Without an unlock flag taps do nothing. With one, the class index is recovered from the
		// row's tag by subtracting 50, after the current class is saved.
		public void onClick(View v) {
			// If trial expired, or non pro subscription: don't let them click
			// any class except first class
			if (featureEnabled || extraEnabled) {
				saveClasses();
				classIndex = (int) (v.getTag()) - 50;
				refreshSchedule();
				if (screenWidthDp > 650)
					highlightSelectedClass();
			}
		}
	};
}
