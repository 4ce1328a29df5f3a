/*
 * Holds the display state of a recording screen as many separate holders: view visibilities,
 * drawable and color resource ids, texts, and ObservableValue instances. Each ObservableValue
 * pairs a raw reading with a formatter, with a function returning a field of the RecordingState
 * `fake`, and sometimes with a change callback. Formatters read shared fields such as speedFactor,
 * temperatureUnit and res at the time they run. attach must come before any battery drawable is
 * read, because the icon suppliers use ctx. setSpeedUnit and setTemperatureUnit change the unit
 * fields and then refresh the values that depend on them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class SpeedometerRecordState {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = SpeedometerRecordState.class.getSimpleName();
    /**
     * Assigned in attach and nowhere else in this class; every battery and charging icon supplier
     * reads it when invoked, so it must be non-null by then.
     */
    public Context ctx;
    /**
     * Written through setSpeed, which SpeedSetter, the change callback given to speedState, calls
     * with its argument.
     */
    public float speed;
    public float acceleration;
    public int recordingMode;
    /**
     * Read by BatteryIconUpdater to decide whether to add a charging overlay; setCharging forces
     * it true whenever fake.chargingType is non-null.
     */
    public boolean charging;
    /**
     * Chooses the fast or slow charging overlay and only matters while charging is true;
     * setFastCharging lets fake.chargingType 1 or 2 override the passed flag.
     */
    public boolean fastCharging;
    public final PreferenceStore sharedPref;
    /**
     * Source of override values: each Fake* function in the constructor ignores its own argument
     * and returns one of this object's fields, and its chargingType steers setCharging and
     * setFastCharging.
     */
    public final RecordingState fake;
    /**
     * Replaced by attach with the activity's resources; TemperatureFormatter and setLatLonAlt look
     * it up at each use, so they see the replacement.
     */
    public Resources res;
    public ThemeColors colors;
    /**
     * Display item keys read once from sharedPref in the constructor; setLatLonAlt checks
     * membership before building altitude text.
     */
    public final Set<String> enabledFlags;
    /**
     * The battery and charging icons are LazyValue holders from LazyFactory.create; the
     * get*Drawable accessors cast getValue() to Drawable.
     */
    public final LazyValue battery100Icon;
    public final LazyValue battery75Icon;
    public final LazyValue battery50Icon;
    public final LazyValue battery25Icon;
    public final LazyValue battery10Icon;
    public final LazyValue battery0Icon;
    public final LazyValue chargingFastIcon;
    public final LazyValue chargingSlowIcon;
    public final ObservableValue labelText;
    public final MutableValue labelVisibility;
    public final MutableValue labelTextColor;
    public final MutableValue labelWidth;
    /**
     * Raw level as an int, shown through BatteryPercentFormatter; its callback picks the matching
     * drawable and writes it into batteryIcon.
     */
    public final ObservableValue batteryLevel;
    public final MutableValue batteryTextVisibility;
    public final MutableValue batteryIconVisibility;
    public final ObservableValue batteryIcon;
    public final MutableValue timeVisibility;
    public final MutableValue timeText;
    public final MutableValue temperatureVisibility;
    public final ObservableValue temperature;
    public final MutableValue freeSpaceVisibility;
    public final ObservableValue freeSpace;
    public final MutableValue micVisibility;
    public final MutableValue micIcon;
    public final MutableValue timelapseIcon;
    public final MutableValue timelapseVisibility;
    public final MutableValue noteVisibility;
    public final ObservableValue note;
    public final MutableValue noteEmpty;
    public final MutableValue latitudeVisibility;
    public final MutableValue longitudeVisibility;
    public final MutableValue addressVisibility;
    public final MutableValue distanceVisibility;
    public final MutableValue primaryTextVisibility;
    public final MutableValue primaryText;
    public final MutableValue primaryTextColor;
    public final MutableValue primaryBackgroundColor;
    public final MutableValue secondaryText;
    public final MutableValue secondaryTextColor;
    public final MutableValue secondaryBackgroundColor;
    public final MutableValue latitudeText;
    public final MutableValue longitudeText;
    public final MutableValue addressText;
    public final MutableValue distanceText;
    public final MutableValue secondaryTextVisibility;
    public final MutableValue sportVisibility;
    public final MutableValue sportIcon;
    public final MutableValue gradientLeftIcon;
    public final MutableValue gradientRightIcon;
    public final MutableValue shadowRightIcon;
    public final ObservableValue speedState;
    /**
     * Multiplier from the raw speed to the shown unit, also applied to speed limits: 3.6 with km/h
     * and 2.237 with mph, so a raw 10 shows as 36 or 22.
     */
    public float speedFactor;
    public final MutableValue speedUnitLabel;
    public final MutableValue speedVisibility;
    /**
     * Unit key from sharedPref; "2" selects km/h and metres, and any other value selects mph and
     * feet.
     */
    public String speedUnit;
    /**
     * Read by TemperatureFormatter on every call; change it through setTemperatureUnit so the
     * shown temperature is refreshed.
     */
    public String temperatureUnit;
    /**
     * Last location given to setLatLonAlt; setSpeedUnit replays it so the altitude text is rebuilt
     * in the new unit.
     */
    public GpsLocation latLonAlt;
    public final MutableValue altitudeText;
    public final MutableValue altitudeVisibility;
    /**
     * Last status given to setGpsStatus, which also sets locationIcon; it starts at NOT_FIXED
     * while locationIcon starts at the off drawable.
     */
    public NumberParser.FixStatus gpsStatus;
    public final MutableValue locationIcon;
    public final MutableValue sceneIcon;
    public final MutableValue sceneVisibility;
    public final ObservableValue statusText;
    public final MutableValue recordButtonVisibility;
    public final MutableValue recordButtonIcon;
    public final MutableValue recordGraphicsVisibility;
    public final MutableValue recordGraphicsIcon;
    public final MutableValue recordBackgroundVisibility;
    public final MutableValue recordBackgroundIcon;
    public final MutableValue speedLimitVisibility;
    public final MutableValue speedLimitIcon;
    /**
     * Raw limit as a double, with Double.POSITIVE_INFINITY standing for no limit; its callback
     * picks the sign drawable and its formatter scales by speedFactor.
     */
    public final ObservableValue speedLimit;
    public final MutableValue moreMenuVisibility;
    public final MutableValue moreButtonVisibility;
    public final MutableValue moreButtonIcon;
    public final MutableValue screenLockVisibility;
    public final MutableValue screenLockIcon;
    public final MutableValue screenOffVisibility;
    public final MutableValue screenOffIcon;
    public final MutableValue controlsVisibility;
    public final MutableValue changeCameraVisibility;
    public final MutableValue changeCameraIcon;
    public final MutableValue photoVisibility;
    public final MutableValue photoIcon;
    public final MutableValue labelColorVisibility;
    public final MutableValue labelColorIcon;
    public final MutableValue saveDelayedVisibility;
    public final MutableValue saveDelayedIcon;
    public final MutableValue screenLockLockedVisibility;
    public final MutableValue screenLockLockedIcon;
    public final MutableValue topBarVisibility;
    public final MutableValue bottomBarVisibility;

    /**
     * Builds every holder with its starting value; only sharedPref, fake, res and colors come from
     * the arguments, and ctx stays null until attach.
     */
    public SpeedometerRecordState(PreferenceStore sharedPref, RecordingState fake, Resources res, ThemeColors colors) {
        this.sharedPref = sharedPref;
        this.fake = fake;
        this.res = res;
        this.colors = colors;
        enabledFlags = sharedPref.getDisplayGraphics();
        // Each of the eight icon suppliers below reads ctx at the moment it is invoked, not when
        // it is created here, and loads one drawable through ResourceHelper.
        final class Battery100IconSupplier extends FunctionBase implements LazySupplier {
            public Battery100IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_100);
            }
        }
        battery100Icon = LazyFactory.create(new Battery100IconSupplier());
        final class Battery75IconSupplier extends FunctionBase implements LazySupplier {
            public Battery75IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_75);
            }
        }
        battery75Icon = LazyFactory.create(new Battery75IconSupplier());
        final class Battery50IconSupplier extends FunctionBase implements LazySupplier {
            public Battery50IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_50);
            }
        }
        battery50Icon = LazyFactory.create(new Battery50IconSupplier());
        final class Battery25IconSupplier extends FunctionBase implements LazySupplier {
            public Battery25IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_25);
            }
        }
        battery25Icon = LazyFactory.create(new Battery25IconSupplier());
        final class Battery10IconSupplier extends FunctionBase implements LazySupplier {
            public Battery10IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_10);
            }
        }
        battery10Icon = LazyFactory.create(new Battery10IconSupplier());
        final class Battery0IconSupplier extends FunctionBase implements LazySupplier {
            public Battery0IconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_0);
            }
        }
        battery0Icon = LazyFactory.create(new Battery0IconSupplier());
        final class ChargingFastIconSupplier extends FunctionBase implements LazySupplier {
            public ChargingFastIconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_charging_fast);
            }
        }
        chargingFastIcon = LazyFactory.create(new ChargingFastIconSupplier());
        final class ChargingSlowIconSupplier extends FunctionBase implements LazySupplier {
            public ChargingSlowIconSupplier() {
                super(0);
            }

            @Override
            public final Drawable invoke() {
                return ResourceHelper.getDrawable(ctx, cz.lannelor.dashcamtravel.R.drawable.act_record_ic_battery_charging_slow);
            }
        }
        chargingSlowIcon = LazyFactory.create(new ChargingSlowIconSupplier());
        final class FakeLabelText extends FunctionBase implements Function1 {
            public FakeLabelText() {
                super(1);
            }

            public final String apply(String it) {
                return getFake().label;
            }

            @Override
            public Object invoke(Object value) {
                return apply((String) value);
            }
        }
        // labelText starts empty; FakeLabelText returns fake.label whatever string it receives,
        // and IdentityStringMapper passes strings through unchanged.
        labelText = new ObservableValue("", new FakeLabelText(), null, IdentityStringMapper.INSTANCE, 4, null);
        // The values 8, 4 and 0 used below match Android's View.GONE, View.INVISIBLE and
        // View.VISIBLE, so most items start hidden and take no layout space.
        Integer visibilityGone = 8;
        labelVisibility = MutableValues.of(visibilityGone);
        // labelTextColor starts with the white color resource id, while the primary and secondary
        // colors below come from colors.getColor().
        labelTextColor = MutableValues.of(cz.lannelor.dashcamtravel.R.color.white);
        labelWidth = MutableValues.of(-2);
        final class FakeBatteryLevel extends FunctionBase implements Function1 {
            public FakeBatteryLevel() {
                super(1);
            }

            public final Integer apply(int level) {
                return getFake().batteryLevel;
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).intValue());
            }
        }
        // Picks the battery icon for the level and overlays the charging icon while charging
        final class BatteryIconUpdater extends FunctionBase implements Function1 {
            public BatteryIconUpdater() {
                super(1);
            }

            /**
             * Thresholds are strict: 86 and up gives the full icon, 61 to 85 the 75 icon, 41 to 60
             * the 50, 16 to 40 the 25, 6 to 15 the 10, and 5 or less the empty one; for example 60
             * gives the 50 icon. Every branch reads a lazy drawable, so ctx must already be set.
             */
            public final void apply(int level) {
                Drawable drawable;
                if (level > 85) {
                    drawable = getBattery100Drawable();
                } else if (level > 60) {
                    drawable = getBattery75Drawable();
                } else if (level > 40) {
                    drawable = getBattery50Drawable();
                } else if (level > 15) {
                    drawable = getBattery25Drawable();
                } else if (level > 5) {
                    drawable = getBattery10Drawable();
                } else {
                    drawable = getBattery0Drawable();
                }
                // The level icon is layer zero and the overlay layer one, and LayerDrawable paints
                // later layers over earlier ones, so the charging mark sits on top.
                if (isCharging()) {
                    Drawable[] drawables = isFastCharging() ? new Drawable[]{drawable, getChargingFastDrawable()}
                            : new Drawable[]{drawable, getChargingSlowDrawable()};
                    drawable = new LayerDrawable(drawables);
                }
                // batteryIcon is fetched through the getter at each call, so the updater reaches
                // the holder that is assigned after batteryLevel below.
                getBatteryIcon().setValue(drawable);
            }

            @Override
            public Object invoke(Object value) {
                apply(((Number) value).intValue());
                return UnitValue.INSTANCE;
            }
        }
        // Starts at 100; FakeBatteryLevel returns fake.batteryLevel in place of the incoming
        // level.
        batteryLevel = new ObservableValue(Integer.valueOf(100), new FakeBatteryLevel(), new BatteryIconUpdater(), BatteryPercentFormatter.INSTANCE);
        batteryTextVisibility = MutableValues.of(visibilityGone);
        // zero is View.VISIBLE; the battery icon and the more menu start shown, unlike the items
        // around them.
        Integer zero = 0;
        batteryIconVisibility = MutableValues.of(zero);
        final class BatteryIconMapper extends FunctionBase implements Function1 {
            public BatteryIconMapper() {
                super(1);
            }

            public final Drawable apply(Drawable drawable) {
                // When a drawable passes through, a batteryIconVisibility other than 0 is handed
                // to MutableValueOps.reset, and a value already at 0 is left alone; the drawable
                // itself comes back unchanged.
                if (((Number) getBatteryIconVisibility().getValue()).intValue() != 0) {
                    MutableValueOps.reset(getBatteryIconVisibility());
                }
                return drawable;
            }

            @Override
            public Object invoke(Object value) {
                return apply((Drawable) value);
            }
        }
        // batteryIcon starts null with no fake function or callback, only BatteryIconMapper.
        batteryIcon = new ObservableValue(null, null, null, new BatteryIconMapper(), 6, null);
        timeVisibility = MutableValues.of(visibilityGone);
        timeText = MutableValues.of("");
        temperatureVisibility = MutableValues.of(visibilityGone);
        final class FakeTemperature extends FunctionBase implements Function1 {
            public FakeTemperature() {
                super(1);
            }

            public final Float apply(float value) {
                return getFake().temperature;
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).floatValue());
            }
        }
        // Formats a Celsius value, converting to Fahrenheit unless unit "1" is selected
        final class TemperatureFormatter extends FunctionBase implements Function1 {
            public TemperatureFormatter() {
                super(1);
            }

            public final String apply(float celsius) {
                String string;
                // For example 20.4 gives 20 in the Celsius string; on the other branch 20.4 * 1.8
                // + 32 = 68.72, rounded to 69 for the Fahrenheit string.
                if ("1".equals(getTemperatureUnit())) {
                    string = getResources()
                            .getString(cz.lannelor.dashcamtravel.R.string.celsius, Integer.valueOf(MathUtils.roundToInt(celsius)));
                } else {
                    Object[] args = new Object[1];
                    Resources resources = getResources();
                    args[0] = MathUtils.roundToInt(celsius * 1.8F + 32.0F);
                    string = resources.getString(cz.lannelor.dashcamtravel.R.string.fahrenheit, args);
                }
                return string;
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).floatValue());
            }
        }
        Float zeroFloat = Float.valueOf(0.0F);
        // Starts at 0.0; FakeTemperature returns fake.temperature in place of the reading.
        temperature = new ObservableValue(zeroFloat, new FakeTemperature(), null, new TemperatureFormatter(), 4, null);
        freeSpaceVisibility = MutableValues.of(visibilityGone);
        final class FakeFreeSpace extends FunctionBase implements Function1 {
            public FakeFreeSpace() {
                super(1);
            }

            public final Long apply(long value) {
                return getFake().freeSpace;
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).longValue());
            }
        }
        // Starts at Long.MAX_VALUE and is shown through LongToTextFormatter; FakeFreeSpace returns
        // fake.freeSpace in place of the reading.
        freeSpace = new ObservableValue(Long.valueOf(Long.MAX_VALUE), new FakeFreeSpace(), null, LongToTextFormatter.INSTANCE, 4, null);
        Integer visibilityInvisible = 4;
        micVisibility = MutableValues.of(visibilityInvisible);
        // Icon holders store drawable resource ids; micVisibility starts INVISIBLE (4), which
        // keeps its place in the layout.
        micIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_mic_on);
        timelapseIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_timelapse_1x);
        timelapseVisibility = MutableValues.of(visibilityGone);
        noteVisibility = MutableValues.of(visibilityGone);
        final class FakeNote extends FunctionBase implements Function1 {
            public FakeNote() {
                super(1);
            }

            public final String apply(String it) {
                return getFake().note;
            }

            @Override
            public Object invoke(Object value) {
                return apply((String) value);
            }
        }
        final class NoteEmptyUpdater extends FunctionBase implements Function1 {
            public NoteEmptyUpdater() {
                super(1);
            }

            public final void apply(String it) {
                // noteEmpty becomes true exactly when the string has length 0, so "" gives true
                // and "a" gives false; it is fetched through the getter at call time because it is
                // assigned after note.
                getNoteEmpty().setValue(it.length() == 0);
            }

            @Override
            public Object invoke(Object value) {
                apply((String) value);
                return UnitValue.INSTANCE;
            }
        }
        // Starts empty; FakeNote returns fake.note, NoteEmptyUpdater keeps noteEmpty in step, and
        // EchoStringMapper shows the text unchanged.
        note = new ObservableValue("", new FakeNote(), new NoteEmptyUpdater(), EchoStringMapper.INSTANCE);
        // Starts true, matching the empty starting note.
        noteEmpty = MutableValues.of(Boolean.TRUE);
        latitudeVisibility = MutableValues.of(visibilityGone);
        longitudeVisibility = MutableValues.of(visibilityGone);
        addressVisibility = MutableValues.of(visibilityGone);
        distanceVisibility = MutableValues.of(visibilityGone);
        primaryTextVisibility = MutableValues.of(visibilityGone);
        primaryText = MutableValues.of("");
        // All four primary and secondary color holders start from colors.getColor() on the
        // constructor's colors; attach does not rebuild them.
        primaryTextColor = MutableValues.of(this.colors.getColor());
        primaryBackgroundColor = MutableValues.of(this.colors.getColor());
        secondaryText = MutableValues.of("");
        secondaryTextColor = MutableValues.of(this.colors.getColor());
        secondaryBackgroundColor = MutableValues.of(this.colors.getColor());
        latitudeText = MutableValues.of("");
        longitudeText = MutableValues.of("");
        addressText = MutableValues.of("");
        distanceText = MutableValues.of("");
        secondaryTextVisibility = MutableValues.of(visibilityGone);
        sportVisibility = MutableValues.of(visibilityGone);
        sportIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_sport_on);
        gradientLeftIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_gradient_left_colored);
        gradientRightIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_gradient_right_colored);
        shadowRightIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.background_shadow_radius_right);
        final class SpeedSetter extends FunctionBase implements Function1 {
            public SpeedSetter() {
                super(1);
            }

            public final void apply(float value) {
                // Copies the value the callback receives into the speed field, so getSpeed reports
                // the last one.
                setSpeed(value);
            }

            @Override
            public Object invoke(Object value) {
                apply(((Number) value).floatValue());
                return UnitValue.INSTANCE;
            }
        }
        final class SpeedFormatter extends FunctionBase implements Function1 {
            public SpeedFormatter() {
                super(1);
            }

            public final String apply(float value) {
                // Float.MAX_VALUE shows "--"; otherwise speedFactor is read on each call, so 10
                // shows "36" at 3.6 and "22" at 2.237 (22.37 rounded).
                return value == Float.MAX_VALUE ? "--" : String.valueOf(MathUtils.roundToInt(value * speedFactor));
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).floatValue());
            }
        }
        // Starts at 0 with no fake function; SpeedSetter is its callback and SpeedFormatter its
        // formatter.
        speedState = new ObservableValue(zeroFloat, null, new SpeedSetter(), new SpeedFormatter(), 2, null);
        // speedFactor and speedUnitLabel start as km/h whatever speedUnit holds; they change only
        // through setSpeedUnit.
        speedFactor = 3.6F;
        // The label string is resolved once from the constructor's res; attach does not resolve it
        // again.
        speedUnitLabel = MutableValues.of(this.res.getString(cz.lannelor.dashcamtravel.R.string.km_h));
        speedVisibility = MutableValues.of(visibilityGone);
        speedUnit = sharedPref.getUnits();
        temperatureUnit = sharedPref.getUnitTemperature();
        latLonAlt = new GpsLocation();
        altitudeText = MutableValues.of("");
        altitudeVisibility = MutableValues.of(visibilityGone);
        gpsStatus = NumberParser.FixStatus.NOT_FIXED;
        locationIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_location_off);
        sceneIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_ic_camera_scene_auto);
        sceneVisibility = MutableValues.of(visibilityGone);
        final class FakeStatusText extends FunctionBase implements Function1 {
            public FakeStatusText() {
                super(1);
            }

            public final String apply(String it) {
                return getFake().status;
            }

            @Override
            public Object invoke(Object value) {
                return apply((String) value);
            }
        }
        // Starts empty; FakeStatusText returns fake.status and NoOpStringMapper passes it on
        // unchanged.
        statusText = new ObservableValue("", new FakeStatusText(), null, NoOpStringMapper.INSTANCE, 4, null);
        // The record button and its graphics and background layers start INVISIBLE, keeping their
        // space, while most controls below start GONE.
        recordButtonVisibility = MutableValues.of(visibilityInvisible);
        recordButtonIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_start_rec_normal);
        recordGraphicsVisibility = MutableValues.of(visibilityInvisible);
        recordGraphicsIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_start_rec_graphics);
        recordBackgroundVisibility = MutableValues.of(visibilityInvisible);
        recordBackgroundIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_start_rec_background);
        speedLimitVisibility = MutableValues.of(visibilityGone);
        speedLimitIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.sign_default_speed_limited);
        // Sign type "1" uses the US sign style; an infinite limit means no speed limit
        final class SpeedLimitIconUpdater extends FunctionBase implements Function1 {
            public SpeedLimitIconUpdater() {
                super(1);
            }

            public final void apply(double limit) {
                // Only infinity counts as unlimited; any finite limit, including the starting 0.0,
                // selects a limited sign. The sign type comes from sharedPref on every call, so a
                // changed preference shows on the next update.
                getSpeedLimitIcon()
                        .setValue("1".equals(getSharedPref().getSpeedLimitSignType())
                        ? limit == Double.POSITIVE_INFINITY
                        ? cz.lannelor.dashcamtravel.R.drawable.sign_us_speed_unlimited
                        : cz.lannelor.dashcamtravel.R.drawable.sign_us_speed_limited
                        : limit == Double.POSITIVE_INFINITY
                        ? cz.lannelor.dashcamtravel.R.drawable.sign_default_speed_unlimited
                        : cz.lannelor.dashcamtravel.R.drawable.sign_default_speed_limited);
            }

            @Override
            public Object invoke(Object value) {
                apply(((Number) value).doubleValue());
                return UnitValue.INSTANCE;
            }
        }
        final class SpeedLimitFormatter extends FunctionBase implements Function1 {
            public SpeedLimitFormatter() {
                super(1);
            }

            public final String apply(double limit) {
                // Infinity shows as an empty string; otherwise the limit is scaled like speed, so
                // 13.89 gives "50" at 3.6 (50.004) and "31" at 2.237 (31.07).
                return limit == Double.POSITIVE_INFINITY ? "" : String.valueOf(MathUtils.roundToInt(limit * speedFactor));
            }

            @Override
            public Object invoke(Object value) {
                return apply(((Number) value).doubleValue());
            }
        }
        // Starts at 0.0 with no fake function; setSpeedUnit refreshes it so its text follows the
        // new unit.
        speedLimit = new ObservableValue(Double.valueOf(0.0), null, new SpeedLimitIconUpdater(), new SpeedLimitFormatter(), 2, null);
        moreMenuVisibility = MutableValues.of(zero);
        moreButtonVisibility = MutableValues.of(visibilityInvisible);
        moreButtonIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_more);
        screenLockVisibility = MutableValues.of(visibilityInvisible);
        screenLockIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_screen_lock);
        screenOffVisibility = MutableValues.of(visibilityGone);
        screenOffIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_screen_off);
        controlsVisibility = MutableValues.of(visibilityGone);
        changeCameraVisibility = MutableValues.of(visibilityGone);
        changeCameraIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_change_camera);
        photoVisibility = MutableValues.of(visibilityGone);
        photoIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_photo);
        labelColorVisibility = MutableValues.of(visibilityGone);
        labelColorIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_label_color);
        saveDelayedVisibility = MutableValues.of(visibilityGone);
        saveDelayedIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_save_delayed);
        screenLockLockedVisibility = MutableValues.of(visibilityGone);
        screenLockLockedIcon = MutableValues.of(cz.lannelor.dashcamtravel.R.drawable.act_record_btn_screen_lock_locked);
        topBarVisibility = MutableValues.of(visibilityGone);
        bottomBarVisibility = MutableValues.of(visibilityGone);
    }

    public final MutableValue getTimeText() {
        return timeText;
    }

    public final MutableValue getMicVisibility() {
        return micVisibility;
    }

    public final MutableValue getTimeVisibility() {
        return timeVisibility;
    }

    public final MutableValue getMoreMenuVisibility() {
        return moreMenuVisibility;
    }

    public final ObservableValue getBatteryIcon() {
        return batteryIcon;
    }

    /**
     * Returns the current res, which attach may have replaced; TemperatureFormatter calls it on
     * every format.
     */
    public final Resources getResources() {
        return res;
    }

    public final MutableValue getBatteryIconVisibility() {
        return batteryIconVisibility;
    }

    public final MutableValue getSceneIcon() {
        return sceneIcon;
    }

    public final boolean isCharging() {
        return charging;
    }

    public final PreferenceStore getSharedPref() {
        return sharedPref;
    }

    public final boolean isFastCharging() {
        return fastCharging;
    }

    public final ObservableValue getSpeedState() {
        return speedState;
    }

    public final ObservableValue getBatteryLevel() {
        return batteryLevel;
    }

    public final float getSpeed() {
        return speed;
    }

    public final MutableValue getBatteryTextVisibility() {
        return batteryTextVisibility;
    }

    public final float getAcceleration() {
        return acceleration;
    }

    public final MutableValue getChangeCameraIcon() {
        return changeCameraIcon;
    }

    public final ObservableValue getSpeedLimit() {
        return speedLimit;
    }

    public final MutableValue getChangeCameraVisibility() {
        return changeCameraVisibility;
    }

    public final MutableValue getSpeedLimitIcon() {
        return speedLimitIcon;
    }

    public final MutableValue getLabelColorIcon() {
        return labelColorIcon;
    }

    public final MutableValue getSpeedLimitVisibility() {
        return speedLimitVisibility;
    }

    public final MutableValue getLabelColorVisibility() {
        return labelColorVisibility;
    }

    public final MutableValue getSpeedUnitLabel() {
        return speedUnitLabel;
    }

    public final MutableValue getSaveDelayedIcon() {
        return saveDelayedIcon;
    }

    public final MutableValue getSpeedVisibility() {
        return speedVisibility;
    }

    public final MutableValue getSaveDelayedVisibility() {
        return saveDelayedVisibility;
    }

    public final MutableValue getSportIcon() {
        return sportIcon;
    }

    public final MutableValue getScreenLockIcon() {
        return screenLockIcon;
    }

    public final MutableValue getSportVisibility() {
        return sportVisibility;
    }

    public final MutableValue getScreenLockLockedIcon() {
        return screenLockLockedIcon;
    }

    public final MutableValue getShadowRightIcon() {
        return shadowRightIcon;
    }

    public final MutableValue getScreenLockLockedVisibility() {
        return screenLockLockedVisibility;
    }

    public final MutableValue getRecordBackgroundIcon() {
        return recordBackgroundIcon;
    }

    public final MutableValue getScreenOffVisibility() {
        return screenOffVisibility;
    }

    public final MutableValue getRecordBackgroundVisibility() {
        return recordBackgroundVisibility;
    }

    public final MutableValue getScreenOffIcon() {
        return screenOffIcon;
    }

    public final MutableValue getRecordGraphicsIcon() {
        return recordGraphicsIcon;
    }

    public final MutableValue getControlsVisibility() {
        return controlsVisibility;
    }

    public final MutableValue getRecordGraphicsVisibility() {
        return recordGraphicsVisibility;
    }

    public final MutableValue getMoreButtonIcon() {
        return moreButtonIcon;
    }

    public final MutableValue getRecordButtonIcon() {
        return recordButtonIcon;
    }

    public final MutableValue getMoreButtonVisibility() {
        return moreButtonVisibility;
    }

    public final MutableValue getRecordButtonVisibility() {
        return recordButtonVisibility;
    }

    public final MutableValue getPhotoIcon() {
        return photoIcon;
    }

    public final MutableValue getBottomBarVisibility() {
        return bottomBarVisibility;
    }

    public final MutableValue getPhotoVisibility() {
        return photoVisibility;
    }

    public final MutableValue getTopBarVisibility() {
        return topBarVisibility;
    }

    public final MutableValue getTimelapseVisibility() {
        return timelapseVisibility;
    }

    public final MutableValue getLabelWidth() {
        return labelWidth;
    }

    public final ObservableValue getTemperature() {
        return temperature;
    }

    public final int getRecordingMode() {
        return recordingMode;
    }

    public final MutableValue getTemperatureVisibility() {
        return temperatureVisibility;
    }

    public final MutableValue getLabelTextColor() {
        return labelTextColor;
    }

    public final ObservableValue getStatusText() {
        return statusText;
    }

    public final MutableValue getLabelVisibility() {
        return labelVisibility;
    }

    public final MutableValue getSceneVisibility() {
        return sceneVisibility;
    }

    public final ObservableValue getLabelText() {
        return labelText;
    }

    public final Drawable getBattery0Drawable() {
        // Each get*Drawable casts the lazy holder's value to Drawable; reading it can invoke the
        // supplier, which needs ctx from attach.
        return (Drawable) battery0Icon.getValue();
    }

    public final MutableValue getTimelapseIcon() {
        return timelapseIcon;
    }

    public final Drawable getBattery10Drawable() {
        return (Drawable) battery10Icon.getValue();
    }

    public final String getSpeedUnit() {
        return speedUnit;
    }

    public final Drawable getBattery100Drawable() {
        return (Drawable) battery100Icon.getValue();
    }

    public final String getTemperatureUnit() {
        return temperatureUnit;
    }

    public final Drawable getBattery25Drawable() {
        return (Drawable) battery25Icon.getValue();
    }

    /**
     * Must run before any battery or charging drawable is read, because ctx is assigned here and
     * nowhere else in this class. It also swaps res and colors, but holders already filled from
     * the old ones keep what they hold.
     */
    public final void attach(Activity activity, ThemeColors colors) {
        ctx = activity;
        Resources resources = activity.getResources();
        res = resources;
        this.colors = colors;
    }

    public final Drawable getBattery50Drawable() {
        return (Drawable) battery50Icon.getValue();
    }

    /**
     * The passed flag is stored first and then overwritten when fake.chargingType is set, so
     * setCharging(false) with chargingType 2 still leaves charging true. The battery icon is not
     * redrawn here; the flag takes effect the next time BatteryIconUpdater runs.
     */
    public final void setCharging(boolean charging) {
        this.charging = charging;
        Number chargingType = fake.chargingType;
        // A fake charging type always shows the charging state
        if (chargingType != null) {
            this.charging = true;
        }
    }

    public final Drawable getBattery75Drawable() {
        return (Drawable) battery75Icon.getValue();
    }

    /**
     * A fake chargingType of 1 forces slow charging (false), 2 forces fast charging (true), and
     * null or any other value keeps the passed flag; like setCharging, this does not redraw the
     * battery icon.
     */
    public final void setFastCharging(boolean fastCharging) {
        Integer chargingType = fake.chargingType;
        if (chargingType == null || chargingType.intValue() != 1) {
            if (chargingType == null || chargingType.intValue() != 2) {
                this.fastCharging = fastCharging;
            } else {
                this.fastCharging = true;
            }
        } else {
            this.fastCharging = false;
        }
    }

    public final Drawable getChargingFastDrawable() {
        return (Drawable) chargingFastIcon.getValue();
    }

    /**
     * Stores the status and maps it to locationIcon: NOT_FIXED and FIXED have their own drawables,
     * and every other constant shows the off drawable.
     */
    public final void setGpsStatus(NumberParser.FixStatus status) {
        gpsStatus = status;
        switch (status) {
            case NOT_FIXED:
                locationIcon.setValue(cz.lannelor.dashcamtravel.R.drawable.act_record_location_not_fixed);
                break;
            case FIXED:
                locationIcon.setValue(cz.lannelor.dashcamtravel.R.drawable.act_record_location_fixed);
                break;
            default:
                locationIcon.setValue(cz.lannelor.dashcamtravel.R.drawable.act_record_location_off);
                break;
        }
    }

    public final MutableValue getLatitudeVisibility() {
        return latitudeVisibility;
    }

    public final Drawable getChargingSlowDrawable() {
        return (Drawable) chargingSlowIcon.getValue();
    }

    /**
     * The location is stored even when the altitude item is off, so setSpeedUnit can replay it
     * later.
     */
    public final void setLatLonAlt(GpsLocation latLonAlt) {
        this.latLonAlt = latLonAlt;
        // The altitude text is only updated when display item "12" is enabled
        if (enabledFlags.contains("12")) {
            String string;
            if (latLonAlt.hasAltitude()) {
                // With unit "2" the altitude goes into the meters string as an unrounded Double;
                // otherwise it is multiplied by 3.28084 feet per metre and rounded, so 100 m gives
                // 328.
                if ("2".equals(speedUnit)) {
                    string = res.getString(cz.lannelor.dashcamtravel.R.string.meters, Double.valueOf(latLonAlt.getAltitude()));
                } else {
                    string = res.getString(cz.lannelor.dashcamtravel.R.string.feet,
                            Integer.valueOf(MathUtils.roundToInt(latLonAlt.getAltitude() * 3.28084F)));
                }
            } else {
                // Without an altitude, "--" fills the same unit string in place of a number.
                if ("2".equals(speedUnit)) {
                    string = res.getString(cz.lannelor.dashcamtravel.R.string.meters, "--");
                } else {
                    string = res.getString(cz.lannelor.dashcamtravel.R.string.feet, "--");
                }
            }
            altitudeText.setValue(string);
        }
    }

    public final MutableValue getScreenLockVisibility() {
        return screenLockVisibility;
    }

    /**
     * Every Fake* function in the constructor calls this to fetch its override value.
     */
    public final RecordingState getFake() {
        return fake;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final MutableValue getPrimaryTextVisibility() {
        return primaryTextVisibility;
    }

    public final ObservableValue getFreeSpace() {
        return freeSpace;
    }

    public final void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public final MutableValue getPrimaryBackgroundColor() {
        return primaryBackgroundColor;
    }

    public final MutableValue getFreeSpaceVisibility() {
        return freeSpaceVisibility;
    }

    public final void setRecordingMode(int recordingMode) {
        this.recordingMode = recordingMode;
    }

    public final MutableValue getLatitudeText() {
        return latitudeText;
    }

    public final ObservableValue getNote() {
        return note;
    }

    /**
     * speedFactor and the label are set before the refresh calls, so any formatting those calls
     * trigger uses the new factor. Replaying setLatLonAlt on the stored location rebuilds the
     * altitude text in metres or feet.
     */
    public final void setSpeedUnit(String unit) {
        speedUnit = unit;
        // Only "2" selects km/h; null or any other key falls through to mph.
        if ("2".equals(unit)) {
            speedUnitLabel.setValue(res.getString(cz.lannelor.dashcamtravel.R.string.km_h));
            speedFactor = 3.6F;
        } else {
            speedUnitLabel.setValue(res.getString(cz.lannelor.dashcamtravel.R.string.mph));
            speedFactor = 2.237F;
        }
        ObservableValues.refresh(speedState);
        setLatLonAlt(latLonAlt);
        ObservableValues.refresh(speedLimit);
    }

    public final MutableValue getLongitudeText() {
        return longitudeText;
    }

    public final MutableValue getNoteEmpty() {
        return noteEmpty;
    }

    public final void setTemperatureUnit(String unit) {
        temperatureUnit = unit;
        // Refreshing temperature lets TemperatureFormatter format again with the new unit.
        ObservableValues.refresh(temperature);
    }

    public final MutableValue getPrimaryText() {
        return primaryText;
    }

    public final MutableValue getNoteVisibility() {
        return noteVisibility;
    }

    public final MutableValue getPrimaryTextColor() {
        return primaryTextColor;
    }

    public final MutableValue getSecondaryTextVisibility() {
        return secondaryTextVisibility;
    }

    public final MutableValue getSecondaryBackgroundColor() {
        return secondaryBackgroundColor;
    }

    public final NumberParser.FixStatus getGpsStatus() {
        return gpsStatus;
    }

    public final MutableValue getAddressText() {
        return addressText;
    }

    public final GpsLocation getLatLonAlt() {
        return latLonAlt;
    }

    public final MutableValue getDistanceText() {
        return distanceText;
    }

    public final MutableValue getGradientLeftIcon() {
        return gradientLeftIcon;
    }

    public final MutableValue getSecondaryText() {
        return secondaryText;
    }

    public final MutableValue getGradientRightIcon() {
        return gradientRightIcon;
    }

    public final MutableValue getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public final MutableValue getLocationIcon() {
        return locationIcon;
    }

    public final MutableValue getDistanceVisibility() {
        return distanceVisibility;
    }

    public final MutableValue getMicIcon() {
        return micIcon;
    }

    public final MutableValue getAddressVisibility() {
        return addressVisibility;
    }

    public final MutableValue getAltitudeText() {
        return altitudeText;
    }

    public final MutableValue getLongitudeVisibility() {
        return longitudeVisibility;
    }

    public final MutableValue getAltitudeVisibility() {
        return altitudeVisibility;
    }

    /**
     * Holds no members; the public constructor ignores its ConstructorMarker argument and
     * delegates to the private one.
     */
    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
