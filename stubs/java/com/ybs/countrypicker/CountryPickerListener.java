// Stands in for CountryPicker's listener (com.ybs, not served by any registry).
package com.ybs.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
