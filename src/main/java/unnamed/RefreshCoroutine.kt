/*
 * Asks the owner's controller to refresh from within a coroutine.
 */
package unnamed

suspend fun refreshCoroutine(
    owner: OverlayController
) {
    owner.controller.refresh()
}
