/*
 * After the delay (skipped when zero or negative), hides the owner's overlay, first waiting for
 * any pending job to finish.
 */
package unnamed

import kotlinx.coroutines.delay

suspend fun delayedHideCoroutine(
    delayMs: Long,
    owner: OverlayController
) {
    if (delayMs > 0) {
        delay(delayMs)
    }
    owner.prepareForHide()
    owner.pendingJob?.join()
    owner.setHidden(true)
    owner.hideViews()
    owner.updateControls()
    owner.notifyHidden()
}
