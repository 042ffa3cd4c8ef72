/*
 * Receives taps from the chip row: chipSelected for clickable chips and chipDivisorSelected for
 * divisors, each with its list position.
 */
package br.com.lanvonix.now.ui.component.chip;

public interface ChipListener {

    void chipSelected(int position, Chip chip);

    void chipDivisorSelected(int position, Chip chip);

}
