/*
 * Shows the details of one recipe. putParameter records the id and name, refreshes the title and
 * the favourite icon, and starts a background GET. The response handler streams the body into a
 * per-recipe JSON file under dirApp and posts "OK" or "KO" to myHandler. On "OK", myHandler calls
 * examineJSONFile on the main thread, which parses that file into a Ricetta, starts the thumbnail
 * download and wires the three detail buttons. Favourites are kept as an id array in
 * ricette-preferite.json and mirrored in listPreferita. onAttach and onCreateView must run before
 * putParameter, which uses the views and the Handler they set up.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioRicettaFragment extends Fragment {

	/**
	 * Set in onAttach; used to finish the screen, read display sizes, show and dismiss the waiting
	 * dialog, and build intents.
	 */
	private Activity activity = null;
	
	/**
	 * The attached activity, cast in onAttach; the preparation button hands the parsed recipe
	 * fields to it.
	 */
	private OnDettaglioRicetteFragListener dettaglioRicetteListener;

	/**
	 * Base address of the recipe service; sendHttpRicettaRequest appends the query string to it.
	 */
	private static final String TARGET_URL = "http://mobile.ricette.example/ric/ws_new.php";
	
	/**
	 * Stays Integer.MAX_VALUE until putParameter runs; it names the cached detail file, is sent as
	 * id_ricetta and is looked up in the favourites array.
	 */
	private int idRicetta = Integer.MAX_VALUE;

	private String nomeRicetta = "";
	
	/**
	 * The worker shows the dialog with this id before the thread starts and dismisses it in its
	 * finally block.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	/**
	 * Created in onCreateView on the main thread, so messages posted by showMessageOnOutput from
	 * the worker thread are handled on the UI thread.
	 */
	private Handler myHandler;

	/**
	 * Filled by examineJSONFile; the button listeners read it only when clicked.
	 */
	private Ricetta ricetta = null;

	/**
	 * Copy of the favourites array as of the last successful readPreferita; writePreferita
	 * rebuilds the file from it.
	 */
	private ArrayList<Integer> listPreferita = new ArrayList<Integer>();
	
	private File sdcard = Environment.getExternalStorageDirectory();
	
	/**
	 * Folder on external storage that holds the favourites file and the downloaded detail files.
	 */
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	
	/**
	 * Either "it" or "en", chosen in onCreateView and sent as the "l" request parameter.
	 */
	private String lang = "it";
	
	private TextView textViewTitoloRicetta = null;
	
	private Button ingredientiRicettaButton = null;
	
	private Button preparazioneRicettaButton = null;
	
	private Button struttureRicettaButton = null;
	
	private ImageView imageRicetta = null;
	
	/**
	 * True when idRicetta was found in the favourites file on the last read.
	 */
	private boolean preferita = false;
	
	private Button buttonInsertPreferite = null;

	// Saves the response body to the recipe's JSON file and reports "OK" or "KO"
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>() {

		@Override

		public String handleResponse(HttpResponse response)

		throws ClientProtocolException, IOException {

			// Stays empty if the body stream cannot be obtained or the file cannot be opened; in
			// those cases nothing is posted to myHandler.
			String result = "";

			final int IO_BUFFER_SIZE = 4 * 1024;

			byte[] buffer = new byte[IO_BUFFER_SIZE];

			try {

				InputStream content = response.getEntity().getContent();

				// examineJSONFile reads this same name back, so each download overwrites the
				// previous copy for that recipe.
				File newJson = new File(dirApp, "dettaglio_ricetta_"+idRicetta+".json");
				

				FileOutputStream output = null;

				try {

					output = new FileOutputStream(newJson);

					try {

						// Copies in 4 KB chunks until read returns -1; a 10,000-byte body is
						// written as 4096, 4096 and 1808 bytes.
						while (true) {

							int n = content.read(buffer);

							if (n == -1)

								break;

							output.write(buffer, 0, n);

						}

						result = "OK";

						// "OK" is posted only after the whole body is written, so examineJSONFile
						// parses a complete file.
						showMessageOnOutput(result);

					} catch (IOException e) {

						// A read or write failure partway through posts "KO", which myHandler does
						// not act on, so the file is not parsed now.
						result = "KO";

						showMessageOnOutput(result);

					} finally {

						try {

							output.close();

						} catch (IOException e) {

						}

					}

				} catch (FileNotFoundException e) {

				} finally {

					try {

						if (output != null)
							output.close();

					} catch (IOException e) {

					}

				}

				// The response stream is closed once file handling ends, whatever its outcome.
				try {

					content.close();

				} catch (IOException e) {

				}

			} catch (IllegalStateException e) {

			} catch (IOException e) {

			}

			return result;

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		// Only an Italian locale maps to "it"; every other language, e.g. "de", is requested in
		// English.
		String locale = getResources().getConfiguration().locale.getLanguage();
		if(locale.equals("it")){
			lang = "it";
		} else {
			lang = "en";
		}
		
		View view = inflater.inflate(R.layout.dettaglio_ricetta, container, false);

		ingredientiRicettaButton = (Button) view.findViewById(R.id.buttonIngredientiDettaglioRicetta);
		
		preparazioneRicettaButton = (Button) view.findViewById(R.id.buttonPreparazioneDettaglioRicetta);

		struttureRicettaButton = (Button) view.findViewById(R.id.buttonStruttureDettaglioRicetta);
		
		imageRicetta = (ImageView) view.findViewById(R.id.imageViewDettaglioRicetta);
		
		textViewTitoloRicetta = (TextView) view.findViewById(R.id.textViewTitoloRicetta);
		
		// Html.fromHtml decodes markup and entities in the name so the title shows plain text.
		textViewTitoloRicetta.setText( Html.fromHtml( nomeRicetta ).toString() );
		
		Button b = (Button)view.findViewById(R.id.buttonRetFromDettRicetta);
		 
	    b.setOnClickListener(new View.OnClickListener(){
	    
	        public void onClick(View v){
	            
	        		// The back button closes the whole hosting activity, not just this fragment.
	        		activity.finish();
	            
	        }
	    
	    });
	     
	    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	    int screenSize = screenHeight * screenWidth;
	     
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    int absoluteHeight = metrics.heightPixels;
	    int absoluteWidth = metrics.widthPixels;

	    // Find the diagonal in pixels

	    double diagPixels = Math.sqrt((absoluteHeight*absoluteHeight)+(absoluteWidth*absoluteWidth)); 

	    // Find the diagonal in inches
	    double inches = diagPixels / metrics.densityDpi; 
	    
	    // Hides the back button only on large screens: the pixel area must reach 614400 and the
	    // diagonal 7 inches. For 1280x800 at 213 dpi the area is 1,024,000 and the diagonal about
	    // 1509 px, or 7.09 in, so it is hidden. For 480x800 the area is 384,000, so it stays
	    // visible.
	    if(screenSize >= 614400 && inches >= 7 ) {
	        b.setVisibility(View.INVISIBLE);
	    } else {
	        b.setVisibility(View.VISIBLE);
	    }
	    
	    if (!dirApp.exists() || dirApp.isDirectory()){
			dirApp.mkdir();
		}
	    
	    buttonInsertPreferite = (Button) view.findViewById(R.id.buttonInsertPreferite);

	    // Sets preferita for the current idRicetta before the icon is chosen.
	    readPreferita();
	    
	    if(preferita) {
	    	buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti_selected);
	    } else {
	    	buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti);
	    }
	    
	    buttonInsertPreferite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Writes the opposite state, then re-reads the file so the icon follows what was
				// stored, not what was assumed.
				writePreferita(!preferita);

				readPreferita();
					    
				if(preferita) {
					buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti_selected);
				} else {
					buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti);
				}
				
			}
		});
	    
		// The no-argument Handler binds to the Looper of the thread creating it, here the main
		// thread.
		myHandler = new Handler() {

			@Override

			public void handleMessage(Message msg) {

				// Only "OK" and "NoConnection" trigger work; "KO" and server error strings fall
				// through with no effect.
				if (msg.getData().getString("risposta").equals("OK")) {

					examineJSONFile();

				}
				
				else if (msg.getData().getString("risposta")

						.equals("NoConnection")) { // no Internet

					// The alert has a single button that only dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setTitle("Warning");

					builder.setMessage("No Connection");

					builder.setPositiveButton("Ok",
											
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,

											int which) {
								
								dialog.dismiss();	
												
							}

						});

					builder.show();					

				}

			}

		};				
		
		return view;

	}
	
	/**
	 * Touches views and starts the request, so it needs onCreateView to have run. The id is stored
	 * before the request starts, and the response file is named with it.
	 */
	public void putParameter(int idRicetta,String nomeRicetta) {

		this.idRicetta = idRicetta;
		
		this.nomeRicetta = nomeRicetta;
		
		textViewTitoloRicetta.setText( Html.fromHtml( nomeRicetta ).toString() );
		
		readPreferita();
		
		if(preferita) {
			buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti_selected);
		} else {
			buttonInsertPreferite.setBackgroundResource(R.drawable.preferiti);
		}

		sendHttpRicettaRequest();

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept before the cast so the rest of the fragment can use the activity.
		this.activity = activity;
		try {
			// The host must implement the listener; otherwise a ClassCastException naming the
			// activity is thrown.
			dettaglioRicetteListener = (OnDettaglioRicetteFragListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDettaglioRicetteFragListener");
		}
	}
	
	/**
	 * Receives the recipe fields when the preparation button is pressed.
	 */
	public interface OnDettaglioRicetteFragListener {
		public void sendParameter(int id, String nome, String persone, String difficolta, String tempo, String procedimento, ArrayList<Ingrediente> ingredienti);
	}

	/**
	 * If the favourites file is missing or is not a JSON object, the method returns before
	 * clearing anything, so listPreferita and preferita keep their previous values.
	 */
	private void readPreferita() {
		
		File jsonFile = new File(dirApp + "/" + "ricette-preferite.json");

		FileInputStream is;

		try {

			is = new FileInputStream(jsonFile);

			// Uses available() as the file size and fills a buffer of exactly that length; the
			// loop ends once read returns 0 or -1.
			int size = is.available();

			byte[] buffer = new byte[size];

			while (is.read(buffer) > 0) {

			}

			is.close();

			String jsontext = new String(buffer);

			JSONObject objectJson = new JSONObject(jsontext);

			JSONArray arrayJson = null;

			try {

				// A file without the key is treated as an empty array, which clears the list and
				// leaves preferita false.
				arrayJson = objectJson.getJSONArray("ricette_preferite");

			} catch (Exception e) {

				arrayJson = new JSONArray();

			}
			
			listPreferita.clear();
			
			boolean trovato = false;
			
			preferita = false;
			
			// Every id is copied into listPreferita; trovato never resets, so any match sets
			// preferita. With [3,7,12] and idRicetta 7, the list becomes [3,7,12] and preferita is
			// true.
			for (int i = 0; i < arrayJson.length(); i++) {
				listPreferita.add(arrayJson.getInt(i));
				try {
					if(arrayJson.getInt(i) == idRicetta) {
						trovato = true;						
					}										
				} catch ( JSONException e1 ) { }
				if(trovato) {
					preferita = true;
				}				
			}
			
		} catch (FileNotFoundException e) {
				
		} catch (IOException e) {
						
		} catch (JSONException e) {
		
		}
		
	}
	
	/**
	 * Rebuilds the whole favourites file from listPreferita. Saving puts idRicetta first: list
	 * [3,12] with id 7 writes [7,3,12]. The click handler asks to save only when preferita is
	 * false.
	 */
	private boolean writePreferita(boolean save) {		

		File jsonFile = new File(dirApp + "/" + "ricette-preferite.json");

		JSONArray arrayJson = new JSONArray();

		JSONObject object = new JSONObject();
		
		if(save) {
			arrayJson.put(idRicetta);
		} else {
			// indexOf boxes idRicetta and finds the value, then remove(int) removes by position:
			// [3,7,12] without 7 gives [3,12].
			int indice = listPreferita.indexOf(idRicetta);
			if(indice != -1) {
				listPreferita.remove(indice);
			}
		}
		
		for(int i = 0; i < listPreferita.size(); i++) {
			arrayJson.put(listPreferita.get(i));
		}
		
		try {
			object.put("ricette_preferite", arrayJson);
		} catch (JSONException e) {

		}

		jsonFile.delete();

		try {

			FileWriter Fout;

			Fout = new FileWriter(jsonFile);

			BufferedWriter o = new BufferedWriter(Fout);

			o.write(object.toString());

			o.close();

			Fout.close();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return true;

	}
	
	/**
	 * Shows the waiting dialog on the calling thread, then does the blocking GET on a worker
	 * thread. Any exception while building or executing the request posts "NoConnection". The
	 * finally block dismisses the dialog from the worker and swallows errors.
	 */
	public void sendHttpRicettaRequest() {

		Thread workerThread = new Thread(new Runnable() {

			@Override

			public void run() {

				try {

					HttpClient httpclient = new DefaultHttpClient();

					HttpGet httpget = new HttpGet();

					// Add neccessary data

					String paramString;

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					String url = TARGET_URL;

					// Adds the separator before the query string.
					if (!url.endsWith("?"))

						url += "?";
					
					params.add(new BasicNameValuePair("l", lang));
					
					params.add(new BasicNameValuePair("t",  "8" ));
					
					params.add(new BasicNameValuePair("id_ricetta",  String.valueOf( idRicetta ) ));

					// For idRicetta 42 in Italian this gives "l=it&t=8&id_ricetta=42", appended
					// after the "?".
					paramString = URLEncodedUtils.format(params, "utf-8");

					url += paramString;

					URI uri = new URI(url);

					httpget.setURI(uri);

					// Blocks the worker until myResponseHandler has written the file and posted
					// its result.
					httpclient.execute(httpget, myResponseHandler);

				} catch (Exception e) {

					showMessageOnOutput("NoConnection");

				}

				finally {

					try {

						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);

					} catch (Exception ee) {

					}

				}

			}

		});

		// The dialog is shown before the thread starts, so the dismiss in the finally block always
		// comes after it.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);

		workerThread.start();

	}
	
	/**
	 * Runs on the main thread from myHandler. A "-new_" file that parses as JSON is first renamed
	 * over the regular detail file. The detail file is then parsed, and any exception along the
	 * way ends the method silently.
	 */
	void examineJSONFile() {
		try {
			
			File newJson = new File(dirApp, "dettaglio_ricetta-new_"+idRicetta+".json");
			
			if( newJson.exists() ) {
				FileInputStream isNewJson = new FileInputStream(newJson);

				int sizeNewJson = isNewJson.available();
				
				byte[] bufferNewJson = new byte[sizeNewJson];

				while (isNewJson.read(bufferNewJson) > 0);

				isNewJson.close();

				String newJsontext = new String(bufferNewJson);
			
				try {
					JSONObject objectNewJson = new JSONObject(newJsontext);
					// The rename runs only after the text parses, so malformed content never
					// replaces the current file.
					newJson.renameTo(new File(dirApp, "dettaglio_ricetta_"+idRicetta+".json"));
				} catch (JSONException e) {
										
				}
			}
									
			File jsonFile = new File(dirApp, "dettaglio_ricetta_"+idRicetta+".json");
					
			// With no detail file on disk, nothing is shown and no buttons are wired.
			if (jsonFile.exists()) {
				FileInputStream is = new FileInputStream(jsonFile);

				int size = is.available();

				byte[] buffer = new byte[size];

				while (is.read(buffer) > 0)
					;
			
				is.close();

				String jsontext = new String(buffer);

				JSONObject jsonRicette = new JSONObject(jsontext);
				
				// Status 0 is the success path; otherwise the server's "error" text is posted to
				// myHandler.
				if(jsonRicette.getInt("status") == 0 ) {															
				
					JSONArray ricetteJsonArray = jsonRicette.getJSONArray("result");
					
					// Only the first element of "result" is used. Each field is cast to String, so
					// a non-string value throws and the outer catch abandons the whole parse.
					String id = (String)ricetteJsonArray.getJSONObject(0).get("id");
					
					String nome = (String)ricetteJsonArray.getJSONObject(0).get("nome");
					
					String persone = (String)ricetteJsonArray.getJSONObject(0).get("persone");
					
					String difficolta = (String)ricetteJsonArray.getJSONObject(0).get("difficolta");
					
					String tempo = (String)ricetteJsonArray.getJSONObject(0).get("tempo");
					
					String procedimento = (String)ricetteJsonArray.getJSONObject(0).get("procedimento");
					
					ricetta = new Ricetta(Integer.parseInt(id), nome);
					ricetta.setPersone(persone);
					ricetta.setDifficolta(difficolta);
					ricetta.setTempo(tempo);
					ricetta.setProcedimento(procedimento);
					
					ImageDownloader imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false );
					
					
					// url for download image
					
					String TARGET_URL_DEFAULT = "http://admin.ricette.example/globali/foto_miniatura.php";
					
					String paramString;
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					String url = TARGET_URL_DEFAULT;

					if (!url.endsWith("?"))

						url += "?";
					
					params.add(new BasicNameValuePair("mapid", "doRICETTE" ));
					
					params.add(new BasicNameValuePair("id",  String.valueOf( ricetta.getId() ) ));
					
					// screen type
					
					int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				    int screenSize = screenHeight * screenWidth;
					
					// Chooses the thumbnail size from pixel area. 480x800 (384,000) asks for
					// 400x300; 240x320 (76,800) asks for 200x150; exactly 614,400, as on 1024x600,
					// also asks for 200x150.
					if(screenSize > 120000 && screenSize != 614400) {
						params.add(new BasicNameValuePair("mw",  String.valueOf( 400 ) ));
						params.add(new BasicNameValuePair("mh",  String.valueOf( 300 ) ));						
					} else {
						params.add(new BasicNameValuePair("mw",  String.valueOf( 200 ) ));
						params.add(new BasicNameValuePair("mh",  String.valueOf( 150 ) ));
					}
					
					paramString = URLEncodedUtils.format(params, "utf-8");					

					url += paramString;
					
					imageDownloader.download( url,imageRicetta, null,R.drawable.forchette_no_scritta );
					
					// Each structure is parsed in its own try, so a malformed entry is skipped and
					// the rest are still added.
					JSONArray strutturaJsonArray = ricetteJsonArray.getJSONObject(0).getJSONArray("strutture");
									
					for(int j = 0; j < strutturaJsonArray.length(); j++) {
						
						try {
							
							String idStruttura = (String)strutturaJsonArray.getJSONObject(j).get("id");
														
							String nomeStruttura = (String)strutturaJsonArray.getJSONObject(j).get("nome");
							
							String indirizzo = (String)strutturaJsonArray.getJSONObject(j).get("indirizzo");
							
							String lat = (String)strutturaJsonArray.getJSONObject(j).get("lat");
							
							String lon = (String)strutturaJsonArray.getJSONObject(j).get("lon");
							
							String citta = (String)strutturaJsonArray.getJSONObject(j).get("citta");
							
							String paese = (String)strutturaJsonArray.getJSONObject(j).get("paese");
														
							Struttura strutturaRicetta = new Struttura(Integer.parseInt(idStruttura), nomeStruttura);
							strutturaRicetta.setIndirizzo(indirizzo);
							
							// If lat or lon fail to parse, the structure is still kept, just
							// without the coordinate values.
							try {
								strutturaRicetta.setLat(Double.parseDouble(lat));
								strutturaRicetta.setLon(Double.parseDouble(lon));
							} catch (Exception e) { }
							
							strutturaRicetta.setCitta(citta);
							strutturaRicetta.setPaese(paese);
							
							ricetta.setStrutture(strutturaRicetta);
							
						} catch (Exception e) { 						
						}
																														
					}
					
					JSONArray ingredientiJsonArray = ricetteJsonArray.getJSONObject(0).getJSONArray("ingredienti");
					
					for(int w = 0; w < ingredientiJsonArray.length(); w++) {
						
						try {
							
							// The ingredient gets the recipe id, not an id from the JSON entry.
							int idIngrediente = idRicetta;
														
							String nomeIngrediente = (String)ingredientiJsonArray.getJSONObject(w).get("nome");
							
							String idUnita = (String)ingredientiJsonArray.getJSONObject(w).get("id_unita");
							
							String quantita = (String)ingredientiJsonArray.getJSONObject(w).get("quantita");
							
							String nota = (String)ingredientiJsonArray.getJSONObject(w).get("nota");
							
							// "DO" must be a JSON integer; any other type throws and that
							// ingredient is skipped.
							int isDO = (Integer)ingredientiJsonArray.getJSONObject(w).get("DO");
							
							Ingrediente ingredienteRicetta = new Ingrediente(idIngrediente, nomeIngrediente);						
							
							ingredienteRicetta.setIdUnita(idUnita);
							
							ingredienteRicetta.setQuantita(quantita);
														
							ingredienteRicetta.setNota(nota);
							
							// A nonzero flag also reads id_prodottodo and nome_prodottodo; if
							// either is missing, the ingredient is skipped.
							if(isDO == 0) {
							
								ingredienteRicetta.setDO(false);
								
							} else {
								
								ingredienteRicetta.setDO(true);
								
								String idProdottoDO = (String)ingredientiJsonArray.getJSONObject(w).get("id_prodottodo");
								
								String nomeProdottoDO = (String)ingredientiJsonArray.getJSONObject(w).get("nome_prodottodo");
								
								ingredienteRicetta.setIdProdottoDO(idProdottoDO);
								ingredienteRicetta.setNomeProdottoDO(nomeProdottoDO);
								
							} 
							
							ricetta.setIngredienti(ingredienteRicetta);
							
						} catch (Exception e) { }										
					}						
					
					// Create an anonymous implementation of OnClickListener

					ingredientiRicettaButton.setOnClickListener(new View.OnClickListener(){
					    
					    // Listeners are attached only after a successful parse, so before that
					    // these buttons have no listener from this class.
					    public void onClick(View v){
								    					
					    	Intent ingredientiRicettaIntent = new Intent(activity, ElencoIngredRicettaActivity.class);
					    	
							Ingrediente[] ingredienti = (Ingrediente[])ricetta.getIngredienti().toArray(new Ingrediente[ricetta.getIngredienti().size()]);
					    	
							ingredientiRicettaIntent.putExtra("ricetta.id", ricetta.getId());
							
							ingredientiRicettaIntent.putExtra("ricetta.nome", ricetta.getNome());
							
							ingredientiRicettaIntent.putExtra("ricetta.persone", ricetta.getPersone());
							
							ingredientiRicettaIntent.putExtra("ricetta.ingredienti", ingredienti);
							
							ingredientiRicettaIntent.putExtra("ricetta.difficolta", ricetta.getDifficolta());
							
							ingredientiRicettaIntent.putExtra("ricetta.tempo", ricetta.getTempo());
							
							ingredientiRicettaIntent.putExtra("ricetta.preparazione", ricetta.getProcedimento());
							
							startActivity(ingredientiRicettaIntent);
										   					           
					    }
					    
					});
					
					
					// Create an anonymous implementation of OnClickListener

					preparazioneRicettaButton.setOnClickListener(new View.OnClickListener(){
					    
					    public void onClick(View v){
					        
					    	// Forwards the recipe to the hosting activity instead of starting a
					    	// new screen.
					    	dettaglioRicetteListener.sendParameter(ricetta.getId(),ricetta.getNome(), ricetta.getPersone(), ricetta.getDifficolta(), ricetta.getTempo(), ricetta.getProcedimento(), ricetta.getIngredienti());
							
					    }
					    
					});
					
										
					// Create an anonymous implementation of OnClickListener

					struttureRicettaButton.setOnClickListener(new View.OnClickListener(){
					    
					    public void onClick(View v){
							
					    	// Passes the recipe id, name and structures as an array to the
					    	// structures list activity.
					    	Intent struttureRicettaIntent = new Intent(activity, ElencoStrutRicettaActivity.class);
			    	
					    	Struttura[] strutture = (Struttura[])ricetta.getStrutture().toArray(new Struttura[ricetta.getStrutture().size()]);
					    	
							struttureRicettaIntent.putExtra("ricetta.id", ricetta.getId());
							
							struttureRicettaIntent.putExtra("ricetta.nome", ricetta.getNome());
							
							struttureRicettaIntent.putExtra("ricetta.strutture", strutture);
							
							startActivity(struttureRicettaIntent);
										   					
					    }
					    
					});
					
					
				} else {
					
					showMessageOnOutput(jsonRicette.getString("error"));
					
				}
															
			}
		
		} catch (Exception e1) {
			
		}
		
		
	}
	
	/**
	 * Can be called from any thread. It wraps the text under "risposta" for myHandler, so it needs
	 * onCreateView to have created the Handler first.
	 */
	private void showMessageOnOutput(String message) {

		Message messageToSend = myHandler.obtainMessage();

		Bundle b = new Bundle();

		b.putString("risposta", message);

		messageToSend.setData(b);

		myHandler.sendMessage(messageToSend);

	}
		
}
