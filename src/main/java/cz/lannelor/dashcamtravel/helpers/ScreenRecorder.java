package cz.lannelor.dashcamtravel.helpers;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.MapUtils;
import unnamed.MediaFileUtils;

/**
 * Records the screen: a virtual display of the media projection is drawn into the surface of a
 * MediaRecorder, which writes an MP4 file, with the microphone when sound is on. The listener is
 * told when the recording has started and stopped, and when the recorder reached its maximum
 * duration (1) or file size (2); these calls may come from another thread than the caller's.
 */
public class ScreenRecorder {

    public static final String TAG = ScreenRecorder.class.getSimpleName();
    public static final int INFO_MAX_DURATION_REACHED = 1;
    public static final int INFO_MAX_FILESIZE_REACHED = 2;

    public interface Listener {
        void onScreenRecordingStarted(String caller);

        void onScreenRecordingStopped(String caller);

        void onScreenRecorderInfo(ScreenRecorder recorder, int what);
    }

    private final Listener listener;
    private final int width;
    private final int height;
    private final int dpi;
    private final int fps;
    private final Map<String, String> expertParams;
    private final MediaProjection mediaProjection;
    private final ParcelFileDescriptor output;
    private final boolean sound;
    private int maxDurationMs = 0;
    private MediaRecorder recorder = null;
    private VirtualDisplay virtualDisplay = null;
    private volatile boolean recording = false;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The system or the user ended the projection.
            if (recording) {
                stopRecording();
            }
        }
    };

    /**
     * @param fps    frame rate of the video (the camera preview rate)
     * @param output the file to write, open for writing; it is closed when the recording stops
     */
    public ScreenRecorder(Listener listener, int width, int height, int dpi, int fps, Map<String, String> expertParams,
                          MediaProjection mediaProjection, ParcelFileDescriptor output, boolean sound) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.fps = fps > 0 ? fps : 25;
        this.expertParams = expertParams;
        this.mediaProjection = mediaProjection;
        this.output = output;
        this.sound = sound;
    }

    /** 0 means no limit. */
    public void setMaxDuration(int maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized void start() {
        AppUtils.writeLogFile(TAG, "start() " + width + "x" + height + " " + dpi + " dpi, " + fps + " fps", 7);
        if (recording) {
            return;
        }
        try {
            recorder = new MediaRecorder();
            if (sound) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (sound) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(fps);
            int bitrate = MediaFileUtils.INSTANCE.estimateBitrate(width, height, fps, false);
            try {
                // Expert value in Mbit/s, 1 at least.
                bitrate = Math.max(1, Integer.parseInt(MapUtils.getValue(expertParams, "videoScreenBitrate"))) * 1000000;
            } catch (Exception ignored) {
            }
            recorder.setVideoEncodingBitRate(bitrate);
            if (maxDurationMs > 0) {
                recorder.setMaxDuration(maxDurationMs);
            }
            recorder.setOutputFile(output.getFileDescriptor());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    listener.onScreenRecorderInfo(this, INFO_MAX_DURATION_REACHED);
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    listener.onScreenRecorderInfo(this, INFO_MAX_FILESIZE_REACHED);
                }
            });
            recorder.prepare();
            mediaProjection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            AppUtils.reportError("1", e);
            release();
            listener.onScreenRecordingStopped("start()");
            return;
        }
        listener.onScreenRecordingStarted("start()");
    }

    public synchronized void stopRecording() {
        AppUtils.writeLogFile(TAG, "stopRecording()", 7);
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no data was written yet; the file is left as it is.
            e.printStackTrace();
        }
        release();
        // Told after the caller's stop has returned: the caller decides on the projection
        // service by a flag that the listener clears.
        new Handler(Looper.getMainLooper()).post(() -> listener.onScreenRecordingStopped("stopRecording()"));
    }

    private void release() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.setOnInfoListener(null);
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
