package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Lets the user define holidays
public class SettingsHolidays extends AppCompatActivity
{
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int prefsMode = MODE_PRIVATE;

    // Variables for holiday
    public String[] holidayNames = new String[500];   // array index starts with zero
    public int[] holidayDays = new int[500];          // array index starts with zero
    public int holidayCount; // = no. of holidays
    public String[] upcomingNames = new String[500];   // array index starts with zero
    public int[] upcomingDays = new int[500];          // array index starts with zero
    public int upcomingCount; // = no. of upcoming holidays (for current/future years only)
    public int[] groupSizes = new int[500];        // sizes of groups of consecutive holidays
    public int groupCount = 0;   // number of group of holidays

    public int pastCount = 0;  // no. of past or "expired" holidays

    public int startDay = -1;   // from start/end date
    public int endDay = -1;

    // Actual screen dimensions
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;

    // Screen density
    public float density;

    // Calendar used as the initial date of the date picker
    public Calendar calendar;

    // Toolbar
    public Toolbar toolbar;
    public ScrollView scrollView;

    public LinearLayout holidayList;
    public LinearLayout presetsContainer;
    public LinearLayout presetsRow;
    public LinearLayout addRow;
    public FloatingActionButton mainFab;
    public FloatingActionButton subFab;
    public TextView presetsLabel;
    public TextView addLabel;
    public TypedValue selectableBackground;
    public String dateTarget;   // for identifying which entry (start/end) launched datepicker

    public TextView startDateText;
    public TextView endDateText;

    public int pendingEditIndex; // index of the holiday being edited

    // This is for managing if an overlay is dismissed by a tap
    public LinearLayout overlayLayout;
    public boolean panelOpen = false;  // whether floating layout or overlay panel is open

    // Dimension for padding, stored in dp and multiplied by the density scaler
    public int paddingUnit;    // use for a common minimum padding to be applied to all

    // FAB animations
    public Animation labelShowAnim;
    public Animation labelHideAnim;
    public Animation presetsShowAnim;
    public Animation presetsHideAnim;

    public DatePickerFragment dateDialog;

    // Custom interface to get selected date
    public interface DateSetListener extends DatePickerFragment.OnDateSetListener
    {
        public void onDateSet(int year, int month, int day);
    }

