package via.rider.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import smart.detroit.R;
import via.rider.configurations.Country;

/**
 * Rows of countries (flag, name, dialling code) and of the letter headers between them, which are
 * countries with a one-letter name and no code or flag.
 */
public class CountryListAdapter extends ArrayAdapter<Country> {

    private final List<Country> countries;

    public CountryListAdapter(Context context, List<Country> countries) {
        super(context, R.layout.country_list_item, countries);
        this.countries = countries;
    }

    public List<Country> getCountries() {
        return countries;
    }

    /** The row of the country with that country's ISO code, or 0 if it isn't listed. */
    public int getCountryPosition(Country country) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getIso().equals(country.getIso())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.country_list_item, parent, false);
        Country country = countries.get(position);
        boolean header = country.getFlagResId() == 0;
        ImageView flag = row.findViewById(R.id.country_flag);
        TextView name = row.findViewById(R.id.country_name);
        TextView code = row.findViewById(R.id.country_code);
        flag.setVisibility(header ? View.GONE : View.VISIBLE);
        if (!header) {
            flag.setImageResource(country.getFlagResId());
        }
        name.setText(country.getName());
        name.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        code.setText(country.getPhoneCode());
        return row;
    }
}
