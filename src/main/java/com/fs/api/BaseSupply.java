/*
 * Adds request handling to the store base: reading headers and tokens from a Moleculer Context's
 * metadata, deciding which requests skip method or token checks, building a GlobalBean per
 * request, and writing error or not-found results into the metadata. The usual path is validate,
 * which checks the method and path and then verifies the auth token, followed by createGlobal,
 * which resolves a user token and copies its identity, headers and plain parameters into the bean.
 * Behaviour is steered by GlobalVariable settings read on each call, so changes to them take
 * effect without rebuilding the service.
 */
package com.fs.api;

import com.fs.api.interfaces.BaseInterface;
import com.fs.api.interfaces.Headerable;
import com.fs.api.interfaces.Modelable;
import com.fs.api.interfaces.TokenBuildable;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.api.util.APIModel;
import com.fs.api.util.TokenBuilder;
import com.fs.api.util.TokenKey;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.spi.RecordSet;

import io.datatree.Tree;

import services.moleculer.context.Context;

public class BaseSupply extends BaseStore implements BaseInterface {

    /**
     * Default section for GlobalBeans built by the three-argument createGlobal.
     */
    private String section = "API";
    /**
     * Created in the constructor and recreated lazily by getTokenBuilder if it has been set to
     * null.
     */
    private TokenBuildable tokenBuilder;

    public BaseSupply() {
        this("supply");
    }

    public BaseSupply(String name) {
        super(name);
        tokenBuilder = new TokenBuilder();
    }

    protected boolean isAutoAnonymousToken() {
        // Only the value true, in any case, enables it; unset means no anonymous fallback.
        Object value = GlobalVariable.getVariable("AUTO_ANOMYMOUS_TOKEN");
        if (value != null && "true".equalsIgnoreCase(value.toString())) {
            return true;
        }
        return false;
    }

