package com.seltevex;

import android.content.Context;

/**
 * The first registration of the token: the same request as a refresh.
 */
public class InitialTokenTask extends TokenRefreshTask {

    public InitialTokenTask(Context context, String token) {
        super(context, token);
    }
}
