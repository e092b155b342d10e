/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.api.interfaces;

public interface Modelable {

    void obtain(String name, String action);

}
