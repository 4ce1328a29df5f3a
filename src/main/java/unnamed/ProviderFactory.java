/*
 * Builds a new DependencyBundle on every call to b. It combines the first provider's value, a
 * freshly created SecondDependency and the value from the third provider.
 */
package unnamed;

public final class ProviderFactory implements uob {
    public final mpb firstProvider;
    public final mpb secondProvider;
    public final mpb thirdProvider;

    public ProviderFactory(mpb provider1, mpb provider2, mpb provider3) {
        this.firstProvider = provider1;
        this.secondProvider = provider2;
        this.thirdProvider = provider3;
    }

    @Override
    public final Object b() {
        FirstDependency dependency1 = (FirstDependency) firstProvider.b();
        SecondDependency dependency2 = new SecondDependency();
        // thirdProvider is cast to ThirdDependencyProvider, so any other mpb passed as the third
        // argument fails here with ClassCastException.
        ThirdDependency dependency3 = ((ThirdDependencyProvider) thirdProvider).b();
        return new DependencyBundle(dependency1, dependency2, dependency3);
    }
}
