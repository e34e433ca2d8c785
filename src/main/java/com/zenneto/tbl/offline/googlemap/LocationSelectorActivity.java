/*
 * Lets the user pick a location category and a district from two spinners, fetches matching
 * location records over the network, filters them by a division code and lists them; tapping a row
 * opens MapActivity with that row's coordinates and address. Choosing a region installs a district
 * listener. That listener either starts a LocationLoadTask on a background thread, when the
 * category's JSON is not cached yet, or refilters the cached JSON on the main thread through
 * populateBranches, populateAtms or populateDropboxes. The worker posts every view change through
 * handler, and the selected labels, cached JSON objects, jsonArray and locations list are the
 * state all paths share.
 */
package com.zenneto.tbl.offline.googlemap;

import com.zenneto.tbl.R;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import adapters.LabelAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.auth.ApiUrls;
import app.auth.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen with no saved state: every cache and selection lives in fields and starts empty or
 * null each time the activity is created, so the first pick of each category always goes through
 * the network path.
 */
public class LocationSelectorActivity extends FragmentActivity {

    /**
     * Shown while a load runs and advanced in tenths by the worker thread. It is only changed from
     * runnables posted to handler, because views may only be touched on the main thread.
     */
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Label of the chosen region entry. It is also handed to LocationLoadTask as its sourceType,
     * and the worker only fetches when this label equals "Branch", "EBL365" or "EBLDropbox". It
     * starts empty, so comparisons made before any selection match nothing instead of throwing.
     */
    private String selectedRegion = "";
    /**
     * Label of the chosen district. "All" keeps every record, and each of seven named labels keeps
     * only records whose eblDivision equals one code. The worker reads this field while parsing,
     * so it sees the value current at that moment, not the value current when the load started.
     */
    private String selectedDistrict = "";
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * binds to that thread's looper, the main thread. Every view change from LocationLoadTask goes
     * through handler.post and runs there in posting order.
     */
    private final Handler handler = new Handler();
    /**
     * Sleep per progress step. The worker takes ten steps, so it waits 10 × 500 = 5000 ms after
     * parsing before it publishes the list.
     */
    private int delayMillis = 500; // time in milliseconds

    /**
     * Loaded once in onCreate from the locate_regions array. RegionAdapter reads its labels from
     * this field by position, not from the array held by ArrayAdapter.
     */
    private String[] regionNames;
    /**
     * Reloaded from the same locate_districts array on every region selection. DistrictAdapter and
     * all district listeners index into this field by spinner position, so its length bounds the
     * positions they can receive.
     */
    private String[] districtNames;
    ArrayList branchNames = new ArrayList<>();
    ArrayList atmNames = new ArrayList<>();
    ArrayList dropboxNames = new ArrayList<>();
    /**
     * Last array pulled from a cached response. The worker thread and the populate methods on the
     * main thread both write it, and each overwrites it before iterating.
     */
    JSONArray jsonArray = null;
    /**
     * List that the most recently built LabelAdapter was given. The populate methods clear and
     * refill it in place on the main thread. A finished reachable load replaces the reference with
     * the worker's own list.
     */
    private ArrayList locations = new ArrayList<>();
    /**
     * Cached response per category, with atmJson and dropboxJson below following the same rule.
     * Null means not fetched yet, which sends the district listener to LocationLoadTask; once
     * non-null, later district picks refilter it locally with no network call. Each is assigned on
     * the worker thread and never reset in this class.
     */
    JSONObject branchJson = null;
    JSONObject atmJson = null;
    JSONObject dropboxJson = null;
    private LabelAdapter locationAdapter;
    /**
     * JSON field names shared by all three categories when a record is read. The static getters
     * further down return these same strings.
     */
    private static String longitudeKey = "Longitude";
    private static String latitudeKey = "Latitude";
    private static String addressKey = "AddressLine1";
    private static String cityKey = "City";

    /**
     * Both are looked up in onCreate and used only after that. The district spinner's adapter and
     * listener are replaced on every region choice.
     */
    Spinner regionSpinner, districtSpinner;

