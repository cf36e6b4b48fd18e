/*
 * Stand-in for silky-signature's com.williamww.silkysignature.views.SignaturePad (not served by the
 * Maven registry). A plain drawing view with only the members Create_Sign calls.
 */
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch strokes are drawn into an offscreen bitmap of the view's size, with the pen colour and a
 * stroke width halfway between the minimum and maximum width (in dp).
 */
public class SignaturePad extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minWidth = 2;
    private float maxWidth = 5;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private float lastX, lastY;
    private boolean empty = true;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Erases the drawing; the pad is empty again.
     */
    public void clear() {
        if (signatureBitmap != null) {
            signatureBitmap.eraseColor(Color.TRANSPARENT);
        }
        empty = true;
        invalidate();
    }

    /**
     * True until something is drawn, and again after {@link #clear()}.
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * The drawing on a white background, at the view's size.
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A new bitmap of the new size keeps what was drawn so far.
        Bitmap old = signatureBitmap;
        signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        signatureCanvas = new Canvas(signatureBitmap);
        if (old != null) {
            signatureCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || signatureCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                drawLine(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                drawLine(x, y);
                break;
            default:
                return false;
        }
        return true;
    }

    private void drawLine(float x, float y) {
        // The width is fixed at (2 + 5) / 2 = 3.5 dp, or 7 px at density 2, and strokes are
        // straight segments; the library varies width with stroke speed and smooths curves.
        paint.setStrokeWidth((minWidth + maxWidth) / 2 * getResources().getDisplayMetrics().density);
        // A line of length zero still leaves a round dot, so a tap draws a point.
        signatureCanvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
        empty = false;
        invalidate();
    }
}
