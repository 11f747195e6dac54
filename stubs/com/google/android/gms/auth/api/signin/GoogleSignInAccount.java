// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): read back from the JSON Google Sign-In stores.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;

    private GoogleSignInAccount(String id) {
        this.id = id;
    }

    public static GoogleSignInAccount zab(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json).getString("id"));
    }
}
