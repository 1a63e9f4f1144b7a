/*
 * Binds mail conversation summaries to RecyclerView cards. Each card shows the subject with a
 * message count and a draft tag, the date, a preview of the last message in a status colour, and
 * an attachment icon. onCreateViewHolder inflates a card and MyViewHolder caches its views, then
 * onBindViewHolder fills them from emailListe at that position. The bubble flag, fixed at
 * construction, decides whether the last card gets extra bottom space.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.GmailItem;

import java.util.List;

public class GmailAdapter extends RecyclerView.Adapter<GmailAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Public and read by reference, so item count and binding follow the caller's list.
     */
    public List<GmailItem> emailListe;
    private boolean bubble;


    public GmailAdapter(Context mContext, List<GmailItem> emailListesi, boolean bubble) {
        this.mContext = mContext;
        this.emailListe = emailListesi;
        this.bubble = bubble;
    }

    @Override
    public GmailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gmail_konu_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GmailAdapter.MyViewHolder holder, int position) {
        GmailItem item = emailListe.get(position);

        // The count is added only above one: subject "Hello" with 3 messages shows "Hello (3)",
        // and with 1 message just "Hello".
        if (item.getmesajSayisi() > 1) {
            holder.txtKonu.setText(item.getbaslik() + " (" + item.getmesajSayisi() + ")");
        } else {
            holder.txtKonu.setText(item.getbaslik());
        }

        if (item.getisSonIcerikDraft()) {
            // Builds on the subject text set just above, so this must run after the count step.
            // The draft tag is appended as red HTML, after the escaped subject.
            String draft = Html.escapeHtml(holder.txtKonu.getText()) + ", <font color='red'>" + mContext.getString(R.string.draft) + "</font>";
            // fromHtml reverses the escaping for display and turns the font tag into a red span. A
            // subject such as "a<b" therefore shows as typed.
            holder.txtKonu.setText(Html.fromHtml(draft), TextView.BufferType.SPANNABLE);
        }


        holder.txtTarih.setText(item.gettarih());
        holder.txtIcerik.setText(item.getsonIcerik());
        // Previews equal to either localized placeholder string get the accent colour and all
        // others grey. Both colours are set on every bind because holders are recycled.
        if (holder.txtIcerik.getText().equals(mContext.getString(R.string.no_content))||holder.txtIcerik.getText().equals(mContext.getString(R.string.content_not_supported))) {
            holder.txtIcerik.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.txtIcerik.setTextColor(mContext.getResources().getColor(R.color.grey_600));
        }
        holder.txtKonu.setTextColor(mContext.getResources().getColor(R.color.siyah));
        holder.txtTarih.setTextColor(mContext.getResources().getColor(R.color.grey_600));

        // GONE removes the icon's space, so the row without an attachment closes up.
        if (item.getisAttachment()) {
            holder.imgAttach.setVisibility(View.VISIBLE);
        } else {
            holder.imgAttach.setVisibility(View.GONE);
        }

        // Gives the last card extra bottom space, only when there is more than one item and bubble
        // mode is off. Margins are in pixels; a recycled card starts from none.
        ((ViewGroup.MarginLayoutParams) holder.card.getLayoutParams()).bottomMargin = 0;
        // For example, with 5 items and bubble off, only position 4 gets 85 px; with a single item
        // or bubble on, no card gets it.
        if (emailListe.size() > 1 && !bubble) {
            if (emailListe.size() - 1 == position) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
                lp.bottomMargin = 85;
            }
        }

    }

    @Override
    public int getItemCount() {
        return emailListe.size();
    }


    /**
     * Looks up the card's views once, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtKonu, txtIcerik, txtTarih;
        CardView card;
        ImageView imgAttach;

        public MyViewHolder(View view) {
            super(view);
            txtKonu = (TextView) view.findViewById(R.id.txtKonuBasligi);
            txtIcerik = (TextView) view.findViewById(R.id.txtIcerek);
            txtTarih = (TextView) view.findViewById(R.id.txtTarih);
            card = (CardView) view.findViewById(R.id.card_view);
            imgAttach = view.findViewById(R.id.imgAttach);
        }
    }

}
