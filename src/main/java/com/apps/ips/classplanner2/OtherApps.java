/*
 * Builds a static screen in code: a toolbar set as the action bar with an up arrow, and one padded
 * text block from string resources. The launching Intent must carry extras, since getExtras()
 * returns null when there are none and the "scale" read would then fail.
 */
package com.apps.ips.classplanner2;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A plain screen of text about the developer's other apps.
 */
public class OtherApps extends AppCompatActivity {

    public float scale;
    public String deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        // Base padding is 5 units times scale, e.g. scale 2.0 gives 10 pixels, so the text gets 40
        // px at the sides, 20 on top and 40 below.
        int padding = (int) (5 * scale);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.other_apps_title));
        ll.addView(toolbar);

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.other_apps_text));
        textView.setTextSize(16);
        textView.setPadding(4 * padding, 2 * padding, 4 * padding, 4 * padding);
        ll.addView(textView);

        setContentView(ll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
