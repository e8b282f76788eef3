/*
 * Builds request URLs that carry an MD5 signature, and holds a user id and session key for
 * callers. buildSignedParams adds client-type, client-version and a timestamp in seconds to the
 * parameters. It then writes every parameter except sig into the URL, and signs the non-blank
 * ones, sorted by name, with the secret appended. md5Hex turns the digest into hex text.
 */
package k;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import b.AppConfig;

/**
 * signature algorithm:
 * 
 * 1. signature params are only those which are not in exclude-list 2. then
 * sorted by name before md5 digest 3. then concat string value of all params:
 * name1 + value1 + name2 + value2 + ... 4. App Secret key string is appended to
 * params string 5. then apply to md5 digest with the above string
 * 
 */
public final class RequestSigner {

    private String userId;
    private String sessionKey;

    public RequestSigner() {
    }

    public RequestSigner(String uid, String session_key) {
        this.userId = uid;
        this.sessionKey = session_key;
    }

    public static String buildSignedParams(String url, Map<String, String> p,
            String secret) {
        UrlBuilder builder = new UrlBuilder(url);

        if (p == null) {
            p = new HashMap();
        }
        // When the caller passes a map these puts change it, and they replace any values already
        // under these keys.
        p.put("client-type", "android");
        p.put("client-version", AppConfig.getInstance().getClientVersion());
        p.put("timestamp", "" + System.currentTimeMillis() / 1000l);

        // TreeMap orders keys by String compareTo; for example a, b, client-type, client-version,
        // timestamp.
        Map m = new TreeMap();
        String v;
        for (Map.Entry<String, String> entry : p.entrySet()) {
            String k = entry.getKey();
            v = entry.getValue();
            // Null values are sent as empty strings, and blank values are sent in the URL but left
            // out of the signature.
            if (!k.equals("sig")) { // exclude
                if (v == null) {
                    v = "";
                }
                if (!v.trim().equals("")) {
                    m.put(k, v);
                }
                builder.addParam(k, v);
            }
        }

        // join the key-value pair
        StringBuilder paramValue = new StringBuilder();
        String name, value;
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            name = (String) entry.getKey();
            value = (String) entry.getValue();
            paramValue.append(name).append(value);
        }

        // get sig
        builder.addParam("sig", md5Hex(paramValue.append(secret).toString()
                .getBytes()));

        return builder.toString();
    }

    public static String md5Hex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest m;
            m = MessageDigest.getInstance("MD5");
            m.update(data);
            byte[] md = m.digest();

            for (int i = 0; i < md.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the padding
                // keeps two digits per byte. For example byte -1 gives ff and byte 5 gives 05, so
                // the result is 32 lowercase hex characters.
                String hex = Integer.toHexString(0xFF & md[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setSessionKey(String session_key) {
        this.sessionKey = session_key;
    }

    public final String getSessionKey() {
        return this.sessionKey;
    }
}
