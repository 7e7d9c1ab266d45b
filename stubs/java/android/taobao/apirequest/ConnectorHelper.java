// Stand-in for the vendor SDK's ConnectorHelper, written for this project: supplies the URL
// of a synchronous request and turns its body into a result.
package android.taobao.apirequest;

public interface ConnectorHelper {
    String getApiUrl();

    Object syncPaser(byte[] bytes);
}
