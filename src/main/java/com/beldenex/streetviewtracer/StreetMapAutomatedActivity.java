/*
 * Runs an automated walk through Street View along a route between two points taken from the
 * launching intent, and mirrors progress on a map. onCreate requests directions, and the response
 * handler passes the route's points to setUpStreetView, which places the panorama at the first
 * point and sets up the map. After that, each panorama change callback either steps to the closest
 * link or moves on to the next route segment. It schedules that move through an AsyncTask that
 * waits 800 ms, so the walk is a chain of change callbacks. The fields point, point1, index and
 * boundaryPath hold the current segment and are shared by the callbacks, the tasks and the pause
 * toggle.
 */
package com.beldenex.streetviewtracer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class StreetMapAutomatedActivity extends FragmentActivity  implements StreetViewPanorama.OnStreetViewPanoramaChangeListener, StreetViewPanorama.OnStreetViewPanoramaClickListener,
                        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener {
	
	private InterstitialAd interstitial;
	private AdView mAdView;
    private StreetViewPanorama mSvp;
    private GoogleMap mMap;
    /**
     * Last panorama location reached while tracing; it is not updated while paused, so resuming
     * returns here.
     */
    private StreetViewPanoramaLocation mSvpL;
    private Marker mMarker;
    /**
     * Gray trail of manual moves, created on pause and extended by each change callback while
     * paused.
     */
    private PolylineOptions plo;
    private boolean bPause = false;
    private ArrayList<LatLng> PointsList;
    /**
     * Position of point1 in PointsList; it is 1 once setUpStreetView has run.
     */
    private int index = 0;
    /**
     * Kept in step with every map camera change so the follow camera keeps the user's chosen zoom.
     */
    private float mapZoomLevel = 15;
    private MenuItem menuPause;
  
    private LatLng startPoint, endPoint;
    private Marker mStart, mEnd;
    private int intTracingMode;
    private String strTracingMode;
    private Document mDoc;
    
    /**
     * Box spanned by point and point1, used to decide whether the panorama is still on the current
     * segment.
     */
    private LatLngBounds boundaryPath;
    private LatLng point;
    private LatLng point1;
    /**
     * Set when the last route point is passed, so the next resume restarts from the first point.
     */
    private boolean bEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_map_automated);
        
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_interstitial_id));

        mAdView = findViewById(R.id.adView);
    	mAdView.setAdListener(new ToastAdListener(this));
    	
    	String mainAppPkg = getPackageName();
    	String keyPkg = getString(R.string.PaidAppPackageName);
    	// Ads load only when this app's signing certificate differs from that of the package named
    	// by PaidAppPackageName; SIGNATURE_MATCH is the only result treated as paid.
    	int sigMatch =  getPackageManager().checkSignatures(mainAppPkg, keyPkg);
    	boolean isInPaidMode;
    	
    	if (sigMatch == PackageManager.SIGNATURE_MATCH) {
    		isInPaidMode = true;
    	} else {
    		isInPaidMode = false;
    	}
    	
    	if(!isInPaidMode) {
    	    // Create an ad request.
    		interstitial.loadAd(new AdRequest.Builder().addTestDevice("ADB069AABBB148D632D5C1BFD74895AB").build());
    		mAdView.loadAd(new AdRequest.Builder().addTestDevice("ADB069AABBB148D632D5C1BFD74895AB").build());
    	}
    	
    	Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry StartPoint and EndPoint as LatLng extras and TracingMode
		// as an int.
		startPoint = bundle.getParcelable("StartPoint"); 
		endPoint = bundle.getParcelable("EndPoint");
		intTracingMode = bundle.getInt("TracingMode");		
	
		final GoogleDirection gd = new GoogleDirection(this);
		// The handler is registered before the request is sent. An empty point list means there is
		// no route for the chosen mode, so an alert is shown and the tracer never starts.
		gd.setOnDirectionResponseListener(new GoogleDirection.OnDirectionResponseListener() {
		  public void onResponse(String status, Document doc, GoogleDirection gd) {		
				mDoc = doc;		
				ArrayList<LatLng> pathPoints = gd.getDirectionAllPoints(mDoc);
				if(pathPoints.size()>0) {
				    setUpStreetView(savedInstanceState, pathPoints);
				    // The red route line is drawn after setUpStreetView, which is where mMap is
				    // obtained.
				    PolylineOptions routeOptions = gd.getPolyline(doc, 3, Color.RED);
				    mMap.addPolyline(routeOptions);
				} else {
					String strMessage = strTracingMode + " path not available between selected locations. Please select different tracing mode. ";
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(StreetMapAutomatedActivity.this);

					dlgAlert.setMessage(strMessage);
					dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}});
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();
				}
		  }
		});
		
		// Turns the numeric mode into the string sent with the request and used in the no-route
		// message; unknown values fall back to walking. This runs before gd.request, so the string
		// is set by the time the response arrives.
		switch (intTracingMode) {
		case 0:
			strTracingMode = "walking";
			break;
		case 1:
			strTracingMode = "bicycling";
			break;
		case 2:
			strTracingMode = "driving";
			break;
		case 3:
			strTracingMode = "transit";
			break;			
		default:
			strTracingMode = "walking";
			break;
		}
		
		// Without an active network only the alert is shown and no directions request is made.
		if(!isInternetAvailable()) {
			String msg ="Unable to start Street View. Please check the internet connection.";
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        	dlgAlert.setMessage(msg);
            dlgAlert.setPositiveButton("OK",
            		 new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						
            });
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
		} else {
			gd.request(startPoint, endPoint, strTracingMode);		
		}
		
		
    }

    /**
     * Stores the route and sets up the first segment: with points [A, B, C], point becomes A,
     * index becomes 1 and point1 becomes B. The panorama and map are fetched only when not yet
     * held, and a restored state skips the initial placement.
     */
    private void setUpStreetView(Bundle savedInstanceState, ArrayList<LatLng> pathPoints) {
    	
        PointsList= pathPoints;
        
          
        
        point = PointsList.get(index);
    	index++;
    	point1 = PointsList.get(index);
    	
        // The box of the segment holds both points, whichever way the segment heads.
        boundaryPath = new LatLngBounds(point, point).including(point1);

    	
        if (mSvp == null) {
            mSvp = ((SupportStreetViewPanoramaFragment)
                    getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
                    .getStreetViewPanorama();
            if (mSvp != null) {
                if (savedInstanceState == null) {
                	// The panorama opens within 50 metres of point, and its camera turns to the
                	// bearing from point toward point1 so the view faces along the route.
                	mSvp.setPosition(point, 50);              	             	
					Location locTemp1 = new Location("Temp1");
					Location locTemp2 = new Location("Temp2");
					locTemp1.setLatitude(point.latitude);
					locTemp1.setLongitude(point.longitude);
					locTemp2.setLatitude(point1.latitude);
					locTemp2.setLongitude(point1.longitude);
					StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, locTemp1.bearingTo(locTemp2));
					mSvp.animateTo(camera, 500);
                }
                
                mSvp.setOnStreetViewPanoramaChangeListener(this);
                mSvp.setOnStreetViewPanoramaClickListener(this);
                mSvp.getLocation();
                mSvp.setStreetNamesEnabled(true);
                // All gestures stay off so that only the tracer moves the panorama; pausing turns
                // them back on.
                mSvp.setUserNavigationEnabled(false);
                mSvp.setZoomGesturesEnabled(false);
                mSvp.setPanningGesturesEnabled(false);
            }
        }
        if (mMap == null) {
            mMap = ((SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                // setUpMap places the pegman at point, so it must run after the first segment is
                // set.
                setUpMap();
            }
        }
    }

    /**
     * The start and end markers stay fixed, while the pegman marker is moved by each change
     * callback.
     */
    private void setUpMap() {
        mMap.setOnMarkerDragListener(this);
        mMap.setOnCameraChangeListener(this); 
		mStart = mMap.addMarker(new MarkerOptions()
				   .position(startPoint).title("Start Location")
                   .icon(BitmapDescriptorFactory
                   .fromResource(R.drawable.start))
                   .draggable(false));
		mEnd = mMap.addMarker(new MarkerOptions()
				   .position(endPoint).title("End location")
                   .icon(BitmapDescriptorFactory
                   .fromResource(R.drawable.stop))
                   .draggable(false));
        mMarker = mMap.addMarker(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pegman))
                .draggable(false));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, mapZoomLevel));
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }


    @Override
    public void onCameraChange(CameraPosition position) {
    	mapZoomLevel = position.zoom;
    }
    
    @Override
    public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
    }
    
    /**
     * Toggles bPause. Pausing starts a gray trail at mSvpL and unlocks gestures; resuming locks
     * them again and moves back to mSvpL, or to the route start after the destination. menuPause
     * is set in onCreateOptionsMenu.
     */
    public void pauseContinueNavigation() {		
		if(!bPause) {	
			bPause = true;	
		} else {			
			bPause = false;	
		}
		
		if(bPause) {
			menuPause.setIcon(R.drawable.ic_play);
			if (mSvpL != null) {
				plo = new PolylineOptions();
				plo.color(Color.GRAY);
				plo.width(5);
				plo.add(mSvpL.position);
				
				mSvp.setUserNavigationEnabled(true);
				mSvp.setZoomGesturesEnabled(true);
				mSvp.setPanningGesturesEnabled(true);
				
				// The hint is skipped when the pause comes from reaching the destination.
				if(!bEnd) {					
					Toast.makeText(getApplicationContext(), "Navigation Paused. You can manually navigate on street view and use zoom.", Toast.LENGTH_LONG).show();
				}

			}
		} else {
			menuPause.setIcon(R.drawable.ic_pause);
			if (mSvpL != null) {
				
				mSvp.setOnStreetViewPanoramaChangeListener(this);
				mSvp.setUserNavigationEnabled(false);
				mSvp.setZoomGesturesEnabled(false);
				mSvp.setPanningGesturesEnabled(false);
				
				// Restarting repeats the first-segment setup of setUpStreetView.
				if(bEnd) {
					bEnd = false;
					index = 0;
					point = PointsList.get(index);
			    	index++;
			    	point1 = PointsList.get(index);
					
					boundaryPath = new LatLngBounds(point, point).including(point1);
					
					mSvp.setPosition(point);
				} else {
					// Manual moves are dropped. setPosition fires a change callback, and since
					// bPause is now false, that callback restarts the stepping loop.
					mSvp.setPosition(mSvpL.position);
				}
			}
		}
	}

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
    	if(location!=null) {
    		// The pegman and the map camera follow every panorama move, at the zoom kept in
    		// mapZoomLevel.
    		mMarker.setPosition(location.position);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location.position, mapZoomLevel));
	
	        if (bPause) {
	            // While paused, each manual move extends the gray trail, and the grown polyline is
	            // added again.
	            plo.add(location.position);
	            mMap.addPolyline(plo);
	        } else {
	        	mSvpL = location;
	        	// Panning to the movable destinations:
	            if (checkReady()) {
	            	StreetViewPanoramaCamera camera = mSvp.getPanoramaCamera();
	            	
	            	if (location != null && location.links != null) {
	            		// Widens the segment box by its own end points and tests whether the
	            		// panorama is still between point and point1. If it is and has links, the
	            		// tracer keeps stepping along them. If not, it moves on to the next path points.
	            		if(location.links.length > 0 && boundaryPath.including(point).including(point1).contains(location.position)) {
	            			// Picks the link whose bearing is closest to the current camera
	            			// bearing, so the walk keeps heading the same way. The next change
	            			// callback repeats the test.
	            			StreetViewPanoramaLink link = findClosestLinkToBearing(location.links, camera.bearing);
		                	AsyncTask<String, Void, String> taskStreetViewNavigation = new TaskStreetViewNavigationPan();
		                	taskStreetViewNavigation.execute(link.panoId);
	            		} else {
	            			// index always holds the position of point1 in PointsList. Here it
	            			// moves one place: point takes point1 and point1 the next entry, so
	            			// the next segment starts where this one ends.
	            			index ++;						
	            			if(PointsList.size()> index) {
	            				
	            				point = point1;
	            				
	            				// With points [A, B, C, D] and index 1, index becomes 2, point
	            				// becomes B and point1 becomes C. After 800 ms the task moves to B
	            				// and reads point and point1 to face from B toward C.
	            				AsyncTask<LatLng, Void, LatLng> taskStreetViewNavigation = new TaskStreetViewNavigationLtLn();
	    	                	taskStreetViewNavigation.execute(point);

		            			if(PointsList.size()> index) {	            				
		            				
		            				point1 = PointsList.get(index);
		            				
		            				boundaryPath = new LatLngBounds(point, point).including(point1);
		            			} else {
		            				Toast.makeText(getApplicationContext(), "Reached Destination.", Toast.LENGTH_SHORT).show();
		            				bEnd = true;
		            				pauseContinueNavigation();
		            			}
	            			} else {
	            				// Reached when index equals the list size: with 3 points, index 2
	            				// becomes 3. The pause call then unlocks gestures with bEnd set.
	            				Toast.makeText(getApplicationContext(), "Reached Destination.", Toast.LENGTH_SHORT).show();
	            				bEnd = true;
	            				pauseContinueNavigation();
	            			}
	            		}		                
		            }
	            }
	        }
    	} else {
    			   		
    		// A null location means no panorama was found near the requested position. No task is
    		// scheduled, so the stepping loop ends here.
    		String strMessage = "Street View is not available for this location. Automated street view tracing is stopped.";
    		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(StreetMapAutomatedActivity.this);

			dlgAlert.setMessage(strMessage);
			dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}});
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}

    }

    /**
     * Returns true if panorama is ready to use.
     */
    private boolean checkReady() {
        // The only readiness test is whether the panorama object was obtained.
        if (mSvp == null) {
            Toast.makeText(this, R.string.panorama_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        } else {
        	return true;
        }
        
    }

    /**
     * Finds the closest {@link StreetViewPanoramaLink} associated with the {@code bearing}. For
     * every link, the absolute difference in degrees between its bearing and the given
     * {@code bearing} is evaluated and the link with the lowest difference is returned.
     */
    public static StreetViewPanoramaLink findClosestLinkToBearing(
            StreetViewPanoramaLink[] links, float bearing) {
        // Differences never exceed 180, so starting at 360 makes the first link the first
        // candidate; the strict comparison keeps the earlier link on ties. links must be non-empty
        // because links[0] is read.
        float minBearingDiff = 360;
        StreetViewPanoramaLink closestLink = links[0];
        for (StreetViewPanoramaLink link : links) {
            if (minBearingDiff > findNormalizedDifference(bearing, link.bearing)) {
                minBearingDiff = findNormalizedDifference(bearing, link.bearing);
                closestLink = link;
            }
        }
        return closestLink;
    }

    /**
     * Determines the difference between two compass bearings in the range [0 180].
     */
    public static float findNormalizedDifference(float bearing, float bearing2) {
        float diff = bearing - bearing2;
        // For 10 and 350: diff is -340, the floor of -340/360 is -1, so the normalized value is
        // 20, which is under 180 and returned. For 200 and 0 the normalized value is 200, giving
        // 160.
        float normalizedDiff = diff - 360 * FloatMath.floor(diff / 360f);
        return normalizedDiff < 180 ? normalizedDiff : 360 - normalizedDiff;
    }
    
    /**
     * doInBackground waits 800 ms between steps, off the UI thread, and passes the point through.
     * The panorama is moved in onPostExecute on the UI thread, after the current change callback
     * returns.
     */
    private class TaskStreetViewNavigationLtLn extends AsyncTask<LatLng, Void, LatLng> {
		@Override
		protected LatLng doInBackground(LatLng... Points) {
			try {
				// The sleep paces the walk; an interrupt ends it early, and the interrupt flag is
				// restored.
				Thread.sleep(800);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return Points[0];
		}
		
		@Override
		protected void onPostExecute(LatLng navPoint) {
			// point and point1 are read when this runs, not when the task was scheduled, so they
			// reflect the segment set just after execute.
			mSvp.setPosition(navPoint, 50);               	             	
			Location locTemp1 = new Location("Temp1");
			Location locTemp2 = new Location("Temp2");
			locTemp1.setLatitude(point.latitude);
			locTemp1.setLongitude(point.longitude);
			locTemp2.setLatitude(point1.latitude);
			locTemp2.setLongitude(point1.longitude);
			StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, locTemp1.bearingTo(locTemp2));
			mSvp.animateTo(camera, 500);
		}
	}

	/**
	 * Waits 800 ms between steps, off the UI thread, and passes the pano id through, so the panorama
	 * moves to the chosen link after the current callback returns.
	 */
	private class TaskStreetViewNavigationPan extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... PanIds) {
			try {
				Thread.sleep(800);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return PanIds[0];
		}
		
		@Override
		protected void onPostExecute(String PanId) {
			// Moving by pano id jumps to the linked panorama and fires the next change callback.
			mSvp.setPosition(PanId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.streetmap_menu, menu);
		// Kept so pauseContinueNavigation can swap the play and pause icons.
		menuPause = menu.findItem(R.id.pause);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			String strTitle = "About Street View Tracer";
			String strMessage = "For any questions, suggestion or to report bug, please email me on developer@mail.example";
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(StreetMapAutomatedActivity.this);
			dlgAlert.setTitle(strTitle);
			dlgAlert.setMessage(strMessage);
			dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}});
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}  else if(id == R.id.pause) {
			pauseContinueNavigation();    
		} else {
			bResult = super.onOptionsItemSelected(item);
		}

		return bResult;
	}
	
	@Override
    protected void onDestroy(){
		// The banner is released and the interstitial is shown only if it finished loading.
		mAdView.destroy();
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
        super.onDestroy();
    }
	
	public boolean isInternetAvailable() {
		boolean bStatus = false;
	    try {
	        ConnectivityManager cm = (ConnectivityManager)
	            getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Returns true whenever an active network record exists; any exception gives false.
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null) {
	        	bStatus = true;
	        }
	    } catch (Exception e) {
	        bStatus = false;
	    }
	    return bStatus;
	}
}
