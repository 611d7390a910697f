/*
 * Shows a region's details on phone-sized screens through the DettaglioRegioneFragment declared in
 * its layout. onCreate applies the same pixel-count and diagonal test as the recipe screens and
 * locks to portrait. It then reads the regione.* extras (id, name, stemma, base URL, four
 * coordinate values and a Provincia array) and passes them to the fragment's putParameter. A
 * vertical fling closes the screen through a detector that onTouchEvent feeds. Dialog ids 1 and 2
 * map to indeterminate progress dialogs.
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

import java.util.ArrayList;



public class DettaglioRegioneActivity extends FragmentActivity {
	private static final int WAITING_PROGRESS_DIALOG_ID = 1; 
	private static final int WAITING_PROGRESS_TABLE = 2; 

	private ProgressDialog progressDialog;
	
	/**
	 * Created whenever the screen test passes, even without extras, and left null when the
	 * activity finishes on a large display.
	 */
	private GestureDetector mGestureDetector = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	    
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Pixel count compared against 614400 below; a 1024x600 display equals it and so counts as
		// small.
		int screensize = height * width;
		
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Hpix = dm.heightPixels;
		int Wpix = dm.widthPixels;
		double d = Math.sqrt( Hpix*Hpix + Wpix*Wpix  );
		// Dividing the pixel diagonal by densityDpi gives inches: 1920x1200 at 240 dpi gives about
		// 2264 / 240, roughly 9.4, which together with 2,304,000 pixels fails both tests and
		// finishes the activity.
		double screenDiagonalPx = d/dm.densityDpi;
		
		// Only small screens use this activity; large tablets close it
		if ( screensize <= 614400 || screenDiagonalPx <= 7.0 ) {
		
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
			this.setContentView(R.layout.dettaglio_regione_fragment);
			
			Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	Bundle bundle = getIntent().getExtras();
		    	
		    	int idRegione = bundle.getInt("regione.id");
		    	String nomeRegione = bundle.getString("regione.nome");
		    	String stemma = bundle.getString("regione.stemma");
				String urlBaseRegioneStemma = bundle.getString("regione.urlBase");
		    	double latAS = bundle.getDouble("regione.latAS");
				double lonAS = bundle.getDouble("regione.lonAS");
		    	double latBD = bundle.getDouble("regione.latBD");
				double lonBD = bundle.getDouble("regione.lonBD");
		    	
		    	// Provinces arrive as a Parcelable array and are cast back into a list; the array
		    	// is read without a presence check, so it must be in the extras.
		    	Parcelable[] parcels = bundle.getParcelableArray("regione.province");
		    	
		    	ArrayList<Provincia>province = new ArrayList<Provincia>(); 
		    	for(int i=0; i<parcels.length; i++) {
		            Provincia provincia = (Provincia) parcels[i];
		            province.add( provincia );
		    	}
		    	
				// Looked up after setContentView because the fragment comes from the layout;
				// putParameter runs only if the fragment is found there.
				DettaglioRegioneFragment dettaglioRegioneFragment = (DettaglioRegioneFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioRegioneFragment);

				if(dettaglioRegioneFragment != null && dettaglioRegioneFragment.isInLayout()) {
					dettaglioRegioneFragment.putParameter(idRegione, nomeRegione, latAS, lonAS, latBD, lonBD, urlBaseRegioneStemma, stemma, province);
				}  
			}
			
	    	mGestureDetector = new GestureDetector(this, 
				      new GestureDetector.OnGestureListener(){
							@Override
							public boolean onDown(MotionEvent e) {
								return false;
							}

							@Override
							public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				                boolean result = false;
				                int diffY = (int) (e2.getY() - e1.getY());
				                // Same rule as the recipe screens: more than 50 pixels of vertical
				                // travel with vertical speed above horizontal, for example a
				                // difference of 70 at velocityY 600 against velocityX 150,
				                // finishes the activity with the exit slide.
				                if (Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)) {
				                	finish();
									overridePendingTransition(0, R.anim.translate_animation);
				                    result = true;
				                }
				                return result;
							}
							@Override
							public void onLongPress(MotionEvent e) {
							}

							@Override
							public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
								return false;
							}

							@Override
							public void onShowPress(MotionEvent e) {
							}

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return false;
							}
			    	   		}  
			    	);
		}
		else {
			// Large displays close at once without a layout or a detector.
			finish();
		}
		
	}	    
	
	
	
	@Override
	public void onRestart() {
	   super.onRestart();
	}
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

	/**
	 * Builds a dialog for showDialog; both known ids give an indeterminate ProgressDialog kept in
	 * progressDialog, and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog retval = null;
		switch (id) {
			case WAITING_PROGRESS_DIALOG_ID :
				this.progressDialog = new ProgressDialog(this, 0);
				this.progressDialog.setTitle("HTTP Connection");
				this.progressDialog.setMessage("Connecting...");
				this.progressDialog.setIndeterminate(true);
				retval = this.progressDialog;
				break;
			case WAITING_PROGRESS_TABLE :
				this.progressDialog = new ProgressDialog(this, 0);
				this.progressDialog.setTitle("Waiting...");
				this.progressDialog.setMessage("Connecting...");
				this.progressDialog.setIndeterminate(true);
				retval = this.progressDialog;
				break;
		}
		return retval;
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
}
