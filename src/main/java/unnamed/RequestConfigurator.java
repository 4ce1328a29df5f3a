/*
 * Writes a fixed header spec, endpoint path, request spec and tag into a request holder.
 */
package unnamed;

public final class RequestConfigurator implements RequestModifier {
    public final HeaderSpec headerSpec;
    public final String endpoint;
    public final RequestSpec requestSpec;
    public final String tag;

    public RequestConfigurator(HeaderSpec headerSpec, String endpoint, RequestSpec requestSpec, String tag) {
        this.headerSpec = headerSpec;
        this.endpoint = endpoint;
        this.requestSpec = requestSpec;
        this.tag = tag;
    }

    @Override
    public final void apply(RequestHolder helper) {
        HeaderSpec headerSpec = this.headerSpec;
        // Headers and params are each rebuilt starting from the holder's current values, then
        // written back to the holder.
        HeaderBuilder headers = helper.getHeaders().toBuilder();
        headers.setSpec(headerSpec);
        helper.setHeaders(headers);
        String path = this.endpoint;
        RequestSpec params = this.requestSpec;
        ParamsBuilder builder = helper.getParams().toBuilder();
        builder.setPath(path);
        builder.setSpec(params);
        helper.setParams(builder);
        String tag = this.tag;
        helper.setTag(tag);
    }
}
