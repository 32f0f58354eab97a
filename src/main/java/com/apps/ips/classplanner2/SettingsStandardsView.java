/*
 * Edits several numbered lists, each made of a title, sections and the items under each section,
 * and stores them as pipe-delimited strings in the "UserDB" shared preferences. onCreate builds
 * the static screen. onStart then selects the toggle button, calls loadStandards to fill the
 * section and item arrays, calls createSectionViews to build a fixed pool of views for every slot,
 * and calls renderSections to attach only the slots in use. Popup menus and dialogs change the
 * arrays, then call saveStandards and re-render. Deletions also reload from preferences first.
 * exportPdf renders buildHtml in an off-screen WebView, passes it to PdfExporter, and opens the
 * resulting file.
 */
package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;

import androidx.core.content.ContextCompat;

/**
 * The list being edited is held in parallel arrays indexed by section slot and item slot. Their
 * sizes come from maxSections and maxItems, so every index passed to the dialogs and menus must
 * stay below those caps. The add paths check this before opening a dialog.
 */
public class SettingsStandardsView extends AppCompatActivity {

	//General
	public SharedPreferences prefs;
	/**
	 * A single editor taken from prefs in onCreate. Every saveStandards call reuses it and ends by
	 * committing it.
	 */
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Passed to getSharedPreferences when the "UserDB" file is opened.
	 */
	public int prefsMode = MODE_PRIVATE;
	/**
	 * Selects which stored list is shown and builds the keys "sc<index>" and
	 * "ssc<index>-<section>". The toggle button for a list has id index+1.
	 */
	public int standardsIndex = 0;
	/**
	 * Read from the "scale" extra and used to turn dp values into pixels. For example, padding is
	 * 5*scale, so a scale of 2.0 gives 10 px.
	 */
	public float scale;
	/**
	 * screenDp is screenWidth/scale. It picks one of four width bands (below 450, below 600, below
	 * 850, or larger), and the bands set widths and paddings in onCreate and createSectionViews.
	 */
	public int screenWidth, screenHeight, screenDp, padding;
	/**
	 * When both flags are false, buildHtml adds the watermark div to the exported page.
	 */
	public boolean isFullVersion, isPremium;

	//Rendered Page
	public Toolbar toolbar;
	/**
	 * Five single-selection buttons that switch standardsIndex.
	 */
	public MaterialButtonToggleGroup standardsToggle;
	public LinearLayout sectionsContainer, fabContainer;
	/**
	 * sectionCount is the number of section slots in use, from 0 to maxSections. Slots at or past
	 * it may still hold old views or strings, but nothing renders or saves them.
	 */
	public int maxSections = 20, maxItems = 30, sectionCount;
	public TextView titleView;
	public ImageView titleMenuButton;
	/**
	 * View pool built by createSectionViews for all maxSections slots. renderSections attaches
	 * only the first sectionCount of them.
	 */
	public LinearLayout[] sectionLayouts = new LinearLayout[maxSections];
	public LinearLayout[] headerLayouts = new LinearLayout[maxSections];
	public TextView[] sectionTitles = new TextView[maxSections];
	public ImageView[] sectionMenus = new ImageView[maxSections];
	/**
	 * Item views indexed [section][item], one row for every possible slot, each with its own menu
	 * button.
	 */
	public LinearLayout[][] itemLayouts = new LinearLayout[maxSections][maxItems];
	public TextView[][] itemTexts = new TextView[maxSections][maxItems];
	public ImageView[][] itemMenus = new ImageView[maxSections][maxItems];

	//Data
	public String[] sectionNames = new String[maxSections];
	/**
	 * Item text as edited. Line breaks are kept as "#!" here as well as in storage; "|" becomes
	 * "%!" only inside preferences.
	 */
	public String[][] itemValues = new String[maxSections][maxItems];
    public String title;
	/**
	 * Number of items in use for each section, indexed by section slot.
	 */
	public int[] itemCounts = new int[maxItems];

	//Theming
    public TypedValue selectableBackground;
    public GlobalVar globals;

	/**
	 * Set by checkDocsInstalled. exportPdf reads it to decide whether to aim its view intent at
	 * that package.
	 */
	public boolean docsAppInstalled, sharingEnabled;


	/**
	 * Fetches the shared GlobalVar instance when the activity is constructed.
	 */
	public SettingsStandardsView(){
		globals = GlobalVar.getInstance();
	}

