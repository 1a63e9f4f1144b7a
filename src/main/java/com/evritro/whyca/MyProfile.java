/*
 * A profile screen for the device's own user that shows call log, SMS, mail, social web pages and
 * notes as pages of a tabbed ViewPager. It also offers launcher buttons for messaging apps, a
 * floating bubble that leads back here, and banner and interstitial ads. onCreate reads the
 * "bilgi" SharedPreferences to find which tabs are visible (the entry keyed "myProfile" in a JSON
 * list) and in what order, then builds one fragment per tab. onCreateOptionsMenu later attaches
 * the page-change listener and the search views. Those handlers and back() act directly on the
 * fragments' public fields. The flag bubbleKaldirildi and the preference "uygulamaAktif" are
 * shared across the lifecycle callbacks to decide when the bubble is removed and when an
 * interstitial may be shown.
 */
package com.evritro.whyca;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.evritro.whyca.adapter.CallHistoryAdptr;
import com.evritro.whyca.adapter.GmailAdapter;
import com.evritro.whyca.adapter.GmailIcerikAdapter;
import com.evritro.whyca.modal.DetailVisibleTabsItem;
import com.evritro.whyca.modal.EmailMessageItem;
import com.evritro.whyca.modal.GmailItem;
import com.evritro.whyca.utils.ToolbarActionItemTarget;
import com.evritro.whyca.utils.WhycaUtils;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tab fragments and answers the caller through setResult in sayfadanCik, so it is
 * expected to be started for a result; the details dialog restarts it with its own intent after
 * the visible tabs change.
 */
public class MyProfile  extends AppCompatActivity {
    CoordinatorLayout layout;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Default toolbar title, written back every time an opened SMS conversation or mail closes or
     * the page changes.
     */
    String baslik = "My Profile";
    TextView actionTitle;
    AppBarLayout appBarLayout;
    /**
     * The three search menu items stay null until onCreateOptionsMenu runs; the page-change
     * listener that uses them is attached in that same method, so it cannot fire before they
     * exist.
     */
    MenuItem menuItem ,menuItemIcerik, menuItemCallsSearch;
    /**
     * Filled from the menu items' action views in onCreateOptionsMenu; they stay null if the menu
     * lacks those items.
     */
    SearchView searchView = null, searchViewIcerik = null, searchViewCallsSearch = null;
    public static View view;
    private AdView facebookAdView;
    /**
     * Counts calls to the content-search text listener; the first call (count 0) is skipped, so
     * filtering starts only from the second text change.
     */
    int aramaIcerikSayac = 0;
    /**
     * Becomes 1 after the first exit in sayfadanCik, so repeated back presses before the activity
     * is gone do not call setResult and finish again.
     */
    int cikisYap = 0;
    Toolbar myToolbar;
    ImageView imgPhoto;
    /**
     * Position of the "myProfile" entry inside detailVisibleTabsList; the save handler removes the
     * entry at this index before appending the new one.
     */
    int visibleTabsItemIndex = 0;
    /**
     * Holds the tab keys ("CALL LOG", "SMS", ...) that are visible for this screen; the tab filter
     * in onCreate and the details dialog both read it.
     */
    DetailVisibleTabsItem contactVisibleTabsItem;
    ArrayList<DetailVisibleTabsItem> detailVisibleTabsList;
    /**
     * Tab order as stored in preferences, filtered in memory to the visible tabs; setupViewPager
     * creates pages in exactly this order.
     */
    ArrayList<String> detailTabsSiralamaList;
    LinearLayout btnWhatsapp, btnMessenger, btnViber, btnTelegram, btnSkype;
    FloatingActionButton btnSendMail, btnAddNote, btnDeleteNote;
    RelativeLayout rlt_action_bar, detayLinear;
    private InterstitialAd interstitialAdFacebook;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    BubbleLayout bubbleView;
    private BubblesManager bubblesManager;
    /**
     * True while no bubble is on screen; each place that adds the bubble sets it false first, and
     * onResume, onDestroy, the bubble click and the remove listener set it back to true.
     */
    boolean bubbleKaldirildi = true;
    com.google.android.gms.ads.AdView mAdView;
    MyProfileCallHistory fragment_personal_callhistory;
    MyProfileGmail fragment_gmail;
    MenuItem menuDetails;
    MyProfileNotes fragment_notes;
    MyProfileTwitter fragment_twitter;
    FragmentMySms fragment_sms;
    MyProfileInstagram fragment_instagram;
    MyProfileFacebook fragment_facebook;
    View cizgi_whatsapp, cizgi_messenger, cizgi_skype, cizgi_viber;
    List<GmailItem> emailListArama;
    List<EmailMessageItem> messageListArama;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    WindowManager wm;
    Gson gson;
    /**
     * Per-app flags for the launcher buttons, read from preferences in onCreate; a false value
     * hides the button and its divider.
     */
    boolean whatsappVisible = true, messengerVisible = true, skypeVisible = true, viberVisible = true, telegramVisible = true;
    String json = "";
    /**
     * Signed-in mail address read from preferences; an empty value shows a placeholder in the
     * details dialog and makes openSend do nothing on the mail tab.
     */
    String mEmail = "";
    /**
     * Checkbox states captured when the details dialog fills its boxes; the save handler compares
     * them with the current boxes to detect a change.
     */
    boolean ilkDurumHistory = false, ilkDurumSMS = false, ilkDurumEmail = false, ilkDurumFb = false, ilkDurumInstagram = false, ilkDurumTwitter = false, ilkDurumNotes = false;

