// Stand-in for the Tencent wtlogin SDK (oicq.wlogin_sdk), a sign-in service that is not rebuilt:
// its helpers: the log switch (e) and hex text of bytes (toHexString).
package oicq.wlogin_sdk.tools;

public class util {
    /** Whether the SDK logs. */
    public static boolean e;

    /** Upper-case hex of the bytes; "" for null. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }
}
