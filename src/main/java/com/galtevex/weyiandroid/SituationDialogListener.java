/*
 * Callback that a host of SituationDialogFragment implements to receive each selection's hint and
 * situation code.
 */
package com.galtevex.weyiandroid;

public interface SituationDialogListener
{
	public void onSituationSelected(String hint, int situationCode);
}
