/*
 * Tests BaseServe through Shop, a subclass that fills only the collect hook and records tracking,
 * registered once on a broker shared by all tests. Settings come from system properties: every
 * test starts with TOKEN_SECRET set and ends with every listed setting cleared, so one test's
 * switches never reach another. Helpers build bare contexts, HMAC-signed JWTs and requests whose
 * method, path and header live in the meta. Tests either call actions through the broker or call
 * BaseServe methods directly with a context.
 */
package com.fs.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.bean.util.GlobalBean;
import com.fs.spi.RecordSet;
import com.fs.spi.TrackingInfo;

import io.datatree.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import services.moleculer.ServiceBroker;
import services.moleculer.context.Context;
import services.moleculer.service.Action;

class ApiTest {

    static final String SECRET = "test-secret";
    /**
     * Every property any test sets; clearSettings removes each one after every test.
     */
    static final String[] SETTINGS = {"TOKEN_SECRET", "VALIDATE_TOKEN", "VALIDATE_ANOMYMOUS_TOKEN", "AUTO_ANOMYMOUS_TOKEN",
        "EXCEPT_ACCESS_METHOD", "EXCEPT_AUTHORIZE_PATH", "OPTIONS_STATUS_CODE", "ALWAYS_DB_TRACKING"};

    static ServiceBroker broker;
    /**
     * Static and shared: the instance is registered once in start, and its tracked list survives
     * between tests, so the logging test clears it first.
     */
    static Shop shop = new Shop();

    public static class Shop extends BaseServe {

        final List<TrackingInfo> tracked = new ArrayList<>();

        public Shop() {
            super("shop");
        }

        /**
         * list and retrieve are not wrapped, so their errors reach the caller as a thrown
         * AppException, unlike get below.
         */
        public Action list = ctx -> list(ctx);

        public Action retrieve = ctx -> retrieve(ctx);

        public Action get = ctx -> {
            try {
                return get(ctx);
            } catch (Exception ex) {
                return handleException(ex, ctx);
            }
        };

        /**
         * The test sees "missing" as head.action in the meta, alongside status 404.
         */
        public Action missing = ctx -> notfound(ctx, "missing");

        @SuppressWarnings("unchecked")
        @Override
        protected <T> RecordSet<T> doCollect(Context wire, Tree params) throws Exception {
            // Echoes the params object as a one-row record set, so a reply of [{"a":1}] shows that
            // the hook received the params.
            return RecordSet.recordSet(Collections.singletonList((T) params.asObject()));
        }

        @Override
        protected void track(Context context, TrackingInfo info) {
            // Keeps each TrackingInfo in memory so that tests can count and inspect them.
            tracked.add(info);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        broker = ServiceBroker.builder().build();
        broker.createService(shop);
        broker.start();
    }

    @AfterAll
    static void stop() {
        broker.stop();
    }

    @BeforeEach
    void secret() {
        // Matches the secret that token signs with; tests that need a bad signature sign with
        // another secret instead.
        System.setProperty("TOKEN_SECRET", SECRET);
    }

    @AfterEach
    void clearSettings() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    /**
     * Wraps params in a Context so that BaseServe methods can be called directly, without going
     * through the broker.
     */
    static Context context(Tree params) {
        return new Context(null, null, null, "id", "shop.action", params, 1, null, null, null, null, "node");
    }

    /**
     * Fixed JWT id key1, subject tso and site FS, with the caller's type; a negative expiresIn,
     * such as -60000, gives a token that expired a minute ago.
     */
    static String token(String type, String secret, long expiresIn) {
        return JWT.create().withJWTId("key1").withSubject("tso").withClaim("site", "FS").withClaim("type", type)
                .withExpiresAt(new Date(System.currentTimeMillis() + expiresIn)).sign(Algorithm.HMAC256(secret));
    }

    /**
     * The header name is the caller's choice, so tests can cover both authtoken and tokenkey.
     */
    static Tree request(String header, String token, String method, String path) {
        Tree params = new Tree();
        params.getMeta().put("method", method).put("path", path).putMap("headers").put(header, token);
        return params;
    }

