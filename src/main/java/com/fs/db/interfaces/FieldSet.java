/*
 * Lets a mapped row object read extra values from the current row.
 */
package com.fs.db.interfaces;

import java.sql.ResultSet;

public interface FieldSet {

	public void fetchResult(ResultSet rs) throws Exception;
	
}
