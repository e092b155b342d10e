/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.api.interfaces;

public interface Headerable {

    void obtain(Modelable model);

    void composeError(Throwable exception, String flag, String text);

    void composeNotFound();

}
