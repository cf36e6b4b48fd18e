/*
 * Shows saved Images rows in a RecyclerView, each with a thumbnail, its added date and its
 * zero-based position, and passes taps back to the hosting screen. Each bound row carries its
 * Images object as the view tag. A tap copies that tag into the shared Common.selected_image and
 * only then calls the ImageClicked callback, so the callback reads the chosen image from Common
 * rather than from an argument.
 */
package com.syvivel.cam.scanner.HB_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    List<Images> images;
    Context ctx;
    ImageClicked callback;

    /**
     * The third argument must implement ImageClicked, or the cast throws ClassCastException here.
     * ctx is used only to inflate rows and the popup menu.
     */
    public FileAdapter(List<Images> images, Context ctx, Context callback) {
        this.images = images;
        this.ctx = ctx;
        this.callback = (ImageClicked) callback;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both click listeners in ViewHolder read this tag, so it is set on every bind; otherwise
        // a recycled row would report the item it showed before.
        holder.itemView.setTag(images.get(position));
        File secondFile = new File(images.get(position).getSecondPath());
        File mainFile = new File(images.get(position).getPath());
        // The number shown is the zero-based adapter position, so the first row reads 0.
        holder.priority.setText(String.valueOf(position));
        holder.dateTime.setText(images.get(position).getAddedAt());
        // The second path wins when its file exists, then the main path. With neither on disk, the
        // bundled placeholder is set, so a recycled row never keeps the old picture.
        if (secondFile.exists()) {
            Picasso.get().load(secondFile).centerCrop().fit().into(holder.imgView);
        } else if (mainFile.exists()) {
            Picasso.get().load(mainFile).centerCrop().fit().into(holder.imgView);
        } else {
            holder.imgView.setImageResource(R.drawable.img);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.file_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        ImageView imgMore;
        TextView dateTime;
        TextView priority;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.image);
            imgMore = itemView.findViewById(R.id.imgMore);
            dateTime = itemView.findViewById(R.id.tvImageDate);
            priority = itemView.findViewById(R.id.tvImagePriority);
            imgView.setOnClickListener(v -> {
                Common.selected_image = (Images) itemView.getTag();
                callback.openImage();
            });
            imgMore.setOnClickListener(v -> {
                Common.selected_image = (Images) itemView.getTag();
                showPopUpMenuOnMoreClicked(imgMore);
            });
        }

    }

    private void showPopUpMenuOnMoreClicked(ImageView imgMore) {
        PopupMenu popupMenu = new PopupMenu(ctx, imgMore);
        popupMenu.getMenuInflater().inflate(R.menu.file_more_option_menu, popupMenu.getMenu());
        popupMenu.show(); //showing popup menu
        // Only the delete item is handled; any other id returns false. The selected image was
        // already stored in Common before the menu opened.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.moreDelete:
                             callback.deleteImage();
                            return true;
                        default:
                            return false;
                    }
                }
        );
    }

    public interface ImageClicked {
        void openImage();

        void EditImage();

        void deleteImage();
    }
}
