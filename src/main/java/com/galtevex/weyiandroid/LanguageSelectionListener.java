/*
 * Host-activity contract of LanguageDialogFragment: onLanguageChanged fires for each new
 * selection, and onLanguageConfirmed fires when next is pressed.
 */
package com.galtevex.weyiandroid;

public interface LanguageSelectionListener {
    public void onLanguageConfirmed(int languageId);

    public void onLanguageChanged(int languageId);
}
