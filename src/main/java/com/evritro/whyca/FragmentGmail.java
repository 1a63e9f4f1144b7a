/*
 * Lists the Gmail threads exchanged between the stored account and one contact's address, and
 * opens a tapped thread's messages in an expandable detail list. onCreateView and yenile read the
 * "bilgi" preferences and either start gmailLoadASYNC or show a warning whose goto button fits the
 * case. yenile first refreshes the contact address from the Contacts provider. The task fetches an
 * auth token, builds one GmailItem per thread on a worker thread into emailList while a Handler
 * poller redraws partial results, and onPostExecute turns its status string into a warning or the
 * final sorted list. The host context is cast to DetailsViewpager throughout, so the fragment
 * relies on that activity's search view, menu items and pager.
 */
package com.evritro.whyca;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListThreadsResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.evritro.whyca.adapter.GmailAdapter;
import com.evritro.whyca.adapter.GmailIcerikAdapter;
import com.evritro.whyca.modal.EmailMessageItem;
import com.evritro.whyca.modal.GmailItem;
import com.evritro.whyca.utils.CustomCompare;
import com.evritro.whyca.utils.RecyclerItemClickListener;
import com.evritro.whyca.utils.WhycaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FragmentGmail extends Fragment {

    RecyclerView recyclerView;
    GmailAdapter listAdapter;
    ExpandableListView listViewIcerik;
    ExpandableListAdapter listIcerikAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as an unstarted task so onStop has something to cancel. It is replaced by the running
     * task each time a load starts.
     */
    AsyncTask gmailAsync;
    ImageView imgNotFound,imgGmailUyari,imgNotFoundIcerik;
    LinearLayout ln_gmail_icerik,ln_gmail_konu;
    Button gotoButton,tryAgainButton;
    RelativeLayout rlt_gmail_main;
    TextView txtUyari,txtIcerikUyari;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Account name from "mEmail". It is used to get the token and to spot quoted reply headers and
     * sender names.
     */
    String email = "";
    /**
     * Address of the other party, from "KarsiEmailAdres". It goes into the Gmail search query and
     * decides which messages are kept.
     */
    String karsiEmail  = "";
    String telNo = "";
    /**
     * Starts as an empty string. It becomes null only when the arguments give null. Each phone
     * lookup runs only in that state, and null later selects the save-number prompt.
     */
    String contactId = "";
    Animation animShow,animHide;
    /**
     * Read on the main thread by the poller and onPostExecute, filled on the worker thread. Each
     * load replaces it with a new synchronized list.
     */
    List<GmailItem> emailList;
    /**
     * Replaced per thread inside doInBackground, so each GmailItem keeps its own message list.
     */
    List<EmailMessageItem> messageList;
    List<EmailMessageItem> messageListArama;
    /**
     * Thread count at the last redraw. It lets the poller skip rebuilding the adapter when nothing
     * was added.
     */
    int sonSize = 0;
    int tiklananPosition = 0;
    Handler handler;
    Runnable run;
    boolean orjinalListe = true;
    /**
     * The "oauth2:" prefix is the scope form GoogleAuthUtil.getToken expects, here Gmail read-only
     * access.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.readonly";
    private static final String GMAIL_SCOPE = "https://www.googleapis.com/auth/gmail.readonly";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentGmail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied against the container.
        View rootView = inflater.inflate(R.layout.fragment_gmail, null);
        txtUyari = (TextView) rootView.findViewById(R.id.txtGmailUyari);
        txtIcerikUyari = (TextView) rootView.findViewById(R.id.txtGmailIcerikUyari);
        imgNotFound = (ImageView) rootView.findViewById(R.id.img_not_found);
        imgGmailUyari = (ImageView) rootView.findViewById(R.id.img_gmail_uyari);
        imgNotFoundIcerik = (ImageView) rootView.findViewById(R.id.img_not_found_icerik);
        rlt_gmail_main = (RelativeLayout) rootView.findViewById(R.id.rlt_gmail_main);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_gmail);
        gotoButton = (Button) rootView.findViewById(R.id.btnGoto);
        tryAgainButton = (Button) rootView.findViewById(R.id.btnTryAgain);
        ln_gmail_icerik = (LinearLayout) rootView.findViewById(R.id.ln_gmail_icerik);
        ln_gmail_konu = (LinearLayout) rootView.findViewById(R.id.ln_gmail_konu);
        listViewIcerik = (ExpandableListView) rootView.findViewById(R.id.lstGmailIcerik);
        // The same private "bilgi" file is read again in doInBackground for the API root URL.
        prefs = getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE);
        editor = prefs.edit();
        email = prefs.getString("mEmail","");
        karsiEmail = prefs.getString("KarsiEmailAdres","");
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a connection is available; otherwise it shows the offline warning
                // and hides the list.
                if (WhycaUtils.isInternetAvailable(getContext())){
                    imgGmailUyari.setVisibility(View.GONE);
                    yenile(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Looks up the contact by phone number only when the arguments set contactId
                    // to null and a number is known.
                    if (telNo.length()>0 && contactId == null)
                        contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);

                    // When the goto button is not in its go-to-settings state and a contact id is
                    // now known, the host activity finishes and restarts with its own intent.
                    if (!gotoButton.getText().toString().equals(getContext().getString(R.string.go_to_settings))) {
                        if (contactId != null && !contactId.equals("")) {
                            ((DetailsViewpager) getContext()).finish();
                            ((DetailsViewpager) getContext()).startActivity(((DetailsViewpager) getContext()).getIntent());
                        }
                    }
                }else{
                    uyarilarGoster(getContext().getString(R.string.no_internet_connection),"",false,false,true,R.drawable.uyari_gmail);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // One column with 1 dp of spacing; see GridSpacingItemDecoration for how the offsets come
        // out.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, WhycaUtils.dpToPx(getContext(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        gmailAsync = new gmailLoadASYNC(true);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh stays off until onPostExecute turns it on after a successful load with
        // the detail panel hidden.
        swipeRefreshLayout.setEnabled(false);
        animShow = AnimationUtils.loadAnimation( getContext(), R.anim.view_show);
        animHide = AnimationUtils.loadAnimation( getContext(), R.anim.view_hide);
        uyarilarGizle();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            telNo = bundle.getString("telNo");
            contactId = bundle.getString("contactId");
        }
        emailList = new ArrayList<>();
        messageList = new ArrayList<>();


        // Redraw poller that shows threads while the background load is still adding them.
        // onPreExecute starts it 500 ms in, it reposts itself every 250 ms, and onPostExecute
        // or onDestroyView removes it. The adapter gets a copy, so later additions do not change
        // the shown list.
        handler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {

                // Rebuilds only when threads were added since the last redraw. It sorts emailList
                // in place before copying it.
                if (emailList.size() != sonSize) {
                    uyarilarGizle();
                    Collections.sort(emailList, new CustomCompare());
                    listAdapter = new GmailAdapter(getContext(), new ArrayList<>(emailList),  false);
                    recyclerView.setAdapter(listAdapter);
                    sonSize = emailList.size();
                }
                // Reposts itself on every tick whether or not it redrew, until a removeCallbacks
                // call stops it.
                handler.postDelayed(this, 250);
            }
        };

        // Loading needs a non-empty account name plus both "gmailEnable" and "gmail_server_auth"
        // set; otherwise the enable-plugin warning with a settings button is shown.
        if (!email.equals("") && prefs.getBoolean("gmailEnable",false) && prefs.getBoolean("gmail_server_auth",false)){
            if (telNo.length()>0 && contactId == null)
                contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);

            // A non-empty address starts the first load. Otherwise a known contact gets the
            // add-email prompt, and an unknown number gets the save-contact prompt.
            if (karsiEmail != null) {
                if (!karsiEmail.equals("")){
                    gmailAsync = new gmailLoadASYNC(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
                }else {
                    if (contactId != null) {
                        // The button sets the activity's gelenDialogIstegi to "Email" and calls
                        // its onOptionsItemSelected with menuDetails, but only once menuDetails
                        // exists.
                        uyarilarGoster(getString(R.string.no_any_email), getString(R.string.save_an_email_address), true, false, false, R.drawable.uyari_gmail);
                        gotoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((DetailsViewpager) getContext()).menuDetails != null) {
                                    ((DetailsViewpager) getContext()).gelenDialogIstegi = "Email";
                                    ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                                }
                            }
                        });

                    }else{
                        uyarilarGoster(getString(R.string.save_number),getString(R.string.add_contact),true,false,true,R.drawable.uyari_gmail);

                        gotoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Opens the insert screen for the legacy Contacts.People URI with
                                // the phone field prefilled from telNo.
                                Intent intent = new Intent(Intent.ACTION_INSERT,  Contacts.People.CONTENT_URI);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, telNo);
                                startActivity(intent);

                            }
                        });
                    }
                }
            }else{
                if (contactId != null) {
                    uyarilarGoster(getString(R.string.no_any_email), getString(R.string.save_an_email_address), true, false, false,R.drawable.uyari_gmail);
                    gotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((DetailsViewpager) getContext()).menuDetails != null) {
                                ((DetailsViewpager) getContext()).gelenDialogIstegi = "Email";
                                ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                            }
                        }
                    });

                }else{
                    uyarilarGoster(getString(R.string.save_number),getString(R.string.add_contact),true,false,true,R.drawable.uyari_gmail);
                    gotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_INSERT,  Contacts.People.CONTENT_URI);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, telNo);
                            startActivity(intent);

                        }
                    });
                }
            }
        }else{
            // Request code 5 is the code onActivityResult checks before reloading.
            uyarilarGoster(getString(R.string.enable_gmail_plugin),getString(R.string.go_to_settings),true,false,false,R.drawable.uyari_gmail);
            gotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent theIntent = new Intent(getContext(), AyarlarActivity.class);
                    theIntent.putExtra("ilkGiris",true);
                    getActivity().startActivityForResult(theIntent, 5);
                }
            });

        }

        swipeRefreshLayout.setColorSchemeResources(R.color.mavi2, R.color.mavi2, R.color.mavi2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh calls yenile(false), so the task collapses search instead of resetting
                // tabs and shows the renewed snackbar when it ends.
                if (WhycaUtils.isInternetAvailable(getContext())){
                    yenile(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(true);
                }else{
                    uyarilarGoster(getString(R.string.no_internet_connection),"",false,false,true,R.drawable.uyari_gmail);
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Stored on each tap; the detail view below works from the captured position
                // argument.
                tiklananPosition = position;
                final CardView card = (CardView) view.findViewById(R.id.card_view);
                // Brief pressed look: the card turns gray and goes back to white after 70 ms.
                card.setBackgroundColor(Color.parseColor("#e3e3e3"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        card.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }, 70);


                // The detail view opens 170 ms after the tap, after the pressed flash.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchView searchView = ((DetailsViewpager)getContext()).searchView;
                        // While a search query is typed, position indexes the activity's filtered
                        // emailListArama, else the shown adapter's list, which a refresh does not
                        // replace. orjinalListe records which of the two lists was used.
                        if (searchView.getQuery().length()>0){
                            orjinalListe = false;
                            // Keeps the filtered thread's message list in messageListArama as well
                            // as giving it to the detail adapter.
                            messageListArama = ((DetailsViewpager)getContext()).emailListArama.get(position).getemail_message_list();
                            listIcerikAdapter = new GmailIcerikAdapter(getContext(),((DetailsViewpager)getContext()).emailListArama.get(position).getemail_message_list());
                            ((DetailsViewpager)getContext()).actionTitle.setText(((DetailsViewpager)getContext()).emailListArama.get(position).getbaslik());
                            ((DetailsViewpager)getContext()).imgPhoto.setVisibility(View.GONE);
                        }else{
                            orjinalListe = true;
                            listIcerikAdapter = new GmailIcerikAdapter(getContext(),listAdapter.emailListe.get(position).getemail_message_list());
                            ((DetailsViewpager)getContext()).actionTitle.setText(listAdapter.emailListe.get(position).getbaslik());
                            ((DetailsViewpager)getContext()).imgPhoto.setVisibility(View.GONE);
                        }
                        listViewIcerik.setAdapter(listIcerikAdapter);
                        // Expands and selects the last group, which is the last kept message of
                        // the thread in the order the loader added it.
                        listViewIcerik.expandGroup(listIcerikAdapter.getGroupCount()-1);
                        listViewIcerik.setSelectedGroup(listIcerikAdapter.getGroupCount()-1);
                        ln_gmail_icerik.setVisibility(View.VISIBLE);
                        // The detail panel animates in first. The subject list is hidden 270 ms
                        // later, so it stays under the animation until then.
                        ln_gmail_icerik.startAnimation(animShow);
                        swipeRefreshLayout.setEnabled(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ln_gmail_konu.setVisibility(View.GONE);
                            }
                        }, 270);

                        // Leaving search mode: the query view collapses, the search item is
                        // hidden, and the detail item is shown instead.
                        searchView.onActionViewCollapsed();
                        ((DetailsViewpager)getContext()).menuItem.collapseActionView();
                        ((DetailsViewpager)getContext()).menuItem.setVisible(false);
                        ((DetailsViewpager)getContext()).menuItemIcerik.setVisible(true);
                        // Unlike the poller, this adapter gets emailList itself rather than a
                        // copy. This drops any search filtering on the list behind the detail
                        // panel.
                        listAdapter = new GmailAdapter(getContext(), emailList, false);
                        recyclerView.setAdapter(listAdapter);
                        ((DetailsViewpager)getContext()).actionBarSabitle();
                    }
                }, 170);

            }
        }));


        return rootView;
    }

    /**
     * Refreshes the contact address, saves it, then repeats onCreateView's choice between loading
     * and warnings. resestTabs true gives first-open behaviour, and false gives refresh behaviour
     * with a snackbar. Without the READ_CONTACTS permission nothing beyond hiding warnings and the
     * phone lookup happens.
     */
    public void yenile(boolean resestTabs){

        uyarilarGizle();
        if (telNo.length()>0 && contactId == null)
            contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);
        karsiEmail = prefs.getString("KarsiEmailAdres","");

        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            if (contactId != null){
                Cursor emails = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // When the contact has several email rows, the last one the cursor returns wins;
                // with no rows, the stored address is kept.
                while (emails.moveToNext()){
                    karsiEmail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emails.close();
            }
            if (karsiEmail != null){
                // Writes the address back with commit, so the read just below sees it at once.
                editor.putString("KarsiEmailAdres", karsiEmail);
                editor.commit();
            }
            email = prefs.getString("mEmail","");
            karsiEmail = prefs.getString("KarsiEmailAdres","");
            if (!email.equals("") && prefs.getBoolean("gmailEnable",false) && prefs.getBoolean("gmail_server_auth",false)){
                // Unlike the other call sites, this lookup runs whenever a number is known, even
                // if contactId is already set.
                if (telNo.length()>0)
                    contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);

                if (karsiEmail != null){
                    if (!karsiEmail.equals("")){
                        if (resestTabs == false){
                            gmailAsync = new gmailLoadASYNC(resestTabs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
                        }else{
                            // Starts the same task, then moves the pager to page 1 and back to
                            // page 2, so it ends on page 2.
                            gmailAsync = new gmailLoadASYNC(resestTabs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
                            ((DetailsViewpager)getContext()).viewPager.setCurrentItem(1);
                            ((DetailsViewpager)getContext()).viewPager.setCurrentItem(2);
                        }

                    }else{
                        if (contactId != null) {
                            uyarilarGoster(getString(R.string.no_any_email), getString(R.string.save_an_email_address), true, false, false, R.drawable.uyari_gmail);
                            gotoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (((DetailsViewpager) getContext()).menuDetails != null) {
                                        ((DetailsViewpager) getContext()).gelenDialogIstegi = "Email";
                                        ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                                    }
                                }
                            });
                        }else{
                            uyarilarGoster(getString(R.string.save_number),getString(R.string.add_contact),true,false,true,R.drawable.uyari_gmail);

                            gotoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_INSERT,  Contacts.People.CONTENT_URI);
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, telNo);
                                    startActivity(intent);

                                }
                            });
                        }
                    }
                }else{
                    if (contactId != null) {
                        uyarilarGoster(getString(R.string.no_any_email), getString(R.string.save_an_email_address), true, false, false,R.drawable.uyari_gmail);
                        gotoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((DetailsViewpager) getContext()).menuDetails != null) {
                                    ((DetailsViewpager) getContext()).gelenDialogIstegi = "Email";
                                    ((DetailsViewpager) getContext()).onOptionsItemSelected(((DetailsViewpager) getContext()).menuDetails);
                                }
                            }
                        });

                    }else{
                        uyarilarGoster(getString(R.string.save_number),getString(R.string.add_contact),true,false,true,R.drawable.uyari_gmail);
                        gotoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_INSERT,  Contacts.People.CONTENT_URI);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, telNo);
                                startActivity(intent);

                            }
                        });
                    }
                }
            }else{
                // Unlike onCreateView's settings button, this intent carries no "ilkGiris" extra.
                uyarilarGoster(getString(R.string.enable_gmail_plugin),getString(R.string.go_to_settings),true,false,false,R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent theIntent = new Intent(getContext(), AyarlarActivity.class);
                        getActivity().startActivityForResult(theIntent, 5);
                    }
                });
            }
        }
    }

    /**
     * Shows baslik and sets up the goto and try-again buttons. image selects which warning picture
     * is visible: not_found_gmail and not_found_search show imgNotFound, uyari_gmail shows
     * imgGmailUyari, and any other value leaves both as they were.
     */
    void uyarilarGoster(String baslik,String buttonText,boolean goToVisible,boolean isTextGraySmall,boolean isTry,int image){
        if (goToVisible){
            if (gotoButton != null) {
                gotoButton.setVisibility(View.VISIBLE);
                gotoButton.setText(buttonText);
            }
        }else
            if (gotoButton != null)
        gotoButton.setVisibility(View.GONE);

        if (isTry){
            if (tryAgainButton != null)
                tryAgainButton.setVisibility(View.VISIBLE);
        }else
            if (tryAgainButton!=null)
                tryAgainButton.setVisibility(View.GONE);

        if (imgNotFound != null && imgGmailUyari != null) {
            if (image == R.drawable.not_found_gmail) {
                imgNotFound.setVisibility(View.VISIBLE);
                imgGmailUyari.setVisibility(View.GONE);
            } else if (image == R.drawable.uyari_gmail) {
                imgNotFound.setVisibility(View.GONE);
                imgGmailUyari.setVisibility(View.VISIBLE);
            }else if (image == R.drawable.not_found_search) {
                imgNotFound.setVisibility(View.VISIBLE);
                imgGmailUyari.setVisibility(View.GONE);
            }
        }

        // The no-email-found text, or text containing no_result_for, counts as an empty result. It
        // hides the list and the search item and uses the plain not-found style. Other messages
        // are bold gri_bar and leave the list's visibility alone.
        if (baslik != null) {
            if (baslik.equals(getString(R.string.no_email_found)) || baslik.contains(getString(R.string.no_result_for))) {
                recyclerView.setVisibility(View.GONE);
                if (((DetailsViewpager) getContext()).menuItem != null)
                    ((DetailsViewpager) getContext()).menuItem.setVisible(false);
                txtUyari.setTextColor(getContext().getResources().getColor(R.color.not_found_color));
                txtUyari.setTypeface(null, Typeface.NORMAL);
            }else {
                txtUyari.setTextColor(getContext().getResources().getColor(R.color.gri_bar));
                txtUyari.setTypeface(null, Typeface.BOLD);
            }
            txtUyari.setVisibility(View.VISIBLE);
            txtUyari.setText(baslik);
        }
        else {
            // A null title falls back to the something-went-wrong text, styled as an empty result.
            recyclerView.setVisibility(View.GONE);
            if (((DetailsViewpager)getContext()).menuItem != null)
                ((DetailsViewpager)getContext()).menuItem.setVisible(false);
            txtUyari.setTextColor(getContext().getResources().getColor(R.color.not_found_color));
            txtUyari.setTypeface(null, Typeface.NORMAL);
            txtUyari.setVisibility(View.VISIBLE);
            txtUyari.setText(getString(R.string.something_went_wrong));
        }
        // Undoes the chrome_grey background set in onPreExecute.
        rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.beyaz));
    }

    /**
     * Hides every warning view. txtUyari and the image views are used without null checks, so this
     * must run only after onCreateView has bound them.
     */
    void uyarilarGizle(){
        if (gotoButton != null)
            gotoButton.setVisibility(View.GONE);
        txtUyari.setVisibility(View.GONE);
        imgNotFound.setVisibility(View.GONE);
        imgGmailUyari.setVisibility(View.GONE);
        if (tryAgainButton != null)
            tryAgainButton.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the settings screen started with request code 5 triggers a
        // reload with tab reset.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (imgGmailUyari != null) {
                imgGmailUyari.setVisibility(View.GONE);
            }
            yenile(true);
            recyclerView.setVisibility(View.VISIBLE);
            if (telNo.length()>0 && contactId == null)
                contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(),telNo);
        }
    }

    /**
     * Loads the threads in the background. The String result is a status: "ayarlari_ac", text
     * starting "Unrecoverable error", "hata", or on success the access token itself. ilkAcilis is
     * true for first open or reset, and false for pull-to-refresh.
     */
    private class gmailLoadASYNC extends AsyncTask<String,Void,String>{

        boolean ilkAcilis = false;

        public gmailLoadASYNC(boolean isIlkAcilis){
            this.ilkAcilis = isIlkAcilis;
        }

        @Override
        protected void onPreExecute() {

            // A refresh hides and collapses search; a first load shows the spinner. Only the
            // spinner call belongs to the else, so the lines after it run in both cases.
            if(ilkAcilis==false){
                ((DetailsViewpager)getContext()).menuItem.setVisible(false);  ((DetailsViewpager)getContext()).searchView.onActionViewCollapsed();((DetailsViewpager)getContext()).menuItem.collapseActionView();
            }else
            swipeRefreshLayout.setRefreshing(true);
            rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.chrome_grey));
            // Threads are added to this new list on the worker thread while the poller reads it,
            // so it is synchronized. sonSize is not reset, so the poller redraws only once the new
            // count differs from the old one.
            emailList = Collections.synchronizedList(new ArrayList<GmailItem>());
            handler.postDelayed(run, 500);

        }

        /**
         * Turns auth failures into status strings. A recoverable one becomes "ayarlari_ac", and
         * any other GoogleAuthException becomes "Unrecoverable error" plus its message.
         * IOException propagates to doInBackground, which maps it to "hata".
         */
        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(getContext(), email, SCOPE);
            } catch (UserRecoverableAuthException userRecoverableException) {
                return "ayarlari_ac";
            } catch (GoogleAuthException fatalException) {
                return "Unrecoverable error " + fatalException.getMessage();
            }
        }


        @Override
        protected String doInBackground(String... params) {

            String token="";

            try {
                token = fetchToken();

                if (token.equals("ayarlari_ac"))
                    return token;
                if (token.contains("Unrecoverable error"))
                    return token;
                GoogleCredential credential = new GoogleCredential().setAccessToken(token);
                JacksonFactory jsonFactory = new JacksonFactory();
                NetHttpTransport transport = new NetHttpTransport();
                // Root URL comes from "gmailRootUrl" in the prefs, defaulting to the library's
                // standard root.
                Gmail gmailService = new Gmail.Builder(transport, jsonFactory, credential)
                        .setRootUrl(getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE).getString("gmailRootUrl", Gmail.DEFAULT_ROOT_URL))
                        .setApplicationName("GmailApiTP")
                        .build();

                String user = "me";
                List<com.google.api.services.gmail.model.Thread> threads;
                try {
                    // Up to "maxResult" threads (default "10") whose messages are from or to the
                    // contact. An address K gives the query "from:K OR to:K".
                    ListThreadsResponse threadsResp = gmailService.users().threads().list(user)
                            .setMaxResults(Long.parseLong(prefs.getString("maxResult","10")))
                            .setQ("from:"+ karsiEmail + " OR to:"+ karsiEmail)
                            .execute();
                    threads = threadsResp.getThreads();
                }catch (IOException e){
                    e.printStackTrace();
                    threads = null;
                    token = "hata";
                }
                // threads is null after a failed list call, with token "hata". It is also null
                // when the response carries no threads, where the access token is returned and
                // onPostExecute shows no-email-found.
                if (threads == null)
                    return token;

                for (com.google.api.services.gmail.model.Thread tr : threads) {
                    messageList = new ArrayList<>();
                    // One more request per thread fetches the full thread with its messages; a
                    // failure here aborts the whole loop.
                    com.google.api.services.gmail.model.Thread thread = gmailService.users().threads().get(user,tr.getId()).execute();
                    // Headers of the first message, used after the loop for the subject and date.
                    List<MessagePartHeader> headers = thread.getMessages().get(0).getPayload().getHeaders();

                    List<Message> messages = thread.getMessages();
                    GmailItem ilkItem = new GmailItem();

                    // Ends as the internal date of the last message processed; 123 remains only if
                    // no message is processed.
                    long timeStamp = 123;
                    boolean isChat = false;

                    for (Message mm : messages) {
                        // Only the first label is checked. A CHAT first label stops this thread,
                        // and a DRAFT first label marks the message as a draft.
                        if (mm.getLabelIds().get(0).equals("CHAT")) {
                            isChat = true;
                            break;
                        }
                        EmailMessageItem messageItem;
                        boolean isDraft = mm.getLabelIds().get(0).equals("DRAFT");
                        String from = "";
                        String to = "";
                        String gonderici = "";
                        messageItem = new EmailMessageItem();
                        String ekler = "";
                        String icerik = "";

                        timeStamp = mm.getInternalDate();
                        String tarih = WhycaUtils.getFormattedDate(getContext(), timeStamp);
                        List<MessagePart> messagePartList = mm.getPayload().getParts();
                        if (messagePartList != null) {
                            // Lists attachments as parts with a filename and a non-empty body. Two
                            // files give "a.pdf (S1), b.png (S2), ", and the trailing ", " is cut
                            // off further down.
                            for (MessagePart mpl : messagePartList) {
                                if (!mpl.getFilename().toString().equals("") && mpl.getBody().getSize() > 0) {
                                    ekler += mpl.getFilename() + " (" + WhycaUtils.getFileSize(mpl.getBody().getSize()) + "), ";
                                }
                            }
                        }

                        // Text comes from text/plain parts one or two multipart levels deep, or
                        // from the whole body when the payload is not multipart. Base64 data is
                        // decoded with the platform default charset.
                        if (mm.getPayload().getMimeType().contains("multipart")) {
                            List<MessagePart> messageParts2 = mm.getPayload().getParts();
                            for (MessagePart mp : messageParts2) {
                                if (mp.getMimeType().contains("multipart")) {
                                    List<MessagePart> messageParts3 = mp.getParts();
                                    for (MessagePart mpp : messageParts3) {
                                        if (mpp.getMimeType().equals("text/plain") && mpp.getBody().getData() != null) {
                                            icerik += new String(Base64.decodeBase64(mpp.getBody().getData()));
                                        }
                                    }
                                } else if (mp.getMimeType().equals("text/plain") && mp.getBody().getData() != null) {
                                    icerik += new String(Base64.decodeBase64(mp.getBody().getData()));
                                }
                            }
                        } else if (mm.getPayload().getBody().getData() != null) {
                            icerik +=  new String(Base64.decodeBase64(mm.getPayload().getBody().getData()));
                        }
                        String satirlar = icerik;
                        BufferedReader br = new BufferedReader(new StringReader(satirlar));
                        String satir;
                        // A line naming either address in angle brackets and holding a colon
                        // between two digits, like "10:30 Name <K> wrote:", is taken as the
                        // quoted-reply header. Content is cut before its first occurrence. Address
                        // lines without such a colon only shorten "----------" runs to "--".
                        while ((satir = br.readLine()) != null) {
                            if (satir.contains("<"+karsiEmail+">") || satir.contains("<"+email+">")) {
                                boolean bSatirlaraAyir = false;
                                for (int i=0; i<satir.length(); i++) {
                                    if (satir.charAt(i) == ':') {
                                        if(i>0 && i<satir.length()-1) {
                                            if(Character.isDigit(satir.charAt(i-1)) && Character.isDigit(satir.charAt(i+1))) {
                                                bSatirlaraAyir = true;
                                            }
                                        }
                                    }
                                }
                                if(bSatirlaraAyir) {
                                    icerik = icerik.substring(0, icerik.indexOf(satir)).trim();
                                    break;
                                }else{
                                    icerik = icerik.replace("----------","--");
                                }
                            }
                        }
                        if (!ekler.equals("")){
                            messageItem.setekler(ekler.substring(0, ekler.length() - 2));
                        }else{
                            messageItem.setekler("");
                        }

                        // Drops a '\n' when the characters two before and two after are not
                        // newlines. With CRLF text, "ab\r\ncd" loses its '\n' and becomes
                        // "ab\rcd", while "ab\r\n\r\ncd" keeps both newlines. The bound is re-read
                        // as the string shrinks.
                        for (int i=0; i<icerik.length(); i++) {
                            if (icerik.charAt(i) == '\n') {
                                if(i>1 && i<icerik.length()-2) {
                                    if (icerik.charAt(i-2) != '\n' && icerik.charAt(i+2) != '\n') {
                                        icerik = icerik.substring(0,i) + icerik.substring(i+1);
                                    }
                                }
                            }
                        }

                        // Content that looks like HTML by any of these tags is flagged, and its
                        // text is replaced by the content-not-supported message.
                        if (icerik.toLowerCase().contains("<html") || icerik.toLowerCase().contains("<head") || icerik.toLowerCase().contains("<meta") || icerik.toLowerCase().contains("<title") ||  icerik.toLowerCase().contains("<font") || (icerik.toLowerCase().contains("<padding"))){
                            messageItem.setisHTML(true);
                            icerik = getString(R.string.content_not_supported);
                        }else{
                            messageItem.setisHTML(false);
                        }
                        messageItem.seticerik(icerik);
                        messageItem.settarih(tarih);

                        for (MessagePartHeader header : mm.getPayload().getHeaders()) {
                            // Sender name is the part before "<address>" with quotes removed.
                            // "\"Name\" <K>" gives "Name " with its trailing space; a From value
                            // without either address is kept whole.
                            if (header.getName().equals("From")) {
                                from = header.getValue();
                                if (from.contains("<" + karsiEmail + ">"))
                                    gonderici = from.substring(0,from.indexOf("<"+karsiEmail+">"));
                                else if (from.contains("<" + email + ">"))
                                    gonderici = from.substring(0,from.indexOf("<"+email+">"));
                                else
                                    gonderici = from;
                                gonderici = gonderici.replace("\"","");
                            }
                            if (header.getName().equals("To")) {
                                to = header.getValue();
                            }


                        }
                        messageItem.setgonderici(gonderici);
                        // Messages whose text ends up blank after trimming show the no-content
                        // string.
                        if(messageItem.geticerik() == null || messageItem.geticerik().trim().equals("")){
                            messageItem.seticerik(getString(R.string.no_content));
                        }
                        if(isDraft){
                            messageItem.setisDraft(true);
                            // Overwritten for every message, so the thread's draft flag ends up
                            // matching the last processed message.
                            ilkItem.setisSonIcerikDraft(true);
                        }else{
                            messageItem.setisDraft(false);
                            ilkItem.setisSonIcerikDraft(false);
                        }
                        // Kept only if To or From contains the contact address as a substring. The
                        // thread's last content is still updated from a message that is not kept.
                        if(to.contains(karsiEmail) || from.contains(karsiEmail))
                            messageList.add(messageItem);
                        ilkItem.setsonIcerik(messageItem.geticerik());
                        ilkItem.setmesajSayisi(messageList.size());
                        // Once any message has attachments the thread stays flagged; the flag is
                        // not reset.
                        if (!messageItem.getekler().equals("")){
                            ilkItem.setisAttachment(true);
                        }

                    }

                    // Threads containing a chat message are left out of the list
                    if (isChat)
                        continue;

                    // Subject comes from the first message, date from the last processed one
                    for (MessagePartHeader header : headers) {
                        if (header.getName().equals("Subject")) {
                            // An empty subject is rewritten in the header itself as the no-subject
                            // text in parentheses.
                            if (header.getValue().equals("") || header.getValue() == null)
                                header.setValue("(" + getString(R.string.no_subject) + ")");
                            ilkItem.setbaslik(header.getValue());
                        } else if (header.getName().equals("Date")) {
                            ilkItem.settarih(WhycaUtils.getFormattedDate(getContext(), timeStamp));
                            Date date = new Date();
                            date.setTime(timeStamp);
                            ilkItem.settarihDate(date);

                        }
                    }

                    ilkItem.setemail_message_list(messageList);

                    // Also covers a first message with no Subject header at all.
                    if(ilkItem.getbaslik() == null || ilkItem.getbaslik().trim().equals("")){
                        ilkItem.setbaslik("(" + getString(R.string.no_subject) + ")");
                    }

                    // Appended to the synchronized list, where the poller picks it up on its next
                    // tick.
                    emailList.add(ilkItem);

                }
            } catch (IOException e) {
                e.printStackTrace();
                token = "hata";
            }

            // On success this is the access token, which matches none of the status checks in
            // onPostExecute and so leads to the list display.
            return token;
        }


        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            swipeRefreshLayout.setRefreshing(false);
            // Stops the poller before the final state is drawn, so it cannot replace the adapter
            // set below.
            handler.removeCallbacks(run);
            // The snackbar confirms only pull-to-refresh loads.
            if(!ilkAcilis){
                Snackbar snackbar = Snackbar
                        .make(getView(), getString(R.string.list_renewed), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.snackbar_text));
                snackbar.show();
            }
            // Each status string maps to its own warning. Both auth failures offer the settings
            // screen with request code 5.
            if (token.equals("hata")) {
                uyarilarGoster(getString(R.string.no_internet_connection),"",false,false,true,R.drawable.uyari_gmail);
            }else if (token.equals("ayarlari_ac")) {
                uyarilarGoster(getString(R.string.something_went_wrong), getString(R.string.go_to_settings), true, false, false,R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent theIntent = new Intent(getContext(), AyarlarActivity.class);
                        theIntent.putExtra("ilkGiris",true);
                        getActivity().startActivityForResult(theIntent, 5);
                    }
                });
            }else if(token.contains("Unrecoverable error")){
                uyarilarGoster(getString(R.string.something_went_wrong), getString(R.string.go_to_settings), true, false, false, R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent theIntent = new Intent(getContext(), AyarlarActivity.class);
                        theIntent.putExtra("ilkGiris", true);
                        getActivity().startActivityForResult(theIntent, 5);
                    }
                });
            }else {
                // Pull-to-refresh is enabled only while the detail panel is hidden, so it cannot
                // fire behind an open thread.
                if(ln_gmail_icerik.getVisibility()==View.GONE){
                    swipeRefreshLayout.setEnabled(true);
                }
                if (emailList.size() > 0) {
                    // The search item is shown only when the detail panel is not visible and the
                    // pager's current page title is "GMAIL".
                    if (ln_gmail_icerik.getVisibility()!=View.VISIBLE)
                    if ((((DetailsViewpager) getContext()).viewPager.getAdapter().getPageTitle(((DetailsViewpager) getContext()).viewPager.getCurrentItem()).toString()).equals("GMAIL"))
                        ((DetailsViewpager) getContext()).menuItem.setVisible(true);
                    handler.removeCallbacks(run);
                    uyarilarGizle();
                    Collections.sort(emailList, new CustomCompare());
                    // The final adapter gets emailList itself. sonSize is updated so a poller
                    // started by the next load redraws only once its thread count differs.
                    listAdapter = new GmailAdapter(getContext(), emailList, false);
                    recyclerView.setAdapter(listAdapter);
                    sonSize = emailList.size();
                } else {
                    handler.removeCallbacks(run);
                    uyarilarGoster(getString(R.string.no_email_found), "", false, false, false,R.drawable.not_found_gmail);
                }
            }
        }

    }


    /**
     * Gives grid items equal spacing. With includeEdge, the outer edges also get full spacing and
     * the gaps between columns are split by column. Divisions are integer, so small spacings round
     * down.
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

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 in one column with spacing s gives left s, right 1*s/1 = s, top s and
            // bottom s. With 3 columns and spacing 12, column 1 gets left 12 - 12/3 = 8 and right
            // 2*12/3 = 8.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 of 3 with spacing 12 gets left 0 and right 12 - 12/3 =
                // 8. Only rows after the first get a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poller so it does not keep running against views that are gone.
        handler.removeCallbacks(run);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(gmailAsync != null) {
            // cancel(false) does not interrupt doInBackground. By the AsyncTask contract,
            // onCancelled runs instead of onPostExecute when the task ends.
            gmailAsync.cancel(false);
        }
    }
}
