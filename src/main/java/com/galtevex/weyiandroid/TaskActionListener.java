package com.galtevex.weyiandroid;

/*
 * Callbacks for the task actions, implemented by the hosting activity.
 */
public interface TaskActionListener {
    /**
     * None of these take arguments, so an implementer must keep whatever task state it needs.
     */
    public void onPrimaryAction();
    public void onSecondaryAction();
    public void onVoiceCallSelected();
    public void onConfirm();
    public void onCancelCallRequested();
}
