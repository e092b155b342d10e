/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.interfaces;

public interface RelatableInterface {

    String getRelatable();

}
