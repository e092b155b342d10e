/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.api.util;

import com.fs.api.interfaces.TokenKeyable;

public class TokenKey implements TokenKeyable {

    private final String keyid;
    private final String userid;
    private final String site;
    private final String type;

    public TokenKey(String keyid, String userid, String site, String type) {
        this.keyid = keyid;
        this.userid = userid;
        this.site = site;
        this.type = type;
    }

    public static TokenKey createAnonymous() {
        return new TokenKey(java.util.UUID.randomUUID().toString(), null, null, "A");
    }

    public String getKeyid() {
        return keyid;
    }

    public String getUserid() {
        return userid;
    }

    public String getSite() {
        return site;
    }

    public String getType() {
        return type;
    }

}
