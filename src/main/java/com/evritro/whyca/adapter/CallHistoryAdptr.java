/*
 * Fills a list view with call-history rows. Each row shows a contact name or, failing that, the
 * number; the call date; an icon picked from the call type; and a dial button that calls the row's
 * number. The adapter reads rows straight from the callListe it was given. Callers that change
 * that list must call notifyDataSetChanged for the view to redraw.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.CallHistoryItem;

import java.util.List;

public class CallHistoryAdptr extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and public, so getCount and getView always see the caller's current list
     * contents.
     */
    public List<CallHistoryItem> callListe;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public CallHistoryAdptr(Context context, List<CallHistoryItem> callListe) {
        this.context = context;
        this.callListe = callListe;
    }

    @Override
    public int getCount() {
        return callListe.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the row's position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as is; a new row is inflated only when the list hands in
        // none.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.call_history_list_item, null);
        }
        final CallHistoryItem callItem = callListe.get(position);
        TextView txtIsim = (TextView) view.findViewById(R.id.txtIsim);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "roboto_medium.ttf");
        txtIsim.setTypeface(typeface);

        TextView txtTarih = (TextView) view.findViewById(R.id.txtTarih);
        ImageView imgCallIcon = (ImageView) view
                .findViewById(R.id.imgCallIcon);
        ImageView imgDial = (ImageView) view.findViewById(R.id.imgDial);
        // A null name becomes the "bosWhyca" placeholder, which the next check then swaps for a
        // number. A stored name equal to that placeholder is treated the same way.
        String isim;
        if (callItem.getisim() != null) {
            isim = callItem.getisim();
        } else {
            isim = "bosWhyca";
        }
        if (isim.equals("bosWhyca"))
        {
            // A number of "-2" shows the private_number string instead. For example, with a null
            // name and telNo "5551234", the row shows "5551234". The number must not be null when
            // the name is missing.
            if (callItem.gettelNo().equals("-2")){
                isim = context.getString(R.string.private_number);
            } else {
                isim = callItem.gettelNo();
            }
        }

        txtIsim.setText(isim);
        txtTarih.setText(callItem.gettarih());
        txtTarih.setTextColor(context.getResources().getColor(R.color.grey_600));
        txtIsim.setTextColor(context.getResources().getColor(R.color.siyah));
        // The call type is compared with the localized missed and incoming strings. Any other
        // value gets the outgoing icon.
        if (callItem.gettur().equals(context.getString(R.string.missed_call))){
            imgCallIcon.setImageResource(R.drawable.missed_call);
        } else if (callItem.gettur().equals(context.getString(R.string.incoming_call))) {
            imgCallIcon.setImageResource(R.drawable.incoming_call);
        } else {
            imgCallIcon.setImageResource(R.drawable.outgoing_call);
        }

        // The listener is replaced on each bind and captures this row's item, so a recycled view
        // dials the number it now shows.
        imgDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callItem.gettelNo()));
                // ACTION_CALL is started only when CALL_PHONE is granted; otherwise the tap does
                // nothing.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    context.startActivity(i);
                }
            }
        });
        return view;
    }

}
