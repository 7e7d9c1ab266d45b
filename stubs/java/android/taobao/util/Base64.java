// Stand-in for the vendor SDK's Base64 helper, written for this project: encodes bytes
// with the standard Base64 alphabet via java.util.Base64.
package android.taobao.util;

public class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