	/**
	 * Popup for one section card, with ids 0 (rename), 1 (add item) and 2 (delete section).
	 */
	public void showSectionMenu (View v, final int sectionIndex){
		PopupMenu popup = new PopupMenu(this, v);

		popup.getMenu().add(Menu.NONE,0,0,getString(R.string.edit_title));
		popup.getMenu().add(Menu.NONE,1,0,getString(R.string.edit_add_item));
		popup.getMenu().add(Menu.NONE,2,0,getString(R.string.edit_delete));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				if (item.getItemId() == 0){showSectionEditDialog(sectionIndex, false);}
				if (item.getItemId() == 1){
					// A new item goes into slot itemCounts[sectionIndex], the first free slot. At
					// maxItems the user gets an alert instead of a dialog.
					if (itemCounts[sectionIndex]<maxItems){
						showItemEditDialog(sectionIndex, itemCounts[sectionIndex], true);
					} else {
						showAlert(getString(R.string.stdsText1), getString(R.string.m_reached)+" "+maxItems+" "+getString(R.string.sc10));
					}
				}
				if (item.getItemId() == 2){
					// Closes the gap by moving each later section down one slot, along with its
					// name, items and count. For example, with 3 sections, deleting slot 0 copies
					// slot 1 into 0 and slot 2 into 1.
					for (int s=sectionIndex; s<sectionCount-1; s++){
						sectionNames[s]=sectionNames[s+1];
						for (int i=0; i<itemCounts[s+1]; i++){
							itemValues[s][i]=itemValues[s+1][i];
						}
						itemCounts[s]=itemCounts[s+1];
					}
					// The old last slot now duplicates the one before it, so it is blanked and its
					// count set to 0 before sectionCount shrinks.
					sectionNames[sectionCount-1]="";

					for (int i=0; i<itemCounts[sectionCount-1]; i++){
						itemValues[sectionCount-1][i]="";
					}
					itemCounts[sectionCount-1]= 0;
					sectionCount--;
					// Save, reload, render: the arrays are reread from exactly what was written,
					// and the cards are then redrawn.
					saveStandards();
					loadStandards();
					renderSections();

					return true;
				}
				return true;
			}
		});
		popup.show();
	}

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
     * docsAppInstalled false.
     */
    public void checkDocsInstalled(){
        //check to see if Google Docs is installed

        sharingEnabled = false;
        docsAppInstalled = false;

        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            docsAppInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

	/**
	 * Confirmation before the whole list is cleared. The dialog is not cancelable, so only the two
	 * buttons close it.
	 */
	public void showClearConfirm(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.stdsText1))
					.setMessage(getString(R.string.m_areyousure))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.m_clear),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
                                    // Only the section count is zeroed. saveStandards then writes
                                    // the title with no sections, and any leftover per-section
                                    // item keys are never read, because loadStandards stops at
                                    // sectionCount.
                                    sectionCount = 0;
									saveStandards();
									loadStandards();
									renderSections();
              					}
							})
					.setNegativeButton(getString(R.string.m_dismiss),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
	}

	/**
	 * Rebuilds the visible cards from the arrays. An empty title shows a fallback label numbered
	 * standardsIndex+1, so index 2 shows "... 3".
	 */
	public void renderSections(){

        if (title.equals("")){
            titleView.setText(getString(R.string.sc86)+" "+(standardsIndex+1));
        } else {
            titleView.setText(title.replace("*!",","));
        }

		// Views must be detached before they are added again, because addView throws
		// IllegalStateException for a child that already has a parent. That is why the container
		// and each card are emptied first.
		sectionsContainer.removeAllViews();

		for (int s=0; s<sectionCount; s++){
			sectionLayouts[s].removeAllViews();
			// Stored "#!" markers become real line breaks only for display.
			sectionTitles[s].setText(sectionNames[s].replace("#!","\n"));
			sectionLayouts[s].addView(headerLayouts[s]);
			for (int i=0; i<itemCounts[s]; i++){
				itemTexts[s][i].setText(itemValues[s][i].replace("#!","\n"));
				sectionLayouts[s].addView(itemLayouts[s][i]);
			}
			// A blank TextView gives the vertical gap between cards.
			TextView spacer = new TextView(this);
			spacer.setText(" ");
			sectionsContainer.addView(sectionLayouts[s]);
			sectionsContainer.addView(spacer);
		}
	}

	/**
	 * Rename or add dialog for a section title. For a new section the caller passes sectionCount,
	 * so the field starts with that slot's stored text, which loadStandards leaves empty.
	 */
	public void showSectionEditDialog (final int sectionIndex, final boolean isNew){
		String message = "";
		String button1String ="";
		if (isNew){message = getString(R.string.edit_add_section);button1String = getString(R.string.m_add);}
		else {message = getString(R.string.edit_title);button1String = getString(R.string.m_rename);}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding*2, padding, padding*2, padding);
		final EditText input = new EditText(this);
		input.setText(sectionNames[sectionIndex].replace("#!","\n"));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setSingleLine(false);
		layout.addView(input);
		builder.setView(layout);
		builder.setTitle(message).setCancelable(false).setPositiveButton(button1String,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// line breaks are stored as "#!"
						sectionNames[sectionIndex]=input.getText().toString().replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
						sectionTitles[sectionIndex].setText(sectionNames[sectionIndex]);
						// Growing sectionCount makes the slot visible. Its item count is reset so
						// that items left over from an earlier section in that slot do not appear.
						if (isNew){
							sectionCount++;
							itemCounts[sectionCount-1]=0;
						}

						// Saved right away, so switching lists or leaving the screen loses no
						// edit.
						saveStandards();
						renderSections();
						// Hides the soft keyboard that was opened for the EditText.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				}).setNegativeButton(getString(R.string.m_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				});
		final Dialog dialog = builder.create();
        // With ADJUST_RESIZE the dialog shrinks when the keyboard appears instead of being
        // covered. The window is available from create() before show().
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
		input.requestFocus();
	}

	/**
	 * Rename or add dialog for one item. For a new item the caller passes itemCounts[sectionIndex]
	 * as itemIndex, and the count grows only on confirm, so Cancel adds nothing.
	 */
	public void showItemEditDialog (final int sectionIndex, final int itemIndex, final boolean isNew){
		String message = "";
		String button1String ="";
		if (isNew){message = getString(R.string.edit_add_item_long)+" "+sectionNames[sectionIndex];button1String = getString(R.string.m_add);}
		else {message = getString(R.string.edit_item_title);button1String = getString(R.string.m_rename);}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding*2, padding, padding*2, padding);
		final EditText input = new EditText(this);
		input.setText(itemValues[sectionIndex][itemIndex].replace("#!","\n"));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setSingleLine(false);
		layout.addView(input);
		builder.setView(layout);
		builder.setTitle(message).setCancelable(false).setPositiveButton(button1String,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Line breaks are encoded as "#!" the same way as in the section dialog.
						itemValues[sectionIndex][itemIndex]=input.getText().toString().replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
						itemTexts[sectionIndex][itemIndex].setText(itemValues[sectionIndex][itemIndex]);
						if (isNew){
							itemCounts[sectionIndex]++;
						}
						saveStandards();
						renderSections();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				}).setNegativeButton(getString(R.string.m_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				});
		final Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
		input.requestFocus();
	}

    /**
     * Dialog for the list title, which is saved without a full re-render because titleView is
     * updated directly.
     */
    public void showTitleEditDialog (){
        String message = getString(R.string.edit_standard_title);
        String button1String = getString(R.string.m_rename);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding*2, padding, padding*2, padding);
        final EditText input = new EditText(this);
        input.setText(title.replace("*!",","));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine(false);
        layout.addView(input);
        builder.setView(layout);
        builder.setTitle(message).setCancelable(false).setPositiveButton(button1String,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // CRLF and LF breaks are removed, not encoded, so the title stays on one
                        // line to match titleView.setSingleLine(true).
                        title = input.getText().toString().replace("\r\n", "").replace("\n", "").replace("\r", "#!");
                        titleView.setText(title);
                        saveStandards();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }).setNegativeButton(getString(R.string.m_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
        final Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        input.requestFocus();
    }

    /**
     * CSS placed in the head of the exported page. buildHtml uses the roundLR header class and the
     * watermark class.
     */
    public String getTableStyles() {
		return "<style>\n" +
				".zui-table {\n" +
				"    border: solid 1px #DDEEEE;\n" +
				"    border-collapse: collapse;\n" +
				"    border-spacing: 0;\n" +
				"    font: normal 13px Arial, sans-serif;\n" +
				"}\n" +
				".zui-table thead th {\n" +
				"    background-color: #DDEFEF;\n" +
				"    color: #336B6B;\n" +
				"    padding: 10px;\n" +
				"    text-align: left;\n" +
				"}\n" +
				".zui-table tbody td {\n" +
				"    border: solid 1px #DDEEEE;\n" +
				"    color: #333;\n" +
				"    padding: 10px;\n" +
				"    text-shadow: 1px 1px 1px #fff;\n" +
				"}\n" +
				".zui-table-rounded {\n" +
				"    border: none;\n" +
				"}\n" +
				".zui-table-rounded thead th {\n" +
				"    background-color: #0F73C6 !important;\n" +
				"    border: none;\n" +
				"    color: #FFFFFF\n" +
				"}\n" +
				".zui-table-rounded thead th:first-child {\n" +
				"    border-radius: 10px 0 0 0;\n" +
				"}\n" +
				".zui-table-rounded thead th:last-child {\n" +
				"    border-radius: 0 10px 0 0;\n" +
				"}\n" +
				".zui-table-rounded tbody td {\n" +
				"    border: none;\n" +
				"    border-top: solid 1px #3C3C3C;\n" +
				"    background-color: #EBEBEB !important;\n" +
				"}\n" +
				".zui-table-rounded tbody tr:last-child td:first-child {\n" +
				"    border-radius: 0 0 0 10px;\n" +
				"}\n" +
				".zui-table-rounded tbody tr:last-child td:last-child {\n" +
				"    border-radius: 0 0 10px 0;\n" +
				"}\n" +
				"td.orange {background-color: #ff9933;}\n" +
				"th.roundRight {border-radius: 0 10px 0 0;\n" +
				"    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
				"td.roundBottomRight {border-radius: 0 0 10px 0}\n" +
				"td.roundBottomLeft {border-radius: 0 0 0 10px}\n" +
				".watermark {\n" +
					"    position: fixed;\n" +
					"    color: #929292;\n" +
					"    opacity: 0.25;\n" +
					"    font-size: 130;\n" +
					"    width: 100%;\n" +
					"    transform: rotate(-15deg);\n" +
					"    top: 10%;    \n" +
					"    text-align: center;\n" +
					"    background-repeat: repeat-y;\n" +
					"    z-index: 0;\n" +
				"}" +
				"</style>\n" +
				"\n";
	}

    /**
     * Builds the export page as one full-width table. Each section is a blue header row followed
     * by one grey row per item, with a blank row between sections.
     */
    public String buildHtml (){

        StringBuilder htmlDocument = new StringBuilder();
        htmlDocument.append("<html><head>" + getTableStyles() + "</head>");
        // The watermark div is added only when neither isFullVersion nor isPremium is set.
        if (!isFullVersion && !isPremium){htmlDocument.append("<div class = \"watermark\"><I>"+getString(R.string.sc142)+"<I></div>");}

        // Reads titleView instead of title, so the fallback label is exported when no title was
        // set.
        htmlDocument.append(TextUtils.htmlEncode(titleView.getText().toString())+"<br><br>");
        htmlDocument.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
        for (int s=0; s<sectionCount; s++){

            if (s>0){htmlDocument.append("<tr><td>&nbsp</td></tr>");}

            // htmlEncode runs before "#!" is turned into "<br>". User text such as "<b>" is
            // escaped, and the marker survives because it contains no character that htmlEncode
            // changes; "a#!b" becomes "a<br>b".
            htmlDocument.append("<tr><th class=\"roundLR\" BGCOLOR=\"#0F73C6\">" + TextUtils.htmlEncode(sectionNames[s]).replace("#!","<br>") + "</th></tr>");

            for (int i=0; i<itemCounts[s]; i++){
                htmlDocument.append("<tr><td bgcolor = \"#EBEBEB\">" + TextUtils.htmlEncode(itemValues[s][i]).replace("#!","<br>") + "</td></tr>");
            }

        }
        htmlDocument.append("</table>");
        return htmlDocument.toString();
    }

    /**
     * Builds the full pool of section and item views, one for every slot, with widths chosen by
     * screen band. For example, width 1080 and scale 2.625 give screenDp 411. Then itemLayWidth is
     * 864, layWidth is 864+52=916, and each title is 916-105=811 px wide.
     */
    public void createSectionViews(){

		int layWidth=0;
		int itemLayWidth = 0;
		if (screenDp<450){
			layWidth  = screenWidth*8/10+(int)(scale*20);
			itemLayWidth = screenWidth*8/10;
		} else if (screenDp<600){
			// Integer math runs left to right, so 1000 px gives 1000*8/10=800, then 800*8/10=640.
			layWidth  = screenWidth*8/10*8/10+(int)(scale*20);
			itemLayWidth = screenWidth*8/10*8/10;
		} else if (screenDp<850){
			layWidth  = screenWidth*3/4*8/10+(int)(scale*20);
			itemLayWidth = screenWidth*3/4*8/10;
		}else {
			layWidth  = screenWidth*2/3*8/10+(int)(scale*20);
			itemLayWidth = screenWidth*2/3*8/10;
		}
		// 20 sections × 30 items gives 600 item rows. The pool is rebuilt on every onStart and
		// every toggle switch, and each rebuild replaces the old views.
		for (int s=0; s<maxSections; s++){
			sectionLayouts[s] = new LinearLayout(this);
			sectionLayouts[s].setOrientation(sectionLayouts[s].VERTICAL);
			sectionLayouts[s].setBackgroundResource(R.drawable.border);
			sectionLayouts[s].getBackground().setColorFilter(ContextCompat.getColor(this,R.color.myCardColor), PorterDuff.Mode.MULTIPLY);
			sectionLayouts[s].setPadding(padding*2,padding*2,padding*2,padding*2);
			sectionLayouts[s].setElevation(5f);

			headerLayouts[s] = new LinearLayout(this);
			headerLayouts[s].setOrientation(headerLayouts[s].HORIZONTAL);
			headerLayouts[s].setGravity(Gravity.CENTER_VERTICAL);
			headerLayouts[s].setPadding(0,padding*2,0,0);
			headerLayouts[s].setElevation(5f);

			sectionTitles[s] = new TextView(this);
			sectionTitles[s].setTextSize(17);
			sectionTitles[s].setWidth(layWidth-(int)(40*scale));
			sectionTitles[s].setPadding(padding,padding*2,padding,padding*2);
			sectionTitles[s].setTextColor(ContextCompat.getColor(this,R.color.myCardTextColor));

			sectionMenus[s] = new ImageView(this);
			sectionMenus[s].setImageResource(R.drawable.ic_more_vert_black_24dp);
			sectionMenus[s].setPadding(padding,padding,padding,padding);
			sectionMenus[s].setBackgroundResource(selectableBackground.resourceId);
			sectionMenus[s].setColorFilter(ContextCompat.getColor(this,R.color.menu), PorterDuff.Mode.MULTIPLY);
			// A final copy of the loop index so that each listener opens the menu for its own
			// slot.
			final int sectionIndex = s;
			sectionMenus[s].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSectionMenu(sectionMenus[sectionIndex],sectionIndex);
				}
			});

			headerLayouts[s].addView(sectionTitles[s]);
			headerLayouts[s].addView(sectionMenus[s]);

			for (int i=0; i<maxItems; i++){
				itemLayouts[s][i] = new LinearLayout(this);
				itemLayouts[s][i].setOrientation(itemLayouts[s][i].HORIZONTAL);
				itemLayouts[s][i].setGravity(Gravity.CENTER_VERTICAL);

				itemTexts[s][i] = new TextView(this);
				itemTexts[s][i].setTextSize(14);
				itemTexts[s][i].setWidth(itemLayWidth);
				itemTexts[s][i].setPadding(padding*3,padding*2,padding,padding*2);
				itemTexts[s][i].setTextColor(ContextCompat.getColor(this,R.color.colorDarkText));

				itemMenus[s][i] = new ImageView(this);
				itemMenus[s][i].setImageResource(R.drawable.ic_more_vert_black_24dp);
				itemMenus[s][i].setPadding(padding,padding,padding,padding);
				itemMenus[s][i].setBackgroundResource(selectableBackground.resourceId);
				itemMenus[s][i].setColorFilter(ContextCompat.getColor(this,R.color.menu), PorterDuff.Mode.MULTIPLY);
				// Each item's menu captures its own section and item slot, in the same way as the
				// section menus.
				final int sectionPos = s;
				final int itemPos = i;
				itemMenus[s][i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showItemMenu(itemMenus[sectionPos][itemPos],sectionPos, itemPos);
					}
				});

				itemLayouts[s][i].addView(itemTexts[s][i]);
				itemLayouts[s][i].addView(itemMenus[s][i]);
			}
		}
	}

	/**
	 * Fills title, sectionNames, itemValues, itemCounts and sectionCount from preferences. The
	 * default "new" marks a list that was never saved, and every slot is then blanked.
	 */
	public void loadStandards(){
		// stored as " |title|section1|section2|...| "
		String query = prefs.getString("sc"+standardsIndex, "new");
		if (query.equals("new")){
            title = "";
			for (int s=0; s<maxSections; s++){
				sectionNames[s]="";
				for (int i=0; i<maxItems; i++){
					itemValues[s][i]="";
				}
			}
			sectionCount = 0;
			return;
		}
		String[] standards = query.split("\\|");

        // Index 0 holds the leading " ", so the title is at index 1.
        title = standards[1].replace("%!", "|");
        titleView.setText(title);
        for (int s=0; s<maxSections; s++){
            sectionNames[s]="";
            for (int i=0; i<maxItems; i++){
                itemValues[s][i]="";
            }
        }

        title = standards [1].replace("%!", "|");
		// A "|" in the text is stored as "%!" (see saveStandards).
		// Java's split drops trailing empty strings, so the stored value ends in " " to keep the
		// last field. After removing the leading blank, the title and that trailing blank, the
		// rest are section names. For example, " |Unit|A|B| " splits into 5 parts, giving 2
		// sections.
		sectionCount = standards.length-3; //subtract leading blank, title and trailing blank

		for (int s=0; s<sectionCount; s++){
			sectionNames[s]=standards[s+2].replace("%!", "|");
			// Each section's items are kept under their own key. The default " | " splits into two
			// blanks and gives 0 items; " |x|y| " splits into 4 parts and gives 2 items.
			query = prefs.getString("ssc"+standardsIndex+"-"+s, " | ");
			String[] items = query.split("\\|");
			itemCounts[s]= items.length-2; //leading and trailing blank
			for (int i=0; i<itemCounts[s]; i++){
				itemValues[s][i]=items[i+1].replace("%!", "|");
			}
		}
	}

	/**
	 * Writes "sc<index>" as " |title|name1|...| " plus one "ssc<index>-<s>" key per section. Keys
	 * for sections at or above sectionCount are not removed, but loadStandards never reads past
	 * sectionCount. The trailing " " on both strings is what makes the field counts in
	 * loadStandards come out right. A "|" in the title, a section name or an item is written as
	 * "%!", so it can't split the record.
	 */
	public void saveStandards(){
        String sections = " |"+title.replace("|", "%!")+"|";
		for (int s=0; s<sectionCount; s++){
			sections=sections+sectionNames[s].replace("|", "%!")+"|";
			String items =" |";
			for (int i=0; i<itemCounts[s]; i++){
				items=items+itemValues[s][i].replace("|", "%!")+"|";
			}
			items=items+" ";
			prefsEditor.putString("ssc"+standardsIndex+"-"+s,items);
		}
		sections=sections+" ";
		prefsEditor.putString("sc"+standardsIndex,sections);
		// commit writes synchronously and returns before loadStandards rereads the values in the
		// delete and paste paths.
		prefsEditor.commit();
	}

	/**
	 * Simple alert with one dismiss button. It is used for the limit messages and for an empty
	 * paste.
	 */
	public void showAlert(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setNegativeButton(getString(R.string.m_dismiss),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Popup for one item, with ids 0 (rename) and 1 (delete).
	 */
	public void showItemMenu (View v, final int sectionIndex, final int itemIndex){
		PopupMenu popup = new PopupMenu(this, v);

		popup.getMenu().add(Menu.NONE,0,0,getString(R.string.edit_item_title));
		popup.getMenu().add(Menu.NONE,1,0,getString(R.string.edit_delete_item));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				if (item.getItemId() == 0){showItemEditDialog(sectionIndex, itemIndex, false);}
				if (item.getItemId() == 1){
					// Later items move left one slot. For items [a,b,c], deleting index 0 leaves
					// [b,c,c] with count 2, so the stale last copy is hidden and not saved.
					for (int i=itemIndex; i<itemCounts[sectionIndex]-1; i++){
						itemValues[sectionIndex][i]=itemValues[sectionIndex][i+1];
					}
					itemCounts[sectionIndex]=itemCounts[sectionIndex]-1;
					saveStandards();
					loadStandards();
					renderSections();
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Lays out an off-screen 1000×1400 WebView, loads buildHtml into it, and waits for drawing to
	 * finish before it exports.
	 */
	public void exportPdf() {

		checkDocsInstalled();

		//download Pdf WebView
		final WebView pdfView = new WebView(SettingsStandardsView.this);
		pdfView.setPadding(padding*2, padding*2, padding*2, padding*2);
        pdfView.layout(0, 0, 1000, 1400);
        pdfView.getSettings().setLoadWithOverviewMode(true);
        pdfView.getSettings().setUseWideViewPort(true);
        pdfView.loadDataWithBaseURL("http://www.planner.example", buildHtml(), "text/html", "utf-8", null);

        pdfView.setPictureListener(new WebView.PictureListener() {
            public boolean initialScaled = false;

            @Override
            public void onNewPicture(WebView view, android.graphics.Picture picture) {
                // Waits until loading reports 100 and the content has a height, because earlier
                // pictures may be blank.
                if (view.getProgress() == 100 && pdfView.getContentHeight() > 0) {
                    if ((view.getContentHeight() > 1000) && (!initialScaled)) {
                        //Calculate aspect ratio to reduce zoom over a reasonable height
                        int aspectsize = 140000 / view.getContentHeight() - 1;
                        view.setInitialScale(aspectsize);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        initialScaled = true;
                    } else {
                        // The listener is removed first so that later redraws cannot start a
                        // second export.
                        pdfView.setPictureListener(null);

                        //Save as PDF - set file path and name
                        final String fileName = titleView.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-");
                        PdfExporter.createPdf(SettingsStandardsView.this, pdfView, SettingsStandardsView.this.getExternalFilesDir(null), "/PDF/" + fileName  + ".pdf", false, new PdfExporter.PdfExportCallback() {

                            @Override
                            public void onSuccess(String path) {
                                File pdfFile = new File(SettingsStandardsView.this.getExternalFilesDir(null) + "/PDF/" + fileName + ".pdf");
                                // FileProvider needs an authority declared for this app as package
                                // name + ".provider", and the file must be under a path that
                                // provider exposes.
                                Uri contentUri = FileProvider.getUriForFile(SettingsStandardsView.this, SettingsStandardsView.this.getApplicationContext().getPackageName() + ".provider", pdfFile);
                                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                                checkDocsInstalled();
                                shareIntent.setDataAndType(contentUri, "application/pdf");
                                if (docsAppInstalled) {
                                    shareIntent.setPackage("com.google.android.apps.docs");
                                }
                                // Lets the receiving app read the content URI without storage
                                // permission.
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(shareIntent);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            }});

	}

	/**
	 * Builds the static screen: toolbar, toggle row, title row, scrolling card container and an
	 * add-section button layered on top. getExtras must be non-null, because "scale" is read from
	 * it unconditionally.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFullVersion = GlobalVar.isProUnlocked();
		isPremium = GlobalVar.isTrialActive();

		selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

		prefs = getSharedPreferences("UserDB", prefsMode);
		prefsEditor = prefs.edit();

		Bundle extras = getIntent().getExtras();
		scale = extras.getFloat("scale");
		if (savedInstanceState != null) {
			// After recreation the saved index wins over the one in the launching intent.
			standardsIndex = savedInstanceState.getInt("standardsInt");
		} else {
			standardsIndex = extras.getInt("standardsInt");
		}

		padding = (int)(5*scale);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

		screenDp= (int)(screenWidth / scale);

        LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(mainLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorLightBg));

        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorLightBg));
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mainLayout.addView(toolbar);

		//Set Status Bar Icons dark or light
		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_NO) {
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
		getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorLightBg));

		LinearLayout standardsToggleLayout = new LinearLayout(SettingsStandardsView.this);
		standardsToggleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// One shared params object with width 0 and weight 1, so the five buttons split the row
		// equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.weight=1;

		standardsToggle = new MaterialButtonToggleGroup(SettingsStandardsView.this, null, R.attr.materialButtonToggleGroupStyle);
		standardsToggle.setGravity(Gravity.CENTER);
		MaterialButton tb1 = new MaterialButton(SettingsStandardsView.this, null, R.attr.materialButtonOutlinedStyle);
		tb1.setText("1");
		tb1.setId(1);
		tb1.setLayoutParams(params);

		MaterialButton tb2 = new MaterialButton(SettingsStandardsView.this, null, R.attr.materialButtonOutlinedStyle);
		tb2.setText("2");
		tb2.setId(2);
		tb2.setLayoutParams(params);

		MaterialButton tb3 = new MaterialButton(SettingsStandardsView.this, null, R.attr.materialButtonOutlinedStyle);
		tb3.setText("3");
		tb3.setId(3);
		tb3.setLayoutParams(params);

		MaterialButton tb4 = new MaterialButton(SettingsStandardsView.this, null, R.attr.materialButtonOutlinedStyle);
		tb4.setText("4");
		tb4.setId(4);
		tb4.setLayoutParams(params);

		MaterialButton tb5 = new MaterialButton(SettingsStandardsView.this, null, R.attr.materialButtonOutlinedStyle);
		tb5.setText("5");
		tb5.setId(5);
		tb5.setLayoutParams(params);

		standardsToggle.addView(tb1);
		standardsToggle.addView(tb2);
		standardsToggle.addView(tb3);
		standardsToggle.addView(tb4);
		standardsToggle.addView(tb5);
		standardsToggle.setSingleSelection(true);
		// With single selection required, exactly one list stays selected.
		standardsToggle.setSelectionRequired(true);
		// Checked before the listener is attached, so this call triggers no load. onStart selects
		// the real index afterwards.
		standardsToggle.check(1);

		standardsToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				// Each button id maps to index id-1, followed by load, rebuild and render. Every
				// edit is saved as it happens, so switching lists only has to read.
				if(isChecked){
					if (checkedId==1){
						standardsIndex=0;
						loadStandards();
						createSectionViews();
						renderSections();
					}
					if (checkedId==2){
						standardsIndex=1;
						loadStandards();
						createSectionViews();
						renderSections();
					}
					if (checkedId==3){
						standardsIndex=2;
						loadStandards();
						createSectionViews();
						renderSections();
					}
					if (checkedId==4){
						standardsIndex=3;
						loadStandards();
						createSectionViews();
						renderSections();
					}
					if (checkedId==5){
						standardsIndex=4;
						loadStandards();
						createSectionViews();
						renderSections();
					}
				}
			}
		});

        standardsToggleLayout.addView(standardsToggle);
        mainLayout.addView(standardsToggleLayout);

		ScrollView scrollForStandards = new ScrollView(this);
		sectionsContainer = new LinearLayout(this);
		sectionsContainer.setOrientation(LinearLayout.VERTICAL);
		sectionsContainer.setClipToPadding(false);
		// These bands match the title row paddings further down, so the title row lines up with
		// the cards.
		if (screenDp<450){
			sectionsContainer.setPadding(padding*3,padding,padding*3,padding*8);
		} else if (screenDp<600){
			sectionsContainer.setPadding(screenWidth/10,padding,screenWidth/10,padding);
		} else if (screenDp<850){
			sectionsContainer.setPadding(screenWidth/8,padding,screenWidth/8,padding);
		} else {
			sectionsContainer.setPadding(screenWidth/6,padding,screenWidth/6,padding);
		}


		scrollForStandards.addView(sectionsContainer);

		//Title row with text and menu
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		if (screenDp<450){
			titleLayout.setPadding(padding*3,padding,padding*3,padding);
		} else if (screenDp<600){
			titleLayout.setPadding(screenWidth/10,padding,screenWidth/10,padding);
		} else if (screenDp<850){
			titleLayout.setPadding(screenWidth/8,padding,screenWidth/8,padding);
		} else {
			titleLayout.setPadding(screenWidth/6,padding,screenWidth/6,padding);
		}

		// The same band formula as layWidth in createSectionViews, so the title row is as wide as
		// a card.
		int titleWidth = 0;
		if (screenDp<450){
			titleWidth  = screenWidth*8/10+(int)(scale*20);
		} else if (screenDp<600){
			titleWidth  = screenWidth*8/10*8/10+(int)(scale*20);
		} else if (screenDp<850){
			titleWidth  = screenWidth*3/4*8/10+(int)(scale*20);
		}else {
			titleWidth  = screenWidth*2/3*8/10+(int)(scale*20);
		}

		titleView = new TextView(this);
		titleView.setTextSize(17);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(ContextCompat.getColor(this,R.color.myCardTextColor));
		titleView.setWidth(titleWidth);
		titleView.setSingleLine(true);

		titleMenuButton = new ImageView(this);
		titleMenuButton.setImageResource(R.drawable.ic_more_vert_black_24dp);
		titleMenuButton.setPadding(padding,padding,padding,padding);
		titleMenuButton.setBackgroundResource(selectableBackground.resourceId);
		titleMenuButton.setColorFilter(ContextCompat.getColor(this,R.color.menu), PorterDuff.Mode.MULTIPLY);
		titleMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                titlePopupOptions(titleMenuButton);
			}
		});

        titleLayout.addView(titleView);
        titleLayout.addView(titleMenuButton);

        mainLayout.addView(titleLayout);

		mainLayout.addView(scrollForStandards);

		fabContainer = new LinearLayout(SettingsStandardsView.this);
		fabContainer.setOrientation(LinearLayout.HORIZONTAL);
		fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
		fabContainer.setClipChildren(false);
		fabContainer.setClipToPadding(false);
		// Screens wider than 720 dp get more margin under and beside the button.
		if (screenDp>720){
			fabContainer.setPadding(padding,padding,padding*5,padding*6);
		} else {
			fabContainer.setPadding(padding,padding,padding*3,padding*3);
		}

		ExtendedFloatingActionButton fab = new ExtendedFloatingActionButton(SettingsStandardsView.this);
		Drawable icon = getDrawable(R.drawable.ic_format_list_bulleted_black_24dp);
		fab.setText(getString(R.string.edit_add_section));
		icon.setColorFilter(ContextCompat.getColor(this,R.color.colorFabIcon), PorterDuff.Mode.MULTIPLY);
		fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorAlertYes)));
		fab.setTextColor(ContextCompat.getColor(this,R.color.colorLightText));
		fab.setIcon(icon);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new section goes into slot sectionCount, the first free slot, unless
				// maxSections is already reached.
				if (sectionCount<maxSections){
					showSectionEditDialog(sectionCount, true);
				} else {
					showAlert(getString(R.string.stdsText1), getString(R.string.m_reached)+" "+maxSections+" "+getString(R.string.m_sections));
				}

			}
		});
		fabContainer.addView(fab);

        // The FrameLayout stacks the button container over the main layout so the button floats
        // above the cards.
        FrameLayout mainLayoutContainer = new FrameLayout(this);
        mainLayoutContainer.addView(mainLayout);
		mainLayoutContainer.addView(fabContainer);
		setContentView(mainLayoutContainer);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_item_detail_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Help opens a web page in a viewer, pdfExport starts the export, and Up saves before
		// finishing.
		switch (item.getItemId()) {
			case R.id.help:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=_nIi5n1djyo"));
				startActivity(browserIntent);
				break;
            case R.id.pdfExport:
                exportPdf();
                break;
			case android.R.id.home:
				saveStandards();
                finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Tints the icon of the info item from the inflated menu to match the dark text color.
		menu.findItem(R.id.info).getIcon().setColorFilter(ContextCompat.getColor(this,R.color.colorDarkText), PorterDuff.Mode.MULTIPLY);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar title is reset every time the activity resumes.
		toolbar.setTitle(getString(R.string.sc88));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		savedInstanceState.putInt("standardsInt", standardsIndex);
	}

	/**
	 * Order matters. The toggle is synced first, loadStandards fills the arrays and titleView, and
	 * createSectionViews must run before renderSections because the pool arrays start empty.
	 */
	@Override
	public void onStart() {
		super.onStart();
		standardsToggle.check(standardsIndex+1);
		loadStandards();
		createSectionViews();
		renderSections();
	}

    /**
     * Title popup with ids 0 (rename title), 1 (paste a section from the clipboard) and 2 (clear
     * all).
     */
    public void titlePopupOptions(View v){
        PopupMenu popup = new PopupMenu(this, v);

        popup.getMenu().add(Menu.NONE,0,0,getString(R.string.edit_standard_title));
        popup.getMenu().add(Menu.NONE,1,0,getString(R.string.paste_section));
		popup.getMenu().add(Menu.NONE,2,0,getString(R.string.m_clear));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {showTitleEditDialog();}
                if (item.getItemId() == 1) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The section cap is checked before the clipboard is read, so a full list
                    // shows the limit alert.
                    if (sectionCount >= maxSections) {
                        showAlert(getString(R.string.stdsText1), getString(R.string.m_reached)+" "+maxSections+" "+getString(R.string.m_sections));
                    } else if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                        // first line is the section name, the rest are its items
                        int maxItemsPerSection = maxItems + 1;

                        String sectionString = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        String[] sectionArray = sectionString.split("\n");

                        int arrayLength = sectionArray.length;

                        if (arrayLength > maxItemsPerSection) {
                            arrayLength = maxItemsPerSection;
                        }

                        // split drops trailing empty strings, so clipboard text of only "\n" gives
                        // length 0 and falls through to the alert.
                        if (arrayLength >= 1) {
                            sectionNames[sectionCount] = sectionArray[0];

                            if (arrayLength > 1) {
                                itemCounts[sectionCount] = arrayLength - 1;
                                for (int i = 1; i < arrayLength; i++) {
                                    itemValues[sectionCount][i - 1] = sectionArray[i];
                                }
                            } else {
                                itemCounts[sectionCount] = 0;
                            }
                            // The slot is filled before sectionCount grows, then saved, reloaded
                            // and rendered like the other structural edits.
                            sectionCount++;
                            saveStandards();
                            loadStandards();
                            renderSections();
                        } else {
                            showAlert(getString(R.string.stdsText1), getString(R.string.sc30));
                        }
                    }
                }
				// Clearing asks for confirmation before anything is changed.
				if (item.getItemId() == 2) {showClearConfirm();}
				return true;
            }
        });
        popup.show();
    }

}
