/*
 * Binds a list of notes to card views in a RecyclerView and passes each tap on a card to the
 * callback as the card's position in the list being shown. The shown list is swapped by setFilter
 * during a search and by resetFilter afterwards. Both call notifyDataSetChanged, so every visible
 * card is bound again from the new list. While a search is shown, the positions sent to the
 * callback are positions in the search list, and the caller has to map them back to the full list.
 */
package com.solletix.mango.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletix.mango.R;
import com.solletix.mango.db.Note;

import java.util.ArrayList;

/**
 * Shows the notes of the home list as cards, each on its own color.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteHolder> {

    /**
     * The list shown: the caller's own list, which it changes and then notifies, or the list of a
     * search.
     */
    private ArrayList<Note> notes;
    /**
     * Receives every card tap with the tapped card's position in the shown list.
     */
    private OnNoteClickCallback callback;

    public NoteAdapter(ArrayList<Note> notes, OnNoteClickCallback callback) {
        this.notes = notes;
        this.callback = callback;
    }

    @NonNull
    @Override
    public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_card, parent, false);
        return new NoteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteHolder holder, int position) {
        // The position runs from 0 to getItemCount() - 1 of the list shown at bind time.
        Note note = notes.get(position);
        holder.title.setText(note.getTitle());
        holder.content.setText(note.getContent());
        holder.date.setText(note.getDate());
        // The note's color must be a string that Color.parseColor accepts, such as "#efebe9"; any
        // other string makes it throw, and the card is not bound.
        holder.card.setCardBackgroundColor(Color.parseColor(note.getColor()));
    }

    @Override
    public int getItemCount() {
        // Follows the shown list, so a search with two hits gives 2 here even when ten notes are
        // stored.
        return notes.size();
    }

    /**
     * Shows the notes found by a search.
     */
    public void setFilter(ArrayList<Note> filtered) {
        // Only the reference is swapped, so the notify call is what makes RecyclerView drop the
        // old rows; without it the counts and the bound cards would no longer match.
        notes = filtered;
        notifyDataSetChanged();
    }

    /**
     * Shows the whole notes list again.
     */
    public void resetFilter(ArrayList<Note> all) {
        notes = all;
        notifyDataSetChanged();
    }

    /**
     * Not static, so each holder reaches the adapter's callback field.
     */
    class NoteHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView title, content, date;

        NoteHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.note_card);
            title = itemView.findViewById(R.id.note_title);
            content = itemView.findViewById(R.id.note_content);
            date = itemView.findViewById(R.id.note_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, not at bind time, so the number
                    // reflects moves and filters made since the card was bound.
                    callback.clickToEditListener(getAdapterPosition());
                }
            });
        }
    }
}
