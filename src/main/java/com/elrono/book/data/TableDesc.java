/*
 * Describes a fixed local SQLite schema and loads server JSON into it. Four parallel maps, all
 * filled by the constructor, hold per local table: its column names, each column's row in
 * COL_TYPE, the key of its JSON array in a server response, and the JSON row position to read for
 * each column. createTable turns the names and COL_TYPE rows into a CREATE TABLE statement.
 * initTable always drops and recreates a table, then inserts rows only when the JSON holds a
 * non-empty array under that table's mapped key. Most methods reach the database through
 * DbCarnet.myhelper; the others use the SQLiteDatabase passed to them.
 */
package com.elrono.book.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableDesc {

    /**
     * Maps a local table name to the key of its array in the server JSON; keys can repeat, e.g.
     * auth_message and message both read "message_cli".
     */
    private Hashtable<String, String> TABLE_TO_HTTP_TABLE;
    /**
     * For column j of a local table, entry j is the index in each JSON row array to read from;
     * e.g. grp_co {0,1,5} takes create_date from JSON index 5.
     */
    private Hashtable<String, Integer[]> TABLE_TO_HTTP_COL;
    /**
     * Column names in table order; position j lines up with entry j of the type array and of the
     * JSON column array.
     */
    private Hashtable<String, String[]> TABLE_TO_COLUMN_NAME;
    /**
     * Each value is a row index into COL_TYPE, e.g. 3 gives "TEXT NOT NULL PRIMARY KEY".
     */
    private Hashtable<String, Integer[]> TABLE_TO_COLUMN_TYPE;
	// column type descriptors: {SQL type, nullability, key}, referenced by index
	static final String COL_TYPE[][] = {
		                              {"INTEGER", "NOT NULL", "PRIMARY KEY"}
                                     ,{"INTEGER", "NOT NULL", ""}
									 ,{"INTEGER", "NULL", ""}
		                             ,{"TEXT", "NOT NULL", "PRIMARY KEY"}
									 ,{"TEXT", "NOT NULL", ""}
									 ,{"TEXT", "NULL", ""}
									 ,{"BLOB", "NOT NULL", ""}
									 ,{"BLOB", "NULL", ""}
											 };
    /**
     * Every map must be filled here before any other method runs, because they all read the maps
     * without null checks.
     */
    public TableDesc() {
		super();
		SetTableColumn();
        TABLE_TO_HTTP_TABLE = GetHttpTableMap();
        TABLE_TO_HTTP_COL = GetHttpColumnMap();
    }
	
	/**
	 * For each table the name array and type array must have the same length, since createTable
	 * reads the type at each column position.
	 */
	private void SetTableColumn() {
		TABLE_TO_COLUMN_NAME = new Hashtable<String, String[]>();
        TABLE_TO_COLUMN_TYPE = new Hashtable<String, Integer[]>();
		
		TABLE_TO_COLUMN_NAME.put("parameter",new String[]{
				 "p_key"
		        ,"p_value"
		         });
		// parameter has no HTTP mapping, so initTable recreates it but isValidInsertTable rejects
		// it and it stays empty; image_blob, user_photo, contact and contact_tmp are in the same
		// case.
		TABLE_TO_COLUMN_TYPE.put("parameter",new Integer[]{3,4});
		
		TABLE_TO_COLUMN_NAME.put("parameter_server",new String[]{
				 "p_key"
		        ,"p_value"
		         });
		TABLE_TO_COLUMN_TYPE.put("parameter_server",new Integer[]{3,4});
		
		TABLE_TO_COLUMN_NAME.put("image",new String[]{
				 "image_name"
		        ,"categorie"
				,"create_date"
		         });
		TABLE_TO_COLUMN_TYPE.put("image",new Integer[]{3,4,1});
		
		TABLE_TO_COLUMN_NAME.put("image_blob",new String[]{
				 "image_name"
		        ,"image"
				,"create_date"
		         });
		TABLE_TO_COLUMN_TYPE.put("image_blob",new Integer[]{3,7,1});
		
		TABLE_TO_COLUMN_NAME.put("param",new String[]{
				 "id"
		        ,"txt"
		         });
		// Type 0 makes id an INTEGER PRIMARY KEY, which in SQLite is an alias for the rowid.
		TABLE_TO_COLUMN_TYPE.put("param",new Integer[]{0,4});
		
		TABLE_TO_COLUMN_NAME.put("info_type",new String[]{
				 "info_type"
				,"type_index"
				,"type_index_create"
				,"image"
				,"len_max"
				,"categorie"
				,"url"
				,"val"
				,"help_image"
				,"content_type_desc"
				 });
		// Ten types for ten names; e.g. type_index gets 1, so it is "INTEGER NOT NULL".
		TABLE_TO_COLUMN_TYPE.put("info_type",new Integer[]{0,1,1,4,1,4,5,5,4,4});
		
		TABLE_TO_COLUMN_NAME.put("lang",new String[]{
				 "lang_id"
				,"code_ISO_639_1"
				,"orig_name"
				,"EN_name"
				 });
		TABLE_TO_COLUMN_TYPE.put("lang",new Integer[]{0,4,4,4});
		
		TABLE_TO_COLUMN_NAME.put("auth_lang_ui",new String[]{
				 "ui_code"
				,"jqm_page"
				,"html_type"
				,"txt"
				,"obj_name"
				,"obj_type"
				 });
		TABLE_TO_COLUMN_TYPE.put("auth_lang_ui",new Integer[]{3,4,4,4,5,5});
		
		TABLE_TO_COLUMN_NAME.put("auth_message",new String[]{
				 "msg_code"
				,"msg"
				 });
		TABLE_TO_COLUMN_TYPE.put("auth_message",new Integer[]{1,4});
		
		TABLE_TO_COLUMN_NAME.put("user_photo",new String[]{
				 "user_id"
		        ,"create_date"
				,"photo"
		         });
		TABLE_TO_COLUMN_TYPE.put("user_photo",new Integer[]{0,1,6});
		
		TABLE_TO_COLUMN_NAME.put("message",new String[]{
				 "msg_code"
				,"severity"
				,"txt"
				 });
		TABLE_TO_COLUMN_TYPE.put("message",new Integer[]{0,1,4});
		
		TABLE_TO_COLUMN_NAME.put("lang_trad",new String[]{
				 "cd"
				,"txt"
				 });
		TABLE_TO_COLUMN_TYPE.put("lang_trad",new Integer[]{0,4});
		
		TABLE_TO_COLUMN_NAME.put("groups",new String[]{
				 "group_id"
				,"group_name"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("groups",new Integer[]{0,4,1});
		
		TABLE_TO_COLUMN_NAME.put("connexions",new String[]{
				 "user_id"
				,"email"
				,"fname"
				,"lname"
				,"create_date"
				,"photo_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("connexions",new Integer[]{0,4,4,4,1,2});
		
		TABLE_TO_COLUMN_NAME.put("cx_req_from",new String[]{
				 "user_id"
				,"fname"
				,"lname"
				,"email"
				,"msg"
				,"create_date"
				,"photo_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("cx_req_from",new Integer[]{0,4,4,4,5,1,2});
		       
			
		TABLE_TO_COLUMN_NAME.put("cx_req_to",new String[]{
				 "email"
				,"msg"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("cx_req_to",new Integer[]{3,4,1});
		
		TABLE_TO_COLUMN_NAME.put("connexion_two",new String[]{
				 "user_id"
				,"email"
				,"fname"
				,"lname"
				,"photo_date"
				,"nb_link"
		        });
		TABLE_TO_COLUMN_TYPE.put("connexion_two",new Integer[]{0,4,4,4,2,2});
		
		TABLE_TO_COLUMN_NAME.put("grp_co",new String[]{
				 "group_id"
				,"user_id"
				,"create_date"
		        });
		// All three columns use type 1, so grp_co has no primary key and accepts duplicate rows.
		TABLE_TO_COLUMN_TYPE.put("grp_co",new Integer[]{1,1,1});
		
		TABLE_TO_COLUMN_NAME.put("info",new String[]{
				 "info_id"
				,"info_title"
				,"info_content"
				,"info_type"
				,"create_date"
				});
		TABLE_TO_COLUMN_TYPE.put("info",new Integer[]{0,5,4,1,1});
		
		TABLE_TO_COLUMN_NAME.put("info_group",new String[]{
				 "info_id"
				,"group_id"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("info_group",new Integer[]{1,1,1});
		
		TABLE_TO_COLUMN_NAME.put("info_crpdt",new String[]{
				 "owner_id"
				,"info_id"
				,"info_title"
				,"info_type"
				,"info_content"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("info_crpdt",new Integer[]{1,1,4,1,4,1});
		
		
		TABLE_TO_COLUMN_NAME.put("info_crpdt_gps_45_tmp",new String[]{
				 "owner_id"
				,"info_id"
				,"info_content"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("info_crpdt_gps_45_tmp",new Integer[]{1,1,4,1});
		
		
		TABLE_TO_COLUMN_NAME.put("info_subject",new String[]{
				 "info_id"
				,"lang_id"
				,"txt"
				,"create_date"
		        });
		TABLE_TO_COLUMN_TYPE.put("info_subject",new Integer[]{1,1,4,1});
				
		
		TABLE_TO_COLUMN_NAME.put("contact",new String[]{
				 "email"
				,"name"
		        });
		TABLE_TO_COLUMN_TYPE.put("contact",new Integer[]{3,5});
		
		TABLE_TO_COLUMN_NAME.put("contact_tmp",new String[]{
				 "email"
				,"name"
		        });
		// Unlike contact, contact_tmp has no primary key: both columns are nullable TEXT, so the
		// same email can appear more than once.
		TABLE_TO_COLUMN_TYPE.put("contact_tmp",new Integer[]{5,5});
	}

	/**
	 * Recreates view v11 on each call: one row per group with its count of info_group rows, its
	 * count of distinct grp_co members, and the latest info_crpdt create_date among those members'
	 * entries.
	 */
	public void create_view() {
		SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();

				db.execSQL("DROP VIEW IF EXISTS v11");

		String sqlv11 = "create view v11 as";
		         sqlv11 += " select A.group_id";
		         sqlv11 += "         ,A.group_name";
		         // The left joins give null for a group with no matching rows, so each null
		         // becomes 0; e.g. a group with no info_group rows shows nb_info 0.
		         sqlv11 += " ,case when B.nb_info1 is null then 0 else B.nb_info1 end nb_info";
		         sqlv11 += " ,case when C.nb_user1 is null then 0 else C.nb_user1 end nb_user";
		         sqlv11 += " ,case when C.create_date is null then 0 else C.create_date end create_date";
		         sqlv11 += " from groups A";
		         sqlv11 += " left join (select group_id,count(1) nb_info1";
		         sqlv11 += " from info_group";
		         sqlv11 += " group by group_id) B";
		         sqlv11 += " on A.group_id = B.group_id";
		         // max ignores the nulls produced for members without info_crpdt rows, so
		         // create_date is the newest date of any member who has one.
		         sqlv11 += " left join (select group_id,count(DISTINCT user_id) nb_user1,max(Y.create_date) create_date";
		         sqlv11 += " from grp_co X";
		         sqlv11 += " left join info_crpdt Y";
		         sqlv11 += " on X.user_id = Y.owner_id";
		         sqlv11 += " group by X.group_id) C";
		         sqlv11 += " on A.group_id = C.group_id";
        db.execSQL (sqlv11); 
		}





    private Hashtable<String, String> GetHttpTableMap() {
		Hashtable<String, String> d2h = new Hashtable<String, String>();

		d2h.put("parameter_server","parameter_server");
		d2h.put("image","image");
		d2h.put("param","param");
		d2h.put("info_type","info_type");
		d2h.put("lang","lang");
		d2h.put("auth_lang_ui","lang_ui");
		d2h.put("auth_message","message_cli");
		d2h.put("message","message_cli");
		d2h.put("lang_trad","lang_trad");
		d2h.put("groups","groups");
		d2h.put("connexions","connexions");
		d2h.put("cx_req_from","connexion_request_from");
		d2h.put("cx_req_to","connexion_request_to");
		d2h.put("connexion_two","connexion_two");
		d2h.put("grp_co","group_correspondant");
		d2h.put("info","info_txt_email_phone");
		d2h.put("info_group","info_group");
		d2h.put("info_crpdt","info_crpdt");

		d2h.put("info_crpdt_gps_45_tmp","realtime_gps");

		d2h.put("info_subject","info_subject");

        return d2h;
    }

    /**
     * Each array's length sets how many columns insertMultiRecord fills, so it must not exceed the
     * table's name array length.
     */
    private Hashtable<String,Integer[]> GetHttpColumnMap() {
		Hashtable<String, Integer[]> ch2c = new Hashtable<String, Integer[]>();
 
		ch2c.put("parameter_server", new Integer[]{0,1});
		ch2c.put("image", new Integer[]{0,1,2});
		ch2c.put("param", new Integer[]{0,1});
		ch2c.put("info_type", new Integer[]{0,1,2,3,4,5,6,7,8,9});
		ch2c.put("lang", new Integer[]{0,1,2,3});
		ch2c.put("auth_lang_ui", new Integer[]{0,1,2,3,4,5});
		ch2c.put("auth_message", new Integer[]{0,1});
		ch2c.put("message", new Integer[]{0,1,2});
		ch2c.put("lang_trad", new Integer[]{0,1});
		ch2c.put("groups", new Integer[]{0,1,2});
		ch2c.put("connexions", new Integer[]{0,1,2,3,4,5});
		ch2c.put("cx_req_from", new Integer[]{0,1,2,3,4,5,6});
		ch2c.put("cx_req_to", new Integer[]{0,1,2});
		ch2c.put("connexion_two", new Integer[]{0,1,2,3,4,5});
		// grp_co reads JSON indexes 0, 1 and 5, skipping 2 to 4 of the server row.
		ch2c.put("grp_co", new Integer[]{0,1,5});
		ch2c.put("info", new Integer[]{0,1,2,3,4});
		ch2c.put("info_group", new Integer[]{0,1,2});
		ch2c.put("info_crpdt", new Integer[]{0,1,2,3,4,5});
		
		ch2c.put("info_crpdt_gps_45_tmp", new Integer[]{0,1,2,3});
		
		ch2c.put("info_subject", new Integer[]{0,1,2,3});

        return ch2c;
    }
	/**
	 * Drops the tables holding groups, connections and info entries. Lookup tables such as lang,
	 * param and message, and contact_tmp, are kept. Only user_photo rows with user_id 0 are
	 * deleted; the table itself remains.
	 */
	public void cleanData(){
		SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();

		db.execSQL ("DROP TABLE IF EXISTS groups"); 
		db.execSQL ("DROP TABLE IF EXISTS connexions");
		db.execSQL ("DROP TABLE IF EXISTS cx_req_from");
		db.execSQL ("DROP TABLE IF EXISTS cx_req_to");
		db.execSQL ("DROP TABLE IF EXISTS grp_co");
		db.execSQL ("DROP TABLE IF EXISTS info");
		db.execSQL ("DROP TABLE IF EXISTS info_group");
		db.execSQL ("DROP TABLE IF EXISTS info_crpdt");
		db.execSQL ("DROP TABLE IF EXISTS info_crpdt_gps_45_tmp");
		db.execSQL ("DROP TABLE IF EXISTS info_subject");
		db.execSQL ("delete from user_photo where user_id=0");
		db.execSQL ("DROP TABLE IF EXISTS contact");
	}

	/**
	 * Hashtable keys come in no fixed order, so tables are rebuilt in an arbitrary order; every
	 * table in the schema loses its data.
	 */
	public void createTablesFromList(SQLiteDatabase database) {
	    Enumeration tableEnumeration = TABLE_TO_COLUMN_NAME.keys();
	    while (tableEnumeration.hasMoreElements()) {
            String tableName = (String) tableEnumeration.nextElement();
            dropAndCreateTable(database, tableName);
        }
    }

	public void deleteTablesFromList(SQLiteDatabase database) {
	    Enumeration tableEnumeration = TABLE_TO_COLUMN_NAME.keys();
	    while (tableEnumeration.hasMoreElements()) {
            String tableName = (String) tableEnumeration.nextElement();
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }
	
	/**
	 * Opens a writable handle, creates the table only if sqlite_master lacks it, then closes that
	 * handle.
	 */
	public void createTableOnlyNoExist(String tableName){
		
			SQLiteDatabase wdb;
			wdb = DbCarnet.myhelper.getWritableDatabase();
			
			if (!isTableExists(wdb, tableName)) {
				createTable(wdb, tableName);
            }
			wdb.close();
		
	}
	
	/**
	 * Returns true when sqlite_master has any row with this tbl_name; the name is bound as a
	 * parameter. A null cursor counts as not found.
	 */
	private boolean isTableExists(SQLiteDatabase db, String tableName) {
        
		String strSql =   "select DISTINCT tbl_name from sqlite_master "
		                + "where tbl_name = ?";
		Cursor rs = db.rawQuery (strSql,new String[]{tableName});

        if (rs != null) {
			if (rs.getCount()>0) {
				rs.close();
				return true;
			}
			rs.close();
        }
        return false;
    }
	/**
	 * For "param" this builds "CREATE TABLE param(id INTEGER NOT NULL PRIMARY KEY,txt TEXT NOT
	 * NULL )"; the trailing space comes from the empty key element. A name missing from the map
	 * leaves TblColumnName null and throws NullPointerException.
	 */
	private void createTable(SQLiteDatabase db,String tableName) {
	   String[] TblColumnName = TABLE_TO_COLUMN_NAME.get(tableName);
	   Integer[] TblColumnDesc = TABLE_TO_COLUMN_TYPE.get(tableName);
       String sqlStr = "CREATE TABLE " + tableName + "(";
	   
	   for (int i=0; i<TblColumnName.length;i++){
			if (i>0) {
			    sqlStr += ",";
			}
			sqlStr += TblColumnName[i] + " " + COL_TYPE[TblColumnDesc[i]][0]  + " " + COL_TYPE[TblColumnDesc[i]][1]  + " " + COL_TYPE[TblColumnDesc[i]][2];
	   }
	   sqlStr += ")";
	   db.execSQL (sqlStr);
    }
	public void dropAndCreateTable(SQLiteDatabase db,String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		createTable(db, tableName);
    }
	/**
	 * The table is emptied even when the JSON is missing or unusable, so a failed load leaves it
	 * empty rather than with old data.
	 */
	public void initTable(String tableName, JSONObject json) {

        SQLiteDatabase wdb;
        wdb = DbCarnet.myhelper.getWritableDatabase();
		
		dropAndCreateTable(wdb,tableName);
		
		if (isValidInsertTable(tableName,json)) {
		    insertMultiRecord(wdb,tableName,json);	
		}
	}
	/**
	 * A table is valid only when present in all four maps and the JSON has a non-empty array under
	 * its mapped key. A missing key or non-array value makes getJSONArray throw, which here means
	 * false.
	 */
	private boolean isValidInsertTable(String tableName, JSONObject json){
		try {
			if (!TABLE_TO_COLUMN_NAME.containsKey(tableName)) {
				return false;
			}
			if (!TABLE_TO_COLUMN_TYPE.containsKey(tableName)) {
				return false;
			}
			if (!TABLE_TO_HTTP_TABLE.containsKey(tableName)) {
				return false;
			}
			if (!TABLE_TO_HTTP_COL.containsKey(tableName)) {
				return false;
			}
    		JSONArray jsonArray1 = json.getJSONArray(TABLE_TO_HTTP_TABLE.get(tableName));
			if (jsonArray1==null) {
				return false;
			}
			if (jsonArray1.length()==0) {
				return false;
			}
		} catch (JSONException e) {
			return false;
		}	
		return true;
	}
	/**
	 * Each element of the mapped array must itself be a JSON array, one per row, read by position
	 * through TABLE_TO_HTTP_COL.
	 */
	public void insertMultiRecord(SQLiteDatabase wdb, String tableName, JSONObject json) {
		try {
            String[] TblColumnName = TABLE_TO_COLUMN_NAME.get(tableName);
            Integer[] TblColumnDesc = TABLE_TO_COLUMN_TYPE.get(tableName);
            Integer[] JsonColumnDesc = TABLE_TO_HTTP_COL.get(tableName);
    		// A JSONException on any row ends the whole loop silently; rows inserted before it
    		// remain, since no transaction wraps them.
    		JSONArray jsonArray1 = json.getJSONArray(TABLE_TO_HTTP_TABLE.get(tableName));
			for(int i = 0; i < jsonArray1.length(); i++) {       // loop through all records

	            JSONArray jsonRec = (JSONArray) jsonArray1.get(i);
                ContentValues Val = new ContentValues();
				for (int j=0; j<JsonColumnDesc.length;j++){     // loop through all json columns
                     String ColName = TblColumnName[j];
					 Integer JsCol = JsonColumnDesc[j];
					 // isNull is also true for an index past the row's end, so such a column is
					 // left out of Val and becomes SQL NULL.
					 if (!jsonRec.isNull(JsCol)){
						 String TblColumnDesc1 = COL_TYPE[TblColumnDesc[j]][0];
						 // Only INTEGER and TEXT are copied; a BLOB column matches no case and
						 // gets nothing from JSON.
						 switch(TblColumnDesc1) {
                            		case "INTEGER":
              					 		  Val.put(TblColumnName[j],jsonRec.getLong(JsCol));
                               	 	break;
									case "TEXT":
              					 		  Val.put(TblColumnName[j],jsonRec.getString(JsCol));
                               	 	break;
						 }
						 
					 }
				}
               // insert returns -1 instead of throwing on a constraint failure, e.g. a duplicate
               // primary key or a missing NOT NULL value, so that row is skipped and the loop goes
               // on.
               wdb.insert(tableName,null,Val);
			}
			} catch (JSONException e) {
			} 
	
	}	



}
