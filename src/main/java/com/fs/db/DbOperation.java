/*
 * Named string keys for data operations, passed as the operation name to DbControl's tracking.
 * Values are all lowercase, and each differs from the others, including singular/plural pairs such
 * as GROUP/GROUPS, LIST/LISTS and CATEGORY/CATEGORIES.
 */
package com.fs.db;

public class DbOperation {

	/**
	 * These first eleven names, through EXECUTE, are the ones DbControl's Context operations pass
	 * to exposeFunctional, one per public operation.
	 */
	public static final String INSERT = "insert";
	public static final String RETRIEVE = "retrieve";
	public static final String UPDATE = "update";
	public static final String DELETE = "delete";
	public static final String COLLECT = "collect";
	public static final String REMOVE = "remove";
	public static final String CREATE = "create";
	public static final String FIND = "find";
	public static final String CLEAR = "clear";
	public static final String LIST = "list";
	public static final String EXECUTE = "execute";
	/**
	 * From COUNT onward, none of these names is passed by DbControl's public operations.
	 */
	public static final String COUNT = "count";
	public static final String GET = "get";
	public static final String ADD = "add";
	public static final String EDIT = "edit";
	public static final String RETRIEVAL = "retrieval";
	public static final String FETCH = "fetch";
	public static final String SEARCH = "search";
	public static final String QUERY = "query";
	public static final String VIEW = "view";
	public static final String ERASE = "erase";
	public static final String IMPORT = "import";
	public static final String EXPORT = "export";
	public static final String DOWNLOAD = "download";
	public static final String LAUNCH = "launch";
	public static final String VALIDATE = "validate";
	public static final String ENTRY = "entry";
	public static final String VERIFY = "verify";
	public static final String INQUIRY = "inquiry";
	public static final String DISPLAY = "display";
	public static final String RESUME = "resume";
	public static final String GENERATE = "generate";
	public static final String HTML = "html";
	public static final String GROUP = "group";
	public static final String GROUPS = "groups";
	public static final String LISTS = "lists";
	public static final String CATEGORY = "category";
	public static final String CATEGORIES = "categories";

	/**
	 * The private constructor stops instances from being created, so the class only serves its
	 * constants.
	 */
	private DbOperation() {
	}

}
