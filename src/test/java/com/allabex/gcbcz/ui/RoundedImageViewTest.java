/*
 * Robolectric test that a RoundedImageView accepts a plain ColorDrawable and that setting a bitmap
 * afterwards marks the view invalidated.
 */
package com.allabex.gcbcz.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.allabex.gcbcz.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {

    /** A drawable that is no bitmap is taken, and each new image is drawn again at once. */
    @Test
    public void anyDrawableIsTakenAndRedrawn() {
        RoundedImageView view = new RoundedImageView(App.Instance);
        // A 20 by 20 layout gives the view the same size as the bitmap canvas it is drawn into.
        view.layout(0, 0, 20, 20);
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        view.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Clearing the flag after the first draw means the assertion sees only the invalidation
        // that setImageBitmap causes.
        shadowOf(view).clearWasInvalidated();
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
