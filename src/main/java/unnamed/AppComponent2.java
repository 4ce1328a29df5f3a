/*
 * Wires the app's object graph as a tree of components. AppComponentImpl is the root and owns the
 * shared bindings. Child builders create retained, activity, fragment, view-model and service
 * components, each keeping references to its parents. Shared objects such as AppSettings,
 * StateManager and DashCamTravel are reached through the root's providers, each an id-keyed
 * SwitchingProvider wrapped in DoubleCheckedProvider, while helpers such as ExifWriter are
 * constructed anew on every request. Setup starts with builder().setAppModule(...).build2();
 * activity components then come from activityRetainedComponentBuilder() followed by
 * activityComponentBuilder(), and fragment components come from an activity component. Inject
 * methods fill an existing instance's fields through static injector helpers and return that same
 * instance.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.screen.ActivityGoogleMaps;
import cz.lannelor.dashcamtravel.screen.ActivityHelp;
import cz.lannelor.dashcamtravel.screen.ActivityMain;
import cz.lannelor.dashcamtravel.screen.ActivityNoUI;
import cz.lannelor.dashcamtravel.screen.ActivityPlayDir;
import cz.lannelor.dashcamtravel.screen.ActivityPlayVideo;
import cz.lannelor.dashcamtravel.screen.ActivityPro;
import cz.lannelor.dashcamtravel.screen.preferences.ActivityPreferences;
import cz.lannelor.dashcamtravel.screen.record.RecordActivity;
import cz.lannelor.dashcamtravel.service.NotificationListener;
import cz.lannelor.dashcamtravel.service.ServiceAutostart;
import cz.lannelor.dashcamtravel.service.ServiceRecord;

import java.util.Map;
import java.util.Set;

/**
 * Not instantiable; builder() is the only entry point, and each call returns a fresh, empty
 * Builder.
 */
public final class AppComponent2 {
  public static Builder builder() {
    return new Builder();
  }

  private AppComponent2() {}

  /**
   * Collects the two modules for the root component: appModule must be set through setAppModule,
   * while helperModule has no setter and is filled with a default in build2 if still null.
   */
  public static final class Builder {
    public AppModule appModule;

    public HelperModule helperModule;

    private Builder() {
    }

    public Builder setAppModule(AppModule appModule) {
      // The module passes through Checks.checkNotNull before it is stored; calling the setter
      // again replaces the earlier module.
      this.appModule = Checks.checkNotNull(appModule);
      return this;
    }

    public AppComponent build2() {
      // appModule is checked as the required module. Once the default HelperModule is stored in
      // the builder it stays there, so calling build2 twice on one Builder yields two
      // AppComponentImpl objects sharing one HelperModule.
      Checks.checkBuilderRequirement(appModule, AppModule.class);
      if (helperModule == null) {
        this.helperModule = new HelperModule();
      }
      return new AppComponentImpl(appModule, helperModule);
    }
  }

  /**
   * Collects the lifecycle owner and saved-state registry owner for a view-model component; both
   * setters must be called before build, which checks each one.
   */
  public static final class ViewModelComponentBuilder implements ViewModelBuilder {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public androidx.lifecycle.s lifecycleOwner;

    public StateRegistryOwner savedStateRegistryOwner;

    public ViewModelComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelComponentBuilder setLifecycleOwner(androidx.lifecycle.s lifecycleOwner){
      this.lifecycleOwner = Checks.checkNotNull(lifecycleOwner);
      return this;
    }

    @Override
    public ViewModelComponentBuilder setSavedStateRegistryOwner(StateRegistryOwner savedStateRegistryOwner){
      this.savedStateRegistryOwner = Checks.checkNotNull(savedStateRegistryOwner);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      Checks.checkBuilderRequirement(lifecycleOwner, androidx.lifecycle.s.class);
      Checks.checkBuilderRequirement(savedStateRegistryOwner, StateRegistryOwner.class);
      return new ViewModelComponentImpl(appComponent, activityRetainedComponent, lifecycleOwner, savedStateRegistryOwner);
    }
  }

  /**
   * Builds the retained component beneath the root; an ActivityRetainedModule must be supplied
   * before build checks for it.
   */
  public static final class ActivityRetainedComponentBuilder implements ActivityRetainedBuilder {
    public final AppComponentImpl appComponent;

    public ActivityRetainedModule activityRetainedModule;

    public ActivityRetainedComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedComponentBuilder setActivityRetainedModule(ActivityRetainedModule activityRetainedModule){
      this.activityRetainedModule = Checks.checkNotNull(activityRetainedModule);
      return this;
    }

