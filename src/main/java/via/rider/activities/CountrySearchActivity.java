package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import smart.detroit.R;

import via.rider.adapters.CountryListAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.configurations.Country;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.CountryRepository;

public class CountrySearchActivity extends BaseToolbarActivity implements View.OnClickListener {
	//region Fields

	private List<Country> countries;
	private ListView countriesList;
	/**
	 * These are static and shared by every instance. The touch listener sets them and the scroll
	 * listener shifts them.
	 */
	protected static float touchX, touchY;
	protected CustomTextView selectedIndexText;
	private List<String> sectionLabels;
	private int sectionCount;
	private CustomEditText searchEditText;
	private LinearLayout searchButton;
	private LinearLayout searchView;
	private CountryListAdapter countryAdapter;

	protected int sideIndexHeight;
	private LinearLayout sideIndexLayout;

	// number of items in the countries list, including section headers
	protected int itemCount = 0;

	// index of the first country of each first letter in the source countries list
	protected List<Integer> sectionPositions = new ArrayList<>();
	//endregion

	@Override
	public int getLayoutResId() {
		return R.layout.country_search_activity;
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected int getNavigationIconRes() {
		return R.drawable.ic_back_arrow;
	}

	//region Methods

	public CountrySearchActivity()  {
		sectionLabels = new ArrayList<>();
	}

	private void hideSearchView() {
		KeyboardUtils.hideKeyboard(this);
		searchView.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
		// Clearing the text fires the search watcher, which restores the full unfiltered list.
		searchEditText.getText().clear();
	}

	/**
	 * Convert a list of countries to a list of sections, where each section is a country with empty values
	 * and with a name that is the uppercase first letter of the following country name
	 *
	 * @param countries list of countries to add headers to
	 * @return list of countries with sections
	 */
	private List<Country> insertSectionHeaders(List<Country> countries) {
		// Example: [Albania, Algeria, Belgium] becomes [A, Albania, Algeria, B, Belgium], and
		// sectionPositions becomes 0 and 2. These are indexes in the source list, not the displayed
		// list.
		sectionPositions.clear();
		List<Country> formattedCountries = new ArrayList<>();
		String lastFirstLetter = null;
		for(int i=0; i<countries.size(); i++) {
			Country country = countries.get(i);
			// Each name must be non-empty, since substring(0,1) throws on an empty name. Letters
			// are compared ignoring case.
			String curFirstLetter = country.getName().substring(0,1).toLowerCase(Locale.US);
			if(!curFirstLetter.equalsIgnoreCase(lastFirstLetter)) {
				formattedCountries.add(new Country(curFirstLetter.toUpperCase(Locale.US), "", "", 0));
				sectionPositions.add(i);
				lastFirstLetter = curFirstLetter;
			}

			formattedCountries.add(country);
		}

		return formattedCountries;
	}

	/**
	 * Finds the sections of the array of strings passed as input. Each section is represented by an Object[] with
	 * three fields: the letter representing the section, the group start position, and the group end position
	 * @param letters the array with the letters
	 * @return list of Object[] with letter, group start position, and group end position
	 */
	private ArrayList<Object[]> computeSections(String[] letters) {
		// Input is the first letter of every displayed row, headers included. Example: [A,A,A,B,B]
		// first yields the placeholder ["",-1,-1], which is dropped, then [A,0,2] and [B,3,4]. The
		// start is the header row and the end is the last country. An empty array gives an empty
		// list.
		ArrayList<Object[]> sections = new ArrayList<>();
		int startIndex = 0;
		String previous = "";
		for (int i = 0; i < letters.length; i++) {
			String current = letters[i];
			if (!current.equalsIgnoreCase(previous)) {
				int endIndex = i - 1;
				startIndex = startIndex - 1;
				sections.add(new Object[]{previous, startIndex, endIndex});
				previous = current;
				startIndex = i + 1;
			}
		}

		sections.add(new Object[]{previous, startIndex - 1, letters.length - 1});
		// discard first section since it's an empty placeholder
		if (sections.size() > 0) {
			sections.remove(0);
		}

		return sections;
	}

	private void setupToolbarTitle() {
		CustomTextView toolbarTitle = findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.countries_title));
	}

	private boolean matchesQuery(Country country, String query) {

		// Removes the listed punctuation and Latin letters, keeping digits for phone code
		// matching. "+49" becomes "49". If nothing is left, only the name prefix is checked.
		String searchQuery = query.replaceAll("[-+.^:,a-zA-Z]", "");
		if(TextUtils.isEmpty(searchQuery)) {
			return country.getName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US));
		} else {
			return country.getName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US)) ||
					country.getPhoneCode().contains(searchQuery);
		}
	}

	//endregion

	//region Class-Private Methods

	private boolean onSideIndexTouch(View view, MotionEvent motionEvent) {
		touchX = motionEvent.getX();
		touchY = motionEvent.getY();
		scrollToTouchedSection();
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
			selectedIndexText.setText("");
		}
		return false;
	}

	private void onCountryItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Country selectedCountry = countryAdapter.getItem(position);
		// don't react to first letter placeholder country
		if (selectedCountry != null && selectedCountry.getName().length() > 1) {
			selectCountry(selectedCountry);
		}
	}

	private void filterCountries(String query) {
		if(query != null && !query.trim().isEmpty()) {
			List<Country> filteredCountries = new ArrayList<>();
			for(Country country : countries) {
				if(matchesQuery(country, query)) {
					filteredCountries.add(country);
				}
			}

			// When no prefix or phone code matches, names containing the query anywhere are
			// accepted instead.
			if(filteredCountries.isEmpty()) {
				for(Country country : countries) {
					if(country.getName().toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) {
						filteredCountries.add(country);
					}
				}
			}

			showCountries(filteredCountries);
		} else {
			showCountries(countries);
		}
	}

	private void showCountries(List<Country> countries) {
		List<Country> formatedCountries = insertSectionHeaders(countries);
		itemCount = formatedCountries.size();
		countryAdapter = new CountryListAdapter(this, formatedCountries);
		countriesList.setAdapter(countryAdapter);
		countriesList.setOnItemClickListener((parent, view, position, id) -> onCountryItemClick(parent, view, position, id));
        buildSideIndex();
	}

	//endregion

	//region Overrides

	@Override
	protected int getNavigationDescriptionRes() {
		// The talkback title changes only when the extra is present and true; otherwise the base
		// title is used.
		return getIntent() != null &&
			getIntent().getBooleanExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", false) ?
			R.string.talkback_back_to_forgot_pwd
			: super.getNavigationDescriptionRes();
	}

	public void scrollToTouchedSection() {
		// Example: a height of 1000 with 20 sections gives 50 pixels per section, so touchY 120
		// maps to section 2. Out-of-range results are clamped below.
		double scrollHeightPerSection = (double) sideIndexHeight / (double)sectionCount;
		int sectionIndex = (int) (touchY / scrollHeightPerSection);
		if (sectionIndex < 0) {
			sectionIndex = 0;
		} else if (sectionIndex >= sectionPositions.size()) {
			sectionIndex = sectionPositions.size() - 1;
		}

		// Fewer labels than sections may be shown: the label at the touched height is the one shown.
		selectedIndexText.setText(sectionLabels.get(sectionIndex * sectionLabels.size() / sectionPositions.size()));
		ListView countriesList = findViewById(R.id.countries_list);
		// Adding sectionIndex skips the header rows inserted before this section. Source position
		// 2 of section 1 becomes list row 3, which is the B header.
		int index = sectionPositions.get(sectionIndex) + sectionIndex;
		if (index > itemCount) {
			index = itemCount;
		}
		countriesList.setSelection(index);
	}

	public void buildSideIndex() {
		final LinearLayout sideIndex = findViewById(R.id.sideIndex);
		sideIndexHeight = sideIndex.getHeight();
		// the view may not be measured yet; fall back to the screen height
		if (sideIndexHeight == 0) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			sideIndexHeight = size.y;
		}
		sideIndex.removeAllViews();
		sectionLabels.clear();
		// set again below when there are sections to touch
		sideIndex.setOnTouchListener(null);
		// use the currently shown countries if the adapter exists
		List<Country> curCountries = countryAdapter != null ? countryAdapter.getCountries() : countries;

		//generate an array with the first letter of the countries
		String[] firstLetters = new String[curCountries.size()];
		int i = 0;
		for (Country country : curCountries) {
			firstLetters[i] = country.getName().substring(0, 1);
			i++;
		}

		//get the sections and their position
		ArrayList<Object[]> sectionData = computeSections(firstLetters);

		//operate with the section data
		sectionCount = sectionData.size();

		//limit the number of sections according to the height avaible in the layout
		int maxSections = (int) Math.floor(sideIndexHeight / 25);

		// The count is halved until it fits, then every scrollRate-th section is shown. Example:
		// 26 sections with room for 10 gives 13, then 6; the integer division 26/6 gives a rate of
		// 4, so the letters at 1, 5, 9, …, 25 are shown, which is 7 labels.
		int shownSections = sectionCount;
		if (shownSections > 0) {
			// reduce indexes letters in string geometrically
			while (shownSections > maxSections) {
				shownSections = shownSections / 2;
			}
			double scrollRate = sectionCount / shownSections;
			for (double sectionNumber = 1; sectionNumber <= sectionCount; sectionNumber += scrollRate) {
				//set the section letters to the side index linear layout
				String sectionLetter = sectionData.get((int) sectionNumber - 1)[0].toString();
				CustomTextView tv = new CustomTextView(this);
				tv.setTypefaceFromString(getString(R.string.typeface_regular));
				tv.setText(sectionLetter);
				tv.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				// Labels are appended in the same order as the letters added to the side index.
				sectionLabels.add(sectionLetter);
				sideIndex.addView(tv);
			}

			sideIndex.setOnTouchListener((v, me) -> onSideIndexTouch(v, me));
		}

	}

	@Override
	public void onBackPressed() {
		KeyboardUtils.hideKeyboard(this);
		if (searchView.getVisibility() == View.VISIBLE) {
			hideSearchView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.countries_search_btn) {
			searchView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
			searchEditText.requestFocus();
			KeyboardUtils.showKeyboard(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupToolbarTitle();

		countriesList = findViewById(R.id.countries_list);
		selectedIndexText = findViewById(R.id.selectedIndex);
		searchButton = findViewById(R.id.countries_search_btn);
		searchButton.setContentDescription(getString(R.string.talkback_search_box, getString(R.string.countries_search)));
		searchButton.setOnClickListener(this);
		searchView = findViewById(R.id.countries_search_view);

		countries = CountryRepository.getCountries(this);
		showCountries(countries);
		sideIndexLayout = findViewById(R.id.sideIndex);
		sideIndexLayout.setOnClickListener(this);
		sideIndexHeight = sideIndexLayout.getHeight();

		new GestureDetector(this, new SideIndexGestureListener());

		//search countries
		searchEditText = findViewById(R.id.countries_search_et);
		searchEditText.addTextChangedListener(new EditTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				filterCountries(s.toString());
			}
		});

		// mark original country
		if (getIntent().getSerializableExtra("original.country.extra") != null) {
			// Scrolls the list so the country passed in by the caller is visible.
			countriesList.setSelection(countryAdapter.getCountryPosition((Country) getIntent().getSerializableExtra("original.country.extra")));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// getHeight() is usually 0 during onCreate. By the time the window gains focus the layout
		// is measured, so the side index is rebuilt at its real size.
		super.onWindowFocusChanged(hasFocus);
		// rebuild the side index now that the layout may be measured
		buildSideIndex();
	}

	//endregion

	public void selectCountry(Country country) {
		KeyboardUtils.hideKeyboard(this);
		Intent intent = new Intent();
		intent.putExtra("result.selected.country.extra", country);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	//region Class-Private Classes
	private class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		//region Overrides

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// GestureDetector reports distance as previous position minus current, so subtracting
			// it follows the finger.
			touchX -= distanceX;
			touchY -= distanceY;
			if (touchX >= 0 && touchY >= 0) {
				CountrySearchActivity.this.scrollToTouchedSection();
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		//endregion
	}
	//endregion
}
