/*
 * Shows StrutturaDescrFragment full screen in portrait, or closes at once when the screen passes
 * the large-tablet size test. onCreate inflates a layout that holds the fragment and copies the
 * Intent extras into it through putParameter. It then wires two ways to close: the fragment's
 * return button and a vertical fling. onTouchEvent passes touches to the GestureDetector built in
 * onCreate, which exists only when the Intent had extras. onCreateDialog builds spinner dialogs
 * for two ids.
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
import android.widget.Button;

import java.util.ArrayList;

public class StrutturaDescrActivity extends FragmentActivity {
	private ProgressDialog progressDialog;
	private GestureDetector mGestureDetector = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int width;
        int height;
        int screen;
      
		// screen is the pixel area. At 1024x600 it is exactly 614400, which fails the strict
		// comparison below.
		height = getWindowManager().getDefaultDisplay().getHeight(); 
	    width = getWindowManager().getDefaultDisplay().getWidth();
	    screen = (width*height);
	    
	    DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int absoluteheight = dm.heightPixels;
        int absoluteWidth = dm.widthPixels;
        
        // Pixel diagonal divided by densityDpi gives an approximate size in inches. For example,
        // 1280x800 at 160 dpi gives about 1509 px, or 9.4 in, and with an area of 1024000 the
        // activity finishes.
        double diagonal=Math.sqrt((absoluteWidth*absoluteWidth)+(absoluteheight*absoluteheight));
        double diagonalInInches = diagonal/dm.densityDpi;
	    
	    // large tablets do not use this activity
	    if (screen > 614400 && diagonalInInches > 7) {
			// onCreate keeps running after finish(), but the else branch is skipped. No layout is
			// set and mGestureDetector stays null, so onTouchEvent falls back to super.
			finish();
		}
	    else {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.struttura_descr_fragment);

		// Without extras nothing reaches the fragment, the return button gets no listener and no
		// gesture detector is built.
		Bundle extras = getIntent().getExtras(); 
	
		if(extras !=null) {
			int idStruttura = extras.getInt("struttura.id");
			String nomeStruttura = extras.getString("struttura.nome");
			String descrizioneStruttura = extras.getString("struttura.descrizione");
			ArrayList<String> giorniChiusura = (ArrayList<String>) extras.getStringArrayList("struttura.GiorniChiusura") ;
			Parcelable[] mParcelPeriodoChiusura = extras.getParcelableArray("struttura.PeriodoChiusura");
			Parcelable[] mParcelServizi = extras.getParcelableArray("struttura.servizi");
			Parcelable[] mParcelPrezzi  = extras.getParcelableArray("struttura.prezzi");
			
			// putParameter writes into the fragment's views, so it is called only after
			// setContentView has inflated the layout containing the fragment.
			StrutturaDescrFragment fragmentDescr = (StrutturaDescrFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaDescrFragment);
		
			if(fragmentDescr != null && fragmentDescr.isInLayout()) { 
				fragmentDescr.putParameter(idStruttura, nomeStruttura, descrizioneStruttura, giorniChiusura, mParcelServizi, mParcelPeriodoChiusura, mParcelPrezzi);
				
				// The fragment exposes its return button as a public field, so the activity
				// attaches the listener that closes it.
				Button buttonRetStrutDescr = fragmentDescr.buttonRetStrutDescr;
				
				 buttonRetStrutDescr.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {    	            		
			            	StrutturaDescrActivity.this.finish();
			        		// No enter animation, and translate_animation as the exit animation.
			        		// It is called right after finish() so that it applies to this closing
			        		// transition.
			        		StrutturaDescrActivity.this.overridePendingTransition(0, R.anim.translate_animation);

			            }
				 });
	             
				 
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
						// The fling closes only if the finger moved over 50 pixels vertically and
						// vertical speed beats horizontal speed. dy 120 with vy 800 and vx 200
						// closes; a mostly sideways flick does not.
						int dy = (int)(e2.getY() - e1.getY());
						if (Math.abs(dy) > 50 && 
								Math.abs(vy) > Math.abs(vx)) {
							StrutturaDescrActivity.this.finish();
			        		StrutturaDescrActivity.this.overridePendingTransition(0, R.anim.translate_animation);
							// Returning true reports the fling as consumed.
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
	 * Dialog ids for showDialog. Both produce an indeterminate spinner and differ only in title.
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
