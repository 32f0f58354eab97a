/*
 * Builds a settings screen entirely in code with three rows: a two-week schedule switch, a summary
 * of school days and a summary of visible classes. Each setting lives in the shared GlobalVar
 * singleton and is saved to the "UserDB" SharedPreferences file. onCreate builds the views, and
 * onStart refreshes the premium flags and fills both summaries from GlobalVar. Tapping a summary
 * opens a check-box dialog; OK copies the choices into GlobalVar, writes them as comma-separated
 * strings and refreshes the summary. The class dialog needs premium access and lets rows be
 * reordered through a popup menu that edits only the dialog's working arrays until OK.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;

/**
 * 
 * This activity controls general settings: the school days, class visibility and order,
 * and the two week schedule.
 * 
 *
 */

public class SettingsGeneral extends AppCompatActivity {

    /**
     * Opened once in onCreate and shared by every save below, each of which ends with commit, so
     * the value is written before the matching summary is redrawn.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int privateMode = MODE_PRIVATE; // this determines the accessibility of our SharedPrefs
    /**
     * Number of rows in the class visibility dialog; the arrays below and several loops are fixed
     * at 20, so this count has to stay equal to that size.
     */
    public int classCount = 20;
    /**
     * padUnit is the base spacing in pixels, and dpWidth is the screen width converted back to
     * density-independent units; all are set in onCreate from the "scale" extra.
     */
    public int textSize, padUnit, screenWidth, screenHeight, dpWidth;
    public float scale;

    public String mode;
    public String deviceType;
    public String[] fullWeekdayNames = new String[7];
    /**
     * Filled in onCreate so that index 0 holds Sunday and index 6 Saturday, matching the order in
     * which globals.dayFlags is read and written here.
     */
    public String[] shortWeekdayNames = new String[7];

    /**
     * Either flag opens the class dialog; localPremium comes only from GlobalVar, while isPremium
     * may later be overwritten by the entitlement callback in onStart.
     */
    public boolean localPremium = false;
    public boolean isPremium = false;

    // class visibility items
    public CheckBox[] classCheckBoxes = new CheckBox[20];
    /**
     * Row views of the class dialog, rebuilt each time it opens; selectMorePopup swaps their text
     * and check states in place by row position.
     */
    public TextView[] classNameViews = new TextView[20];

    public SwitchCompat twoWeeksSwitch;
    /**
     * Working copy of the display order while the class dialog is open: classOrder[row] is the
     * class id shown at that row, and a move swaps two entries.
     */
    public int[] classOrder = new int[20];
    /**
     * Indexed by class id rather than by row, so it can be written back straight into
     * globals.cachedItems on OK.
     */
    public boolean[] classVisibility = new boolean[20];
    /**
     * Resolved once from the theme so the summary rows and move buttons get the standard touch
     * feedback drawable.
     */
    public TypedValue selectableBackground;


    public TextView dayListView, classListView;

    /**
     * Shared state for day flags, class items, class order and the two-week option; changes made
     * here are seen by other screens that read the same instance.
     */
    public GlobalVar globals = GlobalVar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set here too so the flags have values before onStart runs its own refresh.
        localPremium = globals.isProUnlocked();
        isPremium = globals.isTrialActive();
        mode = globals.getStore();

        // get a reference to this App's settings file
        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // create selectableBackground to assign as background of touchable items
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // The returned array is indexed by Calendar day constants, which start at 1 for Sunday, so
        // its slot 0 is empty.
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // offset by 1, because the array of short weekday names starts with a blank
        for (int i = 0; i < 7; i = i + 1) {
            // For example, i = 0 copies slot 1 (Sunday) and i = 6 copies slot 7 (Saturday).
            shortWeekdayNames[i] = shortWeekdays[i + 1];
        }

        Bundle bundle = getIntent().getExtras();
        // The starting intent has to supply "scale" and "deviceType"; a missing float reads as 0,
        // which would make padUnit 0 and every padding vanish.
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        textSize = 14;
        // Five density-independent units in pixels, for example scale 2.0 gives 10 px, and other
        // paddings are multiples of it.
        padUnit = (int) (5f * scale);  // use for view padding etc

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // For example, a 1080 px wide screen at scale 2.75 gives 392.
        dpWidth = (int) (screenWidth / scale);

