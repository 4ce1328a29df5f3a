/*
 * Data binding for the record activity layout: it holds a public reference to each view of that
 * layout, plus a view model slot. A caller gets an instance from one of the static inflate
 * methods, which have ViewDataBinding inflate the layout and cast the result to this type. Each
 * view reference is handed in through the single constructor and never changes afterwards. The
 * view model is supplied later through the abstract setViewModel, whose behaviour lives in the
 * concrete subclass that inflation produces.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Abstract because setViewModel has no body here, so the instance returned by inflate is always
 * some concrete subclass.
 */
public abstract class RecordActivityBinding extends ViewDataBinding {
    /**
     * Every view field is public and final and is set once from the matching constructor argument,
     * so callers read views straight from the binding. The constructor does no null checks, so a
     * null argument stays null in its field.
     */
    public final ImageView icon;
    public final MaterialTextView titleText;

    public final TableRow headerRow;
    public final MaterialTextView label1;
    public final MaterialTextView label2;

    public final TableRow row1;
    public final MaterialTextView value1;
    public final MaterialTextView value2;

    public final TableRow row2;
    public final MaterialTextView label3;
    public final MaterialTextView label4;

    public final TableRow row3;
    public final MaterialTextView value3;
    public final MaterialTextView value4;

    public final ConstraintLayout cardLayout;
    /**
     * Unlike the view fields it is not final and the constructor never assigns it, so it stays
     * null until code outside this class writes it; setViewModel is the declared way to supply a
     * SpeedometerRecordState.
     */
    public SpeedometerRecordState mViewModel;
    /**
     * Typed AdConfig rather than a platform widget class, yet stored like the views, straight from
     * its constructor argument with no conversion.
     */
    public final AdConfig includedPanel;
    public final ConstraintLayout statsLayout;
    public final MaterialTextView statTitle;
    public final ImageView statIcon;
    public final MaterialTextView statValue1;
    public final MaterialTextView statValue2;
    public final MaterialTextView statValue3;
    public final ImageView statIcon2;
    public final MaterialTextView statLabel1;
    public final MaterialTextView statLabel2;
    public final MaterialTextView statLabel3;
    /**
     * Both dividers are typed as plain View, so only View methods are reachable on them without a
     * cast.
     */
    public final View divider1;
    public final View divider2;
    public final ConstraintLayout footerLayout;
    public final MaterialTextView footerText1;
    public final MaterialTextView footerText2;
    public final ImageView footerIcon1;
    public final ImageView footerIcon2;
    public final ImageView footerIcon3;
    public final ImageView footerIcon4;
    public final ImageView footerIcon5;
    public final ImageView footerIcon6;
    public final ImageView footerIcon7;
    public final ImageView footerIcon8;
    public final ImageView footerIcon9;
    /**
     * A CameraX PreviewView is only held here; nothing in this class attaches a camera or preview
     * use case to it.
     */
    public final PreviewView cameraPreview;
    public final MaterialTextView noteText1;
    public final MaterialTextView noteText2;

    public final TableRow noteRow;
    public final MaterialTextView noteText3;
    public final ImageView noteIcon;
    public final MaterialTextView noteText4;
    public final MaterialTextView noteText5;

    public final TableRow noteRow2;
    public final TableRow noteRow3;

