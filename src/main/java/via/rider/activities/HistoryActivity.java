package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.request.GetRideHistoryRequest;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DateFormatter;
import via.rider.util.formatters.AddressFormatter;

/** The rider's past rides from the backend, newest first: when, the amount and the route. A tap opens the ride. */
public class HistoryActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<PaymentEvent> adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.history_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.history_title);
        adapter = new ArrayAdapter<PaymentEvent>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                PaymentEvent event = getItem(position);
                RideHistoryDetails ride = event.getRideHistoryDetails();
                ((TextView) row.findViewById(android.R.id.text1)).setText(getString(R.string.history_row_when,
                        DateFormatter.formatDate(event.getEventTs()), DateFormatter.formatTime(event.getEventTs()), event.getAmountStr()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.history_row_route,
                        AddressFormatter.formatAddress(ride.getOriginAddress().get(0)),
                        AddressFormatter.formatAddress(ride.getDestinationAddress().get(0))));
                return row;
            }
        };
        ListView list = findViewById(R.id.lvHistory);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        new GetRideHistoryRequest(getWhoAmI(), getCityId(), getClientDetails(), response -> {
            adapter.addAll(response.getPaymentEvents());
            list.setEmptyView(findViewById(R.id.tvHistoryEmpty));
        }, error -> showErrorDialog(error, null)).send();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaymentEvent event = adapter.getItem(position);
        navigateTo(new Intent(this, HistoryDetailsActivity.class)
                .putExtra("extra_history_element", event)
                .putExtra("extra_history_details_element", event.getRideHistoryDetails())
                .putExtra("extra_no_connection", !ConnectivityUtils.isConnected(this)));
    }
}
