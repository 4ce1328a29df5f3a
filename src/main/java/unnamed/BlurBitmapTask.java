/*
 * Background task that takes the overlay image from the cache, blurs it with RenderScript when the
 * options ask for it, and posts the resulting drawable to the main thread through
 * ApplyBackgroundTask. If the image is missing, nothing is posted. If blurring is off, the radius
 * is out of range or RenderScript throws, the image is used unblurred.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BlurBitmapTask extends  BackgroundRunnable {

    public final OverlayHost parent;

    public BlurBitmapTask(OverlayHost parent, AccessMarker marker) {
        this.parent = parent;
    }

    @Override
    public final void runTask() {

        Bitmap image = AdRuntime.getImageCache().getBitmap(this.parent.overlayInfo.options.imageKey);

        if (image == null) {
            return;
        }

        BitmapDrawable drawable;
        AdRuntime.getUtils();
        OverlayOptions settings = this.parent.overlayInfo.options;
        boolean blurBackground = settings.blurBackground;
        float blurRadius = settings.blurRadius;
        Context context = this.parent.context;

        // ScriptIntrinsicBlur takes radii above 0 and up to 25, so a radius of 0 or 30 skips
        // blurring and wraps the original bitmap.
        if (!blurBackground || blurRadius <=0 || blurRadius > 25) {
            drawable = new BitmapDrawable(context.getResources(), image);

        }else {
            try {
                Bitmap resizedImage = Bitmap.createScaledBitmap(image, image.getWidth(),
                        image.getHeight(), false);
                // A new mutable copy, so the blur never writes into the cached image.
                Bitmap res_bmp = resizedImage.copy(Bitmap.Config.ARGB_8888, true);

                RenderScript renderScript = RenderScript.create(context);
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
                        renderScript, Element.U8_4(renderScript));
                // The input allocation reads the scaled bitmap and the output allocation is backed
                // by the mutable copy, so copyTo leaves the blurred pixels in res_bmp.
                Allocation allocation = Allocation.createFromBitmap(
                        renderScript, resizedImage);

                Allocation tmpAlloc = Allocation.createFromBitmap(
                        renderScript, res_bmp);
                blur.setRadius(blurRadius);
                blur.setInput(allocation);
                blur.forEach(tmpAlloc);
                tmpAlloc.copyTo(res_bmp);
                allocation.destroy();
                tmpAlloc.destroy();
                blur.destroy();
                renderScript.destroy();
                drawable = new BitmapDrawable(context.getResources(), res_bmp);

            } catch (RuntimeException e) {
                drawable = new BitmapDrawable(context.getResources(), image);
            }

        }
        BitmapDrawable finaldrawable = drawable;
        // Posting moves the drawable to the main thread, where view changes must happen.
        MainThread.HANDLER.post(new ApplyBackgroundTask(this, finaldrawable));


    }
}