        // overall layout
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_100));

        // set up a toolbar
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_100));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ll.addView(toolbar);

        // light status bar icons in day mode
        int nightModeFlags = getResources().getConfiguration().uiMode &  Configuration.UI_MODE_NIGHT_MASK;
        // Dark status bar icons are requested only in day mode, where the grey status bar set just
        // below would otherwise hide white icons.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.md_grey_100));

        // *** settings box ***
        LinearLayout settingsBox = new LinearLayout(this);
        settingsBox.setOrientation(LinearLayout.VERTICAL);
        settingsBox.setGravity(Gravity.CENTER_HORIZONTAL);
        settingsBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        settingsBox.setBackgroundResource(R.drawable.rounded_corner_white);
        // MULTIPLY tints the white rounded background to the grey of md_grey_300 while keeping its
        // corners.
        settingsBox.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.md_grey_300), PorterDuff.Mode.MULTIPLY);

        // Elevation, and so the drop shadow, is applied only in day mode.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            settingsBox.setElevation(10);
        }
        // *** end of settings box ***

        // names of days for the default locale
        fullWeekdayNames = new DateFormatSymbols().getWeekdays();

        // settings items
        // *** Day of Week - fields

        LinearLayout dayLayoutVertical = new LinearLayout(this);
        dayLayoutVertical.setOrientation(LinearLayout.VERTICAL);
        dayLayoutVertical.setPadding(padUnit, padUnit, padUnit, padUnit);


        TextView dayMessage = new TextView(this);
        dayMessage.setText(getString(R.string.SetMessage3));
        dayMessage.setPadding(padUnit, padUnit*2, padUnit, 0);
        dayMessage.setTextColor(ContextCompat.getColor(this, R.color.md_grey_600));
        dayMessage.setTextSize(textSize + 4);

        dayListView = new TextView(this);
        dayListView.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        dayListView.setPadding(padUnit*3, padUnit, padUnit, padUnit);
        dayListView.setTextSize(textSize + 2);
        dayListView.setBackgroundResource(selectableBackground.resourceId);
        // The summary text itself is the touch target that opens the day dialog.
        dayListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPickerDialog();
            }
        });

        dayLayoutVertical.addView(dayMessage);
        dayLayoutVertical.addView(dayListView);

        // *** Class visibility - settings items
        LinearLayout classVisibilityLayout = new LinearLayout(this);
        classVisibilityLayout.setOrientation(LinearLayout.VERTICAL);
        classVisibilityLayout.setPadding(padUnit, padUnit, padUnit, padUnit);

        TextView classVisibilityMessage = new TextView(this);
        classVisibilityMessage.setText(getString(R.string.SetMessage2));
        classVisibilityMessage.setPadding(padUnit, padUnit*2, padUnit, 0);
        classVisibilityMessage.setTextColor(ContextCompat.getColor(this, R.color.md_grey_600));
        classVisibilityMessage.setTextSize(textSize + 4);

        classListView = new TextView(this);
        classListView.setTextColor(ContextCompat.getColor(this, R.color.md_grey_500));
        classListView.setPadding(padUnit*3, padUnit, padUnit, padUnit);
        classListView.setTextSize(textSize + 2);
        classListView.setBackgroundResource(selectableBackground.resourceId);
        classListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flags at tap time, so an entitlement result that arrived after onStart
                // is already taken into account.
                if (isPremium || localPremium) {
                    showClassVisibilityDialog();
                } else {
                    showSubscriptionDialog(getString(R.string.SetMessage4));
                }
            }
        });

        classVisibilityLayout.addView(classVisibilityMessage);
        classVisibilityLayout.addView(classListView);

        // *** two weeks switch - settings items
        LinearLayout twoWeeksSwitchLayout = new LinearLayout(this);
        twoWeeksSwitchLayout.setGravity(Gravity.CENTER_VERTICAL);
        twoWeeksSwitchLayout.setPadding(padUnit, padUnit, padUnit, padUnit);

        TextView twoWeeksSwitchMessage = new TextView(this);
        twoWeeksSwitchMessage.setText(getString(R.string.SetMessage1));
        twoWeeksSwitchMessage.setTextSize(18);
        twoWeeksSwitchMessage.setTextColor(ContextCompat.getColor(this, R.color.md_grey_600));
        twoWeeksSwitchMessage.setPadding(padUnit, padUnit*2, padUnit*2, padUnit*1);

        twoWeeksSwitch = new SwitchCompat(this);
        twoWeeksSwitch.setPadding(padUnit, padUnit, padUnit, padUnit);

        // The state is set before the listener is attached, so showing the saved value does not
        // trigger a write back to the preferences.
        twoWeeksSwitch.setChecked(globals.useTwoWeeks);
        twoWeeksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    globals.useTwoWeeks = true;
                } else {
                    globals.useTwoWeeks = false;
                }
                // Stored under "useTwoWeeks" and committed at once, so each toggle is saved
                // without any OK step.
                prefsEditor.putBoolean("useTwoWeeks", globals.useTwoWeeks);
                prefsEditor.commit();
            }
        });

        ImageView videoTutorialImageView = new ImageView(this);
        videoTutorialImageView.setImageResource(R.drawable.ic_help_black_24dp);
        videoTutorialImageView.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500), PorterDuff.Mode.MULTIPLY);
        videoTutorialImageView.setPadding(padUnit*2, padUnit, padUnit*2, padUnit);
        videoTutorialImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoTutorial();
            }
        });

        twoWeeksSwitchLayout.addView(twoWeeksSwitchMessage);
        twoWeeksSwitchLayout.addView(twoWeeksSwitch);
        twoWeeksSwitchLayout.addView(videoTutorialImageView);


        // add settings items to settings box
        settingsBox.addView(twoWeeksSwitchLayout);
        settingsBox.addView(dayLayoutVertical);
        settingsBox.addView(classVisibilityLayout);

        LinearLayout layoutScrollable = new LinearLayout(this);
        layoutScrollable.setOrientation(LinearLayout.VERTICAL);
        layoutScrollable.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutScrollable.setClipToPadding(false);
        layoutScrollable.setPadding(padUnit, padUnit, padUnit, padUnit*3);

        layoutScrollable.addView(settingsBox);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Lets the content stretch to the full height when it is shorter than the screen, keeping
        // the grey background filling the view.
        scrollView.setFillViewport(true);
        scrollView.addView(layoutScrollable);

        ll.addView(scrollView);

        setContentView(ll);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up button closes this screen

        int id = item.getItemId();

        // Up closes the activity, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshed on every start, so coming back from the subscription screen picks up a new
        // unlock or trial state.
        localPremium = globals.isProUnlocked();
        isPremium = globals.isTrialActive();

        // The result arrives asynchronously and only updates isPremium; on error the flags keep
        // the values read just above.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(PurchasesError error) {

            }

            @Override
            public void onReceived(CustomerInfo customerInfo) {
                // Only an entitlement named "Premium" that exists and is active yields true; a
                // missing or expired one sets isPremium to false.
                if (customerInfo.getEntitlements().get("Premium") != null) {
                    if (customerInfo.getEntitlements().get("Premium").isActive()) {
                        isPremium = true;

                    } else {
                        isPremium = false;
                    }
                } else {
                    // entitlement = "Premium" cannot be found
                    isPremium = false;
                }


            }
        });

        // update display options in the  settings items
        updateClassList();
        updateDayList();

    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for it, usually a browser or video app.
     */
    public void openVideoTutorial() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=JSickvwg_gM"));
        startActivity(intent);
    }

    /**
     * Builds fresh views on each call, one row per weekday from Sunday to Saturday, with each box
     * preset from globals.dayFlags.
     */
    public void showDayPickerDialog() {

        // make vertical layout to hold check boxes and day names
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(padUnit * 2, padUnit * 2, padUnit * 2, padUnit);
        dialogLayout.setGravity(Gravity.CENTER);

        // put vertical layout inside scroll view
        ScrollView dayDisplayScrollView = new ScrollView(this);
        dayDisplayScrollView.addView(dialogLayout);

        CheckBox[] checkDayBox = new CheckBox[7];
        TextView[] checkDayName = new TextView[7];

        // full width rows of fixed height
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                padUnit * 8);

        // Each row shares one LayoutParams: full width and eight pad units high.
        LinearLayout[] layoutSelectDay = new LinearLayout[7];

        int day;
        for (day = 0; day < 7; ++day) {
            layoutSelectDay[day] = new LinearLayout(this);
            layoutSelectDay[day].setLayoutParams(layoutParams);

            checkDayBox[day] = new CheckBox(this);
            checkDayName[day] = new TextView(this);
            checkDayName[day].setTextSize(textSize+4);
            checkDayName[day].setText(shortWeekdayNames[day]);

            layoutSelectDay[day].addView(checkDayBox[day]);
            layoutSelectDay[day].addView(checkDayName[day]);

            dialogLayout.addView(layoutSelectDay[day]);
        }

        // preset checkbox state
        for (day = 0; day < 7; ++day) {

            if (globals.dayFlags[day]) {
                checkDayBox[day].setChecked(true);
            } else {
                checkDayBox[day].setChecked(false);
            }
        }

        // build and clickHandlers
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dayDisplayScrollView);
        builder.setTitle(getString(R.string.AlertTitle4)).setCancelable(true)
                .setPositiveButton(getString(R.string.DialogOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        boolean changed = false;
                        // Snapshot taken before the loop below overwrites dayFlags, so the old
                        // values can be put back if no day is checked.
                        boolean[] shownFlags = globals.dayFlags.clone();

                        int dayBox;
                        for (dayBox = 0; dayBox < 7; ++dayBox) {
                            // Here changed means at least one box is checked, not that the
                            // selection differs from what was shown.
                            if (checkDayBox[dayBox].isChecked()) {
                                globals.dayFlags[dayBox] = true;
                                changed = true;
                            } else {
                                globals.dayFlags[dayBox] = false;
                            }
                        }

                        // Saving needs at least one checked day. If every box is cleared, dayFlags
                        // are put back as they were shown, nothing is written and a toast is shown.
                        if (changed) {

                            String temp = "";

                            for (dayBox = 0; dayBox < 7; ++dayBox) {
                                // Writes seven booleans in day order with a trailing comma, for
                                // example "false,true,true,true,true,true,false," for Monday to
                                // Friday.
                                temp = temp + globals.dayFlags[dayBox] + ",";
                            }

                            prefsEditor.putString("dayStatus", temp);
                            // Commit the prefsEditor changes
                            prefsEditor.commit();

                            // refresh the displayed day list
                            updateDayList();

                        } else {
                            // Copies the seven snapshot values back into the array GlobalVar
                            // already holds, rather than replacing the array.
                            System.arraycopy(shownFlags, 0, globals.dayFlags, 0, 7);
                            showToast(getString(R.string.ToastMessage2));
                        }

                    }
                })
                .setNegativeButton(getString(R.string.DialogCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Copies the current order and visibility into the working arrays, builds one row per class
     * with a check box, name and move button, and saves only when OK is pressed.
     */
    public void showClassVisibilityDialog() {

        // make vertical layout to hold check boxes and class names

        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(padUnit * 2, padUnit * 2, padUnit * 2, padUnit);
        dialogLayout.setGravity(Gravity.START);

        // set min widths for labels, so we don't have end variable length arrows
        int specifiedMinWidth = (int) (200f * scale);

        LinearLayout[] layoutSelectClass = new LinearLayout[classCount];
        ImageView[] ivChangePosition = new ImageView[20];

        int row;
        for (row = 0; row < classCount; ++row) {

            // Reloaded from GlobalVar on every open, so moves made before a Cancel are dropped.
            classOrder[row] = GlobalVar.classIds[row];
            // The row counter doubles as a class id here: slot row receives the visibility of
            // class id row, not of the class shown in that row.
            classVisibility[row] = globals.cachedItems.get(row).visible;
            layoutSelectClass[row] = new LinearLayout(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, padUnit*8);
            layoutSelectClass[row].setLayoutParams(layoutParams);
            layoutSelectClass[row].setOrientation(LinearLayout.HORIZONTAL);

            classNameViews[row] = new TextView(this);
            classNameViews[row].setTextSize(textSize + 2);
            classNameViews[row].setMinWidth(specifiedMinWidth);
            // The name and check state come from the class whose id sits at this row, so the rows
            // appear in the saved order.
            classNameViews[row].setText(globals.cachedItems.get(GlobalVar.classIds[row]).name);

            classCheckBoxes[row] = new CheckBox(this);
            if (globals.cachedItems.get(GlobalVar.classIds[row]).visible) {
                classCheckBoxes[row].setChecked(true);
            }

            ivChangePosition[row] = new ImageView(this);
            ivChangePosition[row].setImageResource(R.drawable.ic_more_vert_black_24dp);
            ivChangePosition[row].setPadding(padUnit, padUnit, padUnit, padUnit);
            ivChangePosition[row].setBackgroundResource(selectableBackground.resourceId);
            // The tag carries the row position that selectMorePopup reads to know which rows to
            // swap.
            ivChangePosition[row].setTag(row);
            ivChangePosition[row].setColorFilter(ContextCompat.getColor(this, R.color.md_grey_500), PorterDuff.Mode.MULTIPLY);
            // An effectively final copy of row for the click listener to capture, since row itself
            // keeps changing in the loop.
            int index = row;
            ivChangePosition[row].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMorePopup(ivChangePosition[index]);
                }
            });

            layoutSelectClass[row].addView(classCheckBoxes[row]);
            layoutSelectClass[row].addView(classNameViews[row]);
            layoutSelectClass[row].addView(ivChangePosition[row]);
            dialogLayout.addView(layoutSelectClass[row]);

        }

        // put vertical layout inside scroll view
        scrollView.addView(dialogLayout);

        // build and clickHandlers
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(scrollView);
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setTitle(getString(R.string.AlertTitle3))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.DialogOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // save changes and refresh home screen class list

                        boolean changed = false;

                        // iterate through check boxes and get new check states
                        for (int i = 0; i < classCount; ++i) {

                            // The box at row i belongs to the class whose id is classOrder[i], so
                            // its state is stored at that id.
                            if (classCheckBoxes[i].isChecked()) {
                                changed = true;
                                classVisibility[classOrder[i]] = true;
                            } else {
                                classVisibility[classOrder[i]] = false;
                            }
                        }

                        if (changed) {
                            String temp = "";


                            // For each class id j, the inner loop finds the row holding j and
                            // appends that id's visibility, so the string is in id order whatever
                            // the display order; when classOrder holds each id 0 to 19 once, each
                            // j is written once, giving twenty values.
                            for (int j = 0; j < 20; ++j) {
                                //this puts output directly into final correct column order
                                for (int k = 0; k < 20; ++k) {
                                    if (classOrder[k] == j) {
                                        temp = temp + classVisibility[j] + ",";
                                    }
                                }
                            }

                            prefsEditor.putString("classVisibility", temp);

                            // The saved order string starts with a space and comma and ends with a
                            // comma and space, for example " ,3,0,1,2,...,19, " when class 3 was
                            // moved to the top.
                            String classOrderString = " ,";

                            for (int p = 0; p < 20; ++p) {
                                classOrderString = classOrderString + classOrder[p] + ",";
                            }

                            classOrderString = classOrderString + " ";

                            prefsEditor.putString("classSortInt", classOrderString);
                            // Commit the prefsEditor changes
                            prefsEditor.commit();

                            // update the static variable in our global class
                            for (int i = 0; i < 20; ++i) {
                                // Visibility is copied by class id and the order by row, matching
                                // how both arrays were filled.
                                globals.cachedItems.get(i).visible = classVisibility[i];
                                GlobalVar.classIds[i] = classOrder[i];
                            }

                            // re-display class list
                            updateClassList();

                        } else {
                            // Reached when every box is cleared; nothing is written and the
                            // working arrays are refilled on the next open.
                            showToast(getString(R.string.ToastMessage3));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.DialogCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers a way to the subscription screen, passing on the same "scale" and "deviceType" extras
     * this activity was started with.
     */
    public void showSubscriptionDialog(String theMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.AlertTitle0))
                .setMessage(theMessage)
                .setCancelable(true)
                .setPositiveButton("Subscription Screen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gotoMainIntent = new Intent(SettingsGeneral.this, SettingsSubscription.class);
                        gotoMainIntent.putExtra("scale", scale);
                        gotoMainIntent.putExtra("deviceType", deviceType);
                        startActivity(gotoMainIntent);
                    }
                })
                .setNegativeButton(getString(R.string.DialogNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Lists the names of visible classes in the current display order, one per line; if none are
     * visible the text becomes empty.
     */
    public void updateClassList() {

        String temp = "";

        for (int i = 0; i < 20; ++i) {

            if (globals.cachedItems.get(GlobalVar.classIds[i]).visible) {
                temp = temp + globals.cachedItems.get(GlobalVar.classIds[i]).name + "\n";
            }
        }
        classListView.setText(temp);
    }

    /**
     * Joins the short names of the checked days with a trailing separator, for example "Mon, Tue,
     * Wed, " in an English locale.
     */
    public void updateDayList() {
        String temp = "";

        for (int j = 0; j < 7; ++j) {
            if (globals.dayFlags[j]) {
                temp = temp + shortWeekdayNames[j] + ", ";
            }
        }
        dayListView.setText(temp);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void selectMorePopup(View v) {

        // The row position set as the tag when the class dialog built this button.
        int position = (Integer) v.getTag();

        PopupMenu popup = new PopupMenu(this, v);

        // Item id 0 moves up and id 1 moves down; the first row gets no up item and the last no
        // down item, so the swaps below never step outside the arrays.
        if (position == 0) {
            popup.getMenu().add(Menu.NONE, 1, 0, getString(R.string.move_class_down));
        } else if (position == classCount-1) {
            popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.move_class_up));
        } else {
            popup.getMenu().add(Menu.NONE, 0, 0,  getString(R.string.move_class_up));
            popup.getMenu().add(Menu.NONE, 1, 0, getString(R.string.move_class_down));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // A move swaps only the dialog's class order and row views, check states included.
                // Nothing is saved until OK is pressed in the visibility dialog.
                if (item.getItemId() == 0) {
                    // move class UP the list

                    // swap class order or position
                    int tempNumber = classOrder[position];
                    // Only two adjacent entries trade places, so the order stays a rearrangement
                    // of the same ids.
                    classOrder[position] = classOrder[position - 1];
                    classOrder[position - 1] = tempNumber;

                    // swap class labels & check box states
                    boolean tempVisibility = classCheckBoxes[position].isChecked();
                    // Both names are read again from the swapped order, so each label shows the
                    // class now at its row.
                    classNameViews[position].setText(globals.cachedItems.get(classOrder[position]).name);
                    classNameViews[position - 1].setText(globals.cachedItems.get(classOrder[position - 1]).name);
                    classCheckBoxes[position].setChecked(classCheckBoxes[position - 1].isChecked());
                    classCheckBoxes[position - 1].setChecked(tempVisibility);


                }

                // Checked separately from the up case, which is safe because an item has only one
                // of the two ids.
                if (item.getItemId() == 1) {
                    // move class DOWN the list
                    // swap class order or position
                    int tempNumber = classOrder[position];
                    classOrder[position] = classOrder[position + 1];
                    classOrder[position + 1] = tempNumber;

                    // swap class labels & check box states
                    boolean tempVisibility = classCheckBoxes[position].isChecked();
                    classNameViews[position].setText(globals.cachedItems.get(classOrder[position]).name);
                    classNameViews[position + 1].setText(globals.cachedItems.get(classOrder[position + 1]).name);
                    classCheckBoxes[position].setChecked(classCheckBoxes[position + 1].isChecked());
                    classCheckBoxes[position + 1].setChecked(tempVisibility);

                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        popup.show();
    }

}
