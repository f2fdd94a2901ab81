package com.elrono.book.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrono.book.global.Constant;

// Ouvre le fichier de la DB; les tables viennent de TableDesc.
public class SqliteHelper extends SQLiteOpenHelper {

    // The file name must never change, or every stored value is lost.
    private static final String DB_NAME = "carnet.db";

    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, Constant.NEW_VERSION_DB);
    }

    // Works on the db it is given only: DbCarnet.myhelper is not ready yet.
    @Override
    public void onCreate(SQLiteDatabase db) {
        new TableDesc().createTablesFromList(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new TableDesc().deleteTablesFromList(db);
        db.execSQL("DROP VIEW IF EXISTS v11");
        onCreate(db);
    }
}
