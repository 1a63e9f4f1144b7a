/*
 * Shows one contact's details as a swipeable tab pager (call log, SMS, Gmail, Facebook, Instagram,
 * Twitter, notes), with a strip of buttons that open other messaging apps and floating action
 * buttons whose job depends on the tab. onCreate resolves the contact, works out which tabs to
 * show from a global tab order filtered by a per-contact list, both kept as JSON in the "bilgi"
 * preferences, and then builds the pager. onStart sets up ads and the overlay bubble, which every
 * app-launching button adds after it starts another app and which onResume removes on return.
 * onCreateOptionsMenu must run before page changes are handled, because the page listener and the
 * search views it attaches use menu items created there. The details dialog edits the contact's
 * email, usernames and visible tabs, and restarts the activity when the tab set changes.
 */
package com.evritro.whyca;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.evritro.whyca.adapter.GmailAdapter;
import com.evritro.whyca.adapter.GmailIcerikAdapter;
import com.evritro.whyca.modal.DetailVisibleTabsItem;
import com.evritro.whyca.modal.EmailMessageItem;
import com.evritro.whyca.modal.GmailItem;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.ToolbarActionItemTarget;
import com.evritro.whyca.utils.WhycaUtils;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most fields are shared between lifecycle callbacks, click listeners and menu callbacks. The menu
 * items, search views and fragment fields stay null until onCreateOptionsMenu or setupViewPager
 * has assigned them, which is why so much of the code checks them for null first.
 */
public class DetailsViewpager extends AppCompatActivity {

