/*
 * Lists the user's favourite contacts in a drag-to-reorder list, loaded through
 * WhycaUtils.getFavoriteList and shown with a FavoriteListAdapter. Runs of adjacent entries with
 * the same contact id are collapsed into one before display, and that collapsed list is saved as
 * JSON under "favoritesList" when a drag ends. Tapping an entry that has a phone number opens
 * DetailsViewpager for a result. When that result asks for a refresh, the list, click handler and
 * adapter are rebuilt after a delay. An empty list shows a placeholder text and image instead.
 */
package com.evritro.whyca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evritro.whyca.adapter.FavoriteListAdapter;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.DragListView;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;

public class FragmentFavorite extends Fragment {

    public DragListView mDragListView;
    /**
     * mContactList holds the entries as loaded; newContactList is the collapsed list that the
     * adapter, the click handlers and the saved JSON all use.
     */
    public ArrayList<ShareContactsBean> mContactList, newContactList;
    /**
     * Contact id of the last entry kept while collapsing; reset to empty before each pass.
     */
    String sonContactId = "";
    TextView txtListeBos;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Gson gson;
    String json = "";
    FavoriteListAdapter adapter;

    ImageView imgNotFound;

    public FragmentFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView  = inflater.inflate(R.layout.fragment_favorite, null);

        txtListeBos = rootView.findViewById(R.id.txtListeBos);
        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
        // The editor is kept for the drag callback, which writes through it.
        editor = prefs.edit();
        gson = new Gson();

        imgNotFound = rootView.findViewById(R.id.img_not_found);

        mContactList = WhycaUtils.getFavoriteList(getContext());
        if(mContactList == null) {
            mContactList = new ArrayList<>();
        }

        newContactList = new ArrayList<>();
        sonContactId = "";
        // An entry is added only when its contact id differs from the one kept just before it, so
        // ids A, A, B, A become A, B, A; a repeat that is not adjacent stays.
        for (int i=0; i < mContactList.size(); i++) {
            if (!mContactList.get(i).getContactId().equals(sonContactId)) {
                newContactList.add(mContactList.get(i));
                sonContactId = mContactList.get(i).getContactId();
            }
        }

        mDragListView = rootView.findViewById(R.id.lv);
        // View has setNestedScrollingEnabled only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDragListView.setNestedScrollingEnabled(true);
        }

        mDragListView.setDragger(R.id.img_drag);

        mDragListView.setItemFloatColor("#ffffff");

        mDragListView.setItemFloatAlpha(0.4F);


        // The listener reads the newContactList field when it is called, so after a refresh it
        // saves the rebuilt list.
        mDragListView.setMyDragListener(new DragListView.MyDragListener() {
            @Override
            public void onDragFinish(int oldPosition, int newPosition) {
                // 拖动某个item结束的回调方法
                json = gson.toJson(newContactList);
                editor.putString("favoritesList", json);
                editor.commit();
            }
        });

        // 设置某个item的监听器
        mDragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(getContext(), DetailsViewpager.class);
                String telNo = "";
                // telNo keeps its empty default when the entry has no phone, so a missing number
                // and an empty one both end in the snackbar.
                if (newContactList.get(position).getPhone() != null){
                    telNo = newContactList.get(position).getPhone();
                }
                if (telNo != null) {
                    if (!telNo.equals("")) {
                        // The name, number and contact id go to DetailsViewpager as the extras
                        // baslik, telNo and contactId.
                        intent.putExtra("baslik", newContactList.get(position).getName());
                        intent.putExtra("telNo", telNo);
                        intent.putExtra("contactId", newContactList.get(position).getContactId());

                        // onActivityResult does not check request code 3; any OK result with
                        // listeYenile set refreshes the list.
                        startActivityForResult(intent, 3);
                    } else {
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.phone_number_not_found), Snackbar.LENGTH_SHORT);
                        // The snackbar is recolored from app color resources, and its text is
                        // reached through the support library's snackbar_text id.
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(getView(), getString(R.string.phone_number_not_found), Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                    snackbar.show();
                }

            }
        });

        adapter = new FavoriteListAdapter(getContext(), newContactList);
        mDragListView.setDragListAdapter(adapter);

        // Listedeki eleman kadar UI u gizle-göster
        if (newContactList.size() > 0) {
            txtListeBos.setVisibility(View.GONE);
            imgNotFound.setVisibility(View.GONE);
        } else {
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only for an OK result whose data has listeYenile true; the work is posted to
        // run 500 ms later on the current thread's looper.
        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("listeYenile", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the view is gone, so it checks the list view
                    // and the fragment's view first.
                    if (mDragListView != null && getView() != null) {
                        // Reloads from storage and collapses adjacent duplicates exactly as
                        // onCreateView does, putting a new list object in newContactList.
                        sonContactId = "";
                        mContactList = WhycaUtils.getFavoriteList(getContext());
                        if(mContactList == null) {
                            mContactList = new ArrayList<>();
                        }

                        newContactList = new ArrayList<>();
                        for (int i=0; i < mContactList.size(); i++) {
                            if (!mContactList.get(i).getContactId().equals(sonContactId)) {
                                newContactList.add(mContactList.get(i));
                                sonContactId = mContactList.get(i).getContactId();
                            }
                        }

                        // The replacement handler opens details only for entries with a non-empty
                        // phone; unlike the first handler, it shows no snackbar otherwise.
                        mDragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                Intent intent = new Intent(getContext(), DetailsViewpager.class);
                                String telNo = "";
                                if (newContactList.get(position).getPhone() != null){
                                    telNo = newContactList.get(position).getPhone();
                                }
                                if (telNo != null) {
                                    if (!telNo.equals("")) {
                                        intent.putExtra("baslik", newContactList.get(position).getName());
                                        intent.putExtra("telNo", telNo);
                                        intent.putExtra("contactId", newContactList.get(position).getContactId());

                                        startActivityForResult(intent, 3);
                                    }
                                }
                            }
                        });

                        // A new adapter is built over the new list and set on the list view before
                        // the empty-state views are updated.
                        adapter = new FavoriteListAdapter(getContext(), newContactList);
                        mDragListView.setDragListAdapter(adapter);

                        // Listedeki eleman kadar UI u gizle-göster
                        if (newContactList.size() > 0) {
                            txtListeBos.setVisibility(View.GONE);
                            imgNotFound.setVisibility(View.GONE);
                        } else {
                            txtListeBos.setVisibility(View.VISIBLE);
                            imgNotFound.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 500);
        }
    }

}
