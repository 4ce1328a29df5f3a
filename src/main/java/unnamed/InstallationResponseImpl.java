/*
 * Value type for an installation response: five fields set once through the constructor or the
 * nested Builder, read through getters, with equals, hashCode and toString built over all five.
 * Any field may be null, and each comparison and hash step handles null explicitly. Equality is
 * checked against the InstallationResponse getters, so it can match other implementations carrying
 * the same values.
 */
package unnamed;

public final class InstallationResponseImpl extends InstallationResponse {

  public final String uri;
  public final String fid;
  public final String refreshToken;
  public final AuthTokenResult authToken;
  public final InstallationResponse.ResponseCode responseCode;

  /**
   * No validation happens here; null values are stored as given.
   */
  public InstallationResponseImpl(
      String uri, String fid, String refreshToken, AuthTokenResult authToken,
      InstallationResponse.ResponseCode responseCode) {
    this.uri = uri;
    this.fid = fid;
    this.refreshToken = refreshToken;
    this.authToken = authToken;
    this.responseCode = responseCode;
  }

  @Override
  public String getUri() {
    return uri;
  }

  @Override
  public String getFid() {
    return fid;
  }

  @Override
  public String getRefreshToken() {
    return refreshToken;
  }

  @Override
  public AuthTokenResult getAuthToken() {
    return authToken;
  }

  @Override
  public InstallationResponse.ResponseCode getResponseCode() {
    return responseCode;
  }

  @Override
  public String toString() {
    // Renders all five fields in declaration order; null fields print as "null".
    return "InstallationResponse{"
        + "uri="
        + uri
        + ", "
        + "fid="
        + fid
        + ", "
        + "refreshToken="
        + refreshToken
        + ", "
        + "authToken="
        + authToken
        + ", "
        + "responseCode="
        + responseCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's getters rather than its fields, so any
    // InstallationResponse with equal values counts as equal.
    if (o instanceof InstallationResponse) {
      InstallationResponse that = (InstallationResponse) o;
      return (this.uri == null ? that.getUri() == null : this.uri.equals(that.getUri()))
          && (this.fid == null ? that.getFid() == null : this.fid.equals(that.getFid()))
          && (this.refreshToken == null
              ? that.getRefreshToken() == null
              : this.refreshToken.equals(that.getRefreshToken()))
          && (this.authToken == null ? that.getAuthToken() == null : this.authToken.equals(that.getAuthToken()))
          && (this.responseCode == null
              ? that.getResponseCode() == null
              : this.responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in order, multiplies by 1000003 and XORs in the field's hash
    // (0 for null), with int overflow wrapping. Because of the multiply before each step, the same
    // value placed in a different field changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (uri == null) ? 0 : uri.hashCode();
    h$ *= 1000003;
    h$ ^= (fid == null) ? 0 : fid.hashCode();
    h$ *= 1000003;
    h$ ^= (refreshToken == null) ? 0 : refreshToken.hashCode();
    h$ *= 1000003;
    h$ ^= (authToken == null) ? 0 : authToken.hashCode();
    h$ *= 1000003;
    h$ ^= (responseCode == null) ? 0 : responseCode.hashCode();
    return h$;
  }

  /**
   * Every setter accepts null, and repeated calls keep the last value; nothing is required, so
   * build with no setters called gives a response with all five fields null.
   */
  public static final class Builder extends InstallationResponse.Builder {

    public String uri;
    public String fid;
    public String refreshToken;
    public AuthTokenResult authToken;
    public InstallationResponse.ResponseCode responseCode;
    @Override
    public InstallationResponse.Builder setUri(String uri) {
      this.uri = uri;
      return this;
    }

    @Override
    public InstallationResponse.Builder setFid(String fid) {
      this.fid = fid;
      return this;
    }

    @Override
    public InstallationResponse.Builder setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    @Override
    public InstallationResponse.Builder setAuthToken(AuthTokenResult authToken) {
      this.authToken = authToken;
      return this;
    }

    @Override
    public InstallationResponse.Builder setResponseCode(InstallationResponse.ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    @Override
    public InstallationResponse build() {
      // Passes the current values straight through without checks; later setter calls do not
      // affect an already built response.
      return new InstallationResponseImpl(
          this.uri, this.fid, this.refreshToken, this.authToken, this.responseCode);
    }
  }
}
