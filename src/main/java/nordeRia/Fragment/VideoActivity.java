/*
 * Shows a localized list of videos fetched from a web service. onCreate picks the language and
 * orientation, builds the UI and a main-thread Handler, then calls sendHttpVideoRequest. That
 * method shows a progress dialog and runs an HTTP GET on a worker thread, whose response handler
 * streams the body into video-new.json and posts "OK", or the thread posts "NoConnection" on
 * failure. On "OK" the Handler runs examineJSONFile on the main thread. It promotes a parseable
 * download to video.json, then parses video.json into the video array that VideoAdapter renders.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity{
	private ProgressDialog progressDialog;
	/** The waiting progress dialog ID. */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	/**
	 * Stays null until examineJSONFile parses a status-0 response, and the adapter is only
	 * attached after that, so VideoAdapter can read it without a null check.
	 */
	private Video[] video = null;
	
	private static String lang = "it";
	/**
	 * Static, so shared by every instance; onCreate rebuilds it after choosing lang, and the
	 * worker thread reads it only after that.
	 */
	private static String TARGET_URL = "http://api.recipes.example/ric/ws_new.php?l="+lang+"&t=17";
		
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath()+"/FormulaItalia");
	
	private Handler myHandler;
	
	ListView listViewVideo = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Any locale language other than Italian falls back to English, so "it" maps to "it" and
		// "de" or "fr" maps to "en".
		String current = getResources().getConfiguration().locale.getLanguage();
		if(current.equals("it")){
			lang = "it";
		}
		else{
			lang = "en";
		}
		TARGET_URL = "http://api.recipes.example/ric/ws_new.php?l="+lang+"&t=17";	
    	
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenSize = screenWidth * screenHeight;
		DisplayMetrics metrics = new DisplayMetrics(); // create a new
														// DisplayMetrics
		// object
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics); // copy
																			// display
																			// metrics
																			// from
		// the specific display
		// into the
		// DisplayMetrics
		// instance

		int x = metrics.heightPixels; // gets the height of the app area in
										// an absolute number
		int y = metrics.widthPixels; // gets the width of the app area in an
										// absolute number
		double diagonal = Math.sqrt(x * x + y * y); // gets the diagonal of the app
												// area in pixel

		double diagonalInches = diagonal / (double) metrics.densityDpi;

		// Both the raw pixel count and the diagonal in inches must pass. For example, 1280x800 at
		// 160 dpi gives a screenSize of 1,024,000 and a diagonal of sqrt(1638400 + 640000) ≈ 1509
		// px, which is about 9.4 inches, so it locks to landscape. Anything below 7 inches locks
		// to portrait.
		if (screenSize >= 614400 && !(diagonalInches < 7)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

        setContentView(R.layout.video_layout);
        //crea directory se non esiste l'applicazione
        
		if (!dirApp.exists() || dirApp.isDirectory()) {
			dirApp.mkdir();
		}
		
		listViewVideo = (ListView)findViewById(R.id.listViewVideo);
		
		
		// Created with no Looper argument inside onCreate, so it is bound to the main thread. It
		// must exist before sendHttpVideoRequest runs, because showMessageOnOutput posts to it
		// from the worker thread.
		myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// "OK" is posted by myResponseHandler once the body is fully written to disk.
				// Parsing then happens here, on the main thread, so setAdapter inside
				// examineJSONFile runs on the UI thread.
				if(msg.getData().getString("risposta").equals("OK")){
					examineJSONFile();
				}
				if(msg.getData().getString("risposta").equals("NoConnection")){
					
					new AlertDialog.Builder(VideoActivity.this)
					.setTitle("Warning")
					.setMessage("No Connection")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							dialog.dismiss();
						}
					}).show();
					
				}
	
			}
			
		};
				
		Button buttonHomeFromVideo = (Button) findViewById(R.id.buttonHomeFromVideo);
		buttonHomeFromVideo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();		
			}
		});
		
		sendHttpVideoRequest();
    
    }//fine onCreate
    
	
	public void sendHttpVideoRequest() {
				
		/*
		 * Uses the threads to connect to response server-side.
		 */
		final Thread myThread = new Thread(new Runnable() {
		
			public void run() {
				try {
					/*
					 * Receives a message from a server.
					 */
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet();
					// Any failure here, in URI parsing, the connection or the response handler's
					// declared exceptions, falls into the catch below and is reported as
					// "NoConnection".
					URI uri = new URI(TARGET_URL);
					httpGet.setURI(uri);
					httpClient.execute(httpGet,myResponseHandler);
					
				} catch (Exception e) {
					e.printStackTrace();
					showMessageOnOutput("NoConnection");
				} finally {
					try{
	    				// Runs whether or not the request succeeded, so the waiting dialog shown
	    				// before start() is always asked to close.
	    				dismissDialog(WAITING_PROGRESS_DIALOG_ID);
		    			}catch(Exception e){
		    				e.printStackTrace();
		    			}
				}
			}
		});
	    
	    /*
	     * Shows a waiting dialog and then connection threads runs.
	     */
	    showDialog(WAITING_PROGRESS_DIALOG_ID);
	    // The dialog is shown before the thread starts, so the finally block's dismissDialog comes
	    // after showDialog.
	    myThread.start();
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		/*
		 * Returns the waiting dialog.
		 */
		switch (id) {
		case WAITING_PROGRESS_DIALOG_ID:
			// Built only when showDialog asks for WAITING_PROGRESS_DIALOG_ID; any other id yields
			// no dialog.
			progressDialog = new ProgressDialog(this,0);
			progressDialog.setTitle("HTTP Connection");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		default:
			return null;
		}
	}

    
    /**
     * Streams the response body in 4096-byte chunks into video-new.json. It returns "OK" after a
     * full copy and "KO" if reading or writing fails, and leaves the answer empty if the file
     * cannot be opened or the content cannot be obtained. The returned string is discarded by the
     * execute call in the worker thread; only the posted message drives the UI.
     */
    private final ResponseHandler<String> myResponseHandler= new ResponseHandler<String>() {

		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

			String answer="";
			try {
				int i;
				byte[] buffer = new byte[4096];
				InputStream is;

				is = response.getEntity().getContent();

				File newFile = new File(dirApp,"video-new.json");
				FileOutputStream fos = null;
				
				try {
					fos = new FileOutputStream(newFile);

					try {
						// read returns -1 at end of stream, and each write copies only the i bytes
						// filled in that pass.
						while ((i = is.read(buffer)) != -1) {
							fos.write(buffer, 0, i);
						}
						answer = "OK";
						showMessageOnOutput(answer);
					} catch (IOException ex) {
						answer ="KO";
						showMessageOnOutput(answer);
					}
				} catch (FileNotFoundException fnfe) {
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
				}

				is.close();

			} catch (IllegalStateException ise) {
			} catch (IOException ioe) {
			}

			return answer;
		}

	};

	void examineJSONFile(){
		try{
    		String jsontext = null;
    		JSONObject videoObj = null;
	    	
			File newFile = new File(dirApp,"video-new.json");
			// A fresh download replaces video.json only if it parses as a JSONObject. Otherwise
			// the previous video.json is kept and shown, so an old list survives a bad response.
			if(newFile.exists()){
				
				FileInputStream isNew = new FileInputStream(newFile);
				// The buffer is sized from available() on a local file, and the loop keeps reading
				// until read returns 0 or -1.
				byte[] bufferNew = new byte[isNew.available()];
				while (isNew.read(bufferNew) > 0);
				isNew.close();

				String newJsontext = new String(bufferNew);
				try{
					new JSONObject(newJsontext);
					newFile.renameTo(new File(dirApp,"video.json"));
				}
				catch(JSONException jsonex){					
				}
			}
						
			File nTmp = new File(dirApp,"video.json");
			if (nTmp.exists()) {
							
				FileInputStream is = new FileInputStream(nTmp);
	            byte[] buffer = new byte[is.available()];
	            while (is.read(buffer) > 0);
	            is.close();

				jsontext = new String(buffer);
				videoObj = new JSONObject(jsontext);		
			
				// A status of 0 means the result array is usable; any other status has its "error"
				// string posted to the Handler instead.
				if(videoObj.getInt("status")==0){
					
					//CARICA VIDEO
					JSONArray videoJsonArray = videoObj.getJSONArray("result");
																			
					String id="";
					String titolo = "";
					String descrizione = "";
					String durata = "";
					String url = "";
					String thumb = "";
					video = new Video[videoJsonArray.length()];
					for(int i=0; i < videoJsonArray.length();i++){
						
						// Each field is cast to String, so the id must arrive as a JSON string
						// like "42" before Integer.parseInt. Any failure drops into the silent
						// catch below, and no adapter is set.
						id = (String) videoJsonArray.getJSONObject(i).get("id");
						titolo = (String) videoJsonArray.getJSONObject(i).get("titolo");
						descrizione = (String) videoJsonArray.getJSONObject(i).get("descr");
						durata = (String) videoJsonArray.getJSONObject(i).get("durata");
						url = (String) videoJsonArray.getJSONObject(i).get("url");
						thumb = (String) videoJsonArray.getJSONObject(i).get("thumb");
						
						video[i] = new Video(Integer.parseInt(id),titolo,descrizione,durata,url,thumb);
						
					}
					
					listViewVideo.setAdapter(new VideoAdapter());
					
				}
				
				else{
					showMessageOnOutput(videoObj.getString("error"));
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Wraps the text under the "risposta" key in a Bundle so handleMessage can read it on the main
	 * thread. It is safe to call from the worker thread.
	 */
	private void showMessageOnOutput(String risposta){
		Message message = myHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("risposta", risposta);
		message.setData(bundle);
		myHandler.sendMessage(message);
	}
	

	/**
	 * Inner class, so it reads the enclosing activity's video array and starts activities through
	 * it.
	 */
	public class VideoAdapter extends BaseAdapter{

		private final ImageDownloader imageDownloader = new ImageDownloader(getApplicationContext(),null,false);
		
		public View getView(final int position, View convertView, ViewGroup parent) {

			final LayoutInflater inflater = getLayoutInflater();
			View row = convertView;
			
			// Reuses a recycled row when the ListView supplies one, and inflates a new one only
			// when convertView is null.
			if(row == null){
				row = inflater.inflate(R.layout.row_video_layout, parent, false);
			}
			
			TextView rowVideoTitolo=(TextView)row.findViewById(R.id.textViewTitoloVideo);
			rowVideoTitolo.setText(video[position].getTitolo());
			
			TextView rowVideoDescr=(TextView)row.findViewById(R.id.textViewDescrVideo);
			rowVideoDescr.setText(video[position].getDescrizione());
			
			TextView rowVideoDurata=(TextView)row.findViewById(R.id.textViewDurataVideo);
			rowVideoDurata.setText(video[position].getDurata());
			
			
			ImageView imageViewVideo = (ImageView) row.findViewById(R.id.imageViewVideo);
			String url = video[position].getThumb();
			// Hands the thumbnail URL, this row's ImageView and the video icon drawable to
			// ImageDownloader.
			imageDownloader.download(url, imageViewVideo,null,R.drawable.icona_video);
			
			// The listener captures the final position, so each recycled row opens the URL of the
			// video it currently shows, through any app that handles ACTION_VIEW.
			row.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {	
					startActivity(new Intent(Intent.ACTION_VIEW,
			                Uri.parse(video[position].getUrl())));
				}
				
			});
		
			
			return(row);
		}

		public int getCount() {
			return video.length;
		}

		public Object getItem(int position) {
			return video[position];
		}

		/**
		 * Every item reports id 0; no caller in this class depends on distinct ids.
		 */
		public long getItemId(int position) {
			return 0;
		}
	}
	
	

}//fine classe
