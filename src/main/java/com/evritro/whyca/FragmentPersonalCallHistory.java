/*
 * Shows the device call log entries for the phone number passed under the "telNo" argument.
 * onCreateView first checks the call-log read permission and requires a number longer than two
 * characters; if either check fails it shows a message and starts no query. Otherwise
 * callHistoryASYNC queries the call log provider on a background thread. It turns each row into a
 * CallHistoryItem with a formatted date, a direction label and an h:mm:ss duration, and
 * onPostExecute either installs a new adapter or shows the empty state. onResume repeats the load
 * on every resume after the first, and onStop cancels the most recently started task.
 */
package com.evritro.whyca;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritro.whyca.adapter.PersonalCallHistoryAdapter;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentPersonalCallHistory extends Fragment {

    /**
     * One text view carries the loading, empty and no-permission messages, so each branch sets its
     * text and visibility together.
     */
    TextView txtListeBos;
    String telNo;
    ImageView imgNotFound;
    LinearLayout linear;
    ProgressBar progressBar;
    /**
     * Holds only the most recently started task, which is the one onStop cancels.
     */
    AsyncTask yukleAsync;
    ListView listView;
    /**
     * Counts onResume calls; zero marks the first resume, which directly follows the load started
     * in onCreateView.
     */
    int ilk=0;
    /**
     * Replaced, not appended to, by each finished run's list.
     */
    List<CallHistoryItem> callListe;
    ListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framgent_personal_call_history, null);

        if(getArguments() != null){
            telNo = getArguments().getString("telNo");
        }


        txtListeBos = (TextView)view.findViewById(R.id.txtListeBos);
        // Stays on screen until a finished run or one of the early-exit branches changes it.
        txtListeBos.setText(getString(R.string.loading));
        txtListeBos.setVisibility(View.VISIBLE);
        imgNotFound = (ImageView)view.findViewById(R.id.img_not_found);
        linear = (LinearLayout)view.findViewById(R.id.personal_callhistory_linear);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        listView = (ListView)view.findViewById(R.id.listview_callhistory);
        // setNestedScrollingEnabled exists on View only from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            listView.setNestedScrollingEnabled(true);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Permission İzni Zord Verilmiş Ise İşlemleri Yap.
            if(telNo != null) {
                // Numbers of two characters or fewer are not queried; for example "12" goes
                // straight to the no-call message.
                if (telNo.length() > 2) {
                    // The thread-pool executor lets this run alongside other AsyncTasks instead of
                    // waiting in the default serial queue; the null is the whole varargs parameter
                    // array.
                    yukleAsync = new callHistoryASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                } else {
                    //telefon numarası uygun değil
                    txtListeBos.setText(getString(R.string.no_call_found));
                    txtListeBos.setVisibility(View.VISIBLE);
                    // The not-found image stays hidden for these early messages, unlike the
                    // empty-result case in onPostExecute.
                    imgNotFound.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }else {
                //telefon numarası yok
                txtListeBos.setText(getString(R.string.no_call_found));
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

        }else {
            // Permission İzni Verme Reddetmiş İse Kullanıcıya Hata Göster
            txtListeBos.setText(getString(R.string.no_permission_read_call));
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Splits a second count into hours, minutes and seconds: 3725 gives 3725/3600 = 1 hour, (3725
     * % 3600)/60 = 125/60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". Hours of 100 or
     * more print with all their digits.
     */
    private String getDurationString(long seconds) {

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads 1 to 9 with a leading zero (7 gives "07"), returns "00" for zero and leaves values of
     * 10 and up unchanged.
     */
    private String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume after the first so calls made in the meantime appear. If the
        // permission was revoked meanwhile, the call-log permission message is shown instead.
        // As in onCreateView, a missing number or one of two characters or fewer is not queried.
        if(ilk !=0) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                // Permission İzni Zord Verilmiş Ise İşlemleri Yap.
                if(telNo != null && telNo.length() > 2)
                    yukleAsync = new callHistoryASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
            }else {
                // Permission İzni Verme Reddetmiş İse Kullanıcıya Hata Göster
                txtListeBos.setText(getString(R.string.no_permission_read_call));
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        // Incremented after the check, so the first resume does not start a second query on top of
        // the one from onCreateView.
        ilk++;
    }

    @Override
    public void onStop() {
        super.onStop();
        if(yukleAsync !=null) {
            // With false a query already in progress is not interrupted, but AsyncTask calls
            // onCancelled instead of onPostExecute, so a cancelled run never touches the views.
            yukleAsync.cancel(false);
        }
    }

    /**
     * Non-static inner class: it reads and writes the fragment's telNo, callListe and views
     * directly.
     */
    private class callHistoryASYNC extends AsyncTask<Void,Void,Void>{
        // Each run fills its own list, so a run that onStop cancelled but that still queries never
        // adds to the next one's.
        List<CallHistoryItem> yeniListe;
        // Taken while attached: after a detach mid-load getActivity() is null and getString throws.
        Context context = getContext();
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list for each run; onPostExecute makes it the fragment's list.
            yeniListe = new ArrayList<CallHistoryItem>();

            try {
                // Strips spaces, dashes and parentheses, so "(555) 123-45" becomes "55512345". The
                // result is written back into telNo, so later runs start from the stripped form.
                telNo = telNo.replace(" ","").replace("-","").replace("(","").replace(")","");
                // The argument starts with "%", so LIKE matches stored numbers that end with it,
                // whatever prefix they carry.
                String selectionText = CallLog.Calls.NUMBER+ " LIKE ?";
                String selectionArg = "%" + telNo;
                if(telNo != null){
                    // Only numbers longer than eight characters that contain "+" are cut to their
                    // last eight characters. For example, "+905551234567" gives "%51234567"; every
                    // other number keeps its full stripped form.
                    if(telNo.length() > 8) {
                        if (!telNo.contains("+")) {
                            //Telefon Numarası + Arkasındaki İlk Harften Başlıycak Şekilde Sorgulanıyor
                            selectionArg = "%" + telNo;
                        }else {
                            //Son 8 Haneyi Alıyoruz
                            selectionArg = "%" + telNo.substring(telNo.length()-8,telNo.length());
                        }
                    }else {
                        //Telefon Numarası + Arkasındaki İlk Harften Başlıycak Şekilde Sorgulanıyor
                        selectionArg = "%" + telNo;
                    }
                }

                // A null projection returns all columns. "LIMIT 150" appended to the sort order
                // caps the result at the 150 newest matching calls.
                Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        null, selectionText, new String[]{selectionArg}, CallLog.Calls.DATE+ " DESC LIMIT 150");
                if(managedCursor != null ) {
                    // Column indexes are looked up once, before the row loop.
                    int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                    int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                    int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

                    while (managedCursor.moveToNext()) {
                        String phNumber = managedCursor.getString(number);
                        String callType = managedCursor.getString(type);
                        String callDate = managedCursor.getString(date);
                        // The duration column is read as text and parsed into the second count
                        // that getDurationString formats.
                        long callDuration = Long.valueOf(managedCursor.getString(duration));

                        // CallLog DATE holds milliseconds since the epoch, parsed here before
                        // being formatted.
                        String dateString = WhycaUtils.getFormattedDate(context,Long.valueOf(callDate));

                        String dir = null;
                        // Outgoing and incoming calls get their own labels; missed, rejected and
                        // any other type code all share the missed-call label.
                        int dircode = Integer.parseInt(callType);
                        switch (dircode) {
                            case CallLog.Calls.OUTGOING_TYPE:
                                dir = context.getString(R.string.outgoing_call);
                                break;

                            case CallLog.Calls.INCOMING_TYPE:
                                dir = context.getString(R.string.incoming_call);
                                break;

                            case CallLog.Calls.MISSED_TYPE:
                                dir = context.getString(R.string.missed_call);
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                dir = context.getString(R.string.missed_call);
                                break;
                            default:
                                dir = context.getString(R.string.missed_call);
                                break;
                        }

                        // Rows with an empty number are left out of the list.
                        if(!phNumber.equals("")) {
                            CallHistoryItem item = new CallHistoryItem(phNumber, dateString, dir, getDurationString(callDuration));
                            yeniListe.add(item);
                        }
                    }
                    managedCursor.close();
                }
            }catch(SecurityException ex)
            {
                ex.getStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Adopts this run's list, discarding the previous run's.
            callListe = yeniListe;

            if(callListe.size()>0){
                //Eğer Liste yok iken tekrar sorgulıyor isek öncekilerin yerini tekrar dolduruyoruz
                txtListeBos.setVisibility(View.GONE);
                imgNotFound.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A new adapter is built for every successful run instead of updating the old one.
                adapter = (new PersonalCallHistoryAdapter(getContext(), callListe));
                listView.setAdapter(adapter);

            }else {
                //Liste Yok
                txtListeBos.setText(getString(R.string.no_call_found));
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        }
    }



}
