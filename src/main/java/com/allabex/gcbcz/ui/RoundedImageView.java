/*
 * Draws its image, or a placeholder drawable from XML attributes, as a square with rounded corners
 * at the view's top-left. The rounded result is built once into a cached bitmap whose side is the
 * smaller of the view's width and height. Each image setter replaces the source and clears the
 * cache, so the next onDraw rebuilds it. Nothing is drawn while neither an image nor a placeholder
 * is present.
 */
package com.allabex.gcbcz.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.allabex.gcbcz.R;

public class RoundedImageView extends ImageView {


    private static final String TAG = "RoundedImageView";
    private Drawable placeHolder;
    private float cornerRadius;
    /**
     * Cached rounded result. Null means it must be rebuilt on the next onDraw.
     */
    private Bitmap framedPhoto;
    /**
     * Last bitmap set. It takes precedence over placeholder whenever it is non-null.
     */
    private Bitmap image;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0);

        // Indexes 0 and 1 follow the attribute order in R.styleable.RoundedImageView. The radius
        // defaults to 0, which gives square corners.
        this.placeHolder = ta.getDrawable(0);
        this.cornerRadius = ta.getDimension(1, 0);

        ta.recycle();

    }


    @Override
    protected void onDraw(Canvas canvas) {


        if (placeHolder != null || image != null) {

            if (framedPhoto == null) {
                // Example: a 200x120 view yields a 120x120 bitmap, drawn from the top-left corner.
                createFramedPhoto(Math.min(getWidth(), getHeight()));
            }
            canvas.drawBitmap(framedPhoto, 0, 0, null);

        }

    }

    private void createFramedPhoto(int diameter) {

        Drawable drawable = null;
        // A null image, including one passed to setImageBitmap, falls back to the placeholder.
        if (image != null) {
            drawable = new BitmapDrawable(image);

        } else {
            drawable = placeHolder;
        }

        // ARGB_8888 keeps an alpha channel, so the corners outside the mask stay transparent.
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF rect = new RectF(0.0f, 0.0f, diameter, diameter);


        // Draw the rounded mask, then draw the image through it with SRC_IN
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the mask's coverage matters here: SRC_IN keeps the drawable's own colours wherever
        // this shape was painted.
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawable.setBounds(0, 0, diameter, diameter);
        // The layer collects the drawable. On restore it is composited through the paint's SRC_IN
        // mode, so image pixels survive only inside the rounded rect.
        canvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);
        drawable.draw(canvas);
        canvas.restore();

        framedPhoto = output;

    }


    @Override
    public void setImageBitmap(Bitmap image) {
        this.image = image;
        // Clearing the cache makes the next onDraw rebuild from the new bitmap.
        this.framedPhoto = null;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // A null drawable is ignored, so the previous image stays.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setImageBitmap(bitmap);
        } else if (drawable != null) {
            // A shape, colour or vector is drawn once into a bitmap of its own size (1 pixel when it
            // has none), which createFramedPhoto stretches to the square.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            setImageBitmap(bitmap);
        }
    }

}
