/*
 * Holds one row of P21's info list as built by P21_Data.getInfoList, in public fields the adapter
 * reads directly. dt is passed to AppData.SinceFromInt to show the row's age.
 */
package com.elrono.book.app;

public class  P21_Row {

    public long info_id ;
    public int info_type ;
    public String info_title ;
    public String info_content ;
    public int nb_grp;
    public long dt ;

    public  P21_Row (long row_info_id , int row_info_type , String row_info_title , String row_info_content,int row_nb_grp ,long row_dt){
        info_id = row_info_id ;
        info_type = row_info_type ;
        info_title = row_info_title ;
        info_content = row_info_content ;
        nb_grp = row_nb_grp ;
        dt = row_dt ;
    }

}
