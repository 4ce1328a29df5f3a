package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a request to the promo-code / purchase-report server (see {@link ApiClient}).
 * Fields left null are not sent.
 */
public final class ApiRequest {
    @SerializedName("promoCode")
    public String promoCode;
    @SerializedName("promoCodeId")
    public Integer promoCodeId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("account")
    public String account;
    @SerializedName("sku")
    public String sku;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("orderTime")
    public String orderTime;
}
