/*
 * Adapter that shows one car image per list entry, where each entry is a file name. Creating a
 * holder inflates the pager item layout and binds it. Binding picks a built-in drawable for the
 * default or empty names, does nothing for the fake start and end names, and otherwise loads the
 * file from carsFolder later on the view's message queue. Each built-in name chosen is also saved
 * under "prefActMainCarFileName". Failed file loads fall back to the default drawable through
 * CarImageRequestListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cz.lannelor.dashcamtravel.R;
import cz.lannelor.dashcamtravel.screen.ActivityMain;

import java.io.File;
import java.util.List;

public final class CarImageAdapter  extends RecyclerView.g {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = CarImageAdapter.class.getSimpleName();
    public final ActivityMain activity;
    public final SharedPrefHelper sharedPreferences;
    public final File carsFolder;
    public final List carFileNames;
    public final Context context;

    public CarImageAdapter (ActivityMain activity, SharedPrefHelper sharedPref, File folderActMainCarFd, List listOfCarImages) {
        Intrinsics.checkNotNullParameter(activity, "act");
        Intrinsics.checkNotNullParameter(sharedPref, "sharedPref");
        Intrinsics.checkNotNullParameter(folderActMainCarFd, "folderActMainCarFd");
        Intrinsics.checkNotNullParameter(listOfCarImages, "listOfCarImages");
        this.activity = activity;
        this.sharedPreferences = sharedPref;
        this.carsFolder = folderActMainCarFd;
        this.carFileNames = listOfCarImages;
        // The activity also serves as the Context for inflating layouts and fetching drawables.
        this.context = (Context)this.activity;
    }

    /**
     * Static accessor so CarImageRequestListener can reach the adapter's context.
     */
    public static final Context getContext(CarImageAdapter adapter) {
        return adapter.context;
    }

    public void bindCarImage(CarImageAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ActMainCarViewPagerItemBinding binding = (ActMainCarViewPagerItemBinding)holder.getBinding();
        String carFileName = (String) this.carFileNames.get(position);
        // An empty name is treated like DEFAULT, so both show act_main_car_default and store the
        // DEFAULT file name.
        if(carFileName.length() == 0 || Intrinsics.areEqual(carFileName, CarImageType.DEFAULT.getFileName())) {
            binding.carImage.setImageDrawable(ResourceHelper.getDrawable(this.context, R.drawable.act_main_car_default));
            this.sharedPreferences.putString("prefActMainCarFileName", CarImageType.DEFAULT.getFileName());
        } else {


            CarImageType emptyType = CarImageType.EMPTY;
            if(Intrinsics.areEqual(carFileName, emptyType.getFileName())) {
                binding.carImage.setImageDrawable(ResourceHelper.getDrawable(this.context, R.drawable.act_main_car_empty));
                this.sharedPreferences.putString("prefActMainCarFileName", emptyType.getFileName());
            } else if(!Intrinsics.areEqual(carFileName, CarImageType.FAKE_START.getFileName()) && !Intrinsics.areEqual(carFileName, CarImageType.FAKE_END.getFileName())) {
                try {
                    // The load is posted to the image view, so it runs after the current pass. The
                    // lambda then checks that the activity is not closed before it starts the
                    // request.
                    binding.carImage.post(() -> bindCarImage$lambda$0(this, carFileName, binding));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int h() {
        return this.carFileNames.size();
    }

    @Override
    public void u(RecyclerView.d0 holder, int position) {
        // Casts to this adapter's ViewHolder, which is the holder type that w returns.
        this.bindCarImage((CarImageAdapter.ViewHolder)holder, position);
    }

    @Override
    public ViewHolder w(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false, so the parent list attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.act_main_car_view_pager_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new ViewHolder(view);
    }

    public static final void bindCarImage$lambda$0(CarImageAdapter this$0, String $carFileName, ActMainCarViewPagerItemBinding $bind) {
        Intrinsics.checkNotNullParameter(this$0, "");
        Intrinsics.checkNotNullParameter($carFileName, "$carFileName");
        Intrinsics.checkNotNullParameter($bind, "");
        if (!Flags.isActivityClosed(this$0.activity)) {
            // The name is resolved against carsFolder, so "car1.jpg" becomes carsFolder/car1.jpg.
            // The request then asks for PREFER_RGB_565, uses a cross-fade and
            // CarImageRequestListener, and targets carImage.
            File imgFile = new File(this$0.carsFolder, $carFileName);

            ((ImageRequest) com.bumptech.glide.a.t(this$0.activity).t(imgFile).n(BitmapFormat.PREFER_RGB_565))
                    .transition(CrossFadeOptions.withCrossFade())
                    .listener(new CarImageRequestListener($bind, this$0)).into($bind.carImage);
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

    }

    /**
     * Keeps the binding created once per inflated view, so bindCarImage can reach carImage
     * directly.
     */
    public final class ViewHolder extends RecyclerView.d0 {
        public final ActMainCarViewPagerItemBinding binding;

        public final ActMainCarViewPagerItemBinding getBinding() {
            return this.binding;
        }

        public ViewHolder(View  viewPagerItem) {
            super(viewPagerItem);
            Intrinsics.checkNotNullParameter(viewPagerItem, "viewPagerItem");
            ActMainCarViewPagerItemBinding itemBinding = ActMainCarViewPagerItemBinding.bind(viewPagerItem);
            Intrinsics.checkNotNullExpressionValue(itemBinding, "bind(...)");
            this.binding = itemBinding;
        }
    }
}
