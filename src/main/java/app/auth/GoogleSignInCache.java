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
     * Process-wide singleton, created lazily and read and written only while holding instanceLock.
     */
    private static GoogleSignInCache instance;
    private static final Lock instanceLock;
    private final Lock prefsLock = new ReentrantLock();
    private final SharedPreferences prefs;

    static {
        instanceLock = new ReentrantLock();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static GoogleSignInCache getInstance(Context context) {
        NullChecks.checkNotNull(context);
        instanceLock.lock();
        try {

            if (instance == null) {
                // The application context keeps the singleton from holding an Activity. The first
                // caller's context wins and later ones are ignored.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            GoogleSignInCache googleSignInCache = instance;
            return googleSignInCache;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * buildKey("googleSignInAccount", "abc") gives "googleSignInAccount:abc". A null suffix
     * becomes the text "null".
     */
    private static final String buildKey(String str, String str2) {
        StringBuilder sb = new StringBuilder(str.length() + 1 + String.valueOf(str2).length());
        sb.append(str);
        sb.append(":");
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Returns null if no default id is stored, if the keyed entry is missing, or if
     * GoogleSignInAccount.zab throws JSONException.
     */
    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount gSignInAccount = null;
        String sId = getStoredString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(sId)) {
            String sKey = getStoredString(buildKey(
                    "googleSignInAccount",
                    sId));
            if (sKey != null) {
                try {
                    gSignInAccount = GoogleSignInAccount.zab(sKey);
                } catch (JSONException e) {
                }
            }
        }
        return gSignInAccount;
    }

    /**
     * Returns null when the key is absent. prefsLock serializes reads on this instance.
     */
    protected final String getStoredString(String str) {
        this.prefsLock.lock();
        try {
            String string = this.prefs.getString(str, null);
            return string;
        } finally {
            this.prefsLock.unlock();
        }
    }

}
