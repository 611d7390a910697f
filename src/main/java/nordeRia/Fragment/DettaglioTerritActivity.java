/*
 * On phone-sized screens, hosts the territory detail fragment and passes it the province id from
 * the intent; on large screens it finishes at once. The screen test matches
 * DettaglioRicettaActivity, and so do the two progress dialogs built by onCreateDialog.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

public class DettaglioTerritActivity extends FragmentActivity {
	
	private ProgressDialog		           progressDialog	 = null;
	final private static int               WAITING_PROGRESS_DIALOG_ID = 1;
	final private static int               WAITING_PROGRESS_TABLE     = 2;
	/**
	 * Keeps "" when there are no extras. Note that getString can also set it to null.
	 */
	private String              idProvincia       = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		final int displaySize = screenWidth*screenHeight;

		final DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    final int absoluteHeightInPx = displayMetrics.heightPixels;
	    final int absoluteWidthInPx  = displayMetrics.widthPixels;
	    final double diagonalPixels  = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
	    final double diagonalInInches= diagonalPixels/(displayMetrics.densityDpi);
	    
		// Same strict thresholds as the recipe screen. DettaglioRegioneFragment opens this
		// activity only when this test fails, and it finishes here only if the display reports
		// differently.
		if ((displaySize > 614400) && (diagonalInInches > 7)) {			
			finish();
		} else {

	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    setContentView(R.layout.dettaglio_territ_fragment);
	
		    final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				idProvincia = extras.getString("provincia.id");

				final DettaglioTerritFragment dettaglioTerritFrag =
						(DettaglioTerritFragment) getSupportFragmentManager()
						.findFragmentById(R.id.dettaglioTerritFragment);

				// putParameter runs only when the fragment was declared in the layout and found
				// there.
				if (dettaglioTerritFrag != null && dettaglioTerritFrag.isInLayout()) {
					dettaglioTerritFrag.putParameter(idProvincia);
				} 
			} 
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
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
		
	    default:
	        dialog = null;
    	}
    	
    	return dialog;
    }
    
}
