/*
 * Serves the "media" authority in the tests. add stores rows, and query returns every stored row
 * in the order added, whatever the uri, selection or sort order. Each cell holds the row's value
 * under the requested column name, or null where the row has none. Writes through the provider
 * change nothing, and add and query share the list under one lock.
 */
package zallarex.CiroShockandAwe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's MediaStore audio table as a provider for the "media" authority: the rows a test
 * adds, each answered with the columns the query asks for.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Filled only through add; insert leaves the list as it is.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public synchronized void add(ContentValues row) {
        rows.add(row);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
