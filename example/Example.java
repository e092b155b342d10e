/*
 * Runs an items service on a Moleculer broker and drives it from end to end. ItemService maps its
 * actions onto inherited BaseServe methods, wrapping each one so that an exception is answered
 * through handleException instead of being thrown. Its insert and collect hooks delegate to a
 * DbHandler over the Item model. main resets the example_item table, calls the actions by name and
 * prints each reply.
 */
import com.fs.api.BaseServe;
import com.fs.db.DbHandler;
import com.fs.db.DbModel;
import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.DbTable;
import com.fs.spi.RecordSet;

import io.datatree.Tree;

import java.sql.Types;

import services.moleculer.ServiceBroker;
import services.moleculer.context.Context;
import services.moleculer.service.Action;

/**
 * A service on Back end in a Moleculer broker, over the table example_item in the API_* database.
 */
public class Example {

    @DbTable(name = "example_item")
    public static class Item {
        @DbColumn(name = "id", type = Types.INTEGER, key = true)
        private int id;
        @DbColumn(name = "name")
        private String name;
    }

    public static class ItemService extends BaseServe {

        /**
         * Each service instance has one handler, and both hooks below use it, so inserts and
         * queries work over the same Item model.
         */
        private final DbHandler handler = new DbHandler(this, new DbModel("example_item", Item.class));

        public ItemService() {
            super("items");
        }

        /**
         * Matches the inherited action methods, checked exception included, so they can be passed
         * to answer as method references.
         */
        interface Call {
            Object call(Context ctx) throws Exception;
        }

        /** An action that answers an error the way a service on this library does: head and $statusCode in the meta. */
        Action answer(Call call) {
            // Catches every Exception from the wrapped call and replies with handleException's
            // result, so the caller's waitFor gets an answer with the error written into the meta.
            return ctx -> {
                try {
                    return call.call(ctx);
                } catch (Exception ex) {
                    return handleException(ex, ctx);
                }
            };
        }

        /**
         * The broker registers public Action fields as actions named after the service, for
         * example items.insert as called from main.
         */
        public Action insert = answer(this::insert);

        public Action list = answer(this::list);

        public Action find = answer(this::find);

        public Action retrieve = answer(this::retrieve);

        @Override
        protected <T> RecordSet<T> doInsert(Context wire, Tree params) throws Exception {
            return handler.create(params);
        }

        @Override
        protected <T> RecordSet<T> doCollect(Context wire, Tree params) throws Exception {
            return handler.find(params);
        }
    }

    public static void main(String[] args) throws Exception {
        ServiceBroker broker = ServiceBroker.builder().build();
        ItemService service = new ItemService();
        broker.createService(service);
        broker.start();
        try {
            // A second handler with no service, used only for the schema statements below.
            DbHandler table = new DbHandler(new DbModel("example_item", Item.class));
            // Creating the table if absent and then deleting its rows lets repeated runs reuse ids
            // 1 to 3 without a primary key clash.
            table.executeUpdate("create table if not exists example_item (id integer primary key, name varchar(50))");
            table.executeUpdate("delete from example_item");
            String[] names = {"apple", "banana", "cherry"};
            for (int i = 0; i < names.length; i++) {
                Tree row = new Tree().put("id", i + 1).put("name", names[i]);
                System.out.println("insert " + row.toString(false) + " -> " + broker.call("items.insert", row).waitFor().toString(false));
            }
            // With two rows per page ordered by id, page 1 holds ids 1 and 2; once page is set to
            // 2 the offset is 2, leaving only id 3.
            Tree page = new Tree().put("page", 1).put("rowsPerPage", 2).put("orderBy", "id");
            System.out.println("list page 1 -> " + broker.call("items.list", page).waitFor().toString(false));
            page.put("page", 2);
            System.out.println("find page 2 -> " + broker.call("items.find", page).waitFor().toString(false));
            Tree params = new Tree().put("id", 1);
            // ItemService fills no retrieve hook, so the outcome is read from the params meta
            // rather than from the returned value.
            broker.call("items.retrieve", params).waitFor();
            System.out.println("retrieve -> $statusCode " + params.getMeta().get("$statusCode", 0) + ", head " + params.getMeta().get("head").toString(false));
        } finally {
            broker.stop();
        }
    }
}
