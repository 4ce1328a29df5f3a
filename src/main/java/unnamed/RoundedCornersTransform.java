/*
 * Glide transformation for recording thumbnails: transform paints the background colour, draws the
 * source through a bitmap shader as a rounded rectangle of the same size, and may write the label
 * centred on top. The four settings decide the output, so all of them feed the disk cache key,
 * equals and hashCode, which Glide uses to tell cached results apart.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Thumbnail of a recording: drawn on the background colour with rounded corners. A frame that is
 * all one colour (a video whose recording did not complete gives no picture) gets the label
 * written across it instead, when drawLabel is set.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private final String label;
    private final float textSize;
    private final int backgroundColor;
    private final boolean drawLabel;

    public RoundedCornersTransform(String label, float textSize, int backgroundColor, boolean drawLabel) {
        this.label = label;
        this.textSize = textSize;
        this.backgroundColor = backgroundColor;
        this.drawLabel = drawLabel;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size, not outWidth and outHeight, and comes from Glide's
        // pool, so it may be a reused bitmap.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Filling first covers any old pixels of a pooled bitmap and gives the corners outside the
        // rounded rectangle this colour.
        canvas.drawColor(backgroundColor);

        // A sixteenth of the shorter side: a 320x180 frame gets 180 / 16 = 11.25 px corners.
        float radius = Math.min(width, height) / 16f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With a rectangle the size of the bitmap, the shader maps the source pixel for pixel, so
        // CLAMP never stretches an edge into view.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        if (drawLabel && label != null && isBlank(toTransform)) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(textSize);
            text.setTextAlign(Paint.Align.CENTER);
            // The baseline is moved down by half the text size to centre the text roughly: height
            // 180 and size 40 give y = (180 + 40) / 2 = 110.
            canvas.drawText(label, width / 2f, (height + textSize) / 2f, text);
        }
        return result;
    }

    /** All of a few sampled pixels have one colour. */
    private static boolean isBlank(Bitmap bitmap) {
        // The top-left pixel is compared with four points on the diagonal at 1/5 to 4/5 of each
        // side: for 100x50 they are (20,10), (40,20), (60,30) and (80,40).
        int first = bitmap.getPixel(0, 0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int i = 1; i <= 4; i++) {
            if (bitmap.getPixel(w * i / 5, h * i / 5) != first) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Every setting goes into the key, so thumbnails made with different settings are cached
        // apart.
        messageDigest.update(("RoundedCornersTransform" + label + textSize + backgroundColor + drawLabel)
                .getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        // Compares the same four fields as the cache key, so Glide treats equal transforms as
        // interchangeable.
        return textSize == other.textSize && backgroundColor == other.backgroundColor
                && drawLabel == other.drawLabel && java.util.Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping the two consistent.
        return java.util.Objects.hash(label, textSize, backgroundColor, drawLabel);
    }
}
