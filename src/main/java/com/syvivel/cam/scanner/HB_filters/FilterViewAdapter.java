/*
 * RecyclerView adapter over the PhotoFilter enum. It builds one row per constant, in declaration
 * order, labels each with the constant's name and wires it to pass that constant to FilterListener
 * when tapped. The list is fixed at construction, so no change notifications are ever needed.
 */
package com.syvivel.cam.scanner.HB_filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.R;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Lists every PhotoFilter by name; tapping a row hands that filter to the listener.
 */
public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.ViewHolder> {

    private final FilterListener mFilterListener;
    /**
     * Read once from the enum; row position i maps to the i-th declared constant.
     */
    private final PhotoFilter[] mFilters = PhotoFilter.values();

    public FilterViewAdapter(FilterListener filterListener) {
        mFilterListener = filterListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PhotoFilter filter = mFilters[position];
        // GRAY_SCALE is shown as "GRAY SCALE".
        holder.txtFilterName.setText(filter.name().replace('_', ' '));
        // The click listener is set again on every bind, so a recycled row reports the filter it
        // now shows, not the one it showed before.
        holder.itemView.setOnClickListener(v -> mFilterListener.onFilterSelected(filter));
    }

    @Override
    public int getItemCount() {
        return mFilters.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFilterName;

        ViewHolder(View itemView) {
            super(itemView);
            txtFilterName = itemView.findViewById(R.id.txtFilterName);
        }
    }
}