    /**
     * Builds the screen and wires the region spinner, the back button and the list click handler.
     * No data loads here; the first load starts only when a district is picked at a position from
     * 1 to 8 under region position 1, 2 or 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location_selector);
        regionSpinner = (Spinner) findViewById(R.id.spinner_list_region);
        districtSpinner = (Spinner) findViewById(R.id.district_spinner);
        // Both spinners are forced visible here, whatever visibility the layout gives them.
        districtSpinner.setVisibility(View.VISIBLE);
        regionSpinner.setVisibility(View.VISIBLE);
        TextView screenTitleTxt = findViewById(R.id.titleTxt);
        screenTitleTxt.setText("Locate Sample Bank");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_location_selector);
        listView = (ListView) findViewById(R.id.locationListView);

        // Must be loaded before the adapter is created, because RegionAdapter.createItemView reads
        // regionNames directly whenever the spinner draws an entry.
        regionNames = getResources().getStringArray(R.array.locate_regions);

        regionSpinner.setAdapter(new RegionAdapter(this, R.layout.spinner_item, regionNames));
        // The region position picks the flow. Position 0 only tracks the district label. Positions
        // 1, 2 and 3 use, in turn, the branchJson cache with populateBranches, the atmJson cache
        // with populateAtms, and the dropboxJson cache with populateDropboxes. Any higher position
        // leaves the previous district adapter and listener in place.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before any district handling so that a LocationLoadTask created later
                // from the district listener receives this label as its sourceType.
                selectedRegion = regionNames[position];
                selectedRegion.toString();

                // Position 0 reloads the district names but only records the chosen label; no list
                // is loaded, refiltered or cleared, so whatever list was shown before stays
                // visible.
                if (position == 0) {
                    districtNames = getResources().getStringArray(R.array.locate_districts);
                    Arrays.asList(districtNames);
                    // Each region branch installs a new DistrictAdapter and a new listener,
                    // replacing those set by an earlier region choice. District picks always
                    // follow the latest region's rules.
                    districtSpinner.setAdapter(new DistrictAdapter(LocationSelectorActivity.this, R.layout.spinner_item, districtNames));
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedDistrict = districtNames[position];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                // Branch flow. District positions 1 to 8 all take the same steps and differ only
                // in the stored label, which later decides the filter applied to each record.
                if (position == 1) {
                    districtNames = getResources().getStringArray(R.array.locate_districts);
                    Arrays.asList(districtNames);
                    districtSpinner.setAdapter(new DistrictAdapter(LocationSelectorActivity.this, R.layout.spinner_item, districtNames));
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 only records the label, without loading or refreshing the
                            // list. Positions above 8 match no test and are ignored.
                            if(position==0) {
                                selectedDistrict = districtNames[position];
                            }
                            if(position==1) {
                                selectedDistrict = districtNames[position];
                                // First use starts a background load; later uses refilter. For
                                // example, picking position 3 while branchJson is null starts a
                                // LocationLoadTask whose sourceType is the region label. Picking
                                // position 5 after that load has stored branchJson calls
                                // populateBranches, which filters the cached data for the new
                                // label.
                                if(branchJson==null) {
                                    // Networking and parsing run off the main thread on a fresh
                                    // Thread per pick. Two picks made before branchJson is set
                                    // therefore start two independent loads, and each one
                                    // publishes its own list.
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    // Cache hit: runs on the main thread at once, swapping the
                                    // adapter with no connectivity check, no toast and no progress
                                    // bar.
                                    populateBranches();
                                }
                            }
                            if(position==2) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==3) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==4) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==5) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==6) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==7) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                            if(position==8) {
                                selectedDistrict = districtNames[position];
                                if(branchJson==null) {
                                    Thread branchLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    branchLoadThread.start();
                                } else {
                                    populateBranches();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                // ATM flow. It has the same shape as the branch flow but tests atmJson and calls
                // populateAtms, so district labels are applied to the cached ATM response.
                if (position == 2) {
                    districtNames = getResources().getStringArray(R.array.locate_districts);
                    Arrays.asList(districtNames);
                    districtSpinner.setAdapter(new DistrictAdapter(LocationSelectorActivity.this, R.layout.spinner_item, districtNames));
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position==0) {
                                selectedDistrict = districtNames[position];
                            }
                            if(position==1) {
                                selectedDistrict = districtNames[position];
                                // atmJson is only assigned by a load whose sourceType equals
                                // "EBL365". While it is null, every pick at positions 1 to 8
                                // starts another LocationLoadTask.
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    // populateAtms reads atmJson together with selectedDistrict,
                                    // which was assigned on the previous line, so the filter uses
                                    // the label just picked.
                                    populateAtms();
                                }
                            }
                            if(position==2) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==3) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==4) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==5) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==6) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==7) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                            if(position==8) {
                                selectedDistrict = districtNames[position];
                                if(atmJson==null) {
                                    Thread atmLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    atmLoadThread.start();
                                } else {
                                    populateAtms();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                // Dropbox flow. It tests dropboxJson and calls populateDropboxes; otherwise it
                // mirrors the branch and ATM flows position for position.
                if (position == 3) {
                    districtNames = getResources().getStringArray(R.array.locate_districts);
                    Arrays.asList(districtNames);
                    districtSpinner.setAdapter(new DistrictAdapter(LocationSelectorActivity.this, R.layout.spinner_item, districtNames));
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if(position==0) {
                                selectedDistrict = districtNames[position];
                            }
                            if(position==1) {
                                selectedDistrict = districtNames[position];
                                // dropboxJson is only set by a load whose sourceType equals
                                // "EBLDropbox". Until then each pick at positions 1 to 8 starts a
                                // new background load.
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    // Refilters the cached dropbox response for the label stored
                                    // just above and rebuilds the list adapter on the main thread.
                                    populateDropboxes();
                                }
                            }
                            if(position==2) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==3) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==4) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==5) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==6) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==7) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                            if(position==8) {
                                selectedDistrict = districtNames[position];
                                if(dropboxJson==null) {
                                    Thread dropboxLoadThread = new Thread(new LocationLoadTask(selectedRegion));
                                    dropboxLoadThread.start();
                                } else {
                                    populateDropboxes();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // finish() closes this screen and returns to the one below it. A LocationLoadTask already
        // running is not stopped, and it still posts its progress and list updates to handler
        // afterwards.
        ImageView backBtn = findViewById(R.id.provider_promo_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The tapped row is read from locationAdapter, so the position must match the adapter
        // currently set on the list. Five strings are copied into a Bundle under fixed keys, which
        // MapActivity must read with the same spelling, including the space in "Category Name".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the network path and the populate methods set locationAdapter before the
                // list can show rows, so a tap always finds an adapter here.
                LocationInfo locationInfo = locationAdapter.getItem(position);
                Toast.makeText(getApplicationContext(), "Map Loading... Please Wait...", Toast.LENGTH_LONG).show();
                String locationCategoryName = locationInfo.getCategory();
                String locationLatitude = locationInfo.getLatitude();
                String locationLongitude = locationInfo.getLongitude();
                String locationAddress = locationInfo.getAddress();
                String locationCity = locationInfo.getCity();
                Bundle args = new Bundle();
                args.putString("Category Name", locationCategoryName);
                args.putString("Latitude", locationLatitude);
                args.putString("Longitude", locationLongitude);
                args.putString("Address", locationAddress);
                args.putString("City", locationCity);
                // The coordinates travel as strings; nothing in this class parses or checks them
                // before the map screen starts.
                Intent mapIntent = new Intent(LocationSelectorActivity.this, MapActivity.class);
                mapIntent.putExtras(args);
                startActivity(mapIntent);
            }
        });
    }

    /**
     * Spinner adapter that draws every entry, closed or dropped down, with the spinner_item layout
     * and its labelTxt view. The base class uses the given array for its count, while the text
     * comes from the outer regionNames field at the same position.
     */
    public class RegionAdapter extends ArrayAdapter {

