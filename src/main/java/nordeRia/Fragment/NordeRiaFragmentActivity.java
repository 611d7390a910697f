/*
 * Serves as the app's start screen, wiring its buttons to launch the territory, recipe, fridge,
 * video and credits screens. On creation it first drops a .nomedia marker into the app folder on
 * external storage, then locks the orientation from the screen size before inflating the layout.
 * The favourites button reloads favourite recipe ids from a JSON file in that same folder, so
 * listPreferita is rebuilt on every tap. The screen shows the favourites list only when that
 * reload finds at least one id; otherwise it shows an alert. The activity also registers as a
 * media completion listener, and on completion it runs a flip animation between a video view and
 * an image view.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NordeRiaFragmentActivity extends Activity implements OnCompletionListener {
	
	private File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * Both the .nomedia marker and ricette-preferite.json are resolved against this folder.
	 */
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");	
	/**
	 * Ids from the last successful readPreferita call; the favourites button tests this list to
	 * choose between opening the list and showing the alert.
	 */
	private ArrayList<Integer> listPreferita = new ArrayList<Integer>();
	
	/**
	 * Set back to false in onCompletion after the flip animation has been started.
	 */
	private boolean Cliccato = false;
	private Typeface font 	= null;
	private String uriPath 	= "";
	private VideoView videoView 		= null;
	private ImageView imageView 		= null;
	private LinearLayout ll 			= null;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                       
        // If the marker already exists, createNewFile just returns false; an IOException, such as
        // when the folder does not exist, is swallowed and startup continues.
        try {
        	(new File(dirApp, ".nomedia")).createNewFile();	// nasconde le miniture delle foto	
		} catch (IOException e1) {}
        
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Raw pixel count used by the landscape test below; 614400 is 800x768.
        int screenPixels = width * height;        
        
        //calcolo diagonale display in pollici
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int absoluteHeightInPx = dm.heightPixels;
		int absoluteWidthInPx = dm.widthPixels;
		// Pixel diagonal; for example 1280x800 gives sqrt(1638400 + 640000) ≈ 1509.4 px.
		double diaDisplPixels = Math.sqrt((absoluteHeightInPx * absoluteHeightInPx) + (absoluteWidthInPx * absoluteWidthInPx));		
		// densityDpi is the density bucket, not the measured dpi, so this is approximate; 1509.4
		// px at 160 dpi ≈ 9.43 inches.
		double diaDisplInchs = diaDisplPixels / dm.densityDpi;

		// Landscape needs both at least 614400 pixels and a diagonal of at least 7 inches;
		// 1280x800 at 9.43 inches passes, while a 480x800 phone has 384000 pixels and falls to
		// portrait.
		if(screenPixels >= 614400 && !(diaDisplInchs < 7)) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} 
        else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(R.layout.main);
        
        // The arial.ttf asset is kept in a field as well as being applied to the title.
        font = Typeface.createFromAsset(getAssets(), "arial.ttf");
        TextView textViewTitolo = (TextView) findViewById(R.id.textViewTitolo);
        textViewTitolo.setTypeface(font);
        
        // bottone preferiti
		ImageButton imageButtonPreferiti = (ImageButton) findViewById(R.id.imageButtonPreferiti);
		imageButtonPreferiti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {							
				// Rereads the file on each tap so that favourites saved by other screens since the
				// last tap are counted.
				readPreferita();
				
				if(!listPreferita.isEmpty()) {								
					Intent intentElencoRicettePreferite = new Intent(NordeRiaFragmentActivity.this, ElencoRicetteActivity.class);				
					// Only a marker extra is sent; the ids in listPreferita themselves are not
					// passed along.
					intentElencoRicettePreferite.putExtra("ricette.preferite", "preferite");
					startActivity(intentElencoRicettePreferite);
				}
				else
					new AlertDialog.Builder(NordeRiaFragmentActivity.this).
					setTitle("Attenzione").
					setMessage("Non hai ricette preferite!!").
					setPositiveButton("Ok", new DialogInterface.OnClickListener() { 						 
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss(); 
					    }
					}).show();
			}				
		});
        
        // bottone video istituzionale
        ImageButton imageButtonVideoIstit = (ImageButton) findViewById(R.id.imageButtonVideoIstit);
        imageButtonVideoIstit.setOnClickListener( new OnClickListener() {
        	
        	@Override
        	public void onClick(View arg0) {
        		Intent intentVideoIstit = new Intent(NordeRiaFragmentActivity.this, VideoActivity.class);
				startActivity(intentVideoIstit);        			
        	}
        	
		});
        
        // bottone info
        ImageButton imageButtonInfo = (ImageButton) findViewById(R.id.imageButtonInfo);
        imageButtonInfo.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View arg0) {			
        		Intent intentCredits = new Intent(NordeRiaFragmentActivity.this, CreditsActivity.class);
				startActivity(intentCredits);				
        	}
        	
		});
        
        // bottone italia
        Button buttonTerritorio = (Button) findViewById(R.id.buttonTerritorio);
        buttonTerritorio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {			
				Intent intentRegioni = new Intent(NordeRiaFragmentActivity.this, RegioneActivity.class);
				startActivity(intentRegioni);				
			}
		});
        
        // bottone ricette
        Button buttonRicette = (Button) findViewById(R.id.buttonRicette);
        buttonRicette.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {							
				Intent elencoPortateIntent = new Intent(NordeRiaFragmentActivity.this, ElencoPortateActivity.class);
				startActivity(elencoPortateIntent);
			}
		});
        
        // bottone in frigo
        Button buttonFrigo = (Button) findViewById(R.id.buttonFrigo);
        buttonFrigo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {							
				Intent intentFrigo = new Intent(NordeRiaFragmentActivity.this, ElencoIngredActivity.class);
				startActivity(intentFrigo);
			}
		});
        
    }
		
	// Legge il file delle ricette preferite
	private void readPreferita() {
		
		// Expected content is an object holding an int array, e.g. {"ricette_preferite":[12,40]},
		// which loads listPreferita as [12, 40].
		File jsontextFile = new File(dirApp + "/ricette-preferite.json");		
		JSONArray jsonArray = null;
	        
	    try {	 
	    	FileInputStream is = new FileInputStream(jsontextFile);	    	
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    while(is.read(buffer) > 0);		    
		    is.close();
		    String jsontext = new String(buffer);		   
		    JSONObject jsonObject = new JSONObject(jsontext);
		    
		    try {
		    	// A missing "ricette_preferite" key means no favourites.
		    	jsonArray = jsonObject.getJSONArray("ricette_preferite");	
		    } catch(Exception e) { jsonArray = new JSONArray(); }
		    			    		    			    
		    // The clear happens only after the file was read and parsed, so a missing file or
		    // invalid JSON leaves the ids from the previous call, which is an empty list the first
		    // time.
		    listPreferita.clear();
		    
		    // carica un array con i codici delle ricette preferite
		    for(int i = 0; i < jsonArray.length(); i++)
		    	listPreferita.add(jsonArray.getInt(i));

	    } catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (JSONException e) {}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
				
	    // The flip pivots on the centre of imageView; it is reversed when the video is already
	    // hidden, then run on the container ll.
	    FlipAnimator ftAnim = new FlipAnimator(videoView, imageView, imageView.getWidth()/2, imageView.getHeight()/2);
	    if(videoView.getVisibility() == View.GONE) {
	    	ftAnim.reverse();
	   	}		    		
	    ll.startAnimation(ftAnim);
	      
	    Cliccato = false;
	}
	
}
