/*
 * Reads and writes the app's settings in one SharedPreferences file, giving each setting a fixed
 * key and a default. Simple values go through the generic get and put helpers at the bottom, and
 * each write opens an editor and calls apply. Two lists are stored as JSON text: recent drives
 * through Gson with the type token, and share flags through JSONArray. Per-camera settings build
 * their keys from a camera id through ActivityPreferences, and theme colors are stored as int ids
 * and mapped back to ThemeColor entries.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.ClassReference;

public final class PreferenceStore {
    public final Context appContext;
    public final SharedPreferences sharedPreferences;
    public final Gson gson;

    public PreferenceStore(Context appCtx, SharedPreferences sharedPreferences, Gson gson) {
        this.appContext = appCtx;
        this.sharedPreferences = sharedPreferences;
        this.gson = gson;
    }

    /**
     * The default camera id is computed from the context on every call, even when a value is
     * stored, because Java evaluates the argument before getString runs.
     */
    public final String getCameraXId() {
        return this.getString("prefCameraXId", CameraIds.Companion.getDefaultCameraId(this.appContext));
    }

    public final void setCameraXId(String cameraXId) {
        this.putString("prefCameraXId", cameraXId);
    }

    public final String getCameraFocus() {
        return this.getString("prefCameraFocus", "infinity");
    }

    public final String getCameraType() {
        return this.getString("prefCameraType", "1");
    }

    public final void setCameraType(String cameraType) {
        this.putString("prefCameraType", cameraType);
    }

    public final String getCameraVideoResolution() {
        return this.getString("prefCameraVideoResolution", "5");
    }

    public final String getCameraVideoScreenResolution() {
        return this.getString("prefCameraVideoScreenResolution", "-1");
    }

    public final String getCustomText() {
        return this.getString("prefCustomText", "");
    }

    public final Set getDisplayGraphics() {
        return this.getStringSet("prefDisplayGraphics", SetsKt.emptySet());
    }

    public final int getGoogleMapSize() {
        return this.getInt("prefGoogleMapSize", 0);
    }

    public final void setGoogleMapSize(int size) {
        this.putInt("prefGoogleMapSize", size);
    }

    /**
     * Returns the saved recent drives, newest first as addLastDrive writes them; a missing key or
     * any parse failure gives an empty list instead of an error.
     */
    public final List getListLastDrive() {
        try {
            String json = this.sharedPreferences.getString("prefListLastDrive", null);
            if (json == null) {
                return CollectionsKt.emptyList();
            }
            // The TypeToken subclass keeps the element type LastDrive, which a plain List.class
            // would lose, leaving Gson to build generic maps.
            Type type = new DriveListTypeToken().getType();
            return (List)this.gson.fromJson(json, type);
        }
        catch (Exception e) {
            e.printStackTrace();
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Prepends a drive and caps the list at 5 entries when the app reports premium and at 2
     * otherwise, dropping the oldest entries from the end.
     */
    public final void addLastDrive(DashCamTravel app, LastDrive lastDrive) {
        int lastDrivesSize = app.isPremium() ? 5 : 2;
        try {
            List list = CollectionsKt.toMutableList((Collection) this.getListLastDrive());
            // Trims until there is room for one more. With cap 2 and stored [A, B], B is removed,
            // then the new drive gives [new, A]. Because the test is >= rather than >, a longer
            // list left from a higher cap also shrinks, for example 5 entries down to 1 before
            // prepending.
            while (list.size() >= lastDrivesSize) {
                CollectionsKt.removeLast(list);
            }

            list.add(0, lastDrive);
            // The whole list is reserialized and written back; a failure before apply is only
            // logged, and the stored list stays unchanged.
            String json = this.gson.toJson(list);
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putString("prefListLastDrive", json);
            editor.apply();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getLowBattery() {
        return this.getInt("prefLowBattery", 4);
    }

    public final int getMaxNumberOfRecords() {
        return this.getInt("prefMaxNumberOfRecords", 1);
    }

    /**
     * Stored as a string, so a non-numeric stored value makes parseInt throw NumberFormatException
     * to the caller.
     */
    public final int getMinAvgG() {
        return Integer.parseInt(this.getString("prefMinAvgG", "15"));
    }

    public final int getMinCountOfMinAvgG() {
        return Integer.parseInt(this.getString("prefMinCountOfMinAvgG", "8"));
    }

    public final boolean isRecordSound() {
        return this.getBoolean("prefRecordSound", true);
    }

    public final void setRecordSound(boolean recordSound) {
        this.putBoolean("prefRecordSound", recordSound);
    }

    public final String getScene() {
        return this.getString("prefScene", "auto");
    }

    public final void setScene(String scene) {
        this.putString("prefScene", scene);
    }

    public final Set getAutostartConditions() {
        return this.getStringSet("prefAutostartConditions", SetsKt.emptySet());
    }

    public final Set getAutostopConditions() {
        return this.getStringSet("prefAutostopConditions", SetsKt.emptySet());
    }

    public final int getAutostopDelay() {
        return this.getInt("prefAutostopDelay", 0);
    }

    public final String getSpeedLimitSignType() {
        return this.getString("prefSpeedLimitSignType", "0");
    }

    public final int getSplitVideo() {
        return this.getInt("prefSplitVideo", 0);
    }

    public final String getTimelapse() {
        return this.getString("prefTimelapse", "1");
    }

    public final void setTimelapse(String timelapse) {
        this.putString("prefTimelapse", timelapse);
    }

    public final String getUnits() {
        return this.getString("prefUnits", "2");
    }

    public final void setUnits(String units) {
        this.putString("prefUnits", units);
    }

    public final String getUnitTemperature() {
        return this.getString("prefUnitTemperature", "1");
    }

    public final void setUnitTemperature(String unitTemperature) {
        this.putString("prefUnitTemperature", unitTemperature);
    }

    public final boolean isBackgroundRecordingSubtitles() {
        return this.getBoolean("prefBackgroundRecordingSubtitles", false);
    }

    public final boolean isCameraX() {
        return this.getBoolean("prefCameraX", false);
    }

    public final boolean isStartBackgroundRecWhenSystemMinimizeApp() {
        return this.getBoolean("prefStartBackgroundRecWhenSystemMinimizeApp", true);
    }

    public final boolean isStorageSDcardOver4GBCompatible() {
        return this.getBoolean("prefStorageSDcardOver4GBCompatible", false);
    }

    /**
     * Sport mode counts as on only if its flag is set and the display-graphics set contains "17";
     * either condition alone returns false.
     */
    public final boolean isSport() {
        return this.getBoolean("prefSport", true) && this.getStringSet("prefDisplayGraphics", SetsKt.emptySet()).contains("17");
    }

    public final void setSport(boolean sport) {
        this.putBoolean("prefSport", sport);
    }

    public final boolean isSportModeSizeMax() {
        return this.getBoolean("prefSportModeSizeMax", false);
    }

    /**
     * Per-camera setting: the key is derived from the camera id, so each camera keeps its own
     * value and a camera with nothing saved gets the default.
     */
    public final String getCameraXFocus(String cameraId) {
        String key = ActivityPreferences.getFocusKey(cameraId);
        return this.getString(key, "cameraxCustomFocusInfinity");
    }

    public final boolean isCameraXFps60(String cameraId) {
        String key = ActivityPreferences.getFps60Key(cameraId);
        return this.getBoolean(key, false);
    }

    public final boolean isCameraXStabilization(String cameraId) {
        String key = ActivityPreferences.getStabilizationKey(cameraId);
        return this.getBoolean(key, false);
    }

    public final String getCameraXVideoResolution(String cameraId) {
        String key = ActivityPreferences.getVideoResolutionKey(cameraId);
        return this.getString(key, "auto");
    }

    public final String getCameraXVideoScreenResolution(String cameraId) {
        String key = ActivityPreferences.getVideoScreenResolutionKey(cameraId);
        return this.getString(key, "auto");
    }

    public final int getCameraXScene(String cameraId) {
        String key = ActivityPreferences.getSceneKey(cameraId);
        return this.getInt(key, 0);
    }

    public final void putCameraXScene(String cameraId, int scene) {
        String key = ActivityPreferences.getSceneKey(cameraId);
        this.putInt(key, scene);
    }

    /**
     * After removal, the getters above return their defaults for this key.
     */
    public final void remove(String name) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, so
     * each key must keep one type across reads and writes.
     */
    public final int getInt(String name, int defaultValue) {
        return this.sharedPreferences.getInt(name, defaultValue);
    }

    /**
     * Lists are stored as a JSON array string, and the default is encoded the same way, so a
     * missing key takes the same parsing path.
     */
    public final ArrayList<String> getStringList(String name, ArrayList<String> defaultValue) {
        try {
            String jsonString = this.sharedPreferences.getString(name, (new JSONArray(defaultValue)).toString());
            JSONArray array = new JSONArray(jsonString);
            int capacity = array.length();
            ArrayList list = new ArrayList(capacity);

            for (int i = 0; i < capacity; i++) {
                list.add(array.getString(i));
            }

            return list;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final boolean getBoolean(String name, boolean defaultValue) {
        return this.sharedPreferences.getBoolean(name, defaultValue);
    }

    /**
     * Also falls back to the default when the stored string is null, so the result is null only if
     * the caller passes null as the default.
     */
    public final String getString(String name, String defaultValue) {
        String value = this.sharedPreferences.getString(name, defaultValue);
        return value != null ? value : defaultValue;
    }

    /**
     * SharedPreferences may hand back its own stored set instance, which callers must not modify.
     */
    public final Set getStringSet(String name, Set defaultValue) {
        Set set = this.sharedPreferences.getStringSet(name, defaultValue);
        return set != null ? set : defaultValue;
    }

    public final long getLong(String name, long defaultValue) {
        return this.sharedPreferences.getLong(name, defaultValue);
    }

    /**
     * Every put here uses apply, which updates the in-memory values at once and writes to disk in
     * the background without reporting failure.
     */
    public final void putInt(String name, int value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public final void putIntForClass(String name, ClassReference clazz, int value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public final void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public final void putLong(String name, long value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public final void putString(String name, String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Encoded with JSONArray in list order, so getStringList reads it back element for element.
     */
    public final void putStringList(String name, ArrayList value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        String stringValue = (new JSONArray(value)).toString();
        editor.putString(name, stringValue);
        editor.apply();
    }

    public final void putStringSet(String name, Set value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putStringSet(name, value);
        editor.apply();
    }

    /**
     * Adds a file name to the share list only if CameraUtils accepts it as a JPEG or MP4 name and
     * it is not already there; null is ignored.
     */
    public final void addShareFlag(String flag) {
        if (flag == null) {
            return;
        }

        if (CameraUtils.isJpegFile(flag) || CameraUtils.isMp4File(flag)) {
            ArrayList list = this.getStringList("prefShareFlag", new ArrayList());
            // The list is rewritten only when it actually changes.
            if (!list.contains(flag)) {
                list.add(flag);
                this.putStringList("prefShareFlag", list);
            }
        }
    }

    /**
     * Ignores null and empty names; otherwise drops the name from the list and saves the list only
     * if the name was present.
     */
    public final void removeShareFlag(String flag) {
        if (flag != null) {
            if (flag.length() == 0) {
                return;
            }

            if (CameraUtils.isJpegFile(flag) || CameraUtils.isMp4File(flag)) {
                ArrayList list = this.getStringList("prefShareFlag", new ArrayList());
                // List.remove(Object) removes only the first occurrence and reports whether one
                // was found.
                if (list.remove(flag)) {
                    this.putStringList("prefShareFlag", list);
                }
            }
        }
    }

    /**
     * Maps a stored int id back to an enum entry. Only ThemeColor is handled, so any other class
     * yields null, as do a missing key and an id that matches no entry.
     */
    public final Object findByPrefKey(String name, Class clazz) {
        Object result = null;

        try {
            // Integer.MIN_VALUE serves as the absent marker, so a genuinely stored MIN_VALUE also
            // reads as missing.
            int savedValue = this.sharedPreferences.getInt(name, Integer.MIN_VALUE);
            if (savedValue == Integer.MIN_VALUE) {
                return null;
            }

            if (Objects.equals(ThemeColor.class, clazz)) {
                Iterator iterator = ThemeColor.getEntries().iterator();

                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    ThemeColor themeColor = (ThemeColor)element;
                    // For example, a stored id of 3 returns the ThemeColor entry whose getId is 3,
                    // found by a linear scan of getEntries.
                    if (themeColor.getId() == savedValue) {
                        return element;
                    }
                }

                return null;
            }
        }
        catch (Exception e) {
            // A type mismatch on the key, such as a stored string, lands here; it is logged and
            // the method returns null.
            e.printStackTrace();
        }

        return result;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
