/*
 * Binds the warnings layout: bind looks up 33 child views by resource id, 15 TableRow rows, 15
 * matching result MaterialTextViews and 3 extra text views, and stores them in final fields.
 * Lookups run in a fixed order; the first null leaves the labeled block and throws
 * NullPointerException naming that id, so every looked-up field of a binding returned by bind is
 * non-null. The root must be a ConstraintLayout, and getRoot exposes it.
 */
package unnamed;

import android.view.View;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;

import cz.lannelor.dashcamtravel.R;

/**
 * View binding for the warnings layout.
 * <p>
 * Use static bind method to load a view hierarchy.
 */
public final class WarningsBinding implements BindingRoot {
    /**
     * The same view object bind received, cast to ConstraintLayout; getRoot returns it.
     */
    public final ConstraintLayout rootView;

    /**
     * Bound from R.id.warningAutoDeleteOldFiles, the first id bind looks up, so a layout lacking
     * every view reports this id.
     */
    public final TableRow autoDeleteOldFilesRow;

    /**
     * Bound from R.id.warningAutoDeleteOldFilesResult; like each looked-up field, it is non-null
     * in a binding from bind.
     */
    public final MaterialTextView autoDeleteOldFilesResult;

    /**
     * Bound from R.id.warningAutoDeleteOldFilesTextView; it is one of three text views kept beside
     * a row and its result, with bluetoothOffText and gpsOffText.
     */
    public final MaterialTextView autoDeleteOldFilesText;

    /**
     * Bound from R.id.warningAutostartDelayedByUser; search the layout by that id, not by the
     * field name.
     */
    public final TableRow autostartDelayedRow;

    /**
     * Bound from R.id.warningAutostartDelayedByUserResult.
     */
    public final MaterialTextView autostartDelayedResult;

    /**
     * Bound from R.id.warningBatteryWhiteList.
     */
    public final TableRow batteryWhiteListRow;

    /**
     * Bound from R.id.warningBatteryWhiteListResult.
     */
    public final MaterialTextView batteryWhiteListResult;

    /**
     * Bound from R.id.warningPermissionBluetooth, distinct from the wrong-config ids behind
     * bluetoothNoDeviceRow and bluetoothOffRow.
     */
    public final TableRow bluetoothPermissionRow;

    /**
     * Bound from R.id.warningPermissionBluetoothResult.
     */
    public final MaterialTextView bluetoothPermissionResult;

    /**
     * Bound from R.id.warningPermissionDrawOverlay.
     */
    public final TableRow drawOverlayRow;

    /**
     * Bound from R.id.warningPermissionDrawOverlayResult.
     */
    public final MaterialTextView drawOverlayResult;

    /**
     * Bound from R.id.warningPermissionLocation; the background-location row follows it in both
     * the lookup order and the constructor.
     */
    public final TableRow locationRow;

    /**
     * Bound from R.id.warningPermissionLocationBackground.
     */
    public final TableRow locationBackgroundRow;

    /**
     * Bound from R.id.warningPermissionLocationBackgroundResult; it is looked up and passed before
     * locationResult, so keep that order when editing either list.
     */
    public final MaterialTextView locationBackgroundResult;

    /**
     * Bound from R.id.warningPermissionLocationResult, looked up after the whole
     * background-location pair.
     */
    public final MaterialTextView locationResult;

    /**
     * Bound from R.id.warningPermissionNotificationListener.
     */
    public final TableRow notificationListenerRow;

    /**
     * Bound from R.id.warningPermissionNotificationListenerResult.
     */
    public final MaterialTextView notificationListenerResult;

    /**
     * Bound from R.id.warningPermissionPhysicalActivity.
     */
    public final TableRow physicalActivityRow;

    /**
     * Bound from R.id.warningPermissionPhysicalActivityResult.
     */
    public final MaterialTextView physicalActivityResult;

    /**
     * Bound from R.id.warningPowerSaveMode.
     */
    public final TableRow powerSaveModeRow;

    /**
     * Bound from R.id.warningPowerSaveModeResult.
     */
    public final MaterialTextView powerSaveModeResult;

    /**
     * Bound from R.id.warningServiceAutostart.
     */
    public final TableRow serviceAutostartRow;

    /**
     * Bound from R.id.warningServiceAutostartResult.
     */
    public final MaterialTextView serviceAutostartResult;

    /**
     * Bound from R.id.warningWriteToStorage.
     */
    public final TableRow writeToStorageRow;

    /**
     * Bound from R.id.warningWriteToStorageResult.
     */
    public final MaterialTextView writeToStorageResult;

