/*
 * Builds and caches the Retrofit client for the promo-code check and purchase report endpoints,
 * and creates their request bodies. getService reads the base URL on every call and rebuilds the
 * cached service only when that URL has changed, so a changed system property takes effect on the
 * next call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit client of the app's promo-code / purchase-report server.
 * The server address is a setting: the system property {@value #BASE_URL_PROPERTY}
 * (default {@value #DEFAULT_BASE_URL}).
 */
public final class ApiClient {
    public static final String BASE_URL_PROPERTY = "dashcamtravel.api.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /**
     * Cached service together with the URL it was built for. Both fields are read and written only
     * inside the synchronized getService.
     */
    private static ApiService service;
    private static String serviceBaseUrl;

    private ApiClient() {
    }

    /** Endpoints of the server. */
    public interface ApiService {
        @POST("promocode/check")
        Call<PromoCodeResponse> checkPromoCode(@Body ApiRequest request);

        @POST("purchase/report")
        Call<Object> reportPurchase(@Body ApiRequest request);
    }

    public static String getBaseUrl() {
        // Example: a property value ending in ":8080" becomes ":8080/". Retrofit rejects a base
        // URL whose path lacks the trailing slash, and an existing slash is left alone.
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Synchronized so concurrent callers never build two services or see serviceBaseUrl out of
     * step with service.
     */
    public static synchronized ApiService getService() {
        String baseUrl = getBaseUrl();
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            // The callback executor posts to the main looper, so enqueue callbacks run on the main
            // thread. Gson converts the request and response bodies.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // answers reach the screens on the main thread, as on Android
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    /**
     * Only three fields are set. The purchase fields stay null and, per ApiRequest, are left out
     * of the body.
     */
    public static ApiRequest createPromoCodeRequest(String promoCode, String deviceId, String account) {
        ApiRequest request = new ApiRequest();
        request.promoCode = promoCode;
        request.deviceId = deviceId;
        request.account = account;
        return request;
    }

    /**
     * promoCodeId is boxed into ApiRequest's Integer field, so it is always sent, even when it is
     * 0.
     */
    public static ApiRequest createPurchaseRequest(int promoCodeId, String deviceId, String sku, String orderId,
                                                   String orderTime, String account) {
        ApiRequest request = new ApiRequest();
        request.promoCodeId = promoCodeId;
        request.deviceId = deviceId;
        request.sku = sku;
        request.orderId = orderId;
        request.orderTime = orderTime;
        request.account = account;
        return request;
    }
}
