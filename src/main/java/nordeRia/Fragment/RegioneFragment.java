/*
 * onAttach stores the host and its listener. onCreateView then builds the main-thread handler
 * before it starts the request, because the worker thread reports through that handler. The worker
 * sends the GET request, and the response handler copies the body into regioni-new.json and posts
 * "OK" or "KO". A failed request posts "NoConnection", which opens an alert. "OK" leads to
 * examineJSONFile, which parses the saved JSON into Regione objects with their Provincia lists and
 * sets a RegioneAdapter. Each row loads its crest and passes the tapped region to the host.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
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
 * List of the regions with their crests (t=3). A tap hands the region, its two corners, the base
 * url of the crests and its provinces to the host through OnElencoRegioneFragListener.
 */
public class RegioneFragment extends Fragment {

	Activity activity = null;
	/**
	 * Stays null until examineJSONFile parses a status-0 file. The adapter indexes it directly.
	 */
	Regione[] regioni = null;
	/**
	 * The base prefix of the crests; each region's stemma name is appended to it to form the full
	 * url.
	 */
	private String urlStemmi = "";
	private String lang = "it";
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	private ListView listViewRegione = null;

	private static final String TARGET_URL = "http://mobile.ricette.example/ric/ws_new.php";
	/**
	 * The host activity must supply this dialog through showDialog; the id is shared by showDialog
	 * and dismissDialog.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	private Handler myHandler;
	private OnElencoRegioneFragListener elencoRegioneListener = null;

	// The hosting Activity must implement OnElencoRegioneFragListener
	public interface OnElencoRegioneFragListener {
		public void sendParameter(int regioneId, String nomeRegione, double latAS, double lonAS, double latBD, double lonBD,
				String baseUrl, String stemma, Provincia[] provincePass);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any locale language other than Italian makes the request in English.
		if (getResources().getConfiguration().locale.getLanguage().equals("it"))
			lang = "it";
		else
			lang = "en";

		View view = inflater.inflate(R.layout.regione_layout, container, false);

		// crea la directory per i file json locali
		if (!dirApp.exists() || dirApp.isDirectory())
			dirApp.mkdir();

		listViewRegione = (ListView) view.findViewById(R.id.listViewRegione);

		// Created with no looper argument inside onCreateView, so it runs handleMessage on the
		// main thread. This lets examineJSONFile touch the ListView. Texts other than "OK" and
		// "NoConnection", such as "KO" or a server error text, match neither branch and are not
		// acted on.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.getData().getString("risposta").equals("OK"))
					examineJSONFile();
				else if (msg.getData().getString("risposta").equals("NoConnection"))
					new AlertDialog.Builder(activity).setTitle("Warning").setMessage("No Connection")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
			}
		};

		Button buttonHomeFromRegione = (Button) view.findViewById(R.id.buttonHomeFromRegione);
		buttonHomeFromRegione.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});

		// la richiesta parte quando l'handler che aspetta la risposta esiste gia'
		sendHttpRegioniRequest();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			// A host that does not implement the interface fails at attach time with a message
			// that names the host.
			elencoRegioneListener = (OnElencoRegioneFragListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnElencoRegioneFragListener");
		}
	}

	// invia la richiesta dell'elenco delle regioni al server
	public void sendHttpRegioniRequest() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("l", lang));
					params.add(new BasicNameValuePair("t", "3"));
					request.setURI(new URI(TARGET_URL + "?" + URLEncodedUtils.format(params, "utf-8")));
					// handleResponse runs on this worker thread. The file write and the post of
					// its result happen here, before execute returns.
					client.execute(request, myResponseHandler);
				} catch (Exception e) {
					// Any failure lands here, including the exceptions handleResponse lets
					// through, such as an IOException when regioni-new.json cannot be opened.
					showMessageOnOutput("NoConnection");
				} finally {
					try {
						// Runs on success and on failure alike; an exception from dismissDialog is
						// swallowed.
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					} catch (Exception e) {
					}
				}
			}
		});
		// The dialog is shown on the calling thread before the worker starts, so the dismiss in
		// the finally block cannot come before the show.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
		t.start();
	}

	// salva la risposta in regioni-new.json e ne avvisa l'handler
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			String result = "";
			InputStream is = response.getEntity().getContent();
			// Each response overwrites the previous regioni-new.json.
			FileOutputStream fos = new FileOutputStream(new File(dirApp, "regioni-new.json"));
			try {
				byte[] buffer = new byte[4096];
				int numRead;
				// Copies up to 4096 bytes per pass until read returns -1 at the end of the body.
				while ((numRead = is.read(buffer)) != -1)
					fos.write(buffer, 0, numRead);
				result = "OK";
			} catch (IOException e) {
				result = "KO";
			} finally {
				fos.close();
				is.close();
			}
			// Posts the result to the main thread before returning it to the HTTP client.
			showMessageOnOutput(result);
			return result;
		}
	};

	/**
	 * A valid regioni-new.json replaces regioni.json, which is then read: on status 0 its regions
	 * fill the list.
	 */
	void examineJSONFile() {
		try {
			File newJson = new File(dirApp, "regioni-new.json");
			if (newJson.exists()) {
				try {
					// The parse only checks that the text is valid JSON. A broken body stays in
					// regioni-new.json, and the older regioni.json is read below.
					new JSONObject(leggi(newJson));
					newJson.renameTo(new File(dirApp, "regioni.json"));
				} catch (JSONException e) {
				}
			}

			File jsonFile = new File(dirApp, "regioni.json");
			if (jsonFile.exists()) {
				JSONObject jsonRegioni = new JSONObject(leggi(jsonFile));
				// A non-zero status sends the server's error text to the handler, and the list is
				// left as it was.
				if (jsonRegioni.getInt("status") == 0) {
					urlStemmi = jsonRegioni.getString("url_stemmi");
					JSONArray regioniJsonArray = jsonRegioni.getJSONArray("result");
					regioni = new Regione[regioniJsonArray.length()];
					for (int i = 0; i < regioniJsonArray.length(); i++) {
						JSONObject r = regioniJsonArray.getJSONObject(i);
						// The id arrives as a JSON string. A non-numeric id throws
						// NumberFormatException, which the outer catch swallows, so no adapter is
						// set.
						regioni[i] = new Regione(Integer.parseInt(r.getString("id")), r.getString("nome"));
						regioni[i].setStemma(r.getString("stemma"));
						regioni[i].setAS(r.getDouble("lat_as"), r.getDouble("lon_as"));
						regioni[i].setBD(r.getDouble("lat_bd"), r.getDouble("lon_bd"));
						JSONArray provinceJsonArray = r.getJSONArray("province");
						for (int j = 0; j < provinceJsonArray.length(); j++) {
							JSONObject p = provinceJsonArray.getJSONObject(j);
							Provincia provincia = new Provincia(p.getString("id"), p.getString("nome"));
							provincia.setLat(p.getDouble("lat"));
							provincia.setLon(p.getDouble("lon"));
							regioni[i].addProvincia(provincia);
						}
					}
					// A new adapter is set each time the file is parsed, so the rows reflect the
					// latest regioni array.
					listViewRegione.setAdapter(new RegioneAdapter());
				} else
					showMessageOnOutput(jsonRegioni.getString("error"));
			}
		} catch (Exception e) {
		}
	}

