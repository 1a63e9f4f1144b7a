/*
 * Fills one list or grid row per call-history entry from a caller-supplied list, which the adapter
 * reads in place rather than copying. getView inflates or reuses a row and shows the contact name,
 * or the phone number when the name is the "bosWhyca" marker. It then shows the date and picks one
 * of three call icons by comparing the entry's type to string resources.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.CallHistoryItem;

import java.util.List;

public class PersonalCallHistoryAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Held by reference, so changes the owner makes to this list show up in the next getCount and
	 * getView calls.
	 */
	List<CallHistoryItem> callListe;

	public PersonalCallHistoryAdapter(Context c, List<CallHistoryItem> callListe)
	{
		context = c;
		this.callListe = callListe;
	}

	@Override
	public int getCount()
	{
		return callListe.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View gridView;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No parent is passed here, so the layout parameters on the row's XML root are not
			// applied, and the list assigns its own.
			gridView = inflater.inflate(R.layout.personal_call_history_item, null);
		} else
		{
			gridView = convertView;
		}
		CallHistoryItem item = callListe.get(position);
		TextView txtIsim = (TextView) gridView.findViewById(R.id.txtIsim);
		TextView txtTarih = (TextView) gridView.findViewById(R.id.txtTarih);
		ImageView imgCallIcon = (ImageView) gridView.findViewById(R.id.imgCallIcon);

		String isim = item.getisim();
		txtIsim.setText(isim.equals("bosWhyca") ? item.gettelNo() : isim);
		txtTarih.setText(item.gettarih());
		txtTarih.setTextColor(context.getResources().getColor(R.color.grey_600));
		txtIsim.setTextColor(context.getResources().getColor(R.color.siyah));

		// Any type that matches neither the missed-call string nor the incoming-call string, an
		// empty one included, gets the outgoing icon.
		if (item.gettur().equals(context.getString(R.string.missed_call)))
			imgCallIcon.setImageResource(R.drawable.missed_call);
		else if (item.gettur().equals(context.getString(R.string.incoming_call)))
			imgCallIcon.setImageResource(R.drawable.incoming_call);
		else
			imgCallIcon.setImageResource(R.drawable.outgoing_call);


		return gridView;
	}
}
