package it.dravoria.chimistachiamando;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's address book or gallery, as a test fills it: a query for a uri whose last segment
 * is a key of {@link #righe} answers one row with its value in every column asked for.
 */
public class UnaRiga extends ContentProvider {

    static final Map<String, String> righe = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] colonne, String selezione, String[] argomenti, String ordine) {
        MatrixCursor cursore = new MatrixCursor(colonne);
        String valore = righe.get(uri.getLastPathSegment());
        if (valore != null) {
            Object[] riga = new Object[colonne.length];
            Arrays.fill(riga, valore);
            cursore.addRow(riga);
        }
        return cursore;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues valori) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selezione, String[] argomenti) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues valori, String selezione, String[] argomenti) {
        return 0;
    }
}
