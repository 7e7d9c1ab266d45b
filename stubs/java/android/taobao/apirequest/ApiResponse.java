// Stand-in for the vendor SDK's ApiResponse, written for this project: parses a gateway
// reply such as {"api":"mtop.x","v":"1.0","ret":["SUCCESS::调用成功"],"data":{...}}
// into a success flag, error code, error text and the data object.
package android.taobao.apirequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public boolean success;
    public String errCode;
    public String errInfo;
    public JSONObject data;

    public ApiResponse parseResult(String json) {
        try {
            if (json == null) {
                throw new JSONException("null");
            }
            JSONObject root = new JSONObject(json);
            String ret = "";
            JSONArray retArray = root.optJSONArray("ret");
            if (retArray != null && retArray.length() > 0) {
                ret = retArray.optString(0, "");
            }
            int sep = ret.indexOf("::");
            if (sep >= 0) {
                errCode = ret.substring(0, sep);
                errInfo = ret.substring(sep + 2);
            } else {
                errCode = ret;
                errInfo = "";
            }
            success = "SUCCESS".equals(errCode);
            JSONObject d = root.optJSONObject("data");
            data = d != null ? d : new JSONObject();
        } catch (JSONException e) {
            success = false;
            errCode = "PARSE_ERROR";
            errInfo = "返回数据无法解析";
            data = null;
        }
        return this;
    }
}
