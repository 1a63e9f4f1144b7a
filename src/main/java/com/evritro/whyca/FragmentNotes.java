/*
 * Shows and edits the notes saved for one contact inside the DetailsViewpager host activity.
 * onCreate resolves the contact id from the arguments, falling back to a lookup by phone number,
 * and onCreateView binds the views and calls loadData. loadData reads the notes from SQLiteNote
 * into data and shows one of three states: a two-column card grid, an empty panel, or a no-contact
 * panel. Tapping a card, or the host calling openContent with an empty id, opens the editor panel.
 * closeContent then saves, updates, deletes or discards, reloads the grid and restores the host's
 * buttons, with noteId and ilkContent carrying the edited note between the two calls.
 */
package com.evritro.whyca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritro.whyca.modal.NoteItem;
import com.evritro.whyca.utils.SQLiteNote;
import com.evritro.whyca.utils.WhycaUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentNotes extends Fragment {

    RecyclerView listviewNote;
    NotesAdapter adapter;
    SQLiteNote db_note;
    LinearLayout ln_empty, ln_no_contact;
    Button btnTekrarDene, btnAddContact;
    RelativeLayout rlt_notes, rlt_notes_content;
    TextView txtDate;
    EditText edtContent;
    Animation animShow, animHide;
    DetailsViewpager detail;
    /**
     * time_now is stamped by openContent for a new note and later stored by closeContent as its
     * date; contactId stays null when no contact matched; noteId is "" for a new note; ilkContent
     * keeps the text as opened, so closeContent can tell whether it changed.
     */
    String time_now, contactId = null, noteId = "", ilkContent = "", telNo;
    SharedPreferences prefs;
    /**
     * Last list read from the database; closeContent checks its size to pick between the grid and
     * the empty panel, even on paths that write nothing.
     */
    List<NoteItem> data;
    /**
     * Becomes 1 the first time the page is shown and never goes back, so setUserVisibleHint closes
     * the keyboard on hide only after that.
     */
    int sayac = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("bilgi", Context.MODE_PRIVATE);

        if (getArguments() != null) {

            Bundle bundle = getArguments();
            // A contactId passed in the arguments wins; the lookup by telNo runs only when no id
            // came with it and the number is not empty.
            contactId = bundle.getString("contactId");
            telNo = bundle.getString("telNo");

            if (telNo.length() > 0) {
                if (contactId == null) {
                    contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, null);

        listviewNote = (RecyclerView) view.findViewById(R.id.lst_note);
        ln_empty = (LinearLayout) view.findViewById(R.id.ln_empty);
        ln_no_contact = (LinearLayout) view.findViewById(R.id.ln_no_contact);
        btnTekrarDene = (Button) view.findViewById(R.id.btnTekrarDene);
        btnAddContact = (Button) view.findViewById(R.id.btnAddContact);
        rlt_notes = (RelativeLayout) view.findViewById(R.id.rlt_notes);
        rlt_notes_content = (RelativeLayout) view.findViewById(R.id.rlt_notes_content);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        edtContent = (EditText) view.findViewById(R.id.txtContent);

        animShow = AnimationUtils.loadAnimation(getContext(), R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(getContext(), R.anim.view_hide);

        // The host must be a DetailsViewpager, since the pager, the add button and the delete
        // button used throughout are its fields.
        detail = ((DetailsViewpager) getContext());

        // Retry repeats the phone-number lookup, for example after the user has added the contact,
        // and once an id is found restarts the host with its own intent so the page is rebuilt
        // with that contact.
        btnTekrarDene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telNo.length() > 0) {
                    if (contactId == null) {
                        contactId = WhycaUtils.getContactIdFromPhoneNumber(getContext(), telNo);
                    }
                }

                if (contactId != null && !contactId.equals("")) {
                    ((DetailsViewpager) getContext()).finish();
                    ((DetailsViewpager) getContext()).startActivity(((DetailsViewpager) getContext()).getIntent());
                }
            }
        });

        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system insert-contact screen with the phone number already filled in.
                Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, telNo);
                startActivity(intent);
            }
        });

        // Must run after every view above is bound, because loadData sets their visibility.
        loadData();

        return view;
    }

    /**
     * Rebuilds the page from the database; with no contact it shows only the no-contact panel and
     * hides the host's add button.
     */
    public void loadData() {
        if (contactId != null) {
            ln_no_contact.setVisibility(View.GONE);

            // Two vertical columns of cards with uneven heights.
            listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            // Başlık alınıyor ve başlığa göre işlem yapılıyor.
            String basliik = detail.viewPager.getAdapter().getPageTitle(detail.viewPager.getCurrentItem()).toString();

            // The add button is shown only while the pager's current page title is the notes
            // title, so other tabs keep it hidden.
            if (!detail.btnAddNote.isShown() && basliik.equals(getString(R.string.notes))) {
                detail.btnAddNote.show();
            }

            db_note = new SQLiteNote(getContext());
            data = db_note.getData(contactId);

            // A null result becomes an empty list, so the size checks here and in closeContent
            // never meet null.
            if (data == null) {
                data = new ArrayList<>();
            }

            // Notes present: the grid shows and both the empty panel and the editor are hidden. No
            // notes: only the empty panel shows.
            if (data.size() > 0) {
                adapter = new NotesAdapter(getContext(), data);
                listviewNote.setAdapter(adapter);

                rlt_notes.setVisibility(View.VISIBLE);
                ln_empty.setVisibility(View.GONE);
                rlt_notes_content.setVisibility(View.GONE);
            } else {
                rlt_notes.setVisibility(View.GONE);
                rlt_notes_content.setVisibility(View.GONE);
                ln_empty.setVisibility(View.VISIBLE);
            }
        } else {
            detail.btnAddNote.hide();
            ln_empty.setVisibility(View.GONE);
            ln_no_contact.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the host's add button into a done button tagged "save" and shows the delete button,
     * then fills the editor. A non-empty noteId opens that existing note; "" starts a new one.
     */
    public void openContent(String noteId, String content, String date) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.done, getContext().getTheme()));
        } else {
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.done));
        }

        detail.btnAddNote.setTag("save");
        detail.btnDeleteNote.show();

        // Existing note: the keyboard stays closed and focus is dropped, the id and original text
        // are kept for closeContent, and the cursor goes to the end of the text.
        if (!noteId.equals("")) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
            edtContent.clearFocus();
            this.noteId = noteId;
            this.ilkContent = content;
            txtDate.setText(WhycaUtils.getFormattedStringDate(getContext(), date));
            edtContent.setText(content);
            edtContent.setSelection(edtContent.getText().length());
            edtContent.setSelected(false);
        } else {
            edtContent.setFocusable(true);
            edtContent.requestFocus();
            // The new note's time is captured when the editor opens, not when it is saved, and
            // this same string is passed to addData.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time_now = sdf.format(new Date());
            txtDate.setText(WhycaUtils.getFormattedStringDate(getContext(), time_now));
            edtContent.setText("");

            // For a new note, the grid and empty panel are hidden and the keyboard raised only
            // after 330 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A note closed within the delay has already brought the list back.
                    if (rlt_notes_content.getVisibility() != View.VISIBLE || getContext() == null) return;
                    rlt_notes.setVisibility(View.GONE);
                    ln_empty.setVisibility(View.GONE);
                    edtContent.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edtContent, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 330);

        }

        // Accent tint while editing; closeContent sets it back to mavi.
        detail.btnAddNote.setRippleColor(getResources().getColor(R.color.mor));
        detail.btnAddNote.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));

        // The editor panel is shown with the show animation in both cases.
        rlt_notes_content.setVisibility(View.VISIBLE);
        rlt_notes_content.startAnimation(animShow);
    }

    /**
     * Binds the loaded NoteItem list to note cards; a tap on a card, its date or its text calls
     * click, which opens that note in the editor.
     */
    public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.BaseHolder> {
        Context context;
        List<NoteItem> object_list;

        public NotesAdapter(Context context, List<NoteItem> object_list) {
            this.context = context;
            this.object_list = object_list;
        }

        /**
         * Caches the card's date, text and card views so binding does not look them up again.
         */
        public class BaseHolder extends RecyclerView.ViewHolder {
            public View mainView;
            public TextView txtCardDate, txtCardContent;
            public CardView card_item_note;

            public BaseHolder(View v) {
                super(v);

                this.mainView = v;
                txtCardDate = (TextView) v.findViewById(R.id.txtCardDate);
                txtCardContent = (TextView) v.findViewById(R.id.txtCardContent);
                card_item_note = (CardView) v.findViewById(R.id.card_item_note);
            }

            public View getView() {
                return mainView;
            }
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card is inflated from note_card_item; the holder keeps its views.
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_card_item, null);

            BaseHolder mh = new BaseHolder(item);
            return mh;
        }

        @Override
        public void onBindViewHolder(final BaseHolder holder, final int position) {
            // The stored date string is shown in the form WhycaUtils formats it into.
            holder.txtCardDate.setText(WhycaUtils.getFormattedStringDate(getContext(), object_list.get(position).date));
            holder.txtCardContent.setText(object_list.get(position).content);

            // The same handler is set on both text views and on the card itself, so a tap on any
            // part of the card opens the note.
            holder.txtCardContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });

            holder.txtCardDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position);
                }
            });

            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(position);
                }
            });

            // Metin uzunluğuna göre yazı boyutu seçiliyor
            if (holder.txtCardContent.getText().toString().trim().length() < 10) {
                // Thresholds on trimmed length are under 10, 10 to 19, 20 to 29, 30 to 40, and
                // over 40. For example, "  hello world  " trims to 11 characters and gets
                // notes_less_20. getDimension already returns pixels, hence COMPLEX_UNIT_PX.
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_10));
            } else if (holder.txtCardContent.getText().toString().trim().length() < 20) {
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_20));
            } else if (holder.txtCardContent.getText().toString().trim().length() < 30) {
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_30));
            } else if (holder.txtCardContent.getText().toString().trim().length() <= 40) {
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_40));
            } else if (holder.txtCardContent.getText().toString().trim().length() > 40) {
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_bigger_40));
            }
        }

        /**
         * Changes the host's action bar through actionBarSabitle and passes the note's numeric id
         * as a string, which closeContent later parses back with Integer.valueOf.
         */
        public void click(int position) {
            detail.actionBarSabitle();
            detail.btnAddNote.setTag("save");
            openContent(String.valueOf(object_list.get(position)._id), object_list.get(position).content, object_list.get(position).date);
        }

        @Override
        public int getItemCount() {
            // Counts the list the adapter was built with; reloads make a new adapter instead of
            // changing this list.
            return object_list.size();
        }
    }


    /**
     * Closes the editor. Every branch clears noteId and ilkContent and tags the add button "add"
     * again. back=true discards the edit and writes nothing. deleteNote=true deletes the opened
     * note, or just closes for a new one. Otherwise a new note is inserted only when its trimmed
     * text is non-empty, and an existing one is updated only when its trimmed text changed.
     */
    public void closeContent(boolean deleteNote, boolean back) {
        // The buttons, keyboard and action bar are reset first, the same way on every path.
        detail.btnDeleteNote.hide();
        hideSoftKeyboard(getActivity());

        detail.btnAddNote.setRippleColor(getResources().getColor(R.color.mor));
        detail.btnAddNote.setBackgroundTintList(getResources().getColorStateList(R.color.mavi));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_36dp, getContext().getTheme()));
        } else {
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_36dp));
        }

        detail.actionBarDuzelt();

        // Back: nothing is written, so the grid or the empty panel is chosen from the list loaded
        // before the editor opened.
        if (back) {
            if (data.size() > 0) {
                ln_empty.setVisibility(View.GONE);
                rlt_notes.setVisibility(View.VISIBLE);
                rlt_notes_content.setVisibility(View.GONE);
                rlt_notes_content.startAnimation(animHide);
            } else {
                rlt_notes.setVisibility(View.GONE);
                ln_empty.setVisibility(View.VISIBLE);
                rlt_notes_content.setVisibility(View.GONE);
                rlt_notes_content.startAnimation(animHide);
            }

            this.noteId = "";
            this.ilkContent = "";
            detail.btnAddNote.setTag("add");
        } else {
            if (deleteNote) {
                // Deleting a note that was never saved has nothing in the database to remove, so
                // the editor simply closes.
                if (this.noteId.equals("")) {
                    if (data.size() > 0) {
                        ln_empty.setVisibility(View.GONE);
                        rlt_notes.setVisibility(View.VISIBLE);
                        rlt_notes_content.setVisibility(View.GONE);
                        rlt_notes_content.startAnimation(animHide);
                    } else {
                        rlt_notes.setVisibility(View.GONE);
                        ln_empty.setVisibility(View.VISIBLE);
                        rlt_notes_content.setVisibility(View.GONE);
                        rlt_notes_content.startAnimation(animHide);
                    }

                    this.noteId = "";
                    this.ilkContent = "";
                    detail.btnAddNote.setTag("add");
                } else {
                    // Deletes by the id set in openContent, then re-reads the notes so the grid
                    // and empty panel reflect the removal.
                    db_note.deleteItemSelected(Integer.valueOf(this.noteId));
                    data = db_note.getData(contactId);

                    if (data == null) {
                        data = new ArrayList<>();
                    }

                    if (data.size() > 0) {
                        // A new layout manager and adapter are built over the fresh list rather
                        // than notifying the old adapter.
                        listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        adapter = new NotesAdapter(getContext(), data);
                        listviewNote.setAdapter(adapter);

                        ln_empty.setVisibility(View.GONE);
                        rlt_notes.setVisibility(View.VISIBLE);
                        rlt_notes_content.setVisibility(View.GONE);
                        rlt_notes_content.startAnimation(animHide);
                    } else {
                        rlt_notes.setVisibility(View.GONE);
                        ln_empty.setVisibility(View.VISIBLE);
                        rlt_notes_content.setVisibility(View.GONE);
                        rlt_notes_content.startAnimation(animHide);
                    }

                    this.noteId = "";
                    this.ilkContent = "";
                    detail.btnAddNote.setTag("add");
                }

            } else {
                if (this.noteId.equals("")) {
                    // Whitespace-only text creates no note, but non-blank text is stored as typed,
                    // untrimmed.
                    if (!edtContent.getText().toString().trim().equals("")) {
                        // The note's date is the time_now captured in openContent.
                        db_note.addData(contactId, time_now, edtContent.getText().toString());
                        data = db_note.getData(contactId);
                        if (data == null) {
                            data = new ArrayList<>();
                        }

                        if (data.size() > 0) {
                            listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                            adapter = new NotesAdapter(getContext(), data);
                            listviewNote.setAdapter(adapter);

                            ln_empty.setVisibility(View.GONE);
                            rlt_notes.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        } else {
                            rlt_notes.setVisibility(View.GONE);
                            ln_empty.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        }
                    } else {
                        // Nothing was saved, so the earlier list decides which panel returns.
                        if (data.size() > 0) {
                            ln_empty.setVisibility(View.GONE);
                            rlt_notes.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        } else {
                            rlt_notes.setVisibility(View.GONE);
                            ln_empty.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        }
                    }
                } else {
                    // Both texts are trimmed before comparing, so an untouched note with leading or
                    // trailing spaces is left as it is. An update also restamps the note with the
                    // current time.
                    if (!this.ilkContent.trim().equals(edtContent.getText().toString().trim())) {
                        // The update writes the current time in the same yyyy-MM-dd HH:mm:ss form
                        // as new notes.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String datetime = sdf.format(new Date());
                        db_note.updateData(this.noteId, datetime, edtContent.getText().toString());
                        data = db_note.getData(contactId);
                        if (data == null) {
                            data = new ArrayList<>();
                        }

                        if (data.size() > 0) {
                            listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                            adapter = new NotesAdapter(getContext(), data);
                            listviewNote.setAdapter(adapter);

                            ln_empty.setVisibility(View.GONE);
                            rlt_notes.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        } else {
                            rlt_notes.setVisibility(View.GONE);
                            ln_empty.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        }
                    } else {
                        // Unchanged text writes nothing and keeps the note's old date.
                        if (data.size() > 0) {
                            ln_empty.setVisibility(View.GONE);
                            rlt_notes.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        } else {
                            rlt_notes.setVisibility(View.GONE);
                            ln_empty.setVisibility(View.VISIBLE);
                            rlt_notes_content.setVisibility(View.GONE);
                            rlt_notes_content.startAnimation(animHide);
                        }
                    }
                }

                // Runs after both save paths, for new and existing notes alike.
                this.noteId = "";
                this.ilkContent = "";
                detail.btnAddNote.setTag("add");
            }
        }
    }

    // Klavyeyi kapatır
    public static void hideSoftKeyboard(Activity activity) {
        // Uses the window token of whichever view currently has focus; with no focused view it
        // returns without asking the input method to hide anything.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (sayac == 0) {
                sayac++;
            }
        } else {
            if (sayac > 0) {
                hideSoftKeyboard(getActivity());
            }
        }
    }

}
