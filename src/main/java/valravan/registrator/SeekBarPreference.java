/*
 * Stores one int preference and shows it as a slider offset by minValue. The SeekBar runs from 0
 * to maxValue - minValue, and each progress change adds minValue back, shows the sum and persists
 * it at once. The bounds come from the styleable attributes and the starting value from
 * onSetInitialValue. onBindView must run before any progress callback, because it is what sets
 * currentValueText.
 */
package valravan.registrator;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider for a whole number between minValue and maxValue, stored as an int under its key.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final int DEFAULT_VALUE = 1;

    private int minValue;
    private int maxValue;
    private int currentValue = DEFAULT_VALUE;
    private TextView currentValueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Either bound falls back to DEFAULT_VALUE when the XML omits it, so with neither set the
        // range is 1..1 and the slider's max is 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.valravan_registrator_SeekBarPreference);
        minValue = a.getInt(R.styleable.valravan_registrator_SeekBarPreference_minValue, DEFAULT_VALUE);
        maxValue = a.getInt(R.styleable.valravan_registrator_SeekBarPreference_maxValue, DEFAULT_VALUE);
        a.recycle();
        setWidgetLayoutResource(R.layout.slider);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the field's current value (1 unless already changed) is the fallback if
        // nothing is stored; otherwise defaultValue is the Integer that onGetDefaultValue read,
        // unboxed here.
        currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        currentValueText = view.findViewById(R.id.current_value);
        currentValueText.setText(String.valueOf(currentValue));
        ((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(minValue));
        ((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(maxValue));
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        // Example from SettingsTest: min 1 and max 10 give a max of 9, and a stored 3 becomes
        // progress 2.
        seekBar.setMax(maxValue - minValue);
        // setProgress runs before the listener is attached, so binding does not persist anything.
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 2 with min 1 gives 3. fromUser is not checked, so a setProgress call from code
        // also persists the value, which SettingsTest relies on.
        currentValue = progress + minValue;
        currentValueText.setText(String.valueOf(currentValue));
        persistInt(currentValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
