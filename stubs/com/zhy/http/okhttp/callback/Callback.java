// Stand-in for okhttputils' Callback<T> (2.6.x API, callbacks carry an int id): turns a reply into T and receives the result.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    // Runs on the network thread.
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
