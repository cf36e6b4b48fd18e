/*
 * Builds its palette in code. onCreate lays the twelve swatches out four per row in the order of
 * COLORS and converts sizes from dp to pixels by screen density. Each swatch is a plain View with
 * a GradientDrawable background and a name for accessibility. The dialog keeps no selection of its
 * own; it only reports the picked colour through the listener and then dismisses itself.
 */
package com.syvivel.cam.scanner.HB_utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog with a palette of colour swatches. The swatch of the initial colour is marked; tapping
 * a swatch reports its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Told the colour the user picked.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * COLORS and COLOR_NAMES are parallel arrays: entry i of one names entry i of the other, so
     * both must keep the same length and order.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN,
            0xFF008000, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private static final String[] COLOR_NAMES = {
            "Black", "Dark grey", "Grey", "White",
            "Red", "Orange", "Yellow", "Green",
            "Dark green", "Cyan", "Blue", "Magenta"};
    /**
     * With twelve colours this gives three full rows; a count not divisible by four leaves a
     * shorter last row.
     */
    private static final int COLUMNS = 4;

    private final int initialColor;
    private final OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a colour");
        float density = getContext().getResources().getDisplayMetrics().density;
        // Dp to pixels: at density 2.0 a swatch is 96 px square with 12 px margins.
        int size = (int) (48 * density);
        int margin = (int) (6 * density);

        LinearLayout palette = new LinearLayout(getContext());
        palette.setOrientation(LinearLayout.VERTICAL);
        palette.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at i = 0, 4 and 8, so row is set before its first addView.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                palette.addView(row);
            }
            final int color = COLORS[i];
            // The initial colour gets a thick dark border; the others a thin grey one.
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            // This is an exact ARGB match, so an initial colour outside the palette marks no
            // swatch; black gets a red border because a black one would not stand out.
            if (color == initialColor) {
                swatch.setStroke((int) (4 * density), color == Color.BLACK ? Color.RED : Color.BLACK);
            } else {
                swatch.setStroke((int) density, Color.LTGRAY);
            }
            View view = new View(getContext());
            view.setBackground(swatch);
            view.setContentDescription(COLOR_NAMES[i]);
            view.setOnClickListener(v -> {
                listener.colorChanged(color);
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }
        setContentView(palette);
    }
}
