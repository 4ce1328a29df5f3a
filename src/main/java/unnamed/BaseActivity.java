/*
 * Provides shared setup for activities. onCreate resolves the application, its preference store
 * and analytics, picks a theme from the dark-mode check and saved color, inflates an optional
 * binding, and prepares the content root with background and tint. The lifecycle callbacks forward
 * pause, resume and destroy to an optional BannerAdManager, while updateAds and refreshLevels
 * start it or tear it down depending on the app's ad-free state. Most getters are valid only after
 * onCreate has assigned their field, and the theme flags only matter if set before onCreate reads
 * them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.lannelor.dashcamtravel.DashCamTravel;
import cz.lannelor.dashcamtravel.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base activity that sets up the binding, context, resources, snackbar host, analytics and theme
 * in onCreate, and drives the ad manager through the lifecycle. The getters pass a name to Intrinsics.throwUninitializedPropertyAccessException
 * when their field is unset and then return null.
 */
public abstract class BaseActivity<B extends BindingRoot> extends AppCompatActivity {
   /**
    * Set to the activity itself in onCreate, not the application context, and read back through
    * getActivityContext.
    */
   public Context appContext;
   public Resources resources;
   public B binding;
   public View rootView;
   public BannerAdManager bannerAd;
   public View snackBarView;
   public Snackbar snackBar;
   public DashCamTravel app;
   /**
    * sharedPref and preferences point to the same store, assigned together in one statement in
    * onCreate.
    */
   public PreferenceStore sharedPref;
   public PreferenceStore preferences;
   public ExifWriter storage;
   /**
    * After onCreate, analytics and tracker hold the same object; getAnalytics reads only
    * analytics.
    */
   public AnalyticsTracker analytics;
   public AnalyticsTracker tracker;
   public final String tag = BaseActivity.class.getSimpleName();
   /**
    * themeEnabled false forces the default style even on a dark device; backgroundEnabled false
    * leaves the root's background as it was.
    */
   public boolean themeEnabled = true;
   public boolean backgroundEnabled = true;
   /**
    * Stays DEFAULT unless onCreate takes the dark branch or setCurrentTheme is called.
    */
   public ThemeColor _currentTheme = ThemeColor.DEFAULT;

