/*
 * Hosts the recipe ingredient list and turns listener callbacks into showing one of four detail
 * fragments, or into starting a separate activity when the layout lacks that fragment. onCreate
 * requests an orientation from the screen size, inflates the layout and installs a gesture
 * detector whose vertical fling closes the activity. Each sendParameter overload hides the list
 * placeholder, looks the four fragments up again, hides the others, shows its target and hands it
 * the data. The sheet, description and map variants also wire a return button back to the product
 * fragment. Two dialog IDs build indeterminate spinner progress dialogs.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ElencoIngredRicettaActivity extends FragmentActivity implements
		ElencoIngredRicettaFragment.OnElencoIngredientiRicettaFragListener,IngredienteDOFragment.OnIngrDOFragListener{

	/**
	 * Matched by onCreateDialog; both IDs yield a spinner and differ only in title.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	/**
	 * Overwritten by each onCreateDialog case, so it holds the dialog built most recently.
	 */
	private ProgressDialog progressDialog;
	/**
	 * These four fields are reassigned by every sendParameter call; the return-button listeners
	 * read the fields when clicked, so they act on the latest lookup.
	 */
	private IngredienteDOFragment ingredienteDOFragment = null;
	private IngrDOMappaFragment ingrDOMappaFragment = null;
	private IngrDODescrFragment ingrDODescrFragment = null;
	private IngrDOSchedaFragment ingrDOSchedaFragment = null;
	/**
	 * Hidden as soon as any detail is requested, and nothing here shows it again.
	 */
	private LinearLayout linearLayoutIngredRicetta = null;
	private GestureDetector mGestureDetector = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		// displaySize is the raw width-by-height pixel product, while the diagonal comes from
		// DisplayMetrics; both feed the orientation test below.
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();        
		int screenWidth =  getWindowManager().getDefaultDisplay().getWidth(); 
		int displaySize = screenWidth*screenHeight;    
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int absoluteHeightInPx = metrics.heightPixels;
		int absoluteWidthInPx = metrics.widthPixels;
		double diagonalPixels = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
		// Inches are approximated by dividing pixels by densityDpi; e.g. 1280x800 at 160 dpi gives
		// sqrt(2278400) ≈ 1509.4 px, about 9.43 inches.
		double diagonalInInches = diagonalPixels/metrics.densityDpi;

		// Large screens of at least 7 inches use landscape, everything else portrait
		if(displaySize < 614400 || diagonalInInches < 7.0){
			// Either test failing is enough for portrait: 800x480 gives 384000 pixels, under the
			// limit, so it stays portrait whatever its diagonal; 1280x800 at 160 dpi passes both
			// tests and gets landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Which detail fragments exist depends on this layout, and every sendParameter branch
		// decides from what it contains.
		setContentView(R.layout.elenco_dettaglio_ingredienti_ricetta_layout);

		linearLayoutIngredRicetta = ((LinearLayout) findViewById(R.id.linearLayoutIngrRicettaPlaceHolder));

		// Only onFling acts; the other callbacks return false so they consume nothing.
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A mainly vertical swipe closes the activity
				int differenceY = (int)(e2.getY() - e1.getY());
				// The swipe must move over 50 px vertically and be faster vertically than
				// horizontally; e.g. a 120 px drag with velocityY 900 and velocityX 200 closes, a
				// 30 px drag does not.
				if (Math.abs(differenceY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)){
					finish();
					// Called after finish so the exiting activity plays this animation while the
					// entering one gets none (0).
					overridePendingTransition(0, R.anim.translate_animation);
					return true;
				}else{

					return false;
				}
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here, and the detector's result is
		// returned as the handled flag.
		return mGestureDetector.onTouchEvent(event);
	}

		/**
		 * Shows the product fragment; unlike the other overloads it wires no return button.
		 */
		@Override
		public void sendParameter(int idProdottoDO, String nomeProdottoDO) {
			
			if(linearLayoutIngredRicetta != null){
				linearLayoutIngredRicetta.setVisibility(View.GONE);
			}
			
			// Looked up on every call rather than cached in onCreate.
			ingredienteDOFragment = (IngredienteDOFragment)getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
			ingrDOMappaFragment = (IngrDOMappaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
			ingrDODescrFragment = (IngrDODescrFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
			ingrDOSchedaFragment = (IngrDOSchedaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);

			// isInLayout is true only for fragments declared in the layout XML. The other three
			// are then used without null checks, so the layout must declare all four together.
			if(ingredienteDOFragment != null && ingredienteDOFragment.isInLayout()){
				// Hide the other fragments and show only the product fragment
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				// Each hide or show is added only when it changes state, so the transaction holds
				// just the needed changes.
				if(!ingrDOMappaFragment.isHidden()){
					ft.hide(ingrDOMappaFragment);
				}

				if(!ingrDODescrFragment.isHidden()){
					ft.hide(ingrDODescrFragment);
				}

				if(!ingrDOSchedaFragment.isHidden()){
					ft.hide(ingrDOSchedaFragment);
				}

				if(ingredienteDOFragment.isHidden()){
					ft.show(ingredienteDOFragment);
				}

				// commit schedules the transaction; putParameter runs right after, possibly before
				// the visibility change is applied.
				ft.commit();

				ingredienteDOFragment.putParameter(idProdottoDO,nomeProdottoDO);

			}else{
				// Keys use the "prodottoDO." prefix, unlike the "prodotti." prefix of the other
				// three overloads, and must match what the started activity reads.
				Intent dettaglioIngredienteRicettaIntent = new Intent(this,IngredienteDOActivity.class);
				dettaglioIngredienteRicettaIntent.putExtra("prodottoDO.id", idProdottoDO);
				dettaglioIngredienteRicettaIntent.putExtra("prodottoDO.nome", nomeProdottoDO);			
				this.startActivity(dettaglioIngredienteRicettaIntent);
			}

		}
		
		/**
		 * Shows the product sheet fragment and forwards the denomination, registration, zone,
		 * consortium and province data.
		 */
		@Override
		public void sendParameter(int idProdotto, String nomeProdotto, String IdDenominazione,String denominazione, String dataRegistrazione,String zonaProduzione, String consorzio, Parcelable[] province) {
			
			if(linearLayoutIngredRicetta != null){
				linearLayoutIngredRicetta.setVisibility(View.GONE);
			}
			
			ingredienteDOFragment = (IngredienteDOFragment)getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
			ingrDOMappaFragment = (IngrDOMappaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
			ingrDODescrFragment = (IngrDODescrFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
			ingrDOSchedaFragment = (IngrDOSchedaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);

			if(ingrDOSchedaFragment != null && ingrDOSchedaFragment.isInLayout()){
				
				// Hide the other fragments and show only the product sheet fragment
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				if(!ingrDOMappaFragment.isHidden()){
					ft.hide(ingrDOMappaFragment);
				}

				if(!ingrDODescrFragment.isHidden()){
					ft.hide(ingrDODescrFragment);
				}

				if(!ingredienteDOFragment.isHidden()){
					ft.hide(ingredienteDOFragment);
				}

				if(ingrDOSchedaFragment.isHidden()){
					ft.show(ingrDOSchedaFragment);
				}

				ft.commit();
				
				// setOnClickListener replaces any listener set by an earlier call, so repeated
				// selections do not pile up handlers.
				ingrDOSchedaFragment.buttonRetToProdottoScheda.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Return hides only the sheet and shows the product fragment; map and
						// description stay as the earlier transaction left them.
						FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();

						if(!ingrDOSchedaFragment.isHidden()){
							ftOnCLick.hide(ingrDOSchedaFragment);
						}

						if(ingredienteDOFragment.isHidden()){
							ftOnCLick.show(ingredienteDOFragment);
						}

						ftOnCLick.commit();

					}
				});
				
				// Data is passed after the button is wired; the province array goes through
				// unchanged.
				ingrDOSchedaFragment.putParameter(idProdotto,nomeProdotto, IdDenominazione,denominazione, dataRegistrazione, zonaProduzione, consorzio, province);
				
			}else{
				Intent schedaIngrIntent = new Intent(this,IngrDOSchedaActivity.class);
				schedaIngrIntent.putExtra("prodotti.id",idProdotto);
				schedaIngrIntent.putExtra("prodotti.nome", nomeProdotto);
				schedaIngrIntent.putExtra("prodotti.IDdenominazione", IdDenominazione);
				schedaIngrIntent.putExtra("prodotti.denominazione", denominazione);
				schedaIngrIntent.putExtra("prodotti.dataReg", dataRegistrazione);
				schedaIngrIntent.putExtra("prodotti.zonaProd", zonaProduzione);
				schedaIngrIntent.putExtra("prodotti.consorzio", consorzio);
				// The Parcelable array is stored as a Parcelable[] extra, so the receiver must
				// read it back as an array.
				schedaIngrIntent.putExtra("prodotti.province", province);
				
				startActivity(schedaIngrIntent);
			}
			
			
		}
		
		/**
		 * Shows the description fragment with the distinguishing text, denomination ID and
		 * characteristics.
		 */
		@Override
		public void sendParameter(int idProdotto, String nomeProdotto, String comeDistingui, String idDenominazione, String caratteristiche) {
			
			if(linearLayoutIngredRicetta != null){
				linearLayoutIngredRicetta.setVisibility(View.GONE);
			}
			
			ingredienteDOFragment = (IngredienteDOFragment)getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
			ingrDOMappaFragment = (IngrDOMappaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
			ingrDODescrFragment = (IngrDODescrFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
			ingrDOSchedaFragment = (IngrDOSchedaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);

			// Same routing pattern as the sheet overload, with the description fragment as target.
			if(ingrDODescrFragment != null && ingrDODescrFragment.isInLayout()){
				
				// Hide the other fragments and show only the description fragment
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				if(!ingrDOMappaFragment.isHidden()){
					ft.hide(ingrDOMappaFragment);
				}

				if(!ingrDOSchedaFragment.isHidden()){
					ft.hide(ingrDOSchedaFragment);
				}

				if(!ingredienteDOFragment.isHidden()){
					ft.hide(ingredienteDOFragment);
				}

				if(ingrDODescrFragment.isHidden()){
					ft.show(ingrDODescrFragment);
				}

				ft.commit();
				
				// Like the sheet variant, this replaces the button's previous listener on each
				// call.
				ingrDODescrFragment.buttonRetToProdottoDescr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();

						if(!ingrDODescrFragment.isHidden()){
							ftOnCLick.hide(ingrDODescrFragment);
						}

						if(ingredienteDOFragment.isHidden()){
							ftOnCLick.show(ingredienteDOFragment);
						}

						ftOnCLick.commit();

					}
				});
				
				// Called after the return listener is set and the transaction committed.
				ingrDODescrFragment.putParameter(idProdotto,nomeProdotto, comeDistingui, idDenominazione, caratteristiche);
				
			}else{
				// Carries the five description values under "prodotti." keys.
				Intent descrIngrIntent = new Intent(this,IngrDODescrActivity.class);
				descrIngrIntent.putExtra("prodotti.id",idProdotto);
				descrIngrIntent.putExtra("prodotti.nome",nomeProdotto);
				descrIngrIntent.putExtra("prodotti.comeDistingui", comeDistingui);
				descrIngrIntent.putExtra("prodotti.IDdenominazione", idDenominazione);
				descrIngrIntent.putExtra("prodotti.caratteristiche", caratteristiche);
				
				startActivity(descrIngrIntent);
			}
			
			
		}
		
		/**
		 * Shows the map fragment for the given product's provinces.
		 */
		@Override
		public void sendParameter(int idProdotto, String nomeProdotto, Parcelable[] province) {
			if(linearLayoutIngredRicetta != null){
				linearLayoutIngredRicetta.setVisibility(View.GONE);
			}
			
			ingredienteDOFragment = (IngredienteDOFragment)getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
			ingrDOMappaFragment = (IngrDOMappaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
			ingrDODescrFragment = (IngrDODescrFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
			ingrDOSchedaFragment = (IngrDOSchedaFragment)getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);

			// Target is the map fragment; the remaining three are hidden if visible.
			if(ingrDOMappaFragment != null && ingrDOMappaFragment.isInLayout()){
				
				// Hide the other fragments and show only the map fragment
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				if(!ingrDODescrFragment.isHidden()){
					ft.hide(ingrDODescrFragment);
				}

				if(!ingrDOSchedaFragment.isHidden()){
					ft.hide(ingrDOSchedaFragment);
				}

				if(!ingredienteDOFragment.isHidden()){
					ft.hide(ingredienteDOFragment);
				}

				if(ingrDOMappaFragment.isHidden()){
					ft.show(ingrDOMappaFragment);
				}

				ft.commit();
				
				// Pressing return hides the map and brings back the product fragment, leaving
				// sheet and description hidden.
				ingrDOMappaFragment.buttonRetIngrDO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();

						if(!ingrDOMappaFragment.isHidden()){
							ftOnCLick.hide(ingrDOMappaFragment);
						}

						if(ingredienteDOFragment.isHidden()){
							ftOnCLick.show(ingredienteDOFragment);
						}

						ftOnCLick.commit();

					}
				});
				
				// Province data reaches the fragment only after it has been made visible in the
				// transaction.
				ingrDOMappaFragment.putParameter(idProdotto, nomeProdotto, province);
				
			}else{
				// The fallback passes just id, name and provinces to the map activity.
				Intent mappaIngrIntent=new Intent(this, IngrDOMappaActivity.class);
				
				mappaIngrIntent.putExtra("prodotti.id", idProdotto);
				mappaIngrIntent.putExtra("prodotti.nome", nomeProdotto);
				mappaIngrIntent.putExtra("prodotti.province", province);
		
				startActivity(mappaIngrIntent);
			}
			
			
		}

	/**
	 * Any ID other than the two constants falls through the switch and returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case WAITING_PROGRESS_DIALOG_ID:
			progressDialog = new ProgressDialog(ElencoIngredRicettaActivity.this,
					ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("HTTP Connection");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
		// Same spinner as the connection dialog, only with a different title.
		case WAITING_PROGRESS_TABLE:
			progressDialog = new ProgressDialog(ElencoIngredRicettaActivity.this,
					ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Waiting...");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
}
