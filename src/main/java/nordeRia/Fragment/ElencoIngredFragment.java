package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElencoIngredFragment extends Fragment {
	
	/**
	 * This is static, so every instance of the fragment shares the last language chosen.
	 */
	private static String lang = "it"; 
	/**
	 * Built once with the static default language; onCreateView rebuilds it after reading the
	 * locale, so the request uses whichever language was set last.
	 */
	private static  String TARGET_URL = "http://ricette.example/ric/ws_new.php?l="+ lang + "&t=4";
	private OnElencoIngredFragListener elencoIngredListener;
	Activity activity = null;
	private LinkedList<Ingrediente> ingredientiList = new LinkedList<Ingrediente>();
	private File sdcard = Environment.getExternalStorageDirectory(); //struttura fisica del cellulare ==> sdcard
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	private ListView listViewIngredienti = null; 
	private IngredientiAdapter ingrAdapter = null; 
	private TextView textViewSelectedIngr = null;
	private ArrayList<Integer> ingredClicked = new ArrayList<Integer>(); 
	private final static int WAITING_PROGRESS_DIALOG_ID=1;
	private Handler myHandler;
	private int maxIngredVis = 15;
	/**
	 * This array is sized by maxIngredVis and must match the 15 label ids in the layout filled in
	 * onCreateView.
	 */
	TextView[] textViewIngr = new TextView[maxIngredVis];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//definisco il locale
		if(getResources().getConfiguration().locale.getLanguage().equals("it")){
			 lang = "it";
		}
		else lang = "en";   
			
		 // Must run before any download reads TARGET_URL. Any locale other than Italian falls back
		 // to "en".
		 TARGET_URL = "http://ricette.example/ric/ws_new.php?l="+ lang + "&t=4";
		
		View view = inflater.inflate(R.layout.elenco_ingredienti_layout,container, false);

		//Bisogna controllare sempre se la directory di riferimento esiste
		if(!dirApp.exists() || dirApp.isDirectory()){
			dirApp.mkdir();
		}
		//inserisco la listView dal file elenco_ingredienti_layout.xml
		listViewIngredienti = (ListView) view.findViewById(R.id.listViewElencoIngr);
		textViewSelectedIngr = (TextView) view.findViewById(R.id.textViewSelectedIngr);
		
		//gestisce le risposte inviate dal thread di rete
		myHandler=new Handler(){
			public void handleMessage(Message msg) {
				// "OK" means the raw download is on disk. The file is parsed here rather than on
				// the network thread because the parse sets the list adapter.
				if (msg.getData().getString("risposta").equals("OK")){
					examineJSONFile();
				}
				if (msg.getData().getString("risposta").equals("NoConnection")){
					new AlertDialog.Builder(activity).setTitle("Warning").setMessage("No Connection").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						} }).show();
				}
			}
		};


		//sistemo il bottone per l'invio di piu' ingredienti
		Button buttonSendElencoIngr = (Button) view.findViewById(R.id.buttonSendElencoIngr);
		buttonSendElencoIngr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one ingredient must be selected; otherwise a dialog is shown and
				// nothing is sent.
				if(ingredClicked.size()>0)
					elencoIngredListener.sendParameter(ingredClicked);
				else{
					final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
					alertDialog.setTitle("Ingredienti");
					alertDialog.setMessage("Seleziona almeno un ingrediente");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		});
		
		//sistemo il bottone per tornare alla home dall'elenco ingredienti
		Button buttonHomeFromElencoIngr = (Button) view.findViewById(R.id.buttonHomeFromElencoIngr);
		buttonHomeFromElencoIngr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		////SERVE NELLA LABEL PER TOGLIERE GLI INGREDIENTI
		//Ascolto per il click
		View.OnClickListener onClickListSistemaLabelIngr = new View.OnClickListener() {
			public void onClick(View v) {
				// The labels are padded with spaces when set, so the text is trimmed before it is
				// matched against ingredient names.
				TextView dynamicTextView = (TextView) v;
						for(int j=0; j<ingredientiList.size();j++){
							if(ingredientiList.get(j).getNome().equals(dynamicTextView.getText().toString().trim())){
								for(int i = 0; i<ingredClicked.size(); i++){
									if(ingredClicked.get(i) == ingredientiList.get(j).getId())
										ingredClicked.remove(i);
								}
							}
						}
						SistemaLabelIngred();
						ingrAdapter.notifyDataSetChanged();
			}
		};
		//aggiunta di tutte le label (che inizialmente nascondo)
		textViewIngr[0] = (TextView) view.findViewById(R.id.textViewIngr0);
		textViewIngr[1] = (TextView) view.findViewById(R.id.textViewIngr1);
		textViewIngr[2] = (TextView) view.findViewById(R.id.textViewIngr2);
		textViewIngr[3] = (TextView) view.findViewById(R.id.textViewIngr3);
		textViewIngr[4] = (TextView) view.findViewById(R.id.textViewIngr4);
		textViewIngr[5] = (TextView) view.findViewById(R.id.textViewIngr5);
		textViewIngr[6] = (TextView) view.findViewById(R.id.textViewIngr6);
		textViewIngr[7] = (TextView) view.findViewById(R.id.textViewIngr7);
		textViewIngr[8] = (TextView) view.findViewById(R.id.textViewIngr8);
		textViewIngr[9] = (TextView) view.findViewById(R.id.textViewIngr9);
		textViewIngr[10] = (TextView) view.findViewById(R.id.textViewIngr10);
		textViewIngr[11] = (TextView) view.findViewById(R.id.textViewIngr11);
		textViewIngr[12] = (TextView) view.findViewById(R.id.textViewIngr12);
		textViewIngr[13] = (TextView) view.findViewById(R.id.textViewIngr13);
		textViewIngr[14] = (TextView) view.findViewById(R.id.textViewIngr14);
		
		// All labels start hidden and share one listener, which removes the ingredient whose name
		// matches the clicked label.
		for(int i=0; i<maxIngredVis; i++){
			textViewIngr[i].setVisibility(View.GONE);
			textViewIngr[i].setOnClickListener(onClickListSistemaLabelIngr);
		}
		
		//avvio il download dell'elenco ingredienti, ora che l'handler esiste
		sendHttpIngredRequest(); 
		return view;
	}

	
	///QUESTA PARTE SERVE PER RIEMPIRE LA LABEL CHE INDICA I PRODOTTI SELEZIONATI
	private void SistemaLabelIngred() {
		//un po di prudenza !!!
		int cicloIngr = ingredClicked.size();
		if(ingredClicked.size() > maxIngredVis)
			cicloIngr = maxIngredVis;   
		
		for(int i=0; i<cicloIngr; i++){
					for(int j=0; j<ingredientiList.size();j++){
						if(ingredientiList.get(j).getId() == ingredClicked.get(i)){
							textViewIngr[i].setText(" " + ingredientiList.get(j).getNome() + " ");
							textViewIngr[i].setVisibility(View.VISIBLE);
						}
					}
				}
			
			// When more than maxIngredVis ingredients are selected, this loop does not run and
			// every label stays visible.
			for(int j=ingredClicked.size(); j<maxIngredVis; j++){
				textViewIngr[j].setVisibility(View.GONE);
			}

		textViewSelectedIngr.setText(getResources().getString(R.string.choose_ingred_string) + " " + ingredClicked.size() + " " + getResources().getString(R.string.ingred_string) + ".");
		
	}


	public interface OnElencoIngredFragListener{
		void sendParameter(ArrayList<Integer> ingredClicked);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement the callback; otherwise the fragment fails here
			// with a clear message.
			elencoIngredListener = (OnElencoIngredFragListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnElencoIngredFragListener");
		}
	}
	
	public void sendHttpIngredRequest(){
		Thread t = new Thread(new Runnable(){
			//il thread gestisce la chiamata e la modale di attesa del dispositivo
			public void run() {
				try{
					//inizializzazione richiesta HTTP
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					//Inizializzazione server utilizzato
					URI serverUri=new URI(TARGET_URL);
					request.setURI(serverUri);
					httpClient.execute(request, myResponseHandler);
				} catch(Exception e) {
					showMessageOnOutput("NoConnection");
				} finally {
					try {
						// This is in finally so the waiting dialog is closed whether the request
						// succeeds or fails. Errors while dismissing are ignored.
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					} catch(Exception skip) { }
				}
			}
		});
			// The dialog is shown before the thread starts, so the dismiss in finally always has a
			// dialog to close.
			activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
			t.start();
	}
	
	//gestisce la risposta del server
	private final ResponseHandler<String> myResponseHandler =
					new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response)
						throws ClientProtocolException, IOException {
			String result = "";
				try{
					//si inizializzano gli stream di lettura / scrittura
					InputStream is=response.getEntity().getContent();
					byte[] buffer=new byte[4096];
					int bytesReaded;
					result="";
					String eName="elenco_ingr-new.json";
					// The download goes to a separate "-new" file. examineJSONFile promotes it
					// only if it parses, so a broken download leaves the previous elenco_ingr.json
					// in use.
					File ingrTempFile=new File(dirApp,eName);
					FileOutputStream fo=null;
					// Each download overwrites the temporary file.
					fo=new FileOutputStream(ingrTempFile);
					try{
						//si lege il risultato dallo stream di boto fino alla fine del file (-1)
						while((bytesReaded=is.read(buffer))!=-1){
							fo.write(buffer,0,bytesReaded);
						}
						result="OK";
						showMessageOnOutput(result);
					}
					catch (IOException e){
						result="KO";
						showMessageOnOutput(result);
					}
					finally{
						//chiusura della file stream e dello stream inziale di receiver
						try{
							fo.close();
						}
						catch(IOException e){}
						try{
							is.close();
						}
						catch(IOException e){}
					}
				}  catch (IllegalStateException iae){} 
				  catch (IOException ioe){}
				return result;
		}
	};
	
	//lettura dal file SDCARD / elenco_ingr.json
	void examineJSONFile(){
		try{
			//apertura JSON con lista ingredienti
			File ingrFile=new File(dirApp,"elenco_ingr-new.json");
			if(ingrFile.exists()){
				//se esiste lo leggo e salvo in un array di caratteri
				FileInputStream is=new FileInputStream(ingrFile);
				byte [] buffer=new byte[is.available()];
				while ((is.read(buffer))>0){}
				is.close();
				String jsontext=new String(buffer);
				try{
					// This only checks that the text parses as a JSON object. Renaming replaces
					// the file that is read below.
					new JSONObject(jsontext);
					//Se va tutto bene posso rinominare il file
					ingrFile.renameTo(new File(dirApp,"elenco_ingr.json"));
				}
				catch(JSONException jse){}
			}
			
			//lettura del json
			File jsonFile=new File(dirApp,"elenco_ingr.json");
			if(jsonFile.exists()){
				FileInputStream is=new FileInputStream(jsonFile);
				byte [] buffer=new byte[is.available()];
				while ((is.read(buffer))>0){
	
				}
				is.close(); //chiudo lo stream
				String jsontext=new String(buffer); //la rendo tipo stringa
				JSONObject jsonIngredienti=new JSONObject(jsontext); //Creo un oggetto di tipo JSON
				// A status of 0 means success. Any other value forwards the server's "error" text
				// to the handler.
				final int status=jsonIngredienti.getInt("status"); //ricavo lo status del JSON
				if(status==0){ //se non ci sono errori
					//ricavo l'array dei risultati
					JSONArray ingredientiJsonArray=jsonIngredienti.getJSONArray("result");
					//mi creo un ciclo che mi prendere i singoli ingredienti
					for(int i=0;i<ingredientiJsonArray.length();i++){
						// The server sends ids as strings, so they are cast and then parsed to
						// int.
						String id=(String) ingredientiJsonArray.getJSONObject(i).get("id");
						String nome=(String) ingredientiJsonArray.getJSONObject(i).get("nome");
						ingredientiList.add(new Ingrediente(Integer.parseInt(id), nome));    //setto id e nome ingrediente
					}
					ingrAdapter = new IngredientiAdapter(activity.getApplicationContext(), ingredientiList);
					listViewIngredienti.setAdapter(ingrAdapter);
	
				}
				else
					showMessageOnOutput(jsonIngredienti.getString("error"));
			}
		}
		catch(Exception e){}
	}
	
	//gestisce i messaggi per l'output
	private void showMessageOnOutput(final String s){
		// Replies are posted through the handler so that the callbacks run on the thread that
		// created myHandler, not on the download thread.
		Message tmpMessage=myHandler.obtainMessage();
		Bundle b=new Bundle();
		b.putString("risposta",s);
		tmpMessage.setData(b);
		myHandler.sendMessage(tmpMessage);
	}
	
	//questa e' la classe che gestisce la lista in se
	public class IngredientiAdapter extends ArrayAdapter<Ingrediente> implements SectionIndexer, Comparator<Ingrediente>{
	
		LinkedList<Ingrediente> items=null;
		HashMap<String, Integer> alphaIndexer;
        String[] sections;

		/**
		 * The constructor sorts the source list in place, case-insensitively, and builds a display
		 * list with a one-letter header row before each new initial. For example, "aglio",
		 * "Basilico", "burro" display as A, aglio, B, Basilico, burro.
		 */
		public IngredientiAdapter(Context context,
								LinkedList<Ingrediente> items) {
			super(context, R.layout.row_elenco_ingredienti, items);
			LinkedList<Ingrediente> itemsTmp = new LinkedList<Ingrediente>();
			//ordino la lista con compare()
			Collections.sort(items, this);

			alphaIndexer = new HashMap<String, Integer>();
			int size = items.size();

			for (int x = 0; x < size; x++) {
			   Ingrediente i = items.get(x);
			   //get the first letter of the ingredient
			   String ch = i.getNome().substring(0, 1);
			   //convert to uppercase otherwise lowercase a -z will be sorted after upper A-Z
			   ch = ch.toUpperCase();
			   if(x>0)
				   if(!items.get(x-1).getNome().substring(0, 1).toUpperCase().equals(ch))
					   itemsTmp.add(new Ingrediente(i.getId(), ch));
			   if(x==0)
					   itemsTmp.add(new Ingrediente(i.getId(), ch));
			   itemsTmp.add(i);
			   // Each letter maps to its header row in the displayed list, just before its first
			   // ingredient, so in the example above the result is A→0, B→2.
			   if(!alphaIndexer.containsKey(ch))
				   alphaIndexer.put(ch, itemsTmp.size() - 2);
			}

			Set<String> sectionLetters = alphaIndexer.keySet();

			// create a list from the set to sort
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

			Collections.sort(sectionList);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
			// From here on the adapter serves the list with headers. getCount and getItem are
			// overridden to read this list instead of the one passed to super.
			this.items=itemsTmp;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = activity.getLayoutInflater().inflate(R.layout.row_elenco_ingredienti, parent, false);
			}
			
			//racchiudo il titolo degli ingredienti in un TextView
			TextView rowIngredienti = (TextView)row.findViewById(R.id.textViewElencoIngred);
			// Passing the name through Html.fromHtml turns HTML entities from the server into
			// plain characters.
			rowIngredienti.setText(Html.fromHtml(items.get(position).getNome()).toString());
			//riempio il checkbox
			final CheckBox checkBoxElencoIngred = (CheckBox)row.findViewById(R.id.checkBoxElencoIngred);
			
			// Any name of length 1 is treated as a section header: it gets a colored row and its
			// checkbox is hidden.
			if(items.get(position).getNome().length() == 1){
				row.setBackgroundColor(Color.argb(255, 224, 208, 111));
				rowIngredienti.setBackgroundColor(Color.argb(255, 224, 208, 111));
				rowIngredienti.setTextColor(Color.argb(255, 255, 255, 255));
				checkBoxElencoIngred.setVisibility(View.INVISIBLE);
			}
			else{
				row.setBackgroundColor(Color.argb(255, 255, 255, 255));
				rowIngredienti.setBackgroundColor(Color.argb(255, 255, 255, 255));
				rowIngredienti.setTextColor(Color.argb(255,0,0,0));
				checkBoxElencoIngred.setVisibility(View.VISIBLE);
			}

			Boolean trovato = false;
			for(int i = 0; i<ingredClicked.size(); i++){
				if(ingredClicked.get(i) == items.get(position).getId()){
					trovato = true;
				}
			}
			if(trovato)
				checkBoxElencoIngred.setChecked(true);
			else
				checkBoxElencoIngred.setChecked(false);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// A header row selects nothing.
						if(items.get(position).getNome().length() == 1)
							return;
						// A row click sees the checkbox before toggling it, so an unchecked box
						// means the ingredient is being added.
						if(!checkBoxElencoIngred.isChecked()){
							ingredClicked.add(items.get(position).getId());
							checkBoxElencoIngred.setChecked(true);
						}
						else{
							// Integer.valueOf makes this call remove(Object), which deletes by id
							// rather than by list index.
							ingredClicked.remove(Integer.valueOf(items.get(position).getId()));
							checkBoxElencoIngred.setChecked(false);
						}
						
						SistemaLabelIngred();
						textViewSelectedIngr.setText(getResources().getString(R.string.choose_ingred_string) + " " + ingredClicked.size() + " " + getResources().getString(R.string.ingred_string) + ".");
					}
			});
			
			//listener per la gestione della Checkbox
			
			checkBoxElencoIngred.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the checkbox itself has already toggled it, so here isChecked
					// gives the new state.
					if(checkBoxElencoIngred.isChecked()){
						ingredClicked.add(items.get(position).getId());
						checkBoxElencoIngred.setChecked(true);
					}
					else{
						ingredClicked.remove(Integer.valueOf(items.get(position).getId()));
						checkBoxElencoIngred.setChecked(false);
					}

					SistemaLabelIngred();
					textViewSelectedIngr.setText(getResources().getString(R.string.choose_ingred_string) + " " + ingredClicked.size() + " " + getResources().getString(R.string.ingred_string) + ".");
				}
		});

			
			return row;
		}
		
		
		   public int getCount() {      
			   	return items.size();  
		   }
	
		   public Ingrediente getItem(int position) {     
			   return items.get(position);    
		   }
	
		   /**
		    * Every row reports id 0.
		    */
		   public long getItemId(int position) {      
			   return 0;   
		   }
		   
	       /**
	        * A section index past the end is clamped to the last section.
	        */
	       public int getPositionForSection(int section) {
	            int i = section;
	            if (i >= sections.length) {
	                i = sections.length - 1;
	            }
	            return alphaIndexer.get(sections[i]);
	       }

	       public int getSectionForPosition(int position) {
	            return 1;
	       }
	
	       public Object[] getSections() {
	            return sections;  //ritorna l'insieme delle sezioni//
	       }
	
	       /**
	        * Comparison ignores case, so "burro" sorts after "Basilico".
	        */
	       public int compare(Ingrediente i1, Ingrediente i2) {
	    	   return i1.getNome().compareToIgnoreCase(i2.getNome());
	       }
	}
}
//nel caso in cui venga utilizzato un altro arraydapter
//	sarà necessario creare una seconda classe che estende
//	l'arrayadapter e implementare i seguenti componenti:

//	-metodo getPositionForSection
//	-metodo getSectionForPosition
//	-metodo getSections
//	-interfaccia section indexer
