/*
 * Shows a paged list of recipes fetched from a web service, filtered by one criterion taken from
 * the hosting activity's intent extras. onCreateView reads the extras, creates two UI-thread
 * Handlers and starts a chain. getPortate downloads the course list on a worker thread, its
 * response handler saves it as portate.json and posts "OK" to myPortateHandler, and
 * examineJSONFilePortate builds the portate array and then calls sendHttpRicetteRequest. The
 * recipe request repeats that path through myResponseHandler, elenco_ricette.json, myHandler and
 * examineJSONFile, which fills ricette and installs a RicetteAdapter. Courses must be parsed
 * first, because each recipe's course is looked up in portate.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

/**
 * The hosting activity must implement OnElencoRicetteFragListener; onAttach enforces this by
 * casting it.
 */
public class ElencoRicetteFragment extends Fragment{
	
	/**
	 * The query parameter t selects the request: 1 asks for courses, and 2, 12, 13, 14, 15 or 16
	 * ask for recipes filtered by course, region, text, ingredients, products or favourite ids.
	 */
	private static final String TARGET_URL = "http://api.recipes.example/ric/ws_new.php";
    Activity activity=null;
    Ricetta[] ricette=null;
    /**
     * Filled only when elencoIngredienti is set, with one entry per element of ricette, read from
     * each result's "occorrenze" field.
     */
    String[] occorrenze=null;
    RicetteAdapter ricetteAdapter=null;

    private Handler myHandler;
    private Handler myPortateHandler;
    
    /**
     * Directory on external storage that holds the downloaded JSON files and the favourites file.
     */
    private File sdcard = Environment.getExternalStorageDirectory();
    private File dirApp=new File(sdcard.getAbsolutePath()+"/FormulaItalia");
    
    /**
     * Id of the last tapped recipe; Integer.MAX_VALUE means none. On large screens this row is
     * drawn highlighted.
     */
    private int ricettaClicked=Integer.MAX_VALUE;
    
    /**
     * Integer.MAX_VALUE means the extra was never read; 0 is also treated as unset, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int idPortata=Integer.MAX_VALUE;
    private int idRegione=Integer.MAX_VALUE;
    private String stringaRicetta="";
    private ArrayList<Integer> elencoIngredienti=null;
    private ArrayList<Integer> elencoProdotti=null;
    private ArrayList<Integer> elencoRicette=null;
    private Portata[] portate=null;
    
    ListView listViewRicette=null;
    
    /**
     * Paging state sent as start and duration. Both buttons move startRicette by
     * durationRicette-1, which is 20 with the default page size of 21.
     */
    private int startRicette=0;
    private int durationRicette=21;
    
    /**
     * Number of results in the last parsed recipe page. It starts at Integer.MAX_VALUE, which
     * passes the forward button's >= durationRicette test before any page arrives.
     */
    private int Counter=Integer.MAX_VALUE;
    
    /**
     * Only "it" or "en"; any non-Italian locale falls back to English in onCreateView.
     */
    private String lang = "it";
    
    /**
     * Id of the progress dialog that the hosting activity shows through showDialog while a request
     * is running, and that the worker threads dismiss.
     */
    private static final int WAITING_PROGRESS_DIALOG_ID = 1;
    
    private OnElencoRicetteFragListener elencoRicetteListener;
    
    /**
     * Called when a row is tapped, passing the recipe id and its raw name to the hosting activity.
     */
    public interface OnElencoRicetteFragListener 
    {
        public void sendParameter(int idRicetta, String nomeRicetta);
    }
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		//set language
		if(getResources().getConfiguration().locale.getLanguage().equals("it"))
			lang = "it";
		else
			lang = "en";
		
		// The title is set from up to three sources in turn: course, region, then ingredient list.
		// The last one present wins.
		View view = inflater.inflate(R.layout.elenco_ricette_layout, container, false);
		
