/*
 * Wraps a Storage Access Framework document, held as a DocumentFile, with file-like operations:
 * create, delete, list, rename, move, and read or write text. Navigation is string editing on the
 * encoded document URI. A child's URI is the parent's URI plus %2F and the encoded name, and a
 * parent's URI is this URI with its last segment cut off. The name, MIME type and size are cached
 * in nullable fields, filled from a listing row, by the creating call, or on first access. Create,
 * list, move and rename print exceptions and report failure as null or false, while readText and
 * writeText let I/O errors propagate.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * A file object backed by Storage Access Framework tree access.
 */
public final class SafDocument {

    public final Context context;
    public final DocumentFile documentFile;
    /**
     * ResolverSupplier fetches the resolver from the context on the first getResolver call. Only
     * listFiles uses it; the other I/O methods call context.getContentResolver() directly.
     */
    public final Lazy resolverLazy;
    /**
     * Cached MIME type, set from a listing row or by isDirectory. Null means unknown, so
     * isDirectory asks the DocumentFile again.
     */
    private String mimeType;
    /**
     * Cached length, supplied by a listing row or filled by the first getSize call; null means not
     * yet known.
     */
    private Long size;
    /**
     * Cached display name: given by the creating call, decoded lazily by getName, and replaced
     * after a successful rename.
     */
    private String name;
    /**
     * URI used to query this document's children, derived once in the constructor.
     */
    public final Uri childrenUri;

    public static final String TAG = SafDocument.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    public final ContentResolver getResolver() {
        return (ContentResolver)this.resolverLazy.getValue();
    }

    public final Context getContext() {
        return this.context;
    }

    public final DocumentFile getDocumentFile() {
        return this.documentFile;
    }

    /**
     * Returns the size a listing supplied, if any. Otherwise it reads DocumentFile.length() once
     * and keeps that value, so later changes to the file are not seen.
     */
    public final long getSize() {
        if (this.size == null) {
            this.size = this.documentFile.length();
        }

        Long cached = this.size;
        return cached != null ? cached : 0L;
    }