        public RegionAdapter(Context context, int spinnerItemLayoutResourceId, String[] regionNamesTemp) {
            super(context, spinnerItemLayoutResourceId, regionNamesTemp);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        /**
         * Inflates a new view on every call and never reuses convertView. attachToRoot is false
         * because the spinner adds the returned view itself. The position stays within regionNames
         * because the adapter was built from that same array.
         */
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            final View customSpinnerItem = inflater.inflate(R.layout.spinner_item, parent, false);

            TextView regionLabel = customSpinnerItem.findViewById(R.id.labelTxt);
            regionLabel.setText(regionNames[position]);
            return customSpinnerItem;
        }
    }

    /**
     * Draws entries the same way as RegionAdapter, but reads labels from the outer districtNames
     * field at draw time, so replacing that field changes the text even of an adapter built from
     * an earlier array.
     */
    public class DistrictAdapter extends ArrayAdapter {

        public DistrictAdapter(Context context, int spinnerItemLayoutResourceId, String[] districtNamesTemp) {
            super(context, spinnerItemLayoutResourceId, districtNamesTemp);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        /**
         * Same inflate-per-call rule as the region version. Position indexes districtNames, whose
         * length matches the array passed to the constructor as long as both come from the same
         * resource.
         */
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            final View customSpinnerItem = inflater.inflate(R.layout.spinner_item, parent, false);

            TextView districtLabel = customSpinnerItem.findViewById(R.id.labelTxt);
            districtLabel.setText(districtNames[position]);
            return customSpinnerItem;
        }
    }

    /**
     * Background job for one load. It shows the progress bar, checks connectivity, fetches and
     * parses one category into its own list, waits through ten progress steps and then publishes
     * the list on the main thread. A new instance is created for every district pick that misses
     * the cache.
     */
    private class LocationLoadTask implements Runnable {