    /**
     * Passes only if the call throws AppException carrying exactly this status code.
     */
    static void assertStatus(int status, Executable call) {
        assertEquals(status, assertThrows(AppException.class, call).getStatusCode());
    }

    @Test
    void actionsCallTheirHooksWithoutMeta() throws Exception {
        Tree params = new Tree().put("a", 1);
        params.getMeta().put("method", "GET");
        assertEquals("[{\"a\":1}]", broker.call("shop.list", params).waitFor().toString(false));
        // Calling the action through the service itself gives the same reply as calling it through
        // the broker.
        assertEquals("[{\"a\":1}]", shop.call("shop.list", params).waitFor().toString(false));
        // Shop fills no retrieve hook, so the 501 error comes out of waitFor as an exception.
        AppException ex = assertThrows(AppException.class, () -> broker.call("shop.retrieve", new Tree()).waitFor());
        assertEquals(501, ex.getStatusCode());
        assertEquals("Not implementation", ex.getMessage());
    }

    @Test
    void errorsAndNotFoundGoIntoTheMeta() throws Exception {
        Tree params = new Tree();
        // get is wrapped, so nothing is thrown; the same 501 instead lands in the meta as
        // $statusCode with the expected head error code and text.
        broker.call("shop.get", params).waitFor();
        assertEquals(501, params.getMeta().get("$statusCode", 0));
        assertEquals("-16005", params.getMeta().get("head.errorcode", ""));
        assertEquals("Not implementation", params.getMeta().get("head.errortext", ""));

        params = new Tree();
        broker.call("shop.missing", params).waitFor();
        assertEquals(404, params.getMeta().get("$statusCode", 0));
        assertEquals("Record not found", params.getMeta().get("head.errortext", ""));
        assertEquals("Shop", params.getMeta().get("head.model", ""));
        assertEquals("missing", params.getMeta().get("head.action", ""));

        params = new Tree();
        // A plain runtime exception handled directly becomes status 500 with its own message as
        // the error text.
        shop.handleException(new IllegalStateException("boom"), context(params));
        assertEquals(500, params.getMeta().get("$statusCode", 0));
        assertEquals("boom", params.getMeta().get("head.errortext", ""));
    }

    @Test
    void optionalByStatusCodeOrMethod() {
        Tree params = new Tree();
        // 204 counts as optional by default and 200 does not, until OPTIONS_STATUS_CODE lists it;
        // an OPTIONS method counts as optional even with status 500.
        params.getMeta().put("$statusCode", 204);
        assertTrue(shop.isOptional(context(params)));
        params.getMeta().put("$statusCode", 200);
        assertFalse(shop.isOptional(context(params)));
        System.setProperty("OPTIONS_STATUS_CODE", "200,204");
        assertTrue(shop.isOptional(context(params)));
        params.getMeta().put("$statusCode", 500).put("method", "OPTIONS");
        assertTrue(shop.isOptional(context(params)));
    }

    @Test
    void tokensAreVerified() throws Exception {
        Tree params = request("authtoken", token("S", SECRET, 60000), "GET", "/shop");
        // A valid token passes validate, and validateToken maps its JWT id, subject and site claim
        // onto the key; getUserToken also accepts the tokenkey header.
        shop.validate(context(params));
        TokenKeyable key = shop.validateToken(params);
        assertEquals("key1", key.getKeyid());
        assertEquals("tso", key.getUserid());
        assertEquals("FS", key.getSite());
        assertEquals("tso", shop.getUserToken(request("tokenkey", token("S", SECRET, 60000), "GET", "/shop")).getUserid());

        // An empty token, a wrong signature and an expired token each give 401, while getUserToken
        // returns null for the empty token instead of throwing.
        assertStatus(401, () -> shop.validate(context(request("authtoken", "", "GET", "/shop"))));
        assertNull(shop.getUserToken(request("authtoken", "", "GET", "/shop")));
        assertStatus(401, () -> shop.validate(context(request("authtoken", token("S", "other", 60000), "GET", "/shop"))));
        assertStatus(401, () -> shop.validate(context(request("authtoken", token("S", SECRET, -60000), "GET", "/shop"))));
        // With VALIDATE_TOKEN off, validateToken returns null for an empty token rather than
        // rejecting it.
        System.setProperty("VALIDATE_TOKEN", "false");
        assertNull(shop.validateToken(request("authtoken", "", "GET", "/shop")));
    }

