/*
 * Runs DbHandler and DbScheme against a real test_item table on the API connection. Before each
 * test the table is dropped, recreated and filled with ids 1 to 5, named a to e, priced 1.50;
 * afterwards it is dropped again. The tests cover paging, ordering, filtering, mapping rows to
 * Item, create, update and clear by key, raw SQL with named parameters, and, on context calls, the
 * order of tracking and permission checks.
 */
package com.fs.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fs.api.AppException;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.DbTable;
import com.fs.db.interfaces.ModelInterface;
import com.fs.spi.PageOffset;
import com.fs.spi.RecordSet;
import com.fs.spi.TrackingInfo;
import com.fs.spi.ValidateInfo;

import io.datatree.Tree;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import services.moleculer.context.Context;

class DbHandlerTest {

	@DbTable(name = "test_item")
	public static class Item {
		@DbColumn(name = "id", type = Types.INTEGER, key = true)
		private int id;
		@DbColumn(name = "name")
		private String name;
		@DbColumn(name = "price", type = Types.DECIMAL)
		private BigDecimal price;

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public BigDecimal getPrice() {
			return this.price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}
	}

	@DbTable(name = "test_item")
	public static class Computed {
		/**
		 * A model whose only column is calculated leaves create nothing it can insert, and create
		 * fails with DbError -30001.
		 */
		@DbColumn(name = "id", calculated = true)
		private int id;
	}

	/**
	 * Shared with DbSchemeTest, which builds its scheme on the same model.
	 */
	static final DbModel MODEL = new DbModel("test_item", Item.class);

	final DbHandler handler = new DbHandler(MODEL);

	@BeforeEach
	void createTable() throws Exception {
		// Dropping first means a table left behind by an aborted run cannot make the create fail.
		this.handler.executeUpdate("drop table if exists test_item");
		this.handler.executeUpdate("create table test_item (id integer primary key, name varchar(20), price numeric(8,2))");
		String[] names = {"a", "b", "c", "d", "e"};
		for (int i = 0; i < names.length; i++) {
			this.handler.create(new Tree().put("id", i + 1).put("name", names[i]).put("price", "1.50"));
		}
	}

	@AfterEach
	void dropTable() throws Exception {
		this.handler.executeUpdate("drop table if exists test_item");
	}

	/**
	 * Rows read without a target class come back as maps keyed by column name.
	 */
	static List<Object> ids(List<?> rows) {
		return rows.stream().map(row -> ((Map<?, ?>) row).get("id")).collect(Collectors.toList());
	}

	static Context context(Tree params) {
		return new Context(null, null, null, "id", "items.action", params, 1, null, null, null, null, "node");
	}

	/**
	 * Relies on find filtering by a column named in the params; get(0) throws if no row matches.
	 */
	Map<String, Object> row(int id) throws Exception {
		RecordSet<Map<String, Object>> rs = this.handler.find(new Tree().put("id", id));
		return rs.getRows().get(0);
	}

	@Test
	void findPagesOrdersAndFilters() throws Exception {
		// Descending order gives 5,4,3,2,1; page 2 at two per page starts at offset 2, giving ids
		// 3 and 2, with 5 rows making 3 pages.
		RecordSet<Map<String, Object>> rs = this.handler.find(new Tree().put("page", 2).put("rowsPerPage", 2).put("orderBy", "id").put("orderDir", "desc"));
		assertEquals(List.of(3, 2), ids(rs.getRows()));
		PageOffset offsets = rs.getOffsets();
		assertEquals(List.of(5, 3, 2, 2), List.of(offsets.getTotalRows(), offsets.getTotalPages(), offsets.getPage(), offsets.getOffset()));

		// Page 9 is past the end and is clamped to page 3, offset 4, so the last row comes back
		// rather than nothing.
		rs = this.handler.find(new Tree().put("page", 9).put("rowsPerPage", 2).put("orderBy", "id"));
		assertEquals(List.of(5), ids(rs.getRows()));
		assertEquals(List.of(3, 4), List.of(rs.getOffsets().getPage(), rs.getOffsets().getOffset()));

		assertEquals("d", row(4).get("name"));
		assertEquals(List.of(5), ids(this.handler.find(new Tree().put("name", "e")).getRows()));
		// Passing Item.class maps each row through the setters; price stays a BigDecimal at the
		// column's two-digit scale.
		Item item = this.handler.find(new Tree().put("id", 2), Item.class).getRows().get(0);
		assertEquals("b", item.getName());
		assertEquals(new BigDecimal("1.50"), item.getPrice());
		// With no page given, list returns the first page: at two rows ordered by name descending,
		// that is e and d, ids 5 and 4.
		List<Object> list = this.handler.list(new Tree().put("orderBy", "name").put("orderDir", "desc").put("rowsPerPage", 2));
		assertEquals(List.of(5, 4), ids(list));

		// With queryPaging off, all five rows come back despite two per page, while the offsets
		// still report 5 rows and 3 pages.
		rs = this.handler.find(new Tree().put("queryPaging", false).put("rowsPerPage", 2).put("orderBy", "id"));
		assertEquals(List.of(1, 2, 3, 4, 5), ids(rs.getRows()));
		assertEquals(List.of(5, 3), List.of(rs.getOffsets().getTotalRows(), rs.getOffsets().getTotalPages()));

		// An orderBy carrying extra SQL still returns all five rows, and the next find shows the
		// table still exists.
		rs = this.handler.find(new Tree().put("orderBy", "id; drop table test_item"));
		assertEquals(5, rs.getRecords());
		assertEquals(5, this.handler.find(new Tree()).getRecords());
	}

