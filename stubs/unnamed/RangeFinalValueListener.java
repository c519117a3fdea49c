// Stand-in for the range seek bar library's listener: called when a thumb is released.
package unnamed;

public interface RangeFinalValueListener {
    void onFinalValue(Number minValue, Number maxValue);
}
