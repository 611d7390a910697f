/*
 * Shows a recipe's preparation details on phone-sized screens by passing the launching intent's
 * recipe extras to the DettaglioPrepRicettaFragment declared in its layout. onCreate first
 * measures the display. If the display passes the size test, the activity locks to portrait,
 * unpacks the ricetta.* extras and fills the fragment through putParameter. It then wires the
 * fragment's return button and a vertical-fling detector to close the screen, and onTouchEvent
 * feeds touches to that detector. Two ids map to indeterminate progress dialogs for
 * onCreateDialog.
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

import java.util.ArrayList;

public class DettaglioPrepRicettaActivity extends FragmentActivity {
	/**
	 * Dialog ids accepted by onCreateDialog; any other id yields null.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1; 
	private static final int WAITING_PROGRESS_TABLE = 2; 

	private ProgressDialog progressDialog;
	
	/**
	 * Stays null when the screen test fails or the intent has no extras, which is why onTouchEvent
	 * checks it.
	 */
	private GestureDetector mGestureDetector = null;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Total pixel count, compared with 614400 below; a 1024x600 display gives exactly 614400
		// and so passes.
		int screensize = height * width;
		
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Hpix = dm.heightPixels;
		int Wpix = dm.widthPixels;
		double d = Math.sqrt( Hpix*Hpix + Wpix*Wpix  );
		// Dividing the pixel diagonal by densityDpi gives inches: 1280x800 at 160 dpi gives about
		// 1509 / 160, roughly 9.4, and with 1,024,000 pixels that display fails both tests and is
		// closed.
		double screenDiagonalPx = d/dm.densityDpi;
		
		// Only small screens use this activity; large tablets close it
		if ( screensize <= 614400 || screenDiagonalPx <= 7.0 ) {
		
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
			this.setContentView(R.layout.dettaglio_prep_ricetta_fragment);
			
			Bundle bundle = getIntent().getExtras();
		    if (bundle != null) {
		    	int idRicetta = bundle.getInt("ricetta.id");
		    	String nomeRicetta = bundle.getString("ricetta.nome");
		    	String numPersRicetta = bundle.getString("ricetta.persone");
		    	String difficoltaRicetta = bundle.getString("ricetta.difficolta");
		    	String tempoRicetta = bundle.getString("ricetta.tempo");
		    	String prepRicetta = bundle.getString("ricetta.preparazione");
		    	// The ingredients arrive as a Parcelable array and are cast back one by one into a
		    	// list; the array must be present in the extras, since its length is read
		    	// directly.
		    	Parcelable[] parcels = bundle.getParcelableArray("ricetta.ingredienti");
		    	
		    	ArrayList<Ingrediente>ingredienti = new ArrayList<Ingrediente>(); 
		    	for(int i=0; i<parcels.length; i++) {
		            Ingrediente ingrediente = (Ingrediente) parcels[i];
		            ingredienti.add( ingrediente );
		    	}
		    	
				// The fragment comes from the layout set above, so it is looked up by id rather
				// than added, and putParameter is called only when it is found in that layout.
				DettaglioPrepRicettaFragment dettaglioPrepRicettaFragment = (DettaglioPrepRicettaFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioPrepRicettaFragment);

				if(dettaglioPrepRicettaFragment != null && dettaglioPrepRicettaFragment.isInLayout()) {
					dettaglioPrepRicettaFragment.putParameter(idRicetta, nomeRicetta, numPersRicetta, difficoltaRicetta, tempoRicetta, prepRicetta, ingredienti);
					
					// The button is a public field that the fragment assigns in its onCreateView,
					// so this wiring relies on the fragment's view already existing; closing uses
					// no enter animation and translate_animation as exit.
					dettaglioPrepRicettaFragment.buttonRetDettaglioRicettePrep.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
							finish();
							overridePendingTransition(0, R.anim.translate_animation);
			            }
			        });
				}  
				
				mGestureDetector = new GestureDetector(this, 
					      new GestureDetector.OnGestureListener(){
							@Override
							public boolean onDown(MotionEvent e) {
								return false;
							}

							@Override
							public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				                // Closes on a mostly vertical fling of more than 50 pixels either
				                // way: from y=100 to y=180 at velocityY 900 and velocityX 200 the
				                // difference is 80 and 900 > 200, so the activity finishes and the
				                // event counts as handled.
				                boolean result = false;
				                int diffY = (int) (e2.getY() - e1.getY());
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
		}
		else {
			// Large displays leave at once without setting a layout.
			this.finish();
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is handed to the gesture detector, so the swipe-to-close test sees all
        // events. Without extras no detector exists, and touches take the default path.
        if (mGestureDetector == null) {
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

	/**
	 * Builds the dialog for an id passed to showDialog; both known ids produce an indeterminate
	 * ProgressDialog stored in progressDialog, differing only in title.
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
			default:
				break;
		}
		return retval;
	}
}
