/*
 * Shows a floating bubble with a caller's recent SMS messages and call-log entries while an
 * incoming call rings, and posts a missed-call notification once the line goes idle. On RINGING,
 * onReceive cleans the number, stores it in the "bilgi" preferences, reads up to 30 messages from
 * the matching SMS thread and up to 30 call-log rows, resolves a contact name, and starts
 * BubbleService with these lists as extras. On OFFHOOK, static flags record that the ringing call
 * was answered. On IDLE, it stops the service and, for an unanswered call that had some history,
 * calls bildirimGonder. State that must outlive one broadcast is kept in static fields and
 * SharedPreferences, because the list fields are rebuilt on every call.
 */
package com.evritro.whyca.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evritro.whyca.R;
import com.evritro.whyca.SplashScreen;
import com.evritro.whyca.modal.CallHistoryItem;
import com.evritro.whyca.modal.SmsItem;
import com.evritro.whyca.utils.WhycaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Last phone state seen by any instance, so a repeated broadcast carrying the same state is
     * dropped before any work is done.
     */
    private static String mLastState;
    /**
     * Sentinel "bos" means no SMS thread was found; otherwise it holds a raw selection such as
     * "thread_id=42".
     */
    String threadIdString = "bos";
    /**
     * Sentinel compared against WhycaUtils.getContactDisplayName results to tell whether a contact
     * name was found.
     */
    String rehberIsim = "bosWhyca";
    /**
     * Static so they survive between the RINGING, OFFHOOK and IDLE broadcasts: caliyor is set
     * while a call rings, and alinanCagri marks that the ringing call was picked up.
     */
    static boolean caliyor, alinanCagri;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private List<SmsItem> smsListe;
    private List<CallHistoryItem> callHistoryListe;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Preferences are reopened on every broadcast because the receiver holds no state across
        // calls apart from its static fields.
        prefs = context.getSharedPreferences("bilgi", Context.MODE_PRIVATE);
        editor = prefs.edit();

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (stateStr.equals(mLastState)) {
            return;
        } else {
            mLastState = stateStr;
        }

        // Master on/off switch, treated as on when never set; the last-state update above still
        // happens so deduplication stays correct while disabled.
        if (!prefs.getBoolean("activePassive",true)){
            return;
        }

        smsListe = new ArrayList<>();
        callHistoryListe = new ArrayList<>();

        Intent sIntent = new Intent(context, BubbleService.class);

        if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // An empty, missing or "-2" number gives nothing to look up, so the call is ignored.
            if (incomingNumber == null || incomingNumber.equals("") || incomingNumber.equals("-2")){
                return;
            }else
                incomingNumber = incomingNumber.replace(" ","").replace("(","").replace(")","").replace("-","");

            // Saved with commit before the permission checks, so the IDLE branch sees a caller
            // number even when no bubble was shown.
            editor.putString("arayanNo",incomingNumber);
            editor.commit();

            // Both READ_SMS and READ_CALL_LOG are required; without either, no lookup or bubble
            // happens for this call.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED){
                if (prefs.getString("arayanNo","").equals("")){
                    return;
                }
            }else
                return;

            // Avoids starting a second bubble when BubbleService is already running or the view
            // flag says one is on screen.
            if (isMyServiceRunning(BubbleService.class, context) || prefs.getBoolean("viewGorunuyor",false)){
                return;
            }

            // The call starts out unanswered; an OFFHOOK broadcast later flips alinanCagri.
            caliyor = true;
            alinanCagri = false;

            // Mesajlar
            String smsNumberSelection;
            String[] smsSelectionArgs;
            Uri smsUri = Uri.parse("content://sms/");

            // The number is passed as a selection argument, never spliced into the SQL text
            smsNumberSelection = "address LIKE ?";
            // The leading wildcard matches stored addresses that end with the number, so a stored
            // "+44…" address still matches a local-format number.
            smsSelectionArgs = new String[]{"%" + incomingNumber};
            // For an international number the match uses only its last 8 digits, wildcarded on
            // both sides; "+441234567890" gives the pattern "%34567890%".
            if (incomingNumber.length()>8 && incomingNumber.contains("+")){
                smsSelectionArgs = new String[]{"%" + incomingNumber.substring(incomingNumber.length() - 8, incomingNumber.length()) + "%"};
            }

            Cursor mCursor = context.getContentResolver().query(smsUri, new String[]{"thread_id"},smsNumberSelection , smsSelectionArgs, null);

            // Fall back to matching on the last 8 digits
            if (mCursor.getCount() == 0 && incomingNumber.length()>8){
                smsSelectionArgs = new String[]{"%" + incomingNumber.substring(incomingNumber.length() - 8, incomingNumber.length()) + "%"};
                mCursor.close();
                mCursor = context.getContentResolver().query(smsUri, new String[]{"thread_id"},smsNumberSelection , smsSelectionArgs, null);
            }

            // Only the first matching row's thread is used, and a zero thread id leaves the "bos"
            // sentinel in place.
            if (mCursor.moveToFirst()) {

                int threadId = mCursor.getInt(mCursor.getColumnIndex("thread_id"));

                if (threadId>0){
                    threadIdString = "thread_id="+threadId;
                }
            }
            if (!mCursor.isClosed()) {
                mCursor.close();
            }

            if (!threadIdString.equals("bos")){

                // The newest 30 messages of that thread are requested by appending LIMIT to the
                // sort order.
                mCursor = context.getContentResolver().query(smsUri, new String[]{"address", "date", "body", "type"}, threadIdString, null, "date DESC LIMIT 30");

                if (mCursor.moveToFirst()) {
                    // Walking the DESC cursor from its last row back to row 0 fills smsListe
                    // oldest first, so the newest message ends up last.
                    for (int i = mCursor.getCount() - 1; i >= 0; i--) { // Mesajları indexleyerek sıraladık.

                        mCursor.moveToPosition(i);
                        String smsBody = mCursor.getString(mCursor.getColumnIndex("body"));
                        String smsType = mCursor.getString(mCursor.getColumnIndex("type"));
                        // Gonderici bilgisi
                        String gonderen = mCursor.getString(mCursor.getColumnIndex("address"));

                        long smsDate = mCursor.getLong(mCursor.getColumnIndex("date"));
                        String tarihFormatli = WhycaUtils.getFormattedDate(context, smsDate);

                        SmsItem smsItem = new SmsItem(gonderen, smsBody, tarihFormatli, smsType);
                        smsListe.add(smsItem);
                    }
                }

                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            // Arayan Numara'nin Rehberde Varsa Ismi
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                rehberIsim = WhycaUtils.getContactDisplayName(incomingNumber, context);
            }

            // Gelen Arama Liste
            try {
                String selection;
                String[] selectionArgs;
                Cursor cursor;


                // Call-log rows are matched with the same suffix and last-8-digits patterns as the
                // SMS query.
                selection = "number LIKE ?";
                selectionArgs = new String[]{"%" + incomingNumber};
                if (incomingNumber.length()>8 && incomingNumber.contains("+")){
                    selectionArgs = new String[]{"%" + incomingNumber.substring(incomingNumber.length() - 8, incomingNumber.length()) + "%"};
                }

                // A null projection returns every column; only type, date and duration are read
                // below, and the newest 30 rows are requested.
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC LIMIT 30");

                if (cursor != null) {

                    int callTypeCol = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int callerDateCol = cursor.getColumnIndex(CallLog.Calls.DATE);
                    int callerDurationCol = cursor.getColumnIndex(CallLog.Calls.DURATION);

                    while (cursor.moveToNext()) {
                        String callType = cursor.getString(callTypeCol);
                        String callerDate = cursor.getString(callerDateCol);
                        // Duration is stored in seconds and is formatted to hh:mm:ss by
                        // getDurationString.
                        long callDuration = Long.valueOf(cursor.getString(callerDurationCol));

                        String tarih = WhycaUtils.getFormattedDate(context, Long.valueOf(callerDate));


                        String phoneCallerType = "";


                        // Rejected and unrecognised types are labelled the same as missed calls.
                        switch (Integer.parseInt(callType)) {
                            case CallLog.Calls.INCOMING_TYPE:
                                phoneCallerType = context.getString(R.string.incoming_call);
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                phoneCallerType = context.getString(R.string.outgoing_call);
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                phoneCallerType = context.getString(R.string.missed_call);
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                phoneCallerType = context.getString(R.string.missed_call);
                                break;
                            default:
                                phoneCallerType = context.getString(R.string.missed_call);
                        }

                        if (!incomingNumber.equals("")) {
                            // Each entry carries the cleaned incoming number rather than the
                            // number stored in that call-log row.
                            CallHistoryItem callItem = new CallHistoryItem(incomingNumber, tarih, phoneCallerType, getDurationString(callDuration));
                            callHistoryListe.add(callItem);
                        }
                    }

                    cursor.close();
                }

            } catch (SecurityException e) {
                e.getStackTrace();
            }


            // The bubble shows the contact name when one was found, otherwise the cleaned number.
            if (!rehberIsim.equals("bosWhyca")){
                sIntent.putExtra("kisi", rehberIsim);
            }else { // Eğer rehberde kayıtlı isim bulunamıyorsa numara gonderiliyor.
                sIntent.putExtra("kisi", incomingNumber);
            }

            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null && !incomingNumber.equals("")){

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (Settings.canDrawOverlays(context)){
                            final Bundle mBundle = new Bundle();
                            // ArrayList is Serializable, so both lists travel to BubbleService
                            // inside the intent extras.
                            mBundle.putSerializable("gelenSmsList", (Serializable) smsListe);
                            mBundle.putSerializable("gelenCallList", (Serializable) callHistoryListe);
                            // "telNo" carries the raw extra as delivered, not the cleaned number
                            // used for the queries.
                            sIntent.putExtra("telNo", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                            sIntent.putExtras(mBundle);
                            context.startService(sIntent);
                        }else {
                            String warningOverlay = "WhyCa: " + context.getString(R.string.screen_overlay_permission_desc);
                            Toast.makeText(context,warningOverlay, Toast.LENGTH_LONG).show();
                        }
                    }else { // pre-23
                        final Bundle mBundle = new Bundle();
                        mBundle.putSerializable("gelenSmsList", (Serializable) smsListe);
                        mBundle.putSerializable("gelenCallList", (Serializable) callHistoryListe);
                        sIntent.putExtra("telNo", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                        sIntent.putExtras(mBundle);
                        context.startService(sIntent);
                    }

                    // The list sizes are persisted because the IDLE broadcast sees fresh, empty
                    // lists and must read these counts to decide on a notification.
                    editor.putInt("listeSayisiSMS", smsListe.size());
                    editor.putInt("listeSayisiCallHistory", callHistoryListe.size());
                    editor.putBoolean("kapatBtnBalonKaldir",false);
                    editor.commit();
                }else {
                    String warning = "WhyCa: "+context.getString(R.string.no_required_permissions);
                    Toast.makeText(context, warning, Toast.LENGTH_LONG).show();
                }

            }
        }


        // OFFHOOK after RINGING means the call was answered; OFFHOOK without a prior ring, such as
        // an outgoing call, leaves both flags unchanged.
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            if (caliyor)
                alinanCagri = true;
        }

        // IDLE is handled only when a caller number was saved; without the overlay grant on
        // Android 6.0 and later no bubble was started, so stopping is skipped.
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE) && !prefs.getString("arayanNo","").equals("")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (Settings.canDrawOverlays(context)){
                    context.stopService(sIntent);
                }
            }else { // pre-23
                context.stopService(sIntent);
            }

            // Notify only for a ring that was never answered, that had at least one message or
            // call entry, and when missed-call notifications are enabled (default on).
            if (caliyor && !alinanCagri && (prefs.getInt("listeSayisiSMS",0) > 0 || prefs.getInt("listeSayisiCallHistory",0) > 0) && prefs.getBoolean("missedNotification",true)){
                bildirimGonder(context);
            }

            // These resets run after bildirimGonder, so the "bildirimOlusturma" check inside it
            // sees the value from before this IDLE broadcast.
            editor.putBoolean("bildirimOlusturma",false);
            editor.putBoolean("kapatBtnBalonKaldir",true);
            editor.commit();
            caliyor = false;
            alinanCagri = false;
        }
    }

    /**
     * Posts the missed-call notification unless "bildirimOlusturma" is set, titling it with the
     * contact name or, failing that, the saved number.
     */
    private void bildirimGonder(Context context){

        if (!prefs.getBoolean("bildirimOlusturma",false)){

            String contactFullName = "bosWhyca";

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
                contactFullName = WhycaUtils.getContactDisplayName(prefs.getString("arayanNo",""), context);
            }

            if (contactFullName.equals("bosWhyca")){
                contactFullName = prefs.getString("arayanNo","Unknown");
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, SplashScreen.class);
            notificationIntent.putExtra("bildirimGeldi",true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the notification opens SplashScreen with "bildirimGeldi" set to true.
            PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_stat_logoson_not);
            builder.setContentIntent(notifyIntent);
            builder.setContentTitle(context.getString(R.string.missed_call) + " - " + contactFullName);
            builder.setAutoCancel(true);
            builder.setContentText(context.getString(R.string.notification_desc));
            builder.setTicker(context.getString(R.string.missed_call));
            builder.setLights(Color.WHITE,1000,1000);
            builder.setColor(context.getResources().getColor(R.color.colorAccent));

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed id means each new missed-call notification replaces the previous one instead
            // of stacking.
            notificationManager.notify(102939, notification);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, which prints as
     * "01:02:05".
     */
    private String getDurationString(long seconds) {

        long hours, minutes;
        hours = seconds / 3600;
        minutes = ((seconds % 3600) / 60);
        seconds = seconds % 60;
        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads values 0 to 9 with a leading zero; larger values, such as 100 or more hours, print in
     * full.
     */
    private String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) return "0" + number;
        return String.valueOf(number);
    }

    /**
     * Checks whether the given service class is running by comparing its name against every
     * running service the ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



}
