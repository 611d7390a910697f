/*
 * Shows the detail page of one structure. A worker thread fetches the structure's JSON from the
 * web service and saves it to external storage. The UI thread then validates and caches that JSON
 * and parses it into a Struttura, which drives three buttons and a photo gallery. Control runs
 * from putParameter to sendHttpStrutturaRequest, then through the response handler on the worker
 * thread, then back to the UI thread via showMessageOnOutput and myHandler, where "OK" triggers
 * examineJSONFile. putParameter must come after onCreateView, which sets the title view and the
 * handler. Button presses go to the host activity through OnStruttureFragListener.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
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
 * Fragment whose host activity must implement OnStruttureFragListener; the cast in onAttach
 * enforces this when the fragment is attached.
 */
public class StruttureFragment extends Fragment {
	/**
	 * Id of the managed progress dialog that the host activity shows before the request starts and
	 * dismisses after it ends.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	private Activity activity = null;
	private static final String TARGET_URL = "http://mobile.portale.example/ric/ws_new.php";
	/**
	 * Integer.MAX_VALUE until putParameter supplies a real id; the request parameters and the
	 * cache file names are built from it.
	 */
	private int idStruttura = Integer.MAX_VALUE;
	private String nomeStruttura = "";
	private Struttura struttura = null;

	private Handler myHandler;
	/**
	 * Cached JSON files live in a "FormulaItalia" folder under external storage, one pair per
	 * structure id.
	 */
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	ListView listViewRicette = null;
	/**
	 * Sent as the "l" query parameter; onCreateView sets it to "it" for an Italian locale and "en"
	 * for every other language.
	 */
	private String lang = "it";
	
	private Button buttonMappaStruttura = null;
	private Button buttonDescrStruttura = null;
	private Button buttonContattiStruttura = null;
	
	private Gallery galleryFotoStruttura = null;
	
	private TextView textViewTitleStruttura = null;
	
	private OnStruttureFragListener onStruttureFragListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the language part of the locale is tested, so any Italian-language locale maps to
		// "it".
		String locale = getResources().getConfiguration().locale.getLanguage();
		if (locale.equals("it")) {
			lang = "it";
		} else {
			lang = "en";
		}
		
		View view = inflater.inflate(R.layout.struttura, container, false);
		
		textViewTitleStruttura = (TextView) view.findViewById(R.id.textViewTitleStruttura);
		buttonMappaStruttura = (Button) view.findViewById(R.id.buttonMappaStruttura);
		buttonDescrStruttura = (Button) view.findViewById(R.id.buttonDescrizioneStruttura);
		buttonContattiStruttura = (Button) view.findViewById(R.id.buttonContattiStruttura);
		if (!dirApp.exists() || dirApp.isDirectory())
			dirApp.mkdir();