    @Override
    public ActivityRetainedComponent build() {
      Checks.checkBuilderRequirement(activityRetainedModule, ActivityRetainedModule.class);
      return new ActivityRetainedComponentImpl(appComponent, activityRetainedModule);
    }
  }

  /**
   * Handed out by ActivityRetainedComponentImpl.activityComponentBuilder(), so it already carries
   * both ancestors and needs only the Activity before build.
   */
  public static final class ActivityComponentBuilder implements ActivityBuilder {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public Activity activity;

    public ActivityComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder setActivity(Activity activity) {
      this.activity = Checks.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Checks.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Handed out by ActivityComponentImpl.fragmentComponentBuilder(); carrying the activity
   * component lets fragment injection reuse that component's createExifWriter.
   */
  public static final class FragmentComponentBuilder implements FragmentBuilder {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public final ActivityComponentImpl activityComponent;

    public Fragment fragment;

    public FragmentComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentComponentBuilder setFragment(Fragment fragment) {
      this.fragment = Checks.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      Checks.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  /**
   * Services attach directly to the root, skipping the retained and activity levels, so this
   * builder carries only the app component and the Service.
   */
  public static final class ServiceComponentBuilder implements ServiceBuilder {
    public final AppComponentImpl appComponent;

    public Service service;

    public ServiceComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceComponentBuilder setService(Service service) {
      this.service = Checks.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      Checks.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }
  }

  /**
   * Leaf component for view models, created through the builder that
   * ActivityComponentImpl.factoryHolder passes along.
   */
  public static final class ViewModelComponentImpl extends ViewModelComponent {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public final ViewModelComponentImpl viewModelComponentImpl = this;

    public ViewModelComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, androidx.lifecycle.s lifecycleOwnerParam,
        StateRegistryOwner savedStateRegistryOwnerParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;


    }

    @Override
    public Map viewModelMap() {
      return com.google.common.collect.d.p();
    }

    @Override
    public Map assistedViewModelMap() {
      return com.google.common.collect.d.p();
    }
  }

  /**
   * Middle layer between the root and each activity component; its one binding is the
   * RetainedLifecycle.
   */
  public static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    public InstanceProvider<RetainedLifecycle> activityRetainedProvider;

    public ActivityRetainedComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedModule activityRetainedModuleParam) {
      this.appComponent = appComponent;

      // initialize runs inside the constructor, so activityRetainedProvider is assigned before
      // retainedLifecycle() can be called.
      initialize(activityRetainedModuleParam);

    }

    @Override
    public ActivityBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponent, activityRetainedComponentImpl);
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final ActivityRetainedModule activityRetainedModuleParam) {
      // Id 0 selects the RetainedLifecycleFactory branch in SwitchingProvider.get, and
      // retainedLifecycle() reads through this wrapped provider.
      this.activityRetainedProvider = DoubleCheckedProvider.of(new SwitchingProvider<RetainedLifecycle>(appComponent, activityRetainedComponentImpl, 0));
    }

    @Override
    public RetainedLifecycle retainedLifecycle() {
      return activityRetainedProvider.get();
    }

    public static final class SwitchingProvider<T> implements InstanceProvider<T> {
      public final AppComponentImpl appComponent;

      public final ActivityRetainedComponentImpl activityRetainedComponent;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      // Only id 0 (the retained lifecycle) is bound here.
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) RetainedLifecycleFactory.provideRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity component: each create method builds a fresh object on every call from the root's
   * shared providers and the app context, and the inject methods fill an activity's fields from
   * those.
   */
  public static final class ActivityComponentImpl extends ActivityComponent {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public final ActivityComponentImpl activityComponentImpl = this;

    public ActivityComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;


    }

    /**
     * Returns a new ExifWriter on every call, combining the context from appModule with the shared
     * AppSettings; activities, fragments and RecordViewModel therefore each receive their own
     * writer.
     */
    public final ExifWriter createExifWriter() {
      return new ExifWriter(AppModuleContextFactory.provideContext(appComponent.appModule), appComponent.appSettingsProvider.get());
    }

    public final CpuThermalReader createCpuThermalReader() {
      return new CpuThermalReader(AppModuleContextFactory.provideContext(appComponent.appModule));
    }

    public final RecordViewAnimator createRecordViewAnimator() {
      return new RecordViewAnimator(AppModuleContextFactory.provideContext(appComponent.appModule), appComponent.appSettingsProvider.get());
    }

    public final VideoRecorderController createVideoRecorderController() {
      return new VideoRecorderController(AppModuleContextFactory.provideContext(appComponent.appModule));
    }

