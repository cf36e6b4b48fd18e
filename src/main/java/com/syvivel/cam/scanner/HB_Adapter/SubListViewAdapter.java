/*
 * Shows the files of one folder from two parallel lists, paths and display names, which must stay
 * the same length and order because every action indexes both with one position. A tap opens an
 * action dialog (share, rename, delete, view) or, for folder types containing "ID", starts
 * SubFolderIDActivity with the path. Rename, delete and PDF export change the disk first, then the
 * lists, then call notifyDataSetChanged so every row rebinds with its current position. Viewing an
 * image opens a popup whose export button writes a one-page PDF beside it.
 */
package com.syvivel.cam.scanner.HB_Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.syvivel.cam.scanner.HB_Presenters.Folders.SubFolderIDActivity;
import com.syvivel.cam.scanner.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class SubListViewAdapter extends RecyclerView.Adapter<SubListViewAdapter.ViewHolder> {
    private final Activity context;
    private static final LayoutInflater inflater = null;
    private final ArrayList<String> filepath;
    private final ArrayList<String> filename;
    String folderType;

    @SuppressLint("StaticFieldLeak")


    public SubListViewAdapter(Activity cntxt, ArrayList<String> path, ArrayList<String> name, String folderType) {
        this.context = cntxt;
        filepath = path;
        filename = name;
        this.folderType = folderType;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void EditImage(final int p) {
        String name = filename.get(p);
        final String filePath = filepath.get(p);
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        LayoutInflater ly = context.getLayoutInflater();
        @SuppressLint("InflateParams") View editView = ly.inflate(R.layout.edit_layout, null);
        adb.setView(editView);
        final AlertDialog editDialog = adb.create();
        TextView textView = editView.findViewById(R.id.text_id);
        RelativeLayout cancel = editView.findViewById(R.id.cancel_btn);
        RelativeLayout share = editView.findViewById(R.id.share_btn);
        RelativeLayout rename = editView.findViewById(R.id.rename_btn);
        RelativeLayout delete = editView.findViewById(R.id.del_btn);
        RelativeLayout viewing = editView.findViewById(R.id.view_btn);
        RelativeLayout add_signature = editView.findViewById(R.id.add_signature);
        add_signature.setVisibility(View.GONE);
        textView.setText(name);
        cancel.setOnClickListener(v -> editDialog.dismiss());

        share.setOnClickListener(view -> {
            editDialog.dismiss();
            // PDF detection here is a substring test on the whole path, while rename checks the
            // name's ending. The PDF goes through the FileProvider authority made of the package
            // name plus ".fileprovider", which must match a provider the app declares. The
            // receiver gets read permission, and a missing file does nothing.
            if (filePath.contains(".pdf")) {
                File pdfFile = new File(filePath);
                if (pdfFile.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", pdfFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                    shareIntent.setType("application/pdf");
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            } else {
                // A failure building the image Uri, such as a path outside the provider's
                // configured roots, is caught and dropped, so the tap only closes the dialog.
                try {
                    File img = new File(filePath);
                    Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", img);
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

        rename.setOnClickListener(view -> {
            editDialog.dismiss();
            AlertDialog.Builder renameBuilder = new AlertDialog.Builder(context);
            LayoutInflater renameInflater = context.getLayoutInflater();
            // The save layout is reused for renaming, with its close icon and radio group hidden,
            // so only the name field and save button remain.
            View dialoglayout = renameInflater.inflate(R.layout.dialog_layout_save_id_document, null);
            renameBuilder.setView(dialoglayout);
            final AlertDialog renameNameDialog = renameBuilder.create();
            EditText save_edit_Name = dialoglayout.findViewById(R.id.save_edit_Name);
            Button btnSave = dialoglayout.findViewById(R.id.Btn_Save);
            View imgClose = dialoglayout.findViewById(R.id.save_img_Close);
            imgClose.setVisibility(View.GONE);
            View linearLayout = dialoglayout.findViewById(R.id.radioGroup);
            linearLayout.setVisibility(View.GONE);
            save_edit_Name.requestFocus();
            btnSave.setOnClickListener(v -> {
                renameNameDialog.dismiss();
                String newFileName = save_edit_Name.getText().toString().trim();

                // The input is trimmed before the check, so a name made only of spaces is refused.
                if (newFileName.isEmpty()) {
                    renameNameDialog.dismiss();
                    Toast.makeText(context, "Please Enter document name", Toast.LENGTH_LONG).show();
                } else {
                    String fileNameToSave;
                    // The new extension depends on whether the old name ends in ".pdf";
                    // otherwise ".jpg" is used even for other image types.
                    if (name.endsWith(".pdf")) {
                        // For example, "scan1.pdf" renamed to " Tax " becomes "Tax.pdf" in the
                        // same directory.
                        fileNameToSave = newFileName + ".pdf";
                    } else {
                        fileNameToSave = newFileName + ".jpg";
                    }
                    File sourceFile = new File(filePath);
                    File destination = new File(new File(filePath).getParent(), fileNameToSave);
                    // The lists change and success is shown only when renameTo succeeds; a name
                    // another file has is refused, since renameTo would replace that file.
                    if (destination.exists()) {
                        Toast.makeText(context, "File Already Exist", Toast.LENGTH_SHORT).show();
                    } else if (sourceFile.exists() && sourceFile.renameTo(destination)) {
                        // keep the list in step with the renamed file
                        filepath.set(p, destination.getPath());
                        filename.set(p, fileNameToSave);
                        Toast.makeText(context, "Rename Success", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    }
                    // Both notifications run on every outcome, including refusal and failure.
                    notifyItemChanged(p);
                    notifyDataSetChanged();
                }
            });

            renameNameDialog.show();
        });

        delete.setOnClickListener(view -> {
            editDialog.dismiss();
            // The index passed is the one captured when this dialog opened.
            Delete_Dialog(filePath, p);
        });

        viewing.setOnClickListener(view -> {
            editDialog.dismiss();
            // The chooser starts only when some installed app handles PDF views; otherwise the tap
            // does nothing. The toast appears only if starting the chooser itself throws.
            if (filePath.contains(".pdf")) {
                File pdfFile = new File(filePath);
                if (pdfFile.exists()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        PackageManager pm = context.getPackageManager();
                        Intent testIntent = new Intent(Intent.ACTION_VIEW);
                        testIntent.setType("application/pdf");
                        Intent chooser = Intent.createChooser(intent, "Choose");
                        if (pm.queryIntentActivities(testIntent, 0).size() > 0) {
                            try {
                                context.startActivity(chooser);
                            } catch (Throwable e) {
                                Toast.makeText(context, "PDF syvivel are not installed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            } else {
                // Any path without ".pdf" in it is treated as an image and shown in the in-app
                // popup.
                ShowPopUpImage(filePath, name);
            }
        });
        editDialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void generatePdf(String imagePath, String name) {
        try {
            Document document = new Document();
            // The PDF goes next to the source image as name + ".pdf"; an existing file with that
            // name is never overwritten.
            String dest = new File(imagePath).getParent() + File.separator + name + ".pdf";
            File pdfFile = new File(dest);
            if (pdfFile.exists()) {
                Toast.makeText(context, "File Already Exist", Toast.LENGTH_SHORT).show();
            } else {
                // The stream is closed also when the export fails part way.
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    PdfWriter.getInstance(document, out);
                    document.open();
                    Image image = Image.getInstance(imagePath);
                    image.setAlignment(5);
                    // 595 by 842 points is the default page of a new Document. scaleToFit keeps
                    // the aspect ratio, and the next line centers the result: a 1000 by 1000 image
                    // becomes 595 by 595 and is placed at x 0, y 123.5.
                    image.scaleToFit(595.0f, 842.0f); // Resize image to page size
                    image.setAbsolutePosition((595.0f - image.getScaledWidth()) / 2, (842.0f - image.getScaledHeight()) / 2); // Center image on the page
                    document.add(image);
                    // Closing the document here writes out the PDF; the try block then closes the
                    // stream.
                    document.close();
                }
                // The new file goes at the end of both lists, so it appears as the last row. Any
                // exception, including one from reading the image, is swallowed by the outer catch
                // before this point, so neither list changes and no toast shows.
                filepath.add(dest);
                filename.add(name + ".pdf");
                notifyDataSetChanged();
                Toast.makeText(context, "PDF Created", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void Delete_Dialog(String path, final int idx) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);
        dialog.setCancelable(true);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.textView1);
        txtMsg.setText("Sure You want to Delete this Image?");
        final Button yes = dialog.findViewById(R.id.btn_yes);
        Button no = dialog.findViewById(R.id.btn_no);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.GONE);
        yes.setOnClickListener(v -> {
            try {

                dialog.dismiss();
                // A file that could not be deleted keeps its entry.
                if (!new File(path).delete() && new File(path).exists()) {
                    Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    return;
                }
                File dirPath = new File(path).getParentFile();
                if (dirPath != null) {
                    // When the folder is left empty, it is deleted too and the activity is sent
                    // back; the entry is still removed from both lists afterwards. A null listing
                    // throws at the check, and the catch leaves both lists unchanged.
                    String[] fileList = dirPath.list();
                    Objects.requireNonNull(fileList);
                    if (fileList.length == 0)
                    {
                        dirPath.delete();
                        context.onBackPressed();
                    }
                }
                filepath.remove(idx);
                filename.remove(idx);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.toString();
            }
        });
        no.setOnClickListener(v -> dialog.dismiss());
        cancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows one image in a dialog with an export-to-PDF action. rect is a new, empty Rect, so the
     * minimum width and height set below are both 0.
     */
    public void ShowPopUpImage(String path, String name) {
        Rect rect = new Rect();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = context.getLayoutInflater();
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.activity_viewimage, null);
        int width = (int) (rect.width() * 1f);
        int height = (int) (rect.height() * 1f);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        TextView tvDocName = view.findViewById(R.id.docname);
        TextView shareASpdf = view.findViewById(R.id.txt_export_pdf);
        ImageView imgView = view.findViewById(R.id.imgView);
        tvDocName.setText(name);
        File imgFile = new File(path);
        imgView.setImageBitmap(Common.decodeFile(imgFile));
        shareASpdf.setOnClickListener(v -> {
            // Export uses the same path and name this popup was opened with.
            generatePdf(path, name);
            dialog.dismiss();
        });
        dialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public int getItemCount() {
        // The count comes from the path list. The name list must match it, because
        // onBindViewHolder reads both by position.
        return filepath.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        String name = filename.get(position);
        holder.title.setText(name);
        holder.title.setTextSize(12f);
        // The icon follows a substring test, so any name containing ".pdf" shows the PDF icon.
        if (name.contains(".pdf")) {
            holder.thumbnail.setImageResource(R.drawable.pdf);
        } else {
            holder.thumbnail.setImageResource(R.drawable.img);
        }
        holder.cardView.setOnClickListener(v -> {
            try {
                // A null folder type counts as a plain folder and opens the action dialog. A type
                // containing "ID" opens SubFolderIDActivity with from_inside and the path, but
                // only if the file still exists; otherwise a retry message shows.
                if (folderType == null || !folderType.contains("ID")) {
                    EditImage(position);
                } else {
                    if (new File(filepath.get(position)).exists()) {
                        Intent intent = new Intent(context, SubFolderIDActivity.class);
                        intent.putExtra("from_inside", true);
                        intent.putExtra("path", filepath.get(position));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
        });
        // Same behaviour as the card tap, so either part of the row responds.
        holder.thumbnail.setOnClickListener(view -> {
            try {

                if (folderType == null || !folderType.contains("ID")) {
                    EditImage(position);
                } else {
                    if (new File(filepath.get(position)).exists()) {
                        Intent intent = new Intent(context, SubFolderIDActivity.class);
                        intent.putExtra("from_inside", true);
                        intent.putExtra("path", filepath.get(position));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Pls try again later", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                e.toString();
            }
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
