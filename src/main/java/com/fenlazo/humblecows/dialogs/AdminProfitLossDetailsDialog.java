/*
 * Shows a read-only profit and loss breakdown of fat, SNF, quantities, total prices and average
 * rates, using thirteen strings that the caller has already formatted. The constructor only stores
 * the strings, and onCreate copies each one into its matching TextView, so nothing is computed
 * here. A click on the registered button closes the dialog.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlazo.humblecows.R;

public class AdminProfitLossDetailsDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "AdminProfitLossDetailsDialog";

    private String boughtFat;
    private String sellFat;
    private String incDecInFat;
    private String boughtSnf;
    private String sellSnf;
    private String incDecInSnf;
    private String boughtQuantity;
    private String totalBoughtPrice;
    private String boughtAvgRate;
    private String sellQuantity;
    private String totalSellPrice;
    private String sellAvgRate;
    private String profitLoss;

    /**
     * All thirteen parameters are Strings. A caller that passes them in the wrong order still
     * compiles but shows values under the wrong labels, so the argument order at the call site
     * must match this list.
     */
    public AdminProfitLossDetailsDialog(Activity activity, String boughtFat, String sellFat, String incDecInFat, String boughtSnf,
                                        String sellSnf, String incDecInSnf, String boughtQuantity, String totalBoughtPrice,
                                        String boughtAvgRate, String sellQuantity, String totalSellPrice, String sellAvgRate,
                                        String profitLoss) {

        super(activity);
        this.boughtFat = boughtFat;
        this.sellFat = sellFat;
        this.incDecInFat = incDecInFat;
        this.boughtSnf = boughtSnf;
        this.sellSnf = sellSnf;
        this.incDecInSnf = incDecInSnf;
        this.boughtQuantity = boughtQuantity;
        this.totalBoughtPrice = totalBoughtPrice;
        this.boughtAvgRate = boughtAvgRate;
        this.sellQuantity = sellQuantity;
        this.totalSellPrice = totalSellPrice;
        this.sellAvgRate = sellAvgRate;
        this.profitLoss = profitLoss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admin_profit_loss_details_dialog);

        TextView boughtFatTV = findViewById(R.id.bought_fat);
        TextView sellFatTV = findViewById(R.id.sell_fat);
        TextView incDecInFatTV = findViewById(R.id.inc_dec_in_fat);
        TextView boughtSnfTV = findViewById(R.id.bought_snf);
        TextView sellSnfTV = findViewById(R.id.sell_snf);
        TextView incDecInSnfTV = findViewById(R.id.inc_dec_in_snf);
        TextView boughtQuantityTV = findViewById(R.id.bought_quantity);
        TextView totalBoughtPriceTV = findViewById(R.id.total_bought_price);
        TextView boughtAvgRateTV = findViewById(R.id.bought_avg_rate);
        TextView sellQuantityTV = findViewById(R.id.sell_quantity);
        TextView totalSellPriceTV = findViewById(R.id.total_sell_price);
        TextView sellAvgRateTV = findViewById(R.id.sell_avg_rate);
        TextView profitLossTV = findViewById(R.id.profit_loss);
        Button btnOk = findViewById(R.id.report_done);

        // Values are shown exactly as given, with no formatting or parsing here.
        boughtFatTV.setText(boughtFat);
        incDecInFatTV.setText(incDecInFat);
        sellFatTV.setText(sellFat);
        boughtSnfTV.setText(boughtSnf);
        sellSnfTV.setText(sellSnf);
        incDecInSnfTV.setText(incDecInSnf);
        boughtQuantityTV.setText(boughtQuantity);
        totalBoughtPriceTV.setText(totalBoughtPrice);
        boughtAvgRateTV.setText(boughtAvgRate);
        sellQuantityTV.setText(sellQuantity);
        totalSellPriceTV.setText(totalSellPrice);
        sellAvgRateTV.setText(sellAvgRate);
        profitLossTV.setText(profitLoss);

        // Only this button is registered, so it is the only view that reaches onClick.
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches call dismiss, so whichever view id reaches this listener, the dialog
        // closes.
        switch (v.getId()){
            case R.id.done_button:
                dismiss();

            default:
                dismiss();
        }
    }

}
