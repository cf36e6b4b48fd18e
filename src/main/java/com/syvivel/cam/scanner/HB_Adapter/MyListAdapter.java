/*
 * Binds a list of folder path strings to rows that show the last path segment and an icon, and
 * opens the folder screen on tap. The intent carries the full stored string, not the shortened
 * name shown in the row.
 */
package com.syvivel.cam.scanner.HB_Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.HB_Presenters.Folders.SubFolderActivity;
import com.syvivel.cam.scanner.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists folder names; tapping a row opens SubFolderActivity for that folder.
 */
public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {

    Activity activity;
    private static final LayoutInflater inflater = null;
    private final ArrayList<String> folderNames;
    /**
     * The list is kept by reference, so changes the caller makes show after a notify call. The
     * activity is what starts SubFolderActivity.
     */
    public MyListAdapter(Activity cntxt, ArrayList<String> names) {
        this.activity = cntxt;
        folderNames = names;
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int p) {
        // Only the last segment is shown and compared, for example ".../Scans/QRCODE" gets the
        // image icon while ".../Scans/Invoice" gets the PDF icon. The match is exact and
        // case-sensitive.
        String name = new File(folderNames.get(p)).getName();
        if (name.equals("BARCODE") || name.equals("QRCODE")) {
            holder.thumbnail.setImageResource(R.drawable.img);
        } else {
            holder.thumbnail.setImageResource(R.drawable.pdf);
        }
        holder.title.setText(name);
        // Card and thumbnail do the same thing, passing the stored path under "foldername". The
        // entry is picked by the position captured at bind time, so list changes need a notify to
        // rebind.
        holder.cardView.setOnClickListener(v -> {
            String folderName = folderNames.get(p);
            Intent fileintent = new Intent(activity, SubFolderActivity.class);
            fileintent.putExtra("foldername", folderName);
            activity.startActivity(fileintent);
        });
        holder.thumbnail.setOnClickListener(v -> {
            String folderName = folderNames.get(p);
            Intent fileintent = new Intent(activity, SubFolderActivity.class);
            fileintent.putExtra("foldername", folderName);
            activity.startActivity(fileintent);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        RelativeLayout cardView;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
