package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import smart.detroit.R;

/**
 * Entering a promo code: it starts with the "promo_code" extra, and Apply returns RESULT_OK with
 * the code typed (empty to remove it) under PROMOCODE_EXTRA.
 */
public class PromoCodeActivity extends BaseToolbarActivity {

    public static final String PROMOCODE_EXTRA = "PromoCodeActivity.PROMOCODE.EXTRA";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_promo_code;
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
        EditText codeField = findViewById(R.id.etPromoCode);
        codeField.setText(getIntent().getStringExtra("promo_code"));
        findViewById(R.id.btnApplyPromoCode).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(PROMOCODE_EXTRA, getFieldText(codeField).trim()));
            finish();
        });
    }
}
