/*
 * Builds a settings screen that keeps its choices in the "bilgi" SharedPreferences file through
 * one shared editor, which is committed after most changes. Two draggable lists show the detail
 * and main tab orders. Each order is stored as a Gson JSON list of keys and rewritten after every
 * swap. Switches and toggles store active mode, missed-call notification, messenger visibility and
 * two numeric limits. Turning Gmail on goes through getUsername, the account picker result in
 * onActivityResult, the background fetchTokenASYNC and its onPostExecute, which sets
 * gmail_server_auth and gmailEnable and shows the Gmail rows, while failure and cancel paths hide
 * those rows, clear both flags and uncheck the switch after 100 ms.
 */
package com.evritro.whyca;

import android.accounts.AccountManager;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.evritro.whyca.utils.DragLinearLayout;
import com.evritro.whyca.utils.WhycaUtils;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;

import net.colindodd.toggleimagebutton.ToggleImageButton;

/**
 * Fields are views found in onCreate and in-memory copies of stored settings. Listeners, result
 * callbacks and the token task all read and write them. Everything runs on the main thread except
 * the token task's doInBackground, which reads mEmail and hands recoverable errors to
 * handleException.
 */
public class AyarlarActivity extends AppCompatActivity {

    DragLinearLayout dragLinearLayout;
    DragLinearLayout dragMainLinearLayout;
    /**
     * Detail tab keys in on-screen order. Index i matches the i-th row added to dragLinearLayout,
     * and the swap listener relies on that to move the right key.
     */
    ArrayList<String> detailTabsList;
    /**
     * Main tab keys in on-screen order. This list mirrors dragMainLinearLayout in the same way
     * detailTabsList mirrors dragLinearLayout.
     */
    ArrayList<String> mainTabsList;

    SharedPreferences prefs;
    /**
     * One editor shared by every listener. Puts wait in it until the next commit from anywhere on
     * this screen, so a put without its own commit is still written by a later one.
     */
    SharedPreferences.Editor editor;
    Gson gson;
    ProgressDialog progress;
    /**
     * The account name stored before the latest account pick. The cancel path of
     * handleAuthorizeResult writes it back to prefs and mEmail.
     */
    String ilkEmail;
    /**
     * The chosen Google account name; "" means no account has been chosen, and getUsername then
     * opens the picker instead of fetching a token.
     */
    String mEmail;
    /**
     * Request codes that onActivityResult uses to tell the account picker result apart from the
     * two recovery screens.
     */
    final static int REQUEST_CODE_PICK_ACCOUNT = 1000;
    final static int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    final static int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    /**
     * The "oauth2:"-prefixed scope string passed to GoogleAuthUtil.getToken for read-only Gmail
     * access.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.readonly";
    private static final String GMAIL_SCOPE = "https://www.googleapis.com/auth/gmail.readonly";
    boolean activePassive = true;
    boolean missedNotification = true;
    boolean showBubble=false;
    boolean gmail_server_auth = false;
    boolean gmailEnable =false;
    /**
     * Counts handled back presses. onBackPressed acts only while this is 0, so setResult and
     * finish run at most once.
     */
    int cikisYap = 0;
    /**
     * The text form of the Gmail result limit, as stored under "maxResult"; the watcher only saves
     * values from 1 to 100.
     */
    String maxResult = "";
    SwitchButton swtActivePassive;
    SwitchButton swtMissedNotification;
    SwitchButton swtGmail;
    ToggleImageButton toggleBtnWhatsapp;
    ToggleImageButton toggleBtnMessenger;
    ToggleImageButton toggleBtnSkype;
    ToggleImageButton toggleBtnViber;
    ToggleImageButton toggleBtnTelegram;
    TextView txtActivePassive;
    TextView txtMissedNotification;
    TextView txtGmail;
    TextView txtEmail;
    TextView txtEmailChoose;
    View viewEmailChoose;
    LinearLayout siteAc;
    LinearLayout ln;
    RelativeLayout rlt_missed_notification;
    RelativeLayout rlt_gmail_switch;
    View view_missed_notification;
    EditText editTextMaxResults;
    LinearLayout layoutMaxResults;
    TextView txtMaxResults, txtMaxResultsUyari;
    View viewMaxResults;
    /*
    bubble
     */
    TextView txtMaxResultsBubble, txtMaxResultsUyariBubble;
    EditText editTextMaxResultsBubble;
    LinearLayout layoutMaxResultsBubble;
    View viewMaxResultsBubble;
    String maxResultBubble = "";
    /**
     * The status returned by GooglePlayServicesUtil.isGooglePlayServicesAvailable; 0 means
     * success, and any other value makes the Gmail switch refuse to turn on.
     */
    int playServicesStatus = 0;
    /**
     * Scratch holder for the JSON of whichever tab list was last saved.
     */
    String json = "";

