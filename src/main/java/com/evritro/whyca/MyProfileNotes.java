/*
 * Shows the notes saved under the "myProfile" key as a two-column staggered grid, and edits one
 * note at a time in a panel laid over it, inside a MyProfile host whose add and delete buttons it
 * drives. loadData reads the notes from SQLiteNote and shows either the grid or the empty panel. A
 * card tap calls openContent with that note's fields, or an empty id opens a blank note.
 * closeContent then cancels, stores, updates or deletes, and reloads the grid. noteId and
 * ilkContent carry the open note between those two calls, and the add button's tag holds "save"
 * while the editor is open and "add" after it closes.
 */
package com.evritro.whyca;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class MyProfileNotes extends Fragment {
    RelativeLayout rlt_notes, rlt_notes_content;
    LinearLayout ln_empty, ln_no_contact;
    RecyclerView listviewNote;
    MyProfile detail;
    NotesAdapter adapter;
    Animation animShow, animHide;
    /**
     * Notes now listed. It is reloaded from the database after each add, update or delete, and an
     * empty list replaces a null result, so closeContent's size checks always have a list to read.
     */
    List<NoteItem> data;
    SQLiteNote db_note;
    TextView txtDate;
    EditText edtContent;
    /**
     * Creation time of a new note, taken in openContent when the blank editor opens. closeContent
     * saves it unchanged, so a new note is dated when it was opened, not when it was closed.
     */
    String time_now;
    SharedPreferences prefs;
    /**
     * Text of the open stored note as it was loaded. closeContent compares it with the edited text
     * to decide whether to write an update. It is empty when no stored note is open.
     */
    String ilkContent = "";
    /**
     * Database id of the open note as a decimal string, built from NoteItem._id in click. An empty
     * string means a new note or no note open.
     */
    String noteId = "";
    /**
     * Moves from 0 to 1 the first time the page becomes visible and never changes after that.
     */
    int sayac = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("bilgi", getContext().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View initialView = inflater.inflate(R.layout.fragment_notes, null);

        listviewNote = (RecyclerView) initialView.findViewById(R.id.lst_note);
        ln_empty = (LinearLayout) initialView.findViewById(R.id.ln_empty);
        ln_no_contact = (LinearLayout) initialView.findViewById(R.id.ln_no_contact);
        rlt_notes = (RelativeLayout) initialView.findViewById(R.id.rlt_notes);
        rlt_notes_content = (RelativeLayout) initialView.findViewById(R.id.rlt_notes_content);
        txtDate = (TextView) initialView.findViewById(R.id.txtDate);
        edtContent = (EditText) initialView.findViewById(R.id.txtContent);

        animShow = AnimationUtils.loadAnimation(getContext(), R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(getContext(), R.anim.view_hide);
        // The host context must be a MyProfile, or the cast throws. Every later use of the host's
        // pager and buttons goes through this field.
        detail = (MyProfile) getContext();

        // Runs after all views and the host are assigned above, because loadData reads them.
        loadData();
        return initialView;
    }

    public void loadData() {
        ln_no_contact.setVisibility(View.GONE);
        // Two columns filled vertically. A fresh layout manager is set on every load.
        listviewNote.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Title of the pager page now on screen. The add button is shown again only when that
        // page's title is the notes string.
        String title = detail.viewPager.getAdapter().getPageTitle(detail.viewPager.getCurrentItem()).toString();

        if (detail.btnAddNote.isShown() == false && title.equals(getString(R.string.notes)))
            detail.btnAddNote.show();

        // A new SQLiteNote is created on each load.
        db_note = new SQLiteNote(getContext());
        data = db_note.getData("myProfile");

        if (data == null)
            data = new ArrayList<>();

        // With notes, the grid is shown and the editor and empty panel are hidden; with none, only
        // the empty panel is shown.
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
    }

    /**
     * Opens the editor panel, either for a stored note (non-empty notId) or for a blank new note
     * (empty notId). It turns the add button into a done button with accent tint and shows the
     * delete button.
     */
    public void openContent(String notId, String notContent, String notTarih) {

        // From Lollipop on, the drawable is resolved against the current theme; older versions use
        // the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.done, getContext().getTheme()));
        else
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.done));

        detail.btnAddNote.setTag("save");
        detail.btnDeleteNote.show();

        // For a stored note the keyboard is hidden and focus dropped, so it opens for reading. The
        // list and empty panel keep their visibility, and the cursor is placed after the last
        // character.
        if (notId.equals("") == false) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
            edtContent.clearFocus();
            noteId = notId;
            // Both this value and the edited text are trimmed before they are compared, so a stored
            // note with leading or trailing spaces counts as unchanged when untouched.
            ilkContent = notContent;
            txtDate.setText(WhycaUtils.getFormattedStringDate(getContext(), notTarih));
            edtContent.setText(notContent);
            edtContent.setSelection(edtContent.getText().length());
            edtContent.setSelected(false);
        } else {
            edtContent.setFocusable(true);
            edtContent.requestFocus();
            // Same pattern that closeContent uses when stamping an update.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date resultdate = new Date(System.currentTimeMillis());
            time_now = sdf.format(resultdate);
            txtDate.setText(WhycaUtils.getFormattedStringDate(getContext(), time_now));
            edtContent.setText("");
            // Hiding the list and empty panel and asking for the keyboard waits 330 ms instead of
            // happening at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A note closed within the delay has already brought the list back.
                    if (rlt_notes_content.getVisibility() != View.VISIBLE || getContext() == null) return;
                    rlt_notes.setVisibility(View.GONE);
                    ln_empty.setVisibility(View.GONE);
                    edtContent.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edtContent, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 330);
        }
        detail.btnAddNote.setRippleColor(getResources().getColor(R.color.mor));
        detail.btnAddNote.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
        // The panel is shown and animated only after its date and text are filled in.
        rlt_notes_content.setVisibility(View.VISIBLE);
        rlt_notes_content.startAnimation(animShow);
    }

    /**
     * Closes the editor and settles the open note. A true iptal wins: nothing is written.
     * Otherwise sil deletes a stored note or simply closes a new one, and without sil a non-blank
     * new note is added or a changed stored note is updated. Example: a new note holding only "
     * " trims to "", so nothing is added.
     */
    public void closeContent(final boolean sil, final boolean iptal) {
        // The button is reset here, before any branch, so every path leaves it with the add icon
        // and blue tint.
        detail.btnDeleteNote.hide();
        hideSoftKeyboard(getActivity());
        detail.btnAddNote.setRippleColor(getResources().getColor(R.color.mor));
        detail.btnAddNote.setBackgroundTintList(getResources().getColorStateList(R.color.mavi));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_36dp, getContext().getTheme()));
        else
            detail.btnAddNote.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_36dp));

        // Runs on every close, cancel included; click calls actionBarSabitle on the way in.
        detail.actionBarDuzelt();
        if (iptal) {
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
            noteId = "";
            ilkContent = "";
            detail.btnAddNote.setTag("add");
            return;
        }

        // A delete on a note never saved has no row to remove, so it only closes. With a stored
        // note this block falls through to the deletion further down without touching the views
        // here.
        if (sil) {
            if (noteId.equals("")) {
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

                noteId = "";
                ilkContent = "";
                detail.btnAddNote.setTag("add");
                return;
            }
        } else {
            if (noteId.equals("")) {
                // The blank test uses trimmed text, but the untrimmed text is what gets stored,
                // dated with time_now from openContent.
                if (edtContent.getText().toString().trim().equals("") == false) {
                    db_note.addData("myProfile", time_now, edtContent.getText().toString());

                    data = db_note.getData("myProfile");
                    if (data == null)
                        data = new ArrayList<>();

                    if (data.size() > 0) {
                        // The grid is rebuilt with a new layout manager and adapter rather than by
                        // notifying the old adapter.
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
                    // Blank new note: nothing is stored; the view just returns to the grid or the
                    // empty panel.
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
                // Any difference beyond leading or trailing spaces stores the text with a new
                // timestamp taken at close time.
                if (ilkContent.trim().equals(edtContent.getText().toString().trim()) == false) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date resultdate = new Date(System.currentTimeMillis());
                    String time_update = sdf.format(resultdate);
                    // The stored date is replaced by the close time, so an edited note is
                    // re-dated.
                    db_note.updateData(noteId, time_update, edtContent.getText().toString());

                    data = db_note.getData("myProfile");
                    if (data == null)
                        data = new ArrayList<>();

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
                    // Unchanged stored note: no write, just back to the grid or the empty panel.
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
        }
        //----------------------------------- silme işlemi ----------------------------------------
        if (sil) {
            // Reached only when sil is true and noteId is non-empty. noteId is the string made by
            // String.valueOf(_id) in click, so Integer.valueOf turns it back into the row id.
            db_note.deleteItemSelected(Integer.valueOf(noteId));

            data = db_note.getData("myProfile");
            if (data == null)
                data = new ArrayList<>();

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
        }
        // Cleared on every non-returning path, so the next close starts from a new-note state
        // unless openContent sets them again.
        noteId = "";
        ilkContent = "";
        detail.btnAddNote.setTag("add");
    }

    /**
     * Hides the keyboard for whichever view in the activity has focus; with no focused view it
     * does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { // hangi fragmentte olduğunu kontrol için
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == true) { // gorunur olunca
            if (sayac == 0) sayac++;
        } else { // gozden kaybolunca
            // Leaving the page hides the keyboard, but only once the page has been visible at
            // least once.
            if (sayac > 0) {
                hideSoftKeyboard(getActivity());
            }
        }
    }

    /**
     * Binds each NoteItem to a card showing its formatted date and its content. It keeps the list
     * it is given, so closeContent builds a new adapter each time it replaces data.
     */
    public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.BaseHolder> {

        Context context;
        List<NoteItem> object_list;

        public NotesAdapter(Context context, List<NoteItem> data) {
            this.context = context;
            this.object_list = data;
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_card_item, null);
            return new BaseHolder(createView);
        }

        @Override
        public void onBindViewHolder(final BaseHolder holder, final int position) {
            holder.txtCardDate.setText(WhycaUtils.getFormattedStringDate(getContext(), object_list.get(position).date));
            holder.txtCardContent.setText(object_list.get(position).content);

            // All three listeners capture the position passed at bind time and call click with it.
            holder.txtCardContent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(position);
                }
            });
            holder.txtCardDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(position);
                }
            });
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(position);
                }
            });

            // Text size steps down by trimmed length in five bands: under 10, 10 to 19, 20 to 29,
            // 30 to 40, over 40. For example 25 characters picks notes_less_30, 40 picks
            // notes_less_40 and 41 picks notes_bigger_40.
            if (holder.txtCardContent.getText().toString().trim().length() < 10)
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_10));
            else if (holder.txtCardContent.getText().toString().trim().length() < 20)
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_20));
            else if (holder.txtCardContent.getText().toString().trim().length() < 30)
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_30));
            else if (holder.txtCardContent.getText().toString().trim().length() <= 40)
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_less_40));
            else if (holder.txtCardContent.getText().toString().trim().length() > 40)
                holder.txtCardContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.notes_bigger_40));
        }

        /**
         * Opens the tapped note in the editor, passing its id as a string, its content and its
         * stored date.
         */
        public void click(int position) {
            detail.actionBarSabitle();
            detail.btnAddNote.setTag("save");
            openContent(String.valueOf(object_list.get(position)._id), object_list.get(position).content, object_list.get(position).date);
        }

        @Override
        public int getItemCount() {
            return object_list.size();
        }

        /**
         * Holds the card's root view and its date and content text views, looked up once per
         * created holder.
         */
        public class BaseHolder extends RecyclerView.ViewHolder {
            public View mainView;

            public TextView txtCardDate, txtCardContent;
            public CardView card_item_note;

            public BaseHolder(View itemView) {
                super(itemView);
                this.mainView = itemView;

                txtCardDate = (TextView) mainView.findViewById(R.id.txtCardDate);
                txtCardContent = (TextView) mainView.findViewById(R.id.txtCardContent);
                card_item_note = (CardView) mainView.findViewById(R.id.card_item_note);
            }

            public View getView() {
                return mainView;
            }
        }
    }
}
