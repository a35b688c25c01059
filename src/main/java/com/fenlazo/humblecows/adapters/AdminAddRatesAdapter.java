/*
 * Turns each AdminAddRate in the given list into a row of 23 EditTexts and writes what the user
 * types back into that same object. Each holder looks up its fields and attaches one TextWatcher
 * per field when it is created. Each watcher sends its text through setValue to whatever rate the
 * holder currently holds. onBindViewHolder fills the fields through getValue while the holder
 * holds no rate, then attaches the new rate. getValue and setValue pair each field ID with one
 * getter and one setter, so FIELD_IDS and both switches must list the same IDs.
 */
package com.fenlazo.humblecows.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.AdminAddMachineActivity;
import com.fenlazo.humblecows.pojo.AdminAddRate;

import java.util.List;

/**
 * One editable rate row per AdminAddRate of the add-machine screen. Typed text is written straight
 * into the row's AdminAddRate, so a field the user never touches stays null.
 */
public class AdminAddRatesAdapter extends RecyclerView.Adapter<AdminAddRatesAdapter.MyViewHolder> {

    /**
     * Used only by the log line in onBindViewHolder.
     */
    private static final String TAG = "AdminAddRatesAdapter";

    /**
     * The row's input fields, each matched to one AdminAddRate value in getValue and setValue.
     */
    private static final int[] FIELD_IDS = {
            R.id.name,
            R.id.cow_min_fat, R.id.cow_max_fat, R.id.cow_fat_price, R.id.cow_fat_cut_off, R.id.cow_fat_deduction,
            R.id.cow_min_snf, R.id.cow_max_snf, R.id.cow_snf_price, R.id.cow_snf_cut_off, R.id.cow_snf_deduction,
            R.id.buffalo_min_fat, R.id.buffalo_max_fat, R.id.buffalo_fat_price, R.id.buffalo_fat_cut_off, R.id.buffalo_fat_deduction,
            R.id.buffalo_min_snf, R.id.buffalo_max_snf, R.id.buffalo_snf_price, R.id.buffalo_snf_cut_off, R.id.buffalo_snf_deduction,
            R.id.incentive_price, R.id.can_price
    };

    /**
     * Only used as the inflater's context.
     */
    private AdminAddMachineActivity mActivity;
    /**
     * Stored as given, not copied, so setters run on the same AdminAddRate objects the caller
     * holds and reads back when saving.
     */
    private List<AdminAddRate> mRates;

    public AdminAddRatesAdapter(AdminAddMachineActivity activity, List<AdminAddRate> rates) {
        mActivity = activity;
        mRates = rates;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.admin_add_rate_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position = " + position);
        // Items must be non-null, since getValue calls getters on the item directly.
        AdminAddRate rate = mRates.get(position);
        // The row is detached from any item while its fields are filled, so the watchers write
        // nothing back, and never into the item a recycled row showed before.
        holder.rate = null;
        for (int i = 0; i < FIELD_IDS.length; i++) {
            // Each setText fires that field's watcher, which skips the write because holder.rate
            // is null at this point.
            holder.fields[i].setText(getValue(rate, FIELD_IDS[i]));
        }
        // From here on, any edit to this row lands in this item until the row is bound again.
        holder.rate = rate;
    }

    @Override
    public int getItemCount() {
        return mRates.size();
    }

