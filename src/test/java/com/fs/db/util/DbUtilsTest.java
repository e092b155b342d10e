/*
 * Unit tests for DbUtils and row mapping: page settings read from parameters, page offset
 * arithmetic, paging clauses chosen by database product name, parameter parsing by column type,
 * page-setting field names, and mapping result sets onto Stock. Stock's non-zero defaults make it
 * visible which fields a mapping leaves untouched. The paging test needs no database, because its
 * connection is a proxy that only reports a product name.
 */
package com.fs.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.misc.DBConnection;
import com.fs.db.DbModel;
import com.fs.db.DbSetting;
import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.DbTable;
import com.fs.spi.PageOffset;
import com.fs.spi.PageSetting;
import com.fs.spi.RecordSet;

import io.datatree.Tree;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class DbUtilsTest {

	@DbTable(name = "stock")
	public static class Stock {
		@DbColumn(name = "id", type = Types.INTEGER)
		private int id;
		/**
		 * The -1 here and on count show whether a null column overwrites the field.
		 */
		@DbColumn(name = "qty", type = Types.INTEGER)
		private int qty = -1;
		@DbColumn(name = "total", type = Types.BIGINT)
		private long total;
		@DbColumn(name = "note")
		private String note = "x";
		@DbColumn(name = "amount", type = Types.DECIMAL)
		private BigDecimal amount;
		@DbColumn(name = "day", type = Types.DATE)
		private Date day;
		@DbColumn(name = "stamp", type = Types.TIMESTAMP)
		private Timestamp stamp;
		@DbColumn(name = "active", type = Types.BOOLEAN)
		private boolean active;
		@DbColumn(name = "count", type = Types.INTEGER)
		private Integer count = -1;

		public void setId(int id) {
			this.id = id;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}

		public void setTotal(long total) {
			this.total = total;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public void setCount(Integer count) {
			this.count = count;
		}
	}

	@Test
	void pageSettingFromParameters() {
		DbSetting setting = new DbSetting();
		// Empty parameters give page 1, 10 rows per page, no orderBy, and query paging on.
		PageSetting ps = DbUtils.getPageSetting(setting, new Tree());
		assertEquals(List.of(1, 10), List.of(ps.getPage(), ps.getRowsPerPage()));
		assertNull(ps.getOrderBy());
		assertTrue(ps.isQueryPaging());

		// Page 0 is raised to 1 and 500 rows is capped at 100; a rowsPerPage of 0 falls back to
		// the setting's 20.
		ps = DbUtils.getPageSetting(setting, new Tree().put("page", 0).put("rowsPerPage", 500).put("orderBy", "name").put("orderDir", "desc").put("queryPaging", false));
		assertEquals(List.of(1, 100), List.of(ps.getPage(), ps.getRowsPerPage()));
		assertEquals(List.of("name", "desc"), List.of(ps.getOrderBy(), ps.getOrderDir()));
		assertFalse(ps.isQueryPaging());
		assertEquals(20, DbUtils.getPageSetting(setting.setRowsPerPage(20), new Tree().put("rowsPerPage", 0)).getRowsPerPage());
	}

	@Test
	void pageOffsets() throws Exception {
		// Page 2 at ten per page over 25 rows gives offset 10 and 3 pages; page 5 is clamped to 3
		// with offset 20; 0 rows gives 0 pages, page 1, offset 0.
		PageOffset po = DbUtils.calculatePageOffset(new PageOffset().setPage(2).setRowsPerPage(10), 25);
		assertEquals(List.of(2, 10, 3, 25), List.of(po.getPage(), po.getOffset(), po.getTotalPages(), po.getTotalRows()));
		po = DbUtils.calculatePageOffset(new PageOffset().setPage(5).setRowsPerPage(10), 25);
		assertEquals(List.of(3, 20, 3), List.of(po.getPage(), po.getOffset(), po.getTotalPages()));
		po = DbUtils.calculatePageOffset(new PageOffset().setPage(1).setRowsPerPage(10), 0);
		assertEquals(List.of(1, 0, 0), List.of(po.getPage(), po.getOffset(), po.getTotalPages()));
		RecordSet<Object> rs = new RecordSet<>();
		rs.getOffsets().setPage(3);
		// The JSON parser reads whole numbers as Long, hence 3L.
		assertEquals(3L, ((Map<?, ?>) ((Map<?, ?>) new JSONParser().parse(rs.toJSONString())).get("offsets")).get("page"));
	}

	/**
	 * Every method on the returned Connection answers with the metadata proxy, and every metadata
	 * method answers with the product string, so only calls that expect those types work.
	 */
	static Connection database(String product) {
		ClassLoader loader = DbUtilsTest.class.getClassLoader();
		Object meta = Proxy.newProxyInstance(loader, new Class<?>[] {DatabaseMetaData.class}, (proxy, method, args) -> product);
		return (Connection) Proxy.newProxyInstance(loader, new Class<?>[] {Connection.class}, (proxy, method, args) -> meta);
	}

	@Test
	void queryPagingForEachDatabase() {
		// With offset 20 and 10 rows, the first three names give LIMIT offset, count, the next two
		// OFFSET then FETCH, one SKIP then FIRST, one LIMIT then OFFSET, and the last name no
		// clause at all.
		PageOffset po = new PageOffset().setRowsPerPage(10).setOffset(20);
		for (String product : new String[] {"MySQL", "MariaDB", "DB2/LINUXX8664"}) {
			assertEquals(" LIMIT 20, 10 ", DbUtils.createQueryPaging(database(product), po));
		}
		for (String product : new String[] {"Microsoft SQL Server", "Oracle"}) {
			assertEquals(" OFFSET 20 ROWS  FETCH NEXT 10 ROWS ONLY ", DbUtils.createQueryPaging(database(product), po));
		}
		assertEquals(" SKIP 20 FIRST 10 ", DbUtils.createQueryPaging(database("Informix Dynamic Server"), po));
		assertEquals(" LIMIT 10 OFFSET 20 ", DbUtils.createQueryPaging(database("PostgreSQL"), po));
		assertEquals("", DbUtils.createQueryPaging(database("SQLite"), po));
	}

	@Test
	void parameterValuesByColumnType() throws Exception {
		List<DbColumnSetting> settings = DbColumnSetting.getFieldSettings(Stock.class);
		Tree params = new Tree().put("qty", "12").put("total", "12345678901").put("note", 7).put("amount", "1.50")
				.put("day", "2024-01-31").put("stamp", "2024-01-31 10:20:30").put("active", "true");
		// Text is parsed to the column's type, and a value too large for int becomes a long; note
		// is a text column, yet the integer 7 comes back unchanged.
		assertEquals(12, DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "qty")));
		assertEquals(12345678901L, DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "total")));
		assertEquals(7, DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "note")));
		assertEquals(new BigDecimal("1.50"), DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "amount")));
		assertEquals(Date.valueOf("2024-01-31"), DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "day")));
		assertEquals(Timestamp.valueOf("2024-01-31 10:20:30"), DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "stamp")));
		assertEquals(true, DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "active")));
		// id is not in the params, so it parses to null.
		assertNull(DbUtils.parseParameterValue(params, DbUtils.getFieldSetting(settings, "id")));
		// Only the listed settings are filled: id is absent and keeps 0, while qty takes the
		// parsed 12.
		Stock stock = DbUtils.scrapeParameterToObject(params, Stock.class, List.of(DbUtils.getFieldSetting(settings, "id"), DbUtils.getFieldSetting(settings, "qty")));
		assertEquals(List.of(0, 12), List.of(stock.id, stock.qty));
	}

	@Test
	void pageSettingFields() {
		// The extra name given to the model joins the built-in page-setting names; with a null
		// model only the built-in ones count, and an ordinary column such as note never does.
		DbModel model = new DbModel("stock", Stock.class, false, "secret");
		assertTrue(DbUtils.isInPageSetting("authtoken", model));
		assertTrue(DbUtils.isInPageSetting("rowsPerPage", model));
		assertTrue(DbUtils.isInPageSetting("secret", model));
		assertFalse(DbUtils.isInPageSetting("secret", null));
		assertFalse(DbUtils.isInPageSetting("note", model));
	}

	@Test
	void resultSetToPrimitiveFieldsSkipsNulls() throws Exception {
		try (Connection connection = DBConnection.getConnection("API");
				ResultSet rs = connection.createStatement().executeQuery("select 7 as id, null::integer as qty, 12345678901 as total, null as note, null::integer as count")) {
			Stock stock = DbResultSetMapper.resultSetToObject(rs, Stock.class).get(0);
			assertEquals(List.of(7, -1, 12345678901L), List.of(stock.id, stock.qty, stock.total));
			assertNull(stock.note);
			assertNull(stock.count);
		}
	}

}
