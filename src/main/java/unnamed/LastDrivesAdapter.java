/*
 * Feeds a RecyclerView whose items each show one recorded drive: its start and end times, start
 * and end places, distance, total time, maximum speed and average speed. The constructor reads the
 * unit preference, picks 12- or 24-hour formatters from the device setting and loads every label
 * string once. onCreateViewHolder inflates the item layout into a DriveViewHolder that keeps its
 * view binding. onBindViewHolder hands each position to bindDrive, which formats the drive at that
 * index into the binding and shows the "--" placeholder for zero values.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cz.lannelor.dashcamtravel.R;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LastDrivesAdapter extends RecyclerView.Adapter {

    public static final String TAG = LastDrivesAdapter.class.getSimpleName();
    public static final Companion Companion = new Companion(null);
    public final String kmLabel;
    public final String kmhLabel;
    public final String mphLabel;
    public final List<Drive> drives;
    public final String emptyText = "--";
    public final Context context;
    public final boolean useImperial;
    public final String miLabel;
    public final String distanceLabel;
    public final String totalTimeLabel;
    public final String hourLabel;
    public final String maxSpeedLabel;
    public final String avgSpeedLabel;
    public final DateTimeFormatter startTimeFormatter;
    public final DateTimeFormatter endTimeFormatter;

    public LastDrivesAdapter(Context context, PreferenceStore sharedPref, List<Drive> lastDriveList) {

        this.context = context;
        this.drives = lastDriveList;
        // Imperial units are used only when prefUnits is exactly "1". A missing preference reads
        // as "2", so metric is the default, and any other stored value also means metric.
        this.useImperial = Intrinsics.areEqual(sharedPref.getString("prefUnits", "2"), "1");

        DateTimeFormatter startFormatter = AppUtils.startFormatter24h;
        // The 24-hour formatter is kept only when the device uses 24-hour time; otherwise the null
        // falls through to the 12-hour formatter below. The end formatter is chosen the same way.
        DateTimeFormatter startFormatterOrDefault = DateFormat.is24HourFormat(context) ? startFormatter : null;
        if (startFormatterOrDefault == null) {
            startFormatterOrDefault = AppUtils.startFormatter12h;
        }
        this.startTimeFormatter = startFormatterOrDefault;

        DateTimeFormatter endFormatter = AppUtils.endFormatter24h;
        DateTimeFormatter endFormatterOrDefault = DateFormat.is24HourFormat(context) ? endFormatter : null;
        if (endFormatterOrDefault == null) {
            endFormatterOrDefault = AppUtils.endFormatter12h;
        }
        this.endTimeFormatter = endFormatterOrDefault;

        String kmStr = context.getString(R.string.km);
        this.kmLabel = kmStr;

        String speedKmStr = context.getString(R.string.km_h);
        this.kmhLabel = speedKmStr;

        String milesStr = context.getString(R.string.mi);
        this.miLabel = milesStr;

        String speedMphStr = context.getString(R.string.mph);
        this.mphLabel = speedMphStr;

        String distanceStr = context.getString(R.string.distance);
        this.distanceLabel = distanceStr;

        String totalTimeStr = context.getString(R.string.totalTime);
        this.totalTimeLabel = totalTimeStr;

        String hoursStr = context.getString(R.string.shortcutHour);
        this.hourLabel = hoursStr;

        String maxSpeedStr = context.getString(R.string.maxSpeed);
        this.maxSpeedLabel = maxSpeedStr;

        String avgSpeedStr = context.getString(R.string.avgSpeed);
        this.avgSpeedLabel = avgSpeedStr;
    }

    @Override
    public DriveViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.act_main_last_drive_view_pager_item, viewGroup, false);
        return new DriveViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.drives.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindDrive((DriveViewHolder) viewHolder, i);
    }

    /**
     * The whole body sits inside a try, so any exception while formatting is only printed. The
     * item is then left partly filled instead of crashing the list.
     */
    public void bindDrive(DriveViewHolder holder, int i) {
        ItemLastDriveBinding binding = holder.getBinding();
        Drive drive = this.drives.get(i);
        try {
            // Both instants use the device's current UTC offset, so a drive recorded before a
            // daylight-saving change is shown with today's offset.
            ZoneOffset offset = OffsetDateTime.now().getOffset();
            String dateStart = Instant.ofEpochMilli(drive.getStartTime()).atOffset(offset).format(this.startTimeFormatter);
            // The end time is the start plus the total time. Both are treated as epoch
            // milliseconds, so getTotalTime is in milliseconds.
            String dateEnd = Instant.ofEpochMilli(drive.getStartTime() + drive.getTotalTime()).atOffset(offset).format(this.endTimeFormatter);
            // A zero start time shows the placeholder. Otherwise the two formatted strings are
            // joined with nothing between them, so any separator must come from the formatter
            // patterns.
            binding.driveTimeView.setText(drive.getStartTime() == 0 ? this.emptyText : dateStart + "" + dateEnd);

            // An empty place name hides the view with GONE rather than showing blank text.
            if (drive.getFrom().length() == 0) {
                binding.fromView.setVisibility(View.GONE);
            } else {
                binding.fromView.setVisibility(View.VISIBLE);
                binding.fromView.setText(drive.getFrom());
            }
            if (drive.getTo().length() == 0) {
                binding.toView.setVisibility(View.GONE);
            } else {
                binding.toView.setVisibility(View.VISIBLE);
                binding.toView.setText(drive.getTo());
            }

            // The formatted text is split on spaces: part 0 is shown as the value and part 1 as
            // the unit. For "12 mi", the value is "12" and the unit "mi". Text without a space
            // becomes the whole value, and the unit falls back to the km label.
            String formattedDistance = AppUtils.formatDistance(Rounding.round(drive.getDistance()), this.useImperial, this.kmLabel, this.miLabel);
            Object value = CollectionsKt.getOrNull(StringsKt.split(formattedDistance, new char[]{' '}, false, 0), 0);
            if (value == null) value = 0;
            String rawDistance = CollectionsKt.getOrNull(StringsKt.split(formattedDistance, new char[]{' '}, false, 0), 1);
            String distanceUnit = rawDistance != null ? rawDistance : this.kmLabel;

            StatItemBinding distanceItem = binding.distanceStat;
            distanceItem.label.setText(this.distanceLabel);
            distanceItem.unit.setText(distanceUnit);
            // The zero test uses the raw distance, not the rounded text. A small nonzero distance
            // therefore still shows its rounded number instead of the placeholder.
            distanceItem.value.setText(drive.getDistance() == 0.0f ? this.emptyText : value.toString());

            StatItemBinding timeItem = binding.totalTimeStat;
            timeItem.label.setText(this.totalTimeLabel);
            timeItem.unit.setText(this.hourLabel);
            // A total time of 1 ms or less shows the placeholder instead of a formatted
            // hours-and-minutes value.
            timeItem.value.setText(drive.getTotalTime() <= 1 ? this.emptyText : AppUtils.formatHoursMinutesRounded(drive.getTotalTime()));

            String formattedSpeed = AppUtils.formatSpeed(Rounding.round(drive.getMaxSpeed()), this.useImperial, this.kmhLabel, this.mphLabel);
            Object value2 = CollectionsKt.getOrNull(StringsKt.split(formattedSpeed, new char[]{' '}, false, 0), 0);
            if (value2 == null) value2 = 0;
            String rawSpeed = CollectionsKt.getOrNull(StringsKt.split(formattedSpeed, new char[]{' '}, false, 0), 1);
            String speedUnit = rawSpeed != null ? rawSpeed : this.kmhLabel;

            StatItemBinding maxSpeedItem = binding.maxSpeedStat;
            maxSpeedItem.label.setText(this.maxSpeedLabel);
            maxSpeedItem.unit.setText(speedUnit);
            // As with distance, only a raw maximum speed of exactly 0 shows the placeholder.
            maxSpeedItem.value.setText(drive.getMaxSpeed() == 0.0f ? this.emptyText : value2.toString());

            // Distance is divided by total time in seconds. For example, 36000 distance units over
            // 3600000 ms gives 10 per second. The division is done in float, so a zero total time
            // does not throw. It yields Infinity, or NaN when the distance is also 0, and that
            // result is passed to Rounding.round.
            float avgSpeed = drive.getDistance() / ((float) drive.getTotalTime() / 1000);
            int speedUnconverted = Rounding.round(avgSpeed);
            // The per-second value is rounded, converted with the unit flag by convertSpeed, then
            // rounded again.
            int speedWithUnit = Rounding.round(AppUtils.convertSpeed(speedUnconverted, this.useImperial));

            StatItemBinding avgSpeedItem = binding.avgSpeedStat;
            avgSpeedItem.label.setText(this.avgSpeedLabel);
            // The average reuses speedUnit from the maximum speed, so both stats always show the
            // same unit label.
            avgSpeedItem.unit.setText(speedUnit);
            // Unlike the other stats, this zero test checks the converted, rounded result. Any
            // average that rounds to 0 therefore shows the placeholder.
            avgSpeedItem.value.setText(speedWithUnit == 0 ? this.emptyText : String.valueOf(speedWithUnit));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * The inner holder binds the inflated item view once in its constructor, so bindDrive reuses
     * that binding on every rebind.
     */
    public final class DriveViewHolder extends RecyclerView.ViewHolder {
        public final ItemLastDriveBinding binding;

        public DriveViewHolder(View viewPagerItem) {
            super(viewPagerItem);
            ItemLastDriveBinding itemBinding = ItemLastDriveBinding.bind(viewPagerItem);
            this.binding = itemBinding;
        }

        public final ItemLastDriveBinding getBinding() {
            return this.binding;
        }
    }
}
