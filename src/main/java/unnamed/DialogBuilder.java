/*
 * Static factories for the app's AlertDialogs: a question, an info message, two progress dialogs,
 * a log, a battery-killer notice, a single-choice list and recording details. Most return a
 * created dialog that is not yet shown, while the log and protected-apps factories return the
 * builder so the caller can add buttons or create it. Each button click goes to a callback the
 * caller supplies. The detail dialog first fills a view binding from the item's stored metadata,
 * then adds values read from the file itself, and uses the item's own frame rate when the file
 * gives none.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import cz.lannelor.dashcamtravel.R;

import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import kotlin.jvm.functions.Function0;

/**
 * Builds the app's common dialogs.
 */
public final class DialogBuilder {

    /**
     * Serves only to group Callback and declares no methods of its own.
     */
    public interface Listener {
        /** Receives the user's answer: true for the positive button, false for the negative one. */
        interface Callback {
            /**
             * Called only from the two button handlers, so closing the dialog with back or a tap
             * outside never reaches it.
             */
            void onResult(boolean confirmed);
        }
    }

    /**
     * Never instantiated; every member is a static factory.
     */
    private DialogBuilder() {
    }

    /** A question with a positive and a negative button; the answer goes to the callback. */
    public static Dialog create(Context context, boolean cancelable, Drawable icon, String title, String message,
                                String positive, String negative, Listener.Callback callback) {
        // The callback is captured by both button lambdas, so a null callback throws only when a
        // button is pressed, not here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(negative, (dialog, which) -> callback.onResult(false));
        // The icon is optional here; with null the builder's icon is left unset.
        if (icon != null) {
            builder.setIcon(icon);
        }
        // Created but not shown; the caller shows it.
        return builder.create();
    }

