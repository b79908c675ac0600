/*
 * Shows one calendar entry's circuit facts and session results in two switchable tables. The
 * inputs come from launch extras and from a results string kept in shared preferences. onCreate
 * copies the extras into fields and parses the entry index, then calls gettheresults, which reads
 * those fields and so must run after them. gettheresults splits the stored string and the passed
 * circuit strings on fixed delimiters and fills the header views. It appends race, qualifying and
 * sprint rows to the first table, while the second table is built only from the circuit string. A
 * radio group switches which table is visible, and the toolbar's up button finishes the activity.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.Locale;

// results activity

public class Results extends AppCompatActivity {
	
	/**
	 * Raw "whichresults" extra; the builder uses only its parsed form in entrynumber.
	 */
	String whichone;
	/**
	 * Circuit string. The part before the first "^_^" is the location name, and the part after it
	 * holds the rows for the second table, so both parts must be present.
	 */
	String whichcircuit;
	/**
	 * Qualifying and race start times. Both become "TBC" in gettheresults when whichtbc is "1",
	 * and only the race time is displayed.
	 */
	String whichtimeq;
	String whichtimef;
	String whichtbc;
	/**
	 * "^^^"-separated circuit details. gettheresults reads fields 1 to 8, so a string with fewer
	 * than nine fields makes it throw ArrayIndexOutOfBoundsException.
	 */
	String whichdetails;
	/**
	 * "^_^"-separated map parts: field 0 is the search query and field 1 the place id, and a field
	 * 2 must also exist because gettheresults indexes it.
	 */
	String whichmap;
	
	/**
	 * Index into the "_^"-separated entry list of the stored results. It stays 1 only until
	 * onCreate overwrites it from the extra.
	 */
	int entrynumber = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_both_results);
		Toolbar toolbar = (Toolbar) findViewById(R.id.results_toolbar);
		setSupportActionBar(toolbar);
		// With home-as-up enabled, a tap on the toolbar arrow reaches onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		Intent intent = getIntent();
		whichone = intent.getStringExtra("whichresults");				// which results entry to show
		whichcircuit = intent.getStringExtra("whichcircuit");			// grab whichever circuit they chose before
		whichtimeq = intent.getStringExtra("whichtimeq");				// and the time of this circuit's qualifying
		whichtimef = intent.getStringExtra("whichtimef");				// and the time of the race
		whichtbc = intent.getStringExtra("whichtbc");					// "to be confirmed" as in, is that time yet to be confirmed ("1" means TBC)
		whichdetails = intent.getStringExtra("whichdetails");			// this is the circuit details
		whichmap = intent.getStringExtra("whichmap");					// map search query & place id for the map link
		
		// The fields are filled before this parse and before the build. A missing or non-numeric
		// "whichresults" extra makes parseInt throw, and the activity then fails to start.
		entrynumber = Integer.parseInt(whichone);
		// Builds every view exactly once. The tables are never cleared, so a second call would
		// append duplicate rows under the first set.
		gettheresults();
	}
	
	/**
	 * Parses all inputs and appends rows to both tables in a fixed order: header facts, race,
	 * qualifying, an optional sprint, then the second table's race and qualifying-or-sprint. When
	 * the preference key is missing, only the radio listener and the initial table visibility are
	 * set, and every header view keeps its layout default.
	 */
	public void gettheresults() {
	
		// first load the variables
		
		int padding8 = getResources().getDimensionPixelSize(R.dimen.padding8);
		int padding16 = getResources().getDimensionPixelSize(R.dimen.padding16);
		
		// For example, "Name^_^data" gives "Name" as the location and "data" as the source of the
		// second table.
		final String[] actualcircuit = whichcircuit.split("\\^\\_\\^"); // ^_^end of circuit section^_^ to split into the details and results
		TableLayout resultsTable = findViewById(R.id.table_qualifying1);
		// Starting state is the first table shown and the second hidden, until the radio group
		// changes it.
		resultsTable.setVisibility(View.VISIBLE);
		final TableLayout circuitTable = findViewById(R.id.table_qualifying2);
		circuitTable.setVisibility(View.GONE);
		RadioGroup resultsradios = findViewById(R.id.radioGroupR);
		
		// radio buttons for switching between the two results tables
		
		resultsradios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only visibility changes. Both tables keep their rows, so switching back and
				// forth never rebuilds anything.
				switch (checkedId) {
					case R.id.radio_n: {
						resultsTable.setVisibility(View.VISIBLE);
						circuitTable.setVisibility(View.GONE);
						break;
					}
					case R.id.radio_p: {
						resultsTable.setVisibility(View.GONE);
						circuitTable.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		});
		
		// get & strip shared preferences data
		
		SharedPreferences resultsprefs = getSharedPreferences(getString(R.string.spname), Context.MODE_PRIVATE);
		// The literal "null" default marks a missing key, and the whole build below is skipped in
		// that case.
		String mycoresults = resultsprefs.getString("co1_results", "null");
		if (!mycoresults.equals("null")) {
		
		// strip tbc at the right time
		
		if (whichtbc.equals("1")) {
			whichtimeq = "TBC";
			whichtimef = "TBC";
		}
		
		// preparing for the driver names & teams crossreferencing thingy
		
		String[] drivernames = new String[100];		// indexed by driver number
		String[] driverteams = new String[100];
		
		// split results file and use the names & positions list data
		
		mycoresults = mycoresults.replaceAll("[\n\r]", "");
		// Section 0 is not read. Section 1 is the driver list and section 2 the "_^"-separated
		// entries, so at least three sections must exist.
		String[] mycosections = mycoresults.split("\\_\\*\\_");					// names & positions and results entries are separated by _*_
		// For example, "44^NameA^TeamA**1^NameB^TeamB" yields two drivers. Every piece needs a
		// numeric field 0 and three "^" fields, or the loop throws.
		String[] mycodrivers = mycosections[1].split("\\*\\*");					// splits up the drivers and their details by **
		for (int i = 0; i < mycodrivers.length; i++) {
			String[] mycoeachdriver = mycodrivers[i].split("\\^");				// then further split each of the driver info by ^
			int drivernumber = Integer.parseInt(mycoeachdriver[0]);				// [0]=driver number [1]=name [2]=team
			drivernames[drivernumber] = mycoeachdriver[1];
			driverteams[drivernumber] = mycoeachdriver[2];
		}
		String[] myconumbers = mycosections[2].split("\\_\\^");
		// The split array starts at 0, so entrynumber picks an element directly. The chosen
		// entry's four "**" parts are qualifying, sprint, race and race info, read below as [0] to
		// [3].
		String[] mycoentry = myconumbers[entrynumber].split("\\*\\*");
		
		// circuit info & map link

		TextView location = findViewById(R.id.ahc_name);
		location.setText(actualcircuit[0]);

		String overviewend = whichdetails;
		// Detail fields used: 1 race laps, 2 sprint laps, 3 length in km, 4 a "*"-separated
		// triple, 5 and 6 fallbacks for the two record lines, 7 weekend type, 8 the second table's
		// title.
		String[] fullinfo = overviewend.split("\\^\\^\\^");
		final String[] maplinks = whichmap.split("\\^\\_\\^");
		maplinks[2].split("\\^\\^\\^");
		// Three "*"-separated values, shown as the total followed by the left and right counts in
		// brackets.
		String[] circuitlaps = fullinfo[4].split("\\*");

		float milevalue = Float.parseFloat(fullinfo[3]);
		// Converts kilometres to miles. For example, "5.412" gives 3.36302, which Locale.UK
		// formats as "3.363" so the decimal separator is always a point.
		milevalue = milevalue * .6214f;
		TextView tracklength = findViewById(R.id.ahc_track);
		tracklength.setText(fullinfo[3] + " km • " + String.format(Locale.UK, "%.3f", milevalue) + " mi");
		TextView laps = findViewById(R.id.ahc_laps);
		laps.setText(circuitlaps[0] + " (" + circuitlaps[1] + " left, " + circuitlaps[2] + " right)");
		
		// Race info fields: 1 is the title, 2 and 3 override the circuit fallbacks, and 4 and 5
		// are completed laps for race and sprint. A "0" in any of them means not set.
		String[] myrace = mycoentry[3].split("\\^\\^\\^");
		TextView lapr = findViewById(R.id.ahc_winner);
		// "0" means no override, so the fallback from the circuit details is shown instead.
		if (myrace[2].equals("0")) {
			lapr.setText(fullinfo[5]);
		} else {
			lapr.setText(myrace[2]);
		}
		TextView lapfn = findViewById(R.id.ahc_record);
		if (myrace[3].equals("0")) {
			lapfn.setText(fullinfo[6]);
		} else {
			lapfn.setText(myrace[3]);
		}
		
		ImageView exportprop = findViewById(R.id.amaplink_img);
		Drawable exportpropd = VectorDrawableCompat.create(getResources(), R.drawable.ic_ui_export, null);
		// The drawable is wrapped before tinting so the compat tint takes effect on every API
		// level.
		exportpropd = DrawableCompat.wrap(exportpropd);
		DrawableCompat.setTint(exportpropd, ContextCompat.getColor(this, R.color.white90));
		exportprop.setImageDrawable(exportpropd);
		LinearLayout maplinkl = findViewById(R.id.amaplink);
		
		maplinkl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Query and place id from whichmap are appended as they are, with no encoding, to
				// a Google Maps search URL opened with ACTION_VIEW.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=" + maplinks[0] + "&query_place_id=" + maplinks[1]));
				startActivity(mapIntent);
			}
		});
		
		// race results
		
		// split this entry into qualifying, sprint and race
		
		final String[] myqualicode = mycoentry[0].split("\\^\\^\\^");
		final String[] mysprintcode = mycoentry[1].split("\\^\\^\\^");
		final String[] myracecode = mycoentry[2].split("\\^\\^\\^");
		
		// race title
		
		TableRow crowdcode = new TableRow(this);
		// A span of 5 stretches title rows across the five result columns: position, grid, name,
		// team and time.
		TableRow.LayoutParams colspan = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		colspan.span = 5;
		TextView datitle1 = new TextView(this);
		datitle1.setTextAppearance(R.style.textmono);
		datitle1.setIncludeFontPadding(false);
		datitle1.setText(myrace[1]);
		datitle1.setPadding(0, 0, 0, padding16);
		crowdcode.addView(datitle1, colspan);
		resultsTable.addView(crowdcode);
		
		// race race subtitle thingy
		
		TableRow datrs = new TableRow(this);
		LinearLayout subtitle2 = new LinearLayout(this);
		subtitle2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		subtitle2.setOrientation(LinearLayout.HORIZONTAL);
		TextView datitler = new TextView(this);
		// Weight 1 lets the title take the spare width, which pushes the start time to the right
		// edge.
		datitler.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
		datitler.setTextAppearance(R.style.textmono);
		datitler.setIncludeFontPadding(false);
		// With field 4 at "34" and 78 race laps, this reads "Race (34/78 Laps)"; with "0" it reads
		// "Race (78 Laps)".
		if (myrace[4].equals("0")) {
			datitler.setText("Race (" + fullinfo[1] + " Laps)");
		} else {
			datitler.setText("Race (" + myrace[4] + "/" + fullinfo[1] + " Laps)");
		}
		datitler.setPadding(0, 0, 0, 0);
		subtitle2.addView(datitler);
		TextView crowdcode1 = new TextView(this);
		crowdcode1.setTextAppearance(R.style.textmono);
		crowdcode1.setIncludeFontPadding(false);
		crowdcode1.setGravity(Gravity.RIGHT);
		crowdcode1.setText("Start: " + whichtimef);
		crowdcode1.setPadding(0, 0, 0, 0);
		subtitle2.addView(crowdcode1);
		datrs.addView(subtitle2, colspan);
		resultsTable.addView(datrs);
		
		// top line
		
		LayoutInflater dividerInflater = LayoutInflater.from(this);
		// The divider is inflated straight into the table, attached as its next child after the
		// subtitle row.
		dividerInflater.inflate(R.layout.inc_div_dark, resultsTable, true);
		
		// results rows
		
		if (myracecode[1].equals("1")) {
			
			// first find all the drivers
			
			String[] nextone = myracecode[3].split("\\_\\_");
			
			// positions after which a gap is added
			
			String[] rflaghappened2 = myracecode[2].split(",");
			// Both comma-separated values must be integers, otherwise parsing or indexing throws.
			int rfh1 = Integer.parseInt(rflaghappened2[0]);
			int rfh2 = Integer.parseInt(rflaghappened2[1]);
			
			// loop through this list of posits and find the driver numbers which equal that driver's number to assign them with
			
			for (int i = 1; i < nextone.length; i++) {
				
				// hit every entry in the list and find out who it's referring to by splitting the ^
				
				String[] souper = nextone[i].split("\\^");
				int d = Integer.parseInt(souper[0]);												// equal to the driver number
				TableRow trwi = new TableRow(this);
				
				// gap before the first row and after the split positions
				
				if ((i == 1) || ((i != 0) && ((i == rfh1 + 1) || (i == rfh2 + 1)))) {
					trwi.setPadding(0, padding8, 0, 0);
				}
				
				// here it goes...
				
				TextView posit = new TextView(this);												// position number
				posit.setTextAppearance(R.style.textmono);
				posit.setIncludeFontPadding(false);
				// One-digit positions get a leading space so monospaced columns line up: "7"
				// becomes " 7".
				if (souper[1].length() < 2) {
					souper[1] = " " + souper[1];
				}
				posit.setText(souper[1]);
				trwi.addView(posit);
				
				// grid number
				
				if (fullinfo[7].equals("s")) {
					String[] nextonea = mysprintcode[3].split("\\_\\_");
					String sprintGrid = "";
					for (int n = 1; n < nextonea.length; n++) {
						String[] souperb = nextonea[n].split("\\^");
						// Matching compares the raw driver-number text. The grid field 2 is used
						// unless it is "0", in which case finishing position 1 is used. A driver
						// absent from that list keeps an empty string, which is padded to a single
						// space.
						if (souperb[0].equals(souper[0])) {
							if (souperb[2].equals("0")) {
								sprintGrid = souperb[1];
							} else {
								sprintGrid = souperb[2];
							}
						}
					}
					TextView sprg = new TextView(this);
					sprg.setTextAppearance(R.style.textmono);
					sprg.setIncludeFontPadding(false);
					if (sprintGrid.length() < 2) {
						sprintGrid = " " + sprintGrid;
					}
					// The trailing space matches the width of the penalty-asterisk column in the
					// qualifying rows.
					sprg.setText(sprintGrid + " ");
					trwi.addView(sprg);
				} else {
					String[] nexton = myqualicode[3].split("\\_\\_");
					String qualiGrid = "";
					for (int j = 1; j < nexton.length; j++) {
						String[] souperc = nexton[j].split("\\^");
						if (souperc[0].equals(souper[0])) {
							if (souperc[2].equals("0")) {
								qualiGrid = souperc[1];
							} else {
								qualiGrid = souperc[2];
							}
						}
					}
					TextView sprg = new TextView(this);
					sprg.setTextAppearance(R.style.textmono);
					sprg.setIncludeFontPadding(false);
					if (qualiGrid.length() < 2) {
						qualiGrid = " " + qualiGrid;
					}
					sprg.setText(qualiGrid + " ");
					trwi.addView(sprg);
				}
				
				// driver names bigly
				
				TextView raceq = new TextView(this);												// race driver names (from the team & driver list)
				raceq.setTextAppearance(R.style.textmono);
				raceq.setIncludeFontPadding(false);
				// Name and team come from the driver-list arrays filled above, keyed by this row's
				// number.
				raceq.setText(drivernames[d]);
				trwi.addView(raceq);
				
				// teams on the right
				
				TextView quali1 = new TextView(this);
				quali1.setTextAppearance(R.style.textmono);
				quali1.setIncludeFontPadding(false);
				quali1.setText(driverteams[d]);
				trwi.addView(quali1);
				
				// racetimes / retirements
				
				String ahcidc = souper[3];
				if (ahcidc.equals("0")) {
					ahcidc = " ";								// blank if it's 0
				}
				ahcidc = "  ".substring(ahcidc.length()) + ahcidc;
				TextView riacp = new TextView(this);
				riacp.setTextAppearance(R.style.textmono);
				riacp.setIncludeFontPadding(false);
				riacp.setGravity(Gravity.RIGHT);
				riacp.setText(souper[2] + " " + ahcidc);
				trwi.addView(riacp);
				
				// woot it works
				
				resultsTable.addView(trwi);
				
			}
			
			// fastest lap
			
			String[] fastestLap = nextone[0].split("\\^");
			TableRow hfsd = new TableRow(this);
			hfsd.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams dv56 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			dv56.span = 5;
			TextView drivinginf = new TextView(this);
			drivinginf.setTextAppearance(R.style.textmono);
			drivinginf.setIncludeFontPadding(false);
			drivinginf.setGravity(Gravity.RIGHT);
			if (fastestLap[0].equals("0")) {
				drivinginf.setText("Fastest Lap: N/A");
			} else {
				// This number must fall within the driver arrays, just like the row numbers above.
				int fastestDriver = Integer.parseInt(fastestLap[0]);
				drivinginf.setText("Fastest Lap: " + fastestLap[2] + ", " + drivernames[fastestDriver] + " " + fastestLap[1]);
			}
			hfsd.addView(drivinginf, dv56);
			resultsTable.addView(hfsd);
			
			//////////////////////// posits complete
			
		} else if (myracecode[1].equals("2")) {
			
			// service data
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			randomc.setText(myracecode[2]);
			random.addView(randomc, randomb);
			resultsTable.addView(random);
			
		} else {
			
			// nothing yet
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			// results not available yet
			randomc.setText("Results not available yet");
			random.addView(randomc, randomb);
			resultsTable.addView(random);
			
		}
		
		// qualifying results
		
		// qualifying title
		
		TableRow datitle3a = new TableRow(this);
		TableRow.LayoutParams colspan1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		colspan1.span = 5;
		LinearLayout subtitle3 = new LinearLayout(this);
		subtitle3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		subtitle3.setOrientation(LinearLayout.HORIZONTAL);
		TextView datitler1 = new TextView(this);
		datitler1.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
		datitler1.setTextAppearance(R.style.textmono);
		datitler1.setIncludeFontPadding(false);
		datitler1.setText("Qualifying");
		datitler1.setPadding(0, padding16, 0, 0);
		subtitle3.addView(datitler1);
		TextView crowdcode2 = new TextView(this);
		crowdcode2.setTextAppearance(R.style.textmono);
		crowdcode2.setIncludeFontPadding(false);
		crowdcode2.setGravity(Gravity.RIGHT);
		crowdcode2.setPadding(0, 0, 0, 0);
		subtitle3.addView(crowdcode2);
		datitle3a.addView(subtitle3, colspan1);
		resultsTable.addView(datitle3a);
		// The divider sits under the qualifying header, mirroring the race block.
		dividerInflater.inflate(R.layout.inc_div_dark, resultsTable, true);
		
		if (myqualicode[1].equals("1")) {
			
			// first find all the drivers again
			
			String[] nextqd = myqualicode[3].split("\\_\\_");
			
			// positions after which a gap is added
			
			String[] rflaghappened1 = myqualicode[2].split(",");
			// Gap positions follow the same rule as the race block and must also be two integers.
			int rfhq1 = Integer.parseInt(rflaghappened1[0]);
			int rfhq2 = Integer.parseInt(rflaghappened1[1]);
			
			// loop through this list of posits and find the driver numbers which equal that driver's number to assign them with
			
			for (int i = 1; i < nextqd.length; i++) {
				
				// hit every entry in the list and find out who it's referring to by splitting the ^
				
				String[] soupes = nextqd[i].split("\\^");
				int dq = Integer.parseInt(soupes[0]);												// equal to the driver number
				TableRow qrwi = new TableRow(this);
				
				// gap before the first row and after the split positions
				
				if ((i == 1) || ((i != 0) && ((i == rfhq1 + 1) || (i == rfhq2 + 1)))) {
					qrwi.setPadding(0, padding8, 0, 0);
				}
				
				// here it goes...
				
				TextView qposit = new TextView(this);												// position number
				qposit.setTextAppearance(R.style.textmono);
				qposit.setIncludeFontPadding(false);
				if (soupes[1].length() < 2) {
					soupes[1] = " " + soupes[1];
				}
				qposit.setText(soupes[1]);
				qrwi.addView(qposit);
				
				// grid position, with an asterisk for a penalty
				
				TextView qqq = new TextView(this);
				qqq.setTextAppearance(R.style.textmono);
				qqq.setIncludeFontPadding(false);
				// Grid field: "0" is blanked to two spaces and one digit is padded, so "0" becomes
				// "  " and "3" becomes " 3".
				if (soupes[2].length() < 2) {
					if (soupes[2].equals("0")) {
						soupes[2] = "  ";
					} else {
						soupes[2] = " " + soupes[2];
					}
				}
				// A "p" in field 4 puts an asterisk in the grid column; otherwise a space keeps
				// the column width fixed.
				if (soupes[4].equals("p")) {
					// if penalty
					qqq.setText(soupes[2] + "*");
				} else {
					qqq.setText(soupes[2] + " ");
				}
				qrwi.addView(qqq);
				
				// driver names bigly
				
				TextView quali1a = new TextView(this);								// race driver names (from the team & driver list)
				quali1a.setTextAppearance(R.style.textmono);
				quali1a.setIncludeFontPadding(false);
				quali1a.setText(drivernames[dq]);
				qrwi.addView(quali1a);
				
				// teams on the right
				
				TextView quali2a = new TextView(this);
				quali2a.setTextAppearance(R.style.textmono);
				quali2a.setIncludeFontPadding(false);
				quali2a.setText(driverteams[dq]);
				qrwi.addView(quali2a);
				
				// qualitimes
				
				String quali4a = "           ".substring(soupes[3].length()) + soupes[3];
				TextView quali3a = new TextView(this);
				quali3a.setTextAppearance(R.style.textmono);
				quali3a.setIncludeFontPadding(false);
				quali3a.setGravity(Gravity.RIGHT);
				quali3a.setText(quali4a);
				qrwi.addView(quali3a);
				resultsTable.addView(qrwi);
				
			}
			
			// A header of "1" suppresses the notice. Any other header appends the inflated notice
			// line showing that header as the 107% time. A header of "2" hides the time text, so
			// only the penalty legend can show.
			if (!nextqd[0].equals("1")) {
				
				// 107% notice
				
				View quali1072 = dividerInflater.inflate(R.layout.inc_quali_line, resultsTable, true);
				// The penalty legend depends on the session's flags field containing "p", not on
				// any single row.
				if (myqualicode[0].contains("p")) {
					// if a penalty
					TextView qp = quali1072.findViewById(R.id.quali_penalty);
					qp.setText("* " + "Penalty");
				}
				TextView qnp = quali1072.findViewById(R.id.quali_107);
				qnp.setText("Q1 107% Time: " + nextqd[0]);
				if (nextqd[0].equals("2")) {
					qnp.setVisibility(View.GONE);
				}
				
			}
			
		} else if (myqualicode[1].equals("2")) {
			
			// service data
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			randomc.setText(myqualicode[2]);
			random.addView(randomc, randomb);
			resultsTable.addView(random);
			
		} else {
			
			// nothing yet
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			randomc.setText("Results not available yet");
			random.addView(randomc, randomb);
			resultsTable.addView(random);
			
		}
		
		// sprint results
		
		if (fullinfo[7].equals("s") || fullinfo[7].equals("sq")) {
			
			// sprint title
			
			TableRow datitle3a1a = new TableRow(this);
			LinearLayout subtitle3a = new LinearLayout(this);
			subtitle3a.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
			subtitle3a.setOrientation(LinearLayout.HORIZONTAL);
			TextView datitler4b = new TextView(this);
			datitler4b.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
			datitler4b.setTextAppearance(R.style.textmono);
			datitler4b.setIncludeFontPadding(false);
			// Sprint laps come from the details and completed laps from race info. Details "24"
			// with info "0" gives "Sprint (24 Laps)", and info "12" gives "Sprint (12/24 Laps)".
			// Details "0" with info "0" gives plain "Sprint".
			if (!fullinfo[2].equals("0") && (myrace[5].equals("0"))) {
				datitler4b.setText("Sprint (" + fullinfo[2] + " Laps)");
			} else if (!myrace[5].equals("0")) {
				datitler4b.setText("Sprint (" + myrace[5] + "/" + fullinfo[2] + " Laps)");
			} else {
				datitler4b.setText("Sprint");
			}
			datitler4b.setPadding(0, padding16, 0, 0);
			subtitle3a.addView(datitler4b);
			TextView crowdcode2a = new TextView(this);
			crowdcode2a.setTextAppearance(R.style.textmono);
			crowdcode2a.setIncludeFontPadding(false);
			crowdcode2a.setGravity(Gravity.RIGHT);
			crowdcode2a.setPadding(0, 0, 0, 0);
			subtitle3a.addView(crowdcode2a);
			datitle3a1a.addView(subtitle3a, colspan1);
			resultsTable.addView(datitle3a1a);
			// A fresh inflater from the same context behaves the same as the earlier one.
			dividerInflater = LayoutInflater.from(this);
			dividerInflater.inflate(R.layout.inc_div_dark, resultsTable, true);
			
			if (mysprintcode[1].equals("1")) {
				
				// first find all the drivers again
				
				String[] nextqdb = mysprintcode[3].split("\\_\\_");
				
				// positions after which a gap is added
				
				String[] rflaghappened1b = mysprintcode[2].split(",");
				int rfhq5 = Integer.parseInt(rflaghappened1b[0]);
				int rfhq6 = Integer.parseInt(rflaghappened1b[1]);
				
				// loop through this list of posits and find the driver numbers which equal that driver's number to assign them with
				
				for (int i = 1; i < nextqdb.length; i++) {
					
					// hit every entry in the list and find out who it's referring to by splitting the ^
					
					String[] soupes1c = nextqdb[i].split("\\^");
					int dq8 = Integer.parseInt(soupes1c[0]);												// equal to the driver number
					TableRow qrwi1b = new TableRow(this);
					
					// gap before the first row and after the split positions
					
					if ((i == 1) || ((i != 0) && ((i == rfhq5 + 1) || (i == rfhq6 + 1)))) {
						qrwi1b.setPadding(0, padding8, 0, 0);
					}
					
					// here it goes...
					
					TextView qposit1a = new TextView(this);												// position number
					qposit1a.setTextAppearance(R.style.textmono);
					qposit1a.setIncludeFontPadding(false);
					if (soupes1c[1].length() < 2) {
						soupes1c[1] = " " + soupes1c[1];
					}
					qposit1a.setText(soupes1c[1]);
					qrwi1b.addView(qposit1a);
					
					// grid position, only shown on a sprint weekend
					
					TextView qqq1 = new TextView(this);
					qqq1.setTextAppearance(R.style.textmono);
					qqq1.setIncludeFontPadding(false);
					// Grid values are shown only for type "s". For "sq", three spaces keep the
					// column as wide as in the other rows.
					if (fullinfo[7].equals("s")) {
						// if sprint race
						if (soupes1c[2].length() < 2) {
							if (soupes1c[2].equals("0")) {
								soupes1c[2] = "  ";
							} else {
								soupes1c[2] = " " + soupes1c[2];
							}
						}
						if (soupes1c[4].equals("p")) {
							// if penalty
							qqq1.setText(soupes1c[2] + "*");
						} else {
							qqq1.setText(soupes1c[2] + " ");
						}
					} else {
						qqq1.setText("   ");
					}
					qrwi1b.addView(qqq1);
					
					// driver names bigly
					
					TextView quali1a1 = new TextView(this);								// race driver names (from the team & driver list)
					quali1a1.setTextAppearance(R.style.textmono);
					quali1a1.setIncludeFontPadding(false);
					quali1a1.setText(drivernames[dq8]);
					qrwi1b.addView(quali1a1);
					
					// teams on the right
					
					TextView quali2aa = new TextView(this);
					quali2aa.setTextAppearance(R.style.textmono);
					quali2aa.setIncludeFontPadding(false);
					quali2aa.setText(driverteams[dq8]);
					qrwi1b.addView(quali2aa);
					
					// sprint times / retirements
					
					String quali4aa = soupes1c[5];
					if (quali4aa.equals("0")) {
						quali4aa = " ";								// blank if it's 0
					}
					quali4aa = "  ".substring(quali4aa.length()) + quali4aa;
					TextView quali3aa = new TextView(this);
					quali3aa.setTextAppearance(R.style.textmono);
					quali3aa.setIncludeFontPadding(false);
					quali3aa.setGravity(Gravity.RIGHT);
					quali3aa.setText(soupes1c[3] + " " + quali4aa);
					qrwi1b.addView(quali3aa);
					resultsTable.addView(qrwi1b);
					
				}
				
			} else if (mysprintcode[1].equals("2")) {
				
				// service data
				
				TableRow random = new TableRow(this);
				random.setPadding(0, padding8, 0, 0);
				TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				randomb.span = 5;
				TextView randomc = new TextView(this);
				randomc.setTextAppearance(R.style.textmono);
				randomc.setIncludeFontPadding(false);
				randomc.setText(mysprintcode[2]);
				random.addView(randomc, randomb);
				resultsTable.addView(random);
				
			} else {
				
				// nothing yet
				
				TableRow random = new TableRow(this);
				random.setPadding(0, padding8, 0, 0);
				TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				randomb.span = 5;
				TextView randomc = new TextView(this);
				randomc.setTextAppearance(R.style.textmono);
				randomc.setIncludeFontPadding(false);
				// results not available yet
				randomc.setText("Results not available yet");
				random.addView(randomc, randomb);
				resultsTable.addView(random);
				
			}
			
		}
		
		// disable the second results button if there's nothing to show
		
		if (fullinfo[8].equals("-")) {
			RadioButton disableSprint = findViewById(R.id.radio_p);
			disableSprint.setEnabled(false);
			disableSprint.setTextColor(ContextCompat.getColor(this, R.color.white50));
		}
		
		//////////////////////// second results table, built from the circuit data
		
		String circuitResults = actualcircuit[1];										// tear the results data from circuit data
		String[] circuitSections = circuitResults.split("\\*\\*");
		
		String[] circuitRace = circuitSections[2].split("\\^\\^\\^");								// race results
		circuitSections[1].split("\\^\\^\\^");
		String[] circuitQualifying = circuitSections[0].split("\\^\\^\\^");								// qualifying (or sprint) results
		
		// first the race results
		
		// race title
		
		TableRow datitle3b = new TableRow(this);
		// colspan keeps its span of 5 from the first title, so this row also stretches across all
		// five columns.
		colspan.span = 5;
		TextView datitle1b = new TextView(this);
		datitle1b.setTextAppearance(R.style.textmono);
		datitle1b.setIncludeFontPadding(false);
		datitle1b.setText(fullinfo[8]);
		datitle1b.setPadding(0, 0, 0, padding16);
		datitle3b.addView(datitle1b, colspan);
		circuitTable.addView(datitle3b);
		
		// race race subtitle thingy
		
		TableRow datrs1 = new TableRow(this);
		TextView datitler1b = new TextView(this);
		datitler1b.setTextAppearance(R.style.textmono);
		datitler1b.setIncludeFontPadding(false);
		datitler1b.setText("Race");
		datitler1b.setPadding(0, 0, 0, 0);
		datrs1.addView(datitler1b, colspan);
		circuitTable.addView(datrs1);
		dividerInflater.inflate(R.layout.inc_div_dark, circuitTable, true);
		
		// results rows
		
		if (circuitRace[1].equals("1")) {
			
			// first find all the drivers
			
			String[] nextone1 = circuitRace[3].split("\\_\\_");
			
			// positions after which a gap is added
			
			String[] rflaghappened4 = circuitRace[2].split(",");
			int rfh7 = Integer.parseInt(rflaghappened4[0]);
			int rfh8 = Integer.parseInt(rflaghappened4[1]);
			
			// loop through this list of posits and find the driver numbers which equal that driver's number to assign them with
			
			for (int i = 1; i < nextone1.length; i++) {
				
				// hit every entry in the list and find out who it's referring to by splitting the ^
				
				String[] souper1 = nextone1[i].split("\\^");
				// Rows here carry "name_team" in field 0 instead of a driver number, so name and
				// team come straight from the row and the driver arrays are not used.
				String[] nameAndTeam = souper1[0].split("\\_");
				TableRow trwi1 = new TableRow(this);
				
				// gap before the first row and after the split positions
				
				if ((i == 1) || ((i != 0) && ((i == rfh7 + 1) || (i == rfh8 + 1)))) {
					trwi1.setPadding(0, padding8, 0, 0);
				}
				
				// here it goes...
				
				TextView posit1 = new TextView(this);												// position number
				posit1.setTextAppearance(R.style.textmono);
				posit1.setIncludeFontPadding(false);
				if (souper1[1].length() < 2) {
					souper1[1] = " " + souper1[1];
				}
				posit1.setText(souper1[1]);
				trwi1.addView(posit1);
				
				// grid number
				
				String[] nexton1 = circuitQualifying[3].split("\\_\\_");
				String circuitGrid = "";
				for (int j = 1; j < nexton1.length; j++) {
					String[] souperb = nexton1[j].split("\\^");
					if (souperb[0].equals(souper1[0])) {
						if (souperb[2].equals("0")) {
							circuitGrid = souperb[1];
						} else {
							circuitGrid = souperb[2];
						}
					}
				}
				TextView sprgq = new TextView(this);
				sprgq.setTextAppearance(R.style.textmono);
				sprgq.setIncludeFontPadding(false);
				if (circuitGrid.length() < 2) {
					circuitGrid = " " + circuitGrid;
				}
				sprgq.setText(circuitGrid + " ");
				trwi1.addView(sprgq);
				
				// driver names bigly
				
				TextView raceq1 = new TextView(this);												// race driver names
				raceq1.setTextAppearance(R.style.textmono);
				raceq1.setIncludeFontPadding(false);
				raceq1.setText(nameAndTeam[0]);
				trwi1.addView(raceq1);
				
				// teams on the right
				
				TextView quali1q = new TextView(this);
				quali1q.setTextAppearance(R.style.textmono);
				quali1q.setIncludeFontPadding(false);
				quali1q.setText(nameAndTeam[1]);
				trwi1.addView(quali1q);
				
				// racetimes / retirements
				
				String ahcidcq = souper1[3];
				if (ahcidcq.equals("0")) {
					ahcidcq = " ";								// blank if it's 0
				}
				ahcidcq = "  ".substring(ahcidcq.length()) + ahcidcq;
				TextView riacpq = new TextView(this);
				riacpq.setTextAppearance(R.style.textmono);
				riacpq.setIncludeFontPadding(false);
				riacpq.setGravity(Gravity.RIGHT);
				riacpq.setText(souper1[2] + " " + ahcidcq);
				trwi1.addView(riacpq);
				
				// woot it works
				
				circuitTable.addView(trwi1);
				
			}
			
			// fastest lap
			
			String[] circuitFastestLap = nextone1[0].split("\\^");
			// Here the header marks no fastest lap with a "-" in field 1, and the name is taken
			// from the "name_team" in field 0.
			String[] fastestNameAndTeam = circuitFastestLap[0].split("\\_");
			TableRow hfsdq = new TableRow(this);
			hfsdq.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams dv56q = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			dv56q.span = 5;
			TextView drivinginfq = new TextView(this);
			drivinginfq.setTextAppearance(R.style.textmono);
			drivinginfq.setIncludeFontPadding(false);
			drivinginfq.setGravity(Gravity.RIGHT);
			if (circuitFastestLap[1].equals("-")) {
				drivinginfq.setText("Fastest Lap: N/A");
			} else {
				drivinginfq.setText("Fastest Lap: " + circuitFastestLap[2] + ", " + fastestNameAndTeam[0] + " " + circuitFastestLap[1]);
			}
			hfsdq.addView(drivinginfq, dv56q);
			circuitTable.addView(hfsdq);
			
			//////////////////////// posits complete
			
		} else if (circuitRace[1].equals("2")) {
			
			// service data
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			randomc.setText(circuitRace[2]);
			random.addView(randomc, randomb);
			circuitTable.addView(random);
			
		} else {
			
			// nothing yet
			
			TableRow random = new TableRow(this);
			random.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams randomb = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			randomb.span = 5;
			TextView randomc = new TextView(this);
			randomc.setTextAppearance(R.style.textmono);
			randomc.setIncludeFontPadding(false);
			// results not available yet
			randomc.setText("Results not available yet");
			random.addView(randomc, randomb);
			circuitTable.addView(random);
			
		}
		
		// now for the qualifying (or sprint) results on this bit
		
		// quali title
		
		TableRow qualititle3b = new TableRow(this);
		TextView qualititle1b = new TextView(this);
		qualititle1b.setTextAppearance(R.style.textmono);
		qualititle1b.setIncludeFontPadding(false);
		// The title is chosen by checking whether flags field 0 contains "s".
		if (circuitQualifying[0].contains("s")) {
			qualititle1b.setText("Sprint");
		} else {
			qualititle1b.setText("Qualifying");
		}
		qualititle1b.setPadding(0, padding16, 0, 0);
		qualititle3b.addView(qualititle1b, colspan);
		circuitTable.addView(qualititle3b);
		dividerInflater.inflate(R.layout.inc_div_dark, circuitTable, true);
		
		// results rows
		
		if (circuitQualifying[1].equals("1")) {
			
			// first find all the drivers
			
			String[] nextoneq = circuitQualifying[3].split("\\_\\_");
			
			// positions after which a gap is added
			
			String[] rflaghappenedq = circuitQualifying[2].split(",");
			int rfhqa = Integer.parseInt(rflaghappenedq[0]);
			int rfhqb = Integer.parseInt(rflaghappenedq[1]);
			
			// loop through this list of posits and find the driver numbers which equal that driver's number to assign them with
			
			for (int i = 1; i < nextoneq.length; i++) {
				
				// hit every entry in the list and find out who it's referring to by splitting the ^
				
				String[] souperqq = nextoneq[i].split("\\^");
				String[] qualiNameAndTeam = souperqq[0].split("\\_");
				TableRow trwiq = new TableRow(this);
				
				// gap before the first row and after the split positions
				
				if ((i == 1) || ((i != 0) && ((i == rfhqa + 1) || (i == rfhqb + 1)))) {
					trwiq.setPadding(0, padding8, 0, 0);
				}
				
				// here it goes...
				
				TextView positq = new TextView(this);												// position number
				positq.setTextAppearance(R.style.textmono);
				positq.setIncludeFontPadding(false);
				if (souperqq[1].length() < 2) {
					souperqq[1] = " " + souperqq[1];
				}
				positq.setText(souperqq[1]);
				trwiq.addView(positq);
				
				// grid position, with an asterisk for a penalty
				
				TextView gridText = new TextView(this);
				gridText.setTextAppearance(R.style.textmono);
				gridText.setIncludeFontPadding(false);
				if (souperqq[2].length() < 2) {
					if (souperqq[2].equals("0")) {
						souperqq[2] = "  ";
					} else {
						souperqq[2] = " " + souperqq[2];
					}
				}
				if (souperqq[4].equals("p")) {
					// if penalty
					gridText.setText(souperqq[2] + "*");
				} else {
					gridText.setText(souperqq[2] + " ");
				}
				trwiq.addView(gridText);
				
				// driver names bigly
				
				TextView raceqq = new TextView(this);												// race driver names
				raceqq.setTextAppearance(R.style.textmono);
				raceqq.setIncludeFontPadding(false);
				raceqq.setText(qualiNameAndTeam[0]);
				trwiq.addView(raceqq);
				
				// teams on the right
				
				TextView quali1qq = new TextView(this);
				quali1qq.setTextAppearance(R.style.textmono);
				quali1qq.setIncludeFontPadding(false);
				quali1qq.setText(qualiNameAndTeam[1]);
				trwiq.addView(quali1qq);
				
				// space for times
				
				String paddedTime = "           ".substring(souperqq[3].length()) + souperqq[3];
				TextView timeText = new TextView(this);
				timeText.setTextAppearance(R.style.textmono);
				timeText.setIncludeFontPadding(false);
				timeText.setGravity(Gravity.RIGHT);
				timeText.setText(paddedTime);
				trwiq.addView(timeText);
				
				// woot it works
				
				circuitTable.addView(trwiq);
				
			}
			
			// Here only "0" suppresses the notice, and the 107% text is never hidden.
			if (!nextoneq[0].equals("0")) {
				
				// 107% notice
				
				View quali1072q = dividerInflater.inflate(R.layout.inc_quali_line, circuitTable, true);
				// As in the first table, the penalty legend follows the flags field containing
				// "p".
				if (circuitQualifying[0].contains("p")) {
					// if a penalty
					TextView qp = quali1072q.findViewById(R.id.quali_penalty);
					qp.setText("* " + "Penalty");
				}
				TextView qnp = quali1072q.findViewById(R.id.quali_107);
				qnp.setText("Q1 107% Time: " + nextoneq[0]);
				
			}
			
		} else if (circuitQualifying[1].equals("2")) {
			
			// service data
			
			TableRow qrwi5 = new TableRow(this);
			qrwi5.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams qualidnf2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			qualidnf2.span = 5;
			TextView qposit5 = new TextView(this);
			qposit5.setTextAppearance(R.style.textmono);
			qposit5.setIncludeFontPadding(false);
			qposit5.setText(circuitQualifying[2]);
			qrwi5.addView(qposit5, qualidnf2);
			circuitTable.addView(qrwi5);
			
		} else {
			
			// nothing yet
			
			TableRow qrwi4 = new TableRow(this);
			qrwi4.setPadding(0, padding8, 0, 0);
			TableRow.LayoutParams qualidnf1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			qualidnf1.span = 5;
			TextView qposit4 = new TextView(this);
			qposit4.setTextAppearance(R.style.textmono);
			qposit4.setIncludeFontPadding(false);
			qposit4.setText("Results not available yet");
			qrwi4.addView(qposit4, qualidnf1);
			circuitTable.addView(qrwi4);
			
		}
		
		// finish
		
		}
		
	}
	
	/**
	 * Home finishes the activity. The super call still runs afterwards, and its value is what gets
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// for actionbar back button
		switch(item.getItemId()){
			case android.R.id.home: {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
}
