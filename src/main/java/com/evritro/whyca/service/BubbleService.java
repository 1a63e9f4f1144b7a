/*
 * Runs a floating chat-head overlay for one phone contact. onStartCommand reads the contact's
 * name, number and preloaded SMS and call lists from the intent extras, creates the bubble through
 * BubblesManager, and 200 ms later addBubble builds the full-screen panel that a tap on the bubble
 * shows. The panel holds a four-page ViewPager (call log, SMS, Gmail, notes) whose pages
 * ViewPagerAdapter builds, a row of buttons that hand the contact to messaging apps, and a banner
 * ad with a second ad network as fallback. The Gmail page loads threads exchanged with the
 * contact's address on a background AsyncTask while a Handler runnable on the main thread
 * re-renders the list as items arrive. The SharedPreferences file "bilgi" carries settings in and
 * visibility flags such as "viewGorunuyor" and "bildirimOlusturma" between these steps.
 */
package com.evritro.whyca.service;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListThreadsResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.evritro.whyca.R;
import com.evritro.whyca.adapter.GmailAdapter;
import com.evritro.whyca.adapter.GmailIcerikAdapter;
import com.evritro.whyca.adapter.PersonalCallHistoryAdapter;
import com.evritro.whyca.adapter.SmsListAdapter;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.EmailMessageItem;
import com.evritro.whyca.modal.GmailItem;
import com.evritro.whyca.modal.NoteItem;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.utils.CustomCompare;
import com.evritro.whyca.utils.RecyclerItemClickListener;
import com.evritro.whyca.utils.SQLiteNote;
import com.evritro.whyca.utils.WhycaUtils;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A started service: onStartCommand is the entry point and onBind returns null. Most view fields
 * are assigned only in addBubble or in ViewPagerAdapter.instantiateItem, so any listener or
 * runnable that reads them depends on those having run first.
 */
public class BubbleService extends Service {


        /**
         * Built by initializeBubbleManager before addBubble is posted. onDestroy recycles it
         * unless the user already dropped the bubble on the trash area.
         */
        private BubblesManager bubblesManager;


    LinearLayout btnWhatsapp,btnViber,btnTelegram,btnSkype,btnMessenger;
    View cizgi_skype,cizgi_messenger,cizgi_whatsapp,cizgi_viber;
    LinearLayout call_history_layout,sms_layout,gmail_layout,notes_layout;
    TextView txtCallHistory,txtSMS,txtGmail,txtNotes;
    View viewCizgiSms,viewCizgiCallHistory,viewCizgiGmail,viewCizgiNotes;
    RelativeLayout rlt_notes_content;
    TextView txtDate,txtContent;
    TextView txtKisi;
    ImageView imgKisiPhoto;
    ImageView geriBtn;
    Animation animShow,animHide;
    /**
     * The expanded panel inflated in addBubble. The bubble click, the close button and every
     * messaging button add it to or remove it from the WindowManager. Its getWindowToken and
     * getParent are the checks used to tell whether it is attached at the moment.
     */
    public static View view;
    ImageView kapatBtn;
    /**
     * Set in the bubble-remove listener when the user drags the bubble onto the trash layout.
     * onDestroy reads it to skip recycle(). onStartCommand resets it to false on every start.
     */
    boolean balonKaldirildi;
    TextView txtSmsBosUyari,txtMesajSayi;
    private ViewPager viewPager;
    Uri photoUri;
    ImageView imgNotFoundSms;
    ProgressBar bar;
    WindowManager wm;
    private List<SmsItem> smsListe;
    private List<CallHistoryItem> callHistoryListe;
    SmsListAdapter smsAdapter;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    com.google.android.gms.ads.AdView mAdView;
    BubbleLayout bubbleView;
    private com.facebook.ads.AdView facebookAdView;
    KeyguardManager km;
    /**
     * Keyguard state. addBubble samples it to place the bubble, and most messaging buttons sample
     * it again just before launching an app so they can show the unlock warning.
     */
    boolean locked;
    LinearLayout detayLinear;
    TextView txtKilitAcUyari,txtKilitUyariBubble;
    /**
     * Shared timer for the two warning texts. Each warning sets its text, cancels any pending hide
     * and posts runKilitUyari again for 4000 ms, so a second warning within four seconds restarts
     * the countdown instead of being hidden early.
     */
    Handler handlerKilitUyari;
    Runnable runKilitUyari;



    ListView smsListView;
    TextView txtUyari;
    RecyclerView recyclerView;
    /**
     * Contact name and phone number taken from the intent extras. telNo is forced to "" when null
     * so the later length checks, string concatenations and contact lookups keep working.
     */
    String kisi = "",telNo = "";
    /**
     * Page titles in page order. ViewPagerAdapter picks a layout by comparing each title with the
     * string resources, so this order fixes which page shows what: index 0 call log, 1 SMS, 2
     * Gmail, 3 notes.
     */
    String[] pagerListe;
    RelativeLayout rlt_gmail_main;
    ExpandableListView listViewIcerik;
    ExpandableListAdapter listIcerikAdapter;
    List<EmailMessageItem> messageList;
    List<GmailItem> emailList;
    ProgressBar loadingBar;
    ProgressBar progressBarAlt;
    GmailAdapter listAdapter;
    Handler handler;
    Runnable run;
    LinearLayout ln_gmail_icerik,ln_gmail_konu;
    /**
     * Per-app button visibility read from preferences in onStartCommand. Each defaults to true, so
     * a missing key keeps its button shown.
     */
    boolean whatsappVisible = true,messengerVisible = true,skypeVisible = true,viberVisible = true,telegramVisible = true;
    String email = "";
    /**
     * Address of the contact found in the contacts provider. It is used in the Gmail search query
     * and to strip the "<address>" part from sender headers and quoted reply lines.
     */
    String karsiEmail = "";
    ImageView imgNotFound, imgGmailUyari;
    /**
     * Filled only on the Gmail page path. onStartCommand, loadNotesData and the button handlers
     * declare their own local contactId, which hides this field inside those methods.
     */
    String contactId = "";
    /**
     * Size of emailList at the last render. The polling runnable compares it with the current size
     * so it only rebuilds the adapter when threads have been added.
     */
    int sonSize = 0;
    ListAdapter callHistoryAdapterBubble;
    SQLiteNote db_note;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView listviewNote;
    /**
     * Notes of the current contact, loaded by loadNotesData. closeContent uses its size to choose
     * between the list and the empty view.
     */
    List<NoteItem> data;
    LinearLayout ln_empty,ln_no_contact;
    RelativeLayout rlt_notes;
    NotesAdapter notesAdapter;
    ListView callListView;
    private static final String GMAIL_SCOPE = "https://www.googleapis.com/auth/gmail.readonly";
    /**
     * The "oauth2:" prefix is the scope form that GoogleAuthUtil.getToken takes when an OAuth2
     * access token is wanted. Only read-only Gmail access is requested.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.readonly";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        // Same preferences file that the Gmail page and the listeners read, so flags written here
        // are visible to them.
        prefs = getSharedPreferences("bilgi",Context.MODE_PRIVATE);
        editor = prefs.edit();
        balonKaldirildi = false;
        // Resource strings in page order. instantiateItem compares against these same resources,
        // so if two of them had equal text the first matching branch would build both pages.
        pagerListe = new String[] { getApplicationContext().getString(R.string.call_log),getApplicationContext().getString(R.string.sms),getApplicationContext().getString(R.string.gmail),getApplicationContext().getString(R.string.notes)};
        wm = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);
        smsListe = new ArrayList<>();
        callHistoryListe = new ArrayList<>();




        // The extras bundle must contain both serialized lists under these keys. getSerializable
        // with an unchecked cast means a sender that puts any other type there only fails when the
        // list is used.
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            smsListe = (List<SmsItem>) bundle.getSerializable("gelenSmsList");
            callHistoryListe = (List<CallHistoryItem>) bundle.getSerializable("gelenCallList");
            kisi = intent.getStringExtra("kisi");
            telNo = intent.getStringExtra("telNo");
        }

        // Defaults of true keep a button visible when the setting has never been saved.
        whatsappVisible = prefs.getBoolean("visibleWhatsapp",true);
        messengerVisible = prefs.getBoolean("visibleMessenger",true);
        skypeVisible = prefs.getBoolean("visibleSkype",true);
        viberVisible = prefs.getBoolean("visibleViber",true);
        telegramVisible = prefs.getBoolean("visibleTelegram",true);

        if(telNo == null){
            telNo = "";
        }
        // A null or empty result means the number is not a saved contact. photoUri then stays
        // unset and the header photo is hidden in addBubble.
        String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(), telNo);
        if(contactId!=null && !contactId.equals("")){
            photoUri = WhycaUtils.getPhotoUri(getApplicationContext(), contactId);
        }

        // Inflated here, before the delayed addBubble, so the badge lookups further down in this
        // method can already find their views.
        bubbleView = (BubbleLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.notification_layout,null);
        initializeBubbleManager();
        handlerKilitUyari = new Handler();
        // Hides whichever warning text is showing. txtKilitAcUyari is assigned only in addBubble,
        // but this runnable is posted only from listeners that addBubble creates, so it always
        // runs after that assignment.
        runKilitUyari = new Runnable() {
            @Override
            public void run() {
                if(txtKilitAcUyari.getVisibility() == View.VISIBLE){
                    txtKilitAcUyari.setVisibility(View.GONE);
                }
                if(txtKilitUyariBubble.getVisibility() == View.VISIBLE){
                    txtKilitUyariBubble.setVisibility(View.GONE);
                }
            }
        };
        // addBubble runs 200 ms later on the main thread. The badge is set before that, because
        // these lines below run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addBubble();
            }
        },200);

        txtMesajSayi = (TextView) bubbleView.findViewById(R.id.txtMesajSayi);
        txtKilitUyariBubble = (TextView) bubbleView.findViewById(R.id.txtKilitUyariBubble);
        // The badge shows calls plus SMS, for example 3 call entries and 2 SMS give "5". The "" +
        // turns the sum into text; passing a bare int to setText would be read as a string
        // resource id.
        txtMesajSayi.setText("" + (callHistoryListe.size() + smsListe.size()));
        return START_STICKY;
    }

    /**
     * Measures the screen, prepares the overlay window parameters, inflates the panel, puts the
     * bubble on screen and wires every panel listener. The panel itself is attached only later,
     * when the bubble is tapped.
     */
    private void addBubble(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        final int w = displaymetrics.widthPixels;
        final int h = displaymetrics.heightPixels;
        // The panel window is screen width minus 40 by height minus 100 pixels, so a 1080x1920
        // screen gives 1040x1820, centred. TYPE_SYSTEM_ERROR with FLAG_SHOW_WHEN_LOCKED draws it
        // above other apps and over the lock screen. NOT_FOCUSABLE leaves keys with the app
        // underneath, and NOT_TOUCH_MODAL lets touches outside the panel go to the windows behind
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w-40 , h-100 , 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        view = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.window_layout, null);
        // The WindowManager sizes the window from the params passed to addView, not from these
        // view-level params.
        view.setLayoutParams(new WindowManager.LayoutParams(w-40,h-80));
        params.windowAnimations = android.R.style.Animation_Translucent;
        bubbleView.setShouldStickToWall(true);

