/*
 * Holds the name, proficiency and remove-button views of one language row.
 */
package com.galtevex.weyiandroid.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

class AddLanguageViewHolder
{
    TextView languageName;
    TextView proficiency;
    ImageButton removeButton;
}
