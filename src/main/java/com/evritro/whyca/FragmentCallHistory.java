/*
 * Shows the device's most recent calls in a list, first from a JSON copy kept in the "bilgi"
 * preferences and then from a live call-log query. Each load runs in a yenileASYNC task, which
 * builds a new list off the UI thread and then swaps in a new adapter. The first load starts only
 * when both call-log and contacts permissions are granted, and ilkAcilis records whether it has
 * finished. Pull-to-refresh starts a new task each time and is allowed only while the list is
 * scrolled to its top. onStop cancels the latest task, and onStart starts another one if the
 * spinner is still showing.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evritro.whyca.adapter.CallHistoryAdptr;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.utils.WhycaUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentCallHistory extends Fragment {


    public ListView listview;
    public CallHistoryAdptr adapter;
    /**
     * The list last shown. Each finished load replaces it with a new list instead of changing it
     * in place.
     */
    List<CallHistoryItem> callListe;
    /**
     * Read from preferences in onCreate, with 1 as the value when nothing is stored.
     */
    int girisSayac = 0;
    SharedPreferences prefs;
    TextView txtListeBos;
    LinearLayout linear;
    /**
     * The most recently created load task, kept so that onStop can cancel it.
     */
    AsyncTask refreshAsync;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays true until the first load's onPostExecute or the first pull-to-refresh. onPostExecute
     * uses it to choose between first-load handling and refresh handling.
     */
    Boolean ilkAcilis = true;
    ImageView imgNotFound;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must run in onCreate, because onCreateView reads prefs straight away.
        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);

        girisSayac = prefs.getInt("girisSayac", 1);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_main, null);

        listview = v.findViewById(R.id.listview_callhistory);
        txtListeBos = v.findViewById(R.id.txtListeBos);
        imgNotFound = v.findViewById(R.id.img_not_found);
        linear = v.findViewById(R.id.call_history_linear);
        Gson gson = new Gson();
        String json = prefs.getString("gelenCallListeSplash", "");
        // The anonymous TypeToken subclass keeps the element type, so Gson builds CallHistoryItem
        // objects instead of untyped maps.
        java.lang.reflect.Type type = new TypeToken<ArrayList<CallHistoryItem>>() {
        }.getType();
        callListe = gson.fromJson(json, type);

        // When nothing is stored, or the JSON yields null, an empty list is used so the size
        // checks below cannot throw.
        if (callListe == null) {
            callListe = new ArrayList<>();
        }

        // setNestedScrollingEnabled exists on ListView only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listview.setNestedScrollingEnabled(true);
        }

        // This instance runs only on the first open (see the end of this method). Pull-to-refresh
        // creates its own tasks, because an AsyncTask can execute only once, and keeps each here
        // too, so onStop cancels whichever load is the latest.
        refreshAsync = new yenileASYNC();

        adapter = new CallHistoryAdptr(getContext(), callListe);
        listview.setAdapter(adapter);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row comes from the list shown, which a search may have filtered.
                List<CallHistoryItem> callListe = ((CallHistoryAdptr) parent.getAdapter()).callListe;
                // Rows whose number is "-2" ignore taps without any feedback.
                if (!"-2".equals(callListe.get(position).gettelNo())) {


                    if (callListe.get(position).gettelNo() != null && !callListe.get(position).gettelNo().equals("")) {
                        Intent intent = new Intent(getActivity(), DetailsViewpager.class);
                        // When the name field holds "bosWhyca", the detail screen gets the number
                        // as its title instead.
                        if (!callListe.get(position).getisim().equals("bosWhyca"))
                            intent.putExtra("baslik", callListe.get(position).getisim());
                        else
                            intent.putExtra("baslik", callListe.get(position).gettelNo());
                        intent.putExtra("telNo", callListe.get(position).gettelNo());
                        startActivityForResult(intent, 3);
                    } else {
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.phone_number_not_found), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                        snackbar.show();
                    }
                }
            }
        });

        // The layout's default empty-state text and image appear here. Only a load that finishes
        // with no rows switches them to the call-specific ones.
        if (callListe.size() < 1) {
            txtListeBos.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        // Pulling stays off at first. The scroll listener and the first load's completion turn it
        // on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.mavi2, R.color.mavi2, R.color.mavi2);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The spinner is cleared in onPostExecute, or at once when permissions are missing.
                swipeRefreshLayout.setRefreshing(true);
                int hasReadCallLogPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
                int hasReadContactsLogPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);

                // Both permissions are required, because each call-log row also gets a contact
                // lookup.
                if (!(hasReadCallLogPermission == PackageManager.PERMISSION_GRANTED && hasReadContactsLogPermission == PackageManager.PERMISSION_GRANTED)) {

                    swipeRefreshLayout.setRefreshing(false);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.no_required_permissions);
                    dialog.setMessage(R.string.no_required_permissions_desc);

                    // The button has no action, so tapping it only closes the dialog.
                    dialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                } else {

                    // A fresh task each time, on AsyncTask's default executor. After a pull every
                    // load is a refresh, also one that finishes a first load never run or still running.
                    ilkAcilis = false;
                    refreshAsync = new yenileASYNC().execute();
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int i) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible child's top offset is checked. An empty list counts as
                // being at the top, and an offset of -12 px turns pulling off so the gesture
                // scrolls the list instead.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();

                boolean listAtTop = true;
                if (topRowVerticalPosition < 0)
                    listAtTop = false;

                swipeRefreshLayout.setEnabled(listAtTop);
            }
        });

        int hasReadCallLogPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
        int hasReadContactsLogPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);

        // The first load runs on the thread pool, while pull refreshes use execute(). Without
        // permissions no load starts here, and the stored list stays on screen.
        if (ilkAcilis && hasReadCallLogPermission == PackageManager.PERMISSION_GRANTED && hasReadContactsLogPermission == PackageManager.PERMISSION_GRANTED)
            refreshAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A refresh that onStop cancelled runs again, so its spinner stops.
        if (swipeRefreshLayout.isRefreshing())
            refreshAsync = new yenileASYNC().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(false) does not interrupt a query that is already running. A cancelled AsyncTask
        // skips onPostExecute, so the spinner keeps spinning until onStart starts a new task.
        if (refreshAsync != null)
            refreshAsync.cancel(false);
    }


    /**
     * Loads up to 150 call-log rows in doInBackground. onPostExecute then replaces the list and
     * adapter, updates the empty state and the search menu item, and ends either the first load or
     * a refresh.
     */
    private class yenileASYNC extends AsyncTask<Void, Void, Void> {

        // Each task fills its own list, so two loads running at once never add to the same one.
        List<CallHistoryItem> yeniListe;
        // Taken while attached: after a detach mid-load getContext() is null and getString throws.
        Context context = getContext();

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before doInBackground, so the list already exists
            // before any row is added.
            yeniListe = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... param) {

            try {

                try {

                    // The whole projection is requested. " LIMIT 150" is added to the sort order,
                    // so only the newest 150 calls come back.
                    Cursor cursor = context.getContentResolver().query(
                            CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC LIMIT 150");

                    if (cursor != null) {

                        String name = null;
                        String phoneNumber = null;

                        // Column indexes are looked up once, before the loop, instead of for every
                        // row.
                        int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                        int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
                        int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);

                        while (cursor.moveToNext()) {

                            phoneNumber = cursor.getString(numberColumn);
                            String type = cursor.getString(typeColumn);
                            String date = cursor.getString(dateColumn);
                            // The call-log DATE column holds milliseconds since the epoch, stored
                            // as text, so it is parsed to a long before formatting.
                            String dateString = WhycaUtils.getFormattedDate(context, Long.valueOf(date));

                            if (phoneNumber != null && !phoneNumber.equals("-2")) {
                                // Formatting characters are stripped, e.g. "(555) 123-4567"
                                // becomes "5551234567", before the number is used for the contact
                                // lookup. A private number's "-2" stays as it is.
                                phoneNumber = phoneNumber.replace(" ", "");
                                phoneNumber = phoneNumber.replace("-", "");
                                phoneNumber = phoneNumber.replace("(", "");
                                phoneNumber = phoneNumber.replace(")", "");
                            }

                            String aramaTipi;

                            // Only outgoing and incoming calls get their own labels. Rejected
                            // calls and any other type are shown as missed.
                            switch (Integer.parseInt(type)) {

                                case CallLog.Calls.OUTGOING_TYPE:
                                    aramaTipi = context.getString(R.string.outgoing_call);//giden
                                    break;

                                case CallLog.Calls.INCOMING_TYPE:
                                    aramaTipi = context.getString(R.string.incoming_call);//gelen
                                    break;

                                case CallLog.Calls.MISSED_TYPE:
                                    aramaTipi = context.getString(R.string.missed_call);//cevapsız
                                    break;

                                case CallLog.Calls.REJECTED_TYPE:
                                    aramaTipi = context.getString(R.string.missed_call);
                                    break;

                                default:
                                    aramaTipi = context.getString(R.string.missed_call);
                                    break;

                            }

                            // A row is dropped when its number is null or becomes empty after
                            // stripping. "-2" rows are kept and shown, but taps on them are
                            // ignored.
                            if (phoneNumber != null && !phoneNumber.equals("")) {

                                // A contact lookup runs for every kept row, so one load can make
                                // up to 150 lookups on the background thread.
                                name = WhycaUtils.getContactDisplayName(phoneNumber, context);

                                CallHistoryItem item = new CallHistoryItem(phoneNumber, name, aramaTipi, dateString);
                                yeniListe.add(item);
                            }
                        }
                    }
                    cursor.close();

                } catch (SecurityException se) {

                    // When a permission is withdrawn between the check and the query, the load
                    // ends without an error and keeps whatever rows it had collected.
                    se.getStackTrace();
                }

            } catch (NullPointerException npe) {

                // This also absorbs cursor.close() on a query that returned no cursor.
                npe.getStackTrace();
            }

            // The task's result type is Void, so the new rows reach onPostExecute through
            // yeniListe.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // A new adapter is set instead of notifying the old one. The click listener reads rows
            // from whichever adapter is current.
            callListe = yeniListe;
            CallHistoryAdptr adapterCallHistory = new CallHistoryAdptr(getContext(), callListe);
            listview.setAdapter(adapterCallHistory);

            if (callListe.size() > 0) {

                txtListeBos.setVisibility(View.GONE);
                imgNotFound.setVisibility(View.GONE);

                // The host activity is cast to MainViewpager. The calls search item appears only
                // when the list has rows and the visible pager page has the calls title.
                if (((MainViewpager) getContext()).menuItemCallsSearch != null &&
                        ((MainViewpager) getContext()).viewPager.getAdapter().getPageTitle(((MainViewpager) getContext()).viewPager.getCurrentItem()).toString().equals(getString(R.string.calls)))
                    ((MainViewpager) getContext()).menuItemCallsSearch.setVisible(true);

            } else {

                txtListeBos.setText(getString(R.string.no_call_found));
                imgNotFound.setImageResource(R.drawable.not_found_call);
                txtListeBos.setVisibility(View.VISIBLE);
                imgNotFound.setVisibility(View.VISIBLE);

                // With no rows, the search item is hidden and any open search is collapsed.
                if (((MainViewpager) getContext()).menuItemCallsSearch != null) {
                    ((MainViewpager) getContext()).menuItemCallsSearch.setVisible(false);
                    ((MainViewpager) getContext()).menuItemCallsSearch.collapseActionView();
                    ((MainViewpager) getContext()).searchViewCallsSearch.onActionViewCollapsed();
                }
            }

            // A refresh stops the spinner and shows a snackbar. The first load instead turns
            // pulling on and clears ilkAcilis, so later loads count as refreshes.
            if (!ilkAcilis) {

                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.list_renewed), Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snackbar_background));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_text));
                snackbar.show();

            }else {
                swipeRefreshLayout.setEnabled(true);
                ilkAcilis = false;
            }

        }
    }
}
