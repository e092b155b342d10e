/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.api.interfaces;

public interface TokenKeyable {

    String getKeyid();

    String getUserid();

    String getSite();

    String getType();

}
