/*
 * Hosts the scanning screen and handles what lies outside the fragment: the back key, Up, the
 * server address dialog, the exit dialog and a help screen. It shares SimpleScannerFragment's
 * static step and isClicked, stepping back and relabelling the same views the fragment updates, so
 * both must agree on what each step value means. The server address entered here is stored in
 * preferences, and CallWebServiceAsyncTask builds its request URL from the saved base.
 */
package com.aldenex.system.bus.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleScannerFragmentActivity extends ActionBarActivity {
	String ip;
	Context context;
	LinearLayout rectView_main;
	TextView vehical_no,part_no,service_type,info_txt;
    Button button_next;
	ActionBar actionBar;	
	
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_simple_scanner_fragment);
        context=this;
        
        
        // User_Input relaunches this activity with EXIT and CLEAR_TOP to end the flow. step is reset
        // so the next run starts at the vehicle scan. The rest of onCreate still runs before the
        // activity closes.
        if(getIntent().getBooleanExtra("EXIT", false)){
			SimpleScannerFragment.step=0;
			finish();
		}
  
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Only button_next and info_txt are looked up here; the TextViews for the scanned values
        // are found in onSupportNavigateUp when they are needed.
        button_next=(Button) findViewById(R.id.button_next);
        info_txt=(TextView)findViewById(R.id.info_txt);
        button_next.setText("Scanning... Barcode of Vehicle");
        button_next.setVisibility(View.GONE);
        rectView_main=(LinearLayout)findViewById(R.id.rectView_main);
        rectView_main.setVisibility(View.VISIBLE);
        
     
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key never closes the screen directly; it opens the exit dialog and returns true
	    // so the default handling is skipped.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	showExitDialog();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_ipSave) {
        	showDialog();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        else if(id==R.id.action_help){
        	Intent intent=new Intent(SimpleScannerFragmentActivity.this,HelpActivity.class);
        	startActivity(intent);
        }
      
        return super.onOptionsItemSelected(item);
    }
    
    public void showDialog() {
		final Dialog builder = new Dialog(context);
		builder.setTitle("Enter Server Adderss");
		builder.setContentView(R.layout.msg_dialog);
		Button button_ok = (Button) builder.findViewById(R.id.button_ok);
		Button button_cancel = (Button) builder.findViewById(R.id.button_cancel);
		final EditText ip_edittxt = (EditText) builder
				.findViewById(R.id.cost_txtview);
		
		// The raw address is prefilled and the cursor moved to its end, so a saved address can be
		// edited rather than retyped.
		String savedIp = Util.getStringPreferences(context, "ip", "");
		if (!savedIp.equals("")) {
			ip_edittxt.setText(savedIp);
			ip_edittxt.setSelection(ip_edittxt.getText().length());
		}
		// This runs 20 ms later, after builder.show() at the end of this method, so the field is
		// on screen when the keyboard is requested for it.
		ip_edittxt.postDelayed(new Runnable(){
			public void run() {          
				InputMethodManager keyboard = (InputMethodManager)getSystemService(context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(ip_edittxt, 0);
			}
			}, 20);
		
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input keeps the previously saved address and URL, but the dialog still
				// closes.
				if (!ip_edittxt.getText().toString().isEmpty()) {
					ip = ip_edittxt.getText().toString();
					Util.saveStringPreferences(context, "ip", ip);
					System.out.println("ip address= http://"+ip +"/TMWinServiceApp/api/workorder");
					Util.saveStringPreferences(context, "URL",
							"http://" + ip +"/TMWinServiceApp");

				}
				
				InputMethodManager imm = (InputMethodManager)
				getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				builder.cancel();
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager)
				getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				builder.cancel();
			}
		});

		builder.show();
	}
  
    /**
     * Only OK finishes the activity. The step counter is reset so the next run starts at the
     * vehicle scan.
     */
    public void showExitDialog() {
		final Dialog builder = new Dialog(SimpleScannerFragmentActivity.this);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.exit_dailog);
		Button button_ok = (Button) builder.findViewById(R.id.button_ok);
		Button button_cancel = (Button) builder.findViewById(R.id.button_cancel);

		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				SimpleScannerFragment.step=0;
				finish();
			}
		});

		// Cancel only closes the dialog, leaving step and the scanned values as they are.
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				builder.cancel();
			}
		});

		builder.show();
	}
    
    
    
	/**
	 * Up steps back one scan. step is decremented first, but the switch uses the old value: 1 clears
	 * the vehicle, 2 the service type, 3 the part. At 0 the exit dialog is shown instead.
	 */
	public boolean onSupportNavigateUp() {
       System.out.println("Back pressed==");
       // Both values are read before step is changed. isClicked tells whether Next had already
       // started the scan for the current step: if so, the camera is running and the hint text
       // shows; otherwise the Next button is shown again.
       int step=SimpleScannerFragment.step;
       boolean isClicked=SimpleScannerFragment.isClicked;
       
       // At 0, step stays at 0 and never goes negative.
       if(step>0){
    	   SimpleScannerFragment.step=step-1;
       }else{
    	   showExitDialog();
       }
       
       // For example, with step 2 and isClicked false, step becomes 1, the service type is cleared
       // and the button offers its rescan; pressing it then reaches the fragment's step 1 branch,
       // which scans the service type.
       switch (step) {
	case 1:
		      // When isClicked is true the camera is still scanning, and because step is now 0 the
		      // fragment's handler writes the next result into vehical_no.
		      if(isClicked){
				  info_txt.setVisibility(View.VISIBLE);
			      button_next.setVisibility(View.GONE);
			      info_txt.setText("Scanning... Barcode of Vehicle no.");
				}else{
					info_txt.setVisibility(View.GONE);
					button_next.setVisibility(View.VISIBLE);
		      	    button_next.setText("Click to Scan Vehicle No.  >>");
				}
		      vehical_no=(TextView) findViewById(R.id.vehical_no);
	          vehical_no.setText("");
		     
		break;
	
	case 2:
		      if(isClicked){
				  info_txt.setVisibility(View.VISIBLE);
			      button_next.setVisibility(View.GONE);
			      info_txt.setText("Scanning... Barcode of Service type");
				}else{
					info_txt.setVisibility(View.GONE);
					button_next.setVisibility(View.VISIBLE);
		      	    button_next.setText("Click to Scan Service type   >>");
				}
		      service_type=(TextView) findViewById(R.id.service_type);
		      service_type.setText("");
		break;
		
	case 3:
	       
	      if(isClicked){
			  info_txt.setVisibility(View.VISIBLE);
		      button_next.setVisibility(View.GONE);
		      info_txt.setText("Scanning... Barcode of Part no.");
			}else{
				info_txt.setVisibility(View.GONE);
				button_next.setVisibility(View.VISIBLE);
	      	    button_next.setText("Click to Scan Part No.   >>");
			}
	       part_no=(TextView)findViewById(R.id.part_no);
		   part_no.setText("");
		 
		break;
	   
		// Step 0 lands here after the exit dialog is shown, with nothing to clear.
		default:
			break;
		}
       
       
		return super.onSupportNavigateUp();
	  

	}
}
