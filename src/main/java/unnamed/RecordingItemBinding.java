/*
 * Holds the views of one recording-list row so list code can fill the thumbnail, type badge, texts
 * and action buttons through fields. inflate and bind both end in the private constructor, which
 * looks each child up once by id, and getRoot hands back the card for the list to show.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.card.MaterialCardView;

import cz.lannelor.dashcamtravel.R;

/**
 * Binding of layout recording_item (hand-written: the views the code uses). One row of the recording list.
 */
public final class RecordingItemBinding implements BindingRoot {
    /**
     * The same object as card; kept under this name for getRoot.
     */
    private final MaterialCardView rootView;
    public final MaterialCardView card;
    public final ImageView thumbnail;
    public final FrameLayout typeBadge;
    public final ImageView typeIcon;
    public final TextView textClipCount;
    /**
     * Typed as a plain View, so only View methods such as visibility apply to it without a cast.
     */
    public final View label;
    public final TextView textTitle;
    public final TextView textSubtitle;
    public final TextView textInfo;
    public final TextView textSpeed;
    public final TextView textAltitude;
    public final TextView textTop;
    public final TextView textBottom;
    /**
     * The row's action buttons; the binding only exposes them and sets no listeners on them.
     */
    public final ImageView buttonOpen;
    public final ImageView buttonShare;
    public final ImageView buttonDetails;
    public final ImageView buttonSave;
    public final ImageView buttonDelete;
    public final ImageView buttonEdit;
    public final ImageView buttonMap;
    public final ImageView buttonMore;

    /**
     * Each lookup walks the card's tree once; an id missing from the layout leaves its field null.
     */
    private RecordingItemBinding(@NonNull MaterialCardView rootView) {
        this.rootView = rootView;
        this.card = rootView;
        this.thumbnail = rootView.findViewById(R.id.thumbnail);
        this.typeBadge = rootView.findViewById(R.id.typeBadge);
        this.typeIcon = rootView.findViewById(R.id.typeIcon);
        this.textClipCount = rootView.findViewById(R.id.textClipCount);
        this.label = rootView.findViewById(R.id.label);
        this.textTitle = rootView.findViewById(R.id.textTitle);
        this.textSubtitle = rootView.findViewById(R.id.textSubtitle);
        this.textInfo = rootView.findViewById(R.id.textInfo);
        this.textSpeed = rootView.findViewById(R.id.textSpeed);
        this.textAltitude = rootView.findViewById(R.id.textAltitude);
        this.textTop = rootView.findViewById(R.id.textTop);
        this.textBottom = rootView.findViewById(R.id.textBottom);
        this.buttonOpen = rootView.findViewById(R.id.buttonOpen);
        this.buttonShare = rootView.findViewById(R.id.buttonShare);
        this.buttonDetails = rootView.findViewById(R.id.buttonDetails);
        this.buttonSave = rootView.findViewById(R.id.buttonSave);
        this.buttonDelete = rootView.findViewById(R.id.buttonDelete);
        this.buttonEdit = rootView.findViewById(R.id.buttonEdit);
        this.buttonMap = rootView.findViewById(R.id.buttonMap);
        this.buttonMore = rootView.findViewById(R.id.buttonMore);
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static RecordingItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the parent's layout params are used, then added to
        // the parent by hand only when asked.
        View root = inflater.inflate(R.layout.recording_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecordingItemBinding bind(@NonNull View rootView) {
        // The layout's root element must be a MaterialCardView, or this cast throws
        // ClassCastException.
        return new RecordingItemBinding((MaterialCardView) rootView);
    }
}