	private String leggi(File file) throws IOException {
		FileInputStream is = new FileInputStream(file);
		// The buffer is sized from available(), which for a FileInputStream is the number of bytes
		// left in the file.
		byte[] buffer = new byte[is.available()];
		while (is.read(buffer) > 0);
		is.close();
		// The bytes are decoded with the platform's default charset.
		return new String(buffer);
	}

	private void showMessageOnOutput(String message) {
		// Can be called from any thread, because sendMessage queues the message to run on
		// myHandler's thread.
		Message messageToSend = myHandler.obtainMessage();
		Bundle myData = new Bundle();
		myData.putString("risposta", message);
		messageToSend.setData(myData);
		myHandler.sendMessage(messageToSend);
	}

	public class RegioneAdapter extends BaseAdapter {
		/**
		 * One downloader is shared by every row. Building it calls activity, so the adapter must
		 * be made after onAttach.
		 */
		private final ImageDownloader imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false);

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old crest until download replaces it with the default
			// drawable and retags the view.
			View row = convertView;
			if (row == null)
				row = activity.getLayoutInflater().inflate(R.layout.row_regione_layout, parent, false);

			TextView textViewRowRegione = (TextView) row.findViewById(R.id.textViewRowRegione);
			textViewRowRegione.setText(Html.fromHtml(regioni[position].getNome()).toString());

			// lo stemma viene salvato col suo nome, come nel dettaglio della regione
			ImageView imageViewStemmaRegione = (ImageView) row.findViewById(R.id.imageViewStemmaRegione);
			// For example, a base of ".../stemmi/" and a stemma of "x.png" give
			// ".../stemmi/x.png". The stemma name is also the file name of the saved copy.
			imageDownloader.download(urlStemmi + regioni[position].getStemma(), imageViewStemmaRegione,
					regioni[position].getStemma(), R.drawable.icon);

			// A new listener is set on every call, replacing the old one on a recycled row, so a
			// tap always uses the current position.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Regione regione = regioni[position];
					// The province list is copied into an array of exactly its size for the
					// listener call.
					Provincia[] province = regione.getProvince().toArray(new Provincia[regione.getProvince().size()]);
					elencoRegioneListener.sendParameter(regione.getId(), regione.getNome(), regione.getLatAS(), regione.getLonAS(),
							regione.getLatBD(), regione.getLonBD(), urlStemmi, regione.getStemma(), province);
				}
			});
			return row;
		}

		@Override
		public int getCount() {
			return regioni.length;
		}

		@Override
		public Object getItem(int position) {
			return regioni[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports item id 0.
			return 0;
		}
	}
}
