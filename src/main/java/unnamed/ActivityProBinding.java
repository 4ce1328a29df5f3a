/*
 * Binds the upgrade screen's layout: a scrolling root holding level texts, level cards, buy
 * buttons with their discounted variants, old-price labels and two screenshots. The flow matches
 * the other bindings (inflate, then bind, then the private constructor resolving every view once),
 * but this class does not implement BindingRoot, so it cannot be passed where a BindingRoot is
 * expected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding of layout activity_pro (ActivityPro): the views the screen uses.
 */
public final class ActivityProBinding {
    private final ScrollView rootView;
    /**
     * Refers to the same ScrollView object as rootView, since the constructor assigns both from
     * one argument; scrolling through either one moves the same view.
     */
    public final ScrollView scrollView;
    public final TextView titleText;
    public final TextView textSpecialPrice;

    /**
     * One text per level. Each is looked up by its own id and is null if the layout lacks it.
     */
    public final TextView levelFreeText;
    public final TextView levelStartText;
    public final TextView levelProfessionalText;
    public final TextView levelProfessionalOverlayText;
    public final TextView levelSportText;
    public final TextView levelUnlimitedText;

    /**
     * Cards looked up by id like the texts; only three levels have a card field here.
     */
    public final MaterialCardView cardProfessional;
    public final MaterialCardView cardProfessionalOverlay;
    public final MaterialCardView cardSport;

    /**
     * Each Off20 button is looked up under its own id beside the plain button of the same name, so
     * callers get two separate views per product where both exist. btnBuyC1 has no Off20 partner.
     */
    public final MaterialButton btnBuyC1;
    public final MaterialButton btnBuyC2;
    public final MaterialButton btnBuyC2Off20;
    public final MaterialButton btnBuyC2Overlay;
    public final MaterialButton btnBuyC2OverlayOff20;
    public final MaterialButton btnBuyC3;
    public final MaterialButton btnBuyC3Off20;
    public final MaterialButton btnBuyCX;
    public final MaterialButton btnBuyCXOff20;

    /**
     * Old-price labels exist only for the products that also have an Off20 button: C2, C2Overlay,
     * C3 and CX.
     */
    public final TextView oldPriceC2;
    public final TextView oldPriceC2Overlay;
    public final TextView oldPriceC3;
    public final TextView oldPriceCX;

    public final ImageView screenshotSensorAcc;
    public final ImageView screenshotSensorDcc;

    /**
     * Runs findViewById once per field on the ScrollView. A missing id gives null silently, so a
     * layout change that drops a view surfaces only where that field is used.
     */
    private ActivityProBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.scrollView = rootView;
        this.titleText = rootView.findViewById(R.id.titleText);
        this.textSpecialPrice = rootView.findViewById(R.id.textSpecialPrice);
        this.levelFreeText = rootView.findViewById(R.id.levelFreeText);
        this.levelStartText = rootView.findViewById(R.id.levelStartText);
        this.levelProfessionalText = rootView.findViewById(R.id.levelProfessionalText);
        this.levelProfessionalOverlayText = rootView.findViewById(R.id.levelProfessionalOverlayText);
        this.levelSportText = rootView.findViewById(R.id.levelSportText);
        this.levelUnlimitedText = rootView.findViewById(R.id.levelUnlimitedText);
        this.cardProfessional = rootView.findViewById(R.id.cardProfessional);
        this.cardProfessionalOverlay = rootView.findViewById(R.id.cardProfessionalOverlay);
        this.cardSport = rootView.findViewById(R.id.cardSport);
        this.btnBuyC1 = rootView.findViewById(R.id.btnBuyC1);
        this.btnBuyC2 = rootView.findViewById(R.id.btnBuyC2);
        this.btnBuyC2Off20 = rootView.findViewById(R.id.btnBuyC2Off20);
        this.btnBuyC2Overlay = rootView.findViewById(R.id.btnBuyC2Overlay);
        this.btnBuyC2OverlayOff20 = rootView.findViewById(R.id.btnBuyC2OverlayOff20);
        this.btnBuyC3 = rootView.findViewById(R.id.btnBuyC3);
        this.btnBuyC3Off20 = rootView.findViewById(R.id.btnBuyC3Off20);
        this.btnBuyCX = rootView.findViewById(R.id.btnBuyCX);
        this.btnBuyCXOff20 = rootView.findViewById(R.id.btnBuyCXOff20);
        this.oldPriceC2 = rootView.findViewById(R.id.oldPriceC2);
        this.oldPriceC2Overlay = rootView.findViewById(R.id.oldPriceC2Overlay);
        this.oldPriceC3 = rootView.findViewById(R.id.oldPriceC3);
        this.oldPriceCX = rootView.findViewById(R.id.oldPriceCX);
        this.screenshotSensorAcc = rootView.findViewById(R.id.screenshotSensorAcc);
        this.screenshotSensorDcc = rootView.findViewById(R.id.screenshotSensorDcc);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityProBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityProBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to inflate, so the result is always the ScrollView root,
        // which bind's cast expects.
        View root = inflater.inflate(R.layout.activity_pro, parent, false);
        if (attachToParent) {
            // parent must be non-null here; the one-argument overload passes null and false.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProBinding bind(View rootView) {
        // Throws ClassCastException unless the view is a ScrollView.
        return new ActivityProBinding((ScrollView) rootView);
    }
}