    /*
    Show the US preset only for English; otherwise hide the other menu item
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem federal_off_import = menu.findItem(R.id.action_main_fab);
        MenuItem us_import = menu.findItem(R.id.holiday_us_import);

        // Check actual language in device setting
        String language = Locale.getDefault().getLanguage();

        if (language.equals("en")) { // US
            us_import.setVisible(true);
        } else {
            // Outside English, only the R.id.action_main_fab item changes visibility. The preset
            // items keep whatever the menu resource sets.
            federal_off_import.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();

        getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                selectableBackground, true);

        labelShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.label_show);
        labelHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.label_hide);
        presetsShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.presets_show);
        presetsHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.presets_hide);

        // Declare preferences and file name
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // The launching intent must carry a float "scale" extra. Without any extras, getExtras()
        // returns null and this line throws.
        density = getIntent().getExtras().getFloat("scale");

        // Determine device size and calculate width in dp from actual width (in px) divided by screen density
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: 1080 px at density 2.625 gives 411 dp.
        screenWidthDp = (int) (screenWidth / density);

        calendar = Calendar.getInstance();

        // Main layout
        LinearLayout layout = new LinearLayout(this);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set the desired pixel value of the padding
        paddingUnit = (int) (5 * density);

        // ScrollView
        scrollView = new ScrollView(this);

        // Toolbar
        toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_primary));

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layout.addView(toolbar);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO)
        {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background));

        // holidayList
        holidayList = new LinearLayout(this);
        holidayList.setOrientation(LinearLayout.VERTICAL);
        holidayList.setGravity(Gravity.CENTER_HORIZONTAL);

        scrollView.addView(holidayList);
        layout.addView(scrollView);

        addRow = new LinearLayout(this);
        addRow.setOrientation(LinearLayout.HORIZONTAL);
        addRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addRow.setClipChildren(false);
        addRow.setClipToPadding(false);

        // Wider than 720 dp gets the larger tablet padding.
        if(screenWidthDp > 720) // for tablets
        {
            addRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        } else    // for phones
        {
            addRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }

        mainFab = new FloatingActionButton(this);

        // Add in mainFab label
        final Drawable addIcon = getDrawable(R.drawable.ic_add_black_24dp);
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.floating_icon), PorterDuff.Mode.MULTIPLY);
        mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.floating_action)));
        mainFab.setImageDrawable(addIcon);

        mainFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Works as a toggle. The first tap opens the panel. A tap while it is open closes
                // it and starts a new single-day entry.
                if (!panelOpen)
                {
                    panelOpen = true;

                    overlayLayout.setClickable(true);
                    overlayLayout.setBackgroundColor(ContextCompat.getColor(SettingsHolidays.this, R.color.overlay));
                    openActionMenu(); // launch on overlay menu instead
                } else
                {
                    dismissOverlay();
                    // Passing holidayCount as the index means editing the next free slot, which
                    // adds one entry.
                    showEditDialog(holidayCount);
                }
            }
        });

        addLabel = new TextView(this);

        addLabel.setText(getString(R.string.add));

        addLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addLabel.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        addLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        addLabel.setClickable(false);
        addLabel.setElevation(3);

        addLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!panelOpen)
                {
                    panelOpen = true;

                    overlayLayout.setClickable(true);
                    overlayLayout.setBackgroundColor(ContextCompat.getColor(SettingsHolidays.this, R.color.overlay));

                    openActionMenu(); // launch on overlay menu instead
                } else
                {
                    dismissOverlay();
                    showEditDialog(holidayCount);
                }
            }
        });

        TextView addLabelSpacer = new TextView(this);
        addLabelSpacer.setText("");
        addLabelSpacer.setPadding(0, 0, paddingUnit * 5, 0);

        addRow.addView(addLabel);
        addRow.addView(addLabelSpacer); // spacer between label and button
        addRow.addView(mainFab);

        LinearLayout fabRow = new LinearLayout(this);
        fabRow.setOrientation(LinearLayout.HORIZONTAL);

        fabRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        fabRow.addView(addRow);

        presetsRow = new LinearLayout(this);
        presetsRow.setOrientation(LinearLayout.HORIZONTAL);
        presetsRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if(screenWidthDp > 720) // for tablets
        {
            presetsRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 6, paddingUnit * 4);
        } else    // for phones
        {
            presetsRow.setPadding(paddingUnit, 0, paddingUnit * 4, paddingUnit * 4);
        }

        presetsRow.setClipToPadding(false);
        presetsRow.setClipChildren(false);

        // A tap on the presets row opens the date-range dialog, not the preset menu.
        presetsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissOverlay();
                showAddDialog();
            }
        });

        presetsContainer = new LinearLayout(this);
        presetsContainer.setOrientation(LinearLayout.HORIZONTAL);
        presetsContainer.setGravity(Gravity.END | Gravity.BOTTOM);

        presetsContainer.addView(presetsRow);

        subFab = new FloatingActionButton(this);

        // Add in preset label & 2nd ring/subfab
        final Drawable presetsIcon = getDrawable(R.drawable.ic_playlist_add_black_24dp);
        subFab.setImageDrawable(presetsIcon);
        presetsIcon.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.MULTIPLY);
        subFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                R.color.floating_action)));
        subFab.setSize(FloatingActionButton.SIZE_MINI);
        subFab.setClickable(false);

        presetsLabel = new TextView(this);
        presetsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        presetsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        presetsLabel.setText(getString(R.string.preset_menu_holidays));

        // Limit the width of the text/label to maximum 2/3 of the screen
        presetsLabel.setMaxWidth(screenWidth * 2/3);

        presetsLabel.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        presetsLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        presetsLabel.setElevation(3);

        TextView presetsLabelSpacer = new TextView(this);
        presetsLabelSpacer.setText("");
        presetsLabelSpacer.setPadding(0, 0, paddingUnit * 6, 0);

        presetsRow.addView(presetsLabel);
        presetsRow.addView(presetsLabelSpacer);
        presetsRow.addView(subFab);

        // Create an overlay layout such that when it is tapped, the overlay layout will be dismissed
        overlayLayout = new LinearLayout(this);

        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        overlayLayout.setClipToPadding(false);
        overlayLayout.setClipChildren(false);
        overlayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (panelOpen)
                {
                    panelOpen = false;
                    dismissOverlay();
                }
            }
        });
        // setOnClickListener makes a view clickable. Without this reset, the transparent overlay
        // would take every tap meant for the list underneath while the panel is closed.
        overlayLayout.setClickable(false); // de-activate

        overlayLayout.addView(presetsContainer);
        overlayLayout.addView(fabRow);

        // Both stay invisible until openActionMenu plays their show animations.
        presetsRow.setVisibility(View.INVISIBLE);
        addLabel.setVisibility(View.INVISIBLE);

        FrameLayout parentLayout = new FrameLayout(this);
        parentLayout.addView(layout);
        // Added after the main layout, so the FrameLayout draws the overlay on top and it sees
        // taps first.
        parentLayout.addView(overlayLayout);

        // Read stored prefs related to groups
        loadHolidays();

        // Arrange holidays in groups and display records
        refreshHolidayList();
        setContentView(parentLayout);
    }

    /*
    * Delete record OR group of records
     */

