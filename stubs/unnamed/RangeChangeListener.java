// Stand-in for the range seek bar library's listener: called while a thumb moves.
package unnamed;

public interface RangeChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
