/*
 * Confirmation screen for quitting the app. exitbutton0 sends an exit request on a background
 * NetThread without waiting for the reply. It then finishes this screen and the static MainMenu
 * and UserLogin instances where they are set, and stops DriverUpdateServ. exitbutton1 and any
 * touch only close this screen.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.service.DriverUpdateServ;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;

public class Exit extends Activity implements Request.ReceiveDataListener{
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.exit_dialog);       
	    }
	  

	  public void exitbutton0(View v){
		  // The request's reply comes back through response, which ignores it, so the shutdown
		  // below does not depend on it.
		  Request r = RequestFactory.createRequest(RequestFactory.REQ_EXIT, Exit.this, Exit.this, new HashMap<>());
		  new NetThread(r, Exit.this).start();
		  
		  if(MainMenu.instance == null)
			  System.out.println("heartTest break MainMenu instance is null");
		  if(UserLogin.instance == null)
			  System.out.println("heartTest break UserLogin instance is null");
		  this.finish();
		  // Each static instance is finished only when it is non-null.
		  if(MainMenu.instance != null)
			  MainMenu.instance.finish();
		  if(UserLogin.instance != null)
			  UserLogin.instance.finish();
		  this.stopService(new Intent(Exit.this, DriverUpdateServ.class)); 
	  }
	  
	  public void exitbutton1(View v){
		  finish();
	  }

	@Override
	public void response(Request request, Object result) {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches this activity closes it, the same as exitbutton1, and returning
		// true marks the event as consumed.
		finish();
		return true;
		
	}

}
