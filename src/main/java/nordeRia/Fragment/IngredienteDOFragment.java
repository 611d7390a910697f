/*
 * Shows the detail of one product. putParameter sets the title, starts a thumbnail download and
 * fires a background HTTP GET. myResponseHandler streams the JSON reply into a cache file under
 * dirApp and posts "OK" through myHandler. handleMessage runs on the thread that built the handler
 * in onCreateView and calls examineJSONFile. That method promotes the fresh file if it parses,
 * builds a Prodotto with its Provincia list and wires the three buttons to the host activity's
 * OnIngrDOFragListener. onAttach must run before onCreateView, and both before putParameter, since
 * they fill activity, the views and myHandler.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class IngredienteDOFragment extends Fragment {
	
	private Activity activity = null;
	
	/*Dichiarazione Interfaccia per la gestione dell'evento di passaggio di parametri tra le Activity*/
	public interface OnIngrDOFragListener{
		
		/**
		 * Used by the 'mappa' button: product id, name and its provinces.
		 */
		public void sendParameter(int idP, String nP, Parcelable [] prv);
		/**
		 * Used by the 'descrizione' button, receiving in order id, name, come_distingui text,
		 * denomination id and caratteristiche.
		 */
		public void sendParameter(int idP, String nP, String cdt, String idD, String ndenomin);
		/**
		 * Used by the 'scheda' button, receiving in order id, name, denomination id, denomination
		 * name, registration, production zone, consortium and the provinces array.
		 */
		public void sendParameter(int idP, String nP, String idD, String ncons, String data_reg, String prv, String nomecons, Parcelable [] prov);
		
	}
	
	/*Dichiarazioni Costanti*/
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;
	private static final int WAITING_PROGRESS_TABLE = 2;
	/**
	 * Url del Web-service dal quale vengono recuperati i dati relativi al prodotto selezionato in json
	 */
	private static final String TARGET_URL = "http://mobile.ricette.example/ric/ws_new.php";
	
	
	/*Dichiarazioni Relative all'oggetto Prodotto*/
	private int idProdottoDO = Integer.MAX_VALUE;
	private String nomeProdottoDO = "";
	/**
	 *  oggetto prodotto/ingrediente da cui recupero i dati per l'intera schermata e che passo alle activity filgie quando uso i bottoni come parametro
	 */
	Prodotto prodotto = null;
	
	/*
	 * Directory utilizzata per la memorizzazione del Dettaglio del Prodotto
	 */
	private File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * Cache folder on external storage; each product's JSON is kept here as
	 * dettaglio_prodotto_<id>.json, with a -new suffix while a fresh download waits to be
	 * validated.
	 */
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	
	
	/*Vista lista ricette*/
	ListView listViewRicette = null;
	
	/**
	 * The host activity itself, cast in onAttach; every button click forwards the parsed Prodotto
	 * through one of its sendParameter overloads.
	 */
	private OnIngrDOFragListener onIngrDOFragListener;
	
	private ProgressDialog progressDialog;

	/**
	 * Created in onCreateView, so its messages are handled on the UI thread; the download thread
	 * reaches the views through it by calling showMessageOnOutput.
	 */
	private Handler myHandler;
	
	/**
	 * Query language for the web service: "it" when the device locale is Italian, "en" for every
	 * other locale, chosen in onCreateView.
	 */
	private String lang = "it";
	
	private Button buttonSchedaIngr = null;
	private Button buttonDescrIngr = null;
	private Button buttonMappaIngr = null;
	private TextView textViewTitleProdotto = null;
	private ImageView imageViewDettaglioIngr = null;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
			
		String locale = this.getResources().getConfiguration().locale.getLanguage();
		
		if(locale.equals("it")) {	
			lang = "it";
		}else{
			lang = "en";
		}
		
		View view = inflater.inflate(R.layout.dettaglio_ingr_do, container, false);
       
		textViewTitleProdotto = (TextView) view.findViewById(R.id.textViewTitleProdotto);
		
		buttonSchedaIngr = (Button) view.findViewById(R.id.buttonSchedaDettaglioIngr);
		buttonDescrIngr = (Button) view.findViewById(R.id.buttonDescrizioneDettaglioIngr);
		buttonMappaIngr = (Button) view.findViewById(R.id.buttonMappaIngr);
		
		if(!dirApp.exists() || dirApp.isDirectory()){
			dirApp.mkdir();
		}
		
		
		//creo un handler per gestire i messaggi da passare agli elementi della UI
		myHandler = new Handler(){
			
			// Dispatches on the "risposta" string: "OK" parses the cached JSON, "NoConnection"
			// shows a warning dialog, and any other value, such as "KO" or a server error text,
			// leads to no action.
			public void handleMessage(Message msg){
				if(msg.getData().getString("risposta").equals("OK")) {
					examineJSONFile();
				}else if(msg.getData().getString("risposta").equals("NoConnection")) {
					//mostra un Dialog con messaggio mancanza di connettività
					new AlertDialog.Builder(activity).setTitle("Warning").setMessage("No Connection")
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					})
					.show();
				}
			}
		};
		imageViewDettaglioIngr = (ImageView) view.findViewById(R.id.imageViewDettaglioIngr);
		Button buttonRetProdotto = (Button) view.findViewById(R.id.buttonRetProdotto);
		
		int screenHeight =  activity.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth =  activity.getWindowManager().getDefaultDisplay().getWidth();
		int layoutTotal = screenHeight*screenWidth;
			
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightInPx = dm.heightPixels;
		int widthInPx = dm.widthPixels;
		// Diagonal in pixels divided by dots per inch gives the physical diagonal in inches.
		double screenSizeinIn = Math.sqrt(heightInPx * heightInPx + widthInPx * widthInPx) / dm.densityDpi;
		
		// Both the pixel area and the diagonal must pass. 1280x800 at 160 dpi gives 1,024,000 px,
		// over 600*1024 = 614,400, and sqrt(1280²+800²)/160 ≈ 9.4 in, so the button is hidden.
		// 800x480 at 240 dpi gives about 3.9 in, so it stays visible.
		if(layoutTotal >= 600*1024 && screenSizeinIn >= 7)
			/*schermo grande: non visualizzo il bottone Ritorna Prodotto*/
		{
			buttonRetProdotto.setVisibility(View.INVISIBLE);
		}
		else	//visualizzo il bottone ret prodotto
		{
			buttonRetProdotto.setVisibility(View.VISIBLE);
		}
		
		buttonRetProdotto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Goes back by finishing the whole host activity, not just this fragment.
				activity.finish();
			}
		});
		
		
	    return view;
	}

	
	/**
	 * Entry point for loading a product; needs onCreateView to have run first, since it writes to
	 * the title and image views and the request posts its result to myHandler.
	 */
	public void putParameter(int idP, String nomeP){
		
		this.idProdottoDO = idP;
		this.nomeProdottoDO = nomeP ;
		
		// The name may carry HTML entities or tags; fromHtml renders them and toString drops
		// styling, so "Caff&egrave;" shows as "Caffè".
		textViewTitleProdotto.setText(Html.fromHtml(nomeP).toString());
		
		ImageDownloader dw = new ImageDownloader(activity.getApplicationContext(), null, false);
		String TARGET_URL_DEFAULT = "http://admin.ricette.example/globali/foto_miniatura.php";
		String url = TARGET_URL_DEFAULT;
		if (!url.endsWith("?")) url += "?";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mapid", "doDO"));
		params.add(new BasicNameValuePair("id", String.valueOf(idP)));
		params.add(new BasicNameValuePair("mw", String.valueOf(400)));
		params.add(new BasicNameValuePair("mh", String.valueOf(300)));
		// For id 42 the final address ends in foto_miniatura.php?mapid=doDO&id=42&mw=400&mh=300.
		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		dw.download(url, imageViewDettaglioIngr, null, R.drawable.forchette_no_scritta);
		
		sendHttpProdottoRequest(); // perchè attraverso http viene scaricato il json per il prodotto e quindi scritto il contenuto del prodotto
		
	}
	
	/*
	 * Verifica che l'activity implementi l'interfaccia OnIngrDOFragListener
	 */
	public void onAttach(Activity getActivity)
	{
		super.onAttach(getActivity);
		activity = getActivity;
		
		try
		{
			// A failing cast is rethrown with a clearer message, so attaching to an activity
			// without the interface fails at once rather than on the first button click.
			onIngrDOFragListener = (OnIngrDOFragListener) getActivity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getActivity.toString()
					+ " must implement onIngrDOFragListener");
		}
	}
	
	/**
	 * Runs the request off the UI thread. The progress dialog is shown before the thread starts,
	 * and the finally block dismisses it whether the request succeeds or throws.
	 */
	public void sendHttpProdottoRequest(){
		
		Thread th = new Thread(new Runnable(){						
			@Override
			public void run() {
				try{					
					// chiamo il WebService
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					String url = TARGET_URL;
					if (!url.endsWith("?")) url += "?";
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("l", lang));
					params.add(new BasicNameValuePair("t", "6"));
					// For id 42 in Italian the URL becomes ws_new.php?l=it&t=6&id_prodotto_do=42;
					// idProdottoDO is read when the thread runs, so it carries the value
					// putParameter stored.
					params.add(new BasicNameValuePair("id_prodotto_do", String.valueOf(idProdottoDO)));
					
					
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += paramString;
					URI uri = new URI(url);
					request.setURI(uri);
					// client.execute hands the response to myResponseHandler, which writes the
					// cache file and posts "OK" or "KO"; the returned status string is not used
					// here.
					client.execute(request, myResponseHandler);
					

				}catch(Exception e){
					// il dialog viene chiuso nel finally
					showMessageOnOutput("NoConnection");
				}finally{
					try{activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);}catch(Exception f){}
				}
			}
		});
	
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
		th.start();
	}
	/**
	 *  Gestisco la request del download con il protoColl HTTP.
	 *  @note scrive il file json ricevuto allo stesso modo (un json unico sucessivamente utilizzato per creare gli oggetti prodotto li contenuti)
	 */
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>(){

		@Override
		public String handleResponse(HttpResponse response)
		throws ClientProtocolException, IOException {

			// Stays empty unless the copy loop is reached: "OK" after a full copy, "KO" on a read
			// or write error. When the cache file cannot be opened, no message is posted and
			// examineJSONFile is not triggered.
			String status = "";
			// read the file
			InputStream input = null;
			try {
				input = response.getEntity().getContent();

				byte[] buffer = new byte[4096];
				int bytesRead;

				// save file json in a cache file
				File fileJson = new File(dirApp, "dettaglio_prodotto_" + idProdottoDO
						+ "-new.json");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fileJson);
					try {
						while ((bytesRead = input.read(buffer)) != -1) {
							fos.write(buffer, 0, bytesRead);
						}
						status = "OK";
						showMessageOnOutput(status);//notifico al listener come e' andata finestra di stato
					} catch (IOException ex) {
						status = "KO";
						showMessageOnOutput(status);
					}finally {
						try {
							fos.close();
						} catch (IOException ex) {
							
						}
					}
				} catch (FileNotFoundException ex) {
					// il file di cache non può essere creato
				}finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException ex) {
						
					}
				}
				try {
					input.close();
				} catch (IOException ex) {
				}
			} catch (IllegalStateException e1) {
			} catch (IOException e1) {
			}
			return status;
		}

	};
	
	/*
	 * Metodo per l'esaminazione del json ricevuto dalla richiesta sendHttpProdottoRequest
	 */
	void examineJSONFile(){
		// A -new file is renamed to the cached name only if it parses as a JSONObject, so a broken
		// reply leaves the previous cache in use; the code below always reads the cached name.
		try {
			// conrollo se esiste il file .json per il singolo prodotto
			File jsonFileNew = new File(dirApp, "dettaglio_prodotto_" + idProdottoDO + "-new.json");
			
			if (jsonFileNew.exists()) {
				// leggo la versione aggiornata dal sito con un nuovo file new.json
				FileInputStream isNewJson = new FileInputStream(jsonFileNew);
				// Sized by available(), which for a local file is its remaining length; the first
				// read fills the buffer and the next returns -1, ending the loop.
				byte[] bufferNewJson = new byte[isNewJson.available()];
				// con un buffer vuoto read restituisce sempre 0
				while (bufferNewJson.length > 0 && isNewJson.read(bufferNewJson) != -1);
				isNewJson.close();
				String newJsontext = new String(bufferNewJson);
				try {
					// provo a costruire un json obj
					new JSONObject(newJsontext);
					// lo riposizionerà nel caso corretamente immediatamente pronto per essere usato successivamente
					jsonFileNew.renameTo(new File(dirApp,
							"dettaglio_prodotto_" + idProdottoDO + ".json"));
				} catch (JSONException e) {
				}
			}
			
			// leggo il file .json del prodotto
			File jsonFile = new File(dirApp, "dettaglio_prodotto_" + idProdottoDO + ".json");
			
			if (jsonFile.exists()) {
				
				JSONObject jsonProdotto = null;
				FileInputStream is = new FileInputStream(jsonFile);
				byte[] buffer = new byte[is.available()];

				while (buffer.length > 0 && is.read(buffer) != -1);
				is.close();

				String jsontext = new String(buffer);

				jsonProdotto = new JSONObject(jsontext);
				// A status of 0 marks success; any other value comes with an "error" string, which
				// is posted to myHandler.
				if (jsonProdotto.getInt("status") == 0) {
					JSONArray prodottiJsonArray = jsonProdotto.getJSONArray("result");
					// recupero tutti i campi del prodotto
					String id = null;
					String nome=null;
					String idDenominazione = null;
					String nomeDenominazione = null;
					String zonaProduzione = null;
					String comeDistingui = null;
					String consorzio = null;
					String registrazione = null;
					String caratteristiche = null;
					// Only the first element of result is used. Every field is cast to String, so
					// a JSON number or null there throws, and the outer catch abandons the update
					// before any button listener is set.
					if (prodottiJsonArray.length() > 0) {
						id = (String) prodottiJsonArray.getJSONObject(0).get("id");
						nome = (String) prodottiJsonArray.getJSONObject(0).get("nome");
						idDenominazione = (String) prodottiJsonArray.getJSONObject(0).get("id_denominazione");
						nomeDenominazione = (String) prodottiJsonArray.getJSONObject(0).get("nome_denominazione");
						zonaProduzione = (String) prodottiJsonArray.getJSONObject(0).get("zona_produzione");
						comeDistingui = (String) prodottiJsonArray.getJSONObject(0).get("come_distingui");
						consorzio = (String) prodottiJsonArray.getJSONObject(0).get("consorzio");
						registrazione = (String) prodottiJsonArray.getJSONObject(0).get("registrazione");
						caratteristiche = (String) prodottiJsonArray.getJSONObject(0).get("caratteristiche");
						// The id string is parsed as int, e.g. "42" becomes 42; a non-numeric id
						// throws NumberFormatException and ends the update.
						prodotto = new Prodotto(Integer.parseInt(id));
						prodotto.setNome(nome);
						prodotto.setIDdenominazione(idDenominazione);
						prodotto.setNomeDenominazione(nomeDenominazione);
						prodotto.setZonaProduzione(zonaProduzione);
						prodotto.setComeDistingui(comeDistingui);
						prodotto.setConsorzio(consorzio);
						prodotto.setRegistrazione(registrazione);
						prodotto.setCaratteristiche(caratteristiche);
					}
					JSONArray provinceJsonArray = prodottiJsonArray.getJSONObject(0).getJSONArray("province");
					// Each province is parsed in its own try, so one with a missing or non-numeric
					// lat or long is skipped while the others are still added; e.g. lat "45.07"
					// becomes 45.07.
					for (int j = 0; j < provinceJsonArray.length(); j++) {
						try {
							String idProvincia = (String) provinceJsonArray.getJSONObject(j).get("id");
							String nomeProvincia = (String) provinceJsonArray.getJSONObject(j).get("nome");
							Provincia provinciaIngr = new Provincia(idProvincia, nomeProvincia);
							provinciaIngr.setLat(Double.valueOf(provinceJsonArray.getJSONObject(j).get("lat").toString()));
							provinciaIngr.setLon(Double.valueOf(provinceJsonArray.getJSONObject(j).get("long").toString()));
							prodotto.setProvince(provinciaIngr);	/*aggiunge la provincia di riferimento del prodotto*/
						} catch (Exception e) {
						}
					}

					
					/* Listener sul bottone 'scheda'*/ 
					buttonSchedaIngr.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							
							// The province list is copied into an array because the listener takes
							// Parcelable[]; prodotto is read at click time, so a later reload
							// changes what is sent.
							Provincia arrayProv[] = prodotto.getProvince().toArray(new Provincia[prodotto.getProvince().size()]);
							onIngrDOFragListener.sendParameter(prodotto.getId(),prodotto.getNome(),
							prodotto.getIDdenominazione(), prodotto.getNomeDenominazione(), prodotto.getRegistrazione(), prodotto.getZonaProduzione(), prodotto.getConsorzio(), arrayProv);
							
							

						}
						
					});
					
					/*
					 * Listener sul bottone 'descrizione'*/
					buttonDescrIngr.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							onIngrDOFragListener.sendParameter(prodotto.getId(),prodotto.getNome(),
									prodotto.getComeDistingui(),prodotto.getIDdenominazione(), prodotto.getCaratteristiche());
							
						}
						
					});
					
					/* Listener sul bottone 'mappa'*/ 
					buttonMappaIngr.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							Provincia arrayProv[] = prodotto.getProvince().toArray(new Provincia[prodotto.getProvince().size()]);
							
							onIngrDOFragListener.sendParameter(prodotto.getId(),prodotto.getNome(),arrayProv);
							
						}
						
					});

				} else {
					//jsonProdotto contiene un error msg
					showMessageOnOutput(jsonProdotto.getString("error"));
				}
			}
		} catch(Exception e){
		};

		
	}
	
	
	/**
	 * Wraps the text in a Bundle under "risposta", the key handleMessage reads, and queues it on
	 * myHandler, so it can be called from the download thread.
	 */
	private void showMessageOnOutput(String risposta){
		Message messageToSend = myHandler.obtainMessage();
		Bundle b=new Bundle();
		b.putString("risposta", risposta);
		messageToSend.setData(b);
		myHandler.sendMessage(messageToSend);
	}
	

	
}
