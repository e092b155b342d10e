/* Stand-in for the maker's bean api library, which can't be had here: the model (name, action) of a response head. */
package com.fs.api.util;

import com.fs.api.interfaces.Headerable;
import com.fs.api.interfaces.Modelable;

import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class APIModel extends JSONObject implements Modelable {

    public static Headerable getDefaultHeaderable() {
        return new APIHeader();
    }

    public static Modelable getDefaultModelable() {
        return new APIModel();
    }

    @Override
    public void obtain(String name, String action) {
        put("model", name);
        put("action", action);
    }

}
