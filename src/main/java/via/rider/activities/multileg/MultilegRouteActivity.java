package via.rider.activities.multileg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import smart.detroit.R;
import via.rider.activities.BaseToolbarActivity;

/** A trip made of legs with several providers, opened from a scheduled ride; this screen names the trip. */
public class MultilegRouteActivity extends BaseToolbarActivity {

    public static final String EXTRA_TRIP_ID = "via.rider.activities.multileg.MultilegRouteActivity.EXTRA_TRIP_ID";
    public static final String EXTRA_TRIP_TYPE = "via.rider.activities.multileg.MultilegRouteActivity.EXTRA_TRIP_TYPE";
    public static final String EXTRA_SOURCE = "via.rider.activities.multileg.MultilegRouteActivity.EXTRA_SOURCE";

    /**
     * The trip by its id, its type (e.g. "multi_providers") and where it was opened from; the
     * leg, places and times are for a trip not yet booked, and this screen does not plan one.
     */
    public static Intent createIntent(Context context, String tripId, String legId, String tripType, String origin,
                                      String destination, String originDescription, String destinationDescription,
                                      String departureTime, String source) {
        return new Intent(context, MultilegRouteActivity.class)
                .putExtra(EXTRA_TRIP_ID, tripId)
                .putExtra(EXTRA_TRIP_TYPE, tripType)
                .putExtra(EXTRA_SOURCE, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.multileg_route_title);
        ((TextView) findViewById(R.id.tvTripId)).setText(getString(R.string.multileg_route_trip, getIntent().getStringExtra(EXTRA_TRIP_ID)));
    }

    @Override
    protected Map<String, String> getAnalyticsProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("trip_type", getIntent().getStringExtra(EXTRA_TRIP_TYPE));
        properties.put("source", getIntent().getStringExtra(EXTRA_SOURCE));
        return properties;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_multileg_route;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