    /**
     * The stored state is pushed into most widgets before their listeners are attached, so
     * restoring it does not write back. The delayed Gmail uncheck is the exception, because it
     * runs 100 ms later, after all listeners exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view);
        setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every setting on this screen uses this one file and this one shared editor.
        prefs = getApplicationContext().getSharedPreferences("bilgi", MODE_PRIVATE);
        editor = prefs.edit();
        gson = new Gson();
        // Checked once per creation; the Gmail switch listener and the Gmail restore branch below
        // both read this cached value.
        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        swtActivePassive = findViewById(R.id.switchActive);
        swtMissedNotification = findViewById(R.id.switchMissedNotification);
        swtGmail = findViewById(R.id.switchGmail);
        txtActivePassive = findViewById(R.id.txtActive);
        txtMissedNotification = findViewById(R.id.txtMissedNotification);
        txtGmail = findViewById(R.id.txtGmail);
        txtEmail = findViewById(R.id.txtEmail);
        txtEmailChoose = findViewById(R.id.txtEmailChoose);
        viewEmailChoose = findViewById(R.id.view_emailchoose);
        siteAc = findViewById(R.id.lnSiteAc);
        ln = findViewById(R.id.ln_settings);
        dragLinearLayout = findViewById(R.id.dragLinearLayout);
        dragMainLinearLayout = findViewById(R.id.dragMainLinearLayout);
        toggleBtnWhatsapp = findViewById(R.id.toggleBtnWhatsapp);
        toggleBtnMessenger = findViewById(R.id.toggleBtnMessenger);
        toggleBtnSkype = findViewById(R.id.toggleBtnSkype);
        toggleBtnViber = findViewById(R.id.toggleBtnViber);
        toggleBtnTelegram = findViewById(R.id.toggleBtnTelegram);
        rlt_missed_notification = findViewById(R.id.rlt_missed_notification);
        rlt_gmail_switch = findViewById(R.id.rlt_gmail_switch);
        view_missed_notification = findViewById(R.id.view_missed_notification);
        layoutMaxResults = findViewById(R.id.layout_maxResults);
        layoutMaxResultsBubble = findViewById(R.id.layout_maxResultsBubble);
        editTextMaxResults = findViewById(R.id.edtTextMaxResults);
        editTextMaxResultsBubble = findViewById(R.id.edtTextMaxResultsBubble);
        txtMaxResults = findViewById(R.id.txtMaxResult);
        txtMaxResultsBubble = findViewById(R.id.txtMaxResultBubble);
        txtMaxResultsUyari = findViewById(R.id.txtMaxResultsUyari);
        txtMaxResultsUyariBubble = findViewById(R.id.txtMaxResultsUyariBubble);
        viewMaxResults = findViewById(R.id.view_maxResults);
        viewMaxResultsBubble = findViewById(R.id.view_maxResultsBubble);
        // Defaults apply when a key was never written: active mode and missed notification on,
        // bubble and Gmail off, no account, limits "10" and "5".
        activePassive = prefs.getBoolean("activePassive", true);
        missedNotification = prefs.getBoolean("missedNotification", true);
        showBubble = prefs.getBoolean("showBubble",false);
        gmail_server_auth = prefs.getBoolean("gmail_server_auth", false);
        gmailEnable = prefs.getBoolean("gmailEnable",false);
        mEmail = prefs.getString("mEmail", "");
        // ilkEmail starts equal to the stored account, so a cancel before any new pick restores
        // the same name.
        ilkEmail = prefs.getString("mEmail", "");
        maxResult = prefs.getString("maxResult", "10");
        maxResultBubble = prefs.getString("maxResultBubble", "5");

        // A null list is treated as no saved order. The seven default keys are then built and
        // committed at once, so later reads find them.
        detailTabsList = WhycaUtils.getDetailTabList(AyarlarActivity.this);

        if (detailTabsList == null) {
            detailTabsList = new ArrayList<>();
            detailTabsList.add("CALL LOG");
            detailTabsList.add("SMS");
            detailTabsList.add("GMAIL");
            detailTabsList.add("FACEBOOK");
            detailTabsList.add("INSTAGRAM");
            detailTabsList.add("TWITTER");
            detailTabsList.add("NOTES");

            json = gson.toJson(detailTabsList);
            editor.putString("detailTabsList", json);
            editor.commit();
        }

        // Inflates one row per key and sets its icon and label from the key. A key that matches no
        // branch keeps the row's layout defaults.
        for (int i = 0; i < detailTabsList.size(); i++) {
            View view = View.inflate(AyarlarActivity.this, R.layout.details_tabs_list, null);
            TextView txtName = view.findViewById(R.id.list_item_name);
            ImageView imgIcon = view.findViewById(R.id.img_icon);
            if (detailTabsList.get(i).equals("CALL LOG")) {
                imgIcon.setImageResource(R.drawable.calls);
                txtName.setText(getString(R.string.call_log));
            } else if (detailTabsList.get(i).equals("SMS")) {
                imgIcon.setImageResource(R.drawable.sms);
                txtName.setText(getString(R.string.sms));
            } else if (detailTabsList.get(i).equals("GMAIL")) {
                txtName.setText(getText(R.string.gmail));
                imgIcon.setImageResource(R.drawable.gmail);
            } else if (detailTabsList.get(i).equals("FACEBOOK")) {
                imgIcon.setImageResource(R.drawable.facebook);
                txtName.setText(getString(R.string.facebook));
            } else if (detailTabsList.get(i).equals("TWITTER")) {
                imgIcon.setImageResource(R.drawable.twitter);
                txtName.setText(getString(R.string.twitter));
            } else if (detailTabsList.get(i).equals("INSTAGRAM")) {
                imgIcon.setImageResource(R.drawable.instagram);
                txtName.setText(getString(R.string.instagram));
            } else if (detailTabsList.get(i).equals("NOTES")) {
                imgIcon.setImageResource(R.drawable.notlar);
                txtName.setText(getString(R.string.notes));
            }
            dragLinearLayout.addDragView(view, view.findViewById(R.id.rlt_contact_item));
        }

        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition,
                               View secondView, int secondPosition) {
                // Moves the dragged key from firstPosition to secondPosition rather than
                // exchanging two entries. For example, [CALL LOG, SMS, GMAIL] with positions 0 and
                // 1 becomes [SMS, GMAIL] after the remove and [SMS, CALL LOG, GMAIL] after the
                // insert, which is a swap for neighbouring rows. The new order is committed
                // immediately.
                String firstTab = detailTabsList.get(firstPosition);
                detailTabsList.remove(firstPosition);
                detailTabsList.add(secondPosition, firstTab);
                json = gson.toJson(detailTabsList);
                editor.putString("detailTabsList", json);
                editor.commit();
            }
        });

        mainTabsList = WhycaUtils.getMainTabList(AyarlarActivity.this);

        // Same null handling as the detail list, with three default main tab keys.
        if (mainTabsList == null) {
            mainTabsList = new ArrayList<>();
            mainTabsList.add("CONTACTS");
            mainTabsList.add("FAVORITES");
            mainTabsList.add("CALLS");

            json = gson.toJson(mainTabsList);
            editor.putString("mainTabsList", json);
            editor.commit();
        }

        for (int i = 0; i < mainTabsList.size(); i++) {
            View view = View.inflate(AyarlarActivity.this, R.layout.details_tabs_list, null);
            TextView txtName = (TextView) view.findViewById(R.id.list_item_name);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            if (mainTabsList.get(i).equals("CONTACTS")) {
                txtName.setText(getText(R.string.contacts));
                imgIcon.setImageResource(R.drawable.contacts);
            } else if (mainTabsList.get(i).equals("CALLS")) {
                txtName.setText(getText(R.string.calls));
                imgIcon.setImageResource(R.drawable.calls);
            } else if (mainTabsList.get(i).equals("FAVORITES")) {
                txtName.setText(getText(R.string.favorites));
                imgIcon.setImageResource(R.drawable.favorite);
            }
            dragMainLinearLayout.addDragView(view, view.findViewById(R.id.rlt_contact_item));
        }

        dragMainLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition,
                               View secondView, int secondPosition) {
                // Same remove-then-insert move as the detail list listener, persisted under
                // "mainTabsList".
                String firstTab = mainTabsList.get(firstPosition);
                mainTabsList.remove(firstPosition);
                mainTabsList.add(secondPosition, firstTab);
                json = gson.toJson(mainTabsList);
                editor.putString("mainTabsList", json);
                editor.commit();
            }
        });

        // The fields are filled before their TextWatchers are attached further down, so loading
        // the stored limits does not run validation or commit.
        editTextMaxResults.setText(maxResult);
        editTextMaxResultsBubble.setText(maxResultBubble);
        // Placeholder only; onPreExecute of the token task replaces this field with the dialog it
        // shows, and onPostExecute dismisses that one.
        progress = new ProgressDialog(this);

        // When the caller passes ilkGiris as true, the Gmail switch row is shown in
        // R.color.kirmizi. After a 3000 ms start delay, ArgbEvaluator blends it channel by channel
        // to R.color.fafa over 300 ms.
        if (getIntent().getExtras() != null) {
            boolean ilkGiris = getIntent().getExtras().getBoolean("ilkGiris", false);
            if (ilkGiris) {
                rlt_gmail_switch.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                int colorFrom = getResources().getColor(R.color.kirmizi);
                int colorTo = getResources().getColor(R.color.fafa);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setStartDelay(3000);
                colorAnimation.setDuration(300); // milliseconds
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        rlt_gmail_switch.setBackgroundColor((int) animator.getAnimatedValue());
                    }
                });
                colorAnimation.start();
            }
        }

        // The account label is only filled when an account is stored; otherwise it keeps the
        // layout's text.
        if (!mEmail.equals("")) {
            txtEmail.setText(mEmail);
        }

        siteAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example-apps.example"));
                startActivity(intent);
            }
        });

        if (missedNotification) {
            swtMissedNotification.setChecked(true);
        } else {
            swtMissedNotification.setChecked(false);
        }

        // Each messenger toggle is changed only when its stored value is false; a stored or
        // default true leaves the toggle as the layout set it.
        boolean whatsappVisible = prefs.getBoolean("visibleWhatsapp", true);
        if (!whatsappVisible) {
            toggleBtnWhatsapp.setChecked(false);
        }

        boolean messengerVisible = prefs.getBoolean("visibleMessenger", true);
        if (!messengerVisible) {
            toggleBtnMessenger.setChecked(false);
        }

        boolean skypeVisible = prefs.getBoolean("visibleSkype", true);
        if (!skypeVisible) {
            toggleBtnSkype.setChecked(false);
        }

        boolean viberVisible = prefs.getBoolean("visibleViber", true);
        if (!viberVisible) {
            toggleBtnViber.setChecked(false);
        }

        boolean telegramVisible = prefs.getBoolean("visibleTelegram", true);
        if (!telegramVisible) {
            toggleBtnTelegram.setChecked(false);
        }

        // Gmail counts as off unless all three hold: server auth flag set, an account stored, and
        // gmailEnable set. The uncheck is posted 100 ms later, so it runs after the Gmail switch
        // listener below is attached.
        if(!gmail_server_auth || mEmail.equals("") || !gmailEnable) {
            // Gmail'i kapat yok email account işlemi yap...
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swtGmail.setChecked(false);
                }
            }, 100);
            txtEmailChoose.setVisibility(View.GONE);
            txtEmail.setVisibility(View.GONE);
            viewEmailChoose.setVisibility(View.GONE);
            layoutMaxResults.setVisibility(View.GONE);
            layoutMaxResultsBubble.setVisibility(View.GONE);
            editTextMaxResults.setVisibility(View.GONE);
            editTextMaxResultsBubble.setVisibility(View.GONE);
            txtMaxResults.setVisibility(View.GONE);
            txtMaxResultsBubble.setVisibility(View.GONE);
            txtMaxResultsUyari.setVisibility(View.GONE);
            txtMaxResultsUyariBubble.setVisibility(View.GONE);
            viewMaxResults.setVisibility(View.GONE);
            viewMaxResultsBubble.setVisibility(View.GONE);
        } else if (gmail_server_auth && !mEmail.equals("") && gmailEnable) {
            // gmail açtan sonra, txtemailchoose, layoutmax..., gibi her şeyi pasife çektik
            // burda tekrar kontrol ediyoruz ve pasifse aktife çekiyoruz..
            if(playServicesStatus==0) {
                // With Play services available, the stored state is re-checked by fetching a token
                // without a progress dialog. When Play services are unavailable, this branch does
                // nothing and the rows keep their layout visibility.
                swtGmail.setChecked(true);
                getUsername(false);
                txtEmailChoose.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                viewEmailChoose.setVisibility(View.VISIBLE);
                layoutMaxResults.setVisibility(View.VISIBLE);
                layoutMaxResultsBubble.setVisibility(View.VISIBLE);
                editTextMaxResults.setVisibility(View.VISIBLE);
                editTextMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResults.setVisibility(View.VISIBLE);
                txtMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResultsUyari.setVisibility(View.VISIBLE);
                txtMaxResultsUyariBubble.setVisibility(View.VISIBLE);
                viewMaxResults.setVisibility(View.VISIBLE);
                viewMaxResultsBubble.setVisibility(View.VISIBLE);
            }
        }


        // Accepts whole numbers from 1 to 100 and commits each valid edit, e.g. typing "25" saves
        // "25". Empty or blank text is ignored and not saved. "0" or "150" brings back the stored
        // value and shows a warning.
        editTextMaxResults.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!editTextMaxResults.getText().toString().trim().equals("")) {
                    if (Integer.parseInt(editTextMaxResults.getText().toString()) > 0 &&
                            Integer.parseInt(editTextMaxResults.getText().toString()) < 101) {
                        editor.putString("maxResult", editTextMaxResults.getText().toString());
                        editor.commit();
                    } else {
                        // Setting the text inside onTextChanged runs this watcher again with the
                        // restored value. That value is either the default or one that passed this
                        // same range check, so the second pass saves it and stops.
                        editTextMaxResults.setText(prefs.getString("maxResult", "10"));

                        Snackbar snack = Snackbar.make(ln, "Please set the value between 1 to 100 (inclusive)", Snackbar.LENGTH_LONG);
                        View view = snack.getView();
                        view.setBackgroundColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_background));
                        TextView tv = view.findViewById(R.id.snackbar_text);
                        tv.setTextColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_text));
                        snack.show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        editTextMaxResultsBubble.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!editTextMaxResultsBubble.getText().toString().trim().equals("")) {
                    // Same 1 to 100 rule as the Gmail limit, stored under "maxResultBubble".
                    if (Integer.parseInt(editTextMaxResultsBubble.getText().toString()) > 0 && Integer.parseInt(editTextMaxResultsBubble.getText().toString()) < 101) {
                        editor.putString("maxResultBubble", editTextMaxResultsBubble.getText().toString());
                        editor.commit();
                    } else {
                        // Restores the last stored bubble limit, which re-enters this watcher the
                        // same way as the Gmail limit field.
                        editTextMaxResultsBubble.setText(prefs.getString("maxResultBubble", "10"));

                        Snackbar snack = Snackbar.make(ln, R.string.gmail_max_res_warning, Snackbar.LENGTH_LONG);
                        View view = snack.getView();
                        view.setBackgroundColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_background));
                        TextView tv = view.findViewById(R.id.snackbar_text);
                        tv.setTextColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_text));
                        snack.show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Turning active mode on needs the overlay permission on Android M and later. Below M, no
        // runtime check is made and the flag is stored as true. Turning it off stores false. In
        // both cases, the missed-notification row and its divider are hidden or shown to match.
        swtActivePassive.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(!Settings.canDrawOverlays(AyarlarActivity.this)) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AyarlarActivity.this);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(R.string.screen_overlay_permission);
                            alertDialogBuilder.setMessage(R.string.screen_overlay_permission_desc);

                            alertDialogBuilder.setPositiveButton(R.string.open_settings,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the system overlay permission page for this
                                            // package; onResume reads the permission again when
                                            // the user comes back.
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    });

                            alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            // The dialog is shown while the switch is put back off 100 ms later.
                            // The return skips this listener's own commit, so the stored false is
                            // written by the next commit on the shared editor, and onResume also
                            // rewrites the flag from the permission.
                            AlertDialog ad = alertDialogBuilder.create();
                            ad.show();
                            editor.putBoolean("activePassive", false);
                            rlt_missed_notification.setVisibility(View.GONE);
                            view_missed_notification.setVisibility(View.GONE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swtActivePassive.setChecked(false);
                                }
                            }, 100);
                            return;
                        } else {
                            editor.putBoolean("activePassive", true);
                            rlt_missed_notification.setVisibility(View.VISIBLE);
                            view_missed_notification.setVisibility(View.VISIBLE);
                        }
                    } else {
                        editor.putBoolean("activePassive", true);
                        rlt_missed_notification.setVisibility(View.VISIBLE);
                        view_missed_notification.setVisibility(View.VISIBLE);
                    }
                } else {
                    editor.putBoolean("activePassive", false);
                    rlt_missed_notification.setVisibility(View.GONE);
                    view_missed_notification.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        swtMissedNotification.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Mirrors the switch into "missedNotification" and commits at once.
                if (isChecked) {
                    editor.putBoolean("missedNotification", true);
                } else {
                    editor.putBoolean("missedNotification", false);
                }
                editor.commit();
            }
        });

        // Turning Gmail on with Play services unavailable shows a message, clears both Gmail flags
        // and unchecks the switch after 100 ms. Otherwise, getUsername(true) starts the account or
        // token flow. Turning it off hides the Gmail rows and clears both flags but keeps the
        // stored account name.
        swtGmail.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if(playServicesStatus!=0) {
                        Snackbar snack = Snackbar.make(ln, R.string.play_service_not_found, Snackbar.LENGTH_SHORT);
                        View snackView = snack.getView();
                        snackView.setBackgroundColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_background));
                        TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_text));
                        snack.show();
                        editor.putBoolean("gmailEnable", false);
                        editor.putBoolean("gmail_server_auth", false);
                        editor.commit();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swtGmail.setChecked(false);
                            }
                        }, 100);
                        return;
                    } else {
                        getUsername(true);
                    }
                } else {
                    txtEmailChoose.setVisibility(View.GONE);
                    txtEmail.setVisibility(View.GONE);
                    viewEmailChoose.setVisibility(View.GONE);
                    layoutMaxResults.setVisibility(View.GONE);
                    layoutMaxResultsBubble.setVisibility(View.GONE);
                    editTextMaxResults.setVisibility(View.GONE);
                    editTextMaxResultsBubble.setVisibility(View.GONE);
                    txtMaxResults.setVisibility(View.GONE);
                    txtMaxResultsBubble.setVisibility(View.GONE);
                    txtMaxResultsUyari.setVisibility(View.GONE);
                    txtMaxResultsUyariBubble.setVisibility(View.GONE);
                    viewMaxResults.setVisibility(View.GONE);
                    viewMaxResultsBubble.setVisibility(View.GONE);
                    editor.putBoolean("gmailEnable",false);
                    editor.putBoolean("gmail_server_auth", false);
                    editor.commit();
                }
            }
        });

        // Each messenger toggle writes its own visible key and commits at once. These keys are
        // read back in onCreate the next time the screen is built.
        toggleBtnWhatsapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("visibleWhatsapp", true);
                } else {
                    editor.putBoolean("visibleWhatsapp", false);
                }
                editor.commit();
            }
        });

        toggleBtnMessenger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("visibleMessenger", true);
                } else {
                    editor.putBoolean("visibleMessenger", false);
                }
                editor.commit();
            }
        });

        toggleBtnSkype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("visibleSkype", true);
                } else {
                    editor.putBoolean("visibleSkype", false);
                }
                editor.commit();
            }
        });

        toggleBtnViber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("visibleViber", true);
                } else {
                    editor.putBoolean("visibleViber", false);
                }
                editor.commit();
            }
        });

        toggleBtnTelegram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("visibleTelegram", true);
                } else {
                    editor.putBoolean("visibleTelegram", false);
                }
                editor.commit();
            }
        });

        // Tapping either the choose link or the account name opens the picker again. Its result
        // goes through onActivityResult and then a new token fetch for the new account.
        txtEmailChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUserAccount();
            }
        });

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUserAccount();
            }
        });
    }

    /**
     * Handles the result of a Play services or auth recovery screen. With null data and no cancel,
     * an error is shown and no state changes.
     */
    private void handleAuthorizeResult(int resultCode, Intent data) {
        // A missing result Intent is accepted only for a cancel; any other result without data
        // stops here.
        if (data == null && resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Success updates the screen only when an account is stored. It shows the Gmail rows, sets
        // both flags, checks the switch and commits.
        if (resultCode == Activity.RESULT_OK) {
            if (!mEmail.equals("")) {
                txtEmail.setText(mEmail);
                txtEmailChoose.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                viewEmailChoose.setVisibility(View.VISIBLE);
                layoutMaxResults.setVisibility(View.VISIBLE);
                layoutMaxResultsBubble.setVisibility(View.VISIBLE);
                editTextMaxResults.setVisibility(View.VISIBLE);
                editTextMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResults.setVisibility(View.VISIBLE);
                txtMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResultsUyari.setVisibility(View.VISIBLE);
                txtMaxResultsUyariBubble.setVisibility(View.VISIBLE);
                viewMaxResults.setVisibility(View.VISIBLE);
                viewMaxResultsBubble.setVisibility(View.VISIBLE);
                editor.putBoolean("gmail_server_auth", true);
                editor.putBoolean("gmailEnable",true);
                swtGmail.setChecked(true);
                editor.commit();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, the account stored before the last pick is written back and mEmail is
            // re-read from prefs after the commit, so both hold the same value. The Gmail rows are
            // hidden, both flags are cleared, and the switch is unchecked 100 ms later.
            editor.putString("mEmail",ilkEmail);
            editor.commit();
            mEmail = prefs.getString("mEmail","");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swtGmail.setChecked(false);
                }
            }, 100);
            txtEmailChoose.setVisibility(View.GONE);
            txtEmail.setVisibility(View.GONE);
            viewEmailChoose.setVisibility(View.GONE);
            layoutMaxResults.setVisibility(View.GONE);
            layoutMaxResultsBubble.setVisibility(View.GONE);
            editTextMaxResults.setVisibility(View.GONE);
            editTextMaxResultsBubble.setVisibility(View.GONE);
            txtMaxResults.setVisibility(View.GONE);
            txtMaxResultsBubble.setVisibility(View.GONE);
            txtMaxResultsUyari.setVisibility(View.GONE);
            txtMaxResultsUyariBubble.setVisibility(View.GONE);
            viewMaxResults.setVisibility(View.GONE);
            viewMaxResultsBubble.setVisibility(View.GONE);
            editor.putBoolean("gmail_server_auth",false);
            editor.putBoolean("gmailEnable",false);
            editor.commit();
        }
    }

    /**
     * With no account, this opens the picker, and the picker result calls this method again with
     * the new name. With an account and an active network, a token fetch starts. Offline, Gmail is
     * turned off here without contacting the server.
     */
    private void getUsername(boolean showLoading) {
        if (mEmail.equals("")) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                new fetchTokenASYNC(showLoading).execute();
            } else {
                txtEmailChoose.setVisibility(View.GONE);
                txtEmail.setVisibility(View.GONE);
                viewEmailChoose.setVisibility(View.GONE);
                layoutMaxResults.setVisibility(View.GONE);
                layoutMaxResultsBubble.setVisibility(View.GONE);
                editTextMaxResults.setVisibility(View.GONE);
                editTextMaxResultsBubble.setVisibility(View.GONE);
                txtMaxResults.setVisibility(View.GONE);
                txtMaxResultsBubble.setVisibility(View.GONE);
                txtMaxResultsUyari.setVisibility(View.GONE);
                txtMaxResultsUyariBubble.setVisibility(View.GONE);
                viewMaxResults.setVisibility(View.GONE);
                viewMaxResultsBubble.setVisibility(View.GONE);
                editor.putBoolean("gmail_server_auth", false);
                editor.putBoolean("gmailEnable",false);

                // The switch is reset after the flags are put, and the commit follows right away.
                // The runnable only touches the widget, 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swtGmail.setChecked(false);
                    }
                }, 100);
                editor.commit();
                Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickUserAccount() {
        // Only Google accounts are offered. The chosen name comes back in onActivityResult under
        // REQUEST_CODE_PICK_ACCOUNT.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as offline
        // here.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result comes from the committed gmailEnable value rather than a field, so it
                // reflects the last flow that finished.
                if(prefs.getBoolean("gmailEnable",false)) {
                    setResult(RESULT_OK, new Intent() );
                    finish();
                } else {
                    setResult(RESULT_CANCELED, new Intent() );
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. finish ends the screen, and the counter makes any
        // further presses before it closes do nothing.
        if (cikisYap == 0) {
            if(prefs.getBoolean("gmailEnable",false)) {
                setResult(RESULT_OK, new Intent() );
                finish();
            } else {
                setResult(RESULT_CANCELED, new Intent() );
                finish();
            }
            cikisYap++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                // The server auth flag is cleared until the new account gets a token. Both reads
                // of ilkEmail happen before the commit, so they see the previously stored account,
                // not the new one.
                editor.putBoolean("gmail_server_auth", false);
                ilkEmail = prefs.getString("mEmail","");
                // The chosen account name comes from the AccountManager.KEY_ACCOUNT_NAME extra of
                // the picker result.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                editor.putString("mEmail", mEmail);
                ilkEmail = prefs.getString("mEmail","");
                editor.commit();

                // Now that mEmail is not empty, getUsername skips the picker and fetches a token
                // with a progress dialog.
                getUsername(true);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled pick turns Gmail off only while the Gmail rows are hidden, meaning
                // Gmail was not yet set up. When the user was switching accounts with Gmail
                // already shown, the current state is kept.
                if(txtEmailChoose.getVisibility()==View.GONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swtGmail.setChecked(false);
                        }
                    }, 100);
                    editor.putBoolean("gmailEnable",false);
                    editor.putBoolean("gmail_server_auth", false);
                    editor.commit();
                }
            }
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)) {
            // Both recovery request codes share one handler, and the return skips the super call
            // for them.
            handleAuthorizeResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from the token task's background thread, so the dialog or recovery screen is started
     * from a runnable posted to the UI thread. Both branches use the Play services recovery
     * request code, so either result reaches handleAuthorizeResult.
     */
    public void handleException(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            AyarlarActivity.this,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * Fetches an OAuth token for mEmail off the main thread. onPreExecute and onPostExecute run on
     * the UI thread around doInBackground. The outcome is read from the returned token and the
     * hataMesaji field.
     */
    private class fetchTokenASYNC extends AsyncTask<String, Void, String> {

        /**
         * False when onCreate re-checks stored Gmail state, so no blocking dialog appears while
         * the screen opens.
         */
        boolean showLoading = true;
        /**
         * The text shown when the token request fails; null while no failure has occurred.
         */
        String hataMesaji = null;
        public fetchTokenASYNC(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            if(showLoading) {
                // Stored in the activity's progress field so onPostExecute can dismiss this
                // dialog. The dialog is not cancelable, so it stays until the task finishes.
                progress = ProgressDialog.show(AyarlarActivity.this, "", getString(R.string.please_wait), true);
                progress.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // This stays "" when a recoverable auth error or an IOException occurs, which keeps
            // the success branch in onPostExecute from running. Other auth errors and IOException
            // also set hataMesaji.
            String token = "";
            try {
                // getToken blocks on the network, which is why it runs in doInBackground.
                token = GoogleAuthUtil.getToken(AyarlarActivity.this, mEmail, SCOPE);
            } catch (UserRecoverableAuthException e) {
                handleException(e);
            } catch (GoogleAuthException e) {
                // The exception text becomes the return value, but hataMesaji is also set, so
                // onPostExecute returns before that text is used as a token. For example, a
                // message containing UNREGISTERED_ON_API_CONSOLE shows the unregistered-API string
                // followed by ": " and the message.
                String message = e.getMessage().toString();
                token = message;
                hataMesaji = getString(message.contains("UNREGISTERED_ON_API_CONSOLE") ? R.string.unregistered_api_error : R.string.unknown_error) + ": " + message;
            } catch (IOException e) {
                hataMesaji = getString(R.string.no_internet_connection);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            if(showLoading) {
                // The dismiss call is guarded so an IllegalArgumentException from it is printed
                // instead of thrown out of onPostExecute.
                if (progress != null) {
                    try {
                        progress.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request shows its message, and only the switch is reset after a delay; no
            // flags are written here.
            if(hataMesaji != null){
                Snackbar snack = Snackbar.make(ln, hataMesaji, Snackbar.LENGTH_SHORT);
                View view = snack.getView();
                view.setBackgroundColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_background));
                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(ContextCompat.getColor(AyarlarActivity.this, R.color.snackbar_text));
                snack.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swtGmail.setChecked(false);
                    }
                }, 100);

                return;
            }

            // A token from doInBackground reaches this branch and marks Gmail as authorized and
            // enabled.
            if (!mEmail.equals("") && !token.equals("")) {
                // The account label is refreshed before the Gmail rows are made visible, so the
                // confirmed account is shown.
                txtEmail.setText(mEmail);
                txtEmailChoose.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                viewEmailChoose.setVisibility(View.VISIBLE);
                layoutMaxResults.setVisibility(View.VISIBLE);
                layoutMaxResultsBubble.setVisibility(View.VISIBLE);
                editTextMaxResults.setVisibility(View.VISIBLE);
                editTextMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResults.setVisibility(View.VISIBLE);
                txtMaxResultsBubble.setVisibility(View.VISIBLE);
                txtMaxResultsUyari.setVisibility(View.VISIBLE);
                txtMaxResultsUyariBubble.setVisibility(View.VISIBLE);
                viewMaxResults.setVisibility(View.VISIBLE);
                viewMaxResultsBubble.setVisibility(View.VISIBLE);
                editor.putBoolean("gmail_server_auth", true);
                editor.putBoolean("gmailEnable", true);
                swtGmail.setChecked(true);

                editor.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The uygulamaAktif flag is committed false on pause and true on resume, so it is true
        // only while this screen is in the foreground.
        editor.putBoolean("uygulamaAktif", false);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        editor.putBoolean("uygulamaAktif", true);
        editor.commit();
        // On Android M and later, each resume rewrites activePassive from the current overlay
        // permission, so a grant or revoke made in system settings shows up on return. Below M,
        // the value loaded in onCreate is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = Settings.canDrawOverlays(AyarlarActivity.this);
            if(!canDraw) {
                editor.putBoolean("activePassive", false);
                editor.commit();
                activePassive = false;
            } else {
                editor.putBoolean("activePassive", true);
                editor.commit();
                activePassive = true;
            }
        }

        // The active switch and the missed-notification row are brought in line with activePassive
        // on every resume, including the first one after onCreate.
        if (activePassive) {
            swtActivePassive.setChecked(true);
            rlt_missed_notification.setVisibility(View.VISIBLE);
            view_missed_notification.setVisibility(View.VISIBLE);
        } else {
            swtActivePassive.setChecked(false);
            rlt_missed_notification.setVisibility(View.GONE);
            view_missed_notification.setVisibility(View.GONE);
        }
    }

}
