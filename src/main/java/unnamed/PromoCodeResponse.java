package unnamed;

/**
 * Answer of the promo-code server (JSON keys = field names): the device id the request was made
 * for (checked by the caller against its own), a response code and the id of the accepted promo
 * code.
 */
public final class PromoCodeResponse {
    private String responseRequestDeviceId;
    private String responseCode;
    private int responsePromoCodeId = -1;

    public String getResponseRequestDeviceId() {
        return responseRequestDeviceId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getResponsePromoCodeId() {
        return responsePromoCodeId;
    }

    @Override
    public String toString() {
        return "PromoCodeResponse{responseRequestDeviceId=" + responseRequestDeviceId + ", responseCode=" + responseCode
                + ", responsePromoCodeId=" + responsePromoCodeId + "}";
    }
}
