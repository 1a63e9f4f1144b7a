/*
 * Shows contacts from a JSON list kept in the "bilgi" preferences, but only while READ_CONTACTS is
 * granted. For locales other than those starting with ar, ja, hi, ru or uk, it adds dividers and
 * builds mHeaderList, a map from list position to initial. That map drives the floating header
 * decoration and the side index bar. Touching a letter shows a centered popup hint and scrolls to
 * the first contact with that initial. showTip overlays a guide with an animated finger.
 * onActivityResult re-reads the stored favorites and updates the favorite flag of the returned
 * contact.
 */
package com.evritro.whyca;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evritro.whyca.adapter.ContactsListAdapter;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.FloatingBarItemDecoration;
import com.evritro.whyca.utils.IndexBar;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yuyh.library.EasyGuide;
import com.yuyh.library.support.OnStateChangedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FragmentContacts extends Fragment {


    public RecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;
    public ContactsListAdapter mAdapter;
    public ArrayList<ShareContactsBean> mContactList;
    /**
     * Maps the position of each group's first contact to its initial. Insertion order follows
     * ascending positions.
     */
    public LinkedHashMap<Integer, String> mHeaderList;
    public View mLetterHintView;
    public PopupWindow mOperationInfoDialog;
    /**
     * finger is assigned in showTip and is used only by fingerRunnable, so that runnable must not
     * run before showTip.
     */
    ImageView imgNotFound, finger;
    View view;
    int girisSayac = 1;
    SharedPreferences prefs;
    IndexBar indexBar;
    Animation shakeit;
    TextView txtListeBos;
    Gson gson;
    EasyGuide easyGuide;
    Handler handler = new Handler();
    /**
     * Switches between 0 and 1 to choose which finger image comes next.
     */
    int imgTag = 0;
    ArrayList<ShareContactsBean> favoritesList;

    /**
     * Every 500 ms it swaps between the two finger images and replays the fade_out animation. It
     * posts itself again until the guide's onDismiss removes it.
     */
    Runnable fingerRunnable = new Runnable() {
        @Override
        public void run() {

            if (imgTag == 0) {

                finger.startAnimation(shakeit);
                finger.setImageResource(R.drawable.finger_2);
                imgTag = 1;

            } else if (imgTag == 1) {

                finger.startAnimation(shakeit);
                finger.setImageResource(R.drawable.finger);
                imgTag = 0;
            }

            handler.postDelayed(this, 500);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This empty list is replaced below by the stored JSON list.
        mContactList = new ArrayList<>(0);
        mHeaderList = new LinkedHashMap<>();

        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);

        gson = new Gson();
        girisSayac = prefs.getInt("girisSayac", 1);

        // The locale string, such as "ru_RU", is matched by prefix to skip dividers, headers and
        // the index bar.
        Locale current = Locale.getDefault();

        view = inflater.inflate(R.layout.fragment_contact_list, null);

        txtListeBos = view.findViewById(R.id.txtListeBos);
        imgNotFound = view.findViewById(R.id.img_not_found);

        shakeit = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        mRecyclerView = view.findViewById(R.id.share_add_contact_recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(getContext()));

        if (!(current.toString().startsWith("ar") || current.toString().startsWith("ja")
                || current.toString().startsWith("hi") || current.toString().startsWith("ru") || current.toString().startsWith("uk")))
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .color(getContext().getResources().getColor(R.color.chrome_grey))
                    .sizeResId(R.dimen.divider_size)
                    .marginResId(R.dimen.divider_margin, R.dimen.divider_margin_right)
                    .build());


        String json = prefs.getString("gelenContactsListeSplash", "");
        Type type = new TypeToken<ArrayList<ShareContactsBean>>() {
        }.getType();
        // When nothing is stored, or the JSON yields null, the check below puts an empty list in
        // its place.
        mContactList = new Gson().fromJson(json, type);

        if (mContactList == null) {
            mContactList = new ArrayList<>();
        }

        // Only READ_CONTACTS is checked. Without it, the stored list is not shown at all.
        int hasReadContactPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);


        if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED) {

            if (mContactList.size() > 0) {

                mAdapter = new ContactsListAdapter(LayoutInflater.from(getContext()), mContactList, getContext());

                if (!(current.toString().startsWith("ar") || current.toString().startsWith("ja")
                        || current.toString().startsWith("hi") || current.toString().startsWith("ru") || current.toString().startsWith("uk"))) {


                    // preOperation must come first, because the decoration and the index bar both
                    // read mHeaderList. The decoration keeps the same map object.
                    preOperation();

                    mRecyclerView.addItemDecoration(new FloatingBarItemDecoration(getContext(), mHeaderList));
                    indexBar = view.findViewById(R.id.share_add_contact_sidebar);
                    // The index bar shows initials in the order the contacts first use them.
                    indexBar.setNavigators(new ArrayList<>(mHeaderList.values()));
                    indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            showLetterHintDialog(s);
                            // Keys come back in ascending position order, so the list scrolls to
                            // the first group whose initial exactly matches the touched letter.
                            for (Integer key : mHeaderList.keySet()) {
                                String val = mHeaderList.get(key);
                                if (val.equals(s)) {
                                    mLayoutManager.scrollToPositionWithOffset(key, 0);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onTouchingStart(String s) {
                            showLetterHintDialog(s);
                        }

                        @Override
                        public void onTouchingEnd(String s) {
                            hideLetterHintDialog();
                        }
                    });
                }

                mRecyclerView.setAdapter(mAdapter);

            } else {

                // The stored list is empty, so the list view is hidden and the contacts-empty
                // message is shown.
                txtListeBos.setText(R.string.contacts_empty);
                imgNotFound.setImageResource(R.drawable.not_found_contact);
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

        } else {

            // Without permission, the message is shown without an image.
            txtListeBos.setText(R.string.no_permission_read_contact);
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

        }

        return view;
    }

    public void showTip(View v) {

        // The tip is placed a fifth of the view's height below its top on screen. For a view at y
        // 400 with a height of 100, that is y 420.
        final int[] location = new int[2];
        v.getLocationOnScreen(location);

        View tipView = createTipsView();
        finger = tipView.findViewById(R.id.img_finger);

        // Any guide still showing is dismissed first, so guides never stack.
        if (easyGuide != null && easyGuide.isShowing()) {
            easyGuide.dismiss();
        }

        easyGuide = new EasyGuide.Builder(getActivity())
                .addHightArea(v, 1)
                .addView(tipView, 0, location[1] + v.getHeight() / 5, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .build();
        easyGuide.setOnStateChangedListener(new OnStateChangedListener() {

            @Override
            public void onShow() {
                // The finger animation starts only once the guide is showing, and removeCallbacks
                // stops it when the guide closes.
                handler.postDelayed(fingerRunnable, 0);
            }

            @Override
            public void onDismiss() {
                handler.removeCallbacks(fingerRunnable);
            }
        });
        easyGuide.show();
    }

    private View createTipsView() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.tip_view, null);

        return v;
    }


    /**
     * Compares each contact's initial with the previous one, ignoring case. Initials A, a, B, C, C
     * give {0:A, 2:B, 3:C}, and each header keeps the case of its first contact.
     */
    private void preOperation() {

        mHeaderList.clear();

        if (mContactList.size() == 0) {
            return;
        }
        addHeaderToList(0, mContactList.get(0).getInitial());

        for (int i = 1; i < mContactList.size(); i++) {
            if (!mContactList.get(i - 1).getInitial().equalsIgnoreCase(mContactList.get(i).getInitial())) {
                addHeaderToList(i, mContactList.get(i).getInitial());
            }
        }
    }

    /**
     * A second call with the same position replaces the first header.
     */
    public void addHeaderToList(int pos, String headerStr) {
        mHeaderList.put(pos, headerStr);
    }

    private void showLetterHintDialog(String text) {
        // The popup is created once and reused. Passing false makes it non-focusable, so touches
        // keep reaching the index bar.
        if (mOperationInfoDialog == null) {
            mLetterHintView = getActivity().getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            mOperationInfoDialog = new PopupWindow(mLetterHintView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);
            mOperationInfoDialog.setOutsideTouchable(true);
        }

        TextView tv = mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        tv.setText(text);


        // Showing is posted to the decor view, which delays it until that view's message queue
        // runs, and the popup is then centered over the content area.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mOperationInfoDialog.showAtLocation((View) getActivity().getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        });
    }

    private void hideLetterHintDialog() {
        // Dismissing right away hides the hint at once whenever it is already showing.
        mOperationInfoDialog.dismiss();
        // A quick tap ends before its posted show has run, so the dismiss is posted behind it too.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mOperationInfoDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled, and a result with no data intent would throw on the
        // next line.
        if (resultCode == Activity.RESULT_OK) {

            boolean listeYenile = data.getBooleanExtra("listeYenile", false);
            String favoritedContactId = data.getStringExtra("conId");

            // prefs is null until onCreateView has run, so the check skips results that arrive
            // before then.
            if (listeYenile && prefs != null) {

                String favs =  prefs.getString("favoritesList", null);

                if (favs != null) {

                    java.lang.reflect.Type type = new TypeToken<ArrayList<ShareContactsBean>>() {
                    }.getType();
                    favoritesList = gson.fromJson(favs, type);

                    if (favoritesList == null)
                        favoritesList= new ArrayList<>();

                    boolean isFavorite = false;

                    if (favoritedContactId != null) {

                        // isFavorite is true when any stored favorite has the returned id.
                        for (int imi = 0; imi < favoritesList.size(); imi++) {

                            if (favoritesList.get(imi).getContactId().equals(favoritedContactId))
                                isFavorite = true;
                        }

                        // Every contact with that id gets the same flag, whether or not it was
                        // marked before.
                        for (int im = 0; im < mContactList.size(); im++) {
                            if (mContactList.get(im).getContactId().equals(favoritedContactId)) {
                                if (isFavorite)
                                    mContactList.get(im).setFavorite(true);
                                else
                                    mContactList.get(im).setFavorite(false);
                            }
                        }
                    }

                    // A new adapter shows the changed flags. The list order does not change, so
                    // mHeaderList stays valid.
                    mAdapter = new ContactsListAdapter(LayoutInflater.from(getContext()), mContactList, getContext());
                    mRecyclerView.setAdapter(mAdapter);

                }

            }
        }
    }

}
