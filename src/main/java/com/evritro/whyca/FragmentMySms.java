/*
 * Lists the device's recent SMS conversations, grouped by address, and on a tap slides in the
 * messages of the chosen conversation. If READ_SMS is granted, onCreateView starts smsViewASYNC on
 * the thread pool; otherwise it shows a permission message. The task reads the newest 150 messages
 * into smsListe, one FullSMSItem per address, and onPostExecute binds them to the RecyclerView or
 * shows an empty state. Taps read smsListe by position, so they match the list the adapter was
 * built from. The host must be MyProfile, because the tap handler casts the context to set its
 * title and action bar.
 */
package com.evritro.whyca;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritro.whyca.adapter.SmsKonuAdapter;
import com.evritro.whyca.adapter.SmsListAdapter;
import com.evritro.whyca.modal.FullSMSItem;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.utils.RecyclerItemClickListener;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentMySms extends Fragment {
    LayoutInflater inf;
    TextView txtUyari;
    ImageView imgNotFound;
    LinearLayout ln_sms_konu, ln_sms_icerik;
    RelativeLayout rlt_sms_main;
    ListView icerikListView;
    ProgressBar progressBar;

    RecyclerView recyclerView;

    SmsKonuAdapter listAdapter;
    smsViewASYNC smsAsync;

    List<FullSMSItem> smsListe;
    private List<SmsItem> mesajListe;


    Animation animShow, animHide;
    String isim = "";
    /**
     * Number of the conversation tapped last.
     */
    String sonTiklananTelNo = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_profile_sms, null);
        inf = inflater;

        txtUyari = view.findViewById(R.id.txtSmsUyari);
        imgNotFound = view.findViewById(R.id.img_not_found);
        rlt_sms_main = view.findViewById(R.id.rlt_sms_main);
        ln_sms_konu = view.findViewById(R.id.ln_sms_konu);
        ln_sms_icerik = view.findViewById(R.id.ln_sms_icerik);
        icerikListView = view.findViewById(R.id.listMessages);
        recyclerView = view.findViewById(R.id.recyclerview_sms);

        animShow = AnimationUtils.loadAnimation(getContext(), R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(getContext(), R.anim.view_hide);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF3897F0, PorterDuff.Mode.MULTIPLY);
        txtUyari.setText(getString(R.string.loading));


        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // One column, so the grid acts as a vertical list with GridSpacingItemDecoration spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, WhycaUtils.dpToPx(getContext(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Made on the main thread inside the touch callback, so every delayed runnable
                // below runs on the UI thread.
                Handler handler = new Handler();

                sonTiklananTelNo = smsListe.get(position).gettelNo();

                final CardView card = view.findViewById(R.id.card_view);
                // Press feedback: the card turns #e3e3e3 and 70 ms later goes back to #ffffff.
                card.setBackgroundColor(Color.parseColor("#e3e3e3"));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        card.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }, 70);

                // The conversation opens 170 ms after the tap, once the flash is over.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        isim = WhycaUtils.getContactDisplayName(smsListe.get(position).gettelNo(), getContext());

                        // getContactDisplayName returns the sentinel "bosWhyca" when no contact
                        // matches, so the raw number is used as the title.
                        if (isim.equals("bosWhyca")) {
                            isim = smsListe.get(position).gettelNo();
                        }

                        ((MyProfile) getContext()).actionTitle.setText(isim);

                        // Each conversation holds its messages newest first, as the query sorts by
                        // date descending. The copy is reversed so the oldest is on top, and
                        // setSelection scrolls to the newest at the bottom. For [m3, m2, m1] the
                        // list becomes [m1, m2, m3] and the selection is index 2.
                        mesajListe = new ArrayList<>();
                        for (int j = smsListe.get(position).getmesajListe().size() - 1; j >= 0; j--) {
                            mesajListe.add(smsListe.get(position).getmesajListe().get(j));

                        }
                        SmsListAdapter smsListAdapter = new SmsListAdapter(getContext(), inf, mesajListe, false);
                        icerikListView.setAdapter(smsListAdapter);
                        icerikListView.setSelection(smsListAdapter.getCount() - 1);


                        ln_sms_icerik.setVisibility(View.VISIBLE);
                        ln_sms_icerik.startAnimation(animShow);

                        // The conversation list stays under the incoming panel for 270 ms before
                        // it is removed.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ln_sms_konu.setVisibility(View.GONE);
                            }
                        }, 270);

                        ((MyProfile)getContext()).actionBarSabitle();

                    }
                }, 170);


            }
        }));


        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {

            smsAsync = new smsViewASYNC();
            smsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } else {
            txtUyari.setText(getString(R.string.no_permission_read_contact));
            txtUyari.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            rlt_sms_main.setBackgroundColor(getResources().getColor(R.color.beyaz));
        }




        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views a running query would fill are gone; onCreateView starts a new one.
        if (smsAsync != null)
            smsAsync.cancel(false);
    }


    /**
     * Reads and groups the messages off the UI thread and hands the UI work to onPostExecute.
     */
    private class smsViewASYNC extends AsyncTask<Void, Void, Void> {

        // Taken while attached: after a detach mid-query getContext() is null.
        Context context = getContext();

        @Override
        protected Void doInBackground(Void... params) {

            // Each run builds a fresh list instead of adding to the previous one.
            smsListe = new ArrayList<>();
            Uri uriSms = Uri.parse("content://sms/");

            // The LIMIT in the sort clause caps the result at the 150 newest rows, and only
            // address, date, body and type are fetched.
            Cursor cursor = context.getContentResolver().query(uriSms, new String[]{"address", "date", "body", "type"}, null, null, "date DESC LIMIT 150");

            // The row count is read once, and the loop moves with moveToNext at the end of each
            // pass.
            int adet = cursor.getCount();

            if (cursor.moveToFirst()) { // must check the result to prevent exception

                for (int i = 0; i < adet; i++) {
                    String telNo = "";
                    String mesaj = "";
                    String tarih = "";
                    String gonBekle = "";
                    String sonTaraf = "";

                    // -2 means that no conversation with this address exists yet.
                    int conversationIndex = -2;

                    telNo = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    mesaj = cursor.getString(cursor.getColumnIndexOrThrow("body"));

                    // The raw type value is stored both as the message's gonBekle and as the
                    // conversation's sonTaraf.
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    gonBekle = type;
                    sonTaraf = type;
                    Long date = cursor.getLong(cursor.getColumnIndex("date"));
                    tarih = WhycaUtils.getFormattedDate(context, date);

                    // group messages by phone number
                    for (int k = 0; k < smsListe.size(); k++) {
                        // Every address gets at most one entry, because a new one is only made
                        // when this scan finds none, so at most one index can match.
                        if (smsListe.get(k).gettelNo().equals(telNo)) {
                            conversationIndex = k;
                        }
                    }
                    // Rows arrive newest first, so the row that creates a conversation sets
                    // sonIcerik, sonTaraf and sonTarih from its newest message; later rows are
                    // only added to its message list.
                    if (conversationIndex != -2) {
                        FullSMSItem tam = smsListe.get(conversationIndex);
                        SmsItem mesaj1 = new SmsItem(telNo, mesaj, tarih, gonBekle);
                        tam.getmesajListe().add(mesaj1);
                    } else {
                        FullSMSItem tam = new FullSMSItem();
                        SmsItem mesaj1 = new SmsItem(telNo, mesaj, tarih, gonBekle);
                        List<SmsItem> list = new ArrayList<>();
                        list.add(mesaj1);
                        tam.settelNo(telNo);
                        tam.setmesajListe(list);
                        tam.setsonIcerik(mesaj);
                        tam.setsonTaraf(sonTaraf);
                        tam.setsonTarih(tarih);
                        // Messages with a null or empty address are built but never listed, and
                        // the next row with that address builds another unlisted item.
                        if (telNo != null && !telNo.equals("")) {
                            smsListe.add(tam);
                        }
                    }

                    cursor.moveToNext();
                }


            }
            cursor.close();


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, so views may be touched here.
            rlt_sms_main.setBackgroundColor(getResources().getColor(R.color.chrome_grey));

            listAdapter = new SmsKonuAdapter(getContext(), smsListe);

            recyclerView.setAdapter(listAdapter);
            progressBar.setVisibility(View.GONE);
            txtUyari.setVisibility(View.GONE);


            // An empty result swaps the list for the no_sms_found message and image on a white
            // background.
            if (listAdapter.getItemCount() < 1) {

                txtUyari.setText(getString(R.string.no_sms_found));
                txtUyari.setVisibility(View.VISIBLE);
                rlt_sms_main.setBackgroundColor(getResources().getColor(R.color.beyaz));
                imgNotFound.setVisibility(View.VISIBLE);

            }

        }

    }


    /**
     * Sets item offsets so that columns are equal in width. With includeEdge, the outer edges get
     * the full spacing and each inner gap is split between its two neighbours.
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

        /**
         * Integer division is used throughout. With spanCount 3, spacing 30 and includeEdge,
         * columns 0, 1 and 2 get left/right offsets of 30/10, 20/20 and 10/30, so every gap adds
         * up to 30. With spanCount 1 each item gets spacing on left, right and bottom, and the
         * first item also gets it on top.
         */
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
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without the edge, only items from the second row down get a top gap, so the
                // first row sits flush against the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