    /**
     * Whether the one-time guide over the details menu item is still due; it is read from
     * preferences in onCreateOptionsMenu.
     */
    boolean showCaseGoster = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);

        myToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        actionTitle = (TextView) findViewById(R.id.title_text);
        imgPhoto = (ImageView) findViewById(R.id.circularimageView1);

        actionTitle.setText(baslik);

        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_status_bar_color));
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_action_bar_color)));

        // All settings for this screen live in the private "bilgi" preferences file; a single
        // editor is kept and reused for every write in the class.
        prefs = getApplicationContext().getSharedPreferences("bilgi", getApplicationContext().MODE_PRIVATE);
        editor = prefs.edit();

        gson = new Gson();

        // Each visibility preference defaults to true, so a fresh install shows all five launcher
        // buttons.
        mEmail = prefs.getString("mEmail", "");
        whatsappVisible = prefs.getBoolean("visibleWhatsapp", true);
        messengerVisible = prefs.getBoolean("visibleMessenger", true);
        skypeVisible = prefs.getBoolean("visibleSkype", true);
        viberVisible = prefs.getBoolean("visibleViber", true);
        telegramVisible = prefs.getBoolean("visibleTelegram", true);

        layout = (CoordinatorLayout) findViewById(R.id.detail_coordinator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btnWhatsapp = (LinearLayout) findViewById(R.id.linear_whatsapp_button);
        btnMessenger = (LinearLayout) findViewById(R.id.linear_messenger_button);
        btnViber = (LinearLayout) findViewById(R.id.linear_viber_button);
        btnTelegram = (LinearLayout) findViewById(R.id.linear_telegram_button);
        btnSkype = (LinearLayout) findViewById(R.id.linear_skype_button);
        detayLinear = (RelativeLayout) findViewById(R.id.rlt_detail_messenger);
        rlt_action_bar = (RelativeLayout) findViewById(R.id.rlt_bar);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        btnDeleteNote = (FloatingActionButton) findViewById(R.id.btnDeleteNote);
        btnSendMail = (FloatingActionButton) findViewById(R.id.btnSendMail);
        btnAddNote = (FloatingActionButton) findViewById(R.id.btnAddNote);

        cizgi_whatsapp = (View) findViewById(R.id.view_cizgi_whatsapp);
        cizgi_messenger = (View) findViewById(R.id.view_cizgi_messenger);
        cizgi_skype = (View) findViewById(R.id.view_cizgi_skype);
        cizgi_viber = (View) findViewById(R.id.view_cizgi_viber);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        btnAddNote.setTag("add");
        btnDeleteNote.hide();

        // A null list means nothing has been stored yet. In that case a default entry for
        // "myProfile" with all seven tabs is created and saved as JSON under
        // "detailVisibleTabsList".
        detailVisibleTabsList = WhycaUtils.getDetailVisibleTabList(this);
        if (detailVisibleTabsList == null) {
            detailVisibleTabsList = new ArrayList<>();
            ArrayList<String> temp = new ArrayList<>();
            temp.add("CALL LOG");
            temp.add("SMS");
            temp.add("GMAIL");
            temp.add("FACEBOOK");
            temp.add("INSTAGRAM");
            temp.add("TWITTER");
            temp.add("NOTES");
            contactVisibleTabsItem = new DetailVisibleTabsItem("myProfile", temp);
            detailVisibleTabsList.add(contactVisibleTabsItem);
            json = gson.toJson(detailVisibleTabsList);
            editor.putString("detailVisibleTabsList", json);
            editor.commit();
        }

        // The loop does not break, so if several entries carry the id "myProfile" the last one
        // wins and its index is remembered.
        for (int i = 0; i < detailVisibleTabsList.size(); i++) {
            if (detailVisibleTabsList.get(i).getContactID().equals("myProfile")) {
                contactVisibleTabsItem = detailVisibleTabsList.get(i);
                visibleTabsItemIndex = i;
            }
        }

        // Covers a stored list that has entries only for other contact ids. The default entry is
        // appended, so with three existing entries it lands at index 3 and visibleTabsItemIndex
        // becomes 3.
        if (contactVisibleTabsItem == null) {
            ArrayList<String> temp = new ArrayList<>();
            temp.add("CALL LOG");
            temp.add("SMS");
            temp.add("GMAIL");
            temp.add("FACEBOOK");
            temp.add("INSTAGRAM");
            temp.add("TWITTER");
            temp.add("NOTES");
            contactVisibleTabsItem = new DetailVisibleTabsItem("myProfile", temp);
            detailVisibleTabsList.add(contactVisibleTabsItem);
            visibleTabsItemIndex = detailVisibleTabsList.size() - 1;
            json = gson.toJson(detailVisibleTabsList);
            editor.putString("detailVisibleTabsList", json);
            editor.commit();
        }


        // When no order is stored, the canonical seven-tab order is saved under "detailTabsList".
        detailTabsSiralamaList = WhycaUtils.getDetailTabList(this);
        if (detailTabsSiralamaList == null) {
            detailTabsSiralamaList = new ArrayList<>();
            detailTabsSiralamaList.add("CALL LOG");
            detailTabsSiralamaList.add("SMS");
            detailTabsSiralamaList.add("GMAIL");
            detailTabsSiralamaList.add("FACEBOOK");
            detailTabsSiralamaList.add("INSTAGRAM");
            detailTabsSiralamaList.add("TWITTER");
            detailTabsSiralamaList.add("NOTES");
            json = gson.toJson(detailTabsSiralamaList);
            editor.putString("detailTabsList", json);
            editor.commit();
        }


        // remove ordered tabs that are not among the visible tabs
        for (int x = 0; x < detailTabsSiralamaList.size(); x++) {
            // For example, an order of CALL LOG, SMS, GMAIL, ... with only SMS and NOTES visible
            // leaves SMS and NOTES. The x-- keeps the index on the element that shifted into the
            // removed slot. This pruning is not written back, so a tab enabled later appears again
            // at its stored position.
            boolean oncekiListedeBulunamadi = true;
            for (int y = 0; y < contactVisibleTabsItem.getTabs().size(); y++) {
                if (detailTabsSiralamaList.get(x).equals(contactVisibleTabsItem.getTabs().get(y))) {
                    oncekiListedeBulunamadi = false;
                }
            }
            if (oncekiListedeBulunamadi) {
                detailTabsSiralamaList.remove(x);
                x--;
            }
        }

        // When every launcher app is turned off, the whole launcher bar is collapsed along with
        // the individual buttons.
        if (!whatsappVisible && !messengerVisible && !skypeVisible && !viberVisible && !telegramVisible) {
            detayLinear.setVisibility(View.GONE);
        }

        if (!whatsappVisible) {
            btnWhatsapp.setVisibility(View.GONE);
            cizgi_whatsapp.setVisibility(View.GONE);
        }

        if (!messengerVisible) {
            btnMessenger.setVisibility(View.GONE);
            cizgi_messenger.setVisibility(View.GONE);
        }

        if (!skypeVisible) {
            btnSkype.setVisibility(View.GONE);
            cizgi_skype.setVisibility(View.GONE);
        }

        if (!viberVisible) {
            btnViber.setVisibility(View.GONE);
            cizgi_viber.setVisibility(View.GONE);
        }

        if (!telegramVisible) {
            btnTelegram.setVisibility(View.GONE);
            cizgi_viber.setVisibility(View.GONE);
        }

        // The adapter must be set before setupWithViewPager, because the TabLayout takes its tabs
        // and their titles from the pager's adapter.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // The page-change listener is attached only in onCreateOptionsMenu and is not called for
        // the initial page, so the floating buttons for page 0 are chosen here from its localized
        // title.
        if(viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.call_log))){
            btnSendMail.hide();
            btnAddNote.hide();
        }else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.gmail))) {
            btnSendMail.show();
            btnAddNote.hide();
        } else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.notes))) {
            btnAddNote.show();
            btnSendMail.hide();
        } else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.sms))) {
            btnSendMail.show();
            btnAddNote.hide();
        }else {
            btnAddNote.hide();
            btnSendMail.hide();
        }

    }

    /**
     * Runs every time the screen becomes visible. The ad calls repeat on each start, but
     * showFacebookBanner adds a view only while its container is empty.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        showFacebookBanner();

        // This instance is replaced by loadInterstitialAdmob, which builds its own before loading.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        // The bubble and its manager are built on the first onStart only, so onResume removes the
        // bubble that is showing. bubbleKaldirildi governs whether the current bubble is removed.
        if (bubbleView == null) {
            bubbleView = (BubbleLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.notification_layout_2, null);
            bubblesManager = new BubblesManager.Builder(getApplicationContext())
                    .setTrashLayout(R.layout.notification_trash_layout)
                    .build();
            bubblesManager.initialize();
        }

        // The listeners are set again on every start on the same bubble view, replacing the
        // previous ones.
        bubbleView.setShouldStickToWall(true);
        // Dragging the bubble to the trash marks it removed, so onResume and onDestroy do not try
        // to remove it a second time.
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                bubbleKaldirildi = true;
            }
        });

        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                // REORDER_TO_FRONT brings the existing instance of this screen forward instead of
                // stacking a new one. The bubble is then removed.
                Intent i = new Intent(MyProfile.this, MyProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                bubbleKaldirildi = true;
                bubblesManager.removeBubble(bubbleView);

                // After 500 ms an interstitial is requested, but only if "uygulamaAktif" is true.
                // onResume sets that flag and onPause clears it, so the ad appears only once this
                // screen has actually resumed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (prefs.getBoolean("uygulamaAktif", false))
                            loadInterstitial();
                    }
                }, 500);
            }
        });

        // Each launcher button follows the same flow. If the app's package is installed, the
        // button starts the app in a new task without keeping it in history, then adds the bubble
        // at (10, 160). If the package is missing, the button offers a store page instead.
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean whatsappInstalledOrNotFlag = WhycaUtils.InstalledOrNot(MyProfile.this, "com.whatsapp");
                if (whatsappInstalledOrNotFlag) {

                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.whatsapp");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(LaunchIntent);

                    // From API 23 the bubble needs the draw-over-other-apps permission; without it
                    // the app still opens but no bubble is added and the flag stays true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.whatsapp_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.whatsapp);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Same launch, bubble and store-dialog flow as the first launcher button, for the package
        // com.facebook.orca.
        btnMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean messengerInstalledOrNotFlag = WhycaUtils.InstalledOrNot(MyProfile.this, "com.facebook.orca");
                if (messengerInstalledOrNotFlag) {

                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.facebook.orca");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(LaunchIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.messenger_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.messenger);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }


            }
        });

        // Same overall flow as the other buttons, except that the app is opened through its URI
        // scheme. setPackage limits resolution to that one package, so no chooser appears.
        btnViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean viberInstalledOrNotFlag = WhycaUtils.InstalledOrNot(MyProfile.this, "com.viber.voip");
                if (viberInstalledOrNotFlag) {

                    Intent LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("viber://"));
                    LaunchIntent.addFlags(0x03080000);
                    LaunchIntent.setPackage("com.viber.voip");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(LaunchIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.viber_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.viber);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.viber.voip")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.viber.voip")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });

        btnTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean telegramInstalledOrNotFlag = WhycaUtils.InstalledOrNot(MyProfile.this, "org.telegram.messenger");
                if (telegramInstalledOrNotFlag) {

                    Intent LaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://"));
                    LaunchIntent.addFlags(0x03080000);
                    LaunchIntent.setPackage("org.telegram.messenger");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(LaunchIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.telegram_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.telegram);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });

        // This launch sets no extra flags. A NullPointerException raised while starting is caught
        // and ends the handler before any bubble is added, so the flag stays true.
        btnSkype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean skypeInstalledOrNotFlag = WhycaUtils.InstalledOrNot(MyProfile.this, "com.skype.raider");
                if (skypeInstalledOrNotFlag) {

                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.skype.raider");

                    try {
                        startActivity(LaunchIntent);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.skype_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.skype);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skype.raider")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.skype.raider")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });

        // Opens the composer that fits the current tab; see openSend.
        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSend();
            }
        });

        // The button's tag chooses the action. "add" pins the app bar and opens an empty note
        // editor; "save" closes the editor through closeContent(false, false). Any other tag, or a
        // notes fragment whose content view is not built yet, does nothing.
        btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment_notes != null) {
                    if (fragment_notes.rlt_notes_content != null) {
                        if (btnAddNote.getTag().toString().equals("add")) {
                            actionBarSabitle();
                            fragment_notes.openContent("", "", "");
                        } else if (btnAddNote.getTag().toString().equals("save")) {
                            fragment_notes.closeContent(false, false);
                        }
                    }

                }
            }
        });

        // Deletion is passed to the notes fragment only while its note content is visible, through
        // closeContent(true, false).
        btnDeleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment_notes != null) {
                    if (fragment_notes.rlt_notes_content != null && fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE)
                        fragment_notes.closeContent(true, false);
                }
            }
        });

    }

    /**
     * Tries the Facebook interstitial first and shows it as soon as it loads; on any error it
     * falls back to the AdMob interstitial. Each call creates a new ad object, so the earlier one
     * is dropped.
     */
    public void loadInterstitial() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        interstitialAdFacebook = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        interstitialAdFacebook.loadAd();
        interstitialAdFacebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadInterstitialAdmob();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAdFacebook.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * Builds a fresh AdMob interstitial on every call and shows it from onAdLoaded, so a failed
     * load simply shows nothing.
     */
    public void loadInterstitialAdmob() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }

    /**
     * Fallback banner used only after the Facebook banner fails. A location stored under
     * "locationBanner" is copied into the request when one exists.
     */
    public void showAdmobBanner() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view);
        AdRequest adRequest;
        Location location = WhycaUtils.getLocation(MyProfile.this, "locationBanner");
        if (location != null) {
            adRequest = new AdRequest.Builder().setLocation(new Location(location)).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only an INVISIBLE banner is made visible here; the Facebook banner's onAdLoaded
                // sets that state, and a GONE banner stays hidden.
                if (mAdView.getVisibility() == View.INVISIBLE)
                    mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no banner shown, the floating buttons get 16 dp margins on every side.
                // btnAddNote is given the same params object as btnSendMail, so the two share one
                // instance.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) btnSendMail.getLayoutParams();
                marginLayoutParams.setMargins(WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16));
                btnSendMail.setLayoutParams(marginLayoutParams);
                btnAddNote.setLayoutParams(marginLayoutParams);

                ViewGroup.MarginLayoutParams marginLayoutParamsDelete = (ViewGroup.MarginLayoutParams) btnDeleteNote.getLayoutParams();
                marginLayoutParamsDelete.setMargins(WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16), WhycaUtils.dpToPx(MyProfile.this, 16));
                btnDeleteNote.setLayoutParams(marginLayoutParamsDelete);

                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

        mAdView.loadAd(adRequest);
    }

    public void showFacebookBanner() {
        // A new AdView is created on every call, but it is attached and loaded only while the
        // container has no child. Because of that check, repeated onStart calls keep the first
        // banner.
        facebookAdView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        if (adContainer.getChildCount() == 0) {
            adContainer.addView(facebookAdView);
            facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
                // On error the Facebook container collapses and the AdMob banner is requested in
                // its place.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    adContainer.setVisibility(View.GONE);
                    showAdmobBanner();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    adContainer.setVisibility(View.VISIBLE);
                    if (mAdView != null)
                        mAdView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Request an ad
            facebookAdView.loadAd();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFrag, so the title at
     * index i always belongs to fragment i. The localized titles are how back(), openSend and
     * onPageSelected tell which tab is current.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * An offscreen limit of 6 keeps six pages alive on each side of the current one, so with all
     * seven tabs every fragment stays created and the fragment fields read elsewhere keep their
     * views.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.setOffscreenPageLimit(6);
        viewPager.setClipToPadding(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Pages are created in the stored order, and each fragment receives this activity's intent
        // extras. Keys that are not among the seven names are ignored.
        for (int i = 0; i < detailTabsSiralamaList.size(); i++) {

            if (detailTabsSiralamaList.get(i).equals("CALL LOG")) {
                fragment_personal_callhistory = new MyProfileCallHistory();
                fragment_personal_callhistory.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_personal_callhistory, getString(R.string.call_log));
            }

            if (detailTabsSiralamaList.get(i).equals("SMS")) {
                fragment_sms = new FragmentMySms();
                fragment_sms.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_sms, getString(R.string.sms));
            }

            if (detailTabsSiralamaList.get(i).equals("GMAIL")) {
                fragment_gmail = new MyProfileGmail();
                fragment_gmail.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_gmail, getString(R.string.gmail));
            }

            if (detailTabsSiralamaList.get(i).equals("FACEBOOK")) {
                fragment_facebook = new MyProfileFacebook();
                fragment_facebook.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_facebook, getString(R.string.facebook));
            }

            if (detailTabsSiralamaList.get(i).equals("INSTAGRAM")) {
                fragment_instagram = new MyProfileInstagram();
                fragment_instagram.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_instagram, getString(R.string.instagram));
            }

            if (detailTabsSiralamaList.get(i).equals("TWITTER")) {
                fragment_twitter = new MyProfileTwitter();
                fragment_twitter.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_twitter, getString(R.string.twitter));
            }

            if (detailTabsSiralamaList.get(i).equals("NOTES")) {
                fragment_notes = new MyProfileNotes();
                fragment_notes.setArguments(getIntent().getExtras());
                adapter.addFrag(fragment_notes, getString(R.string.notes));
            }

        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back presses use the same tab-aware handling as back(), so a press first closes an
        // opened item or goes back in web history before leaving.
        back();
    }

    public void back() {
        // The current page's localized title picks the branch. A title that matches no branch
        // leaves the press without effect.
        String title = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()).toString();

        if (title.equals(getString(R.string.sms))) {
            if (fragment_sms != null) {
                if (fragment_sms.ln_sms_icerik != null) {
                    // An open conversation is closed back to the list and the title reset.
                    // Clearing sonTiklananTelNo means openSend no longer targets that number.
                    // While the fragment exists but its content view is still null, the press does
                    // nothing.
                    if (fragment_sms.ln_sms_icerik.getVisibility() == View.VISIBLE) {
                        fragment_sms.ln_sms_konu.setVisibility(View.VISIBLE);
                        fragment_sms.ln_sms_icerik.setVisibility(View.GONE);
                        fragment_sms.ln_sms_icerik.startAnimation(fragment_sms.animHide);
                        actionTitle.setText(baslik);

                        fragment_sms.sonTiklananTelNo = "";

                        actionBarDuzelt();
                    } else {
                        sayfadanCik();
                    }
                }
            }else{
                sayfadanCik();
            }

        } else if (title.equals(getString(R.string.gmail))) {
            // If the fragment or its content view is missing, the press does nothing on this tab.
            // Otherwise an open mail closes back to its list and the pull-to-refresh is enabled
            // again.
            if (fragment_gmail != null && fragment_gmail.ln_gmail_icerik != null) {
                if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                    fragment_gmail.ln_gmail_konu.setVisibility(View.VISIBLE);
                    fragment_gmail.ln_gmail_icerik.setVisibility(View.GONE);
                    fragment_gmail.ln_gmail_icerik.startAnimation(fragment_gmail.animHide);
                    fragment_gmail.swipeRefreshLayout.setEnabled(true);
                    actionTitle.setText(baslik);

                    // The list search comes back only when no refresh is running, matching the
                    // rule in onPageSelected.
                    if (!fragment_gmail.swipeRefreshLayout.isRefreshing()) {
                        menuItem.setVisible(true);
                    }
                    if (fragment_gmail.ln_gmail_icerik.getVisibility() != View.VISIBLE) {
                        // mail açıkken content search görünecek
                        menuItemIcerik.collapseActionView();
                        menuItemIcerik.setVisible(false);
                    }

                    actionBarDuzelt();
                } else {
                    sayfadanCik();
                }
            }
        } else if (title.equals(getString(R.string.call_log))) {
            sayfadanCik();
        } else if (title.equals(getString(R.string.instagram))) {
            // The three web tabs share one rule: go back in web history while possible and clear
            // the fragment's hataOlustu, otherwise leave through sayfadanCik.
            if (fragment_instagram != null) {
                if (fragment_instagram.webView != null) {
                    if (fragment_instagram.webView.canGoBack()) {
                        fragment_instagram.hataOlustu = false;
                        fragment_instagram.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                }else{
                    sayfadanCik();
                }
            }else{
                sayfadanCik();
            }
        } else if (title.equals(getString(R.string.facebook))) {
            if (fragment_facebook != null) {
                if (fragment_facebook.webView != null) {
                    if (fragment_facebook.webView.canGoBack()) {
                        fragment_facebook.hataOlustu = false;
                        fragment_facebook.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                }else{
                    sayfadanCik();
                }
            }else{
                sayfadanCik();
            }
        } else if (title.equals(getString(R.string.twitter))) {
            if (fragment_twitter != null) {
                if (fragment_twitter.webView != null) {
                    if (fragment_twitter.webView.canGoBack()) {
                        fragment_twitter.hataOlustu = false;
                        fragment_twitter.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                }else{
                    sayfadanCik();
                }
            }else{
                sayfadanCik();
            }
        } else if (title.equals(getString(R.string.notes))) {
            if (fragment_notes != null) {
                if (fragment_notes.rlt_notes_content != null) {
                    // An open note is closed through closeContent(false, true); if no note is open
                    // the screen is left. A null content view leaves the press without effect.
                    if (fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE) {
                        fragment_notes.closeContent(false, true);
                    } else {
                        sayfadanCik();
                    }
                }
            }
        }

    }

    /**
     * Builds the menu, then hides all three search items; the page-change listener makes them
     * visible per tab. Because the listener and the search views are set here, this method must
     * run after onCreate has created viewPager and prefs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_profile_menu, menu);

        menuDetails = menu.findItem(R.id.menuPersonDetails);
        MenuItem searchItem = menu.findItem(R.id.menuGmail_arama);
        MenuItem searchItemIcerik = menu.findItem(R.id.menuGmailIcerik_arama);
        MenuItem callsSearchItem = menu.findItem(R.id.menuCallLogSearch);

        menuItem = searchItem;
        menuItemIcerik = searchItemIcerik;
        menuItemCallsSearch = callsSearchItem;

        menuItem.setVisible(false);
        menuItemIcerik.setVisible(false);
        menuItemCallsSearch.setVisible(false);

        showCaseGoster = prefs.getBoolean("showCaseGoster", true);

        // The guide is posted 500 ms later so the toolbar item exists to target. The "shown" flag
        // is saved only after show() returns, so if building the guide throws it is tried again on
        // the next visit.
        if (showCaseGoster) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToolbarActionItemTarget target = new ToolbarActionItemTarget(myToolbar, R.id.menuPersonDetails);
                        ShowcaseView showcaseView = new ShowcaseView.Builder(MyProfile.this)
                                .withNewStyleShowcase()
                                .setTarget(target)
                                .setStyle(R.style.CustomShowcaseTheme2)
                                .setContentText(R.string.detail_guide_text)
                                .build();
                        showcaseView.show();

                        editor.putBoolean("showCaseGoster", false);
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each branch sets the search items, floating buttons, title and pager padding for
                // the tab just selected, keyed by its localized title.
                String title = viewPager.getAdapter().getPageTitle(position).toString();

                if (title.equals(getString(R.string.call_log))) {
                    menuItemCallsSearch.setVisible(true);
                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();
                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();
                    actionTitle.setText(baslik);
                    btnSendMail.hide();
                    btnAddNote.hide();
                    btnDeleteNote.hide();

                    viewPager.setPadding(WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0));

                } else if (title.equals(getString(R.string.gmail))) {
                    actionTitle.setText(baslik);

                    // The mail-list search appears only while no mail is open, no refresh runs and
                    // the adapter has at least one item. An empty or missing adapter hides and
                    // collapses it.
                    if (fragment_gmail != null && fragment_gmail.ln_gmail_icerik != null) {
                        if (fragment_gmail.ln_gmail_icerik.getVisibility() != View.VISIBLE) {
                            if (!fragment_gmail.swipeRefreshLayout.isRefreshing()) {
                                if(fragment_gmail.listAdapter != null){
                                    if (fragment_gmail.listAdapter.getItemCount() == 0) {
                                        menuItem.setVisible(false);
                                        menuItem.collapseActionView();
                                        searchView.onActionViewCollapsed();
                                    } else {
                                        menuItem.setVisible(true);
                                    }
                                }else{
                                    menuItem.setVisible(false);
                                    menuItem.collapseActionView();
                                    searchView.onActionViewCollapsed();
                                }
                            }
                        }
                        if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                            // mail açıkken content search görünecek
                            menuItemIcerik.setVisible(true);
                        }


                    }

                    menuItemCallsSearch.setVisible(false);
                    menuItemCallsSearch.collapseActionView();
                    searchViewCallsSearch.onActionViewCollapsed();

                    btnSendMail.show();
                    btnAddNote.hide();
                    btnDeleteNote.hide();

                    viewPager.setPadding(WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0));
                } else if (title.equals(getString(R.string.sms))) {
                    actionTitle.setText(baslik);

                    // While a conversation is open, the toolbar shows the fragment's isim instead
                    // of the default title.
                    if (fragment_sms.ln_sms_icerik != null) {
                        if (fragment_sms.ln_sms_icerik.getVisibility() == View.VISIBLE) {
                            actionTitle.setText(fragment_sms.isim);
                        }
                    }

                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();

                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();

                    menuItemCallsSearch.setVisible(false);
                    menuItemCallsSearch.collapseActionView();
                    searchViewCallsSearch.onActionViewCollapsed();

                    btnSendMail.show();
                    btnAddNote.hide();
                    btnDeleteNote.hide();

                    viewPager.setPadding(WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0));
                } else if (title.equals(getString(R.string.facebook)) ||
                        title.equals(getString(R.string.twitter)) ||
                        title.equals(getString(R.string.instagram))) {

                    // The three web tabs hide every search item and floating button. Only the
                    // Facebook tab resets the pager padding here.
                    if (title.equals(getString(R.string.facebook))) {
                        viewPager.setPadding(WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0));
                    }
                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();
                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();
                    menuItemCallsSearch.setVisible(false);
                    menuItemCallsSearch.collapseActionView();
                    searchViewCallsSearch.onActionViewCollapsed();
                    btnAddNote.hide();
                    btnSendMail.hide();
                    actionTitle.setText(baslik);
                    btnDeleteNote.hide();

                } else if (title.equals(getString(R.string.notes))) {
                    // The delete button reappears only when a note was left open on this tab.
                    btnAddNote.show();
                    btnSendMail.hide();

                    if (fragment_notes != null) {
                        if (fragment_notes.rlt_notes_content != null) {
                            if (fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE)
                                btnDeleteNote.show();
                        }
                    }

                    viewPager.setPadding(WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0), WhycaUtils.dpToPx(MyProfile.this, 0));
                    actionTitle.setText(baslik);
                }

                // Leaving the mail tab closes any open mail, the same way back() does, so
                // returning shows the list.
                if (!title.equals(getString(R.string.gmail))) {
                    if (fragment_gmail != null && fragment_gmail.ln_gmail_icerik != null) {
                        if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                            fragment_gmail.ln_gmail_konu.setVisibility(View.VISIBLE);
                            fragment_gmail.ln_gmail_icerik.setVisibility(View.GONE);
                            fragment_gmail.ln_gmail_icerik.startAnimation(fragment_gmail.animHide);
                            fragment_gmail.swipeRefreshLayout.setEnabled(true);
                            actionTitle.setText(baslik);
                            if (fragment_gmail.ln_gmail_icerik.getVisibility() != View.VISIBLE) {
                                // mail açıkken content search görünecek
                                menuItemIcerik.collapseActionView();
                                menuItemIcerik.setVisible(false);
                            }
                            actionBarDuzelt();
                        }
                    }

                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three search views use this activity's searchable configuration.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        if (searchItemIcerik != null) {
            searchViewIcerik = (SearchView) searchItemIcerik.getActionView();
            searchViewIcerik.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        if (callsSearchItem != null) {
            searchViewCallsSearch = (SearchView) callsSearchItem.getActionView();
            searchViewCallsSearch.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }


        // Closing a search restores the unfiltered data by building a new adapter over the
        // fragment's full list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {


                fragment_gmail.listAdapter = new GmailAdapter(fragment_gmail.getContext(), fragment_gmail.emailList, false);
                fragment_gmail.recyclerView.setAdapter(fragment_gmail.listAdapter);

                return false;
            }
        });

        searchViewIcerik.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), fragment_gmail.messageList);
                fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);
                fragment_gmail.txtIcerikUyari.setVisibility(View.GONE);

                return false;
            }
        });

        searchViewCallsSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                fragment_personal_callhistory.adapter = new CallHistoryAdptr(fragment_personal_callhistory.getContext(), fragment_personal_callhistory.callListe);
                fragment_personal_callhistory.listview.setAdapter(fragment_personal_callhistory.adapter);

                return false;
            }
        });

        searchViewCallsSearch.setQueryHint(getString(R.string.search_word));
        // Matching is case-insensitive over the name and number joined with no separator. An empty
        // query matches every entry, and with name "Ann" and number "123" the query "nn1" still
        // matches across the join. With no result, the empty-state text quotes the query.
        searchViewCallsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (fragment_personal_callhistory != null) {
                    if (fragment_personal_callhistory.callListe != null) {

                        ArrayList arama = new ArrayList<>();
                        for (int i = 0; i < fragment_personal_callhistory.callListe.size(); i++) {
                            String icerik = fragment_personal_callhistory.callListe.get(i).getisim() + fragment_personal_callhistory.callListe.get(i).gettelNo();
                            if (icerik.toLowerCase().contains(newText.toLowerCase())) {
                                arama.add(fragment_personal_callhistory.callListe.get(i));
                            }
                        }

                        fragment_personal_callhistory.adapter = new CallHistoryAdptr(fragment_personal_callhistory.getContext(), arama);

                        if (arama.size() > 0) {
                            fragment_personal_callhistory.txtListeBos.setVisibility(View.GONE);
                            fragment_personal_callhistory.imgNotFound.setVisibility(View.GONE);
                        } else {
                            fragment_personal_callhistory.txtListeBos.setText(getString(R.string.no_result_for) + "\"" + newText + "\"");
                            fragment_personal_callhistory.imgNotFound.setImageResource(R.drawable.not_found_search);
                            fragment_personal_callhistory.txtListeBos.setVisibility(View.VISIBLE);
                            fragment_personal_callhistory.imgNotFound.setVisibility(View.VISIBLE);
                        }
                        fragment_personal_callhistory.listview.setAdapter(fragment_personal_callhistory.adapter);
                    }
                }

                return true;
            }

        });

        searchView.setQueryHint(getString(R.string.search_word));
        searchViewIcerik.setQueryHint(getString(R.string.search_word));

        // Each email's text is its subject plus every message body and its attachments, each body
        // and its attachments joined by one space. When emailList is null or empty, typing changes
        // nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (fragment_gmail != null) {
                    if (fragment_gmail.emailList != null && fragment_gmail.emailList.size() > 0) {
                        emailListArama = new ArrayList<>();
                        for (int i = 0; i < fragment_gmail.emailList.size(); i++) {
                            String icerik = fragment_gmail.emailList.get(i).getbaslik();
                            for (int j = 0; j < fragment_gmail.emailList.get(i).getemail_message_list().size(); j++) {
                                icerik += fragment_gmail.emailList.get(i).getemail_message_list().get(j).geticerik() + " " + fragment_gmail.emailList.get(i).getemail_message_list().get(j).getekler();

                            }
                            if (icerik.toLowerCase().contains(newText.toLowerCase())) {
                                emailListArama.add(fragment_gmail.emailList.get(i));
                            }

                            // The adapter is rebuilt on every pass of the outer loop, so the one
                            // set after the last email holds the complete result.
                            fragment_gmail.listAdapter = new GmailAdapter(fragment_gmail.getContext(), emailListArama, false);
                            fragment_gmail.recyclerView.setAdapter(fragment_gmail.listAdapter);
                        }

                        // An empty result shows the "no result" warning with the quoted query; any
                        // match hides the warnings.
                        if (emailListArama.size() > 0) {
                            fragment_gmail.uyarilarGizle();
                        } else {
                            fragment_gmail.uyarilarGoster(getString(R.string.no_result_for) + " " + "\"" + newText + "\"", "", false, false, false, R.drawable.not_found_search);

                        }

                    }
                }
                return true;
            }
        });


        searchViewIcerik.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering runs only while a mail is open. With orjinalListe true it searches the
                // messages of the email at tiklananPosition; otherwise it searches the fragment's
                // messageListArama.
                if (aramaIcerikSayac > 0) {
                    messageListArama = new ArrayList<>();
                    String icerik;
                    if (fragment_gmail != null) {
                        if (fragment_gmail.ln_gmail_icerik != null) {
                            if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE && fragment_gmail.orjinalListe) {
                                if (fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().size() > 0) {

                                    for (int i = 0; i < fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().size(); i++) {
                                        icerik = fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i).geticerik() + " " + fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i).getekler();
                                        if (icerik.toLowerCase().contains(newText.toLowerCase())) {
                                            messageListArama.add(fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i));
                                        }
                                        fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), messageListArama);
                                        fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);

                                    }

                                }

                            } else if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE && !fragment_gmail.orjinalListe) {
                                for (int i = 0; i < fragment_gmail.messageListArama.size(); i++) {
                                    icerik = fragment_gmail.messageListArama.get(i).geticerik() + " " + fragment_gmail.messageListArama.get(i).getekler();

                                    if (icerik.toLowerCase().contains(newText.toLowerCase())) {
                                        messageListArama.add(fragment_gmail.messageListArama.get(i));
                                    }
                                    fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), messageListArama);
                                    fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);

                                }

                            }

                            // The warning is updated whenever the content view exists. With an
                            // empty result it shows even when neither filter branch ran.
                            if (messageListArama.size() > 0) {
                                fragment_gmail.txtIcerikUyari.setVisibility(View.GONE);
                                fragment_gmail.imgNotFoundIcerik.setVisibility(View.GONE);
                            } else {
                                fragment_gmail.imgNotFoundIcerik.setImageResource(R.drawable.not_found_search);
                                fragment_gmail.txtIcerikUyari.setText(getString(R.string.no_result_for) + " " + "\"" + newText + "\"");
                                fragment_gmail.imgNotFoundIcerik.setVisibility(View.VISIBLE);
                                fragment_gmail.txtIcerikUyari.setVisibility(View.VISIBLE);
                            }
                        }


                    }

                }

                aramaIcerikSayac++;

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The search items handle their own expansion, so these cases only return true to
            // consume the click.
            case R.id.menuCallLogSearch:
                break;

            case R.id.menuGmail_arama:
                break;

            case R.id.menuGmailIcerik_arama:
                break;

            case R.id.menuPersonDetails:
                // The item stays disabled until the dialog's dismiss listener runs, which prevents
                // a second dialog from opening on top of the first.
                menuDetails.setEnabled(false);

                View person_detail_view = LayoutInflater.from(this).inflate(R.layout.dialog_details_myprofile, null);
                final CheckBox chk_personelDetailsHistory = (CheckBox) person_detail_view.findViewById(R.id.chkHistory);
                final CheckBox chk_personelDetailsSms = (CheckBox) person_detail_view.findViewById(R.id.chkSMS);
                final CheckBox chk_personelDetailsEmail = (CheckBox) person_detail_view.findViewById(R.id.chkEmail);
                final CheckBox chk_personelDetailsFb = (CheckBox) person_detail_view.findViewById(R.id.chkFacebook);
                final CheckBox chk_personelDetailsInstagram = (CheckBox) person_detail_view.findViewById(R.id.chkInstagram);
                final CheckBox chk_personelDetailsTwitter = (CheckBox) person_detail_view.findViewById(R.id.chkTwitter);
                final CheckBox chk_personelDetailsSkype = (CheckBox) person_detail_view.findViewById(R.id.chkSkype);
                final CheckBox chk_personelDetailsNotes = (CheckBox) person_detail_view.findViewById(R.id.chkNotes);
                final TextView txtEmail = (TextView) person_detail_view.findViewById(R.id.txtEmail);
                final TextView txtFb = (TextView) person_detail_view.findViewById(R.id.txtFb);
                final TextView txtInstragram = (TextView) person_detail_view.findViewById(R.id.txtInstagram);
                final TextView txtTwitter = (TextView) person_detail_view.findViewById(R.id.txtTwitter);
                final TextView txtSkype = (TextView) person_detail_view.findViewById(R.id.txtSkype);
                final TextView txtBilgiHistory = (TextView) person_detail_view.findViewById(R.id.txtHistory);
                final TextView txtBilgiSms = (TextView) person_detail_view.findViewById(R.id.txtSMS);
                final TextView txtBilgiEmail = (TextView) person_detail_view.findViewById(R.id.txtBilgiEmail);
                final TextView txtBilgiFb = (TextView) person_detail_view.findViewById(R.id.txtBilgiFb);
                final TextView txtBilgiInstragram = (TextView) person_detail_view.findViewById(R.id.txtBilgiInstagram);
                final TextView txtBilgiTwitter = (TextView) person_detail_view.findViewById(R.id.txtBilgiTwitter);
                final TextView txtBilgiSkype = (TextView) person_detail_view.findViewById(R.id.txtBilgiSkype);
                final TextView txtBilgiNotes = (TextView) person_detail_view.findViewById(R.id.txtNotes);
                LinearLayout ln_edit_btn = (LinearLayout) person_detail_view.findViewById(R.id.ln_edit_btn);
                ImageView kapatBtn = (ImageView) person_detail_view.findViewById(R.id.kapatBtn);
                ImageView editBtn = (ImageView) person_detail_view.findViewById(R.id.editBtn);

                AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
                alertadd.setView(person_detail_view);
                alertadd.setCancelable(true);

                final AlertDialog alertDialog = alertadd.create();

                if (!mEmail.equals("")) {
                    txtEmail.setText(mEmail);
                    txtEmail.setVisibility(View.VISIBLE);
                } else {
                    txtEmail.setText(R.string.no_email_address);
                }

                txtFb.setText(R.string.my_accounts_info);
                txtInstragram.setText(R.string.my_accounts_info);
                txtTwitter.setText(R.string.my_accounts_info);
                txtSkype.setText(R.string.my_accounts_info_skype);

                // Checkboxes start from the visible-tab list. Skype is a launcher button, not a
                // tab, so its box follows skypeVisible; it is set inside the loop, which leaves it
                // unchecked when the tab list is empty.
                for (int i = 0; i < contactVisibleTabsItem.getTabs().size(); i++) {


                    if (contactVisibleTabsItem.getTabs().get(i).equals("CALL LOG")) {
                        txtBilgiHistory.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsHistory.setChecked(true);
                        ilkDurumHistory = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("SMS")) {
                        txtBilgiSms.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsSms.setChecked(true);
                        ilkDurumSMS = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("GMAIL")) {
                        txtBilgiEmail.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsEmail.setChecked(true);
                        ilkDurumEmail = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("FACEBOOK")) {
                        txtBilgiFb.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsFb.setChecked(true);
                        ilkDurumFb = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("INSTAGRAM")) {
                        txtBilgiInstragram.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsInstagram.setChecked(true);
                        ilkDurumInstagram = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("TWITTER")) {
                        txtBilgiTwitter.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsTwitter.setChecked(true);
                        ilkDurumTwitter = true;
                    }

                    if (contactVisibleTabsItem.getTabs().get(i).equals("NOTES")) {
                        txtBilgiNotes.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsNotes.setChecked(true);
                        ilkDurumNotes = true;
                    }

                    if (skypeVisible) {
                        txtBilgiSkype.setTextColor(getResources().getColor(R.color.mavi));
                        chk_personelDetailsSkype.setChecked(true);
                    }

                }

                // The listeners are attached after the initial setChecked calls, so the initial
                // state does not fire them and the label colours above stay as set.
                chk_personelDetailsHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiHistory.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiHistory.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });


                chk_personelDetailsSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiSms.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiSms.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiEmail.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiEmail.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsFb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiFb.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiFb.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiTwitter.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiTwitter.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsInstagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiInstragram.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiInstragram.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsNotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiNotes.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiNotes.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });

                chk_personelDetailsSkype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            txtBilgiSkype.setTextColor(getResources().getColor(R.color.mavi));
                        } else {
                            txtBilgiSkype.setTextColor(getResources().getColor(R.color.grey_500));
                        }
                    }
                });


                chk_personelDetailsHistory.setVisibility(View.VISIBLE);

                chk_personelDetailsSms.setVisibility(View.VISIBLE);

                chk_personelDetailsEmail.setVisibility(View.VISIBLE);

                chk_personelDetailsFb.setVisibility(View.VISIBLE);

                chk_personelDetailsInstagram.setVisibility(View.VISIBLE);

                chk_personelDetailsTwitter.setVisibility(View.VISIBLE);

                chk_personelDetailsSkype.setVisibility(View.VISIBLE);

                chk_personelDetailsNotes.setVisibility(View.VISIBLE);

                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int durum = 0;

                        // temp collects the checked tabs in the fixed canonical order, not the
                        // user's tab order; onCreate filters the stored order against it after the
                        // restart.
                        ArrayList<String> temp = new ArrayList<>();

                        if (chk_personelDetailsHistory.isChecked()) {
                            temp.add("CALL LOG");
                            durum++;
                        }

                        if (chk_personelDetailsSms.isChecked()) {
                            temp.add("SMS");
                            durum++;
                        }

                        if (chk_personelDetailsEmail.isChecked()) {
                            temp.add("GMAIL");
                            durum++;
                        }

                        if (chk_personelDetailsFb.isChecked()) {
                            temp.add("FACEBOOK");
                            durum++;
                        }

                        if (chk_personelDetailsInstagram.isChecked()) {
                            temp.add("INSTAGRAM");
                            durum++;
                        }

                        if (chk_personelDetailsTwitter.isChecked()) {
                            temp.add("TWITTER");
                            durum++;
                        }

                        if (chk_personelDetailsNotes.isChecked()) {
                            temp.add("NOTES");
                        }

                        // The Skype choice is committed before the tab-count check, so it is saved
                        // even when the save itself is then refused with the warning.
                        if (chk_personelDetailsSkype.isChecked()) {
                            btnSkype.setVisibility(View.VISIBLE);
                            cizgi_skype.setVisibility(View.VISIBLE);
                            skypeVisible = true;
                            editor.putBoolean("visibleSkype", skypeVisible);
                            detayLinear.setVisibility(View.VISIBLE);
                        } else {
                            btnSkype.setVisibility(View.GONE);
                            cizgi_skype.setVisibility(View.GONE);
                            skypeVisible = false;
                            editor.putBoolean("visibleSkype", skypeVisible);

                            if (!whatsappVisible && !messengerVisible && !skypeVisible && !viberVisible && !telegramVisible)
                                detayLinear.setVisibility(View.GONE);
                        }

                        editor.commit();

                        // durum counts only the six tabs other than NOTES and must reach 2. For
                        // example, CALL LOG plus NOTES gives 1 and shows the warning, while CALL
                        // LOG plus SMS gives 2.
                        if (durum > 1) { // en az iki sekme seçilmiş ve seçili olma durumlarından biri değişmişse kaydeder
                            if (ilkDurumHistory != chk_personelDetailsHistory.isChecked() || ilkDurumSMS != chk_personelDetailsSms.isChecked()
                                    || ilkDurumEmail != chk_personelDetailsEmail.isChecked() || ilkDurumFb != chk_personelDetailsFb.isChecked()
                                    || ilkDurumInstagram != chk_personelDetailsInstagram.isChecked() || ilkDurumTwitter != chk_personelDetailsTwitter.isChecked()
                                    || ilkDurumNotes != chk_personelDetailsNotes.isChecked()) {

                                // The old entry is removed and the new one appended, so the index
                                // moves to the end. With three entries and "myProfile" at 0, the
                                // new entry ends up at index 2.
                                detailVisibleTabsList.remove(visibleTabsItemIndex);
                                contactVisibleTabsItem = new DetailVisibleTabsItem("myProfile", temp);
                                detailVisibleTabsList.add(contactVisibleTabsItem);
                                visibleTabsItemIndex = detailVisibleTabsList.size() - 1;

                                for(int i=0; i<temp.size(); i++){
                                    Log.e("--", "girdi " + temp.get(i));
                                }

                                json = gson.toJson(detailVisibleTabsList);
                                editor.putString("detailVisibleTabsList", json);
                                editor.commit();

                                // Restarting with the same intent rebuilds the pager with the new
                                // tab set. The return skips the "saved" message.
                                finish();
                                startActivity(getIntent());
                                return;
                            }
                        } else { // hiç tab yada bir tane tab seçilmemişse
                            Snackbar snackbar = Snackbar
                                    .make(person_detail_view, getString(R.string.two_tabs_enable), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyProfile.this, R.color.snackbar_background));
                            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(MyProfile.this, R.color.snackbar_text));
                            snackbar.show();
                            return;
                        }

                        // Shown whenever neither the restart path nor the warning above is taken.
                        Snackbar snackbar = Snackbar
                                .make(person_detail_view, getString(R.string.saved), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyProfile.this, R.color.snackbar_background));
                        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(MyProfile.this, R.color.snackbar_text));
                        snackbar.show();
                    }
                });

                kapatBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });

                // However the dialog is closed, the details item becomes usable again.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        menuDetails.setEnabled(true);
                    }
                });

                alertDialog.show();
                break;

            case android.R.id.home:
                // The toolbar's up arrow leaves through sayfadanCik directly, with no per-tab
                // closing.
                sayfadanCik();
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back to this screen removes any bubble that a launcher button or openSend added.
        if (!bubbleKaldirildi) {
            bubbleKaldirildi = true;
            bubblesManager.removeBubble(bubbleView);
        }

        // Marks this screen as active; the bubble click's delayed task reads this before
        // requesting an interstitial.
        editor.putBoolean("uygulamaAktif", true);
        editor.commit();
    }

    /**
     * Removes any remaining bubble so it does not stay over other apps after this screen is gone,
     * and releases the bubbles manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!bubbleKaldirildi) {
            bubbleKaldirildi = true;
            bubblesManager.removeBubble(bubbleView);
        }
        // Recycling releases the manager built in onStart; the null check covers a destroy that
        // happens before onStart ever ran.
        if (bubblesManager != null) bubblesManager.recycle();

        editor.putString("KarsiEmailAdres", "");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so the bubble's delayed interstitial fires only when this screen
        // has resumed again.
        editor.putBoolean("uygulamaAktif", false);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK is handled. It reloads the stored mail address and
        // passes the result on to the mail fragment; every other result is ignored.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                mEmail = prefs.getString("mEmail", "");
                if (fragment_gmail != null) {
                    fragment_gmail.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Drops SCROLL_FLAG_SCROLL from the launcher bar, the tabs and the toolbar, so they stay fixed
     * while a note is edited. Each cast requires the view to be a direct child of the
     * AppBarLayout.
     */
    public void actionBarSabitle() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                detayLinear.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        detayLinear.setLayoutParams(params);

        AppBarLayout.LayoutParams tabParams = (AppBarLayout.LayoutParams)
                tabLayout.getLayoutParams();
        tabParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        tabLayout.setLayoutParams(tabParams);

        AppBarLayout.LayoutParams myToolbarParams = (AppBarLayout.LayoutParams)
                myToolbar.getLayoutParams();
        myToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        myToolbar.setLayoutParams(myToolbarParams);
    }

    /**
     * Restores SCROLL | ENTER_ALWAYS, so the bars scroll away with the content and return on any
     * downward scroll; it undoes actionBarSabitle.
     */
    public void actionBarDuzelt() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                detayLinear.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        detayLinear.setLayoutParams(params);

        AppBarLayout.LayoutParams tabParams = (AppBarLayout.LayoutParams)
                tabLayout.getLayoutParams();
        tabParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        tabLayout.setLayoutParams(tabParams);

        AppBarLayout.LayoutParams myToolbarParams = (AppBarLayout.LayoutParams)
                myToolbar.getLayoutParams();
        myToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        myToolbar.setLayoutParams(myToolbarParams);
    }

    public void openSend() {
        // The action depends on the current tab; tabs other than SMS and mail do nothing.
        String title = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()).toString();

        if (title.equals(getString(R.string.sms))) {
            if (fragment_sms != null) {
                if (fragment_sms.ln_sms_icerik != null) {
                    // An open conversation opens the composer for its number, and the list view
                    // opens an empty "sms:" composer. The bubble is added whenever the content
                    // view exists, even when the number is empty and nothing was launched.
                    if (fragment_sms.ln_sms_icerik.getVisibility() == View.VISIBLE) {
                        if (!fragment_sms.sonTiklananTelNo.equals("")) {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse("sms:" + fragment_sms.sonTiklananTelNo));
                            startActivity(sendIntent);
                        }
                    } else {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse("sms:"));
                        startActivity(sendIntent);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                }
            }
        } else if (title.equals(getString(R.string.gmail))) {
            // An empty mEmail disables the mail action entirely, with no dialog.
            if (!mEmail.equals("")) {
                boolean emailInstalledOrNotFlag = WhycaUtils.InstalledOrNot(this, "com.google.android.gm");
                if (emailInstalledOrNotFlag) {
                    if (fragment_gmail != null) {
                        if (fragment_gmail.ln_gmail_icerik != null) {
                            // While a mail is open, a message/rfc822 send intent addressed to
                            // tiklananKarsiEmail is limited to the mail app's package. It returns
                            // without adding the bubble, and a Toast reports when no activity can
                            // take it.
                            if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("message/rfc822");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{fragment_gmail.tiklananKarsiEmail});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                try {
                                    intent.setPackage("com.google.android.gm");
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(this, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
                                }

                                return;
                            }
                        }

                    }


                    // With no mail open, the mail app is launched like the messenger buttons and
                    // the bubble is added under the same overlay-permission rule.
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.google.android.gm");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(LaunchIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(MyProfile.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.gmail_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.gmail_dialog);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gm")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gm")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    public void sayfadanCik() {
        // Off the first page, back returns to page 0 with animation. On page 0 the screen finishes
        // once with RESULT_OK.
        if (viewPager.getCurrentItem() == 0) {
            if(cikisYap == 0){
                Intent intent = new Intent();

                // "rateGoster" is added only when rateSayac is exactly 30 and isShowRate is false;
                // a count of 29 or 31 adds nothing.
                if(prefs.getInt("rateSayac", 0) == 30 && !prefs.getBoolean("isShowRate", false)){
                    intent.putExtra("rateGoster", true);
                }

                setResult(RESULT_OK, intent);
                finish();
                cikisYap++;
            }
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

}
