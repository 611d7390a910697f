/*
 * Hosts the province list. On large tablets it locks landscape and, when the layout holds a
 * DettaglioTerritFragment, shows province details beside the list; otherwise it locks portrait and
 * opens DettaglioTerritActivity for each selection. ElencoTerritFragment calls sendParameter with
 * the tapped province id. onCreateDialog builds indeterminate progress dialogs for two ids and
 * keeps the last one built in progressDialog.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class ElencoTerritActivity extends FragmentActivity implements ElencoTerritFragment.OnElencoTerritFragListener{
	
	private ProgressDialog progressDialog = null;
	private DettaglioTerritFragment dettaglioTerritFragment = null;
	private LinearLayout linearLayoutTerrit = null;
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
    	int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenSize = screenHeight * screenWidth;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightInPx = dm.heightPixels;
		int widthInPx = dm.widthPixels;
		double screenSizeInPx = Math.sqrt(heightInPx*heightInPx + widthInPx*widthInPx);
		// Diagonal in inches is the pixel diagonal divided by densityDpi; for example, 800x480 at
		// 240 dpi gives sqrt(800²+480²)≈933 px, and 933/240≈3.9 in, so the screen is locked to
		// portrait.
		double screenSizeInInches = screenSizeInPx / dm.densityDpi;
		
		// large tablets run in landscape, everything else in portrait
		if(screenSize < 614400 || screenSizeInInches < 7.0){
		    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	
	    	}else{
		    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    	
	    	}
        // setContentView comes after the orientation request. linearLayoutTerrit stays null when
        // the inflated layout has no placeholder, and sendParameter checks for that.
        setContentView(R.layout.elenco_dettaglio_territ_layout);
        
        linearLayoutTerrit = (LinearLayout)findViewById(R.id.linearLayoutTerritPlaceHolder);
    }
    
	@Override
	public void sendParameter(String idProvincia) {
		// The placeholder is hidden on the first selection so the detail pane can take its place;
		// in layouts without a placeholder the field is null and this step is skipped.
		if (linearLayoutTerrit!= null){
         	linearLayoutTerrit.setVisibility(View.GONE);
         }

		dettaglioTerritFragment = (DettaglioTerritFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioTerritFragment);
		
	    // isInLayout is true only when the fragment was inflated from this activity's layout,
	    // which is the two-pane case; then the id goes straight to the fragment, otherwise a new
	    // activity receives it as the 'provincia.id' extra.
	    if (dettaglioTerritFragment!=null && dettaglioTerritFragment.isInLayout()){
		   	 dettaglioTerritFragment.putParameter(idProvincia);
		    }else{
		   	 Intent dettaglioTerritIntent=new Intent(this,DettaglioTerritActivity.class);
		   	 dettaglioTerritIntent.putExtra("provincia.id",idProvincia );
		   	 startActivity(dettaglioTerritIntent);
		   	 }
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// An unknown id leaves dialog null, and null is returned as is.
		switch (id) {
		case WAITING_PROGRESS_DIALOG_ID:
			progressDialog = new ProgressDialog(ElencoTerritActivity.this, 0);
			progressDialog.setTitle("HTTP Connection");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
		case WAITING_PROGRESS_TABLE:
			progressDialog = new ProgressDialog(ElencoTerritActivity.this, 0);
	        progressDialog.setTitle("Waiting...");
	        progressDialog.setMessage("Connecting...");
	        progressDialog.setIndeterminate(true);
	        dialog = progressDialog;
			break;
		default:
	         break;
		}
        return dialog;
	}
	
}
