/*
 * Holds no state, so one shared instance serves every caller.
 */
package com.melraren.homeworkoutsuite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows pictures stored in the app's assets.
 */
public class ImageLoaderUtil {

    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes the asset at assetPath into the view. A missing or undecodable asset leaves the
     * current image in place.
     */
    public void loadImageAssets(ImageView view, String assetPath) {
        // Opens the asset through the view's own context; try-with-resources closes the stream on
        // every path.
        try (InputStream in = view.getContext().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it can't decode, and then nothing is set.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            // Unreadable asset: keep what is shown.
        }
    }
}
