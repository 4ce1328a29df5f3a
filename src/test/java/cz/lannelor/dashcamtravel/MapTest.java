/*
 * Opens ActivityGoogleMaps on the track file the app's own RecordingFinisher writes for a one-byte
 * video, and checks what lands on the map: the route line, start, end and max-speed markers, unit
 * labels, the per-segment speed layer, section measuring by taps and the night style. setUp makes
 * async work run inline and the storage ready, so the file and map are in place before assertions.
 * mapOf catches the map from getMapAsync after the main looper idles. One test drives
 * updateStatistics directly for the average-speed statistic.
 */
package cz.lannelor.dashcamtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import unnamed.ExifWriter;
import unnamed.GeoJsonFeature;
import unnamed.GpsLocation;
import unnamed.RecordingFinisher;
import unnamed.VideoMeta;

/** The map of a recording (ActivityGoogleMaps) on a track written by the app's own writer. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Fixed start time of the track; fixes follow at 60 s steps from it.
     */
    private static final long T0 = 1714550400000L;
    private DashCamTravel app;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = (DashCamTravel) RuntimeEnvironment.getApplication();
        DashCamTravel.setFirstStart(false);
        // Async tasks run on the calling thread, so their results exist when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BrowseTest.setNetwork(true);
        BrowseTest.awaitStorage();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // A package under the maps app's name is installed in the shadow package manager for the
        // screen to find.
        shadowOf(app.getPackageManager()).installPackage(maps);
        File dir = new File((File) new ExifWriter(app, app.getPreferences()).getDashcamDirectory(), "2024-05-01");
        dir.mkdirs();
        video = new File(dir, "2024-05-01_10-00-00.mp4");
        // One byte is enough for the video file to exist beside its track.
        Files.write(video.toPath(), new byte[]{1});
    }

    @After
    public void tearDown() {
        // The analytics Storage property is cleared after each test.
        FirebaseAnalytics.getInstance(app).setUserProperty("Storage", null);
    }

    /** Five fixes 0.01° of latitude (about 1.1 km) and 60 s apart, max speed 8 m/s at the third. */
    private void writeTrack() {
        GeoJsonFeature track = new GeoJsonFeature();
        for (int i = 0; i < 5; i++) {
            // Fix i is at latitude 50.0 + i·0.01, so the last one sits at 50.04 after 240 s.
            track.addPosition(new GpsLocation(50.0 + i * 0.01, 14.0, 200.0), T0 + i * 60000L);
        }
        VideoMeta meta = new VideoMeta();
        meta.getRoute().getMaxSpeed().setGps(new GpsLocation(50.02, 14.0, 200.0));
        meta.getRoute().getMaxSpeed().setSpeed(8.0);
        // 240 is the recording length in seconds, matching the 00:04:00 end title.
        new RecordingFinisher(app, app.getPreferences(), false, new ExifWriter(app, app.getPreferences()), video,
                meta, false, false, 1, 240, track, null, Collections.emptyMap(), "", app.getAnalytics())
                .writeGeoJson();
    }

    private ActivityGoogleMaps startMap() {
        Intent intent = new Intent(app, ActivityGoogleMaps.class).putExtra("pathToVideoFile", video.getAbsolutePath());
        ActivityGoogleMaps act = Robolectric.buildActivity(ActivityGoogleMaps.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static GoogleMap mapOf(ActivityGoogleMaps act) {
        // A one-slot array lets the callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) act.findViewById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        // The map callback is posted, so it runs only after idling.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    @Test
    public void drawsRouteWithStartEndAndMaxSpeedMarkers() {
        writeTrack();
        GoogleMap map = mapOf(startMap());

        List<Polyline> lines = map.getPolylines();
        // The plain route is one line through all five fixes.
        assertEquals(1, lines.size());
        assertEquals(5, lines.get(0).getPoints().size());
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        assertEquals(new LatLng(50.0, 14.0), markers.get(0).getPosition()); // lat first, as written
        Marker end = markers.get(1);
        assertEquals(new LatLng(50.04, 14.0), end.getPosition());
        // End marker: 0.04° of latitude is about 4.4 km, shown rounded as 4 km after four minutes.
        assertEquals("00:04:00", end.getTitle());
        assertEquals("4 km", end.getSnippet());
        assertEquals(new LatLng(50.02, 14.0), markers.get(2).getPosition());
        // 8 m/s × 3.6 = 28.8, shown as 29 km/h.
        assertEquals("Max 29 km/h", markers.get(2).getTitle());
        assertNotNull(map.getCameraBounds());
    }

    @Test
    public void unitsSettingInMilesLabelsEndMarkerInMiles() {
        // Units value "1" is miles: about 4.4 km is 2.8 mi, shown rounded as 3 mi.
        app.getPreferences().putString("prefUnits", "1");
        writeTrack();
        GoogleMap map = mapOf(startMap());

        assertEquals("3 mi", map.getMarkers().get(1).getSnippet());
    }

    @Test
    public void speedLayerDrawsSegmentsColouredBySpeed() {
        writeTrack();
        ActivityGoogleMaps act = startMap();
        GoogleMap map = mapOf(act);

        // The speed layer swaps the one route line for one line per pair of neighbouring fixes:
        // five fixes give four.
        act.findViewById(R.id.speedLayer).performClick();
        ShadowLooper.idleMainLooper();

        List<Polyline> segments = map.getPolylines();
        assertEquals(4, segments.size());
        for (Polyline segment : segments) {
            assertEquals(2, segment.getPoints().size());
        }
        // 19 m/s of 32: hue 71° between red and green
        assertEquals(android.graphics.Color.HSVToColor(new float[]{19 / 32f * 120f, 1f, 1f}), segments.get(0).getColor());

        // Back to the plain route: one line, and one set of start, end and max-speed markers.
        act.findViewById(R.id.speedLayer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void averageSpeedStatisticIsTheFirstDriveThenTheMeanWithTheNext() {
        drive(1200f); // 60 s: 20 m/s
        assertEquals(20, app.getPreferences().getInt("prefStatTotalAvgSpeed", 0));
        drive(2400f); // 60 s: 40 m/s
        // The stored value is the mean of the old value and the new drive: (20 + 40) / 2 = 30.
        assertEquals(30, app.getPreferences().getInt("prefStatTotalAvgSpeed", 0));
    }

    private void drive(float metres) {
        VideoMeta meta = new VideoMeta();
        // Only the distance is set; the length of 60 s comes with the finisher arguments.
        meta.getRoute().setDistance(metres);
        new RecordingFinisher(app, app.getPreferences(), false, new ExifWriter(app, app.getPreferences()), video,
                meta, false, false, 1, 60, new GeoJsonFeature(), null, Collections.emptyMap(), "", app.getAnalytics())
                .updateStatistics();
    }

    @Test
    public void tapsMeasureSectionAndThirdTapResets() {
        writeTrack();
        GoogleMap map = mapOf(startMap());

        // The first tap adds one marker to the three already there.
        map.performMapClick(new LatLng(50.0101, 14.0));
        assertEquals(4, map.getMarkers().size());
        map.performMapClick(new LatLng(50.0299, 14.0));
        Marker section = map.getMarkers().get(map.getMarkers().size() - 1);
        // The taps lie beside the second and fourth fixes, which are 120 s apart.
        assertEquals("00:02:00", section.getTitle());
        assertEquals("2 km, ⌀ 68 km/h", section.getSnippet());
        map.performMapClick(new LatLng(50.03, 14.0));

        // A third tap removes the section markers, leaving start, end and max speed.
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeUsesNightMapStyle() {
        writeTrack();
        GoogleMap map = mapOf(startMap());

        assertNotNull(map.getMapStyle());
    }

    @Test
    public void dayModeKeepsDefaultMapStyle() {
        writeTrack();
        GoogleMap map = mapOf(startMap());

        // In day mode no style is set.
        assertNull(map.getMapStyle());
    }

    @Test
    public void recordingWithoutTrackClosesMapWithToast() {
        // No writeTrack here, so the screen finds no track, shows a toast and closes.
        ActivityGoogleMaps act = startMap();

        assertEquals(act.getString(R.string.geoJSONFileNotAvailable), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
