/*
 * Looks up the road speed limit near a GPS fix by sending an Overpass query built by buildQuery,
 * then turns the JSON answer into a speed through processResult and parseSpeedLimit.
 * updateSpeedLimit is the entry point: it throttles by distance, elapsed time and network, cancels
 * any unfinished request before sending a new one, and hands each usable response to
 * processResult, which reports to the SpeedLimitListener. When no maxspeed tag is found, the road
 * class, the nearby residential count and the country code in the response pick a limit from the
 * offline table. Counters kept across calls feed the two percentages returned by
 * getSpeedLimitRatio and getMaxSpeedTagRatio.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.data.OverpassSpeedLimitDataResult;
import cz.lannelor.dashcamtravel.data.maxSpeed.SpeedLimitOfflineData;
import cz.lannelor.dashcamtravel.data.maxSpeed.SpeedLimitOfflineData.Limit;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SpeedLimitTracker {

    public final static String TAG = SpeedLimitTracker.class.getSimpleName();

    public final AppComponent settings;
    public final DashCamTravel app;
    public final Context context;
    public final OverpassService overpassService;
    /**
     * Set by stop; once true, updateSpeedLimit returns at once and onResponse drops answers that
     * arrive afterwards.
     */
    public AtomicBoolean stopped;
    /**
     * Position of the last request sent; a new fix must lie more than 100 metres from it before
     * another request is made.
     */
    public GpsLocation lastLocation;
    public Call<OverpassSpeedLimitDataResult> callRequest;
    /**
     * True when no request is in flight; it starts true so the first update never tries to cancel
     * a call that was never made.
     */
    public final AtomicBoolean requestFinished;
    public long lastRequestTime;
    public final List<Limit> offlineLimits;
    /**
     * Responses whose maxspeed tag parsed to a nonzero speed, set against successHighwayTagCount,
     * which counts fallbacks that completed the offline lookup.
     */
    public int successMaxSpeedTagCount;
    public int successHighwayTagCount;
    /**
     * Percentage of answers taken from a maxspeed tag; -1 until processResult has counted a result
     * of either kind.
     */
    public int maxSpeedTagRatio;
    /**
     * Starts at -1, so the first request raises it to 0 and speedLimitRatio is first computed on
     * the second request.
     */
    public int speedLimitRequestCount;
    public int responseCode200Count;
    /**
     * Percentage of requests answered with code 200 and a non-empty element list; -1 until
     * computed.
     */
    public int speedLimitRatio;
    /**
     * Last country code found in a response, with the time it was set. buildQuery asks for the
     * area again only once it is over 60 seconds old, and processResult falls back to it when a
     * response carries none.
     */
    public String lastIso;
    public long lastIsoUpdateTime;
    /**
     * When its speedLimit is non-null, updateSpeedLimit reports that value as absolute and sends
     * no request.
     */
    public final RecordingState cachedSpeedLimit;

    public SpeedLimitTracker() {
        settings = ComponentLocator.get(DashCamTravel.Companion.getInstance(), AppComponent.class);
        app = settings.getDashCamTravel();
        context = app.getApplicationContext();
        overpassService = OverpassService.Companion.getInstance(app.getSpeedLimitMinTimeToNextRequest());
        stopped = new AtomicBoolean(false);
        lastLocation = new GpsLocation();
        requestFinished = new AtomicBoolean(true);
        offlineLimits = SpeedLimitOfflineData.Companion.getLimits();
        maxSpeedTagRatio = -1;
        speedLimitRatio = -1;
        speedLimitRequestCount = -1;
        cachedSpeedLimit = new RecordingState();

        AppUtils.logDebug(TAG, "SpeedLimit init: speedLimitMinTimeToNextRequest=" + app.getSpeedLimitMinTimeToNextRequest());
    }

    public int getSpeedLimitRatio(){
        return speedLimitRatio;
    }

    /**
     * Checks run from cheapest to costliest: stop flag, cached limit, distance, time since the
     * last request, then network. A request is built only when all of them pass.
     */
    public void updateSpeedLimit(GpsLocation gps, SpeedLimitListener listener){
        if(stopped.get())
            return;

        Number cachedSpeedLimitValue = cachedSpeedLimit.speedLimit;
        if(cachedSpeedLimitValue != null){
            if(listener != null) listener.onSpeedLimit(cachedSpeedLimitValue.doubleValue(), true);
            return;
        }

        // Metres between the last requested position and this fix are written into element 0.
        float[] distanceBetween = new float[1];
        Location.distanceBetween(
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                gps.getLatitude(),
                gps.getLongitude(),
                distanceBetween
        );

        if(distanceBetween[0] <= 100){
            return;
        }

        // lastRequestTime and the interval are compared in milliseconds; the same interval divided
        // by 1000 becomes the query timeout in seconds, so 5000 gives [timeout:5].
        if(System.currentTimeMillis() - lastRequestTime < app.getSpeedLimitMinTimeToNextRequest()){
            return;
        }

        if(!AppUtils.hasNetwork(context))
            return;

        // The unfinished request is cancelled before the new one replaces it, so at most one
        // request is in flight.
        if(!requestFinished.get()) {
            callRequest.cancel();
            requestFinished.set(true);
        }

        // Position and time are recorded before enqueueing, so even a failed request blocks the
        // next one until the vehicle moves 100 metres and one interval passes.
        lastLocation = gps;
        lastRequestTime = System.currentTimeMillis();
        String query = buildQuery(app.getSpeedLimitMinTimeToNextRequest()/1000, gps);

        callRequest = overpassService.fetchSpeedLimit(query);
        requestFinished.set(false);
        speedLimitRequestCount++;

        callRequest.enqueue(new Callback<OverpassSpeedLimitDataResult>() {
            @Override
            public void onResponse(Call<OverpassSpeedLimitDataResult> call, Response<OverpassSpeedLimitDataResult> response) {
                // Only the current call clears the flag; a late callback from a replaced call must
                // not mark the newer request as finished.
                if(call == callRequest)
                    requestFinished.set(true);

                if(stopped.get())
                    return;

                AppUtils.logDebug(TAG, "onResponse(body): " + response.body());

                OverpassSpeedLimitDataResult body = response.body();

                // Non-200 codes, missing bodies and empty element lists are ignored without
                // notifying the listener and do not count toward responseCode200Count.
                if(response.code() != 200 || body == null || body.getElements().isEmpty())
                    return;

                responseCode200Count++;

                processResult(body, listener);
            }

            @Override
            public void onFailure(Call<OverpassSpeedLimitDataResult> call, Throwable t) {
                if(call == callRequest)
                    requestFinished.set(true);
                t.printStackTrace();
                AppUtils.logDebug(TAG, "onFailure(): " + t.getMessage());
                AppUtils.logDebug(TAG, "onFailure(): " + t.getCause());
            }
        });

        // Example: 9 good responses over 12 counted requests give a ratio of 75. The count already
        // includes the request just enqueued, whose response has not arrived yet.
        if(speedLimitRequestCount > 0){
            speedLimitRatio = Utils.roundToInt((double) responseCode200Count / speedLimitRequestCount * 100);
            AppUtils.logDebug(TAG, "speedLimitResponseCode200Cnt: " + responseCode200Count + " vs " + speedLimitRequestCount + " :speedLimitRequestCnt, ratio: " + speedLimitRatio+"%");
        }
    }

    /**
     * Builds an Overpass QL script that first looks for ways with a maxspeed tag within 8 metres,
     * excluding bridges, covered ways and tunnels. If there are none, it looks for ways of the
     * listed highway classes within the same radius and adds a residentalsAround element holding
     * the count of residential ways within 250 metres. The parameter app is the timeout in
     * seconds.
     */
    public String buildQuery(long app, GpsLocation gps) {
        int requestedRadiusAroundVehicle = 8;
        int requestedResidentalsAroundRadius = 250;
        String query = "";

        // The is_in area lookup sits only inside the highway fallback branch and is added only
        // when the last country code is over 60 seconds old, so a maxspeed hit never refreshes it.
        if(System.currentTimeMillis() - lastIsoUpdateTime > 60000){
            query = "\n" +
                    "\t\t\tis_in("+gps.getLatitude()+", "+gps.getLongitude()+");area._[\"ISO3166-2\"];\n" +
                    "\t\t\tout tags 1;\n" +
                    "\t\t\t"
            ;
        }

        return "\n" +
                "\t\t\t\t[out:json][timeout:" + app + "];\n" +
                "\t\t\t\tway[maxspeed][!bridge][!covered][!tunnel](around:"+(requestedRadiusAroundVehicle)+", "+gps.getLatitude()+", "+gps.getLongitude()+");\n" +
                "\t\t\t\tif (count(ways) > 0) {\n" +
                "\t\t\t\t  out tags 1;\n" +
                "\t\t\t\t} else {\n" +
                "\t\t\t\t\tway[highway~\"^(motorway|motorway_link|trunk|primary|secondary|tertiary|unclassified|residential|living_street|service)$\"][!bridge][!covered][!tunnel](around:"+(requestedRadiusAroundVehicle)+", "+gps.getLatitude()+", "+gps.getLongitude()+");\n" +
                "\t\t\t\t  \n" +
                "\t\t\t\t\tif (count(ways) > 0) {\n" +
                "\t\t\t\t\t\tout tags 1;\n" +
                "\t\t\t\t\t\t  \n" +
                "\t\t\t\t\t\tway[highway=residential](around:"+(requestedResidentalsAroundRadius)+", "+gps.getLatitude()+", "+gps.getLongitude()+");\n" +
                "\t\t\t\t\t\tmake residentalsAround residentalsAround=count(ways);\n" +
                "\t\t\t\t\t\tout tags 1;\n" +
                "\t\t\t\t\t\t\n" +
                "\t\t\t\t\t\t" + query + "\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t}";
    }

    public int getMaxSpeedTagRatio() {
        return maxSpeedTagRatio;
    }

    /**
     * Takes the first element of type area and its tag read by getIso4. US and Canadian codes keep
     * the state part, so US-CA becomes us-ca, while others keep two letters, so DE-BY becomes de.
     * Any exception, including a code too short for substring, yields null.
     */
    public String getIsoCode(OverpassSpeedLimitDataResult result){
        try{
            OverpassSpeedLimitDataResult.Element areaTag = result.getElements().stream()
                    .filter(i -> Objects.equals(i.getType(), "area"))
                    .findFirst()
                    .orElse(null);

            String isoTag;
            isoTag = areaTag != null
                    && areaTag.getTags() != null
                    ? areaTag.getTags().getIso4()
                    : null;

            if(isoTag == null)
                return null;

            if(new Regex("^((us|ca)-[a-z]{2})$", RegexOption.IGNORE_CASE).matches(isoTag))
                isoTag = isoTag.substring(0, 5);
            else
                isoTag = isoTag.substring(0, 2);

            return isoTag.toLowerCase(Locale.ROOT);
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first way's maxspeed tag wins. A parsed speed of 0 means no usable tag and triggers the
     * offline lookup, whose result is reported with isAbsolute false even when the lookup fails
     * and the speed stays 0.
     */
    public void processResult(OverpassSpeedLimitDataResult result, SpeedLimitListener listener) {
        String maxSpeedTag = result.getElements().stream()
                .filter(i -> Objects.equals(i.getType(), "way"))
                .findFirst()
                .map(overpassSpeedLimitDataResult -> overpassSpeedLimitDataResult.getTags() != null
                        ? overpassSpeedLimitDataResult.getTags().getSpeedLimit()
                        : null)
                .orElse(null);

        double speedLimit = parseSpeedLimit(maxSpeedTag);
        boolean isAbsolute = true;

        if(speedLimit == 0){
            try{
                String highwayTag = result.getElements().stream()
                        .filter(i -> Objects.equals(i.getType(), "way"))
                        .findFirst()
                        .map(overpassSpeedLimitDataResult -> overpassSpeedLimitDataResult.getTags() != null
                                ? overpassSpeedLimitDataResult.getTags().getHighway()
                                : null)
                        .orElse(null);

                // Read from the element built by the query's make statement; a parseInt failure
                // jumps to the catch and leaves speedLimit at 0.
                Integer residentalsAround = result.getElements().stream()
                        .filter(i -> Objects.equals(i.getType(), "residentalsAround"))
                        .findFirst()
                        .map(overpassSpeedLimitDataResult -> overpassSpeedLimitDataResult.getTags() != null && overpassSpeedLimitDataResult.getTags().getResidentalsAround() != null
                                ? Integer.parseInt(overpassSpeedLimitDataResult.getTags().getResidentalsAround())
                                : null)
                        .orElse(null);

                // A fresh code updates lastIso and its time, which stops buildQuery from asking
                // again for 60 seconds; otherwise the previous code is used.
                String iso = getIsoCode(result);
                if(iso == null)
                    iso = lastIso;
                else{
                    lastIso = iso;
                    lastIsoUpdateTime = System.currentTimeMillis();
                }

                AppUtils.logDebug(TAG, "highway: " + highwayTag);
                AppUtils.logDebug(TAG, "residentalsAround: " + residentalsAround);
                AppUtils.logDebug(TAG, "iso: " + iso);

                final String currentIso = iso;
                Limit limitForCurrentCountryByIso = offlineLimits.stream()
                        .filter(i -> Objects.equals(i.getIso(), currentIso))
                        .findFirst()
                        .orElse(null);

                // All three must be present. A highway class with no case here, such as service,
                // leaves limit null before the urban or rural lookup.
                if(highwayTag != null && residentalsAround != null && limitForCurrentCountryByIso != null) {
                    String limit = null;

                    switch (highwayTag){
                        case "motorway":
                            limit = limitForCurrentCountryByIso.getMotorway();
                            break;
                        case "motorway_link":
                            limit = limitForCurrentCountryByIso.getMotorway_link();
                            break;
                        case "trunk":
                            limit = limitForCurrentCountryByIso.getTrunk();
                            break;
                        case "primary":
                            limit = limitForCurrentCountryByIso.getPrimary();
                            break;
                        case "secondary":
                            limit = limitForCurrentCountryByIso.getSecondary();
                            break;
                        case "tertiary":
                            limit = limitForCurrentCountryByIso.getTertiary();
                            break;
                        case "residential":
                            limit = limitForCurrentCountryByIso.getResidential();
                            break;
                        case "unclassified":
                            limit = limitForCurrentCountryByIso.getUnclassified();
                            break;
                        case "living_street":
                            limit = limitForCurrentCountryByIso.getLiving_street();
                            break;
                    }

                    // Any residential way within 250 metres selects the urban speed; none selects
                    // the rural one.
                    speedLimit = parseSpeedLimit(residentalsAround > 0
                            ? SpeedLimitOfflineData.Companion.getUrbanSpeed(limit)
                            : SpeedLimitOfflineData.Companion.getRuralSpeed(limit)
                    );

                    successHighwayTagCount++;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            isAbsolute = false;
        }
        else{
            successMaxSpeedTagCount++;
        }

        // Example: 3 maxspeed hits and 1 completed fallback give maxSpeedTagRatio 75. A fallback
        // that threw counts in neither total.
        if(successHighwayTagCount+successMaxSpeedTagCount > 0){
            maxSpeedTagRatio = Utils.roundToInt((double) successMaxSpeedTagCount / (successHighwayTagCount+successMaxSpeedTagCount) * 100);
            AppUtils.logDebug(TAG, "successMaxSpeedTag: " + successMaxSpeedTagCount+" vs " + successHighwayTagCount + " :successHighwayTag, ratio: " + maxSpeedTagRatio+"%");
        }

        if(listener != null) listener.onSpeedLimit(speedLimit, isAbsolute);
    }

    /**
     * Returns metres per second: km/h values are divided by about 3.6 and mph values by about
     * 2.237, so 50 gives about 13.889 and 30 mph about 13.411. A bare number is taken as km/h and
     * none gives positive infinity. Null or any other form, such as a list of values or a zone
     * code, gives 0.
     */
    public double parseSpeedLimit(String speedLimit){
        double result = 0;

        if(speedLimit == null)
            return 0;

        String value = StringsKt.trim(speedLimit).toString();
        try {
            if(new Regex("^none$", RegexOption.IGNORE_CASE).matches(value)) // 'none' -> unlimited speed
                result = Double.POSITIVE_INFINITY;
            else{
                // The pattern must cover the whole trimmed string: a positive integer without a
                // leading zero, optional spaces, then an optional unit.
                MatchResult matchResult = new Regex("^([1-9][0-9]*)(?:[ ]*(km/h|kmh|kph|mph))?$", RegexOption.IGNORE_CASE).find(value, 0);

                if(matchResult != null){
                    MatchResult.Destructured destructured = matchResult.getDestructured();

                    String speed = destructured.getMatch().getGroupValues().get(1);
                    String unit = destructured.getMatch().getGroupValues().get(2);

                    if(unit.length() == 0)
                        unit = "kmh";

                    AppUtils.logDebug(TAG, "speed="+speed+"; unit="+unit);

                    if(new Regex("^km/h|kmh|kph$", RegexOption.IGNORE_CASE).matches(unit))
                        result = AppUtils.roundDouble(Integer.parseInt(speed) / 3.5999999046325684, 3);
                    else if(new Regex("^mph$", RegexOption.IGNORE_CASE).matches(unit))
                        result = AppUtils.roundDouble(Integer.parseInt(speed) / 2.236999988555908, 3);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Does not cancel a request in flight; its answer is dropped in onResponse.
     */
    public void stop(){
        stopped.set(true);
    }

    /**
     * speedLimitIsAbsolute is true for a cached value or a parsed maxspeed tag and false for the
     * offline fallback.
     */
    public interface SpeedLimitListener{
        void onSpeedLimit(double speed, boolean speedLimitIsAbsolute);
    }

    public final static class Companion{
        private Companion(){}
    }

    public final static Companion Companion = new Companion();
}
