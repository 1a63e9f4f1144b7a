/*
 * Shows the device's recent calls in a list and opens a detail screen for a tapped number. The
 * list first shows rows passed in the arguments. Then the task yenileASYNC reads up to 150
 * call-log rows on a pool thread, looks up a contact name for each number and swaps a fresh
 * adapter in on the main thread. Pull-to-refresh starts off, and ilkAcilis separates a first load,
 * which ends quietly, from a refresh, which stops the spinner and shows a snackbar. onStop cancels
 * a running load, and onStart starts a new one if the spinner is still on; both call-log and
 * contact permissions are needed, otherwise a dialog explains.
 */
package com.evritro.whyca;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.whyca.adapter.CallHistoryAdptr;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProfileCallHistory extends Fragment{
    public ListView listview;
    LinearLayout linear;
    TextView txtListeBos;
    ImageView imgNotFound;
    /**
     * The most recently started load, kept so onStop can cancel it; each new start overwrites it,
     * so only the newest task can be cancelled.
     */
    AsyncTask refreshAsync;
    /**
     * Rows currently backing the list; each finished load replaces the whole list object instead
     * of adding to it.
     */
    List<CallHistoryItem> callListe;
    public CallHistoryAdptr adapter;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefreshLayout;
    int girisSayac=0;
    /**
     * True until the first load finishes or a pull starts a load; onPostExecute reads it to choose
     * between enabling pull-to-refresh and reporting a refresh.
     */
    Boolean ilkAcilis=true;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        prefs= getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);
        girisSayac=prefs.getInt("girisSayac", 1);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes from the XML are not
        // applied.
        View view =inflater.inflate(R.layout.activity_main, null);
        listview = (ListView) view.findViewById(R.id.listview_callhistory);
        txtListeBos=(TextView) view.findViewById(R.id.txtListeBos);
        imgNotFound=(ImageView) view.findViewById(R.id.img_not_found);
        linear=(LinearLayout) view.findViewById(R.id.call_history_linear);
        txtListeBos=(TextView) view.findViewById(R.id.txtListeBos);
        txtListeBos.setText(getString(R.string.no_call_found));
        txtListeBos.setVisibility(View.GONE);
        imgNotFound.setVisibility(View.GONE);
        // A caller may pass a ready list under "gelenCallListe" so rows show before the call log
        // is read; without arguments or that key the list starts empty.
        if(getArguments()!=null){
            callListe=(List<CallHistoryItem>) getArguments().getSerializable("gelenCallListe");
        }
        if(callListe==null){
            callListe = new ArrayList<>();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listview.setNestedScrollingEnabled(true);
        }
        // This adapter shares the callListe object until a finished load installs a new list and a
        // new adapter.
        adapter = new CallHistoryAdptr(getContext(),callListe);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped row comes from the list shown, which a search may have filtered.
                List<CallHistoryItem> callListe = ((CallHistoryAdptr) adapterView.getAdapter()).callListe;
                // A row whose number is "-2" does nothing when tapped: no screen and no message.
                if(!callListe.get(position).gettelNo().equals("-2")) {
                    if(callListe.get(position).gettelNo()!=null){
                        if(!callListe.get(position).gettelNo().equals("")){
                            Intent intent=new Intent(getActivity(),DetailsViewpager.class);
                            // A stored name equal to "bosWhyca" is not used as the title; the
                            // number is used instead, for example the title becomes "5551234567".
                            if(!callListe.get(position).getisim().equals("bosWhyca")) {
                                intent.putExtra("baslik", callListe.get(position).getisim());
                            }else{
                                intent.putExtra("baslik", callListe.get(position).gettelNo());
                            }
                            intent.putExtra("telNo", callListe.get(position).gettelNo());
                            // Opens the detail pager with the title and number as extras, using
                            // request code 3.
                            startActivityForResult(intent, 3);
                        }else{
                            // An empty number gets a short snackbar in the app's snackbar colours;
                            // the else branch below does the same for a null number.
                            Snackbar snackbar = Snackbar
                                    .make(getView(), getString(R.string.phone_number_not_found), Snackbar.LENGTH_SHORT);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                            TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                            snackbar.show();
                        }
                    }else{
                        Snackbar snackbar = Snackbar
                                .make(getView(), getString(R.string.phone_number_not_found), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                        snackbar.show();
                    }
                }
            }
        });
        // Empty state for the argument rows only; onPostExecute sets it again after every load.
        if(callListe.size()<1){
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.VISIBLE);
        }
        // The first load starts only when both call-log and contact permissions are granted.
        // Without them the argument rows stay, and a dialog that cannot be dismissed by tapping
        // outside explains; its button only closes it.
        if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CALL_LOG)== PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED){
            // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
            // serial executor.
            refreshAsync=new yenileASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle(R.string.no_required_permissions);
            builder.setMessage(R.string.no_required_permissions_desc);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Starts disabled; the first load's onPostExecute and the scroll listener below are what
        // turn it on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.mavi2,R.color.mavi2,R.color.mavi2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // The spinner starts here and is switched off in onPostExecute, or at once when
                // permissions are missing. After a pull every load is a refresh, also one that
                // finishes a first load never run or still running.
                swipeRefreshLayout.setRefreshing(true);
                if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CALL_LOG)== PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED){
                    // Marks this load and all later ones as refreshes, so onPostExecute stops the
                    // spinner and shows the renewed message.
                    ilkAcilis=false;
                    refreshAsync=new yenileASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(R.string.no_required_permissions);
                    builder.setMessage(R.string.no_required_permissions_desc);
                    builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Top edge of the first visible row, or 0 when there are no rows. For example, a
                // row scrolled 12 px above the top gives -12 and disables the pull, while 0
                // enables it.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled((topRowVerticalPosition >= 0));
            }
        });
        return view;
    }
    /**
     * Reads the call log into a new list off the main thread, then installs it and updates the
     * empty state, the search menu item and the refresh spinner.
     */
    private class yenileASYNC extends AsyncTask<Void,Void,Void>{
        // Each task fills its own list, so two loads running at once never add to the same one.
        List<CallHistoryItem> yeniListe;
        // Taken while attached: after a detach mid-load getContext() is null and getString throws.
        Context context=getContext();
        @Override
        protected void onPreExecute(){
            yeniListe=new ArrayList<CallHistoryItem>();
        }
        protected Void doInBackground(Void... params){
            // This is the only cancel check. A cancel that arrives later lets the query finish,
            // and AsyncTask then calls onCancelled instead of onPostExecute, so that result is
            // dropped.
            if(isCancelled()){
                return null;
            }
            try{
                // Replaces the list made in onPreExecute, so every run starts empty; the query
                // below takes all columns, newest first, with LIMIT appended to the sort order.
                yeniListe=new ArrayList<CallHistoryItem>();
                //LAST 150 CALLLOG
                Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE+" DESC LIMIT 150");
                if(managedCursor != null) {
                    // Column indexes are looked up once per cursor, not on every row.
                    int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
                    int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
                    int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
                    while ( managedCursor.moveToNext()) {
                        String phNumber = managedCursor.getString( number );
                        String callType = managedCursor.getString( type );
                        String callDate =  managedCursor.getString( date );
                        // DATE holds epoch milliseconds as text, so it is parsed to a long before
                        // formatting.
                        String callDateNew=WhycaUtils.getFormattedDate(context,Long.valueOf(callDate));
                        String telNo =phNumber;
                        String isim="";
                        // Outgoing and incoming get their own labels; missed, rejected and any
                        // other type code all share the missed label.
                        int callcode = Integer.parseInt(callType);
                        String callTypeText;
                        switch (callcode) {
                            case CallLog.Calls.OUTGOING_TYPE:
                                callTypeText =context.getString(R.string.outgoing_call);
                                break;
                            case CallLog.Calls.INCOMING_TYPE:
                                callTypeText = context.getString(R.string.incoming_call);
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                callTypeText = context.getString(R.string.missed_call);
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                callTypeText = context.getString(R.string.missed_call);
                                break;
                            default:
                                callTypeText = context.getString(R.string.missed_call);
                                break;
                        }
                        if(telNo!=null && !telNo.equals("-2")){
                            // Strips formatting so contact lookup and detail screens get digits
                            // only. For example, "(555) 123-4567" becomes "5551234567". A private
                            // number's "-2" stays as it is.
                            telNo=telNo.replace(" ","").replace("-","").replace("(","").replace(")","");
                        }
                        // Rows without a number are left out, so the list can hold fewer than 150
                        // items; "-2" rows are kept and get a name lookup like the rest.
                        if(telNo!=null && !telNo.equals("")){
                            isim = WhycaUtils.getContactDisplayName(telNo,context);
                            CallHistoryItem callItem = new CallHistoryItem(telNo,isim,callTypeText,callDateNew);
                            yeniListe.add(callItem);
                        }
                    }
                    managedCursor.close();
                }
            }catch(SecurityException se){
                // A permission revoked mid-load ends the loop, and the rows read so far stay in
                // yeniListe and are still shown.
                se.getStackTrace();
            }
            return null;
        }
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // The new list and a new adapter replace the old ones on the main thread; the old list
            // object is left unchanged.
            callListe=yeniListe;
            CallHistoryAdptr adptr = new CallHistoryAdptr(getContext(),callListe);
            listview.setAdapter(adptr);
            if(callListe.size()>0){
                txtListeBos.setVisibility(View.GONE);
                imgNotFound.setVisibility(View.GONE);
                // The host must be MyProfile. The search item is made visible only while the
                // pager's current page title equals the call-log title; a load that finishes on
                // another tab leaves the item as it was.
                if( ( (MyProfile) getContext()).menuItemCallsSearch!=null){
                    if( ( (MyProfile) getContext()).viewPager.getAdapter().getPageTitle( ( (MyProfile) getContext()).viewPager.getCurrentItem()).toString().equals(getString(R.string.call_log))) {
                        ( (MyProfile) getContext()).menuItemCallsSearch.setVisible(true);
                    }
                }
            }else{
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);
                // With no rows, search is hidden and any open search view is collapsed, so there
                // is no search over an empty list.
                if(( (MyProfile) getContext()).menuItemCallsSearch!=null) {
                    ( (MyProfile) getContext()).menuItemCallsSearch.setVisible(false);
                    ( (MyProfile) getContext()).menuItemCallsSearch.collapseActionView();
                    ( (MyProfile) getContext()).searchViewCallsSearch.onActionViewCollapsed();
                }
            }
            // A refresh stops its spinner and confirms with a snackbar; the first load instead
            // enables pull-to-refresh and clears ilkAcilis, so later loads count as refreshes.
            if(!ilkAcilis){
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar
                        .make(getView(), getString(R.string.list_renewed), Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor( getContext(), R.color.snackbar_background));
                TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor( getContext(), R.color.snackbar_text));
                snackbar.show();
            }else{
                swipeRefreshLayout.setEnabled(true);
                ilkAcilis = false;
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // A refresh that onStop cancelled runs again, so its spinner stops.
        if(swipeRefreshLayout.isRefreshing()){
            refreshAsync=new yenileASYNC().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if(refreshAsync!=null){
            // cancel(false) does not interrupt the query; it only stops onPostExecute from
            // running, so a pull's spinner stays on and onStart starts the load again.
            refreshAsync.cancel(false);
        }
    }
}
