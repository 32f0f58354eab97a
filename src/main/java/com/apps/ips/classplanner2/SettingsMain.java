/*
 * Builds the settings hub in code: a toolbar over a scrolling column of two cards. The first card
 * holds switches, each bound to a boolean in the "UserDB" preferences; the second holds tappable
 * rows that start other settings screens through openScreen. The layout helpers read the padding
 * and selectableBackground fields set in onCreate, so they work only after onCreate has filled
 * them.
 */
package com.apps.ips.classplanner2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

/**
 * The settings hub: three switches for the notes the calendar shows, and a list of the other
 * settings screens. A changed switch stores "restart" so ClassCalendar reloads in onStart.
 */
public class SettingsMain extends AppCompatActivity {

    /**
     * One editor serves the whole activity and is reused by every switch, so each commit also
     * writes any other pending edit on it.
     */
    public SharedPreferences sharedPref;
    public SharedPreferences.Editor editor;

    /**
     * scale, fontSize and deviceType come from the launching Intent and are passed on to the
     * screens opened from here.
     */
    public float scale;
    public int fontSize;
    public int padding;
    public String deviceType;
    public TypedValue selectableBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPref = getSharedPreferences("UserDB", MODE_PRIVATE);
        editor = sharedPref.edit();

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        fontSize = bundle.getInt("fontSize");
        deviceType = bundle.getString("deviceType");
        // Base spacing is 5 units times scale, e.g. scale 3.0 gives 15 pixels; every other spacing
        // is a multiple or a half of it.
        padding = (int) (5 * scale);

        selectableBackground = new TypedValue();
        // The theme's selectable item background is resolved once here so that each row built by
        // newEntry can show touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(0xFFF5F5F5);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_main_title));
        ll.addView(toolbar);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(2 * padding, padding, 2 * padding, 3 * padding);

        // *** which notes the calendar shows
        LinearLayout showBox = newCard(content);
        showBox.addView(newHeader(R.string.settings_main_show_header));
        showBox.addView(newSwitch(R.string.settings_main_show_standard, "showStandard"));
        showBox.addView(newSwitch(R.string.settings_main_show_lesson, "showLesson"));
        showBox.addView(newSwitch(R.string.settings_main_show_homework, "showHomework"));

        // *** the other settings screens
        LinearLayout screenBox = newCard(content);
        screenBox.addView(newHeader(R.string.settings_main_screens_header));
        screenBox.addView(newEntry(R.string.settings_main_general, SettingsGeneral.class));
        screenBox.addView(newEntry(R.string.settings_main_holidays, SettingsHolidays.class));
        screenBox.addView(newEntry(R.string.settings_main_templates, SettingsNotesTemplate.class));
        screenBox.addView(newEntry(R.string.settings_main_standards, SettingsStandardsView.class));
        screenBox.addView(newEntry(R.string.settings_main_backup, SettingsBackup.class));
        screenBox.addView(newEntry(R.string.settings_main_sign_in, SettingsSignIn.class));
        screenBox.addView(newEntry(R.string.settings_main_classroom, SettingsGoogleClassroom.class));
        screenBox.addView(newEntry(R.string.settings_main_subscription, SettingsSubscription.class));

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        ll.addView(scrollView);

        setContentView(ll);
    }

    /**
     * Adds a white rounded card to parent and returns the card's inner vertical box, so callers
     * add rows to the box, not the card; e.g. padding 10 gives radius 20, elevation 5 and 10 px
     * margins above and below.
     */
    public LinearLayout newCard(LinearLayout parent) {
        CardView card = new CardView(this);
        card.setRadius(2 * padding);
        card.setCardElevation(padding / 2f);
        card.setCardBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, padding);
        card.setLayoutParams(params);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        card.addView(box);
        parent.addView(card);
        return box;
    }

    public TextView newHeader(int textId) {
        TextView header = new TextView(this);
        header.setText(getString(textId));
        header.setTextSize(18);
        header.setPadding(padding, padding, padding, padding);
        return header;
    }

    /** A switch for a UserDB boolean that ClassCalendar reads with default true. */
    public SwitchCompat newSwitch(int textId, final String key) {
        SwitchCompat showSwitch = new SwitchCompat(this);
        showSwitch.setText(getString(textId));
        showSwitch.setTextSize(16);
        showSwitch.setPadding(2 * padding, padding, padding, padding);
        // An unset key shows as checked, so the switch matches what the calendar shows before the
        // user ever changes it.
        showSwitch.setChecked(sharedPref.getBoolean(key, true));
        // The listener is attached after setChecked, so setting the initial state neither writes a
        // preference nor raises the restart flag.
        showSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(key, isChecked);
                editor.putBoolean("restart", true);
                // commit writes synchronously, so both the value and the restart flag are stored
                // before the user can return to the calendar.
                editor.commit();
            }
        });
        return showSwitch;
    }

    public TextView newEntry(int textId, final Class<?> screen) {
        TextView entry = new TextView(this);
        entry.setText(getString(textId));
        entry.setTextSize(16);
        entry.setPadding(2 * padding, 2 * padding, padding, 2 * padding);
        // Uses the resource id resolved in onCreate, which gives the row its pressed-state
        // feedback.
        entry.setBackgroundResource(selectableBackground.resourceId);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(screen);
            }
        });
        return entry;
    }

    /** Starts a settings screen with the extras it reads. */
    public void openScreen(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        // Every screen gets scale and deviceType; only the subscription screen also gets fontSize,
        // and only the standards view gets standardsInt, set to 0.
        if (screen == SettingsSubscription.class) {
            intent.putExtra("fontSize", fontSize);
        }
        if (screen == SettingsStandardsView.class) {
            intent.putExtra("standardsInt", 0);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the hub; every item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