    /**
     * Returns the item's value for one field ID; an ID with no case gives null, and setText(null)
     * shows an empty field.
     */
    private static String getValue(AdminAddRate rate, int fieldId) {
        switch (fieldId) {
            case R.id.name: return rate.getRateName();
            case R.id.cow_min_fat: return rate.getCowMinFat();
            case R.id.cow_max_fat: return rate.getCowMaxFat();
            case R.id.cow_fat_price: return rate.getCowFatPrice();
            case R.id.cow_fat_cut_off: return rate.getCowFatCutOff();
            case R.id.cow_fat_deduction: return rate.getCowFatDeduction();
            case R.id.cow_min_snf: return rate.getCowMinSnf();
            case R.id.cow_max_snf: return rate.getCowMaxSnf();
            case R.id.cow_snf_price: return rate.getCowSnfPrice();
            case R.id.cow_snf_cut_off: return rate.getCowSnfCutOff();
            case R.id.cow_snf_deduction: return rate.getCowSnfDeduction();
            case R.id.buffalo_min_fat: return rate.getBuffaloMinFat();
            case R.id.buffalo_max_fat: return rate.getBuffaloMaxFat();
            case R.id.buffalo_fat_price: return rate.getBuffaloFatPrice();
            case R.id.buffalo_fat_cut_off: return rate.getBuffaloFatCutOff();
            case R.id.buffalo_fat_deduction: return rate.getBuffaloFatDeduction();
            case R.id.buffalo_min_snf: return rate.getBuffaloMinSnf();
            case R.id.buffalo_max_snf: return rate.getBuffaloMaxSnf();
            case R.id.buffalo_snf_price: return rate.getBuffaloSnfPrice();
            case R.id.buffalo_snf_cut_off: return rate.getBuffaloSnfCutOff();
            case R.id.buffalo_snf_deduction: return rate.getBuffaloSnfDeduction();
            case R.id.incentive_price: return rate.getIncentivePrice();
            case R.id.can_price: return rate.getCanPrice();
            default: return null;
        }
    }

    /**
     * Stores the raw text, with no parsing or checks; clearing a field stores "" rather than null.
     */
    private static void setValue(AdminAddRate rate, int fieldId, String value) {
        switch (fieldId) {
            case R.id.name: rate.setRateName(value); break;
            case R.id.cow_min_fat: rate.setCowMinFat(value); break;
            case R.id.cow_max_fat: rate.setCowMaxFat(value); break;
            case R.id.cow_fat_price: rate.setCowFatPrice(value); break;
            case R.id.cow_fat_cut_off: rate.setCowFatCutOff(value); break;
            case R.id.cow_fat_deduction: rate.setCowFatDeduction(value); break;
            case R.id.cow_min_snf: rate.setCowMinSnf(value); break;
            case R.id.cow_max_snf: rate.setCowMaxSnf(value); break;
            case R.id.cow_snf_price: rate.setCowSnfPrice(value); break;
            case R.id.cow_snf_cut_off: rate.setCowSnfCutOff(value); break;
            case R.id.cow_snf_deduction: rate.setCowSnfDeduction(value); break;
            case R.id.buffalo_min_fat: rate.setBuffaloMinFat(value); break;
            case R.id.buffalo_max_fat: rate.setBuffaloMaxFat(value); break;
            case R.id.buffalo_fat_price: rate.setBuffaloFatPrice(value); break;
            case R.id.buffalo_fat_cut_off: rate.setBuffaloFatCutOff(value); break;
            case R.id.buffalo_fat_deduction: rate.setBuffaloFatDeduction(value); break;
            case R.id.buffalo_min_snf: rate.setBuffaloMinSnf(value); break;
            case R.id.buffalo_max_snf: rate.setBuffaloMaxSnf(value); break;
            case R.id.buffalo_snf_price: rate.setBuffaloSnfPrice(value); break;
            case R.id.buffalo_snf_cut_off: rate.setBuffaloSnfCutOff(value); break;
            case R.id.buffalo_snf_deduction: rate.setBuffaloSnfDeduction(value); break;
            case R.id.incentive_price: rate.setIncentivePrice(value); break;
            case R.id.can_price: rate.setCanPrice(value); break;
            default: break;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The item this row currently shows; null while the row is being bound.
         */
        AdminAddRate rate;
        /**
         * Parallel to FIELD_IDS: fields[i] is the EditText whose ID is FIELD_IDS[i].
         */
        EditText[] fields = new EditText[FIELD_IDS.length];

        MyViewHolder(View itemView) {
            super(itemView);

            for (int i = 0; i < FIELD_IDS.length; i++) {
                // A final copy, so each watcher keeps the ID of its own field.
                final int fieldId = FIELD_IDS[i];
                // Every ID in FIELD_IDS must exist in admin_add_rate_item as an EditText, or this
                // cast or the next line fails.
                fields[i] = (EditText) itemView.findViewById(fieldId);
                // Added once per holder, not per bind, so a recycled row never builds up extra
                // watchers.
                fields[i].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Reads the holder's rate at the moment of the edit, so the text goes to
                        // the item the row shows now, not the one it showed when it was created.
                        if (rate != null) {
                            setValue(rate, fieldId, s.toString());
                        }
                    }
                });
            }
        }
    }
}
