package unnamed

/**
 * Remote-config "websitePlanning": per social site, the planned links, each with the time from
 * which it is shown.
 */
data class PromotionsList(
    val facebook: Site,
    val instagram: Site,
    val youtube: Site
) {
    data class Site(
        val plan: List<Plan>
    )
}
