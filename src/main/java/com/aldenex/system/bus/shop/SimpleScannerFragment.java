package com.aldenex.system.bus.shop;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans three barcodes in order: vehicle, then service type, then part. The current step is kept
 * in the static field step.
 */
public class SimpleScannerFragment extends Fragment implements ZBarScannerView.ResultHandler {
    /**
     * Step counter: 0 is vehicle, 1 is service type, 2 is part, and 3 means all are scanned. It is
     * static so both activities can read and reset it.
     */
    public static int step=0;
	private ZBarScannerView mScannerView;
	ConnectionDetector cd; 
    Boolean isInternetPresent = false;
    /**
     * Set when Next is tapped and cleared on each scan. The host activity reads it to rebuild the
     * prompt on up-navigation.
     */
    public static boolean isClicked=false;
    
    TextView vehical_no,part_no,service_type,info_txt;
    Button button_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(getActivity());  
       
        return mScannerView;
    }    

    @Override
    public void onResume() {
        super.onResume();
        // Steps 0 and 2 start the camera here. Step 0 is a fresh run, and step 2 is set by
        // save-and-continue to rescan only the part. Step 1 starts it again only if Next had
        // started the service type scan before the pause.
        switch (step) {
        case 0:
            button_next=(Button) getActivity().findViewById(R.id.button_next);
            vehical_no=(TextView) getActivity().findViewById(R.id.vehical_no);
            part_no=(TextView) getActivity().findViewById(R.id.part_no);
            service_type=(TextView) getActivity().findViewById(R.id.service_type);
            info_txt=(TextView) getActivity().findViewById(R.id.info_txt);
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
            vehical_no.setText("");
            part_no.setText("");
            service_type.setText("");
            info_txt.setVisibility(View.VISIBLE);
            info_txt.setText("Scanning... Barcode of Vehicle");
            button_next.setVisibility(View.GONE);
        break;
		
        case 2:
	           button_next=(Button) getActivity().findViewById(R.id.button_next);
	           part_no=(TextView) getActivity().findViewById(R.id.part_no);
	           info_txt=(TextView) getActivity().findViewById(R.id.info_txt);
	           mScannerView.setResultHandler(this);
	           mScannerView.startCamera();
	           part_no.setText("");
	           info_txt.setVisibility(View.VISIBLE);
	           info_txt.setText("Scanning... Barcode of Part no.");
	           button_next.setVisibility(View.GONE);
	        break;	

        case 1:
            if (isClicked) {
                mScannerView.startCamera();
            }
            break;

        default:
            break;
        }

    }
 
  

    @Override
    public void handleResult(Result rawResult) {
    	if(rawResult!=null){
    		isClicked=false;
        	button_next=(Button) getActivity().findViewById(R.id.button_next);
            vehical_no=(TextView) getActivity().findViewById(R.id.vehical_no);
            part_no=(TextView) getActivity().findViewById(R.id.part_no);
            service_type=(TextView) getActivity().findViewById(R.id.service_type);
            
            try {
  				// The beep is best-effort. Any failure is ignored so that the scan still advances.
  				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
  				Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(),notification);
  				r.play();
  			} catch (Exception e) {
  			}
			
	       	button_next.setVisibility(View.VISIBLE);
	       	info_txt.setVisibility(View.GONE);
	       	switch (step) {
	       	case 0:
	       		vehical_no.setText(rawResult.getContents());
	       		button_next.setText("Click to Scan Service type   >>");
	       		break;
	       		
	       	case 1:
	       		service_type.setText(rawResult.getContents());
				button_next.setText("Click to Scan Part No.   >>");
	       		break;
	       		
	       	case 2:
	       		part_no.setText(rawResult.getContents());  	
	       		button_next.setText("Next >>");
	       		break;

				default:
				break;
			}
	          	
			// The listener is replaced on every scan. It reads step after the increment below, so it
			// starts the step after the one just scanned.
			button_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClicked=true;
					button_next.setVisibility(View.GONE);	
	    			info_txt.setVisibility(View.VISIBLE);
	    			if(step==0){
	    				//--------vehicle no
	    				mScannerView.startCamera();
	    				info_txt.setText("Scanning... Barcode of Vehicle no.");
	    			}
	    			
	    			else if(step==1){
	    				//-------- service type
   	    				mScannerView.startCamera();
   	    				info_txt.setText("Scanning... Barcode of Service type");
	    			}
	    			
	    			else if(step==2){
	    				//--------part no
   	    				mScannerView.startCamera();
   	    				info_txt.setText("Scanning... Barcode of Part no.");
	    			}
	    			
	    			else if(step==3){
						// step is 3 only after the part scan, so this opens the form with all three
						// values.
						Intent intent=new Intent(getActivity(),User_Input.class);
						intent.putExtra("vehical_no", vehical_no.getText().toString());
						intent.putExtra("part_no", part_no.getText().toString());
						 intent.putExtra("service_type", service_type.getText().toString());
						 
	    				getActivity().startActivity(intent);
	    			}
					
				}
	    	   	
	       	});
	        // Capped so step never goes past 3. For example, 2 becomes 3, and 3 stays 3 on any
	        // further scan.
	        if(step<=2){
	        	step++;
	        }
    	}else{
    		// An empty result restarts the camera and does not advance step.
    		mScannerView.startCamera();
    		Toast.makeText(getActivity(), "Nothing Scanned", Toast.LENGTH_LONG).show();
    	}
    }
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();         // Stop camera on pause
    }

  @Override
public void onDestroy() {
	super.onDestroy();
	 mScannerView.stopCamera();
  }
}