    public void dateMorePopup(View v)
    {
        final PopupMenu popup = new PopupMenu(this, v);

        final int position = (int) v.getTag();

        popup.getMenu().add(0, 0, 0, getString(R.string.delete));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // position is the card's group index, taken from the view tag. Adding up the
                // earlier group sizes gives the first upcoming entry of this group.
                int holidayIndex = 0;

                // Determine the index of first holiday in the group (or if just 1 holiday, the index of this one)
                for (int i = 0; i < position; i++)
                    holidayIndex = holidayIndex + groupSizes[i];

                // Example: pastCount 2, groupSizes {3, 1}, position 1 gives holidayIndex 3 + 2 =
                // 5.
                holidayIndex = holidayIndex + pastCount; // must add so as to skip the past holidays!

                // Accommodate distinction between a "group of holidays" and a "separate holiday"
                switch (item.getItemId())
                {
                    case 0:
                        // A group covers indices holidayIndex up to finishIndex - 1. Everything
                        // outside that range, including past holidays, is written back.
                        if (groupSizes[position] > 1) // delete grouped holidays
                        {
                            // holidayIndex = starting index, with pastCount already added to it
                            // finish index = holidayIndex + no. of holidays in the group
                            int finishIndex = holidayIndex + groupSizes[position];

                            // Skip/do not save the holidays from start to finish - 1
                            String holidayString = " ,";
                            for (int i = 0; i < holidayCount; i++)
                            {
                                if ((i < holidayIndex) || (i >= finishIndex))
                                {
                                    holidayString = holidayString +
                                            holidayNames[i] + "," + holidayDays[i] + ",";
                                }
                            }
                            holidayString = holidayString + " ";
                            // The string is written straight to preferences, not through
                            // saveHolidays. The reload below rebuilds the arrays, counts and
                            // groups from it.
                            prefsEditor.putString("holidays", holidayString);
                            prefsEditor.commit();
                        } else // delete single holiday
                        {
                            // Save after record was deleted
                            String holidayString = " ,"; // header/indicator

                            for (int i = 0; i < holidayCount; i++)
                            {
                                if (i != holidayIndex)
                                {
                                    holidayString = holidayString +
                                            holidayNames[i] + "," + holidayDays[i] + ",";
                                }
                            }
                            holidayString = holidayString + " ";
                            prefsEditor.putString("holidays", holidayString);
                            prefsEditor.commit();
                        }

                        // The reload must come before the refresh, because refreshHolidayList
                        // reads only the upcoming and group arrays.
                        loadHolidays();
                        refreshHolidayList();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    } // END OF dateMorePopUp

    public void addBrazilHolidays()
    {
        holidayNames[holidayCount] = "Carnival";
        holidayDays[holidayCount] = 785;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Carnival";
        holidayDays[holidayCount] = 786;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Sexta-feira Santa";
        holidayDays[holidayCount] = 831;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia do Trabalhador";
        holidayDays[holidayCount] = 852;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Corpus Christi";
        holidayDays[holidayCount] = 893;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia da Independência";
        holidayDays[holidayCount] = 981;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia da Criança";
        holidayDays[holidayCount] = 1016;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia dos Finados";
        holidayDays[holidayCount] = 1037;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia da República";
        holidayDays[holidayCount] = 1050;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Natal";
        holidayDays[holidayCount] = 1090;
        holidayCount = holidayCount + 1;

        // No need check existing records for duplicate

        sortHolidays();
        // The reload after saving recalculates pastCount and the groups that the list display
        // needs.
        saveHolidays();
        loadHolidays();
        refreshHolidayList();
    }

    public void addFrenchHolidays()
    {
        String holidaysStr = " ,Lundi de Pâques,834,Fête du Travail,852,Fête de la Victoire,859,l'Ascension,872,Lundi de Pentecôte,883,Fête Nationale,926,l'Assomption,958,La Toussaint,1036,Armistice,1046,Noël,1090, ";
        String[] holidaysArray = holidaysStr.split(",");
        // Same layout as the stored string, so it is parsed the same way and appended after the
        // current entries.
        int tempHolidayCount = (holidaysArray.length - 2) / 2; //ignore space at beginning/end and get no. of pairs NOT total no. of elements
        for(int i = 0; i < tempHolidayCount; i++)
        {
            holidayNames[holidayCount + i] = holidaysArray[i * 2 + 1];
            holidayDays[holidayCount + i] = Integer.parseInt(holidaysArray[i * 2 + 2]);
        }
        holidayCount = holidayCount + tempHolidayCount;

        // UPDATE PREFERENCES FILE
        sortHolidays();
        saveHolidays();
        loadHolidays();
        refreshHolidayList();
    }

    public void addUsHolidays()
    {
        // Entries are appended to the end without checking for existing ones. Importing twice
        // stores every pair twice. The arrays hold 500 entries, so holidayCount has to stay below
        // that.
        holidayNames[holidayCount] = "Marting Luther King Jr. Day";
        holidayDays[holidayCount] = 2206;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Presidents' Day";
        holidayDays[holidayCount] = 2241;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Memorial Day";
        holidayDays[holidayCount] = 2339;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Juneteenth";
        holidayDays[holidayCount] = 2362;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Independence Day";
        holidayDays[holidayCount] = 2377;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Labor Day";
        holidayDays[holidayCount] = 2437;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Columbus Day / Indigenous People's Day";
        holidayDays[holidayCount] = 2479;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Veterans Day";
        holidayDays[holidayCount] = 2507;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Thanksgiving";
        holidayDays[holidayCount] = 2524;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Thanksgiving";
        holidayDays[holidayCount] = 2525;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Christmas Day";
        holidayDays[holidayCount] = 2551;
        holidayCount = holidayCount + 1;

        // No need check existing records for duplicate

        sortHolidays();
        saveHolidays();
        loadHolidays();
        refreshHolidayList();
    }

    public void addMexicanHolidays()
    {
        holidayNames[holidayCount] = "Día de la Constitución";
        holidayDays[holidayCount] = 764;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Natalicio de Benito Juárez";
        holidayDays[holidayCount] = 806;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia del Trabajo";
        holidayDays[holidayCount] = 852;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Día de la Independencia";
        holidayDays[holidayCount] = 990;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia de la Raza";
        holidayDays[holidayCount] = 1016;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia de los Muertos";
        holidayDays[holidayCount] = 1037;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Día de la Revolución";
        holidayDays[holidayCount] = 1051;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Dia de Nuestra Senora de Guadalupe";
        holidayDays[holidayCount] = 1076;
        holidayCount = holidayCount + 1;

        holidayNames[holidayCount] = "Navidad";
        holidayDays[holidayCount] = 1090;
        holidayCount = holidayCount + 1;

        // No need check existing records for duplicate

        sortHolidays();
        saveHolidays();
        loadHolidays();
        refreshHolidayList();
    }

    public void closeActionMenu()
    {
        addLabel.startAnimation(labelHideAnim);
        addLabel.setClickable(false);

        final Drawable addIcon = getDrawable(R.drawable.ic_add_black_24dp);
        mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                R.color.floating_action)));
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.floating_icon), PorterDuff.Mode.MULTIPLY);
        mainFab.setImageDrawable(addIcon);

        presetsRow.startAnimation(presetsHideAnim);
        presetsRow.setClickable(false);
    }

    public void dismissOverlay()
    {
        // Cleared here as well, so every way of closing the panel leaves the FAB ready to open it
        // again.
        panelOpen = false;

        overlayLayout.setClickable(false);
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);

        closeActionMenu();
    }

    /*
    * Load holidays and arrange upcoming ones in groups
     */
    public void loadHolidays()
    {
        int i; // global index for main holiday group
        int j; // index for groups

        // Storage format is " ,name,day,name,day, ". It starts with a space and a comma, and ends
        // with a space. Split on commas, n holidays give 2n + 2 pieces. The trailing " " is not
        // empty, so String.split keeps it and the piece count stays even. For example, " ,A,2200,
        // " splits into four pieces, which is one holiday. The default " , " splits into two
        // pieces, which is zero holidays.
        String holidaysStr = prefs.getString("holidays", " , ");

        // Then populate the array of names + days from the stored elements
        // Start with zero (to cater to String array) otherwise the first entry will be lost
        String[] holidaysArray = holidaysStr.split(",");

        // Only the first 400 slots are cleared. Entries past holidayCount in the arrays are never
        // read by the loops below.
        for (i = 0; i < 400; i++)
        {
            holidayNames[i] = "";
            holidayDays[i] = 0;
        }

        // Finalise no. of active holidays, ignoring the empty slots
        holidayCount = (holidaysArray.length - 2) / 2; //ignore space at beginning/end and get no. of pairs NOT total no. of elements

        // 1st part, store holidays into their respective position/index
        for (i = 0; i < holidayCount; i++)
        {
            // Save into the array
            holidayNames[i] = holidaysArray[i * 2 + 1];
            // Throws NumberFormatException if a stored day piece is not an integer. Names cannot
            // contain commas because commas are stored as "*!".
            holidayDays[i] = Integer.parseInt(holidaysArray[i * 2 + 2]);
        }

        // Before starting, reset upcomingCount and look for any upcoming holidays into the future
        upcomingCount = 0;

        for (j = 0; j < holidayCount; j++)
        {
            if (holidayDays[j] > 2191) // from 2024 onward
            {
                // If it qualifies for current/future year - store & construct in an array
                upcomingNames[upcomingCount] = holidayNames[j];
                upcomingDays[upcomingCount] = holidayDays[j];
                upcomingCount = upcomingCount + 1;
            }
        }

        // The list is saved sorted by day, so every entry at or below 2191 comes before every
        // upcoming one. Past holidays therefore fill indices 0 to pastCount - 1. The delete index
        // calculation in dateMorePopup depends on this.
        pastCount = holidayCount - upcomingCount;

        // Then loop through and add/store depending on the detection of consecutive days AND same names (group)

        // RESET
        groupCount = 0;

        // Shortcut routine
        if (upcomingCount <= 1)
        {
            // With 0 upcoming holidays, groupCount is 0 and refreshHolidayList draws no cards.
            // With 1, there is a single group of size 1.
            groupCount = upcomingCount;
            groupSizes[0] = upcomingCount;
            // if 0 then no groups!
        } else // CHECK FOR 2 OR MORE consecutive days
        {
            boolean bGrouped = false;
            int groupSize = 0;

            // Builds groupSizes so the sizes add up to upcomingCount. Example: days 2200, 2201,
            // 2202, 2210 with the same name give groupSizes {3, 1} and groupCount 2. A run is only
            // closed when the next pair breaks it, or on the last pair. That is why both branches
            // check j == upcomingCount - 2.
            for (j = 0; j < (upcomingCount - 1); j++)
            {
                // Consecutive days with the same (or an empty) name form a group
                if ((upcomingDays[j + 1] - upcomingDays[j] == 1) &&
                        ((upcomingNames[j + 1].equals("")) || upcomingNames[j + 1].equals(upcomingNames[j])))
                {
                    // groupSize counts the links in the run, so a run of k days ends with
                    // groupSize k - 1. The +1 when recording it gives the day count.
                    groupSize = groupSize + 1;
                    // This only changes the upcoming copy used for display. The stored
                    // holidayNames keep the empty name.
                    upcomingNames[j + 1] = upcomingNames[j]; // copy down to next row to group it visually below

                    // If last iteration, always insert a group. Otherwise, leaving out will omit the insertion.
                    if (j == upcomingCount - 2)
                    {
                        groupSizes[groupCount] = groupSize + 1;
                        groupCount = groupCount + 1;
                    }
                    // Equal days differ by 0, not 1. Duplicate days therefore never join a group
                    // and show as separate cards.
                    bGrouped = true;            // trigger Boolean regardless
                } else
                {
                    // Insert if not grouped & current item has been analysed
                    if (bGrouped)
                    {
                        groupSizes[groupCount] = groupSize + 1;
                        groupCount = groupCount + 1;
                        groupSize = 0;
                        bGrouped = false;
                    } else
                    {
                        groupSizes[groupCount] = 1; // 1 means just 1 date
                        groupCount = groupCount + 1;
                        groupSize = 0;
                    }

                    // If last iteration, always insert a group. Otherwise, leaving out will omit the insertion.
                    // For the last Box
                    if (j == upcomingCount - 2)
                    {
                        groupSizes[groupCount] = 1; // 1 means just 1 date
                        groupCount = groupCount + 1;
                    }
                }
            }
        }
    }

    public void saveHolidays()
    {
        // The leading " ," keeps the first name as the second split piece, which is what
        // loadHolidays expects.
        String holidayString = " ,"; // header/indicator

        for (int i = 0; i < holidayCount; i++)
        {
            holidayString = holidayString +
                    holidayNames[i] + "," + holidayDays[i] + ",";
        }
        // The trailing space keeps a final piece after the last comma. Without it, String.split
        // would drop it and the pair count would come out one short.
        holidayString = holidayString + " ";
        prefsEditor.putString("holidays", holidayString);
        // commit writes synchronously, so the value is on disk before any reload that follows.
        prefsEditor.commit();
    }

    /*
    * Allow user to add a holiday over a span of dates
     */
    public void showAddDialog()
    {
        // Reset
        startDay = -1;
        endDay = -1;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(paddingUnit * 3, paddingUnit, paddingUnit, paddingUnit * 3);

        final int dialogWidth = (int) (230 * density);

        final EditText input = new EditText(this);
        input.setHint(getString(R.string.holidays_name_hint));
        input.setSingleLine(true);
        input.setWidth(dialogWidth);

        input.setText("");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        final int fixedWidth = (int) (120 * density);

        LinearLayout startDateBox = new LinearLayout(this);
        startDateBox.setOrientation(LinearLayout.HORIZONTAL);

        // TextView - start/single date
        TextView startDateLabel = new TextView(this);
        startDateLabel.setText(getString(R.string.start) + ":");
        startDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        startDateLabel.setWidth(fixedWidth);

        startDateText = new TextView(this);

        startDateText.setText(getString(R.string.select_date));
        startDateText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        startDateText.setTextColor(ContextCompat.getColor(this, R.color.info));
        startDateText.setTextSize(16);

        startDateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dateTarget = "startDate";

                // Start the dialog and display it on screen.
                calendar.setTimeInMillis(System.currentTimeMillis()); // today's date
                showDatePicker();
            }
        });

        startDateBox.addView(startDateLabel);
        startDateBox.addView(startDateText);

        // EndDate
        LinearLayout endDateBox = new LinearLayout(this);
        endDateBox.setOrientation(LinearLayout.HORIZONTAL);

        // TextView - end date
        TextView endDateLabel = new TextView(this);
        endDateLabel.setText(getString(R.string.title_end_date) + ":");
        endDateLabel.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        endDateLabel.setWidth(fixedWidth); // same as previous box

        endDateText = new TextView(this);

        endDateText.setText(getString(R.string.select_date));
        endDateText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        endDateText.setTextColor(ContextCompat.getColor(this, R.color.info));
        endDateText.setTextSize(16);

        endDateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dateTarget = "endDate";

                // Start the dialog and display it on screen.
                calendar.setTimeInMillis(System.currentTimeMillis()); // today's date
                showDatePicker();
            }
        });

        endDateBox.addView(endDateLabel);
        endDateBox.addView(endDateText);

        linearLayout.addView(startDateBox);
        linearLayout.addView(endDateBox);
        linearLayout.addView(input);

        alert.setTitle(getString(R.string.add_holiday));

        // To show soft keyboard when the dialog appears
        ((InputMethodManager) SettingsHolidays.this.getSystemService(INPUT_METHOD_SERVICE)).
                toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        alert.setView(linearLayout);

        alert.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                //store into holidayDays and holidayNames accordingly & update storage
                String temp_name = input.getText().toString();
                // The substitution is undone only when the name is displayed.
                temp_name = temp_name.replace(",", "*!");  // commas are the storage separator, so substitute them
                if (!temp_name.trim().equals(""))
                {
                    // Both dates must be picked from 2024 or 2025, otherwise nothing is added.
                    if (startDay != -1 && endDay != -1)
                    {
                        // How many days did you select?
                        int holidaySpan = endDay - startDay + 1;

                        // One entry per day. Example: start 2200 and end 2202 add three entries
                        // with the same name, which then show as one group. An end before the
                        // start gives a span of 0 or less, and nothing is added.
                        for (int k = 0; k < holidaySpan; k++)
                        {
                            holidayNames[holidayCount] = temp_name;
                            holidayDays[holidayCount] = startDay + k;
                            holidayCount = holidayCount + 1;
                        }

                        // Sorting before saving keeps past entries ahead of upcoming ones, which
                        // loadHolidays and the delete index rely on.
                        sortHolidays();
                        saveHolidays();
                        loadHolidays();
                        refreshHolidayList();
                    }
                }

                ((InputMethodManager) SettingsHolidays.this.getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled when clicked

                // Hide the soft keyboard
                ((InputMethodManager) SettingsHolidays.this.getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        Dialog dialog = alert.create();

        // Resize the dialog when the keyboard shows
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();
        input.requestFocus(); //NEEDED TO BRING KEYBOARD BACK
    }

    /*
    * Allow user to edit an existing holiday
     */
    public void showEditDialog(final int index)
    {
        // Reset
        startDay = -1;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(paddingUnit * 3, paddingUnit * 3, paddingUnit, paddingUnit * 3);

        final int dialogWidth = (int) (230 * density);

        final EditText input = new EditText(this);
        input.setHint(getString(R.string.holidays_name_hint));
        input.setSingleLine(true);
        input.setWidth(dialogWidth);
        input.setText(holidayNames[index]);

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        startDateText = new TextView(this);

        startDateText.setText(getString(R.string.select_date));
        startDateText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        startDateText.setTextColor(ContextCompat.getColor(this, R.color.info));
        startDateText.setTextSize(16);

        startDateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dateTarget = "startDate";

                // Start the dialog and display it on screen.
                calendar.setTimeInMillis(System.currentTimeMillis()); // today's date
                // Remembers which array slot the picker was opened for.
                pendingEditIndex = index;
                showDatePicker();
            }
        });

        linearLayout.addView(startDateText);
        linearLayout.addView(input);

        // An index equal to holidayCount means a new entry in the first unused slot.
        if (index < holidayCount)
        {
            alert.setTitle(getString(R.string.edit_holiday));
        }
        else // add as new entry, so initialise holidayDays array
        {
            alert.setTitle(getString(R.string.add_holiday));
            // holidayCount only grows on Set. If the dialog is cancelled, this slot stays outside
            // the counted range and is not saved.
            holidayDays[index] = -1; // new entry has no date yet
        }

        alert.setView(linearLayout);

        alert.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //store into holidayDays and holidayNames accordingly & update storage
                String temp_name = input.getText().toString();
                temp_name = temp_name.replace(",", "*!");  // commas are the storage separator, so substitute them
                if (!temp_name.trim().equals(""))
                {
                    // The name and date are written only when a 2024 or 2025 date was picked in
                    // this dialog.
                    if (startDay != -1) // Holiday day is required
                    {
                        holidayNames[index] = temp_name;
                        holidayDays[index] = startDay;

                        // If at the last array position, increment holiday count
                        if (index == holidayCount)
                        {
                            // A new entry becomes part of the list only here.
                            holidayCount = holidayCount + 1;
                        }

                        // Re-sorting moves the changed entry to its place by day before the string
                        // is rebuilt.
                        sortHolidays();
                        saveHolidays();
                        loadHolidays();
                        refreshHolidayList();
                    }
                }

                ((InputMethodManager) SettingsHolidays.this.getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled when clicked

                // Hide the soft keyboard
                ((InputMethodManager) SettingsHolidays.this.getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        Dialog dialog = alert.create();

        // Resize the dialog when the keyboard shows
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();
        input.requestFocus(); //NEEDED TO BRING KEYBOARD BACK
    }

    public void refreshHolidayList()
    {
        // Declarations
        LinearLayout[] holidayBox = new LinearLayout[holidayCount];
        // These arrays are indexed by group. groupCount is at most upcomingCount, which is at most
        // holidayCount, so the sizes are enough.
        LinearLayout[] outerholidayBox = new LinearLayout[holidayCount];
        TextView[] startDate = new TextView[holidayCount];
        TextView[] holidayName = new TextView[holidayCount]; //[i] index for array elements
        final ImageView[] moreButton = new ImageView[holidayCount];

        holidayList.removeAllViews(); // RESET - before refreshing

        // Box sizes - with days and name
        final int mainBoxWidth = (int) (280 * density);
        final int holidayNameWidth = (int) (280 * density);

        // Create the start date format to be used
        DateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        int upcomingIndex = 0;

        // Walks the groups in order while upcomingIndex moves through the upcoming arrays. The
        // sizes add up to upcomingCount, so the index ends in range.
        for (int i = 0; i < groupCount; i++)
        {
            // Outerlayout holidayBox
            outerholidayBox[i] = new LinearLayout(this);
            outerholidayBox[i].setOrientation(LinearLayout.HORIZONTAL);
            outerholidayBox[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

            //outerholidayBox does two things; one is for "spacing" and another is to ensure the clipped
            //shadows to be rendered over the background.
            outerholidayBox[i].setGravity(Gravity.CENTER);
            outerholidayBox[i].setClipToPadding(false);
            outerholidayBox[i].setBackgroundColor(ContextCompat.getColor(this, R.color.background));

            holidayBox[i] = new LinearLayout(this);
            holidayBox[i].setOrientation(LinearLayout.VERTICAL);
            holidayBox[i].setGravity(Gravity.CENTER);
            holidayBox[i].setBackgroundResource(R.drawable.box);
            holidayBox[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.label), PorterDuff.Mode.MULTIPLY);

            // Add elevation to card on light theme
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
            {
                holidayBox[i].setElevation(10);
            }

            // Base date from which the stored day numbers are counted
            Calendar startCalendar = Calendar.getInstance();
            // Base date is 31 December 2017, the code's day 0. A stored day n is shown as base +
            // n. For example, n = 2192 displays as 1 January 2024.
            startCalendar.set(2017, Calendar.DECEMBER, 31);
            Calendar endCalendar = Calendar.getInstance();
            // Separate calendar for the end of a range, because startCalendar is shifted by the
            // start offset.
            endCalendar.set(2017, Calendar.DECEMBER, 31);

            // reset
            startDate[i] = new TextView(this);
            startDate[i].setTextSize(15);
            startDate[i].setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            startDate[i].setBackgroundResource(selectableBackground.resourceId);

            startDate[i].setWidth(mainBoxWidth);

            if(groupSizes[i] == 1)  // SINGLE holiday
            {
                // Offset to normalise the HOLIDAY_DAYS
                int offsetValue = upcomingDays[upcomingIndex];

                // -1 is the marker showEditDialog gives to a new entry that has no date yet.
                if (offsetValue == -1) // add a new holiday
                {
                    startDate[i].setText(getString(R.string.select_date));

                    startDate[i].setTextColor(ContextCompat.getColor(this, R.color.info));
                }
                else
                {
                    startCalendar.add(Calendar.DAY_OF_MONTH, offsetValue);
                    String dateString = sdf.format(startCalendar.getTime());
                    startDate[i].setText(dateString);

                    startDate[i].setTextColor(ContextCompat.getColor(this, R.color.text));
                }
            }
            else // MULTIPLE holidays
            {
                // Two dates required
                // Offset to normalise the HOLIDAY_DAYS
                int offsetStartValue = upcomingDays[upcomingIndex];

                // upcomingIndex points at the first entry of this group in the upcoming arrays.
                startCalendar.add(Calendar.DAY_OF_MONTH, offsetStartValue);
                String dateString = sdf.format(startCalendar.getTime());

                // upcomingDays[upcomingIndex +  groupSizes[i] - 1] = actual index of the final holiday in this group
                int offsetEndValue = upcomingDays[upcomingIndex + groupSizes[i] - 1];

                // Example: upcomingIndex 4 and group size 3 read the end day from index 6.
                endCalendar.add(Calendar.DAY_OF_MONTH, offsetEndValue);
                String endDateString = sdf.format(endCalendar.getTime());

                startDate[i].setText(dateString + " - " + endDateString);
                startDate[i].setTextColor(ContextCompat.getColor(this, R.color.text));
            }

            holidayName[i] = new TextView(this);
            holidayName[i].setTextColor(ContextCompat.getColor(this, R.color.text));

            holidayName[i].setTextSize(17);
            holidayName[i].setPadding(paddingUnit * 3, 0, paddingUnit, paddingUnit);

            holidayName[i].setWidth(holidayNameWidth);

            // Actual name
            holidayName[i].setText(upcomingNames[upcomingIndex].replace("*!", ","));

            // The more/kebab image
            moreButton[i] = new ImageView(this);
            moreButton[i].setImageResource(R.drawable.ic_more_vert_black_24dp);
            moreButton[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            moreButton[i].setBackgroundResource(selectableBackground.resourceId);
            // The tag is the group index, not a holiday index. dateMorePopup converts it using
            // groupSizes and pastCount.
            moreButton[i].setTag(i); // Save index into the array for retrieval later

            moreButton[i].setColorFilter(ContextCompat.getColor(this, R.color.primary),
                    PorterDuff.Mode.MULTIPLY);

            // Delete record here
            moreButton[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dateMorePopup(view);
                }

            });


        // Add everything
            holidayBox[i].addView(startDate[i]);
            holidayBox[i].addView(holidayName[i]);
            outerholidayBox[i].addView(holidayBox[i]); //holidayBox must be placed INSIDE outerholidayBox layout
            outerholidayBox[i].addView(moreButton[i]);
            holidayList.addView(outerholidayBox[i]); // Then only outer holidayBox is added with its children


            // Move to the first upcoming holiday of the next group
            upcomingIndex = upcomingIndex + groupSizes[i];

        // END OF BIG FOR LOOP!
        }

        // Blank filler at the bottom of the list
        TextView lblFooter = new TextView(this);
        lblFooter.setText("");
        // Empty space at the end so the last card can scroll clear of the floating buttons
        // overlaid at the bottom right.
        lblFooter.setHeight((int) (80 * density)); // 80dp
        holidayList.addView(lblFooter);
    } // END OF refreshHolidayList

    // Sort holidays by day
    public void sortHolidays()
    {
        boolean bFlagged;

        // Bubble sort - re-do if the swop flag is set
        if (holidayCount > 1)
        {
            do
            {
                bFlagged = false;

                // Repeats full passes until one makes no swap. Names move with their days so the
                // pairs stay matched.
                for (int i = 0; i < holidayCount - 1; i++)
                {
                    // Only a strictly greater day swaps, so entries with the same day keep their
                    // relative order.
                    if (holidayDays[i] > holidayDays[i + 1])
                    {
                        int temp_day = holidayDays[i + 1];
                        holidayDays[i + 1] = holidayDays[i];
                        holidayDays[i] = temp_day;

                        // Swop the name as well so they stay in sync
                        String temp_name = holidayNames[i + 1];
                        holidayNames[i + 1] = holidayNames[i];
                        holidayNames[i] = temp_name;
                        bFlagged = true; // will need to do another/more roun
                    }
                }
            }
            while (bFlagged);
        }
    }

    /*
     * Show a date picker; the chosen date sets the start or end day of the holiday
    */
    public void showDatePicker()
    {
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();

        dateDialog = DatePickerFragment.newInstance(SettingsHolidays.this, new DateSetListener()
        {
            // Only the first onDateSet from this picker counts. Any later callback from the same
            // listener is ignored.
            public boolean called = false;

            @Override
            public void onDateSet(int year, int month, int day)
            {
                if (!called)
                {
                    int offsetDay = 2191;

                    Calendar pickedDate = Calendar.getInstance();
                    // Sets the time to 00:00:01 on the chosen day, so the formatted date is that
                    // day.
                    pickedDate.set(year, month, day, 0, 0, 1);

                    // Only 2024 and 2025 dates change the stored start or end. Any other year
                    // updates only the label text and leaves the previous value, which is -1 right
                    // after a dialog opens.
                    if (pickedDate.get(Calendar.YEAR) == 2025)
                    {
                        // Day numbers run on from 2024, so 1 January 2025 becomes 2557 + 1.
                        offsetDay = 2557; // 2191 + 366 days of 2024
                        // Any dateTarget other than "startDate" is treated as the end date.
                        if (dateTarget.equals("startDate")) startDay = pickedDate.get(Calendar.DAY_OF_YEAR) + offsetDay;
                        else endDay = pickedDate.get(Calendar.DAY_OF_YEAR) + offsetDay;
                    }
                    else if (pickedDate.get(Calendar.YEAR) == 2024)
                    {
                        offsetDay = 2191;
                        if (dateTarget.equals("startDate")) startDay = pickedDate.get(Calendar.DAY_OF_YEAR) + offsetDay;
                        else endDay = pickedDate.get(Calendar.DAY_OF_YEAR) + offsetDay;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String dateString;

                    // Convert/format for display
                    if (dateTarget.equals("startDate"))
                    {
                        dateString = sdf.format(pickedDate.getTimeInMillis());
                        startDateText.setText(dateString);
                        startDateText.setTextColor(ContextCompat.getColor(SettingsHolidays.this, R.color.primary));
                    } else
                    {
                        dateString = sdf.format(pickedDate.getTimeInMillis());
                        endDateText.setText(dateString);
                        endDateText.setTextColor(ContextCompat.getColor(SettingsHolidays.this, R.color.primary));
                    }

                    called = true;
                }
            }
        }, calendar);
        dateDialog.show(fragTransaction, "DateDialogFragmentForHoliday");
    }

    public void openActionMenu()
    {
        mainFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                R.color.floating_action_pressed)));

        final Drawable addIcon = getDrawable(R.drawable.ic_add_black_24dp);
        addIcon.setColorFilter(ContextCompat.getColor(this, R.color.floating_icon_pressed),
                PorterDuff.Mode.MULTIPLY);
        mainFab.setImageDrawable(addIcon);

        addLabel.setClickable(true);
        addLabel.startAnimation(labelShowAnim);

        presetsRow.setClickable(true);
        presetsRow.startAnimation(presetsShowAnim);
    }

    @Override
    public void onBackPressed()
    {
        // Saves before finishing, so the array contents are persisted whichever way the screen is
        // left.
        saveHolidays();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings_holidays, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Toolbar up navigation saves the same way as the back button.
                saveHolidays();
                finish();
                break;
            case R.id.holiday_french_import:
                addFrenchHolidays();
                break;
            case R.id.holiday_us_import:
                addUsHolidays();
                break;
            case R.id.holiday_brazil_import:
                addBrazilHolidays();
                break;
            case R.id.holiday_mexico_import:
                addMexicanHolidays();
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, including the handled ones.
        return super.onOptionsItemSelected(item);
    }
} // END OF CLASS
