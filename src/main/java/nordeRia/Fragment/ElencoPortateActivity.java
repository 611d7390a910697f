/*
 * Hosts the course-list layout and locks its orientation from the screen size before inflating it.
 * It receives a course pick from PortateFragment's listener, or a search string through
 * cercaRicetta, and opens ElencoRicetteActivity with matching extras. onCreateDialog builds
 * indeterminate progress dialogs for two ids.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;


public class ElencoPortateActivity extends FragmentActivity implements PortateFragment.OnElencoRicetteFragListener{
	private ProgressDialog progressDialog;
	
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	
	
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // The size test matches the fragment: the pixel product of width and height, plus the
        // diagonal in inches from the display metrics.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int displaySize = screenWidth*screenHeight;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int absoluteHeightInPx = displayMetrics.heightPixels;
		int absoluteWidthInPx = displayMetrics.widthPixels;

		double diagonalPixels = Math.sqrt((absoluteHeightInPx  * absoluteHeightInPx) + 
		                              (absoluteWidthInPx * absoluteWidthInPx));

		double diagonalInInches = diagonalPixels / displayMetrics.densityDpi;

		// tablets run in landscape, phones in portrait
		if ((displaySize >= 614400) && !(diagonalInInches < 7)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        
        // The layout is inflated after the orientation request.
        setContentView(R.layout.elenco_portate_layout);
        
        
    }


	@Override
	public void sendParameter(int idPortata, String nomePortata) {
		// The course id and name go under "portata.*" keys.
		Intent elencoRicetteIntent = new Intent(this, ElencoRicetteActivity.class);
	    elencoRicetteIntent.putExtra("portata.id", idPortata);
	    elencoRicetteIntent.putExtra("portata.nome", nomePortata);
	    startActivity(elencoRicetteIntent);
	}
	
	
public void cercaRicetta(String cercaRicetta) {
		
		// Only the search text is sent, under "ricetta.stringa", with no course extras.
		Intent elencoRicetteStringaIntent = new Intent(this, ElencoRicetteActivity.class);
		elencoRicetteStringaIntent.putExtra("ricetta.stringa", cercaRicetta);
	    startActivity(elencoRicetteStringaIntent);
		
	}
	
   
    @Override
	protected Dialog onCreateDialog(int id) {
    	// Both ids build a ProgressDialog that differs only in title, stored in the same field.
    	// Unknown ids return null.
    	switch(id) {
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
