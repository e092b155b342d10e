/*
 * Pairs a reflected field with its DbColumn annotation, and collects those pairs for a class.
 */
package com.fs.db.util;

import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbColumnSetting {

	private Field field;
	private DbColumn column;
	
	public DbColumnSetting(Field field, DbColumn column) {
		this.field = field;
		this.column = column;
	}
	
	/**
	 * Only fields declared directly on a DbTable-annotated class count, so inherited fields and
	 * annotated methods are skipped; a class without DbTable gives an empty list, never null.
	 */
	public static List<DbColumnSetting> getFieldSettings(Class<?> clazz) throws Exception {
		List<DbColumnSetting> results = new ArrayList<>();
		if (clazz.isAnnotationPresent(DbTable.class)) {
		    for (Field f : clazz.getDeclaredFields()) {
		    	DbColumn col = f.getAnnotation(DbColumn.class);
		    	if (col != null) {
		    		results.add(new DbColumnSetting(f,  col));
		    	}
		    }
			return results;
		}
		return results;
	}
	
	public DbColumn getColumn() {
		return column;
	}
	
	public Field getField() {
		return field;
	}
	
}