   public final B getBinding() {
      B binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
         return null;
      } else {
         return binding;
      }
   }

   /**
    * Takes effect only when called before onCreate, because onCreate reads both flags once and
    * does not look at them again.
    */
   public final void setThemeFlags(boolean themeEnabled, boolean backgroundEnabled) {
      this.themeEnabled = themeEnabled;
      this.backgroundEnabled = backgroundEnabled;
   }

   public final void setCurrentTheme(ThemeColor v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this._currentTheme = v;
   }

   public final void setAppContext(Context v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.appContext = v;
   }

   public final void setAnalytics(AnalyticsTracker v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.analytics = v;
   }

   public final void setResources(Resources v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.resources = v;
   }

   public final void setBinding(B v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.binding = v;
   }

   @Override
   public void attachBaseContext(Context base) {
      super.attachBaseContext(base);
   }

   /**
    * Starts the banner only when the app is not ad-free and a manager is assigned; bannerAd is
    * never assigned in this class, so subclasses supply it.
    */
   public final void updateAds() {
      if (!this.getApp().isAdFree()) {
         BannerAdManager manager = this.bannerAd;
         if (manager != null) {
            manager.start();
         }
      }

   }

   /**
    * When the app is ad-free, pauses, destroys and then hides the banner, re-reading bannerAd
    * before each step; otherwise it does nothing. Being synchronized keeps two callers from
    * interleaving these steps.
    */
   public final synchronized void refreshLevels() {
      AppUtils.logDebug(this.tag, "updateAdUi()");
      if (this.getApp().isAdFree()) {
         BannerAdManager manager = this.bannerAd;
         if (manager != null) {
            manager.pause();
         }

         manager = this.bannerAd;
         if (manager != null) {
            manager.destroy();
         }

         manager = this.bannerAd;
         if (manager != null) {
            manager.hide();
         }
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppUtils.logDebug(this.tag, "onCreate()");
      // The cast requires the application to be DashCamTravel; the preference store, ExifWriter
      // and analytics below all come from it.
      this.app = (DashCamTravel) this.getApplication();
      this.sharedPref = this.preferences = this.app.getPreferences();
      this.storage = new ExifWriter(this, this.preferences);
      LayoutInflater inflater = this.getLayoutInflater();
      Intrinsics.checkNotNullExpressionValue(inflater, "getLayoutInflater(...)");
      // Must run before the dark-theme check, which reads getActivityContext.
      this.setAppContext(this);
      // The theme is chosen before any content is inflated so the views pick it up.
      // A light theme and a disabled theme both fall back to AppThemeColoredDefault.
      // sharedPref must already be assigned here, just like app.
      boolean darkTheme = this.themeEnabled && DeviceHelper.INSTANCE.isDarkTheme(this.getActivityContext(), this.getSharedPref());
      if (darkTheme) {
         // Reads the saved color under prefAppThemeColoredDark; on a dark device with nothing
         // saved, savedTheme is null, so DEFAULT is stored and its style applied.
         ThemeColor savedTheme = (ThemeColor)this.getSharedPref().findByPrefKey("prefAppThemeColoredDark", ThemeColor.class);
         if (savedTheme == null) {
            savedTheme = ThemeColor.DEFAULT;
         }

         this.setCurrentTheme(savedTheme);
         // getAppTheme now returns savedTheme, so this applies that color's style resource.
         this.setTheme(this.getAppTheme().getStyleRes());
      } else {
         this.setTheme(R.style.AppThemeColoredDefault);
      }

      // A screen without a binding sets its own content after this onCreate.
      B inflated = this.inflateBinding(inflater);
      if (inflated != null) {
         // setBinding rejects null, hence the check above; getBinding later returns this stored
         // binding.
         this.setBinding(inflated);
         this.setContentView(this.getBinding().getRoot());
      }
      Resources res = this.getResources();
      Intrinsics.checkNotNullExpressionValue(res, "getResources(...)");
      this.setResources(res);
      // android.R.id.content is the framework container of the content view; it becomes both
      // rootView and the snackbar host.
      View content = this.findViewById(android.R.id.content);
      Intrinsics.checkNotNullExpressionValue(content, "findViewById(...)");
      this.rootView = content;
      if (content == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rootView");
         content = null;
      }

      this.setSnackBarView(content);
      // Relies on app being set above; tracker then refers to the same object.
      this.setAnalytics(this.getApp().getAnalytics());
      this.tracker = this.analytics;
      if (this.backgroundEnabled) {
         View root = this.rootView;
         if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            root = null;
         }

         // The background is set before tinting so the dark branch can tint it.
         root.setBackground(ContextCompat.getDrawable(this, R.drawable.act_background));
      }

      // Tints only when the dark branch ran; with backgroundEnabled false, any background already
      // on the root is still tinted, and a root with no background gets no tint.
      if (darkTheme) {
         View themedRoot = null;
         View root = this.rootView;
         if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
         } else {
            themedRoot = root;
         }

         // Tint the existing background to the selected theme color
         Drawable background = themedRoot.getBackground();
         if (background != null) {
            ThemeDrawables.tint(background, this.getActivityContext(), this.getAppTheme());
         }
      }

   }

   /**
    * The screen's view binding, set as its content; null (the default) when the screen sets its
    * own content.
    */
   public B inflateBinding(LayoutInflater inflater) {
      return null;
   }

   @Override
   public void onDestroy() {
      // The banner is destroyed and any snackbar dropped before super.onDestroy runs.
      BannerAdManager manager = this.bannerAd;
      if (manager != null) {
         manager.destroy();
      }

      this.dismissSnackBar();
      super.onDestroy();
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   @Override
   public void onPause() {
      // super runs first, then the banner is paused; onResume keeps the same order for resume.
      super.onPause();
      BannerAdManager manager = this.bannerAd;
      if (manager != null) {
         manager.pause();
      }

   }

   @Override
   public void onRestart() {
      super.onRestart();
   }

   @Override
   public void onResume() {
      super.onResume();
      BannerAdManager manager = this.bannerAd;
      if (manager != null) {
         manager.resume();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   public final View getSnackBarView() {
      View view = this.snackBarView;
      if (view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("snackBarView");
         return null;
      } else {
         return view;
      }
   }

   public final void setSnackBarView(View v) {
      Intrinsics.checkNotNullParameter(v, "<set-?>");
      this.snackBarView = v;
   }

   /**
    * Clearing the reference makes a second call find null and do nothing.
    */
   public final void dismissSnackBar() {
      Snackbar bar = this.snackBar;
      if (bar != null) {
         bar.dismiss();
      }

      this.snackBar = null;
   }

   public final DashCamTravel getApp() {
      DashCamTravel application = this.app;
      if (application == null) {
         Intrinsics.throwUninitializedPropertyAccessException("app");
         return null;
      } else {
         return application;
      }
   }

   public final ExifWriter getStorage() {
      ExifWriter locator = this.storage;
      if (locator == null) {
         Intrinsics.throwUninitializedPropertyAccessException("storage");
         return null;
      } else {
         return locator;
      }
   }

   public final ThemeColor getAppTheme() {
      return this._currentTheme;
   }

   /**
    * Throws until onCreate has set the activity as appContext.
    */
   public final Context getActivityContext() {
      Context context = this.appContext;
      if (context == null) {
         Intrinsics.throwUninitializedPropertyAccessException("ctx");
         return null;
      } else {
         return context;
      }
   }

   public final AnalyticsTracker getAnalytics() {
      AnalyticsTracker tracker = this.analytics;
      if (tracker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("fa");
         return null;
      } else {
         return tracker;
      }
   }

   public final Resources getAppResources() {
      Resources res = this.resources;
      if (res == null) {
         Intrinsics.throwUninitializedPropertyAccessException("res");
         return null;
      } else {
         return res;
      }
   }

    public final PreferenceStore getSharedPref() {
       PreferenceStore store = this.sharedPref;
       if (store == null) {
          Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
          return null;
       } else {
          return store;
       }
    }
}
