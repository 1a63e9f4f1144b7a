/*
 * Shows the Gmail threads of the account saved in the "bilgi" preferences as a one-column card
 * list, and opens a detail pane with a thread's messages when a row is tapped. onCreateView wires
 * the views and starts gmailLoadASYNC only when an address is stored and both Gmail flags are set.
 * Otherwise it shows a warning with a settings button. The task's onPreExecute swaps in a fresh
 * synchronized emailList and starts a 250 ms poller. doInBackground gets an OAuth token, lists
 * threads through the Gmail API and appends one GmailItem per thread, which the poller draws as
 * they arrive. onPostExecute stops the poller and shows the final sorted list or a warning through
 * uyarilarGoster.
 */
package com.evritro.whyca;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Must be hosted by MyProfile: many handlers cast getContext() to it and use its searchView,
 * menuItem, menuItemIcerik, actionTitle, viewPager and emailListArama.
 */
public class MyProfileGmail extends Fragment {

    TextView txtUyari;
    TextView txtIcerikUyari;
    ImageView imgNotFound;
    ImageView imgGmailUyari;
    ImageView imgNotFoundIcerik;
    RelativeLayout rlt_gmail_main;
    RecyclerView recyclerView;
    /**
     * Private "bilgi" preferences. This class reads mEmail, gmailEnable, gmail_server_auth,
     * maxResult and gmailRootUrl from them.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ExpandableListView listViewIcerik;
    ExpandableListAdapter listIcerikAdapter;
    LinearLayout ln_gmail_icerik;
    LinearLayout ln_gmail_konu;
    Animation animShow, animHide;
    /**
     * Account passed to GoogleAuthUtil.getToken and matched inside From headers and quoted lines;
     * an empty value blocks every load path.
     */
    String email = "";

    /**
     * One GmailItem per thread that has no chat message. onPreExecute replaces the whole list at
     * the start of each load.
     */
    List<GmailItem> emailList;
    /**
     * Reassigned for each thread in doInBackground and handed to that thread's GmailItem, so each
     * item keeps its own message list.
     */
    List<EmailMessageItem> messageList;
    /**
     * Message list of the thread tapped while a search query was active.
     */
    List<EmailMessageItem> messageListArama;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Size of emailList when the list adapter was last rebuilt; the poller redraws only when the
     * current size differs.
     */
    int sonSize = 0;
    /**
     * Counterpart address and position of the most recently tapped row, set on each click.
     */
    String tiklananKarsiEmail = "";
    int tiklananPosition = 0;
    /**
     * Adapter currently shown; the click handler reads the tapped GmailItem from its emailListe.
     */
    GmailAdapter listAdapter;
    /**
     * True when the open detail came from the full list, false when it came from search results.
     */
    boolean orjinalListe = true;


    Handler handler;
    Runnable run;

    /**
     * Most recent task, cancelled in onStop.
     */
    AsyncTask gmailAsync;

