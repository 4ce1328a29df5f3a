/*
 * Turns GPS fixes into a short place name on a background coroutine and hands it to a listener on
 * the main thread. onLocationUpdated lets a fix through only with network access, more than 50
 * meters from the last resolved location and more than 5 seconds after the last lookup began.
 * resolveAddress sets lastLookupMillis when it starts and lastLocation when it ends, so both gates
 * read state written by the coroutine. cancel sets a flag that is never cleared.
 */
package unnamed

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import cz.lannelor.dashcamtravel.DashCamTravel
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class ReverseGeocoder(ctx: Context, onGeocodingNameListener: OnNameListener) {

	private val context: Context = ctx
	private val tag: String = ReverseGeocoder::class.java.simpleName
	private var listener: OnNameListener = onGeocodingNameListener
	private val minIntervalMillis: Long = (5 * 1000).toLong() // 5 second
	private val minDistanceMeters: Float = 50f // 50 meters
	private var lastLookupMillis: Long = 0
	private var cancelled: AtomicBoolean = AtomicBoolean(false)
	private var lastLocation: GpsLocation = GpsLocation()
	private var countryNames: CountryNameResolver = CountryNameResolver()


	interface OnNameListener {
		fun onNameResolved(name: String)
	}

	fun cancel() {
		cancelled.set(true)
	}

	/**
	 * Strips one leading and one trailing comma between trims, so " , Town ," becomes "Town".
	 */
	private fun trimCommas(s: String): String {
		var s = s
		s = s.trim()
		s = s.replace("^[,]".toRegex(), "")
		s = s.replace("[,]$".toRegex(), "")
		s = s.trim()
		return s
	}

	/**
	 * Builds thoroughfare and number, then sublocality or locality, then subAdminArea or adminArea
	 * only while the name has at most 25 characters, then the country. For example "Main", "5" and
	 * locality "Town" give "Main 5, Town" (12 characters), so the admin area is appended. Returns
	 * null only when cancelled after the geocoder answers; on failure it returns what was built so
	 * far, possibly empty.
	 */
	private fun resolveAddress(location: GpsLocation): String? {
		lastLookupMillis = System.currentTimeMillis()
		var name = ""
		var e: Exception? = null
		lateinit var address: Address
		try {
			if (!Geocoder.isPresent()) {
				// InterruptedException marks an expected no-result case, which the handler below
				// prints without reporting.
				throw InterruptedException("Geocoder is not present.")
			}
			val coder: Geocoder = Geocoder(context, Locale.getDefault())
			val addresses: List<Address>? = coder.getFromLocation(location.latitude, location.longitude, 1)
			if (addresses == null || addresses.size < 1) {
				throw InterruptedException("Geocoder data are empty.")
			}
			address = addresses[0]

			// Cancelled?
			if (cancelled.get()) {
				return null
			}
			var thoroughfare: String = if (address.thoroughfare != null) {
				address.thoroughfare
			} else {
				""
			}
			if (thoroughfare.length > 0) {
				name += thoroughfare
			}
		} catch (e2: Exception) {
			e = e2
		}
		// Each further step runs only while no earlier step has failed
		if (e == null) {
			try {
				var streetNumber: String = if (address.subThoroughfare != null) {
					address.subThoroughfare
				} else {
					""
				}
				if (streetNumber.length > 0) {
					name += " $streetNumber"
				}
				val subLocality: String = if (address.subLocality != null) {
					address.subLocality
				} else {
					""
				}
				if (subLocality.length > 0) {
					name += ", $subLocality"
				} else {
					val locality: String = if (address.locality != null) {
						address.locality
					} else {
						""
					}
					if (locality.length > 0) {
						name += ", $locality"
					}
				}
				if (name.length <= 25) {
					var subAdminArea: String = if (address.subAdminArea != null) {
						address.subAdminArea
					} else {
						""
					}
					if (subAdminArea.length > 0) {
						name += ", $subAdminArea"
					} else {
						val adminArea: String = if (address.adminArea != null) {
							address.adminArea
						} else {
							""
						}
						if (adminArea.length > 0) {
							name += ", $adminArea"
						}
					}
				}
				var countryName = ""
				val info: CountryNameResolver.Info? = countryNames.resolve(address.countryCode)
				if (info != null) {
					countryName = info.name() ?: ""
				}
				if (countryName.length > 0) {
					name += " $countryName"
				}
			} catch (e2: Exception) {
				e = e2
			}
		}
		// Clean up name string
		if (e == null) {
			try {
				name = trimCommas(name)
				name = name.replace("[\\s]+".toRegex(), " ")
				name = trimCommas(name)
			} catch (e2: Exception) {
				e = e2
			}
		}
		if (e != null) {
			e.printStackTrace()
			// IOException, InterruptedException and IllegalStateException are only printed; any
			// other exception is also reported.
			if (e !is IOException && e !is InterruptedException && e !is IllegalStateException) {
				e.printStackTrace()
				AppUtils.reportError("1", e)
			}
		}
		// Stored even after a failed lookup, so later fixes are measured from here; a cancelled
		// lookup returns earlier and leaves it unchanged.
		lastLocation = location
		return name
	}

	fun onLocationUpdated(gps: GpsLocation) {
		if (!AppUtils.hasNetwork(context)) {
			return
		}
		val results = FloatArray(1)
		Location.distanceBetween(
			lastLocation.latitude,
			lastLocation.longitude,
			gps.latitude,
			gps.longitude,
			results
		)
		// Fixes within 50 meters of the last resolved location are ignored, whether or not that
		// lookup produced a name.
		if (results[0] <= minDistanceMeters) {
			return
		}
		// Needs strictly more than 5 seconds since the last lookup started.
		if (System.currentTimeMillis() - lastLookupMillis > minIntervalMillis) {
			//Use async api call using kotlin coroutines
			DashCamTravel.applicationScope.launch(
				Dispatchers.Default + CoroutineName("runReverseGeocodingAsync()")
			) {
				val name = resolveAddress(gps)
				// Empty names from failed lookups are dropped, and the cancel flag is checked
				// again before switching to the main thread.
				if (name != null && !name.isEmpty() && !cancelled.get()) {
					withContext(Dispatchers.Main) {
						listener.onNameResolved(name)
					}
				}
			}
		}
	}
}
