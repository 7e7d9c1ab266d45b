// Stand-in for the vendor SDK's AsyncDataListener, written for this project: the callback
// of an asynchronous ApiRequestMgr request.
package android.taobao.apirequest;

public interface AsyncDataListener {
    void onDataArrive(ApiResult apiResult);

    void onProgress(String desc, int size, int total);
}