        /**
         * Result of the connectivity check. It stays false, its default, when the check fails,
         * throws or is interrupted, and then the fetch is skipped entirely.
         */
        boolean reachable;
        /**
         * Region label captured when the task was created. run compares it with three category
         * strings to choose the API call, the response key and the name field.
         */
        String sourceType;

        LocationLoadTask(String regionName) {
            this.sourceType = regionName;
        }

        @Override
        public void run() {
            // Local list that shadows the field of the same name. Every locations reference in
            // run's parsing refers to this list, so the list on screen is not touched until the
            // final post swaps it in.
            final ArrayList locations = new ArrayList<>();

            // Posted instead of set directly because this method runs on a worker thread and views
            // belong to the main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Checks that a network is active and a well-known host answers
            FutureTask futureConnection = new FutureTask<>(new Callable() {
                // Returns true only when a connected active network exists and the fixed host
                // answers 200 or 302 within the 3000 ms connect timeout. Null network info, any
                // other status or an I/O error yields false.
                @Override
                public Boolean call() {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        try {
                            URL url = new URL("http://www.google.com");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(3000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 302) {
                                return true;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // The check runs on its own thread while this worker blocks in get() below, so the
            // worker's total time includes the whole check.
            Thread connectionThread = new Thread(futureConnection);
            connectionThread.start();
            try {
                // get() waits for the check, and the Boolean result is unboxed into reachable. If
                // get throws, the catch blocks print the error and reachable keeps its default
                // false.
                reachable = (boolean) futureConnection.get();
                // This toast is posted whenever get returns, whether or not the host was reached.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please wait while map location is loading", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Only a successful check fetches. When unreachable, the local list stays empty and
            // the final post rebuilds the adapter over the previous field list instead.
            if (reachable) {
                try {
                    // sourceType "Branch" fetches through ApiUrls and stores the result in
                    // branchJson from this thread. The records are read under the lowercase key
                    // "branch". A response without that key adds nothing, and a null response
                    // throws a NullPointerException that the outer catch prints.
                    if (sourceType.equals("Branch")) {
                        ApiUrls apiUrls = new ApiUrls();
                        // The district goes to the API call and is also used below to filter. The
                        // stored branchJson is later refiltered for other district labels by
                        // populateBranches without fetching again.
                        branchJson = apiUrls.getBranchLocationsByParams(getBaseContext(), sourceType, selectedDistrict);
                        try {
                            if (branchJson.has("Branch".toLowerCase())) {
                                jsonArray = branchJson.getJSONArray("Branch".toLowerCase());
                                jsonArray.toString();
                                if (!locations.isEmpty()) {
                                    locations.clear();
                                }
                                // Each record passes through every district test, and at most one
                                // matches because selectedDistrict holds a single label. A
                                // JSONException from a missing field ends the whole loop, and the
                                // records added before it are kept.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                                    jsonObject.toString();
                                    // "All" keeps every record without reading eblDivision, so
                                    // records that lack that field still pass here.
                                    if (selectedDistrict.equals("All")) {
                                        String branchName = jsonObject.getString("BranchName");
                                        branchNames.add(branchName);
                                        branchNames.toString();
                                        String branchLatitude = jsonObject.getString(latitudeKey);
                                        String branchLongitude = jsonObject.getString(longitudeKey);
                                        String branchAddress = jsonObject.getString(addressKey);
                                        String branchCity = jsonObject.getString(cityKey);
                                        // LocationInfo receives name, latitude, longitude, address
                                        // and city in that order, all as strings. The coordinates
                                        // are not parsed into numbers here.
                                        locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                        locations.toString();
                                    }
                                    // Each named district keeps records whose eblDivision string
                                    // equals its code: Dhaka "1", Chittagong "6", Rajshahi "8",
                                    // Khulna "7", Sylhet "10", Barisal "5", Rangpur "9". For
                                    // example, with selectedDistrict "Khulna", a record with
                                    // eblDivision "7" is added and one with "1" is skipped. Any
                                    // other label adds nothing.
                                    if (selectedDistrict.equals("Dhaka")) {
                                        if (jsonObject.getString("eblDivision").equals("1")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Chittagong")) {
                                        if (jsonObject.getString("eblDivision").equals("6")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rajshahi")) {
                                        if (jsonObject.getString("eblDivision").equals("8")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Khulna")) {
                                        if (jsonObject.getString("eblDivision").equals("7")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    // Sylhet's code is the only two-character one. The comparison
                                    // is an exact string match, so "10" does not match "1" and the
                                    // reverse does not match either.
                                    if (selectedDistrict.equals("Sylhet")) {
                                        if (jsonObject.getString("eblDivision").equals("10")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Barisal")) {
                                        if (jsonObject.getString("eblDivision").equals("5")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rangpur")) {
                                        if (jsonObject.getString("eblDivision").equals("9")) {
                                            String branchName = jsonObject.getString("BranchName");
                                            branchNames.add(branchName);
                                            branchNames.toString();
                                            String branchLatitude = jsonObject.getString(latitudeKey);
                                            String branchLongitude = jsonObject.getString(longitudeKey);
                                            String branchAddress = jsonObject.getString(addressKey);
                                            String branchCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                                            locations.toString();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // sourceType "EBL365" fetches the ATM category into atmJson, reads records
                    // under the lowercase key "ebl365" and takes each name from "ATMName". The
                    // district tests and codes match the branch parsing above.
                    if (sourceType.equals("EBL365")) {
                        ApiUrls apiUrls = new ApiUrls();
                        atmJson = apiUrls.getAtmLocationsByParams(getBaseContext(), sourceType, selectedDistrict);
                        try {
                            if (atmJson.has("EBL365".toLowerCase())) {
                                jsonArray = atmJson.getJSONArray("EBL365".toLowerCase());
                                jsonArray.toString();
                                if (!locations.isEmpty()) {
                                    locations.clear();
                                }
                                // The same loop rules apply: one matching district test per record
                                // at most, and a missing field stops the loop with earlier records
                                // kept.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                                    jsonObject.toString();
                                    if (selectedDistrict.equals("All")) {
                                        String atmName = jsonObject.getString("ATMName");
                                        atmNames.add(atmName);
                                        atmNames.toString();
                                        String atmLatitude = jsonObject.getString(latitudeKey);
                                        String atmLongitude = jsonObject.getString(longitudeKey);
                                        String atmAddress = jsonObject.getString(addressKey);
                                        String atmCity = jsonObject.getString(cityKey);
                                        locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                        locations.toString();
                                    }
                                    // The same division codes as the branch parsing: "1" for
                                    // Dhaka, then "6", "8", "7", "10", "5" and "9" for the later
                                    // labels.
                                    if (selectedDistrict.equals("Dhaka")) {
                                        if (jsonObject.getString("eblDivision").equals("1")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            atmNames.toString();
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Chittagong")) {
                                        if (jsonObject.getString("eblDivision").equals("6")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            atmNames.toString();
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rajshahi")) {
                                        if (jsonObject.getString("eblDivision").equals("8")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            atmNames.toString();
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Khulna")) {
                                        if (jsonObject.getString("eblDivision").equals("7")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            atmNames.toString();
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Sylhet")) {
                                        if (jsonObject.getString("eblDivision").equals("10")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            atmNames.toString();
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Barisal")) {
                                        if (jsonObject.getString("eblDivision").equals("5")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rangpur")) {
                                        if (jsonObject.getString("eblDivision").equals("9")) {
                                            String atmName = jsonObject.getString("ATMName");
                                            atmNames.add(atmName);
                                            String atmLatitude = jsonObject.getString(latitudeKey);
                                            String atmLongitude = jsonObject.getString(longitudeKey);
                                            String atmAddress = jsonObject.getString(addressKey);
                                            String atmCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                                            locations.toString();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // sourceType "EBLDropbox" fills dropboxJson, reads the lowercase key
                    // "ebldropbox" and names each entry from "DropboxName". A sourceType matching
                    // none of the three strings leaves every cache null and the local list empty.
                    if (sourceType.equals("EBLDropbox")) {
                        ApiUrls apiUrls = new ApiUrls();
                        dropboxJson = apiUrls.getDropboxLocationByParams(getBaseContext(), sourceType, selectedDistrict);
                        try {
                            if (dropboxJson.has("EBLDropbox".toLowerCase())) {
                                jsonArray = dropboxJson.getJSONArray("EBLDropbox".toLowerCase());
                                jsonArray.toString();
                                if (!locations.isEmpty()) {
                                    locations.clear();
                                }
                                // Same loop rules. Coordinates, address and city come from the
                                // shared key fields, so all three categories must use the same
                                // field names in their records.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                                    jsonObject.toString();
                                    if (selectedDistrict.equals("All")) {
                                        String dropboxName = jsonObject.getString("DropboxName");
                                        dropboxNames.add(dropboxName);
                                        dropboxNames.toString();
                                        String dropboxLatitude = jsonObject.getString(latitudeKey);
                                        String dropboxLongitude = jsonObject.getString(longitudeKey);
                                        String dropboxAddress = jsonObject.getString(addressKey);
                                        String dropboxCity = jsonObject.getString(cityKey);
                                        locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                        locations.toString();
                                    }
                                    if (selectedDistrict.equals("Dhaka")) {
                                        if (jsonObject.getString("eblDivision").equals("1")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            dropboxNames.toString();
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Chittagong")) {
                                        if (jsonObject.getString("eblDivision").equals("6")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            dropboxNames.toString();
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rajshahi")) {
                                        if (jsonObject.getString("eblDivision").equals("8")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            dropboxNames.toString();
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Khulna")) {
                                        if (jsonObject.getString("eblDivision").equals("7")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            dropboxNames.toString();
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Sylhet")) {
                                        if (jsonObject.getString("eblDivision").equals("10")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            dropboxNames.toString();
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Barisal")) {
                                        if (jsonObject.getString("eblDivision").equals("5")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                    if (selectedDistrict.equals("Rangpur")) {
                                        if (jsonObject.getString("eblDivision").equals("9")) {
                                            String dropboxName = jsonObject.getString("DropboxName");
                                            dropboxNames.add(dropboxName);
                                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                                            String dropboxAddress = jsonObject.getString(addressKey);
                                            String dropboxCity = jsonObject.getString(cityKey);
                                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                                            locations.toString();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception jsonExc) {
                    // Any other exception raised during the fetch or parsing, including one from a
                    // null response, is printed here. The task still goes on to the progress steps
                    // and publishes whatever the local list holds.
                    jsonExc.printStackTrace();
                }
            }
            // Ten steps of delayMillis each. Step i sets the bar to i × 10, so it reaches 100
            // after 5000 ms. Each step posts its own runnable and copies i into a final local,
            // because the runnable may only capture effectively final values.
            for (int i = 1; i < 11; i++) {
                pauseForDelay();
                final int progress = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress * 10);
                    }
                });
            }
            // Runs after all progress posts because handler executes posts in order. When
            // reachable, the field is replaced with this task's list even if it is empty; when
            // not, the adapter is rebuilt over the field list already there.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (reachable) {
                        LocationSelectorActivity.this.locations = locations;
                    }
                    // Reads the field through the outer-class qualifier, because the plain name
                    // locations here refers to the task's local list.
                    locationAdapter = new LabelAdapter(getBaseContext(), LocationSelectorActivity.this.locations);
                    listView.setAdapter(locationAdapter);
                }
            });
            // Posted last, so the bar stays visible until the new adapter has been set.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Sleeps the calling thread for delayMillis. An interrupt is printed and ignored, so the
     * caller continues with its next step. It blocks, so LocationLoadTask calls it on its worker
     * thread.
     */
    private void pauseForDelay() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-level static accessors. Those that take an instance read or write that instance's
     * private fields. The key getters return the shared JSON field names used for every record.
     */
    static String getLongitudeKey() {
        return longitudeKey;
    }

    static String[] getRegionNames(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.regionNames;
    }

    static String[] getDistrictNames(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.districtNames;
    }

    /**
     * Returns the field reference itself. That list can later be replaced by a finished load or
     * cleared and refilled by a populate method.
     */
    static ArrayList getLocations(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.locations;
    }

    /**
     * Gives the handler bound to the main thread, so callers can post view changes the same way
     * LocationLoadTask does.
     */
    static Handler getHandler(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.handler;
    }

    static String getSelectedRegion(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.selectedRegion;
    }

    static String getSelectedDistrict(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.selectedDistrict;
    }

    static ListView getListView(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.listView;
    }

    static LabelAdapter getLocationAdapter(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.locationAdapter;
    }

    static ProgressBar getProgressBar(LocationSelectorActivity locationSelectorActivity) {
        return locationSelectorActivity.progressBar;
    }

    /**
     * Replaces the array the district adapters read labels from. A shorter array than the
     * spinner's item count would make drawing index past its end.
     */
    static void setDistrictNames(LocationSelectorActivity locationSelectorActivity, String[] districtNamesTemp) {
        locationSelectorActivity.districtNames = districtNamesTemp;
    }

    static void setSelectedRegion(LocationSelectorActivity locationSelectorActivity, String regionName) {
        locationSelectorActivity.selectedRegion = regionName;
    }

    static void setSelectedDistrict(LocationSelectorActivity locationSelectorActivity, String districtName) {
        locationSelectorActivity.selectedDistrict = districtName;
    }

    static void setLocationAdapter(LocationSelectorActivity locationSelectorActivity, LabelAdapter labelAdapter) {
        locationSelectorActivity.locationAdapter = labelAdapter;
    }

    /**
     * Blocks the calling thread for delayMillis, so it is meant for background threads only.
     */
    static void pauseForDelay(LocationSelectorActivity locationSelectorActivity) {
        locationSelectorActivity.pauseForDelay();
    }

    static String getAddressKey() {
        return addressKey;
    }

    static String getCityKey() {
        return cityKey;
    }

    static String getLatitudeKey() {
        return latitudeKey;
    }

    /**
     * Refilters the cached branchJson for the current selectedDistrict on the main thread and
     * shows the result. It clears and refills the field list in place, then sets a new
     * LabelAdapter over it. branchJson must be non-null; the district listener only calls this
     * after checking that.
     */
    public void populateBranches() {
        try {

            // If the cached response lacks "branch", the field list is left as it was and is shown
            // again through the new adapter below.
            if (branchJson.has("Branch".toLowerCase())) {
                jsonArray = branchJson.getJSONArray("Branch".toLowerCase());
                jsonArray.toString();
                if (!locations.isEmpty()) {
                    locations.clear();
                }
                // For example, with 40 cached records and selectedDistrict "All", the list ends
                // with 40 entries. With "Sylhet" it holds only the records whose eblDivision is
                // exactly "10".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                    jsonObject.toString();
                    if (selectedDistrict.equals("All")) {
                        String branchName = jsonObject.getString("BranchName");
                        branchNames.add(branchName);
                        branchNames.toString();
                        String branchLatitude = jsonObject.getString(latitudeKey);
                        String branchLongitude = jsonObject.getString(longitudeKey);
                        String branchAddress = jsonObject.getString(addressKey);
                        String branchCity = jsonObject.getString(cityKey);
                        locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                        locations.toString();
                    }
                    // Same district-to-code table as the network parsing: Dhaka "1", Chittagong
                    // "6", Rajshahi "8", Khulna "7", Sylhet "10", Barisal "5", Rangpur "9".
                    if(selectedDistrict.equals("Dhaka")) {
                        if (jsonObject.getString("eblDivision").equals("1")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Chittagong")) {
                        if (jsonObject.getString("eblDivision").equals("6")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rajshahi")) {
                        if (jsonObject.getString("eblDivision").equals("8")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Khulna")) {
                        if (jsonObject.getString("eblDivision").equals("7")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Sylhet")) {
                        if (jsonObject.getString("eblDivision").equals("10")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Barisal")) {
                        if (jsonObject.getString("eblDivision").equals("5")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rangpur")) {
                        if (jsonObject.getString("eblDivision").equals("9")) {
                            String branchName = jsonObject.getString("BranchName");
                            branchNames.add(branchName);
                            branchNames.toString();
                            String branchLatitude = jsonObject.getString(latitudeKey);
                            String branchLongitude = jsonObject.getString(longitudeKey);
                            String branchAddress = jsonObject.getString(addressKey);
                            String branchCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(branchName, branchLatitude, branchLongitude, branchAddress, branchCity));
                            locations.toString();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed record stops the loop, but the adapter below is still rebuilt with the
            // records gathered before it.
            e.printStackTrace();
        }
        // A new adapter is built on every call, so locationAdapter always refers to the list the
        // click handler should read.
        locationAdapter = new LabelAdapter(getBaseContext(), locations);
        listView.setAdapter(locationAdapter);
    }

    /**
     * Dropbox counterpart of populateBranches. It reads the cached dropboxJson under "ebldropbox"
     * and takes names from "DropboxName". dropboxJson must be non-null, which the dropbox district
     * listener checks before calling.
     */
    public void populateDropboxes() {
        try {

            // A missing key leaves the previous field list on screen, since the clear below only
            // runs once the key is found.
            if (dropboxJson.has("EBLDropbox".toLowerCase())) {
                jsonArray = dropboxJson.getJSONArray("EBLDropbox".toLowerCase());
                jsonArray.toString();
                if (!locations.isEmpty()) {
                    locations.clear();
                }
                // One pass over the cached array. Each record is checked against the single
                // current label and either added or skipped, in response order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                    jsonObject.toString();
                    if (selectedDistrict.equals("All")) {
                        String dropboxName = jsonObject.getString("DropboxName");
                        dropboxNames.add(dropboxName);
                        dropboxNames.toString();
                        String dropboxLatitude = jsonObject.getString(latitudeKey);
                        String dropboxLongitude = jsonObject.getString(longitudeKey);
                        String dropboxAddress = jsonObject.getString(addressKey);
                        String dropboxCity = jsonObject.getString(cityKey);
                        locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                        locations.toString();
                    }
                    // Dhaka keeps records with eblDivision "1". Each later label uses its own code
                    // from the same table as the branch filter.
                    if(selectedDistrict.equals("Dhaka")) {
                        if (jsonObject.getString("eblDivision").equals("1")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            dropboxNames.toString();
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Chittagong")) {
                        if (jsonObject.getString("eblDivision").equals("6")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            dropboxNames.toString();
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rajshahi")) {
                        if (jsonObject.getString("eblDivision").equals("8")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            dropboxNames.toString();
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Khulna")) {
                        if (jsonObject.getString("eblDivision").equals("7")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            dropboxNames.toString();
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Sylhet")) {
                        if (jsonObject.getString("eblDivision").equals("10")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            dropboxNames.toString();
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    // Barisal keeps records with eblDivision "5" and Rangpur those with "9". Any
                    // other value adds nothing for these labels.
                    if(selectedDistrict.equals("Barisal")) {
                        if (jsonObject.getString("eblDivision").equals("5")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rangpur")) {
                        if (jsonObject.getString("eblDivision").equals("9")) {
                            String dropboxName = jsonObject.getString("DropboxName");
                            dropboxNames.add(dropboxName);
                            String dropboxLatitude = jsonObject.getString(latitudeKey);
                            String dropboxLongitude = jsonObject.getString(longitudeKey);
                            String dropboxAddress = jsonObject.getString(addressKey);
                            String dropboxCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(dropboxName, dropboxLatitude, dropboxLongitude, dropboxAddress, dropboxCity));
                            locations.toString();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is printed and the partly filled list is still shown below.
            e.printStackTrace();
        }
        // The main thread calls this directly, so the adapter is swapped synchronously, without
        // the worker's 5000 ms of progress steps.
        locationAdapter = new LabelAdapter(getBaseContext(), locations);
        listView.setAdapter(locationAdapter);
    }

    /**
     * ATM counterpart. It reads the cached atmJson under "ebl365", takes names from "ATMName" and
     * filters with the same district codes. atmJson must be non-null, which the ATM district
     * listener checks before calling.
     */
    public void populateAtms() {
        try {

            // A missing key leaves the current field list untouched but still rebuilds the adapter
            // over it.
            if (atmJson.has("EBL365".toLowerCase())) {
                jsonArray = atmJson.getJSONArray("EBL365".toLowerCase());
                jsonArray.toString();
                if (!locations.isEmpty()) {
                    locations.clear();
                }
                // The loop order follows the response array, so the list shows ATMs in the order
                // the cached response gave them.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    new StringBuilder().append("Number ").append(i).append(" element from the JSONArray");
                    jsonObject.toString();
                    if (selectedDistrict.equals("All")) {
                        String atmName = jsonObject.getString("ATMName");
                        atmNames.add(atmName);
                        atmNames.toString();
                        String atmLatitude = jsonObject.getString(latitudeKey);
                        String atmLongitude = jsonObject.getString(longitudeKey);
                        String atmAddress = jsonObject.getString(addressKey);
                        String atmCity = jsonObject.getString(cityKey);
                        locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                        locations.toString();
                    }
                    // For example, with selectedDistrict "Dhaka", only records whose eblDivision
                    // is the exact string "1" are added; a record holding "10" is skipped.
                    if(selectedDistrict.equals("Dhaka")) {
                        if (jsonObject.getString("eblDivision").equals("1")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            atmNames.toString();
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Chittagong")) {
                        if (jsonObject.getString("eblDivision").equals("6")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            atmNames.toString();
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rajshahi")) {
                        if (jsonObject.getString("eblDivision").equals("8")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            atmNames.toString();
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Khulna")) {
                        if (jsonObject.getString("eblDivision").equals("7")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            atmNames.toString();
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    // Sylhet matches "10" exactly. If a record lacks eblDivision, getString throws
                    // and the remaining records are not read.
                    if(selectedDistrict.equals("Sylhet")) {
                        if (jsonObject.getString("eblDivision").equals("10")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            atmNames.toString();
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Barisal")) {
                        if (jsonObject.getString("eblDivision").equals("5")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                    if(selectedDistrict.equals("Rangpur")) {
                        if (jsonObject.getString("eblDivision").equals("9")) {
                            String atmName = jsonObject.getString("ATMName");
                            atmNames.add(atmName);
                            String atmLatitude = jsonObject.getString(latitudeKey);
                            String atmLongitude = jsonObject.getString(longitudeKey);
                            String atmAddress = jsonObject.getString(addressKey);
                            String atmCity = jsonObject.getString(cityKey);
                            locations.add(new LocationInfo(atmName, atmLatitude, atmLongitude, atmAddress, atmCity));
                            locations.toString();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilding here shows the refiltered ATM list at once; the click handler then reads rows
        // from this new adapter.
        locationAdapter = new LabelAdapter(getBaseContext(), locations);
        listView.setAdapter(locationAdapter);
    }
}
