/*
 * Continue step of language selection: it shows an alert when no language is picked, and otherwise
 * completes registration and opens the main home screen.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ContinueClickListener implements View.OnClickListener {

    ContinueClickListener(LanguageSkillsActivity activity) {
        this.activity = activity;
    }

    final LanguageSkillsActivity activity;

    @Override
    public void onClick(View v) {
        // With an empty selection, AlertDialogActivity shows the language-skills string (through
        // UiConfigHandler) under extra "1001", and nothing else happens.
        if (activity.selectedLanguages.isEmpty()) {
            Intent intent = new Intent(activity.context,
                    AlertDialogActivity.class);
            intent.putExtra(
                    "1001",
                    UiConfigHandler.getInstance().getValueOrDefault(
                            activity.getResources().getString(
                                    R.string.language_skills_3)));
            activity.startActivity(intent);
            return;
        }

        // Registration is completed before the next screen starts. MainHomeActivity receives an
        // empty "1009" extra, and this activity is not finished.
        activity.navigationManager.completeRegistration();
        Intent intent = new Intent(activity.context,
                MainHomeActivity.class);
        intent.putExtra("1009", "");
        activity.startActivity(intent);
    }
}