    public static View view;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Guards sayfadanCik. While it is 0, the result is set and finish is called; it is then
     * increased, so a second back press arriving before the activity is gone does not set the
     * result or finish again.
     */
    int cikisYap = 0;
    String telNo = "", contactId = "";
    /**
     * True while no bubble is on screen. Every launcher sets it to false just before
     * bubblesManager.addBubble, and it goes back to true when the bubble is clicked, dragged away
     * or removed in onResume or onDestroy. Those callbacks remove the bubble only while it is
     * false, so removeBubble is not called for a bubble that is already gone.
     */
    boolean bubbleKaldirildi = true;
    String karsiEmail = "";
    String baslik = "";
    Toolbar myToolbar;
    TextView actionTitle;
    AppBarLayout appBarLayout;
    /**
     * Loaded in onStart from contactId and used only as the header image of the details dialog. It
     * stays null when contactId is null or no photo is found, and the dialog then keeps its
     * default header.
     */
    Bitmap contactPhoto = null;
    CoordinatorLayout layout;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * All four are assigned in onCreateOptionsMenu. menuItem and searchView filter the Gmail tab's
     * message list, and menuItemIcerik and searchViewIcerik filter the messages of the thread
     * opened in that tab. favoriteItem carries the star icon that onOptionsItemSelected toggles.
     */
    MenuItem menuItem, menuItemIcerik, favoriteItem, menuDetails;
    SearchView searchView = null,
            searchViewIcerik = null;
    /**
     * Each fragment field is assigned in setupViewPager only when its tab name is in
     * detailTabsSiralamaList. A hidden tab leaves its field null, so every access from back(), the
     * page listener, the search listeners and the dialog callbacks has to allow for that.
     */
    FragmentPersonalCallHistory fragment_personal_callhistory;
    SmsView fragment_sms;
    FragmentGmail fragment_gmail;
    FragmentFacebook fragment_facebook;
    FragmentInstagram fragment_instagram;
    FragmentTwitter fragment_twitter;
    FragmentNotes fragment_notes;
    ImageView imgPhoto;
    FloatingActionButton btnDial, btnSendMail, btnAddNote, btnDeleteNote;
    /**
     * Results of the two search views: emailListArama holds matching entries of the Gmail list,
     * and messageListArama holds matching messages inside an opened thread. Both are rebuilt from
     * scratch on every query change.
     */
    List<GmailItem> emailListArama;
    List<EmailMessageItem> messageListArama;
    /**
     * Counts the onQueryTextChange calls of searchViewIcerik. Only calls made while the count is
     * already above zero run a search.
     */
    int aramaIcerikSayac = 0;
    ArrayList<ShareContactsBean> favoritesList;
    /**
     * Position of this contact in favoritesList, or -1 when it is not a favourite. Removal uses it
     * directly as the list index, so it must be recomputed whenever the list changes.
     */
    int favoriteIndex = -1;
    /**
     * Set to true once the favourites list has been changed and saved. sayfadanCik returns it to
     * the caller under the extra "listeYenile".
     */
    boolean listeYenile = false;
    /**
     * Names the field the details dialog should highlight: "Email", "Facebook", "Instagram",
     * "Twitter" or "Skype". An empty string means none. Callers set it before calling
     * onOptionsItemSelected(menuDetails), and the dialog's dismiss listener resets it to "".
     */
    String gelenDialogIstegi = "";
    /**
     * Set by the dialog's save button to record whether each value was written to the contact. The
     * dismiss listener reads them to decide which tabs reload.
     */
    boolean emailGuncelle = false, fbGuncelle = false, instagramGuncelle = false, twitterGuncelle = false, skypeGuncelle = false;
    boolean showCaseGoster = true; //İlk defa açmı kontrolü
    /**
     * Per-contact tab visibility, saved as JSON under "detailVisibleTabsList".
     * contactVisibleTabsItem is this contact's entry and visibleTabsItemIndex is its position in
     * the list. The save button replaces the entry at that position, so the two must stay in step.
     */
    ArrayList<DetailVisibleTabsItem> detailVisibleTabsList;
    DetailVisibleTabsItem contactVisibleTabsItem;
    /**
     * Global tab order, read from "detailTabsList". In onCreate it is trimmed to the tabs this
     * contact shows, and its final order is the order of the pager pages.
     */
    ArrayList<String> detailTabsSiralamaList;
    int visibleTabsItemIndex = 0;
    /**
     * Snapshot of which tabs were checked when the details dialog opened. On save, any difference
     * from the current checkboxes means the tab set changed and the screen must be rebuilt.
     */
    boolean ilkDurumHistory = false, ilkDurumSMS = false, ilkDurumEmail = false, ilkDurumFb = false, ilkDurumInstagram = false, ilkDurumTwitter = false, ilkDurumNotes = false;
    RelativeLayout detayLinear, rlt_action_bar;
    /**
     * App-button toggles read from preferences in onCreate. When all five are false the whole
     * button strip is hidden. Only skypeVisible is written back, by the details dialog.
     */
    boolean whatsappVisible = true, messengerVisible = true, skypeVisible = true, viberVisible = true, telegramVisible = true;
    Gson gson;
    String json = "";
    LinearLayout btnWhatsapp, btnMessenger, btnSkype, btnViber, btnTelegram;
    /**
     * Views hidden together with the matching app button.
     */
    View cizgi_whatsapp, cizgi_messenger, cizgi_skype, cizgi_viber;
    private InterstitialAd interstitialAdFacebook;
    private BubblesManager bubblesManager;
    BubbleLayout bubbleView;
    private AdView facebookAdView;
    com.google.android.gms.ads.AdView mAdView;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    WindowManager wm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_viewpager);
        baslik = getIntent().getStringExtra("baslik");
        myToolbar = findViewById(R.id.id_toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        actionTitle = findViewById(R.id.title_text);
        imgPhoto = findViewById(R.id.circularimageView1);
        actionTitle.setText(baslik);
        setSupportActionBar(myToolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so the
        // calls below configure myToolbar. Title display is turned off because the custom
        // actionTitle view shows the name.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.main_status_bar_color));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_action_bar_color)));
        // Every setting in this class lives in the private "bilgi" preferences file. A single
        // editor is reused for the whole activity, and commit writes each change synchronously
        // before the next step runs.
        prefs = getApplicationContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
        editor = prefs.edit();
        gson = new Gson();
        telNo = getIntent().getStringExtra("telNo");
        contactId = getIntent().getStringExtra("contactId");

        // Each app button defaults to visible when its key has never been written.
        whatsappVisible = prefs.getBoolean("visibleWhatsapp", true);
        messengerVisible = prefs.getBoolean("visibleMessenger", true);
        skypeVisible = prefs.getBoolean("visibleSkype", true);
        viberVisible = prefs.getBoolean("visibleViber", true);
        telegramVisible = prefs.getBoolean("visibleTelegram", true);

        layout = findViewById(R.id.detail_coordinator);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        btnWhatsapp = findViewById(R.id.linear_whatsapp_button);
        btnMessenger = findViewById(R.id.linear_messenger_button);
        btnViber = findViewById(R.id.linear_viber_button);
        btnTelegram = findViewById(R.id.linear_telegram_button);
        btnSkype = findViewById(R.id.linear_skype_button);
        detayLinear = findViewById(R.id.rlt_detail_messenger);
        rlt_action_bar = findViewById(R.id.rlt_bar);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        btnDial = findViewById(R.id.btnDial);
        btnSendMail = findViewById(R.id.btnSendMail);
        btnAddNote = findViewById(R.id.btnAddNote);
        btnDeleteNote = findViewById(R.id.btnDeleteNote);
        cizgi_whatsapp = findViewById(R.id.view_cizgi_whatsapp);
        cizgi_messenger = findViewById(R.id.view_cizgi_messenger);
        cizgi_skype = findViewById(R.id.view_cizgi_skype);
        cizgi_viber = findViewById(R.id.view_cizgi_viber);
        btnAddNote.setTag("add");
        btnDeleteNote.hide();

        // When the intent carried no contactId, the contact is looked up by phone number. Later
        // code still treats contactId as possibly null, which hides the details menu, the
        // favourite star and the photo.
        if (contactId == null) {
            contactId = WhycaUtils.getContactIdFromPhoneNumber(DetailsViewpager.this, telNo);
        }
        // "bosWhyca" means the contact has no display name
        if (baslik != null) {
            // A non-empty baslik that holds only digits once "+" is removed and the ends are
            // trimmed is taken to be a number. For example "+905551112233" becomes "905551112233",
            // which matches, so the contact name found for telNo replaces it. "Ann" does not match
            // and is kept. A name equal to "bosWhyca" is ignored here too.
            if (!baslik.equals("")) {
                if (baslik.toString().replace("+", "").trim().matches("^[0-9]*$")) {
                    if (telNo != null) {
                        String rehberAdi = WhycaUtils.getContactDisplayName(telNo, DetailsViewpager.this);
                        if (rehberAdi != null && !rehberAdi.equals("bosWhyca")) {
                            baslik = rehberAdi;
                            actionTitle.setText(rehberAdi);
                        }
                    }
                }
            } else {
                // An empty baslik takes the contact's name. When the lookup returns null, the
                // phone number itself becomes the title. A "bosWhyca" result leaves baslik empty.
                if (telNo != null) {
                    String rehberAdi = WhycaUtils.getContactDisplayName(telNo, DetailsViewpager.this);
                    if (rehberAdi != null) {
                        if (!rehberAdi.equals("bosWhyca")) {
                            baslik = rehberAdi;
                            actionTitle.setText(rehberAdi);
                        }
                    } else {
                        // No contact name could be found at all, so the raw number is shown
                        // instead of an empty title.
                        baslik = telNo;
                        actionTitle.setText(telNo);
                    }

                }
            }
        } else {
            // A null baslik is handled like an empty one. If telNo is also null, baslik stays null
            // and the title view keeps the null text set earlier.
            if (telNo != null) {
                String rehberAdi = WhycaUtils.getContactDisplayName(telNo, DetailsViewpager.this);
                if (rehberAdi != null) {
                    if (!rehberAdi.equals("bosWhyca")) {
                        baslik = rehberAdi;
                        actionTitle.setText(rehberAdi);
                    }
                } else {
                    baslik = telNo;
                    actionTitle.setText(telNo);
                }

            }
        }


        // The photo is shown only when a photo URI exists and setImageURI actually produced a
        // drawable; otherwise the view is hidden. Tapping the photo opens the details dialog
        // through the same path as the menu item, but only after the menu has been created.
        if (contactId != null) {
            Uri photoURI = WhycaUtils.getPhotoUri(DetailsViewpager.this, contactId);
            if (photoURI != null) {
                imgPhoto.setImageURI(photoURI);
                imgPhoto.setVisibility(View.VISIBLE);
                if (imgPhoto.getDrawable() == null) {
                    imgPhoto.setVisibility(View.GONE);
                }
                imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuDetails != null) {
                            onOptionsItemSelected(menuDetails);
                        }
                    }
                });
            } else {
                imgPhoto.setVisibility(View.GONE);
            }
        } else imgPhoto.setVisibility(View.GONE);
        // A missing saved favourites list becomes an empty list, so the later loops over it simply
        // run zero times.
        favoritesList = WhycaUtils.getFavoriteList(DetailsViewpager.this);
        if (favoritesList == null) {
            favoritesList = new ArrayList<>();
        }
        // Per-contact tab visibility is kept only for known contacts. Without a contactId no entry
        // is read or created, and all tabs in the global order are shown.
        if (contactId != null) {
            detailVisibleTabsList = WhycaUtils.getDetailVisibleTabList(DetailsViewpager.this);
            // On the first run nothing is saved yet, so a list with this contact showing all seven
            // tabs is created and committed.
            if (detailVisibleTabsList == null) {
                detailVisibleTabsList = new ArrayList<>();
                ArrayList<String> yeniList = new ArrayList<>();
                yeniList.add("CALL LOG");
                yeniList.add("SMS");
                yeniList.add("GMAIL");
                yeniList.add("FACEBOOK");
                yeniList.add("INSTAGRAM");
                yeniList.add("TWITTER");
                yeniList.add("NOTES");
                contactVisibleTabsItem = new DetailVisibleTabsItem(contactId, yeniList);
                detailVisibleTabsList.add(contactVisibleTabsItem);
                json = gson.toJson(detailVisibleTabsList);
                editor.putString("detailVisibleTabsList", json);
                editor.commit();
            }
            // The whole list is scanned without breaking, so if several entries share this
            // contactId, the last one wins and its index is the one later replaced.
            for (int i = 0; i < detailVisibleTabsList.size(); i++) {
                if (detailVisibleTabsList.get(i).getContactID().equals(contactId)) {
                    contactVisibleTabsItem = detailVisibleTabsList.get(i);
                    visibleTabsItemIndex = i;
                }
            }
            // The contact has no entry yet. A default entry with all seven tabs is appended and
            // saved, and its index is the last position: with three existing entries the new index
            // is 3.
            if (contactVisibleTabsItem == null) {
                ArrayList<String> yeniList2 = new ArrayList<>();
                yeniList2.add("CALL LOG");
                yeniList2.add("SMS");
                yeniList2.add("GMAIL");
                yeniList2.add("FACEBOOK");
                yeniList2.add("INSTAGRAM");
                yeniList2.add("TWITTER");
                yeniList2.add("NOTES");
                contactVisibleTabsItem = new DetailVisibleTabsItem(contactId, yeniList2);
                detailVisibleTabsList.add(contactVisibleTabsItem);
                visibleTabsItemIndex = detailVisibleTabsList.size() - 1;
                json = gson.toJson(detailVisibleTabsList);
                editor.putString("detailVisibleTabsList", json);
                editor.commit();
            }
        }

        // When no global order has been saved, the default seven-tab order is created and stored
        // under "detailTabsList".
        detailTabsSiralamaList = WhycaUtils.getDetailTabList(DetailsViewpager.this);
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
        // drop the tabs this contact has hidden
        if (contactId != null) {
            // Removing inside the loop shifts later elements left, so m is stepped back to look at
            // the same index again. Example: order [CALL LOG, SMS, GMAIL] and contact tabs [CALL
            // LOG, GMAIL]. At m=1 SMS is removed and m becomes 0; the loop's increment brings it
            // back to 1, which now holds GMAIL, and GMAIL is kept. The pager order follows the
            // global list, not the order of the contact's own list.
            AYARDA:
            for (int m = 0; m < detailTabsSiralamaList.size(); m++) {
                boolean sil = true;
                SILME:
                for (int n = 0; n < contactVisibleTabsItem.getTabs().size(); n++) {
                    if (detailTabsSiralamaList.get(m).equals(contactVisibleTabsItem.getTabs().get(n))) {
                        sil = false;
                        break SILME;
                    }
                }
                if (sil) {
                    detailTabsSiralamaList.remove(m);
                    --m;
                    continue AYARDA;
                }
            }

        }
        // The button strip is hidden only when all five app toggles are off; otherwise only the
        // disabled buttons and their dividers are hidden below.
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

        // telNo is set to "" when null, so the length checks here and the equals calls in later
        // listeners can run on it.
        if (telNo == null) {
            telNo = "";
        }
        // With a number of fewer than two characters, the phone-based buttons and the dial button
        // are hidden. The Skype button and the whole strip are hidden only when getSkypeID returns
        // an empty string; a null result leaves them shown.
        if (telNo.length() < 2) {
            btnWhatsapp.setVisibility(View.GONE);
            btnMessenger.setVisibility(View.GONE);
            btnViber.setVisibility(View.GONE);
            btnTelegram.setVisibility(View.GONE);
            btnDial.setVisibility(View.GONE);
            String skypeID = WhycaUtils.getSkypeID(DetailsViewpager.this, contactId);
            if (skypeID != null && skypeID.equals("")) {
                btnSkype.setVisibility(View.GONE);
                detayLinear.setVisibility(View.GONE);
            }

        }


        if (telNo.length() > 0 && contactId == null) {
            contactId = WhycaUtils.getContactIdFromPhoneNumber(this, telNo);
        }

        // Reading the contact's email needs READ_CONTACTS. The result is stored under
        // "KarsiEmailAdres" (onDestroy clears it again). Without the permission an empty value is
        // stored and a snackbar explains why.
        if (ContextCompat.checkSelfPermission(DetailsViewpager.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (contactId != null) {
                karsiEmail = WhycaUtils.getGmailAdress(this, contactId);
            } else karsiEmail = "";
            editor.putString("KarsiEmailAdres", karsiEmail);
            editor.commit();
        } else {
            editor.putString("KarsiEmailAdres", "");
            editor.commit();
            Snackbar snackbar = Snackbar
                    .make(layout, getString(R.string.no_permission_read_contact), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
            snackbar.show();
        }

        // Without an address, the send-mail button starts hidden. setupViewPager and the page
        // listener may show it again according to the first page.
        if (karsiEmail != null) {
            if (karsiEmail.equals("")) {
                btnSendMail.hide();
            }
        }

        // The adapter has to exist before setupWithViewPager, because the tabs take their labels
        // from the adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contactId != null) {
            // The photo is reloaded on every start. contactId is parsed as a long, so a
            // non-numeric id would throw NumberFormatException here.
            contactPhoto = WhycaUtils.openPhoto(this, Long.parseLong(contactId));
        }
        // Ads are set up again on every start; the bubble and its manager only on the first one, so
        // onResume removes the bubble that is showing.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        showFacebookBanner();
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAdFacebook = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // The bubble view and its manager are created only once per activity instance, both on the
        // application context. The listeners below are set again on every start, replacing the
        // earlier ones.
        if (bubbleView == null) {
            bubbleView = (BubbleLayout) LayoutInflater.from(DetailsViewpager.this.getApplicationContext()).inflate(R.layout.notification_layout_2, null);
            bubblesManager = new BubblesManager.Builder(DetailsViewpager.this.getApplicationContext())
                    .setTrashLayout(R.layout.notification_trash_layout)
                    .build();
            bubblesManager.initialize();
        }
        bubbleView.setShouldStickToWall(true);
        // Dragging the bubble onto the trash removes it without this activity's help, so the flag
        // is reset here to stop onResume and onDestroy from removing it a second time.
        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override
            public void onBubbleRemoved(BubbleLayout bubble) {
                bubbleKaldirildi = true;
            }
        });
        // A bubble click brings this activity back: REORDER_TO_FRONT moves an existing instance in
        // the task to the top instead of stacking a new one. The bubble is removed, and an
        // interstitial is considered 500 ms later.
        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(BubbleLayout bubble) {
                Intent ac = new Intent(DetailsViewpager.this, DetailsViewpager.class);
                ac.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(ac);
                bubbleKaldirildi = true;
                bubblesManager.removeBubble(bubbleView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Limits interstitials shown after a bubble click. The stored time is
                        // written by the ad callbacks in the same "yyyy-MM-dd HH:mm:ss" format.
                        // Nothing stored means show. The difference is in whole seconds: last ad
                        // at 12:00:00 and now 12:04:59 gives 299, so no ad; at 12:05:00 it gives
                        // 300 and an ad loads.
                        String sonGecisZamani = prefs.getString("sonReklamTarihiBubble", "");
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (!sonGecisZamani.equals("")) {
                            try {
                                Date d = simpleDateFormat.parse(sonGecisZamani);
                                long sizinkiZaman = new Date().getTime();
                                long startDate = d.getTime();
                                long diff = sizinkiZaman - startDate;
                                long secondsInMilli = 1000;
                                diff = diff / secondsInMilli;
                                // A "-" in the number means the difference is negative, so the
                                // stored time lies in the future (for example after the clock was
                                // moved back). The ad loads in that case as well.
                                if (String.valueOf(diff).contains("-")) {
                                    loadInterstitial();
                                } else if (diff - 300 >= 0) { //5 dakika
                                    loadInterstitial();
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            loadInterstitial();
                        }
                    }
                }, 500);
            }
        });

        // The button works only with a non-null, non-empty contactId, although only telNo goes
        // into the intent. The number values "" and "-2" are skipped without any message.
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactId != null) {
                    if (!contactId.equals("")) {
                        boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.whatsapp");
                        if (kurulu) {
                            PackageManager pm = getPackageManager();
                            if (telNo != null) {
                                if (!telNo.equals("") & !telNo.equals("-2")) {
                                    try {
                                        // An smsto: URI sent with ACTION_SENDTO and bound to the
                                        // WhatsApp package opens that number's chat. NO_HISTORY
                                        // keeps the launched screen out of the back stack. If
                                        // resolveActivity finds nothing, nothing starts and no
                                        // bubble is added.
                                        Uri uri = Uri.parse("smsto:" + telNo);
                                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                        i.setPackage("com.whatsapp");
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (i.resolveActivity(pm) != null) {
                                            startActivity(i);
                                            // From API 23, drawing over other apps needs the
                                            // user's overlay permission, so the bubble is added
                                            // only when Settings.canDrawOverlays allows it. Below
                                            // API 23 it is added without a check. Every app
                                            // launcher in this class follows the same pattern.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                                    bubbleKaldirildi = false;
                                                    bubblesManager.addBubble(bubbleView, 10, 160);
                                                }
                                            } else {
                                                bubbleKaldirildi = false;
                                                bubblesManager.addBubble(bubbleView, 10, 160);
                                            }
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        // If the chat intent cannot be started, a VIEW intent for
                                        // WhatsApp's web send link is tried, still bound to the
                                        // WhatsApp package, with the same resolve check and
                                        // bubble. Any failure here is only logged.
                                        Intent sendIntent = new Intent("android.intent.action.VIEW");
                                        try {
                                            String url = "https://api.whatsapp.com/send?phone=" + telNo + "&text=";

                                            sendIntent.setPackage("com.whatsapp");
                                            sendIntent.setData(Uri.parse(url));
                                            if (sendIntent.resolveActivity(pm) != null) {
                                                startActivity(sendIntent);
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                                        bubbleKaldirildi = false;
                                                        bubblesManager.addBubble(bubbleView, 10, 160);
                                                    }
                                                } else {
                                                    bubbleKaldirildi = false;
                                                    bubblesManager.addBubble(bubbleView, 10, 160);
                                                }
                                            }
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // App not installed: a non-cancelable dialog offers the store page.
                            // The market: URI is tried first, and when no app handles it, the web
                            // store page opens instead. "No" just closes the dialog. The other app
                            // buttons and openGmail use the same dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.whatsapp_not_installed);
                            builder.setMessage(R.string.do_you_want_to_get);
                            builder.setIcon(R.drawable.whatsapp); //Set the dialog icon
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        });
        btnMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactId != null) {
                    if (!contactId.equals("")) {
                        boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.facebook.orca");
                        if (kurulu) {
                            if (contactId != null) {
                                // Messenger is reached through the contact's saved Facebook
                                // username. A null or empty username opens
                                // facebookAddUsernameDialog, which saves one and then opens the
                                // chat. No bubble is added after Messenger starts.
                                String username = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Facebook");
                                if (username != null) {
                                    if (!username.equals("")) {
                                        Uri uri = Uri.parse("http://m.me/" + username);
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        i.setPackage("com.facebook.orca");
                                        startActivity(i);

                                    } else {
                                        facebookAddUsernameDialog();
                                    }
                                } else {
                                    facebookAddUsernameDialog();
                                }
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.messenger_not_installed);
                            builder.setMessage(R.string.do_you_want_to_get);
                            builder.setIcon(R.drawable.messenger); //Set the dialog icon
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca")));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        });
        btnViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactId != null) {
                    if (!contactId.equals("")) {
                        boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.viber.voip");
                        if (kurulu) {
                            // The contact id is looked up again from telNo, and with it the data
                            // row of Viber's contact mime type. With such a row, its contacts data
                            // URI is opened in Viber, so the existing Viber entry is used.
                            String viberContactId = WhycaUtils.getContactIdFromPhoneNumber(DetailsViewpager.this, telNo);
                            String dataId = WhycaUtils.getContactMimeTypeDataId(DetailsViewpager.this, viberContactId, "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message");
                            Intent callIntent;
                            if (dataId != null) {
                                callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + dataId));
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                        | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                callIntent.setPackage("com.viber.voip");
                            } else {
                                // Without a Viber data row, a tel: URI goes straight to Viber's
                                // WelcomeActivity. Uri.encode escapes characters such as "+" and
                                // spaces: "+90 555" becomes "%2B90%20555".
                                callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + Uri.encode(telNo)));
                                callIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                            }
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                    bubbleKaldirildi = false;
                                    bubblesManager.addBubble(bubbleView, 10, 160);
                                }
                            } else {
                                bubbleKaldirildi = false;
                                bubblesManager.addBubble(bubbleView, 10, 160);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.viber_not_installed);
                            builder.setMessage(R.string.do_you_want_to_get);
                            builder.setIcon(R.drawable.viber); //Set the dialog icon
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.viber.voip")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.viber.voip")));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        });
        btnTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactId != null) {
                    if (!contactId.equals("")) {
                        boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "org.telegram.messenger");
                        if (kurulu) {
                            String telegramContactId = WhycaUtils.getContactIdFromPhoneNumber(DetailsViewpager.this, telNo);
                            // Telegram opens only through the contact's Telegram profile data row.
                            // With no such row, a short snackbar reports that no account was found
                            // and nothing is launched.
                            String dataId = WhycaUtils.getContactMimeTypeDataId(DetailsViewpager.this, telegramContactId, "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile");
                            if (dataId != null) {
                                Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + dataId));
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                        | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                callIntent.setPackage("org.telegram.messenger");
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callIntent);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                        bubbleKaldirildi = false;
                                        bubblesManager.addBubble(bubbleView, 10, 160);
                                    }
                                } else {
                                    bubbleKaldirildi = false;
                                    bubblesManager.addBubble(bubbleView, 10, 160);
                                }
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(layout, getString(R.string.telegram_account_not_found), Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                                snackbar.show();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.telegram_not_installed);
                            builder.setMessage(R.string.do_you_want_to_get);
                            builder.setIcon(R.drawable.telegram); //Set the dialog icon
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger")));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        });
        btnSkype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactId != null) {
                    if (!contactId.equals("")) {

                        boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.skype.raider");
                        if (kurulu) {
                            if (telNo.length() > 0 && contactId == null) {
                                contactId = WhycaUtils.getContactIdFromPhoneNumber(DetailsViewpager.this, telNo);
                            }
                            // A null or empty Skype ID opens the details dialog with the Skype
                            // field highlighted, instead of starting Skype. A valid ID opens a
                            // chat through the skype: URI scheme.
                            String skypeID = WhycaUtils.getSkypeID(DetailsViewpager.this, contactId);
                            if (skypeID != null) {
                                if (!skypeID.equals("")) {
                                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + skypeID + "?chat"));
                                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(callIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        return;
                                    }
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                            bubbleKaldirildi = false;
                                            bubblesManager.addBubble(bubbleView, 10, 160);
                                        }
                                    } else {
                                        bubbleKaldirildi = false;
                                        bubblesManager.addBubble(bubbleView, 10, 160);
                                    }

                                } else {
                                    gelenDialogIstegi = "Skype";
                                    onOptionsItemSelected(menuDetails);
                                }
                            } else {
                                gelenDialogIstegi = "Skype";
                                onOptionsItemSelected(menuDetails);
                            }

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.skype_not_installed);
                            builder.setMessage(R.string.do_you_want_to_get);
                            builder.setIcon(R.drawable.skype); //Set the dialog icon
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skype.raider")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.skype.raider")));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            }
        });

        btnDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE the tap does nothing; no permission request is made here.
                // With it, a confirmation dialog comes first.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.make_call);
                    builder.setIcon(R.drawable.call_dialog);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The number is read again from the intent extras, not from the telNo
                            // field, and the permission is checked a second time just before
                            // ACTION_CALL starts the call.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getIntent().getExtras().getString("telNo")));
                            if (ActivityCompat.checkSelfPermission(DetailsViewpager.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // The Gmail and SMS tabs set their own listener when selected; this one serves until then.
        if (!btnSendMail.hasOnClickListeners()) btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGmail();
            }
        });

        // The tag selects the action: "add", set in onCreate, pins the app bar and opens an empty
        // note editor; "save" closes the editor with closeContent(false, false). Any other tag, or
        // a missing notes tab or view, makes the tap do nothing.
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


        // Acts only while the note editor view is visible, calling closeContent(true, false); when
        // the editor is hidden the tap is ignored.
        btnDeleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment_notes != null) {
                    if (fragment_notes.rlt_notes_content != null) {
                        if (fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE) {
                            fragment_notes.closeContent(true, false);
                        }
                    }
                }
            }
        });

    }

    /**
     * Called only from the bubble click path. The Facebook ads interstitial is requested, and its
     * listener shows the ad as soon as it loads and stamps the time. If it fails, the AdMob
     * interstitial is tried instead.
     */
    public void loadInterstitial() {
        interstitialAdFacebook.loadAd();
        interstitialAdFacebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("--", "Facebook reklam hata verdi, admob çalışacak");
                loadInterstitialAdmob();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAdFacebook.show();
                Log.e("--", "Facebook reklam yüklendi");
                // The stamp must keep the format parsed in the bubble click handler; a different
                // format would make that parse fail, and no further interstitial would be shown
                // from there.
                String sonReklamdi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                editor.putString("sonReklamTarihiBubble", sonReklamdi);
                editor.commit();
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
     * Fallback interstitial built in onStart. The ad is shown as soon as it loads and writes the
     * same time stamp as the Facebook path, so both share one five-minute limit. A failure is only
     * logged.
     */
    public void loadInterstitialAdmob() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
                String sonReklamdi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                editor.putString("sonReklamTarihiBubble", sonReklamdi);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("--", "hata admob gecis");
            }
        });
    }

    /**
     * Called only when the Facebook banner fails. A stored location under "locationBanner", when
     * present, is copied into the request; otherwise a plain request is sent.
     */
    public void showAdmobBanner() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.ad_view);
        Location myLocation = WhycaUtils.getLocation(DetailsViewpager.this, "locationBanner");
        final com.google.android.gms.ads.AdRequest adRequest;
        if (myLocation != null) {
            Location location = new Location(myLocation);
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().setLocation(location).build();
        } else
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The Facebook banner's load callback sets this view to INVISIBLE. Only in that
                // state is it made visible again; a GONE view stays hidden.
                if (mAdView.getVisibility() == View.INVISIBLE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // When the banner fails, the floating buttons get 16 dp margins on every side and
                // the banner is removed. btnDial's own params object is changed and then also set
                // on btnSendMail and btnAddNote, so those three share one params instance from
                // here on.
                ViewGroup.MarginLayoutParams optionText_params = (ViewGroup.MarginLayoutParams) btnDial.getLayoutParams();
                optionText_params.setMargins(WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16));
                btnDial.setLayoutParams(optionText_params);
                btnSendMail.setLayoutParams(optionText_params);
                btnAddNote.setLayoutParams(optionText_params);
                ViewGroup.MarginLayoutParams optionText_params2 = (ViewGroup.MarginLayoutParams) btnDeleteNote.getLayoutParams();
                optionText_params2.setMargins(WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16), WhycaUtils.dpToPx(DetailsViewpager.this, 16));
                btnDeleteNote.setLayoutParams(optionText_params2);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }
        });
        mAdView.loadAd(adRequest);
    }

    /**
     * Runs on every onStart and creates a new AdView each time, but it is added and loaded only
     * while the container is empty. In effect only the first start's banner is placed; later ones
     * are created but never shown.
     */
    public void showFacebookBanner() {
        // Instantiate an AdView object.
        facebookAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        if (adContainer.getChildCount() == 0) {
            adContainer.addView(facebookAdView);

            // Set an ad listener to check for the ad load completion.

            facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
                // Facebook banner failed: its container is hidden and the AdMob banner is
                // requested in its place.
                @Override
                public void onError(Ad ad, AdError adError) {
                    adContainer.setVisibility(View.GONE);
                    showAdmobBanner();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Facebook banner loaded: its container is shown and an AdMob banner, if one
                    // was created earlier, is made invisible, so the two never show at once.
                    adContainer.setVisibility(View.VISIBLE);
                    if (mAdView != null) {
                        mAdView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Initiate a request to load an ad.
            facebookAdView.loadAd();
        }
    }

    /**
     * Asks for the contact's Facebook username before opening Messenger. The help section under
     * rltYardim opens and closes with a matching arrow. The dialog can be closed only with its two
     * buttons.
     */
    public void facebookAddUsernameDialog() {

        LayoutInflater inflater = LayoutInflater.from(DetailsViewpager.this);
        View yardim_popup = inflater.inflate(R.layout.k_adi_dialog, null);
        final AutoCompleteTextView txtKadi = (AutoCompleteTextView) yardim_popup.findViewById(R.id.inputKadi);
        final RelativeLayout rltYardim = (RelativeLayout) yardim_popup.findViewById(R.id.rlt_yardim);
        final LinearLayout yardimContainer = (LinearLayout) yardim_popup.findViewById(R.id.ln_yardim_contain);
        final ImageView arrow = (ImageView) yardim_popup.findViewById(R.id.imageView2);
        AlertDialog.Builder alert = new AlertDialog.Builder(DetailsViewpager.this).setView(yardim_popup);
        rltYardim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yardimContainer.getVisibility() == View.GONE) {
                    yardimContainer.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.arrow_up);
                } else {
                    yardimContainer.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                }
            }
        });
        alert.setCancelable(false).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Input made only of blanks is rejected with a snackbar on the activity layout.
                // Otherwise every "@" and space is removed before saving: "@some user" is stored
                // as "someuser".
                if (!txtKadi.getText().toString().trim().equals("")) {
                    String kAdi = txtKadi.getText().toString().replace("@", "").replace(" ", "");
                    WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Facebook", kAdi);
                    boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.facebook.orca");
                    if (kurulu) {
                        Uri uri = Uri.parse("http://m.me/" + kAdi);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.setPackage("com.facebook.orca");
                        startActivity(i);
                        // After the username is saved and Messenger has started, the Facebook tab
                        // is asked to retry, so it can load with the new name.
                        if (fragment_facebook != null) {
                            fragment_facebook.tekrarDene();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.messenger_not_installed);
                        builder.setMessage(R.string.do_you_want_to_get);
                        builder.setIcon(R.drawable.messenger); //Set the dialog icon
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca")));
                                }
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar
                            .make(layout, getString(R.string.username_empty_warning), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                    snackbar.show();
                }


            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * An offscreen limit of 6 keeps pages up to six positions away from the current one. With at
     * most seven tabs that covers every page, so fragment views read from other tabs (the Gmail
     * lists, the note editor, web views) stay created while another tab is shown.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.setOffscreenPageLimit(6);
        viewPager.setClipToPadding(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tabs are added in the order of detailTabsSiralamaList. Each fragment gets the activity's
        // intent extras as its arguments, and its field is set only here.
        for (int i = 0; i < detailTabsSiralamaList.size(); i++) {
            if (detailTabsSiralamaList.get(i).equals("CALL LOG")) {
                fragment_personal_callhistory = new FragmentPersonalCallHistory();
                final Bundle arguments = getIntent().getExtras();
                fragment_personal_callhistory.setArguments(arguments);
                adapter.addFrag(fragment_personal_callhistory, getString(R.string.call_log));
            }
            if (detailTabsSiralamaList.get(i).equals("SMS")) {
                fragment_sms = new SmsView();
                final Bundle arguments = getIntent().getExtras();
                fragment_sms.setArguments(arguments);
                adapter.addFrag(fragment_sms, getString(R.string.sms));
            }
            if (detailTabsSiralamaList.get(i).equals("GMAIL")) {
                fragment_gmail = new FragmentGmail();
                final Bundle arguments = getIntent().getExtras();
                fragment_gmail.setArguments(arguments);
                adapter.addFrag(fragment_gmail, getString(R.string.gmail));
            }
            if (detailTabsSiralamaList.get(i).equals("FACEBOOK")) {
                fragment_facebook = new FragmentFacebook();
                final Bundle arguments = getIntent().getExtras();
                fragment_facebook.setArguments(arguments);
                adapter.addFrag(fragment_facebook, getString(R.string.facebook));
            }
            if (detailTabsSiralamaList.get(i).equals("INSTAGRAM")) {
                fragment_instagram = new FragmentInstagram();
                final Bundle arguments = getIntent().getExtras();
                fragment_instagram.setArguments(arguments);
                adapter.addFrag(fragment_instagram, getString(R.string.instagram));
            }
            if (detailTabsSiralamaList.get(i).equals("TWITTER")) {
                fragment_twitter = new FragmentTwitter();
                final Bundle arguments = getIntent().getExtras();
                fragment_twitter.setArguments(arguments);
                adapter.addFrag(fragment_twitter, getString(R.string.twitter));
            }
            if (detailTabsSiralamaList.get(i).equals("NOTES")) {
                fragment_notes = new FragmentNotes();
                final Bundle arguments = getIntent().getExtras();
                fragment_notes.setArguments(arguments);
                adapter.addFrag(fragment_notes, getString(R.string.notes));
            }
        }

        viewPager.setAdapter(adapter);

        // onPageSelected does not fire for the page shown first, so the floating buttons are set
        // here from the first page's title. Pages are told apart by their localized titles
        // throughout, so the string resources must stay distinct from one another.
        if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.call_log))) {
            if (karsiEmail != null && !karsiEmail.equals(""))
                btnSendMail.hide();
            btnAddNote.hide();
            // The dial button is shown only for numbers longer than three characters, for example
            // "1234" but not "112".
            if (telNo != null && telNo.length() > 3)
                btnDial.show();
        } else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.gmail))) {
            if (telNo != null && telNo.length() > 3)
                btnDial.hide();
            if (karsiEmail != null) {
                if (!karsiEmail.equals("")) {
                    btnSendMail.show();
                }
            }
            btnAddNote.hide();
        } else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.notes))) {
            if (contactId != null)
                btnAddNote.show();
            btnDial.hide();
            btnSendMail.hide();
        } else if (viewPager.getAdapter().getPageTitle(0).toString().equals(getString(R.string.sms))) {
            if (telNo != null) {
                if (telNo.length() > 3) {
                    btnDial.hide();
                    btnSendMail.show();
                } else btnSendMail.hide();

            } else btnSendMail.hide();
            btnAddNote.hide();
        } else {
            btnAddNote.hide();
            btnSendMail.hide();
            btnDial.hide();
        }
    }

    @Override
    public void onBackPressed() {

        back();

    }

    public void back() {
        // Back depends on the current tab, identified by its title. The call log and SMS tabs
        // leave at once. The Gmail and notes tabs first close an open thread or note editor. The
        // web tabs first go back in their web view's history. A title matching none of the
        // branches does nothing.
        String simdikiSayfa = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()).toString();
        if (simdikiSayfa.equals(getString(R.string.sms))) {
            sayfadanCik();
        } else if (simdikiSayfa.equals(getString(R.string.gmail))) {
            // If the Gmail fragment or its thread view is null, back does nothing on this tab.
            if (fragment_gmail != null) {
                if (fragment_gmail.ln_gmail_icerik != null) {
                    // Closing an open thread restores the message list: the subject list is shown,
                    // pull-to-refresh is re-enabled, the title and photo come back, list search
                    // returns unless a refresh is running, thread search is collapsed and hidden,
                    // and the app bar scrolls again.
                    if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                        fragment_gmail.ln_gmail_konu.setVisibility(View.VISIBLE);
                        fragment_gmail.ln_gmail_icerik.setVisibility(View.GONE);
                        fragment_gmail.ln_gmail_icerik.startAnimation(fragment_gmail.animHide);
                        fragment_gmail.swipeRefreshLayout.setEnabled(true);
                        actionTitle.setText(baslik);
                        if (contactId != null) {
                            Uri photoURI = WhycaUtils.getPhotoUri(DetailsViewpager.this, contactId);
                            if (photoURI != null) {
                                imgPhoto.setImageURI(photoURI);
                                imgPhoto.setVisibility(View.VISIBLE);
                                if (imgPhoto.getDrawable() == null) {
                                    imgPhoto.setVisibility(View.GONE);
                                }
                                imgPhoto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (menuDetails != null) {
                                            onOptionsItemSelected(menuDetails);
                                        }
                                    }
                                });
                            } else {
                                imgPhoto.setVisibility(View.GONE);
                            }
                        } else imgPhoto.setVisibility(View.GONE);

                        if (!fragment_gmail.swipeRefreshLayout.isRefreshing()) {
                            menuItem.setVisible(true);
                        }
                        if (!(fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE)) {
                            menuItemIcerik.collapseActionView();
                            menuItemIcerik.setVisible(false);
                        }
                        actionBarDuzelt();
                    } else {
                        sayfadanCik();
                    }
                }
            }
        } else if (simdikiSayfa.equals(getString(R.string.call_log))) {
            sayfadanCik();
        } else if (simdikiSayfa.equals(getString(R.string.instagram))) {
            if (fragment_instagram != null) {
                if (fragment_instagram.webView != null) {
                    // A web tab with history goes back one page instead of leaving, and its
                    // hataOlustu flag is cleared first.
                    if (fragment_instagram.webView.canGoBack()) {
                        fragment_instagram.hataOlustu = false;
                        fragment_instagram.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                } else {
                    sayfadanCik();
                }
            } else {
                sayfadanCik();
            }
        } else if (simdikiSayfa.equals(getString(R.string.facebook))) {
            if (fragment_facebook != null) {
                if (fragment_facebook.webView != null) {
                    if (fragment_facebook.webView.canGoBack()) {
                        fragment_facebook.hataOlustu = false;
                        fragment_facebook.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                } else {
                    sayfadanCik();
                }
            } else {
                sayfadanCik();
            }
        } else if (simdikiSayfa.equals(getString(R.string.twitter))) {
            if (fragment_twitter != null) {
                if (fragment_twitter.webView != null) {
                    if (fragment_twitter.webView.canGoBack()) {
                        fragment_twitter.hataOlustu = false;
                        fragment_twitter.webView.goBack();
                    } else {
                        sayfadanCik();
                    }
                } else {
                    sayfadanCik();
                }
            } else {
                sayfadanCik();
            }
        } else if (simdikiSayfa.equals(getString(R.string.notes))) {
            // On the notes tab, an open editor is closed with closeContent(false, true). If the
            // fragment or its content view is null, back does nothing.
            if (fragment_notes != null) {
                if (fragment_notes.rlt_notes_content != null) {
                    if (fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE) {
                        fragment_notes.closeContent(false, true);
                    } else {
                        sayfadanCik();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details_menu, menu);
        favoriteItem = menu.findItem(R.id.menuFavorite);
        menuDetails = menu.findItem(R.id.menuPersonDetails);
        if (contactId == null) {
            menuDetails.setVisible(false);
        } else if (contactId.equals("")) {
            menuDetails.setVisible(false);
        }
        MenuItem searchItemGmail = menu.findItem(R.id.menuGmail_arama);
        MenuItem searchItemGmailIcerik = menu.findItem(R.id.menuGmailIcerik_arama);
        menuItem = searchItemGmail;
        menuItemIcerik = searchItemGmailIcerik;
        menuItem.setVisible(false);
        menuItemIcerik.setVisible(false);
        // The guide is shown only while "showCaseGoster" is true and a contact is known. It is
        // built 500 ms later, and the flag is cleared only after it is built and shown, so a
        // failure shows it again on the next visit.
        showCaseGoster = prefs.getBoolean("showCaseGoster", true);
        if (showCaseGoster) {
            if (contactId != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToolbarActionItemTarget target = new ToolbarActionItemTarget(myToolbar, R.id.menuPersonDetails);
                            ShowcaseView sv = new ShowcaseView.Builder(DetailsViewpager.this)
                                    .withNewStyleShowcase()
                                    .setTarget(target)
                                    .setStyle(R.style.CustomShowcaseTheme2)
                                    .setContentText(R.string.detail_guide_text)
                                    .build();
                            sv.show();
                            editor.putBoolean("showCaseGoster", false);
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        }
        final ViewPager.OnPageChangeListener sayfaDinleyici = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page is handled by its localized title: search items are collapsed, the
                // floating buttons are chosen, and the pager padding is reset to zero.
                String sayfaTitle = viewPager.getAdapter().getPageTitle(i).toString();
                if (sayfaTitle.equals(getString(R.string.call_log))) {
                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();
                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();
                    actionTitle.setText(baslik);
                    if (!telNo.equals("")) {
                        btnDial.show();
                    }
                    if (karsiEmail != null && !karsiEmail.equals("")) {
                        btnSendMail.hide();
                    }
                    if (!telNo.equals("")) {
                        btnSendMail.hide();
                    }
                    btnAddNote.hide();
                    btnDeleteNote.hide();
                    viewPager.setPadding(WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0));
                } else if (sayfaTitle.equals(getString(R.string.gmail))) {
                    // List search is offered only when no thread is open, no refresh is running,
                    // the adapter has items, and neither the goto nor the try-again button is
                    // showing. Thread search is offered only when a thread is open and both
                    // buttons are hidden.
                    if (fragment_gmail != null && fragment_gmail.ln_gmail_icerik != null) {
                        if (!(fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) && !fragment_gmail.swipeRefreshLayout.isRefreshing()) {
                            if (fragment_gmail.listAdapter != null) {
                                if (fragment_gmail.listAdapter.getItemCount() == 0) {
                                    menuItem.setVisible(false);
                                    menuItem.collapseActionView();
                                    searchView.onActionViewCollapsed();
                                } else {
                                    if (fragment_gmail.gotoButton.getVisibility() == View.GONE && fragment_gmail.tryAgainButton.getVisibility() == View.GONE) {
                                        menuItem.setVisible(true);
                                    }
                                }
                            } else {
                                menuItem.setVisible(false);
                                menuItem.collapseActionView();
                                searchView.onActionViewCollapsed();
                            }
                        }

                        if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE && fragment_gmail.gotoButton.getVisibility() == View.GONE && fragment_gmail.tryAgainButton.getVisibility() == View.GONE)
                            menuItemIcerik.setVisible(true);
                    }

                    // The send button's action is rebound whenever the Gmail or SMS tab is
                    // selected, so after swiping it does whatever the last of those two tabs set.
                    btnSendMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGmail();
                        }
                    });
                    // The email is read again each time the Gmail tab is selected, so changes made
                    // in the details dialog appear here. Without READ_CONTACTS, karsiEmail keeps
                    // its previous value and that value is written back to preferences.
                    if (telNo.length() > 0 && contactId == null) {
                        contactId = WhycaUtils.getContactIdFromPhoneNumber(
                                DetailsViewpager.this, telNo);
                    }
                    if (ContextCompat.checkSelfPermission(DetailsViewpager.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        if (contactId != null) {
                            karsiEmail = WhycaUtils.getGmailAdress(
                                    DetailsViewpager.this, contactId);
                        } else
                            karsiEmail = "";

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(layout, getString(R.string.no_permission_read_contact),
                                        Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(
                                ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(ContextCompat
                                .getColor(DetailsViewpager.this, R.color.snackbar_text));
                        snackbar.show();
                    }
                    editor.putString("KarsiEmailAdres", karsiEmail);
                    editor.commit();
                    if (!telNo.equals("")) btnDial.hide();
                    if (karsiEmail != null) {
                        if (!karsiEmail.equals("")) {
                            btnSendMail.show();
                        } else
                            btnSendMail.hide();
                    } else btnSendMail.hide();

                    btnAddNote.hide();
                    btnDeleteNote.hide();
                    viewPager.setPadding(WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0));
                } else if (sayfaTitle.equals(getString(R.string.sms))) {
                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();
                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();
                    btnSendMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On the SMS tab the send button opens an sms: URI for telNo in the
                            // default handler and then adds the bubble under the usual overlay
                            // check.
                            Intent sendIntent = new Intent("android.intent.action.VIEW");
                            sendIntent.setData(Uri.parse("sms:" + telNo));
                            startActivity(sendIntent);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                                    bubbleKaldirildi = false;
                                    bubblesManager.addBubble(bubbleView, 10, 160);
                                }
                            } else {
                                bubbleKaldirildi = false;
                                bubblesManager.addBubble(bubbleView, 10, 160);
                            }

                        }
                    });
                    if (!telNo.equals("")) btnDial.hide();
                    if (!telNo.equals("")) {
                        btnSendMail.show();
                    } else btnSendMail.hide();
                    btnAddNote.hide();
                    btnDeleteNote.hide();
                    viewPager.setPadding(WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0));
                } else if (sayfaTitle.equals(getString(R.string.facebook)) || sayfaTitle.equals(getString(R.string.twitter)) || sayfaTitle.equals(getString(R.string.instagram))) {
                    if (sayfaTitle.equals(getString(R.string.facebook))) {
                        viewPager.setPadding(WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0));
                    }
                    menuItem.setVisible(false);
                    menuItem.collapseActionView();
                    searchView.onActionViewCollapsed();
                    menuItemIcerik.setVisible(false);
                    menuItemIcerik.collapseActionView();
                    searchViewIcerik.onActionViewCollapsed();
                    btnAddNote.hide();
                    btnDeleteNote.hide();
                    btnSendMail.hide();
                    btnDial.hide();

                } else if (sayfaTitle.equals(getString(R.string.notes))) {
                    // The add-note button needs a known contact. The delete button is shown only
                    // while the note editor is open.
                    if (contactId != null)
                        btnAddNote.show();
                    if (fragment_notes != null && fragment_notes.rlt_notes_content != null)
                        if (fragment_notes.rlt_notes_content.getVisibility() == View.VISIBLE) {

                            btnDeleteNote.show();
                        }
                    btnSendMail.hide();
                    btnDial.hide();
                    viewPager.setPadding(WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0), WhycaUtils.dpToPx(DetailsViewpager.this, 0));
                }
                // Leaving the Gmail tab with a thread open closes the thread, in the same way as
                // back() does, so the Gmail tab shows its list when the user returns.
                if (!sayfaTitle.equals(getString(R.string.gmail))) {
                    if (fragment_gmail != null && fragment_gmail.ln_gmail_icerik != null && fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE) {
                        fragment_gmail.ln_gmail_konu.setVisibility(View.VISIBLE);
                        fragment_gmail.ln_gmail_icerik.setVisibility(View.GONE);
                        fragment_gmail.ln_gmail_icerik.startAnimation(fragment_gmail.animHide);
                        fragment_gmail.swipeRefreshLayout.setEnabled(true);
                        actionTitle.setText(baslik);
                        if (!(fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE)) {
                            menuItemIcerik.collapseActionView();
                            menuItemIcerik.setVisible(false);
                        }
                        actionBarDuzelt();
                    }
                }
                // The title is reset on every page change. The photo is reloaded only when it is
                // hidden, and it stays hidden without a contact or a usable image.
                actionTitle.setText(baslik);
                if (imgPhoto.getVisibility() == View.GONE) {
                    if (contactId != null) {
                        Uri photoURI = WhycaUtils.getPhotoUri(DetailsViewpager.this, contactId);
                        if (photoURI != null) {
                            imgPhoto.setImageURI(photoURI);
                            imgPhoto.setVisibility(View.VISIBLE);
                            if (imgPhoto.getDrawable() == null) {
                                imgPhoto.setVisibility(View.GONE);
                            }
                            imgPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (menuDetails != null) {
                                        onOptionsItemSelected(menuDetails);
                                    }
                                }
                            });
                        } else {
                            imgPhoto.setVisibility(View.GONE);
                        }
                    } else imgPhoto.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        // setOnPageChangeListener keeps a single listener, so a later call of this method replaces
        // the earlier one instead of adding a second.
        viewPager.setOnPageChangeListener(sayfaDinleyici);

        // The star is filled when this contact appears in the favourites; favoriteIndex records
        // the last matching position. Without a contact, the favourite item is hidden.
        if (contactId != null) {
            for (int i = 0; i < favoritesList.size(); i++) {
                if (favoritesList.get(i).getContactId() != null && favoritesList.get(i).getContactId().equals(contactId)) {
                    favoriteItem.setIcon(R.drawable.ic_action_star_fill);
                    favoriteIndex = i;
                }
            }
        } else favoriteItem.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItemGmail != null) {
            searchView = (SearchView) searchItemGmail.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        }
        if (searchItemGmailIcerik != null) {
            searchViewIcerik = (SearchView) searchItemGmailIcerik.getActionView();
            searchViewIcerik.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Closing list search puts back an adapter over the full, unfiltered email list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                fragment_gmail.listAdapter = new GmailAdapter(fragment_gmail.getContext(), fragment_gmail.emailList, false);
                fragment_gmail.recyclerView.setAdapter(fragment_gmail.listAdapter);
                return false;
            }
        });
        // Closing thread search puts back the full message list and hides the no-result text.
        searchViewIcerik.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), fragment_gmail.messageList);
                fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);
                fragment_gmail.txtIcerikUyari.setVisibility(View.GONE);
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.search_word));
        searchViewIcerik.setQueryHint(getString(R.string.search_word));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Each email is searched as one lowercased text: its baslik, then every message's
            // icerik, a space and ekler, with no space after baslik. Example: baslik "Invoice",
            // icerik "due friday", ekler "pdf" gives "invoicedue friday pdf", so the query "Due"
            // matches. An empty query matches every email. Nothing happens while the list is
            // empty.
            @Override
            public boolean onQueryTextChange(String s) {
                if (fragment_gmail != null && fragment_gmail.emailList != null && fragment_gmail.emailList.size() > 0) {
                    emailListArama = new ArrayList<>();
                    for (int i = 0; i < fragment_gmail.emailList.size(); i++) {
                        String aranacakString = fragment_gmail.emailList.get(i).getbaslik();
                        for (int k = 0; k < fragment_gmail.emailList.get(i).getemail_message_list().size(); k++) {
                            aranacakString = aranacakString + fragment_gmail.emailList.get(i).getemail_message_list().get(k).geticerik() + " " + fragment_gmail.emailList.get(i).getemail_message_list().get(k).getekler();
                        }
                        String aranacakString2 = aranacakString.toLowerCase();
                        String aranacakString3 = s.toLowerCase();
                        if (aranacakString2.contains(aranacakString3)) {
                            emailListArama.add(fragment_gmail.emailList.get(i));
                        }
                        // The adapter is replaced on each pass; the one set on the final pass,
                        // which holds all matches, is what stays on screen.
                        fragment_gmail.listAdapter = new GmailAdapter(fragment_gmail.getContext(), emailListArama, false);
                        fragment_gmail.recyclerView.setAdapter(fragment_gmail.listAdapter);
                    }

                    // Matches hide the fragment's warnings; no match shows a not-found image with
                    // the query quoted in the message.
                    if (emailListArama.size() > 0) {
                        fragment_gmail.uyarilarGizle();
                    } else {
                        fragment_gmail.uyarilarGoster(getString(R.string.no_result_for) + " \"" + s + "\"", "", false, false, false, R.drawable.not_found_search);
                    }

                }

                return true;
            }
        });
        searchViewIcerik.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String aranacakString2;
                String aranacakString3;
                // the first call comes when the view is set up, so it is skipped
                if (aramaIcerikSayac > 0) {
                    messageListArama = new ArrayList<>();


                    // orjinalListe decides what thread search runs over: the full message list of
                    // the email at tiklananPosition, or the fragment's own messageListArama. Each
                    // message is matched on icerik, a space and ekler, ignoring case.
                    if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE && fragment_gmail.orjinalListe) {
                        if (fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().size() > 0) {
                            for (int i = 0; i < fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().size(); i++) {
                                aranacakString2 = fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i).geticerik() + " " + fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i).getekler();
                                aranacakString3 = s;

                                if (aranacakString2.toLowerCase().contains(aranacakString3.toLowerCase())) {
                                    messageListArama.add(fragment_gmail.emailList.get(fragment_gmail.tiklananPosition).getemail_message_list().get(i));
                                }
                                fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), messageListArama);
                                fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);
                            }

                        }
                    } else if (fragment_gmail.ln_gmail_icerik.getVisibility() == View.VISIBLE && !fragment_gmail.orjinalListe) {
                        for (int i = 0; i < fragment_gmail.messageListArama.size(); i++) {
                            aranacakString2 = fragment_gmail.messageListArama.get(i).geticerik() + " " + fragment_gmail.messageListArama.get(i).getekler();
                            aranacakString3 = s;

                            if (aranacakString2.toLowerCase().contains(aranacakString3.toLowerCase())) {
                                messageListArama.add(fragment_gmail.messageListArama.get(i));
                            }
                            fragment_gmail.listIcerikAdapter = new GmailIcerikAdapter(fragment_gmail.getContext(), messageListArama);
                            fragment_gmail.listViewIcerik.setAdapter(fragment_gmail.listIcerikAdapter);
                        }

                    }
                    // When the thread view is not visible, neither branch runs and the result
                    // stays empty, so the no-result text appears.
                    if (messageListArama.size() > 0) {
                        fragment_gmail.txtIcerikUyari.setVisibility(View.GONE);
                        fragment_gmail.imgNotFoundIcerik.setVisibility(View.GONE);
                    } else {
                        fragment_gmail.imgNotFoundIcerik.setImageResource(R.drawable.not_found_search);
                        fragment_gmail.txtIcerikUyari.setText(getString(R.string.no_result_for) + " \"" + s + "\"");
                        fragment_gmail.imgNotFoundIcerik.setVisibility(View.VISIBLE);
                        fragment_gmail.txtIcerikUyari.setVisibility(View.VISIBLE);
                    }
                }
                aramaIcerikSayac++;
                return true;
            }
        });

        // onPageSelected does not fire for the page shown first: an SMS tab shown first sets its
        // send button here.
        if (viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()).toString().equals(getString(R.string.sms)))
            sayfaDinleyici.onPageSelected(viewPager.getCurrentItem());
        // Returning the superclass result shows the inflated menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuPersonDetails:
                if (contactId != null) {
                    // The details item stays disabled until the dialog's dismiss listener enables
                    // it again, so repeated taps cannot open a second dialog.
                    menuDetails.setEnabled(false);
                    LayoutInflater inflater = LayoutInflater.from(DetailsViewpager.this);
                    final View detailsPopup = inflater.inflate(R.layout.dialog_details_popup, null);
                    final EditText edtEmail = detailsPopup.findViewById(R.id.edtEmail);
                    final EditText edtFb = detailsPopup.findViewById(R.id.edtFb);
                    final EditText edtInstagram = detailsPopup.findViewById(R.id.edtInstagram);
                    final EditText edtTwitter = detailsPopup.findViewById(R.id.edtTwitter);
                    final EditText edtSkype = detailsPopup.findViewById(R.id.edtSkype);

                    final CheckBox chkHistory = detailsPopup.findViewById(R.id.chkHistory);
                    final CheckBox chkSMS = detailsPopup.findViewById(R.id.chkSMS);
                    final CheckBox chkEmail = detailsPopup.findViewById(R.id.chkEmail);
                    final CheckBox chkFacebook = detailsPopup.findViewById(R.id.chkFacebook);
                    final CheckBox chkInstagram = detailsPopup.findViewById(R.id.chkInstagram);
                    final CheckBox chkTwitter = detailsPopup.findViewById(R.id.chkTwitter);
                    final CheckBox chkSkype = detailsPopup.findViewById(R.id.chkSkype);
                    final CheckBox chkNotes = detailsPopup.findViewById(R.id.chkNotes);

                    final LinearLayout lnEmail = detailsPopup.findViewById(R.id.ln_edt_email);
                    final LinearLayout lnFb = detailsPopup.findViewById(R.id.ln_edt_fb);
                    final LinearLayout lnInstagram = detailsPopup.findViewById(R.id.ln_edt_instagram);
                    final LinearLayout lnTwitter = detailsPopup.findViewById(R.id.ln_edt_twitter);
                    final LinearLayout lnSkype = detailsPopup.findViewById(R.id.ln_edt_skype);
                    final LinearLayout lnBtn = detailsPopup.findViewById(R.id.ln_edit_btn);

                    final TextView txtName = detailsPopup.findViewById(R.id.txtPopupName);
                    TextView txtNumber = detailsPopup.findViewById(R.id.txtPopupNumber);
                    txtName.setText(baslik);
                    if (telNo != null) {
                        if (!telNo.equals("")) txtNumber.setText(telNo);
                        else
                            txtNumber.setVisibility(View.GONE);
                    } else
                        txtNumber.setVisibility(View.GONE);
                    final TextView txtEmail = detailsPopup.findViewById(R.id.txtEmail);
                    final TextView txtFb = detailsPopup.findViewById(R.id.txtFb);
                    final TextView txtInstagram = detailsPopup.findViewById(R.id.txtInstagram);
                    final TextView txtTwitter = detailsPopup.findViewById(R.id.txtTwitter);
                    final TextView txtSkype = detailsPopup.findViewById(R.id.txtSkype);
                    final TextView txtHistory = detailsPopup.findViewById(R.id.txtHistory);
                    final TextView txtSMS = detailsPopup.findViewById(R.id.txtSMS);
                    final TextView txtBilgiEmail = detailsPopup.findViewById(R.id.txtBilgiEmail);
                    final TextView txtBilgiFb = detailsPopup.findViewById(R.id.txtBilgiFb);
                    final TextView txtBilgiInstagram = detailsPopup.findViewById(R.id.txtBilgiInstagram);
                    final TextView txtBilgiTwitter = detailsPopup.findViewById(R.id.txtBilgiTwitter);
                    final TextView txtBilgiSkype = detailsPopup.findViewById(R.id.txtBilgiSkype);
                    final TextView txtNotes = detailsPopup.findViewById(R.id.txtNotes);
                    final ImageView imgPhoto = detailsPopup.findViewById(R.id.imgPersonPhoto);
                    final LinearLayout lnGradient = detailsPopup.findViewById(R.id.ln_gradient_background);
                    final ImageView imgKapat = detailsPopup.findViewById(R.id.kapatBtn);
                    final ImageView imgEdit = detailsPopup.findViewById(R.id.editBtn);

                    // These values are read once when the dialog opens. The save button compares
                    // the edited fields with them to choose between update, insert or no change.
                    final String fbUserName = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Facebook");
                    final String instagramUserName = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Instagram");
                    final String twitterUserName = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Twitter");
                    final String skypeUserName = WhycaUtils.getSkypeID(DetailsViewpager.this, contactId);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetailsViewpager.this);
                    // Pressing Done on the keyboard while in the Skype field runs the save
                    // button's handler. Masking with IME_MASK_ACTION keeps only the action bits,
                    // so extra IME flags do not stop the match.
                    edtSkype.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                            if ((i & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                                imgEdit.callOnClick();
                            }
                            return false;
                        }
                    });
                    alertDialog.setView(detailsPopup);
                    alertDialog.setCancelable(true);
                    final AlertDialog alertDialog2 = alertDialog.create();
                    // A loaded photo replaces the header image and gets a gradient background;
                    // otherwise the layout's defaults stay.
                    if (contactPhoto != null) {
                        lnGradient.setBackgroundResource(R.drawable.gradient_background);
                        imgPhoto.setImageBitmap(contactPhoto);
                    }
                    // A stored value fills both the edit field and its label. A missing value
                    // shows a prompt to save one.
                    if (karsiEmail != null) {
                        if (!karsiEmail.equals("")) {
                            edtEmail.setText(karsiEmail);
                            txtEmail.setText(karsiEmail);
                            txtEmail.setVisibility(View.VISIBLE);
                        } else
                            txtEmail.setText(R.string.save_an_email_address);
                    } else
                        txtEmail.setText(R.string.save_an_email_address);

                    if (fbUserName != null) {
                        if (!fbUserName.equals("")) {
                            edtFb.setText(fbUserName);
                            txtFb.setText(fbUserName);
                            txtFb.setVisibility(View.VISIBLE);
                        } else
                            txtFb.setText(R.string.save_a_username);
                    } else
                        txtFb.setText(R.string.save_a_username);

                    if (instagramUserName != null) {
                        if (!instagramUserName.equals("")) {
                            edtInstagram.setText(instagramUserName);
                            txtInstagram.setText(instagramUserName);
                            txtInstagram.setVisibility(View.VISIBLE);
                        } else
                            txtInstagram.setText(R.string.no_instagram_username);
                    } else
                        txtInstagram.setText(R.string.save_a_username);

                    if (twitterUserName != null) {
                        if (!twitterUserName.equals("")) {
                            edtTwitter.setText(twitterUserName);
                            txtTwitter.setText(twitterUserName);
                            txtTwitter.setVisibility(View.VISIBLE);
                        } else
                            txtTwitter.setText(R.string.save_a_username);
                    } else
                        txtTwitter.setText(R.string.save_a_username);
                    if (skypeUserName != null) {
                        if (!skypeUserName.equals("")) {
                            edtSkype.setText(skypeUserName);
                            txtSkype.setText(skypeUserName);
                            txtSkype.setVisibility(View.VISIBLE);
                        } else
                            txtSkype.setText(R.string.save_a_username);
                    } else
                        txtSkype.setText(R.string.save_a_username);
                    // Checkboxes start checked for each tab in this contact's list, and the
                    // ilkDurum fields record that first state. The Skype box follows the global
                    // skypeVisible preference, not the contact's tab list.
                    for (int i = 0; i < contactVisibleTabsItem.getTabs().size(); i++) {
                        if (contactVisibleTabsItem.getTabs().get(i).equals("CALL LOG")) {
                            txtHistory.setTextColor(getResources().getColor(R.color.mavi));
                            chkHistory.setChecked(true);
                            ilkDurumHistory = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("SMS")) {
                            txtSMS.setTextColor(getResources().getColor(R.color.mavi));
                            chkSMS.setChecked(true);
                            ilkDurumSMS = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("GMAIL")) {
                            edtEmail.setEnabled(true);
                            txtBilgiEmail.setTextColor(getResources().getColor(R.color.mavi));
                            chkEmail.setChecked(true);
                            ilkDurumEmail = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("FACEBOOK")) {
                            edtFb.setEnabled(true);
                            txtBilgiFb.setTextColor(getResources().getColor(R.color.mavi));
                            chkFacebook.setChecked(true);
                            ilkDurumFb = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("INSTAGRAM")) {
                            edtInstagram.setEnabled(true);
                            txtBilgiInstagram.setTextColor(getResources().getColor(R.color.mavi));
                            chkInstagram.setChecked(true);
                            ilkDurumInstagram = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("TWITTER")) {
                            edtTwitter.setEnabled(true);
                            txtBilgiTwitter.setTextColor(getResources().getColor(R.color.mavi));
                            chkTwitter.setChecked(true);
                            ilkDurumTwitter = true;
                        }
                        if (contactVisibleTabsItem.getTabs().get(i).equals("NOTES")) {
                            txtNotes.setTextColor(getResources().getColor(R.color.mavi));
                            chkNotes.setChecked(true);
                            ilkDurumNotes = true;
                        }
                        if (skypeVisible) {
                            txtBilgiSkype.setTextColor(getResources().getColor(R.color.mavi));
                            chkSkype.setChecked(true);
                        }

                    }

                    // These listeners only colour the labels: blue when checked, grey when not.
                    // Unchecking the Gmail or a social tab also disables its edit field, so a
                    // hidden tab's value cannot be typed.
                    chkHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                txtHistory.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                txtHistory.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                txtSMS.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                txtSMS.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                edtEmail.setEnabled(true);
                                txtBilgiEmail.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                edtEmail.setEnabled(false);
                                txtBilgiEmail.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                edtFb.setEnabled(true);
                                txtBilgiFb.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                edtFb.setEnabled(false);
                                txtBilgiFb.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkInstagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                edtInstagram.setEnabled(true);
                                txtBilgiInstagram.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                edtInstagram.setEnabled(false);
                                txtBilgiInstagram.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                edtTwitter.setEnabled(true);
                                txtBilgiTwitter.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                edtTwitter.setEnabled(false);
                                txtBilgiTwitter.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkNotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                txtNotes.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                txtNotes.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });
                    chkSkype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                txtBilgiSkype.setTextColor(getResources().getColor(R.color.mavi));
                            } else {
                                txtBilgiSkype.setTextColor(getResources().getColor(R.color.grey_500));
                            }
                        }
                    });


                    // highlight the field the dialog was opened for
                    if (!gelenDialogIstegi.equals("")) {
                        txtEmail.setVisibility(View.GONE);
                        txtFb.setVisibility(View.GONE);
                        txtInstagram.setVisibility(View.GONE);
                        txtTwitter.setVisibility(View.GONE);
                        txtSkype.setVisibility(View.GONE);
                        lnEmail.setVisibility(View.VISIBLE);
                        lnFb.setVisibility(View.VISIBLE);
                        lnInstagram.setVisibility(View.VISIBLE);
                        lnTwitter.setVisibility(View.VISIBLE);
                        lnSkype.setVisibility(View.VISIBLE);
                        chkHistory.setVisibility(View.VISIBLE);
                        chkSMS.setVisibility(View.VISIBLE);
                        chkEmail.setVisibility(View.VISIBLE);
                        chkFacebook.setVisibility(View.VISIBLE);
                        chkInstagram.setVisibility(View.VISIBLE);
                        chkTwitter.setVisibility(View.VISIBLE);
                        chkNotes.setVisibility(View.VISIBLE);
                        chkSkype.setVisibility(View.VISIBLE);
                        imgEdit.setImageResource(R.drawable.done_btn_style);
                        lnBtn.setBackgroundResource(R.drawable.rounded_full_cycle_green);
                        imgEdit.setTag("done");
                        // The requested field gets focus and a red background. After a 3000 ms
                        // delay, ArgbEvaluator fades it to white over 300 ms by interpolating each
                        // colour channel separately. The other four branches do the same for their
                        // own field.
                        if (gelenDialogIstegi.equals("Email")) {
                            edtEmail.setFocusableInTouchMode(true);
                            edtEmail.requestFocus();
                            lnEmail.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                            int colorFrom = getResources().getColor(R.color.kirmizi);
                            int colorTo = getResources().getColor(R.color.beyaz);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setStartDelay(3000);
                            colorAnimation.setDuration(300); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    lnEmail.setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                        } else if (gelenDialogIstegi.equals("Facebook")) {
                            edtFb.setFocusableInTouchMode(true);
                            edtFb.requestFocus();
                            lnFb.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                            int colorFrom = getResources().getColor(R.color.kirmizi);
                            int colorTo = getResources().getColor(R.color.beyaz);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setStartDelay(3000);
                            colorAnimation.setDuration(300); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    lnFb.setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                        } else if (gelenDialogIstegi.equals("Instagram")) {
                            edtInstagram.setFocusableInTouchMode(true);
                            edtInstagram.requestFocus();
                            lnInstagram.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                            int colorFrom = getResources().getColor(R.color.kirmizi);
                            int colorTo = getResources().getColor(R.color.beyaz);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setStartDelay(3000);
                            colorAnimation.setDuration(300); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    lnInstagram.setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                        } else if (gelenDialogIstegi.equals("Twitter")) {
                            edtTwitter.setFocusableInTouchMode(true);
                            edtTwitter.requestFocus();
                            lnTwitter.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                            int colorFrom = getResources().getColor(R.color.kirmizi);
                            int colorTo = getResources().getColor(R.color.beyaz);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setStartDelay(3000);
                            colorAnimation.setDuration(300); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    lnTwitter.setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                        } else if (gelenDialogIstegi.equals("Skype")) {
                            edtSkype.setFocusableInTouchMode(true);
                            edtSkype.requestFocus();
                            lnSkype.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                            int colorFrom = getResources().getColor(R.color.kirmizi);
                            int colorTo = getResources().getColor(R.color.beyaz);
                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                            colorAnimation.setStartDelay(3000);
                            colorAnimation.setDuration(300); // milliseconds
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    lnSkype.setBackgroundColor((int) animator.getAnimatedValue());
                                }

                            });
                            colorAnimation.start();
                        }
                    }
                    // These settings are applied every time, so the dialog always opens in edit
                    // mode, with checkboxes and edit fields shown and the labels hidden, whether
                    // or not a field was requested.
                    txtEmail.setVisibility(View.GONE);
                    txtFb.setVisibility(View.GONE);
                    txtInstagram.setVisibility(View.GONE);
                    txtTwitter.setVisibility(View.GONE);
                    txtSkype.setVisibility(View.GONE);
                    chkHistory.setVisibility(View.VISIBLE);
                    chkSMS.setVisibility(View.VISIBLE);
                    chkEmail.setVisibility(View.VISIBLE);
                    chkFacebook.setVisibility(View.VISIBLE);
                    chkInstagram.setVisibility(View.VISIBLE);
                    chkTwitter.setVisibility(View.VISIBLE);
                    chkSkype.setVisibility(View.VISIBLE);
                    chkNotes.setVisibility(View.VISIBLE);
                    lnEmail.setVisibility(View.VISIBLE);
                    lnFb.setVisibility(View.VISIBLE);
                    lnInstagram.setVisibility(View.VISIBLE);
                    lnTwitter.setVisibility(View.VISIBLE);
                    lnSkype.setVisibility(View.VISIBLE);

                    imgEdit.setTag("done");
                    imgEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> yeniList = new ArrayList<>();
                            edtEmail.setText(edtEmail.getText().toString().trim().replace(" ", ""));
                            edtFb.setText(edtFb.getText().toString().trim().replace(" ", ""));
                            edtInstagram.setText(edtInstagram.getText().toString().trim().replace(" ", ""));
                            edtTwitter.setText(edtTwitter.getText().toString().trim().replace(" ", ""));
                            edtSkype.setText(edtSkype.getText().toString().trim().replace(" ", ""));

                            // counts the checked tabs, notes excluded
                            int sayac = 0;
                            // Only the six content tabs are counted, not notes. The new tab list
                            // keeps the fixed order call log, SMS, Gmail, Facebook, Instagram,
                            // Twitter, notes, whatever order the user checked them in.
                            if (chkHistory.isChecked()) {
                                sayac++;
                                yeniList.add("CALL LOG");
                            }
                            if (chkSMS.isChecked()) {
                                sayac++;
                                yeniList.add("SMS");
                            }
                            if (chkEmail.isChecked()) {
                                sayac++;
                                yeniList.add("GMAIL");
                            }
                            if (chkFacebook.isChecked()) {
                                sayac++;
                                yeniList.add("FACEBOOK");
                            }
                            if (chkInstagram.isChecked()) {
                                sayac++;
                                yeniList.add("INSTAGRAM");
                            }
                            if (chkTwitter.isChecked()) {
                                sayac++;
                                yeniList.add("TWITTER");
                            }
                            if (chkNotes.isChecked()) {
                                yeniList.add("NOTES");
                            }
                            // The Skype toggle is saved at once, even when the check below rejects
                            // the save: the button, its divider and the strip are shown or hidden,
                            // and "visibleSkype" is committed.
                            if (chkSkype.isChecked()) {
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
                                if (!whatsappVisible && !messengerVisible && !skypeVisible && !viberVisible && !telegramVisible) {
                                    detayLinear.setVisibility(View.GONE);
                                }
                            }
                            editor.commit();

                            // At least two content tabs must stay checked. Example: only call log
                            // and notes checked gives a count of 1, so a snackbar is shown and
                            // nothing is written to the contact.
                            if (sayac > 1) {
                                if (karsiEmail != null) {
                                    if (!karsiEmail.equals("")) {
                                        if (!karsiEmail.equals(edtEmail.getText().toString())) {
                                            WhycaUtils.updateEmailAddress(DetailsViewpager.this, contactId, edtEmail.getText().toString().trim());
                                            emailGuncelle = true;
                                        } else emailGuncelle = false;
                                    } else {
                                        if (edtEmail.getText().toString().trim().length() > 0) {
                                            WhycaUtils.insertEmailAddress(DetailsViewpager.this, contactId, edtEmail.getText().toString().trim());
                                            emailGuncelle = true;
                                        } else
                                            emailGuncelle = false;
                                    }
                                } else {
                                    if (edtEmail.getText().toString().trim().length() > 0) {
                                        WhycaUtils.insertEmailAddress(DetailsViewpager.this, contactId, edtEmail.getText().toString().trim());
                                        emailGuncelle = true;
                                    } else
                                        emailGuncelle = false;
                                }
                                // The address is read back from the contact, stored under
                                // "KarsiEmailAdres" and handed to the Gmail fragment, so the send
                                // button and the Gmail tab use the saved value.
                                if (contactId != null) {
                                    karsiEmail = WhycaUtils.getGmailAdress(DetailsViewpager.this, contactId);
                                }
                                editor.putString("KarsiEmailAdres", karsiEmail);
                                editor.commit();
                                if (fragment_gmail != null) {
                                    fragment_gmail.karsiEmail = karsiEmail;
                                }


                                // The same update-or-insert rule is applied to the Facebook,
                                // Instagram and Twitter usernames through updateUserName and
                                // insertUsername, and to Skype through updateSkypeID and
                                // insertSkypeID.
                                if (fbUserName != null) {
                                    if (!fbUserName.equals("")) {
                                        if (!fbUserName.equals(edtFb.getText().toString())) {
                                            WhycaUtils.updateUserName(DetailsViewpager.this, contactId, "Facebook", edtFb.getText().toString().trim());
                                            fbGuncelle = true;
                                        } else fbGuncelle = false;
                                    } else {
                                        if (edtFb.getText().toString().trim().length() > 0) {
                                            WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Facebook", edtFb.getText().toString().trim());
                                            fbGuncelle = true;
                                        } else
                                            fbGuncelle = false;
                                    }
                                } else {
                                    if (edtFb.getText().toString().trim().length() > 0) {
                                        WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Facebook", edtFb.getText().toString().trim());
                                        fbGuncelle = true;
                                    } else
                                        fbGuncelle = false;
                                }

                                if (instagramUserName != null) {
                                    if (!instagramUserName.equals("")) {
                                        if (!instagramUserName.equals(edtInstagram.getText().toString())) {
                                            WhycaUtils.updateUserName(DetailsViewpager.this, contactId, "Instagram", edtInstagram.getText().toString().trim());
                                            instagramGuncelle = true;
                                        } else instagramGuncelle = false;
                                    } else {
                                        if (edtInstagram.getText().toString().trim().length() > 0) {
                                            WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Instagram", edtInstagram.getText().toString().trim());
                                            instagramGuncelle = true;
                                        } else
                                            instagramGuncelle = false;
                                    }
                                } else {
                                    if (edtInstagram.getText().toString().trim().length() > 0) {
                                        WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Instagram", edtInstagram.getText().toString().trim());
                                        instagramGuncelle = true;
                                    } else if (gelenDialogIstegi.equals("Instagram"))
                                        instagramGuncelle = false;
                                }

                                if (twitterUserName != null) {
                                    if (!twitterUserName.equals("")) {
                                        if (!twitterUserName.equals(edtTwitter.getText().toString())) {
                                            WhycaUtils.updateUserName(DetailsViewpager.this, contactId, "Twitter", edtTwitter.getText().toString().trim());
                                            twitterGuncelle = true;
                                        } else twitterGuncelle = false;
                                    } else {
                                        if (edtTwitter.getText().toString().trim().length() > 0) {
                                            WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Twitter", edtTwitter.getText().toString().trim());
                                            twitterGuncelle = true;
                                        } else
                                            twitterGuncelle = false;
                                    }
                                } else {
                                    if (edtTwitter.getText().toString().trim().length() > 0) {
                                        WhycaUtils.insertUsername(DetailsViewpager.this, contactId, "Twitter", edtTwitter.getText().toString().trim());
                                        twitterGuncelle = true;
                                    } else
                                        twitterGuncelle = false;
                                }

                                if (skypeUserName != null) {
                                    if (!skypeUserName.equals("")) {
                                        if (!skypeUserName.equals(edtSkype.getText().toString())) {
                                            WhycaUtils.updateSkypeID(DetailsViewpager.this, contactId, edtSkype.getText().toString().trim());
                                            skypeGuncelle = true;
                                        } else skypeGuncelle = false;
                                    } else {
                                        if (edtSkype.getText().toString().trim().length() > 0) {
                                            WhycaUtils.insertSkypeID(DetailsViewpager.this, contactId, edtSkype.getText().toString().trim());
                                            skypeGuncelle = true;
                                        } else
                                            skypeGuncelle = false;
                                    }
                                } else {
                                    if (edtSkype.getText().toString().trim().length() > 0) {
                                        WhycaUtils.insertSkypeID(DetailsViewpager.this, contactId, edtSkype.getText().toString().trim());
                                        skypeGuncelle = true;
                                    } else
                                        skypeGuncelle = false;
                                }
                                // The keyboard is hidden through each edit field's window token
                                // before any restart below.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(edtFb.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(edtInstagram.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(edtTwitter.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(edtSkype.getWindowToken(), 0);

                                // tab set changed: save it and restart the screen
                                if (ilkDurumHistory != chkHistory.isChecked() || ilkDurumSMS != chkSMS.isChecked() || ilkDurumEmail != chkEmail.isChecked() || ilkDurumFb != chkFacebook.isChecked() || ilkDurumInstagram != chkInstagram.isChecked() || ilkDurumTwitter != chkTwitter.isChecked() || ilkDurumNotes != chkNotes.isChecked()) {
                                    // This contact's entry is removed and a new one appended, so
                                    // its index moves to the end. With entries [A, B, C] and the
                                    // contact at 0, the result is [B, C, A'] with index 2. The
                                    // list is saved, and the activity finishes and restarts with
                                    // the same intent, which rebuilds the pager.
                                    detailVisibleTabsList.remove(visibleTabsItemIndex);
                                    contactVisibleTabsItem = new DetailVisibleTabsItem(contactId, yeniList);
                                    detailVisibleTabsList.add(contactVisibleTabsItem);
                                    visibleTabsItemIndex = detailVisibleTabsList.size() - 1;
                                    json = gson.toJson(detailVisibleTabsList);
                                    editor.putString("detailVisibleTabsList", json);
                                    editor.commit();
                                    finish();
                                    startActivity(getIntent());
                                }

                            } else {
                                // The snackbar is attached to the dialog's view so that it shows
                                // above the dialog, and the return stops the success message
                                // below.
                                Snackbar snackbar = Snackbar
                                        .make(detailsPopup, getString(R.string.two_tabs_enable), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                                snackbar.show();
                                return;
                            }
                            // The "saved" message is shown after a successful save, including one
                            // that has already started the restart.
                            Snackbar snackbar = Snackbar
                                    .make(detailsPopup, getString(R.string.saved), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                            snackbar.show();
                        }
                    });
                    imgKapat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog2.isShowing()) {
                                alertDialog2.dismiss();

                            }

                        }
                    });
                    alertDialog2.show();
                    // When the dialog closes, each open web tab reloads if its username was just
                    // written and the field is not empty. Otherwise it shows a no-username message
                    // when none is stored. The Gmail tab refreshes after an email update, or, when
                    // no address is stored, hides search and shows a warning whose button reopens
                    // this dialog on the email field.
                    alertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener()

                    {
                        public void onDismiss(DialogInterface dialog1) {
                            menuDetails.setEnabled(true);

                            if (fragment_instagram != null) {
                                String username = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Instagram");
                                if (instagramGuncelle && !edtInstagram.getText().toString().equals(""))
                                    fragment_instagram.tekrarDene();
                                else if (username != null) {
                                    if (username.equals("")) {
                                        fragment_instagram.icerikGizle(getString(R.string.no_any_username));
                                    }
                                } else {
                                    fragment_instagram.icerikGizle(getString(R.string.no_any_username));
                                }
                            }
                            if (fragment_facebook != null) {
                                String username = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Facebook");
                                if (fbGuncelle && !edtFb.getText().toString().equals(""))
                                    fragment_facebook.tekrarDene();
                                else if (username != null) {
                                    if (username.equals("")) {
                                        fragment_facebook.icerikGizle(getString(R.string.no_any_username));
                                    }
                                } else {
                                    fragment_facebook.icerikGizle(getString(R.string.no_any_username));
                                }
                            }
                            if (fragment_twitter != null) {
                                String username = WhycaUtils.getUsername(DetailsViewpager.this, contactId, "Twitter");
                                if (twitterGuncelle && !edtTwitter.getText().toString().equals(""))
                                    fragment_twitter.tekrarDene();
                                else if (username != null) {
                                    if (username.equals("")) {
                                        fragment_twitter.icerikGizle(getString(R.string.no_any_username));
                                    }
                                } else {
                                    fragment_twitter.icerikGizle(getString(R.string.no_any_username));
                                }
                            }
                            if (fragment_gmail != null) {
                                String karsiEmailgmail = WhycaUtils.getGmailAdress(DetailsViewpager.this, contactId);
                                if (emailGuncelle && !edtEmail.getText().toString().equals("")) {
                                    if (fragment_gmail.imgGmailUyari != null) {
                                        fragment_gmail.imgGmailUyari.setVisibility(View.GONE);
                                    }
                                    fragment_gmail.yenile(true);
                                    fragment_gmail.recyclerView.setVisibility(View.VISIBLE);
                                    fragment_gmail.swipeRefreshLayout.setRefreshing(true);
                                } else if (karsiEmailgmail == null || karsiEmailgmail.equals("")) {
                                    menuItem.setVisible(false);
                                    menuItem.collapseActionView();
                                    searchView.onActionViewCollapsed();
                                    menuItemIcerik.setVisible(false);
                                    menuItemIcerik.collapseActionView();
                                    searchViewIcerik.onActionViewCollapsed();
                                    fragment_gmail.uyarilarGoster(getString(R.string.no_any_email), getString(R.string.save_email_address), true, false, false, R.drawable.uyari_gmail);
                                    fragment_gmail.recyclerView.setVisibility(View.GONE);
                                    fragment_gmail.gotoButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (menuDetails != null) {
                                                gelenDialogIstegi = "Email";
                                                onOptionsItemSelected(menuDetails);
                                            }
                                        }
                                    });
                                }
                            }

                            // Cleared last, so the gotoButton handler set above can set "Email"
                            // again before reopening the dialog.
                            gelenDialogIstegi = "";

                        }

                    });

                }
                break;
            case R.id.menuFavorite:
            case R.id.menuGmailIcerik_arama:
            case R.id.menuGmail_arama:
                if (item.getIcon() != null) {
                    if (contactId != null) {
                        // The current star is told apart by comparing drawable constant states.
                        // The filled star removes the entry at favoriteIndex and resets it to -1.
                        // The empty star loads this number's contact record, adds it unless an
                        // entry with the same contactId is already there, and finds favoriteIndex
                        // again.
                        if (item.getIcon().getConstantState().equals(ContextCompat.getDrawable(DetailsViewpager.this, R.drawable.ic_action_star_fill).getConstantState())) {
                            if (favoriteIndex != -1) {
                                if (item != null)
                                    item.setIcon(R.drawable.ic_action_star);
                                favoritesList.remove(favoriteIndex);
                                favoriteIndex = -1;
                                Snackbar snackbar = Snackbar
                                        .make(layout, baslik + " " + getString(R.string.removed_favorites), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                                snackbar.show();
                            }
                        } else if (item.getIcon().getConstantState().equals(ContextCompat.getDrawable(DetailsViewpager.this, R.drawable.ic_action_star).getConstantState())) {
                            if (item != null)
                                item.setIcon(R.drawable.ic_action_star_fill);
                            ShareContactsBean rehberKaydigi = WhycaUtils.rehberKaydiGetir(DetailsViewpager.this, telNo);
                            Boolean islem = true;
                            for (int i = 0; i < favoritesList.size(); i++) {
                                if (favoritesList.get(i).getContactId() != null && rehberKaydigi.getContactId() != null && favoritesList.get(i).getContactId().equals(rehberKaydigi.getContactId()))
                                    islem = false;
                            }
                            if (islem)
                                favoritesList.add(rehberKaydigi);
                            Snackbar snackbar = Snackbar
                                    .make(layout, baslik + " " + getString(R.string.added_favorites), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_background));
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(DetailsViewpager.this, R.color.snackbar_text));
                            snackbar.show();
                            if (contactId != null) {
                                for (int i = 0; i < favoritesList.size(); i++) {
                                    if (favoritesList.get(i).getContactId() != null) {

                                        if (favoritesList.get(i).getContactId().equals(contactId)) {
                                            favoriteIndex = i;
                                        }
                                    }
                                }
                            }
                        }
                        // After a toggle on a known contact, the list is saved as JSON under
                        // "favoritesList", and listeYenile tells the caller on exit that
                        // favourites changed.
                        listeYenile = true;
                        json = gson.toJson(favoritesList);
                        editor.putString("favoritesList", json);
                        editor.commit();
                    }
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // The up arrow behaves like back on the first page: it leaves, or on any other
                // page it first returns to page 0.
                sayfadanCik();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!bubbleKaldirildi) {
            bubbleKaldirildi = true;
            bubblesManager.removeBubble(bubbleView);
        }

        editor.putBoolean("uygulamaAktif", true);
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        // The bubble is removed if still shown, the manager created in onStart is recycled, and
        // the stored email under "KarsiEmailAdres" is cleared.
        super.onDestroy();
        if (!bubbleKaldirildi) {
            bubbleKaldirildi = true;
            bubblesManager.removeBubble(bubbleView);
        }
        // The manager built in the first onStart is released with the screen.
        if (bubblesManager != null) bubblesManager.recycle();
        editor.putString("KarsiEmailAdres", "");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editor.putBoolean("uygulamaAktif", false);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5:
                // Only successful results for request code 5 are passed on to the Gmail tab.
                if (resultCode == RESULT_OK && fragment_gmail != null) {
                    fragment_gmail.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Rotates the add-note button to 135 degrees over 300 ms with a slight overshoot.
     * rotateFabBackward returns it to 0 degrees the same way.
     */
    public void rotateFabForward() {
        ViewCompat.animate(btnAddNote)
                .rotation(135.0F)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(new OvershootInterpolator(1F))
                .start();
    }

    public void rotateFabBackward() {
        ViewCompat.animate(btnAddNote)
                .rotation(0.0F)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(new OvershootInterpolator(1F))
                .start();
    }

    /**
     * Leaving only ENTER_ALWAYS, with SCROLL removed, stops the toolbar, tabs and button strip
     * from scrolling off screen. It is called before the note editor opens.
     */
    public void actionBarSabitle() {
        AppBarLayout.LayoutParams detayParams = (AppBarLayout.LayoutParams) detayLinear.getLayoutParams();
        detayParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        detayLinear.setLayoutParams(detayParams);
        AppBarLayout.LayoutParams tabParams = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
        tabParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        tabLayout.setLayoutParams(tabParams);
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) myToolbar.getLayoutParams();
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        myToolbar.setLayoutParams(toolbarParams);
    }

    /**
     * Restores SCROLL with ENTER_ALWAYS: the bars scroll away with the content and come back as
     * soon as it is scrolled the other way.
     */
    public void actionBarDuzelt() {
        AppBarLayout.LayoutParams detayParams = (AppBarLayout.LayoutParams) detayLinear.getLayoutParams();
        detayParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        detayLinear.setLayoutParams(detayParams);
        AppBarLayout.LayoutParams tabParams = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
        tabParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        tabLayout.setLayoutParams(tabParams);
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) myToolbar.getLayoutParams();
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        myToolbar.setLayoutParams(toolbarParams);
    }

    /**
     * Opens a new mail to karsiEmail in the Gmail app through ACTION_SEND with the message/rfc822
     * type and empty subject and body. The bubble is added after the start attempt even when it
     * failed with a toast. A null or empty address does nothing.
     */
    public void openGmail() {
        if (karsiEmail != null) {
            if (!karsiEmail.equals("")) {
                boolean kurulu = WhycaUtils.InstalledOrNot(DetailsViewpager.this, "com.google.android.gm");
                if (kurulu) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{karsiEmail}); // recipients
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.setPackage("com.google.android.gm");
                    try {
                        startActivity(emailIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(DetailsViewpager.this, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(DetailsViewpager.this)) {
                            bubbleKaldirildi = false;
                            bubblesManager.addBubble(bubbleView, 10, 160);
                        }
                    } else {
                        bubbleKaldirildi = false;
                        bubblesManager.addBubble(bubbleView, 10, 160);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailsViewpager.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.gmail_not_installed);
                    builder.setMessage(R.string.do_you_want_to_get);
                    builder.setIcon(R.drawable.gmail_dialog); //Set the dialog icon
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gm")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gm")));
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * From the first page the activity finishes with a result: "listeYenile", "conId" when a
     * contact is known, and "rateGoster" only when "rateSayac" is exactly 30 and "isShowRate" is
     * false (30 gives it, 31 does not). From any other page it scrolls to page 0 with animation,
     * so leaving takes two back presses.
     */
    public void sayfadanCik() {
        if (viewPager.getCurrentItem() == 0) {

            if (cikisYap == 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("listeYenile", listeYenile);
                if (prefs.getInt("rateSayac", 0) == 30 && !prefs.getBoolean("isShowRate", false))
                    resultIntent.putExtra("rateGoster", true);
                if (contactId != null)
                    resultIntent.putExtra("conId", contactId);
                setResult(RESULT_OK, resultIntent);
                finish();
                cikisYap++;
            }
        } else viewPager.setCurrentItem(0, true);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFrag, so a position
     * means the same tab in both. A position outside the list throws in getItem and getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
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


}
