/*
 * Declares what database code needs from an API layer: the owning service, header lookup from
 * request metadata, and extraction or validation of the user token.
 */
package com.fs.api.interfaces;

import io.datatree.Tree;

import services.moleculer.service.Service;

public interface BaseInterface {

	String getAuthToken(Tree headers);

	String getHeader(Tree headers, String key);

	Tree getHeaders(Tree meta);

	Service getService();

	TokenKeyable getUserToken(Tree headers);

	TokenKeyable validateToken(Tree headers) throws Exception;

}
