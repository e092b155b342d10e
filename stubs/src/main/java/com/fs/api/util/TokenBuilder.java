/*
 * Stand-in for the maker's bean api library, which can't be had here: verifies an HS256 JWT
 * against the secret in setting TOKEN_SECRET (java-jwt); keyid from jti, userid from sub,
 * site and type from the claims of those names.
 */
package com.fs.api.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fs.api.AppException;
import com.fs.api.interfaces.TokenBuildable;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.bean.util.GlobalVariable;

public class TokenBuilder implements TokenBuildable {

    @Override
    public TokenKeyable verifyToken(String token) throws Exception {
        if (token == null || token.trim().length() == 0) {
            throw new AppException("Token is undefined", "-1003", 401);
        }
        Object secret = GlobalVariable.getVariable("TOKEN_SECRET");
        if (secret == null || secret.toString().length() == 0) {
            throw new AppException("Token secret is undefined", "-1004", 401);
        }
        try {
            DecodedJWT jwt = JWT.require(Algorithm.HMAC256(secret.toString())).build().verify(token.trim());
            return new TokenKey(jwt.getId(), jwt.getSubject(), jwt.getClaim("site").asString(), jwt.getClaim("type").asString());
        } catch (JWTVerificationException ex) {
            throw new AppException("Invalid token: " + ex.getMessage(), "-1005", 401);
        }
    }

}
