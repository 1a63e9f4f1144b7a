/*
 * Shows a conversation's messages as a list whose rows cannot be clicked. Each message gets a
 * right-side bubble layout when its side value is 2 and a left-side one otherwise, filled with its
 * text and date.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.SmsItem;

import java.util.List;

public class SmsListAdapter extends BaseAdapter
{
	int sayac = 0;
	Context mContext;
	private LayoutInflater layoutInflater;
	boolean isBubble;
	private List<SmsItem> smsList;

	public SmsListAdapter(Context mContext, LayoutInflater inflater, List<SmsItem> itemListesi, boolean isBubble)
	{
		this.mContext = mContext;
		this.layoutInflater = inflater;
		this.isBubble = isBubble;
		smsList = itemListesi;
		sayac = 0;
	}


	@Override
	public int getCount()
	{
		return smsList.size();
	}

	@Override
	public Object getItem(int location)
	{
		return smsList.get(location);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	/**
	 * Every position gets its own view type, so a recycled view only comes back to the position it
	 * was inflated for, and the left or right layout chosen at inflation stays correct.
	 */
	@Override
	public int getViewTypeCount()
	{
		return getCount();
	}

	@Override
	public int getItemViewType(int i)
	{
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			// taraf 2 ise sağ, değilse sol mesaj görünümü
			int res = Integer.parseInt(smsList.get(position).gettaraf()) == 2 ? R.layout.message_view_right
					: R.layout.message_view_left;
			convertView = layoutInflater.inflate(res, parent, false);

		}

		TextView txtIcerik = (TextView) convertView.findViewById(R.id.title_text_bottom);
		txtIcerik.setText(smsList.get(position).geticerik());

		TextView txtTarih = (TextView) convertView.findViewById(R.id.decs_text_bottom);
		txtTarih.setText(smsList.get(position).gettarih());
		txtTarih.setTextColor(mContext.getResources().getColor(R.color.grey_600));

		// When the counter is 0 and the list is not in bubble mode, the last message gets 225 px
		// of bottom padding.
		if (smsList.size() - 1 == position && sayac == 0 && !isBubble)
		{
			convertView.setPadding(0, 0, 0, 225);
		}

		return convertView;
	}
}
