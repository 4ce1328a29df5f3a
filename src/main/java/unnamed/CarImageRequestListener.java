/*
 * Listener attached to each car image load. A successful load is left to the loader's own
 * handling. A failed load shows the default car drawable in the bound image view.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

import cz.lannelor.dashcamtravel.R;

public final class CarImageRequestListener implements ImageLoadListener {
    public final ActMainCarViewPagerItemBinding binding;
    public final CarImageAdapter adapter;

    public CarImageRequestListener(ActMainCarViewPagerItemBinding binding, CarImageAdapter adapter) {
        this.binding = binding;
        this.adapter = adapter;
    }

    public boolean onResourceReady(Drawable resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        Intrinsics.checkNotNullParameter(resource, "resource");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(dataSource, "dataSource");
        // Returning false, unlike the true returned on failure, leaves the loaded drawable to the
        // loader's normal handling.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, ImageTarget target, boolean isFirstResource) {
        Intrinsics.checkNotNullParameter(target, "target");
        this.binding.carImage.setImageDrawable(ResourceHelper.getDrawable(CarImageAdapter.getContext(this.adapter), R.drawable.act_main_car_default));
        // Returning true marks the failure as handled here, since the default drawable has already
        // been set directly.
        return true;
    }

    @Override
    public boolean onResourceLoaded(Object resource, Object model, ImageTarget target, ImageDataSource dataSource, boolean isFirstResource) {
        // Bridges the untyped callback to onResourceReady. A resource that is not a Drawable
        // throws ClassCastException at the cast.
        return this.onResourceReady((Drawable)resource, model, target, dataSource, isFirstResource);
    }
}
