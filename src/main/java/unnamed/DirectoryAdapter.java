/*
 * A RecyclerView adapter over a caller-owned list of folder items. Each card shows the folder
 * name, its video and photo counts and its size, and selected cards get a separate colour. Clicks
 * and long presses are passed to the Listener as adapter positions; the screen decides when to
 * call toggleSelection. The selection is kept as positions into the items list, and the size,
 * video and photo totals are summed over those positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.lannelor.dashcamtravel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list of the browse screen: one card per recording folder (name, counts, size), with
 * a multi-selection for the action mode.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {

    /**
     * Positions arrive already checked against NO_POSITION.
     */
    public interface Listener {
        void onItemClick(int position);

        void onLongPress(int position);
    }

    /**
     * Kept by reference, not copied, so the caller's changes to the list show on the next bind or
     * notify.
     */
    private final List<DirectoryItem> items;
    private final Context context;
    private final Listener listener;
    /** Selected positions, in the order they were selected. */
    private final List<Integer> selected = new ArrayList<>();

    public DirectoryAdapter(List<DirectoryItem> items, Context context, Listener listener, PreferenceStore prefs) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final PlayDirItemBinding binding;

        public ViewHolder(PlayDirItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PlayDirItemBinding binding = PlayDirItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        ViewHolder holder = new ViewHolder(binding);
        binding.card.setOnClickListener(v -> {
            // The position is read at click time because the holder may be rebound to another row;
            // NO_POSITION, given during removal or layout changes, is ignored.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        });
        binding.card.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onLongPress(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DirectoryItem item = items.get(position);
        holder.binding.textName.setText(StorageUtils.getName(item.getDir()));
        // The two count strings are joined with " | ".
        holder.binding.textInfo.setText(String.format(context.getString(R.string.videos), item.getVideoCount())
                + " | " + String.format(context.getString(R.string.photos), item.getImageCount()));
        holder.binding.textSize.setText(AppUtils.formatFileSize(item.getTotalBytes()));
        // The colour is chosen only on bind, so any change to the selection must notify the
        // affected rows.
        holder.binding.card.setCardBackgroundColor(ContextCompat.getColor(context,
                selected.contains(position) ? R.color.playItemSelected : R.color.playItemBackground));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DirectoryItem getItem(int position) {
        return items.get(position);
    }

    public List<Integer> getSelectedPositions() {
        // A copy, so callers cannot change the internal selection.
        return new ArrayList<>(selected);
    }

    public void toggleSelection(int position) {
        // Removes by value, not index. When the position is absent, remove returns false and the
        // position is added: toggling 4 in [4, 1] gives [1], and toggling 7 then gives [1, 7].
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        // Rebinds the row so its colour follows the new state.
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Total bytes of the selected folders. */
    public long getSelectedSize() {
        long size = 0;
        // Each selected position must still index a row in items, or get throws.
        for (int position : selected) {
            size += items.get(position).getTotalBytes();
        }
        return size;
    }

    /** Videos in the selected folders. */
    public int getVideoCount() {
        int count = 0;
        for (int position : selected) {
            count += items.get(position).getVideoCount();
        }
        return count;
    }

    /** Photos in the selected folders. */
    public int getPhotoCount() {
        int count = 0;
        for (int position : selected) {
            count += items.get(position).getImageCount();
        }
        return count;
    }

    public void clearSelection() {
        // Copied before clearing so every card selected before can be redrawn in its normal
        // colour.
        List<Integer> old = new ArrayList<>(selected);
        selected.clear();
        for (int position : old) {
            notifyItemChanged(position);
        }
    }
}
