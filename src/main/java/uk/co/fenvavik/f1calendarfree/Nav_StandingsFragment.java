/*
 * Shows two standings tables, drivers then constructors, built at runtime from one delimited
 * string cached in shared preferences, and refreshes a count badge on the bottom navigation item
 * with id navigation_news. onCreateView inflates the layout and stores the view, context and
 * resources in fields. It then sets the badge from a stored count and calls showstandings, which
 * parses the cached string into lookup arrays indexed by numbers carried in the data. For each
 * entry it adds one clickable summary row followed by one hidden detail box, and tapping a row
 * toggles that box and flips its expand icon. A parity flag in the data picks which columns of
 * each standings entry act as lookup key and comparison key for the movement arrows.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A fragment whose whole table is created in code on every onCreateView; nothing is recycled, so
 * each call appends rows to the table found in the freshly inflated layout.
 */
public class Nav_StandingsFragment extends Fragment {

    /**
     * Set in onCreateView and read by showstandings for string lookups, so showstandings can only
     * run after onCreateView has assigned it.
     */
    Resources res;
    /**
     * Root of the inflated layout; showstandings looks up the table and the updated label inside
     * it, so it must be assigned first.
     */
    View view;
    /**
     * Host activity as a context, captured in onCreateView; every view created in showstandings
     * uses it.
     */
    private Context mContext;

