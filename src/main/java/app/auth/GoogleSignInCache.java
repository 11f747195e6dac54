/*
 * Reads a cached Google sign-in account from a private preferences file through one process-wide
 * instance. getInstance builds that instance once under a static lock. getSignInAccount reads the
 * default account id, then reads the JSON stored under a key built from that id, and parses it.
 * Every preference read goes through getStoredString, which holds an instance lock during the
 * read.
 */
package app.auth;

import di.NullChecks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Internal helper class to cache Google Sign-In data in a {@link SharedPreferences} instance.
 */
public class GoogleSignInCache {
    /**
     * Created by the first getInstance call; later calls return it, whatever context they pass.
     */
    private static GoogleSignInCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock prefsLock = new ReentrantLock();
    private final SharedPreferences prefs;

    /**
     * Package-private, so outside callers go through getInstance; the context is used only to open
     * the preferences file and is not kept.
     */
    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        NullChecks.checkNotNull(context);
        instanceLock.lock();
        try {

            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins prefix and suffix with a colon, e.g. ("googleSignInAccount", "42") gives
     * "googleSignInAccount:42"; a null suffix appends "null", which String.valueOf also counts
     * when sizing the builder.
     */
    private static final String buildKey(String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix.length() + 1 + String.valueOf(suffix).length());
        sb.append(prefix);
        sb.append(":");
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns null if no default id is stored, if the keyed entry is missing, or if
     * GoogleSignInAccount.zab throws JSONException.
     */
    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount gSignInAccount = null;
        String accountId = getStoredString("defaultGoogleSignInAccount");
        // isEmpty covers both a missing (null) and an empty id, so neither leads to the second
        // lookup.
        if (!TextUtils.isEmpty(accountId)) {
            String accountJson = getStoredString(buildKey(
                    "googleSignInAccount",
                    accountId));
            if (accountJson != null) {
                try {
                    gSignInAccount = GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                }
            }
        }
        return gSignInAccount;
    }

    protected final String getStoredString(String key) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }
    }

}
