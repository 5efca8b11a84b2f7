// Stand-in for afinal's AjaxCallBack<T> (0.5.1 API, 3-argument onFailure): progress and result of a FinalHttp call, on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