    /**
     * Order matters here: the fields are assigned before showstandings is called, because that
     * method reads view, mContext and res.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent; the returned tree is kept in the view field and returned at the
        // end, so the framework attaches it.
        view = inflater.inflate(R.layout.nav_fragment_standings, null);

        // getActivity is only non-null while the fragment is attached, which holds during
        // onCreateView.
        mContext = getActivity();

        res = getResources();

// START OF READ BADGE
        String badgeNumber = mContext.getSharedPreferences(res.getString(R.string.spname), 0).getString("co1_badgenumber", "null");

        // The stored count falls back to the text "null" when the key is absent; parsing that, or
        // any non-numeric text, throws and is caught below, giving 0 and so no badge.
        int Int_badgeNumber;
        try {
            Int_badgeNumber = Integer.parseInt(badgeNumber);
        } catch (Throwable tx) {
            // Catching Throwable means any parse failure, not just NumberFormatException, ends as
            // a zero count.
            Int_badgeNumber = 0;
        }

        // Reaches into the host activity's layout, so the activity must contain a
        // BottomNavigationView with id navigation and a menu item navigation_news, or the calls
        // below throw.
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.navigation);
        MenuItem target = bottomNavigationView.getMenu().findItem(R.id.navigation_news);

        // The badge is removed first so that a zero count leaves the item with no badge; a
        // non-zero count then rebuilds it from scratch each time the view is created.
        bottomNavigationView.removeBadge(target.getItemId());

        if (Int_badgeNumber != 0) {

        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(target.getItemId());
        badgeDrawable.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        badgeDrawable.setBadgeTextColor(
                ContextCompat.getColor(mContext, R.color.white90));
        // With a limit of two characters the badge shows at most one digit plus a plus sign, so a
        // count of 12 appears as 9+.
        badgeDrawable.setMaxCharacterCount(2);

            badgeDrawable.setNumber(Int_badgeNumber);
        }

        // STOP OF READ BADGE

        showstandings();

        // The view returned is the one showstandings has already filled with rows.
        return view;
    }

    /**
     * Public, but it depends on view, mContext and res set by onCreateView. It renders a header
     * row, one summary row and one detail box per driver, then a second header and the same pair
     * per constructor, all appended to standings_table in that order.
     */
    public void showstandings() {

        // Dimensions are resolved to whole pixels once and reused for every row below.
        final int padding_16 = mContext.getResources().getDimensionPixelSize(R.dimen.padding16);
        final int padding_8 = mContext.getResources().getDimensionPixelSize(R.dimen.padding8);
        final int padding_4 = mContext.getResources().getDimensionPixelSize(R.dimen.padding4);
        final int iconflagsize_small = mContext.getResources().getDimensionPixelSize(R.dimen.small_flag_14dp);

        // The text "null" is the stored default when the key is missing; in that case the method
        // adds nothing and the table stays as inflated.
        String standingsvalue = getActivity().getSharedPreferences(res.getString(R.string.spname), 0)
                .getString("co1_standings", "null");

        // Any malformed content past this check throws while parsing, since no step below catches
        // exceptions.
        if (!"null".equals(standingsvalue)) {

            final TableLayout standings_table = view.findViewById(R.id.standings_table);
            final TextView updated = view.findViewById(R.id.updated);

            // The four lookup arrays are indexed by numbers taken from the data, so every such
            // number must lie between 0 and 99; a slot that is never filled stays null.
            String UD_Driver_Arr[] = new String[100];
            String UD_Constritem_Arr[] = new String[100];
            String UD_ConstrTeams_Arr[] = new String[100];
            String UD_Team_Arr[] = new String[100];

            // Line breaks are stripped first so they cannot end up inside fields after splitting;
            // the string must still contain at least five sections separated by the literal _*_ or
            // the later indexing throws.
            standingsvalue = standingsvalue.replaceAll("[\n\r]", "");

            String Data_Arr[] = standingsvalue.split("\\_\\*\\_");
            // Data_Arr[0] - updated + base
            // Data_Arr[1] - driver data (UD_Driver_Arr, UD_Team_Arr)
            // Data_Arr[2] - DriverStandings_Arr
            // Data_Arr[3] - constructor data (UD_Constritem_Arr, UD_ConstrTeams_Arr)
            // Data_Arr[4] - TeamStandings_Arr

            //BASE INFO

            String Stand[] = Data_Arr[0].split("\\*\\*");
            // Base fields are separated by a literal double asterisk; field 2 must be an integer,
            // and only its parity is used below to choose the key columns.
            int F_league = Integer.parseInt(Stand[2]);

            // A dash in field 3 means no value there, so the label falls back to field 1.
            if (Stand[3].equals("-")) {
                updated.setText(String.format("Updated %s", Stand[1]));
            } else {
                updated.setText(String.format("Updated %s", Stand[3]));
            }


            //DRIVER STANDINGS

            LayoutInflater inflater = LayoutInflater.from(mContext);

            // The header is inflated straight into a new row, and findViewById is called on that
            // row to reach its text.
            TableRow tableRow = new TableRow(mContext);

            inflater.inflate(R.layout.inc_st_header, tableRow, true);

            final TextView headertext = tableRow.findViewById(R.id.header);
            headertext.setText("Driver standings");

            standings_table.addView(tableRow);

            // Each driver record is a caret-separated list; field 1 is its slot number and field 0
            // its display name.
            String UD_Driver_Inner_Arr[] = Data_Arr[1].split("\\*\\*");

            for (int i = 0; i < UD_Driver_Inner_Arr.length; i++) {
                String UD_Driver_Inner2[] = UD_Driver_Inner_Arr[i].split("\\^");
                // A duplicated slot number lets the later record overwrite the earlier one; a
                // number outside 0 to 99 throws ArrayIndexOutOfBoundsException.
                UD_Driver_Arr[Integer.parseInt(UD_Driver_Inner2[1])] = UD_Driver_Inner2[0];
                // The whole raw record is kept so the row can re-split it later for flag, colour
                // and details.
                UD_Team_Arr[Integer.parseInt(UD_Driver_Inner2[1])] = UD_Driver_Inner_Arr[i];
            }

            // Standings entries are separated by a double asterisk and hold dash-triple separated
            // columns as listed below.
            String DriverStandings_Arr[] = Data_Arr[2].split("\\*\\*");

            // A text-size dimension is reused as the square size of the movement arrow icon.
            int iconsize_20 = mContext.getResources().getDimensionPixelSize(R.dimen.textsize20);

            for (int i = 0; i < DriverStandings_Arr.length; i++) {

                // With an even league flag, column 2 is this entry's key and index, and other
                // entries are searched by column 1; with an odd flag the roles swap. The parsed
                // index selects the driver record, so every index here must have been filled by
                // the driver section above.
                int TypeStandA = 0;
                int TypeStandB = 0;
                int index = 0;

                String DriverStandings_Inner_Arr[] = DriverStandings_Arr[i].split("\\-\\-\\-");
                // 0 - position
                // 1 - propred
                // 2 - propblue
                // 3 - prop purple
                // 4 - points

                if (F_league % 2 == 0) {
                    TypeStandA = 2;
                    TypeStandB = 1;
                    index = Integer.parseInt(DriverStandings_Inner_Arr[2]);
                } else {
                    TypeStandA = 1;
                    TypeStandB = 2;
                    index = Integer.parseInt(DriverStandings_Inner_Arr[1]);
                }

                // Split of the full driver record: 1 car number, 2 birth date, 3 to 10 detail
                // values, 11 flag name, 12 and 13 more details, 14 team colour, so each record
                // needs at least fifteen fields.
                String UD_Team_Inner_Arr[] = UD_Team_Arr[index].split("\\^");

                TableRow tableRow2 = new TableRow(mContext);
                // A fresh row per entry, made clickable with a ripple foreground so the tap
                // handler set at the end gives visual feedback.
                tableRow2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                tableRow2.setClickable(true);
                tableRow2.setFocusable(true);
                tableRow2.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_light));

                // Even rows, first one included, get the striped background; the matching detail
                // box below uses the same test so the pair looks like one block.
                if (i % 2 == 0) {
                    tableRow2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
                }

                // The team colour strip is inflated as the row's first cell and found by id
                // straight after.
                inflater.inflate(R.layout.inc_team_color, tableRow2, true);

                LinearLayout tc_bit = tableRow2.findViewById(R.id.tc_bit);
                // Field 14 is a hex colour without '#', or the marker "rev", which leaves the
                // default colour. Color.parseColor throws on anything else that is not a colour.
                if (!UD_Team_Inner_Arr[14].equals("rev")) {
                    tc_bit.setBackgroundColor(Color.parseColor("#" + UD_Team_Inner_Arr[14]));
                }

                // Cell order in the row is colour strip, position, arrow, flag and name, points,
                // expand icon.
                TextView Textposition = new TextView(mContext);
                Textposition.setTextAppearance(R.style.textw16r);
                Textposition.setText(DriverStandings_Inner_Arr[0]);
                Textposition.setPadding(padding_8, padding_8, 0, padding_8);
                tableRow2.addView(Textposition);

                // Movement arrow

                LinearLayout LayoutQ4 = new LinearLayout(mContext);
                // The arrow sits in its own vertical layout so it can be centred against the
                // taller text cells.
                LayoutQ4.setPadding(padding_4, 0, padding_16, 0);
                LayoutQ4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                LayoutQ4.setOrientation(LinearLayout.VERTICAL);
                LayoutQ4.setGravity(Gravity.CENTER_VERTICAL);

                // If no entry matches in the search below, the image view is added with no image
                // at all.
                ImageView circle = new ImageView(mContext);

                // Must be an integer or parsing throws.
                int old_1 = Integer.parseInt(DriverStandings_Inner_Arr[0]);

                // Scans every entry, the current one included, for one whose search column equals
                // this entry's key; if several match, the last one sets the arrow.
                for (int j = 0; j < DriverStandings_Arr.length; j++) {
                    String DriverStandings_Inner_Arr2[] = DriverStandings_Arr[j].split("\\-\\-\\-");
                    //0 - position
                    //1 - driver number (red)
                    //2 - driver number (blue)
                    //3 - driver number (purple)
                    if (DriverStandings_Inner_Arr2[TypeStandB].equals(DriverStandings_Inner_Arr[TypeStandA])) {
                        // With an odd flag, an entry at position 3 with key 7 that finds the entry
                        // carrying 7 in column 2 at position 5 gets 3 < 5 and so the up arrow;
                        // equal positions give the flat arrow.
                        int new_1 = Integer.parseInt(DriverStandings_Inner_Arr2[0]);
                        if (old_1 < new_1) {
                            circle.setImageResource(R.drawable.ic_arrow_up);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        } else if (old_1 > new_1) {
                            circle.setImageResource(R.drawable.ic_arrow_down);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        } else {
                            circle.setImageResource(R.drawable.ic_arrow_none);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                    }
                }

                circle.setLayoutParams(new LinearLayout.LayoutParams(iconsize_20, iconsize_20));
                LayoutQ4.addView(circle);
                tableRow2.addView(LayoutQ4);

                // Splits the name at its first space only, so later words stay together; a name
                // without a space leaves one part and reading part 1 below throws.
                String DriverName_Arr[] = UD_Driver_Arr[index].split(" ", 2);

                // Holds the flag then the name, side by side.
                LinearLayout prop = new LinearLayout(mContext);
                prop.setPadding(padding_16, padding_8, 0, padding_8);
                prop.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                prop.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                layout.setPadding(0, 0, padding_8, 0);

                // getIdentifier returns 0 when no drawable is named flag_ plus field 11, so the
                // flag name must match a bundled drawable.
                int flagID = getResources().getIdentifier("flag_" + UD_Team_Inner_Arr[11], "drawable", getActivity().getPackageName());
                final ImageView imgView = new ImageView(getActivity());
                imgView.setImageResource(flagID);
                imgView.setBackgroundResource(R.drawable.flag_shape_small);
                // Clipping to the outline rounds the flag to the shape set as its background.
                imgView.setClipToOutline(true);
                imgView.setAdjustViewBounds(true);

                imgView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, iconflagsize_small));
                layout.addView(imgView);
                prop.addView(layout);

