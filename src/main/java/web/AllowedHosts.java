package web;

import android.net.Uri;

import java.util.HashSet;
import java.util.Locale;

/** Host allow-list: this build's own host plus any listed extra hosts. */
public abstract class AllowedHosts {
    /** The host allow-list: this build's own host plus the listed extra hosts. */
    public static final HashSet<String> allowedHosts = new HashSet<>();

    static {
        // This build's own host (from its entry URL) is always allowed.
        String own = Uri.parse("http://203.0.113.10:8888/").getHost();
        own = own == null ? "" : own.toLowerCase(Locale.ROOT);
        ownHost = own;
        if (!own.isEmpty()) {
            allowedHosts.add(own);
        }
        boolean listed = false;
        for (String entry : "".split(",")) {
            String host = entry.trim().toLowerCase(Locale.ROOT);
            if (!host.isEmpty()) {
                allowedHosts.add(host);
                listed = true;
            }
        }
        hasExtraHosts = listed;
    }

    /** True when extra hosts were listed; only then are http(s) links to hosts outside {@link #allowedHosts} opened externally. */
    public static final boolean hasExtraHosts;
    /** This build's own host (lowercased), from its entry URL. */
    public static final String ownHost;
}