    protected boolean isExceptAccessMethod(String method) {
        if (method == null || method.trim().length() == 0) {
            return false;
        }
        // When the setting is unset the default list applies; entries are trimmed and compared
        // ignoring case, so head matches HEAD, while a blank setting matches nothing.
        Object value = GlobalVariable.getVariable("EXCEPT_ACCESS_METHOD", "OPTIONS,PATCH,HEAD,TRACE");
        if (value != null) {
            String excep = value.toString();
            if (excep.trim().length() > 0) {
                String[] excepts = excep.split(",");
                for (String e : excepts) {
                    e = e.trim();
                    if (e.length() > 0) {
                        if (method.equalsIgnoreCase(e)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    protected boolean isExceptAuthorizePath(String path) {
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        // The query and fragment are cut and a leading slash added before matching, e.g.
        // api/login?next=x becomes /api/login.
        String requestPath = path.trim();
        int cut = requestPath.indexOf('?');
        if (cut >= 0) {
            requestPath = requestPath.substring(0, cut);
        }
        cut = requestPath.indexOf('#');
        if (cut >= 0) {
            requestPath = requestPath.substring(0, cut);
        }
        if (!requestPath.startsWith("/")) {
            requestPath = "/" + requestPath;
        }
        // A path containing a .. segment is never excepted, so it keeps going through token checks
        // whatever the setting says.
        if (requestPath.contains("/../") || requestPath.endsWith("/..")) {
            return false;
        }
        // Unlike the method list there is no default: unset or blank means no path is excepted.
        Object value = GlobalVariable.getVariable("EXCEPT_AUTHORIZE_PATH");
        if (value != null) {
            String excep = value.toString();
            if (excep.trim().length() > 0) {
                String[] excepts = excep.split(",");
                for (String e : excepts) {
                    e = e.trim();
                    if (e.length() > 0) {
                        if (matchesPathPrefix(requestPath, e)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * A prefix ending in / matches anything below it but not the bare path; otherwise it matches
     * the exact path or a whole sub-segment, so /api/login matches /api/login and /api/login/reset
     * but not /api/loginx.
     */
    private static boolean matchesPathPrefix(String path, String prefix) {
        if (!prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }
        if (prefix.endsWith("/")) {
            return path.startsWith(prefix);
        }
        return path.equals(prefix) || path.startsWith(prefix + "/");
    }

    protected boolean isValidateAnonymousToken() {
        // On unless set to false; while on, validateToken rejects anonymous tokens.
        Object value = GlobalVariable.getVariable("VALIDATE_ANOMYMOUS_TOKEN");
        if (value != null && "false".equalsIgnoreCase(value.toString())) {
            return false;
        }
        return true;
    }

    protected boolean isValidateToken() {
        Object value = GlobalVariable.getVariable("VALIDATE_TOKEN");
        if (value != null && "false".equalsIgnoreCase(value.toString())) {
            return false;
        }
        return true;
    }

    public Headerable createError(Throwable exception, Context wire, String instance) {

        Headerable head = APIModel.getDefaultHeaderable();
        // A null instance names the model error, and a missing exception message is replaced by
        // the exception's toString.
        head.obtain(model(instance == null ? "error" : instance));
        head.composeError(exception, "1", exception.getMessage() == null ? exception.toString() : exception.getMessage());
        return head;
    }

    public GlobalBean createGlobal(Context context) throws Exception {
        // Uses context.params with its metadata intact, since the token and headers are read from
        // there; if no user token resolves, the overload below rejects with 406.
        return createGlobal(getUserToken(context.params), null, context.params);
    }

    public GlobalBean createGlobal(Context context, String action) throws Exception {
        return createGlobal(getUserToken(context.params), action, context.params);
    }

    public GlobalBean createGlobal(TokenKeyable token, String section, String action, Tree data) throws Exception {

        // A missing token is rejected with code -1001 and status 406 before any bean is built.
        if (token == null) {
            throw new AppException("Unspecified token", "-1001", 406);
        }
        GlobalBean global = new GlobalBean();
        global.setFsVar("fsUserNaming", token.getKeyid());
        global.setFsVar("fsUser", token.getUserid());
        global.setFsVar("fsSite", token.getSite());
        global.setFsProg(getName());
        global.setFsSection(section);
        global.setFsAction(action);

        // With no request tree only identity, program, section and action are set; the user agent,
        // headers and request parameters are not filled.
        if (data == null) {
            return global;
        }
        global.setFsVar("fsAgents", getHeader(data, "User-Agent"));

        Tree headers = getHeaders(data);
        if (headers != null) {
            for (Tree t : headers) {
                global.getRequestHeaders().put(t.getName(), t.asString());
            }
        }
        // Only non-meta children become request parameters, so headers go to the header map and
        // not here.
        for (Tree t : data) {
            if (!t.isMeta()) {
                global.getRequestParameters().put(t.getName(), t.asString());
            }
        }
        return global;
    }

    public GlobalBean createGlobal(TokenKeyable token, String action, Tree data) throws Exception {
        return createGlobal(token, getSection(), action, data);
    }

    public Tree exposeData(Context wire) throws Exception {

        Tree params = wire.params;
        // Metadata is removed from a clone rather than from wire.params, so later steps such as
        // handleException and isOptional can still read and write it on the Context.
        Tree result = params.clone();
        result.getMeta().remove();
        return result;
    }

    public String getAuthToken(Context context) {
        return getAuthToken(context.params);
    }

    @Override
    public String getAuthToken(Tree data) {
        // The authtoken header wins; tokenkey is tried only when authtoken is missing or blank.
        String result = getHeader(data, "authtoken");
        if (result == null || result.trim().length() == 0) {
            result = getHeader(data, "tokenkey");
        }
        return result;
    }

    public String getHeader(Context wire, String key) {
        return getHeader(wire.params, key);
    }

    @Override
    public String getHeader(Tree data, String key) {

        if (data == null || key == null || key.trim().length() == 0) {
            return null;
        }
        Tree headers = getHeaders(data);
        if (headers == null) {
            return null;
        }
        // Header names are matched ignoring case; the final lookup returns null when no header
        // matches.
        for (Tree t : headers) {
            if (key.equalsIgnoreCase(t.getName())) {
                return t.asString();
            }
        }
        return headers.get(key, (String) null);
    }

    public Tree getHeaders(Context wire) {
        return getHeaders(wire.params);
    }

    @Override
    public Tree getHeaders(Tree params) {
        Tree meta = params.getMeta();
        if (meta == null) {
            return null;
        }
        return meta.get("headers");
    }

    public String getSection() {
        return section;
    }

    public TokenBuildable getTokenBuilder() {
        if (tokenBuilder == null) {
            tokenBuilder = new TokenBuilder();
        }
        return tokenBuilder;
    }

    @Override
    public TokenKeyable getUserToken(Tree params) {
        // Tries the token without throwing on a missing one; any verification failure, including a
        // refused anonymous token, is logged and then treated like no token.
        try {
            TokenKeyable result = validateToken(params, false);
            if (result != null) {
                return result;
            }
            // Falls back to a new anonymous token only when AUTO_ANOMYMOUS_TOKEN is true;
            // otherwise null is returned, which makes createGlobal reject.
            if (isAutoAnonymousToken()) {
                return TokenKey.createAnonymous();
            }
            return result;
        } catch (Exception ex) {
            error(ex);
        }
        return isAutoAnonymousToken() ? TokenKey.createAnonymous() : null;
    }

    public <T> RecordSet<T> handleException(Throwable exception, Context wire) {
        return handleException(exception, wire, "error");
    }

    public <T> RecordSet<T> handleException(Throwable exception, Context wire, String instance) {
        Headerable head = createError(exception, wire, instance);
        // An AppException carries its own status; anything else is reported as 500.
        int statusCode = 500;
        if (exception instanceof AppException) {
            statusCode = ((AppException) exception).getStatusCode();
        }
        Tree params = wire.params;
        Tree meta = params.getMeta();
        // The error travels in the request metadata under head and $statusCode, and callers get an
        // empty RecordSet as the body.
        meta.putObject("head", head);
        meta.put("$statusCode", statusCode);
        return RecordSet.emptySet();
    }

    public boolean isOptional(Context wire) {
        // OPTIONS_STATUS_CODE is a comma list defaulting to 204; a request counts as optional when
        // its $statusCode equals one entry or its method is exactly OPTIONS.
        String[] keys = ((String) GlobalVariable.getVariable("OPTIONS_STATUS_CODE", "204")).split(",");
        String key = wire.params.getMeta().get("$statusCode", (String) null);
        for (String k : keys) {
            if (k.equals(key)) {
                return true;
            }
        }
        key = wire.params.getMeta().get("method", (String) null);
        if ("OPTIONS".equals(key)) {
            return true;
        }
        return false;
    }

    public Modelable model(String action) {
        Modelable model = APIModel.getDefaultModelable();
        model.obtain(this.getClass().getSimpleName(), action);
        return model;
    }

    public <T> RecordSet<T> notfound(Context context, String instance) {
        // Same metadata convention as handleException, with status 404 and a not-found header for
        // the given model instance.
        context.params.getMeta()
                .put("$statusCode", 404)
                .putObject("head", notfound(instance));
        return RecordSet.emptySet();
    }

    public Headerable notfound(Modelable model) {
        Headerable head = APIModel.getDefaultHeaderable();
        head.obtain(model);
        head.composeNotFound();
        return head;
    }

    public Headerable notfound(String instance) {
        return notfound(model(instance));
    }

    public <T> T response(Context context, T reply) throws Exception {
        return reply;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setTokenBuilder(TokenBuildable tokenBuilder) {
        this.tokenBuilder = tokenBuilder;
    }

    public boolean validAccessMethod(Tree params) throws Exception {
        return validAccessMethod(params, true);
    }

    /**
     * With accept true an excepted method throws 405 with code method; with false it just returns
     * false.
     */
    public boolean validAccessMethod(Tree params, boolean accept) throws Exception {

        String method = params.getMeta().get("method", (String) null);
        if (isExceptAccessMethod(method)) {
            if (accept) {
                throw new AppException("Method not allow", "method", 405);
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean validAccessPath(Tree params) throws Exception {
        String path = params.getMeta().get("path", (String) null);
        // Returns false when the path is on the except list, meaning the request needs no token.
        return !isExceptAuthorizePath(path);
    }

    public void validate(Context wire) throws Exception {
        // Because validAccessMethod is called with accept true, an excepted method throws rather
        // than returning false; only an excepted path skips token validation here.
        if (!validateAccess(wire)) {
            return;
        }
        validateToken(wire.params);
    }

    public boolean validateAccess(Context wire) throws Exception {

        Tree params = wire.params;
        if (!validAccessMethod(params)) {
            return false;
        }
        if (!validAccessPath(params)) {
            return false;
        }
        return true;
    }

    @Override
    public TokenKeyable validateToken(Tree data) throws Exception {
        return validateToken(data, true);
    }

    public TokenKeyable validateToken(Tree data, boolean throwing) throws Exception {

        if (data == null) {
            return null;
        }
        // Setting VALIDATE_TOKEN to false turns validation off entirely and yields null.
        if (!isValidateToken()) {
            return null;
        }
        String token = getAuthToken(data);
        // Logs only whether a token was given, never its value.
        info("validateToken: token=" + (token == null || token.trim().length() == 0 ? "<none>" : "<hidden>"));
        // In lenient mode a missing token returns null; in throwing mode it is still passed to
        // verifyToken.
        if (!throwing && (token == null || token.trim().length() == 0)) {
            return null;
        }
        TokenKeyable result = getTokenBuilder().verifyToken(token);
        // Type A marks an anonymous token, refused with code -1002 and status 406 unless
        // VALIDATE_ANOMYMOUS_TOKEN is false.
        if ("A".equals(result.getType())) {
            if (isValidateAnonymousToken()) {
                throw new AppException("Token is anonymous", "-1002", 406);
            }
        }
        return result;
    }

}
