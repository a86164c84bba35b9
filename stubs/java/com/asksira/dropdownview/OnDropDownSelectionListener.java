// Stands in for DropDownView's selection listener (library not served by any registry).
package com.asksira.dropdownview;

public interface OnDropDownSelectionListener {

    void onItemSelected(DropDownView view, int position);
}
