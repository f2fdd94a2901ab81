package com.elrono.book.global;

import com.elrono.book.app.AppData;
import com.google.android.gms.maps.GoogleMap;

import java.util.Calendar;

/**
 * Holds GPS timing as static state shared by the whole app. The effective GPS frequency is the
 * smaller of the partners' rate and my own.
 */
public class Variable {
	
	//  HOW IT WORKS
	//  It is the minimum of the durations (beetwen mine od my corrrespondents) that will be applicated
	//  
	//  GPS_TIME_TO_STOP : date when GPS must be stoped
	public static long GPS_TIME_TO_STOP ;
	//  GPS_FREQUENCY_GET : frequency requested by partners
	//  GPS_FREQUENCY_SET : frequency choose by myself 
	public static int GPS_FREQUENCY_GET ;
	public static int GPS_FREQUENCY_SET ;

	public static int MAP_TYPE_P22 = GoogleMap.MAP_TYPE_NORMAL ; 
	
	/**
	 * Returns true only once now is strictly past GPS_TIME_TO_STOP. While the field is still 0
	 * this is always true.
	 */
	public static boolean isTimeExpire()
	{		
		long Now = System.currentTimeMillis();	
		 
	    if (GPS_TIME_TO_STOP < Now){
	       return true ;
	    }
	    return false ;
	}
	public static String TimeToStop()
 	{
	  long now = Calendar.getInstance().getTime().getTime() ;
	  long diff = (GPS_TIME_TO_STOP - System.currentTimeMillis() ) ;
	    
	  String Result = "OFF" ;
	    if (diff > 0 ) {
	    	// diff is in milliseconds and is turned into whole seconds, so 90500 ms becomes 90.
	    	Result = AppData.getSinceFromSecondDiff( (diff/1000) ) ;
	    }
	    return  Result ;
 	}
	public static int getGPSTimeLeft()
	 	{
	 		long Now = System.currentTimeMillis();	
		    // Truncates toward zero, so 150000 ms left gives 2. A past stop time gives a negative
		    // value, which is clamped to 0 below.
		    int Minutes = (int) (( GPS_TIME_TO_STOP - Now ) / (60*1000)) ;
		 
		    if (Minutes <= 0){
		    	Minutes = 0 ;
		    }
		    return Minutes ;
	 	}
	/**
	 * Zero means no rate set. Returns the smaller non-zero rate, so SET 30 and GET 10 give 10.
	 * Both zero gives 0.
	 */
	public static int getMinNoZero()
	{
		if (Variable.GPS_FREQUENCY_SET == 0)
		{
			return Variable.GPS_FREQUENCY_GET ;
		}
		if (Variable.GPS_FREQUENCY_GET == 0)
		{
			return Variable.GPS_FREQUENCY_SET ;
		}
		if (Variable.GPS_FREQUENCY_SET > Variable.GPS_FREQUENCY_GET )
		{
			return Variable.GPS_FREQUENCY_GET ;
		}
		
		return Variable.GPS_FREQUENCY_SET ;
	}

}