                // The rev marker also swaps emphasis: with it, the first name part is semibold and
                // the rest regular; otherwise the first part is regular and the rest semibold.
                if(UD_Team_Inner_Arr[14].equals("rev")){
                    final TextView TextView2 = new TextView(mContext);
                    TextView2.setTextAppearance(R.style.textw16sb);
                    TextView2.setText(DriverName_Arr[0]);
                    prop.addView(TextView2);

                    final TextView TextView3 = new TextView(mContext);
                    TextView3.setTextAppearance(R.style.textw16r);
                    TextView3.setText(" " + DriverName_Arr[1]);
                    prop.addView(TextView3);
                } else {
                    final TextView TextView2 = new TextView(mContext);
                    TextView2.setTextAppearance(R.style.textw16r);
                    TextView2.setText(DriverName_Arr[0]);
                    prop.addView(TextView2);

                    final TextView TextView3 = new TextView(mContext);
                    TextView3.setTextAppearance(R.style.textw16sb);
                    TextView3.setText(" " + DriverName_Arr[1]);
                    prop.addView(TextView3);
                }

                tableRow2.addView(prop);

                // Points text is right-aligned so numbers line up down the column.
                final TextView text4 = new TextView(mContext);
                text4.setTextAppearance(R.style.textw16sb);
                text4.setText(DriverStandings_Inner_Arr[4]);
                text4.setPadding(0, padding_8, 0, padding_8);
                text4.setGravity(Gravity.RIGHT);
                tableRow2.addView(text4);