        km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        locked = km.inKeyguardRestrictedInputMode();

        // The bubble starts at x 10 and y 230 when the phone is unlocked, and at the top edge (y
        // 10) when the lock screen is up.
        if(!locked){
            bubblesManager.addBubble(bubbleView, 10, 230);
        }
        else{
            bubblesManager.addBubble(bubbleView, 10, 10);
        }

        kapatBtn = (ImageView) view.findViewById(R.id.kapatBtn);
        geriBtn = (ImageView) view.findViewById(R.id.geriBtn);

        btnWhatsapp = (LinearLayout) view.findViewById(R.id.linear_whatsapp_button);
        btnViber =  (LinearLayout) view.findViewById(R.id.linear_viber_button);
        btnTelegram = (LinearLayout) view.findViewById(R.id.linear_telegram_button);
        btnSkype = (LinearLayout) view.findViewById(R.id.linear_skype_button);
        btnMessenger =  (LinearLayout) view.findViewById(R.id.linear_messenger_button);
        detayLinear = (LinearLayout) view.findViewById(R.id.detay_linear);
        txtKilitAcUyari = (TextView) view.findViewById(R.id.txtKilitAcUyari);

        cizgi_whatsapp = (View) view.findViewById(R.id.view_cizgi_whatsapp);
        cizgi_messenger = (View) view.findViewById(R.id.view_cizgi_messenger);
        cizgi_skype= (View) view.findViewById(R.id.view_cizgi_skype);
        cizgi_viber = (View) view.findViewById(R.id.view_cizgi_viber);

        // Read again here because the button listeners below call inKeyguardRestrictedInputMode on
        // km.
        km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

        // When all five buttons are disabled the whole row is hidden, not just the individual
        // buttons.
        if(!whatsappVisible && !messengerVisible && !skypeVisible && !viberVisible && !telegramVisible){
            detayLinear.setVisibility(View.GONE);
        }
        if(!whatsappVisible){
            btnWhatsapp.setVisibility(View.GONE);
            cizgi_whatsapp.setVisibility(View.GONE);
        }
        if(!messengerVisible){
            btnMessenger.setVisibility(View.GONE);
            cizgi_messenger.setVisibility(View.GONE);
        }
        if(!skypeVisible){
            btnSkype.setVisibility(View.GONE);
            cizgi_skype.setVisibility(View.GONE);
        }
        if(!viberVisible){
            btnViber.setVisibility(View.GONE);
            cizgi_viber.setVisibility(View.GONE);
        }
        if(!telegramVisible){
            btnTelegram.setVisibility(View.GONE);
            cizgi_viber.setVisibility(View.GONE);
        }

