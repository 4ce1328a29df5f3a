package cz.lannelor.dashcamtravel.screen;

import android.os.CountDownTimer;

import cz.lannelor.dashcamtravel.R;

import java.util.Arrays;

import unnamed.AppUtils;

/**
 * Countdown timer (one tick per second) that updates the special price label and expires the
 * first-open promotion when it finishes.
 *
 * Arguments
 * - millisInFuture: Countdown length in milliseconds.
 * - activity: ActivityPro whose promotion label is updated.
 */
public final class PromotionCountdownTimer extends CountDownTimer {
    public final ActivityPro activity;

    public PromotionCountdownTimer(long millisInFuture, ActivityPro activity) {
        // Ticks come every 1000 ms. For example, 90000 ms gives about 90 label updates before
        // onFinish.
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    /**
     * Marks the first-open promotion as expired, clears the deadline extra and recreates the activity.
     */
    @Override
    public void onFinish() {
        // The expiry flag is written before recreate(), so the new instance reads the promotion as
        // expired.
        activity.getPrefs().putBoolean("prefPromotionFirstOpenExpired", true);
        // recreate() keeps the same intent, so the deadline must be reset to 0 here or the
        // recreated activity would still see it.
        activity.getIntent().putExtra("cz.lannelor.dashcamtravel.intent.extra.promo_first_open_deadline", 0);
        activity.recreate();
    }

    /**
     * Shows the remaining time of the special price.
     *
     * Parameters
     * - millisUntilFinished: remaining time in milliseconds.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        String pattern = activity.getString(R.string.specialPriceEndsIn);

        String value = String.format(
                pattern,
                Arrays.copyOf(new Object[]{
                        activity.getString(R.string.minus20percent),
                        AppUtils.formatHoursMinutesSeconds(millisUntilFinished)
                }, 2)
        );

        activity.binding.textSpecialPrice.setText(value);
    }
}
