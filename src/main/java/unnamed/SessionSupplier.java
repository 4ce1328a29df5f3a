/*
 * Factory that builds a new SessionClient on each get call, combining settings taken from a
 * supplied source with a shared static dispatcher.
 */
package unnamed;

public final class SessionSupplier implements InstanceFactory {
  public final SessionModule sessionProvider;
  public final InstanceSource dispatcherProvider;
  public final InstanceSource auxiliaryProvider;

  public SessionSupplier(SessionModule sessionProvider, InstanceSource dispatcherProvider,
      InstanceSource auxiliaryProvider) {
    this.sessionProvider = sessionProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.auxiliaryProvider = auxiliaryProvider;
  }

  @Override
  public final Object get() {
    // The settings come from dispatcherProvider, cast to SessionSettings, while the dispatcher is
    // the static DefaultDispatchers.dispatcher, checked before it is passed on.
    SessionSettings settings = (SessionSettings) this.dispatcherProvider.get();
    TaskDispatcher dispatcherProvider = DefaultDispatchers.dispatcher;
    NotNullChecks.checkNotNull(dispatcherProvider);

    return new SessionClient(settings, dispatcherProvider);
  }
}
