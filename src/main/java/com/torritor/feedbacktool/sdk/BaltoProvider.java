/*
 * Answers any query with the build id from balto.json as a one-row cursor with a single "value"
 * column, or with null when the file cannot be read or parsed. The file is read again on each
 * query, and the uri, projection, selection and sort order are ignored. Inserts, deletes and
 * updates change nothing.
 */
package com.torritor.feedbacktool.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaltoProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getContext is available here because query runs only after the provider has been
        // created.
        AssetManager assetManager = getContext().getResources().getAssets();

        // try-with-resources closes both the reader and the stream, including when parsing throws.
        try (InputStream is = assetManager.open("balto.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is)))
        {
            StringBuilder out = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            String jsonString = out.toString();

            JSONObject object = new JSONObject(jsonString);
            // A missing key throws JSONException, which gives the same null result as a missing
            // file.
            String buildId = object.getString("buildId");

            if (buildId == null) {
                return null;
            }

            MatrixCursor matrixCursor = new MatrixCursor(new String[] { "value" });
            matrixCursor.addRow(new String[] { buildId });
            return matrixCursor;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert returns null, and delete and update report zero rows affected.
     */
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
