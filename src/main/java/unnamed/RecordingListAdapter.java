/*
 * Displays a list of media items, videos and photos, as cards in a RecyclerView. Each row gets a
 * type badge, a coloured label, a set of action buttons dimmed or hidden by the item's flags, info
 * text rows and a Glide thumbnail. The constructor resolves every string, colour, gradient, tint
 * and Glide option once, and each bind reuses them. Selection is a set of adapter positions held
 * in a SparseBooleanArray. toggleSelection and clearSelection notify the changed rows, and the
 * rebind then applies the highlight or the default card colour. Every click and long-click on a
 * row is forwarded to the Listener with the row's current adapter position.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;

import cz.lannelor.dashcamtravel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordingListAdapter extends RecyclerView.Adapter<RecordingListAdapter.ItemViewHolder> {

    /**
     * Receives every click that ItemViewHolder forwards, keyed by the row's adapter position at
     * the moment of the click. That value comes from getBindingAdapterPosition, which is
     * RecyclerView.NO_POSITION (-1) if the row is no longer bound to this adapter.
     */
    public interface Listener {
        void onItemClick(int position);
        void onLongPress(int position);
        void onSelectClick(int position);
        void onOpenClick(int position);
        void onViewClick(View view, int position);
        void onShareClick(int position);
        void onDetailsClick(int position);
        void onSaveClick(int position);
        void onDeleteClick(int position);
        void onEditClick(int position);
        void onMapClick(int position);
    }

    /**
     * Log tag passed to AppUtils.writeLogFile.
     */
    public static final String TAG = "d12";

    public final Context context;
    public final PreferenceStore prefs;
    public final Activity host;
    /**
     * Held by reference from the caller and read without copying; getItem casts each element to
     * MediaItem, so any other element type fails with ClassCastException when it is read.
     */
    public final List items;
    public final Listener listener;
    public final Palette palette;
    /**
     * Keys are adapter positions, and only true values are ever stored, because toggleSelection
     * deletes a key rather than writing false. So size() equals the number of selected rows.
     */
    public final SparseBooleanArray selectedKeys;

    /**
     * Imperial units are used only when the preference is exactly "1"; the default "2" and any
     * other value select metric.
     */
    public final boolean imperialUnits;
    /**
     * A single options object shared by every thumbnail load in bind.
     */
    public final RequestOptions requestOptions;
    public final String fpsLabel;
    public final String kmLabel;
    public final String miLabel;
    public final String kmhLabel;
    public final String mphLabel;
    public final String maxLabel;
    public final String minLabel;
    public final String metersLabel;
    public final String feetLabel;
    public final String avgCharLabel;
    public final String mp4UncompletedLabel;
    public final float mp4UncompletedSize;
    /**
     * Card background for selected rows, applied by applyHighlight.
     */
    public final int themeColor;
    public final float labelRadius;
    /**
     * There is one gradient instance per label colour, and every row with that label type gets the
     * same instance as its background.
     */
    public final GradientDrawable purpleGradient;
    public final GradientDrawable blueGradient;
    public final GradientDrawable greenGradient;
    public final GradientDrawable yellowGradient;
    public final GradientDrawable redGradient;
    public final ColorStateList redTint;
    public final ColorStateList blueTint;
    public final Drawable videoIcon;
    public final Drawable photoIcon;

    public RecordingListAdapter(List items, Listener listener,
                                Activity host, PreferenceStore prefs) {
        this.items = items;
        this.listener = listener;
        this.host = host;
        this.context = host;
        this.prefs = prefs;

        Resources res = host.getResources();
        this.palette = new Palette(host);
        this.selectedKeys = new SparseBooleanArray();
        // Compares the stored string, so a missing preference falls back to "2", which means
        // metric.
        this.imperialUnits = prefs.getString("prefUnits", "2").equals("1");
        RequestOptions opts = new RequestOptions();
        // The transparent placeholder shows while a thumbnail loads. RGB_565 uses 2 bytes per
        // pixel instead of 4 and has no alpha channel. centerCrop fills the view, cropping any
        // overflow.
        opts = opts.placeholder(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        opts = opts.format(DecodeFormat.PREFER_RGB_565);
        opts = opts.centerCrop();
        this.requestOptions = opts;
        this.fpsLabel = res.getString(R.string.fps);
        this.kmLabel = res.getString(R.string.km);
        this.miLabel = res.getString(R.string.mi);
        this.kmhLabel = res.getString(R.string.km_h);
        this.mphLabel = res.getString(R.string.mph);
        // Lower-cased with the default locale so the word reads inline, as in "max 90 km/h".
        this.maxLabel = res.getString(R.string.max).toLowerCase();
        this.minLabel = res.getString(R.string.min).toLowerCase();
        this.metersLabel = res.getString(R.string.meters);
        this.feetLabel = res.getString(R.string.feet);
        this.avgCharLabel = res.getString(R.string.avgChar);
        this.mp4UncompletedLabel = res.getString(R.string.mp4Uncompleted);
        this.mp4UncompletedSize = res.getDimensionPixelSize(R.dimen.activityPlayVideoMP4Uncomplete);
        // Falls back to ThemeColor.DEFAULT when the preference lookup returns null, so the
        // highlight colour is always resolved.
        ThemeColor tc = (ThemeColor) prefs.findByPrefKey("prefAppThemeColoredDark", ThemeColor.class);
        if (tc == null) {
            tc = ThemeColor.DEFAULT;
        }
        this.themeColor = ContextCompat.getColor(host, tc.getColorRes());
        this.labelRadius = res.getDimension(R.dimen.actPlayItemLabelRadius);
        // Each label gradient runs top to bottom, from the label's own colour to the palette
        // colour.
        this.purpleGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(host, LabelType.PURPLE.getColorRes()), palette.getColor()});
        this.blueGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(host, LabelType.BLUE.getColorRes()), palette.getColor()});
        this.greenGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(host, LabelType.GREEN.getColorRes()), palette.getColor()});
        this.yellowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(host, LabelType.YELLOW.getColorRes()), palette.getColor()});
        this.redGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(host, LabelType.RED.getColorRes()), palette.getColor()});
        this.redTint = ContextCompat.getColorStateList(host, R.color.dashcamRed);
        this.blueTint = ContextCompat.getColorStateList(host, R.color.dashcamBlue);
        this.videoIcon = ContextCompat.getDrawable(host, R.drawable.act_play_item_video);
        this.photoIcon = ContextCompat.getDrawable(host, R.drawable.noti_btn_photo);

        AppUtils.writeLogFile(TAG, "ItemAdapter()", 7);
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, including -1.
     */
    public MediaItem getItem(int position) {
        return (MediaItem) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id instead of its position; RecyclerView reads this when stable ids
        // are enabled.
        return getItem(position).getId();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the inflater from the parent's context so the row is styled with the parent's
        // theme.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passes attachToParent false because RecyclerView attaches the row view itself.
        RecordingItemBinding binding = RecordingItemBinding.inflate(inflater, parent, false);
        MaterialCardView view = binding.getRoot();
        return new ItemViewHolder(view, binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Both branches are required because holders are recycled: without resetBackground, a card
     * that was highlighted for one position would stay highlighted after being rebound to an
     * unselected one.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        holder.bind(getItem(position));
        if (isSelectedPosition(position)) {
            holder.applyHighlight();
        } else {
            holder.resetBackground();
        }
    }

    /**
     * Builds the full position list and then searches it, so each check walks every selected key.
     */
    private boolean isSelectedPosition(int position) {
        return getSelectedPositions().contains(position);
    }

    /**
     * Returns a new list on each call, with positions in ascending order because
     * SparseBooleanArray keeps its keys sorted. Changing the returned list does not affect the
     * selection.
     */
    public List getSelectedPositions() {
        List selected = new ArrayList(selectedKeys.size());
        int size = selectedKeys.size();
        for (int i = 0; i < size; i++) {
            selected.add(selectedKeys.keyAt(i));
        }
        return selected;
    }

    public int getSelectedCount() {
        return selectedKeys.size();
    }

    /**
     * Resolves each selected position through getItem, so a selected position past the end of the
     * current list throws.
     */
    public int countSelectedPhotos() {
        int count = 0;
        int size = selectedKeys.size();
        for (int i = 0; i < size; i++) {
            MediaItem item = getItem(selectedKeys.keyAt(i));
            if (item.isPhoto()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Counts only isVideo items. An item that is neither video nor photo is counted by neither
     * this method nor countSelectedPhotos.
     */
    public int countSelectedClips() {
        int count = 0;
        int size = selectedKeys.size();
        for (int i = 0; i < size; i++) {
            MediaItem item = getItem(selectedKeys.keyAt(i));
            if (item.isVideo()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Sums item sizes in a long; with nothing selected the result is 0.
     */
    public long getSelectedSize() {
        long total = 0;
        int size = selectedKeys.size();
        for (int i = 0; i < size; i++) {
            MediaItem item = getItem(selectedKeys.keyAt(i));
            total += item.getSize();
        }
        return total;
    }

    /**
     * Flips one position. For example, toggleSelection(3) on an empty selection stores key 3
     * (count 1), and a second call deletes it (count 0). notifyItemChanged makes RecyclerView
     * rebind that row, which updates its background.
     */
    public void toggleSelection(int position) {
        if (selectedKeys.get(position, false)) {
            selectedKeys.delete(position);
        } else {
            selectedKeys.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * The positions are copied before clearing, because after selectedKeys.clear() there is
     * nothing left to say which rows need rebinding to the default background.
     */
    public void clearSelection() {
        List selected = getSelectedPositions();
        selectedKeys.clear();
        Iterator it = selected.iterator();
        while (it.hasNext()) {
            int position = ((Integer) it.next()).intValue();
            notifyItemChanged(position);
        }
    }

    /**
     * Declared as an inner class so that bind and the click handlers can reach the adapter's
     * precomputed resources and its listener. The holder itself is the click and long-click
     * listener for every view it wires up.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final RecordingItemBinding binding;
        public final int defaultCardColor;

        public ItemViewHolder(View view, RecordingItemBinding binding) {
            super(view);

            this.binding = binding;
            // Captured once when the holder is created, before any highlight is applied, so
            // resetBackground can always restore the layout's original colour.
            this.defaultCardColor = binding.card.getCardBackgroundColor().getDefaultColor();
        }

        public void resetBackground() {
            binding.card.setCardBackgroundColor(defaultCardColor);
        }

        public void applyHighlight() {
            binding.card.setCardBackgroundColor(themeColor);
        }

        /**
         * A null item returns at once, so no views are changed.
         */
        public void bind(MediaItem item) {
            if (item == null) {
                return;
            }

            // Video rows get badge type 1 and show all four video-only buttons. Open is dimmed to
            // 0.05 alpha when the item is not available, but it keeps its click listener.
            if (item.isVideo()) {
                applyBadge(1, item.getClipCount(), item.getClipLabel());
                binding.buttonOpen.setVisibility(View.VISIBLE);
                binding.buttonDetails.setVisibility(View.VISIBLE);
                binding.buttonSave.setVisibility(View.VISIBLE);
                binding.buttonEdit.setVisibility(View.VISIBLE);
                if (item.isAvailable()) {
                    binding.buttonOpen.setAlpha(1F);
                } else {
                    binding.buttonOpen.setAlpha(0.05F);
                }
                // Asks StorageUtils for the item's file under a ".geojson" name, and shows the map
                // button only when that file exists.
                Object fileGeoJson = StorageUtils.convertName(context, item.getFile(), ".geojson");
                if (StorageUtils.exists(fileGeoJson)) {
                    binding.buttonMap.setVisibility(View.VISIBLE);
                } else {
                    binding.buttonMap.setVisibility(View.GONE);
                }
            } else if (item.isPhoto()) {
                // Photo rows use INVISIBLE for the four video buttons, so the row keeps their
                // space; the map button uses GONE and depends only on hasLocation.
                updateBadge(2);
                binding.buttonOpen.setVisibility(View.INVISIBLE);
                binding.buttonDetails.setVisibility(View.INVISIBLE);
                binding.buttonSave.setVisibility(View.INVISIBLE);
                binding.buttonEdit.setVisibility(View.INVISIBLE);
                if (item.hasLocation()) {
                    binding.buttonMap.setVisibility(View.VISIBLE);
                } else {
                    binding.buttonMap.setVisibility(View.GONE);
                }
            }

            // Each of these buttons is fully opaque when its flag holds and 0.05 alpha otherwise:
            // share for location or details, details for isSaved, save for a large FOV, delete for
            // isFavorite, edit for isProtected.
            if (item.hasLocation() || item.hasDetails()) {
                binding.buttonShare.setAlpha(1F);
            } else {
                binding.buttonShare.setAlpha(0.05F);
            }

            if (item.isSaved()) {
                binding.buttonDetails.setAlpha(1F);
            } else {
                binding.buttonDetails.setAlpha(0.05F);
            }

            if (CameraRecorder.isFovLarge(item.getFov())) {
                binding.buttonSave.setAlpha(1F);
            } else {
                binding.buttonSave.setAlpha(0.05F);
            }

            if (item.isFavorite()) {
                binding.buttonDelete.setAlpha(1F);
            } else {
                binding.buttonDelete.setAlpha(0.05F);
            }

            if (item.isProtected()) {
                binding.buttonEdit.setAlpha(1F);
            } else {
                binding.buttonEdit.setAlpha(0.05F);
            }

            // NONE hides the label. BLUE, GREEN, YELLOW and RED pick their own gradients, and
            // every other type, PURPLE included, uses the purple gradient.
            LabelType labelType = item.getBadgeType();
            if (labelType == LabelType.NONE) {
                binding.label.setVisibility(View.GONE);
            } else {
                binding.label.setVisibility(View.VISIBLE);
                GradientDrawable labelGradient = purpleGradient;
                if (labelType == LabelType.BLUE) {
                    labelGradient = blueGradient;
                } else if (labelType == LabelType.GREEN) {
                    labelGradient = greenGradient;
                } else if (labelType == LabelType.YELLOW) {
                    labelGradient = yellowGradient;
                } else if (labelType == LabelType.RED) {
                    labelGradient = redGradient;
                }
                // The radius is set on the shared gradient at each bind, and the same object is
                // then used as the label background.
                labelGradient.setCornerRadius(labelRadius);
                binding.label.setBackground(labelGradient);
            }

            // Builds the info line from time, then duration for videos, the address if non-empty,
            // then fps for videos. Each part is followed by " | ". For a video with time T,
            // duration D, an empty address and 30 fps, the string is "T | D | <fps> 30 | ", and
            // the trailing separator is removed below.
            String timeText = item.getTime() + " | ";
            if (item.isVideo()) {
                timeText += item.getDurationText() + " | ";
            }

            String locationText = item.getAddress();
            if (!locationText.isEmpty()) {
                timeText += locationText + " | ";
            }
            if (item.isVideo()) {
                timeText += fpsLabel + " " + item.getFps() + " | ";
            }
            // Every append ends with the separator, so this always strips the last three
            // characters.
            if (timeText.endsWith(" | ")) {
                timeText = timeText.substring(0, timeText.length() - 3);
            }

            // Builds distance, max speed and average speed, separated by " | ". The max and
            // average segments always contain their label and a space, so the string is never
            // empty for a video and textSpeed is shown.
            String speedText = "";
            String altitudeText = "";
            if (item.isVideo()) {
                speedText += AppUtils.formatDistance(item.getDistance(), imperialUnits, kmLabel, miLabel) + " | ";
                speedText += maxLabel + " " + AppUtils.formatSpeed(item.getMaxSpeed(), imperialUnits, kmhLabel, mphLabel) + " | ";
                speedText += avgCharLabel + " " + AppUtils.formatSpeed(item.getAvgSpeed(), imperialUnits, kmhLabel, mphLabel) + " | ";
                if (speedText.endsWith(" | ")) {
                    speedText = speedText.substring(0, speedText.length() - 3);
                }
                if (speedText.isEmpty()) {
                    binding.textSpeed.setVisibility(View.GONE);
                } else {
                    binding.textSpeed.setVisibility(View.VISIBLE);
                }

                // The altitude row is hidden only when the maximum is Integer.MIN_VALUE and the
                // minimum is Integer.MAX_VALUE at the same time.
                if (item.getMaxAltitude() != Integer.MIN_VALUE || item.getMinAltitude() != Integer.MAX_VALUE) {
                    // Formats the altitude row as "➚ max <alt> | ➘ min <alt>" in metres or feet,
                    // following imperialUnits.
                    altitudeText = "➚ " + maxLabel + " " + AppUtils.formatAltitude(item.getMaxAltitude(), imperialUnits, metersLabel, feetLabel) + " | " +
                            "➘ " + minLabel + " " + AppUtils.formatAltitude(item.getMinAltitude(), imperialUnits, metersLabel, feetLabel);
                }
                if (altitudeText.isEmpty()) {
                    binding.textAltitude.setVisibility(View.GONE);
                } else {
                    binding.textAltitude.setVisibility(View.VISIBLE);
                }

                // The text is set only when it is non-empty; a hidden view keeps its earlier text,
                // which is not visible.
                if (item.getTopText().isEmpty()) {
                    binding.textTop.setVisibility(View.GONE);
                } else {
                    binding.textTop.setText(item.getTopText());
                    binding.textTop.setVisibility(View.VISIBLE);
                }

                if (item.getBottomText().isEmpty()) {
                    binding.textBottom.setVisibility(View.GONE);
                } else {
                    binding.textBottom.setText(item.getBottomText());
                    binding.textBottom.setVisibility(View.VISIBLE);
                }
            } else if (item.isPhoto()) {
                // Photo rows hide all four extra text rows. speedText and altitudeText stay empty,
                // so the setText calls below clear those views.
                binding.textSpeed.setVisibility(View.GONE);
                binding.textAltitude.setVisibility(View.GONE);
                binding.textTop.setVisibility(View.GONE);
                binding.textBottom.setVisibility(View.GONE);
            }

            // These run for every non-null item, so the title, subtitle and info text always
            // reflect the current item.
            binding.textTitle.setText(item.getTitle());
            binding.textSubtitle.setText(item.getSubtitle());
            binding.textInfo.setText(timeText);
            binding.textSpeed.setText(speedText);
            binding.textAltitude.setText(altitudeText);

            // The source is either a SafDocument, whose Uri is used, or is cast to File; any other
            // type throws ClassCastException. A null source starts no load.
            Object itemSource = item.getFile();
            if (itemSource != null) {
                Uri videoUri = itemSource instanceof SafDocument
                        ? ((SafDocument) itemSource).getUri()
                        : Uri.fromFile((File) itemSource);
                // Glide.with on a destroyed Activity throws IllegalArgumentException, so the load
                // is skipped once the host is destroyed.
                if (!host.isDestroyed()) {
                    // Loads the Uri with a cross-fade, the shared options and a
                    // RoundedCornersTransform built from the uncompleted-MP4 label, its size and
                    // the palette background colour.
                    Glide.with(host)
                            .load(videoUri)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(requestOptions)
                            .transform(new RoundedCornersTransform(mp4UncompletedLabel, mp4UncompletedSize, palette.getBackgroundColor(), true))
                            .into(binding.thumbnail);
                }
            }

            // Listeners are set again on each bind, always to this holder. Long-clicks are
            // registered only on the card and the thumbnail.
            binding.card.setOnLongClickListener(this);
            binding.card.setOnClickListener(this);
            binding.thumbnail.setOnClickListener(this);
            binding.thumbnail.setOnLongClickListener(this);
            binding.typeBadge.setOnClickListener(this);
            binding.buttonOpen.setOnClickListener(this);
            binding.buttonShare.setOnClickListener(this);
            binding.buttonDetails.setOnClickListener(this);
            binding.buttonSave.setOnClickListener(this);
            binding.buttonDelete.setOnClickListener(this);
            binding.buttonEdit.setOnClickListener(this);
            binding.buttonMap.setOnClickListener(this);
            binding.buttonMore.setOnClickListener(this);
        }

        /**
         * Passes a clip count of 0, so the clip-count text is always hidden.
         */
        public final void updateBadge(int type) {
            applyBadge(type, 0, null);
        }

        /**
         * Type 1 gives the red tint and the video icon, and any other type gives the blue tint and
         * the photo icon. The clip label appears only for a count above 1: with 3 it is shown,
         * with 1 it is hidden.
         */
        public final void applyBadge(int type, int clipCount, String clipLabel) {
            if (type == 1) {
                binding.typeBadge.setBackgroundTintList(redTint);
                binding.typeIcon.setImageDrawable(videoIcon);
                if (clipCount > 1) {
                    binding.textClipCount.setText(clipLabel);
                    binding.textClipCount.setVisibility(View.VISIBLE);
                } else {
                    binding.textClipCount.setVisibility(View.GONE);
                }
            } else {
                binding.typeBadge.setBackgroundTintList(blueTint);
                binding.typeIcon.setImageDrawable(photoIcon);
                binding.textClipCount.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the position at click time rather than at bind time, so a row that moved reports
         * its new index. Views are matched by identity, and only buttonMore also passes the
         * clicked view to the listener.
         */
        @Override
        public void onClick(View view) {
            int pos = getBindingAdapterPosition();
            if (view == binding.card || view == binding.thumbnail) {
                listener.onItemClick(pos);
            } else if (view == binding.typeBadge) {
                listener.onSelectClick(pos);
            } else if (view == binding.buttonOpen) {
                listener.onOpenClick(pos);
            } else if (view == binding.buttonShare) {
                listener.onShareClick(pos);
            } else if (view == binding.buttonDetails) {
                listener.onDetailsClick(pos);
            } else if (view == binding.buttonSave) {
                listener.onSaveClick(pos);
            } else if (view == binding.buttonDelete) {
                listener.onDeleteClick(pos);
            } else if (view == binding.buttonEdit) {
                listener.onEditClick(pos);
            } else if (view == binding.buttonMap) {
                listener.onMapClick(pos);
            } else if (view == binding.buttonMore) {
                listener.onViewClick(view, pos);
            }
        }

        /**
         * Returns true for every view, so the long press is consumed and no click follows it. Only
         * the card and the thumbnail reach the listener.
         */
        @Override
        public boolean onLongClick(View view) {
            int pos = getBindingAdapterPosition();
            if (view == binding.card || view == binding.thumbnail) {
                listener.onLongPress(pos);
            }
            return true;
        }
    }
}
