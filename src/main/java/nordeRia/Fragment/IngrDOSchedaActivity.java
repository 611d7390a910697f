/*
 * Shows a product's detail card full-screen on displays that fail the large-screen test, and
 * closes at once on displays that pass it. onCreate measures the display, locks portrait, and
 * inflates the layout that holds the card fragment. When intent extras exist it reads the product
 * id, name, denomination id and text, registration date, production zone, consortium and province
 * array, and passes them to the fragment through putParameter. The fragment's back button and a
 * vertical fling both close the activity with the same exit animation; onTouchEvent feeds touches
 * to the gesture detector. onCreateDialog builds one of two indeterminate progress dialogs by id.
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

public class IngrDOSchedaActivity extends FragmentActivity 
{	
	private static final int WAITING_PROGRESS_DIALOG_ID			= 1;
	private static final int WAITING_PROGRESS_TABLE				= 2;
	
	private GestureDetector mGestureDetector 		= null;
	private ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int altezza = this.getWindowManager().getDefaultDisplay().getHeight(); //ottengo l'altezza dello schermo
		int larghezza = this.getWindowManager().getDefaultDisplay().getWidth(); //ottengo la larghezza dello schermo
		// Pixel area of the current display: 1024x600 gives 614400, which is not strictly greater,
		// so the card opens here.
		int pixel = altezza * larghezza;
		
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        // Dividing the pixel diagonal by densityDpi approximates inches; 800x480 at 240 dpi gives
        // about 933 px, so about 3.9 inches.
        double x = Math.sqrt(heightPixels*heightPixels  + widthPixels*widthPixels);
        double diagonal = x/dm.densityDpi;
        
		if (pixel > 614400 && diagonal > 7) // 1280*480 o superiori
			this.finish();			
		else
		{
	        //Inibire l'OrientChange
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
	        // The layout must declare the fragment with id ingrDOSchedaFragment, which is looked
	        // up just below.
	        setContentView(R.layout.ingr_do_scheda_fragment);
			Bundle b = getIntent().getExtras();
			if (b != null)
			{
				// getInt yields 0 and getString yields null for absent keys; these values go
				// straight to putParameter.
				int idProdotto = b.getInt("prodotti.id");
				String nomeProdotto = b.getString("prodotti.nome");
				
				String idDenominazione = b.getString("prodotti.IDdenominazione");
				String denomProdotto = b.getString("prodotti.denominazione");
				String dataRegProdotto = b.getString("prodotti.dataReg");

				String zonaProduzione = b.getString("prodotti.zonaProd");
				String consorzio = b.getString("prodotti.consorzio");
				
				Parcelable[] provinceParcelable = b.getParcelableArray("prodotti.province");
				
				IngrDOSchedaFragment fragment = (IngrDOSchedaFragment) getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);
				// putParameter writes into the fragment's views, so it is only called on the
				// fragment declared in this layout.
				if (fragment != null && fragment.isInLayout())
				{
					fragment.putParameter(idProdotto, nomeProdotto, idDenominazione, denomProdotto, dataRegProdotto, zonaProduzione, consorzio, provinceParcelable);
					// Il pulsante indietro chiude l'activity
					fragment.buttonRetToProdottoScheda.setOnClickListener(new View.OnClickListener()
					{	
						public void onClick(View v) 
						{
							// overridePendingTransition must follow finish so the closing screen
							// plays translate_animation with no enter animation.
							IngrDOSchedaActivity.this.finish();
							IngrDOSchedaActivity.this.overridePendingTransition(0,R.anim.translate_animation);
						}
					});
				}
				
				// Only created when extras exist; otherwise onTouchEvent below takes the default
				// path.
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
		            		IngrDOSchedaActivity.this.finish();
		            		IngrDOSchedaActivity.this.overridePendingTransition(0,R.anim.translate_animation);
		            	}
		            	
		            	// True reports the fling as consumed.
		            	return flinging;
		            }
		            public boolean onDown(MotionEvent e) { return false; }
		        });
			}
		}
	}

	/**
	 * Only touches that no view consumed arrive here; each is handed to the detector so it sees
	 * whole gestures.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mGestureDetector == null)
			return super.onTouchEvent(event);
	    return mGestureDetector.onTouchEvent(event);
	}
    
    /**
     * Called through showDialog(id); each case replaces the stored progressDialog, and unknown ids
     * return null.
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
