/*
 * Switches the owner's animated view to a hardware layer, then starts the overlay animation on it.
 */
package unnamed

import android.view.View

suspend fun startLayerAnimationCoroutine(
    owner: OverlayController
) {
    owner.binding.animatedView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    owner.binding.animatedView.startAnimation(owner.overlayAnimation)
}
