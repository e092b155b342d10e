/* Stand-in for the maker's bean api library, which can't be had here: a response head, put into the meta. */
package com.fs.api.util;

import com.fs.api.AppException;
import com.fs.api.interfaces.Headerable;
import com.fs.api.interfaces.Modelable;

import java.util.Map;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class APIHeader extends JSONObject implements Headerable {

    @Override
    public void obtain(Modelable model) {
        if (model instanceof Map) {
            putAll((Map<Object, Object>) model);
        }
    }

    @Override
    public void composeError(Throwable exception, String flag, String text) {
        put("errorflag", flag);
        put("errorcode", exception instanceof AppException ? ((AppException) exception).getState() : null);
        put("errortext", text);
    }

    @Override
    public void composeNotFound() {
        composeError(null, "1", "Record not found");
    }

}
