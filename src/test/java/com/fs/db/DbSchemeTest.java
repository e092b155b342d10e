/*
 * Tests DbScheme helpers that need no context: required-parameter checks, array parameters,
 * collect-mode names, building DataSets and RecordSets from JDBC results, and the default hooks.
 */
package com.fs.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.api.AppException;
import com.fs.bean.misc.DBConnection;
import com.fs.spi.DataSet;
import com.fs.spi.ValidateInfo;

import io.datatree.Tree;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DbSchemeTest {

	final DbScheme scheme = new DbScheme(DbHandlerTest.MODEL);

	@Test
	void parametersAndModes() {
		Tree params = new Tree().put("name", "x").put("blank", " ").putObject("none", null);
		params.putList("tags").add("a").add("b");
		// A check passes only when every named node is present and non-blank: a missing node, a
		// blank " " and a null each fail, and info names that node.
		assertTrue(this.scheme.validateParameters(params, "name", "tags").isValid());
		for (String node : new String[] {"missing", "blank", "none"}) {
			ValidateInfo info = this.scheme.validateParameters(params, "name", node);
			assertFalse(info.isValid());
			assertEquals(node, info.getInfo());
		}
		// Array values join with a comma by default or with the separator given; a missing node
		// gives null.
		assertEquals("a,b", this.scheme.getParameterArrayValue(params, "tags"));
		assertEquals("a|b", this.scheme.getParameterArrayValue(params, "tags", "|"));
		assertArrayEquals(new String[] {"a", "b"}, this.scheme.getParameterArray(params, "tags"));
		assertNull(this.scheme.getParameterArrayValue(params, "missing"));

		// find and ENQUIRY count as collect modes, so the check ignores case; insert and a blank
		// string do not.
		assertTrue(this.scheme.isCollectMode("find"));
		assertTrue(this.scheme.isCollectMode("ENQUIRY"));
		assertFalse(this.scheme.isCollectMode("insert"));
		assertFalse(this.scheme.isCollectMode(" "));
	}

	@Test
	void dataSetsAndRecordSets() throws Exception {
		// The action goes under "action", the first map under "dataset", and the second becomes
		// the entity.
		DataSet<Map<String, Object>> set = this.scheme.createDataSet("insert", Map.of("id", 1), Map.of("name", "x"));
		assertEquals("insert", set.get("action"));
		assertEquals(Map.of("id", 1), set.get("dataset"));
		assertEquals(Map.of("name", "x"), set.getEntity());
		DataSet<List<Object>> list = this.scheme.createDataList("list", Map.of(), List.of("id"));
		assertEquals(List.of("id"), list.get("entity"));

		try (Connection connection = DBConnection.getConnection("API")) {
			String sql = "select 7 as id, 'x' as name";
			try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
				// Without a class each row becomes a map keyed by column label; with Item.class it
				// is mapped into an Item.
				assertEquals(List.of(Map.of("id", 7, "name", "x")), this.scheme.createRecordSet(rs).getRows());
			}
			try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
				assertEquals("x", this.scheme.createRecordSet(rs, DbHandlerTest.Item.class).getRows().get(0).getName());
			}
		}
	}

	@Test
	void hooksAnswer501UntilFilled() {
		Tree params = new Tree().put("id", 1);
		// Each hook, left unfilled by a subclass, throws AppException with status 501.
		for (Executable call : new Executable[] {() -> this.scheme.insert(params), () -> this.scheme.delete(params),
				() -> this.scheme.retrieve(params), () -> this.scheme.collect(params), () -> this.scheme.execute(params)}) {
			assertEquals(501, assertThrows(AppException.class, call).getStatusCode());
		}
	}

}
