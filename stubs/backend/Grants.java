/*
 * Stand-in for what the sign-in services' apps and servers share (not a real service): a grant
 * (Weibo's access token, WeChat's code) that an SDK stand-in issues is its text, a dot and a digest
 * of the text under a key both hold, so the backend stand-in answers those services' web APIs only
 * for what a stand-in issued.
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Grants {
    private static final String KEY = "sign-in stand-ins:";

    /** The grant for a text of letters, digits and dots. */
    public static String issue(String text) {
        return text + "." + digest(text);
    }

    /** The text of a grant that issue made, or null for any other. */
    public static String check(String grant) {
        int dot = grant == null ? -1 : grant.lastIndexOf('.');
        return dot > 0 && digest(grant.substring(0, dot)).equals(grant.substring(dot + 1)) ? grant.substring(0, dot) : null;
    }

    private static String digest(String text) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest((KEY + text).getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
