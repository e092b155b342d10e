/* Stand-in for the maker's bean api library, which can't be had here: the request context a service builds. */
package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

public class GlobalBean {

    private final Map<String, String> fsVars = new HashMap<>();
    private final Map<String, String> requestHeaders = new HashMap<>();
    private final Map<String, String> requestParameters = new HashMap<>();
    private String fsProg;
    private String fsSection;
    private String fsAction;

    public String getFsVar(String name) {
        return fsVars.get(name);
    }

    public void setFsVar(String name, String value) {
        fsVars.put(name, value);
    }

    public String getFsProg() {
        return fsProg;
    }

    public void setFsProg(String fsProg) {
        this.fsProg = fsProg;
    }

    public String getFsSection() {
        return fsSection;
    }

    public void setFsSection(String fsSection) {
        this.fsSection = fsSection;
    }

    public String getFsAction() {
        return fsAction;
    }

    public void setFsAction(String fsAction) {
        this.fsAction = fsAction;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

}