    public final MaterialTextView noteText6;
    public final MaterialTextView noteText7;
    public final MaterialTextView noteText8;
    /**
     * A Google Maps MapView must have its host's lifecycle calls forwarded to it before it can
     * display; storing it here does none of that.
     */
    public final MapView mapView;
    public final FrameLayout mapContainer;
    public final FrameLayout overlayContainer;
    public final ImageView overlayIcon;
    public final FrameLayout bottomContainer;
    public final ImageView bottomIcon;
    public final MaterialTextView bottomText1;
    public final MaterialTextView bottomText2;
    public final ConstraintLayout bottomLayout;
    public final ImageView bottomIcon2;
    /**
     * These three are plain TextView rather than MaterialTextView, so material-specific text
     * methods need a cast.
     */
    public final TextView clockText1;
    public final TextView clockText2;
    public final TextView clockText3;
    public final RelativeLayout timerLayout;
    public final ImageView timerIcon1;
    public final TableLayout timerTable;
    public final ImageView timerIcon2;
    public final ImageView timerIcon3;
    public final ImageView timerIcon4;
    public final ImageView timerIcon5;
    public final ImageView timerIcon6;
    /**
     * A TextClock formats and refreshes the current time by itself, so unlike the TextView fields
     * it needs no text set by code.
     */
    public final TextClock digitalClock;
    public final TextView timerText;
    public final ImageView timerIcon7;
    public final MaterialTextView timerText2;
    public final ImageView endIcon;
    public final LinearLayout endLayout;
    public final ConstraintLayout endContainer;

