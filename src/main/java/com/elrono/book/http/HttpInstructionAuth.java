/*
 * Handles replies to the requests made from the login, register, forgot and password screens. A
 * successful 80 loads the language list, UI texts and messages, marks islangInit as Y, applies the
 * language, then loads image data and starts the emoji download. A successful 81 reloads only the
 * UI texts and messages. Codes 62, 70, 71 and 61 pass message_code, whatever it is, to the
 * matching screen's httpReception. Codes 80 and 81 here mean different things from the same codes
 * in HttpInstruction.
 */
package com.elrono.book.http;

import com.elrono.book.data.DbTool;
import com.elrono.book.data.TableDesc;
import com.elrono.book.global.PageList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInstructionAuth extends HttpPostAsynch {

	public HttpInstructionAuth()
	{
		super() ;
	}
	@Override
	protected void onPostExecute(JSONObject post_response) {
		int message_code = -99 ;
		// Unlike HttpInstruction, the transport error is shown to the user. A null reply or a
		// missing message_code returns silently.
		if (http_exception != null) {
			   PageList.notify_txt(http_exception);
			return;
		}
		if (post_response == null) {
			return;
		}

		try {
			message_code = (int) post_response.get("message_code");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		  if ( (this.instructionCode == 80) && 
				  (message_code == 0) )
		    {
		    	 		    
			  TableDesc tb_Desc = new TableDesc() ;
			    tb_Desc.initTable("lang",post_response); 
			    tb_Desc.initTable("auth_lang_ui",post_response);
			    DbTool.parameterWrite(true,"islangInit","Y");
			     
			    tb_Desc.initTable("auth_message",post_response); 
			    PageList.auLogin.setUILang() ;
  
			    tb_Desc.initTable("image",post_response); 
			    tb_Desc.createTableOnlyNoExist("image_blob"); 
			    PageList.auLogin.auLoginData.download_BookEmjoi() ;
					     		     
		    } else if ( (this.instructionCode == 81) && 
				  (message_code == 0) )
		    {
		    	 TableDesc tb_Desc = new TableDesc() ;		    
				    tb_Desc.initTable("auth_lang_ui",post_response);
				    DbTool.parameterWrite(true,"islangInit","Y");
				     
				    tb_Desc.initTable("auth_message",post_response); 
				    PageList.auLogin.setUILang() ;
		    }	else {
		    	
		    	// A failed 80 or 81 also falls into this branch, but matches none of these codes,
		    	// so nothing happens.
		    	if ( this.instructionCode == 62)
		    	{
		    		PageList.auLogin.httpReception(message_code,post_response) ;
		    	}	
		    	
		    	if ( this.instructionCode == 70)
		    	{
		    		PageList.auForgot.httpReception(message_code) ;
		    	}	
		    	
		    	if ( this.instructionCode == 71)
		    	{
		    		PageList.auPassword.httpReception(message_code) ;
		    	}	
		    	
		    	if ( this.instructionCode == 61)
		    	{
		    		PageList.auRegister.httpReception(message_code) ;
		    	}	
		    	
		    	
		    }
	}
}