                LinearLayout LayoutQ2 = new LinearLayout(mContext);
                LayoutQ2.setPadding(padding_16, 0, padding_16, 0);
                LayoutQ2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                LayoutQ2.setOrientation(LinearLayout.VERTICAL);
                LayoutQ2.setGravity(Gravity.CENTER);

                // The expand icon starts in the collapsed state and is swapped by the click
                // handler.
                final ImageView expand = new ImageView(mContext);
                expand.setImageResource(R.drawable.ic_ui_expand_more);
                expand.setScaleType(ImageView.ScaleType.FIT_END);
                LayoutQ2.addView(expand);

                tableRow2.addView(LayoutQ2);
                // The summary row is added before its detail box so the box ends up directly
                // beneath it.
                standings_table.addView(tableRow2);

                // Field 2 is expected as two-digit day, two-digit month and four-digit year at
                // fixed offsets 0, 3 and 6; another layout breaks the substrings or the parsing.
                String birthDate = UD_Team_Inner_Arr[2];
//day/month/year
                int b_year = Integer.parseInt(birthDate.substring(6, 10));
                int b_month = Integer.parseInt(birthDate.substring(3, 5));
                int b_day = Integer.parseInt(birthDate.substring(0, 2));

                // Today's year, month and day are read from the device clock in the default time
                // zone.
                int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
                int month = Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
                int day = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
                int age1 = 0;

                // Year difference, minus one if the birthday has not yet come this year: a
                // birthday on day 15 of the current month, seen on day 10, lowers the difference
                // by one, while on day 15 or later it does not.
                age1 = year - b_year;
                if (month < b_month) {
                    age1 = age1 - 1;
                }
                if (month == b_month) {
                    if (day < b_day) {
                        age1 = age1 - 1;
                    }
                }

                // Detail box for this entry, added to the table as a full-width sibling of its
                // row.
                final LinearLayout infoBox = new LinearLayout(mContext);
                infoBox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                infoBox.setOrientation(LinearLayout.VERTICAL);

                if (i % 2 == 0) {
                    infoBox.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
                }

                // Hidden until the row is tapped; GONE also removes it from the layout so the
                // table stays compact.
                infoBox.setVisibility(View.GONE);

                // Inflating with attachToRoot true returns the parent itself, so infoView is
                // infoBox and the lookups below search its new children.
                View infoView = inflater.inflate(R.layout.inc_st_infobox, infoBox, true);

                LinearLayout linearLayout = infoView.findViewById(R.id.tc_bit_infobox);
                // Same colour rule as the row strip, so the box and its row show the same colour.
                if (!UD_Team_Inner_Arr[14].equals("rev")) {
                    linearLayout.setBackgroundColor(Color.parseColor("#" + UD_Team_Inner_Arr[14]));
                }

                LinearLayout driverlist = infoView.findViewById(R.id.driverlist);

