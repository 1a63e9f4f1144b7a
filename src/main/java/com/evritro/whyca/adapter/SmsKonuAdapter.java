/*
 * Binds one card per conversation in a RecyclerView. The title is the contact's display name, or
 * the phone number when no contact is found, with the message count added when there is more than
 * one message. The card also shows the last message's date and text. The avatar is the contact
 * photo when a contact ID and photo URI resolve and the image loads, and otherwise a round text
 * drawable built from the title's first characters.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.FullSMSItem;
import com.evritro.whyca.utils.TextDrawable;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.List;

public class SmsKonuAdapter extends RecyclerView.Adapter<SmsKonuAdapter.MyViewHolder>
{
	private Context mContext;
	List<FullSMSItem> smsListe;

	/**
	 * Looks up the card's views once per inflated item; imgUser holds the letter avatar and
	 * imgUser2 the photo, and binding leaves exactly one of them visible.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		TextView txtKonu, txtIcerik, txtTarih;
		CardView card;
		ImageView imgUser, imgUser2;

		public MyViewHolder(View view)
		{
			super(view);
			txtKonu = (TextView) view.findViewById(R.id.txtKonuBasligi);
			txtIcerik = (TextView) view.findViewById(R.id.txtIcerek);
			txtTarih = (TextView) view.findViewById(R.id.txtTarih);
			card = (CardView) view.findViewById(R.id.card_view);
			imgUser = (ImageView) itemView.findViewById(R.id.img_user);
			imgUser2 = (ImageView) itemView.findViewById(R.id.img_user2);
		}
	}


	public SmsKonuAdapter(Context mContext, List<FullSMSItem> smsListe)
	{
		this.mContext = mContext;
		this.smsListe = smsListe;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.sms_konu_item, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position)
	{
		FullSMSItem item = smsListe.get(position);
		// A null lookup is first mapped to the "bosWhyca" marker and the marker is then replaced
		// by the number, so both cases end with the number as the title.
		String isim = WhycaUtils.getContactDisplayName(item.gettelNo(), mContext);

		if (isim == null)
			isim = "bosWhyca";

		isim = isim.equals("bosWhyca") ? item.gettelNo() : isim;

		// Example: three messages from a contact named Ali give "Ali (3)", and a single message
		// gives just "Ali".
		if (item.getmesajListe().size() > 1)
			holder.txtKonu.setText(isim + " (" + item.getmesajListe().size() + ")");
		else
			holder.txtKonu.setText(isim);
		holder.txtTarih.setText(item.getsonTarih());
		holder.txtIcerik.setText(item.getsonIcerik());
		holder.txtKonu.setTextColor(mContext.getResources().getColor(R.color.siyah));
		holder.txtTarih.setTextColor(mContext.getResources().getColor(R.color.grey_600));

		// Only the last card of a list longer than one gets an 85 px bottom margin; a reused holder
		// gets the layout's 0 back.
		if (smsListe.size() > 1 && smsListe.size() - 1 == position)
		{
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
			mlp.bottomMargin = 85;
		} else
			((ViewGroup.MarginLayoutParams) holder.card.getLayoutParams()).bottomMargin = 0;

		TextDrawable.IBuilder builder = TextDrawable.builder()
				.beginConfig()

				.endConfig()
				.round();

		// Same background colour for every letter avatar, whatever the name.
		int renk = 0xfff2f2f2;
		String harfler = "";
		// "0" ya da "+" ile başlıyorsa
		if (isim.substring(0, 1).equals("0") || isim.substring(0, 1).equals("+"))
		{
			if (isim.length() > 1)
			{
				// "+" ile başlıyorsa üç hane al (+65 vs), değilse iki hane al
				if (isim.substring(0, 1).equals("+"))
				{
					if (isim.length() > 2)
						harfler = isim.substring(0, 3);
					else
						harfler = isim.substring(0, 2);
				} else
					harfler = isim.substring(0, 2);
			} else
				harfler = isim.substring(0, 1);
		} else
			harfler = isim.substring(0, 1);

		String id = null;
		// Only a number made of digits once plus signs are removed and the ends trimmed gets a
		// contact lookup; an alphanumeric sender goes straight to the letter avatar, while an
		// empty number still matches because the pattern allows zero digits.
		if (smsListe.get(position).gettelNo().replace("+", "").trim().matches("^[0-9]*$"))
			id = WhycaUtils.getContactIdFromPhoneNumber(mContext, smsListe.get(position).gettelNo());

		if (id != null)
		{
			Uri myUri = WhycaUtils.getPhotoUri(mContext, id);
			if (myUri != null)
			{
				holder.imgUser2.setImageURI(myUri);
				holder.imgUser.setVisibility(View.INVISIBLE);
				holder.imgUser2.setVisibility(View.VISIBLE);

				// setImageURI decodes on the calling thread, so a null drawable right after it
				// means the URI gave no image and the letter avatar takes over.
				if (holder.imgUser2.getDrawable() == null)
				{
					// resim adresi var ama resim yüklenemedi > harfli simge göster
					TextDrawable drawable = builder.build(harfler, renk);
					holder.imgUser.setVisibility(View.VISIBLE);
					holder.imgUser2.setVisibility(View.GONE);
					holder.imgUser.setImageDrawable(drawable);
				}
			} else
			{
				TextDrawable drawable = builder.build(harfler, renk);
				holder.imgUser.setVisibility(View.VISIBLE);
				holder.imgUser2.setVisibility(View.GONE);
				holder.imgUser.setImageDrawable(drawable);
			}
		} else
		{
			TextDrawable drawable = builder.build(harfler, renk);
			holder.imgUser.setVisibility(View.VISIBLE);
			holder.imgUser2.setVisibility(View.GONE);
			holder.imgUser.setImageDrawable(drawable);
		}
	}

	@Override
	public int getItemCount()
	{
		return smsListe.size();
	}
}
