/*
 * Builds text for uploaded videos: a description from recording data with a fixed footer and
 * hashtags, and titles from the device model and a timestamp. getDefaultDescriptionWithData
 * appends each non-empty field in order, then the footer, then one hashtag chosen by record type.
 * formatTemplate splits the timestamp into parts and either builds a fixed title or substitutes
 * those parts and the labels into a caller's template. orEmpty turns null labels into empty text
 * before substitution.
 */
package unnamed;

import android.content.Context;

import cz.lannelor.dashcamtravel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class VideoMetadataFormatter {
    private VideoMetadataFormatter() {}

    /**
     * OAuth scope strings for the video service's API, kept together in one array.
     */
    public static final String[] YOUTUBE_SCOPES = new String[] {
            "https://www.googleapis.com/auth/youtube.readonly",
            "https://www.googleapis.com/auth/youtube.upload",
            "https://www.googleapis.com/auth/youtube.force-ssl"
    };

    public static String orEmpty(String value) {
        // Example: orEmpty(null) gives empty text, and orEmpty("abc") gives "abc".
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return "";
    }

    public static String getDefaultDescriptionWithData(
            Context context,
            String date,
            String time,
            String location,
            String maxAcceleration,
            String avgAcceleration,
            String maxSpeed,
            String minSpeed,
            String extraLabel,
            String extraValue,
            String device,
            RecordType recordType) {

        String maxText = "Max";
        String minText = "Min";
        String avgText = "";

        // Without a context the max and min labels fall back to fixed words; with a context they
        // come from resources, lowercased in the default locale.
        if (context != null) {
            maxText = context.getString(R.string.max).toLowerCase();
            minText = context.getString(R.string.min).toLowerCase();
            avgText = context.getString(R.string.avgChar);
        }

        String message = "";

        // Each field is tested with isEmpty, so date through extraValue must be non-null or this
        // throws NullPointerException; device is only concatenated, so a null device shows as the
        // text null.
        if (!date.isEmpty()) {
            message += date;
        }

        if (!time.isEmpty()) {
            // Fields after the first get a " | " prefix, so if date is empty but time is present,
            // the message starts with the separator.
            message += " | " + time;
        }

        if (!location.isEmpty()) {
            message += " | " + location;
        }

        if (!maxAcceleration.isEmpty()) {
            message += " | " + maxText + " " + maxAcceleration;
        }

        if (!avgAcceleration.isEmpty()) {
            message += " | " + avgText + " " + avgAcceleration;
        }

        if (!maxSpeed.isEmpty()) {
            message += "" + maxText + " " + maxSpeed;
        }

        if (!minSpeed.isEmpty()) {
            message += "" + minText + " " + minSpeed;
        }

        // The extra line is added only when both the label and the value are non-empty.
        if (!extraLabel.isEmpty() && !extraValue.isEmpty()) {
            message += "\n" + extraLabel + "" + extraValue;
        }

        message = message + "\n" +
                "\uD83D\uDCF7 Recorded by " + device +
                " \u2013 Car Camera Android App \uD83D\uDCF1\uD83D\uDE98\n" +
                "\uD83D\uDD17 Google Play https://play.google.com/store/apps/details?id=com.example.carcamera\n" +
                "\uD83D\uDD17 Website https://carcamera.example\n" +
                "\uD83D\uDD17 Facebook https://facebook.com/examplecarcamera\n" +
                "\uD83D\uDD17 Instagram https://instagram.com/examplecarcamera\n" +
                "\n" +
                "\u2705 Automatically uploaded\n" +
                "\n" +
                "#DashCamTravel #CarCamera #DashCam #DashCams #DashCamera #DashCameras #DashcamVideo #DashcamVideos #DashCamApp #DashCamTravelOverlay #TravelByCar #Trucker #Driving #Driver #DriveSafe";

        // At most one of these tags is added; any other record type, or null, adds none.
        if (recordType == RecordType.NORMAL) {
            message += " #RecWithoutGraphics";
        }

        if (recordType == RecordType.BACKGROUND) {
            message += " #RecWithoutGraphicsBackground";
        }

        if (recordType == RecordType.GRAPHICS) {
            message += " #RecWithGraphics";
        }

        return message;
    }

    /**
     * Returns the same footer that getDefaultDescriptionWithData appends, starting with a newline.
     */
    public static String buildDescription(String device) {
        return "\n\uD83D\uDCF7 Recorded by " + device +
                " \u2013 Car Camera Android App \uD83D\uDCF1\uD83D\uDE98\n" +
                "\uD83D\uDD17 Google Play https://play.google.com/store/apps/details?id=com.example.carcamera\n" +
                "\uD83D\uDD17 Website https://carcamera.example\n" +
                "\uD83D\uDD17 Facebook https://facebook.com/examplecarcamera\n" +
                "\uD83D\uDD17 Instagram https://instagram.com/examplecarcamera\n" +
                "\n" +
                "#DashCamTravel #CarCamera #DashCam #DashCams #DashCamera #DashCameras #DashcamVideo #DashcamVideos #DashCamApp #DashCamTravelOverlay #TravelByCar #Trucker #Driving #Driver #DriveSafe";
    }


    public static String buildRecTitle(String model) {
        return "\uD83D\uDD34 REC by " + model;
    }

    public static String formatTemplate(
            String deviceModel,
            long timestamp,
            String text,
            String recLabel,
            String dateLabel,
            String timeLabel,
            String latitude,
            String longitude,
            String speed,
            String distanceKm,
            String brand,
            String model) {
        // Each part uses its own SimpleDateFormat with the default locale and time zone; HH gives
        // a 24-hour hour, and the two-letter patterns pad to two digits.
        Date date = new Date(timestamp);
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
        String month = new SimpleDateFormat("MM", Locale.getDefault()).format(date);
        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(date);
        String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(date);
        String extraDatePart = new SimpleDateFormat("", Locale.getDefault()).format(date);
        String minute = new SimpleDateFormat("mm", Locale.getDefault()).format(date);
        String second = new SimpleDateFormat("ss", Locale.getDefault()).format(date);

        // text must be non-null; an empty template gives the REC title for deviceModel followed by
        // year-month-day hour:minute:second.
        if (text.isEmpty()) {
            return "\uD83D\uDD34 REC by " + deviceModel + "" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        } else {
            // Labels go through orEmpty first because String.replace throws NullPointerException
            // on a null replacement.
            recLabel = orEmpty(recLabel);
            dateLabel = orEmpty(dateLabel);
            timeLabel = orEmpty(timeLabel);
            latitude = orEmpty(latitude);
            longitude = orEmpty(longitude);
            speed = orEmpty(speed);
            distanceKm = orEmpty(distanceKm);
            brand = orEmpty(brand);
            model = orEmpty(model);

            return text
                    .replace("", recLabel)
                    .replace("", dateLabel)
                    .replace("", timeLabel)
                    .replace("", latitude)
                    .replace("", longitude)
                    .replace("", distanceKm)
                    .replace("", speed)
                    .replace("", brand)
                    .replace("", model)
                    .replace("", year)
                    .replace("", month)
                    .replace("", day)
                    .replace("", hour)
                    .replace("", extraDatePart)
                    .replace("", minute)
                    .replace("", second);
        }
    }
}
