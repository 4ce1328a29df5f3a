/*
 * Wraps another DataReader and passes every call through to it. Along the way it tallies the bytes
 * that read returns and keeps the URI and headers from the latest open. After a successful open,
 * the stored URI is the one upstream reports rather than the one in the request. The getOpened
 * accessors return these snapshots.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class CountingDataSource implements DataReader {

    /**
     * Not reset by open, so it totals bytes across successive opens of the same wrapper.
     */
    public long bytesRead;
    public final DataReader upstream;
    public Uri uri;
    public Map responseHeaders;

    public CountingDataSource(DataReader upstream) {
        this.upstream = upstream;
        this.uri = Uri.EMPTY;
        this.responseHeaders = Collections.emptyMap();
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read = this.upstream.read(bArr, i, i2);
        // -1 marks end of input; adding it would lower the count by one.
        if (read != -1) {
            this.bytesRead += (long) read;
        }
        return read;
    }

    @Override
    public final long open(DataRequest dataRequest) throws IOException {
        // Set before delegating, so if upstream open throws, the snapshot still shows the
        // requested URI with empty headers.
        this.uri = dataRequest.uri;
        this.responseHeaders = Collections.emptyMap();
        long length = this.upstream.open(dataRequest);
        Uri uri = getUri();
        // Throws NullPointerException if upstream reports no URI after opening.
        uri.getClass();
        this.uri = uri;
        this.responseHeaders = getResponseHeaders();
        return length;
    }

    @Override
    public final void addTransferListener(TransferObserver listener) {
        listener.getClass();
        this.upstream.addTransferListener(listener);
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final void close() throws IOException {
        this.upstream.close();
    }

    public final long getBytesRead() {
        return this.bytesRead;
    }

    public final Uri getOpenedUri() {
        return this.uri;
    }

    public final Map getOpenedHeaders() {
        return this.responseHeaders;
    }
}
