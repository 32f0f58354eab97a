/*
 * Lets the user link or unlink a Dropbox account and shows the linked account's email. The views
 * are built in onCreate, before onResume reads the saved credential from the "UserDB" preferences.
 * If a saved credential exists, onResume builds a client and a background task fetches the email.
 * Otherwise startSignIn picks up the result of a finished Dropbox OAuth flow, stores it and syncs
 * the account. When the store is "Google", signing in or out also switches the RevenueCat user and
 * sets the global trial flag from the "Premium" entitlement.
 */
package com.apps.ips.classplanner2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashMap;
import java.util.Map;

public class SettingsSignIn extends AppCompatActivity {
    /**
     * Read through getAppKey and passed to Auth.startOAuth2PKCE when the sign-in flow starts.
     */
    public static String appKey = "YOUR_DROPBOX_APP_KEY";
    /**
     * JSON form of the Dropbox credential as kept under "dropboxCredential". The button's click
     * handler treats non-null as signed in and null as signed out.
     */
    public String storedCredential;
    public DbxCredential credential;
    /**
     * Built in onResume or startSignIn and shared by all three background tasks. FetchEmailTask
     * may replace it, and SignOutTask sets it to null.
     */
    public DbxClientV2 client;
    public LinearLayout rootLayout;
    public SharedPreferences prefs;
    /**
     * One editor shared by the UI thread and the tasks; each write in this class is followed by
     * commit, which writes synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public int screenWidth, screenHeight, scaledWidth, scaledHeight;
    public float density;
    public int padding;
    public GlobalVar globals;
    /**
     * Store name from GlobalVar; the RevenueCat login, logout and entitlement steps only run when
     * it equals "Google".
     */
    public String accountType;
    public TextView emailView, signInButton;

    /**
     * Fetches the GlobalVar singleton at construction, so the entitlement callbacks can call
     * setTrialActive on it.
     */
    public SettingsSignIn(){
        globals = GlobalVar.getInstance();
    }
    public int mode = Activity.MODE_PRIVATE;

