package com.elrono.book.data;

import com.elrono.book.MainActivity;

// Gere donnees et de fichier de le DB
public class  DbCarnet {
    /**
     * Every DbTool method reads this field, so a DbCarnet must be built first.
     */
    public static SqliteHelper myhelper ;

    public DbCarnet(MainActivity myActivity) {

        myhelper = new SqliteHelper(myActivity);

        TableDesc myTableDesc = new TableDesc();
        // These tables must exist before the defaults below are written.
        myTableDesc.createTableOnlyNoExist("parameter") ;
        myTableDesc.createTableOnlyNoExist("user_photo");


        // Initialisation des parameters si absent
        DbTool.parameterWrite(false,"islangInit", "N");
        DbTool.parameterWrite(false,"lang_id", "3");
        DbTool.parameterWrite(false,"sessionid", "FAUX KEY");


    }

}