		TextView textViewTitleRicette = (TextView) view.findViewById(R.id.textViewTitleRicette);
		Button buttonHomeFromRicette = (Button)view.findViewById(R.id.buttonHomeFromRicette);
    	buttonHomeFromRicette.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			activity.finish();
	  		}
    	});
		
		// Each extra is read in its own try, so a missing or wrongly typed extra leaves its field
		// at the default and the next one is still read.
		Bundle bundle = activity.getIntent().getExtras();
		try{
			idPortata=bundle.getInt("portata.id");
		}catch(Exception e){}
		if (idPortata!=Integer.MAX_VALUE && idPortata!=0)
			textViewTitleRicette.setText(bundle.getString("portata.nome"));
		
		try{
			idRegione=bundle.getInt("regione.id");
		}catch(Exception e){}
		if (idRegione!=Integer.MAX_VALUE && idRegione!=0)
			textViewTitleRicette.setText(bundle.getString("regione.nome"));
		
		try{
			elencoIngredienti=bundle.getIntegerArrayList("ingredienti.elenco");
		}catch(Exception e){}
		if (elencoIngredienti!=null && !elencoIngredienti.isEmpty())
			textViewTitleRicette.setText("NEL FRIGO");

		try{
			elencoProdotti=bundle.getIntegerArrayList("prodotti.elenco");
		}catch(Exception e){}
		
		try{
			// The value of this extra is only a flag; the ids themselves come from the favourites
			// file through readPreferita.
			String ricetteFile=bundle.getString("ricette.preferite");
			if (ricetteFile!=null && !ricetteFile.equals(""))
				elencoRicette=readPreferita();
		}catch(Exception e){}
		
		try{
			stringaRicetta=bundle.getString("ricetta.stringa");
		}catch(Exception e){}
		
		//creo la directory
		if (!dirApp.exists() || dirApp.isDirectory())
			dirApp.mkdir();
		
		listViewRicette=(ListView)view.findViewById(R.id.listViewRicette);
    	
		//handler quando arriva il messaggio dal thread che scarica il json (elenco ricette)
		myHandler = new Handler()
    	{
            @Override
            public void handleMessage(Message msg)
            {
            	// Only "OK" and "NoConnection" are acted on. "KO" and server error texts are
            	// received but produce no visible effect.
            	if (msg.getData().getString("risposta").equals("OK"))
            	{            		            		
            		examineJSONFile();
            	}
	    		else if (msg.getData().getString("risposta").equals("NoConnection"))
            	{
            		new AlertDialog.Builder(activity)
        				.setTitle("Warning")
        				.setMessage("No Connection")
        				.setPositiveButton("Ok",
        				new DialogInterface.OnClickListener() {
	        				public void onClick(
	    						DialogInterface dialog, int which) {
	    						dialog.dismiss();
	        				}
             				}).show();
            	}
            };
        };
        
      //handler quando arriva il messaggio dal thread che scarica il json (portate)
      	myPortateHandler = new Handler()
      	{
              @Override
              public void handleMessage(Message msg)
              {
              	// "OK" parses the course file, which on success starts the recipe request.
              	if (msg.getData().getString("risposta").equals("OK"))
              	{            		            		
              		examineJSONFilePortate();
              	}
               	else if (msg.getData().getString("risposta").equals("NoConnection"))
              	{
              		new AlertDialog.Builder(activity)
          				.setTitle("Warning")
          				.setMessage("No Connection")
          				.setPositiveButton("Ok",
          				new DialogInterface.OnClickListener() {
  	        				public void onClick(
  	    						DialogInterface dialog, int which) {
  	    						dialog.dismiss();
  	        				}
               				}).show();
              	}
              };
          };
          
    	Button buttonIndietro = (Button)view.findViewById(R.id.buttonElencoRicetteIndietro);
    	buttonIndietro.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			// From 20 this goes to 0 and reloads. From 0 it goes to -20, is clamped to 0 and
	  			// sends no request, so the first page is not refetched.
	  			startRicette=startRicette-(durationRicette-1);
	  			if (startRicette<0)
	  				startRicette=0;
	  			else
	  				sendHttpRicetteRequest();
	  		}
    	});
    	
    	Button buttonAvanti = (Button)view.findViewById(R.id.buttonElencoRicetteAvanti);
    	buttonAvanti.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v)
	  		{
	  			//non devo andare avanti se non ho riempito la lista
	  			if (Counter>=durationRicette)
	  			{
		  			// Example: a full page of 21 results moves start from 0 to 20 and reloads; a
		  			// page of 15 leaves Counter at 15 and the button does nothing.
		  			startRicette=startRicette+(durationRicette-1);
		  			sendHttpRicetteRequest();
	  			}
	  		}
    	});
		
		//la richiesta parte quando gli handler esistono
		getPortate();
		
		return view;
	}
	
	@Override
    public void onPause()
    {
		super.onPause();
    };
    
    @Override
    public void onAttach(Activity activity) 
    {
		super.onAttach(activity);				
		// The stored activity is used by every later dialog, inflater, window and intent call,
		// including the ones made from worker threads and handlers.
		this.activity=activity;
		
		//recupero l'id della portata selezionata nella home
		idPortata=activity.getIntent().getExtras().getInt("portata.id");
				
		try {
            elencoRicetteListener = (OnElencoRicetteFragListener) activity;
        }
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement OnElencoRicetteFragListener");
        }
	}
    
    /**
     * Reads ricette-preferite.json from dirApp, expecting an object whose "ricette_preferite"
     * array holds integer recipe ids. Returns null on a missing file, an I/O error or invalid
     * JSON, and an empty list for an empty array.
     */
    private ArrayList<Integer> readPreferita() 
    {
    	ArrayList<Integer> listPreferita=new ArrayList<Integer>();
    	File jsonFile = new File(dirApp+"/ricette-preferite.json");
        JSONObject objectJson;
		try {
			FileInputStream is;
			is = new FileInputStream(jsonFile);
			// The buffer is sized from available() and filled by the read loop before the text is
			// parsed as a whole.
			int size = is.available();
			byte[] buffer = new byte[size];
			while (is.read(buffer)>0){}
			is.close();
			String jsontext = new String(buffer);
			objectJson = new JSONObject(jsontext);
			JSONArray arrayJson = null ; 
			
			try {
				arrayJson = objectJson.getJSONArray ("ricette_preferite") ; 
			}catch(Exception e) { } 
			
			listPreferita.clear();
			for (int i = 0; i < arrayJson.length (); i++) 
			{
				listPreferita.add(arrayJson.getInt(i));
			}
			
		} catch (FileNotFoundException e1) {
			listPreferita=null;
		} catch (IOException e) {
			listPreferita=null;
		} catch (JSONException e) {
			listPreferita=null;
		}
		return listPreferita;		
	}
    
    
    //url per scaricare i json delle portate
    private void getPortate() 
    {
		// The worker requests the course list with only l and t=1. Any exception, including an
		// unreachable host, is posted as "NoConnection". The progress dialog is dismissed in
		// finally whatever the outcome, and errors from the dismissal are ignored.
		Thread workerThread=new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
				try
				{
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					
					String URL_PORTATA = TARGET_URL+"?l="+lang+"&t=1";
					URI targetUri=new URI(URL_PORTATA);
					
					request.setURI(targetUri);
					// The response is passed to myResponseHandlerPortate on this worker thread,
					// which writes the file and posts the result.
					httpClient.execute(request, myResponseHandlerPortate);
				} catch (Exception e) {
					showMessageOnOutputPortate("NoConnection");
				}
				finally{
					try{
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
			    	}catch(Exception e){}
				}
			}
		});
		
		// Shown on the calling UI thread before the worker starts, so the worker's dismissal in
		// finally always comes after it.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
		workerThread.start();
	}        
    
    
	/**
	 * Streams the response body into dirApp/portate.json in 4 KB chunks and posts "OK" once the
	 * copy loop ends. An IOException posts "KO". An IllegalStateException posts nothing and
	 * returns an empty string. Both streams are closed in finally.
	 */
	private final ResponseHandler<String> myResponseHandlerPortate=new ResponseHandler<String>() 
	{
    	 public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException 
    	 {
    		 String risultato = "";
    		 InputStream content = null;
    		 FileOutputStream fos=null;
    		 try
    		 {
    			content = response.getEntity().getContent();
    			File newJson = new File(dirApp, "portate.json");

    			fos=new FileOutputStream(newJson);

    			int read = 0;
    			byte[] bytes = new byte[1024*4];

    			while ((read = content.read(bytes)) != -1) 
    			{
    				fos.write(bytes,0,read);
    			}
    			risultato = "OK";
    			showMessageOnOutputPortate(risultato);

    		 }catch(IllegalStateException e){}
    		 catch(IOException e){
    			 risultato = "KO";
    			 showMessageOnOutputPortate(risultato);
    		 }
    		 finally
    		 {
    			 try{ if (fos!=null) fos.close(); }catch(IOException e) {}
    			 try{ content.close(); }catch(IOException e) {}
    		 }
    		 return risultato;
    	 }
	};
	
	
	//esamino il json e mi creo un array di oggetti portate
	void examineJSONFilePortate()
	{
		// Runs on the UI thread from myPortateHandler. Any exception is swallowed, which leaves
		// portate as it was and sends no recipe request.
		try
		{			
			//se il json portate-new e' valido sostituisce il json delle portate
			File newJson = new File(dirApp, "portate-new.json");
			if (newJson.exists())
			{
				FileInputStream isNewJson = new FileInputStream(newJson);
				int sizeNewJson = isNewJson.available();
				byte[] bufferNewJson = new byte[sizeNewJson];
				while (isNewJson.read(bufferNewJson)>0) {}
				isNewJson.close();
				String newJsontext = new String(bufferNewJson);
				try
				{
					JSONObject objNewJson = new JSONObject(newJsontext);
					// A pending portate-new.json replaces portate.json only if its text parses as
					// a JSON object; otherwise it stays where it is and the old file is used.
					newJson.renameTo(new File(dirApp, "portate.json"));
				}catch(JSONException e){}
			}
			
			File jsonFile = new File(dirApp, "portate.json");
			if(jsonFile.exists())
			{
				FileInputStream is = new FileInputStream(jsonFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				while (is.read(buffer)>0) {}
				is.close();
				String jsontext = new String(buffer);
				// Expected shape: {"status":0,"result":[{"id":"3","nome":"..."}]}. A non-zero
				// status posts the server's "error" text to myHandler.
				JSONObject jsonPortate = new JSONObject(jsontext);
				int status=jsonPortate.getInt("status");
				if (status==0)
				{				
					//parsing portate
					JSONArray portateJsonArray = jsonPortate.getJSONArray("result");
					portate = new Portata[portateJsonArray.length()];
					
					//leggo le portate
					for(int i=0;i<portateJsonArray.length();i++)
					{
						// id and nome must be JSON strings. A numeric value makes the cast throw,
						// and the outer catch then abandons the whole parse.
						String id = (String) portateJsonArray.getJSONObject(i).get("id");
						String nome = (String) portateJsonArray.getJSONObject(i).get("nome");
						portate[i]=new Portata(Integer.parseInt(id),nome);
					}
					
					//ESECUZIONE RICHIESTA JSON DELLE RICETTE (VIA HTTP)
					sendHttpRicetteRequest();
				}
				else
					showMessageOnOutput(jsonPortate.getString("error"));
			}
		} catch (Exception e) 
		{
		}
	}
	
	
	
	//------------------------------------------------------------------------------------------------------------
	
	
	//------------------------------ RECUPERO JSON RICETTE ----------------------------------------------
	
	//url per scaricare i json delle ricette
	public void sendHttpRicetteRequest() {
		// Builds the recipe query on a worker thread. Exactly one filter is applied, in this order
		// of precedence: course, region, ingredients, products, favourite ids, and otherwise a
		// text search on stringaRicetta.
		Thread workerThread=new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
				try
				{
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					
					String URL = TARGET_URL;
	                // TARGET_URL carries no query, so a single '?' is appended before the encoded
	                // parameters.
	                if (!URL.endsWith("?")) URL += "?";
	                
	                List<NameValuePair> params = new ArrayList<NameValuePair>();
	                
	                params.add(new BasicNameValuePair("start", String.valueOf(startRicette)));
	                params.add(new BasicNameValuePair("duration", String.valueOf(durationRicette)));
	                params.add(new BasicNameValuePair("l", lang));
	                
	                // The list branches join ids with commas. Example: ingredients [3,7,12] give
	                // t=14, count=1 and search "3,7,12" before URL encoding. A non-null but empty
	                // list makes get(0) throw, and the catch below reports that as "NoConnection".
	                if (idPortata!=Integer.MAX_VALUE && idPortata!=0)
	                {
	                	params.add(new BasicNameValuePair("t", "2"));
	                	params.add(new BasicNameValuePair("id_portata", String.valueOf(idPortata)));
	                }
	                else if (idRegione!=Integer.MAX_VALUE && idRegione!=0)
	                {
	                	params.add(new BasicNameValuePair("t", "12"));
	                	params.add(new BasicNameValuePair("id_regione", String.valueOf(idRegione)));
	                }
	                else if (elencoIngredienti!=null)
	                {
	                	params.add(new BasicNameValuePair("t", "14"));
	                	params.add(new BasicNameValuePair("count", "1"));

	                	String search=Integer.toString(elencoIngredienti.get(0));
	                	for(int i=1;i<elencoIngredienti.size();i++)
	                		search+=","+Integer.toString(elencoIngredienti.get(i));

	                	params.add(new BasicNameValuePair("search", search));
	                }
	                else if (elencoProdotti!=null)
	                {
	                	params.add(new BasicNameValuePair("t", "15"));
	                	params.add(new BasicNameValuePair("count", "1"));

	                	String search=Integer.toString(elencoProdotti.get(0));
	                	for(int i=1;i<elencoProdotti.size();i++)
	                		search+=","+Integer.toString(elencoProdotti.get(i));

	                	params.add(new BasicNameValuePair("search", search));
	                }
	                else if (elencoRicette!=null)
	                {
	                	params.add(new BasicNameValuePair("t", "16"));
	                	params.add(new BasicNameValuePair("count", "1"));

	                	String search=Integer.toString(elencoRicette.get(0));
	                	for(int i=1;i<elencoRicette.size();i++)
	                		search+=","+Integer.toString(elencoRicette.get(i));

	                	params.add(new BasicNameValuePair("search", search));
	                }
	                else
	                {
	                	params.add(new BasicNameValuePair("t", "13"));
	                	params.add(new BasicNameValuePair("search", stringaRicetta));
	                }
	                	
	                // URLEncodedUtils joins the pairs as name=value separated by &,
	                // percent-encoding the values as UTF-8.
	                String paramString = URLEncodedUtils.format(params, "utf-8");
	                URL += paramString;
	                
	                URI targetUri=new URI(URL);	                
					request.setURI(targetUri);
					// The response goes to myResponseHandler, which saves it as
					// elenco_ricette.json and posts the result to myHandler.
					httpClient.execute(request, myResponseHandler);
				} catch (Exception e) {
					showMessageOnOutput("NoConnection");
				}
				finally{
					try{
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
			    	}catch(Exception e){}
				}
			}
		});
		
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
		workerThread.start();
	}

	
	/**
	 * Same copy and post logic as myResponseHandlerPortate, but it writes elenco_ricette.json and
	 * reports to myHandler, so "OK" leads to examineJSONFile.
	 */
	private final ResponseHandler<String> myResponseHandler=new ResponseHandler<String>() 
	{
    	 public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException 
    	 {
    		 String risultato = "";
    		 InputStream content = null;
    		 FileOutputStream fos=null;
    		 try
    		 {
    			content = response.getEntity().getContent();
    			File newJson = new File(dirApp, "elenco_ricette.json");

    			fos=new FileOutputStream(newJson);

    			int read = 0;
    			byte[] bytes = new byte[1024*4];

    			while ((read = content.read(bytes)) != -1) 
    			{
    				fos.write(bytes,0,read);
    			}
    			risultato = "OK";
    			showMessageOnOutput(risultato);

    		 }catch(IllegalStateException e){}
    		 catch(IOException e){
    			 risultato = "KO";
    			 showMessageOnOutput(risultato);
    		 }
    		 finally
    		 {
    			 try{ if (fos!=null) fos.close(); }catch(IOException e) {}
    			 try{ content.close(); }catch(IOException e) {}
    		 }
    		 return risultato;
    	 }
	};


	//esamino il json e mi creo un array di oggetti ricette
	void examineJSONFile()
	{
		// Runs on the UI thread from myHandler. It reads the recipe page, which needs the string
		// fields id, nome, persone, difficolta, tempo and id_portata, plus occorrenze during an
		// ingredient search. portate must already be filled, or the course lookup throws and the
		// swallowed exception leaves the list unchanged.
		try
		{			
			//se il json elenco_ricette-new e' valido sostituisce il json delle ricette
			File newJson = new File(dirApp, "elenco_ricette-new.json");
			if (newJson.exists())
			{
				FileInputStream isNewJson = new FileInputStream(newJson);
				int sizeNewJson = isNewJson.available();
				byte[] bufferNewJson = new byte[sizeNewJson];
				while (isNewJson.read(bufferNewJson)>0) {}
				isNewJson.close();
				String newJsontext = new String(bufferNewJson);
				try
				{
					JSONObject objNewJson = new JSONObject(newJsontext);
					// As with the courses, the pending file replaces the current one only if it
					// parses as a JSON object.
					newJson.renameTo(new File(dirApp, "elenco_ricette.json"));
				}catch(JSONException e){}
			}
			
			File jsonFile = new File(dirApp, "elenco_ricette.json");
			if(jsonFile.exists())
			{
				FileInputStream is = new FileInputStream(jsonFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				while (is.read(buffer)>0) {}
				is.close();
				String jsontext = new String(buffer);
				JSONObject jsonRicette = new JSONObject(jsontext);
				int status=jsonRicette.getInt("status");
				if (status==0)
				{				
					//parsing ricette
					JSONArray ricetteJsonArray = jsonRicette.getJSONArray("result");
					ricette = new Ricetta[ricetteJsonArray.length()];
					if (elencoIngredienti!=null)
						occorrenze=new String[ricetteJsonArray.length()];
					
					// Stores the page length for the forward button. Example: 15 results set
					// Counter to 15, below 21, so the next forward tap does nothing.
					Counter=ricetteJsonArray.length();
					//leggo le ricette
					for(int i=0;i<ricetteJsonArray.length();i++)
					{
						String id = (String) ricetteJsonArray.getJSONObject(i).get("id");
						String nome = (String) ricetteJsonArray.getJSONObject(i).get("nome");
						String persone = (String) ricetteJsonArray.getJSONObject(i).get("persone");
						String difficolta = (String) ricetteJsonArray.getJSONObject(i).get("difficolta");
						String tempo = (String) ricetteJsonArray.getJSONObject(i).get("tempo");
						String idPortata = (String) ricetteJsonArray.getJSONObject(i).get("id_portata");

						ricette[i]=new Ricetta(Integer.parseInt(id),nome);

						ricette[i].setPersone(persone);
						ricette[i].setDifficolta(difficolta);
						ricette[i].setTempo(tempo);
						
						// Linear scan over the parsed courses. A recipe whose id_portata matches
						// none keeps no course.
						for(int j=0;j<portate.length;j++)
						{
							if (portate[j].getId()==Integer.parseInt(idPortata))
							{
								ricette[i].setPortata(portate[j]);
								break;
							}
						}
						if (elencoIngredienti!=null)
							occorrenze[i]=(String) ricetteJsonArray.getJSONObject(i).get("occorrenze");
					}
									
					// A new adapter is built for every page, so the ListView rebinds all rows from
					// the new ricette array.
					ricetteAdapter =new RicetteAdapter();
					listViewRicette.setAdapter(ricetteAdapter);

				}
				else
					showMessageOnOutput(jsonRicette.getString("error"));
			}
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Called from worker threads, and from examineJSONFile for server errors. It wraps the text
	 * under "risposta" and queues it on myHandler, so the reaction always runs on the UI thread.
	 */
	private void showMessageOnOutput(String message)
    {
		//utilizzo l'handler per passare la risposta al thread UI
		Message messageToSend = myHandler.obtainMessage();
	    Bundle b = new Bundle();
	    b.putString("risposta", message);
	    messageToSend.setData(b);
	    myHandler.sendMessage(messageToSend);
    }
	
	/**
	 * Counterpart of showMessageOnOutput for the course request, queuing on myPortateHandler.
	 */
	private void showMessageOnOutputPortate(String message)
    {
		//utilizzo l'handler per passare la risposta al thread UI
		Message messageToSend = myPortateHandler.obtainMessage();
	    Bundle b = new Bundle();
	    b.putString("risposta", message);
	    messageToSend.setData(b);
	    myPortateHandler.sendMessage(messageToSend);
    }
	
	
	//classe per l'adapter della list view
	public class RicetteAdapter extends BaseAdapter {

		/**
		 * Thumbnail endpoint. Each row builds its query from mapid, the recipe id, and a width and
		 * height chosen from the screen size.
		 */
		private static final String TARGET_URL_DEFAULT = "http://images.recipes.example/globali/foto_miniatura.php";
		
		/**
		 * One downloader per adapter instance, built from the application context and shared by
		 * all rows.
		 */
		private final ImageDownloader imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false);
		
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	    	ViewHolder holder;
	    	// perform look up only the first time when convertView is null
	        // afterwards we can reconstruct the ViewHolder by using the stored tag 
	    	if (row == null) {
	            // first time here, do the look ups
	            LayoutInflater inflater = activity.getLayoutInflater();
	            row = inflater.inflate(R.layout.row_elenco_ricette, parent,false);
	           	
	            holder = new ViewHolder();
	            holder.rowNomeRicetta = (TextView) row.findViewById(R.id.textViewNomeRicetta);
	            holder.rowDifficoltaRicetta = (TextView) row.findViewById(R.id.textViewDifficolta);
	        	holder.rowTempoRicetta = (TextView) row.findViewById(R.id.textViewTempo);
	        	holder.rowNumPersoneRicetta = (TextView) row.findViewById(R.id.textViewPersone);
	        	holder.rowImageRicetta = (ImageView) row.findViewById(R.id.imageViewRowRicetta);
	        	holder.rowOccorrenze = (TextView) row.findViewById(R.id.textViewOccorrenze);
	        	holder.rowPortata = (TextView) row.findViewById(R.id.textViewPortataRicetta);
	        	
	        	// save all of the views as a tag into the rootView so we can quickly access them later
	            row.setTag(holder);
			} else {
			    // holder already exists, return with the holder initialized
			    holder = (ViewHolder) row.getTag();
			}
	        
	        // The occurrence count is shown only during ingredient searches, when occorrenze has
	        // one entry per recipe.
	        if (elencoIngredienti!=null)
	        {
	        	holder.rowOccorrenze.setText(occorrenze[position]);
	        	holder.rowOccorrenze.setVisibility(View.VISIBLE);
	        }
	        
	        if (holder.rowNomeRicetta!=null)
	        	holder.rowNomeRicetta.setText(Html.fromHtml(ricette[position].getNome()).toString());
	        holder.rowDifficoltaRicetta.setText(ricette[position].getDifficolta());
	        holder.rowTempoRicetta.setText(ricette[position].getTempo());
	        holder.rowNumPersoneRicetta.setText(ricette[position].getPersone());
	        holder.rowPortata.setText(ricette[position].getPortata().getNome());
	        
	        String URL = TARGET_URL_DEFAULT;
            if (!URL.endsWith("?")) URL += "?";
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("mapid", "doRICETTE"));
            params.add(new BasicNameValuePair("id",String.valueOf(ricette[position].getId())));
            //controllo la grandezza dello schermo
            int totScreenPixel=activity.getWindowManager().getDefaultDisplay().getHeight()*activity.getWindowManager().getDefaultDisplay().getWidth();
            // Small screens get larger thumbnails. Example: 240x320 is 76,800 pixels and gets
            // 90x68, while 320x480 is 153,600 pixels and gets 63x47.
            if (totScreenPixel<=120000)
	            {
	            	params.add(new BasicNameValuePair("mw", String.valueOf(90)));
		            params.add(new BasicNameValuePair("mh", String.valueOf(68)));            	
	            }
	            else
	            {
	            	params.add(new BasicNameValuePair("mw", String.valueOf(63)));
		            params.add(new BasicNameValuePair("mh", String.valueOf(47)));
	            }
            String paramString = URLEncodedUtils.format(params, "utf-8");
            URL += paramString;
            
            imageDownloader.download(URL, holder.rowImageRicetta, null, R.drawable.forchette_no_scritta);
	        
          //controllo la grandezza dello schermo
            int totScreenPixels=activity.getWindowManager().getDefaultDisplay().getHeight()*activity.getWindowManager().getDefaultDisplay().getWidth();
            //********* variabile per il setSelected
            DisplayMetrics metrics = new DisplayMetrics();
            // The pixel diagonal divided by densityDpi gives the diagonal in inches. Example:
            // 1280x800 gives about 1509 pixels, and at 160 dpi that is about 9.4 inches.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightInPixel = metrics.heightPixels;
            int widthInPixel = metrics.widthPixels;
            //pitagora
            double hOut=heightInPixel;
            double wOut=widthInPixel;
            double diagonal=Math.sqrt(hOut*hOut+wOut*wOut);
            //calcolo della size                    
            double size=diagonal/metrics.densityDpi;
            //controllo la grandezza dello schermo
            if (totScreenPixels>614400 && size>7)
            {
	            // On screens above 614,400 pixels and 7 inches, the selected recipe gets an opaque
	            // light grey and every other row is reset to white, so a recycled row never keeps
	            // a stale highlight. Smaller screens leave the row background untouched.
	            if (ricettaClicked==ricette[position].getId()) {
	                row.setBackgroundColor(0xFFC0C0C0);
	            } else {
	            	row.setBackgroundColor(Color.WHITE);
	            }
            }
	    	// The listener is replaced on each bind so that it uses this row's current position.
	    	row.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v)
	    		{
	    			//refresho la lista con la ricetta selezionata
	    			if (ricette.length>position)
	    			{
	    				ricettaClicked=ricette[position].getId();
	    				// Redraws the rows so the highlight moves to the tapped recipe before the
	    				// hosting activity is notified.
	    				notifyDataSetChanged();
	    				                
	    				//mando i parametri alla prossima schermata attraverso l'interfaccia
	        			elencoRicetteListener.sendParameter(ricette[position].getId(), ricette[position].getNome());
	        		}
	    		}
	    	});
	    	return row;
	    }
	    
	    public int getCount() {
	    	// Returns 0 until the first page is parsed, so the list stays empty while ricette is
	    	// null.
	    	return (ricette!=null) ? ricette.length : 0;
	    }
	    
	    public Object getItem(int position) {
	       return ricette[position];
	    }
	    
	    public long getItemId(int position) {
	       // Every row reports id 0; click handling takes the recipe id from ricette instead.
	       return 0;
	    }
	}
	
	/**
	 * Cached in each row's tag, so that findViewById runs once per inflated row and not on every
	 * bind.
	 */
	class ViewHolder {
	    public TextView rowNomeRicetta;
	    public TextView rowDifficoltaRicetta;
	    public TextView rowTempoRicetta;
	    public TextView rowNumPersoneRicetta;
	    public TextView rowOccorrenze;
	    public TextView rowPortata;
	    public ImageView rowImageRicetta;
	}

	
}