        // Tap sequence: mark the panel hidden in preferences, detach the panel, show the bubble,
        // warn if the phone is locked, and only after 500 ms launch the app. If the app's package
        // is not installed, the panel stays open and shows the 4 s warning instead.
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WhycaUtils.InstalledOrNot(getApplicationContext(),"com.whatsapp")){
                    editor.putBoolean("viewGorunuyor", false);
                    editor.commit();
                    // removeView needs the panel attached. That holds here because the button can
                    // only be tapped while the panel is on screen.
                    wm.removeView(view);
                    bubbleView.setVisibility(View.VISIBLE);

                    locked = km.inKeyguardRestrictedInputMode();
                    if(locked){
                        txtKilitUyariBubble.setText(getText(R.string.please_unlock_phone));
                        txtKilitUyariBubble.setVisibility(View.VISIBLE);
                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                        handlerKilitUyari.postDelayed(runKilitUyari,4000);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a SENDTO intent like "smsto:5551234" restricted to one
                            // package. FLAG_ACTIVITY_NEW_TASK is needed because a Service context
                            // has no task of its own to start an activity into.
                            Uri sms_uri = Uri.parse("smsto:"+telNo);
                            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                            sms_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            sms_intent.setPackage("com.whatsapp");
                            sms_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(sms_intent);
                        }
                    },500);
                }
                else{

                    txtKilitAcUyari.setText(getString(R.string.whatsapp_not_installed));
                    txtKilitAcUyari.setVisibility(View.VISIBLE);
                    handlerKilitUyari.removeCallbacks(runKilitUyari);
                    handlerKilitUyari.postDelayed(runKilitUyari,4000);
                }

            }
        });
        // The remaining four buttons read contact data rows, so they are given click listeners
        // only when READ_CONTACTS is granted. Without the permission, tapping them does nothing.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED){
            btnViber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like btnWhatsapp, the panel is closed at once, before the delayed contact
                    // lookup runs.
                    if(WhycaUtils.InstalledOrNot(getApplicationContext(),"com.viber.voip")){
                        editor.putBoolean("viewGorunuyor", false);
                        editor.commit();
                        wm.removeView(view);
                        bubbleView.setVisibility(View.VISIBLE);

                        locked = km.inKeyguardRestrictedInputMode();
                        if(locked){
                            txtKilitUyariBubble.setText(getText(R.string.please_unlock_phone));
                            txtKilitUyariBubble.setVisibility(View.VISIBLE);
                            handlerKilitUyari.removeCallbacks(runKilitUyari);
                            handlerKilitUyari.postDelayed(runKilitUyari,4000);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent smsIntent;
                                String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(), telNo);
                                // Finds the data row id of this app's own MIME type for the
                                // contact. If the row exists, the app is opened on that row
                                // through its content URI. Otherwise the number is handed to the
                                // app's activity as a tel: URI.
                                String dataID = WhycaUtils.getContactMimeTypeDataId(getApplicationContext(), contactId ,
                                        "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message");
                                if(dataID != null){
                                    smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + dataID));
                                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    smsIntent.setPackage("com.viber.voip");

                                }
                                else{
                                    // Uri.encode escapes characters such as '+' and spaces in the
                                    // number so they survive inside the tel: URI.
                                    smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + Uri.encode(telNo)));
                                    String packageName = "com.viber.voip";
                                    String className = "com.viber.voip.WelcomeActivity";
                                    smsIntent.setClassName(packageName, className);
                                }
                                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(smsIntent);
                            }
                        },500);
                    }
                    else{

                        txtKilitAcUyari.setText(getString(R.string.viber_not_installed));
                        txtKilitAcUyari.setVisibility(View.VISIBLE);
                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                        handlerKilitUyari.postDelayed(runKilitUyari,4000);
                    }

                }
            });
            btnTelegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the first two buttons, this one closes the panel only inside the
                    // delayed runnable and only when the contact has a matching data row. When no
                    // row is found the panel stays open and shows the account-not-found warning.
                    if(WhycaUtils.InstalledOrNot(getApplicationContext(),"org.telegram.messenger")){

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(), telNo);
                                String dataID = WhycaUtils.getContactMimeTypeDataId(getApplicationContext(), contactId ,
                                        "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile");
                                if(dataID!=null){
                                    editor.putBoolean("viewGorunuyor", false);
                                    editor.commit();
                                    wm.removeView(view);
                                    bubbleView.setVisibility(View.VISIBLE);

                                    locked = km.inKeyguardRestrictedInputMode();
                                    if(locked){
                                        txtKilitUyariBubble.setText(getText(R.string.please_unlock_phone));
                                        txtKilitUyariBubble.setVisibility(View.VISIBLE);
                                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                                        handlerKilitUyari.postDelayed(runKilitUyari,4000);
                                    }

                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + dataID));
                                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    smsIntent.setPackage("org.telegram.messenger");
                                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(smsIntent);

                                }
                                else{

                                    txtKilitAcUyari.setText(getString(R.string.telegram_account_not_found));
                                    txtKilitAcUyari.setVisibility(View.VISIBLE);
                                    handlerKilitUyari.removeCallbacks(runKilitUyari);
                                    handlerKilitUyari.postDelayed(runKilitUyari, 4000);
                                }


                            }
                        },500);
                    }
                    else{

                        txtKilitAcUyari.setText(getString(R.string.telegram_not_installed));
                        txtKilitAcUyari.setVisibility(View.VISIBLE);
                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                        handlerKilitUyari.postDelayed(runKilitUyari,4000);
                    }
                }
            });
            btnSkype.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same flow as btnTelegram: the panel closes only when getSkypeID finds an
                    // account for the contact.
                    if(WhycaUtils.InstalledOrNot(getApplicationContext(),"com.skype.raider")){

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(), telNo);
                                // getSkypeID returns the text "null" rather than a null reference
                                // when nothing matches, which is why the check below uses
                                // equals("null").
                                String skypeId =  getSkypeID(getApplicationContext(),contactId);

                                if(!skypeId.equals("null")){
                                    editor.putBoolean("viewGorunuyor", false);
                                    editor.commit();
                                    wm.removeView(view);
                                    bubbleView.setVisibility(View.VISIBLE);

                                    locked = km.inKeyguardRestrictedInputMode();
                                    if(locked){
                                        txtKilitUyariBubble.setText(getText(R.string.please_unlock_phone));
                                        txtKilitUyariBubble.setVisibility(View.VISIBLE);
                                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                                        handlerKilitUyari.postDelayed(runKilitUyari,4000);
                                    }
                                    // Builds a URI of the form skype:<id>?chat from the IM handle
                                    // stored on the contact.
                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + skypeId + "?chat"));
                                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(smsIntent);
                                }
                                else{

                                    txtKilitAcUyari.setText(getString(R.string.skype_account_not_found));
                                    txtKilitAcUyari.setVisibility(View.VISIBLE);
                                    handlerKilitUyari.removeCallbacks(runKilitUyari);
                                    handlerKilitUyari.postDelayed(runKilitUyari,4000);
                                }

                            }
                        },500);

                    }
                    else{

                        txtKilitAcUyari.setText(getString(R.string.skype_not_installed));
                        txtKilitAcUyari.setVisibility(View.VISIBLE);
                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                        handlerKilitUyari.postDelayed(runKilitUyari, 4000);

                    }

                }
            });
            btnMessenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Runs synchronously, with no 500 ms delay. If the number is not a saved
                    // contact the tap silently returns and the panel stays open.
                    if(WhycaUtils.InstalledOrNot(getApplicationContext(),"com.facebook.orca")){


                        String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(), telNo);
                        if(contactId==null || contactId.equals("")){
                            return;
                        }

                        // A null or empty username both lead to the same account-not-found
                        // warning. Each case shows it and returns before the panel is touched.
                        String facebookID = WhycaUtils.getUsername(getApplicationContext(), contactId, "Facebook");
                        if(facebookID == null){

                            txtKilitAcUyari.setText(getString(R.string.messenger_account_not_found));
                            txtKilitAcUyari.setVisibility(View.VISIBLE);
                            handlerKilitUyari.removeCallbacks(runKilitUyari);
                            handlerKilitUyari.postDelayed(runKilitUyari,4000);
                            return;
                        }
                        if(facebookID.equals("")){

                            txtKilitAcUyari.setText(getString(R.string.messenger_account_not_found));
                            txtKilitAcUyari.setVisibility(View.VISIBLE);
                            handlerKilitUyari.removeCallbacks(runKilitUyari);
                            handlerKilitUyari.postDelayed(runKilitUyari, 4000);
                            return;
                        }

                        if (locked) {
                            txtKilitUyariBubble.setText(getText(R.string.please_unlock_phone));
                            txtKilitUyariBubble.setVisibility(View.VISIBLE);
                            handlerKilitUyari.removeCallbacks(runKilitUyari);
                            handlerKilitUyari.postDelayed(runKilitUyari, 4000);
                        }
                        editor.putBoolean("viewGorunuyor", false);
                        editor.commit();
                        wm.removeView(view);
                        bubbleView.setVisibility(View.VISIBLE);

                        locked = km.inKeyguardRestrictedInputMode();
                        // The username is appended to an m.me link, which is opened with the
                        // intent limited to the app's package.
                        Uri uri = Uri.parse("http://m.me/" + facebookID);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.facebook.orca");
                        startActivity(intent);
                    }
                    else{

                        txtKilitAcUyari.setText(getString(R.string.messenger_not_installed));
                        txtKilitAcUyari.setVisibility(View.VISIBLE);
                        handlerKilitUyari.removeCallbacks(runKilitUyari);
                        handlerKilitUyari.postDelayed(runKilitUyari,4000);


                    }

                }
            });
        }

        // Must run after view is inflated, because it looks up the banner container inside the
        // panel. If that ad fails, its error callback falls back to showAdmobBanner.
        showFacebookBanner();


        // Closes the panel. The bubble comes back unless the "kapatBtnBalonKaldir" setting is on;
        // in that case both are hidden, and only the service's state remains.
        kapatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("viewGorunuyor", false);
                editor.commit();
                wm.removeView(view);
                boolean balonKaldir = prefs.getBoolean("kapatBtnBalonKaldir",false);
                if(!balonKaldir){
                    bubbleView.setVisibility(View.VISIBLE);
                }
            }
        });

        txtKisi = (TextView) view.findViewById(R.id.txtWindowLayoutKisi);
        imgKisiPhoto = (ImageView) view.findViewById(R.id.circularimageView1);
        // setImageURI can leave no drawable when the URI cannot be read. Checking getDrawable
        // right after hides the empty image instead of leaving a blank circle. The same block is
        // repeated wherever the header returns to the contact.
        if(photoUri !=null){
            imgKisiPhoto.setImageURI(photoUri);
            imgKisiPhoto.setVisibility(View.VISIBLE);
            if(imgKisiPhoto.getDrawable() == null){
                imgKisiPhoto.setVisibility(View.GONE);
            }
        }
        else{
            imgKisiPhoto.setVisibility(View.GONE);
        }
        txtKisi.setText(kisi);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page instantiated at once. That keeps the page
        // fields assigned in instantiateItem, such as ln_gmail_konu, valid whichever page is
        // current, and starts the Gmail load as soon as the pager lays out.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        call_history_layout = (LinearLayout) view.findViewById(R.id.call_history_layout);
        sms_layout = (LinearLayout) view.findViewById(R.id.sms_layout);
        gmail_layout = (LinearLayout) view.findViewById(R.id.gmail_layout);
        notes_layout = (LinearLayout) view.findViewById(R.id.notes_layout);

        viewCizgiCallHistory = view.findViewById(R.id.viewCizgiCallHistory);
        viewCizgiSms = view.findViewById(R.id.viewCizgiSms);
        viewCizgiGmail = view.findViewById(R.id.viewCizgiGmail);
        viewCizgiNotes = view.findViewById(R.id.viewCizgiNotes);

        txtCallHistory = (TextView) view.findViewById(R.id.txtCalLog);
        txtSMS = (TextView) view.findViewById(R.id.txtSMS);
        txtGmail = (TextView) view.findViewById(R.id.txtGmail);
        txtNotes = (TextView) view.findViewById(R.id.txtNotes);




        // Each tab header moves the pager only if it is not already on that page, then highlights
        // its own title and underline. onPageSelected applies the same styling, so a tap and a
        // swipe end in the same look.
        call_history_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=0){
                    viewPager.setCurrentItem(0);
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiCallHistory.startAnimation(yaziAnimation);
                }

            }
        });
        sms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=1){
                    viewPager.setCurrentItem(1);
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiSms.startAnimation(yaziAnimation);


                }

            }
        });
        gmail_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=2){
                    viewPager.setCurrentItem(2);
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiGmail.startAnimation(yaziAnimation);

                }

            }
        });
        notes_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()!=3){
                    viewPager.setCurrentItem(3);
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));


                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiNotes.startAnimation(yaziAnimation);
                }

            }
        });

        // Besides restyling the tabs, pages 0 and 1 close any open Gmail thread and restore the
        // contact name and photo in the header. Page 2 only hides the back button. Page 3 closes
        // an open Gmail thread and, if a note is open, rebinds the back button to that note.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiCallHistory.startAnimation(yaziAnimation);

                    ln_gmail_konu.setVisibility(View.VISIBLE);
                    ln_gmail_icerik.setVisibility(View.GONE);

                    ln_gmail_icerik.startAnimation(animHide);
                    txtKisi.setText(kisi);
                    geriBtn.setVisibility(View.GONE);

                    if(photoUri !=null){
                        imgKisiPhoto.setImageURI(photoUri);
                        imgKisiPhoto.setVisibility(View.VISIBLE);
                        if(imgKisiPhoto.getDrawable() == null){
                            imgKisiPhoto.setVisibility(View.GONE);
                        }
                    }
                    else{
                        imgKisiPhoto.setVisibility(View.GONE);
                    }


                }
                else if(position == 1){
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiSms.startAnimation(yaziAnimation);



                    ln_gmail_konu.setVisibility(View.VISIBLE);
                    ln_gmail_icerik.setVisibility(View.GONE);

                    ln_gmail_icerik.startAnimation(animHide);
                    geriBtn.setVisibility(View.GONE);
                    if(photoUri !=null){
                        imgKisiPhoto.setImageURI(photoUri);
                        imgKisiPhoto.setVisibility(View.VISIBLE);
                        if(imgKisiPhoto.getDrawable() == null){
                            imgKisiPhoto.setVisibility(View.GONE);
                        }
                    }
                    else{
                        imgKisiPhoto.setVisibility(View.GONE);
                    }
                    txtKisi.setText(kisi);
                }
                else if(position == 2){
                    geriBtn.setVisibility(View.GONE);
                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiGmail.startAnimation(yaziAnimation);

                }
                else if(position == 3){
                    // The null check covers the case where the Gmail page has not been built yet,
                    // so ln_gmail_icerik has not been assigned.
                    if(ln_gmail_icerik!=null && ln_gmail_icerik.getVisibility() == View.VISIBLE){

                        geriBtn.setVisibility(View.GONE);
                        ln_gmail_konu.setVisibility(View.VISIBLE);
                        ln_gmail_icerik.setVisibility(View.GONE);


                        ln_gmail_icerik.startAnimation(animHide);
                        geriBtn.setVisibility(View.GONE);
                        if(photoUri !=null){
                            imgKisiPhoto.setImageURI(photoUri);
                            imgKisiPhoto.setVisibility(View.VISIBLE);
                            if(imgKisiPhoto.getDrawable() == null){
                                imgKisiPhoto.setVisibility(View.GONE);
                            }
                        }
                        else{
                            imgKisiPhoto.setVisibility(View.GONE);
                        }
                        txtKisi.setText(kisi);
                    }
                    if(rlt_notes_content!=null && rlt_notes_content.getVisibility() == View.VISIBLE){
                        // geriBtn holds one listener at a time and each screen that shows it
                        // installs its own. Rebinding here makes back close the note rather than a
                        // Gmail thread that was opened earlier.
                        geriBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                geriBtn.setVisibility(View.GONE);
                                closeContent();
                            }
                        });
                        geriBtn.setVisibility(View.VISIBLE);
                    }

                    txtCallHistory.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtSMS.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtGmail.setTextColor(getApplicationContext().getResources().getColor(R.color.grey_200));
                    txtNotes.setTextColor(getApplicationContext().getResources().getColor(R.color.beyaz));

                    viewCizgiCallHistory.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiSms.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiGmail.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.mavi));
                    viewCizgiNotes.setBackgroundColor(ContextCompat.getColor(getApplicationContext() ,R.color.beyaz));

                    Animation yaziAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    viewCizgiNotes.startAnimation(yaziAnimation);

                }
            }

            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fires when the user drops the bubble on the trash layout. balonKaldirildi then makes
        // onDestroy skip bubblesManager.recycle().
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubbleLayout) {
                balonKaldirildi = true;
                editor.putBoolean("bildirimOlusturma", true);
                editor.commit();

            }
        });
        // Shows the panel and hides the bubble. The first branch is the normal case: the flag says
        // hidden and the panel is detached. The else branch handles a stale "viewGorunuyor" flag
        // or a panel that is still attached by removing it first, so addView is not called on a
        // view that already has a window.
        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {


                boolean gorunuyor = prefs.getBoolean("viewGorunuyor",false);
                if(!gorunuyor && view.getWindowToken() == null && view.getParent() == null){
                    editor.putBoolean("bildirimOlusturma", true);
                    editor.putBoolean("viewGorunuyor",true);
                    editor.commit();
                    bubbleView.setVisibility(View.GONE);
                    wm.addView(view, params);

                }else{
                    editor.putBoolean("bildirimOlusturma", true);
                    editor.putBoolean("viewGorunuyor",true);
                    editor.commit();
                    bubbleView.setVisibility(View.GONE);
                    if(view.getWindowToken()!=null){
                        wm.removeView(view);
                    }
                    if(view.getParent()!=null){
                        wm.removeView(view);
                    }
                    wm.addView(view, params);
                }
            }
        });

    }

    /**
     * Scans every data row of the contact and keeps the DATA1 value of the last row whose DATA5
     * (the IM protocol column) equals PROTOCOL_SKYPE. It returns the text "null" when no row
     * matches. The id is passed as a selection argument, not concatenated into the query.
     */
    public String getSkypeID(Context context, String id){
        String skypeID = "null";
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?",
                new String[]{String.valueOf(id)}, null
        );
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA1));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA5));

                switch (type) {
                    case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE: {
                        skypeID = data;
                    }
                    break;
                }
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            cursor.close();
        }
        return skypeID;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
    }



    /**
     * The trash layout is the drop target that removes the bubble. initialize() is called here,
     * before any addBubble call in this class.
     */
    private void initializeBubbleManager() {
        bubblesManager = new BubblesManager.Builder(this.getApplicationContext())
                .setTrashLayout(R.layout.notification_trash_layout)
                .build();
        bubblesManager.initialize();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds each of the four pages on demand and stores the page's views in fields of the outer
     * service, so the outer listeners and the Gmail task work on whichever instance was built
     * last.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;

        public ViewPagerAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.sms_view, container, false);
            if (pagerListe[position].equals(getApplicationContext().getString(R.string.sms))) {

                viewGroup = (ViewGroup) inflater.inflate(R.layout.sms_view, container, false);
                smsListView = (ListView) viewGroup.findViewById(R.id.listMessages);
                txtSmsBosUyari = (TextView) viewGroup.findViewById(R.id.txtListeBos);
                imgNotFoundSms = (ImageView) viewGroup.findViewById(R.id.img_not_found);
                bar = (ProgressBar) viewGroup.findViewById(R.id.progressBar);
                bar.setVisibility(View.GONE);

                // A non-empty list hides the empty-state text and image and binds the list. An
                // empty list shows the no-SMS text and image instead.
                if (smsListe.size() > 0) {

                    txtSmsBosUyari.setVisibility(View.GONE);
                    imgNotFoundSms.setVisibility(View.GONE);

                    bar.setVisibility(View.GONE);
                    smsAdapter = new SmsListAdapter(getApplicationContext(), inflater, smsListe, true);
                    smsListView.setAdapter(smsAdapter);
                } else {
                    txtSmsBosUyari.setText(getString(R.string.no_sms_found));
                    imgNotFoundSms.setImageResource(R.drawable.not_found_sms);
                    txtSmsBosUyari.setVisibility(View.VISIBLE);
                    imgNotFoundSms.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                }

            }
            else if (pagerListe[position].equals(getApplicationContext().getString(R.string.call_log))) {
                // The call page reuses txtSmsBosUyari, imgNotFoundSms and bar. Both this page and
                // the SMS page write those fields, so after both are built they refer to whichever
                // page was built last.
                viewGroup = (ViewGroup) inflater.inflate(R.layout.framgent_personal_call_history, container, false);

                callListView = (ListView) viewGroup.findViewById(R.id.listview_callhistory);

                callHistoryAdapterBubble = new PersonalCallHistoryAdapter(getApplicationContext() ,callHistoryListe);



                callListView.setAdapter(callHistoryAdapterBubble);

                txtSmsBosUyari = (TextView) viewGroup.findViewById(R.id.txtListeBos);
                imgNotFoundSms = (ImageView)viewGroup.findViewById(R.id.img_not_found);
                bar = (ProgressBar) viewGroup.findViewById(R.id.progressBar);
                // An empty call list shows the no-call text and image over the list, whose adapter
                // is already set.
                if (callHistoryListe.size() < 1) {
                    bar.setVisibility(View.GONE);
                    txtSmsBosUyari.setText(getString(R.string.no_call_found));
                    txtSmsBosUyari.setVisibility(View.VISIBLE);
                    imgNotFoundSms.setVisibility(View.VISIBLE);
                    imgNotFoundSms.setImageResource(R.drawable.not_found_call);
                } else {
                    bar.setVisibility(View.GONE);
                    txtSmsBosUyari.setVisibility(View.GONE);
                    imgNotFoundSms.setVisibility(View.GONE);
                }
            }
            else if (pagerListe[position].equals(getApplicationContext().getString(R.string.gmail))) {
                viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_gmail_bubble, container, false);
                txtUyari = (TextView) viewGroup.findViewById(R.id.txtGmailUyari);
                imgNotFound = (ImageView) viewGroup.findViewById(R.id.img_not_found);
                imgGmailUyari = (ImageView) viewGroup.findViewById(R.id.img_gmail_uyari);
                recyclerView = (RecyclerView) viewGroup.findViewById(R.id.recycler_view_gmail);
                rlt_gmail_main = (RelativeLayout) viewGroup.findViewById(R.id.rlt_gmail_main);
                loadingBar = (ProgressBar) viewGroup.findViewById(R.id.progressBar);
                progressBarAlt = (ProgressBar) viewGroup.findViewById(R.id.progressBarGmailAlt);
                ln_gmail_icerik = (LinearLayout) viewGroup.findViewById(R.id.ln_gmail_icerik);
                ln_gmail_konu = (LinearLayout) viewGroup.findViewById(R.id.ln_gmail_konu);
                listViewIcerik = (ExpandableListView) viewGroup.findViewById(R.id.lstGmailIcerik);
                // Reloads the same "bilgi" file. mEmail is the signed-in account; an empty value
                // sends the page to the enable-plugin warning below.
                prefs = getApplicationContext().getSharedPreferences("bilgi",Context.MODE_PRIVATE);
                editor = prefs.edit();
                email = prefs.getString("mEmail", "");

                // Tints both spinners with the same colour through a MULTIPLY filter on their
                // indeterminate drawables.
                loadingBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0,
                        android.graphics.PorterDuff.Mode.MULTIPLY);


                progressBarAlt.getIndeterminateDrawable().setColorFilter(0xFF3897F0,
                        android.graphics.PorterDuff.Mode.MULTIPLY);






                // A GridLayoutManager with one span is a single-column list. The decoration gets a
                // spacing of 1 dp converted to pixels.
                GridLayoutManager lLayout = new GridLayoutManager(getApplicationContext(), 1);
                recyclerView.setLayoutManager(lLayout);

                int spanCount = 1;
                int spacing = WhycaUtils.dpToPx(getApplicationContext(),1);
                boolean includeEdge = true;
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge ));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);

                swipeRefreshLayout = (SwipeRefreshLayout) viewGroup.findViewById(R.id.swipeRefreshLayout);
                // Pull-to-refresh is switched off. The list is filled only by the background task.
                swipeRefreshLayout.setEnabled(false);


                animShow = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.view_show);
                animHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_hide);

                emailList = new ArrayList<GmailItem>();
                messageList = new ArrayList<EmailMessageItem>();

                handler = new Handler();
                // Polls every 250 ms while the background task appends threads. Whenever emailList
                // has changed size since the last render, the list is re-sorted with CustomCompare
                // and the adapter is rebuilt. The result is that threads show up as they arrive.
                // The runnable reposts itself until removeCallbacks(run) is called. The adapter gets
                // a copy, so later additions do not change the shown list.
                run = new Runnable() {
                    @Override
                    public void run() {
                        if(emailList.size() != sonSize){
                            uyarilarGizle();
                            progressBarAlt.setVisibility(View.VISIBLE);
                            Collections.sort(emailList, new CustomCompare());
                            listAdapter = new GmailAdapter(getApplicationContext(), new ArrayList<>(emailList), true);
                            recyclerView.setAdapter(listAdapter);
                            sonSize = emailList.size();
                        }
                        handler.postDelayed(this,250);
                    }
                };


                // A chain of checks before any network call. The account must be set, both
                // gmailEnable and gmail_server_auth must be on, READ_CONTACTS must be granted, and
                // the contact must have an email address. Each failing check shows a single
                // warning. For example, a number that is not saved leaves contactId null and
                // karsiEmail "", which shows the save_number message.
                if(!email.equals("")){
                    //eğer eklenti için izin verdiyse
                    if(prefs.getBoolean("gmailEnable",false) && prefs.getBoolean("gmail_server_auth",false)) {
                        // When telNo is empty no lookup runs. contactId then keeps its initial "",
                        // which is not null, so the query below runs, matches nothing, and the
                        // no_any_email message is shown.
                        if(telNo.length()>0){
                            //boşluk kontrolü
                            contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(),telNo);
                        }
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED){
                            //rehbere erişim izni var mı
                            if (contactId!=null){
                                //rehbere kaydedilmiş mi kontrolü
                                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                // Every email row is read, so a contact with several addresses
                                // ends with the last one the cursor returns.
                                while (emails.moveToNext())
                                {
                                    karsiEmail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                }
                                emails.close();

                            }
                            if(karsiEmail!=null){
                                //karsi email boşmu boş değilse
                                if(!karsiEmail.equals("")){
                                    //KARŞI EMAİLE AİT MAİL VARMI KONTROL EDECEK
                                    new gmailLoadASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
                                }
                                else{

                                    //boş uyarı ekranı göster
                                    if(contactId!=null){
                                        uyarilarGoster(getApplicationContext().getString(R.string.no_any_email), "" + "", false, false,false, R.drawable.uyari_gmail);
                                    }
                                    else{
                                        uyarilarGoster(getApplicationContext().getString(R.string.save_number), "", false, false,false, R.drawable.uyari_gmail);
                                    }

                                }
                            }
                            else{

                                //boş uyarı ekranı göster
                                if(contactId!=null){
                                    uyarilarGoster(getApplicationContext().getString(R.string.no_any_email), "" + "", false, false,false, R.drawable.uyari_gmail);
                                }
                                else{
                                    uyarilarGoster(getApplicationContext().getString(R.string.save_number), "", false, false,false, R.drawable.uyari_gmail);
                                }


                            }
                        }
                        else{
                            //uyarı geçiş ekranı göster
                            uyarilarGoster(getApplicationContext().getString(R.string.no_permission_read_contact), "", false, false,false, R.drawable.uyari_gmail);
                        }
                    }
                    else{
                        //uyarı geçiş ekranı göster
                        uyarilarGoster(getApplicationContext().getString(R.string.enable_gmail_plugin), "", false, false, false,R.drawable.uyari_gmail);
                    }

                }
                else{
                    //uyarı geçiş ekranı göster
                    uyarilarGoster(getApplicationContext().getString(R.string.enable_gmail_plugin), "", false, false, false,R.drawable.uyari_gmail);
                }


                // A tap waits 170 ms, then opens the thread: it binds back to restore the subject
                // list, shows the subject in the header, and expands and selects the last message
                // group. Messages are appended in the order the API returns them, so a thread of 3
                // messages expands group 2. The subject list is hidden 270 ms later, after the
                // show animation has started. position indexes emailList, which the poller and
                // onPostExecute sort in the same order they pass to the adapter.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                geriBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        geriBtn.setVisibility(View.GONE);
                                        ln_gmail_konu.setVisibility(View.VISIBLE);
                                        ln_gmail_icerik.setVisibility(View.GONE);

                                        ln_gmail_icerik.startAnimation(animHide);
                                        if(photoUri !=null){
                                            imgKisiPhoto.setImageURI(photoUri);
                                            imgKisiPhoto.setVisibility(View.VISIBLE);
                                            if(imgKisiPhoto.getDrawable() == null){
                                                imgKisiPhoto.setVisibility(View.GONE);
                                            }
                                        }
                                        else{
                                            imgKisiPhoto.setVisibility(View.GONE);
                                        }
                                        txtKisi.setText(kisi);
                                    }
                                });
                                listIcerikAdapter = new GmailIcerikAdapter(getApplicationContext(), emailList.get(position).getemail_message_list());

                                txtKisi.setText(emailList.get(position).getbaslik());
                                geriBtn.setVisibility(View.VISIBLE);

                                imgKisiPhoto.setVisibility(View.GONE);

                                listViewIcerik.setAdapter(listIcerikAdapter);
                                listViewIcerik.expandGroup(listIcerikAdapter.getGroupCount() - 1);
                                listViewIcerik.setSelectedGroup(listIcerikAdapter.getGroupCount() - 1);
                                ln_gmail_icerik.setVisibility(View.VISIBLE);
                                ln_gmail_icerik.startAnimation(animShow);
                                swipeRefreshLayout.setEnabled(false);
                                // The adapter is rebuilt on emailList itself rather than on a
                                // copy.
                                listAdapter = new GmailAdapter(getApplicationContext(), emailList, true);
                                recyclerView.setAdapter(listAdapter);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ln_gmail_konu.setVisibility(View.GONE);
                                    }
                                }, 270);

                            }
                        }, 170);


                    }
                }));
            }
            else if(pagerListe[position].equals(getApplicationContext().getString(R.string.notes))) {
                // The notes page loads its data at once through loadNotesData. The add-contact and
                // retry buttons in the layout are always hidden here.
                viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_notes, container, false);
                listviewNote = (RecyclerView) viewGroup.findViewById(R.id.lst_note);
                ln_empty = (LinearLayout) viewGroup.findViewById(R.id.ln_empty);
                ln_no_contact = (LinearLayout) viewGroup.findViewById(R.id.ln_no_contact);
                rlt_notes = (RelativeLayout) viewGroup.findViewById(R.id.rlt_notes);
                rlt_notes_content = (RelativeLayout) viewGroup.findViewById(R.id.rlt_notes_content);

                txtDate = (TextView) viewGroup.findViewById(R.id.txtDate);
                txtContent = (TextView) viewGroup.findViewById(R.id.txtContent);
                // Loaded again here as well as on the Gmail page, so whichever page is built last
                // owns animShow and animHide.
                animShow = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.view_show);
                animHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_hide);

                Button btnAddContact = (Button) viewGroup.findViewById(R.id.btnAddContact);
                Button btnTekrarDene = (Button) viewGroup.findViewById(R.id.btnTekrarDene);
                btnAddContact.setVisibility(View.GONE);
                btnTekrarDene.setVisibility(View.GONE);

                loadNotesData();
            }
            container.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Four titles, so four pages.
            return pagerListe.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerListe[position];
        }


        /**
         * Loads the contact's Gmail threads off the main thread. The String result is a status:
         * the token on success, "ayarlari_ac" when the user must grant access, "Unrecoverable
         * error ..." for other auth failures, and "hata" for network errors. onPostExecute maps
         * each status to a screen.
         */
        private class gmailLoadASYNC extends AsyncTask<String,Void,String>{
            @Override
            protected void onPreExecute() {
                // Shows the loading text with the spinner on. A drawable of 0 matches neither
                // image branch in uyarilarGoster, so the images are left as they were.
                uyarilarGoster(getApplicationContext().getString(R.string.loading), "", false, true, false, 0);
                // Grey while loading. Every later uyarilarGoster call sets the background back to
                // white.
                rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.chrome_grey));
                // A fresh list is created for each load, so the adapter from a previous load keeps
                // its own list. The worker adds to it while the poller sorts it, so it is
                // synchronized.
                emailList = Collections.synchronizedList(new ArrayList<GmailItem>());
                // The first poll runs after 500 ms. After that the runnable reposts itself every
                // 250 ms until onPostExecute removes it.
                handler.postDelayed(run,500);

            }
            @Override
            protected String doInBackground(String... params) {
                String mToken ="";

                try {
                    mToken = fetchToken();
                    // Auth failures return early with their status string, before any request is
                    // made.
                    if(mToken.equals("ayarlari_ac")){
                        return mToken;
                    }
                    if(mToken.contains("Unrecoverable error")){
                        return mToken;
                    }
                    GoogleCredential credentials = new GoogleCredential().setAccessToken(mToken);
                    HttpTransport httpTransport = new NetHttpTransport();
                    JsonFactory jsonFactory = new JacksonFactory();
                    // The API root can be overridden by the "gmailRootUrl" setting and otherwise
                    // uses Gmail.DEFAULT_ROOT_URL.
                    Gmail service = new Gmail.Builder(httpTransport, jsonFactory, credentials).setRootUrl(getSharedPreferences("bilgi",Context.MODE_PRIVATE).getString("gmailRootUrl", Gmail.DEFAULT_ROOT_URL)).setApplicationName("GmailApiTP").build();

                    ListThreadsResponse response = null;
                    List<com.google.api.services.gmail.model.Thread> threads = null;

                    try {
                        // The thread limit is the "maxResultBubble" setting, default "5", parsed
                        // as a long. The query "from:X OR to:X" matches threads where the
                        // contact's address appears as sender or recipient.
                        response = service.users().threads().list("me").setMaxResults(Long.parseLong(prefs.getString("maxResultBubble","5"))).setQ("from:" + karsiEmail + " OR to:" + karsiEmail).execute();

                        threads = response.getThreads();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed list call sets "hata" and leaves threads null, so the next
                        // check returns and the no-connection warning is shown.
                        mToken= "hata";
                    }
                    // threads is also null when the search matches nothing. The token is then
                    // returned, onPostExecute finds emailList empty, and it shows no_email_found.
                    if(threads == null){
                        return mToken;
                    }
                    threadLoop:
                    for (com.google.api.services.gmail.model.Thread listedThread : threads) {

                        String threadId = listedThread.getId();
                        // A fresh message list for every thread, so each GmailItem keeps only its
                        // own messages.
                        messageList = new ArrayList<EmailMessageItem>();



                        // This is one extra request per thread. An IOException here leaves the
                        // loop through the outer catch, which returns "hata".
                        com.google.api.services.gmail.model.Thread thread = service.users().threads().get("me", threadId).execute();
                        // The subject is later taken from the headers of the first message in the
                        // thread.
                        List<MessagePartHeader> gelenHeder = thread.getMessages().get(0).getPayload().getHeaders();


                        // Overwritten by each message's date in the loop below, so after the loop
                        // it holds the date of the last message.
                        long dbTarih = 123;
                        List<Message> threadMessages = thread.getMessages();

                        GmailItem gmailItem = new GmailItem();

                        // Messages are walked in the order the API returns them. The per-thread
                        // fields set below therefore end up describing the last message.
                        for(Message h : threadMessages){

                            // a chat message drops the whole thread from the list
                            if((h.getLabelIds().get(0).equals("CHAT")) == true){
                                continue threadLoop;
                            }

                            boolean isDraft = false;
                            // Only the first label is checked, so a draft is recognised only when
                            // DRAFT is its first label.
                            if((h.getLabelIds().get(0).equals("DRAFT"))== true ){
                                isDraft = true;
                            }
                            else{
                                isDraft = false;
                            }
                            String gonderici = "";
                            // The From value loses the "<address>" part and its quotes, so a
                            // header like "Sales Desk" <contact's address> becomes Sales Desk
                            // followed by a space. A header with neither known address keeps its
                            // full text apart from the quotes.
                            for (MessagePartHeader gelen : h.getPayload().getHeaders()) {
                                if (gelen.getName().equals("From")) {
                                    gonderici = gelen.getValue();
                                    if(gonderici.contains("<" + karsiEmail + ">")){
                                        gonderici = gonderici.substring(0,gonderici.indexOf("<" + karsiEmail + ">"));
                                    }
                                    else if(gonderici.contains("<" + email + ">")){
                                        gonderici = gonderici.substring(0,gonderici.indexOf("<" + email + ">"));
                                    }
                                    gonderici = gonderici.replace("\"","");
                                }
                                // A To header that does not contain the contact's address stops
                                // the header scan. Headers after it are not read, so a From header
                                // placed later leaves the sender empty, but the message is still
                                // added.
                                if(gelen.getName().equals("To")){
                                    if(!gelen.getValue().contains(karsiEmail)){
                                        break;
                                    }

                                }
                            }

                            EmailMessageItem emailMessageItem = new EmailMessageItem();


                            //-----------1 EKLER
                            String ekler = "";
                            //----------2 İÇERİK
                            String content = "";
                            //----------3 TARİH
                            long gmailTarih = 123;
                            // The internal date is the message time in epoch milliseconds. It is
                            // formatted for display and also kept as the thread's date.
                            gmailTarih = h.getInternalDate();
                            String tarihBubble = WhycaUtils.getFormattedDate(getApplicationContext(), gmailTarih);


                            List<MessagePart> parts;
                            parts = h.getPayload().getParts();

                            // Every top-level part with a file name and a non-empty body is listed
                            // as "name (size), ". The final ", " is cut off further down.
                            if (parts != null) {
                                for (MessagePart part : parts) {

                                    //Content-Disposition: attachment;
                                    if ((!part.getFilename().toString().equals("")) && (part.getBody().getSize() > 0)) {
                                        ekler += (part.getFilename() + " " + "(" + WhycaUtils.getFileSize(part.getBody().getSize()) + ")" + ", ");
                                    }
                                }
                            }
                            // Plain text is collected from text/plain parts at the top level and
                            // one nested multipart level. Parts nested deeper are not read. A
                            // single-part message uses its own body data.
                            if (h.getPayload().getMimeType().contains("multipart")) {
                                // fetch the message parts
                                List<MessagePart> parts2;
                                parts2 = h.getPayload().getParts();


                                for (MessagePart part : parts2) {
                                    if (part.getMimeType().contains("multipart")) {
                                        for (MessagePart part3 : part.getParts()) {
                                            if (part3.getMimeType().equals("text/plain")) {
                                                if (part3.getBody().getData() != null) {
                                                    // The body data is base64 encoded. new String uses
                                                    // the platform default charset, which is UTF-8 on
                                                    // Android.
                                                    content += new String(Base64.decodeBase64(part3.getBody().getData()));

                                                }
                                            }
                                        }
                                    } else if (part.getMimeType().equals("text/plain")) {
                                        if (part.getBody().getData() != null) {
                                            content += new String(Base64.decodeBase64(part.getBody().getData()));

                                        }
                                    }
                                }
                            } else {
                                if (h.getPayload().getBody().getData() != null)
                                    content += new String(Base64.decodeBase64(h.getPayload().getBody().getData()));
                            }

                            //temiz mailleri burdan çekiyoruz.
                            String tempContent = content;
                            // Cuts the quoted reply history. The first line that contains either
                            // address in angle brackets and a digit-colon-digit time marks the
                            // cut. For example "Thanks\n\nOn Monday 10:15, X <address> wrote:"
                            // keeps only "Thanks".
                            BufferedReader br = new BufferedReader(new StringReader(content));
                            String line;
                            while ((line = br.readLine()) != null) {
                                if (line.contains("<" + karsiEmail + ">") || line.contains("<" + email + ">")) {
                                    // a quoted reply header carries a time like 12:34
                                    boolean degistiMi = false;
                                    for (int i = 0; i < line.length(); i++) {
                                        if (line.charAt(i) == ':') {
                                            if (i > 0 && i < line.length() - 1) {

                                                if (Character.isDigit(line.charAt(i - 1)) && Character.isDigit(line.charAt(i + 1))) {
                                                    degistiMi = true;
                                                }
                                            }
                                        }
                                    }
                                    if (degistiMi) {
                                        // indexOf finds the first occurrence of that line's text
                                        // in the full content, and everything before it, trimmed,
                                        // is kept.
                                        int aranan = content.indexOf(line);
                                        tempContent = content.substring(0, aranan).trim();
                                        break;
                                    }
                                }
                            }

                            if (!ekler.equals("")) {
                                // Removes the two-character ", " left after the last attachment,
                                // so "a.pdf (2 KB), " becomes "a.pdf (2 KB)".
                                emailMessageItem.setekler(ekler.substring(0, ekler.length() - 2));
                            } else {
                                emailMessageItem.setekler("");
                            }

                            //string içeride yukarıya veya aşağı doğru gelen başlıksız iki kere arka arkaya enterlere dokunmamak için
                            //aşağıdaki gibi ayarlıyoruz.
                            for (int i = 0; i < tempContent.length(); i++) {
                                // Removes a newline when neither the character two places before
                                // nor two places after is a newline. For example "ab\ncd" becomes
                                // "abcd". Newlines in the first two and last two positions are
                                // never touched because of the i > 1 and i < length - 2 bounds.
                                if (tempContent.charAt(i) == '\n') {
                                    if (i > 1 && i < tempContent.length() - 2) {
                                        if (tempContent.charAt(i - 2) != '\n' && tempContent.charAt(i + 2) != '\n') {
                                            tempContent = tempContent.substring(0, i) + tempContent.substring(i + 1);

                                        }
                                    }
                                }
                            }
                            emailMessageItem.seticerik(tempContent);
                            emailMessageItem.settarih(tarihBubble);
                            emailMessageItem.setgonderici(gonderici);
                            dbTarih = gmailTarih;


                            // A message with no readable plain text shows the no_content string
                            // instead of an empty entry.
                            if (emailMessageItem.geticerik() == null || emailMessageItem.geticerik().trim().equals("")) {
                                emailMessageItem.seticerik(getApplicationContext().getString(R.string.no_content));
                            }

                            // The thread's draft flag is overwritten for every message, so it ends
                            // up describing the last one.
                            if(isDraft){
                                emailMessageItem.setisDraft(true);
                                gmailItem.setisSonIcerikDraft(true);
                            }
                            else{
                                emailMessageItem.setisDraft(false);
                                gmailItem.setisSonIcerikDraft(false);
                            }

                            messageList.add(emailMessageItem);


                            gmailItem.setsonIcerik(emailMessageItem.geticerik()); //burda son içerik mesajlar listesinden sırayla çekildiği için
                            //en sonuncusu en yeni olan mesajdır.

                            gmailItem.setmesajSayisi(messageList.size());
                            //ekleri var mı yok mu olmadığı bilgisini set ettik
                            if (!emailMessageItem.getekler().equals("")) {
                                // Once set to true the attachment flag stays true, so any message
                                // with an attachment marks the whole thread.
                                gmailItem.setisAttachment(true);
                            }
                        }

                        // The subject comes from the first message's headers. When a Date header
                        // is present, the thread date is set from dbTarih, the last message's
                        // internal date, not from the header's text.
                        for (MessagePartHeader header : gelenHeder) {
                            if(header.getName().equals("Subject")){
                                if(header.getValue().equals("") || header.getValue()==null){
                                    header.setValue("(" + getApplicationContext().getString(R.string.no_subject) + ")");
                                }
                                gmailItem.setbaslik(header.getValue());
                            }
                            else if (header.getName().equals("Date")) {
                                gmailItem.settarih(WhycaUtils.getFormattedDate(getApplicationContext(), dbTarih));
                                Date adate = new Date();
                                adate.setTime(dbTarih);
                                gmailItem.settarihDate(adate);
                            }

                        }

                        gmailItem.setemail_message_list(messageList);
                        // A missing or blank subject falls back to "(no subject)" in the current
                        // language.
                        if(gmailItem.getbaslik() == null || gmailItem.getbaslik().trim().equals("")){
                            gmailItem.setbaslik("(" + getApplicationContext().getString(R.string.no_subject) + ")");
                        }
                        // emailList is the synchronized list from onPreExecute. The polling
                        // runnable sees the new size on its next tick and renders it.
                        emailList.add(gmailItem);



                    }

                } catch (IOException e) {
                    // An IOException from fetchToken or a thread request also lands here, and
                    // "hata" makes onPostExecute show the no-connection warning.
                    e.printStackTrace();
                    mToken = "hata";
                }


                return mToken;
            }

            /**
             * Returns the access token or a status string. UserRecoverableAuthException is a
             * subclass of GoogleAuthException, so it must be caught first to get "ayarlari_ac". An
             * IOException from getToken goes up to doInBackground, which turns it into "hata".
             */
            protected String fetchToken() throws IOException {
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(getApplicationContext(), email, SCOPE);

                } catch (UserRecoverableAuthException e) {

                    return "ayarlari_ac";
                } catch (GoogleAuthException e) {

                    return ("Unrecoverable error " + e.getMessage());
                }
                return token;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBarAlt.setVisibility(View.GONE);
                // Removing the callbacks here keeps the self-reposting poll from redrawing over
                // the warning screens below.
                handler.removeCallbacks(run);
                if(s.equals("hata")){
                    uyarilarGoster(getApplicationContext().getString(R.string.no_internet_connection), "" + "", false, false, false, R.drawable.uyari_gmail);
                    return;
                }
                if(s.equals("ayarlari_ac")){
                    uyarilarGoster(getApplicationContext().getString(R.string.something_went_wrong), "" + "", false, false, false, R.drawable.uyari_gmail);
                    return;
                }
                if(s.contains("Unrecoverable error")){
                    uyarilarGoster(getApplicationContext().getString(R.string.something_went_wrong), "" + "", false, false, false, R.drawable.uyari_gmail);
                    return;
                }



                if(emailList.size() > 0){
                    handler.removeCallbacks(run);
                    uyarilarGizle();
                    progressBarAlt.setVisibility(View.GONE);
                    Collections.sort(emailList, new CustomCompare());
                    listAdapter = new GmailAdapter(getApplicationContext(), emailList, true);
                    recyclerView.setAdapter(listAdapter);
                    sonSize = emailList.size();
                }
                else{
                    handler.removeCallbacks(run);
                    uyarilarGoster(getApplicationContext().getString(R.string.no_email_found), "" + "", false,false,false,R.drawable.not_found_gmail);
                }


            }
        }

        /**
         * Shows one warning state on the Gmail page. pro_notFound switches the spinner.
         * drawableInt chooses which of the two images is visible, and any other value leaves both
         * as they were. The no_email_found text uses the normal style and colour, every other
         * message is bold grey, and the background returns to white.
         */
        void uyarilarGoster(String mesaj,String konu,boolean ln_buton,boolean pro_notFound,boolean btn_tekrardene,int drawableInt){
            if(pro_notFound){
                loadingBar.setVisibility(View.VISIBLE);
            }
            else{
                loadingBar.setVisibility(View.GONE);
            }
            if(drawableInt == R.drawable.not_found_gmail){
                imgNotFound.setImageResource(drawableInt);
                imgNotFound.setVisibility(View.VISIBLE);
                imgGmailUyari.setVisibility(View.GONE);
            }
            else if(drawableInt == R.drawable.uyari_gmail){
                imgGmailUyari.setImageResource(drawableInt);
                imgGmailUyari.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.GONE);
            }
            if(mesaj.equals(getApplicationContext().getString(R.string.no_email_found))){
                txtUyari.setTextColor(getApplication().getResources().getColor(R.color.not_found_color));
                txtUyari.setTypeface(null, Typeface.NORMAL);
            }
            else{
                txtUyari.setTextColor(getApplication().getResources().getColor(R.color.gri_bar));
                txtUyari.setTypeface(null, Typeface.BOLD);
            }
            txtUyari.setVisibility(View.VISIBLE);
            txtUyari.setText(mesaj);
            rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.beyaz));
        }

        /**
         * Hides the spinner, the warning text and both images so only the list remains.
         */
        void uyarilarGizle(){
            loadingBar.setVisibility(View.GONE);
            txtUyari.setVisibility(View.GONE);
            imgNotFound.setVisibility(View.GONE);
            imgGmailUyari.setVisibility(View.GONE);
        }
    }
















    /**
     * Stores the span count, spacing in pixels and edge flag given by its constructor. The Gmail
     * page passes 1, 1 dp and true.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

    }




    /**
     * Binds the contact's notes to note cards. A tap on the card, its date or its text opens the
     * full note through openContent.
     */
    public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.BaseHolder>{

        Context context;
        List<NoteItem> object_list;



        public NotesAdapter(Context context, List<NoteItem> object_list){
            this.context=context;
            this.object_list=object_list;
        }


        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_card_item, null);

            BaseHolder itemHolder = new BaseHolder(view);
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, final int position) {

            // The stored date is formatted by WhycaUtils before display.
            holder.txtCardDate.setText(WhycaUtils.getFormattedStringDate(getApplicationContext(),object_list.get(position).date));
            holder.txtCardContent.setText(object_list.get(position).content);


            // The final position captured at bind time is what click() receives. All three views
            // share the same action so a tap anywhere on the card works.
            holder.txtCardContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });

            holder.txtCardDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });

            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });

            // Text size shrinks as the trimmed note gets longer: under 10 characters, under 20,
            // under 30, up to 40, and over 40 each use their own dimension. A 25-character note
            // uses notes_less_30; 40 characters still use notes_less_40 and 41 use
            // notes_bigger_40.
            if(holder.txtCardContent.getText().toString().trim().length()<10){
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_10));
            }
            else if(holder.txtCardContent.getText().toString().trim().length()<20){
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_20));
            }
            else if(holder.txtCardContent.getText().toString().trim().length()<30){
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_30));
            }
            else if(holder.txtCardContent.getText().toString().trim().length()<=40){
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_40));
            }
            else if(holder.txtCardContent.getText().toString().trim().length()>40){
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_bigger_40));
            }


        }


        /**
         * Opens the note at this adapter position with its text and raw date.
         */
        public void click(int position){
            openContent(object_list.get(position).content,object_list.get(position).date);
        }

        @Override
        public int getItemCount() {
            return object_list.size();
        }




        /**
         * Holds the card's date and content views, found once when the holder is created, so
         * binding does not search the layout again.
         */
        public class BaseHolder extends RecyclerView.ViewHolder {


            public CardView card_item_note;
            public View mainView;
            public TextView txtCardDate,txtCardContent;


            public BaseHolder(View v){
                super(v);
                this.mainView=v;
                txtCardDate = (TextView) mainView.findViewById(R.id.txtCardDate);
                txtCardContent = (TextView) mainView.findViewById(R.id.txtCardContent);
                card_item_note = (CardView) mainView.findViewById(R.id.card_item_note);
            }


            public View getView() {
                return mainView;
            }

        }
    }
    /**
     * A number that is not a saved contact shows the no-contact view. Otherwise the contact's
     * notes are read from SQLite into a two-column staggered grid, and a null result is treated as
     * an empty list so data is never null for closeContent.
     */
    public void loadNotesData(){

        String contactId = WhycaUtils.getContactIdFromPhoneNumber(getApplicationContext(),telNo);
        if(contactId!=null){
            //rehbere kaydedilmiş sayfasını göster
            ln_no_contact.setVisibility(View.GONE);
            // Two columns, laid out vertically, so cards of different heights pack without gaps.
            listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            db_note = new SQLiteNote(getApplicationContext());
            data = db_note.getData(contactId);
            if(data == null){
                data = new ArrayList<NoteItem>();
            }
            if(data.size()>0){
                notesAdapter = new NotesAdapter(getApplicationContext(),data);
                listviewNote.setAdapter(notesAdapter);
                rlt_notes.setVisibility(View.VISIBLE);
                ln_empty.setVisibility(View.GONE);
                rlt_notes_content.setVisibility(View.GONE);
            }
            else{
                rlt_notes.setVisibility(View.GONE);
                rlt_notes_content.setVisibility(View.GONE);
                ln_empty.setVisibility(View.VISIBLE);

            }
        }
        else{
            //rehbere kaydedilmemiş sayfası göster
            ln_empty.setVisibility(View.GONE);
            ln_no_contact.setVisibility(View.VISIBLE);


        }
    }
    /**
     * Shows one note full-size over the list. It rebinds the shared back button so back closes
     * this note, and it uses animShow, which the notes or Gmail page loaded.
     */
    public void openContent(String content,String date){

        geriBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geriBtn.setVisibility(View.GONE);
                closeContent();
            }
        });
        geriBtn.setVisibility(View.VISIBLE);
        txtDate.setText(WhycaUtils.getFormattedStringDate(getApplicationContext(),date));
        txtContent.setText(content);



        rlt_notes_content.setVisibility(View.VISIBLE);
        rlt_notes_content.startAnimation(animShow);

    }
    /**
     * Hides the open note and goes back to the list when there are notes, or to the empty view
     * when there are none.
     */
    public void closeContent(){
        if(data.size()>0){
            ln_empty.setVisibility(View.GONE);
            rlt_notes.setVisibility(View.VISIBLE);
            rlt_notes_content.setVisibility(View.GONE);
            rlt_notes_content.startAnimation(animHide);

        }
        else{
            rlt_notes.setVisibility(View.GONE);
            ln_empty.setVisibility(View.VISIBLE);
            rlt_notes_content.setVisibility(View.GONE);
            rlt_notes_content.startAnimation(animHide);

        }

    }

    /**
     * Fallback banner called when the first ad network reports an error. The ad view stays hidden
     * until onAdLoaded. A saved "locationBanner" location, when present, is copied into the
     * request through the Location copy constructor.
     */
    public void showAdmobBanner(){

        mAdView = (com.google.android.gms.ads.AdView) view.findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        Location bannerLocation = WhycaUtils.getLocation(getApplicationContext(),"locationBanner");

        AdRequest adRequest;
        if(bannerLocation != null){
            adRequest = new AdRequest.Builder().setLocation(new Location(bannerLocation)).build();
        }
        else{
            adRequest = new AdRequest.Builder().build();
        }


        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {


            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after an ad has actually loaded, so a failed
                // request leaves no empty space.
                if (mAdView.getVisibility() == View.GONE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

        });
        mAdView.loadAd(adRequest);


    }



    /**
     * Puts a 50-dp banner into the panel's banner container and loads it. The view is added only
     * when the container is empty. A load error falls through to showAdmobBanner, and a successful
     * load makes the container visible.
     */
    public void showFacebookBanner(){


        facebookAdView = new com.facebook.ads.AdView(getApplicationContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        if (adContainer.getChildCount() == 0) {
            adContainer.addView(facebookAdView);
        }
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showAdmobBanner();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Load an ad
        facebookAdView.setAdListener(adListener);
        facebookAdView.loadAd();

    }

    @Override
    public void onDestroy() {
        // When the user dragged the bubble to the trash, recycle() is skipped. Otherwise the
        // manager is released here.
        if(!balonKaldirildi){
            bubblesManager.recycle();
        }
    }




}