	@Test
	void createInsertsCreatableColumns() throws Exception {
		// An integer price is stored in the numeric(8,2) column and reads back as 2.00.
		this.handler.create(new Tree().put("id", 9).put("name", "z").put("price", 2));
		assertEquals("z", row(9).get("name"));
		assertEquals(new BigDecimal("2.00"), row(9).get("price"));
		DbError error = assertThrows(DbError.class, () -> new DbHandler(new DbModel("test_item", Computed.class)).create(new Tree().put("id", 1)));
		assertEquals(-30001, error.getCode());
	}

	@Test
	void updateByKey() throws Exception {
		// Only the row with key 1 changes, one record is reported, and row 2 keeps its name.
		assertEquals(1, this.handler.update(new Tree().put("id", 1).put("name", "x").put("price", "3.25")).getRecords());
		assertEquals("x", row(1).get("name"));
		assertEquals(new BigDecimal("3.25"), row(1).get("price"));
		assertEquals("b", row(2).get("name"));
		new DbScheme(MODEL).update(new Tree().put("id", 2).put("name", "y").put("price", "4"));
		assertEquals("y", row(2).get("name"));
	}

	@Test
	void clearByKey() throws Exception {
		assertEquals(1, this.handler.clear(new Tree().put("id", 1)).getRecords());
		assertEquals(List.of(2, 3, 4, 5), ids(this.handler.find(new Tree().put("orderBy", "id")).getRows()));
		// Clearing without the key column is refused with DbError -30003 instead of deleting by
		// name.
		DbError error = assertThrows(DbError.class, () -> this.handler.clear(new Tree().put("name", "b")));
		assertEquals(-30003, error.getCode());
	}

	@Test
	void rawSqlWithNamedParameters() throws Exception {
		// Both ?id occurrences bind to the same value, so id 2 selects rows 2 and 3.
		KnSQL sql = new KnSQL(this, "select id, name from test_item where id = ?id or id = ?id + 1 order by id");
		sql.setParameter("id", 2);
		assertEquals(List.of(2, 3), ids(this.handler.executeQuery(sql).getRows()));
		// These overloads run on the caller's connection, which this try block closes; deleting
		// ids 4 and 5 reports 2 records and leaves 3 rows.
		try (Connection connection = DBConnection.getConnection("API")) {
			List<Item> items = this.handler.executeQuery(connection, sql, Item.class).getRows();
			assertEquals(List.of("b", "c"), items.stream().map(Item::getName).collect(Collectors.toList()));
			KnSQL delete = new KnSQL(this, "delete from test_item where id = ?id or id = ?id + 1");
			delete.setParameter("id", 4);
			assertEquals(2, this.handler.executeUpdating(connection, delete).getRecords());
			assertEquals(3, this.handler.executeQuery(connection, "select * from test_item").getRecords());
		}
	}

	@Test
	void contextOperationsTrackAndCheckFirst() throws Exception {
		List<String> calls = new ArrayList<>();
		// Records each track and permission call; clear is forbidden outright, update gets an
		// invalid ValidateInfo, and id is made a required field.
		DbScheme scheme = new DbScheme(MODEL) {
			@Override
			public void track(Context context, TrackingInfo info) {
				calls.add("track " + info.getMethod());
			}

			@Override
			public ValidateInfo validatePermission(Tree parameters, ModelInterface model, String operation) throws Exception {
				calls.add("permit " + operation);
				if (DbOperation.CLEAR.equals(operation)) {
					throw new AppException("Forbidden", "-1", 403);
				}
				return new ValidateInfo(!DbOperation.UPDATE.equals(operation));
			}

			@Override
			protected ValidateInfo validateRequireFields(Tree parameters, String operation) throws Exception {
				return validateParameters(parameters, "id");
			}
		};
		Tree params = new Tree().put("id", 1);
		params.getMeta().put("method", "GET");
		assertEquals(List.of(1), ids(scheme.find(context(params)).getRows()));
		assertEquals(List.of(1), ids(scheme.list(context(params))));
		assertThrows(AppException.class, () -> scheme.clear(context(params)));
		params.put("name", "z");
		// The invalid ValidateInfo for update surfaces as 403, and row 1 keeps name a.
		assertEquals(403, assertThrows(AppException.class, () -> scheme.update(context(params))).getStatusCode());
		assertEquals("a", row(1).get("name"));
		// Updating with a bare Tree that lacks id fails with 400 and adds nothing to calls.
		assertEquals(400, assertThrows(AppException.class, () -> scheme.update(new Tree().put("name", "z"))).getStatusCode());
		// For each operation tracking comes before the permission check, and a refused clear or
		// update still records both.
		assertEquals(List.of("track find", "permit find", "track list", "permit list", "track clear", "permit clear", "track update", "permit update"), calls);
		assertEquals(5, this.handler.find(new Tree()).getRecords());
	}

}
