/*
 * Fetches a list of courses from a web service, stores the reply as JSON in an app folder on
 * external storage, and shows each course in a ListView with a thumbnail. A worker thread performs
 * the GET and streams the body into portate.json. It reports the outcome through myHandler, which
 * runs on the main thread. On "OK" the handler calls examineJSONFile, which parses the file into
 * the portate array and installs a PortateAdapter. onAttach must run first, because the click
 * handlers and the request use the stored activity and listener.
 */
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PortateFragment extends Fragment {
	Activity activity = null;
	Portata[] portate = null;
	/**
	 * Only used to build the initial TARGET_URL; onCreateView overwrites that URL from the device
	 * locale without reading this field.
	 */
	private static String lang="it";
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	/**
	 * Id of the last tapped course; Integer.MAX_VALUE means no row is highlighted until a click
	 * replaces it.
	 */
	private int portateClicked = Integer.MAX_VALUE;
	ListView listViewPortate = null;

	
	/**
	 * Static, so every instance shares the URL last written by any onCreateView.
	 */
	private static String TARGET_URL = "http://mobile.ricette.example/ric/ws_new.php?l="+lang+"&t=1";
	/**
	 * The same id is passed to showDialog and dismissDialog on the host activity.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	private Handler myHandler;
	private OnElencoRicetteFragListener elencoRicetteListener = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// An Italian locale requests l=it; any other language falls back to l=en.
		if (getResources().getConfiguration().locale.getLanguage().equals("it"))
			TARGET_URL="http://mobile.ricette.example/ric/ws_new.php?l=it&t=1";
		else
			TARGET_URL="http://mobile.ricette.example/ric/ws_new.php?l=en&t=1";

		View view = inflater.inflate(R.layout.portate_layout, container, false);

		// crea la directory per i file json locali
		if (!dirApp.exists() || dirApp.isDirectory())
			dirApp.mkdir();

		listViewPortate = (ListView) view.findViewById(R.id.listViewPortate);

		// Created before the request starts at the end of this method, because showMessageOnOutput
		// dereferences myHandler.
		myHandler = new Handler() {
			// gestore della risposta del server
			public void handleMessage(Message msg) {
				// ritorna il messaggio passatogli dal thread del
				// gestore della risposta
				if (msg.getData().getString("risposta").equals("OK")) {
					// The handler runs on the main thread, so examineJSONFile can set the ListView
					// adapter here.
					examineJSONFile();
				}

				// Other messages, such as "KO" or a server error text, match neither branch and
				// are ignored.
				if (msg.getData().getString("risposta").equals("NoConnection")) {
					new AlertDialog.Builder(activity)
							.setTitle("Warning").setMessage("No Connection")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				}
			}
		};

		final EditText editTextCercaRicetta = (EditText) view.findViewById(R.id.editTextCercaRicetta);

		editTextCercaRicetta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    // Per-listener flag, so the placeholder text is cleared on the first focus change
		    // only, whether focus is gained or lost.
		    boolean FirstTime= true;
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (FirstTime)
		        {
		            editTextCercaRicetta.setText("");
		            FirstTime = false;
		        }
		    }
		});
		
		final LinearLayout linearLayoutCercaRicetta = (LinearLayout) view
				.findViewById(R.id.linearLayoutCercaRicetta);

		Button buttonOpenCerca = (Button) view
				.findViewById(R.id.buttonOpenCerca);
		buttonOpenCerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Toggles the search panel; the soft keyboard is hidden only when the panel is
				// being closed.
				if (linearLayoutCercaRicetta.getVisibility() == View.VISIBLE) {
					linearLayoutCercaRicetta.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editTextCercaRicetta.getWindowToken(), 0);
				} else
					linearLayoutCercaRicetta.setVisibility(View.VISIBLE);

			}
		});

		Button buttonCercaRicetta = (Button) view
				.findViewById(R.id.buttonCercaRicetta);
		buttonCercaRicetta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				String cercaRicetta = editTextCercaRicetta.getText().toString();
				// Empty input is ignored; otherwise the query goes to the host activity through
				// the listener.
				if (!cercaRicetta.equals(""))
					elencoRicetteListener.cercaRicetta(cercaRicetta);
			}
		});
		
		
		Button buttonHomeFromPortate = (Button) view
				.findViewById(R.id.buttonHomeFromPortate);
		buttonHomeFromPortate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the whole host activity, not just this fragment.
				activity.finish();
			}
		});

		sendHttpPortateRequest();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		try {
			// Fails fast with a clearer message if the host does not implement the listener
			// interface.
			elencoRicetteListener = (OnElencoRicetteFragListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnElencoRicetteFragListener");
		}
	}

	// invia la richiesta dell'elenco delle portate al server
	public void sendHttpPortateRequest() {

		// The network call runs off the main thread; its results come back only through
		// showMessageOnOutput and myHandler.
		final Thread t = new Thread(new Runnable() {
			public void run() {
				try {

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet();

					URI website = new URI(TARGET_URL);

					request.setURI(website);

					// The body is consumed by myResponseHandler, which writes the file and posts
					// "OK" or "KO".
					client.execute(request, myResponseHandler);

				} catch (Exception e) {
					// Any failure, including a malformed URI or an unreachable host, is reported
					// as "NoConnection".
					showMessageOnOutput("NoConnection");
				} finally {

					try {
						// Runs on success and on failure; any exception from dismissing the dialog
						// is discarded.
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					} catch (Exception e) {
					}
				}
			}
		});
		// The dialog is shown before the thread starts, so the dismiss in the finally block always
		// follows the show.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);

		t.start();
	}

	// Saves the server's response to portate.json and reports the outcome of
	// the request operation
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Returns "OK" after a full copy, "KO" after a read or write error, and "" when the
			// output file cannot be opened, in which case no message is posted.
			String result = "";
			byte[] buffer = new byte[4096];

			try {
				InputStream is = response.getEntity().getContent();

				final File jsontextFile = new File(dirApp, "portate.json");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(jsontextFile);
					try {
						int numRead;
						// Copies the body in chunks of up to 4096 bytes, replacing any earlier
						// portate.json.
						while ((numRead = is.read(buffer)) != -1) {
							fos.write(buffer, 0, numRead);
						}

						// ritorna messaggio al handler
						result = "OK";
						showMessageOnOutput(result);
					} catch (IOException e) {
						result = "KO";
						showMessageOnOutput(result);
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				} catch (FileNotFoundException e) {
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
					}
				}

				try {
					is.close();
				} catch (IOException e) {
				}

			} catch (IllegalStateException ils) {
				return result;
			} catch (IOException e) {
			}

			return result;
		}
	};
	
	

	/**
	 * Called only from the handler after a successful download, so it runs on the main thread. Any
	 * exception is swallowed, which leaves the list as it was.
	 */
	void examineJSONFile() {

		JSONObject jsonPortate = null;
		try {

			File newJson = new File(dirApp, "portate-new.json");
			// A portate-new.json that parses as JSON replaces portate.json before the main file is
			// read; an unparsable one is left in place.
			if(newJson.exists()){
				FileInputStream isNewJson = new FileInputStream(newJson);
				byte[] bufferNewJson = new byte[isNewJson.available()];
				while (isNewJson
						.read(bufferNewJson) > 0);
				isNewJson.close();
				String newJsontext = new String(
						bufferNewJson);
				
				// controllo del file JSON
				try {
					jsonPortate = new JSONObject(newJsontext);
					// il file è valido e viene rinominato come portate.json
					newJson.renameTo(new File(dirApp
									+ "/portate.json"));
				} catch (JSONException e) {
				}

			}
			

			final File jsonFile = new File(dirApp, "portate.json");
			if (jsonFile.exists()) {
				FileInputStream is = new FileInputStream(jsonFile);
				byte[] buffer = new byte[is.available()];
				while (is.read(buffer) > 0);
				is.close();
				String jsontext = new String(buffer);

				try{
					jsonPortate = new JSONObject(jsontext);
					
				} catch (JSONException e) {
					// On a parse failure the method returns early. The list keeps whatever
					// adapter it had.
					return;
				}
				
				// The status field selects the branch: 0 means the result array holds the courses,
				// any other value sends the error text to the handler.
				int status = jsonPortate.getInt("status");
				
				if (status == 0) {
					// legge il nodo result e copia elementi in portate
					JSONArray portateJsonArray = jsonPortate
							.getJSONArray("result");
							
					
					// The array is rebuilt on every parse, so its length always equals the JSON
					// result length read by getCount.
					portate = new Portata[portateJsonArray.length()];
					for (int i = 0; i < portateJsonArray.length(); i++) {
						
						// Ids arrive as strings and are converted with parseInt; for example,
						// {"id":"5","nome":"Primi"} becomes Portata(5, "Primi").
						String id = (String) ((JSONObject) portateJsonArray
								.get(i)).get("id");

						String nome = (String) ((JSONObject) portateJsonArray
								.get(i)).get("nome");

						portate[i] = new Portata(Integer.parseInt(id), nome);

					}

					listViewPortate.setAdapter(new PortateAdapter());
				} else {

					showMessageOnOutput(jsonPortate.getString("error"));

				}
			}

		} catch (Exception e) {
		}

	}
	/**
	 * Wraps the text under the key "risposta" and posts it, so the handler processes it on the
	 * thread that created myHandler.
	 */
	private void showMessageOnOutput(String message) {
		// show the message on behalf of the handler
		Message messageToSend = myHandler.obtainMessage();
		Bundle myData = new Bundle();
		myData.putString("risposta", message);
		messageToSend.setData(myData);
		myHandler.sendMessage(messageToSend);
	}

	// External activities you connect to your Fragment to communicate with
	// it should be done only through this class. The hosting Activity must
	// implement OnElencoRicetteFragListener
	public interface OnElencoRicetteFragListener {
		void sendParameter(int portata, String nomePortata);

		void cercaRicetta(String cercaRicetta);
	}

    /**
     * Builds one row per entry of portate, which must be filled before this adapter is installed.
     */
    public class PortateAdapter extends BaseAdapter {
        private static final String TARGET_URL_DEFAULT = "http://admin.ricette.example/globali/foto_miniatura.php";
        private final ImageDownloader imageDownloader;

        public PortateAdapter()
        {
            // One downloader is created per adapter and reused for every row's thumbnail.
            imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;

            // TODO: store this LayoutInflater for performance

            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.row_portate_layout, parent,
                        false);
            }

            // layout/row_portate_layout.xml forma la riga che viene mostrata
            // possiamo personalizzare agendo solo sull file xml

            TextView rowPortata = (TextView) row
                    .findViewById(R.id.textViewRowPortata);

            rowPortata.setText(portate[position].getNome());


            final ImageView imageViewPortate = (ImageView) row.findViewById(R.id.imageViewPortate);

            String url = TARGET_URL_DEFAULT;

            // The base URL has no "?", so one is added before the query string.
            if (!url.endsWith("?"))
                url += "?";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mapid", "doGALLERIAPORTATE"));
            params.add(new BasicNameValuePair("id", String.valueOf(portate[position].getId())));

            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            // Pixel area chooses the thumbnail size: 240x320 = 76800 ≤ 120000 requests 90x68,
            // while 480x800 = 384000 requests 75x56.
            int displaySize = screenWidth * screenHeight;

            //così vengono settate le dimensioni delle immagini di Portate con risoluzioni diverse
            if(displaySize <= 120000) {
                params.add(new BasicNameValuePair("mw", String.valueOf(90)));
                params.add(new BasicNameValuePair("mh", String.valueOf(68)));
            }
            else {
                params.add(new BasicNameValuePair("mw", String.valueOf(75)));
                params.add(new BasicNameValuePair("mh", String.valueOf(56)));
            }

            // Adds a value from 0 to 9, so a row image URL reads like
            // ...php?mapid=doGALLERIAPORTATE&id=5&mw=75&mh=56&random=3.
            params.add(new BasicNameValuePair("random", String.valueOf((int)(Math.random() * 10.0d))));

            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += paramString;

            imageDownloader.download(url, imageViewPortate, null, R.drawable.forchette_no_scritta);

            screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            displaySize = activity.getWindowManager().getDefaultDisplay().getWidth() * screenHeight;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int absoluteHeightInPx = displaymetrics.heightPixels;
            int absoluteWidthInPx = displaymetrics.widthPixels;

            double diagonalPixels = Math.sqrt(absoluteHeightInPx * absoluteHeightInPx + absoluteWidthInPx * absoluteWidthInPx);
            // Example: 800x1280 px at 160 dpi gives an area of 1024000 and a diagonal of about
            // 1509 px, or 9.4 in, so that screen highlights rows. On smaller screens the row
            // background is left untouched.
            double diagonalInInches = diagonalPixels / (displaymetrics.densityDpi);

            // evidenzia la portata selezionata solo sugli schermi grandi
            if(displaySize>614400 && diagonalInInches>7.0)
                if (portateClicked == portate[position].getId())
                    row.setBackgroundColor(Color.rgb(192, 192, 192));
                else
                    row.setBackgroundColor(Color.WHITE);

            row.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records the tapped id, then redraws the list so the highlight moves before
                    // the host activity receives the id and name.
                    portateClicked = portate[position].getId();
                    notifyDataSetChanged();
                    elencoRicetteListener.sendParameter(portate[position].getId(), portate[position].getNome());
                }
            }));
            return row;
        }

        @Override
        public int getCount() {
            // Valid only after examineJSONFile has filled portate; the adapter is created just
            // after that.
            return portate.length;
        }

        @Override
        public Object getItem(int position) {
            return portate[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
