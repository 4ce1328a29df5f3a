package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.ActivityHelp;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;

/**
 * The app's intent factory: system settings pages, the app's own screens and its web links.
 * Nothing is started here; callers add flags and start the intents themselves.
 */
public final class IntentBuilder {
    /** The app's Play Store listing, as the rating and update links elsewhere in the app give it. */
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.dashcamtravel";
    public static final String GOOGLE_MAPS_STORE_URL = "https://play.google.com/store/apps/details?id=com.google.android.apps.maps";
    public static final String FAQ_URL = "https://www.app.example/faq.php";
    public static final String HOW_TO_URL = "https://www.youtube.com/results?search_query=DashCam+Travel";
    public static final String DONT_KILL_MY_APP_URL = "https://dontkillmyapp.com/";
    public static final String FACEBOOK_URL = "https://facebook.com/examplecarcamera";
    public static final String INSTAGRAM_URL = "https://instagram.com/examplecarcamera";
    public static final String YOUTUBE_URL = "https://www.youtube.com/results?search_query=DashCam+Travel";
    public static final String SUPPORT_EMAIL = "contact@mail.example";

    public final Context context;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    private Uri packageUri() {
        return Uri.parse("package:" + context.getPackageName());
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The system page of this app (permissions, battery, notifications). */
    public Intent appSettingsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri());
    }

    public Intent buildAppSettingsIntent() {
        return appSettingsIntent();
    }

    public Intent createAppSettingsIntent() {
        return appSettingsIntent();
    }

    /** Permissions are granted on the app's system page. */
    public Intent permissionsIntent() {
        return appSettingsIntent();
    }

    /** "Display over other apps" permission of this app. */
    public Intent buildOverlaySettingsIntent() {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri());
    }

    public Intent buildLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /** Asks to exempt this app from battery optimisation. */
    public Intent build() {
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri());
    }

    public Intent createEnableBluetoothIntent() {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }

    public Intent createGoogleMapsStoreIntent() {
        return view(GOOGLE_MAPS_STORE_URL);
    }

    /** Vendor page of dontkillmyapp.com for this device's maker. */
    public Intent dontKillMyAppIntent() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT).replace(" ", "-");
        return view(DONT_KILL_MY_APP_URL + maker);
    }

    public Intent faqIntent() {
        return view(FAQ_URL);
    }

    public Intent howToOnYouTubeIntent() {
        return view(HOW_TO_URL);
    }

    public Intent rateIntent() {
        return view(STORE_URL);
    }

    public Intent supportIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Send from app <" + AppUtils.getDeviceId(context) + ">");
        intent.putExtra(Intent.EXTRA_TEXT, DeviceHelper.getReportMessage());
        return intent;
    }

    /** The link received from remote config, else the app's own page. */
    public Intent facebookIntent() {
        String link = DashCamTravel.getFacebookLink();
        return view(link != null ? link : FACEBOOK_URL);
    }

    public Intent instagramIntent() {
        String link = DashCamTravel.getInstagramLink();
        return view(link != null ? link : INSTAGRAM_URL);
    }

    public Intent youtubeIntent() {
        String link = DashCamTravel.getRumbleLink();
        return view(link != null ? link : YOUTUBE_URL);
    }

    public Intent helpIntent() {
        return new Intent(context, ActivityHelp.class);
    }

    public Intent proIntent() {
        return new Intent(context, ActivityPro.class)
                .setAction("com.example.dashcamtravel.intent.action.pro.start");
    }

    public Intent detectionLogIntent() {
        return new Intent(context, ActivityPreferences.class)
                .setAction("cz.lannelor.dashcamtravel.intent.action.preferences.show_detection_log");
    }
}
