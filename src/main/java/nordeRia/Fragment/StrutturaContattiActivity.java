/*
 * Shows a venue's contacts full screen on smaller devices in portrait. On screens over 614400
 * pixels and over 7 inches it finishes at once without showing anything. Otherwise it inflates a
 * layout holding the contacts fragment and passes the venue id, name and contacts from the intent
 * extras to that fragment. It then wires the fragment's return button and a vertical fling gesture
 * so that either one closes the screen with the same exit animation. It can also build two waiting
 * dialogs on request.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

public class StrutturaContattiActivity extends FragmentActivity {

	/**
	 * Dialog ids understood by onCreateDialog; any other id yields null.
	 */
	private static final int  WAITING_PROGRESS_DIALOG_ID 	= 0x1;
	private static final int  WAITING_PROGRESS_TABLE 		= 0x2;
	
	/**
	 * Holds whichever progress dialog was built last; both ids reuse this field.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Stays null when the activity finishes early or has no extras, and onTouchEvent checks for
	 * that.
	 */
	private GestureDetector mGestureDetector 	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int screenPixels = width * height;   
        
        //calcolo diagonale display in pollici
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int absoluteHeightInPx = dm.heightPixels;
		int absoluteWidthInPx = dm.widthPixels;
		double diaDisplPixels = Math.sqrt((absoluteHeightInPx * absoluteHeightInPx) + (absoluteWidthInPx * absoluteWidthInPx));		
		double diaDisplInchs = diaDisplPixels / dm.densityDpi;
        
        // Strict comparisons: unlike the start screen's >= 614400 and not-below-7 test, a device
        // at exactly 614400 pixels or exactly 7 inches stays here.
        if(screenPixels > 614400 && diaDisplInchs > 7) {// 800x768
        	finish();
        }
        else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	// The fragment is declared in this layout, so its views already exist after this call;
        	// putParameter writes into them.
        	setContentView(R.layout.struttura_contatti_fragment);
        	Bundle bundle = getIntent().getExtras();
        	
        	if(bundle != null) {
            	// Extras expected: struttura.id (int), struttura.nome (String) and
            	// struttura.contatti (a Parcelable array of contacts).
            	int idStruttura = bundle.getInt("struttura.id");
            	String nomeStruttura = bundle.getString("struttura.nome");
            	Parcelable[] contattiParcelable = (Parcelable[]) bundle.getParcelableArray("struttura.contatti");
            	
            	StrutturaContattiFragment strutturaContattiFragment = (StrutturaContattiFragment) getSupportFragmentManager().
            																	findFragmentById(R.id.strutturaContattiFragment);
            	
            	// isInLayout confirms the fragment came from the XML layout and was not added at
            	// runtime.
            	if (strutturaContattiFragment != null && strutturaContattiFragment.isInLayout()) {
            		
            		strutturaContattiFragment.putParameter(idStruttura, nomeStruttura, contattiParcelable);

            		// The button is a public field filled in the fragment's onCreateView, which
            		// must have run before this line.
            		strutturaContattiFragment.buttonRetStrutContatti.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
						
							finish();
							// Entry animation 0 and a translate animation for the closing screen;
							// the fling handler below uses the same pair.
							overridePendingTransition(0, R.anim.translate_animation);
						}
					});
            	}
            	
            	mGestureDetector =
    			    new GestureDetector(
    						this,
    						new GestureDetector.OnGestureListener() {
    
    							public boolean onSingleTapUp(MotionEvent e) {                                       
    								return false;
    							}
    
    							public void onShowPress(MotionEvent e) {
    							}
    
    							public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    								return false;
    							}
    
    							public void onLongPress(MotionEvent e) {
    							}
    
    							// Only flings are acted on; every other callback returns false and
    							// leaves the event unhandled.
    							public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
    								boolean result = false;
    								
    								// chiude con uno scorrimento verticale
    								int diffY = (int)(e2.getY() - e1.getY());
    	                        	// Closes when the finger moved more than 50 px vertically and
    	                        	// the fling was mostly vertical; for example 100→180 px with
    	                        	// velocityY 900 and velocityX 200 closes, while a mostly
    	                        	// horizontal fling is ignored.
    	                        	if(Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)) {
    	                        		StrutturaContattiActivity.this.finish();    	                
    	                        		overridePendingTransition(0, R.anim.translate_animation);    	                        	
    	                        		result = true;
    	                        	}
    	                           	
    								return result;
    							}
    
    							public boolean onDown(MotionEvent e) {
    								return false;
    							}
    							
    					}
    				);
                    
            } 
        }
        
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Without a detector, touches go to the default handling.
		if (mGestureDetector == null) {
			return super.onTouchEvent(event);
		}
		return 	mGestureDetector.onTouchEvent(event);	
	} 
		
	@Override
	protected Dialog onCreateDialog(int id) {
	    
		Dialog dialog = null;
	    
		// Both cases build the same indeterminate spinner with only the title differing.
		switch(id) {
	        
			case WAITING_PROGRESS_DIALOG_ID: 
	    	    progressDialog = new ProgressDialog(this, 0);
	            progressDialog.setTitle("HTTP Connection");
	            progressDialog.setMessage("Connecting...");
	            progressDialog.setIndeterminate(true);
	            dialog = progressDialog;    	    	 
	            break;
	            
	    	case WAITING_PROGRESS_TABLE:
	    	    progressDialog = new ProgressDialog(this, 0);
	            progressDialog.setTitle("Waiting...");
	            progressDialog.setMessage("Connecting...");
	            progressDialog.setIndeterminate(true);
	            dialog = progressDialog;    	    	 
	            break;
		}
	    
	    return dialog;
	    
	}

}
