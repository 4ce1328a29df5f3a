/*
 * Cancels the owner's overlay animation from within a coroutine.
 */
package unnamed

suspend fun cancelAnimationCoroutine(
    owner: OverlayController
) {
    owner.overlayAnimation.cancel()
}
