/*
 * Shared click handler of the language dialog. The next button reports the current
 * selectedLanguageId through onLanguageConfirmed when a listener is attached, and the
 * choose-language row opens the language list.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;

class LanguageDialogClickListener implements View.OnClickListener {

    LanguageDialogClickListener(LanguageDialogFragment fragment) {
        this.fragment = fragment;
    }

    final LanguageDialogFragment fragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_next_button:
                if (fragment.listener != null) {
                   TextView textView = (TextView) fragment.rootView.findViewById(R.id.language_text);
                    fragment.listener.onLanguageConfirmed(fragment.selectedLanguageId);
                }
                break;
            case R.id.choose_language_layout:
                fragment.showLanguageList();
        }
    }
}
