/*
 * Shows a list of strings as one-line rows and hands the tapped row's text to the listener. The
 * click handler is set once per holder and reads the holder's current position at click time, so
 * it stays right after rebinding.
 */
package com.melraren.homeworkoutsuite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of plain text; a click reports the row's text. Used by the menu and the other simple lists.
 * The list is shown as given, so a caller that changes it notifies the adapter.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemSelectedListener {
        void onItemClick(String item);
    }

    private final List<String> items;
    private final OnItemSelectedListener listener;

    public MenuAdapter(List<String> items, OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * The framework's one-line row, whose root is its TextView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass serves as a holder.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        view.setOnClickListener(v -> {
            // Read at click time, so a row being removed reports nothing.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The list is read at click time, so a text the caller changed since binding is
                // what gets reported.
                listener.onItemClick(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
