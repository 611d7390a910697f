/*
 * Shows one region's detail screen: a satellite map with a pin per province, the region title, its
 * crest image, and buttons that open the recipe, product and territory lists for that region.
 * onAttach must run first because it stores the host activity that later code uses. onCreateView
 * then builds the views, and putParameter must follow it because it fills the map and views. The
 * MapView is borrowed from a separately inflated container. On large screens onPause hands it back
 * to that container and onResume reattaches it. Tapping a province balloon opens a territory
 * activity chosen by screen size.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.io.File;
import java.util.ArrayList;

public class DettaglioRegioneFragment extends Fragment {
	private Activity	    mapActivity			  = null;
	private ArrayList<Provincia> province				  = null;
	private ImageDownloader imageDownloader       = null;
	private File            sdcard                = Environment.getExternalStorageDirectory();
	private File            dirApp                = new File(sdcard.getAbsolutePath()
			                                        + "/FormulaItalia");
	private int                  idRegione              = 0;
	private String               nomeRegione            = "";
	private LocationManager      lm                     = null;
	private MyLocationListener   locationListener       = null;
	private TextView             textViewTitleRegione   = null;
	private ImageView            imageViewStemma        = null;
	private LinearLayout         layoutMap              = null;
	private LinearLayout         layoutBgroundMappa     = null;
	private MapView              mapView                = null;
	private ViewGroup            mapViewContainer       = null;
    private Dialog               dialogProvincia        = null;
    /**
     * Set to true whenever the map is (re)attached. zoomInBounds reads it to apply a fixed zoom
     * once, then clears it so later calls zoom to the region span.
     */
    private Boolean              FirstTime              = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dettaglio_regione,container,false);
        FirstTime = true;

        layoutMap             = (LinearLayout) view.findViewById(R.id.layoutMap);
        layoutBgroundMappa    = (LinearLayout) view.findViewById(R.id.layoutBgroundMappa);
        // The map lives in its own layout. It is removed from that parent before being added to
        // layoutMap, because a view with a parent cannot be added elsewhere. mapViewContainer is
        // kept so onPause can give the map back.
        mapViewContainer      = (ViewGroup)LayoutInflater.from(mapActivity).inflate(R.layout.layout_mappa, null);
        mapView               = (MapView)mapViewContainer.findViewById(R.id.mapViewMappaReg); 
        mapViewContainer.removeView(mapView);
        layoutMap.addView(mapView);
        locationListener      = new MyLocationListener();
        textViewTitleRegione  = (TextView) view.findViewById(R.id.textViewTitleRegione);
        imageViewStemma       = (ImageView) view.findViewById(R.id.imageViewRegioneStemma);
        imageDownloader       = new ImageDownloader(mapActivity.getApplicationContext(),null,false);
        Button buttonRetRegioni = (Button) view.findViewById(R.id.buttonRetRegioni);
        
        final int screenHeight = mapActivity.getWindowManager().getDefaultDisplay().getHeight();
		final int screenWidth = mapActivity.getWindowManager().getDefaultDisplay().getWidth();
		// Screen area in pixels. For example, 1280x800 gives 1024000, which passes the 614400 test
		// below.
		final int displaySize = screenWidth*screenHeight;

		final DisplayMetrics displayMetrics = new DisplayMetrics();
	    mapActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    final int absoluteHeightInPx = displayMetrics.heightPixels;
	    final int absoluteWidthInPx  = displayMetrics.widthPixels;
	    // Diagonal in pixels divided by dpi gives inches. For example, 1280x800 at 160 dpi gives
	    // sqrt(2278400) ≈ 1509 px, so about 9.4 inches.
	    final double diagonalPixels  = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
	    final double diagonalInInches= diagonalPixels/(displayMetrics.densityDpi);
	    
		// The return button is hidden when the area is at least 614400 px and the diagonal is 7
		// inches or more, so exactly 7 counts as large here. Otherwise it is shown.
		if ((displaySize >= 614400) && (!(diagonalInInches < 7))) {
			buttonRetRegioni.setVisibility(View.INVISIBLE);			
		} else {
			buttonRetRegioni.setVisibility(View.VISIBLE);			
		}
		
		buttonRetRegioni.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        // Closes the host activity with no enter animation and translate_animation as the
		        // exit animation.
		        mapActivity.finish();
				mapActivity.overridePendingTransition(0,R.anim.translate_animation);			
			}
		});
        
		Button buttonRicetteRegione = (Button) view.findViewById(R.id.buttonRicetteRegione);
		buttonRicetteRegione.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        Intent elencoRicetteIntent = new Intent(mapActivity, ElencoRicetteActivity.class);

		        // idRegione and nomeRegione are read at click time, so they carry whatever
		        // putParameter last set, or 0 and "" if it has not run yet.
		        elencoRicetteIntent.putExtra("regione.id", idRegione);
		        elencoRicetteIntent.putExtra("regione.nome", nomeRegione);
		        
		        startActivity(elencoRicetteIntent);				
			}
		});

        Button buttonProdottiRegione = (Button) view.findViewById(R.id.buttonProdottiRegione);
		buttonProdottiRegione.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        Intent intentProdotti = new Intent(mapActivity, ElencoProdActivity.class);

		        intentProdotti.putExtra("regione.id", idRegione);
		        intentProdotti.putExtra("regione.nome", nomeRegione);

				startActivity(intentProdotti);
			}
		});
		
		Button buttonTerritoriRegione = (Button) view.findViewById(R.id.buttonTerritoriRegione);
        buttonTerritoriRegione.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        Intent intentTerritori = new Intent(mapActivity, ElencoTerritActivity.class);

		        intentTerritori.putExtra("regione.id", idRegione);
		        intentTerritori.putExtra("regione.nome", nomeRegione);
				// Needs putParameter to have run first, since province starts null. The list is
				// turned into an array so it fits in an Intent extra.
				Provincia[] provinceArray = province.toArray(new Provincia[province.size()]);
				intentTerritori.putExtra("regione.province", provinceArray);

				startActivity(intentTerritori);
			}
		});
        return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
        // mapView is null only after onPause has parked it on a large screen. In that case the map
        // is pulled back into layoutMap and FirstTime is reset, so the next zoom uses the fixed
        // level. After onCreateView, mapView is non-null and nothing happens here.
        if (mapView == null ) {
            mapView               = (MapView)mapViewContainer.findViewById(R.id.mapViewMappaReg); 
            mapViewContainer.removeView(mapView);
            layoutMap.addView(mapView);
            locationListener      = new MyLocationListener();
            FirstTime = true;
        }        
    }
    
    /**
     * Stores the region data and sets up the map. Corner coordinates in degrees become microdegree
     * GeoPoints, the map is zoomed and centred, and one pin is added per province. It also sets
     * the title and starts the crest download. It must be called after onCreateView, because it
     * uses mapView and the views found there.
     */
    public void putParameter(int idRegione, String nomeRegione, double latAS, double lonAS, double latBD, double lonBD,
    		String urlBaseRegioneStemma, String stemma, ArrayList<Provincia> province) {
    	
		this.province = province;
        this.idRegione     = idRegione;
        this.nomeRegione   = nomeRegione;

        mapView.setClickable(true);
        mapView.setSatellite(true);
        // Degrees times 1e6, cast to int, truncate toward zero. For example, 45.4642 becomes
        // 45464200 microdegrees.
        GeoPoint regioneAS = new GeoPoint ((int)(latAS * 1e6), (int)(lonAS * 1e6));
        GeoPoint regioneBD = new GeoPoint ((int)(latBD * 1e6), (int)(lonBD * 1e6));
        zoomInBounds(mapView, regioneAS, regioneBD);
		ArrayList<OverlayItem> overlayItem = new ArrayList<OverlayItem>();
        Drawable starImg               = getResources().getDrawable(R.drawable.ping);
		ProvinceItemizedOverlay<OverlayItem> itemizedOverlays = new ProvinceItemizedOverlay<OverlayItem>(starImg,mapView);
		for (int i = 0; i < province.size(); i++){
			double latProv= province.get(i).getLat();
			double lonProv= province.get(i).getLon();
			GeoPoint provinciaPoint = new GeoPoint ((int)(latProv * 1e6), (int)(lonProv * 1e6));
			// Each item's title is the province name and its snippet is the region name. Items
			// follow the order of the province list, so item index equals province index, which
			// onBalloonTap relies on.
			overlayItem.add(new OverlayItem(provinciaPoint, province.get(i).getNome(),nomeRegione));
		}
		itemizedOverlays.addOverlay(overlayItem);   
		// Clearing first means repeated putParameter calls replace the pins instead of stacking
		// another overlay.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(itemizedOverlays);
        
        // fromHtml turns HTML entities in the name into plain characters before the text is shown.
        textViewTitleRegione.setText(Html.fromHtml(nomeRegione).toString());
	    // The crest URL is the base URL concatenated with the crest file name. The file name and
	    // R.drawable.icon are also passed to the downloader.
	    imageDownloader.download(urlBaseRegioneStemma+stemma,imageViewStemma,stemma,R.drawable.icon);
        layoutBgroundMappa.setBackgroundResource(R.drawable.bground_black);

    }

    @Override
    public void onPause() {
    	super.onPause();
    	final int screenHeight = mapActivity.getWindowManager().getDefaultDisplay().getHeight();
		final int screenWidth = mapActivity.getWindowManager().getDefaultDisplay().getWidth();
		final int displaySize = screenWidth*screenHeight;

		final DisplayMetrics displayMetrics = new DisplayMetrics();
	    mapActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    final int absoluteHeightInPx = displayMetrics.heightPixels;
	    final int absoluteWidthInPx  = displayMetrics.widthPixels;
	    final double diagonalPixels  = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
	    final double diagonalInInches= diagonalPixels/(displayMetrics.densityDpi);
	    
		// Strict test: the area is at least 614400 px and the diagonal is over 7 inches. On such
		// screens the map goes back to its container and mapView is nulled, which tells onResume
		// to reattach it. On smaller screens the map stays in place.
		if ((displaySize >= 614400) && ((diagonalInInches > 7))) {	    	
	    	layoutMap.removeView(mapView);
	    	mapViewContainer.addView(mapView);
	    	mapView = null;
	    }
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// Kept for onCreateView and the overlay. onAttach runs before onCreateView in the fragment
    	// lifecycle, so the field is set in time.
    	mapActivity = activity;
		Context mContext = activity.getApplicationContext();
		// The dialog is built from the application context with the territorio_descr layout and
		// the title "Provincia".
		dialogProvincia = new Dialog(mContext); 
        dialogProvincia.setContentView(R.layout.territorio_descr); 
        dialogProvincia.setTitle("Provincia");
    }
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location argLocation) {
			// The fix is rounded to microdegree precision by passing it through a GeoPoint. For
			// example, 45.46421234 becomes 45464212, which becomes 45.464212 again when copied
			// into initLocation.
			GeoPoint myGeoPoint = new GeoPoint(
					(int)(argLocation.getLatitude()*1E6),
					(int)(argLocation.getLongitude()*1E6));

			Location initLocation = new Location("initLocation");
			initLocation.setLatitude(myGeoPoint.getLatitudeE6() / 1E6);
			initLocation.setLongitude(myGeoPoint.getLongitudeE6() / 1E6);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Centres the map on the midpoint of the two corners. The first call after attachment uses
	 * zoom 8; later calls fit the span. Spans use absolute differences, so corner order does not
	 * matter. For example, latitudes 44000000 and 46000000 give a span of 2000000 and a centre of
	 * 45000000. Summed microdegree values stay below int overflow.
	 */
	public void zoomInBounds(MapView view, GeoPoint AS, GeoPoint BD) {
		int minLat  = AS.getLatitudeE6();
		int minLong = AS.getLongitudeE6();
		int maxLat  = BD.getLatitudeE6();
		int maxLong = BD.getLongitudeE6();

		MapController controller = view.getController();
        if(FirstTime) {
            controller.setZoom(8);
    		FirstTime = false;
        } else {
        	controller.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
        }
		controller.animateTo(new GeoPoint( (maxLat + minLat)/2, (maxLong + minLong)/2 ));
	}
	
    /**
     * Balloon used for province pins. setupView inflates ballon_layout into the parent and caches
     * its title and snippet TextViews. setBalloonData then writes the item's title and snippet
     * into them, so it depends on setupView having run first.
     */
    public class ProvinceBallonOverlayView<Item extends OverlayItem> extends
	                                                BalloonOverlayView<OverlayItem> {
        
        private TextView nomeProvincia;
        private TextView snippetProvincia;

        public ProvinceBallonOverlayView(Context context, int balloonBottomOffset) {
	        super(context, balloonBottomOffset);
        }

        @Override
        protected void setupView(Context context, final ViewGroup parent) {
    		// inflate our custom layout into parent
    		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		final View v = inflater.inflate(R.layout.ballon_layout, parent);
    		nomeProvincia    = (TextView)v.findViewById(R.id.balloon_item_title);
    		snippetProvincia = (TextView)v.findViewById(R.id.balloon_item_snippet);
        }

        @Override
        protected void setBalloonData(OverlayItem item, ViewGroup parent) {
    		nomeProvincia.setText(item.getTitle());
    		snippetProvincia.setText(item.getSnippet());
        }
    }
    /**
     * Itemized overlay backed by m_overlays. size and createItem serve the base class whenever
     * populate() runs, and balloon taps open the territory screen for the matching province.
     */
    public class ProvinceItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<OverlayItem> {

	    private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	    private Context c;
	    
	    public ProvinceItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	      // boundCenter anchors the marker image at its centre over the point.
	      super(boundCenter(defaultMarker), mapView);
		  c = mapView.getContext();
		  // populate() is called on the still-empty list so the overlay starts with zero items. It
		  // is called again whenever the list changes, so the base class re-reads size and
		  // createItem.
		  populate();
	    }
	  
	    public void addOverlay(ArrayList<OverlayItem> overlays) {
	      // Replaces the whole list rather than appending to it. The list passed in is stored as
	      // the same object.
	      m_overlays = overlays;
	      populate();
	    }
	  
	    @Override
	    protected OverlayItem createItem(int i) {
	      return m_overlays.get(i);
	    }
	    
	  
	    @Override
	    public int size() {
	      return m_overlays.size();
	    }
	  
	    @Override
	    protected boolean onBalloonTap(int index, OverlayItem item) {
	    	final int screenHeight = mapActivity.getWindowManager().getDefaultDisplay().getHeight();
			final int screenWidth = mapActivity.getWindowManager().getDefaultDisplay().getWidth();
			final int displaySize = screenWidth*screenHeight;

			final DisplayMetrics displayMetrics = new DisplayMetrics();
		    mapActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    final int absoluteHeightInPx = displayMetrics.heightPixels;
		    final int absoluteWidthInPx  = displayMetrics.widthPixels;
		    final double diagonalPixels  = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
		    final double diagonalInInches= diagonalPixels/(displayMetrics.densityDpi);
		    
			// Large screens (area at least 614400 px and diagonal over 7 inches) open
			// TerritorioDescrActivity; others open DettaglioTerritActivity. Both receive the
			// province id at index, which matches because items were added in province order.
			if ((displaySize >= 614400) && (diagonalInInches > 7)) {
				Intent openTerritorio = new Intent(mapActivity, TerritorioDescrActivity.class);
	    		openTerritorio.putExtra("provincia.id", (province.get(index)).getId());
				startActivity(openTerritorio);
			} else {
				Intent openTerritorio = new Intent(mapActivity, DettaglioTerritActivity.class);
	    		openTerritorio.putExtra("provincia.id", (province.get(index)).getId());
				startActivity(openTerritorio);				
			}
			// Returning true marks the tap as handled.
			return true;
	    }
	    
	    @Override
	    protected BalloonOverlayView<OverlayItem> createBalloonOverlayView() {
	      return new ProvinceBallonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	    }
	}
}
