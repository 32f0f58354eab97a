/*
 * Builds the release-notes screen in code: a toolbar with an up arrow above a scrolling block of
 * text from string resources.
 */
package com.apps.ips.classplanner2;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The release notes. ClassCalendar opens it from the menu and after an update, without extras.
 */
public class WhatsNew extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Padding comes from the display density instead of a "scale" extra, so the screen works
        // when the Intent carries nothing; e.g. density 2.75 gives (int) 13.75 = 13 pixels.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.whats_new_title));
        ll.addView(toolbar);

        TextView notesView = new TextView(this);
        notesView.setText(getString(R.string.whats_new_text));
        notesView.setTextSize(16);
        notesView.setPadding(4 * padding, 2 * padding, 4 * padding, 4 * padding);

        // Only the notes sit in the ScrollView, so long text scrolls while the toolbar stays fixed
        // above it.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(notesView);
        ll.addView(scrollView);

        setContentView(ll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; every item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
