/*
 * Takes the server reply to a finished POST, chooses a handler by instructionCode and turns that
 * reply into local database changes through TableDesc and DbTool, then updates the screens through
 * PageList. Before the switch, onPostExecute filters out transport errors, null replies and
 * replies without a message_code, so the handlers can assume a parsed message_code. Most handlers
 * act only when message_code is 0. Many take the values they store from PostExecuteParam rather
 * than from the reply. They then refresh the page list that shows the changed rows and update a
 * menu counter.
 */
package com.elrono.book.http;

import com.elrono.book.app.AppData;
import com.elrono.book.data.DbTool;
import com.elrono.book.data.TableDesc;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.map.gps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpInstruction extends HttpPostAsynch {

	public HttpInstruction()
	{
		super() ;
	}
	@Override
	protected void onPostExecute(JSONObject post_response) {
		
		// A transport error stops here for every instruction. Only instruction 1 recovers, by
		// switching the navigation data to local data and starting GPS. For every other code the
		// error is dropped without a message.
		if (http_exception != null) {
			
			if (instructionCode == 1) {
				PageList.nav.nav_Data.using_local_data();
				gps.init_gps_location();
			}	
			return ;
		} 
		if (post_response == null) {
			PageList.notify_txt("Error 8 - No response from server");
			return;
		}			
		// -99 is only a starting value, because a missing key returns before the switch. Any reply
		// that reaches a handler has carried message_code.
		int message_code = -99 ;
			try {
				message_code = (int) post_response.get("message_code");
			} catch (JSONException e) {
				PageList.notify_txt("Error 9 - message_code does not exist - inst code : " + instructionCode);
			return ;
			}
	    // Case order has no effect. Codes 31, 32, 33 and 36 to 39 all share one update handler. A
	    // code not listed, for example 7 or 12, goes to post_instruction_unknowm, which is empty,
	    // so the reply is ignored. Code 0 is also routed to an empty handler.
	    switch (this.instructionCode)
	    {
	    	case 0: post_instruction_0(message_code, post_response); break ;
	    	case 1: post_instruction_1(message_code, post_response); break ;
		    case 2: post_instruction_2(message_code, post_response); break ;
		    case 3: post_instruction_3(message_code, post_response); break ;
		    case 4: post_instruction_4(message_code, post_response); break ;
		    case 5: post_instruction_5(message_code, post_response); break ;
		    case 6: post_instruction_6(message_code, post_response); break ;

		    case 11: post_instruction_11(message_code, post_response); break ;

		    case 15: post_instruction_15(message_code, post_response);  break;
		    case 16: post_instruction_16(message_code, post_response);  break;			    
		    case 17: post_instruction_17(message_code, post_response);  break;
		    
		    case 18: post_instruction_18(message_code, post_response);  break;
		    case 19: post_instruction_19(message_code, post_response);  break;
		    
		    case 13: post_instruction_13(message_code, post_response);  break;
		    case 10: post_instruction_10(message_code, post_response);  break;
		    case 9: post_instruction_9(message_code, post_response);  break;
		    
		    case 85: post_instruction_85(message_code, post_response);  break;
		    		    		
		    case 44: post_instruction_44(message_code, post_response);  break;
		    case 35: post_instruction_35(message_code, post_response);  break;
		    case 41: post_instruction_41(message_code, post_response);  break;
		    case 30: post_instruction_30(message_code, post_response);  break;
		    case 31: post_instruction_31_39(message_code, post_response);  break;
		    case 32: post_instruction_31_39(message_code, post_response);  break;
		    case 33: post_instruction_31_39(message_code, post_response);  break;
		    case 36: post_instruction_31_39(message_code, post_response);  break;
		    case 37: post_instruction_31_39(message_code, post_response);  break;
		    case 38: post_instruction_31_39(message_code, post_response);  break;
		    case 39: post_instruction_31_39(message_code, post_response);  break;
		    case 40: post_instruction_40(message_code, post_response);  break;
		    
		    case 20: post_instruction_20(message_code, post_response);  break;
		    case 51: post_instruction_51(message_code, post_response);  break;
		    case 22: post_instruction_22(message_code, post_response);  break;
		    case 23: post_instruction_23(message_code, post_response);  break;
		    case 21: post_instruction_21(message_code, post_response);  break;
		    
		    case 80: post_instruction_80(message_code, post_response);  break;
		    case 81: post_instruction_81(message_code, post_response);  break;
		    
		    case 82: post_instruction_82(message_code, post_response);  break;
		    case 83: post_instruction_83(message_code, post_response);  break;		    
		    
		    default : {
	    		post_instruction_unknowm(message_code, post_response);
		    }
	    }	    
	} 
	
	private void post_instruction_decape_depuis_oct2018(int message_code, JSONObject post_response)
	{
	}
	private void post_instruction_unknowm(int message_code, JSONObject post_response)
	{		
		
	}
	private void post_instruction_0(int message_code, JSONObject post_response)
	{
	   
	}
	/**
	 * Both branches open p11 on tab 0 and start GPS, so the user lands on the same page whether or
	 * not the server accepted. Only on success is the reply first copied into the local tables and
	 * the version parameters reset from it.
	 */
	private void post_instruction_1(int message_code, JSONObject post_response)
	{
		
		if (message_code == 0)
		{
			TableDesc tb_Desc = new TableDesc() ;
			PageList.nav.nav_Data.dbCopy(post_response, tb_Desc);
			
			Constant.reset_version_param(post_response, tb_Desc) ;
			PageList.app_open_page(0, "p11");
			gps.init_gps_location();
		} else
		{
			PageList.app_open_page(0, "p11");
			gps.init_gps_location();
		}		
	}
	
	/**
	 * The new group's id comes from the reply but its name comes from PostExecuteParam.
	 * set_date_delta runs before the insert, and the counter on menuItem0 is recounted afterwards
	 * from the database.
	 */
	private void post_instruction_2(int message_code, JSONObject post_response)
	{	
		if (message_code == 0)
		{		    	
	    	try {    		
	    		long new_grp_id = post_response.getLong("grp_id") ;
	    		DbTool.set_date_delta(post_response);
	    		DbTool.p11_grp_new(new_grp_id, PostExecuteParam.getString("group_name")) ;
	    		PageList.p11.refresh_list();	
	    		PageList.nav.nav_Data.setNumber(PageList.nav.menuItem0, AppData.getNumberBook(),8);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}
		}		
	}
	
	/**
	 * Reached only from case 13, so the instructionCode test always passes. The connection is
	 * deleted locally whatever message_code the server returned.
	 */
	private void post_instruction_13(int message_code, JSONObject post_response)
	{		
		if (this.instructionCode == 13)
	    {
			try {				 
				DbTool.p31_connexion_delete (PostExecuteParam.getLong("user_id")) ;			
				PageList.p31.refresh_list(false);
				PageList.notify(275); 
				PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2, AppData.getNumberConnexion(),10);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}  	       
	    }
	}	
	/**
	 * The name and id both come from PostExecuteParam, so the local rename repeats what was sent.
	 * The reply supplies only the success code.
	 */
	private void post_instruction_3(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{
			try {				 
	    		String New_name =    PostExecuteParam.getString("group_name") ;
				long Group_id = PostExecuteParam.getLong("group_id") ;			
				DbTool.p11_grp_rename (Group_id, New_name) ;			
				PageList.p11.refresh_list();
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}  	
		}		
	}	
	/**
	 * After the local delete, the book counter on menuItem0 is recounted so the menu matches the
	 * shortened list.
	 */
	private void post_instruction_4(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{
			try {
				long Group_id = PostExecuteParam.getLong("group_id") ;			
				DbTool.p11_grp_delete(Group_id) ;				
				PageList.p11.refresh_list();	
				PageList.nav.nav_Data.setNumber(PageList.nav.menuItem0, AppData.getNumberBook(),8);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}  	
		}		
	}	
	/**
	 * Reloads grp_co wholesale from the reply, then redraws p12 to show it.
	 */
	private void post_instruction_5(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {
		    TableDesc tb_Desc = new TableDesc() ;	 
		    tb_Desc.initTable("grp_co",post_response);   
		    PageList.p12.refresh_list();
	    }	
	}
	
	/**
	 * No message_code test: the local update, the p31 refresh and notification 223 run for any
	 * reply that got past onPostExecute.
	 */
	private void post_instruction_6(int message_code, JSONObject post_response)
	{
		try {
			DbTool.p31_req_to_update (PostExecuteParam.getString("email"), PostExecuteParam.getString("msg")) ;
			PageList.p31.refresh_list(false);
			PageList.notify(223);
		} catch (JSONException e) {
			PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
		}
	}
	
	/**
	 * Reached only from case 9 and ignores message_code. The pending request is removed by email
	 * from PostExecuteParam.
	 */
	private void post_instruction_9(int message_code, JSONObject post_response)
	{		
		if (this.instructionCode == 9)
	    {
			try {
				DbTool.p31_request_to_delete (PostExecuteParam.getString("email")) ;
				PageList.p31.refresh_list(false);
				PageList.notify(225);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}  
	       	       
	    }
	}	
	/**
	 * Like instruction 9, but the incoming request is removed by user_id instead of by email.
	 */
	private void post_instruction_10(int message_code, JSONObject post_response)
	{		
		if (this.instructionCode == 10)
	    {
			try {
				long user_id = PostExecuteParam.getLong("user_id") ;
				DbTool.p31_request_from_delete (user_id) ;
				
				PageList.p31.refresh_list(false);
				PageList.notify(226);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}         	       
	    }
	}	
	
	/**
	 * The correspondent row is identified by the pair group_id and owner_id, both taken from
	 * PostExecuteParam.
	 */
	private void post_instruction_11(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{
			try {				 
	    		long Group_id =    PostExecuteParam.getLong("group_id") ;
				long Owner_id = PostExecuteParam.getLong("owner_id") ;			
				DbTool.p12_correp_delete (Group_id, Owner_id) ;				
				PageList.p12.refresh_list();
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}        
		}		
	    
	}
	/**
	 * Reloads the same grp_co table as instruction 5, but refreshes p31 and the connection counter
	 * instead of p12.
	 */
	private void post_instruction_85(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {
		    TableDesc tb_Desc = new TableDesc() ;	 
		    tb_Desc.initTable("grp_co",post_response);   
		    PageList.p31.refresh_list_a(false);	
		    PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2, AppData.getNumberConnexion(),10);
	    }
	}
	
	/**
	 * Instructions 15, 16 and 17 reload nested sets of tables. 17 reloads info_subject, info_crpdt
	 * and info_crpdt_gps_45_tmp; 16 adds grp_co; 15 adds groups. In each, update_gps_45 is called
	 * only after the temporary GPS table has been reloaded from the reply.
	 */
	private void post_instruction_15(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{
			TableDesc tb_Desc = new TableDesc() ;		   
			tb_Desc.initTable("groups",post_response);   
		    tb_Desc.initTable("grp_co",post_response);    
		    tb_Desc.initTable("info_subject",post_response); 		    
		    tb_Desc.initTable("info_crpdt",post_response); 
		    tb_Desc.initTable("info_crpdt_gps_45_tmp",post_response); 
		    
		    DbTool.update_gps_45();	
		    
		    PageList.p11.refresh_list_pull();
			
		}		
	}
	private void post_instruction_16(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{
			TableDesc tb_Desc = new TableDesc() ;		   		    
		    tb_Desc.initTable("grp_co",post_response);    
		    tb_Desc.initTable("info_subject",post_response); 		    
		    tb_Desc.initTable("info_crpdt",post_response); 	
		    tb_Desc.initTable("info_crpdt_gps_45_tmp",post_response); 	
		    
		    DbTool.update_gps_45();	
		    
		    PageList.p12.refresh_list_pull();	
		}
	}
	private void post_instruction_17(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{			
			TableDesc tb_Desc = new TableDesc() ;		   		    
		    tb_Desc.initTable("info_subject",post_response); 		    
		    tb_Desc.initTable("info_crpdt",post_response); 		    
		    tb_Desc.initTable("info_crpdt_gps_45_tmp",post_response); 
		    
		    DbTool.update_gps_45();		  
		    
		    // Only one of the two user info pages is refreshed: p13_user_info when it is showing
		    // on tab 0, p32_user_info when it is showing on tab 2. Notification 250 is shown on
		    // success either way.
		    String CurrentPage = PageList.AppActivePage[PageList.ActiveTab] ;
		    if ( (CurrentPage.equals("p13_user_info")) && (PageList.ActiveTab == 0) )
		    {
				PageList.p13_user_info.refresh_list_pull();
		    }
			
			if ( (CurrentPage.equals("p32_user_info")) && (PageList.ActiveTab == 2 ) )
			{
				PageList.p32_user_info.refresh_list_pull();
			}	
			
			PageList.notify(250);
		}
	}
	
	/**
	 * The new info's id comes from the reply, its title from PostExecuteParam. The subject row is
	 * written under the current language id before the title is updated and the page is closed
	 * with a back press.
	 */
	private void post_instruction_30(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {
			try {
			    TableDesc tb_Desc = new TableDesc() ;		  
			    tb_Desc.initTable("info",post_response); //table info 
			    DbTool.set_date_delta(post_response);
			    		     
			    String Title = PostExecuteParam.getString("title") ;
				long InfoId = post_response.getLong("info_id") ;
				
				DbTool.addInfo_subject(InfoId, AppData.getLangId() , Title) ;
				
				PageList.notify(230);
			    PageList.p22.p_Data.updateLangTitle(InfoId) ;		    
			    PageList.nav.nav_Data.setNumber(PageList.nav.menuItem1, AppData.getNumberInfo(),9);
			    PageList.app_BackPressed(); 
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}
	    }	 
	}
	
	/**
	 * Every stored field comes from PostExecuteParam. The page is closed before notification 231
	 * is shown.
	 */
	private void post_instruction_31_39(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {	    	
	    	 try {
				
					int Info_type = PostExecuteParam.getInt("info_type") ;
					String Title = PostExecuteParam.getString("title") ;
					String Content = PostExecuteParam.getString("content") ;			
					long InfoId = PostExecuteParam.getLong("info_id") ;			
					DbTool.p22_info_update ( InfoId,   Info_type,   Title,   Content) ; 
					PageList.app_BackPressed(); 
					PageList.notify(231);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}
	        
	    }	
	}
	/**
	 * Adds run before deletes, each over its own array. For example, group_id_add [3,5] and
	 * group_id_delete [7] with info_id 12 give add_info_group(3,12), add_info_group(5,12), then
	 * delete_info_group(7,12). A bad element stops the loops midway, keeps the links already
	 * written and skips the p21 refresh.
	 */
	private void post_instruction_40(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {
			
			try {				
				
				DbTool.set_date_delta(post_response);
				long ChangingInfoId =  PostExecuteParam.getLong("info_id") ;
				
				JSONArray group_id_add = PostExecuteParam.getJSONArray("group_id_add") ;
				JSONArray group_id_delete = PostExecuteParam.getJSONArray("group_id_delete") ;
				
				int i = 0 ;			
				while ( i < group_id_add.length()) 
				{								
					long GroupIdAdd = group_id_add.getLong(i) ;
				    DbTool.add_info_group( GroupIdAdd,   ChangingInfoId) ;  
				    i =  i + 1 ;
				}
				
				i = 0 ;			
				while ( i < group_id_delete.length()) 
				{								
					long GroupIdDelete = group_id_delete.getLong(i) ;
				    DbTool.delete_info_group( GroupIdDelete,   ChangingInfoId) ;  
				    i =  i + 1 ;
				}
				
				PageList.p21.refresh_list();  
				PageList.notify(240);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}
	    }	
	}
	/**
	 * Reloads info_subject and info from the reply and shows 241 without refreshing any list.
	 */
	private void post_instruction_41(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {
		    TableDesc tb_Desc = new TableDesc() ;		    
		    tb_Desc.initTable("info_subject",post_response); 
		    tb_Desc.initTable("info",post_response); 
		    PageList.notify(241);  
	    }	
	}
	
	/**
	 * p21 is refreshed both before and after notification 235. The info counter on menuItem1 is
	 * recounted last.
	 */
	private void post_instruction_35(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{ 
			try {
				
				long ChangingInfoId = PostExecuteParam.getLong("info_id") ;
	    		
	    		DbTool.p21_delete_info(ChangingInfoId) ;
	    		PageList.p21.refresh_list(); 
	    		PageList.notify(235);  	    		
	    		PageList.p21.refresh_list();  	    		
	    		PageList.nav.nav_Data.setNumber(PageList.nav.menuItem1, AppData.getNumberInfo(),9);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}
	    	   
	    }	
	}
	/**
	 * The mirror of instruction 40: one group id from grp_id is fixed and the info ids vary. For
	 * example, info_id_add [4] and info_id_delete [9] with grp_id 2 give add_info_group(2,4), then
	 * delete_info_group(2,9). A JSON error here reports code 44 rather than 10.
	 */
	private void post_instruction_44(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {	    	
	    	try {
	    		
	    		AppData.getServerDate() ;
	    		
	    		long ChangingCorrepId = PostExecuteParam.getLong("grp_id") ;	
	    		
	    		JSONArray info_id_add = PostExecuteParam.getJSONArray("info_id_add") ;
				JSONArray info_id_delete = PostExecuteParam.getJSONArray("info_id_delete") ;
				
				int i = 0 ;			
				while ( i < info_id_add.length()) 
				{								
					long ChangingInfoId = info_id_add.getLong(i) ;
				    DbTool.add_info_group(  ChangingCorrepId,   ChangingInfoId) ;  
				    i =  i + 1 ;
				}
				
				i = 0 ;			
				while ( i < info_id_delete.length()) 
				{								
					long ChangingInfoId = info_id_delete.getLong(i) ;
				    DbTool.delete_info_group( ChangingCorrepId,   ChangingInfoId) ;  
				    i =  i + 1 ;
				}	    
							    			
				PageList.p11.refresh_list() ;
				PageList.notify(240);
			} catch (JSONException e) {
				PageList.notify_txt("Error 44 - JSON - inst code : " + this.instructionCode);
			}
	    }	
	}	
	
	/**
	 * Success is 1000, 1001 or 1002 rather than 0, and each reloads a different set. 1000 reloads
	 * only cx_req_to. 1001 reloads connexions and cx_req_from and recounts connections. 1002
	 * reloads all three and recounts. Any other code shows 218.
	 */
	private void post_instruction_19(int message_code, JSONObject post_response)
	{		
		if (this.instructionCode == 19)
	    {
			if ( (message_code == 1000) || (message_code == 1001) || (message_code == 1002) ) {
			
				TableDesc tb_Desc = new TableDesc() ;
								
				if (message_code == 1000)
				{
					tb_Desc.initTable("cx_req_to", post_response);
				} 				
				if (message_code == 1001)
				{
					tb_Desc.initTable("connexions", post_response);	
					tb_Desc.initTable("cx_req_from", post_response);	
					PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2, AppData.getNumberConnexion(),10);
				} 
				if (message_code == 1002)
				{
					tb_Desc.initTable("connexions", post_response);	
					tb_Desc.initTable("cx_req_from", post_response);	
					tb_Desc.initTable("cx_req_to", post_response);	
					PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2, AppData.getNumberConnexion(),10);
				} 
				
				String ActivePage = PageList.AppActivePage[PageList.ActiveTab]  ;
				// p32 is rebuilt only when it is showing on its tab, 2.
				if (  (ActivePage.equals("p32") )   &&  (PageList.ActiveTab == 2) ) {	
					PageList.p32.init_list();
				}
				
				PageList.notify(223);	
			} else {
				PageList.notify(218);
			}
	    }	
	}	
	/**
	 * On success the acceptance is finished by p31's page data; any other code shows 218.
	 */
	private void post_instruction_18(int message_code, JSONObject post_response)
	{
		
		  if (this.instructionCode == 18)
		    {
		    	if (message_code == 0) {	    		
		    		PageList.p31.p_Data.accept_request_post();
		    	} else {
		    		PageList.notify(218);
		    	}
		    	
		    }	
	}	
	
	/**
	 * 1004 is handled like 0: the three connection tables are reloaded, p31 is refreshed and the
	 * connection counter is recounted.
	 */
	private void post_instruction_51(int message_code, JSONObject post_response)
	{
		if ( (message_code == 0) || (message_code == 1004) ) {
			
			TableDesc tb_Desc = new TableDesc() ;
			tb_Desc.initTable("connexions", post_response);
			tb_Desc.initTable("cx_req_from", post_response);
			tb_Desc.initTable("cx_req_to", post_response);
			PageList.p31.refresh_list_pull(); ;
			PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2, AppData.getNumberConnexion(),10);
			PageList.notify(251);
		}
	}
	
	/**
	 * lang_id is saved before the message, translation and info tables are reloaded. Both the
	 * settings page and the navigation then re-apply the UI language.
	 */
	private void post_instruction_20(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{ 
			try {
				int LangId = PostExecuteParam.getInt("lang_id") ;
				TableDesc tb_Desc = new TableDesc() ;
				DbTool.parameterWrite(true, "lang_id", Integer.toString(LangId)); 
				
				tb_Desc.initTable("message",post_response);			
				tb_Desc.initTable("lang_trad",post_response); 
				tb_Desc.initTable("info",post_response); 
				tb_Desc.initTable("info_crpdt",post_response); 
				
				PageList.p41.p_Data.setUILang() ;
				PageList.nav.nav_Data.setUILangNav();				
				PageList.notify(229);
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			}  	    
		}		
	}
	/**
	 * optString does not throw on a missing key, so no try block is needed and both names are
	 * written whenever message_code is 0.
	 */
	private void post_instruction_21(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
	    {   
				DbTool.parameterWrite(true, "first_name", PostExecuteParam.optString("new_fname"));
				DbTool.parameterWrite(true, "last_name", PostExecuteParam.optString("new_lname"));
				PageList.notify(276);
	    }	
	}
	
	/**
	 * Opens p42 on tab 3 for any reply that reached the switch, whatever message_code the server
	 * returned.
	 */
	private void post_instruction_22(int message_code, JSONObject post_response)
	{
		if (this.instructionCode == 22)
		{			    			    	
			PageList.app_open_page(3, "p42");
		}
	}	

	/**
	 * The new email is read from PageList.new_email, not from the reply or PostExecuteParam. On
	 * failure nothing is saved and 282 is shown.
	 */
	private void post_instruction_23(int message_code, JSONObject post_response)
	{
		if (message_code == 0)
		{ 			
			PageList.app_BackPressed(); 	
			
			 DbTool.parameterWrite(true, "email", PageList.new_email);
			 PageList.p41.bt_email.setText(PageList.new_email);
			 
			 PageList.notify(283);
			 
		} else {			
			
			PageList.notify(282);
		}		
	}
	
	/**
	 * The try covers only our own location. If lat_long is missing, the error is shown but the
	 * correspondents' temporary GPS table is still reloaded and their locations refreshed.
	 */
	private void post_instruction_80(int message_code, JSONObject post_response)  
	{	   
		if (message_code == 0)
		{ 
			try {	    		
				long LastRequest = AppData.getServerDate() ;
				String LatLng = PostExecuteParam.getString("lat_long");
				
				DbTool.update_my_gps_45(LatLng);
				gps.refresh_my_location_45_on_http(LatLng);
				
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			} 
						
			TableDesc tb_Desc = new TableDesc() ;
			tb_Desc.initTable("info_crpdt_gps_45_tmp",post_response);
			DbTool.update_gps_45();	
			
			gps.refresh_corres_location_via_HTTP_and_Sqlite();	
		}		
	}
	/**
	 * Updates only our own position and, unlike 80, sets the date delta first. Correspondents'
	 * positions are left untouched.
	 */
	private void post_instruction_81(int message_code, JSONObject post_response)  
	{
		if (message_code == 0)
		{ 
			try {				
				DbTool.set_date_delta(post_response);
				String LatLng = PostExecuteParam.getString("lat_long");
										
				DbTool.update_my_gps_45(LatLng);
				gps.refresh_my_location_45_on_http(LatLng);
			
			} catch (JSONException e) {
				PageList.notify_txt("Error 10 - JSON - inst code : " + this.instructionCode);
			} 			 		    
		} 	
	}
	/**
	 * Updates only the correspondents' positions: the temporary GPS table is reloaded, merged by
	 * update_gps_45, then shown on the map.
	 */
	private void post_instruction_82(int message_code, JSONObject post_response)  
	{
		if (message_code == 0)
		{ 
						
			TableDesc tb_Desc = new TableDesc() ;
			tb_Desc.initTable("info_crpdt_gps_45_tmp",post_response);
			DbTool.update_gps_45();	
			
			gps.refresh_corres_location_via_HTTP_and_Sqlite();

		} 	
	}
	/**
	 * Success only shows notification 280; other codes do nothing.
	 */
	private void post_instruction_83(int message_code, JSONObject post_response)  
	{
		if (message_code == 0)
		{ 
			PageList.notify( 280) ;
			
		} 	
	}
	
	
}
