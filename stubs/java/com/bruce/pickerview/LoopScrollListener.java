// Stands in for PickerView's LoopScrollListener (library not served by any registry): told the index a LoopView
// settles on.
package com.bruce.pickerview;

public interface LoopScrollListener {

    void onItemSelect(int item);
}
