// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks; the
// start and the tests register it, as a device has it. It keeps an index of the files on external
// storage in an SQLite table, brought up to date from storage before each query, as the device's
// media scanner would.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _size INTEGER, mime_type TEXT, _display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        String id = itemId(uri);
        if (id != null) {
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = id;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Creates the file named by DISPLAY_NAME under RELATIVE_PATH on external storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(root(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, index(file));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query(TABLE, new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(itemId(uri))}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** External storage: the folder that holds the public directories, such as Download. */
    private static File root() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
    }

    /** The row id of an item Uri such as content://media/external/file/7, or null for a table. */
    private static String itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private void scan() {
        try (Cursor c = db.query(TABLE, new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(1)).isFile()) {
                    db.delete(TABLE, "_id = ?", new String[]{c.getString(0)});
                }
            }
        }
        scan(root());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                index(file);
            }
        }
    }

    /** Adds the file to the index or updates its row; returns the row id. */
    private long index(File file) {
        ContentValues values = new ContentValues();
        values.put("_size", file.length());
        values.put("mime_type", URLConnection.guessContentTypeFromName(file.getName()));
        values.put("_display_name", file.getName());
        String[] path = {file.getAbsolutePath()};
        try (Cursor c = db.query(TABLE, new String[]{"_id"}, "_data = ?", path, null, null, null)) {
            if (c.moveToFirst()) {
                db.update(TABLE, values, "_data = ?", path);
                return c.getLong(0);
            }
        }
        values.put("_data", path[0]);
        return db.insert(TABLE, null, values);
    }
}