    /**
     * Base constructor, which every other constructor and factory path reaches; it starts with no
     * cached metadata.
     */
    public SafDocument(Context context, DocumentFile documentFile) {
        this.context = context;
        this.documentFile = documentFile;

        // Supplies the content resolver on first use.
        final class ResolverSupplier extends Lambda implements Function0 {
            public ResolverSupplier() {
                super(0);
            }

            @Override
            public final ContentResolver invoke() {
                return SafDocument.this.getContext().getContentResolver();
            }
        }

        this.resolverLazy = LazyKt.lazy((Function0)(new ResolverSupplier()));
        Uri treeUri = this.getUri();
        // DocumentsContract.getDocumentId throws IllegalArgumentException for a URI that carries
        // no document id, so construction fails for such a DocumentFile.
        String docId = DocumentsContract.getDocumentId(this.getUri());
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);
        Intrinsics.checkNotNullExpressionValue(childrenUri, "buildChildDocumentsUriUsingTree(...)");
        this.childrenUri = childrenUri;
    }

    public final boolean canRead() {
        return this.documentFile.canRead();
    }

    public final boolean canWrite() {
        return this.documentFile.canWrite();
    }

    /**
     * Replaces any child with the same name: an existing one is deleted first, then a new
     * directory is created. Returns null for a null name, when creation fails, or on any
     * exception, which is printed.
     */
    public final SafDocument createDirectory(String name) {
        if (name == null) {
            return null;
        } else {
            try {
                // fromChildName only builds a URI from strings, so exists() is what tells whether
                // such a child is really there.
                SafDocument existing = Companion.fromChildName(this.context, this, name);
                if (existing != null && existing.exists()) {
                    existing.delete();
                }

                DocumentFile created = this.createChildDirectory(name);
                if (created != null) {
                    // Mask 24 discards the MIME type and size arguments but keeps the name, so the
                    // new document starts with only its name cached.
                    return new SafDocument(this.context, created, name, null, null, 24, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Returns whatever DocumentFile.createDirectory gives, which is null when the provider cannot
     * create it.
     */
    public final DocumentFile createChildDirectory(String dirName) {
        Intrinsics.checkNotNullParameter(dirName, "dirName");
        DocumentFile created = this.documentFile.createDirectory(dirName);
        return created;
    }

    public final SafDocument createFile(String name) {
        if (name == null) {
            return null;
        } else {
            try {
                SafDocument existing = Companion.fromChildName(this.context, this, name);
                if (existing != null && existing.exists()) {
                    existing.delete();
                }

                DocumentFile created = this.documentFile.createFile("*/*", name);
                if (created != null) {
                    return new SafDocument(this.context, created, name, null, null, 24, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public final boolean delete() {
        return this.documentFile.delete();
    }

    public final boolean exists() {
        return this.documentFile.exists();
    }

    public final String getName() {
        if (this.name == null) {
            // Decodes the last encoded URI segment once and caches it. For example, a URI ending
            // in …%2Fa%20b.txt gives the name "a b.txt".
            this.name = Uri.decode(Companion.access$lastSegment(Companion, this));
        }

        return this.name;
    }

    /**
     * Builds the document at this URI minus its last segment, with nothing cached; the parent's
     * existence is not checked.
     */
    public final SafDocument getParentFile() {
        return Companion.access$getParentDocument(Companion, this.context, this);
    }

    public final Uri getUri() {
        Uri documentUri = this.documentFile.getUri();
        Intrinsics.checkNotNullExpressionValue(documentUri, "getUri(...)");
        return documentUri;
    }

    /**
     * With no cached type, the DocumentFile is asked and only a positive answer is cached, so a
     * file is re-queried on each call. A MIME type supplied by a listing row is used without
     * asking.
     */
    public final boolean isDirectory() {
        if (this.mimeType == null && this.documentFile.isDirectory()) {
            this.mimeType = "vnd.android.document/directory";
        }

        return Intrinsics.areEqual("vnd.android.document/directory", this.mimeType);
    }

    /**
     * Anything that is not a directory counts as a file, including a document that does not exist.
     */
    public final boolean isFile() {
        return !this.isDirectory();
    }

    public final long lastModified() {
        return this.documentFile.lastModified();
    }

    /**
     * Queries the children URI through the resolver and builds one SafDocument per cursor row.
     * Returns the rows the filter accepts, or all rows when the filter is null. A non-directory
     * gives an empty list; on a query error the exception is printed and the children collected so
     * far are returned.
     */
    public final List listFiles(StorageUtils.FileFilter filter) {
        ArrayList files = new ArrayList();
        if (!this.isDirectory()) {
            return files;
        } else {
            Cursor cursor = null;

            try {
                ArrayList docs = new ArrayList();
                docs.add("document_id");
                // The extra columns are only needed when a filter inspects the children.
                if (filter != null) {
                    docs.add("_display_name");
                    docs.add("mime_type");
                    docs.add("_size");
                }

                String[] projection = (String[])docs.toArray(new String[0]);
                // No selection or sort order is passed, so rows come back in the provider's order.
                cursor = this.getResolver().query(this.childrenUri, projection, null, null, null);
                if (cursor != null) {
                    Cursor it = cursor;

                    while(true) {
                        if(!it.moveToNext()) {
                            break;
                        }

                        String docId = null;

                        try {
                            // A row whose id cannot be read is skipped.
                            docId = it.getString(0);
                        } catch (Exception ignored) {
                        }

                        if (docId != null) {
                            // Each child URI joins this document's tree with the row's document
                            // id.
                            Uri uri = DocumentsContract.buildDocumentUriUsingTree(this.getUri(), docId);
                            String name = null;
                            String mime = null;
                            Long size = null;
                            // More than one column means the filter projection was used, so
                            // indexes 1 to 3 hold name, MIME type and size. A failed read leaves
                            // only that value null.
                            if (it.getColumnCount() > 1) {
                                try {
                                    name = it.getString(1);
                                } catch (Exception ignored) {
                                }

                                try {
                                    mime = it.getString(2);
                                } catch (Exception ignored) {
                                }

                                try {
                                    size = it.getLong(3);
                                } catch (Exception ignored) {
                                }
                            }

                            // Passing the row's values lets the filter, and later getName,
                            // isDirectory and getSize calls, use them without further queries.
                            SafDocument doc = Companion.fromUri(this.context, uri, name, mime, size);
                            // fromUri gives null when the rebuilt DocumentFile's URI differs from
                            // the row's URI; such a child is dropped.
                            if (doc != null) {
                                if (filter == null || filter.accept(doc)) {
                                    files.add(doc);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, and a failure to close it is ignored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }

            }

            return files;
        }
    }

    /**
     * Moves this document into parent with DocumentsContract.moveDocument, replacing a document of
     * the same name there. Returns true if it is already there or if the returned URI names an
     * existing document. Returns false for a null parent, a missing source, no old parent, a null
     * result or any exception. This object keeps its old URI afterwards.
     */
    public final boolean moveTo(SafDocument parent) {
        if (parent == null) {
            return false;
        } else {
            try {
                if (!this.exists()) {
                    return false;
                }

                SafDocument existing = Companion.fromChildName(this.context, parent, this.getName());
                // If the same-named child's URI equals this URI, the document already sits in
                // parent and nothing is moved.
                if (Intrinsics.areEqual(this.getUri(), existing != null ? existing.getUri() : null)) {
                    return true;
                }

                existing = Companion.fromChildName(this.context, parent, this.getName());
                // A different document with this name in parent is deleted before the move.
                if (existing != null && existing.exists()) {
                    existing.delete();
                }

                // moveDocument needs the source's current parent URI, which comes from trimming
                // this URI's string.
                SafDocument oldParent = this.getParentFile();

                if (oldParent == null) {
                    return false;
                }

                Uri movedUri = DocumentsContract.moveDocument(this.context.getContentResolver(), this.getUri(), oldParent.getUri(), parent.getUri());
                if (movedUri == null) {
                    return false;
                } else {
                    // Success is judged by whether the returned URI resolves to an existing
                    // document.
                    DocumentFile moved = DocumentFile.fromSingleUri(this.context, movedUri);
                    return (boolean)(moved != null && moved.exists());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reads the whole document as one string using the platform default charset. Returns null when
     * the resolver gives no stream. openInputStream's FileNotFoundException and any read error
     * propagate.
     */
    public final String readText() throws FileNotFoundException {
        InputStream stream = this.context.getContentResolver().openInputStream(this.getUri());
        if (stream == null) {
            return null;
        } else {
            Throwable streamError = null;
            String text;

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                Throwable readerError = null;

                try {
                    text = TextStreamsKt.readText(br);
                } catch (Throwable e) {
                    readerError = e;
                    throw e;
                } finally {
                    // closeFinally closes the reader; if reading already failed, a close failure
                    // is added to that error as suppressed instead of replacing it.
                    CloseableKt.closeFinally(br, readerError);
                }
            } catch (Throwable e) {
                streamError = e;
                throw e;
            } finally {
                // The raw stream is closed as well, with the same handling of suppressed errors.
                CloseableKt.closeFinally(stream, streamError);
            }

            return text;
        }
    }

    /**
     * Renames in place, replacing a sibling already called newName. Returns true when that sibling
     * is this document or when DocumentFile.renameTo succeeds. Returns false for a null name, a
     * missing document, a failed rename or any exception.
     */
    public final boolean rename(String newName) {
        if (newName == null) {
            return false;
        } else {
            try {
                if (!this.exists()) {
                    return false;
                }

                final SafDocument existing = Companion.fromChildName(this.context, this.getParentFile(), newName);
                // Equal URIs mean newName already names this document, so there is nothing to do.
                if (Intrinsics.areEqual(this.getUri(), existing != null ? existing.getUri() : null)) {
                    return true;
                }

                if (existing != null && existing.exists()) {
                    existing.delete();
                }

                if (this.renameFile(newName)) {
                    // Keeps the cached name in step with the rename; the cached MIME type and size
                    // are left as they are.
                    this.name = newName;
                    return true;
                }

                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }

    public final boolean renameFile(String newName) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        return this.documentFile.renameTo(newName);
    }

    /**
     * Writes str, either replacing the content or appending to it. A missing document is first
     * created in the parent under this name. The method returns silently if that creation fails or
     * if the resolver gives no stream.
     */
    public final void writeText(String str, boolean append) throws IOException {
        Intrinsics.checkNotNullParameter(str, "str");
        // "wa" opens for appending. "w" opens for writing, and the truncation is done explicitly
        // further down.
        String mode = append ? "wa" : "w";
        if (!this.exists()) {
            SafDocument parent = this.getParentFile();
            // The file is created through the parent, but writing still uses this object's URI, so
            // the text only reaches the new file if it got that same URI.
            SafDocument created = parent != null ? parent.createFile(this.getName()) : null;
            if (created == null || !created.exists()) {
                return;
            }
        }

        OutputStream output = this.context.getContentResolver().openOutputStream(this.getUri(), mode);

        if (output == null) {
            return;
        } else {
            Throwable outputError = null;

            try {
                // The cast requires the provider to return a FileOutputStream. Any other stream
                // throws ClassCastException, and output is still closed in the finally block.
                FileOutputStream fileOutput = (FileOutputStream)output;
                if (!append) {
                    // Truncating to zero length keeps a shorter text from leaving old bytes after
                    // it.
                    fileOutput.getChannel().truncate(0L);
                }

                // Text is encoded with the platform default charset. The writer is closed before
                // the stream, so its buffer is flushed into the stream first.
                Writer writer = new BufferedWriter(new OutputStreamWriter(output));
                Throwable writerError = null;

                try {
                    writer.write(str);
                } catch (Throwable e) {
                    writerError = e;
                    throw e;
                } finally {
                    CloseableKt.closeFinally(writer, writerError);
                }

            } catch (Throwable e) {
                outputError = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(output, outputError);
            }
        }
    }

    /**
     * Stores metadata the caller already knows so that later getters skip DocumentFile queries;
     * any of the three values may be null.
     */
    public SafDocument(Context context, DocumentFile documentFile, String name, String mimeType, Long size) {
        this(context, documentFile);
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
    }

    /**
     * Each set bit of mask discards one argument: 4 the name, 8 the MIME type, 16 the size. Mask
     * 24 (8+16) keeps only the name.
     */
    public SafDocument(Context context, DocumentFile documentFile, String name, String mimeType, Long size, int mask, DefaultConstructorMarker marker) {
        this(context, documentFile, (mask & 4) != 0 ? null : name, (mask & 8) != 0 ? null : mimeType, (mask & 16) != 0 ? null : size);
    }

    /**
     * Both overloads leave the MIME type and size uncached, and return null when fromUri rejects
     * the URI.
     */
    public static SafDocument fromUriString(Context ctx, String uriString) {
        return Companion.fromUriString(ctx, uriString, null, null, null);
    }

    public static SafDocument fromUriString(Context ctx, String uriString, String name) {
        return Companion.fromUriString(ctx, uriString, name, null, null);
    }

    public static SafDocument fromChildName(Context ctx, SafDocument parent, String name) {
        return Companion.fromChildName(ctx, parent, name);
    }

    /**
     * Factory and URI-string helpers; the outer class holds the single instance in its Companion
     * field.
     */
    public static final class Companion {

        public static final String access$lastSegment(Companion $this, SafDocument doc) {
            return $this.lastSegment(doc);
        }

        public static final SafDocument access$getParentDocument(Companion $this, Context context, SafDocument doc) {
            return $this.getParentDocument(context, doc);
        }

        /**
         * Applies the same mask rule as the masked constructor. Mask 28 (4+8+16) drops all three
         * values.
         */
        public static SafDocument access$fromUriString(Companion $this, Context context, String uriString, String name, String mimeType, Long size, int mask, Object o) {
            return $this.fromUriString(context, uriString, (mask & 4) != 0 ? null : name, (mask & 8) != 0 ? null : mimeType, (mask & 16) != 0 ? null : size);
        }

        /**
         * Wraps uri only when DocumentFile.fromTreeUri reproduces exactly the same URI. A
         * different URI, a null DocumentFile, which fails checkNotNull, or any other exception
         * gives null.
         */
        public final SafDocument fromUri(Context ctx, Uri uri, String name, String mimeType, Long size) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(uri, "uri");

            try {
                DocumentFile df = DocumentFile.fromTreeUri(ctx, uri);
                Intrinsics.checkNotNull(df);
                return Intrinsics.areEqual(uri, df.getUri()) ? new SafDocument(ctx, df, name, mimeType, size) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Uri.parse does not validate its input, so a malformed string is rejected only by
         * fromUri's checks.
         */
        public final SafDocument fromUriString(Context ctx, String uriString, String name, String mimeType, Long size) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(uriString, "uriString");
            Uri parsed = Uri.parse(uriString);
            Intrinsics.checkNotNullExpressionValue(parsed, "parse(...)");
            return this.fromUri(ctx, parsed, name, mimeType, size);
        }

        public final SafDocument fromChild(Context ctx, DocumentFile df, String name) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            // Returns null when the parent or the name is null. The name is URI-encoded before it
            // is appended.
            if (df != null && name != null) {
                try {
                    Uri parentUri = df.getUri();
                    Intrinsics.checkNotNullExpressionValue(parentUri, "getUri(...)");
                    // Child document URIs append the encoded "/" and the name to the parent's URI.
                    String uriString = parentUri + "%2F" + Uri.encode(name);
                    // Mask 24 keeps the known name so getName needs no decoding. The child's
                    // existence is not checked.
                    return access$fromUriString(this, ctx, uriString, name, null, null, 24, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * A null parent passes a null DocumentFile to fromChild, which then returns null.
         */
        public final SafDocument fromChildName(Context ctx, SafDocument parent, String name) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            return this.fromChild(ctx, parent != null ? parent.getDocumentFile() : null, name);
        }

        /**
         * Returns the last encoded path segment of the document's URI.
         */
        public final String lastSegment(SafDocument doc) {
            String asString = doc.getUri().toString();
            Intrinsics.checkNotNullExpressionValue(asString, "toString(...)");
            // For …root%3Adir%2Fa.txt, the last piece after splitting on %2F is a.txt.
            List parts = StringsKt.split(asString, new String[]{"%2F"}, false, 0);
            String seg = (String)parts.get(parts.size() - 1);
            // An equal string (compared ignoring case) means no %2F was found, as for a top-level
            // …root%3Adir. In that case the text after the last %3A, dir, is used.
            if (StringsKt.equals(asString, seg, true)) {
                List colonParts = StringsKt.split(asString, new String[]{"%3A"}, false, 0);
                seg = (String)colonParts.get(colonParts.size() - 1);
            }
            return seg;
        }

        public final SafDocument getParentDocument(Context context, SafDocument doc) {
            String parentUri = this.parentUriString(doc);
            // Mask 28 drops every cached value, so the parent's name, type and size are read on
            // demand.
            return access$fromUriString(this, context, parentUri, null, null, null, 28, null);
        }

        /**
         * Builds the parent's URI by dropping the last segment and its encoded separator; a root
         * id's trailing %3A is kept.
         */
        public final String parentUriString(SafDocument doc) {
            Uri uri = doc.getUri();
            String last = this.lastSegment(doc);
            String uriString = uri.toString();
            Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
            // Removes the last segment from the end of the URI string.
            String replaced = uriString.endsWith(last) ? uriString.substring(0, uriString.length() - last.length()) : uriString;
            // For "…root%3Adir%2Fa.txt", removing "a.txt" leaves "…root%3Adir%2F". Dropping the
            // three-character %2F then gives "…root%3Adir". The %3A that ends a root document id
            // ("…root%3A") stays.
            if (StringsKt.endsWith(replaced, "%2F", false)) {
                replaced = replaced.substring(0, replaced.length() - 3);
                Intrinsics.checkNotNullExpressionValue(replaced, "substring(...)");
            }
            return replaced;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
