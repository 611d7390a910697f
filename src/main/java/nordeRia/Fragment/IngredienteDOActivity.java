/*
 * Shows a product fragment only on smaller screens: it finishes at once when the pixel area is
 * above 614400 and the diagonal is above 7 inches. Otherwise it locks portrait, inflates the
 * layout, reads the product id and name from the Intent extras and passes them to the fragment
 * through putParameter. As the fragment's listener, its three sendParameter overloads each start a
 * different activity, copying their arguments into extras keyed "prodotti.*". onCreateDialog
 * builds indeterminate progress dialogs on request.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

public class IngredienteDOActivity extends FragmentActivity implements IngredienteDOFragment.OnIngrDOFragListener{

	private ProgressDialog progressDialog;
	
	//variabili locali per salvare l'id del prodotto voluto
	private int idProdottoDO=Integer.MAX_VALUE;
	private String nomeProdottoDO="";
	private static final int WAITING_PROGRESS_DIALOG_ID=1;
	private static final int WAITING_PROGRESS_TABLE=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//controllo dimensione dello schermo
		int altezza=getWindowManager().getDefaultDisplay().getHeight();
		int larghezza=getWindowManager().getDefaultDisplay().getWidth();
		int area=altezza*larghezza;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightInPixels = dm.heightPixels;
		int widthInPixels = dm.widthPixels;
		// Pythagoras gives the diagonal in pixels, and dividing by densityDpi turns it into
		// inches. For example, 1280x800 at 160 dpi gives sqrt(2278400)≈1509.4 pixels, about 9.4
		// inches.
		double totalSizeInPixel = Math.sqrt(heightInPixels*heightInPixels+widthInPixels*widthInPixels);
		double screenSize = totalSizeInPixel/dm.densityDpi;

		// Both tests must hold. A 1280x800, 160 dpi tablet (area 1024000, about 9.4 inches) is
		// closed. A 720x1280, 320 dpi phone (area 921600, but about 4.6 inches) is kept.
		if (area>614400 && screenSize>7){//non si visualizza il fragment se lo schermo è maggiore di 640x960=614400 e di 7 pollici
			// Because the rest of onCreate sits in the else branch, no layout or extras are
			// handled here.
			finish();
		}else{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//fisso l'orientazione verticale
		
		setContentView(R.layout.ingrediente_do_fragment);
		
		//recupero l'id passato come extra dall'Intent che chiama questa activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			// Bundle.getInt returns 0 when the key is missing, replacing the MAX_VALUE default,
			// and getString returns null.
			this.idProdottoDO=extras.getInt("prodottoDO.id");
			this.nomeProdottoDO=extras.getString("prodottoDO.nome");
			
			// The fragment comes from the layout, so this lookup works only after setContentView.
			IngredienteDOFragment iFragment = (IngredienteDOFragment) getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
			//controllo che il fragment sia presente nel layout
			if(iFragment!=null && iFragment.isInLayout()){
				iFragment.putParameter(this.idProdottoDO, this.nomeProdottoDO);
			}
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both known ids build the same kind of dialog and store it in progressDialog, so the
		// field holds the latest one. Any other id returns null.
		switch(id) {
			case WAITING_PROGRESS_DIALOG_ID:
				this.progressDialog = new ProgressDialog(this, 0);
				this.progressDialog.setTitle("HTTP Connection");
				this.progressDialog.setMessage("Connecting...");
				this.progressDialog.setIndeterminate(true); 
				return this.progressDialog;
			case WAITING_PROGRESS_TABLE:
				this.progressDialog = new ProgressDialog(this, 0);
				this.progressDialog.setTitle("Waiting...");
				this.progressDialog.setMessage("Connecting...");
				this.progressDialog.setIndeterminate(true); 
				return this.progressDialog;
			default:
				return null;
		}
	}

	@Override
	public void sendParameter(int id, String nome, String idDenominazione,
			String nomeDenominazione, String dataReg, String zonaProd,
			String consorzio, Parcelable[] provinceProd) {
		// Opens the detail sheet with the denomination, registration date, production zone,
		// consortium and the provinces array.
		Intent intent = new Intent(this, IngrDOSchedaActivity.class);
		intent.putExtra("prodotti.id",id);
		intent.putExtra("prodotti.nome",nome);
		intent.putExtra("prodotti.IDdenominazione",idDenominazione);
		intent.putExtra("prodotti.denominazione",nomeDenominazione);
		intent.putExtra("prodotti.dataReg",dataReg);
		intent.putExtra("prodotti.zonaProd",zonaProd);
		intent.putExtra("prodotti.consorzio",consorzio);
		intent.putExtra("prodotti.province",provinceProd);
		startActivity(intent);
	}

	@Override
	public void sendParameter(int id, String nome, String comeDistingui,
			String idDenominazione, String caratteristiche) {
		// Opens the description screen with the distinguishing notes and characteristics.
		Intent intent = new Intent(this, IngrDODescrActivity.class);
		intent.putExtra("prodotti.id",id);
		intent.putExtra("prodotti.nome",nome);
		intent.putExtra("prodotti.comeDistingui",comeDistingui);
		intent.putExtra("prodotti.IDdenominazione",idDenominazione);
		intent.putExtra("prodotti.caratteristiche",caratteristiche);
		startActivity(intent);
	}

	@Override
	public void sendParameter(int id,String nome,Parcelable[] provinceProd)  {
		// Opens the map screen, which gets only the id, the name and the provinces.
		Intent intent = new Intent(this, IngrDOMappaActivity.class);
		intent.putExtra("prodotti.id",id);
		intent.putExtra("prodotti.nome",nome);
		intent.putExtra("prodotti.province",provinceProd);
		startActivity(intent);
	}

}
