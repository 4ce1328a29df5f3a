// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads): why a banner failed to load.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;
    private final LoadAdError cause;

    public LoadAdError(int code, String message, String domain, LoadAdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    public LoadAdError getCause() {
        return cause;
    }

    /**
     * A short one-line form here; the SDK's toString gives the error as JSON.
     */
    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
