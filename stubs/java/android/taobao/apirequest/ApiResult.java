// Stand-in for the vendor SDK's ApiResult, written for this project: the raw body of a
// finished request (bytedata is null when the request failed).
package android.taobao.apirequest;

public class ApiResult {
    public byte[] bytedata;
}
