/*
 * Backs the main note list. The constructor and setActualNotes sort the notes in place: favorites
 * first, then by the mode stored in preferences. setActualNotes also reloads folder names from the
 * database. Each bind reads the note's rubric from the database, with Utils.searchFuckingRubric as
 * a fallback. Whether that rubric has a password, and whether it is unlocked, decides which text,
 * lock icon and detail row appear. Clicks and long clicks repeat the same rubric check. For a
 * locked folder they go to the verifyPassword callbacks; otherwise a click opens the note and a
 * long click goes to clickOnNote.
 */
package info.weldanix.notepad.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesHolder> {

    private final ActionItemsListener listener;
    private List<Note> notes;
    /**
     * Maps a rubric id to its folder name for the detail line. An id missing from the map passes
     * null into that format string.
     */
    private Map<Integer, String> namesOfRubric;
    private Context context;
    private LayoutInflater inflater;

    public NotesAdapter(List<Note> notes,
                        Map<Integer, String> namesOfRubric,
                        LayoutInflater inflater,
                        Context context,
                        ActionItemsListener listener
    ) {
        this.namesOfRubric = namesOfRubric;
        this.listener = listener;
        this.notes = notes;
        // sortNotes uses only the notes and preferences, so running it before context and inflater
        // are assigned is fine.
        sortNotes();
        this.context = context;
        this.inflater = inflater;
    }

    @NonNull
    @Override
    public NotesHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_note, parent, false);
        return new NotesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotesHolder holder, int position) {
        Bloknote.simpleLog("click bind on position " + position);
        holder.bindNote(notes.get(position));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }


    public class NotesHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleTextView;
        private TextView contentTextView;
        private TextView nameOfRubricTv;
        private TextView dateCreateTV;
        private TextView dateEditTV;
        private CardView cardView;
        private CardView colorCardView;
        private ImageView lockNoteIv;
        private ImageView favoriteIv;
        private LinearLayout detailLL;
        private LinearLayout separatorLl;
        private int idNote;
        private int idRubric;
        /**
         * There is one LayoutParams object per holder. It is changed on every bind and set on
         * cardView again.
         */
        private final FrameLayout.LayoutParams lp;
        private final Resources resources;
        /**
         * This is 3dp converted to pixels for the current screen; at density 2.0 it is 6 px. It is
         * the card margin used for notes that carry a color tag.
         */
        private final int px;

        NotesHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_item_note_tv);
            contentTextView = itemView.findViewById(R.id.content_item_note_tv);
            nameOfRubricTv  = itemView.findViewById(R.id.name_of_rubric_tv);
            dateCreateTV    = itemView.findViewById(R.id.date_create_note_tv);
            dateEditTV      = itemView.findViewById(R.id.date_edit_note_tv);
            cardView        = itemView.findViewById(R.id.wrap_card_view);
            colorCardView   = itemView.findViewById(R.id.color_card_view);
            lockNoteIv      = itemView.findViewById(R.id.lock_note_iv);
            favoriteIv      = itemView.findViewById(R.id.favorite_iv);
            detailLL        = itemView.findViewById(R.id.date_note_container);
            separatorLl     = itemView.findViewById(R.id.separator);

            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);

            favoriteIv.setOnClickListener(this);

            lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            resources = App.getContext().getResources();
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, resources.getDisplayMetrics());

            // Text sizes and the line limit are read from preferences only when a holder is
            // created, so a changed preference reaches only holders created afterwards.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getTitleSize());
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getContentSize());
            contentTextView.setMaxLines(BlocknotePreferencesManager.getSizeLineNote());
        }

        void bindNote(final Note note) {


            int color;
            try {
                // Tags hold a color int written as a decimal string. If the text is not numeric,
                // or tags is null, the catch skips this step. The card then keeps the color and
                // margins from whatever note the holder showed before.
                if (!note.getTags().isEmpty()) {
                    color = Integer.parseInt(note.getTags());
                    colorCardView.setCardBackgroundColor(color);
                    separatorLl.setBackgroundColor(color);
                    lp.setMargins(px, px, px, px);
                } else {
                    separatorLl.setBackgroundColor(Utils.Theme.getTextColor());
                    colorCardView.setCardBackgroundColor(null);
                    lp.setMargins(0, 0, 0, 0);
                }
            } catch (Exception ignored) {
            }


            // Setting the params again is what makes the changed margins take effect.
            cardView.setLayoutParams(lp);

            // These views are made visible again because a recycled holder may still have them
            // hidden from its previous note.
            favoriteIv.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            contentTextView.setVisibility(View.VISIBLE);
            idNote = note.getId();
            idRubric = note.getIdRubric();

            if (note.isFavorite()) {
                favoriteIv.setVisibility(View.VISIBLE);
            } else {
                favoriteIv.setVisibility(View.GONE);

            }

            // The rubric is read on the calling thread for every row bound.
            Rubric rubric = DbHandler.getInstance(App.getContext()).readRubric(idRubric);
            if (rubric == null) {
                rubric = Utils.searchFuckingRubric(idRubric);
            }
            // Any exception in this block, for example a rubric that is still null, ends the bind
            // silently.
            try {
                // A non-empty password marks a protected folder. Its notes never show the date and
                // folder detail row.
                if (!rubric.getPwd().isEmpty()) {
                    lockNoteIv.setVisibility(View.VISIBLE);
                    detailLL.setVisibility(View.GONE);
                    // In an unlocked folder the note is shown in full with the unlock icon. If
                    // both title and content are empty, the empty-note string takes the title's
                    // place.
                    if (Utils.LockManager.folderIsUnlock(idRubric)) {
                        Picasso.get().load(R.drawable.unlock).into(lockNoteIv);
                        if (note.getTitle().isEmpty() && note.getContent().isEmpty()) {
                            titleTextView.setText(context.getString(R.string.empty_note_with_dada));
                            contentTextView.setText("");
                        } else {
                            titleTextView.setText(note.getTitle());
                            contentTextView.setText(note.getContentText());
                        }
                    } else {
                        Picasso.get().load(R.drawable.lock).into(lockNoteIv);
                        // In a locked folder the content is always blank. The title shows only
                        // when it is not blank after trimming and the show-lock-title preference
                        // is on; otherwise the lock string is shown.
                        if (note.getTitle().trim().isEmpty()) {
                            titleTextView.setText(App.getContext().getString(R.string.lock_note));
                            contentTextView.setText("");
                        } else {
                            if (BlocknotePreferencesManager.getShowLockTitle()) {
                                titleTextView.setText(note.getTitle());
                                contentTextView.setText("");
                            } else {
                                titleTextView.setText(App.getContext().getString(R.string.lock_note));
                                contentTextView.setText("");
                            }
                        }
                    }
                } else {

                    // This test trims, but the checks below do not. So a title of "  " with real
                    // content keeps the title view visible, showing only spaces.
                    if (note.getTitle().trim().isEmpty() && note.getContent().trim().isEmpty()) {
                        titleTextView.setText(context.getString(R.string.empty_note_with_dada));
                        contentTextView.setText("");
                    } else {
                        if (note.getTitle().isEmpty()) {
                            titleTextView.setVisibility(View.GONE);
                        } else {
                            titleTextView.setVisibility(View.VISIBLE);
                            titleTextView.setText(note.getTitle());
                        }
                        // getContentText() is tested here, while the blank test above used
                        // getContent().
                        if (note.getContentText().isEmpty()) {
                            contentTextView.setVisibility(View.GONE);
                        } else {
                            contentTextView.setVisibility(View.VISIBLE);
                            contentTextView.setText(note.getContentText());
                        }
                    }
                    lockNoteIv.setVisibility(View.GONE);

                    // Mode 0 fills and shows the folder, creation and edit lines. Mode 1 hides
                    // them. Mode 2 also hides the content and puts the empty-note string in a
                    // blank title. Any other value leaves the detail row as the recycled holder
                    // had it.
                    final int showDetail = BlocknotePreferencesManager.getShowDetail();
                    switch (showDetail) {
                        case 0:
                            // The creation date is the stored string as it is, while the edit date
                            // goes through App.getBeautyDate.
                            final String sCreate = String.format(context.getString(R.string.create), note.getDateCreateAt());
                            final String sEdit   = String.format(context.getString(R.string.edit), App.getBeautyDate(note.getDateEdit(), false));
                            final String sParent = String.format(context.getString(R.string.folder), namesOfRubric.get(note.getIdRubric()));

                            nameOfRubricTv.setText(sParent);
                            dateCreateTV.setText(sCreate);
                            dateEditTV.setText(sEdit);
                            detailLL.setVisibility(View.VISIBLE);
                        break;
                        case 1:
                            detailLL.setVisibility(View.GONE);
                        break;
                        case 2:
                            if (note.getTitle().trim().isEmpty()) {
                                titleTextView.setVisibility(View.VISIBLE);
                                titleTextView.setText(App.getContext().getString(R.string.empty_note_with_dada));
                            }
                            detailLL.setVisibility(View.GONE);
                            contentTextView.setVisibility(View.GONE);
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onClick(View v) {


            // favoriteIv also sends its clicks here, but only the card's id leads to an action.
            if (v.getId() == R.id.wrap_card_view) {
                Rubric rubric = DbHandler.getInstance(App.getContext()).readRubric(idRubric);

                if (rubric == null) {
                    rubric = Utils.searchFuckingRubric(idRubric);
                }
                // The rubric is read again at tap time, so the lock check uses the folder's
                // current state, not its state when the row was bound.
                if (!rubric.getPwd().isEmpty() && !Utils.LockManager.folderIsUnlock(idRubric)) {
                    listener.verifyPassword(idNote, idRubric);
                } else {
                    listener.navigateToNoteScreen(idNote, idRubric);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {

            Rubric rubric = DbHandler.getInstance(App.getContext()).readRubric(idRubric);

            if (rubric == null) {
                rubric = Utils.searchFuckingRubric(idRubric);
            }
            if (!rubric.getPwd().isEmpty() && !Utils.LockManager.folderIsUnlock(idRubric)) {
                // getAdapterPosition is taken at press time, so it follows moves made since
                // binding.
                listener.verifyPasswordLongClick(idNote, idRubric, getAdapterPosition());
            } else {
                listener.clickOnNote(idNote, getAdapterPosition());

            }

            // Returning true consumes the long press, so no click is sent after it.
            return true;
        }
    }

    public void setActualNotes(List<Note> notes) {
        this.notes = notes;
        // Folder names are reloaded with the notes so that new or renamed folders appear on the
        // next bind.
        namesOfRubric = DbHandler.getInstance(App.getContext()).getMapNamesOfRubrics();
        sortNotes();
        notifyDataSetChanged();
    }

    private void sortNotes() {
        int sortMode = BlocknotePreferencesManager.getSortNotes();
        // Favorites come before non-favorites. Within the same favorite status, mode 0 compares
        // the lowercased, trimmed title plus content; mode 1 puts the newest edit first; mode 2
        // puts the newest creation date first. Any other mode treats the pair as equal. For
        // example, in mode 1 edit times 1000 and 2000 sort as 2000 first.
        Collections.sort(notes, (o1, o2) -> {

            boolean isFavorite1 = o1.isFavorite();
            // These strings are rebuilt on every comparison, including in the date modes that
            // never use them.
            final String text1 = (o1.getTitle().trim() + o1.getContent().trim()).toLowerCase();
            boolean isFavorite2 = o2.isFavorite();
            final String text2 = (o2.getTitle().trim() + o2.getContent().trim()).toLowerCase();

            if (isFavorite1 == isFavorite2) {
                if (sortMode == 0) {

                    return text1.compareTo(text2);
                } else if (sortMode == 1) {
                    if (o2.getDateEdit().getTime() == o1.getDateEdit().getTime()) {
                        return 0;
                    } else {
                        // Comparing the long difference by its sign avoids casting it to int,
                        // where a large gap would overflow.
                        return o2.getDateEdit().getTime() - o1.getDateEdit().getTime() > 0 ? 1 : -1;
                    }
                } else if (sortMode == 2) {
                    // If either date string fails to parse, its Date stays null and the getTime
                    // call below throws.
                    Date created1 = null, created2 = null;
                    try {
                        created2 = Utils.getDateFormat().parse(o2.getDateCreateAt());
                        created1 = Utils.getDateFormat().parse(o1.getDateCreateAt());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (created2.getTime() == created1.getTime()) {
                        return 0;
                    } else {
                        return created2.getTime() - created1.getTime() > 0 ? 1 : -1;
                    }
                }
            } else {
                if (isFavorite1) {
                    return -1;
                }
                if (isFavorite2) {
                    return 1;
                }
            }
            return 0;

        });
    }
    public interface ActionItemsListener {

        void setFavoriteNote(int idNote);
        void navigateToNoteScreen(int idNote, int idRubric);
        void clickOnNote(int idNote, int position);

        void verifyPassword(int idNote, int idRubric);

        void verifyPasswordLongClick(int idNote, int idRubric, int adapterPosition);
    }
}
