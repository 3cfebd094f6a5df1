package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A picture stored mirrored about a diagonal (EXIF orientation 5 or 7), as a camera may store it, is
 * turned upright before it is sent. The picture upright: 3 by 2, its corners red (top left), green
 * (top right), blue (bottom left) and white (bottom right).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifBitmapUtilsTest {

    @Test
    public void aTransposedPictureComesOutUpright() {
        // Stored transposed: the upright picture's column x is the stored row x.
        Bitmap stored = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLACK);
        stored.setPixel(0, 0, Color.RED);
        stored.setPixel(0, 2, Color.GREEN);
        stored.setPixel(1, 0, Color.BLUE);
        stored.setPixel(1, 2, Color.WHITE);
        assertUpright(new ExifBitmapUtils(ExifInterface.ORIENTATION_TRANSPOSE).getOrientationAdjustedBitmap(stored));
    }

    @Test
    public void aTransversedPictureComesOutUpright() {
        // Stored transversed: the upright picture's corners mirrored about the other diagonal.
        Bitmap stored = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLACK);
        stored.setPixel(1, 2, Color.RED);
        stored.setPixel(1, 0, Color.GREEN);
        stored.setPixel(0, 2, Color.BLUE);
        stored.setPixel(0, 0, Color.WHITE);
        assertUpright(new ExifBitmapUtils(ExifInterface.ORIENTATION_TRANSVERSE).getOrientationAdjustedBitmap(stored));
    }

    private static void assertUpright(Bitmap shown) {
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        assertEquals("top left", Color.RED, shown.getPixel(0, 0));
        assertEquals("top right", Color.GREEN, shown.getPixel(2, 0));
        assertEquals("bottom left", Color.BLUE, shown.getPixel(0, 1));
        assertEquals("bottom right", Color.WHITE, shown.getPixel(2, 1));
    }
}
