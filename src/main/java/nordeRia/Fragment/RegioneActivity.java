/*
 * Hosts the region list and routes a chosen region to its detail view. onCreate fixes the screen
 * orientation from the display size, then inflates the layout. sendParameter, called through
 * RegioneFragment.OnElencoRegioneFragListener, either fills a DettaglioRegioneFragment already in
 * that layout or starts DettaglioRegioneActivity with the values as Intent extras. onCreateDialog
 * builds indeterminate progress dialogs for two ids.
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

import java.util.ArrayList;

/**
 * 
 * Activity che riceve i parametri della regione: se il fragment di dettaglio
 * e' presente nel layout glieli passa, altrimenti apre l'activity di dettaglio
 *
 */
public class RegioneActivity extends FragmentActivity implements RegioneFragment.OnElencoRegioneFragListener {

	/**
	 * Null when the inflated layout has no linearLayoutRegionePlaceHolder view; in that case
	 * sendParameter skips hiding it.
	 */
	private LinearLayout linearLayoutRegione = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Allineo l'orientamento dello schermo
        int heightP = getWindowManager().getDefaultDisplay().getHeight();
        int widthP = getWindowManager().getDefaultDisplay().getWidth();
        // Raw pixel count, compared below against 16*38400 = 614400.
        int numberOfPixels = widthP * heightP;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPx = dm.heightPixels;
        int widthPx = dm.widthPixels;
        // Diagonal in inches, computed as the pixel diagonal divided by densityDpi. Example:
        // 1280x800 at 160 dpi gives sqrt(1280²+800²) ≈ 1509 px, about 9.4 inches, with 1,024,000
        // pixels, so the screen goes landscape. 800x480 has 384,000 pixels, under 614400, so it
        // goes portrait whatever its inches.
        double screenInches = Math.sqrt((widthPx*widthPx)+(heightPx*heightPx))/dm.densityDpi;
        // Either test alone is enough for portrait. Landscape needs at least 614400 pixels and at
        // least 7 inches together.
        if (numberOfPixels < 16*38400 || screenInches < 7.00) {
            // Imposto l'orientamento in modalita' portrait
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
                // Imposto l'orientamento in modalita' landscape
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.elenco_dettaglio_regione_layout);
        // Runs after setContentView because findViewById searches the inflated layout and would
        // return null before it exists.
        linearLayoutRegione = (LinearLayout) findViewById(R.id.linearLayoutRegionePlaceHolder);
    }
    
    @Override
	public void sendParameter(int regioneId, String nomeRegione,
			double latAS, double lonAS, double latBD, double lonBD,
			String baseUrl, String stemma, Provincia[] provincePass) {
		if(linearLayoutRegione != null) {
			// nascondo la linear layout di informazioni
			linearLayoutRegione.setVisibility(View.GONE);
		}
		
		DettaglioRegioneFragment df = (DettaglioRegioneFragment)
			    getSupportFragmentManager().findFragmentById(R.id.dettaglioRegioneFragment);
			  // isInLayout is true only for a fragment declared in the layout XML. On such a
			  // layout the detail pane updates in place instead of starting another activity.
			  if (df != null && df.isInLayout()) {
			    // run this block if its in the layout
				  // instanzio un nuovo array di parametri
				  ArrayList<Provincia> prov = new ArrayList<Provincia>();
				  //inserisco manualmente le province passate nell'array
				  for(int i=0; i < provincePass.length; i++) {
					  prov.add(provincePass[i]);
				  }
				  // putParameter takes an ArrayList, so the loop above copies the array. The
				  // Provincia objects are the same instances, keeping all their section fields. A
				  // null provincePass throws in that loop.
				  df.putParameter(regioneId, nomeRegione, latAS, lonAS, latBD, lonBD, baseUrl, stemma, prov);
			  } else {
		
				  // open a separated fragment activity
				  Intent regione = new Intent(this, DettaglioRegioneActivity.class);
				  // DettaglioRegioneActivity must read these exact key strings.
				  regione.putExtra("regione.id", regioneId);
				  regione.putExtra("regione.nome", nomeRegione);
				  regione.putExtra("regione.latAS", latAS);
				  regione.putExtra("regione.lonAS", lonAS);
				  regione.putExtra("regione.latBD", latBD);
				  regione.putExtra("regione.lonBD", lonBD);
				  regione.putExtra("regione.urlBase", baseUrl);
				  regione.putExtra("regione.stemma", stemma);
		          // passo l'array di oggetti di province
				  regione.putExtra("regione.province", provincePass);
				  // The province array travels as Parcelable extras. DettaglioRegioneActivity
				  // therefore receives copies built through writeToParcel, carrying only id, nome,
				  // lat and lon.
				  this.startActivity(regione);
			  }
	}

    private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	/**
	 * Both cases below assign this field, so it refers to whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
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
		// Any other id gets no dialog.
		return null;
	}

}
