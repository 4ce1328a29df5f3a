/*
 * Takes each reading from the CPU thermal reader and writes the temperature value into the view
 * model's zoom stat; the frequency argument is not used.
 */
package cz.lannelor.dashcamtravel.screen.record;

import unnamed.CpuThermalReader;

public final class ZoomChangeListener implements CpuThermalReader.TemperatureCallback {
    public final RecordViewModel viewModel;

    public ZoomChangeListener(RecordViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onValuesReceived(float temperature, float frequency) {
        this.viewModel.getStats().getZoom().setZoom(temperature);
    }
}
