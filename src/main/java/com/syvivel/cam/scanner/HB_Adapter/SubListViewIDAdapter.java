/*
 * Shows a list of saved documents as rows and lets the user share, rename, delete, view or export
 * each one from a popup. The shared state is two parallel lists from the caller, paths and display
 * names, where row i uses entry i of each. The rename, delete and export actions write to both
 * lists at one index and then refresh the adapter. A tap on a row opens EditImage, which branches
 * on whether the path contains ".pdf": PDFs go to other apps through intents, while images open in
 * ShowPopUpImage, from which generatePdf writes a one-page PDF beside the image and appends it to
 * the lists.
 */
package com.syvivel.cam.scanner.HB_Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("SetTextI18n")
public class SubListViewIDAdapter extends RecyclerView.Adapter<SubListViewIDAdapter.ViewHolder> {

    /**
     * Must be an Activity and not a plain Context, because the dialogs use its getLayoutInflater
     * and a delete that empties a folder calls its onBackPressed.
     */
    private final Activity context;
    /**
     * Parallel to filename: index i of both lists describes the same document, so every insert,
     * removal or replacement must touch both at the same index.
     */
    private final ArrayList<String> filepath;
    private final ArrayList<String> filename;
    /**
     * Set by the constructor and overwritten by the view action with the path of the row being
     * opened; only that action reads it.
     */
    String selectedPath;

    /**
     * The lists are stored as given, not copied, so rename, delete and export also change the
     * caller's lists.
     */
    public SubListViewIDAdapter(Activity context, ArrayList<String> filepath, ArrayList<String> filename, String selectedPath) {

        this.context = context;
        this.filepath = filepath;
        this.filename = filename;
        this.selectedPath = selectedPath;
        // Replace the VM policy with one that has no detection rules
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "RecyclerView"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        final String titles = filename.get(position);
        viewHolder.title.setText(titles);
        viewHolder.title.setTextSize(12);
        // This is a substring test, so a name such as "scan.pdf.jpg" also gets the PDF icon.
        if (titles.contains(".pdf")) {
            viewHolder.thumbnail.setImageResource(R.drawable.pdf);
        } else {
            viewHolder.thumbnail.setImageResource(R.drawable.img);
        }
        // The position is captured at bind time. It stays correct because every list change in
        // this class calls notifyDataSetChanged, which rebinds rows with fresh positions.
        viewHolder.cardView.setOnClickListener(view -> {
            try {
                EditImage(position);
            } catch (Exception e) {
                e.toString();
            }
        });
        viewHolder.thumbnail.setOnClickListener(view -> {
            EditImage(position);
        });
    }