    /**
     * Bound from R.id.warningWrongConfigBluetoothNoSelectedDevice.
     */
    public final TableRow bluetoothNoDeviceRow;

    /**
     * Bound from R.id.warningWrongConfigBluetoothNoSelectedDeviceResult.
     */
    public final MaterialTextView bluetoothNoDeviceResult;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButBluetoothOff.
     */
    public final TableRow bluetoothOffRow;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButBluetoothOffResult.
     */
    public final MaterialTextView bluetoothOffResult;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButBluetoothOffText, looked up after the row's
     * result.
     */
    public final MaterialTextView bluetoothOffText;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButGpsOff.
     */
    public final TableRow gpsOffRow;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButGpsOffResult.
     */
    public final MaterialTextView gpsOffResult;

    /**
     * Bound from R.id.warningWrongConfigDetectionOnButGpsOffText, the last id bind looks up.
     */
    public final MaterialTextView gpsOffText;

    /**
     * Stores each argument as given and checks none for null; the non-null guarantee comes from
     * bind. The arguments are positional, and 18 share the MaterialTextView type and 15 the
     * TableRow type, so swapping two of one type still compiles, and bind must pass them in its
     * lookup order.
     */
    public WarningsBinding(
            ConstraintLayout rootView,
            TableRow autoDeleteOldFilesRow,
            MaterialTextView autoDeleteOldFilesResult,
            MaterialTextView autoDeleteOldFilesText,
            TableRow autostartDelayedRow,
            MaterialTextView autostartDelayedResult,
            TableRow batteryWhiteListRow,
            MaterialTextView batteryWhiteListResult,
            TableRow bluetoothPermissionRow,
            MaterialTextView bluetoothPermissionResult,
            TableRow drawOverlayRow,
            MaterialTextView drawOverlayResult,
            TableRow locationRow,
            TableRow locationBackgroundRow,
            MaterialTextView locationBackgroundResult,
            MaterialTextView locationResult,
            TableRow notificationListenerRow,
            MaterialTextView notificationListenerResult,
            TableRow physicalActivityRow,
            MaterialTextView physicalActivityResult,
            TableRow powerSaveModeRow,
            MaterialTextView powerSaveModeResult,
            TableRow serviceAutostartRow,
            MaterialTextView serviceAutostartResult,
            TableRow writeToStorageRow,
            MaterialTextView writeToStorageResult,
            TableRow bluetoothNoDeviceRow,
            MaterialTextView bluetoothNoDeviceResult,
            TableRow bluetoothOffRow,
            MaterialTextView bluetoothOffResult,
            MaterialTextView bluetoothOffText,
            TableRow gpsOffRow,
            MaterialTextView gpsOffResult,
            MaterialTextView gpsOffText) {
        this.rootView = rootView;
        this.autoDeleteOldFilesRow = autoDeleteOldFilesRow;
        this.autoDeleteOldFilesResult = autoDeleteOldFilesResult;
        this.autoDeleteOldFilesText = autoDeleteOldFilesText;
        this.autostartDelayedRow = autostartDelayedRow;
        this.autostartDelayedResult = autostartDelayedResult;
        this.batteryWhiteListRow = batteryWhiteListRow;
        this.batteryWhiteListResult = batteryWhiteListResult;
        this.bluetoothPermissionRow = bluetoothPermissionRow;
        this.bluetoothPermissionResult = bluetoothPermissionResult;
        this.drawOverlayRow = drawOverlayRow;
        this.drawOverlayResult = drawOverlayResult;
        this.locationRow = locationRow;
        this.locationBackgroundRow = locationBackgroundRow;
        this.locationBackgroundResult = locationBackgroundResult;
        this.locationResult = locationResult;
        this.notificationListenerRow = notificationListenerRow;
        this.notificationListenerResult = notificationListenerResult;
        this.physicalActivityRow = physicalActivityRow;
        this.physicalActivityResult = physicalActivityResult;
        this.powerSaveModeRow = powerSaveModeRow;
        this.powerSaveModeResult = powerSaveModeResult;
        this.serviceAutostartRow = serviceAutostartRow;
        this.serviceAutostartResult = serviceAutostartResult;
        this.writeToStorageRow = writeToStorageRow;
        this.writeToStorageResult = writeToStorageResult;
        this.bluetoothNoDeviceRow = bluetoothNoDeviceRow;
        this.bluetoothNoDeviceResult = bluetoothNoDeviceResult;
        this.bluetoothOffRow = bluetoothOffRow;
        this.bluetoothOffResult = bluetoothOffResult;
        this.bluetoothOffText = bluetoothOffText;
        this.gpsOffRow = gpsOffRow;
        this.gpsOffResult = gpsOffResult;
        this.gpsOffText = gpsOffText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each step stores the resource id in id before its lookup, so on a null result the break
     * leaves the labeled block with id naming the view that was missing.
     */
    public static WarningsBinding bind(View rootView) {
        int id;
        // Breaking out of this labeled block is the only way to reach the throw below; a full pass
        // returns from inside it.
        missingId: {
            id = R.id.warningAutoDeleteOldFiles;
            TableRow autoDeleteOldFilesRow = ViewLookup.findChildById(rootView, id);
            if (autoDeleteOldFilesRow == null) {
                break missingId;
            }

            id = R.id.warningAutoDeleteOldFilesResult;
            MaterialTextView autoDeleteOldFilesResult = ViewLookup.findChildById(rootView, id);
            if (autoDeleteOldFilesResult == null) {
                break missingId;
            }

            // The id constant ends in TextView although the field is named autoDeleteOldFilesText.
            id = R.id.warningAutoDeleteOldFilesTextView;
            MaterialTextView autoDeleteOldFilesText = ViewLookup.findChildById(rootView, id);
            if (autoDeleteOldFilesText == null) {
                break missingId;
            }

            id = R.id.warningAutostartDelayedByUser;
            TableRow autostartDelayedRow = ViewLookup.findChildById(rootView, id);
            if (autostartDelayedRow == null) {
                break missingId;
            }

            id = R.id.warningAutostartDelayedByUserResult;
            MaterialTextView autostartDelayedResult = ViewLookup.findChildById(rootView, id);
            if (autostartDelayedResult == null) {
                break missingId;
            }

            id = R.id.warningBatteryWhiteList;
            TableRow batteryWhiteListRow = ViewLookup.findChildById(rootView, id);
            if (batteryWhiteListRow == null) {
                break missingId;
            }

            id = R.id.warningBatteryWhiteListResult;
            MaterialTextView batteryWhiteListResult = ViewLookup.findChildById(rootView, id);
            if (batteryWhiteListResult == null) {
                break missingId;
            }

            // From here to writeToStorage each lookup is a row followed by its result, except the
            // location group.
            id = R.id.warningPermissionBluetooth;
            TableRow bluetoothPermissionRow = ViewLookup.findChildById(rootView, id);
            if (bluetoothPermissionRow == null) {
                break missingId;
            }

            id = R.id.warningPermissionBluetoothResult;
            MaterialTextView bluetoothPermissionResult = ViewLookup.findChildById(rootView, id);
            if (bluetoothPermissionResult == null) {
                break missingId;
            }

            id = R.id.warningPermissionDrawOverlay;
            TableRow drawOverlayRow = ViewLookup.findChildById(rootView, id);
            if (drawOverlayRow == null) {
                break missingId;
            }

            id = R.id.warningPermissionDrawOverlayResult;
            MaterialTextView drawOverlayResult = ViewLookup.findChildById(rootView, id);
            if (drawOverlayResult == null) {
                break missingId;
            }

            // Twelfth lookup: if only this id is absent, the first eleven succeed and the
            // exception names R.id.warningPermissionLocation.
            id = R.id.warningPermissionLocation;
            TableRow locationRow = ViewLookup.findChildById(rootView, id);
            if (locationRow == null) {
                break missingId;
            }

            // The background row is looked up before either location result view.
            id = R.id.warningPermissionLocationBackground;
            TableRow locationBackgroundRow = ViewLookup.findChildById(rootView, id);
            if (locationBackgroundRow == null) {
                break missingId;
            }

            id = R.id.warningPermissionLocationBackgroundResult;
            MaterialTextView locationBackgroundResult = ViewLookup.findChildById(rootView, id);
            if (locationBackgroundResult == null) {
                break missingId;
            }

            id = R.id.warningPermissionLocationResult;
            MaterialTextView locationResult = ViewLookup.findChildById(rootView, id);
            if (locationResult == null) {
                break missingId;
            }

            id = R.id.warningPermissionNotificationListener;
            TableRow notificationListenerRow = ViewLookup.findChildById(rootView, id);
            if (notificationListenerRow == null) {
                break missingId;
            }

            id = R.id.warningPermissionNotificationListenerResult;
            MaterialTextView notificationListenerResult = ViewLookup.findChildById(rootView, id);
            if (notificationListenerResult == null) {
                break missingId;
            }

            id = R.id.warningPermissionPhysicalActivity;
            TableRow physicalActivityRow = ViewLookup.findChildById(rootView, id);
            if (physicalActivityRow == null) {
                break missingId;
            }

            id = R.id.warningPermissionPhysicalActivityResult;
            MaterialTextView physicalActivityResult = ViewLookup.findChildById(rootView, id);
            if (physicalActivityResult == null) {
                break missingId;
            }

            id = R.id.warningPowerSaveMode;
            TableRow powerSaveModeRow = ViewLookup.findChildById(rootView, id);
            if (powerSaveModeRow == null) {
                break missingId;
            }

            id = R.id.warningPowerSaveModeResult;
            MaterialTextView powerSaveModeResult = ViewLookup.findChildById(rootView, id);
            if (powerSaveModeResult == null) {
                break missingId;
            }

            id = R.id.warningServiceAutostart;
            TableRow serviceAutostartRow = ViewLookup.findChildById(rootView, id);
            if (serviceAutostartRow == null) {
                break missingId;
            }

            id = R.id.warningServiceAutostartResult;
            MaterialTextView serviceAutostartResult = ViewLookup.findChildById(rootView, id);
            if (serviceAutostartResult == null) {
                break missingId;
            }

            id = R.id.warningWriteToStorage;
            TableRow writeToStorageRow = ViewLookup.findChildById(rootView, id);
            if (writeToStorageRow == null) {
                break missingId;
            }

            id = R.id.warningWriteToStorageResult;
            MaterialTextView writeToStorageResult = ViewLookup.findChildById(rootView, id);
            if (writeToStorageResult == null) {
                break missingId;
            }

            // The wrong-config lookups come after the permission and setting rows, matching field
            // order.
            id = R.id.warningWrongConfigBluetoothNoSelectedDevice;
            TableRow bluetoothNoDeviceRow = ViewLookup.findChildById(rootView, id);
            if (bluetoothNoDeviceRow == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigBluetoothNoSelectedDeviceResult;
            MaterialTextView bluetoothNoDeviceResult = ViewLookup.findChildById(rootView, id);
            if (bluetoothNoDeviceResult == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigDetectionOnButBluetoothOff;
            TableRow bluetoothOffRow = ViewLookup.findChildById(rootView, id);
            if (bluetoothOffRow == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigDetectionOnButBluetoothOffResult;
            MaterialTextView bluetoothOffResult = ViewLookup.findChildById(rootView, id);
            if (bluetoothOffResult == null) {
                break missingId;
            }

            // A text view is looked up after its row and result, here and for the GPS group.
            id = R.id.warningWrongConfigDetectionOnButBluetoothOffText;
            MaterialTextView bluetoothOffText = ViewLookup.findChildById(rootView, id);
            if (bluetoothOffText == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigDetectionOnButGpsOff;
            TableRow gpsOffRow = ViewLookup.findChildById(rootView, id);
            if (gpsOffRow == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigDetectionOnButGpsOffResult;
            MaterialTextView gpsOffResult = ViewLookup.findChildById(rootView, id);
            if (gpsOffResult == null) {
                break missingId;
            }

            id = R.id.warningWrongConfigDetectionOnButGpsOffText;
            MaterialTextView gpsOffText = ViewLookup.findChildById(rootView, id);
            if (gpsOffText == null) {
                break missingId;
            }

            // The cast runs only after all 33 lookups succeed, so a root of another type throws
            // ClassCastException here rather than the missing-view error.
            return new WarningsBinding((ConstraintLayout) rootView, autoDeleteOldFilesRow,
                    autoDeleteOldFilesResult, autoDeleteOldFilesText, autostartDelayedRow,
                    autostartDelayedResult, batteryWhiteListRow, batteryWhiteListResult,
                    bluetoothPermissionRow, bluetoothPermissionResult, drawOverlayRow,
                    drawOverlayResult, locationRow, locationBackgroundRow,
                    locationBackgroundResult, locationResult, notificationListenerRow,
                    notificationListenerResult, physicalActivityRow, physicalActivityResult,
                    powerSaveModeRow, powerSaveModeResult, serviceAutostartRow,
                    serviceAutostartResult, writeToStorageRow, writeToStorageResult,
                    bluetoothNoDeviceRow, bluetoothNoDeviceResult, bluetoothOffRow,
                    bluetoothOffResult, bluetoothOffText, gpsOffRow, gpsOffResult,
                    gpsOffText);
        }
        // Reached only through a break, with id holding the failing lookup's id; getResourceName
        // turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so bind declares no throws clause for a layout that
        // lacks a view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
