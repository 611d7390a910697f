/*
 * Hosts the ingredient-list fragment layout and acts as that fragment's listener. On creation it
 * measures the display and locks the orientation to portrait or landscape before inflating the
 * layout. The listener callback forwards the chosen ingredient ids to ElencoRicetteActivity, and
 * progress dialogs are built on request by id.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class ElencoIngredActivity extends FragmentActivity implements ElencoIngredFragment.OnElencoIngredFragListener {
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	private ProgressDialog progressDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int altezza = getWindowManager().getDefaultDisplay().getHeight();
        int larghezza = getWindowManager().getDefaultDisplay().getWidth();
        // Pixel area from the older getWidth/getHeight calls; only this and the inch diagonal
        // decide the orientation below.
        int superficie = larghezza * altezza;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int altezzaAssolutaInPx = dm.heightPixels;
        int larghezzaAssolutaInPx = dm.widthPixels;

        // Example: 1280x800 at 160 dpi gives about 1509 px, so roughly 9.4 inches, and an area of
        // 1,024,000, which is not below 614,400, so the screen goes landscape.
        double diagonalePixels = Math.sqrt(altezzaAssolutaInPx*altezzaAssolutaInPx +larghezzaAssolutaInPx*larghezzaAssolutaInPx);
        double diagonalePollici = diagonalePixels / dm.densityDpi;

        //controllo per capire il tipo di schermo in cui ci troviamo
        if (superficie < 480*1280 || diagonalePollici < 7) {
            //schermi classici(smartphone) e mediamente grandi (tablet devono disporre in verticale)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //schermi molto grandi (solitamente tablet >= 7")
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.elenco_ingred_fragment_layout);
    }

	@Override
	public void sendParameter(ArrayList<Integer> ingredClickedId) {
		Intent elencoRicetteIntent = new Intent(this, ElencoRicetteActivity.class);
		// The list goes in as a Serializable extra, so the receiving activity must read it back
		// under this same key.
		elencoRicetteIntent.putExtra("ingredienti.elenco", ingredClickedId);
		startActivity(elencoRicetteIntent);
	}

	/**
	 * Both ids reuse the progressDialog field, so it holds whichever dialog was created last; any
	 * other id returns null.
	 */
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
			break;
		}
		return dialog;
	}
}