                String info_1 = res.getString(R.string.info_1);
                String text_1 = info_1 + ": " + UD_Team_Inner_Arr[12];
                Spannable spannablechampionship1 = new SpannableString(text_1);
                // Each detail line is label, colon, space, value: the whole text uses the semibold
                // appearance set below and the span from label length plus 2 to the end turns only
                // the value regular.
                spannablechampionship1.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_1.length() + 2, text_1.length(), 0);

                final TextView ftext1 = new TextView(mContext);
                ftext1.setText(spannablechampionship1);
                ftext1.setTextAppearance(R.style.textw16sb);
                ftext1.setIncludeFontPadding(false);

                driverlist.addView(ftext1);

                String info_2 = res.getString(R.string.info_2);
                // The computed age is appended inside the value part, so it is styled regular too.
                String text_2 = info_2 + ": " + UD_Team_Inner_Arr[2] + " (age " + age1 + ")";
                Spannable spannablechampionship2 = new SpannableString(text_2);
                spannablechampionship2.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_2.length() + 2, text_2.length(), 0);

                final TextView ftext2 = new TextView(mContext);

                ftext2.setText(spannablechampionship2);
                ftext2.setTextAppearance(R.style.textw16sb);
                ftext2.setIncludeFontPadding(false);

                driverlist.addView(ftext2);

                String info_3 = res.getString(R.string.info_3);
                String text_3 = info_3 + ": " + UD_Team_Inner_Arr[13];
                Spannable spannablechampionship3 = new SpannableString(text_3);
                spannablechampionship3.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_3.length() + 2, text_3.length(), 0);

                final TextView ftext3 = new TextView(mContext);
                // The bottom padding closes off the first group of detail lines.
                ftext3.setPadding(0, 0, 0, padding_8);
                ftext3.setText(spannablechampionship3);
                ftext3.setTextAppearance(R.style.textw16sb);
                ftext3.setIncludeFontPadding(false);

                driverlist.addView(ftext3);

                String info_4 = res.getString(R.string.info_4);
                String text_4 = info_4 + ": " + UD_Team_Inner_Arr[10];
                Spannable spannablechampionship4 = new SpannableString(text_4);
                spannablechampionship4.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_4.length() + 2, text_4.length(), 0);

                final TextView ftext4 = new TextView(mContext);
                ftext4.setText(spannablechampionship4);
                ftext4.setTextAppearance(R.style.textw16sb);
                ftext4.setIncludeFontPadding(false);

                driverlist.addView(ftext4);

                // Four label and value pairs on one line; no-break spaces keep each label with its
                // colon and value, and only the plain space after the first value allows a break
                // there.
                String info_points = res.getString(R.string.info_5) + ":\u00A0";
                info_points += UD_Team_Inner_Arr[4] + " " + res.getString(R.string.info_6) + ":\u00A0";
                info_points += UD_Team_Inner_Arr[5] + "\u00A0" + res.getString(R.string.info_7) + ":\u00A0";
                info_points += UD_Team_Inner_Arr[6] + "\u00A0" + res.getString(R.string.info_10) + ":\u00A0";
                info_points += UD_Team_Inner_Arr[7];

                Spannable spannablechampionship5 = new SpannableString(info_points);
                // Span offsets follow the fixed separators: two characters after each label and
                // one between a value and the next label. With a 4-character first label and value
                // 12, the first span covers characters 6 to 8; each later start adds the earlier
                // lengths plus 3 more, giving the constants 5, 8 and 11. Changing a separator
                // shifts every later span.
                spannablechampionship5.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), res.getString(R.string.info_5).length() + 2, res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + 2, 0);
                spannablechampionship5.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + 5, res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + UD_Team_Inner_Arr[5].length() + 5, 0);
                spannablechampionship5.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + UD_Team_Inner_Arr[5].length() + res.getString(R.string.info_7).length() + 8, res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + UD_Team_Inner_Arr[5].length() + UD_Team_Inner_Arr[6].length() + res.getString(R.string.info_7).length() + 8, 0);
                spannablechampionship5.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + UD_Team_Inner_Arr[5].length() + res.getString(R.string.info_7).length() + UD_Team_Inner_Arr[6].length() + res.getString(R.string.info_10).length() + 11, res.getString(R.string.info_5).length() + UD_Team_Inner_Arr[4].length() + res.getString(R.string.info_6).length() + UD_Team_Inner_Arr[5].length() + UD_Team_Inner_Arr[6].length() + res.getString(R.string.info_7).length() + UD_Team_Inner_Arr[7].length() + res.getString(R.string.info_10).length() + 11, 0);

                final TextView ftext5 = new TextView(mContext);
                ftext5.setText(spannablechampionship5);
                ftext5.setTextAppearance(R.style.textw16sb);
                ftext5.setIncludeFontPadding(false);

                driverlist.addView(ftext5);

                String info_8 = res.getString(R.string.info_11);
                // Keeps only the second dash-separated piece of field 8, so that field must
                // contain a dash.
                String info_0 = UD_Team_Inner_Arr[8].split("-")[1];
                String text_8 = info_8 + ": " + info_0;
                Spannable spannablechampionship8 = new SpannableString(text_8);
                spannablechampionship8.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_8.length() + 2, text_8.length(), 0);

                final TextView ftext8 = new TextView(mContext);
                ftext8.setText(spannablechampionship8);
                ftext8.setTextAppearance(R.style.textw16sb);
                ftext8.setIncludeFontPadding(false);

                driverlist.addView(ftext8);

                String info_5 = res.getString(R.string.info_8);
                String text_5 = info_5 + ": " + UD_Team_Inner_Arr[9];
                Spannable spannablechampionship5_u = new SpannableString(text_5);
                spannablechampionship5_u.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_5.length() + 2, text_5.length(), 0);

                final TextView ftext5_u = new TextView(mContext);
                // Bottom padding closes off the second group of detail lines.
                ftext5_u.setPadding(0, 0, 0, padding_8);
                ftext5_u.setText(spannablechampionship5_u);
                ftext5_u.setTextAppearance(R.style.textw16sb);
                ftext5_u.setIncludeFontPadding(false);

                driverlist.addView(ftext5_u);

                String info_6 = res.getString(R.string.info_9);
                String text_6 = info_6 + ": " + UD_Team_Inner_Arr[3];
                Spannable spannablechampionship6 = new SpannableString(text_6);
                spannablechampionship6.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_6.length() + 2, text_6.length(), 0);

                final TextView ftext6 = new TextView(mContext);
                ftext6.setText(spannablechampionship6);
                ftext6.setTextAppearance(R.style.textw16sb);
                ftext6.setIncludeFontPadding(false);

                driverlist.addView(ftext6);

                // The number circle drawable is tinted and then wrapped before being set as the
                // circle's background.
                Drawable mDrawable = AppCompatResources.getDrawable(mContext, R.drawable.circle_number);
                DrawableCompat.setTint(mDrawable, ContextCompat.getColor(mContext, R.color.white90));
                Drawable mDrawableCompat = DrawableCompat.wrap(mDrawable);

                LinearLayout dr_cir = infoView.findViewById(R.id.dr_cir);
                dr_cir.setBackground(mDrawableCompat);

                TextView dr_num = infoView.findViewById(R.id.dr_num);
                dr_num.setText(UD_Team_Inner_Arr[1]);
                // The number gets one text colour by default and a different one on even rows,
                // matching the striping test used for the row and box.
                dr_num.setTextColor(ContextCompat.getColor(mContext, R.color.background));

                if (i % 2 == 0) {
                    dr_num.setTextColor(ContextCompat.getColor(mContext, R.color.background_standings_circle));
                }

                // Added after the row, keeping the row then box order in the table.
                standings_table.addView(infoBox);

                // The listener captures this iteration's own box and icon, so each row toggles
                // only its own details.
                tableRow2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (infoBox.getVisibility() == View.VISIBLE) {
                            infoBox.setVisibility(View.GONE);
                            expand.setImageResource(R.drawable.ic_ui_expand_more);
                        } else {
                            infoBox.setVisibility(View.VISIBLE);
                            expand.setImageResource(R.drawable.ic_ui_expand_less);
                        }
                    }
                });
            }

            //TEAM STANDINGS

            LayoutInflater inflater3 = LayoutInflater.from(mContext);

            // Constructor section starts with its own header row, using the same layout as the
            // driver header.
            TableRow tableRow5 = new TableRow(mContext);

            inflater3.inflate(R.layout.inc_st_header, tableRow5, true);

            final TextView headertext3 = tableRow5.findViewById(R.id.header);
            headertext3.setText("Constructor standings");

            standings_table.addView(tableRow5);

            // Team records put the slot number in field 0 and the name in field 1, the reverse of
            // driver records.
            String UD_ConstrTeams_Inner_Arr[] = Data_Arr[3].split("\\*\\*");

            for (int i = 0; i < UD_ConstrTeams_Inner_Arr.length; i++) {
                String UD_Team2_Inner_Arr[] = UD_ConstrTeams_Inner_Arr[i].split("\\^");
                // Same rules as the driver slots: 0 to 99, and a repeated number overwrites.
                UD_Constritem_Arr[Integer.parseInt(UD_Team2_Inner_Arr[0])] = UD_Team2_Inner_Arr[1];
                UD_ConstrTeams_Arr[Integer.parseInt(UD_Team2_Inner_Arr[0])] = UD_ConstrTeams_Inner_Arr[i];
            }

            // Same column layout and parity rule as the driver standings.
            String TeamStandings_Arr[] = Data_Arr[4].split("\\*\\*");

            for (int i = 0; i < TeamStandings_Arr.length; i++) {

                // Same parity choice as for drivers; the parsed index must name a slot filled by
                // the team section above.
                int TypeStandA = 0;
                int TypeStandB = 0;

                int index = 0;

                String TeamStandings_Inner_Arr[] = TeamStandings_Arr[i].split("\\-\\-\\-");
                // 0 - position
                // 1 - team red
                // 2 - team blue
                // 3 - team purple
                // 4 - points

                if (F_league % 2 == 0) {
                    TypeStandA = 2;
                    TypeStandB = 1;
                    index = Integer.parseInt(TeamStandings_Inner_Arr[2]);
                } else {
                    TypeStandA = 1;
                    TypeStandB = 2;
                    index = Integer.parseInt(TeamStandings_Inner_Arr[1]);
                }

                // Split of the full team record: 2 to 4, 6, 7 and 9 are detail values, 5 the flag
                // name, 8 the colour, so at least ten fields are needed.
                String UD_Team2_Inner_Arr[] = UD_ConstrTeams_Arr[index].split("\\^");

                TableRow tableRow6 = new TableRow(mContext);
                tableRow6.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                tableRow6.setClickable(true);
                tableRow6.setFocusable(true);
                tableRow6.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_light));

                if (i % 2 == 0) {
                    tableRow6.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
                }

                inflater3.inflate(R.layout.inc_team_color, tableRow6, true);

                LinearLayout tc_bit = tableRow6.findViewById(R.id.tc_bit);
                // Unlike drivers, no rev check is made, so field 8 must always be a hex colour
                // without the hash sign or parseColor throws.
                tc_bit.setBackgroundColor(Color.parseColor("#" + UD_Team2_Inner_Arr[8]));

                TextView Textposition = new TextView(mContext);
                Textposition.setTextAppearance(R.style.textw16r);
                Textposition.setText(TeamStandings_Inner_Arr[0]);
                Textposition.setPadding(padding_8, padding_8, 0, padding_8);
                tableRow6.addView(Textposition);

                // Movement arrow

                LinearLayout LayoutQ4 = new LinearLayout(mContext);
                LayoutQ4.setPadding(padding_4, 0, padding_16, 0);
                LayoutQ4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                LayoutQ4.setOrientation(LinearLayout.VERTICAL);
                LayoutQ4.setGravity(Gravity.CENTER_VERTICAL);

                ImageView circle = new ImageView(mContext);

                // Arrow logic identical to the driver rows: last matching entry wins, and no match
                // leaves the image empty.
                int old_1 = Integer.parseInt(TeamStandings_Inner_Arr[0]);

                for (int j = 0; j < TeamStandings_Arr.length; j++) {
                    String TeamStandings_Inner_Arr2[] = TeamStandings_Arr[j].split("\\-\\-\\-");
                    //0 - position
                    //1 - team number (red)
                    //2 - team number (blue)
                    //3 - team number (purple)
                    if (TeamStandings_Inner_Arr2[TypeStandB].equals(TeamStandings_Inner_Arr[TypeStandA])) {
                        int new_1 = Integer.parseInt(TeamStandings_Inner_Arr2[0]);
                        if (old_1 < new_1) {
                            circle.setImageResource(R.drawable.ic_arrow_up);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        } else if (old_1 > new_1) {
                            circle.setImageResource(R.drawable.ic_arrow_down);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        } else {
                            circle.setImageResource(R.drawable.ic_arrow_none);
                            circle.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                    }
                }

                circle.setLayoutParams(new LinearLayout.LayoutParams(iconsize_20, iconsize_20));
                LayoutQ4.addView(circle);
                tableRow6.addView(LayoutQ4);

                LinearLayout prop = new LinearLayout(mContext);
                prop.setPadding(padding_16, padding_8, 0, padding_8);
                prop.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                prop.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                layout.setPadding(0, 0, padding_8, 0);

                // Flag name comes from field 5, with the same zero result when no drawable
                // matches.
                int flagID = getResources().getIdentifier("flag_" + UD_Team2_Inner_Arr[5], "drawable", getActivity().getPackageName());

                final ImageView imgView = new ImageView(getActivity());
                imgView.setImageResource(flagID);
                imgView.setBackgroundResource(R.drawable.flag_shape_small);
                imgView.setClipToOutline(true);
                imgView.setAdjustViewBounds(true);

                imgView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, iconflagsize_small));
                layout.addView(imgView);
                prop.addView(layout);

                final TextView TextView2 = new TextView(mContext);
                TextView2.setTextAppearance(R.style.textw16sb);
                // The name is taken from the lookup array rather than re-split from the record.
                TextView2.setText(UD_Constritem_Arr[index]);
                prop.addView(TextView2);

                tableRow6.addView(prop);

                final TextView text4 = new TextView(mContext);
                text4.setTextAppearance(R.style.textw16sb);
                text4.setText(TeamStandings_Inner_Arr[4]);
                text4.setPadding(0, padding_8, 0, padding_8);
                text4.setGravity(Gravity.RIGHT);
                tableRow6.addView(text4);

                LinearLayout LayoutQ2 = new LinearLayout(mContext);
                LayoutQ2.setPadding(padding_16, 0, padding_16, 0);
                LayoutQ2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                LayoutQ2.setOrientation(LinearLayout.VERTICAL);
                LayoutQ2.setGravity(Gravity.CENTER);

                final ImageView expand = new ImageView(mContext);
                expand.setImageResource(R.drawable.ic_ui_expand_more);
                expand.setScaleType(ImageView.ScaleType.FIT_END);
                LayoutQ2.addView(expand);

                tableRow6.addView(LayoutQ2);
                standings_table.addView(tableRow6);

                // Team detail box, hidden and striped exactly like the driver one.
                final LinearLayout teamInfoBox = new LinearLayout(mContext);
                teamInfoBox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                teamInfoBox.setOrientation(LinearLayout.VERTICAL);

                if (i % 2 == 0) {
                    teamInfoBox.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
                }

                teamInfoBox.setVisibility(View.GONE);

                // Again returns teamInfoBox itself, and the ids below are found inside it.
                View infoView = inflater3.inflate(R.layout.inc_st_infobox, teamInfoBox, true);

                LinearLayout linearLayout = infoView.findViewById(R.id.tc_bit_infobox);
                // Same unconditional colour parse as the row strip.
                linearLayout.setBackgroundColor(Color.parseColor("#" + UD_Team2_Inner_Arr[8]));

                LinearLayout driverlist2 = infoView.findViewById(R.id.driverlist);

                String info_1 = res.getString(R.string.info_1);
                // Same label-bold, value-regular span pattern as the driver details.
                String text_1 = info_1 + ": " + UD_Team2_Inner_Arr[6];
                Spannable spannablechampionship1 = new SpannableString(text_1);
                spannablechampionship1.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_1.length() + 2, text_1.length(), 0);

                final TextView ftext1 = new TextView(mContext);
                ftext1.setText(spannablechampionship1);
                ftext1.setTextAppearance(R.style.textw16sb);
                ftext1.setIncludeFontPadding(false);

                driverlist2.addView(ftext1);

                String info_2 = res.getString(R.string.t_info_1);
                String text_2 = info_2 + ": " + UD_Team2_Inner_Arr[2];
                Spannable spannablechampionship2 = new SpannableString(text_2);
                spannablechampionship2.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_2.length() + 2, text_2.length(), 0);

                final TextView ftext2 = new TextView(mContext);

                ftext2.setText(spannablechampionship2);
                ftext2.setTextAppearance(R.style.textw16sb);
                ftext2.setIncludeFontPadding(false);

                driverlist2.addView(ftext2);

                String info_3 = res.getString(R.string.t_info_2);
                String text_3 = info_3 + ": " + UD_Team2_Inner_Arr[7];
                Spannable spannablechampionship3 = new SpannableString(text_3);
                spannablechampionship3.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_3.length() + 2, text_3.length(), 0);

                final TextView ftext3 = new TextView(mContext);
                // Bottom padding closes off the first group.
                ftext3.setPadding(0, 0, 0, padding_8);
                ftext3.setText(spannablechampionship3);
                ftext3.setTextAppearance(R.style.textw16sb);
                ftext3.setIncludeFontPadding(false);

                driverlist2.addView(ftext3);

                String info_4 = res.getString(R.string.t_info_4);
                String text_4 = info_4 + ": " + UD_Team2_Inner_Arr[9];
                Spannable spannablechampionship4 = new SpannableString(text_4);
                spannablechampionship4.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_4.length() + 2, text_4.length(), 0);

                final TextView ftext4 = new TextView(mContext);
                ftext4.setText(spannablechampionship4);
                ftext4.setTextAppearance(R.style.textw16sb);
                ftext4.setIncludeFontPadding(false);

                driverlist2.addView(ftext4);

                String info_8 = res.getString(R.string.info_8);
                String text_8 = info_8 + ": " + UD_Team2_Inner_Arr[4];
                Spannable spannablechampionship8 = new SpannableString(text_8);
                spannablechampionship8.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), info_8.length() + 2, text_8.length(), 0);

                final TextView ftext8 = new TextView(mContext);
                // Bottom padding sets off the multi-line field that follows.
                ftext8.setPadding(0, 0, 0, padding_8);
                ftext8.setText(spannablechampionship8);
                ftext8.setTextAppearance(R.style.textw16sb);
                ftext8.setIncludeFontPadding(false);

                driverlist2.addView(ftext8);

                // Label and value sit side by side here so a multi-line value stays to the right
                // of the label.
                LinearLayout ride_constr = new LinearLayout(mContext);
                ride_constr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                String info_7 = res.getString(R.string.t_info_3);

                final TextView ftext7 = new TextView(mContext);

                ftext7.setText(info_7 + ": ");
                ftext7.setTextAppearance(R.style.textw16sb);
                ftext7.setIncludeFontPadding(false);

                ride_constr.addView(ftext7);

                String v_info_7 = UD_Team2_Inner_Arr[3];

                // Field 3 holds underscore-separated items shown one per line: A_B_C becomes A, B
                // and C on three lines.
                String constrlist2[] = v_info_7.split("_");
                v_info_7 = "";

                // Appends a newline after every item except the last, so the text has no trailing
                // line break.
                for (int j = 0; j <= constrlist2.length - 1; j++) {
                    if (j != constrlist2.length - 1) {
                        v_info_7 += constrlist2[j] + "\n";
                    } else {
                        v_info_7 += constrlist2[j];
                    }
                }

                final TextView ftext7_val = new TextView(mContext);
                ftext7_val.setText(v_info_7);
                ftext7_val.setTextAppearance(R.style.textw16r);
                ftext7_val.setIncludeFontPadding(false);

                ride_constr.addView(ftext7_val);

                driverlist2.addView(ride_constr);
                // Box added after its row, same ordering as the driver section.
                standings_table.addView(teamInfoBox);

                // Toggles this team's box and its expand icon, just as the driver rows do.
                tableRow6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (teamInfoBox.getVisibility() == View.VISIBLE) {
                            teamInfoBox.setVisibility(View.GONE);
                            expand.setImageResource(R.drawable.ic_ui_expand_more);
                        } else {
                            teamInfoBox.setVisibility(View.VISIBLE);
                            expand.setImageResource(R.drawable.ic_ui_expand_less);
                        }
                    }
                });


            }
        }

    }
}
