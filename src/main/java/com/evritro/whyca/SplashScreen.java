/*
 * Runs at launch to decide where the user goes and to preload data for MainViewpager. While the
 * "girisSayac" preference in "bilgi" is zero, the intro screen opens instead. Otherwise the saved
 * favorites are read and five permissions are requested, and the grant result decides between
 * loading and exiting. SplashASYNC reads the ten newest call log entries and every contact phone
 * row and marks favorites; its onPostExecute stores both lists as JSON in the same preferences
 * before starting MainViewpager. The activity's fields, including the shared editor, are filled on
 * the background thread and read on the main thread only after doInBackground returns.
 */
package com.evritro.whyca;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SplashScreen extends AppCompatActivity {

    TextView txtWhyca, txtCompany;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Checked by onBackPressed.
     */
    int cikisYap=0;
    List<CallHistoryItem> callListe;
    /**
     * One entry per contact, keeping the first phone row read for it; sorted before being saved.
     */
    ArrayList<ShareContactsBean> contactsListe;
    /**
     * Saved favorites, extended in place with starred contacts on an import run.
     */
    ArrayList<ShareContactsBean> favoritesList;
    /**
     * Contact id of the last row added; a row with the same id as the row before it is skipped.
     */
    String sonContactId="";
    /**
     * Read from preferences, where a missing value counts as zero; zero sends the user to the
     * intro.
     */
    int girisSayac=0;
    Gson gson;
    String json="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));
        }

        // Applies the current default locale to the base context's resources, so the getString
        // calls below resolve against it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // One editor is shared by onCreate, the background task and onPostExecute, and each write
        // is committed synchronously.
        prefs = getApplicationContext().getSharedPreferences("bilgi", MODE_PRIVATE);
        editor = prefs.edit();
        girisSayac = prefs.getInt("girisSayac",0);
        txtWhyca = (TextView) findViewById(R.id.txtWhyca);
        txtCompany = (TextView) findViewById(R.id.txtCompany);
        gson = new Gson();

        final Typeface wLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");

        txtWhyca.setTypeface(wLight);
        txtCompany.setTypeface(wLight);

        // Intro branch: finish() ends the splash, so this run makes no permission request and
        // loads nothing.
        if(girisSayac==0){
            Intent intent = new Intent(SplashScreen.this, Intro2Activity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else {
            // get the saved list
            favoritesList = WhycaUtils.getFavoriteList(this);
            // Falls back to an empty list so the contact loop can iterate over it and append to it
            // without a null check.
            if (favoritesList == null)
                favoritesList = new ArrayList<>();

            // Request code 225 is matched in onRequestPermissionsResult. The array order fixes the
            // grantResults indexes: 0 phone state, 1 SMS, 2 read contacts, 3 write contacts, 4
            // call log.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG}, 225);
        }
    }

    @Override
    public void onBackPressed(){
        // Back ends the whole process through System.exit instead of finishing the activity.
        if(cikisYap==0) {
            System.exit(0);
            cikisYap++;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 225: {
                // An empty result, as when the request is interrupted, fails the length check and
                // takes the exit path. Index 1, READ_SMS, is not required here; SmsView checks
                // that permission itself.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    SplashASYNC async = new SplashASYNC();
                    async.execute();
                }
                else {
                    Toast.makeText(this, getString(R.string.no_required_permissions), Toast.LENGTH_LONG).show();
                    // The exit waits 3000 ms so the toast can be seen first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            System.exit(0);
                        }
                    }, 3000);
                }
                return;
            }

        }
    }

    /**
     * Loads the data MainViewpager receives; all results go to the activity's fields, not to the
     * task's Void result.
     */
    private class SplashASYNC extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                callListe = new ArrayList<>();
                // Reads all columns, with LIMIT 10 appended to the sort order, so at most the ten
                // newest calls come back; a null cursor leaves callListe empty.
                Cursor c = getApplicationContext().getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC LIMIT 10");
                if (c != null) {

                    int numberColumn = c.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                    int typeColumn = c.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                    int datum = c.getColumnIndex(android.provider.CallLog.Calls.DATE);
                    while (c.moveToNext()) {

                        String cNumber = c.getString(numberColumn);
                        String callType = c.getString(typeColumn);
                        String tarih = c.getString(datum);

                        // The date column is read as text and parsed to epoch milliseconds before
                        // formatting.
                        String tarihS = WhycaUtils.getFormattedDate(SplashScreen.this, Long.valueOf(tarih));

                        String tip = "";
                        // Incoming and outgoing calls get their own labels; rejected calls and
                        // every other type share the missed-call label.
                        switch (Integer.parseInt(callType)) {
                            case CallLog.Calls.INCOMING_TYPE:
                                tip = getString(R.string.incoming_call);
                                break;

                            case CallLog.Calls.OUTGOING_TYPE:
                                tip = getString(R.string.outgoing_call);
                                break;

                            case CallLog.Calls.MISSED_TYPE:
                                tip = getString(R.string.missed_call);
                                break;

                            case CallLog.Calls.REJECTED_TYPE:
                                tip = getString(R.string.missed_call);
                                break;
                            default:
                                tip = getString(R.string.missed_call);
                                break;
                        }

                        CallHistoryItem object = null;
                        // Entries without a number are dropped, so callListe can hold fewer than
                        // ten items.
                        if (cNumber == null || cNumber.equals("")) {
                        } else {
                            String isim = WhycaUtils.getContactDisplayName(cNumber, SplashScreen.this);
                            object = new CallHistoryItem(cNumber, isim, tip, tarihS);
                            callListe.add(object);
                        }
                    }
                    c.close();
                }

                contactsListe = new ArrayList<>(0);


                ContentResolver cr = getContentResolver();

                // Query all phone numbers with their contact name, id and starred flag
                Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.STARRED},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE UNICODE ASC");

                if (cur != null) {
                    // Loop all cursor
                    while(cur.moveToNext()) {
                        // Columns are read by position, in the order of the projection above.
                        String phoneNo = cur.getString(0);
                        String name = cur.getString(1);
                        String id = cur.getString(2);
                        String isFavorite = cur.getString(3);
                        // Cleaned the same way as the SMS lookup: spaces, dashes and parentheses
                        // are removed.
                        if(phoneNo!=null)
                            phoneNo = phoneNo.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                        // Rows come sorted by display name, and only a change of contact id adds
                        // an entry, so of consecutive rows for one contact only the first number
                        // is kept.
                        if(!id.equals(sonContactId)) {
                            boolean favorite = false;

                            // mark contacts already in the saved favorites list
                            for (int i = 0; i < favoritesList.size(); ++i) {
                                if (favoritesList.get(i).getContactId().equals(id))
                                    favorite = true;
                            }

                            // While "getAndroidFav" is true, which is its default, contacts
                            // starred in the phone (STARRED "1") count as favorites too, besides
                            // those in the saved list.
                            if(prefs.getBoolean("getAndroidFav", true) && isFavorite.equals("1"))
                                favorite = true;

                            if(name==null || name.equals("")){
                                name = getString(R.string.no_name);
                            }
                            ShareContactsBean object = new ShareContactsBean(name, phoneNo, id, favorite);
                            contactsListe.add(object);

                            // Each starred contact is appended, and the whole favorites list is
                            // serialized again and committed right away under "favoritesList".
                            if(prefs.getBoolean("getAndroidFav", true) && isFavorite.equals("1")){
                                favoritesList.add(object);
                                json = gson.toJson(favoritesList);
                                editor.putString("favoritesList", json);
                                editor.commit();
                            }

                            sonContactId = id;
                        }
                    }
                    cur.close();

                    // Clearing the flag after the first full pass makes the starred import happen
                    // once, and later runs rely on the saved list alone. The flag stays true when
                    // the contacts cursor is null.
                    if(prefs.getBoolean("getAndroidFav", true)){
                        editor.putBoolean("getAndroidFav", false);
                        editor.commit();
                    }
                }

                // The final order comes from ShareContactsBean.compareTo and replaces the cursor's
                // name order.
                Collections.sort(contactsListe, new Comparator<ShareContactsBean>() {
                    @Override
                    public int compare(ShareContactsBean s1, ShareContactsBean s2) {
                        return s1.compareTo(s2);
                    }
                });

            }
            catch (SecurityException e) {
                // A SecurityException from any query ends the load early; onPostExecute still runs
                // and saves whatever the lists hold at that point.
                e.getStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            editor.putBoolean("reklamGoster", false);
            editor.commit();

            Intent intent;
            // All three branches save both lists as JSON under "gelenCallListeSplash" and
            // "gelenContactsListeSplash", commit, and start MainViewpager with the activities
            // above it cleared; they differ only in the extras.
            if(getIntent().getExtras()!=null) {
                if (getIntent().getExtras().getBoolean("bildirimGeldi", false)) {

                    // "bosWhyca" marks that no name was found. It remains when READ_CONTACTS is
                    // missing, and then, or when the lookup returns the same marker, the stored
                    // "arayanNo" number becomes the title, defaulting to "Unknown".
                    String isim = "bosWhyca";
                    if (ContextCompat.checkSelfPermission(SplashScreen.this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        isim = WhycaUtils.getContactDisplayName(prefs.getString("arayanNo", ""), SplashScreen.this);
                    }
                    if (isim.equals("bosWhyca"))
                        isim = prefs.getString("arayanNo", "Unknown");
                    intent = new Intent(SplashScreen.this, MainViewpager.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("bildirimGeldi", true);
                    intent.putExtra("bildirimBaslik", isim);
                    // The number comes from preferences, with a fixed fallback when "arayanNo" is
                    // missing.
                    intent.putExtra("bildirimTelNo", prefs.getString("arayanNo", "05550000000"));
                    json = gson.toJson(callListe);
                    editor.putString("gelenCallListeSplash",json);
                    json = gson.toJson(contactsListe);
                    editor.putString("gelenContactsListeSplash",json);
                    editor.commit();
                    startActivity(intent);
                    finish();
                } else {

                    // Extras present without the notification flag are handled like a normal
                    // start.
                    intent = new Intent(SplashScreen.this, MainViewpager.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("bildirimGeldi", false);
                    json = gson.toJson(callListe);
                    editor.putString("gelenCallListeSplash",json);
                    json = gson.toJson(contactsListe);
                    editor.putString("gelenContactsListeSplash",json);
                    editor.commit();
                    startActivity(intent);
                    finish();
                }
            }
            else{
                intent = new Intent(SplashScreen.this, MainViewpager.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("bildirimGeldi", false);
                json = gson.toJson(callListe);
                editor.putString("gelenCallListeSplash",json);
                json = gson.toJson(contactsListe);
                editor.putString("gelenContactsListeSplash",json);
                editor.commit();
                startActivity(intent);
                finish();
            }

        }

    }
}
