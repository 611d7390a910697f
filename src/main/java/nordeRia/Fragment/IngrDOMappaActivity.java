/*
 * Shows the product's province map full-screen on displays that fail the large-screen test, and
 * closes at once on displays that pass it. onCreate measures the display, locks portrait, inflates
 * the layout that holds the map fragment, and, when intent extras exist, hands the product id,
 * name and province array to the fragment through putParameter. It also wires the fragment's back
 * button to close the activity. A vertical fling also closes it, detected by the gesture detector
 * that onTouchEvent feeds. onCreateDialog builds one of two indeterminate progress dialogs by id.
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

public class IngrDOMappaActivity extends FragmentActivity 
{	
	private static final int WAITING_PROGRESS_DIALOG_ID			= 1;
	private static final int WAITING_PROGRESS_TABLE				= 2;
	
	private GestureDetector mGestureDetector 		= null;
	private ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// getHeight and getWidth give the current display size in pixels, and their product is
		// compared with 614400 below; for example 800x480 gives 384000, so the map opens here.
		int altezza = this.getWindowManager().getDefaultDisplay().getHeight(); //ottengo l'altezza dello schermo
		int larghezza = this.getWindowManager().getDefaultDisplay().getWidth(); //ottengo la larghezza dello schermo
		int pixel = altezza * larghezza;
		
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        // The pixel diagonal from Pythagoras, divided by densityDpi, approximates inches: 1280x800
        // at 160 dpi gives about 1509 px, so about 9.4 inches.
        double x = Math.sqrt(heightPixels*heightPixels  + widthPixels*widthPixels);
        double diagonal = x/dm.densityDpi;
        
		// Both conditions must hold: strictly more than 614400 pixels and more than 7 inches, the
		// same test as the fragment's balloon tap.
		if (pixel > 614400 && diagonal > 7) // 1280*480 o superiori
			this.finish();			
		else
		{
	        //Inibire l'OrientChange
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
	        // The fragment is looked up by id right after this call, so this layout must declare a
	        // fragment with id ingrDOMappaFragment.
	        setContentView(R.layout.ingr_do_mappa_fragment);
			Bundle b = getIntent().getExtras();
			if (b != null)
			{
				// Bundle.getInt yields 0 when the key is absent.
				int idProdotto = b.getInt("prodotti.id");
				String nomeIngrDO = b.getString("prodotti.nome");
				
				Parcelable[] provinceParcelable = b.getParcelableArray("prodotti.province");
				
				IngrDOMappaFragment fragment = (IngrDOMappaFragment) getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
				// putParameter writes into the fragment's map and title views, so it is only
				// called on the fragment declared in this layout.
				if (fragment != null && fragment.isInLayout())
				{
					fragment.putParameter(idProdotto, nomeIngrDO, provinceParcelable);
					
					// Il pulsante indietro chiude l'activity
					fragment.buttonRetIngrDO.setOnClickListener(new View.OnClickListener()
					{	
						public void onClick(View v) 
						{
							// The pending transition must follow finish: 0 means no enter
							// animation, and translate_animation plays on the closing screen.
							IngrDOMappaActivity.this.finish();
							IngrDOMappaActivity.this.overridePendingTransition(0,R.anim.translate_animation);
						}
					});
				}
				
				// Created only when extras exist; with no extras mGestureDetector stays null and
				// onTouchEvent falls back to the default handling.
				mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() 
				{
		            public boolean onSingleTapUp(MotionEvent e) 
		            {
		                return false; 
		            }
		            public void onShowPress(MotionEvent e){}
		            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		            {
		            	return false;
		            }
					public void onLongPress(MotionEvent e) {}
		
		            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		            {
		            	boolean flinging = false;
		            	
		            	int deltaY = (int) (e2.getY() - e1.getY());
		            	
		            	// Siccome ho il fling verticale lo posso controllare con la velocita verticale
		            	if (Math.abs(deltaY) > 50 && (Math.abs(velocityY) > Math.abs(velocityX)))
		            	{
		            		flinging = true;
		            		IngrDOMappaActivity.this.finish();
		            		IngrDOMappaActivity.this.overridePendingTransition(0,R.anim.translate_animation);
		            	}
		            	
		            	// Returning true tells onTouchEvent, and so the framework, that the fling
		            	// was consumed.
		            	return flinging;
		            }
		            public boolean onDown(MotionEvent e) { return false; }
		        });
			}
		}
	}

	/**
	 * The activity only receives touches that no view consumed, and every such touch goes to the
	 * detector so it can track a full down-move-up sequence.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mGestureDetector == null)
			return super.onTouchEvent(event);
	    return mGestureDetector.onTouchEvent(event);
	}
    
    /**
     * Reached through showDialog(id); each case replaces the dialog held in progressDialog, and
     * any other id yields null.
     */
    protected Dialog onCreateDialog(int id)
    {
    	switch (id)
    	{
	    	case WAITING_PROGRESS_DIALOG_ID:
	    		progressDialog = new ProgressDialog(this, 0);
	    		progressDialog.setTitle("HTTP Connection");
	    		progressDialog.setMessage("Connecting...");
	    		progressDialog.setIndeterminate(true);
	    		return progressDialog;
	    		
	    	case WAITING_PROGRESS_TABLE:
	    		progressDialog = new ProgressDialog(this, 0);
	    		progressDialog.setTitle("Waiting...");
	    		progressDialog.setMessage("Connecting...");
	    		progressDialog.setIndeterminate(true);
	    		return progressDialog;
    	}
    	return null;
    }
}