    public static String getAppKey() {
        return appKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private "UserDB" preferences hold the Dropbox credential and the "classVisibility"
        // default.
        prefs = getSharedPreferences("UserDB", mode);
        prefsEditor = prefs.edit();
        accountType = GlobalVar.getStore();

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a float "scale", since getExtras is
        // dereferenced directly. With density 2.0, padding becomes 10 px.
        density = bundle.getFloat("scale");
        padding = (int) (density * 5);

        //size screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts pixels to density-independent units, e.g. a 1080 px wide screen at density 2.0
        // gives scaledWidth 540.
        scaledWidth = (int) (screenWidth/density);
        scaledHeight = (int) (screenHeight/density);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.main_background));

        //Toolbar
        final Toolbar tb = new Toolbar(this);
        tb.setBackgroundColor(ContextCompat.getColor(this, R.color.main_background));
        // The toolbar must be installed as the action bar before getSupportActionBar is called, or
        // that call returns null.
        setSupportActionBar(tb);
        tb.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        rootLayout.addView(tb);

        // Only in day mode are dark status bar icons requested, so they stay visible on the main
        // background colour.
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_background));

        //page contents
        TextView signInText = new TextView(this);
        signInText.setPadding(padding*2, padding, padding*2, padding*3);
        signInText.setText(getString(R.string.sign_in_label));
        signInText.setTextSize(16);
        signInText.setTextColor(ContextCompat.getColor(this, R.color.normal_text));

        signInButton = new TextView(this);
        signInButton.setPadding(padding, padding, padding, padding);
        signInButton.setText(getString(R.string.sign_in_title));
        signInButton.setTextSize(18);
        signInButton.setTextColor(ContextCompat.getColor(this, R.color.color_view_text));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No stored credential starts Dropbox's PKCE OAuth flow, which leaves this
                // activity. When the user comes back, onResume finds no saved credential and calls
                // startSignIn, which collects the result.
                if (storedCredential == null) {
                    DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("ClassPlanner2").build();
                    Auth.startOAuth2PKCE(SettingsSignIn.this, SettingsSignIn.getAppKey(), requestConfig);
                } else {
                    // Sign-out runs off the main thread because revoking the token is a network
                    // call, which Android refuses on the UI thread.
                    new SignOutTask().execute("hi", null, null);
                }

            }
        });

        emailView = new TextView(this);
        emailView.setPadding(padding*3, padding, padding, padding);
        emailView.setTextSize(16);
        emailView.setText("");
        emailView.setTextColor(ContextCompat.getColor(this, R.color.normal_text));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fixed 200 dp column, e.g. 400 px wide at density 2.0, holding the button with the email
        // beneath it.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams((int) (200*density), ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.addView(signInButton);
        contentLayout.addView(emailView);

        rootLayout.addView(signInText);
        rootLayout.addView(contentLayout);

        setContentView(rootLayout);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the saved credential, revokes the token on Dropbox and, for the Google store, logs
     * the RevenueCat user out. It then resets the labels on the UI thread.
     */
    public class SignOutTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String signOutInBackground(String... strings) {
            try {
                // Local and saved state are cleared before the network revoke, so the preference
                // is already gone even if the revoke throws. Any exception skips the remaining
                // steps and is only logged.
                storedCredential = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();
                client.auth().tokenRevoke();
                client = null;
                // Clearing the SDK's stored auth result keeps a later startSignIn from picking up
                // the credential that was just revoked.
                AuthActivity.result = null;

                if(accountType.equals("Google")) {
                    // After logout RevenueCat uses an anonymous user, so purchases are synced and
                    // entitlements are re-read for that user.
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().syncPurchases();
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            // The trial flag is true only when a "Premium" entitlement exists and
                            // is active; a missing or inactive entitlement sets it false.
                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    // User has the Premium entitlement
                                    globals.setTrialActive(true);
                                    if (!prefs.contains("classVisibility")) {
                                        // Seeds visibility for twenty classes, the first ten
                                        // shown, but only when no value is saved yet, so a user's
                                        // own setting is kept.
                                        prefsEditor.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                        prefsEditor.commit();
                                    }
                                } else {
                                    // Premium is not active
                                    globals.setTrialActive(false);
                                }
                            } else {
                                // No Premium entitlement
                                globals.setTrialActive(false);
                            }
                        }

                        @Override
                        public void onError(@NonNull PurchasesError error) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("CC2", e.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute and puts the labels back to the signed-out
         * state.
         */
        public void showSignedOut(final String res) {
            signInButton.setText(getString(R.string.sign_in_title));
            emailView.setText("");
        }

        @Override
        public String doInBackground(String... strings) {
            return signOutInBackground(strings);
        }

        @Override
        public void onPostExecute(String result) {
            showSignedOut(result);
        }
    }

    /**
     * Runs after a fresh sign-in: it reads the account email, tags the RevenueCat user with it
     * and, for the Google store, ties RevenueCat to the Dropbox account.
     */
    public class SyncAccountTask extends AsyncTask<String, Void, String> {

        public String email = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String syncAccount(String... strings) {
            try {
                // Kept in a field so onPostExecute can show it. If this call fails the
                // DbxException is caught, and the label shows an empty string.
                email = client.users().getCurrentAccount().getEmail();
                Map<String, String> attrs = new HashMap<String, String>();
                // "$email" is RevenueCat's reserved attribute key for the customer's email.
                attrs.put("$email", email);
                Purchases.getSharedInstance().setAttributes(attrs);

                if(accountType.equals("Google")) {
                    String accountId = client.users().getCurrentAccount().getAccountId();
                    // The Dropbox account id serves as the RevenueCat user id. Logging in and
                    // syncing only happen when that id differs from the current one, so a repeat
                    // sync does not switch users again.
                    if (!Purchases.getSharedInstance().getAppUserID().equals(accountId)) {
                        Purchases.getSharedInstance().logIn(accountId);
                        Purchases.getSharedInstance().syncPurchases();
                    }
                    //Add listener to customerInfo
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    // User has the Premium entitlement
                                    globals.setTrialActive(true);
                                    if (!prefs.contains("classVisibility")) {
                                        prefsEditor.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                        prefsEditor.commit();
                                    }
                                } else {
                                    // Premium is not active
                                    globals.setTrialActive(false);
                                }
                            } else {
                                // No Premium entitlement
                                globals.setTrialActive(false);
                            }
                        }

                        @Override
                        public void onError(@NonNull PurchasesError error) {
                        }
                    });
                }
            } catch (DbxException e) {
            }
            return null;
        }

        public void showEmail(final String res) {
            emailView.setText(email);
        }

        @Override
        public String doInBackground(String... strings) {
            return syncAccount(strings);
        }

        @Override
        public void onPostExecute(String result) {
            showEmail(result);
        }
    }

    /**
     * Loads the email for a credential restored from preferences. On failure it refreshes the
     * credential once and retries; emailFound records whether either attempt succeeded.
     */
    public class FetchEmailTask extends AsyncTask<String, Void, String> {

        public String email = "";
        public boolean emailFound;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String fetchEmail(String... strings) {
            try {
                email = client.users().getCurrentAccount().getEmail();
                emailFound = true;
            } catch (DbxException e) {
                // The first call failed, often because the short-lived access token expired. The
                // credential is refreshed, saved back so the next onResume reads the new token,
                // and the client is rebuilt before a single retry.
                email = "";
                try {
                    DbxRequestConfig requestConfig = new DbxRequestConfig("ClassPlanner2");
                    credential.refresh(requestConfig);
                    prefsEditor.putString("dropboxCredential", credential.toString());
                    prefsEditor.commit();
                    client = new DbxClientV2(requestConfig, credential);
                    try {
                        email = client.users().getCurrentAccount().getEmail();
                        Map<String, String> attrs = new HashMap<String, String>();
                        attrs.put("$email", email);
                        Purchases.getSharedInstance().setAttributes(attrs);
                        emailFound = true;
                    } catch (DbxException e2) {
                        // The retry failed too, so the email stays empty and the label is blank.
                        emailFound = false;
                    }
                } catch (DbxException e2) {
                    e2.printStackTrace();
                    emailFound = false;
                }
            }
            return null;
        }

        public void showEmail(final String res) {
            emailView.setText(email);
        }

        @Override
        public String doInBackground(String... strings) {
            return fetchEmail(strings);
        }

        @Override
        public void onPostExecute(String result) {
            showEmail(result);
        }
    }


    /**
     * Runs after onCreate and again on return from the OAuth flow, so the views already exist when
     * signInButton is relabelled here.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Restore the credentials
        storedCredential = prefs.getString("dropboxCredential", null);
        credential = null;
        if (storedCredential != null) {
            try {
                // A credential that fails to parse leaves credential null, and the code then takes
                // the not-signed-in path.
                credential = DbxCredential.Reader.readFully(storedCredential);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }

        //Check credentials and proceed accordingly
        if (credential == null) {
            startSignIn();
        } else {
            DbxRequestConfig requestConfig = new DbxRequestConfig("ClassPlanner2");
            client = new DbxClientV2(requestConfig, credential);

            // The email lookup is a network call, so it runs in the background; the button shows
            // sign-out right away, without waiting for the lookup.
            new FetchEmailTask().execute("hi", null, null);

            signInButton.setText(getString(R.string.sign_out_title));
        }
    }

    /**
     * Auth.getDbxCredential returns the credential from the last completed OAuth flow, or null if
     * none finished. A non-null result is saved, made the client, and synced in the background.
     */
    public void startSignIn() {
        DbxCredential dbxCredential = Auth.getDbxCredential();
        if (dbxCredential != null) {
            prefsEditor.putString("dropboxCredential", dbxCredential.toString());
            prefsEditor.commit();
            // Setting storedCredential makes the next button click sign out instead of starting
            // OAuth again.
            storedCredential = dbxCredential.toString();

            DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
            client = new DbxClientV2(config, dbxCredential);

            signInButton.setText(getString(R.string.sign_out_title));
            new SyncAccountTask().execute("hi", null, null);
        } else {
            signInButton.setText(getString(R.string.sign_in_title));
        }
    }
}
