// Stand-in for the vendor SDK's ApiProperty, written for this project: the options of one
// request (POST or GET, body, extra headers, number of attempts) read by ApiRequestMgr.
package android.taobao.apirequest;

import java.util.Map;

public class ApiProperty {
    private boolean post;
    private byte[] postData;
    private Map<String, String> connectionHeader;
    private int retryTimes = 1;

    public void setPost(boolean post) {
        this.post = post;
    }

    public boolean isPost() {
        return post;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public byte[] getPostData() {
        return postData;
    }

    public void setConnectionHeader(Map<String, String> connectionHeader) {
        this.connectionHeader = connectionHeader;
    }

    public Map<String, String> getConnectionHeader() {
        return connectionHeader;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }
}