    public final SpeedometerRecordState createSpeedometerRecordState() {
      // The RecordingState built here is separate from the one passed directly to RecordViewModel
      // in createRecordPresenter, so the view model and this state object hold two distinct
      // RecordingState instances.
      return new SpeedometerRecordState(appComponent.appSettingsProvider.get(), new RecordingState(), appComponent.resourcesProvider.get(), appComponent.deviceInfoProvider.get());
    }

    public final cz.lannelor.dashcamtravel.screen.record.RecordViewModel createRecordPresenter(
        ) {
      // Of the eleven constructor arguments, four come from root providers (DashCamTravel,
      // AppSettings, StateManager, RecordingTracker). The other seven are built fresh by this
      // call, including the speedometer state, environment, thermal reader, a RecordingState,
      // ExifWriter, animator and video controller.
      return new cz.lannelor.dashcamtravel.screen.record.RecordViewModel(appComponent.dashCamTravelProvider.get(), createSpeedometerRecordState(), appComponent.appSettingsProvider.get(), createRecordEnvironment(), createCpuThermalReader(), new RecordingState(), createExifWriter(), appComponent.stateManagerProvider.get(), createRecordViewAnimator(), appComponent.recordingTrackerProvider.get(), createVideoRecorderController());
    }

    public final ActivityGoogleMaps injectActivityGoogleMaps(ActivityGoogleMaps instance) {
      // Every activity here except ActivityNoUI gets the same three fields through
      // BaseActivityInjector, in the order app, settings, ExifWriter; the instance passed in is
      // the one returned.
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityHelp injectActivityHelp(ActivityHelp instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityMain injectActivityMain(ActivityMain instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityNoUI injectActivityNoUI(ActivityNoUI instance) {
      // ActivityNoUI goes through its own injector and receives no ExifWriter.
      NoUiActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      NoUiActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      return instance;
    }

    public final ActivityPlayDir injectActivityPlayDir(ActivityPlayDir instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityPlayVideo injectActivityPlayVideo(ActivityPlayVideo instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityPreferences injectActivityPreferences(ActivityPreferences instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ActivityPro injectActivityPro(ActivityPro instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final RecordActivity injectRecordActivity(RecordActivity instance) {
      BaseActivityInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      BaseActivityInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      BaseActivityInjector.injectExifWriter(instance, createExifWriter());
      // Presenter, tracker and animator follow the base fields. createRecordViewAnimator runs once
      // inside createRecordPresenter and again here, so the activity's animator is a different
      // instance from the view model's, while both take their RecordingTracker from
      // recordingTrackerProvider.
      RecordActivityInjector.injectPresenter(instance, createRecordPresenter());
      RecordActivityInjector.injectRecordingTracker(instance, appComponent.recordingTrackerProvider.get());
      RecordActivityInjector.injectViewAnimator(instance, createRecordViewAnimator());
      return instance;
    }

    public final RecordEnvironment createRecordEnvironment() {
      return new RecordEnvironment(AppModuleContextFactory.provideContext(appComponent.appModule));
    }

    /**
     * Each inject overload only delegates to the matching inject method; which overload runs is
     * fixed by the argument's static type at compile time.
     */
    @Override
    public void inject(ActivityGoogleMaps instance) {
      injectActivityGoogleMaps(instance);
    }

    @Override
    public void inject(ActivityHelp instance) {
      injectActivityHelp(instance);
    }

    @Override
    public void inject(ActivityPreferences instance) {
      injectActivityPreferences(instance);
    }

    @Override
    public void inject(ActivityPro instance) {
      injectActivityPro(instance);
    }

    @Override
    public void inject(ActivityMain instance) {
      injectActivityMain(instance);
    }

    @Override
    public void inject(ActivityPlayVideo instance) {
      injectActivityPlayVideo(instance);
    }

    @Override
    public void inject(RecordActivity instance) {
      injectRecordActivity(instance);
    }

    @Override
    public void inject(ActivityPlayDir instance) {
      injectActivityPlayDir(instance);
    }

    @Override
    public void inject(ActivityNoUI instance) {
      injectActivityNoUI(instance);
    }

    @Override
    public ViewModelFactories.FactoryHolder factoryHolder() {
      // Gives the holder a ViewModelComponentBuilder bound to this activity's retained component,
      // so view-model components created later share that parent.
      return FactoryHolderCreator.create(com.google.common.collect.h.Q(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public FragmentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponentImpl);
    }
  }

  public static final class FragmentComponentImpl extends FragmentComponent {
    public final AppComponentImpl appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponent;

    public final ActivityComponentImpl activityComponent;

    public final FragmentComponentImpl fragmentComponentImpl = this;

    public FragmentComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;


    }

    /**
     * Fragments receive the same three fields as activities, with the ExifWriter built by the
     * owning activity component.
     */
    public final BaseFragment injectFragment(BaseFragment instance) {
      FragmentInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      FragmentInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      FragmentInjector.injectExifWriter(instance, activityComponent.createExifWriter());
      return instance;
    }

    @Override
    public void inject(BaseFragment instance) {
      injectFragment(instance);
    }
  }

  /**
   * Per-service component. It keeps its own private createExifWriter because no activity component
   * exists at this level, and builds the writer exactly as the activity version does.
   */
  public static final class ServiceComponentImpl extends ServiceComponent {
    public final AppComponentImpl appComponent;

    public final ServiceComponentImpl serviceComponentImpl = this;

    public ServiceComponentImpl(AppComponentImpl appComponent, Service serviceParam) {
      this.appComponent = appComponent;


    }

    private ExifWriter createExifWriter() {
      return new ExifWriter(AppModuleContextFactory.provideContext(appComponent.appModule), appComponent.appSettingsProvider.get());
    }

    public final ServiceRecord injectServiceRecord(ServiceRecord instance) {
      // ServiceRecord is the only service here that also receives DashCamTravel; ServiceAutostart
      // and NotificationListener get the state manager, settings and ExifWriter only.
      ServiceRecordInjector.injectApp(instance, appComponent.dashCamTravelProvider.get());
      ServiceRecordInjector.injectStateManager(instance, appComponent.stateManagerProvider.get());
      ServiceRecordInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      ServiceRecordInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final ServiceAutostart injectServiceAutostart(ServiceAutostart instance) {
      ServiceAutostartInjector.injectStateManager(instance, appComponent.stateManagerProvider.get());
      ServiceAutostartInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      ServiceAutostartInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    public final NotificationListener injectNotificationListener(NotificationListener instance) {
      NotificationListenerInjector.injectStateManager(instance, appComponent.stateManagerProvider.get());
      NotificationListenerInjector.injectSettings(instance, appComponent.appSettingsProvider.get());
      NotificationListenerInjector.injectExifWriter(instance, createExifWriter());
      return instance;
    }

    @Override
    public void inject(ServiceRecord instance) {
      injectServiceRecord(instance);
    }

    @Override
    public void inject(ServiceAutostart instance) {
      injectServiceAutostart(instance);
    }

    @Override
    public void inject(NotificationListener instance) {
      injectNotificationListener(instance);
    }
  }

  /**
   * Root component: holds the two modules and nine providers, and is the parent passed to every
   * builder above.
   */
  public static final class AppComponentImpl extends AppComponent {
    public final AppModule appModule;

    public final HelperModule helperModule;

    public final AppComponentImpl appComponentImpl = this;

    public InstanceProvider<DashCamTravel> dashCamTravelProvider;

    public InstanceProvider<Reporter> reportProvider;

    public InstanceProvider<StateManager> stateManagerProvider;

    public InstanceProvider<SharedPreferences> sharedPreferencesProvider;

    public InstanceProvider<Gson> gsonProvider;

    public InstanceProvider<AppSettings> appSettingsProvider;

    public InstanceProvider<Resources> resourcesProvider;

    public InstanceProvider<DeviceInfo> deviceInfoProvider;

    public InstanceProvider<RecordingTracker> recordingTrackerProvider;

    public AppComponentImpl(AppModule appModuleParam, HelperModule helperModuleParam) {
      this.appModule = appModuleParam;
      this.helperModule = helperModuleParam;

      // initialize must run before the component is used, because every inject and create method
      // dereferences the provider fields it assigns.
      initialize(appModuleParam, helperModuleParam);

    }

    /**
     * Fills the given application object's state manager, settings and Gson from the root
     * providers; the StateManager binding (id 0) obtains its own DashCamTravel from
     * dashCamTravelProvider (id 1).
     */
    public final DashCamTravel injectDashCamTravelFields(DashCamTravel instance) {
      DashCamTravelInjector.injectStateManager(instance, stateManagerProvider.get());
      DashCamTravelInjector.injectSettings(instance, appSettingsProvider.get());
      DashCamTravelInjector.injectGson(instance, gsonProvider.get());
      return instance;
    }

    /**
     * Ids do not follow field order: state manager 0, DashCamTravel 1, reporter 2, AppSettings 3,
     * SharedPreferences 4, Gson 5, Resources 6, DeviceInfo 7, RecordingTracker 8. Assignment order
     * is free, because SwitchingProvider reads sibling providers only when get is called, and
     * nothing here calls get.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final AppModule appModuleParam, final HelperModule helperModuleParam) {
      this.dashCamTravelProvider = DoubleCheckedProvider.of(new SwitchingProvider<DashCamTravel>(appComponentImpl, 1));
      this.reportProvider = DoubleCheckedProvider.of(new SwitchingProvider<Reporter>(appComponentImpl, 2));
      this.stateManagerProvider = DoubleCheckedProvider.of(new SwitchingProvider<StateManager>(appComponentImpl, 0));
      this.sharedPreferencesProvider = DoubleCheckedProvider.of(new SwitchingProvider<SharedPreferences>(appComponentImpl, 4));
      this.gsonProvider = DoubleCheckedProvider.of(new SwitchingProvider<Gson>(appComponentImpl, 5));
      this.appSettingsProvider = DoubleCheckedProvider.of(new SwitchingProvider<AppSettings>(appComponentImpl, 3));
      this.resourcesProvider = DoubleCheckedProvider.of(new SwitchingProvider<Resources>(appComponentImpl, 6));
      this.deviceInfoProvider = DoubleCheckedProvider.of(new SwitchingProvider<DeviceInfo>(appComponentImpl, 7));
      this.recordingTrackerProvider = DoubleCheckedProvider.of(new SwitchingProvider<RecordingTracker>(appComponentImpl, 8));
    }

    @Override
    public ActivityRetainedBuilder activityRetainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(appComponentImpl);
    }

    @Override
    public ServiceBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder(appComponentImpl);
    }

    @Override
    public void injectDashCamTravel(DashCamTravel instance) {
      injectDashCamTravelFields(instance);
    }

    /**
     * stateManager() and dashCamTravel() expose root bindings to callers outside the inject
     * methods.
     */
    @Override
    public StateManager stateManager() {
      return stateManagerProvider.get();
    }

    @Override
    public DashCamTravel dashCamTravel() {
      return dashCamTravelProvider.get();
    }

    @Override
    public Set emptyDependencies() {
      return com.google.common.collect.h.Q();
    }

    /**
     * Resolves a root binding by id, pulling dependencies from sibling providers on demand.
     * Example: the first stateManagerProvider.get() reaches case 0. That resolves DashCamTravel
     * (case 1, needing only the context), then the Reporter (case 2, which asks
     * dashCamTravelProvider again), and only then calls provideStateManager.
     */
    public static final class SwitchingProvider<T> implements InstanceProvider<T> {
      public final AppComponentImpl appComponent;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponent, int id) {
        this.appComponent = appComponent;
        this.id = id;
      }

      // Creates the application-wide binding selected by id.
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) HelperModuleStateManagerFactory.provideStateManager(appComponent.helperModule, appComponent.dashCamTravelProvider.get(), appComponent.reportProvider.get());

          case 1:
          return (T) HelperModuleDashCamTravelFactory.provideDashCamTravel(appComponent.helperModule, AppModuleContextFactory.provideContext(appComponent.appModule));

          case 2:
          return (T) HelperModuleReporterFactory.provideReporter(appComponent.helperModule, AppModuleContextFactory.provideContext(appComponent.appModule), appComponent.dashCamTravelProvider.get());

          case 3:
          // AppSettings first resolves SharedPreferences (case 4) and Gson (case 5), so changing
          // either of those ids also changes what settings are built from.
          return (T) new AppSettings(AppModuleContextFactory.provideContext(appComponent.appModule), appComponent.sharedPreferencesProvider.get(), appComponent.gsonProvider.get());

          case 4:
          return (T) HelperModuleSharedPreferencesFactory.provideSharedPreferences(appComponent.helperModule, AppModuleContextFactory.provideContext(appComponent.appModule));

          case 5:
          return (T) HelperModuleGsonFactory.provideGson(appComponent.helperModule);

          case 6:
          return (T) HelperModuleResourcesFactory.provideResources(appComponent.helperModule, AppModuleContextFactory.provideContext(appComponent.appModule));

          case 7:
          return (T) HelperModuleDeviceInfoFactory.provideDeviceInfo(appComponent.helperModule, AppModuleContextFactory.provideContext(appComponent.appModule));

          case 8:
          // RecordingTracker has no dependencies and is constructed directly.
          return (T) new RecordingTracker();

          // Ids outside 0 to 8 are unbound and throw an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
