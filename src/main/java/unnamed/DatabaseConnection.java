/*
 * Contract for a SQLite database handle covering queries, compiled statements, raw SQL, row
 * updates, transactions, checkpoints, attached databases, version and path. It extends Closeable,
 * so callers can release a connection with close() or try-with-resources.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface DatabaseConnection extends Closeable {
    boolean isReadOnly();

    SupportSQLiteStatement compileStatement(String sql);

    boolean inTransaction();

    void checkpoint();

    /**
     * The CancellationSignal lets the caller abort a running query from another thread.
     */
    Cursor queryWithSignal(SupportSQLiteQuery databaseQuerier, CancellationSignal cancelSignal);

    void execSqlWithArgs(String sql, Object[] args);

    void endTransaction();

    int updateRows(String sqliteName, int query, ContentValues updateList, String selection, Object[] selectionArgs);

    Cursor rawQueryString(String sql);

    boolean isOpen();

    void setTransactionSuccessful();

    void release();

    Cursor rawQuery(SupportSQLiteQuery databaseQuerier);

    List getAttachedDatabases();

    void setVersion(int version);

    void execSql(String sql);

    String getPath();
}