    @Override
    public int getItemCount() {

        // The count comes from filepath while titles come from filename, so filename must be at
        // least as long or onBindViewHolder throws.
        return filepath.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void EditImage(int order) {

        // Read once when the popup opens; every action below works on these captured values, not
        // on later list contents.
        final String name = filename.get(order);
        final String path = filepath.get(order);

        AlertDialog.Builder alertD = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.edit_layout, null);
        alertD.setView(layout);

        final AlertDialog editDialog = alertD.create();
        final TextView text_id = layout.findViewById(R.id.text_id);
        final RelativeLayout cancel_btn = layout.findViewById(R.id.cancel_btn);
        final RelativeLayout share_btn = layout.findViewById(R.id.share_btn);
        final RelativeLayout rename_btn = layout.findViewById(R.id.rename_btn);
        final RelativeLayout del_btn = layout.findViewById(R.id.del_btn);
        final RelativeLayout view_btn = layout.findViewById(R.id.view_btn);
        final RelativeLayout add_sign = layout.findViewById(R.id.add_signature);
        // This adapter never offers the signature action, so its button is hidden.
        add_sign.setVisibility(View.GONE);
        text_id.setText(name);

        cancel_btn.setOnClickListener(v -> editDialog.dismiss());
        share_btn.setOnClickListener(v -> {

            editDialog.dismiss();
            // The choice is made on the path, so any path containing ".pdf" is shared as a PDF and
            // everything else as an image.
            if (path.contains(".pdf")) {
                File file = new File(path);
                if (file.exists()) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    // Without this grant, the receiving app could not read the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("application/pdf");
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            } else {

                try {
                    File imageFile = new File(path);
                    Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", imageFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        rename_btn.setOnClickListener(v -> {

            editDialog.dismiss();
            AlertDialog.Builder renameBuilder = new AlertDialog.Builder(context);
            LayoutInflater renameInflater = context.getLayoutInflater();
            @SuppressLint("InflateParams") View renameLayout = renameInflater.inflate(R.layout.dialog_layout_save_id_document, null);
            renameBuilder.setView(renameLayout);
            final AlertDialog rename_dialoge = renameBuilder.create();

            final EditText save_edit_Name = renameLayout.findViewById(R.id.save_edit_Name);
            Button Btn_Save = renameLayout.findViewById(R.id.Btn_Save);
            final View save_img_Close = renameLayout.findViewById(R.id.save_img_Close);
            final View radgrp = renameLayout.findViewById(R.id.radioGroup);
            save_img_Close.setVisibility(View.GONE);
            radgrp.setVisibility(View.GONE);
            save_edit_Name.requestFocus();

            Btn_Save.setOnClickListener(view -> {
                rename_dialoge.dismiss();
                // Input is trimmed, so an entry of only spaces counts as empty and nothing is
                // renamed.
                String e_name = save_edit_Name.getText().toString().trim();
                if (e_name.isEmpty()) {
                    rename_dialoge.dismiss();
                    Toast.makeText(context, "Please Enter document name", Toast.LENGTH_LONG).show();
                } else {
                    String name_with_ext;
                    // The new extension follows the old display name: a name ending in ".pdf"
                    // gets ".pdf", and everything else gets ".jpg".
                    if (name.endsWith(".pdf")) {
                        // Example: old name "Scan.jpg" and input "Receipt" give "Receipt.jpg". An
                        // old "Scan.png" would also become "Receipt.jpg", because any non-PDF name
                        // gets ".jpg".
                        name_with_ext = e_name + ".pdf";
                    } else {
                        name_with_ext = e_name + ".jpg";
                    }
                    File sourceFile = new File(path);
                    String parent = new File(path).getParent();
                    // The new file stays in the same folder as the old one; only its name changes.
                    File destination = new File(parent, name_with_ext);
                    if (destination.exists()) {
                        // renameTo would replace the other file of that name.
                        Toast.makeText(context, "File Already Exist", Toast.LENGTH_SHORT).show();
                    } else if (sourceFile.exists() && sourceFile.renameTo(destination)) {
                        // Both lists change at the same index, so the row shows the new name and
                        // later actions on it use the new path.
                        filepath.set(order, destination.getPath());
                        filename.set(order, name_with_ext);
                        Toast.makeText(context, "Rename Success", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    }
                    // Both refresh calls run after every non-empty save, including a failed or
                    // refused rename.
                    notifyItemChanged(order);
                    notifyDataSetChanged();
                }
            });
            rename_dialoge.show();

        });
        del_btn.setOnClickListener(v -> {

            editDialog.dismiss();
            Delete_Dialog(path, order);
        });
        view_btn.setOnClickListener(v -> {

            // Stored on the adapter rather than in a local, so the field holds the last viewed
            // path.
            this.selectedPath = path;

            editDialog.dismiss();
            if (selectedPath.contains(".pdf")) {
                File file = new File(selectedPath);
                if (file.exists()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

                        final PackageManager packageManager = context.getPackageManager();
                        Intent listApps = new Intent(Intent.ACTION_VIEW);
                        listApps.setType("application/pdf");
                        final Intent openInChooser = Intent.createChooser(intent, "Choose");

                        // The query uses only the MIME type. If no app handles PDFs the list is
                        // empty, nothing is started and no message appears.
                        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(listApps, 0);

                        if (resInfoList.size() > 0) {

                            try {
                                context.startActivity(openInChooser);

                            } catch (Throwable e) {
                                Toast.makeText(context, "PDF northwindsoft are not installed", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.toString();
                    }
                }
            } else {
                // Non-PDF paths are treated as images and shown in the in-app popup.
                ShowPopUpImage(path, name);
            }
        });
        editDialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void generatePdf(String img_path, String name) {
        try {
            Document document = new Document();
            File imageFile = new File(img_path);
            String path = imageFile.getParent();

            // Example: image "/x/docs/a.jpg" with name "Scan 1" gives "/x/docs/Scan 1.pdf".
            String pdfPath = path + File.separator + name + ".pdf";
            File pdfFile = new File(pdfPath);
            if (pdfFile.exists()) {
                Toast.makeText(context, "File Already Exist", Toast.LENGTH_SHORT).show();
            } else {
                // The stream is closed also when the export fails part way.
                try (FileOutputStream out = new FileOutputStream(pdfPath)) {
                    PdfWriter.getInstance(document, out);

                    document.open();
                    Image image = Image.getInstance(img_path);
                    image.setAlignment(5);
                    image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                    // A4 is 595 by 842 points. An image scaled to 595 by 400 gets x = 0 and y =
                    // (842 − 400) / 2 = 221, which centres it on the page.
                    float x = (PageSize.A4.getWidth() - image.getScaledWidth()) / 2;
                    float y = (PageSize.A4.getHeight() - image.getScaledHeight()) / 2;
                    image.setAbsolutePosition(x, y);
                    document.add(image);
                    document.close();
                }
                // Appended at the end, so the new PDF shows up as the last row. These lines run
                // only after the stream has closed without an exception.
                filepath.add(pdfPath);
                filename.add(name + ".pdf");
                notifyDataSetChanged();
                Toast.makeText(context, "PDF Created", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.toString();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void Delete_Dialog(final String imagepath, final int order) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);
        dialog.setCancelable(true);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.textView1);
        txtMsg.setText("Sure You want to Delete this Image?");
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);
        final Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        btn_yes.setText("Delete");
        btn_yes.setOnClickListener(v -> {

            try {
                dialog.dismiss();
                File fdelete = new File(imagepath);
                // A file that could not be deleted keeps its entry.
                if (!fdelete.delete() && fdelete.exists()) {
                    Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    return;
                }
                File deletedFile = new File(imagepath);
                File path = deletedFile.getParentFile();
                if (path != null) {
                    // list returns null if the folder cannot be read. requireNonNull then throws,
                    // the catch below swallows it, and the entries stay in the lists even though
                    // the file is deleted.
                    String[] flist = path.list();
                    Objects.requireNonNull(flist);
                    // Remove the folder once its last file is gone
                    if (flist.length == 0) {
                        path.delete();
                        // Leaves the screen when its folder is gone; the entries are still removed
                        // afterwards.
                        context.onBackPressed();
                    }
                }
                // Removal is by index, so order must still match this row. Later entries shift
                // down by one, and the full refresh rebinds them with their new positions.
                filepath.remove(order);
                filename.remove(order);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.toString();
            }
        });

        btn_no.setOnClickListener(v -> dialog.dismiss());
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Caches the three views of a row from R.layout.custom so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        RelativeLayout cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Shows the image at pathName with its name and an export link. The bitmap comes from
     * Common.decodeFile.
     */
    public void ShowPopUpImage(String pathName, final String Name) {

        Rect displayRectangle = new Rect();
        AlertDialog.Builder alertD = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("InflateParams") View dialoglayout = inflater.inflate(R.layout.activity_viewimage, null);
        dialoglayout.setMinimumWidth((int) (displayRectangle.width() * 1f));
        dialoglayout.setMinimumHeight((int) (displayRectangle.height() * 1f));
        alertD.setView(dialoglayout);
        final AlertDialog dialog = alertD.create();

        final TextView docname = dialoglayout.findViewById(R.id.docname);
        final TextView txt_export_pdf = dialoglayout.findViewById(R.id.txt_export_pdf);
        ImageView imgView = dialoglayout.findViewById(R.id.imgView);

        docname.setText(Name);
        Bitmap bmp = Common.decodeFile(new File(pathName));

        imgView.setImageBitmap(bmp);

        txt_export_pdf.setOnClickListener(v -> {
            // Name is the full display name with its extension, so "Scan.jpg" is exported as
            // "Scan.jpg.pdf".
            generatePdf(pathName, Name);
            dialog.dismiss();
        });

        dialog.show();
    }
}