		// Created here on the UI thread, so handleMessage runs on the UI thread even when the
		// worker thread posts to it.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// "OK" means the new file was written, so it is parsed. "NoConnection" shows a
				// fixed warning. Any other non-empty text, including "KO" and the server's error
				// string, is shown as the dialog message. An empty string shows nothing.
				if (msg.getData().getString("risposta").equals("OK")) {
					// List Caricata correttamente
					examineJSONFile();
				} else if (msg.getData().getString("risposta").equals("NoConnection")) {

					new AlertDialog.Builder(activity).setTitle("Warning").setMessage("No Connection").setPositiveButton("Ok",

					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}).show();
				} else if (!msg.getData().getString("risposta").equals("")) {
					// internal Error
					new AlertDialog.Builder(activity).setTitle("Warning").setMessage(msg.getData().getString("risposta")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		};
		galleryFotoStruttura = (Gallery) view.findViewById(R.id.galleryFotoStruttura);
		
		Button buttonRetStrutture = (Button) view.findViewById(R.id.buttonRetStrutture);
		buttonRetStrutture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the whole activity is the way back, so this button only makes sense when
				// the fragment fills the screen.
				activity.finish();
			}
		});

		// The screen area and the physical diagonal together decide whether the back button is
		// shown.
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The pixel area is compared against 800*768 = 614400.
		int size = screenHeight * screenWidth;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int absoluteHeightInPx = dm.heightPixels;
		int absoluteWidthInPx = dm.widthPixels;
		// Conto i pixel diagonali usando Pitagora
		double totalSquare = Math.sqrt((absoluteHeightInPx * absoluteHeightInPx) + (absoluteWidthInPx * absoluteWidthInPx));
		// Divido per i dpi e ho la diagonale in pollici
		double diagonalSizeInInches = totalSquare / dm.densityDpi;
		// The button is shown when either test marks the screen as small. For example, 480x800
		// gives 384000 < 614400, so it is visible. A 1280x800 screen at 160 dpi gives an area of
		// 1024000 and a diagonal of sqrt(1638400+640000)/160 ≈ 9.4 inches, so it is hidden.
		if (size < 800 * 768 || diagonalSizeInInches < 7.0)
			buttonRetStrutture.setVisibility(View.VISIBLE);
		else
			buttonRetStrutture.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Entry point for loading a structure. It needs textViewTitleStruttura and myHandler from
	 * onCreateView, otherwise it throws a NullPointerException.
	 */
	public void putParameter(int idStruttura, String nomeStruttura) {
		this.idStruttura = idStruttura;
		this.nomeStruttura = nomeStruttura;
		// The name may contain HTML markup or entities; Html.fromHtml turns them into plain text
		// for the title.
		textViewTitleStruttura.setText(Html.fromHtml(nomeStruttura).toString());
		// Each call starts a new worker thread and request, and each one overwrites the same files
		// for its id.
		sendHttpStrutturaRequest();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			// A host that does not implement the listener fails here, at attach time, instead of
			// at the first button press.
			this.onStruttureFragListener = (OnStruttureFragListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnStruttureFragListener");
		}

	}

	public void sendHttpStrutturaRequest() {
		// The network call runs off the UI thread. Results come back to the UI only as messages
		// through showMessageOnOutput.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Create a new HttpClient and Get request
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet();
					String finalURL = TARGET_URL;
					// TARGET_URL has no "?", so one is appended. The result is
					// "...ws_new.php?l=it&t=10&id_struttura=42" for id 42 in Italian.
					if (!finalURL.endsWith("?"))
						finalURL += "?";

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("l", lang));
					list.add(new BasicNameValuePair("t", "10"));
					list.add(new BasicNameValuePair("id_struttura", String.valueOf(idStruttura)));
					// URLEncodedUtils escapes each value and joins the pairs with "&".
					String params = URLEncodedUtils.format(list, "utf-8");
					finalURL += params;

					URI url = new URI(finalURL);
					httpget.setURI(url);
					// Execute HTTP Get Request
					httpclient.execute(httpget, myResponseHandler);
				} catch (Exception e) {
					// Every failure is reported as "NoConnection", whether it comes from URI
					// building or from network I/O.
					showMessageOnOutput("NoConnection");
				} finally {
					// The dialog is dismissed on success and on failure alike. The exception is
					// swallowed so that a dismissal problem cannot escape the thread.
					try {
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					} catch (Exception e2) {
					}
				}
			}
		});
		// The dialog is shown on the calling thread before the worker starts, so it is already up
		// when the finally block dismisses it.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);
		worker.start();
	}

	/**
	 * Streams the response body into "dettaglio_struttura_<id>-new.json" and does not touch the
	 * cached ".json". It posts "OK" after a full copy and "KO" if the file cannot be opened or
	 * reading or writing fails partway, so the handler decides on the UI thread whether to parse.
	 */
	private final ResponseHandler<String> myResponseHandler = new

	ResponseHandler<String>() {
		/**
		 * Saves the server response to the new JSON file and notifies the handler
		 */
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// The message stays empty when getContent fails. In that case nothing is posted, and
			// the handler would ignore an empty message anyway.
			String message = "";

			final int BUFFER_SIZE = 4096;
			InputStream responseEntityContent = null;
			FileOutputStream out = null;
			try {
				// The body is saved whatever the HTTP status. Bodies that are not JSON are
				// rejected later by examineJSONFile.
				responseEntityContent = response.getEntity().getContent();
				File newJsonFile = new File(dirApp, "dettaglio_struttura_" + idStruttura + "-new.json");

				try {
					out = new FileOutputStream(newJsonFile);
					byte[] buffer = new byte[BUFFER_SIZE];
					try {
						while (true) {
							// read returns -1 only at the end of the stream; any other count is
							// written out as it is.
							int read = responseEntityContent.read(buffer);
							if (read == -1) {
								break;
							}
							out.write(buffer, 0, read);
						}
						message = "OK";
						// This posts to myHandler from the worker thread; examineJSONFile then
						// runs later on the UI thread.
						showMessageOnOutput(message);
					} catch (IOException e) {
						message = "KO";
						showMessageOnOutput(message);
					} finally {
						try {
							// The stream may be closed up to three times by the nested finally
							// blocks. Each close is wrapped, so repeat closes are harmless.
							out.close();
						} catch (IOException ignore) {
						}
					}

				} catch (FileNotFoundException e) {
					message = "KO";
					showMessageOnOutput(message);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignore) {
						}
					}
				}

			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignore) {
					}
				}
				if (responseEntityContent != null) {
					try {
						responseEntityContent.close();
					} catch (IOException ignore) {
					} catch (IllegalStateException ignore) {
					}
				}
			}

			// The return value is passed back through execute, which the caller ignores; the
			// handler message is the only result that is used.
			return message;
		}

	};

	@SuppressWarnings("resource")
	void examineJSONFile() {
		try {
			File newJsonFile = new File(dirApp, "dettaglio_struttura_" + idStruttura + "-new.json");
			if (newJsonFile.exists()) {
				FileInputStream isNewJson = new FileInputStream(newJsonFile);
				// For a local file, available() gives the remaining byte count, so the buffer is
				// sized for the whole file.
				byte[] bufferNewJson = new byte[isNewJson.available()];

				// The loop ends when read returns -1 at end of file, or 0 when the buffer has zero
				// length.
				while (isNewJson.read(bufferNewJson) > 0)
					;
				isNewJson.close();
				// Android's default charset is UTF-8, so the bytes decode as UTF-8.
				String newJsontext = new String(bufferNewJson);
				try {
					// Only replaces the old file when the new text is valid JSON
					new JSONObject(newJsontext);
					// The result of renameTo is not checked; if the rename fails, the previous
					// cached file is parsed instead.
					newJsonFile.renameTo(new File(dirApp, "dettaglio_struttura_" + idStruttura + ".json"));
				} catch (JSONException e) {	}
				
			}
			// This file may be the one just renamed or one left by an earlier run. If neither
			// exists, nothing is parsed.
			File jsonFile = new File(dirApp, "dettaglio_struttura_" + idStruttura + ".json");
			if (jsonFile.exists()) {
				FileInputStream is = new FileInputStream(jsonFile);
				byte[] buffer = new byte[is.available()];

				while (is.read(buffer) > 0)
					;
				is.close();
				String jsontext = new String(buffer);
				JSONObject jsonObjDitte = new JSONObject(jsontext);

				// A status of 0 means success, and only then is "result" read. Any other status
				// posts the "error" text, which the handler shows in a dialog.
				if (jsonObjDitte.getInt("status") == 0) {
					JSONArray jsonArrayStruttura = jsonObjDitte.getJSONArray("result");

					// Only the first element of "result" is used; an empty array leaves the screen
					// unchanged.
					if (jsonArrayStruttura.length() > 0) {
						String nome = "";
						String indirizzo = "";
						String lat = "";
						String lon = "";
						String citta = "";
						String paese = "";
						String descrizione = "";
						String copertiInt = "";
						String copertiEst = "";
						// Each field is read in its own try. A missing key, or a value that is not
						// a String, leaves that field at "".
						try {
							nome = (String) jsonArrayStruttura.getJSONObject(0).get("nome");
						} catch (Exception e) {
						}
						try {
							indirizzo = (String) jsonArrayStruttura.getJSONObject(0).get("indirizzo");
						} catch (Exception e) {
						}
						try {
							lat = (String) jsonArrayStruttura.getJSONObject(0).get("lat");
						} catch (Exception e) {
						}
						try {
							lon = (String) jsonArrayStruttura.getJSONObject(0).get("lon");
						} catch (Exception e) {
						}
						try {
							citta = (String) jsonArrayStruttura.getJSONObject(0).get("citta");
						} catch (Exception e) {
						}
						try {
							paese = (String) jsonArrayStruttura.getJSONObject(0).get("paese");
						} catch (Exception e) {
						}
						try {
							descrizione = (String) jsonArrayStruttura.getJSONObject(0).get("descrizione");
						} catch (Exception e) {
						}
						try {
							copertiInt = (String) jsonArrayStruttura.getJSONObject(0).get("copertiInt");
						} catch (Exception e) {
						}
						try {
							copertiEst = (String) jsonArrayStruttura.getJSONObject(0).get("copertiEst");
						} catch (Exception e) {
						}

						//----Parsificazione Struttura----
						struttura = new Struttura(idStruttura, nome);
						struttura.setIndirizzo(indirizzo);
						// Double.parseDouble rejects "", so a missing lat or lon jumps to the
						// outer catch. Parsing then stops before the buttons and gallery are set
						// up.
						struttura.setLat(Double.parseDouble(lat));
						struttura.setLon(Double.parseDouble(lon));
						struttura.setCitta(citta);
						struttura.setPaese(paese);
						struttura.setDescrizione(descrizione);
						struttura.setCopertiInt(copertiInt);
						struttura.setCopertiEst(copertiEst);

						//----Parsificazione Contatti----	
						JSONArray jsonArrayContatti = jsonArrayStruttura.getJSONObject(0).getJSONArray("contatti");
						// Each contact is built from its own fields, and any missing field becomes
						// "". The outer try keeps one bad entry from stopping the loop.
						for (int i=0; i<jsonArrayContatti.length(); ++i) {
							try {

								String telefono = "";
								String cellulare = "";
								String fax = "";
								String email = "";
								String web = "";
								try {
									telefono = (String) jsonArrayContatti.getJSONObject(i).get("telefono");
								} catch (Exception e) {}
								try {
									cellulare = (String) jsonArrayContatti.getJSONObject(i).get("cellulare");
								} catch (Exception e) {}
								try {
									fax = (String) jsonArrayContatti.getJSONObject(i).get("fax");
								} catch (Exception e) {}
								try {
									email = (String) jsonArrayContatti.getJSONObject(i).get("email");
								} catch (Exception e) {}
								try {
									web = (String) jsonArrayContatti.getJSONObject(i).get("web");
								} catch (Exception e) {}

								Contatto contatto = new Contatto();			
								contatto.setTelefono(telefono);
								contatto.setCellulare(cellulare);
								contatto.setFax(fax);
								contatto.setEmail(email);
								contatto.setWeb(web);
								struttura.setContatti(contatto);
							} catch (Exception e) {
							}
						}
						
						//----Parsificazione Periodi Chiusura----
						JSONArray jsonArrayPeriodoChiusura = jsonArrayStruttura.getJSONObject(0).getJSONArray("periodochiusura");
						for (int i=0; i<jsonArrayPeriodoChiusura.length(); ++i) {
							try {

								String dal = "";
								String al = "";
								try {
									dal = (String) jsonArrayPeriodoChiusura.getJSONObject(i).get("dal");
								} catch (Exception e) {}
								try {
									al = (String) jsonArrayPeriodoChiusura.getJSONObject(i).get("al");
								} catch (Exception e) {}

								PeriodoChiusura periodoChiusura = new PeriodoChiusura(dal,al);
								struttura.setPeriodoChiusura(periodoChiusura);
							} catch (Exception e) {
							}
						}

						//----Parsificazione GiorniChiusura----
						JSONArray jsonArrayGiorniChiusura = jsonArrayStruttura.getJSONObject(0).getJSONArray("giornichiusura");
						// Closing days are plain strings taken from each entry's "giorno" key; a
						// missing key passes "" to the setter.
						for (int i=0; i<jsonArrayGiorniChiusura.length(); ++i) {
							String giornoChiusura = "";
							try {
								giornoChiusura = (String) jsonArrayGiorniChiusura.getJSONObject(i).get("giorno");
							} catch (Exception e) {}
							struttura.setGiorniChiusura(giornoChiusura);
						}

						//----Parsificazione OriginePiatti----
						JSONArray jsonArrayOriginePiatti = jsonArrayStruttura.getJSONObject(0).getJSONArray("originepiatti");
						for (int i=0; i<jsonArrayOriginePiatti.length(); ++i) {
							String originePiatto = "";
							try {
								originePiatto = (String) jsonArrayOriginePiatti.getJSONObject(i).get("origine");
							} catch (Exception e) {}
							struttura.setOriginePiatti(originePiatto);
						}
						
						//----Parsificazione Prezzi----
						JSONArray jsonArrayPrezzi = jsonArrayStruttura.getJSONObject(0).getJSONArray("prezzi");
						for (int i=0; i<jsonArrayPrezzi.length(); ++i) {
							try {

								String valuta = "";
								String min = "";
								String max = "";
								try {
									valuta = (String) jsonArrayPrezzi.getJSONObject(i).get("valuta");
								} catch (Exception e) {}
								try {
									min = (String) jsonArrayPrezzi.getJSONObject(i).get("min");
								} catch (Exception e) {}
								try {
									max = (String) jsonArrayPrezzi.getJSONObject(i).get("max");
								} catch (Exception e) {}

								Prezzo prezzo = new Prezzo(valuta);
								prezzo.setMin(min);
								prezzo.setMax(max);
								struttura.setPrezzi(prezzo);
							} catch (Exception e) {
							}
						}
						
						//----Parsificazione Servizi----
						JSONArray jsonArrayServizi = jsonArrayStruttura.getJSONObject(0).getJSONArray("servizi");
						for (int i=0; i<jsonArrayServizi.length(); ++i) {
							try {

								String nomeServizio = "";
								String dettaglio = "";
								try {
									nomeServizio = (String) jsonArrayServizi.getJSONObject(i).get("nome");
								} catch (Exception e) {}
								try {
									dettaglio = (String) jsonArrayServizi.getJSONObject(i).get("dettaglio");
								} catch (Exception e) {}

								Servizio servizio = new Servizio(nomeServizio);
								servizio.setDettaglio(dettaglio);
								struttura.setServizi(servizio);
							} catch (Exception e) {
							}
						}
						
						//----Parsificazione Foto Principale----
						JSONArray jsonArrayFotoPrincipale = jsonArrayStruttura.getJSONObject(0).getJSONArray("fotoprincipale");
						for (int i=0; i<jsonArrayFotoPrincipale.length(); ++i) {
							try {

								int esiste = 0;
								String didascalia = "";
								try {
									// getInt also accepts a numeric string. A missing "esiste"
									// leaves 0, which later selects the logo in place of the
									// gallery.
									esiste = jsonArrayFotoPrincipale.getJSONObject(i).getInt("esiste");
								} catch (Exception e) {e.printStackTrace();}
								try {
									didascalia = (String) jsonArrayFotoPrincipale.getJSONObject(i).get("didascalia");
								} catch (Exception e) {e.printStackTrace();}

								// Integer.MAX_VALUE marks the main photo. ImageAdapter.getView
								// checks for it and omits the "gall" parameter.
								FotoGalleria fotoPrincipale = new FotoGalleria(Integer.MAX_VALUE);
								fotoPrincipale.setEsiste(esiste);
								fotoPrincipale.setDidascalia(didascalia);
								struttura.setFotoPricipale(fotoPrincipale);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						//----Parsificazione Foto Galleria----
						JSONArray jsonArrayFotoGalleria = jsonArrayStruttura.getJSONObject(0).getJSONArray("fotogalleria");
						for (int i=0; i<jsonArrayFotoGalleria.length(); ++i) {
							try {

								String idFotoGalleria = "";
								String didascalia = "";
								try {
									idFotoGalleria = (String) jsonArrayFotoGalleria.getJSONObject(i).get("id");
								} catch (Exception e) {}
								try {
									didascalia = (String) jsonArrayFotoGalleria.getJSONObject(i).get("didascalia");
								} catch (Exception e) {}

								// A missing or non-numeric "id" leaves "" or bad text, and
								// Integer.parseInt throws. The per-entry catch then skips just
								// that photo.
								FotoGalleria fotoGalleria = new FotoGalleria(Integer.parseInt(idFotoGalleria));
								fotoGalleria.setDidascalia(didascalia);
								struttura.setListFotoGalleria(fotoGalleria);
							} catch (Exception e) {
							}
						}
						
						//----Posa Listener su Bottoni----
						buttonMappaStruttura.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onStruttureFragListener.sendParameter(struttura.getId(), struttura.getNome(), struttura.getPaese(), struttura.getIndirizzo(), struttura.getLat(), struttura.getLon());
							}
						});
						buttonDescrStruttura.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The lists are copied into arrays to match the Parcelable[]
								// overload, which requires these element types to be Parcelable.
								Servizio[] servizi = struttura.getServizi().toArray(new Servizio[struttura.getServizi().size()]);
								PeriodoChiusura[] periodoChiusura = struttura.getPeriodiChiusura().toArray(new PeriodoChiusura[struttura.getPeriodiChiusura().size()]);
								Prezzo[] prezzi = struttura.getPrezzi().toArray(new Prezzo[struttura.getPrezzi().size()]);
								
								onStruttureFragListener.sendParameter(struttura.getId(), struttura.getNome(), struttura.getDescrizione(), struttura.getGiorniChiusura(), servizi, periodoChiusura, prezzi);
							}
						});
						buttonContattiStruttura.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Contatto[] contatti = struttura.getContatti().toArray(new Contatto[struttura.getContatti().size()]); 
								onStruttureFragListener.sendParameter(struttura.getId(), struttura.getNome(), contatti);
							}
						});
						
						// An "esiste" of 1 shows the main photo followed by the gallery photos;
						// any other value shows only the logo background.
						if (struttura.getFotoPricipale().getEsiste() == 1)
							galleryFotoStruttura.setAdapter(new ImageAdapter(activity.getApplicationContext(), struttura
								.getFotoPricipale(), struttura
								.getListFotoGalleria()));
						else
							galleryFotoStruttura.setBackgroundResource(R.drawable.logo_home);
					}
				} else {
					// The error text is posted rather than shown here, so the dialog appears on a
					// later pass of the UI message loop.
					showMessageOnOutput(jsonObjDitte.getString("error"));
				}
			}

		} catch (Exception e) {
			// Any failure that reaches this point is logged and leaves the screen as far as
			// parsing got.
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call from any thread because Handler.sendMessage queues the message; it needs
	 * myHandler from onCreateView to be non-null.
	 */
	private void showMessageOnOutput(String message) {
		Message messageToSend = myHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("risposta", message);
		messageToSend.setData(b);
		myHandler.sendMessage(messageToSend);

	}

	/**
	 * Feeds the gallery with the main photo at position 0 followed by the gallery photos in parsed
	 * order. Each cell loads its thumbnail by URL.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<FotoGalleria> fotoGalleria = new ArrayList<FotoGalleria>();
		private ImageDownloader imageDownloader = null;
		String TARGET_URL_DEFAULT = "http://admin.portale.example/globali/foto_miniatura.php";

		public ImageAdapter(Context c, FotoGalleria fotoPrincipale, ArrayList<FotoGalleria> serieFoto) {
			mContext = c;
			fotoGalleria.add(fotoPrincipale);
			for (int i = 0; i < serieFoto.size(); i++)
				fotoGalleria.add(serieFoto.get(i));
			
			// One downloader is shared by every cell of this adapter.
			imageDownloader =  new ImageDownloader(mContext, null, false);

		}

		public int getCount() {
			return fotoGalleria.size();
		}

		public Object getItem(int position) {
			return fotoGalleria.get(position);
		}

		public long getItemId(int position) {
			// Positions double as ids, because the photo list does not change after construction.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;
			if (convertView == null) {
				i = new ImageView(mContext);
				// This 300x200 size only applies to a new view; it is always replaced before
				// getView returns.
				i.setLayoutParams(new Gallery.LayoutParams(300, 200));
				convertView = i;
			} else {
				i = (ImageView) convertView;
			}
			
			

			String finalURL = TARGET_URL_DEFAULT;
			if (!finalURL.endsWith("?"))
				finalURL += "?";

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mapid", "doSTRUTTRIM"));
			list.add(new BasicNameValuePair("id", String.valueOf(idStruttura)));
			// The main photo carries the MAX_VALUE sentinel, so its URL has no "gall". Position 0
			// for id 42 gives "...?mapid=doSTRUTTRIM&id=42&mw=-1&mh=-1", and gallery photo 7 gives
			// "...&id=42&gall=7&mw=-1&mh=-1".
			if (fotoGalleria.get(position).getId() != Integer.MAX_VALUE)
				list.add(new BasicNameValuePair("gall", String.valueOf(fotoGalleria.get(position).getId())));
			list.add(new BasicNameValuePair("mw", String.valueOf(-1)));
			list.add(new BasicNameValuePair("mh", String.valueOf(-1)));
			String params = URLEncodedUtils.format(list, "utf-8");
			finalURL += params;

			// The URL, the target view and a drawable resource are handed to ImageDownloader,
			// which fills the view.
			imageDownloader.download(finalURL, i, null, R.drawable.forchette_no_scritta);

			int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			// Small screens get small cells. 240x320 = 76800 is at or below 120000 and gives
			// 180x130, while 480x800 gives 400x300.
			if (screenWidth * screenHeight <= 120000) {
				convertView.setLayoutParams(new Gallery.LayoutParams(180, 130));
			} else {
				convertView.setLayoutParams(new Gallery.LayoutParams(400, 300));
			}

			return convertView;
		}
	}
	
	/**
	 * One overload per button: the first for the description, the second for the map, the third
	 * for the contacts.
	 */
	public interface OnStruttureFragListener {

		public void sendParameter(int idStruttura, String nomeStruttura, String descrizione, ArrayList<String> giorniChiusura, Parcelable[] servizi, Parcelable[] periodiChiusura, Parcelable[] prezzi);

		public void sendParameter(int idStruttura, String nomeStruttura, String paese, String indirizzoStruttura, double lat, double lon);

		public void sendParameter(int idStruttura, String nomeStruttura, Parcelable[] contatti);

	}

}
