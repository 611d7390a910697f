/*
 * Shows StrutturaMappaFragment full screen in portrait, or finishes at once when the screen passes
 * the large-tablet size test. onCreate inflates the layout and attaches the close behaviour to the
 * return button in this activity's own layout. When the Intent has extras, it passes id, name,
 * paese, indirizzo and coordinates to the fragment through putParameter and builds the fling
 * detector. onTouchEvent routes touches through that detector when it exists, and onCreateDialog
 * builds spinner dialogs for two ids.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class StrutturaMappaActivity extends FragmentActivity {
	private ProgressDialog progressDialog;
	private GestureDetector mGestureDetector = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    int width;
        int height;
        int screen;
      
		// The size test matches the description screen. 1024x600 gives an area of exactly 614400
		// and fails the strict comparison, while 1280x800 at 160 dpi has a diagonal of about 1509
		// px, or 9.4 in, and finishes.
		height = getWindowManager().getDefaultDisplay().getHeight(); 
	    width = getWindowManager().getDefaultDisplay().getWidth();
	    screen = (width*height);
	    
	    DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int absoluteheight = dm.heightPixels;
        int absoluteWidth = dm.widthPixels;
        
        double diagonal=Math.sqrt((absoluteWidth*absoluteWidth)+(absoluteheight*absoluteheight));
        double diagonalInInches = diagonal/dm.densityDpi;
	    
	    // large tablets do not use this activity
	    if (screen > 614400 && diagonalInInches > 7) {
			// onCreate continues past finish(), but the else branch is skipped, so nothing is
			// inflated and the detector stays null.
			finish();
		}
	    else {
	    	
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		    setContentView(R.layout.struttura_mappa_fragment);
		    // The button belongs to this activity's layout, so its close listener is set even when
		    // the Intent carries no extras.
		    Button buttonRetStrutMappa = (Button)findViewById(R.id.buttonRetStrutMappa); 
		    // Closing runs finish() and then plays translate_animation as the exit animation, with
		    // no enter animation.
		    buttonRetStrutMappa.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {    	            		
		            	StrutturaMappaActivity.this.finish();
		        		StrutturaMappaActivity.this.overridePendingTransition(0, R.anim.translate_animation);

		            }
		    });
		
			Bundle extras = getIntent().getExtras(); 
		
			if(extras !=null) {
				int idStruttura = extras.getInt("struttura.id");
				String nomeStruttura = extras.getString("struttura.nome");
				String paeseStruttura = extras.getString("struttura.paese");
				String indirizzoStruttura = extras.getString("struttura.indirizzo");
				// Bundle.getDouble returns 0.0 for a missing key, so absent coordinates reach the
				// fragment as 0.0, 0.0.
				double lat = extras.getDouble("struttura.lat");
				double lon = extras.getDouble("struttura.lon");
				
				StrutturaMappaFragment fragmentMappa = (StrutturaMappaFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaMappaFragment);
			
				// Data is passed only when the fragment exists and was declared in the layout;
				// otherwise the values are dropped.
				if(fragmentMappa != null && fragmentMappa.isInLayout()) { 
					
					fragmentMappa.putParameter(idStruttura, nomeStruttura, paeseStruttura, indirizzoStruttura, lat, lon);
					
				} 
				
				
				
				// a vertical fling closes the activity
				mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
				  	  	
						@Override
						public boolean onDown(MotionEvent event) {
							return false;
						}
				
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float vx,float vy)
						{
							boolean ret = false;
							// The fling closes only if the finger moved over 50 pixels vertically
							// and vertical speed beats horizontal speed. dy -80 with vy -900 and
							// vx 100 closes; a sideways flick does not.
							int dy = (int)(e2.getY() - e1.getY());
							if (Math.abs(dy) > 50 && 
									Math.abs(vy) > Math.abs(vx)) {
								StrutturaMappaActivity.this.finish();
				        		StrutturaMappaActivity.this.overridePendingTransition(0, R.anim.translate_animation);
								ret = true;   
								}
							return ret;
						}
				
						@Override
						public void onLongPress(MotionEvent event) {}
				
						@Override
						public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
							return false;
						}
				
						@Override
						public void onShowPress(MotionEvent event) {}
				
						@Override
						public boolean onSingleTapUp(MotionEvent event) {
							return false;
						}
				  }
				);
				
			}
			
	    }
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is null when the screen was too large or there were no extras, so touches
		// get the default handling.
		if (this.mGestureDetector == null) {
			return super.onTouchEvent(event);
		}
		return this.mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Dialog ids for showDialog. Both give an indeterminate spinner and differ only in title.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case WAITING_PROGRESS_DIALOG_ID:
			// Each creation replaces progressDialog, so the field refers to whichever dialog was
			// built last.
			progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("HTTP Connection");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		case WAITING_PROGRESS_TABLE:
			progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Waiting...");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		default:
			break;
		}
		// Any other id yields no dialog.
		return null;
	}

}
