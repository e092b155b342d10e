/*
 * Marks a field or method with its database column: name, JDBC type (VARCHAR by default), key and
 * nullability, plus calculated, create, select and update flags. Kept at runtime for reflection.
 */
package com.fs.db.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.sql.Types;

@Inherited
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DbColumn {
	
	// DbResultSetMapper matches this against the column name or label, ignoring case.
	String name() default "";
	
	int type() default Types.VARCHAR;
	
	boolean key() default false;
	
	boolean nullable() default true;

	boolean calculated() default false;
	
	boolean created() default true;
	
	boolean selected() default true;
	
	boolean updated() default true;
	
}
