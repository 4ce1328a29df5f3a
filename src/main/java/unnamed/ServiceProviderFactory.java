/*
 * Builds a fresh ServiceBundle on each get call from one value of each of three providers, asked
 * in primary, secondary, tertiary order. The providers are asked again on every call. A provider
 * that yields the wrong type makes its cast throw ClassCastException.
 */
package unnamed;

public final class ServiceProviderFactory implements Factory {

    public final ServiceProvider primaryProvider;
    public final ServiceProvider secondaryProvider;
    public final ServiceProvider tertiaryProvider;

    public ServiceProviderFactory(ServiceProvider primaryProvider, ServiceProvider secondaryProvider, ServiceProvider tertiaryProvider) {
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
        this.tertiaryProvider = tertiaryProvider;
    }

    @Override
    public final Object get() {
        PrimaryService primaryService = (PrimaryService)this.primaryProvider.get();
        SecondaryService secondaryService = (SecondaryService)this.secondaryProvider.get();
        TertiaryService tertiaryService = (TertiaryService)this.tertiaryProvider.get();
        return new ServiceBundle(primaryService, secondaryService, tertiaryService);
    }
}
