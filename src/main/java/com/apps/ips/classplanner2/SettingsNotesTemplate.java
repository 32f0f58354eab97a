/*
 * Edits up to five lesson-note templates, each a title plus a body, kept in "UserDB" under
 * "lTemplateTitle" and "lTemplateData" followed by the template index. Bodies are stored encoded,
 * with commas as "*!" and newlines as "#!", decoded for the preview and the edit dialog and
 * re-encoded when that dialog's Done is pressed. Selecting a button in the toggle group saves the
 * current template, moves templateIndex and loads the chosen one. Back, home and state saving each
 * save the current template. Only when either GlobalVar check passes is the five-button selector
 * shown; otherwise a hint shows instead and the index stays where it is.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SettingsNotesTemplate extends AppCompatActivity {

	public int unitSize;
	public float scale;
	public String deviceType;
	public TextView templatePreview;
	public TextView hintText;
	public EditText titleEdit;
	public GlobalVar globalVar = GlobalVar.getInstance();
	public MaterialButtonToggleGroup templateButtons;
	/**
	 * Set in onCreate from GlobalVar.isProUnlocked and GlobalVar.isTrialActive respectively;
	 * either being true shows the template selector.
	 */
	public boolean hasSubscription;
	public boolean hasPurchase;

	public int screenWidth;
	public int screenHeight;
	/**
	 * Screen width in dp; above 500 the content column is fixed at 400 dp, so a 1200-pixel screen
	 * at scale 2.0 (600 dp) gets an 800-pixel column.
	 */
	public int widthDp;

	public int prefsMode = Context.MODE_PRIVATE;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	/**
	 * Holds the body in its encoded form, so "Warm up, review" followed by a line "Quiz" is kept
	 * as "Warm up*! review#!Quiz".
	 */
	public String templateText = "";
	/**
	 * Runs 0 to 4, always one less than the checked button's id.
	 */
	public int templateIndex = 0;

	public void showTemplateEditor() {

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LinearLayout dialogLayout = new LinearLayout(SettingsNotesTemplate.this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(
				unitSize, 2 * unitSize,
				unitSize, unitSize);

		TextInputLayout inputLayout = new TextInputLayout(SettingsNotesTemplate.this);
		inputLayout.setHint(getString(R.string.lesson_notes_template));
		inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

		final TextInputEditText input = new TextInputEditText(SettingsNotesTemplate.this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setTextSize(16);
		input.setMinHeight(12 * unitSize);
		input.setSingleLine(false);
		input.setMaxLines(6);

		// Decodes the stored body so the user edits real commas and line breaks.
		input.setText(templateText.replace("*!", ",")
				.replace("#!", "\n"));

		inputLayout.addView(input);
		input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

		dialogLayout.addView(inputLayout);

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open for the dialog; both dialog buttons hide it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		dialogBuilder.setTitle(getString(R.string.edit));
		dialogBuilder.setView(dialogLayout);
		dialogBuilder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Re-encodes the edited text into templateText, while the preview shows it
				// unencoded.
				templateText = input.getText().toString().replace(",", "*!")
						.replace("\n", "#!");

				templatePreview.setText(input.getText().toString());

				// Done writes the body under "lessonTemplateText"; the indexed "lTemplateData" key
				// is only written later by saveTemplate from templateText.
				prefsEditor.putString("lessonTemplateText", templateText);
				prefsEditor.commit();

				((InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		dialogBuilder.show();

		input.requestFocus();

	}

	/**
	 * Missing keys read as empty strings; only slot 0 with neither key present falls back to the
	 * built-in default title and body, so slots 2 to 5 start blank.
	 */
	public void loadTemplate() {

		String title;

		title = prefs.getString("lTemplateTitle" + templateIndex, "");
		templateText = prefs.getString("lTemplateData" + templateIndex, "");

		if ((templateIndex == 0) &&
				(!prefs.contains("lTemplateTitle" + templateIndex)) &&
					(!prefs.contains("lTemplateData" + templateIndex))) {

			title = getString(R.string.template_default_title);
			templateText = getString(R.string.template_default);

		}

		titleEdit.setText(title);
		templatePreview.setText(templateText.replace("*!", ",")
				.replace("#!", "\n"));
	}

	public void saveTemplate() {

		String title;

		// Commas and newlines in the title become spaces, so "Math, Period 1" is saved as "Math
		// Period 1".
		title = titleEdit.getText().toString().replace(",", " ")
			.replace("\n", " ");

		// Both keys are always written, so once slot 0 is saved it no longer falls back to the
		// built-in default in loadTemplate.
		prefsEditor.putString("lTemplateTitle" + templateIndex, title);
		prefsEditor.putString("lTemplateData" + templateIndex, templateText);

		prefsEditor.commit();

	}

	@Override
	public void onBackPressed() {
		// Saves before finishing so edits made without switching templates are kept.
		saveTemplate();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasSubscription = GlobalVar.isProUnlocked();
		hasPurchase = GlobalVar.isTrialActive();

		prefs = getSharedPreferences(
				"UserDB",
				prefsMode);
		prefsEditor = prefs.edit();

		Bundle bundle = getIntent().getExtras();
		scale = bundle.getFloat("scale");
		deviceType = bundle.getString("deviceType");

		if (savedInstanceState != null) {
			// Restores the slot in use; onStart then checks the matching button.
			templateIndex = savedInstanceState.getInt("templateInt");
		}

		unitSize = (int) (scale * 5);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;
		widthDp = (int) (screenWidth / scale);

		LinearLayout mainLayout = new LinearLayout(SettingsNotesTemplate.this);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.white));

		Toolbar toolbar = new Toolbar(this);
		toolbar.setBackgroundColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.white));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
			newUiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}

		getWindow().setStatusBarColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.white));

		mainLayout.addView(toolbar);

		LinearLayout contentLayout = new LinearLayout(SettingsNotesTemplate.this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(
				2 * unitSize, unitSize,
				2 * unitSize, unitSize);

		if (widthDp > 500) {
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 400), LinearLayout.LayoutParams.MATCH_PARENT));
		}

		TextView labelText = new TextView(SettingsNotesTemplate.this);
		labelText.setGravity(Gravity.CENTER_HORIZONTAL);
		labelText.setText(getString(R.string.lesson_notes_template_text));
		labelText.setTextSize(16);
		labelText.setTextColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.offBlack));
		labelText.setPadding(
				2 * unitSize, unitSize,
				2 * unitSize, 2 * unitSize);
		contentLayout.addView(labelText);


		hintText = new TextView(SettingsNotesTemplate.this);
		hintText.setGravity(Gravity.CENTER_HORIZONTAL);
		hintText.setText(getString(R.string.template_tile_hint));
		hintText.setTextSize(16);
		hintText.setTypeface(null, Typeface.ITALIC);
		hintText.setTextColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.offBlack));
		hintText.setPadding(
				2 * unitSize, unitSize,
				2 * unitSize, 2 * unitSize);
		contentLayout.addView(hintText);

		LinearLayout buttonsLayout = new LinearLayout(this);
		buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.weight = 1;

		templateButtons = new MaterialButtonToggleGroup(this, null,
				R.attr.materialButtonToggleGroupStyle);
		templateButtons.setGravity(Gravity.CENTER);

		MaterialButton btn1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
		btn1.setText("1");
		// Button ids 1 to 5 map to templateIndex 0 to 4, which onStart relies on when it checks
		// templateIndex + 1.
		btn1.setId(1);
		btn1.setLayoutParams(params);
		MaterialButton btn2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
		btn2.setText("2");
		btn2.setId(2);
		btn2.setLayoutParams(params);
		MaterialButton btn3 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
		btn3.setText("3");
		btn3.setId(3);
		btn3.setLayoutParams(params);
		MaterialButton btn4 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
		btn4.setText("4");
		btn4.setId(4);
		btn4.setLayoutParams(params);
		MaterialButton btn5 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
		btn5.setText("5");
		btn5.setId(5);
		btn5.setLayoutParams(params);
		templateButtons.addView(btn1);
		templateButtons.addView(btn2);
		templateButtons.addView(btn3);
		templateButtons.addView(btn4);
		templateButtons.addView(btn5);
		// Single and required selection keep exactly one button checked; tapping the checked one
		// does not uncheck it.
		templateButtons.setSingleSelection(true);
		templateButtons.setSelectionRequired(true);
		// Checked before the listener is attached, so no save or load runs here; the initial load
		// happens through loadTemplate further down.
		templateButtons.check(1);

		templateButtons.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				// The group reports the unchecked button too, so only the newly checked one acts.
				// Each branch saves with the old index before changing it; reversing the order
				// would write the old slot's text into the new slot.
				if (isChecked) {
					if (checkedId == btn1.getId()) {
						saveTemplate();
						templateIndex = 0;
						loadTemplate();
					}
					if (checkedId == btn2.getId()) {
						saveTemplate();
						templateIndex = 1;
						loadTemplate();
					}
					if (checkedId == btn3.getId()) {
						saveTemplate();
						templateIndex = 2;
						loadTemplate();
					}
					if (checkedId == btn4.getId()) {
						saveTemplate();
						templateIndex = 3;
						loadTemplate();
					}
					if (checkedId == btn5.getId()) {
						saveTemplate();
						templateIndex = 4;
						loadTemplate();
					}
				}
			}
		});

		buttonsLayout.addView(templateButtons);
		contentLayout.addView(buttonsLayout);

		LinearLayout templateLayout = new LinearLayout(SettingsNotesTemplate.this);
		templateLayout.setPadding(
				2 * unitSize, unitSize,
				2 * unitSize, unitSize);
		templateLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		templatePreview = new TextView(SettingsNotesTemplate.this);
		// The preview is a fixed 280 by 160 dp box; tapping it opens the edit dialog.
		templatePreview.setHeight((int) (160 * scale));
		templatePreview.setWidth((int) (280 * scale));
		templatePreview.setPadding(
				unitSize, unitSize,
				unitSize, unitSize);
		templatePreview.setTextColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.black));
		templatePreview.setBackgroundColor(ContextCompat.getColor(SettingsNotesTemplate.this, R.color.lightestGrey));

		templatePreview.setOnClickListener(new TextView.OnClickListener () {

			public void onClick(View v) {
				showTemplateEditor();
			}

		});

		templateLayout.addView(templatePreview);

		int boxWidth = (int) (200f * scale);

		titleEdit = new EditText(SettingsNotesTemplate.this);
		titleEdit.setWidth(boxWidth);
		titleEdit.setPadding(
				3 * unitSize, 3 * unitSize,
				3 * unitSize, 3 * unitSize);
		titleEdit.setHint(getString(R.string.title));

		titleEdit.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		titleEdit.setSingleLine(true);

		contentLayout.addView(titleEdit);
		contentLayout.addView(templateLayout);

		// Called only after titleEdit and templatePreview exist, since it writes into both.
		loadTemplate();

		// With neither check passing, the selector is hidden and only the hint shows; otherwise
		// the hint is hidden.
		if ((hasSubscription) || (hasPurchase)) {
			hintText.setVisibility(View.GONE);
		} else {
			buttonsLayout.setVisibility(View.GONE);
		}

		mainLayout.addView(contentLayout);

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
			saveTemplate();
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves here too, so edits survive if the system destroys the activity.
		saveTemplate();

		outState.putInt("templateInt", templateIndex);

	}

	@Override
	public void onStart() {

		super.onStart();

		// Brings the selector in line with templateIndex: a restored index of 2 checks button 3,
		// and if that changes the selection the listener saves and reloads that same slot.
		templateButtons.check(templateIndex + 1);

	}

}
