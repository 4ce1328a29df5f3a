/*
 * Builds consent forms from the factory using resources held in an atomic reference. showForm
 * builds a form and sends its load result straight to the caller's listeners. loadForm builds a
 * cached-load request, posts its load to the UI handler and stores each successful result in
 * loadedForm. Both methods need setFormResources to have been called with non-null resources
 * first. Until then, showForm reports a failure to failureListener and loadForm only logs.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.internal.consent_sdk.zzg;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class ConsentFormManager {
    public final AtomicReference formResources = new AtomicReference();
    public final AtomicReference loadedForm = new AtomicReference();
    public final FormFactory formFactory;
    public final Executor executor;

    public ConsentFormManager(FormFactory formFactory, Executor executor) {
        this.formFactory = formFactory;
        this.executor = executor;
    }

    public final void showForm(ConsentFormCallbacks.SuccessListener successListener, ConsentFormCallbacks.FailureListener failureListener) {
        UiExecutor.assertMainThread();
        FormResources formResources = (FormResources) this.formResources.get();
        if (formResources != null) {
            ConsentForm consentForm = (ConsentForm) formFactory.get();
            consentForm.setResources(formResources);
            consentForm.build().getRequest().load(successListener, failureListener);
        }
        else {
            failureListener.onFailure(new zzg(3, "No available form can be built.").a());
        }
    }

    public final void loadForm() {
        FormResources resources = (FormResources)this.formResources.get();
        if (resources != null) {
            // Build a new ConsentForm and load it.
            ConsentForm form = (ConsentForm) formFactory.get();
            form.setResources(resources);
            final ConsentRequest request = form.build().getRequest();
            // Set before the load is posted, so the request already carries the flag when load
            // runs on the handler.
            request.cachedLoad = true;
            UiExecutor.handler.post(
                () -> {
                    // Failures go to the shared DefaultFailureListener, and a later successful
                    // load overwrites any form stored earlier in loadedForm.
                    request.load(loadedForm::set, DefaultFailureListener.INSTANCE);
                }
            );
        }
        else {
            Log.e("UserMessagingPlatform", "Failed to load and cache a form due to null consent form resources.");
        }
    }

    public final void setFormResources(FormResources resources) {
        formResources.set(resources);
    }
}
