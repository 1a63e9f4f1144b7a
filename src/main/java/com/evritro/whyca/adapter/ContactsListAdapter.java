/*
 * Binds contact entries to RecyclerView rows showing a name, a number, an avatar and a favorite
 * star. onCreateViewHolder inflates a ContactsViewHolder, and onBindViewHolder fills it through
 * bindBean. Tapping the dial icon places a call when CALL_PHONE is granted. Tapping the row opens
 * DetailsViewpager for that contact, started from the hosting MainViewpager with request code 3.
 * The list is held by reference, so the caller's changes show once the adapter is notified.
 */
package com.evritro.whyca.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritro.whyca.DetailsViewpager;
import com.evritro.whyca.MainViewpager;
import com.evritro.whyca.R;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.TextDrawable;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;

public class ContactsListAdapter extends RecyclerView.Adapter {

    /**
     * Row taps cast this to MainViewpager, so the adapter must be created with that activity as
     * its context.
     */
    Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<ShareContactsBean> mList;

    /**
     * The given inflater is used for every row; the list is kept, not copied.
     */
    public ContactsListAdapter(LayoutInflater layoutInflater,
                               ArrayList<ShareContactsBean> list,
                               Context mContext) {
        this.mContext = mContext;
        this.mList = list;
        mLayoutInflater = layoutInflater;
    }

    private ShareContactsBean getItem(int position) {

        return mList.get(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, while RecyclerView adds the view itself.
        return new ContactsViewHolder(
                mLayoutInflater.inflate(
                        R.layout.listitem_share_contact_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareContactsBean mContact = getItem(position);
        // Only ContactsViewHolder is ever created here, so the exception branch is reached only if
        // another holder type is passed in.
        if (holder instanceof ContactsViewHolder) {
            ((ContactsViewHolder) holder).bindBean(mContact);
        } else {
            throw new IllegalStateException("Illegal state Exception onBindviewHolder");

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class ContactsViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTx, phoneTv;
        ImageView imgUser, imgDial, imgUser2, imgYildiz;

        ContactsViewHolder(View itemView) {
            super(itemView);
            nameTx = itemView.findViewById(R.id.list_item_name);
            phoneTv = itemView.findViewById(R.id.list_item_contact_number);
            imgDial = itemView.findViewById(R.id.imgDial);
            imgUser = itemView.findViewById(R.id.img_user);
            imgUser2 = itemView.findViewById(R.id.img_user2);
            imgYildiz = itemView.findViewById(R.id.imgYildiz);
        }

        /**
         * Called on every bind. It sets the text, replaces both click listeners so they capture
         * this bean, and picks the star and the avatar.
         */
        void bindBean(final ShareContactsBean bean) {
            nameTx.setText(bean.getName());
            phoneTv.setText(bean.getPhone());
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                    "roboto_medium.ttf");
            nameTx.setTypeface(typeface);
            imgDial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getPhone()));
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        mContext.startActivity(i);
                    }

                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Intent intent = new Intent(mContext, DetailsViewpager.class);
                    String telNo = "";

                    if (bean.getPhone() != null) {
                        telNo = bean.getPhone();
                    }
                    if (telNo != null) {
                        // A null phone was turned into "" above, so both a null and an empty
                        // number end in the not-found toast instead of the details screen.
                        if (telNo.equals("")) {
                            Toast.makeText(mContext, mContext.getString(R.string.phone_number_not_found), Toast.LENGTH_LONG).show();
                        } else {
                            intent.putExtra("baslik", bean.getName());
                            intent.putExtra("telNo", telNo);
                            intent.putExtra("contactId", bean.getContactId());
                            // The details screen is started 50 ms after the tap through a Handler
                            // on the tapping thread. Its result returns to MainViewpager under
                            // request code 3.
                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainViewpager) mContext).startActivityForResult(intent, 3);
                                }
                            }, 50);
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.phone_number_not_found), Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Builder for the round letter avatar used whenever no contact photo is shown.
            TextDrawable.IBuilder builder =
                    TextDrawable.builder().beginConfig().endConfig().round();
            String name = bean.getName();
            String isimBasharf;
            // Avatar letters: a name starting with "0" keeps two characters, for example "05321"
            // gives "05"; any other name keeps one, for example "Ayse" gives "A". The name must be
            // non-null and non-empty, or substring throws.
            if (name.substring(0, 1).equals("0")) {
                if (name.length() > 1) {
                    isimBasharf = name.substring(0, 2);
                } else {
                    isimBasharf = name.substring(0, 1);
                }
            } else {
                isimBasharf = name.substring(0, 1);
            }

            // INVISIBLE rather than GONE keeps the star's space, so the row layout does not shift
            // between favorites and others.
            if (bean.getFavorite()) {
                imgYildiz.setVisibility(View.VISIBLE);
            } else {
                imgYildiz.setVisibility(View.INVISIBLE);
            }
            // A photo is shown only when the contact has an id, a photo URI exists and the image
            // actually loads. Every other case shows the letter avatar in colour 0xfff2f2f2 and
            // hides the photo view.
            if (bean.getContactId() != null) {

                Uri uri = WhycaUtils.getPhotoUri(mContext, bean.getContactId());
                if (uri != null) {
                    imgUser2.setImageURI(uri);
                    imgUser.setVisibility(View.INVISIBLE);
                    imgUser2.setVisibility(View.VISIBLE);
                    // If setImageURI leaves no drawable, the photo could not be loaded, so the
                    // code falls back to the letter avatar.
                    if (imgUser2.getDrawable() == null) {
                        TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
                        imgUser.setVisibility(View.VISIBLE);
                        imgUser2.setVisibility(View.GONE);
                        imgUser.setImageDrawable(ic1);
                    }
                } else {
                    TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
                    imgUser.setVisibility(View.VISIBLE);
                    imgUser2.setVisibility(View.GONE);
                    imgUser.setImageDrawable(ic1);
                }
            } else {
                TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
                imgUser.setVisibility(View.VISIBLE);
                imgUser2.setVisibility(View.GONE);
                imgUser.setImageDrawable(ic1);
            }
            // Raises the star above the avatar views so a shown photo does not cover it.
            imgYildiz.bringToFront();

        }
    }

}