    /**
     * The view arguments come in the same order as the field declarations. Many neighbouring
     * arguments share a type, such as runs of MaterialTextView and ImageView, so swapping two of
     * them still compiles and silently binds the wrong view to a field.
     */
    public RecordActivityBinding(Object dataBindingComponent, View view, int localFieldCount,
                                    ImageView icon, MaterialTextView titleText,
                                    TableRow headerRow, MaterialTextView label1, MaterialTextView label2,
                                    TableRow row1, MaterialTextView value1, MaterialTextView value2,
                                    TableRow row2, MaterialTextView label3, MaterialTextView label4,
                                    TableRow row3, MaterialTextView value3, MaterialTextView value4,
                                    ConstraintLayout cardLayout, AdConfig includedPanel, ConstraintLayout statsLayout,
                                    MaterialTextView statTitle, ImageView statIcon, MaterialTextView statValue1,
                                    MaterialTextView statValue2, MaterialTextView statValue3, ImageView statIcon2, MaterialTextView statLabel1,
                                    MaterialTextView statLabel2, MaterialTextView statLabel3, View divider1, View divider2,
                                    ConstraintLayout footerLayout, MaterialTextView footerText1, MaterialTextView footerText2,
                                    ImageView footerIcon1, ImageView footerIcon2, ImageView footerIcon3,
                                    ImageView footerIcon4, ImageView footerIcon5, ImageView footerIcon6,
                                    ImageView footerIcon7, ImageView footerIcon8, ImageView footerIcon9,
                                    PreviewView cameraPreview, MaterialTextView noteText1, MaterialTextView noteText2, TableRow noteRow, MaterialTextView noteText3,
                                    ImageView noteIcon, MaterialTextView noteText4, MaterialTextView noteText5, TableRow noteRow2, TableRow noteRow3, MaterialTextView noteText6, MaterialTextView noteText7, MaterialTextView noteText8,
                                    MapView mapView, FrameLayout mapContainer,
                                    FrameLayout overlayContainer, ImageView overlayIcon, FrameLayout bottomContainer,
                                    ImageView bottomIcon, MaterialTextView bottomText1, MaterialTextView bottomText2,
                                    ConstraintLayout bottomLayout, ImageView bottomIcon2, TextView clockText1, TextView clockText2, TextView clockText3,
                                    RelativeLayout timerLayout, ImageView timerIcon1, TableLayout timerTable,
                                    ImageView timerIcon2, ImageView timerIcon3, ImageView timerIcon4, ImageView timerIcon5, ImageView timerIcon6, TextClock digitalClock, TextView timerText, ImageView timerIcon7,
                                    MaterialTextView timerText2, ImageView endIcon,
                                    LinearLayout endLayout,
                                    ConstraintLayout endContainer) {
        // The component, root view and localFieldCount go to ViewDataBinding before any field is
        // set, because Java requires the super call to come first.
        super(dataBindingComponent, view, localFieldCount);
        this.icon = icon;
        this.titleText = titleText;
        this.headerRow = headerRow;
        this.label1 = label1;
        this.label2 = label2;
        this.row1 = row1;
        this.value1 = value1;
        this.value2 = value2;
        this.row2 = row2;
        this.label3 = label3;
        this.label4 = label4;
        this.row3 = row3;
        this.value3 = value3;
        this.value4 = value4;
        this.cardLayout = cardLayout;
        this.includedPanel = includedPanel;
        this.statsLayout = statsLayout;
        this.statTitle = statTitle;
        this.statIcon = statIcon;
        this.statValue1 = statValue1;
        this.statValue2 = statValue2;
        this.statValue3 = statValue3;
        this.statIcon2 = statIcon2;
        this.statLabel1 = statLabel1;
        this.statLabel2 = statLabel2;
        this.statLabel3 = statLabel3;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.footerLayout = footerLayout;
        this.footerText1 = footerText1;
        this.footerText2 = footerText2;
        this.footerIcon1 = footerIcon1;
        this.footerIcon2 = footerIcon2;
        this.footerIcon3 = footerIcon3;
        this.footerIcon4 = footerIcon4;
        this.footerIcon5 = footerIcon5;
        this.footerIcon6 = footerIcon6;
        this.footerIcon7 = footerIcon7;
        this.footerIcon8 = footerIcon8;
        this.footerIcon9 = footerIcon9;
        this.cameraPreview = cameraPreview;
        this.noteText1 = noteText1;
        this.noteText2 = noteText2;
        this.noteRow = noteRow;
        this.noteText3 = noteText3;
        this.noteIcon = noteIcon;
        this.noteText4 = noteText4;
        this.noteText5 = noteText5;
        this.noteRow2 = noteRow2;
        this.noteRow3 = noteRow3;
        this.noteText6 = noteText6;
        this.noteText7 = noteText7;
        this.noteText8 = noteText8;

        this.mapView = mapView;
        this.mapContainer = mapContainer;
        this.overlayContainer = overlayContainer;
        this.overlayIcon = overlayIcon;
        this.bottomContainer = bottomContainer;
        this.bottomIcon = bottomIcon;
        this.bottomText1 = bottomText1;
        this.bottomText2 = bottomText2;
        this.bottomLayout = bottomLayout;
        this.bottomIcon2 = bottomIcon2;
        this.clockText1 = clockText1;
        this.clockText2 = clockText2;
        this.clockText3 = clockText3;
        this.timerLayout = timerLayout;
        this.timerIcon1 = timerIcon1;
        this.timerTable = timerTable;
        this.timerIcon2 = timerIcon2;
        this.timerIcon3 = timerIcon3;
        this.timerIcon4 = timerIcon4;
        this.timerIcon5 = timerIcon5;
        this.timerIcon6 = timerIcon6;
        this.digitalClock = digitalClock;
        this.timerText = timerText;
        this.timerIcon7 = timerIcon7;
        this.timerText2 = timerText2;
        this.endIcon = endIcon;
        this.endLayout = endLayout;
        this.endContainer = endContainer;
    }

    /**
     * Only this one-argument overload runs Initializer.ensureInitialized(). It then delegates with
     * a null component, so code that calls the two-argument overload directly skips that
     * initialization step.
     */
    public static RecordActivityBinding inflate(LayoutInflater inflater) {
        Initializer.ensureInitialized();
        return inflate(inflater, null);
    }

    public static RecordActivityBinding inflate(LayoutInflater inflater,
                                                         Object component) {
        // inflateInternal receives a null parent and false for attaching, so the inflated root is
        // not added to any view group and the caller has to place it. The cast succeeds only if
        // the binding created for this layout is a subclass of this type; otherwise it throws
        // ClassCastException.
        return (RecordActivityBinding) ViewDataBinding.inflateInternal(inflater, cz.lannelor.dashcamtravel.R.layout.activity_record, null, false, component);
    }

    /**
     * Implemented by the concrete subclass; this class defines neither how the value is stored nor
     * what it refreshes.
     */
    public abstract void setViewModel(SpeedometerRecordState viewModel);
}
