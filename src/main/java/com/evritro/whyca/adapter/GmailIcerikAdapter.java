/*
 * Shows the messages of one mail conversation in an expandable list. Each message is a group: the
 * header shows the sender, a preview, the date and an attachment icon. Its single child shows the
 * full body and the attachment names. Group and child both read the same messageList entry by
 * group position. Row views are reused when passed back, so every bind sets visibility, text and
 * colours again.
 */
package com.evritro.whyca.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.EmailMessageItem;

import java.util.List;

public class GmailIcerikAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<EmailMessageItem> messageList;

    public GmailIcerikAdapter(Context context, List<EmailMessageItem> messageList) {
        this.context = context;
        this.messageList = messageList;
    }


    @Override
    public Object getChild(int groupPosition, int childPostion) {
        // The child is the group's own message; childPosition is not used because each group has
        // exactly one child.
        return messageList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPostion) {
        // Ids are positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // A reused view keeps its old state, which is why every field below is set on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.gmail_icerik_child_item, null);
        }

        final TextView txtIcerik = (TextView) convertView.findViewById(R.id.txtIcerek);

        final TextView txtEkAciklama = (TextView) convertView.findViewById(R.id.txtEklerAciklama);
        final View splitLine = convertView.findViewById(R.id.view_gmail_attachment);
        final ImageView imgAttach = (ImageView) convertView.findViewById(R.id.imgAttach);
        final RelativeLayout layout_ekler = (RelativeLayout) convertView.findViewById(R.id.rlt_attachment);
        txtIcerik.setText(messageList.get(groupPosition).geticerik());

        // A body equal to the localized draft string is shown in the accent colour; any other body
        // is black.
        if (messageList.get(groupPosition).geticerik().equals(context.getString(R.string.draft))) {

            txtIcerik.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            txtIcerik.setTextColor(context.getResources().getColor(R.color.siyah));
        }

        final TextView txtEkler = (TextView) convertView.findViewById(R.id.txtEkler);
        // An attachment string that is blank after trimming, for example "  ", hides the whole
        // attachment block: layout, divider and names. The string must not be null.
        if (messageList.get(groupPosition).getekler().trim().equals("")) {
            layout_ekler.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            txtEkler.setVisibility(View.GONE);
        } else {
            layout_ekler.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            txtEkler.setVisibility(View.VISIBLE);
            if (!messageList.get(groupPosition).getekler().equals("")) {
                imgAttach.setVisibility(View.VISIBLE);
                // A comma decides the label: "a.pdf" gives the singular attachment text, and
                // "a.pdf,b.jpg" gives the plural.
                if (!messageList.get(groupPosition).getekler().contains(",")) {
                    txtEkAciklama.setText(context.getString(R.string.attachment));
                } else {
                    txtEkAciklama.setText(context.getString(R.string.attachments));
                }
            } else {
                imgAttach.setVisibility(View.GONE);
            }
            txtEkler.setText(messageList.get(groupPosition).getekler());
        }
        return convertView;
    }

    /**
     * Exactly one child per message, holding its full body.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return messageList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return messageList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gmail_icerik_item, null);
        }


        final TextView txtIsim = (TextView) convertView.findViewById(R.id.text1);
        txtIsim.setText(messageList.get(groupPosition).getgonderici());
        final TextView txtIcerik = (TextView) convertView.findViewById(R.id.text2);
        txtIcerik.setText(messageList.get(groupPosition).geticerik());
        final TextView txtTarih = (TextView) convertView.findViewById(R.id.text3);
        txtTarih.setText(messageList.get(groupPosition).gettarih());
        final ImageView imgAttach = (ImageView) convertView.findViewById(R.id.imgAttach);
        txtIsim.setTextColor(context.getResources().getColor(R.color.siyah));
        txtTarih.setTextColor(context.getResources().getColor(R.color.grey_600));

        // A blank sender is shown as the no_name string in parentheses.
        if (txtIsim.getText().toString().trim().equals("")) {
            txtIsim.setText("(" + context.getString(R.string.no_name) + ")");
        }

        // A preview equal to the localized no_content string is shown in the accent colour.
        if (messageList.get(groupPosition).geticerik().equals(context.getString(R.string.no_content))) {
            txtIcerik.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            txtIcerik.setTextColor(context.getResources().getColor(R.color.grey_600));
        }

        // This runs after the blank-sender fallback, so a draft with no sender shows the
        // placeholder followed by the red draft tag.
        if (messageList.get(groupPosition).getisDraft()) {
            String draft = txtIsim.getText() + ", <font color='red'>" + context.getString(R.string.draft) + "</font>";
            txtIsim.setText(Html.fromHtml(draft), TextView.BufferType.SPANNABLE);
        }

        // Any non-empty attachment string shows the header's paper-clip icon; an empty one hides
        // it.
        if (!messageList.get(groupPosition).getekler().equals("")) {
            imgAttach.setVisibility(View.VISIBLE);
        } else {
            imgAttach.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every message body row reports itself as selectable.
        return true;
    }
}
