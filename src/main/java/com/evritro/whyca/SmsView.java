/*
 * Shows the text messages of one conversation, picked by the phone number passed in the fragment
 * arguments under "telNo". When READ_SMS is granted, onCreateView starts smsViewASYNC. That task
 * finds the thread of the first message whose address ends with the cleaned number, then loads up
 * to 150 of that thread's newest messages into smsListe. Its onPostExecute then fills the list
 * view or shows the empty state. smsListe and telNo are written on the background thread and read
 * later on the main thread; onDestroyView cancels the task, so a cancelled load skips
 * onPostExecute and never touches the discarded views.
 */
package com.evritro.whyca;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritro.whyca.adapter.SmsListAdapter;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsView extends Fragment {

    TextView txtListeBos;
    ProgressBar progressBar;
    ImageView imgNotFound;
    ListView smsListView;
    /**
     * Kept for the adapter built in onPostExecute.
     */
    LayoutInflater inf;
    /**
     * Rebuilt at the start of each load; onPostExecute treats an empty list as no messages found.
     */
    private List<SmsItem> smsListe;
    /**
     * Null when no arguments were given; the load cleans it in place by removing spaces, dashes
     * and parentheses.
     */
    String telNo;
    /**
     * The latest started load, kept so onDestroyView can cancel it; stays null when READ_SMS was
     * denied.
     */
    smsViewASYNC smsAsync;

    public SmsView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sms_view, null);
        if(getArguments()!=null) {
            telNo = getArguments().getString("telNo");
        }

        txtListeBos = (TextView) rootView.findViewById(R.id.txtListeBos);
        // The loading text stays until onPostExecute replaces it or hides it.
        txtListeBos.setText(getString(R.string.loading));
        imgNotFound = (ImageView) rootView.findViewById(R.id.img_not_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        smsListView = (ListView) rootView.findViewById(R.id.listMessages);
        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smsListView.setNestedScrollingEnabled(true);
        }

        inf = inflater;
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            smsAsync = new smsViewASYNC();
            // Runs on the shared thread pool instead of the default serial executor, so this load
            // doesn't queue behind other AsyncTasks started with execute().
            smsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }
        else {
            // Without READ_SMS no task starts: only the permission text is shown, with the image
            // and spinner hidden.
            txtListeBos.setText(getString(R.string.no_permission_read_contact));
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views a running load would fill are gone; onCreateView starts a new load.
        if(smsAsync!=null)
            smsAsync.cancel(false);
    }

    private class smsViewASYNC extends AsyncTask<Void, Void, Void> {

        // Taken while attached: after a detach mid-load getActivity() and getContext() are null.
        Context context = getContext();

        @Override
        protected Void doInBackground(Void... params) {
            smsListe = new ArrayList<>();
            // A missing number, or one of two characters or fewer, skips both queries and leaves
            // smsListe empty, so the empty state shows.
            if(telNo!=null && telNo.length()>2){
                Uri allSms = Uri.parse("content://sms/");

                // Example: "(12) 34-56" becomes "123456", and the cleaned value is written back to
                // telNo.
                telNo = telNo.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                String selection = "address LIKE ?";
                // The leading % makes LIKE match any address ending with the digits, so "123456"
                // also matches "+99123456". A number longer than 8 characters that contains "+",
                // such as "+12345678901", is cut to its last 8 characters, "45678901".
                String[] selectionArgs = new String[]{"%" + telNo};
                // international numbers are matched on their last 8 digits
                if(telNo!=null && telNo.length()>8 && telNo.contains("+"))
                    selectionArgs = new String[]{"%" + telNo.substring(telNo.length()-8,telNo.length())};

                // Only thread_id is read, and only from the first row, so the first matching
                // message decides which conversation is shown.
                Cursor c = context.getContentResolver().query(allSms, new String[]{"thread_id"},
                        selection, selectionArgs, null);

                // "bos" marks that no thread was found; it stays when no row matches or the thread
                // id is not positive, and then the second query is skipped.
                String threadSelection = "bos";
                if(c.moveToFirst()){
                    int threadId = c.getInt(c.getColumnIndex("thread_id"));
                    if(threadId>0){
                        threadSelection = "thread_id=" + threadId;
                    }
                }
                if(!c.isClosed())
                    c.close();

                if(!threadSelection.equals("bos")){
                    // LIMIT 150 is appended to the sort order, so the provider returns at most the
                    // 150 newest messages of that thread.
                    Cursor c2 = context.getContentResolver().query(allSms, new String[]{"address", "date", "body", "type"},
                            threadSelection, null, "date DESC LIMIT 150");
                    if(c2.moveToFirst()){
                        // newest first in the cursor, added oldest first to the list
                        for(int i=c2.getCount()-1;i>=0;i--){
                            c2.moveToPosition(i);
                            String smsMessage = c2.getString(c2.getColumnIndex("body"));
                            String smsType = c2.getString(c2.getColumnIndex("type"));
                            String smsSender= c2.getString(c2.getColumnIndex("address"));
                            String tarihS = WhycaUtils.getFormattedDate(context, c2.getLong(c2.getColumnIndex("date")));

                            SmsItem item = new SmsItem(smsSender, smsMessage, tarihS, smsType);
                            smsListe.add(item);
                        }
                        if(!c2.isClosed())
                            c2.close();
                    }
                }


            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // With messages, every status view is hidden and the list is shown.
            if(smsListe.size()>0){
                txtListeBos.setVisibility(View.GONE);
                imgNotFound.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                SmsListAdapter adapter = new SmsListAdapter(getContext(), inf, smsListe, false);
                smsListView.setAdapter(adapter);
                // The list is oldest first, so selecting the last position scrolls to the newest
                // message.
                smsListView.setSelection(adapter.getCount()-1);
            }
            else {
                // Reached for a missing or short number, no matching thread, or a thread with no
                // messages.
                txtListeBos.setText(getString(R.string.no_sms_found));
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

}