    /** An information dialog with one button that runs the action. */
    public static Dialog createInfoDialog(Context context, Drawable icon, String title, String message, String positive,
                                          Runnable onPositive) {
        // The back key and outside taps are left to the builder's defaults, and only the single
        // button runs onPositive.
        return new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> onPositive.run())
                .create();
    }

    /** A dialog with an endless progress bar. */
    public static AlertDialog createProgressDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        // The builder has no outside-touch setter, so canceledOnTouchOutside is applied to the
        // created dialog below.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.progressbar_infinite)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * A dialog with a horizontal progress bar (progressHorizontalProgressBar) and its percentage
     * (progressHorizontalPercentageTextView).
     */
    public static AlertDialog createHorizontalProgressDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        // The caller finds the bar and percentage views in the shown dialog to update progress;
        // this method sets no values.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.progressbar_horizontal)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /** A dialog that shows a log; the caller adds its buttons. */
    public static AlertDialog.Builder createLogDialog(Context context, String title, String message) {
        // Returned as a builder so the caller adds buttons and calls create or show.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true);
    }

    /**
     * Asks the user to exclude the app from the battery killer of the app with the given label;
     * OK runs onOpen. With showDontShowAgain, a "do not show again" check box reports to
     * onDontShowAgain.
     */
    public static AlertDialog.Builder createProtectedAppsDialog(Context context, boolean cancelable, String label,
                                                                boolean showDontShowAgain,
                                                                CompoundButton.OnCheckedChangeListener onDontShowAgain,
                                                                Function0<?> onOpen) {
        // The label is formatted into the message resource, and the cancel button has no listener,
        // so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setTitle(R.string.protectedAppsTitle)
                .setMessage(context.getString(R.string.protectedAppsMessage, label))
                .setPositiveButton(R.string.ok, (dialog, which) -> onOpen.invoke())
                .setNegativeButton(R.string.cancel, null);
        // The check box becomes the dialog's whole custom view, and its listener hears every
        // toggle, so the caller always has the latest state, even when the box is unticked again.
        if (showDontShowAgain) {
            CheckBox dontShowAgain = new CheckBox(context);
            dontShowAgain.setText(R.string.doNotShowAgain);
            dontShowAgain.setOnCheckedChangeListener(onDontShowAgain);
            builder.setView(dontShowAgain);
        }
        return builder;
    }

    /**
     * A list to pick one item from, starting at checked; the positive button hands the picked
     * index to onChoice, the negative one closes the dialog.
     */
    public static Dialog createChoiceDialog(Context context, String title, List<?> items, int checked,
                                            int negativeRes, int positiveRes, IntConsumer onChoice) {
        // Each item is turned into its label with String.valueOf, so a null item shows as "null".
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        // A one-element array lets the click lambda update the choice. It starts at checked, so OK
        // with no tap reports the initial index. For example, with checked 2, tapping 0 then OK
        // gives onChoice(0), and OK alone gives onChoice(2).
        final int[] choice = {checked};
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> choice[0] = which)
                .setNegativeButton(negativeRes, null)
                .setPositiveButton(positiveRes, (dialog, which) -> onChoice.accept(choice[0]))
                .create();
    }

    /**
     * The details of a recording: for a video its name, place, size, length, the ".meta" data
     * (camera, route, YouTube) and what the file itself tells (frame rate, bitrates, rotation,
     * audio); for a photo its name, place, size, resolution and position. Distances and speeds in
     * the units of "prefUnits".
     */
    public static Dialog createDetailDialog(Activity activity, PreferenceStore prefs, String title, MediaItem item) {
        // Inflated without a parent because the view becomes the dialog's content below.
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_play_detail, null);
        MediaDetailBinding binding = MediaDetailBinding.bind(layout);
        Object file = item.getFile();
        String path = StorageUtils.getAbsolutePathOrNull(file);
        String size = AppUtils.formatFileSize(item.getSize());

        // Only one of the two tables is visible; the video branch fills the video table, the else
        // branch the photo table.
        if (item.isVideo()) {
            binding.tableVideo.setVisibility(View.VISIBLE);
            binding.tablePhoto.setVisibility(View.GONE);
            VideoMeta meta = item.getMetadata();
            // Only a units value of "1" selects miles and mph; any other value, including null,
            // stays metric.
            boolean imperial = "1".equals(prefs.getUnits());
            String km = activity.getString(R.string.km);
            String mi = activity.getString(R.string.mi);
            String kmh = activity.getString(R.string.km_h);
            String mph = activity.getString(R.string.mph);

            binding.videoName.setText(item.getName());
            binding.videoPath.setText(path);
            binding.videoDatetime.setText(item.getDateText());
            binding.videoSize.setText(size);
            binding.videoDuration.setText(item.getDurationText());
            binding.videoResolution.setText(meta.getVideo().getResolution());
            // The clip label is shown only for a timelapse factor above 1; otherwise the field is
            // blank.
            binding.videoTimelapse.setText(meta.getVideo().getTimelapse() > 1 ? item.getClipLabel() : "");
            binding.videoTypeOfRec.setText(meta.getVideo().getTypeOfRec().name());
            binding.videoLabelColor.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity,
                    meta.getLabelColor().getType().getColorRes()));

            binding.cameraTitle.setText(meta.getCamera().getTitle());
            // Zero or negative aperture leaves the field blank. Locale.US keeps a dot, so 1.8
            // shows as "f/1.8".
            binding.cameraAperture.setText(meta.getCamera().getAperture() > 0f
                    ? String.format(Locale.US, "f/%.1f", meta.getCamera().getAperture()) : "");
            List<Integer> fov = meta.getCamera().getFov();
            // Needs at least two angles; for example [120, 90] gives "120° × 90°", and a shorter
            // list gives a blank field.
            binding.cameraFov.setText(fov.size() >= 2 ? fov.get(0) + "° × " + fov.get(1) + "°" : "");
            binding.cameraStabilization.setText(meta.getCamera().getStabilizationMode().name());

            VideoMeta.Route route = meta.getRoute();
            // The distance is rounded to a whole number before it is formatted in the chosen
            // units.
            binding.routeDistance.setText(AppUtils.formatDistance(Math.round(route.getDistance()), imperial, km, mi));
            binding.routeAvgSpeed.setText(AppUtils.formatSpeed(route.getAvgSpeed(), imperial, kmh, mph));
            binding.routeMaxSpeed.setText(AppUtils.formatSpeed(route.getMaxSpeed().getSpeed(), imperial, kmh, mph));
            // Integer.MAX_VALUE and MIN_VALUE mark a minimum or maximum altitude that was never
            // set; the range shows only when both are set, for example "210 – 480 m".
            binding.routeAlt.setText(route.getMinAlt().getAlt() != Integer.MAX_VALUE && route.getMaxAlt().getAlt() != Integer.MIN_VALUE
                    ? route.getMinAlt().getAlt() + " – " + route.getMaxAlt().getAlt() + " m" : "");
            binding.routeStartGPS.setText(formatGps(route.getStart().getGpsLatLngAlt()));
            binding.addressStart.setText(route.getStart().getAddress());
            binding.routeStopGPS.setText(formatGps(route.getStop().getGpsLatLngAlt()));
            binding.addressStop.setText(route.getStop().getAddress());

            binding.youtubeUploaded.setText(meta.getYoutube().getUploaded());
            binding.youtubeUploadedBy.setText(meta.getYoutube().getUploadedBy().name());

            // What the file itself tells: frame rate and audio from its tracks, bitrate and
            // rotation from its metadata.
            ParcelFileDescriptor pfd = StorageUtils.openFileDescriptor(activity, file, "r");
            // Without a descriptor the file fields stay blank and the frame rate falls back to the
            // item's value below.
            if (pfd != null) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(pfd.getFileDescriptor());
                    // Every track is read, so when several video or audio tracks carry a value,
                    // the last one read is the one shown.
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        // Tracks without a MIME type match neither branch and are skipped.
                        if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            binding.videoFPS.setText(format.getInteger(MediaFormat.KEY_FRAME_RATE) + " "
                                    + activity.getString(R.string.fps));
                        } else if (mime != null && mime.startsWith("audio/")) {
                            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                binding.audioChannels.setText(String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)));
                            }
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                binding.audioSampleRate.setText(format.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " Hz");
                            }
                            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                                // Integer division truncates: 128000 gives "128 kbps" and 127999
                                // gives "127 kbps".
                                binding.audioBitrate.setText(format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000 + " kbps");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed read keeps the fields already filled and goes on with the
                    // retriever; the extractor is still released in finally.
                    e.printStackTrace();
                } finally {
                    extractor.release();
                }

                // Reuses the same descriptor after the extractor has released it, so the
                // descriptor is closed only after this second read.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(pfd.getFileDescriptor());
                    String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (bitrate != null) {
                        // A non-numeric bitrate makes parseInt throw, and the catch below handles
                        // it. For example, "8000000" shows as "8000 kbps".
                        binding.videoBitrate.setText(Integer.parseInt(bitrate) / 1000 + " kbps");
                    }
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (rotation != null) {
                        binding.videoRotation.setText(rotation + "°");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Errors while releasing or closing are swallowed so the dialog is still
                    // built.
                    try {
                        retriever.release();
                        pfd.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Covers every case in which the file gave no frame rate: no descriptor, no video
            // track with a rate, or a failure before it was read.
            if (binding.videoFPS.getText().length() == 0) {
                binding.videoFPS.setText(item.getFps() + " " + activity.getString(R.string.fps));
            }
        } else {
            binding.tableVideo.setVisibility(View.GONE);
            binding.tablePhoto.setVisibility(View.VISIBLE);
            // The photo branch calls methods on the location, so it must not be null; only its
            // flags decide which fields stay blank.
            GpsLocation location = item.getLocation();
            binding.photoName.setText(item.getName());
            binding.photoPath.setText(path);
            binding.photoDatetime.setText(item.getDateText());
            binding.photoSize.setText(size);
            binding.photoResolution.setText(item.getTopText());
            binding.photoLat.setText(location.hasLatLon() ? String.valueOf(location.getLatitude()) : "");
            binding.photoLon.setText(location.hasLatLon() ? String.valueOf(location.getLongitude()) : "");
            // Altitude is rounded to whole metres.
            binding.photoAlt.setText(location.hasAltitude() ? Math.round(location.getAltitude()) + " m" : "");
        }

        // OK has no listener and only closes the dialog; the dialog is returned without being
        // shown.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Six decimals with Locale.US, for example "48.123456, 11.654321"; a location without latitude
     * and longitude gives an empty string.
     */
    private static String formatGps(GpsLocation location) {
        return location.hasLatLon()
                ? String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude())
                : "";
    }
}
