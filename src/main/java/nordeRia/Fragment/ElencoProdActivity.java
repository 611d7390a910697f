/*
 * Shows a product list and sends each selection either to a detail fragment in the same layout or
 * to a separate detail activity. onCreate picks the orientation from the screen size, loads the
 * layout and sets up a vertical-swipe gesture that closes the activity. Each sendParameter
 * overload follows the same steps: it hides the list placeholder and looks up the four detail
 * fragments by id. If the target fragment is part of the current layout, one transaction hides the
 * others and shows it, and the data goes straight to that fragment. Otherwise the data is packed
 * into Intent extras for a dedicated activity.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The four sendParameter overloads are the callbacks of the two listener interfaces. The fragments
 * call them when the user picks a product or a detail view.
 */
public class ElencoProdActivity extends FragmentActivity implements ElencoProdFragment.OnElencoProdottoFragListener,
																	IngredienteDOFragment.OnIngrDOFragListener 
{
	
	/**
	 * Both ids are passed to onCreateDialog, and both produce an indeterminate progress dialog
	 * that differs only in its title.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	/**
	 * Holds whichever progress dialog onCreateDialog built most recently.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * These fields are looked up again on every sendParameter call. The back-button listeners read
	 * them when clicked, so they act on the latest lookup.
	 */
	private IngredienteDOFragment ingredienteDOFragment = null;
	private IngrDOMappaFragment ingrDOMappaFragment = null;
	private IngrDODescrFragment ingrDODescrFragment = null;
	private IngrDOSchedaFragment ingrDOSchedaFragment = null;
	
	/**
	 * Hidden as soon as a product is chosen; nothing in this class makes it visible again.
	 */
	private LinearLayout linearLayoutProdotti = null;
	/**
	 * Gets its events from onTouchEvent below.
	 */
	private GestureDetector mGestureDetector = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Dimensione del display in pixel
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Width times height is used as a pixel-area threshold.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// For example, 1024x600 gives 614400, which exactly meets the landscape threshold.
		int displaySize = screenWidth * screenHeight;
		
		//Recupero informazioni sulla metrica del display
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int absoluteHeightInPx = displayMetrics.heightPixels;
		int absoluteWidthInPx = displayMetrics.widthPixels;				
		
		//determinazione diagonale display
		double diagonalPixels = Math.sqrt( absoluteHeightInPx * absoluteHeightInPx + absoluteWidthInPx * absoluteWidthInPx);
		// For example, 1280x800 at 160 dpi gives sqrt(1638400 + 640000) ≈ 1509.4 px, about 9.4
		// inches, so with an area of 1024000 the screen goes landscape. The squares are computed
		// in int before sqrt.
		double diagonalInInches = diagonalPixels/displayMetrics.densityDpi;
		
		// Both tests must pass. A 480x800 phone (area 384000) stays portrait whatever its diagonal
		// is.
		if (displaySize >= 614400 && diagonalInInches >= 7)
		{
			//Schermo grande: orientamento landscape
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The orientation is requested before the layout is inflated.
		setContentView(R.layout.elenco_dettaglio_prodotti_layout);
		
		// Can be null in a layout that lacks the placeholder, which is why every sendParameter
		// checks it first.
		linearLayoutProdotti = (LinearLayout)findViewById(R.id.linearLayoutProdottiPlaceHolder);
		
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener()  
		 {

			@Override
			public boolean onDown(MotionEvent e) 
			{
				// Returning false reports the down event as unhandled; the detector still tracks
				// the gesture for onFling.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean changeActivity = false;
				
				// The sign of dy is dropped below, so swipes up and down both count.
				int dy = (int) (e2.getY() - e1.getY());
				
				//Uno swipe verticale chiude l'activity
				if(Math.abs(dy) > 50)
				{
					// The velocity must be mainly vertical, so diagonal or horizontal flings are
					// ignored.
					if(Math.abs(velocityY) > Math.abs(velocityX))
					{			
						// overridePendingTransition has to follow finish to set the exit
						// animation; 0 means no animation for the screen that comes back.
						ElencoProdActivity.this.finish();
						
						//Definisco le animazioni di uscita dell'activity corrente
						ElencoProdActivity.this.overridePendingTransition
							(0,
							 R.anim.translate_animation);
											
						changeActivity = true;
					}
				}

				// True only when the activity was closed.
				return changeActivity;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, 
												float distanceX,
												float distanceY) 
			{
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		 });
		
		
	}
	
	/**
	 * Only touches that no child view consumed arrive here, so swipes over list items may not
	 * close the activity.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void sendParameter(int idProdottoDO, String nomeProdottoDO) 
	{
		Intent dettaglioIngredienteRicettaIntent = null;
		
		if(linearLayoutProdotti != null)
			linearLayoutProdotti.setVisibility(View.GONE);
		
		// The lookups run on every call because the current layout decides which of the fragments
		// exist.
		ingredienteDOFragment = (IngredienteDOFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
		ingrDOMappaFragment = (IngrDOMappaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
		ingrDODescrFragment = (IngrDODescrFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
		ingrDOSchedaFragment = (IngrDOSchedaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);
		
		// isInLayout is true only for a fragment declared in the current layout's XML. In this
		// branch the other three fragments are dereferenced without null checks, so that layout
		// must contain them as well.
		if(ingredienteDOFragment != null && ingredienteDOFragment.isInLayout())
		{
			//Imposto la vista su ingredienteDOFragment
			//Definisco la transazione tra i fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//Nascondo gli altri Fragment
			
			if(!ingrDOMappaFragment.isHidden())
				ft.hide(ingrDOMappaFragment);
			// Fragments that are already hidden are skipped, so the transaction only records real
			// changes.
			if(!ingrDODescrFragment.isHidden())
				ft.hide(ingrDODescrFragment);
			// commit is asynchronous, but putParameter acts on the fragment instance at once, so
			// the data does not wait for the transaction.
			if(!ingrDOSchedaFragment.isHidden())
				ft.hide(ingrDOSchedaFragment);
			
			//Mostro il nuovo Fragment (ingredienteDOFragment)
			if(ingredienteDOFragment.isHidden())
				ft.show(ingredienteDOFragment);
			
			//Confermo la transazione
			ft.commit();
			
			//Invio i dati a IngredienteDOFragment
			ingredienteDOFragment.putParameter(idProdottoDO, nomeProdottoDO);
			
		}
		else
		{
			//Altrimenti avvio l'activity di dettaglio
			dettaglioIngredienteRicettaIntent = new Intent(ElencoProdActivity.this, IngredienteDOActivity.class);
			// This overload uses the "prodottoDO." keys while the others use "prodotti.", so each
			// receiving activity must read the keys its sender writes.
			dettaglioIngredienteRicettaIntent.putExtra("prodottoDO.id", idProdottoDO );
			dettaglioIngredienteRicettaIntent.putExtra("prodottoDO.nome", nomeProdottoDO);
			
			startActivity(dettaglioIngredienteRicettaIntent);
		}
					
	}

	@Override
	public void sendParameter(int idProdotto, String nomeProdotto,
			String IdDenominazione, String denominazione, String dataRegistrazione,
			String zonaProduzione, String consorzio, Parcelable[] province) 
	{
		Intent schedaIngrIntent = null;
		
		if(linearLayoutProdotti != null)
			linearLayoutProdotti.setVisibility(View.GONE);

		ingredienteDOFragment = (IngredienteDOFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
		ingrDOMappaFragment = (IngrDOMappaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
		ingrDODescrFragment = (IngrDODescrFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
		ingrDOSchedaFragment = (IngrDOSchedaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);
			
		if(ingrDOSchedaFragment != null && ingrDOSchedaFragment.isInLayout())		
		{
			//Imposto la vista su ingrDOSchedaFragment
			//Definisco la transazione tra i fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//Nascondo gli altri Fragment
			
			if(!ingrDOMappaFragment.isHidden())
				ft.hide(ingrDOMappaFragment);
			if(!ingrDODescrFragment.isHidden())
				ft.hide(ingrDODescrFragment);
			// The ingredient fragment is hidden too, so the card replaces it on screen.
			if(!ingredienteDOFragment.isHidden())
				ft.hide(ingredienteDOFragment);
			
			//Mostro il nuovo Fragment (ingrDOSchedaFragment)
			if(ingrDOSchedaFragment.isHidden())
				ft.show(ingrDOSchedaFragment);
			
			//Confermo la transazione
			ft.commit();
			
			// The listener is set again on every call and replaces the previous one. When clicked
			// it goes back to the ingredient fragment using the fields as they are at that moment.
			ingrDOSchedaFragment.buttonRetToProdottoScheda.setOnClickListener( new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					//Creo la transazione per tornare a ingredienteDOFragment
					FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();
					//Definsco gli oggetti da nascondere
					if(!ingrDOSchedaFragment.isHidden())
						ftOnCLick.hide(ingrDOSchedaFragment);
					// Only the ingredient fragment is shown again; the map and description
					// fragments stay hidden from the earlier transaction.
					if(ingredienteDOFragment.isHidden())
						ftOnCLick.show(ingredienteDOFragment);
					
					//Effettuo la transazione
					ftOnCLick.commit();
				}
			});
										
			//Invio i dati a IngrDOSchedaFragment
			ingrDOSchedaFragment.putParameter(idProdotto, nomeProdotto, IdDenominazione, denominazione,
					dataRegistrazione, zonaProduzione, consorzio, province);
					
		}
		else
		{					
			
			schedaIngrIntent = new Intent(ElencoProdActivity.this, IngrDOSchedaActivity.class);
			schedaIngrIntent.putExtra("prodotti.id", idProdotto);
			schedaIngrIntent.putExtra("prodotti.nome", nomeProdotto);
			schedaIngrIntent.putExtra("prodotti.IDdenominazione", IdDenominazione);
			schedaIngrIntent.putExtra("prodotti.denominazione", denominazione);
			schedaIngrIntent.putExtra("prodotti.dataReg", dataRegistrazione);
			schedaIngrIntent.putExtra("prodotti.zonaProd", zonaProduzione);
			schedaIngrIntent.putExtra("prodotti.consorzio", consorzio);
			// The province array is added as a Parcelable[] extra, so the receiver must read it
			// back as a Parcelable array.
			schedaIngrIntent.putExtra("prodotti.province", province);
		
			startActivity(schedaIngrIntent);			
			
		}
		
	}

	@Override
	public void sendParameter(int idProdotto, String nomeProdotto, String comeDistingui,
							  String idDenominazione, String caratteristiche) 
	{
	
		if(linearLayoutProdotti != null)
			linearLayoutProdotti.setVisibility(View.GONE);
			
		ingredienteDOFragment = (IngredienteDOFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
		ingrDOMappaFragment = (IngrDOMappaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
		ingrDODescrFragment = (IngrDODescrFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
		ingrDOSchedaFragment = (IngrDOSchedaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);
				
		if(ingrDODescrFragment != null && ingrDODescrFragment.isInLayout())
		{
			//Imposto la vista su ingrDODescrFragment
			//Definisco la transazione tra i fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//Nascondo gli altri Fragment
			
			if(!ingrDOMappaFragment.isHidden())
				ft.hide(ingrDOMappaFragment);
			if(!ingrDOSchedaFragment.isHidden())
				ft.hide(ingrDOSchedaFragment);
			if(!ingredienteDOFragment.isHidden())
				ft.hide(ingredienteDOFragment);
			
			//Mostro il nuovo Fragment (ingrDODescrFragment)
			if(ingrDODescrFragment.isHidden())
				ft.show(ingrDODescrFragment);
			
			//Confermo la transazione
			ft.commit();
			
			// Same back-to-ingredient behaviour as the card's button, but it hides the description
			// fragment.
			ingrDODescrFragment.buttonRetToProdottoDescr.setOnClickListener( new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					//Creo la transazione per tornare a ingredienteDOFragment
					FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();
					//Definsco gli oggetti da nascondere
					if(!ingrDODescrFragment.isHidden())
						ftOnCLick.hide(ingrDODescrFragment);
					if(ingredienteDOFragment.isHidden())
						ftOnCLick.show(ingredienteDOFragment);
					
					//Effettuo la transazione
					ftOnCLick.commit();
				}
			});
										
			//Invio i dati a IngrDODescrFragment
			ingrDODescrFragment.putParameter(idProdotto, nomeProdotto, comeDistingui, 
														idDenominazione, caratteristiche);
					
		}				
		else
		{
				// Five extras under "prodotti." keys; comeDistingui and caratteristiche are
				// specific to the description.
				Intent descrIngrIntent = new Intent(ElencoProdActivity.this, IngrDODescrActivity.class);
				descrIngrIntent.putExtra("prodotti.id", idProdotto);
				descrIngrIntent.putExtra("prodotti.nome", nomeProdotto);
				descrIngrIntent.putExtra("prodotti.comeDistingui", comeDistingui);
				descrIngrIntent.putExtra("prodotti.IDdenominazione", idDenominazione);
				descrIngrIntent.putExtra("prodotti.caratteristiche", caratteristiche);
				
				startActivity(descrIngrIntent);
				
		}	
	
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id)
		{
			case WAITING_PROGRESS_DIALOG_ID:
				// Theme 0 leaves the dialog on the default theme.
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
		}
		
		// Any id other than the two constants returns null.
		return dialog;
	}
	
	@Override
	public void sendParameter(int idProdotto, String nomeProdotto,
			Parcelable[] province) 
	{
		Intent mappaIngrIntent = null;
		
		if(linearLayoutProdotti != null)
			linearLayoutProdotti.setVisibility(View.GONE);

		ingredienteDOFragment = (IngredienteDOFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingredienteDOFragment);
		ingrDOMappaFragment = (IngrDOMappaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOMappaFragment);
		ingrDODescrFragment = (IngrDODescrFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDODescrizioneFragment);
		ingrDOSchedaFragment = (IngrDOSchedaFragment)this.getSupportFragmentManager().findFragmentById(R.id.ingrDOSchedaFragment);
		
		if(ingrDOMappaFragment != null && ingrDOMappaFragment.isInLayout())
		{
			//Imposto la vista su ingrDOMappaFragment
			//Definisco la transazione tra i fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//Nascondo gli altri Fragment
			
			if(!ingrDODescrFragment.isHidden())
				ft.hide(ingrDODescrFragment);
			if(!ingrDOSchedaFragment.isHidden())
				ft.hide(ingrDOSchedaFragment);
			if(!ingredienteDOFragment.isHidden())
				ft.hide(ingredienteDOFragment);
			
			//Mostro il nuovo Fragment (ingrDOMappaFragment)
			if(ingrDOMappaFragment.isHidden())
				ft.show(ingrDOMappaFragment);
			
			//Confermo la transazione
			ft.commit();
			
			// The map fragment's back button gets the same hide-self, show-ingredient transaction.
			ingrDOMappaFragment.buttonRetIngrDO.setOnClickListener( new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					//Creo la transazione per tornare a ingredienteDOFragment
					FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();
					
					//Definsco gli oggetti da nascondere
					if(!ingrDOMappaFragment.isHidden())
						ftOnCLick.hide(ingrDOMappaFragment);
					if(ingredienteDOFragment.isHidden())
						ftOnCLick.show(ingredienteDOFragment);
					
					//Effettuo la transazione
					ftOnCLick.commit();
				}
			});
			
			
			//Invio i dati a IngrDOMappaFragment
			ingrDOMappaFragment.putParameter(idProdotto, nomeProdotto, province);			
		}
		else
		{
			// Only three extras are sent, fewer than the card overload passes for the same
			// product.
			mappaIngrIntent = new Intent(ElencoProdActivity.this, IngrDOMappaActivity.class);
			
			mappaIngrIntent.putExtra("prodotti.id", idProdotto);
			mappaIngrIntent.putExtra("prodotti.nome", nomeProdotto);
			mappaIngrIntent.putExtra("prodotti.province", province); 

			startActivity(mappaIngrIntent);
		}
		
		
	}

}
