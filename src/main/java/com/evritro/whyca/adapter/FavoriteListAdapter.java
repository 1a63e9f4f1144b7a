/*
 * Shows favorite contacts in the reorderable list built on DragListAdapter. Each row has a name, a
 * number, a photo or letter avatar, and a dial button. The same list object is handed to the base
 * class and kept here as newContactList. A move made through the inherited update therefore
 * changes the rows this adapter reports, and the view redraws them.
 */
package com.evritro.whyca.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.ShareContactsBean;
import com.evritro.whyca.utils.TextDrawable;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;

public class FavoriteListAdapter extends DragListAdapter {

    Context mContext;
    /**
     * The same object as the base class's mDatas, so reorders made by update appear here directly.
     */
    ArrayList<ShareContactsBean> newContactList;

    public FavoriteListAdapter(Context context, ArrayList<ShareContactsBean> mDatas) {
        super(context, mDatas, null);
        this.mContext = context;
        this.newContactList = mDatas;
    }

    @Override
    public int getCount() {
        return newContactList.size();
    }

    @Override
    public Object getItem(int i) {
        return newContactList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed-in view is not reused.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.favorite_list_item, null);
        TextView tName = (TextView) view.findViewById(R.id.list_item_name);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                "roboto_medium.ttf");
        tName.setTypeface(typeface);
        TextView tNumber = (TextView) view.findViewById(R.id.list_item_contact_number);
        ImageView tImage = (ImageView) view.findViewById(R.id.img_user);
        ImageView imgCall = (ImageView) view.findViewById(R.id.imgDial);
        ImageView img_user2 = (ImageView) view.findViewById(R.id.img_user2);
        tName.setText(newContactList.get(position).getName());
        tNumber.setText(newContactList.get(position).getPhone());

        TextDrawable.IBuilder builder =
                TextDrawable.builder().beginConfig().endConfig().round();
        // Avatar letters: names starting with "0" keep two characters ("05321" gives "05"); others
        // keep one ("Ayse" gives "A"). The name must be non-empty.
        String name = newContactList.get(position).getName();
        String isimBasharf;
        if (name.substring(0, 1).equals("0")) {
            if (name.length() > 1) {
                isimBasharf = name.substring(0, 2);
            } else {
                isimBasharf = name.substring(0, 1);
            }
        } else {
            isimBasharf = name.substring(0, 1);
        }

        // The photo is shown only when there is a contact id and a URI whose image loads.
        // Otherwise the letter avatar in 0xfff2f2f2 is shown and the photo view is GONE.
        if (newContactList.get(position).getContactId()!= null) {

            Uri uri = WhycaUtils.getPhotoUri(mContext, newContactList.get(position).getContactId());
            if (uri != null) {
                img_user2.setImageURI(uri);
                tImage.setVisibility(View.INVISIBLE);
                img_user2.setVisibility(View.VISIBLE);
                // An empty drawable after setImageURI means the photo failed to load, so the
                // letter avatar takes over.
                if (img_user2.getDrawable() == null) {
                    TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
                    tImage.setVisibility(View.VISIBLE);
                    img_user2.setVisibility(View.GONE);
                    tImage.setImageDrawable(ic1);
                }
            } else {
                TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
                tImage.setVisibility(View.VISIBLE);
                img_user2.setVisibility(View.GONE);
                tImage.setImageDrawable(ic1);
            }
        } else {
            TextDrawable ic1 = builder.build(isimBasharf, 0xfff2f2f2);
            tImage.setVisibility(View.VISIBLE);
            img_user2.setVisibility(View.GONE);
            tImage.setImageDrawable(ic1);
        }

        // The number is read from the list at tap time by position, so it follows whichever
        // contact sits at that position when tapped.
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + newContactList.get(position).getPhone()));
                // The call starts only with CALL_PHONE granted; otherwise the tap is ignored.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    mContext.startActivity(i);
                }

            }
        });

        return view;
    }

}