    @Test
    void anonymousTokens() throws Exception {
        Tree params = request("authtoken", token("A", SECRET, 60000), "GET", "/shop");
        // A token of type A is refused with 406, and getUserToken gives null for it.
        assertStatus(406, () -> shop.validate(context(params)));
        assertNull(shop.getUserToken(params));
        // Turning VALIDATE_ANOMYMOUS_TOKEN off accepts the A token; AUTO_ANOMYMOUS_TOKEN then
        // yields an A token even when the header is empty.
        System.setProperty("VALIDATE_ANOMYMOUS_TOKEN", "false");
        assertEquals("A", shop.validateToken(params).getType());
        System.setProperty("AUTO_ANOMYMOUS_TOKEN", "true");
        assertEquals("A", shop.getUserToken(request("authtoken", "", "GET", "/shop")).getType());
    }

    @Test
    void exceptedMethodsAndPaths() throws Exception {
        String good = token("S", SECRET, 60000);
        // PATCH is refused with 405 by default; once DELETE is the listed method, PATCH passes and
        // a lower-case "delete" is refused, so the comparison ignores case.
        assertStatus(405, () -> shop.validate(context(request("authtoken", good, "PATCH", "/shop"))));
        System.setProperty("EXCEPT_ACCESS_METHOD", "DELETE");
        shop.validate(context(request("authtoken", good, "PATCH", "/shop")));
        assertStatus(405, () -> shop.validate(context(request("authtoken", good, "delete", "/shop"))));

        // Under the excepted /public path a request passes with no token, even with a query
        // string, but "/public/../shop" and "/publicity" still need one, so neither a text prefix
        // nor a .. segment escapes the check.
        System.setProperty("EXCEPT_AUTHORIZE_PATH", "/public");
        shop.validate(context(request("authtoken", "", "GET", "/public/list?page=1")));
        assertStatus(401, () -> shop.validate(context(request("authtoken", "", "GET", "/public/../shop"))));
        assertStatus(401, () -> shop.validate(context(request("authtoken", "", "GET", "/publicity"))));
    }

    @Test
    void globalFromTokenAndRequest() throws Exception {
        Tree params = request("authtoken", token("S", SECRET, 60000), "GET", "/shop").put("a", "1");
        params.getMeta().get("headers").put("User-Agent", "junit");
        // Token fields fill the user variables, User-Agent fills fsAgents, the service name fills
        // the program, and headers and body parameters are copied as string maps.
        GlobalBean global = shop.createGlobal(context(params), "list");
        assertEquals("key1", global.getFsVar("fsUserNaming"));
        assertEquals("tso", global.getFsVar("fsUser"));
        assertEquals("FS", global.getFsVar("fsSite"));
        assertEquals("junit", global.getFsVar("fsAgents"));
        assertEquals("shop", global.getFsProg());
        assertEquals("API", global.getFsSection());
        assertEquals("list", global.getFsAction());
        assertEquals("junit", global.getRequestHeaders().get("User-Agent"));
        assertEquals(Map.of("a", "1"), global.getRequestParameters());

        // With no token at all, createGlobal fails with 406.
        AppException ex = assertThrows(AppException.class, () -> shop.createGlobal(context(new Tree())));
        assertEquals(406, ex.getStatusCode());
        assertEquals("Unspecified token", ex.getMessage());
    }

    @Test
    void logTracksUnlessDisabled() {
        shop.tracked.clear();
        // One log call adds one record carrying the method, the model and the service name as
        // tracker; with ALWAYS_DB_TRACKING off, a second call adds nothing.
        shop.log(context(new Tree()), "list");
        assertEquals(1, shop.tracked.size());
        assertEquals("list", shop.tracked.get(0).getMethod());
        assertEquals("Shop", shop.tracked.get(0).getModel());
        assertEquals("shop", shop.tracked.get(0).getTracker());
        System.setProperty("ALWAYS_DB_TRACKING", "false");
        shop.log(context(new Tree()), "list");
        assertEquals(1, shop.tracked.size());
    }

}
