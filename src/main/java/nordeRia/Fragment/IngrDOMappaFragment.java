/*
 * Shows the provinces where a product is made as balloon markers on a satellite map. onCreateView
 * inflates the layout, finds the map, title and back button, and raises the static FirstTime flag;
 * onAttach keeps the host activity, which balloon taps need later. The host then calls
 * putParameter, which turns the parcelable array into Provincia objects and builds one OverlayItem
 * per province, with the province name as title and the product name as snippet. It recentres the
 * map with zoomInBounds and replaces all map overlays with one ProvinceItemizedOverlay. Tapping a
 * balloon opens a province detail screen chosen by the same screen-size test the host activity
 * uses, and ProvinceBallonOverlayView fills the balloon from the item's title and snippet.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.io.File;
import java.util.ArrayList;

public class IngrDOMappaFragment extends Fragment 
{
	/**
	 * Static, so one flag is shared by every instance; onCreateView sets it and the first
	 * zoomInBounds call clears it, choosing a fixed zoom level over zoomToSpan that once.
	 */
	private static Boolean FirstTime = false;
	
	private MapView mapView = null;
	
	private String nomeIngrDO = "";
	private ArrayList<Provincia> province = null;
	
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath()+"/FormulaItalia");
	
	private TextView textViewTitleIngrDOMappa = null;
	/**
	 * Public so the host activity can attach its own click listener after setContentView.
	 */
	public Button buttonRetIngrDO = null;
	
	/**
	 * Seguendo il ciclo di vita da "Fragments" prima della OnCreateView va la public void onAttach(Activity activity) 
	 */
	private Activity activity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// At Inflate view
		View view = inflater.inflate(R.layout.ingr_do_mappa, container, false);
		
		FirstTime = true;
		mapView = (MapView)view.findViewById(R.id.mapViewMappaIngrDO);
		// Clickable lets the map take pans and taps, which the balloon overlay relies on.
		mapView.setClickable(true);
		mapView.setSatellite(true);
		
		textViewTitleIngrDOMappa = (TextView) view.findViewById(R.id.textViewTitleIngrDOMappa);
    	buttonRetIngrDO = (Button) view.findViewById(R.id.buttonRetIngrDO);
		
		return view;
	}
	
	@Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
		this.activity = activity; // settiamo la Activity
    }
	
	/**
	 * Needs onCreateView to have run, because mapView and the title view are used directly, and
	 * every array element must be a Provincia or the cast throws ClassCastException.
	 */
	public void putParameter(int idProdotto, String nomeIngrDO, Parcelable[] provinceParcelable)
	{
		//ora creo la mappa
		this.nomeIngrDO = nomeIngrDO;
		
		province = new ArrayList<Provincia>();
		
		for (int ktre = 0; ktre < provinceParcelable.length; ktre++)
		{
			Provincia provincia = (Provincia) provinceParcelable[ktre]; 
			province.add(provincia);
		}
		
		GeoPoint[] provinciaPoints = new GeoPoint[province.size()];
		
		Drawable starImg = (Drawable) getResources().getDrawable(R.drawable.ping);
		ArrayList<OverlayItem> overlayItem = new ArrayList<OverlayItem>();
		ProvinceItemizedOverlay<OverlayItem> itemizedOverlays = new ProvinceItemizedOverlay<OverlayItem>(starImg, mapView);
		
		for (int k=0; k < province.size(); k++)
		{		
			double latProv = province.get(k).getLat();
			double lonProv = province.get(k).getLon();
			
			// Degrees become integer microdegrees, truncated toward zero: latitude 45.4642 becomes
			// 45464200.
			GeoPoint provinciaPoint = new GeoPoint((int)(latProv * 1E6) , (int)(lonProv * 1E6) );
			provinciaPoints[k] = provinciaPoint;
			
			// Items are added in province order, so an overlay index equals the index into
			// province, which onBalloonTap depends on.
			overlayItem.add(new OverlayItem(provinciaPoint, province.get(k).getNome(), nomeIngrDO));
		}
		zoomInBounds(mapView, provinciaPoints); //COSI RICENTRO LA MAPPA
		itemizedOverlays.addOverlay(overlayItem);
		// Clearing first means a repeated putParameter call leaves a single province overlay
		// rather than stacking them.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(itemizedOverlays);

		// fromHtml followed by toString drops tags and decodes entities, so the title shows plain
		// text.
		textViewTitleIngrDOMappa.setText(Html.fromHtml(nomeIngrDO).toString());
		
	}
	  
	/**
	 * Finds the bounding box of the points in microdegrees, pads it, zooms, and then animates to
	 * the box midpoint.
	 */
	public static void zoomInBounds(MapView map, GeoPoint... points) 
	{
		int minLatitude    = Integer.MAX_VALUE;
	    int maxLatitude    = Integer.MIN_VALUE;
	    int minLongitude   = Integer.MAX_VALUE;
	    int maxLongitude   = Integer.MIN_VALUE;

	    // Find the boundaries of the item set
	    for (GeoPoint item : points) 
	    {
	        int lat = item.getLatitudeE6();
	        int lon = item.getLongitudeE6();

	        minLatitude = Math.min(lat, minLatitude);
	        maxLatitude = Math.max(lat, maxLatitude);
	        minLongitude = Math.min(lon, minLongitude);
	        maxLongitude = Math.max(lon, maxLongitude);
	    }

	    // In microdegrees this pads the box by 0.6 degrees on each side, so markers on the edge
	    // stay visible.
	    int Diff = 600000;
	    
	    minLatitude = minLatitude - Diff;
	    maxLatitude = maxLatitude + Diff;
	    minLongitude = minLongitude - Diff;
	    maxLongitude = maxLongitude + Diff;
	        
	    MapController mapController = map.getController();
	    // The first call after a fresh view uses fixed zoom 8; later calls fit the padded span.
	    if (FirstTime)
	    {
	    	mapController.setZoom(8);
	    	FirstTime = false;
	    }
	    else
	    	mapController.zoomToSpan(Math.abs(minLatitude - maxLatitude), Math.abs(minLongitude - maxLongitude));
	    // Example: latitudes 45000000 and 46000000 pad to 44400000 and 46600000, giving a span of
	    // 2200000 and a centre of 45500000.
	    mapController.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2 ));
	}
	  
	  /** Custom implementation of LocationListener */
	 private class MyLocationListener implements LocationListener {
	
	        @Override
	        public void onLocationChanged(Location argLocation)
	        {
	            // Round-trips the fix through integer microdegrees, so locB's coordinates are cut
	            // to six decimal places.
	            GeoPoint myGeoPoint = new GeoPoint(
	                    (int) (argLocation.getLatitude() * 1E6), 
	                    (int) (argLocation.getLongitude() * 1E6));
	            
	            Location locB = new Location("initLocation");
	            locB.setLatitude(myGeoPoint.getLatitudeE6() / 1E6);
	            locB.setLongitude(myGeoPoint.getLongitudeE6() / 1E6);
	            
	        }
	        
	        @Override
	        public void onProviderDisabled(String provider)
	        {  	
	        }
	        @Override
	        public void onProviderEnabled(String provider)
	        {      	
	        }
	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras)
	        {      	
	        }
	
	    }
	 
	 /**
	  * Overlay con i balloon delle province
	  */
	public class ProvinceItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<OverlayItem>
    {
    	private ArrayList<OverlayItem> 	m_overlays 	= new ArrayList<OverlayItem>();
    	private Context 				c;
    	
    	/**
    	 * boundCenter places the marker's centre on the point; the first populate runs over the
    	 * empty list, so size is 0 until addOverlay.
    	 */
    	public ProvinceItemizedOverlay(Drawable defaultMarker, MapView mapView)
    	{
    		super(boundCenter(defaultMarker), mapView);
    		c = mapView.getContext();
    		populate();
    	}
    	
        /**
         * Keeps the caller's list itself, not a copy, and populate makes the overlay read size and
         * createItem again.
         */
        public void addOverlay(ArrayList<OverlayItem> overlays) 
        {
        	m_overlays = overlays;
        	populate();
        }
        
    	@Override
    	protected OverlayItem createItem(int i) 
    	{
    		return m_overlays.get(i);
    	}
    	
    	@Override
    	public int size() 
    	{
    		return m_overlays.size();
    	}
    	
    	/**
    	 * The index matches province because putParameter built items in province order; both
    	 * branches pass provincia.id, and only the target activity differs by screen size.
    	 */
    	@Override
        protected boolean onBalloonTap(int index, OverlayItem item) 
    	{
    		//Verifico le dimensioni del display per scegliere l'activity da aprire
			int altezza = IngrDOMappaFragment.this.activity.getWindowManager().getDefaultDisplay().getHeight(); //ottengo l'altezza dello schermo
			int larghezza = IngrDOMappaFragment.this.activity.getWindowManager().getDefaultDisplay().getWidth(); //ottengo la larghezza dello schermo
			// 1280x800 gives 1024000, above 614400; the diagonal must also exceed 7 inches to open
			// TerritorioDescrActivity.
			int pixel = altezza * larghezza;
			
	        DisplayMetrics dm = new DisplayMetrics();
	        IngrDOMappaFragment.this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int heightPixels = dm.heightPixels;
	        int widthPixels = dm.widthPixels;
	        double x = Math.sqrt(heightPixels*heightPixels  + widthPixels*widthPixels);
	        double diagonal = x/dm.densityDpi;

	        if (pixel > 614400 && diagonal > 7) // 1280 * 480 o superiori
			{
	        	Intent openTerritorio = new Intent(IngrDOMappaFragment.this.activity, TerritorioDescrActivity.class);
				openTerritorio.putExtra("provincia.id", province.get(index).getId());
	    		startActivity(openTerritorio);
			}			
			else //display più piccolo di 1280 * 480 o diagonale fino a 7 pollici
			{
				Intent openTerritorio = new Intent(IngrDOMappaFragment.this.activity, DettaglioTerritActivity.class);
				openTerritorio.putExtra("provincia.id", province.get(index).getId());
				startActivity(openTerritorio);				
			}
			// Returning true marks the tap as handled.
			return true;
    	}

    	@Override
        protected BalloonOverlayView<OverlayItem> createBalloonOverlayView()
    	{
        	// Swaps the default balloon for the province layout at the base class's bottom offset.
        	return new ProvinceBallonOverlayView<OverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
    	}

    }
    
    public class ProvinceBallonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<OverlayItem>
    {
    	private TextView nomeProvincia;
    	private TextView snippetProvincia;
    	
    	public ProvinceBallonOverlayView(Context context, int balloonBottomOffset) 
    	{
    		super(context, balloonBottomOffset);
    	}
    	
    	@Override
        protected void setupView(Context context, final ViewGroup parent) 
    	{
    		// Inflate the layout
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Passing parent as root attaches the inflated balloon layout to it.
    		View v = inflater.inflate(R.layout.ballon_layout, parent);

    		nomeProvincia = (TextView)v.findViewById(R.id.balloon_item_title);
    		snippetProvincia = (TextView)v.findViewById(R.id.balloon_item_snippet);

    	}
    	
    	/**
    	 * Uses the text views found in setupView, so it depends on setupView having run first.
    	 */
    	@Override
    	protected void setBalloonData(OverlayItem item, ViewGroup parent) 
    	{
    		nomeProvincia.setText(item.getTitle());
    		snippetProvincia.setText(item.getSnippet());
    	}    	
    }
}