    /**
     * GoogleAuthUtil.getToken takes an OAuth2 scope with the "oauth2:" prefix; GMAIL_SCOPE is the
     * same read-only scope without it.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.readonly";
    private static final String GMAIL_SCOPE = "https://www.googleapis.com/auth/gmail.readonly";

    Button gotoButton, tryAgainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_* attributes on fragment_gmail's root element
        // are not applied by a parent.
        View v = inflater.inflate(R.layout.fragment_gmail, null);

        txtUyari = (TextView) v.findViewById(R.id.txtGmailUyari);
        txtIcerikUyari = (TextView) v.findViewById(R.id.txtGmailIcerikUyari);
        imgNotFound = (ImageView) v.findViewById(R.id.img_not_found);
        imgGmailUyari = (ImageView) v.findViewById(R.id.img_gmail_uyari);
        imgNotFoundIcerik = (ImageView) v.findViewById(R.id.img_not_found_icerik);
        rlt_gmail_main = (RelativeLayout) v.findViewById(R.id.rlt_gmail_main);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_gmail);
        gotoButton = (Button) v.findViewById(R.id.btnGoto);
        tryAgainButton = (Button) v.findViewById(R.id.btnTryAgain);
        ln_gmail_icerik = (LinearLayout) v.findViewById(R.id.ln_gmail_icerik);
        ln_gmail_konu = (LinearLayout) v.findViewById(R.id.ln_gmail_konu);
        listViewIcerik = (ExpandableListView) v.findViewById(R.id.lstGmailIcerik);

        // The stored address is read here once and again by each yenile call, so a change made in
        // settings takes effect on the next reload.
        prefs = getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE);
        editor = prefs.edit();
        email = prefs.getString("mEmail", "");

        // Retry reloads only when a connection is available. When the settings button's text is
        // not the go_to_settings label, it also finishes the host activity and relaunches it with
        // its own intent.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WhycaUtils.isInternetAvailable(getContext())) {
                    imgGmailUyari.setVisibility(View.GONE);
                    yenile(true);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (!gotoButton.getText().toString().equals(getContext().getString(R.string.go_to_settings))) {
                        ((MyProfile)getContext()).finish();
                        ((MyProfile)getContext()).startActivity(((MyProfile)getContext()).getIntent());
                    }
                }
                else
                {
                    // The offline warning shows only the try-again button and the uyari_gmail
                    // icon, and hides the list.
                    uyarilarGoster(getContext().getString(R.string.no_internet_connection),"",false,false,true,R.drawable.uyari_gmail);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });


        // A one-column GridLayoutManager with 1 dp spacing. Nested scrolling is off so an outer
        // scrolling parent drives the scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // With spanCount 1 and includeEdge, every row gets 1 dp left, right and bottom, and only
        // row 0 also gets 1 dp on top.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, WhycaUtils.dpToPx(getContext(),1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Creates but does not execute a task, so gmailAsync is non-null for onStop even when the
        // branch below starts no load.
        gmailAsync = new gmailLoadASYNC(true);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.mavi2,
                R.color.mavi2, R.color.mavi2);
        // Stays off until a load succeeds, and onPostExecute turns it on.
        swipeRefreshLayout.setEnabled(false);

        animShow = AnimationUtils.loadAnimation(getContext(), R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(getContext(), R.anim.view_hide);

        uyarilarGizle();

        emailList = new ArrayList<>();
        messageList = new ArrayList<>();

        // Created on the main thread, so the poller and its adapter swaps run on the UI thread.
        handler = new Handler();
        // Polls every 250 ms and rebuilds the list only when emailList has grown or shrunk since
        // the last draw, so threads appear one by one while the background task is still adding
        // them. It re-posts itself unconditionally and onPostExecute removes it on every
        // branch, or onDestroyView. The adapter gets a copy, so later additions do not change the
        // shown list.
        run = new Runnable() {
            @Override
            public void run() {
                if (emailList.size() != sonSize) {
                    uyarilarGizle();
                    Collections.sort(emailList, new CustomCompare());
                    listAdapter = new GmailAdapter(getContext(), new ArrayList<>(emailList), false);
                    recyclerView.setAdapter(listAdapter);
                    sonSize = emailList.size();
                }
                handler.postDelayed(this, 250);
            }
        };

        // Loads only when an address is stored and both gmailEnable and gmail_server_auth are
        // true; both flags default to false.
        if (!email.equals("") && prefs.getBoolean("gmailEnable", false) && prefs.getBoolean("gmail_server_auth", false)) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor; the null argument array is never read.
            gmailAsync = new gmailLoadASYNC(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            uyarilarGoster(getString(R.string.enable_gmail_plugin), getString(R.string.go_to_settings), true, false, false, R.drawable.uyari_gmail);
            gotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings are opened with request code 5 and an "ilkGiris" extra. Because the
                    // activity starts them, the result arrives at MyProfile's onActivityResult,
                    // and onActivityResult here sees it only if the host hands it on.
                    Intent intent = new Intent(getContext(), AyarlarActivity.class);
                    intent.putExtra("ilkGiris", true);
                    getActivity().startActivityForResult(intent, 5);
                }
            });
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe with a connection reloads as a refresh (ilkAcilis false) and keeps the
                // spinner running until onPostExecute; without one it shows the offline warning
                // and stops the spinner.
                if (WhycaUtils.isInternetAvailable(getContext())) {
                    yenile(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(true);
                }
                else
                {
                    uyarilarGoster(getString(R.string.no_internet_connection),"",false,false,true,R.drawable.uyari_gmail);
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                tiklananPosition = position;
                // Position is taken from the adapter that is showing when the tap happens.
                tiklananKarsiEmail = listAdapter.emailListe.get(position).getkarsiEmail();


                final CardView card = (CardView) view.findViewById(R.id.card_view);
                // Tints the card grey for 70 ms as press feedback, then restores white.
                card.setBackgroundColor(Color.parseColor("#e3e3e3"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        card.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }, 70);

                // Opens the detail after 170 ms. While a search query is active, position indexes
                // MyProfile.emailListArama, else the shown adapter's list, which a refresh does not
                // replace.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        final SearchView searchView = ((MyProfile) getContext()).searchView;

                        if (searchView.getQuery().length() > 0) {
                            // When the detail comes from search results, its message list is also
                            // kept in messageListArama.
                            orjinalListe = false;
                            messageListArama = ((MyProfile) getContext()).emailListArama.get(position).getemail_message_list();
                            listIcerikAdapter = new GmailIcerikAdapter(getContext(), ((MyProfile) getContext()).emailListArama.get(position).getemail_message_list());
                            ((MyProfile) getContext()).actionTitle.setText(((MyProfile) getContext()).emailListArama.get(position).getbaslik());
                        } else {
                            orjinalListe = true;
                            listIcerikAdapter = new GmailIcerikAdapter(getContext(), listAdapter.emailListe.get(position).getemail_message_list());
                            ((MyProfile) getContext()).actionTitle.setText(listAdapter.emailListe.get(position).getbaslik());
                        }

                        listViewIcerik.setAdapter(listIcerikAdapter);
                        // Expands and scrolls to the last group, so the last collected message of
                        // the thread opens first.
                        listViewIcerik.expandGroup(listIcerikAdapter.getGroupCount() - 1);
                        listViewIcerik.setSelectedGroup(listIcerikAdapter.getGroupCount() - 1);
                        ln_gmail_icerik.setVisibility(View.VISIBLE);
                        ln_gmail_icerik.startAnimation(animShow);
                        // Pull-to-refresh stays off while the pane is open; onPostExecute
                        // re-enables it only while ln_gmail_icerik is GONE.
                        swipeRefreshLayout.setEnabled(false);

                        // The subject list is hidden 270 ms later, not at once, so it stays under
                        // the pane while animShow plays.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ln_gmail_konu.setVisibility(View.GONE);
                            }
                        }, 270);
                        // Collapses the search view and swaps the search menu item for the detail
                        // pane's item.
                        searchView.onActionViewCollapsed();
                        ((MyProfile) getContext()).menuItem.collapseActionView();
                        ((MyProfile) getContext()).menuItem.setVisible(false);
                        ((MyProfile) getContext()).menuItemIcerik.setVisible(true);
                        // Puts back an adapter over emailList itself, not a copy, replacing
                        // whatever adapter the list had before the tap.
                        listAdapter = new GmailAdapter(getContext(), emailList, false);
                        recyclerView.setAdapter(listAdapter);
                        ((MyProfile)getContext()).actionBarSabitle();
                    }
                }, 170);
            }
        }));
        return v;
    }


    /**
     * Rereads the address and restarts loading, but only when READ_CONTACTS is granted; without it
     * nothing happens, not even a warning. ilkAcilis true behaves as a first open: spinner in
     * onPreExecute, no snackbar, and the host pager moves to page 1 and then page 2.
     */
    public void yenile(boolean ilkAcilis) {
        uyarilarGizle();
        email = prefs.getString("mEmail", "");

        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (!email.equals("") && prefs.getBoolean("gmailEnable", false) && prefs.getBoolean("gmail_server_auth", false)) {
                if (!ilkAcilis) {
                    // A refresh (false) collapses the search menu in onPreExecute and shows the
                    // "list renewed" snackbar when done.
                    gmailAsync = new gmailLoadASYNC(ilkAcilis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    gmailAsync = new gmailLoadASYNC(ilkAcilis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    ((MyProfile) getContext()).viewPager.setCurrentItem(1);
                    ((MyProfile) getContext()).viewPager.setCurrentItem(2);
                }

            } else {
                // Unlike the other settings buttons in this class, this intent carries no
                // "ilkGiris" extra.
                uyarilarGoster(getString(R.string.enable_gmail_plugin), getString(R.string.go_to_settings), true, false, false, R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AyarlarActivity.class);
                        getActivity().startActivityForResult(intent, 5);
                    }
                });
            }
        }
    }

    /**
     * Shows the warning area: message text, optional settings button with the given label,
     * optional try-again button and one icon. The icon must be one of the three drawables checked
     * below; any other id leaves both images as they were.
     */
    void uyarilarGoster(String mesaj, String dugmeYazi, boolean dugmeGozuksun, boolean dugmeGozuksunIcerik, boolean tekrarDeneGozuksun, int ikonDrawable) {

        if (dugmeGozuksun) {
            gotoButton.setVisibility(View.VISIBLE);
            gotoButton.setText(dugmeYazi);
        } else {
            gotoButton.setVisibility(View.GONE);
        }

        if (tekrarDeneGozuksun) {
            tryAgainButton.setVisibility(View.VISIBLE);
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }

        // not_found_gmail and not_found_search show in imgNotFound. uyari_gmail shows through
        // imgGmailUyari, and imgNotFound still gets that resource but stays hidden.
        if (ikonDrawable == R.drawable.not_found_gmail) {
            imgNotFound.setImageResource(ikonDrawable);
            imgNotFound.setVisibility(View.VISIBLE);
            imgGmailUyari.setVisibility(View.GONE);
        } else if (ikonDrawable == R.drawable.uyari_gmail) {
            imgNotFound.setImageResource(ikonDrawable);
            imgNotFound.setVisibility(View.GONE);
            imgGmailUyari.setVisibility(View.VISIBLE);
        } else if (ikonDrawable == R.drawable.not_found_search) {
            imgNotFound.setImageResource(ikonDrawable);
            imgNotFound.setVisibility(View.VISIBLE);
            imgGmailUyari.setVisibility(View.GONE);
        }

        // "Not found" messages are the no_email_found text or any text containing no_result_for.
        // They hide the list and the search menu item and use plain not_found_color text; every
        // other message is bold gri_bar.
        if (mesaj.equals(getString(R.string.no_email_found)) || mesaj.contains(getString(R.string.no_result_for))) {
            recyclerView.setVisibility(View.GONE);
            if (((MyProfile) getContext()).menuItem != null) {
                ((MyProfile) getContext()).menuItem.setVisible(false);
            }
            txtUyari.setTextColor(getContext().getResources().getColor(R.color.not_found_color));
            txtUyari.setTypeface(null, Typeface.NORMAL);
        } else {

            txtUyari.setTextColor(getContext().getResources().getColor(R.color.gri_bar));
            txtUyari.setTypeface(null, Typeface.BOLD);
        }

        txtUyari.setVisibility(View.VISIBLE);
        txtUyari.setText(mesaj);
        // Returns the background to white from the chrome_grey that onPreExecute sets while
        // loading.
        rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.beyaz));
    }


    /**
     * Hides the main warning widgets only; it leaves the list's visibility, the background and the
     * detail pane's warning views unchanged.
     */
    void uyarilarGizle() {
        gotoButton.setVisibility(View.GONE);
        txtUyari.setVisibility(View.GONE);
        imgNotFound.setVisibility(View.GONE);
        imgGmailUyari.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
    }

    /**
     * Spreads spacing across columns so every column keeps equal content width. Example with
     * spanCount 3, spacing 12 and includeEdge, using integer division: column 0 gets left 12 and
     * right 4, column 1 gets 8 and 8, and column 2 gets 4 and 12, so each gap between cards totals
     * 12.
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
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Without edges, the first row has no top offset and each later row gets the full
                // spacing above it.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * doInBackground returns a status string. It is "ayarlari_ac" or a message beginning
     * "Unrecoverable error" from fetchToken, "hata" on an I/O failure, and otherwise the access
     * token itself, which onPostExecute treats as success.
     */
    private class gmailLoadASYNC extends AsyncTask<String, Void, String> {
        // Loads the Gmail threads in a background thread

        boolean ilkAcilis = false;
        /**
         * Display name of the other party. It is a task field set only from From headers that lack
         * the user's address, so it carries over between messages and threads within one run.
         */
        String karsiAd = "";

        public gmailLoadASYNC(boolean ilkAcilisbool) {
            ilkAcilis = ilkAcilisbool;
        }

        @Override
        protected void onPreExecute() {
            // A refresh hides and collapses the search menu. A first open starts the spinner here;
            // a swipe refresh has already started it in onRefresh.
            if (!ilkAcilis) {
                ((MyProfile) getContext()).menuItem.setVisible(false);
                ((MyProfile) getContext()).searchView.onActionViewCollapsed();
                ((MyProfile) getContext()).menuItem.collapseActionView();
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }

            // Grey background while loading; uyarilarGoster sets it back to white.
            rlt_gmail_main.setBackgroundColor(getResources().getColor(R.color.chrome_grey));
            // A fresh list rather than clear(), so adapters already holding the previous list keep
            // their own contents. The poller then compares sonSize against the new list's size.
            // The worker adds to it while the poller sorts it, so it is synchronized.
            emailList = Collections.synchronizedList(new ArrayList<GmailItem>());
            // The first poll runs 500 ms after start, then run re-posts itself every 250 ms.
            handler.postDelayed(run, 500);
        }

        @Override
        protected String doInBackground(String... args) {

            String durum = "";
            List<com.google.api.services.gmail.model.Thread> threads = null;

            try {
                durum = fetchToken();

                if (durum.equals("ayarlari_ac")) return durum;
                if (durum.contains("Unrecoverable error")) return durum;

                // The credential holds only the access token, so a token that expires during the
                // run is not refreshed here.
                GoogleCredential credential = new GoogleCredential().setAccessToken(durum);
                JsonFactory jsonFactory = new JacksonFactory();
                HttpTransport httpTransport = new NetHttpTransport();

                String user = "me";
                // The API root comes from the gmailRootUrl preference and falls back to
                // Gmail.DEFAULT_ROOT_URL.
                Gmail service = new Gmail.Builder(httpTransport, jsonFactory, credential).setRootUrl(getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE).getString("gmailRootUrl", Gmail.DEFAULT_ROOT_URL)).setApplicationName("GmailApiTP").build();

                ListThreadsResponse response = null;
                try {
                    // Lists at most maxResult threads; the preference defaults to "10".
                    response = service.users().threads().list(user).setMaxResults(Long.parseLong(prefs.getString("maxResult", "10"))).execute();
                    threads = response.getThreads();
                } catch (IOException e) {
                    e.printStackTrace();
                    durum = "hata";

                }

                // threads is null either after a failed list call (status "hata") or when the
                // response carries no threads, in which case the token is returned and
                // onPostExecute shows no_email_found.
                if (threads == null)
                    return durum;

                try {

                    for (com.google.api.services.gmail.model.Thread thread : threads) {
                        messageList = new ArrayList<>();

                        String id = thread.getId();
                        // One extra request per thread. threads.get returns full messages by
                        // default, so headers and body data are present.
                        com.google.api.services.gmail.model.Thread t = service.users().threads().get(user, id).execute();
                        // The subject is always taken from the first message's headers, whichever
                        // message is being processed.
                        List<MessagePartHeader> konuHeaders = t.getMessages().get(0).getPayload().getHeaders();

                        // add some content to display for the thread
                        List<com.google.api.services.gmail.model.Message> messages = t.getMessages();
                        GmailItem email_item = new GmailItem();
                        long dateInt = 123;
                        boolean sohbetVar = false;
                        for (Message m : messages) {
                            boolean iletiGeldiKutusu = true;
                            String gonderTo = "";
                            String gonderdenFrom = "";
                            String karsiEmail = "";
                            String email_message_icerik = "";
                            String kimden = "";
                            EmailMessageItem email_message_item = new EmailMessageItem();

                            // a chat message leaves the whole thread out of the list
                            if (m.getLabelIds().get(0).equals("CHAT")) {
                                sohbetVar = true;
                                break;
                            }
                            if (m.getLabelIds().get(0).equals("DRAFT")) {
                                iletiGeldiKutusu = false;
                            }

                            // loop over the headers for this single message
                            List<MessagePartHeader> headers = m.getPayload().getHeaders();

                            for (MessagePartHeader mph : headers) {

                                if (mph.getName().equals("From")) {
                                    gonderdenFrom = mph.getValue();
                                    if (gonderdenFrom.contains("<" + email + ">")) {
                                        kimden = gonderdenFrom.substring(0, gonderdenFrom.indexOf("<" + email + ">"));
                                    } else {
                                        if (gonderdenFrom.contains("<") && gonderdenFrom.contains(">")) {
                                            if (!gonderdenFrom.contains(email)) {
                                                karsiAd = gonderdenFrom.replace("\"", " ");
                                                if (karsiAd.contains("<") && karsiAd.contains(">")) {
                                                    // Quotes were replaced by spaces, which keeps the
                                                    // length, so the "<" index taken from gonderdenFrom
                                                    // still fits karsiAd.
                                                    karsiAd = karsiAd.substring(0, gonderdenFrom.indexOf("<")).replace("\"", " ").trim();
                                                }
                                            }

                                            karsiEmail = gonderdenFrom.substring(gonderdenFrom.indexOf("<") + 1, gonderdenFrom.indexOf(">"));
                                            kimden = gonderdenFrom.substring(0, gonderdenFrom.indexOf("<" + karsiEmail + ">"));
                                        } else {
                                            // A bare address with no angle brackets becomes both
                                            // karsiEmail and kimden.
                                            if (!gonderdenFrom.contains(email)) {
                                                karsiAd = gonderdenFrom.replace("\"", " ");
                                            }
                                            karsiEmail = gonderdenFrom;
                                            kimden = karsiEmail;
                                        }
                                    }
                                    kimden = kimden.replace("\"", "");

                                }
                                if (mph.getName().equals("To")) {
                                    gonderTo = mph.getValue();
                                }
                            }

                            // Set on every message, so the thread keeps the last message's
                            // counterpart address, empty when that message came from the user.
                            email_item.setkarsiEmail(karsiEmail);

                            for (MessagePartHeader htemp : konuHeaders) {
                                if (htemp.getName().equals("Subject")) {
                                    // setValue changes the shared first-message header, so later
                                    // messages see the "(no subject)" text. Title example: "Ann -
                                    // Hello".
                                    if (htemp.getValue().equals("") || htemp.getValue() == null)
                                        htemp.setValue("(" + getString(R.string.no_subject) + ")");
                                    email_item.setbaslik(karsiAd + " - " + htemp.getValue());
                                } else if (htemp.getName().equals("Date")) {
                                    // Present when the first message has a Date header, and
                                    // overwritten per message, so the thread date ends as the last
                                    // message's internalDate in epoch milliseconds.
                                    dateInt = m.getInternalDate();
                                    email_item.settarih(WhycaUtils.getFormattedDate(getContext(), dateInt));
                                    Date d = new Date();
                                    d.setTime(dateInt);
                                    email_item.settarihDate(d);
                                }
                            }

                            // Stores the same list object on every pass, so messages added after
                            // this call still appear on the item.
                            email_item.setemail_message_list(messageList);

                            // Fallback when the first message has no Subject header at all.
                            if (email_item.getbaslik() == null || email_item.getbaslik().trim().equals("")) {
                                email_item.setbaslik(karsiAd + "- (" + getString(R.string.no_subject) + ")");
                            }

                            dateInt = m.getInternalDate();
                            String date = WhycaUtils.getFormattedDate(getContext(), dateInt);

                            // Collects attachments: parts with a file name and a positive size.
                            // "a.pdf (X), b.png (Y), " later loses its trailing ", " below.
                            List<MessagePart> parts = m.getPayload().getParts();
                            String dosyaEkleri = "";
                            if (parts != null) {
                                for (MessagePart mp : parts) {
                                    // Only top-level parts are examined, so files nested inside a
                                    // multipart child are not listed.
                                    if (!mp.getFilename().toString().equals("") && mp.getBody().getSize().intValue() > 0) {
                                        dosyaEkleri += mp.getFilename() + " " + "(" + WhycaUtils.getFileSize(mp.getBody().getSize().intValue()) + ")" + ", ";
                                    }
                                }

                            }


                            // For multipart payloads, text/plain parts are collected from the top
                            // level and one nested level. A non-multipart payload is decoded
                            // whatever its mime type.
                            if (m.getPayload().getMimeType().contains("multipart")) {
                                for (MessagePart mb : m.getPayload().getParts()) {
                                    if (mb.getMimeType().contains("multipart")) {
                                        for (MessagePart mbj : mb.getParts()) {
                                            if (mbj.getMimeType().equals("text/plain") && mbj.getBody().getData() != null) {
                                                email_message_icerik += new String(Base64.decodeBase64(mbj.getBody().getData()));
                                            }
                                        }
                                    } else {
                                        if (mb.getMimeType().equals("text/plain") && mb.getBody().getData() != null) {
                                            email_message_icerik += new String(Base64.decodeBase64(mb.getBody().getData()));
                                        }
                                    }

                                }
                            } else if (m.getPayload().getBody().getData() != null) {
                                email_message_icerik += new String(Base64.decodeBase64(m.getPayload().getBody().getData()));
                            }

                            BufferedReader rd = new BufferedReader(new StringReader(email_message_icerik));

                            String line;
                            while ((line = rd.readLine()) != null) {
                                if (line.contains("<" + karsiEmail + ">") || line.contains("<" + email + ">")) {
                                    boolean baslangicVar = false;
                                    for (int i = 0; i < line.length(); i++) {
                                        if (line.charAt(i) == ':' && i > 0 && i < line.length() - 1) {
                                            if (Character.isDigit(line.charAt(i - 1)) && Character.isDigit(line.charAt(i + 1))) {
                                                baslangicVar = true;
                                            }
                                        }
                                    }
                                    if (baslangicVar) {
                                        // indexOf finds the first occurrence of that line's text
                                        // in the body, which may sit earlier than the matched
                                        // line.
                                        email_message_icerik = email_message_icerik.substring(0, email_message_icerik.indexOf(line)).trim();
                                        break;

                                    } else {
                                        email_message_icerik = email_message_icerik.replace("----------","--");
                                    }
                                }

                            }

                            if (!dosyaEkleri.equals(""))
                                email_message_item.setekler(dosyaEkleri.substring(0, dosyaEkleri.length() - 2));
                            else
                                email_message_item.setekler("");

                            // Joins wrapped lines by deleting a lone newline whose neighbours two
                            // characters away are not newlines. After a deletion, i moves on past
                            // the character that shifted into place. Examples: "ab\ncd" becomes
                            // "abcd", and "ab\n\ncd" becomes "ab\ncd".
                            for (int i = 0; i < email_message_icerik.length(); i++) {
                                if (email_message_icerik.charAt(i) == '\n' && i > 1 && i < email_message_icerik.length() - 2) {
                                    if (email_message_icerik.charAt(i - 2) != '\n' && email_message_icerik.charAt(i + 2) != '\n') {
                                        email_message_icerik = email_message_icerik.substring(0, i) + email_message_icerik.substring(i + 1);
                                    }
                                }
                            }

                            // A body that looks like HTML is replaced by the content_not_supported
                            // text and flagged isHTML.
                            if (email_message_icerik.toLowerCase().contains("<html") ||
                                    email_message_icerik.toLowerCase().contains("<head") ||
                                    email_message_icerik.toLowerCase().contains("<meta") ||
                                    email_message_icerik.toLowerCase().contains("<title") ||
                                    email_message_icerik.toLowerCase().contains("<font") ||
                                    email_message_icerik.toLowerCase().contains("<padding")) {
                                email_message_item.setisHTML(true);
                                email_message_icerik = getString(R.string.content_not_supported);
                            } else {
                                email_message_item.setisHTML(false);
                            }

                            email_message_item.seticerik(email_message_icerik);
                            email_message_item.settarih(date);
                            email_message_item.setgonderici(kimden);

                            if (email_message_item.geticerik() == null || email_message_item.geticerik().trim().equals("")) {
                                email_message_item.seticerik(getString(R.string.no_content));
                            }

                            // The thread's isSonIcerikDraft ends up matching its last message.
                            if (iletiGeldiKutusu) {
                                email_message_item.setisDraft(false);
                                email_item.setisSonIcerikDraft(false);
                            } else {
                                email_message_item.setisDraft(true);
                                email_item.setisSonIcerikDraft(true);
                            }

                            // With an empty karsiEmail, contains("") is always true, so the user's
                            // own messages are always kept.
                            if (gonderTo.contains(karsiEmail) || gonderdenFrom.contains(karsiEmail)) {
                                messageList.add(email_message_item);
                            }

                            // sonIcerik takes the last message's text even when that message was
                            // not added. mesajSayisi is the running count of kept messages.
                            email_item.setsonIcerik(email_message_item.geticerik());
                            email_item.setmesajSayisi(messageList.size());


                            if (!email_message_item.getekler().equals("")) {
                                email_item.setisAttachment(true);
                            }

                        }

                        // Appending to the synchronized list makes the thread visible to the
                        // poller on its next tick.
                        if (!sohbetVar) {
                            emailList.add(email_item);
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                // Reached by an IOException from fetchToken, which GoogleAuthUtil.getToken throws
                // on network trouble.
                e1.printStackTrace();
                durum = "hata";
            }

            return durum;
        }

        /**
         * UserRecoverableAuthException extends GoogleAuthException, so it must be caught first to
         * return its own status code.
         */
        protected String fetchToken() throws IOException {
            try {
                return GoogleAuthUtil.getToken(getContext(), email, SCOPE);

            } catch (UserRecoverableAuthException e) {
                return "ayarlari_ac";
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
                return "Unrecoverable error " + fatalException.getMessage();
            }
        }



        @Override
        protected void onPostExecute(String durum) {
            super.onPostExecute(durum);
            // Stops the spinner and the poller before any branch, so no tick can redraw the list
            // after this point.
            swipeRefreshLayout.setRefreshing(false);
            handler.removeCallbacks(run);
            if (!ilkAcilis) {
                // Only refreshes confirm with a snackbar; it appears even when the reload then
                // shows a warning.
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.list_renewed), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                snackbar.show();
            }

            if (durum.equals("hata")) {
                uyarilarGoster(getString(R.string.no_internet_connection), "", false, false, true, R.drawable.uyari_gmail);

            } else if (durum.equals("ayarlari_ac")) {
                // Recoverable and unrecoverable auth failures show the same message, with a
                // settings button that passes "ilkGiris".
                uyarilarGoster(getString(R.string.something_went_wrong), getString(R.string.go_to_settings), true, false, false, R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AyarlarActivity.class);
                        intent.putExtra("ilkGiris", true);
                        getActivity().startActivityForResult(intent, 5);
                    }
                });

            } else if (durum.contains("Unrecoverable error")) {
                uyarilarGoster(getString(R.string.something_went_wrong), getString(R.string.go_to_settings), true, false, false, R.drawable.uyari_gmail);
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AyarlarActivity.class);
                        intent.putExtra("ilkGiris", true);
                        getActivity().startActivityForResult(intent, 5);
                    }
                });
            } else {

                // Pull-to-refresh stays off while the detail pane is open. The item click handler
                // disables it when the pane opens.
                if (ln_gmail_icerik.getVisibility() == View.GONE) {
                    swipeRefreshLayout.setEnabled(true);
                }
                if (emailList.size() > 0) {
                    // The search item comes back only while the detail pane is not VISIBLE and the
                    // host pager's current page title is "GMAIL".
                    if (ln_gmail_icerik.getVisibility() != View.VISIBLE && ((MyProfile) getContext()).viewPager.getAdapter().getPageTitle(((MyProfile) getContext()).viewPager.getCurrentItem()).toString().equals("GMAIL")) {
                        ((MyProfile) getContext()).menuItem.setVisible(true);
                    }

                    handler.removeCallbacks(run);
                    uyarilarGizle();
                    Collections.sort(emailList, new CustomCompare());
                    // Unlike the poller, this adapter gets emailList itself, not a copy.
                    listAdapter = new GmailAdapter(getContext(), emailList, false);
                    recyclerView.setAdapter(listAdapter);
                    sonSize = emailList.size();
                } else {
                    handler.removeCallbacks(run);
                    // An empty result shows no_email_found, which also hides the list and the
                    // search menu item.
                    uyarilarGoster(getString(R.string.no_email_found), "", false, false, false, R.drawable.not_found_gmail);
                }
            }
        }


    }


    /**
     * A successful return from settings (request code 5) reloads as a first open and shows the
     * list again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 5) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                imgGmailUyari.setVisibility(View.GONE);
                yenile(true);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poller so it cannot touch views after they are destroyed.
        handler.removeCallbacks(run);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(false) does not interrupt the thread, and doInBackground never checks
        // isCancelled, so the fetch runs to its end; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if (gmailAsync != null)
            gmailAsync.cancel(false);
    }


}
